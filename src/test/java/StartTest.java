import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Start: the title, a key, the menu; the launch counter rises and is saved.
 */
public class StartTest {
	@Test
	public void aKeyOnTheTitleOpensTheMenuAndCountsTheLaunch() throws Exception {
		GameDriver.start();
		assertEquals(1, GameEngine.sceneId);
		assertEquals(0, GameEngine.getValue(0));
		GameDriver.key(GameDriver.SELECT);
		GameDriver.waitScene(EngineScreen.class);
		assertEquals(1, GameEngine.getValue(0));
		// With no record saved before, the start fills the defaults and saves them.
		assertEquals("SO", GameEngine.getString(0));
		assertEquals(200000, GameEngine.getValue(16));
		GameEngine.setValue(0, 0);
		GameEngine.ensureState();
		assertEquals(1, GameEngine.getValue(0));
	}
}
