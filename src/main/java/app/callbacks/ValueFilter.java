/*
 * Adapts Lookup.Transform.valueFilter to a one-argument Kotlin function; invoke casts its argument
 * to Item, so any other type throws ClassCastException.
 */
package app.callbacks;

import kotlin.jvm.functions.Function1;

import model.Item;

class ValueFilter implements Function1 {

    private final Lookup.Transform source;

    public ValueFilter(Lookup.Transform source) {
        this.source = source;
    }

    @Override
    public Object invoke(Object entries) {
        return Lookup.Transform.valueFilter(this.source, (Item) entries);
    }
}
