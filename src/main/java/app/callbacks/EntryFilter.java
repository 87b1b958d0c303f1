/*
 * Adapts Lookup.Transform.entryFilter to a one-argument Kotlin function; invoke casts its argument
 * to Item, so any other type throws ClassCastException.
 */
package app.callbacks;

import kotlin.jvm.functions.Function1;

import model.Item;

class EntryFilter implements Function1 {

    private final Lookup.Transform source;

    public EntryFilter(Lookup.Transform source) {
        this.source = source;
    }

    @Override
    public Object invoke(Object entries) {
        return Lookup.Transform.entryFilter(this.source, (Item) entries);
    }
}
