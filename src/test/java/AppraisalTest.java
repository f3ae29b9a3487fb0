import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The appraisal: a failed level offers the level list and the menu; a clear moves bytes 2 and 3 on
 * and opens the level list, with or without a new high score; a clear of level 13 ends at the
 * menu's ending state.
 */
public class AppraisalTest {
	@Test
	public void aFailureOffersTwoWaysAClearMovesOnAndTheLastLevelEndsTheGame() throws Exception {
		GameDriver.start();
		// A saved game that reached level 12 (index 12 of 0-13).
		GameEngine.ensureState();
		GameEngine.setByte(2, 12);
		GameEngine.setByte(3, 12);
		GameEngine.saveState();
		GameDriver.openMenu();
		continueAndGiveUp();
		// The cursor wraps between the two options; the second opens the menu.
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.UP);
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitScene(EngineScreen.class);
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitState(0);
		continueAndGiveUp();
		// The first opens the level list again.
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitScene(LevelSelectScreen.class);
		assertEquals(12, GameEngine.getByte(2));
		// With a table that the score can't enter, a clear of level 12 also goes on to the level list.
		int[] table = new int[5];
		for (int i = 0; i < 5; i++) {
			table[i] = GameEngine.getValue(16 + i);
			GameEngine.setValue(16 + i, Integer.MAX_VALUE);
		}
		GameEngine.saveState();
		GameDriver.key(GameDriver.SELECT);
		GameDriver.play(22);
		GameDriver.waitScene(AppraisalScreen.class);
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitScene(LevelSelectScreen.class);
		assertEquals(13, GameEngine.getByte(2));
		for (int i = 0; i < 5; i++) {
			GameEngine.setValue(16 + i, table[i]);
		}
		GameEngine.saveState();
		GameDriver.key(GameDriver.UP);
		assertEquals(12, ((LevelSelectScreen) GameDriver.scene()).selected);
		clearAndEnterTheDefaultName(22);
		GameDriver.waitScene(LevelSelectScreen.class);
		assertEquals(13, GameEngine.getByte(2));
		assertEquals(13, GameEngine.getByte(3));
		assertEquals("PLAYER", GameEngine.getString(0));
		assertEquals(13, ((LevelSelectScreen) GameDriver.scene()).selected);
		clearAndEnterTheDefaultName(23);
		GameDriver.waitState(6);
		assertEquals(13, GameEngine.getByte(2));
	}

/**
 * From the open menu list, continue to the level list, start the level and give it up: it fails.
 */
	private static void continueAndGiveUp() throws Exception {
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitScene(LevelSelectScreen.class);
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitScene(PlayScreen.class);
		GameDriver.key(GameDriver.RIGHT_SOFT);
		GameDriver.waitScene(AppraisalScreen.class);
	}

/**
 * From the level list, clear the chosen level; its score tops the table, so enter the name
 * (PLAYER) and leave the table.
 */
	private static void clearAndEnterTheDefaultName(int caught) throws Exception {
		GameDriver.key(GameDriver.SELECT);
		GameDriver.play(caught);
		GameDriver.waitScene(AppraisalScreen.class);
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitScene(HighScoreScreen.class);
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitScene(HighScoreScreen.class);
		GameDriver.key(GameDriver.RIGHT_SOFT);
	}
}
