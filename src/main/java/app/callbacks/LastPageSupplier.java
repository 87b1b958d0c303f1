/*
 * Wraps a Lookup.Source as a no-argument Kotlin function that returns Lookup.Source.lastPage for
 * it on each invoke.
 */
package app.callbacks;

import kotlin.jvm.functions.Function0;

class LastPageSupplier implements Function0 {

    private final Lookup.Source source;

    public LastPageSupplier(Lookup.Source source) {
        this.source = source;
    }

    @Override
    public Object invoke() {
        return Lookup.Source.lastPage(this.source);
    }
}
