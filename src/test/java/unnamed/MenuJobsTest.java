package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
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
		Player p = core.getSoundManager().bgm;
		return p != null && p.getState() == Player.STARTED;
	}

	/* the main menu, after answering the sound question */
	private static GameCore menu(boolean sound) throws Exception {
		GameCore core = start();
		press(sound ? LEFT_SOFT : RIGHT_SOFT);
		assertTrue(top() instanceof PopupDialog);
		return core;
	}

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
		select(3);
		assertTrue(top() instanceof TitleScene);
		press(RIGHT_SOFT);
		assertFalse(core.isSoundEnabled());
		assertFalse(music(core));
		assertSame(menu, top());
		core.getSoundManager().playSound("S_Level0.mid"); // a level's game.loadSound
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
		MIDletContext context = MIDletBridge.getMIDletContext(GameCore.getInstance().getMidlet().getMidlet());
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
			select(2); // more games
			assertEquals("[http://portal.example/go/more]", calls.toString());
			press(RIGHT_SOFT);
			assertTrue(top().getClass().getName(), top() instanceof WindowComponent); // gameExit's prompt
			press(RIGHT_SOFT);
			assertSame(menu, top());
			assertTrue(music(core));
			press(RIGHT_SOFT);
			press(LEFT_SOFT);
			assertFalse(music(core)); // ExitMenu(1)
			press(RIGHT_SOFT);
			assertEquals("[http://portal.example/go/more, quit]", calls.toString());
			MIDletBridge.registerMIDletContext(context); // the host forgets a quit MIDlet
			calls.removeAllElements();
			menu(false);
			press(RIGHT_SOFT);
			press(LEFT_SOFT);
			press(LEFT_SOFT);
			assertEquals("[http://portal.example/go/more, quit]", calls.toString());
		} finally {
			MIDletBridge.setMicroEmulator(host);
			MIDletBridge.registerMIDletContext(context);
		}
	}

	@Test
	public void pausingShowsThePauseScreenAndStopsTheMusicUntilAKey() throws Exception {
		GameCore core = menu(true);
		ScreenListener menu = top();
		final MIDletAccess access = MIDletBridge.getMIDletAccess(core.getMidlet().getMidlet());
		serially(new Runnable() {
			public void run() {
				access.pauseApp(); // what MicroEmulator does when its window is iconified
			}
		});
		try {
			assertTrue(top() instanceof StartScreen);
			assertFalse(music(core));
		} finally {
			access.startApp();
		}
		frames(2);
		press(LEFT);
		assertSame(menu, top());
		assertTrue(music(core));
		select(3);
		press(RIGHT_SOFT); // sound off, then a pause: it stays silent
		serially(new Runnable() {
			public void run() {
				GameCore.getInstance().getMidlet().hideNotify();
			}
		});
		assertTrue(top() instanceof StartScreen);
		press(FIRE);
		assertSame(menu, top());
		assertFalse(music(core));
	}

	/* the in-game menu's entry 3 and the confirmation's OK: the scene is closed, the main menu shown */
	private static void backToTheMainMenu(GameCore core) throws Exception {
		assertTrue(top() instanceof PopupDialog);
		select(3);
		assertTrue(top() instanceof TextPopup); // string 9
		press(LEFT_SOFT);
		assertTrue(top() instanceof PopupDialog);
		assertNull(core.getTopScene());
		assertTrue(music(core));
	}

	/* waits for the scene, closing the dialogs and menus the story opens */
	private static void waitFor(Class scene) throws Exception {
		for (int i = 0; i < 60 && !scene.isInstance(top()); i++) {
			if (top() instanceof DialogBox || top() instanceof ChatPanel) {
				press(FIRE);
			}
			frames(2);
		}
		assertTrue(top().getClass().getName(), scene.isInstance(top()));
	}

	/* from the main menu: new game, this character, the form's OK, then the map */
	private static void newGame(GameCore core) throws Exception {
		press(FIRE);
		press(FIRE);
		final Form form = (Form) Display.getDisplay(core.getMidlet().getMidlet()).getCurrent();
		serially(new Runnable() {
			public void run() {
				GameCore.getInstance().getMidlet().commandAction(new Command("", Command.OK, 0), form);
			}
		});
		waitFor(MapScene.class);
	}

	@Test
	public void backToTheMainMenuAfterConfirmingFromTheMapAndFromALocation() throws Exception {
		Random.deleteRecord("TM_SuperStarS1");
		GameCore core = menu(true);
		newGame(core);
		press(LEFT_SOFT);
		backToTheMainMenu(core);
		newGame(core);
		serially(new Runnable() {
			public void run() {
				GameCore.getInstance().goToScene(0); // as the map goes to the home
			}
		});
		waitFor(ShopMenu.class);
		serially(new Runnable() {
			public void run() {
				GameCore.getInstance().getCurrentScene().handleKey(0, 0); // the left soft key a location menu hands on
			}
		});
		backToTheMainMenu(core);
	}
}
