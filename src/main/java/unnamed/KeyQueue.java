/*
 * KeyQueue buffers key events in a 10-slot ring. keyPressed and keyReleased turn a key code into a
 * character and push it with type 0 (press) or 1 (release). poll takes the oldest entry and
 * records its type for getLastType. The public methods are synchronized, so events can be pushed
 * and polled from different threads.
 */
package unnamed;

public final class KeyQueue {

    /**
     * Parallel to keys: both are indexed by the same ring position.
     */
    private byte[] types;

    private char[] keys;

    private int readPos;

    private int writePos;

    private int lastType;

    private char lastKey;

    /**
     * Needed because readPos == writePos on its own does not say whether anything is queued.
     */
    private boolean hasData;

    public KeyQueue() {
        types = new byte[10];
        keys = new char[10];
        readPos = writePos = 0;
        hasData = false;
    }

    public final int getLastType() {
        return lastType;
    }

    /**
     * Gets the next character from the queue.
     */
    public final synchronized char poll() {
        // Empty queue: returns 0xFFFF and leaves lastType unchanged. Unmapped keys are queued as
        // the same 0xFFFF.
        if (!hasData) {
            return 0xFFFF;
        }
        lastType = types[readPos];
        lastKey = keys[readPos];
        readPos++;
        if (readPos == 10) {
            readPos = 0;
        }
        hasData = (readPos != writePos);
        return lastKey;
    }

    /**
     * Puts a character at the end of the queue.
     */
    private void push(byte type, char key) {
        keys[writePos] = key;
        types[writePos] = type;
        writePos++;
        if (writePos == 10) {
            writePos = 0;
        }
        hasData = true;
    }

    public final synchronized void keyPressed(int keyCode) {
        int i = digitIndex(keyCode);
        if (i != -1) {
            // Digits, '*' and '#' queue as themselves; for example, '*' gives index 10, which is
            // '*' again.
            push((byte) 0, "0123456789*#".charAt(i));
            return;
        }
        push((byte) 0, softKeyChar(keyCode));
    }

    public final synchronized void keyReleased(int keyCode) {
        int i = digitIndex(keyCode);
        if (i != -1) {
            push((byte) 1, "0123456789*#".charAt(i));
            return;
        }
        push((byte) 1, softKeyChar(keyCode));
    }

    private static int digitIndex(int keyCode) {
        switch (keyCode) {
            case '0': return 0;
            case '1': return 1;
            case '2': return 2;
            case '3': return 3;
            case '4': return 4;
            case '5': return 5;
            case '6': return 6;
            case '7': return 7;
            case '8': return 8;
            case '9': return 9;
            case '*': return 10;
            case '#': return 11;
            default: return -1;
        }
    }

    /**
     * Negative key codes map to the small values 0 to 7; for example, -5 gives 2. Any other code
     * gives 0xFFFF, which is still queued.
     */
    private static char softKeyChar(int keyCode) {
        switch (keyCode) {
            case -1: return 5;
            case -2: return 6;
            case -5: return 2;
            case -6: return 0;
            case -7: return 1;
            case -4: return 4;
            case -3: return 3;
            case -8: return 7;
            default: return 0xFFFF;
        }
    }

}
