package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/*
 * Lua table: an array part for the keys 1..arraySize and a Hashtable for the rest.
 * Number keys are normalised to Long; other keys compare by equals (identity for tables etc).
 */
public final class DataTableImpl implements DataTable {
    private Object[] array;
    private int arraySize;
    private final Hashtable hash;

    // key order of the hash part for next(); rebuilt when a new key is added
    private Object[] order;
    private Hashtable orderIndex;

    public DataTableImpl() {
        array = new Object[4];
        hash = new Hashtable();
    }

    private static Object normalize(Object key) {
        if (key instanceof Number && !(key instanceof Long)) {
            return new Long(((Number) key).longValue());
        }
        return key;
    }

    public final Object get(Object key) {
        if (key instanceof Number) {
            long n = ((Number) key).longValue();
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
        return hash.get(new Long(index));
    }

    public final void put(int index, Object value) {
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
        if (value == null && index == arraySize) {
            while (arraySize > 0 && array[arraySize - 1] == null) {
                arraySize--;
            }
        }
    }

    private void putHash(Object key, Object value) {
        if (value == null) {
            hash.remove(key);
        } else if (hash.put(key, value) == null) {
            order = null; // a new key: the traversal order changes
            orderIndex = null;
        }
    }

    public final int size() {
        return arraySize;
    }

    public final Object next(Object key) {
        int i = 0; // array position to continue from
        if (key != null) {
            if (key instanceof Number) {
                long n = ((Number) key).longValue();
                key = normalize(key);
                if (n >= 1 && (n <= arraySize || !inOrder(key))) {
                    // an array key (possibly removed during the traversal)
                    i = (int) Math.min(n, arraySize);
                } else {
                    return nextInHash(key);
                }
            } else {
                return nextInHash(key);
            }
        }
        for (; i < arraySize; i++) {
            if (array[i] != null) {
                return new Long(i + 1);
            }
        }
        return nextInHash(null);
    }

    private boolean inOrder(Object key) {
        buildOrder();
        return orderIndex.containsKey(key);
    }

    private void buildOrder() {
        if (order == null) {
            order = new Object[hash.size()];
            orderIndex = new Hashtable();
            int n = 0;
            for (Enumeration e = hash.keys(); e.hasMoreElements();) {
                Object k = e.nextElement();
                orderIndex.put(k, new Integer(n));
                order[n++] = k;
            }
        }
    }

    private Object nextInHash(Object key) {
        buildOrder();
        int pos = 0;
        if (key != null) {
            Integer p = (Integer) orderIndex.get(key);
            if (p == null) {
                return null;
            }
            pos = p.intValue() + 1;
        }
        for (; pos < order.length; pos++) {
            if (hash.containsKey(order[pos])) {
                return order[pos];
            }
        }
        return null;
    }

    public final String toString() {
        return "table: " + Integer.toHexString(hashCode());
    }
}
