package unnamed;

/* An upvalue: open while owner != null (lives in owner.values[slot]), closed afterwards */
public final class Binding {
    public Frame owner;
    public int slot;
    public Object value;

    /**
     * Closing must copy values[slot] into value before owner goes null, or the last write is lost.
     */
    public final Object get() {
        Frame f = owner;
        return f != null ? f.values[slot] : value;
    }

    public final void set(Object v) {
        Frame f = owner;
        if (f != null) {
            f.values[slot] = v;
        } else {
            value = v;
        }
    }
}
