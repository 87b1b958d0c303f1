// Stand-in for the Expo app context (the Expo host, not rebuilt): it only hands out the coroutine
// scope that modules launch their work in.
package expo.modules.kotlin;

import kotlinx.coroutines.CoroutineScope;

public class AppContext {
    private final CoroutineScope scope;

    public AppContext(CoroutineScope scope) {
        this.scope = scope;
    }

    // The scope to launch in; null when there is none.
    public CoroutineScope x() {
        return scope;
    }
}
