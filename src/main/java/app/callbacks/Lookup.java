package app.callbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import model.Item;

/**
 * Looks up the items with one key.
 */
public final class Lookup {
    public final String key;

    public Lookup(String key) {
        this.key = key;
    }

    /**
     * A source of items read one page at a time; the cursor is where the current page starts.
     */
    public static final class Source {
        private final List items;
        private final int pageSize;
        private int cursor;

        public Source(List items, int pageSize) {
            this.items = items;
            this.pageSize = pageSize;
        }

        public static int count(Source source) {
            return source.items.size();
        }

        public static int cursor(Source source) {
            return source.cursor;
        }

        /**
         * The items of the current page.
         */
        public static List items(Source source) {
            return source.items.subList(source.cursor, Math.min(source.cursor + source.pageSize, source.items.size()));
        }

        /**
         * The first item with the lookup's key, or null.
         */
        public static Item itemAt(Source source, Lookup lookup) {
            for (Object item : source.items) {
                if (Objects.equals(((Item) item).key, lookup.key)) {
                    return (Item) item;
                }
            }
            return null;
        }

        /**
         * The value of the first item with the lookup's key, or null.
         */
        public static Object mapItem(Source source, Lookup lookup) {
            Item item = itemAt(source, lookup);
            return item == null ? null : item.value;
        }

        public static boolean lastPage(Source source) {
            return source.cursor + source.pageSize >= source.items.size();
        }

        /**
         * Moves the cursor to the next page, unless this is the last, and returns its items.
         */
        public static List nextPage(Source source) {
            if (!lastPage(source)) {
                source.cursor += source.pageSize;
            }
            return items(source);
        }
    }

    /**
     * Keeps the items that match a key and a value, and maps items to their values.
     */
    public static final class Transform {
        private final List items;
        private final String key;
        private final Object value;

        public Transform(List items, String key, Object value) {
            this.items = items;
            this.key = key;
            this.value = value;
        }

        public static boolean entryFilter(Transform transform, Item item) {
            return keyFilter(transform, item) && valueFilter(transform, item);
        }

        public static boolean keyFilter(Transform transform, Item item) {
            return Objects.equals(transform.key, item.key);
        }

        public static boolean valueFilter(Transform transform, Item item) {
            return Objects.equals(transform.value, item.value);
        }

        /**
         * The items with the lookup's key.
         */
        public static List loadList(Transform transform, Lookup lookup) {
            List list = new ArrayList();
            for (Object item : transform.items) {
                if (Objects.equals(((Item) item).key, lookup.key)) {
                    list.add(item);
                }
            }
            return list;
        }

        /**
         * The values of the items with the lookup's key.
         */
        public static List mapList(Transform transform, Lookup lookup) {
            List values = new ArrayList();
            for (Object item : loadList(transform, lookup)) {
                values.add(((Item) item).value);
            }
            return values;
        }
    }
}
