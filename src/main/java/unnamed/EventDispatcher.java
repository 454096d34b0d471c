/*
 * Runs compiled Lua 5.1 chunks for the Java side. The constructor builds the globals table and the
 * main Frame and registers the library functions; load wraps a compiled chunk in a FunctionRef;
 * call runs it on the main Frame through invoke. Lua functions run in execute, one loop that swaps
 * CallFrames on calls and returns, while Java functions go through callNative. resume runs a
 * coroutine's own Frame in execute, and yield only sets yieldRequested, which callValue turns into
 * an early return from execute back to resume. Errors unwind the frames and reach Java as
 * ScriptError.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Random;

/*
 * The script engine: globals, the library functions and the interpreter of Lua 5.1 bytecode.
 * Numbers are Long. A Frame is a thread (the main one or a coroutine); Lua-to-Lua calls push
 * CallFrames on it instead of recursing in Java.
 */
public final class EventDispatcher {
    // opcodes
    private static final int MOVE = 0, LOADK = 1, LOADBOOL = 2, LOADNIL = 3, GETUPVAL = 4, GETGLOBAL = 5,
            GETTABLE = 6, SETGLOBAL = 7, SETUPVAL = 8, SETTABLE = 9, NEWTABLE = 10, SELF = 11, ADD = 12,
            SUB = 13, MUL = 14, DIV = 15, MOD = 16, POW = 17, UNM = 18, NOT = 19, LEN = 20, CONCAT = 21,
            JMP = 22, EQ = 23, LT = 24, LE = 25, TEST = 26, TESTSET = 27, CALL = 28, TAILCALL = 29,
            RETURN = 30, FORLOOP = 31, FORPREP = 32, TFORLOOP = 33, SETLIST = 34, CLOSE = 35,
            CLOSURE = 36, VARARG = 37;
    /**
     * Items per SETLIST batch: batch c stores from key (c-1)*50+1 onward, so batch 3 starts at key
     * 101.
     */
    private static final int FIELDS_PER_FLUSH = 50;
    /**
     * Shared empty result of args when no values remain, so no array is allocated.
     */
    private static final Object[] NO_VALUES = new Object[0];

    private final DataTable globals;
    /**
     * The thread that call always runs on; yield refuses it, and status never reports it as
     * suspended.
     */
    private final Frame main;
    /**
     * Where print writes; when it is null, print output is dropped.
     */
    final PrintStream out;
    final byte flags;
    final Random random = new Random();

    // set by coroutine.yield; the interpreter checks it right after the native call returns
    private boolean yieldRequested;
    /**
     * Values given to yield, which resume hands to the resumer once and then clears.
     */
    private Object[] yieldValues;

    /**
     * register needs globals to exist first, since it stores print there and builds the coroutine
     * and math tables inside it.
     */
    public EventDispatcher(PrintStream out, byte flags) {
        this.out = out;
        this.flags = flags;
        globals = new DataTableImpl();
        main = new Frame(this, globals);
        Library.register(this, globals);
    }

    public final DataTable getGlobals() {
        return globals;
    }

    /* loads a compiled chunk from the class path; its main function gets env as globals */
    public static FunctionRef load(String resource, DataTable env) {
        // The leading slash makes Class.getResourceAsStream look from the class-path root instead
        // of from this class's package.
        InputStream in = EventDispatcher.class.getResourceAsStream("/" + resource);
        if (in == null) {
            throw new RuntimeException("script not found: " + resource);
        }
        return load(in, resource, env);
    }

