package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/* Random numbers, text templates and the one-record stores the game saves in */
public final class Random {

    private static java.util.Random random = new java.util.Random();

    private Random() {
    }

    /* 0 <= n < bound; 0 when bound is not positive */
    public static int nextInt(int bound) {
        if (bound <= 0) {
            return 0;
        }
        return random.nextInt(bound);
    }

    /* text with every occurrence of token replaced by value */
    public static String format(String text, String token, String value) {
        // An empty token is rejected because indexOf would find it at `from` forever.
        if (text == null || token == null || token.length() == 0) {
            return text;
        }
        if (value == null) {
            value = "";
        }
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int at;
        while ((at = text.indexOf(token, from)) >= 0) {
            sb.append(text.substring(from, at));
            sb.append(value);
            // The search resumes after the inserted value, so a value containing the token is not
            // replaced again. Example: format("a%sb%s", "%s", "x") gives "axbx".
            from = at + token.length();
        }
        sb.append(text.substring(from));
        return sb.toString();
    }

    /* the first record of the store, or null when there is no such store or it is empty */
    public static DataInputStream openRecord(String name) {
        RecordStore rs = null;
        try {
            // With false, a missing store throws instead of being created, and the catch turns
            // that into null.
            rs = RecordStore.openRecordStore(name, false);
            if (rs.getNumRecords() <= 0) {
                return null;
            }
            byte[] data = rs.getRecord(firstRecordId(rs));
            if (data == null || data.length == 0) {
                return null;
            }
            // The bytes are already in memory, so the store can be closed in finally before the
            // stream is read.
            return new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            return null;
        } finally {
            close(rs);
        }
    }

    /* keeps data as the only record of the store; false when it could not be written */
    public static boolean saveRecord(String name, ByteArrayOutputStream data) {
        if (data == null) {
            return false;
        }
        RecordStore rs = null;
        try {
            byte[] bytes = data.toByteArray();
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() > 0) {
                // Overwriting in place keeps the store at a single record.
                rs.setRecord(firstRecordId(rs), bytes, 0, bytes.length);
            } else {
                rs.addRecord(bytes, 0, bytes.length);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(rs);
        }
    }

    public static void deleteRecord(String name) {
        try {
            // Deleting a store that does not exist is ignored.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    private static int firstRecordId(RecordStore rs) throws Exception {
        RecordEnumeration en = rs.enumerateRecords(null, null, false);
        try {
            // Throws on an empty store; both callers check getNumRecords first.
            return en.nextRecordId();
        } finally {
            en.destroy();
        }
    }

    private static void close(RecordStore rs) {
        if (rs == null) {
            return;
        }
        try {
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
