import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The menu: the list opens, the cursor wraps, help and about open and close, exit ends the loop and
 * saves.
 */
public class MenuTest {
	@Test
	public void theListOpensWrapsShowsItsTextsAndExits() throws Exception {
		GameDriver.start();
		GameDriver.openMenu();
		// No game has been played, so the list starts at new game, with no continue.
		assertEquals(1, GameDriver.menuItem());
		GameDriver.key(GameDriver.UP);
		assertEquals(7, GameDriver.menuItem());
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.DOWN);
		assertEquals(4, GameDriver.menuItem());
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitState(1);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.waitState(0);
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.DOWN);
		assertEquals(5, GameDriver.menuItem());
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitState(2);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.waitState(0);
		GameDriver.key(GameDriver.DOWN);
		assertEquals(7, GameDriver.menuItem());
		// A value not saved yet: exit saves it.
		GameEngine.setValue(26, 1234);
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitUntil(() -> GameRes.exitRequested);
		Thread.sleep(300);
		int frame = GameRes.frame;
		Thread.sleep(300);
		assertEquals(frame, GameRes.frame);
		GameEngine.setValue(26, 0);
		GameEngine.ensureState();
		assertEquals(1234, GameEngine.getValue(26));
	}
}
