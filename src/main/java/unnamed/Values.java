/*
 * Converts, compares and names script values for the interpreter. Numbers become Long through
 * toLong and parse, and text comes through toText. Truthiness and raw equality follow Lua rules,
 * and typeName supplies the prefix that toString uses for tables, functions and threads. valueOf
 * hands out shared Long objects for small numbers from a table that is filled once when the class
 * loads.
 */
package unnamed;

/* Static helpers on script values: nil = null, Boolean, Long, String, DataTable, FunctionRef/ValueResolver, Frame */
public final class Values {
    private Values() {
    }

    /* Long as is, a numeric String parsed, else null */
    public static Long toLong(Object o) {
        if (o instanceof Long) {
            return (Long) o;
        }
        // Any other Number is truncated to its long value, so a Double 2.7 becomes 2.
        if (o instanceof Number) {
            return new Long(((Number) o).longValue());
        }
        if (o instanceof String) {
            return parse((String) o);
        }
        return null;
    }

    /* String as is, Long as its decimal text, null -> null, else String.valueOf */
    public static String toText(Object o) {
        // A null input stays null instead of becoming the text "nil" as in toString.
        if (o == null || o instanceof String) {
            return (String) o;
        }
        return String.valueOf(o);
    }

    private static Long parse(String s) {
        s = s.trim();
        int len = s.length();
        if (len == 0) {
            return null;
        }
        try {
            // The sign is skipped only for the hex test: "-0x1F" parses 1F as 31 and then returns
            // -31.
            int start = (s.charAt(0) == '-' || s.charAt(0) == '+') ? 1 : 0;
            if (len > start + 2 && s.charAt(start) == '0'
                    && (s.charAt(start + 1) == 'x' || s.charAt(start + 1) == 'X')) {
                long v = Long.parseLong(s.substring(start + 2), 16);
                return new Long(s.charAt(0) == '-' ? -v : v);
            }
            // Only a leading plus is dropped here; a minus stays in place for parseLong to read.
            if (start == 1 && s.charAt(0) == '+') {
                s = s.substring(1);
            }
            // Decimal and exponent forms go through a double and truncate toward zero, so "2.9"
            // gives 2 and "-1e1" gives -10.
            if (s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0) {
                return new Long((long) Double.parseDouble(s));
            }
            return new Long(Long.parseLong(s));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /* Lua truthiness: everything but nil and false */
    public static boolean isTrue(Object o) {
        return o != null && !(o instanceof Boolean && !((Boolean) o).booleanValue());
    }

    /* raw equality: numbers by value, strings by equals, the rest by identity */
    public static boolean equal(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Long.equals needs another Long, so a Long and a String never compare equal. Tables and
        // functions are equal only when they are the same object, a case the first check handles.
        if (a instanceof Long || a instanceof String || a instanceof Boolean) {
            return a.equals(b);
        }
        return false;
    }

    public static String typeName(Object o) {
        if (o == null) {
            return "nil";
        }
        if (o instanceof Boolean) {
            return "boolean";
        }
        if (o instanceof Long) {
            return "number";
        }
        if (o instanceof String) {
            return "string";
        }
        if (o instanceof DataTable) {
            return "table";
        }
        if (o instanceof FunctionRef || o instanceof ValueResolver) {
            return "function";
        }
        if (o instanceof Frame) {
            return "thread";
        }
        return "userdata";
    }

    /* Lua's tostring */
    public static String toString(Object o) {
        if (o == null) {
            return "nil";
        }
        if (o instanceof String || o instanceof Long || o instanceof Boolean) {
            return o.toString();
        }
        if (o instanceof FunctionRef || o instanceof ValueResolver || o instanceof Frame
                || o instanceof DataTable) {
            return new StringBuffer().append(typeName(o)).append(": ")
                    .append(Integer.toHexString(System.identityHashCode(o))).toString();
        }
        return String.valueOf(o);
    }

    public static Long valueOf(long v) {
        // Values from -128 to 1023 map to SMALL[v + 128], so valueOf(5) returns SMALL[133], the
        // same object on every call.
        if (v >= -128 && v <= 1023) {
            return SMALL[(int) v + 128];
        }
        return new Long(v);
    }

    /**
     * The table has 1152 entries, and entry i holds i - 128.
     */
    private static final Long[] SMALL = new Long[1024 + 128];

    static {
        for (int i = 0; i < SMALL.length; i++) {
            SMALL[i] = new Long(i - 128);
        }
    }
}
