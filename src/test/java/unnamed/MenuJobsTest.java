/*
 * Checks the main menu's jobs: the sound question, the more-games link, exiting, pausing and
 * returning to the menu from inside a game. music() reads the sound manager's background player
 * state, and select() moves the selection and confirms. The exit test swaps MicroEmulator's host
 * for a recording proxy and restores it in finally, so that the tests after it use the real host.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

import static unnamed.GameHarness.*;

public class MenuJobsTest {

	/* whether the menu music was started and not stopped since (the player starts even without an audio device) */
	private static boolean music(GameCore core) {
		// The menu music counts as on only while a background player exists and is in the STARTED
		// state.
		Player p = core.getSoundManager().bgm;
		return p != null && p.getState() == Player.STARTED;
	}

	/**
	 * Each DOWN moves one row from the top, so entry must be counted from 0.
	 */
	private static void select(int entry) throws Exception {
		for (int i = 0; i < entry; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	@Test
	public void theSoundChoiceSetsTheFlagAndStartsOrStopsTheMusic() throws Exception {
		GameCore core = menu(true);
		assertTrue(core.isSoundEnabled());
		assertTrue(music(core));
		ScreenListener menu = top();
		// Entry 3 brings the sound question back over the menu.
		select(3);
		assertTrue(top() instanceof TitleScene);
		press(RIGHT_SOFT);
		assertFalse(core.isSoundEnabled());
		assertFalse(music(core));
		assertSame(menu, top());
		core.getSoundManager().playSound("S_Level0.mid"); // a level's game.loadSound
		// With sound off, playSound creates no effect player.
		assertNull(core.getSoundManager().effect);
		press(FIRE);
		press(LEFT_SOFT);
		assertTrue(core.isSoundEnabled());
		assertTrue(music(core));
		core.getSoundManager().playSound("S_Level0.mid");
		assertEquals(Player.STARTED, core.getSoundManager().effect.getState());
	}

	@Test
	public void exitAsksTwiceThenQuitsOrOpensTheBrowserAndQuits() throws Exception {
		final Vector calls = new Vector();
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		MIDletContext context = MIDletBridge.getMIDletContext(GameCore.getInstance().getCanvas().getMidlet());
		// platformRequest calls are recorded and answered with false, and notifyDestroyed is
		// recorded as "quit". destroyMIDletContext is swallowed so the emulator keeps running, and
		// every other call goes to the real host.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("platformRequest")) {
							calls.addElement(args[0]);
							return Boolean.FALSE;
						}
						if (m.getName().equals("notifyDestroyed")) {
							calls.addElement("quit");
							return null;
						}
						return m.getName().equals("destroyMIDletContext") ? null : m.invoke(host, args);
					}
				}));
		try {
			GameCore core = menu(true);
			ScreenListener menu = top();
			// Entry 2 makes a single platform request.
			select(2); // more games
			assertEquals("[http://portal.example/go/more]", calls.toString());
			press(RIGHT_SOFT);
			assertTrue(top().getClass().getName(), top() instanceof WindowComponent); // gameExit's prompt
			// A second RIGHT_SOFT dismisses the exit prompt and leaves the menu and its music as
			// they were.
			press(RIGHT_SOFT);
			assertSame(menu, top());
			assertTrue(music(core));
			press(RIGHT_SOFT);
			press(LEFT_SOFT);
			// Confirming with LEFT_SOFT stops the music before the last prompt.
			assertFalse(music(core)); // ExitMenu(1)
			press(RIGHT_SOFT);
			assertEquals("[http://portal.example/go/more, quit]", calls.toString());
		} finally {
			// Restoring the host and re-registering the context keeps the swallowed destroy from
			// affecting later tests.
			MIDletBridge.setMicroEmulator(host);
			MIDletBridge.registerMIDletContext(context);
		}
	}

	@Test
	public void pausingShowsThePauseScreenAndStopsTheMusicUntilAKey() throws Exception {
		GameCore core = menu(true);
		ScreenListener menu = top();
		final MIDletAccess access = MIDletBridge.getMIDletAccess(core.getCanvas().getMidlet());
		serially(new Runnable() {
			public void run() {
				access.pauseApp(); // what MicroEmulator does when its window is iconified
			}
		});
		try {
			assertTrue(top() instanceof StartScreen);
			assertFalse(music(core));
		} finally {
			// The app is resumed in finally, so a failed check does not leave the emulator paused
			// for later tests.
			access.startApp();
		}
		frames(2);
		// Any key leaves the pause screen. The music comes back only because sound is still on.
		press(LEFT);
		assertSame(menu, top());
		assertTrue(music(core));
		select(3);
		press(RIGHT_SOFT); // sound off, then a pause: it stays silent
		serially(new Runnable() {
			public void run() {
				// hideNotify leads to the same pause screen as pauseApp did.
				GameCore.getInstance().getCanvas().hideNotify();
			}
		});
		assertTrue(top() instanceof StartScreen);
		press(FIRE);
		assertSame(menu, top());
		assertFalse(music(core));
	}

	/* the main menu as at the start: over the title screen, nothing else left, the menu music on */
	private static void mainMenuOverTheTitle(GameCore core) {
		// Two children: the title screen plus the menu, with nothing left from the game.
		assertEquals(2, core.getChildren().size());
		assertTrue(core.getChildren().elementAt(0) instanceof GameTitleScreen);
		assertTrue(top() instanceof PopupDialog);
		assertTrue(music(core));
	}

	@Test
	public void backToTheMainMenuFromTheMapAfterALocationAndFromTheHome() throws Exception {
		GameCore core = newGame(true, 0, "Anna");
		press(FIRE); // the home
		waitFor(ShopMenu.class);
		press(FIRE); // at home
		select(3); // leave
		waitFor(MapScene.class);
		press(LEFT_SOFT); // the in-game menu
		select(3);
		assertTrue(top() instanceof TextPopup); // string 9
		press(LEFT_SOFT);
		mainMenuOverTheTitle(core);
		core = newGame(true, 0, "Anna");
		press(FIRE);
		waitFor(ShopMenu.class);
		select(3); // save and back to the main menu
		mainMenuOverTheTitle(core);
		assertTrue(GameCore.hasSaveFile());
	}
}
