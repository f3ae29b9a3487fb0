import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Saved state: what one start saves, the next start reads; a short record gives the defaults (a
 * missing one is every other test's first start).
 */
public class SavedStateTest {
	@Test
	public void aStartReadsTheSavedRecordAndAShortOneGivesTheDefaults() throws Exception {
		GameDriver.start();
		// What an earlier start saved.
		GameEngine.ensureState();
		GameEngine.setValue(0, 4);
		GameEngine.setValue(1, 7000);
		GameEngine.setByte(3, 5);
		GameEngine.setString(0, "ABC");
		GameEngine.saveState();
		// Only the record holds them now.
		GameEngine.setValue(0, 0);
		GameEngine.setValue(1, 0);
		GameEngine.setByte(3, 0);
		GameEngine.setString(0, "");
		GameDriver.openMenu();
		assertEquals(5, GameEngine.getValue(0));
		assertEquals(7000, GameEngine.getValue(1));
		assertEquals(5, GameEngine.getByte(3));
		assertEquals("ABC", GameEngine.getString(0));
		GameRes.saveRecord(new byte[10]);
		GameEngine.ensureState();
		assertEquals(0, GameEngine.getValue(0));
		assertEquals(0, GameEngine.getByte(3));
		assertEquals("SO", GameEngine.getString(0));
		assertEquals(200000, GameEngine.getValue(16));
		// The defaults are saved over the short record.
		assertTrue(GameRes.loadRecord().length > 10);
	}
}
