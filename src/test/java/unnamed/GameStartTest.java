package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class GameStartTest {

	@Test
	public void startsThroughTheSoundQuestionToTheMainMenu() throws Exception {
		GameCore core = GameHarness.start();
		assertTrue(GameHarness.top() instanceof TitleScene);
		GameHarness.press(GameHarness.RIGHT_SOFT); // no sound
		assertFalse(core.isSoundEnabled());
		ScreenListener menu = GameHarness.top();
		assertTrue(menu instanceof PopupDialog);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.UP);
		assertSame(menu, GameHarness.top());
	}
}
