/*
 * Tests a Lua 5.1 bytecode interpreter end to end. Each test writes Lua source to a temp
 * directory, compiles it with the external luac5.1 tool, loads the bytecode against the
 * dispatcher's globals and calls the main chunk, comparing the single value it returns. A fresh
 * dispatcher is built before each test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;

public class ScriptEngineTest {
    private EventDispatcher engine;

    @Before
    public void setUp() {
        engine = new EventDispatcher(System.out, (byte) 0);
    }

    // compiles src as t.lua with luac5.1 and runs its main function
    private Object run(String src) throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "script-engine-test");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "t.lua"));
        out.write(src.getBytes("UTF-8"));
        out.close();
        // Running in dir lets the relative names t.lua and t.luac resolve there; each call
        // overwrites both files.
        Process p = new ProcessBuilder("luac5.1", "-o", "t.luac", "t.lua").directory(dir)
                .redirectErrorStream(true).start();
        // A nonzero compiler exit fails the test before any bytecode is loaded.
        assertEquals("luac5.1 failed", 0, p.waitFor());
        // The chunk name "t.lua" is the prefix that runtimeErrorNamesLine looks for in error
        // messages.
        FunctionRef main = EventDispatcher.load(new FileInputStream(new File(dir, "t.luac")), "t.lua",
                engine.getGlobals());
        return engine.call(main, null, null, null);
    }

    @Test
    public void arithmeticAndComparison() throws Exception {
        // Integer division floors (7/2 gives 3, -7/2 gives -4), and modulo takes the divisor's
        // sign (-7%3 gives 2, 7%-3 gives -2). The string '3' is coerced in 10-'3'.
        assertEquals("3,-4,2,-2,1024,7,a1-2", run("local a, b = 7, -7\n"
                + "return (a/2)..','..(b/2)..','..(b%3)..','..(a%-3)..','..2^10 ..','..(10-'3')..','..('a'..1 ..-2)"));
        assertEquals(Boolean.TRUE, run("local x = 2 return 1 < x and 'a' < 'b' and not (3 <= x) and x == 2"));
    }

    @Test
    public void closuresShareUpvalues() throws Exception {
        // After two inc calls the shared n is 2. Each loop pass gets its own i and j, so fs[1]()
        // is 1+10, or 11.
        assertEquals("2 11 22 33", run("local function c() local n = 0\n"
                + "return function() n = n + 1 end, function() return n end end\n"
                + "local inc, get = c() inc() inc()\n"
                + "local fs = {} for i = 1, 3 do local j = i * 10 fs[i] = function() return i + j end end\n"
                + "return get()..' '..fs[1]()..' '..fs[2]()..' '..fs[3]()"));
    }

    @Test
    public void varargsAndMultipleResults() throws Exception {
        // swap keeps 1 and 2 from three() and returns them swapped as "21". Only the last call in
        // a table constructor expands, so {three(), three()} holds 1,1,2,3 and has length 4.
        assertEquals("21 3 4", run("local function swap(...) local a, b = ... return b, a end\n"
                + "local function three() return 1, 2, 3 end\n"
                + "local x, y = swap(three())\n"
                + "return x..y..' '..#{three()}..' '..#{three(), three()}"));
    }

    @Test
    public void deepTailCalls() throws Exception {
        assertEquals(Long.valueOf(10000L), run("local function loop(n, acc)\n"
                + "if n == 0 then return acc end return loop(n - 1, acc + 1) end\nreturn loop(10000, 0)"));
    }

    @Test
    public void coroutinesPassValuesBothWays() throws Exception {
        // The first resume yields 1+2. The second sends 10 back as c and yields it. The third
        // sends 3 and 4, returns 7 and leaves the coroutine dead.
        assertEquals("3 10 ok 7 dead", run("local co = coroutine.create(function(a, b)\n"
                + "local c = coroutine.yield(a + b) local d, e = coroutine.yield(c) return d + e end)\n"
                + "local _, x = coroutine.resume(co, 1, 2) local _, y = coroutine.resume(co, 10)\n"
                + "local ok, z = coroutine.resume(co, 3, 4)\n"
                + "return x..' '..y..' '..(ok and 'ok' or '')..' '..z..' '..coroutine.status(co)"));
    }

    @Test
    public void runtimeErrorNamesLine() throws Exception {
        try {
            run("local t\n\nreturn t.x");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("t.lua:3") >= 0);
            assertTrue(e.getMessage(), e.getMessage().indexOf("attempt to index a nil value") >= 0);
        }
        // The same engine still runs code after the error.
        assertEquals(Long.valueOf(2L), run("return 1 + 1"));
    }
}
