/*
 * A key and a value fixed at construction; neither is checked for null.
 */
package model;

/**
 * One keyed value.
 */
public final class Item {
    public final String key;
    public final Object value;

    public Item(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
