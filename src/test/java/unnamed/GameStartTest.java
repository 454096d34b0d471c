/*
 * Starts the game afresh through GameHarness and checks the widget tree along the way. The title
 * screen stays the core's first child while the sound question, then the main menu, sit on top of
 * it. The test then walks the menu's selection down once and up twice to check that it wraps.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class GameStartTest {

	@Test
	public void startsWithTheTitleAndTheSoundQuestionThenTheMainMenuMoves() throws Exception {
		GameCore core = GameHarness.start();
		assertTrue(core.getChildren().elementAt(0) instanceof GameTitleScreen);
		assertTrue(GameHarness.top() instanceof TitleScene);
		GameHarness.press(GameHarness.RIGHT_SOFT); // no sound
		assertFalse(core.isSoundEnabled());
		// Answering the sound question removes the question, so only the title screen and the menu
		// are left.
		assertEquals(2, core.getChildren().size());
		assertTrue(core.getChildren().elementAt(0) instanceof GameTitleScreen);
		PopupDialog menu = (PopupDialog) GameHarness.top();
		Vector items = (Vector) GameHarness.field(menu, "items");
		assertEquals(7, items.size());
		assertEquals("新游戏", items.elementAt(0));
		assertEquals("退出游戏", items.elementAt(6));
		GameHarness.press(GameHarness.DOWN);
		// The index is read by reflection and stored as a Byte, so it is unboxed before comparing.
		assertEquals(1, ((Byte) GameHarness.field(menu, "selectedIndex")).intValue());
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.UP); // from the first row round to the last
		assertEquals(6, ((Byte) GameHarness.field(menu, "selectedIndex")).intValue());
	}
}
