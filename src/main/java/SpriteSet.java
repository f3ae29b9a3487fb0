import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list of images drawn by index. A negative index counts from the end: -1 is the last image.
 */
public final class SpriteSet {
	private final Vector images = new Vector();

	public void add(Image image) {
		images.addElement(image);
	}

	public int count() {
		return images.size();
	}

	public Image image(int index) {
		return (Image) images.elementAt(index < 0 ? images.size() + index : index);
	}

	public int width(int index) {
		return image(index).getWidth();
	}

	public int height(int index) {
		return image(index).getHeight();
	}

/**
 * Draw a frame with its top-left corner at x, y.
 */
	public void drawFrame(Graphics g, int index, int x, int y) {
		g.drawImage(image(index), x, y, Graphics.TOP | Graphics.LEFT);
	}

/**
 * Tile a frame over the rect.
 */
	public void drawFrame(Graphics g, int index, int x, int y, int w, int h, int transform) {
		GameRes.drawTiled(g, image(index), x, y, w, h, transform);
	}

/**
 * Place a frame inside the rect by the anchor.
 */
	public void drawFrame(Graphics g, int index, int x, int y, int w, int h, int transform, int anchor) {
		GameRes.drawRegion(g, image(index), x, y, w, h, transform, anchor);
	}

/**
 * Draw a transformed frame with its top-left corner at x, y.
 */
	public void drawFrameTransformed(Graphics g, int index, int x, int y, int transform) {
		GameRes.drawRegion(g, image(index), x, y, 0, 0, transform, Graphics.TOP | Graphics.LEFT);
	}
}
