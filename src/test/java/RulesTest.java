import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the screens rest on: when a Dialog finishes, SpriteSet's negative index, drawText's
 * placement by anchor and the key-to-flag map.
 */
public class RulesTest {
	@BeforeClass
	public static void startTheHostAndStopTheLoop() throws Exception {
		GameDriver.start();
		// The rules are run by hand here, so the main loop must not latch keys meanwhile.
		GameRes.exitRequested = true;
		int frame;
		do {
			frame = GameRes.frame;
			Thread.sleep(300);
		} while (frame != GameRes.frame);
	}

	@Test
	public void aDialogFinishesAsItsCloseModeBitsSay() {
		int lineHeight = GameRes.font.getHeight();
		// Bit 1: a confirm key (select, left soft, '5'), not back.
		assertEquals(-1, framesToFinish(0, 1, 0x20000));
		assertEquals(1, framesToFinish(0, 1, 0x40000));
		assertEquals(1, framesToFinish(0, 1, 0x10000));
		assertEquals(1, framesToFinish(0, 1, 0x20));
		// Bit 2: a type 2 text, entering from the bottom of the box, has scrolled out; a page does
		// not scroll by itself.
		assertEquals(40 + 2 * lineHeight, framesToFinish(2, 2, 0));
		assertEquals(-1, framesToFinish(0, 2, 0));
		// Bit 4: any key.
		assertEquals(1, framesToFinish(0, 4, 0x1000));
		assertEquals(-1, framesToFinish(0, 4, 0));
		// 0: never.
		assertEquals(-1, framesToFinish(2, 0, 0x40000));
	}

/**
 * Frames until update reports a two-line dialog 40 px high finished while the keys are pressed, or
 * -1.
 */
	private static int framesToFinish(int type, int closeMode, int keys) {
		Dialog dialog = new Dialog(type, 100, 40, 0xff000000, 0xff000000, 0, 0);
		dialog.setText("A\nB");
		dialog.closeMode = closeMode;
		GameEngine.pressedSnapshot = keys;
		for (int frame = 1; frame <= 500; ++frame) {
			if (dialog.update()) {
				return frame;
			}
		}
		return -1;
	}

	@Test
	public void aNegativeSpriteIndexCountsFromTheEnd() {
		SpriteSet sprites = new SpriteSet();
		Image first = Image.createImage(1, 1), last = Image.createImage(3, 1);
		sprites.add(first);
		sprites.add(Image.createImage(2, 1));
		sprites.add(last);
		assertSame(last, sprites.image(-1));
		assertSame(first, sprites.image(-3));
		assertEquals(2, sprites.width(-2));
	}

	@Test
	public void drawTextPlacesTheWholeLineByTheAnchorAndSkipsCharsWithoutAGlyph() {
		// '0' is 3 x 5 and '1' 2 x 7: "0x1" with a 1 px gap is a line 6 x 7 ('x' has no glyph).
		SpriteSet glyphs = new SpriteSet();
		glyphs.add(blackImage(3, 5));
		glyphs.add(blackImage(2, 7));
		assertEquals("10,5 15,11", drawnBounds(glyphs, Graphics.LEFT | Graphics.TOP));
		assertEquals("17,9 22,15", drawnBounds(glyphs, Graphics.HCENTER | Graphics.VCENTER));
		assertEquals("24,13 29,19", drawnBounds(glyphs, Graphics.RIGHT | Graphics.BOTTOM));
	}

	private static Image blackImage(int width, int height) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		return image;
	}

/**
 * Draw "0x1" in the rect 10, 5, 20 x 15 of a white image; give the corners of what was drawn.
 */
	private static String drawnBounds(SpriteSet glyphs, int anchor) {
		Image image = Image.createImage(40, 30);
		GameRes.drawText(image.getGraphics(), glyphs, '0', 1, "0x1", 10, 5, 20, 15, anchor);
		int[] pixels = new int[40 * 30];
		image.getRGB(pixels, 0, 40, 0, 0, 40, 30);
		int left = 40, top = 30, right = -1, bottom = -1;
		for (int index = 0; index < pixels.length; ++index) {
			if ((pixels[index] & 0xffffff) != 0xffffff) {
				left = Math.min(left, index % 40);
				right = Math.max(right, index % 40);
				top = Math.min(top, index / 40);
				bottom = Math.max(bottom, index / 40);
			}
		}
		return left + "," + top + " " + right + "," + bottom;
	}

	@Test
	public void eachKeyMapsToTheFlagTheScreensTest() throws Exception {
		Method keyToFlag = GameEngine.class.getDeclaredMethod("keyToFlag", int.class);
		keyToFlag.setAccessible(true);
		// Up, down, left, right, select, left soft, right soft.
		int[][] keys = {{-1, 0x1000}, {-2, 0x2000}, {-3, 0x4000}, {-4, 0x8000}, {-5, 0x40000}, {-6, 0x10000}, {-7, 0x20000}};
		for (int[] key : keys) {
			assertEquals("key " + key[0], key[1], keyToFlag.invoke(null, key[0]));
		}
		for (int digit = 0; digit <= 9; ++digit) {
			assertEquals("digit " + digit, 1 << digit, keyToFlag.invoke(null, '0' + digit));
		}
		assertEquals(Integer.MIN_VALUE, keyToFlag.invoke(null, 99));
	}
}
