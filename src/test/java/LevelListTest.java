import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The level list: the cursor stays within 0 and the last open level, the five-row window follows
 * it, confirm runs the Transition and starts scene 6 with byte 2 set, back opens the menu.
 */
public class LevelListTest {
	@Test
	public void theCursorStaysInTheOpenLevelsAndConfirmStartsTheChosenOne() throws Exception {
		GameDriver.start();
		// A saved game that reached the eighth level.
		GameEngine.ensureState();
		GameEngine.setByte(3, 7);
		GameEngine.saveState();
		GameDriver.openMenu();
		// Continue comes first once a level is open.
		assertEquals(2, GameDriver.menuItem());
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitScene(LevelSelectScreen.class);
		LevelSelectScreen list = (LevelSelectScreen) GameDriver.scene();
		GameDriver.key(GameDriver.UP);
		assertEquals(0, list.selected);
		for (int step = 0; step < 8; ++step) {
			GameDriver.key(GameDriver.DOWN);
		}
		assertEquals(7, list.selected);
		assertEquals(3, list.scrollTop);
		for (int step = 0; step < 5; ++step) {
			GameDriver.key(GameDriver.UP);
		}
		assertEquals(2, list.selected);
		assertEquals(2, list.scrollTop);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.waitScene(EngineScreen.class);
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitState(0);
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitScene(LevelSelectScreen.class);
		list = (LevelSelectScreen) GameDriver.scene();
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.SELECT);
		// The Transition runs before the level starts.
		assertTrue(GameRes.dialogOpen);
		assertEquals(10, GameEngine.sceneId);
		GameDriver.waitScene(PlayScreen.class);
		assertEquals(2, GameEngine.getByte(2));
		assertEquals(2, ((PlayScreen) GameDriver.scene()).level);
	}
}
