/*
 * Checks each call wrapper's invoke against what the matching Lookup.Source or Lookup.Transform
 * method gives, over three items with pages of two.
 */
package app.callbacks;

import static org.junit.Assert.*;

import java.util.List;

import model.Item;

import org.junit.Test;

public class DeferredCallsTest {
    @Test
    public void eachCallHandsOnToLookup() {
        Item a = new Item("a", 1), b = new Item("b", 2), c = new Item("a", 3);
        List items = List.of(a, b, c);
        Lookup.Source s = new Lookup.Source(items, 2);
        // The filter wants key a and value 1, so a passes, b fails on key and c fails on value.
        Lookup.Transform t = new Lookup.Transform(items, "a", 1);
        Lookup l = new Lookup("a");
        assertEquals(3, new CountSupplier(s).invoke());
        assertEquals(0, new CursorSupplier(s).invoke());
        assertEquals(List.of(a, b), new ItemsSupplier(s).invoke());
        assertSame(a, new ItemLookup(s, l).invoke());
        assertEquals(1, new ItemMapper(s, l).invoke());
        assertEquals(false, new LastPageSupplier(s).invoke());
        // This check must come after the cursor and items checks, since nextPage moves the shared
        // cursor from 0 to 2, leaving only c.
        assertEquals(List.of(c), new NextPageSupplier(s).invoke());
        assertEquals(true, new EntryFilter(t).invoke(a));
        assertEquals(false, new KeyFilter(t).invoke(b));
        assertEquals(false, new ValueFilter(t).invoke(c));
        assertEquals(List.of(a, c), new ListLoader(t, l).invoke());
        assertEquals(List.of(1, 3), new ListMapper(t, l).invoke());
    }
}
