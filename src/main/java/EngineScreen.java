/*
 * Routes every Scene call to GameEngine's menu routines, entering the menu on construction.
 */
import javax.microedition.lcdui.Graphics;

public final class EngineScreen implements Scene {
	public EngineScreen() {
		GameEngine.enterMenu(true, 0);
	}

	/** 设置模式。 */
	public final void setMode(int mode) {
		// The mode goes into GameEngine.state and nextState at once.
		GameEngine.state = GameEngine.nextState = (byte) mode;
	}

	/** 初始化。 */
	public final void init() {
		GameEngine.applyMenuState();
	}

	/** 每帧更新。 */
	public final void update() {
		GameEngine.updateMenu();
	}

	/** 每帧绘制。 */
	public final void paint(Graphics g) {
		GameEngine.drawMenu(g);
	}

	/** 暂停通知。 */
	public final void hideNotify() {}

	/** 恢复通知。 */
	public final void showNotify() {}
}
