package unnamed;

public interface ValueResolver {
    int resolve(CallFrame frame, int arg);
}
