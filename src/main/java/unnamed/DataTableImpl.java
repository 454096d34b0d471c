/*
 * Stores a Lua table in two parts, and get and put pick the part by key. A number key in
 * 1..arraySize uses the array, and a put at arraySize+1 appends, then pulls the keys that follow
 * it out of the Hashtable. Every other key lives in the Hashtable. size() returns arraySize, and
 * putArray keeps the element at arraySize non-nil whenever arraySize is above zero.
 */
package unnamed;

import java.util.Hashtable;

/*
 * Lua table: an array part for the keys 1..arraySize and a Hashtable for the rest.
 * Number keys are normalised to Long; other keys compare by equals (identity for tables etc).
 */
public final class DataTableImpl implements DataTable {
    /**
     * Starts at four slots and doubles when full; only the first arraySize entries belong to the
     * table.
     */
    private Object[] array;
    private int arraySize;
    private final Hashtable hash;

    public DataTableImpl() {
        array = new Object[4];
        hash = new Hashtable();
    }

    /**
     * Any other Number becomes a Long of its longValue, so Integer 3 and Long 3 meet at the same
     * Hashtable key.
     */
    private static Object normalize(Object key) {
        if (key instanceof Number && !(key instanceof Long)) {
            return new Long(((Number) key).longValue());
        }
        return key;
    }

    public final Object get(Object key) {
        if (key instanceof Number) {
            long n = ((Number) key).longValue();
            // An array hit returns at once, without boxing a Long.
            if (n >= 1 && n <= arraySize) {
                return array[(int) n - 1];
            }
            key = normalize(key);
        } else if (key == null) {
            return null;
        }
        return hash.get(key);
    }

    public final Object get(int index) {
        if (index >= 1 && index <= arraySize) {
            return array[index - 1];
        }
        // An index outside the array part is boxed as a Long so it matches the normalised keys.
        return hash.get(new Long(index));
    }

    public final void put(int index, Object value) {
        // Index arraySize+1 goes to the array part so that it can append.
        if (index >= 1 && index <= arraySize + 1) {
            putArray(index, value);
        } else {
            putHash(new Long(index), value);
        }
    }

    public final void put(Object key, Object value) {
        if (key instanceof Number) {
            long n = ((Number) key).longValue();
            if (n >= 1 && n <= arraySize + 1) {
                putArray((int) n, value);
                return;
            }
            key = normalize(key);
        } else if (key == null) {
            throw new RuntimeException("table index is nil");
        }
        putHash(key, value);
    }

    private void putArray(int index, Object value) {
        if (index == arraySize + 1) {
            if (value == null) {
                // Storing nil just past the end changes nothing; that key always takes this path,
                // so the hash never holds it.
                return; // key arraySize+1 is never stored in the hash part
            }
            if (arraySize == array.length) {
                Object[] a = new Object[array.length * 2];
                System.arraycopy(array, 0, a, 0, arraySize);
                array = a;
            }
            array[arraySize++] = value;
            // move following keys from the hash part
            while (!hash.isEmpty()) {
                Long k = new Long(arraySize + 1);
                Object v = hash.remove(k);
                if (v == null) {
                    break;
                }
                if (arraySize == array.length) {
                    Object[] a = new Object[array.length * 2];
                    System.arraycopy(array, 0, a, 0, arraySize);
                    array = a;
                }
                array[arraySize++] = v;
            }
            return;
        }
        array[index - 1] = value;
        // Clearing the last element backs arraySize over every trailing nil: with 1..3 set and 2
        // already nil, clearing 3 leaves size 1.
        if (value == null && index == arraySize) {
            while (arraySize > 0 && array[arraySize - 1] == null) {
                arraySize--;
            }
        }
    }

    private void putHash(Object key, Object value) {
        // Nil removes the key, as a Hashtable cannot hold null values.
        if (value == null) {
            hash.remove(key);
        } else {
            hash.put(key, value);
        }
    }

    public final int size() {
        return arraySize;
    }

    public final String toString() {
        return "table: " + Integer.toHexString(hashCode());
    }
}
