import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The high scores: a value that beats a row opens the name entry, the rows below shift down, the
 * typed name lands in its row and is saved.
 */
public class HighScoreTest {
	@Test
	public void aBetterValueShiftsTheRowsAndTakesTheTypedName() throws Exception {
		GameDriver.start();
		// A start that ended before its result was entered: the result waits in counter 15.
		GameEngine.ensureState();
		GameEngine.setValue(15, 150000);
		GameEngine.saveState();
		GameDriver.openMenu();
		GameDriver.key(GameDriver.DOWN);
		assertEquals(3, GameDriver.menuItem());
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitScene(HighScoreScreen.class);
		assertEquals(200000, GameEngine.getValue(16));
		assertEquals(180000, GameEngine.getValue(17));
		assertEquals(150000, GameEngine.getValue(18));
		assertEquals(140000, GameEngine.getValue(19));
		assertEquals(120000, GameEngine.getValue(20));
		assertEquals("DO", GameEngine.getString(3));
		assertEquals("GO", GameEngine.getString(4));
		// A, then B, then back over the B.
		GameDriver.key(GameDriver.SELECT);
		GameDriver.key(GameDriver.RIGHT);
		GameDriver.key(GameDriver.SELECT);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitScene(HighScoreScreen.class);
		assertEquals("A", GameEngine.getString(2));
		// The table is shown and the entered result is spent.
		assertEquals(0, GameEngine.getValue(15));
		GameEngine.setString(2, "");
		GameEngine.ensureState();
		assertEquals("A", GameEngine.getString(2));
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.waitScene(EngineScreen.class);
	}
}
