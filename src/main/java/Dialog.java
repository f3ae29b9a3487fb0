import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A box of text wrapped to its width in the current font. Type 0 is a page that the up and down
 * keys move by a line; type 2 scrolls up by itself, entering from the bottom of the box.
 */
public final class Dialog {
/**
 * When update reports the dialog finished: bit 1 on a confirm key, bit 2 once a type 2 text has
 * scrolled out, bit 4 on any key. 0 never.
 */
	public int closeMode = 0;
	private final int type;
	private final int width;
	private final int height;
	private final int color;
	private final int outlineColor;
	private final int textX;
	private final int textY;
	private String[] lines = new String[0];
	private int lineHeight;
/**
 * How far the text has moved up, in px.
 */
	private int scroll;

	public Dialog(int type, int width, int height, int color, int outlineColor, int textX, int textY) {
		this.type = type;
		this.width = width;
		this.height = height;
		this.color = color;
		this.outlineColor = outlineColor;
		this.textX = textX;
		this.textY = textY;
	}

/**
 * Wrap the text into lines that fit the width. '\n' breaks a line.
 */
	public void setText(String text) {
		Vector wrapped = new Vector();
		int start = 0;
		for(int end = 0; end <= text.length(); ++end) {
			if(end == text.length() || text.charAt(end) == '\n') {
				wrapped.addElement(text.substring(start, end));
				start = end + 1;
			} else if(end > start && GameRes.font.substringWidth(text, start, end + 1 - start) > width) {
				// The char at end no longer fits, so it starts the next line.
				wrapped.addElement(text.substring(start, end));
				start = end;
			}
		}
		lines = new String[wrapped.size()];
		wrapped.copyInto(lines);
		lineHeight = GameRes.font.getHeight();
		scroll = type == 2 ? -height : 0;
	}

/**
 * Run one frame. Returns true when the dialog is finished.
 */
	public boolean update() {
		int textHeight = lines.length * lineHeight;
		if(type == 2) {
			++scroll;
		} else if(GameEngine.isPressed(0x1004)) {
			scroll = Math.max(0, scroll - lineHeight);
		} else if(GameEngine.isPressed(0x2100)) {
			scroll = Math.max(0, Math.min(textHeight - height, scroll + lineHeight));
		}

		return (closeMode & 1) != 0 && GameEngine.isPressed(0x50020)
				|| (closeMode & 2) != 0 && type == 2 && scroll >= textHeight
				|| (closeMode & 4) != 0 && GameEngine.pressedSnapshot != 0;
	}

/**
 * Draw the lines that fall inside the box, whose top-left corner is x, y.
 */
	public void draw(Graphics g, int x, int y) {
		for(int index = 0; index < lines.length; ++index) {
			int top = textY + index * lineHeight - scroll;
			if(top >= 0 && top + lineHeight <= height) {
				GameRes.drawMessage(g, lines[index], color, outlineColor, x + textX, y + top, width, lineHeight, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
