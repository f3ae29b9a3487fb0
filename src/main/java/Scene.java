import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. GameEngine builds it, runs update and paint once a frame, and on a
 * queued mode change calls setMode and then init.
 */
public interface Scene {
	/** 初始化。 */
	void init();

	/** 每帧更新。 */
	void update();

	/** 设置模式。 */
	void setMode(int mode);

	/** 每帧绘制。 */
	void paint(Graphics g);

	/** 暂停通知。 */
	void hideNotify();

	/** 恢复通知。 */
	void showNotify();
}
