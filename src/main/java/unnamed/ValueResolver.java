/*
 * Callback stored as a CallFrame's nativeFunction; resolve receives the frame and an argument
 * count.
 */
package unnamed;

public interface ValueResolver {
    int resolve(CallFrame callFrame, int nargs);
}
