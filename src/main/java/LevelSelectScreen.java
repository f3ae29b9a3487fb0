/*
 * Lets the player pick a level from a five-row list that scrolls with the selection. init reads
 * the current level from GameEngine byte 2 and the highest reachable one from byte 3, which
 * AppraisalScreen advances after a level. Each row shows value 1 + index and byte 4 + index.
 * Confirming starts the game scene either at once or after a Transition, depending on
 * byteData[18]. While a transition runs, update only advances it and paint only draws it over
 * black.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelectScreen implements Scene, ScreenMetrics {
	/** 过场动作类型 0=开始游戏。 */
	private static final byte ACTION_START = 0;
	/** 背景图。*/
	private Image background;
	/** 题目界面图元集。 */
	private SpriteSet selectSprites;
	/** 关卡序号图元集。 */
	private SpriteSet indexSprites;
	/** 成绩数字图元集。 */
	private SpriteSet scoreSprites;
	/** 帐户图元集。 */
	private SpriteSet accountSprites;
	/** 方向键按住时间。 */
	private int heldKeys = 0, heldFrames = 0;
	/** 在列表中的起始序号。 */
	public int scrollTop = 0;
	/** 当前选中序号。 */
	public int selected = 0;
	/** 最后可选的序号。 */
	public int lastIndex = 0;
	/** 是否正在加载中。 */
	private boolean loading = false;
	/** 当前过场动作。 */
	private Transition transition;
	/** 等待中的过场动作类型。 */
	private byte pendingAction = -1;
	/** 过场动作的参数。 */
	private int pendingParam;
	/** 颜色表。 */
	private static final int[] ROW_COLORS = { 0xffffddb9, 0xfff0f0f0, 0xffd1ffcb, 0xfff0f0f0, 0xffffcbcb };
	/** 上方栏宽度。 */
	private static final int PANEL_WIDTH = WIDTH;
	/** 题目图标栏的宽度。 */
	private static final int SIDE_WIDTH = (WIDTH - 48 - 2) >> 1;
	/** 列表框的宽度。 */
	private static final int LIST_WIDTH = WIDTH - 4;
	/** 关卡序号的显示坐标和大小。 */
	private static final int NUMBER_X = originX + 2;
	/**
	 * LIST_TOP lies 58 pixels below the origin, the same y at which buildBackground fills its
	 * first row, so text and coloured rows line up.
	 */
	private static final int LIST_TOP = originY + 27 + 21 + 10;
	/**
	 * Five rows share the height left after 71 pixels of margins; for HEIGHT 320, ROW_HEIGHT is
	 * (320 - 71) / 5 = 49.
	 */
	private static final int ROW_HEIGHT = (HEIGHT - 27 - 21 - 10 - 13) / 5;
	/** 成绩的显示坐标和大小。 */
	private static final int SCORE_X = originX + 2;
	private static final int SCORE_TOP = LIST_TOP;
	private static final int SCORE_WIDTH = LIST_WIDTH;
	private static final int SCORE_ROW_HEIGHT = ROW_HEIGHT;
	/** 评级的显示坐标和大小。 */
	private static final int RANK_X = originX + WIDTH - 2 - 32;
	private static final int RANK_TOP = LIST_TOP;
	private static final int RANK_ROW_HEIGHT = ROW_HEIGHT;
	/** 选中条的宽度和高度。 */
	private static final int BAR_WIDTH = WIDTH;
	private static final int BAR_HEIGHT = ROW_HEIGHT;

	public LevelSelectScreen() {
		init();
	}

	/** 初始化。 */
	public final void init() {
		// 开始资源装载。
		GameEngine.startLoading();
		GameRes.loadStep = 5;
		// 重置方向键状态。
		this.heldKeys = this.heldFrames = 0;
		// 重置列表起始位置。
		this.scrollTop = 0;
		// loading is cleared, so the message from a previous start is not shown.
		this.loading = false;
		// 读取当前关卡和最后可选的关卡。
		this.selected = GameEngine.getByte(2);
		this.lastIndex = GameEngine.getByte(3);
		GameRes.loadStep = 20;
		this.loadResources();
		GameRes.loadStep = 80;
		this.buildBackground();
		GameRes.loadStep = 100;
	}

	/** 装载资源。 */
	private final void loadResources() {
		// Sprites are loaded once and kept; later init calls only rebuild the background.
		if (null == this.selectSprites) {
			// 选关界面图元。
			GameRes.openPak("/select.pak");
			this.selectSprites = new SpriteSet();
			// Select sprites 0 to 7, index digits 8 to 17 and score digits 18 to 27 come from one
			// pak, and account sprites 33 to 35 come from "/account.pak".
			for (int i = 0; i < 8; i++) {
				this.selectSprites.add(GameRes.loadSprite(0 + i));
			}
			this.indexSprites = new SpriteSet();
			for (int i = 0; i < 10; i++) {
				this.indexSprites.add(GameRes.loadSprite(8 + i));
			}
			this.scoreSprites = new SpriteSet();
			for (int i = 0; i < 10; i++) {
				this.scoreSprites.add(GameRes.loadSprite(18 + i));
			}
			GameRes.closePak();
			// 帐户图元。
			GameRes.openPak("/account.pak");
			this.accountSprites = new SpriteSet();
			for (int i = 0; i < 3; i++) {
				this.accountSprites.add(GameRes.loadSprite(33 + i));
			}
			GameRes.closePak();
		}
	}

	/** 准备背景图。 */
	private final void buildBackground() {
		// 绘制到背景图上。
		this.background = GameRes.createImage(GameRes.width, GameRes.height);
		Graphics g = this.background.getGraphics();
		// 填充整个背景。
		g.setColor(0xffffffff);
		g.fillRect(0, 0, GameRes.width, GameRes.height);
		// 上方栏。
		GameRes.drawRegion(g, this.selectSprites.image(0), 0, 0, PANEL_WIDTH, 27, 0, Graphics.HCENTER | Graphics.VCENTER);
		// 题目图标栏。
		GameRes.drawTiled(g, this.selectSprites.image(5), 0, 2, SIDE_WIDTH, 23, 0);
		// The two side strips are tiled at mirrored positions, x 0 and WIDTH - SIDE_WIDTH.
		GameRes.drawTiled(g, this.selectSprites.image(5), 0 + WIDTH - SIDE_WIDTH, 2, SIDE_WIDTH, 23, 0);
		// 列表框。
		GameRes.drawRegion(g, this.selectSprites.image(1), 2, 27, LIST_WIDTH, 21, 0, Graphics.LEFT | Graphics.VCENTER);
		GameRes.drawRegion(g, this.selectSprites.image(2), 2, 27, LIST_WIDTH, 21, 0, Graphics.HCENTER | Graphics.VCENTER);
		GameRes.drawRegion(g, this.selectSprites.image(3), 2, 27, LIST_WIDTH, 21, 0, Graphics.RIGHT | Graphics.VCENTER);
		// 交替颜色的行。
		for (int i = 0; i < 5; ++i) {
			// Five fixed coloured rows, one per visible list row; paint draws the selection bar
			// over them.
			g.setColor(ROW_COLORS[i]);
			g.fillRect(0, 58 + BAR_HEIGHT * i, BAR_WIDTH, BAR_HEIGHT);
		}
	}

	/** 每帧更新。 */
	public final void update() {
		// 处理切换过场动作。
		if (this.pendingAction != -1) {
			// A requested action becomes a Transition on the next frame, with pendingParam passed
			// along.
			this.transition = new Transition(this.pendingAction, this.pendingParam);
			this.pendingAction = -1;
		}
		// 是否正在过场中。
		if (null != this.transition) {
			int result;
			// advance returns 0 while running. Any non-zero result ends the transition, but only
			// result 1 for ACTION_START stores the level, saves and requests scene 6.
			if (0 != (result = this.transition.advance())) {
				switch (this.transition.kind) {
					case ACTION_START:
						// 开始游戏。
						if (1 == result) {
							GameEngine.setByte(2, this.selected);
							GameEngine.saveState();
							GameEngine.requestScene(6);
							this.loading = true;
						}
						break;
				}
				this.transition = null;
				GameRes.dialogOpen = false;
			}
			// Input is ignored for as long as a transition exists.
			return;
		}
		// 处理方向键。
		if (0 != (GameEngine.pressedSnapshot & 0x3104)) {
			moveSelection(GameEngine.pressedSnapshot);
		}
		int held;
		// Same repeat scheme as AppraisalScreen: after more than five frames with the same held
		// mask, the move repeats every frame.
		if (0 != (held = GameEngine.heldSnapshot & 0x3104)) {
			if (this.heldKeys == held) {
				// 长按若干帧后按照一定的频率重复。
				if (++this.heldFrames > 5) {
					moveSelection(GameEngine.heldSnapshot);
				}
			} else {
				// 新按键，记住按住的键。
				this.heldKeys = held;
				this.heldFrames = 0;
			}
		}
		// 松开，一切复位。
		if (0 != (GameEngine.releasedSnapshot & 0x3104)) {
			this.heldFrames = 0;
		}
		// 超过了上边界。
		if (this.scrollTop > this.selected) {
			// Keeps the selection inside the five visible rows; selected 7 with scrollTop 0 gives
			// scrollTop 7 - 5 + 1 = 3, showing rows 3 to 7.
			this.scrollTop = this.selected;
		}
		// 超过了下边界。
		else if (this.scrollTop + 5 - 1 < this.selected) {
			this.scrollTop = this.selected - 5 + 1;
		}
		// 确认键。
		int scene;
		if (GameEngine.isPressed(0x50020)) {
			GameEngine.ensureState();
			// 第18项小于0时直接开始。
			if (GameEngine.byteData[18] < 0) {
				// 进入游戏画面。
				GameEngine.setByte(2, this.selected);
				// The direct path saves the chosen level to byte 2 and requests scene 6 without a
				// transition.
				GameEngine.saveState();
				scene = 6;
			} else {
				// 先播放过场动作。
				this.pendingAction = ACTION_START;
				// Returning here skips requestScene; the transition is built on the next update.
				return;
			}
		}
		// 返回键。
		else if (GameEngine.isPressed(0x20000)) {
			scene = 2;
		} else {
			return;
		}
		GameEngine.requestScene(scene);
	}

	/** 移动选择。 */
	private void moveSelection(int keys) {
		// 向前移动。
		if (0 != (keys & 0x1004)) {
			// No wrap: the selection stays between 0 and lastIndex.
			if (this.selected <= 0) {
				return;
			}
			--this.selected;
		} else if (0 != (keys & 0x2100)) {
			if (this.selected >= this.lastIndex) {
				return;
			}
			++this.selected;
		}
	}

	/** 每帧绘制。 */
	public final void paint(Graphics g) {
		if (null != this.transition) {
			GameEngine.fillViewport(g, 0xff000000);
			this.transition.draw(g);
			return;
		}
		// 绘制背景。
		g.drawImage(this.background, originX, originY, Graphics.LEFT | Graphics.TOP);
		// 选中条的闪烁色。
		int i;
		i = GameRes.frame / 4 % 2 == 0 ? GameRes.frame % 4 : 3 - GameRes.frame % 4;
		g.setColor(0xff + (0x17 - 0xff) * i / (4 - 1), 0xff + (0xc6 - 0xff) * i
				/ (4 - 1), 0xff + (0xfe - 0xff) * i / (4 - 1));
		// The bar sits at the selection's row within the window and uses the same blink cycle as
		// HighScoreScreen.
		g.fillRect(originX + 0, originY + 58 + BAR_HEIGHT * (this.selected - this.scrollTop), BAR_WIDTH, BAR_HEIGHT);
		// 逐行绘制关卡序号及其记录。
		for (i = 0; i < 5; i++) {
			// Rows past lastIndex stay empty, and the shown number is 1-based, so index 0 reads
			// "1".
			if (this.scrollTop + i <= this.lastIndex) {
				// 关卡序号，此序号从1开始。
				GameRes.drawText(g, this.indexSprites, '0', 1, (this.scrollTop + i + 1) + "", NUMBER_X, LIST_TOP + ROW_HEIGHT * i, 32,
						ROW_HEIGHT, Graphics.HCENTER | Graphics.VCENTER);
				// 该关最佳成绩。
				if (GameEngine.getValue(1 + this.scrollTop + i) > 0) {
					// The score and byte record appear only for levels whose value is above 0.
					GameRes.drawText(g, this.scoreSprites, '0', 1, GameEngine.getValue(1 + this.scrollTop + i)
							+ "", SCORE_X, SCORE_TOP + SCORE_ROW_HEIGHT * i, SCORE_WIDTH, SCORE_ROW_HEIGHT,
							Graphics.HCENTER | Graphics.VCENTER);
					// 该关的附加记录。
					GameRes.drawText(g, this.accountSprites, '0', 1, GameEngine.getByte(4 + this.scrollTop + i) + "", RANK_X, RANK_TOP
							+ RANK_ROW_HEIGHT * i, 32, RANK_ROW_HEIGHT, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
		// 上下箭头。
		if (this.scrollTop > 0) {
			// The up arrow shows when rows lie above the window.
			GameRes.drawRegion(g, this.selectSprites.image(4), SCORE_X, SCORE_TOP - this.selectSprites.height(4) - 2, SCORE_WIDTH,
					this.selectSprites.height(4) + 2, 0, Graphics.HCENTER | Graphics.VCENTER);
		}
		// The down arrow uses transform 1 and shows when scrollTop + 4 < lastIndex, for example
		// scrollTop 3 with lastIndex 8.
		if (this.scrollTop + 5 - 1 < this.lastIndex) {
			GameRes.drawRegion(g, this.selectSprites.image(4), SCORE_X, SCORE_TOP + SCORE_ROW_HEIGHT * 5, SCORE_WIDTH,
					this.selectSprites.height(4) + 2, 1, Graphics.HCENTER | Graphics.VCENTER);
		}
		// 底部两角的图标。
		GameRes.drawRegion(g, this.selectSprites.image(6), originX, originY, WIDTH, HEIGHT, 0, Graphics.LEFT | Graphics.BOTTOM);
		GameRes.drawRegion(g, this.selectSprites.image(7), originX, originY, WIDTH, HEIGHT, 0, Graphics.RIGHT | Graphics.BOTTOM);
		// 正在加载时显示提示。
		if (this.loading) {
			// loading is only set on the transition path, after scene 6 has been requested.
			GameRes.drawMessage(g, "\u8f7d\u5165\u4e2d...", 0xff0000ff, 0xff222222, 0, GameRes.dialogHeight - 40, GameRes.dialogWidth, 20, 0,
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/** 暂停通知。 */
	public final void hideNotify() {}

	/** 恢复通知。 */
	public final void showNotify() {}

	/** 设置模式，此画面不使用。 */
	public final void setMode(int mode) {}
}
