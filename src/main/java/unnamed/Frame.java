/*
 * Holds an execution stack of reusable CallFrame records, a parallel Object value stack, and
 * Binding objects that point at value slots. pushSlot and pop move top by one, reusing the
 * CallFrame at the new top or creating it lazily in peekSlot. setValueTop grows the value array or
 * nulls its dropped entries. Both arrays double their capacity as needed and throw past 100 frames
 * or 1000 values. Bindings stay sorted by slot, so findBinding can insert in place and
 * dropBindings can detach from the end.
 */
package unnamed;

import java.util.Vector;

public final class Frame {
    public EventDispatcher engine;
    public DataTable env;
    /**
     * Number of live entries in values. Entries from a new, lower top up to the old one are nulled
     * when it shrinks.
     */
    public int valueTop;
    /**
     * Number of live call slots; slots[top - 1] is the current frame.
     */
    public int top;
    public CallFrame[] slots;
    public Object[] values;
    public Vector bindings;
    public Frame parent;
    /**
     * Gains one line per frame recorded through unwindTo or appendTrace.
     */
    public String trace;
    private int waitEvent;

    public Frame(EventDispatcher dispatcher, DataTable table) {
        trace = "";
        engine = dispatcher;
        env = table;

        int capacity = 10;
        values = new Object[capacity];
        slots = new CallFrame[capacity];
        bindings = new Vector(4, 2);
    }

    public final int getWaitEvent() {
        return waitEvent;
    }

    public final void setWaitEvent(int event) {
        waitEvent = event;
    }

    /**
     * Reuses whatever CallFrame already sits at the new top, so every field is assigned here
     * instead of relying on a fresh object.
     */
    public final CallFrame pushSlot(FunctionRef ref, ValueResolver resolver, int base, int maxStackSize, int argsCount,
            boolean hasVarArgs, boolean suspended) {
        resizeSlots(top + 1);

        CallFrame cf = peekSlot();
        cf.base = base;
        cf.maxStackSize = maxStackSize;
        cf.argsCount = argsCount;
        cf.hasVarArgs = hasVarArgs;
        cf.suspended = suspended;
        cf.function = ref;
        cf.nativeFunction = resolver;
        return cf;
    }

    public final void pop() {
        if (isEmpty()) {
            throw new RuntimeException("Stack underflow");
        }
        // Shrinking by one clears the popped frame's function references but keeps the CallFrame
        // object for the next pushSlot.
        resizeSlots(top - 1);
    }

    private void resizeSlots(int newLen) {
        if (newLen > top) {
            if (newLen > 100) {
                throw new RuntimeException("Stack overflow");
            }
            int oldLen = slots.length;
            int newCapacity = oldLen;
            // Capacity doubles until it exceeds newLen. For example, 10 becomes 20 once newLen
            // reaches 10.
            while (newCapacity <= newLen) {
                newCapacity <<= 1;
            }
            if (newCapacity > oldLen) {
                CallFrame[] newSlots = new CallFrame[newCapacity];
                System.arraycopy(slots, 0, newSlots, 0, oldLen);
                slots = newSlots;
            }
        } else {
            // Only references are cleared; the objects stay for reuse.
            clearSlots(newLen, top - 1);
        }
        top = newLen;
    }

    private void clearSlots(int from, int to) {
        for (int i = from; i <= to; i++) {
            if (slots[i] != null) {
                slots[i].function = null;
                slots[i].nativeFunction = null;
            }
        }
    }

    public final void setValueTop(int newTop) {
        if (valueTop < newTop) {
            if (newTop > 1000) {
                throw new RuntimeException("Stack overflow");
            }
            int oldLen = values.length;
            int newCapacity = oldLen;
            while (newCapacity <= newTop) {
                newCapacity <<= 1;
            }
            if (newCapacity > oldLen) {
                Object[] newValues = new Object[newCapacity];
                System.arraycopy(values, 0, newValues, 0, oldLen);
                values = newValues;
            }
        } else {
            // Nulling dropped entries keeps the stack from holding on to old values.
            clearValues(newTop, valueTop - 1);
        }
        valueTop = newTop;
    }

