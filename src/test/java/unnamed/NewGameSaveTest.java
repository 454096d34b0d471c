/*
 * Checks starting, saving and continuing a game from the player's side, through GameHarness key
 * presses and form submissions. saveEntry opens the map's system menu and picks entry 8, while
 * savedTime reloads the save into the core to read its clock, which replaces the running game's
 * state. Each test starts afresh, and several delete the save record first so that the first save
 * or continue sees no file.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.Test;

import static unnamed.GameHarness.*;

public class NewGameSaveTest {

	/* entry 8 of the system menu (right soft key on the map) */
	private static void saveEntry() throws Exception {
		// The right soft key opens the system menu, and eight DOWN presses reach entry 8.
		press(RIGHT_SOFT);
		for (int i = 0; i < 8; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/* the date in the save, loaded as continue loads it */
	private static long savedTime(GameCore core) {
		// Loading overwrites the running game's state with the save, so later steps continue from
		// the saved game.
		core.loadGame();
		return core.getGameTime();
	}

	@Test
	public void newGameShowsTheMapWithTheChosenCharacterUnderTheTypedName() throws Exception {
		GameCore core = newGame(false, 1, "Anna");
		UnitData me = core.getPlayerData().getStats();
		// Actor slot 1 holds the player's stats, whichever character was chosen.
		assertSame(core.actors[1], me);
		assertEquals("Anna", me.getName());
		assertEquals("12/31", me.getBirthday());
		Calendar c = core.getCalendar();
		assertEquals(2011, c.get(Calendar.YEAR));
		assertEquals(Calendar.JUNE, c.get(Calendar.MONTH));
		assertEquals(30, c.get(Calendar.DATE));
		assertFalse(core.getQuests().isEmpty());
		// A script global set while the chosen character's script runs shows that the script was
		// run.
		assertNotNull(core.getScriptEngine().getGlobals().get("GREETING")); // actor1.luac ran
	}

	@Test
	public void theFormRefusesAnEmptyNameOrABadDateAndCancelReturns() throws Exception {
		Random.deleteRecord("TM_SuperStarS1");
		menu(false);
		press(FIRE);
		press(FIRE);
		Object form = current();
		// A blank name, a month of 13 and a dash separator are each refused with the same alert,
		// string 46.
		String[][] bad = { { " ", "1/1" }, { "Anna", "13/5" }, { "Anna", "5-1" } }; // PopupDialog.attach's three
		for (int i = 0; i < bad.length; i++) {
			submit(bad[i][0], bad[i][1], Command.OK);
			assertEquals(GameCore.getString(46), ((Alert) current()).getString());
			// The alert times out by itself, so the loop waits up to 60 frames for the form to
			// come back.
			for (int t = 0; t < 60 && current() != form; t++) {
				frames(1); // the alert goes back to the form
			}
			assertSame(form, current());
		}
		// Cancel goes back to character selection, and RIGHT_SOFT there returns to the main menu.
		submit("Anna", "1/1", Command.CANCEL);
		assertTrue(top() instanceof CharacterSelectScreen);
		press(RIGHT_SOFT);
		assertTrue(top() instanceof PopupDialog);
	}

	@Test
	public void saveSavesAndSaysSoThenAsksBeforeOverwriting() throws Exception {
		GameCore core = newGame(false, 1, "Anna");
		saveEntry();
		assertTrue(GameCore.hasSaveFile());
		assertTrue(top() instanceof TextPopup); // string 13
		press(FIRE);
		// The first save holds this time. advanceDay then moves the clock one day ahead of it.
		long first = core.getGameTime();
		core.advanceDay();
		press(FIRE); // entry 8 again: string 12
		press(RIGHT_SOFT); // cancel
		// Cancelling the overwrite leaves the save at the first time. Reading it also resets the
		// clock to that time.
		assertEquals(first, savedTime(core));
		core.advanceDay();
		press(FIRE);
		press(LEFT_SOFT); // OK
		assertTrue(top() instanceof TextPopup);
		// After the reload the clock is at the first time, so one more day gives first + 86400000
		// in the overwritten save.
		assertEquals(first + 86400000L, savedTime(core));
	}

	@Test
	public void aSaveThatCannotBeWrittenSaysSoAndKeepsNoRecord() throws Exception {
		GameCore core = newGame(false, 1, "Anna");
		// Writing the save fails, so no record is kept and the popup shows string 171.
		core.getPlayerData().getStats().setBirthday(null); // the birthday can't be written
		saveEntry();
		assertFalse(GameCore.hasSaveFile());
		assertEquals(GameCore.getString(171), text(top()));
	}

	@Test
	public void continueWithoutASaveOnlySaysSo() throws Exception {
		Random.deleteRecord("TM_SuperStarS1");
		menu(false);
		press(DOWN);
		press(FIRE);
		// String 10 is the only result, and FIRE returns to the menu.
		assertEquals(GameCore.getString(10), text(top()));
		press(FIRE);
		assertTrue(top() instanceof PopupDialog);
	}

	@Test
	public void aNewGameAsksBeforeOverwritingASaveAndCancelKeepsIt() throws Exception {
		newGame(false, 1, "Anna");
		saveEntry();
		GameCore core = menu(false);
		press(DOWN);
		press(FIRE); // continue
		waitFor(MapScene.class);
		press(LEFT_SOFT); // the in-game menu: back to the main menu
		for (int i = 0; i < 3; i++) {
			press(DOWN);
		}
		press(FIRE);
		press(LEFT_SOFT);
		press(FIRE);
		// Starting a new game over an existing save asks first with string 8. RIGHT_SOFT cancels
		// and keeps the file.
		assertEquals(GameCore.getString(8), text(top()));
		press(RIGHT_SOFT);
		assertTrue(top() instanceof PopupDialog);
		assertTrue(GameCore.hasSaveFile());
		press(FIRE);
		press(LEFT_SOFT);
		assertTrue(top() instanceof CharacterSelectScreen);
		// Row 2 of CHARACTERS holds the name at key 2 and the birthday at key 5, so actor 1 is
		// reset from it rather than keeping the loaded save's values.
		DataTable row = (DataTable) ((DataTable) core.getScriptEngine().getGlobals().get("CHARACTERS")).get(2);
		assertEquals(row.get(2), core.actors[1].getName()); // the save's player shows as on a fresh start
		assertEquals(row.get(5), ((UnitData) core.actors[1]).getBirthday());
		press(FIRE);
		submit("Bea", "2/3", Command.OK);
		waitFor(MapScene.class);
		assertEquals("Bea", core.getPlayerData().getStats().getName());
		// The new game resets the calendar to its starting day and fills the quest list again.
		assertEquals(30, core.getCalendar().get(Calendar.DATE));
		assertEquals(Calendar.JUNE, core.getCalendar().get(Calendar.MONTH));
		assertFalse(core.getQuests().isEmpty());
	}

	@Test
	public void continueRestoresTheSavedGameAndKeepsTheSave() throws Exception {
		GameCore core = newGame(false, 1, "Anna");
		// Later the flag reads 0xD1, which is 0x51 with bit 0x80 set during the station's story,
		// so the save has to keep that change.
		core.setFlagByte(0, 0x51); // the home and the first audition seen
		core.setFlagByte(1, 3);
		serially(new Runnable() {
			public void run() {
				GameCore.getInstance().goToScene(4); // as the map enters the TV station
			}
		});
		waitFor(ShopMenu.class);
		press(DOWN);
		press(FIRE); // the rival's news to the press: the rival (actor 0) leaves
		for (int i = 0; i < 20 && !(top() instanceof ShopMenu); i++) {
			press(FIRE); // the dialogs, then the station's menu
		}
		assertTrue(core.actors[0].isRemoved());
		press(DOWN);
		press(DOWN);
		press(FIRE); // leave
		waitFor(MapScene.class);
		core.advanceDay();
		UnitData me = core.getPlayerData().getStats();
		me.setStat(0, 77);
		// Each value changed here is read back after continuing, and each one proves the save
		// covers that part of the state.
		me.setSlotNibble(9, 7);
		core.getPlayerData().addItem(Item.loadItem(5), 3);
		core.getPlayerData().getEquipped()[1] = Item.loadItem(2);
		Quest work = (Quest) core.getQuests().elementAt(0);
		core.getPlayerData().addScheduleDays(work);
		core.actors[3].setFriendliness(55);
		// Zones are recorded after the rival's removal, so they include its removed zone.
		int[] places = new int[6];
		for (int i = 0; i < 6; i++) {
			places[i] = core.actors[i].getZone();
		}
		int quests = core.getQuests().size();
		int schedules = core.getPlayerData().getSchedules().size();
		byte slot = core.getSlot(2);
		long time = core.getGameTime();
		saveEntry();

		core = menu(false); // a fresh start
		press(DOWN);
		press(FIRE);
		waitFor(MapScene.class);
		me = core.getPlayerData().getStats();
		assertSame(core.actors[1], me);
		assertEquals("Anna", me.getName());
		assertEquals("12/31", me.getBirthday());
		assertEquals(time, core.getGameTime());
		// The advanceDay above moved the date to 1, and continuing restores that date.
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
		assertEquals(55, core.actors[3].getFriendliness());
		assertEquals(0xD1, core.getFlagByte(0));
		assertEquals(3, core.getFlagByte(1));
		for (int i = 0; i < 6; i++) {
			assertEquals(places[i], core.actors[i].getZone()); // game.getInfo(a).zone: where the levels show them
		}
		assertTrue(GameCore.hasSaveFile());
		// The home's day of rest moves the date from 1 to 2 before the map places the characters
		// again.
		press(FIRE); // the home: a day's rest, then the map places the characters
		waitFor(ShopMenu.class);
		press(DOWN);
		press(FIRE);
		waitFor(MapScene.class);
		assertEquals(2, core.getCalendar().get(Calendar.DATE));
		// A zone of -1 shows that the removed rival is not placed again after the day passes.
		assertEquals(-1, core.actors[0].getZone()); // the removed rival stays away
	}
}
