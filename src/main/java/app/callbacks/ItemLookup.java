/*
 * Holds a Lookup.Source and a Lookup so that each invoke calls Lookup.Source.itemAt with both,
 * putting off the lookup until the function runs.
 */
package app.callbacks;

import kotlin.jvm.functions.Function0;

class ItemLookup implements Function0 {

    private final Lookup.Source source;
    private final Lookup lookup;

    public ItemLookup(Lookup.Source source, Lookup lookup) {
        this.source = source;
        this.lookup = lookup;
    }

    @Override
    public Object invoke() {
        return Lookup.Source.itemAt(this.source, this.lookup);
    }
}
