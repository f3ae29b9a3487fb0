import javax.microedition.lcdui.Graphics;

/**
 * The game itself. Balls fall one at a time from a random x at the top, and the player moves a
 * catcher along the bottom to catch them. Level n drops 10 + n balls that fall 2 + n / 2 px a
 * frame; each catch scores 1000 x (n + 1). The third miss fails the level, and a level whose balls
 * have all fallen is cleared with rank = misses. The result goes to AppraisalScreen.
 */
public final class PlayScreen implements Scene, ScreenMetrics {
	/** 球的半径。 */
	private static final int BALL_RADIUS = 6;
	/** 接球云的宽度、高度和每帧移动的距离。 */
	private static final int CATCHER_WIDTH = 40, CATCHER_HEIGHT = 10, CATCHER_STEP = 6;
	/** 接球云顶边的Y。 */
	private static final int CATCHER_Y = originY + HEIGHT - 20;
	/** 当前关卡，0到13。 */
	public int level;
	/** 本关成绩、漏接个数、已落下的球数、球的总数、下落速度。 */
	public int score, misses, dropped, total, speed;
	/** 接球云的中心X。 */
	public int catcherX;
	/** 球心坐标。ballY小于0时没有球在下落。 */
	public int ballX, ballY;

	public PlayScreen() {
		init();
	}

	/** 初始化。 */
	public final void init() {
		this.level = GameEngine.getByte(2);
		this.total = 10 + this.level;
		this.speed = 2 + this.level / 2;
		this.score = this.misses = this.dropped = 0;
		this.catcherX = originX + (WIDTH >> 1);
		this.ballY = -1;
	}

	/** 每帧更新。 */
	public final void update() {
		// 返回键放弃本关。
		if (GameEngine.isPressed(0x20000)) {
			finish(-1);
			return;
		}
		// 左右移动接球云，不出画面。
		if (GameEngine.isHeld(0x4010)) {
			this.catcherX = Math.max(originX + (CATCHER_WIDTH >> 1), this.catcherX - CATCHER_STEP);
		} else if (GameEngine.isHeld(0x8040)) {
			this.catcherX = Math.min(originX + WIDTH - (CATCHER_WIDTH >> 1), this.catcherX + CATCHER_STEP);
		}
		// 没有球在下落时放下一个球，全部落完则过关。
		if (this.ballY < 0) {
			if (this.dropped == this.total) {
				finish(this.misses);
				return;
			}
			++this.dropped;
			this.ballX = GameRes.randomInt(originX + BALL_RADIUS, originX + WIDTH - BALL_RADIUS);
			this.ballY = originY;
		}
		this.ballY += this.speed;
		// A ball is caught on the frame it crosses the catcher's top edge above the catcher.
		if (this.ballY >= CATCHER_Y && this.ballY - this.speed < CATCHER_Y
				&& Math.abs(this.ballX - this.catcherX) <= (CATCHER_WIDTH >> 1) + BALL_RADIUS) {
			this.score += 1000 * (this.level + 1);
			this.ballY = -1;
		}
		// 落到底部即漏接，第三次漏接则失败。
		else if (this.ballY >= originY + HEIGHT) {
			this.ballY = -1;
			if (++this.misses == 3) {
				finish(-1);
			}
		}
	}

	/** 结束本关：过关且超过记录时保存成绩和评级，然后进入评定画面。 */
	private void finish(int rank) {
		boolean cleared = rank >= 0;
		if (cleared && this.score > GameEngine.getValue(1 + this.level)) {
			GameEngine.setValue(1 + this.level, this.score);
			GameEngine.setByte(4 + this.level, rank);
			GameEngine.saveState();
		}
		AppraisalScreen.setResult(this.level, rank, this.score, cleared);
		GameEngine.requestScene(11);
	}

	/** 每帧绘制。 */
	public final void paint(Graphics g) {
		GameEngine.fillViewport(g, 0xffffffff);
		if (this.ballY >= 0) {
			g.setColor(0xff1ec2ff);
			g.fillArc(this.ballX - BALL_RADIUS, this.ballY - BALL_RADIUS, BALL_RADIUS << 1, BALL_RADIUS << 1, 0, 360);
		}
		g.setColor(0xff083aff);
		g.fillRoundRect(this.catcherX - (CATCHER_WIDTH >> 1), CATCHER_Y, CATCHER_WIDTH, CATCHER_HEIGHT, CATCHER_HEIGHT, CATCHER_HEIGHT);
		// 成绩在左上，剩下的球数在右上。
		GameRes.drawMessage(g, this.score + "", 0xff000000, 0xffffffff, originX + 2, originY + 2, WIDTH - 4, 20, 0, Graphics.LEFT
				| Graphics.TOP);
		GameRes.drawMessage(g, (this.total - this.dropped) + "", 0xff000000, 0xffffffff, originX + 2, originY + 2, WIDTH - 4, 20, 0,
				Graphics.RIGHT | Graphics.TOP);
	}

	/** 暂停通知。 */
	public final void hideNotify() {}

	/** 恢复通知。 */
	public final void showNotify() {}

	/** 设置模式，此画面不使用。 */
	public final void setMode(int mode) {}
}
