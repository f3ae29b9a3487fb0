import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Play: a cleared level stores its score and rank (counter 1 + n, byte 4 + n); a failed one stores
 * nothing.
 */
public class PlayTest {
	@Test
	public void aClearedLevelStoresItsScoreAndRankAndAFailedOneNothing() throws Exception {
		GameDriver.start();
		GameDriver.openMenu();
		GameDriver.newGame();
		GameDriver.key(GameDriver.SELECT);
		// Level 1 drops ten balls worth 1000 each; the last one falls, so the rank is one miss.
		PlayScreen play = GameDriver.play(9);
		assertEquals(1, play.misses);
		GameDriver.waitScene(AppraisalScreen.class);
		assertEquals(9000, GameEngine.getValue(1));
		assertEquals(1, GameEngine.getByte(4));
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitScene(LevelSelectScreen.class);
		GameDriver.key(GameDriver.SELECT);
		// Level 2: two balls caught, then three missed.
		play = GameDriver.play(2);
		assertEquals(4000, play.score);
		assertEquals(3, play.misses);
		GameDriver.waitScene(AppraisalScreen.class);
		assertEquals(0, GameEngine.getValue(2));
		assertEquals(0, GameEngine.getByte(5));
		GameEngine.ensureState();
		assertEquals(0, GameEngine.getValue(2));
	}
}
