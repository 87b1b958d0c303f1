/*
 * Holds a Lookup.Transform and a Lookup so that each invoke calls Lookup.Transform.loadList with
 * both, putting off the load until the function runs.
 */
package app.callbacks;

import kotlin.jvm.functions.Function0;

class ListLoader implements Function0 {

    private final Lookup.Transform source;
    private final Lookup lookup;

    public ListLoader(Lookup.Transform source, Lookup lookup) {
        this.source = source;
        this.lookup = lookup;
    }

    @Override
    public Object invoke() {
        return Lookup.Transform.loadList(this.source, this.lookup);
    }
}
