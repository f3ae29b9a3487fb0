import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The MIDlet, and the shared resources and drawing helpers of every screen.
 */
public final class GameRes extends MIDlet implements Runnable {
/**
 * The running MIDlet.
 */
	public static GameRes midlet;
/**
 * Design size of the screens.
 */
	public static final int width = ScreenMetrics.WIDTH;
	public static final int height = ScreenMetrics.HEIGHT;
/**
 * Screen and view sizes, set by GameEngine.sizeChanged.
 */
	public static int screenWidth, screenHeight;
	public static int viewX, viewY, viewWidth, viewHeight;
/**
 * Area that dialogs and notices use.
 */
	public static int dialogWidth = width, dialogHeight = height;
/**
 * Frames run by the main loop, and the time a frame takes in ms.
 */
	public static int frame = 0;
	public static int frameDelay = 66;
/**
 * Loading progress, 0..100, that the loading bar moves toward.
 */
	public static int loadStep = 0;
	public static boolean exitRequested = false;
	public static boolean paused = false;
	public static boolean dialogOpen = false;
/**
 * String table filled by loadTable.
 */
	public static String[] table;
/**
 * Font that dialogs and messages draw with.
 */
	static Font font;
/**
 * Entries of the open pack: an entry count, then each entry's length and bytes.
 */
	private static byte[][] pak;
	private static final Random random = new Random();
	private static final String RECORD_STORE = "state";

	public GameRes() {
		midlet = this;
		font = Font.getDefaultFont();
	}

