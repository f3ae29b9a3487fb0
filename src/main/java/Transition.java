import javax.microedition.lcdui.Graphics;

/**
 * A short animation played before an action: a ring that opens out from the middle of the view.
 */
public final class Transition {
/**
 * Frames the animation runs: about two seconds at 66 ms a frame.
 */
	private static final int LENGTH = 30;
/**
 * The action that the animation leads to.
 */
	public final int kind;
	private int frames = 0;

/**
 * param is the action's argument; the start action needs none.
 */
	public Transition(int kind, int param) {
		this.kind = kind;
		GameRes.dialogOpen = true;
	}

/**
 * Run one frame: 0 while it runs, 1 when it has run its course or a confirm key skips it, 2 when
 * the back key cancels it.
 */
	public int advance() {
		if(GameEngine.isPressed(0x20000)) {
			return 2;
		}
		return ++frames >= LENGTH || GameEngine.isPressed(0x50020) ? 1 : 0;
	}

	public void draw(Graphics g) {
		int radius = frames * (GameRes.viewWidth >> 1) / LENGTH;
		g.setColor(0xFFFFFFFF);
		g.drawArc(GameRes.viewX + (GameRes.viewWidth >> 1) - radius, GameRes.viewY + (GameRes.viewHeight >> 1) - radius, radius << 1, radius << 1, 0, 360);
	}
}
