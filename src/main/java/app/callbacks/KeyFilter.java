/*
 * Adapts Lookup.Transform.keyFilter to a one-argument Kotlin function; invoke casts its argument
 * to Item, so any other type throws ClassCastException.
 */
package app.callbacks;

import kotlin.jvm.functions.Function1;

import model.Item;

class KeyFilter implements Function1 {

    private final Lookup.Transform source;

    public KeyFilter(Lookup.Transform source) {
        this.source = source;
    }

    @Override
    public Object invoke(Object entries) {
        return Lookup.Transform.keyFilter(this.source, (Item) entries);
    }
}