	protected void startApp() {
		// The engine is created once. Its main loop runs on a thread of its own.
		if(GameEngine.instance == null) {
			new GameEngine();
			new Thread(this).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		exitRequested = true;
	}

/**
 * Run the engine's main loop; the MIDlet ends with it.
 */
	public void run() {
		GameEngine.instance.update();
		notifyDestroyed();
	}

	public static void openPak(String name) {
		try {
			DataInputStream input = new DataInputStream(GameRes.class.getResourceAsStream(name));
			pak = new byte[input.readInt()][];
			for(int index = 0; index < pak.length; ++index) {
				pak[index] = new byte[input.readInt()];
				input.readFully(pak[index]);
			}
			input.close();
		} catch(IOException e) {
			pak = null;
		}
	}

	public static void closePak() {
		pak = null;
	}

	public static Image loadSprite(int index) {
		return Image.createImage(pak[index], 0, pak[index].length);
	}

	public static byte[] getTextData(int index) {
		return pak[index];
	}

	public static String decodeText(byte[] data) {
		try {
			return new String(data, "UTF-8");
		} catch(UnsupportedEncodingException e) {
			return new String(data);
		}
	}

/**
 * Open a pack, take one image from it and close it again.
 */
	public static Image loadImage(String pakName, int index) {
		openPak(pakName);
		Image image = loadSprite(index);
		closePak();
		return image;
	}

/**
 * Split a text at each separator into the string table.
 */
	public static void loadTable(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		for(int end; (end = text.indexOf(separator, start)) >= 0; start = end + 1) {
			parts.addElement(text.substring(start, end));
		}
		parts.addElement(text.substring(start));
		table = new String[parts.size()];
		parts.copyInto(table);
	}

	public static void releaseResources() {
		pak = null;
		table = null;
	}

	public static Image createImage(int w, int h) {
		return Image.createImage(w, h);
	}

/**
 * MIDP frees an image once nothing refers to it, so there is nothing else to do.
 */
	public static void releaseImage(Image image) {
	}

	private static int transformedWidth(Image image, int transform) {
		// Transforms 4..7 turn the image a quarter, so its width and height swap.
		return transform < 4 ? image.getWidth() : image.getHeight();
	}

	private static int transformedHeight(Image image, int transform) {
		return transform < 4 ? image.getHeight() : image.getWidth();
	}

/**
 * Place something of the given size on one axis of a span. For example, size 20 centred in a span
 * of 100 at 10 starts at 50. A span of 0 makes pos a point.
 */
	private static int align(int pos, int span, int size, int anchor, int center, int end) {
		if((anchor & center) != 0) {
			return pos + (span - size >> 1);
		}
		return (anchor & end) != 0 ? pos + span - size : pos;
	}

/**
 * Draw an image with a Sprite transform (0..7), placed inside the rect by the anchor.
 */
	public static void drawRegion(Graphics g, Image image, int x, int y, int w, int h, int transform, int anchor) {
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform,
				align(x, w, transformedWidth(image, transform), anchor, Graphics.HCENTER, Graphics.RIGHT),
				align(y, h, transformedHeight(image, transform), anchor, Graphics.VCENTER, Graphics.BOTTOM), Graphics.TOP | Graphics.LEFT);
	}

/**
 * Repeat the transformed image over the rect, from its top-left corner.
 */
	public static void drawTiled(Graphics g, Image image, int x, int y, int w, int h, int transform) {
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		g.clipRect(x, y, w, h);
		for(int top = y; top < y + h; top += transformedHeight(image, transform)) {
			for(int left = x; left < x + w; left += transformedWidth(image, transform)) {
				drawRegion(g, image, left, top, 0, 0, transform, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

/**
 * Fill a rect with an ARGB colour, blending it over what is there when its alpha is below 0xFF.
 */
	public static void fillRect(Graphics g, int x, int y, int w, int h, int argb) {
		if(argb >>> 24 == 0xFF) {
			g.setColor(argb);
			g.fillRect(x, y, w, h);
		} else if(w > 0 && h > 0 && argb >>> 24 != 0) {
			int[] pixels = new int[w * h];
			for(int index = 0; index < pixels.length; ++index) {
				pixels[index] = argb;
			}
			g.drawRGB(pixels, 0, w, x, y, w, h, true);
		}
	}

/**
 * Draw each char of text as glyph (char - firstChar), gap px apart, with the whole line placed in
 * the rect by the anchor. Chars without a glyph are skipped.
 */
	public static void drawText(Graphics g, SpriteSet glyphs, char firstChar, int gap, String text, int x, int y, int w, int h, int anchor) {
		int lineWidth = -gap;
		int lineHeight = 0;
		int index;
		int glyph;
		for(index = 0; index < text.length(); ++index) {
			if((glyph = text.charAt(index) - firstChar) >= 0 && glyph < glyphs.count()) {
				lineWidth += glyphs.width(glyph) + gap;
				lineHeight = Math.max(lineHeight, glyphs.height(glyph));
			}
		}

		x = align(x, w, lineWidth, anchor, Graphics.HCENTER, Graphics.RIGHT);
		y = align(y, h, lineHeight, anchor, Graphics.VCENTER, Graphics.BOTTOM);
		for(index = 0; index < text.length(); ++index) {
			if((glyph = text.charAt(index) - firstChar) >= 0 && glyph < glyphs.count()) {
				glyphs.drawFrame(g, glyph, x, y);
				x += glyphs.width(glyph) + gap;
			}
		}
	}

/**
 * Draw a text in the current font with a 1 px outline, placed in the rect by the anchor. The text
 * is always upright: every caller passes transform 0.
 */
	public static void drawMessage(Graphics g, String text, int color, int outlineColor, int x, int y, int w, int h, int transform, int anchor) {
		g.setFont(font);
		x = align(x, w, font.stringWidth(text), anchor, Graphics.HCENTER, Graphics.RIGHT);
		y = align(y, h, font.getHeight(), anchor, Graphics.VCENTER, Graphics.BOTTOM);
		// An outline in the text's own colour would only smear it.
		if(outlineColor != color) {
			g.setColor(outlineColor);
			for(int dy = -1; dy <= 1; ++dy) {
				for(int dx = -1; dx <= 1; ++dx) {
					g.drawString(text, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawPanel(Graphics g, int x, int y, int w, int h, int color) {
		fillRect(g, x, y, w, h, color);
	}

/**
 * A panel inside a black border of the given width.
 */
	public static void drawBorderedPanel(Graphics g, int x, int y, int w, int h, int border, int color) {
		fillRect(g, x, y, w, h, 0xFF000000);
		fillRect(g, x + border, y + border, w - 2 * border, h - 2 * border, color);
	}

/**
 * Make the system font of a MIDP size (Font.SIZE_SMALL is 8) the current font.
 */
	public static void selectFont(int size) {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
	}

/**
 * Milliseconds as m:ss. For example, 83000 gives 1:23.
 */
	public static String formatTime(int ms) {
		int seconds = ms / 1000;
		return seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;
	}

/**
 * A random number from min to max, both included.
 */
	public static int randomInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

/**
 * A new array with value inserted at index.
 */
	public static byte[] insertByte(byte[] array, int index, int value) {
		byte[] result = new byte[array.length + 1];
		System.arraycopy(array, 0, result, 0, index);
		result[index] = (byte) value;
		System.arraycopy(array, index, result, index + 1, array.length - index);
		return result;
	}

/**
 * Keep the saved state as the one record of the record store.
 */
	public static void saveRecord(byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
			if(store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch(RecordStoreException e) {
		}
	}

/**
 * The saved state, or null when nothing is saved.
 */
	public static byte[] loadRecord() {
		try {
			RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return data;
		} catch(RecordStoreException e) {
			return null;
		}
	}
}