    /**
     * System.arraycopy handles overlapping ranges as if through a temporary copy, so values can
     * shift in place. Both ranges must lie inside the current values array.
     */
    public final void moveValues(int src, int dst, int count) {
        if (count > 0 && src != dst) {
            System.arraycopy(values, src, values, dst, count);
        }
    }

    private void clearValues(int from, int to) {
        for (int i = from; i <= to; i++) {
            values[i] = null;
        }
    }

    // detaches bindings at or above the threshold, copying their current values
    public final void dropBindings(int threshold) {
        // The scan stops at the first binding below threshold, which is only correct because
        // findBinding keeps the list in ascending slot order.
        for (int i = bindings.size(); --i >= 0;) {
            Binding b = (Binding) bindings.elementAt(i);
            if (b.slot < threshold) {
                break;
            }
            b.value = values[b.slot];
            b.owner = null;
            bindings.removeElementAt(i);
        }
    }

    // bindings are kept sorted by slot
    public final Binding findBinding(int slot) {
        // Searches down from the highest slot. On a miss, idx ends just below the insertion point.
        // For example, with slots 2, 5 and 9, looking for 6 stops at index 1 (slot 5) and inserts
        // at 2; an empty list inserts at 0.
        int idx;
        for (idx = bindings.size(); --idx >= 0;) {
            Binding b = (Binding) bindings.elementAt(idx);
            if (b.slot == slot) {
                return b;
            }
            if (b.slot < slot) {
                break;
            }
        }
        Binding newBinding = new Binding();
        newBinding.owner = this;
        newBinding.slot = slot;
        bindings.insertElementAt(newBinding, idx + 1);
        return newBinding;
    }

    public final CallFrame peekSlot() {
        if (isEmpty()) {
            return null;
        }
        CallFrame cf = slots[top - 1];
        if (cf == null) {
            cf = new CallFrame(this);
            slots[top - 1] = cf;
        }
        return cf;
    }

    public final CallFrame slotAt(int depth) {
        ValuesCheck.check(depth >= 0, "Level must be non-negative");
        // Depth 0 maps to the current frame, depth 1 to the one pushed before it, and so on.
        depth = top - depth - 1;
        ValuesCheck.check(depth >= 0, "Level too high");
        return slots[depth];
    }

    /**
     * Walks down from the top after skipping skip frames, stopping below index minLevel or after
     * limit entries. Negative skip or limit count as 0.
     */
    public final String traceBack(int skip, int limit, int minLevel) {
        if (skip < 0) {
            skip = 0;
        }
        if (limit < 0) {
            limit = 0;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = top - 1 - skip; i >= minLevel && limit-- > 0; i--) {
            buf.append(formatSlot(slots[i]));
        }
        return buf.toString();
    }

    /**
     * Pops until target is on top, recording each popped frame in trace. If target isn't on the
     * stack, the stack is emptied.
     */
    public final void unwindTo(CallFrame target) {
        CallFrame cf;
        while ((cf = peekSlot()) != null && cf != target) {
            appendTrace(cf);
            pop();
        }
    }

    public final void appendTrace(CallFrame cf) {
        trace = new StringBuffer().append(trace).append(formatSlot(cf)).toString();
    }

    /**
     * Frames where isLua() is true report their definition and the line entry at pc - 1, or an
     * empty string when no line table covers it. Other frames print nativeFunction.
     */
    private static String formatSlot(CallFrame cf) {
        if (cf.isLua()) {
            int[] lines = cf.function.definition.lines;
            if (lines != null) {
                int pc = cf.pc - 1;
                if (pc >= 0 && pc < lines.length) {
                    return new StringBuffer().append("at ").append(cf.function.definition)
                            .append(":").append(lines[pc]).append("\n").toString();
                }
            }
            return "";
        }
        return new StringBuffer().append("at ").append(cf.nativeFunction).append("\n").toString();
    }

    public final boolean isEmpty() {
        return top == 0;
    }
}
