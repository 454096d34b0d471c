/*
 * Parses a Lua 5.1 binary chunk into a tree of FunctionDef prototypes. load checks the 12-byte
 * header and then passes the stream to readFunction. readFunction reads one prototype's fields in
 * the exact order the chunk stores them and recurses for each nested function, so every field must
 * be read, even a skipped one, or the later fields shift. The little-endian helpers readInt,
 * readLong and readString decode all multi-byte values, since DataInputStream's own methods are
 * big-endian.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/* A function prototype, loaded from a Lua 5.1 binary chunk (luac5.1, little-endian, 8-byte size_t) */
public final class FunctionDef {
    public int upvalueCount;    // number of upvalues
    public int paramCount;
    public int maxStackSize;    // maxstacksize
    public boolean hasVarArgs;
    public int[] code;
    public Object[] constants;
    public FunctionDef[] functions;
    public int[] lines;
    public String[] localNames; // local variable names from the debug info
    public String source;       // chunk name as stored ("@file.lua")

    /**
     * Set only by readFunction through displayName, so toString returns null for an instance made
     * with new.
     */
    private String name;        // display name: source without '@' and directories

    public final String toString() {
        return name;
    }

    /* reads a whole binary chunk and returns its main function */
    public static FunctionDef load(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        byte[] header = new byte[12];
        din.readFully(header);
        // Signature, version 0x51, format 0, little-endian flag 1, then the sizes of int 4, size_t
        // 8, instruction 4 and number 8, and 0 for floating-point numbers; any other byte is
        // rejected.
        byte[] expected = { 0x1b, 'L', 'u', 'a', 0x51, 0, 1, 4, 8, 4, 8, 0 };
        for (int i = 0; i < 12; i++) {
            if (header[i] != expected[i]) {
                throw new RuntimeException(i < 4 ? "not a Lua binary chunk"
                        : "unsupported Lua chunk format (byte " + i + ")");
            }
        }
        // The main function has no parent, so "?" is used when it stores no source name.
        return readFunction(din, "?");
    }

    private static FunctionDef readFunction(DataInputStream in, String parentSource) throws IOException {
        FunctionDef f = new FunctionDef();
        String src = readString(in);
        // readString returns null for a zero length, so a nested function inherits its parent's
        // name; "@scripts/main.lua" gives the name "main.lua".
        f.source = src != null ? src : parentSource;
        f.name = displayName(f.source);
        readInt(in); // linedefined
        readInt(in); // lastlinedefined
        f.upvalueCount = in.readUnsignedByte();
        f.paramCount = in.readUnsignedByte();
        // Only bit value 2 of the vararg byte is kept.
        f.hasVarArgs = (in.readUnsignedByte() & 2) != 0;
        f.maxStackSize = in.readUnsignedByte();

        int n = readInt(in);
        f.code = new int[n];
        for (int i = 0; i < n; i++) {
            f.code[i] = readInt(in);
        }

        n = readInt(in);
        f.constants = new Object[n];
        for (int i = 0; i < n; i++) {
            int type = in.readUnsignedByte();
            switch (type) {
                case 0:
                    break;
                case 1:
                    f.constants[i] = in.readUnsignedByte() != 0 ? Boolean.TRUE : Boolean.FALSE;
                    break;
                case 3:
                    // The eight bytes are read as a double, and its whole part, cast to long, goes
                    // to Values.valueOf.
                    f.constants[i] = Values.valueOf((long) Double.longBitsToDouble(readLong(in)));
                    break;
                case 4:
                    f.constants[i] = readString(in);
                    break;
                default:
                    throw new RuntimeException("bad constant type " + type);
            }
        }

        n = readInt(in);
        f.functions = new FunctionDef[n];
        for (int i = 0; i < n; i++) {
            // Passing this function's source down gives every nested prototype a non-null name.
            f.functions[i] = readFunction(in, f.source);
        }

        // debug info
        n = readInt(in);
        f.lines = new int[n];
        for (int i = 0; i < n; i++) {
            f.lines[i] = readInt(in);
        }
        n = readInt(in);
        f.localNames = new String[n];
        for (int i = 0; i < n; i++) {
            f.localNames[i] = readString(in);
            // startpc and endpc are still read so the stream stays aligned for the upvalue names.
            readInt(in); // startpc
            readInt(in); // endpc
        }
        n = readInt(in);
        for (int i = 0; i < n; i++) {
            readString(in); // upvalue names
        }
        return f;
    }

    private static String displayName(String src) {
        if (src.length() > 0 && (src.charAt(0) == '@' || src.charAt(0) == '=')) {
            src = src.substring(1);
        }
        int slash = Math.max(src.lastIndexOf('/'), src.lastIndexOf('\\'));
        return slash >= 0 ? src.substring(slash + 1) : src;
    }

    private static int readInt(DataInputStream in) throws IOException {
        int b0 = in.readUnsignedByte();
        int b1 = in.readUnsignedByte();
        int b2 = in.readUnsignedByte();
        int b3 = in.readUnsignedByte();
        // Little-endian: the bytes 01 02 00 00 give 0x0201, which is 513.
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    private static long readLong(DataInputStream in) throws IOException {
        long lo = readInt(in) & 0xffffffffL;
        long hi = readInt(in) & 0xffffffffL;
        return lo | (hi << 32);
    }

    // size_t length (including the trailing NUL), 0 = no string
    private static String readString(DataInputStream in) throws IOException {
        long len = readLong(in);
        if (len == 0) {
            return null;
        }
        if (len < 0 || len > Integer.MAX_VALUE) {
            throw new RuntimeException("bad string length");
        }
        byte[] b = new byte[(int) len];
        in.readFully(b);
        // The stored length counts the trailing NUL, so a length of 4 for the bytes "abc\0" yields
        // "abc".
        return new String(b, 0, b.length - 1, "UTF-8");
    }
}
