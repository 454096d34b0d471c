package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

/*
 * Starts the game's MIDlet once in this JVM, as MicroEmulator starts it (240x320), and hands it keys through
 * the emulator's own event thread, which also paints the frames the MIDlet asks for.
 */
final class GameHarness {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/* Starts the game afresh, as GameCanvas starts it: title, then the sound question */
	static synchronized GameCore start() throws Exception {
		// The MIDlet is launched once per JVM and reused after that. The launch waits up to 200 ×
		// 50 ms = 10 s for the canvas to appear.
		final GameCore core = GameCore.getInstance();
		if (core.getCanvas() == null) {
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320",
					"main.GameMIDlet" });
			for (int i = 0; i < 200 && core.getCanvas() == null; i++) {
				Thread.sleep(50);
			}
		}
		// The reset runs on the event thread, so it never runs alongside a paint.
		serially(new Runnable() {
			public void run() {
				core.clearChildren();
				core.initialize();
			}
		});
		frames(2);
		return core;
	}

	/* The main menu: the game started afresh, the sound question answered */
	static GameCore menu(boolean sound) throws Exception {
		GameCore core = start();
		press(sound ? LEFT_SOFT : RIGHT_SOFT);
		return core;
	}

	/* A new game as a player starts one, any save deleted first: the main menu's first entry, the character'th one, the form filled and OK, then the map */
	static GameCore newGame(boolean sound, int character, String name) throws Exception {
		// With the save gone, the first menu entry never meets the question asked before
		// overwriting one.
		Random.deleteRecord("TM_SuperStarS1");
		GameCore core = menu(sound);
		press(FIRE);
		// LEFT is pressed once for each step to the character'th entry, with 12 frames passing
		// after every press.
		for (int i = 0; i < character; i++) {
			press(LEFT);
			frames(12);
		}
		press(FIRE);
		submit(name, "12/31", Command.OK);
		waitFor(MapScene.class);
		return core;
	}

	static Object current() {
		return Display.getDisplay(GameCore.getInstance().getCanvas().getMidlet()).getCurrent();
	}

	/* fills the form shown now and presses one of its commands on the event thread, as the emulator does */
	static void submit(String name, String birthday, final int type) throws Exception {
		// Only the first two fields are filled: the name, then the birthday.
		final Form form = (Form) current();
		((TextField) form.get(0)).setString(name);
		((TextField) form.get(1)).setString(birthday);
		serially(new Runnable() {
			public void run() {
				GameCore.getInstance().getCanvas().commandAction(new Command("", type, 0), form);
			}
		});
		frames(4);
	}

	/* waits for the scene, closing the dialogs the story opens */
	static void waitFor(Class scene) throws Exception {
		// Each round lasts 2 frames, for up to 60 rounds. A dialog or chat on top is closed with
		// FIRE. On timeout the error names the widget left on top.
		for (int i = 0; i < 60 && !scene.isInstance(top()); i++) {
			if (top() instanceof DialogBox || top() instanceof ChatPanel) {
				press(FIRE);
			}
			frames(2);
		}
		if (!scene.isInstance(top())) {
			throw new AssertionError(top().getClass().getName());
		}
	}

	/* the text a TextPopup shows, its wrapped lines joined */
	static String text(ScreenListener popup) throws Exception {
		StringBuffer sb = new StringBuffer();
		String[] lines = (String[]) field(popup, "lines");
		for (int i = 0; i < lines.length; i++) {
			sb.append(lines[i]);
		}
		return sb.toString();
	}

	/* a private field of a widget, read as the screen shows it */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/* Runs code on the event thread, between two frames, and waits for it */
	static void serially(final Runnable code) throws Exception {
		// One-element arrays let the anonymous Runnable hand its outcome back to this thread.
		final Throwable[] failure = new Throwable[1];
		final boolean[] done = new boolean[1];
		Display.getDisplay(GameCore.getInstance().getCanvas().getMidlet()).callSerially(new Runnable() {
			public void run() {
				try {
					code.run();
				} catch (Throwable t) {
					// Catching everything makes sure done is set even on failure; otherwise the
					// loop below would wait forever.
					failure[0] = t;
				}
				synchronized (done) {
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			while (!done[0]) {
				// The timeout only rechecks the flag every 5 s. There is no overall limit.
				done.wait(5000);
			}
		}
		if (failure[0] != null) {
			// A failure on the event thread is rethrown here, wrapped, so the calling test fails.
			throw new RuntimeException(failure[0]);
		}
	}

	/* Paints a frame of the whole screen on the event thread, as the emulator paints one */
	static void paint() throws Exception {
		serially(new Runnable() {
			public void run() {
				// This paints onto a fresh off-screen 240x320 image, the size the emulator was
				// started with. Nothing is shown.
				GameCore.getInstance().getCanvas().paint(Image.createImage(240, 320).getGraphics());
			}
		});
	}

	/* Lets about n frames pass */
	static void frames(int n) throws Exception {
		// This only sleeps, assuming about 60 ms per frame. It never waits for an actual frame.
		Thread.sleep(60L * n);
	}

	/* A key pressed and released on the canvas, as a player presses it, then a few frames */
	static void press(final int keyCode) throws Exception {
		final GameCanvas canvas = GameCore.getInstance().getCanvas();
		serially(new Runnable() {
			public void run() {
				// Pressing and releasing in one event means a key is never left held between
				// steps.
				canvas.keyPressed(keyCode);
				canvas.keyReleased(keyCode);
			}
		});
		frames(4);
	}

	/* The topmost widget, the one keys reach */
	static ScreenListener top() {
		// Each widget is listed before its children, so the last element is the last child of the
		// last child, and so on down. With no children this is GameCore itself.
		Vector all = new Vector();
		collect(GameCore.getInstance(), all);
		return (ScreenListener) all.lastElement();
	}

	private static void collect(ScreenListener w, Vector all) {
		all.addElement(w);
		for (int i = 0; i < w.getChildren().size(); i++) {
			collect((ScreenListener) w.getChildren().elementAt(i), all);
		}
	}
}
