package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class NewGameSaveTest {

	/* the main menu, the save deleted first unless kept */
	private static GameCore menu(boolean keepSave) throws Exception {
		if (!keepSave) {
			Random.deleteRecord("TM_SuperStarS1");
		}
		GameCore core = GameHarness.start();
		GameHarness.press(GameHarness.RIGHT_SOFT); // no sound
		assertTrue(GameHarness.top() instanceof PopupDialog);
		return core;
	}

	private static Displayable current() {
		return Display.getDisplay(GameCore.getInstance().getMidlet().getMidlet()).getCurrent();
	}

	/* fills the form and presses one of its commands on the event thread, as the emulator does */
	private static void submit(final Form form, String name, String birthday, final int type) throws Exception {
		((TextField) form.get(0)).setString(name);
		((TextField) form.get(1)).setString(birthday);
		GameHarness.serially(new Runnable() {
			public void run() {
				GameCore.getInstance().getMidlet().commandAction(new Command("", type, 0), form);
			}
		});
		GameHarness.frames(4);
	}

	/* from the main menu: new game, the second character, the form filled and OK, then the map */
	private static void newGame(String name) throws Exception {
		GameHarness.press(GameHarness.FIRE);
		assertTrue(GameHarness.top() instanceof CharacterSelectScreen);
		GameHarness.press(GameHarness.LEFT);
		GameHarness.frames(12);
		GameHarness.press(GameHarness.FIRE);
		submit((Form) current(), name, "12/31", Command.OK);
		toMap();
	}

	/* waits out the map's opening, closing the greeting */
	private static void toMap() throws Exception {
		for (int i = 0; i < 40 && !(GameHarness.top() instanceof MapScene); i++) {
			if (GameHarness.top() instanceof ChatPanel) {
				GameHarness.press(GameHarness.FIRE);
			}
			GameHarness.frames(2);
		}
		assertTrue(String.valueOf(GameHarness.top()), GameHarness.top() instanceof MapScene);
	}

	/* entry 8 of the system menu (right soft key on the map) */
	private static void saveEntry() throws Exception {
		GameHarness.press(GameHarness.RIGHT_SOFT);
		for (int i = 0; i < 8; i++) {
			GameHarness.press(GameHarness.DOWN);
		}
		GameHarness.press(GameHarness.FIRE);
	}

	/* the date in the save, loaded as continue loads it */
	private static long savedTime(GameCore core) {
		core.loadGame();
		return core.getGameTime();
	}

	@Test
	public void newGameShowsTheMapWithTheChosenCharacterUnderTheTypedName() throws Exception {
		GameCore core = menu(false);
		newGame("Anna");
		UnitData me = core.getPlayerData().getStats();
		assertSame(core.actors[1], me);
		assertEquals("Anna", me.getName());
		assertEquals("12/31", me.getName2());
		Calendar c = core.getCalendar();
		assertEquals(2011, c.get(Calendar.YEAR));
		assertEquals(Calendar.JUNE, c.get(Calendar.MONTH));
		assertEquals(30, c.get(Calendar.DATE));
		assertFalse(core.getQuests().isEmpty());
		assertNotNull(core.getScriptEngine().getGlobals().get("GREETING")); // actor1.luac ran
	}

	@Test
	public void theFormRefusesAnEmptyNameOrABadDateAndCancelReturns() throws Exception {
		menu(false);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		Form form = (Form) current();
		String[][] bad = { { " ", "1/1" }, { "Anna", "13/5" }, { "Anna", "5/32" }, { "Anna", "5-1" } };
		for (int i = 0; i < bad.length; i++) {
			submit(form, bad[i][0], bad[i][1], Command.OK);
			assertEquals(GameCore.getString(46), ((Alert) current()).getString());
			for (int t = 0; t < 60 && current() != form; t++) {
				GameHarness.frames(1); // the alert goes back to the form
			}
			assertSame(form, current());
		}
		submit(form, "Anna", "1/1", Command.CANCEL);
		assertTrue(GameHarness.top() instanceof CharacterSelectScreen);
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertTrue(GameHarness.top() instanceof PopupDialog);
	}

	@Test
	public void saveSavesAndSaysSoThenAsksBeforeOverwriting() throws Exception {
		GameCore core = menu(false);
		newGame("Anna");
		saveEntry();
		assertTrue(GameCore.hasSaveFile());
		assertTrue(GameHarness.top() instanceof TextPopup); // string 13
		GameHarness.press(GameHarness.FIRE);
		long first = core.getGameTime();
		core.advanceDay();
		GameHarness.press(GameHarness.FIRE); // entry 8 again: string 12
		GameHarness.press(GameHarness.RIGHT_SOFT); // cancel
		assertEquals(first, savedTime(core));
		core.advanceDay();
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.LEFT_SOFT); // OK
		assertTrue(GameHarness.top() instanceof TextPopup);
		assertEquals(first + 86400000L, savedTime(core));
	}

	@Test
	public void continueWithoutASaveOnlySaysSo() throws Exception {
		menu(false);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertTrue(GameHarness.top() instanceof TextPopup); // string 10
		GameHarness.press(GameHarness.FIRE);
		assertTrue(GameHarness.top() instanceof PopupDialog);
	}

	@Test
	public void aNewGameAsksBeforeOverwritingASaveAndCancelKeepsIt() throws Exception {
		menu(false);
		newGame("Anna");
		saveEntry();
		GameCore core = menu(true);
		GameHarness.press(GameHarness.FIRE);
		assertTrue(GameHarness.top() instanceof TextPopup); // string 8
		GameHarness.press(GameHarness.RIGHT_SOFT);
		assertTrue(GameHarness.top() instanceof PopupDialog);
		assertTrue(GameCore.hasSaveFile());
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.LEFT_SOFT);
		assertTrue(GameHarness.top() instanceof CharacterSelectScreen);
		GameHarness.press(GameHarness.FIRE);
		submit((Form) current(), "Bea", "2/3", Command.OK);
		toMap();
		assertEquals("Bea", core.getPlayerData().getStats().getName());
		assertEquals(30, core.getCalendar().get(Calendar.DATE));
		assertEquals(Calendar.JUNE, core.getCalendar().get(Calendar.MONTH));
		assertFalse(core.getQuests().isEmpty());
	}

	@Test
	public void continueRestoresTheSavedGameAndKeepsTheSave() throws Exception {
		GameCore core = menu(false);
		newGame("Anna");
		core.advanceDay();
		UnitData me = core.getPlayerData().getStats();
		me.setStat(0, 77);
		me.setSlotNibble(9, 7);
		core.getPlayerData().addItem(Item.loadItem(5), 3);
		core.getPlayerData().getEquipped()[1] = Item.loadItem(2);
		Quest work = (Quest) core.getQuests().elementAt(0);
		core.getPlayerData().addScheduleDays(work);
		core.actors[3].setHp(55);
		core.actors[4].setSubState((byte) 1);
		core.setFlagByte(0, 0xC1);
		int[] places = new int[6];
		for (int i = 0; i < 6; i++) {
			places[i] = core.actors[i].getTarget();
		}
		int quests = core.getQuests().size();
		int schedules = core.getPlayerData().getSchedules().size();
		byte slot = core.getSlot(2);
		long time = core.getGameTime();
		saveEntry();

		core = menu(true); // a fresh start
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		toMap();
		me = core.getPlayerData().getStats();
		assertSame(core.actors[1], me);
		assertEquals("Anna", me.getName());
		assertEquals("12/31", me.getName2());
		assertEquals(time, core.getGameTime());
		assertEquals(1, core.getCalendar().get(Calendar.DATE));
		assertEquals(77, me.getStat(0));
		assertEquals(7, me.getSlotNibble(9));
		assertEquals(slot, core.getSlot(2));
		assertEquals(5, core.getPlayerData().getItems()[0].getId());
		assertEquals(3, core.getPlayerData().getItems()[0].getCount());
		assertEquals(2, core.getPlayerData().getEquipped()[1].getId());
		assertEquals(quests, core.getQuests().size());
		assertEquals(work.getId(), ((Quest) core.getQuests().elementAt(0)).getId());
		assertEquals(1, ((Quest) core.getQuests().elementAt(0)).getStatus());
		assertEquals(schedules, core.getPlayerData().getSchedules().size());
		assertEquals(55, core.actors[3].getHp());
		assertEquals(1, core.actors[4].getSubState());
		assertEquals(0xC1, core.getFlagByte(0));
		for (int i = 0; i < 6; i++) {
			assertEquals(places[i], core.actors[i].getTarget()); // game.getInfo(a).zone: where the levels show them
		}
		assertTrue(GameCore.hasSaveFile());
	}
}
