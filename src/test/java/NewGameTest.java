import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * New game: the story, then counters 1-14 and bytes 2-17 cleared and the level list open.
 */
public class NewGameTest {
	@Test
	public void theStoryClearsTheGameAndOpensTheLevelList() throws Exception {
		GameDriver.start();
		GameDriver.openMenu();
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitState(5);
		// What an earlier game left behind.
		for (int index = 1; index <= 15; ++index) {
			GameEngine.setValue(index, 5000);
		}
		for (int index = 2; index <= 18; ++index) {
			GameEngine.setByte(index, 3);
		}
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitScene(LevelSelectScreen.class);
		for (int index = 1; index <= 14; ++index) {
			assertEquals("counter " + index, 0, GameEngine.getValue(index));
		}
		for (int index = 2; index <= 17; ++index) {
			assertEquals("byte " + index, 0, GameEngine.getByte(index));
		}
		// The launch counter, the settings, the last result and the rows stay.
		assertEquals(1, GameEngine.getValue(0));
		assertEquals(2, GameEngine.getByte(0));
		assertEquals(5000, GameEngine.getValue(15));
		assertEquals(3, GameEngine.getByte(18));
		assertEquals(200000, GameEngine.getValue(16));
		LevelSelectScreen list = (LevelSelectScreen) GameDriver.scene();
		assertEquals(0, list.selected);
		assertEquals(0, list.lastIndex);
	}
}
