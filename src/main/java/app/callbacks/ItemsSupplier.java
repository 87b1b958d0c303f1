/*
 * Wraps a Lookup.Source as a no-argument Kotlin function that returns Lookup.Source.items for it
 * each invoke.
 */
package app.callbacks;

import kotlin.jvm.functions.Function0;

class ItemsSupplier implements Function0 {

    private final Lookup.Source source;

    public ItemsSupplier(Lookup.Source source) {
        this.source = source;
    }

    @Override
    public Object invoke() {
        return Lookup.Source.items(this.source);
    }
}
