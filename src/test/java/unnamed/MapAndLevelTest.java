/*
 * Plays a fresh game through GameHarness and checks several things from the map onward: entering a
 * location, saving from the home menu, moving between locations with the arrows, the day rollover
 * in advanceDay, the bank forms, portrait frame timing and palette-based sprite frames. Most steps
 * run state changes on the emulator's event thread through GameHarness.serially, then read private
 * widget fields by reflection to check what the screen shows. Each test starts its own new game,
 * so the tests do not share state.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class MapAndLevelTest {

	/**
	 * Milliseconds in one day, used to place quest start times relative to the game clock.
	 */
	private static final long DAY = 86400000L;

	private static GameCore newGame() throws Exception {
		// Sound off and zero LEFT presses, so the first character is chosen and any old save is
		// deleted.
		return GameHarness.newGame(false, 0, "Anna");
	}

	@Test
	public void fireOnTheMapEntersTheLocationThroughToItsStorysFirstDialog() throws Exception {
		GameCore core = newGame();
		GameHarness.press(GameHarness.FIRE);
		// The wait gives the scene switch and the level script time to reach their first dialog
		// before the checks.
		GameHarness.frames(25);
		assertEquals(0, core.getCurrentScene().getLevelNumber());
		assertTrue(GameHarness.top() instanceof ChatPanel);
	}

	@Test
	public void theChosenIndexReachesTheStoryThroughWaitAndResume() throws Exception {
		GameCore core = newGame(); // the new game deleted any save
		GameHarness.press(GameHarness.FIRE);
		GameHarness.waitFor(ShopMenu.class);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		// Two DOWN presses from row 0 select row 2.
		GameHarness.press(GameHarness.FIRE); // index 2: save, then the home menu
		assertTrue(GameCore.hasSaveFile());
		Vector shown = core.getCurrentScene().getChildren();
		// The tip popup is second from the top of the scene's children, because the home menu
		// opens over it straight away.
		assertEquals("进度已保存。", GameHarness.text((ScreenListener) shown.elementAt(shown.size() - 2))); // game.tip
		assertTrue(GameHarness.top() instanceof ShopMenu); // then homeMenu()
	}

	@Test
	public void arrowsMoveToTheNearestLocationThatWayAndTheViewFollows() throws Exception {
		GameCore core = newGame();
		ScreenListener map = GameHarness.top();
		// locations (gameMap): 0 (80,90) 1 (330,70) 2 (210,230) 3 (410,260) 4 (100,390) 5 (340,420)
		int[] keys = { GameHarness.LEFT, GameHarness.RIGHT, GameHarness.DOWN, GameHarness.RIGHT, GameHarness.DOWN,
				GameHarness.LEFT, GameHarness.UP };
		// Each index is the nearest location in the pressed direction. For example, DOWN from 1 at
		// (330,70) reaches 2 at (210,230), which is 200 away, rather than 3 at (410,260), which is
		// about 206 away.
		int[] expected = { 0, 1, 2, 3, 5, 4, 2 };
		int[] xs = { 80, 330, 210, 410, 100, 340 }, ys = { 90, 70, 230, 260, 390, 420 };
		for (int i = 0; i < keys.length; i++) {
			GameHarness.press(keys[i]);
			GameHarness.frames(4);
			assertEquals("step " + i, expected[i], ((Integer) GameHarness.field(map, "selected")).intValue());
			// the view scrolled to keep it on the screen
			int x = xs[expected[i]] + ((Integer) GameHarness.field(map, "offsetX")).intValue();
			int y = ys[expected[i]] + ((Integer) GameHarness.field(map, "offsetY")).intValue();
			// Adding the map's scroll offset to a location's map coordinates gives its screen
			// position, which must fall strictly inside the 240x320 screen.
			assertTrue("step " + i, x > 0 && x < 240 && y > 0 && y < 320);
		}
	}

	@Test
	public void advanceDayPaysCompletesFailsExpiresAndMovesASlotOnTheFirst() throws Exception {
		final GameCore core = newGame(); // 2011-06-30
		final UnitData me = core.getPlayerData().getStats();
		final Vector quests = core.getQuests();
		final long now = core.getGameTime();
		// Quest ids 1, 4, 3 and 2. Each one is prepared below to hit a different branch of
		// advanceDay.
		final Quest pay = Quest.create(1), fail = Quest.create(4), done = Quest.create(3), expire = Quest.create(2);
		final Object[] popup = new Object[1];
		// Every slot is set to 5 below, so the sum of low-nibble distances from 5 counts how many
		// steps the rollover moved.
		final byte[] slots = (byte[]) GameHarness.field(core, "slots");
		GameHarness.serially(new Runnable() {
			public void run() {
				quests.removeAllElements();
				// The whole setup runs on the event thread so that no frame sees the quest list
				// half-filled.
				pay.setStatus(1); // window (3 days) closes tomorrow: advance of 50
				pay.setStart(now - 2 * DAY);
				fail.setStatus(2); // window 3 + span 7 ends tomorrow unfinished: cost 20
				fail.setStart(now - 9 * DAY);
				done.setStatus(2); // goal 3 reached: pays 400 - 100
				done.setProgress(3);
				expire.setStart(now - 3 * DAY); // offered, window of 4 days ends tomorrow
				quests.addElement(pay);
				quests.addElement(fail);
				quests.addElement(done);
				quests.addElement(expire);
				for (int i = 0; i < slots.length; i++) {
					slots[i] = 5;
				}
				// Stat 19 starts at 200, so the money check below can be traced term by term.
				me.setStat(19, 200);
				me.setStat(6, 3);
				popup[0] = core.advanceDay();
			}
		});
		// The date reads 1, so advanceDay crossed into a new month, which is when a slot moves.
		assertEquals(1, core.getCalendar().get(java.util.Calendar.DATE));
		// 200 start, plus 50 advance, minus 20 failure cost, plus 400 - 100 for the finished
		// quest, gives 530.
		assertEquals(200 + 50 - 20 + 300, me.getStat(19));
		assertEquals(2, me.getStat(6));
		assertEquals(2, pay.getStatus());
		assertTrue(quests.contains(pay));
		assertFalse(quests.contains(fail) || quests.contains(done) || quests.contains(expire));
		assertTrue(popup[0] instanceof TextPopup);
		// advanceDay drops the failed, finished and expired quests and refills the list to ten
		// entries with distinct ids.
		assertEquals(10, quests.size()); // new works fill the list, each once
		for (int i = 0; i < quests.size(); i++) {
			for (int j = i + 1; j < quests.size(); j++) {
				assertTrue(((Quest) quests.elementAt(i)).getId() != ((Quest) quests.elementAt(j)).getId());
			}
		}
		int moved = 0;
		for (int i = 0; i < slots.length; i++) {
			moved += Math.abs((slots[i] & 0x0F) - 5);
		}
		// A total of 1 means exactly one slot moved by exactly one step.
		assertEquals(1, moved);
	}

	@Test
	public void bankFormsRefuseBadAmountsAndMoveTheMoney() throws Exception {
		final GameCore core = newGame();
		final UnitData me = core.getPlayerData().getStats();
		final GameCanvas canvas = core.getCanvas();
		final Display display = Display.getDisplay(canvas.getMidlet());
		final ScreenListener map = GameHarness.top();
		GameHarness.serially(new Runnable() {
			public void run() {
				// Stat 18 is 1000 and stat 19 is 200. The refusal thresholds below follow from
				// these: a deposit above 1000 and, after depositing 300, a withdrawal above 500.
				me.setStat(18, 1000);
				me.setStat(19, 200);
				DataTable rows = new DataTableImpl();
				// Two rows, keyed 1 and 2, each holding a name and an action type of 3 or 4.
				rows.put(1, row("deposit", 3));
				rows.put(2, row("withdraw", 4));
				map.addChild(new ShopMenu(rows, map));
			}
		});
		// UP wraps to the withdraw row, the paint runs one full frame, and DOWN wraps back to
		// deposit.
		GameHarness.press(GameHarness.UP); // from the first of the two rows round to the last
		GameHarness.paint();
		GameHarness.press(GameHarness.DOWN);
		// deposit: empty and zero 149, more than the cash 151, then 300 moves
		GameHarness.press(GameHarness.FIRE);
		Form form = (Form) display.getCurrent();
		assertEquals(149, submit(display, canvas, form, ""));
		assertEquals(149, submit(display, canvas, form, "0"));
		assertEquals(151, submit(display, canvas, form, "1001"));
		// 300 moves from stat 18 to stat 19, giving 700 and 500.
		assertEquals(0, submit(display, canvas, form, "300"));
		assertEquals(700, me.getStat(18));
		assertEquals(500, me.getStat(19));
		// withdrawal: more than the savings 150, then 100 moves
		GameHarness.press(GameHarness.DOWN);
		// The menu is back after the deposit, so one DOWN selects withdraw.
		GameHarness.press(GameHarness.FIRE);
		form = (Form) display.getCurrent();
		assertEquals(150, submit(display, canvas, form, "501"));
		// 100 moves back, giving 800 and 400.
		assertEquals(0, submit(display, canvas, form, "100"));
		assertEquals(800, me.getStat(18));
		assertEquals(400, me.getStat(19));
	}

	@Test
	public void anActivitysDialogAnimatesThePortraitWithThePortraitsOwnFrames() throws Exception {
		newGame();
		final DialogBox[] box = new DialogBox[1];
		GameHarness.serially(new Runnable() {
			public void run() {
				box[0] = new DialogBox("T_Portrait.xani", null); // its first frames last 4 ticks, I_System's 1
			}
		});
		// The DialogBox computes the code while it is being built, and the test compares it with 5
		// << 10, that is 5120, boxed as a Short.
		assertEquals(new Short((short) (5 << 10)), GameHarness.field(box[0], "portraitCode"));
	}

	@Test
	public void aSheetWithPaletteFramesLoadsEachFrameInItsPalette() throws Exception {
		GameHarness.start();
		// Frames are read by reflection. The top-left pixel of each frame shows which palette it
		// was loaded with: opaque red for frame 0 and opaque blue for frame 1.
		Image[] frames = (Image[]) GameHarness.field(SpriteSheet.load("T_Palette.xmod"), "frames");
		int[] pixel = new int[1];
		frames[0].getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0xFFFF0000, pixel[0]);
		frames[1].getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0xFF0000FF, pixel[0]);
	}

	/**
	 * A menu row: key 1 holds the label and key 2 holds the action type as a Long.
	 */
	private static DataTable row(String name, int type) {
		DataTable t = new DataTableImpl();
		t.put(1, name);
		t.put(2, new Long(type));
		return t;
	}

	/* Types the amount and presses the form's OK: the string number of the alert shown, 0 when none */
	private static int submit(final Display display, final GameCanvas canvas, final Form form, final String amount)
			throws Exception {
		// The result is written on the event thread and stays 0 when no alert matches.
		final int[] shown = new int[1];
		GameHarness.serially(new Runnable() {
			public void run() {
				((TextField) form.get(0)).setString(amount);
				// A command with an empty label and type OK is enough for the canvas to treat it
				// as the form's OK.
				canvas.commandAction(new Command("OK", Command.OK, 0), form);
			}
		});
		GameHarness.frames(2);
		Displayable now = display.getCurrent();
		if (now instanceof Alert) {
			// Compares the alert text with strings 149 to 151. If more than one matched, the
			// highest would win.
			for (int i = 149; i <= 151; i++) {
				if (GameCore.getString(i).equals(((Alert) now).getString())) {
					shown[0] = i;
				}
			}
			// Puts the same form back so that the next call can type into it again.
			display.setCurrent(form);
			GameHarness.frames(2);
		}
		return shown[0];
	}
}
