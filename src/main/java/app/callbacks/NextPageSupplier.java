/*
 * Wraps a Lookup.Source as a no-argument Kotlin function that returns Lookup.Source.nextPage for
 * it on each invoke.
 */
package app.callbacks;

import kotlin.jvm.functions.Function0;

class NextPageSupplier implements Function0 {

    private final Lookup.Source source;

    public NextPageSupplier(Lookup.Source source) {
        this.source = source;
    }

    @Override
    public Object invoke() {
        return Lookup.Source.nextPage(this.source);
    }
}
