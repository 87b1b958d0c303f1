/*
 * Holds a Lookup.Transform and a Lookup so that each invoke calls Lookup.Transform.mapList with
 * both, putting off the mapping until the function runs.
 */
package app.callbacks;

import kotlin.jvm.functions.Function0;

class ListMapper implements Function0 {

    private final Lookup.Transform source;
    private final Lookup lookup;

    public ListMapper(Lookup.Transform source, Lookup lookup) {
        this.source = source;
        this.lookup = lookup;
    }

    @Override
    public Object invoke() {
        return Lookup.Transform.mapList(this.source, this.lookup);
    }
}
