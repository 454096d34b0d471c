package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SystemMenuTest {

	/**
	 * 24 * 60 * 60 * 1000 milliseconds.
	 */
	private static final long DAY = 86400000L;

	private GameCore core;
	private GameProgress me;
	private Form form;

	private void newGame() throws Exception {
		core = GameHarness.newGame(false, 0, "Anna");
		me = core.getPlayerData();
	}

	/* Right soft key on the map, then the entry'th row of the system menu */
	private ScreenListener open(int entry) throws Exception {
		press(RIGHT_SOFT);
		ScreenListener menu = top();
		assertTrue(menu instanceof GameScreen);
		for (int i = 0; i < entry; i++) {
			press(DOWN);
		}
		press(FIRE);
		assertNotSame(menu, top());
		return top();
	}

	/* Types the amount in the quantity form now shown and confirms it as its OK command does */
	private Displayable confirm(final String amount) throws Exception {
		// The last form is kept in a field. After an Alert from an earlier confirm is shown, the
		// amount still goes into that form.
		final Display display = Display.getDisplay(core.getCanvas().getMidlet());
		// An array, because the anonymous Runnable cannot assign a local.
		final Displayable[] after = new Displayable[1];
		serially(new Runnable() {
			public void run() {
				if (display.getCurrent() instanceof Form) {
					form = (Form) display.getCurrent();
				}
				((TextField) form.get(0)).setString(amount);
				core.getCanvas().commandAction(new Command("", Command.OK, 0), form);
				after[0] = display.getCurrent();
			}
		});
		return after[0];
	}

	/**
	 * null for anything that is not an Alert, so a plain assertEquals catches a missing alert.
	 */
	private static String alertText(Displayable d) {
		return d instanceof Alert ? ((Alert) d).getString() : null;
	}

	@Test
	public void menuMovesOpensAndCloses() throws Exception {
		newGame();
		ScreenListener status = open(1);
		assertTrue(status instanceof GameScreen);
		press(RIGHT_SOFT); // the status screen closes, the menu stays
		ScreenListener menu = top();
		assertTrue(menu instanceof GameScreen);
		press(UP);
		press(UP); // from the first row round to the last: save
		press(FIRE);
		assertTrue(GameCore.hasSaveFile());
		press(FIRE); // the "saved" popup
		assertSame(menu, top());
		press(RIGHT_SOFT);
		assertTrue(top() instanceof MapScene);
	}

	@Test
	public void shopBuysAndSellsFromTheBag() throws Exception {
		newGame();
		open(0);
		press(FIRE); // PopupDialog(3): buy
		press(FIRE);
		// An empty amount, zero and more than the gold allows each give their own alert.
		assertEquals(GameCore.getString(126), alertText(confirm("")));
		assertEquals(GameCore.getString(127), alertText(confirm("0")));
		assertEquals(GameCore.getString(128), alertText(confirm("11"))); // 5 points each, 50 held
		// Clips take one slot each, so three fill slots 0 to 2, and 50 - 3*5 leaves 35.
		confirm("3");
		assertEquals(35, me.getGold());
		assertEquals(1, me.getItems()[2].getId());
		press(DOWN); // from the last row of goods into the bag
		press(FIRE); // PopupDialog(4): sell
		press(FIRE);
		assertEquals(GameCore.getString(130), alertText(confirm("2"))); // one a slot
		int cash = me.getStats().getStat(18);
		confirm("1");
		assertNull(me.getItems()[0]);
		assertEquals(cash + 100, me.getStats().getStat(18));
	}

	@Test
	public void signUpSchedulesTheWorkAndCancelTakesThePenalty() throws Exception {
		newGame();
		open(3);
		int row = 0;
		// Takes the first work that checkSchedule accepts. Throws if there is none.
		while (me.checkSchedule((Quest) core.getQuests().elementAt(row)) != 0) {
			row++;
		}
		Quest work = (Quest) core.getQuests().elementAt(row);
		for (int i = 0; i < row; i++) {
			press(DOWN);
		}
		press(FIRE); // detail
		press(FIRE); // sign up
		assertEquals(1, work.getStatus());
		StampedRecord day = (StampedRecord) me.getSchedules().elementAt(0);
		assertEquals(work.getId(), day.getWorkId());
		press(FIRE); // the result popup
		// Three presses step back out to the map.
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		work.setStatus(2); // working: cancelling costs the penalty
		int savings = me.getStats().getStat(19);
		open(4);
		// The schedule list has one row per day, so this presses DOWN once for each day from now
		// until the work's day.
		for (long t = core.getGameTime(); t < day.getTime(); t += DAY) {
			press(DOWN);
		}
		press(FIRE); // PopupDialog(6)
		press(DOWN);
		press(FIRE); // cancel: question 141
		press(LEFT_SOFT);
		assertEquals(0, me.getSchedules().size());
		assertEquals(savings - work.getCost(), me.getStats().getStat(19));
	}

	@Test
	public void bagEquipsUnequipsUsesAndSorts() throws Exception {
		newGame();
		UnitData stats = me.getStats();
		int confidence = stats.getStat(5), deportment = stats.getStat(3);
		int[] ids = { 1, 0, 0, 0, 5, 0, 0, 0, 0, 6, 0, 0, 4, 0, 0, 6 }; // clip: confidence +3; drink: deportment +5
		for (int i = 0; i < ids.length; i++) {
			me.getItems()[i] = Item.loadItem(ids[i]);
		}
		open(5);
		press(FIRE);
		press(FIRE); // equip
		assertEquals(1, me.getEquipped()[0].getId());
		assertNull(me.getItems()[0]);
		assertEquals(confidence + 3, stats.getStat(5));
		press(UP); // equipment slot 3, then 2, then 0
		press(UP);
		press(LEFT);
		press(FIRE);
		press(FIRE); // unequip
		assertNull(me.getEquipped()[0]);
		assertEquals(1, me.getItems()[0].getId());
		assertEquals(confidence, stats.getStat(5));
		press(DOWN); // equipment slot 1, then the bag
		press(DOWN);
		// Four steps right from bag slot 0 reach slot 4, the drink.
		for (int i = 0; i < 4; i++) {
			press(RIGHT);
		}
		press(FIRE);
		press(FIRE); // use
		assertNull(me.getItems()[4]);
		assertEquals(deportment + 5, stats.getStat(3));
		assertTrue(top() instanceof TextPopup); // string 6
		press(FIRE);
		for (int i = 0; i < 4; i++) {
			press(LEFT);
		}
		press(FIRE);
		press(DOWN);
		press(DOWN);
		press(FIRE); // sort: equal ids together, then equal types together, from the first slot
		int[] sorted = { 1, 4, 6, 6 };
		for (int i = 0; i < sorted.length; i++) {
			assertEquals(sorted[i], me.getItems()[i].getId());
		}
		assertNull(me.getItems()[4]);
	}

	@Test
	public void marketKeepsItsLimitsAndAppliesTheChoice() throws Exception {
		newGame();
		UnitData stats = me.getStats();
		open(7);
		press(LEFT); // already 0: 159
		assertTrue(top() instanceof TextPopup);
		press(FIRE);
		// One press more than stat 8 allows.
		for (int i = 0; i < stats.getStat(8) + 1; i++) {
			press(RIGHT);
		}
		assertTrue(top() instanceof TextPopup); // past the level: 158
		press(FIRE);
		press(FIRE); // the score, 157
		press(LEFT_SOFT);
		// Confirming writes the chosen value into slot nibble 8.
		assertEquals(stats.getStat(8), stats.getSlotNibble(8));
	}

	@Test
	public void anEmptyWorkListAndAShopWithoutGoodsTakeKeysAndFire() throws Exception {
		newGame();
		// Empties the work list and removes the shop's goods on the same path that serially()
		// runs, so that keys and paint meet empty lists.
		serially(new Runnable() {
			public void run() {
				core.getQuests().removeAllElements();
				core.getScriptEngine().getGlobals().put("GAME_SHOP", null);
			}
		});
		ScreenListener works = open(3);
		press(DOWN);
		press(FIRE);
		assertSame(works, top());
		press(RIGHT_SOFT);
		press(RIGHT_SOFT); // back on the map
		ScreenListener shop = open(0);
		press(DOWN); // into the bag
		press(UP); // back to the goods
		press(FIRE);
		paint();
		assertSame(shop, top());
	}

	@Test
	public void checkScheduleResults() throws Exception {
		newGame();
		// Codes: 1 for no work, 0 for accepted, 2 for already scheduled, 3 for unmet requirements,
		// 4 for clashing or already started.
		assertEquals(1, me.checkSchedule(null));
		Quest open = Quest.create(10); // anyone, no requirements
		assertEquals(0, me.checkSchedule(open));
		me.addScheduleDays(open);
		assertEquals(2, me.checkSchedule(open));
		assertEquals(4, me.checkSchedule(Quest.create(4))); // its days clash with the work above
		assertEquals(3, me.checkSchedule(Quest.create(7))); // men only
		assertEquals(3, me.checkSchedule(Quest.create(8))); // stress 20 wanted
		Quest late = Quest.create(1);
		late.setStart(core.getGameTime() - 3 * DAY);
		assertEquals(4, me.checkSchedule(late));
	}

	@Test
	public void freeSlotsAndStacking() throws Exception {
		newGame();
		Item drink = Item.loadItem(5), clip = Item.loadItem(1);
		// The bag has 48 slots. Clips hold one per slot and drinks stack to 20.
		assertEquals(48, me.countFreeSlots(clip));
		assertEquals(48 * 20, me.countFreeSlots(drink));
		me.addItem(drink, 25);
		assertEquals(20, me.getItems()[0].getCount());
		assertEquals(5, me.getItems()[1].getCount());
		// 46 empty slots of 20, plus the 15 left on the stack of 5.
		assertEquals(46 * 20 + 15, me.countFreeSlots(drink));
		me.addItem(clip, 2);
		me.addItem(drink, 16); // fills the stack of 5 first
		assertEquals(20, me.getItems()[1].getCount());
		// 15 of the 16 fill slot 1. Slots 2 and 3 hold the clips, so the last drink goes to slot 4
		// and 48 - 5 leaves 43.
		assertEquals(1, me.getItems()[4].getCount());
		assertEquals(43, me.countFreeSlots(clip));
	}
}
