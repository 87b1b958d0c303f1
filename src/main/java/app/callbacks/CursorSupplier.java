/*
 * Wraps a Lookup.Source as a no-argument Kotlin function that returns Lookup.Source.cursor for it
 * each invoke.
 */
package app.callbacks;

import kotlin.jvm.functions.Function0;

class CursorSupplier implements Function0 {

    private final Lookup.Source source;

    public CursorSupplier(Lookup.Source source) {
        this.source = source;
    }

    @Override
    public Object invoke() {
        return Lookup.Source.cursor(this.source);
    }
}
