/*
 * Adapts a Kotlin one-argument function to ResultListener, passing each result straight to it and
 * discarding whatever the function returns.
 */
package expo.modules.camera;

import kotlin.jvm.functions.Function1;

import listeners.ResultListener;

final class ConsumerAdapter implements ResultListener {
    private final Function1 function;

    ConsumerAdapter(Function1 function) {
        this.function = function;
    }

    @Override // listeners.ResultListener
    public final void onResult(Object t) {
        this.function.invoke(t);
    }
}
