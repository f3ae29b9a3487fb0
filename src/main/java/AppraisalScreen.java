/*
 * Shows the appraisal after a level ends and decides where play goes next. setResult stores level,
 * rank and score in statics, and the constructor's init then loads sprites from "/appraise.pak"
 * and paints a fixed background, so setResult has to run before the screen is built. Each frame
 * update copies nextState into state and handles keys. Rank -1 lets the player pick between two
 * options. Any other rank moves to REENTERING, which can open a high-score entry, advances the
 * stored level and saves. paint blits the prepared background and overlays the option cursor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AppraisalScreen implements Scene, ScreenMetrics {
	/** 背景图。*/
	private Image background;
	/** 通关评定画面图元集。 */
	private SpriteSet titleSprites;
	/** 通关评定对话框图元。 */
	private SpriteSet frameSprites;
	/** 评定结果的图元。 */
	private SpriteSet rankSprites;
	/** 选项及光标图元。 */
	private SpriteSet optionSprites;
	/** 方向键按住时间。 */
	private int heldKeys = 0, heldFrames = 0;
	/** 选项光标。 */
	private int optionIndex = 0;
	/** 当前关卡、评定等级和本关成绩。 */
	private static int level, rank, score;
	/** 是否需要登记最高分。 */
	private static boolean recordHighScore;
	/** 状态、下一状态。 */
	private static final int PRESENTING = 0, CONFIRMING = 1, REENTERING = 2;
	/**
	 * update copies nextState into state at the top of each frame, so a state chosen during one
	 * frame takes effect on the next.
	 */
	private byte state = 0, nextState = 0;
	/** 选项列的右边界。 */
	private static final int RIGHT_EDGE = WIDTH - 4;
	/** 第一个选项的Y。 */
	private static final int OPTION_Y = HEIGHT - 44;

	public AppraisalScreen() {
		init();
	}

	/** 设置成绩参数。 */
	public static void setResult(int level, int rank, int score, boolean recordHighScore) {
		AppraisalScreen.level = level;
		AppraisalScreen.rank = rank;
		AppraisalScreen.score = score;
		AppraisalScreen.recordHighScore = recordHighScore;

	}

	/** 初始化。 */
	public final void init() {
		// 开始资源装载。
		GameEngine.startLoading();
		// loadStep is raised in stages (5, 20, 80, 100) as each loading phase finishes.
		GameRes.loadStep = 5;
		// 重置按键状态和光标。
		this.heldKeys = this.heldFrames = 0;
		this.optionIndex = 0;
		GameRes.loadStep = 20;
		this.loadResources();
		GameRes.loadStep = 80;
		this.buildBackground();
		GameRes.loadStep = 100;
	}

	/** 装载资源。 */
	private final void loadResources() {
		// All sprites come from one pak between openPak and closePak: 0 and 1 for the frame, 2 for
		// the title, one rank sprite, and 7 to 9 for the options.
		GameRes.openPak("/appraise.pak");
		this.frameSprites = new SpriteSet();
		for (int i = 0; i < 2; i++) {
			this.frameSprites.add(GameRes.loadSprite(0 + i));
		}
		this.titleSprites = new SpriteSet();
		this.titleSprites.add(GameRes.loadSprite(2));
		this.rankSprites = new SpriteSet();
		// The rank picks the sprite: rank -1 loads sprite 3, rank 0 sprite 4, rank 2 sprite 6.
		this.rankSprites.add(GameRes.loadSprite(3 + rank + 1));
		// optionSprites is only created for rank -1, and every later use sits behind the same rank
		// check.
		if (rank == -1) {
			// 两个选项图标和一个光标。
			this.optionSprites = new SpriteSet();
			for (int i = 0; i < 3; ++i) {
				this.optionSprites.add(GameRes.loadSprite(7 + i));
			}
		}
		GameRes.closePak();
	}

	/** 准备背景图。 */
	private final void buildBackground() {
		// 绘制到背景图上。
		this.background = GameRes.createImage(GameRes.width, GameRes.height);
		Graphics g = this.background.getGraphics();
		// 填充整个背景。
		g.setColor(0xffffffff);
		g.fillRect(0, 0, GameRes.width, GameRes.height);
		// 绘制界面框。
		GameRes.drawRegion(g, this.frameSprites.image(0), 0, 0, this.background.getWidth() >> 1, this.background.getHeight(), 0,
				Graphics.TOP | Graphics.RIGHT);
		// Frame image 0 fills the left and right halves of the background, drawn with transform
		// arguments 0 and 2.
		GameRes.drawRegion(g, this.frameSprites.image(0), this.background.getWidth() >> 1, 0, this.background.getWidth() >> 1, this.background
				.getHeight(), 2, Graphics.LEFT | Graphics.TOP);
		// Frame image 1 is drawn four times into one horizontally centred box twice its size, each
		// time with a different transform and corner anchor.
		GameRes.drawRegion(g, this.frameSprites.image(1), (this.background.getWidth() >> 1) - this.frameSprites.width(1), 0,
				this.frameSprites.width(1) << 1, this.frameSprites.height(1) << 1, 2, Graphics.LEFT | Graphics.TOP);
		GameRes.drawRegion(g, this.frameSprites.image(1), (this.background.getWidth() >> 1) - this.frameSprites.width(1), 0,
				this.frameSprites.width(1) << 1, this.frameSprites.height(1) << 1, 0, Graphics.TOP | Graphics.RIGHT);
		GameRes.drawRegion(g, this.frameSprites.image(1), (this.background.getWidth() >> 1) - this.frameSprites.width(1), 0,
				this.frameSprites.width(1) << 1, this.frameSprites.height(1) << 1, 3, Graphics.LEFT
						| Graphics.BOTTOM);
		GameRes.drawRegion(g, this.frameSprites.image(1), (this.background.getWidth() >> 1) - this.frameSprites.width(1), 0,
				this.frameSprites.width(1) << 1, this.frameSprites.height(1) << 1, 1, Graphics.RIGHT
						| Graphics.BOTTOM);
		// 界面的小标题。
		GameRes.drawRegion(g, this.titleSprites.image(0), 0, 0, this.background.getWidth(), this.background.getHeight(), 0,
				Graphics.LEFT | Graphics.BOTTOM);
		// 评定结果。
		GameRes.drawRegion(g, this.rankSprites.image(0), 0, 20, this.background.getWidth(), this.background.getHeight(), 0,
				Graphics.HCENTER | Graphics.TOP);
		// 评级为-1时显示两个选项。
		if (rank == -1) {
			// Options are right-aligned to RIGHT_EDGE, and the second sits one option height plus
			// 5 pixels below the first, the same spacing paint uses for the cursor.
			GameRes.drawRegion(g, this.optionSprites.image(0), RIGHT_EDGE - this.optionSprites.width(0), OPTION_Y,
					this.optionSprites.width(0), this.optionSprites.height(0), 0, Graphics.LEFT | Graphics.VCENTER);
			GameRes.drawRegion(g, this.optionSprites.image(1), RIGHT_EDGE - this.optionSprites.width(1), OPTION_Y
					+ this.optionSprites.height(1) + 5, this.optionSprites.width(1), this.optionSprites.height(1), 0, Graphics.LEFT
					| Graphics.VCENTER);
		}
	}

	/** 每帧更新。 */
	public final void update() {
		// 检查新状态。
		if (this.nextState != -1) {
			this.state = this.nextState;
		}
		int answer;
		// 每状态更新。
		switch (this.state) {
			// Only rank -1 reads direction keys; any other rank just waits for the continue key.
			case PRESENTING:
				// 评级为-1时可选择去向。
				if (rank == -1) {
					// 处理方向键。
					if (0 != (GameEngine.pressedSnapshot & 0x3104)) {
						moveOption(GameEngine.pressedSnapshot);
					}
					int held;
					// Key repeat: a new held mask is remembered and its counter reset, and once
					// the same mask has stayed held for more than five further frames, moveOption
					// runs every frame.
					if (0 != (held = GameEngine.heldSnapshot & 0x3104)) {
						if (this.heldKeys == held) {
							// 长按若干帧后按照一定的频率重复。
							if (++this.heldFrames > 5) {
								moveOption(GameEngine.heldSnapshot);
							}
						} else {
							// 新按键，记住按住的键。
							this.heldKeys = held;
							this.heldFrames = 0;
						}
					}
					// 松开，一切复位。
					if (0 != (GameEngine.releasedSnapshot & 0x3104)) {
						// Releasing resets only the counter, so holding the same keys again
						// restarts the delay.
						this.heldFrames = 0;
					}
					// 是否按了选择键。
					if (GameEngine.isPressed(0x50020)) {
						// 跳转到对应的画面。
						GameEngine.requestScene(this.optionIndex == 0 ? 10 : 2);
					}
				}
				// 评估完毕后，是否按某个键继续。
				else if (GameEngine.isPressed(0x70020)) {
					// 进入结算状态。
					requestState();
				}
				// With rank -1 the select key requests scene 10 for option 0 and scene 2 for
				// option 1; otherwise the continue key leads to REENTERING.
				break;
			// Answer 1 is counted and saved, answer 2 returns to PRESENTING, and the dialog flag
			// is cleared on every frame spent here.
			case CONFIRMING:
				// 获取对话框的状态。
				if ((answer = pollResult()) == 1) {
					// Byte 18 is bumped and saved before leaving this state.
					++GameEngine.byteData[18];
					// LevelSelectScreen reads byte 18 to decide whether starting a level plays a
					// transition first.
					GameEngine.saveState();
					// 未完毕时进入结算状态。
					if (!isDone()) {
						this.nextState = REENTERING;
					}
				}
				// 回到展示状态。
				else if (answer == 2) {
					this.nextState = PRESENTING;
				}
				GameRes.dialogOpen = false;
				break;
			case REENTERING:
				// The next scene is chosen from the level just played, before it advances.
				int id = -1, next = level != 13 ? 10 : 2;
				// 是否需要输入最高分。
				if (recordHighScore) {
					// restartRequested is true only for level 13, and next is scene 2 there and
					// scene 10 otherwise.
					GameEngine.restartRequested = level == 13;
					// The score goes to value slot 15, which openEntry compares against slots 16
					// to 20, with names in string slots 0 to 4.
					GameEngine.setValue(15, score);
					// A non-negative hit index means the score placed, so scene 4 is requested
					// instead of next, while next is handed over as the scene to go to afterwards.
					if (HighScoreScreen.openEntry(false, next, 5, 16, 0, 15, true, false) >= 0) {
						id = 4;
					}
				}
				// 下一关。
				if (level < 13) {
					// Example: finishing level 5 stores 6 in byte 2, and byte 3 rises to 6 only if
					// it was lower; level 13 is not advanced.
					++level;
					// 过关了，设置一下当前关卡，必要时更新最后可选的关卡。
					GameEngine.setByte(2, level);
					if (level > GameEngine.getByte(3)) {
						GameEngine.setByte(3, level);
					}
				}
				GameEngine.saveState();
				if (id == -1) {
					id = next;
				}
				GameEngine.requestScene(id);
				break;
		}
	}

	/** 移动选项光标，需处理循环变换。 */
	private void moveOption(int keys) {
		// 向前。
		if (0 != (keys & 0x1004)) {
			// This adds 1, so with two options and the modulo below both directions toggle the
			// cursor: 0 goes to 1 and 1 goes to 0.
			this.optionIndex += 2 - 1;
		}
		// 向后。
		else if (0 != (keys & 0x2100)) {
			++this.optionIndex;
		} else {
			return;
		}
		// 在两个选项间循环。
		this.optionIndex %= 2;
	}

	/** 进入结算状态。 */
	private void requestState() {
		this.nextState = REENTERING;
	}

	/** 每帧绘制。 */
	public final void paint(Graphics g) {
		// 根据每种状态绘制。
		switch (this.state) {
			case PRESENTING:
				// 绘制背景。
				g.drawImage(this.background, originX, originY, Graphics.LEFT | Graphics.TOP);
				// 评级为-1时绘制选项光标。
				if (rank == -1) {
					// The cursor sits left of the selected option with a 2-pixel gap, at row
					// offset optionIndex times (option height + 5), matching buildBackground.
					GameRes.drawRegion(g, this.optionSprites.image(2), originX + RIGHT_EDGE - this.optionSprites.width(optionIndex)
							- this.optionSprites.width(2) - 2, originY + OPTION_Y + optionIndex * (this.optionSprites.height(optionIndex) + 5),
							this.optionSprites.width(optionIndex), this.optionSprites.height(optionIndex), 0, Graphics.LEFT | Graphics.VCENTER);
				}
				break;
			// In CONFIRMING the screen shows two white panels sized by the dialog dimensions
			// instead of the background.
			case CONFIRMING:
				GameRes.drawPanel(g, 0, 0, GameRes.dialogWidth, GameRes.dialogHeight, 0xffffffff);
				GameRes.drawBorderedPanel(g, 1, 1, GameRes.dialogWidth - 2, GameRes.dialogHeight - 2, 1, 0xffffffff);
				break;
		}
	}

	/** 暂停通知。 */
	public final void hideNotify() {}

	/** 恢复通知。 */
	public final void showNotify() {}

	/** 设置模式，此画面不使用。 */
	public final void setMode(int mode) {}

	/** 是否完毕。 */
	private static boolean isDone() {
		return false;
	}

	/** 提问。 */
	private static int pollResult() {
		return 0;
	}
}
