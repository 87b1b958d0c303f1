/*
 * Wraps a Lookup.Source as a no-argument Kotlin function that returns Lookup.Source.count for it
 * each invoke.
 */
package app.callbacks;

import kotlin.jvm.functions.Function0;

class CountSupplier implements Function0 {

    private final Lookup.Source source;

    public CountSupplier(Lookup.Source source) {
        this.source = source;
    }

    @Override
    public Object invoke() {
        return Lookup.Source.count(this.source);
    }
}
