package unnamed;

/* A Lua table as seen by the VM and by Java callers */
public interface DataTable {
    Object get(Object key);

    void put(Object key, Object value);

    /**
     * The same entries as get(Object) and put(Object) with that number as key.
     */
    Object get(int index);

    void put(int index, Object value);

    /* the border (Lua's # operator) */
    int size();
}
