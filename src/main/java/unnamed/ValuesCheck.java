/*
 * Throws a RuntimeException carrying the message whenever the condition is false.
 */
package unnamed;

public final class ValuesCheck {
    private ValuesCheck() {
    }

    public static void check(boolean cond, String message) {
        if (!cond) {
            throw new RuntimeException(message);
        }
    }
}