    /**
     * The stream is closed whether FunctionDef.load succeeds or fails, a failure on close is
     * ignored, and an IOException becomes a RuntimeException that names the chunk.
     */
    public static FunctionRef load(InputStream in, String name, DataTable env) {
        try {
            return new FunctionRef(FunctionDef.load(in), env);
        } catch (IOException e) {
            throw new RuntimeException("cannot load " + name + ": " + e.toString());
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /* calls a function with up to three arguments (trailing nulls dropped); returns its first result */
    public final Object call(Object fn, Object a, Object b, Object c) {
        // Works above the main Frame's current valueTop, so a native already running on it keeps
        // its slots. On success and on error alike, valueTop and the frame depth end where they
        // started.
        Frame f = main;
        int savedTop = f.valueTop;
        int depth = f.top;
        // Only trailing nulls are dropped: call(fn, x, null, null) passes one argument, while
        // call(fn, null, y, null) passes two, the first being nil.
        int nargs = c != null ? 3 : b != null ? 2 : a != null ? 1 : 0;
        try {
            // Makes room for the function and three arguments first, so all four writes fit;
            // f.values is read only after this resize.
            f.setValueTop(savedTop + 4);
            Object[] v = f.values;
            v[savedTop] = fn;
            v[savedTop + 1] = a;
            v[savedTop + 2] = b;
            v[savedTop + 3] = c;
            // Cuts valueTop back so the callee counts exactly nargs arguments.
            f.setValueTop(savedTop + 1 + nargs);
            int n = invoke(f, savedTop, nargs);
            // invoke leaves the results starting at savedTop; a call with no results gives null.
            Object result = n > 0 ? f.values[savedTop] : null;
            f.setValueTop(savedTop);
            return result;
        } catch (RuntimeException e) {
            // unwind appends to f.trace, so it starts empty and is emptied again after use. The
            // last newline is trimmed before the trace joins the message.
            f.trace = "";
            unwind(f, depth, savedTop);
            String trace = f.trace;
            f.trace = "";
            if (trace.endsWith("\n")) {
                trace = trace.substring(0, trace.length() - 1);
            }
            String msg = message(e);
            // keeps the error value; the message gets the script positions
            throw new ScriptError(errorValue(e), trace.length() > 0 ? msg + "\n" + trace : msg);
        }
    }

    /* pops call frames down to depth, recording the Lua ones in f.trace, and closes upvalues */
    private static void unwind(Frame f, int depth, int valueTop) {
        // Only Lua frames (function set) add a trace line; native frames are popped without one.
        // The value stack is then cut to valueTop, so the caller sees it as it was before the
        // failed call.
        while (f.top > depth) {
            CallFrame cf = f.peekSlot();
            if (cf.function != null) {
                f.appendTrace(cf);
            }
            f.pop();
        }
        f.dropBindings(valueTop);
        f.setValueTop(valueTop);
    }

    static String message(RuntimeException e) {
        // ScriptError and a plain RuntimeException give their message, or "error" when they have
        // none. Any other exception type gives toString, so a NullPointerException shows its class
        // name.
        if (e instanceof ScriptError || e.getClass() == RuntimeException.class) {
            String m = e.getMessage();
            return m != null ? m : "error";
        }
        return e.toString();
    }

    static Object errorValue(RuntimeException e) {
        // A ScriptError keeps the value the script raised, which need not be a string; anything
        // else becomes its message.
        if (e instanceof ScriptError) {
            return ((ScriptError) e).value;
        }
        return message(e);
    }

    /* "source:line: " of the innermost Lua function of f */
    static String where(Frame f) {
        // Searches from the top frame down and stops at the first Lua frame, skipping any native
        // frames above it. cf.pc already points past the running instruction, hence pc - 1. When
        // that frame has no line data, the prefix is empty.
        for (int i = f.top - 1; i >= 0; i--) {
            CallFrame cf = f.slots[i];
            if (cf != null && cf.function != null) {
                int[] lines = cf.function.definition.lines;
                int pc = cf.pc - 1;
                if (lines != null && pc >= 0 && pc < lines.length) {
                    return cf.function.definition + ":" + lines[pc] + ": ";
                }
                return "";
            }
        }
        return "";
    }

    static ScriptError error(Frame f, String msg) {
        return new ScriptError(where(f) + msg);
    }

    // ---------------------------------------------------------------- calls

    /*
     * Calls f.values[func] with the nargs values above it and runs it to completion.
     * Results are left at func.. (valueTop = func + count); returns the count.
     */
    private int invoke(Frame f, int func, int nargs) {
        // depth is taken before enterLua, so execute stops when the called function's frame
        // returns and top falls back to it. A yield cannot cross this Java call: execute reports
        // one from Lua code, and the flag shows one from a native. The flag is cleared before
        // throwing so the next native call does not see it.
        Object fn = f.values[func];
        if (fn instanceof FunctionRef) {
            int depth = f.top;
            enterLua(f, (FunctionRef) fn, func, nargs);
            if (execute(f, depth)) {
                throw error(f, "attempt to yield across a Java call");
            }
            return f.valueTop - func;
        }
        if (fn instanceof ValueResolver) {
            int n = callNative(f, (ValueResolver) fn, func, nargs);
            if (yieldRequested) {
                yieldRequested = false;
                throw error(f, "attempt to yield across a Java call");
            }
            return n;
        }
        throw error(f, "attempt to call a " + Values.typeName(fn) + " value");
    }

    /**
     * pushSlot gets base func+1, the function's maxStackSize, the argument count and its
     * hasVarArgs flag, and prepareCall then runs on the new frame.
     */
    private static void enterLua(Frame f, FunctionRef fn, int func, int nargs) {
        FunctionDef d = fn.definition;
        CallFrame cf = f.pushSlot(fn, null, func + 1, d.maxStackSize, nargs, d.hasVarArgs, false);
        cf.prepareCall();
    }

    /* calls fn with nargs arguments above func: a Lua function gets a frame, a Java one runs now; true when it yielded */
    private boolean callValue(Frame f, CallFrame cf, Object fn, int func, int nargs) {
        // A Lua function only gets its frame here; execute then reloads and runs it in the same
        // loop, so Lua calls do not nest Java calls. A native that yielded leaves the stack cut to
        // func and its CALL unfinished, and resume finishes that call later through resultSlot and
        // postCall.
        if (fn instanceof FunctionRef) {
            enterLua(f, (FunctionRef) fn, func, nargs);
        } else if (fn instanceof ValueResolver) {
            int n = callNative(f, (ValueResolver) fn, func, nargs);
            if (yieldRequested) {
                yieldRequested = false;
                f.setValueTop(func);
                return true;
            }
            postCall(f, cf, func, n);
        } else {
            throw error(f, "attempt to call a " + Values.typeName(fn) + " value");
        }
        return false;
    }

    private static int callNative(Frame f, ValueResolver fn, int func, int nargs) {
        int top = func + 1 + nargs;
        // Raising valueTop to top + 8 and lowering it again gives eight spare slots past the
        // arguments, while valueTop stays at their end.
        if (f.values.length < top + 8) {
            // room so natives may read missing arguments as nil
            f.setValueTop(top + 8);
            f.setValueTop(top);
        }
        CallFrame cf = f.pushSlot(null, fn, func + 1, 0, nargs, false, false);
        // The last n values below valueTop are taken as results, with n capped at what lies above
        // func. With func 10, two arguments and one value pushed and returned, slot 13 moves to 10
        // and valueTop becomes 11.
        int n = fn.resolve(cf, nargs);
        top = f.valueTop;
        if (n > top - func - 1) {
            n = Math.max(0, top - func - 1);
        }
        f.moveValues(top - n, func, n);
        f.pop();
        f.setValueTop(func + n);
        return n;
    }

    // the stack slot of the function of a Lua call frame (where its results go)
    private static int funcSlot(CallFrame cf) {
        // For a vararg function base lies argsCount slots higher than for a fixed one, so base 14
        // with three arguments gives slot 10.
        return cf.base - 1 - (cf.function.definition.hasVarArgs ? cf.argsCount : 0);
    }

    // where the results of the call made by cf's current instruction go
    private static int resultSlot(CallFrame cf) {
        // Decodes A from the instruction that made the call. TFORLOOP puts its results at A+3,
        // above the generator, state and control it keeps. resume uses this to place the results
        // of a yielded call.
        int i = cf.function.definition.code[cf.pc - 1];
        int a = (i >>> 6) & 0xff;
        return (i & 0x3f) == TFORLOOP ? cf.base + a + 3 : cf.base + a;
    }

    /* n results are at func..; finish the CALL/TAILCALL/TFORLOOP instruction of cf that made the call */
    private static void postCall(Frame f, CallFrame cf, int func, int n) {
        // c is the instruction's C. For TFORLOOP it is the loop-variable count: results are fitted
        // to c, and a non-nil first result becomes the new control value at func-1 (A+2) and lets
        // the jump back run, while nil skips that jump and ends the loop. CALL with C above 0
        // keeps C-1 results. CALL with C 0, and TAILCALL, leave valueTop after the results for the
        // B 0 instruction that follows.
        FunctionDef d = cf.function.definition;
        int i = d.code[cf.pc - 1];
        int op = i & 0x3f;
        int c = (i >>> 14) & 0x1ff;
        if (op == TFORLOOP) {
            adjust(f, func, n, c);
            cf.setStackTop(d.maxStackSize);
            Object control = f.values[func];
            if (control != null) {
                f.values[func - 1] = control;
            } else {
                cf.pc++; // skip the jump back
            }
        } else if (op == CALL && c != 0) {
            adjust(f, func, n, c - 1);
            cf.setStackTop(d.maxStackSize);
        }
        // else: LUA_MULTRET, valueTop marks the end of the results
    }

    /**
     * Sets valueTop to func+wanted and fills missing results with nil: one result with wanted 3
     * clears func+1 and func+2. Surplus results are left above valueTop.
     */
    private static void adjust(Frame f, int func, int n, int wanted) {
        f.setValueTop(func + wanted);
        Object[] v = f.values;
        for (int j = n; j < wanted; j++) {
            v[func + j] = null;
        }
    }

    // ---------------------------------------------------------------- coroutines

    final Frame createCoroutine(Object fn) {
        // The function sits at slot 0 with valueTop 1 and no call frames. resume treats top 0 as
        // not yet started, and status sees it as suspended, not dead.
        Frame co = new Frame(this, globals);
        co.setValueTop(1);
        co.values[0] = fn;
        return co;
    }

    final String status(Frame co, Frame current) {
        // The checks run in this order. The current thread is running, even when it is main.
        // Otherwise the main thread is normal. No frames and no values, as left by a finished or
        // failed resume, mean dead. A parent means it is busy resuming another coroutine.
        if (co == current) {
            return "running";
        }
        if (co == main) {
            return "normal";
        }
        if (co.top == 0 && co.valueTop == 0) {
            return "dead";
        }
        return co.parent != null ? "normal" : "suspended";
    }

    /* resumes co with args; pushes true, values... or false, message on the resumer's frame */
    final int resume(CallFrame caller, Frame co, Object[] args) {
        String st = status(co, caller.thread);
        // Anything but suspended gets false plus a message as two results, and nothing runs.
        if (!"suspended".equals(st)) {
            caller.push(Boolean.FALSE);
            caller.push("dead".equals(st) ? "cannot resume dead coroutine" : "cannot resume non-suspended coroutine");
            return 2;
        }
        boolean yielded;
        // parent marks the coroutine as being resumed; it is cleared on every exit, so status
        // afterwards shows it suspended or dead.
        co.parent = caller.thread;
        try {
            int nargs = args.length;
            if (co.top == 0) {
                // first resume: the function is at slot 0
                co.setValueTop(1 + nargs);
                System.arraycopy(args, 0, co.values, 1, nargs);
                Object fn = co.values[0];
                if (fn instanceof FunctionRef) {
                    enterLua(co, (FunctionRef) fn, 0, nargs);
                    yielded = execute(co, 0);
                } else if (fn instanceof ValueResolver) {
                    callNative(co, (ValueResolver) fn, 0, nargs);
                    yielded = false;
                    yieldRequested = false;
                } else {
                    throw new ScriptError("attempt to call a " + Values.typeName(fn) + " value");
                }
            } else {
                // the arguments become the results of the pending yield
                CallFrame cf = co.peekSlot();
                // The coroutine stopped inside a CALL or TFORLOOP of its top frame. The resume
                // arguments are placed where that call's results go, and postCall completes the
                // instruction before execute continues.
                int func = resultSlot(cf);
                co.setValueTop(func + nargs);
                System.arraycopy(args, 0, co.values, func, nargs);
                postCall(co, cf, func, nargs);
                yielded = execute(co, 0);
            }
        } catch (RuntimeException e) {
            // A failure leaves the coroutine dead: unwinding to depth 0 and value top 0 gives the
            // state that status reports as dead. The caller gets false and the error value.
            co.parent = null;
            co.trace = "";
            unwind(co, 0, 0);
            caller.push(Boolean.FALSE);
            caller.push(errorValue(e));
            return 2;
        }
        co.parent = null;
        caller.push(Boolean.TRUE);
        // After a yield the caller gets true, then the yielded values taken from the field, which
        // is cleared.
        if (yielded) {
            Object[] values = yieldValues;
            yieldValues = null;
            for (int i = 0; i < values.length; i++) {
                caller.push(values[i]);
            }
            return 1 + values.length;
        }
        // A finished body's RETURN moved its results to slot 0 onward, since the body was entered
        // at slot 0.
        int n = co.valueTop;
        for (int i = 0; i < n; i++) {
            caller.push(co.values[i]);
        }
        co.setValueTop(0); // dead
        return 1 + n;
    }

    final void yield(CallFrame cf, Object[] values) {
        Frame co = cf.thread;
        // Yielding needs a coroutine that is being resumed. This only records the values and
        // raises the flag; the suspension happens when callValue sees the flag after this native
        // returns.
        if (co == main || co.parent == null) {
            throw error(co, "attempt to yield from outside a coroutine");
        }
        yieldValues = values;
        yieldRequested = true;
    }

    final Frame mainFrame() {
        return main;
    }

    // ---------------------------------------------------------------- interpreter

    /* runs f until its call depth drops to stopDepth (returns false) or it yields (returns true) */
    private boolean execute(Frame f, int stopDepth) {
        // The outer loop loads the top frame's closure, code, constants, base and value array into
        // locals. Any call or return sets reload, so these are read again for the new top frame.
        // cf.pc is stored before each instruction runs, so error positions and postCall see the pc
        // just past it.
        while (true) {
            CallFrame cf = f.peekSlot();
            FunctionRef closure = cf.function;
            FunctionDef def = closure.definition;
            int[] code = def.code;
            Object[] k = def.constants;
            int base = cf.base;
            Object[] r = f.values;
            int pc = cf.pc;
            boolean reload = false;

            while (!reload) {
                int i = code[pc++];
                cf.pc = pc;
                // Lua 5.1 encoding: the opcode is in the low 6 bits, A in bits 6-13, C in bits
                // 14-22, B in bits 23-31 and Bx in bits 14-31, and sBx is Bx - 131071.
                int a = base + ((i >>> 6) & 0xff);
                switch (i & 0x3f) {
                    case MOVE:
                        r[a] = r[base + (i >>> 23)];
                        break;
                    case LOADK:
                        r[a] = k[i >>> 14];
                        break;
                    case LOADBOOL:
                        r[a] = (i >>> 23) != 0 ? Boolean.TRUE : Boolean.FALSE;
                        // A C other than zero skips the next instruction.
                        if (((i >>> 14) & 0x1ff) != 0) {
                            pc++;
                        }
                        break;
                    case LOADNIL:
                        // Clears R(B) down to R(A), both included.
                        for (int j = base + (i >>> 23); j >= a; j--) {
                            r[j] = null;
                        }
                        break;
                    case GETUPVAL:
                        r[a] = closure.upvalues[i >>> 23].get();
                        break;
                    case GETGLOBAL:
                        // Globals come from the closure's env, which is the table given to load or
                        // the one inherited through CLOSURE.
                        r[a] = closure.env.get(k[i >>> 14]);
                        break;
                    case GETTABLE:
                        r[a] = index(f, r[base + (i >>> 23)], rk(r, k, base, (i >>> 14) & 0x1ff));
                        break;
                    case SETGLOBAL:
                        closure.env.put(k[i >>> 14], r[a]);
                        break;
                    case SETUPVAL:
                        closure.upvalues[i >>> 23].set(r[a]);
                        break;
                    case SETTABLE:
                        setIndex(f, r[a], rk(r, k, base, i >>> 23), rk(r, k, base, (i >>> 14) & 0x1ff));
                        break;
                    case NEWTABLE:
                        // The size hints in B and C are not used; the table starts empty.
                        r[a] = new DataTableImpl();
                        break;
                    case SELF: {
                        Object o = r[base + (i >>> 23)];
                        // The object goes to A+1 as the method's self argument. It was read before
                        // A is written, so A and B may be the same register.
                        r[a + 1] = o;
                        r[a] = index(f, o, rk(r, k, base, (i >>> 14) & 0x1ff));
                        break;
                    }
                    case ADD:
                    case SUB:
                    case MUL:
                    case DIV:
                    case MOD:
                    case POW:
                        // Both operands are RK, and number() also takes strings that Values.toLong
                        // converts.
                        r[a] = arith(f, i & 0x3f, rk(r, k, base, i >>> 23), rk(r, k, base, (i >>> 14) & 0x1ff));
                        break;
                    case UNM: {
                        Object o = r[base + (i >>> 23)];
                        r[a] = Values.valueOf(-number(f, o, o).longValue());
                        break;
                    }
                    case NOT:
                        r[a] = Values.isTrue(r[base + (i >>> 23)]) ? Boolean.FALSE : Boolean.TRUE;
                        break;
                    case LEN: {
                        Object o = r[base + (i >>> 23)];
                        if (o instanceof String) {
                            r[a] = Values.valueOf(((String) o).length());
                        } else if (o instanceof DataTable) {
                            r[a] = Values.valueOf(((DataTable) o).size());
                        } else {
                            throw error(f, "attempt to get length of a " + Values.typeName(o) + " value");
                        }
                        break;
                    }
                    case CONCAT: {
                        StringBuffer sb = new StringBuffer();
                        // Joins R(B) through R(C) in order. Only strings and Long values may take
                        // part, and a number is appended in decimal.
                        int last = base + ((i >>> 14) & 0x1ff);
                        for (int j = base + (i >>> 23); j <= last; j++) {
                            Object o = r[j];
                            if (!(o instanceof String || o instanceof Long)) {
                                throw error(f, "attempt to concatenate a " + Values.typeName(o) + " value");
                            }
                            sb.append(o);
                        }
                        r[a] = sb.toString();
                        break;
                    }
                    case JMP:
                        // The offset counts from the next instruction, so Bx 131072 skips one
                        // instruction.
                        pc += (i >>> 14) - 131071;
                        break;
                    case EQ:
                        // A is not a register here: a != base tests whether A != 0, the expected
                        // outcome. When the comparison disagrees with it, the following JMP is
                        // skipped.
                        if (Values.equal(rk(r, k, base, i >>> 23), rk(r, k, base, (i >>> 14) & 0x1ff))
                                != (a != base)) {
                            pc++;
                        }
                        break;
                    case LT:
                    case LE: {
                        int cmp = compare(f, rk(r, k, base, i >>> 23), rk(r, k, base, (i >>> 14) & 0x1ff));
                        boolean res = (i & 0x3f) == LT ? cmp < 0 : cmp <= 0;
                        if (res != (a != base)) {
                            pc++;
                        }
                        break;
                    }
                    case TEST:
                        // When the truth of R(A) differs from C, the following JMP is skipped.
                        if (Values.isTrue(r[a]) != (((i >>> 14) & 0x1ff) != 0)) {
                            pc++;
                        }
                        break;
                    case TESTSET: {
                        Object o = r[base + (i >>> 23)];
                        // When the truth of R(B) matches C, R(B) is copied to A and the JMP runs;
                        // otherwise the JMP is skipped.
                        if (Values.isTrue(o) == (((i >>> 14) & 0x1ff) != 0)) {
                            r[a] = o;
                        } else {
                            pc++;
                        }
                        break;
                    }
                    case CALL:
                    case TAILCALL: {
                        int b = i >>> 23;
                        // B counts the arguments plus one, so B 3 passes two. B 0 takes every
                        // value up to valueTop, as left by a preceding open call or VARARG.
                        int nargs = b != 0 ? b - 1 : f.valueTop - a - 1;
                        f.setValueTop(a + 1 + nargs);
                        Object fn = f.values[a];
                        // Only a Lua callee reuses the frame; a native TAILCALL runs like CALL,
                        // and the following RETURN takes its results from valueTop.
                        if (fn instanceof FunctionRef && (i & 0x3f) == TAILCALL) {
                            // reuse this frame: move function and arguments down to its slot
                            f.dropBindings(base);
                            int dst = funcSlot(cf);
                            f.moveValues(a, dst, nargs + 1);
                            f.pop();
                            f.setValueTop(dst + 1 + nargs);
                            enterLua(f, (FunctionRef) fn, dst, nargs);
                        } else if (callValue(f, cf, fn, a, nargs)) {
                            return true;
                        }
                        // The frame on top may have changed, or the value array may have been
                        // resized, so the locals are loaded again.
                        reload = true;
                        break;
                    }
                    case RETURN: {
                        int b = i >>> 23;
                        // B 0 returns every value from A up to valueTop.
                        int n = b != 0 ? b - 1 : f.valueTop - a;
                        // Closures keep the values of this frame's locals after its slots are
                        // reused.
                        f.dropBindings(base);
                        int func = funcSlot(cf);
                        f.moveValues(a, func, n);
                        f.pop();
                        f.setValueTop(func + n);
                        // Reaching the depth where this execute started ends it: invoke passes the
                        // depth from before its call, and resume passes 0. Otherwise postCall
                        // finishes the CALL of the Lua frame returned to.
                        if (f.top == stopDepth) {
                            return false;
                        }
                        postCall(f, f.peekSlot(), func, n);
                        reload = true;
                        break;
                    }
                    case FORLOOP: {
                        // The index steps first, and the loop goes on while it stays within the
                        // limit, upward for a positive step and downward otherwise. The new value
                        // also goes to A+3, the visible loop variable.
                        long step = ((Long) r[a + 2]).longValue();
                        long idx = ((Long) r[a]).longValue() + step;
                        long limit = ((Long) r[a + 1]).longValue();
                        if (step > 0 ? idx <= limit : idx >= limit) {
                            pc += (i >>> 14) - 131071;
                            Long v = Values.valueOf(idx);
                            r[a] = v;
                            r[a + 3] = v;
                        }
                        break;
                    }
                    case FORPREP: {
                        // Strings are converted here, and the step is subtracted once so the first
                        // FORLOOP yields the initial value. For 1,3,1 the index starts at 0, the
                        // body sees 1, 2 and 3, and the loop stops at 4.
                        Long init = forValue(f, r[a], "initial");
                        Long limit = forValue(f, r[a + 1], "limit");
                        Long step = forValue(f, r[a + 2], "step");
                        r[a] = Values.valueOf(init.longValue() - step.longValue());
                        r[a + 1] = limit;
                        r[a + 2] = step;
                        pc += (i >>> 14) - 131071;
                        break;
                    }
                    case TFORLOOP: {
                        // The generator, state and control are copied to A+3..A+5, and the
                        // generator is called with two arguments. postCall then fits the results,
                        // stores the new control value and decides whether the jump back runs.
                        int cb = a + 3;
                        r[cb] = r[a];
                        r[cb + 1] = r[a + 1];
                        r[cb + 2] = r[a + 2];
                        f.setValueTop(cb + 3);
                        if (callValue(f, cf, r[cb], cb, 2)) {
                            return true;
                        }
                        reload = true;
                        break;
                    }
                    case SETLIST: {
                        int b = i >>> 23;
                        int c = (i >>> 14) & 0x1ff;
                        // C 0 means the batch number is in the next code word, which is consumed
                        // here. With B 3 and C 2, the values from A+1 are stored at keys 51, 52
                        // and 53.
                        if (c == 0) {
                            c = code[pc++];
                        }
                        DataTable t = (DataTable) r[a];
                        int n = b != 0 ? b : f.valueTop - a - 1;
                        int offset = (c - 1) * FIELDS_PER_FLUSH;
                        for (int j = 1; j <= n; j++) {
                            t.put(offset + j, r[a + j]);
                        }
                        // B 0 took the values up to the open valueTop, so the frame's stack top is
                        // reset afterwards.
                        if (b == 0) {
                            cf.setStackTop(def.maxStackSize);
                        }
                        break;
                    }
                    case CLOSE:
                        // Closes upvalues on slot A and above, as at the end of a block.
                        f.dropBindings(a);
                        break;
                    case CLOSURE: {
                        FunctionDef p = def.functions[i >>> 14];
                        FunctionRef fn = new FunctionRef(p, closure.env);
                        // Each upvalue is described by a pseudo-instruction that follows and is
                        // consumed here. MOVE captures register B of this frame through
                        // findBinding; anything else shares upvalue B of the enclosing closure.
                        for (int j = 0; j < p.upvalueCount; j++) {
                            int u = code[pc++];
                            if ((u & 0x3f) == MOVE) {
                                fn.upvalues[j] = f.findBinding(base + (u >>> 23));
                            } else {
                                fn.upvalues[j] = closure.upvalues[u >>> 23];
                            }
                        }
                        r[a] = fn;
                        break;
                    }
                    case VARARG: {
                        int b = i >>> 23;
                        // Extra arguments lie below base, after the fixed parameters: with 1
                        // parameter and 4 arguments there are 3, starting at base - 3. B 0 copies
                        // them all, moves valueTop to their end and re-reads r after the resize; a
                        // B above 0 copies B-1 values, padding with nil.
                        int nva = Math.max(0, cf.argsCount - def.paramCount);
                        int src = base - cf.argsCount + def.paramCount;
                        int n;
                        if (b == 0) {
                            n = nva;
                            f.setValueTop(a + n);
                            r = f.values;
                        } else {
                            n = b - 1;
                        }
                        for (int j = 0; j < n; j++) {
                            r[a + j] = j < nva ? r[src + j] : null;
                        }
                        break;
                    }
                    default:
                        // Opcode values above VARARG end up here.
                        throw error(f, "bad opcode " + (i & 0x3f));
                }
            }
        }
    }

    private static Object rk(Object[] r, Object[] k, int base, int x) {
        // Bit 0x100 selects a constant: 0x102 reads k[2], while 5 reads register base+5.
        return (x & 0x100) != 0 ? k[x & 0xff] : r[base + x];
    }

    private Object index(Frame f, Object o, Object key) {
        if (o instanceof DataTable) {
            return ((DataTable) o).get(key);
        }
        throw error(f, "attempt to index a " + Values.typeName(o) + " value");
    }

    private static void setIndex(Frame f, Object o, Object key, Object value) {
        if (!(o instanceof DataTable)) {
            throw error(f, "attempt to index a " + Values.typeName(o) + " value");
        }
        // Checked here so that the error carries the script position.
        if (key == null) {
            throw error(f, "table index is nil");
        }
        ((DataTable) o).put(key, value);
    }

    private static Long number(Frame f, Object o, Object bad) {
        // Numbers are Long, and a string counts when Values.toLong converts it; the message names
        // the type of bad.
        Long n = o instanceof Long ? (Long) o : o instanceof String ? Values.toLong(o) : null;
        if (n == null) {
            throw error(f, "attempt to perform arithmetic on a " + Values.typeName(bad) + " value");
        }
        return n;
    }

    private static Long forValue(Frame f, Object o, String what) {
        Long n = o instanceof Long ? (Long) o : o instanceof String ? Values.toLong(o) : null;
        if (n == null) {
            throw error(f, "'for' " + what + " value must be a number");
        }
        return n;
    }

    static long floorDiv(long p, long q) {
        // Java division truncates toward zero, so one is taken off when there is a remainder and
        // the signs differ: -7 by 2 gives -4 instead of -3.
        long d = p / q;
        if (p % q != 0 && ((p ^ q) < 0)) {
            d--;
        }
        return d;
    }

    private static Object arith(Frame f, int op, Object x, Object y) {
        // Works only on long integers, so DIV is floor division: 7/2 gives 3.
        long p = number(f, x, x).longValue();
        long q = number(f, y, y).longValue();
        long v;
        switch (op) {
            case ADD:
                v = p + q;
                break;
            case SUB:
                v = p - q;
                break;
            case MUL:
                v = p * q;
                break;
            case DIV:
                if (q == 0) {
                    throw error(f, "attempt to divide by zero");
                }
                v = floorDiv(p, q);
                break;
            case MOD:
                if (q == 0) {
                    throw error(f, "attempt to perform 'n%0'");
                }
                // The remainder takes the divisor's sign: -7 % 2 is -7 - (-4 * 2) = 1.
                v = p - floorDiv(p, q) * q;
                break;
            default: // POW
                v = power(f, p, q);
                break;
        }
        return Values.valueOf(v);
    }

    private static long power(Frame f, long p, long q) {
        // A negative exponent gives the floor of 1/p^|q|: 2^-1 is 0 and (-2)^-1 is -1, while bases
        // 1 and -1 keep magnitude one.
        if (q < 0) {
            // floor of a fraction
            if (p == 0) {
                throw error(f, "attempt to divide by zero");
            }
            if (p == 1) {
                return 1;
            }
            if (p == -1) {
                return (q & 1) != 0 ? -1 : 1;
            }
            return (p < 0 && (q & 1) != 0) ? -1 : 0;
        }
        long result = 1;
        // Square and multiply over the bits of q in Java long arithmetic, which wraps on overflow.
        // For 3^5 (q is binary 101) result becomes 3, p becomes 9 and then 81, and result becomes
        // 243.
        while (q > 0) {
            if ((q & 1) != 0) {
                result *= p;
            }
            p *= p;
            q >>= 1;
        }
        return result;
    }

    private static int compare(Frame f, Object x, Object y) {
        // Only two numbers or two strings compare, the strings in String.compareTo order; mixed
        // types raise an error that names both.
        if (x instanceof Long && y instanceof Long) {
            long p = ((Long) x).longValue();
            long q = ((Long) y).longValue();
            return p < q ? -1 : p == q ? 0 : 1;
        }
        if (x instanceof String && y instanceof String) {
            return ((String) x).compareTo((String) y);
        }
        String t1 = Values.typeName(x);
        String t2 = Values.typeName(y);
        throw error(f, t1.equals(t2) ? "attempt to compare two " + t1 + " values"
                : "attempt to compare " + t1 + " with " + t2);
    }


    /* the library functions: one instance per function, dispatched by index */
    static final class Library implements ValueResolver {
        /**
         * A function's position here is its case in resolve, so reordering changes dispatch. A
         * dotted name goes into the table named before the dot.
         */
        private static final String[] NAMES = { "print", "coroutine.create", "coroutine.resume",
                "coroutine.yield", "coroutine.running", "coroutine.status", "math.random", "math.floor" };

        private final EventDispatcher engine;
        private final int index;

        private Library(EventDispatcher engine, int index) {
            this.engine = engine;
            this.index = index;
        }

        public final String toString() {
            return NAMES[index];
        }

        /**
         * The first dotted name of each prefix creates that table in globals, and later names
         * reuse it.
         */
        static void register(EventDispatcher engine, DataTable globals) {
            for (int i = 0; i < NAMES.length; i++) {
                Library fn = new Library(engine, i);
                String name = NAMES[i];
                int dot = name.indexOf('.');
                if (dot < 0) {
                    globals.put(name, fn);
                } else {
                    String lib = name.substring(0, dot);
                    DataTable t = (DataTable) globals.get(lib);
                    if (t == null) {
                        t = new DataTableImpl();
                        globals.put(lib, t);
                    }
                    t.put(name.substring(dot + 1), fn);
                }
            }
        }

        private static Object arg(CallFrame cf, int n, int i) {
            // Arguments past the count read as nil.
            return i < n ? cf.getSlot(i) : null;
        }

        private ScriptError argError(CallFrame cf, int i, String msg) {
            String name = NAMES[index];
            // Uses the name after the dot, or the whole name when there is no dot, as in "bad
            // argument #1 to 'resume' (coroutine expected)".
            name = name.substring(name.indexOf('.') + 1);
            return error(cf.thread, "bad argument #" + (i + 1) + " to '" + name + "' (" + msg + ")");
        }

        private long integer(CallFrame cf, int n, int i) {
            Long v = Values.toLong(arg(cf, n, i));
            if (v == null) {
                throw argError(cf, i, "number expected, got " + (i < n ? Values.typeName(cf.getSlot(i)) : "no value"));
            }
            return v.longValue();
        }

        private static Object[] args(CallFrame cf, int n, int from) {
            if (n <= from) {
                return NO_VALUES;
            }
            Object[] a = new Object[n - from];
            for (int i = from; i < n; i++) {
                a[i - from] = cf.getSlot(i);
            }
            return a;
        }

        /**
         * Returns the result count, which for the one-result functions is whatever cf.push
         * returns; print and yield return 0.
         */
        public final int resolve(CallFrame cf, int n) {
            switch (index) {
                case 0: { // print
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < n; i++) {
                        if (i > 0) {
                            sb.append('\t');
                        }
                        sb.append(Values.toString(cf.getSlot(i)));
                    }
                    if (engine.out != null) {
                        engine.out.println(sb.toString());
                    }
                    return 0;
                }
                case 1: { // coroutine.create
                    Object fn = arg(cf, n, 0);
                    if (!(fn instanceof FunctionRef || fn instanceof ValueResolver)) {
                        throw argError(cf, 0, "function expected");
                    }
                    return cf.push(engine.createCoroutine(fn));
                }
                case 2: { // coroutine.resume
                    Object co = arg(cf, n, 0);
                    if (!(co instanceof Frame)) {
                        throw argError(cf, 0, "coroutine expected");
                    }
                    return engine.resume(cf, (Frame) co, args(cf, n, 1));
                }
                case 3: // coroutine.yield
                    // yield returns no results; the flag it raises makes callValue suspend the
                    // coroutine.
                    engine.yield(cf, args(cf, n, 0));
                    return 0;
                case 4: // coroutine.running
                    // Gives nil when called on the main thread.
                    return cf.push(cf.thread == engine.mainFrame() ? null : cf.thread);
                case 5: { // coroutine.status
                    Object co = arg(cf, n, 0);
                    if (!(co instanceof Frame)) {
                        throw argError(cf, 0, "coroutine expected");
                    }
                    return cf.push(engine.status((Frame) co, cf.thread));
                }
                case 6: { // math.random(n): 1..n
                    long hi = integer(cf, n, 0);
                    if (hi < 1) {
                        throw argError(cf, 0, "interval is empty");
                    }
                    // The shift clears the sign bit, the remainder falls in 0..hi-1, and 1 is
                    // added, so hi 6 gives 1 to 6.
                    return cf.push(Values.valueOf(1 + (engine.random.nextLong() >>> 1) % hi));
                }
                default: // math.floor
                    // Numbers are already Long, so the value passes through unchanged; a string is
                    // accepted when Values.toLong converts it.
                    return cf.push(Values.valueOf(integer(cf, n, 0)));
            }
        }
    }

    /* a script error carrying its Lua value (the message for strings) */
    static final class ScriptError extends RuntimeException {
        /**
         * The raised Lua value; the message holds its string form, or the text that call builds
         * with the trace.
         */
        final Object value;

        ScriptError(Object value) {
            super(Values.toString(value));
            this.value = value;
        }

        ScriptError(Object value, String message) {
            super(message);
            this.value = value;
        }
    }
}
