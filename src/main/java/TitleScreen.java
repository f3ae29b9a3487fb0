import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The first scene: the logo on white. Any key opens the menu.
 */
public final class TitleScreen implements Scene {
	/** 标志图。 */
	private Image logo;

	public TitleScreen() {
		init();
	}

	/** 初始化。 */
	public final void init() {
		this.logo = GameRes.loadImage("/menu.pak", 6);
	}

	/** 每帧更新。 */
	public final void update() {
		// 任意键进入菜单。
		if (GameEngine.isPressed(-1)) {
			GameEngine.requestScene(2);
		}
	}

	/** 每帧绘制。 */
	public final void paint(Graphics g) {
		GameEngine.fillViewport(g, 0xffffffff);
		GameRes.drawRegion(g, this.logo, GameRes.viewX, GameRes.viewY, GameRes.viewWidth, GameRes.viewHeight, 0, Graphics.HCENTER
				| Graphics.VCENTER);
	}

	/** 暂停通知。 */
	public final void hideNotify() {}

	/** 恢复通知。 */
	public final void showNotify() {}

	/** 设置模式，此画面不使用。 */
	public final void setMode(int mode) {}
}
