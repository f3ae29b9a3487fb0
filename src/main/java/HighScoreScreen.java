/*
 * Keeps and shows a ranked table of names and values stored in GameEngine's value and string
 * slots. The static openEntry must run first: it stores the table settings in statics and finds
 * where the value in VALUE_SLOT would rank. Construction loads sprites once, and init paints into
 * an off-screen buffer either the name-entry layout (MODE 0, after shifting the table down) or the
 * list (MODE 1). update moves a cursor over a letter grid or waits for a confirm key, and paint
 * blits the buffer and overlays the typed name, the cursor or a blinking row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HighScoreScreen implements Scene {
	// 打字时的字母网格。
	private static final int CONTENT_WIDTH = GameRes.width - 20;
	/**
	 * The letter grid is 7 cells wide out of 8 slots of the content width; for a 240-pixel-wide
	 * screen CONTENT_WIDTH is 220, CELL_WIDTH 27, GRID_WIDTH 189 and GRID_X (240 - 189) >> 1 = 25.
	 */
	private static final int CELL_WIDTH = CONTENT_WIDTH / 8;
	private static final int CELL_HEIGHT = Math.max(21, (GameRes.height - 60 - 58) / 5);
	private static final int GRID_WIDTH = 7 * CELL_WIDTH;
	private static final int GRID_HEIGHT = 4 * CELL_HEIGHT;
	private static final int GRID_X = (GameRes.width - GRID_WIDTH) >> 1;
	/**
	 * GRID_Y centres the four rows between 59 pixels at the top and 58 at the bottom; for a
	 * 320-pixel height CELL_HEIGHT is 40, GRID_HEIGHT 160 and GRID_Y (43 >> 1) + 59 = 80.
	 */
	private static final int GRID_Y = ((GameRes.height - 59 - 58 - GRID_HEIGHT) >> 1) + 59;
	private static final int VALUE_WIDTH = GameRes.width - 67 - 11;
	private static final int NAME_WIDTH = GameRes.width - 67 - 11;
	private static final int BOX_WIDTH = GameRes.width - 22;
	private static final int BOX_HEIGHT = GameRes.height - 12;
	// 排行榜的背景框。
	private static final int ROW_BOX_WIDTH = GameRes.width - 22;
	private static final int ROW_BOX_HEIGHT = GameRes.height - 12;
	// 排行榜的条格子。
	private static final int ROW_WIDTH = GameRes.width - 20;
	/**
	 * At least 24 pixels, and a 320-pixel height gives (320 - 68) / 5 = 50. Row text is placed
	 * with INNER_HEIGHT + 2 and SCORE_HEIGHT + 2, both equal to ROW_HEIGHT, so text pitch matches
	 * the filled rows.
	 */
	private static final int ROW_HEIGHT = Math.max((GameRes.height - 53 - 15) / 5, 24);
	// 颜色表。
	private static final int[] ROW_COLORS = { 0xffffddb9, 0xfff0f0f0, 0xffd1ffcb, 0xfff0f0f0, 0xffffcbcb };
	// 格子内宽度、高度。
	private static final int INNER_WIDTH = ROW_WIDTH - 2;
	private static final int INNER_HEIGHT = ROW_HEIGHT - 2;
	private static final int SCORE_WIDTH = ROW_WIDTH - 2;
	private static final int SCORE_HEIGHT = ROW_HEIGHT - 2;
	// 提示的显示坐标和大小。
	private static final int HINT_WIDTH = GameRes.width - 20;
	private static final int HINT_HEIGHT = GameRes.height - 10;
	// 排行榜参数及按键后的返回场景。
	private static boolean canExit;
	/**
	 * Set only by openEntry. COUNT rows read values from FIRST_SLOT + i and names from SLOT_BASE +
	 * i, VALUE_SLOT holds the value being ranked, and NEXT_SCENE is requested when the screen is
	 * left.
	 */
	private static int NEXT_SCENE;
	private static int COUNT;
	private static int FIRST_SLOT;
	private static int SLOT_BASE;
	private static int VALUE_SLOT;
	private static boolean keepCurrent;
	private static boolean formatAsTime;
	// 击中的序号。
	private static int HIT_INDEX = -1;
	/** 目前画面状态。 */
	private static int MODE = 0;
	/** 对话框。 */
	public Dialog dialog = new Dialog(0, GameRes.width - 22, GameRes.height - 11 - 13, 0xff000000, 0xff000000, 0,
			0);
	/** 字母表列光标位置列、行。 */
	private int cursorCol = 0, cursorRow = 0;
	/** 背景缓冲区、绘图环境。 */
	private Image buffer = null;
	/**
	 * A non-null buffer marks the resources as loaded.
	 */
	private Graphics bufferGraphics = null;
	/** 记录的姓名。 */
	private StringBuffer typedName;
	/** 高分图元集。 */
	private SpriteSet labelSprites;
	/** 高分图元集。 */
	private SpriteSet cursorSprites;
	/** 图元集。 */
	private SpriteSet letterSprites, underlineSprites, digitSprites;
	/** 图元集。 */
	private SpriteSet boxSprites;
	/** 场景图元集。 */
	private SpriteSet titleSprites;

	/** 装载资源。 */
	private void loadResources() {
		// 检查是否已装入。
		if (null != this.buffer) {
			// Later calls keep the sprites already loaded.
			return;
		}
		GameEngine.startLoading();
		GameRes.loadStep = 10;
		// 高分图元资源。
		GameRes.openPak("/highscore.pak");
		// Two paks are read in turn: this one for labels, cursor, letters, underline, boxes,
		// titles and a text table, then "/account.pak" for digits.
		GameRes.loadStep = 40;
		this.labelSprites = new SpriteSet();
		this.labelSprites.add(GameRes.loadSprite(42));
		this.labelSprites.add(GameRes.loadSprite(41));
		this.labelSprites.add(GameRes.loadSprite(38));
		this.labelSprites.add(GameRes.loadSprite(54));
		this.labelSprites.add(GameRes.loadSprite(55));
		this.labelSprites.add(GameRes.loadSprite(51));
		this.labelSprites.add(GameRes.loadSprite(46));
		this.cursorSprites = new SpriteSet();
		this.cursorSprites.add(GameRes.loadSprite(50));
		GameRes.loadStep = 60;
		this.letterSprites = new SpriteSet();
		for (int i = 1; i <= 26; ++i) {
			this.letterSprites.add(GameRes.loadSprite(i));
		}
		this.underlineSprites = new SpriteSet();
		this.underlineSprites.add(GameRes.loadSprite(37));
		GameRes.loadStep = 70;
		this.boxSprites = new SpriteSet();
		this.boxSprites.add(GameRes.loadSprite(45));
		this.boxSprites.add(GameRes.loadSprite(43));
		this.boxSprites.add(GameRes.loadSprite(0));
		this.boxSprites.add(GameRes.loadSprite(47));
		this.boxSprites.add(GameRes.loadSprite(44));
		GameRes.loadStep = 80;
		this.titleSprites = new SpriteSet();
		this.titleSprites.add(GameRes.loadSprite(40));
		this.titleSprites.add(GameRes.loadSprite(49));
		this.titleSprites.add(GameRes.loadSprite(48));
		this.titleSprites.add(GameRes.loadSprite(39));
		this.titleSprites.add(GameRes.loadSprite(52));
		this.titleSprites.add(GameRes.loadSprite(53));
		// 文本。
		GameRes.loadTable(GameRes.decodeText(GameRes.getTextData(56)), '\n');
		GameRes.closePak();
		GameRes.loadStep = 90;
		// 数字提示图元。
		GameRes.openPak("/account.pak");
		this.digitSprites = new SpriteSet();
		// Ten digit sprites, drawn later with '0' as the base character.
		for (int i = 21; i <= 30; ++i) {
			this.digitSprites.add(GameRes.loadSprite(i));
		}
		GameRes.closePak();
		// 背景图。
		this.buffer = GameRes.createImage(GameRes.width, GameRes.height);
		this.bufferGraphics = this.buffer.getGraphics();
		GameRes.loadStep = 100;
	}

	/** 准备一个新排行榜。 */
	public static int openEntry(boolean canExit, int NEXT_SCENE, int COUNT, int FIRST_SLOT, int SLOT_BASE, int VALUE_SLOT,
			boolean keepCurrent, boolean formatAsTime) {
		// 若干排行榜数据。
		MODE = 0;
		// HIT_INDEX is reset here, so a previous hit is cleared before the search.
		HighScoreScreen.canExit = canExit;
		HighScoreScreen.NEXT_SCENE = NEXT_SCENE;
		HighScoreScreen.COUNT = COUNT;
		HighScoreScreen.FIRST_SLOT = FIRST_SLOT;
		HighScoreScreen.SLOT_BASE = SLOT_BASE;
		HighScoreScreen.VALUE_SLOT = VALUE_SLOT;
		HighScoreScreen.keepCurrent = keepCurrent;
		HighScoreScreen.formatAsTime = formatAsTime;
		HIT_INDEX = -1;
		// 需要值，是否超过了最低分。
		if (VALUE_SLOT >= 0) {
			for (int i = 0; i < COUNT; ++i) {
				// The comparison is strict, so a tie does not place. Example: stored values 500,
				// 400, 300, 200, 100 and a value of 350 give HIT_INDEX 2, while a value of 100
				// gives -1. A negative VALUE_SLOT skips the search and returns -1.
				if (GameEngine.getValue(VALUE_SLOT) > GameEngine.getValue(FIRST_SLOT + i)) {
					HIT_INDEX = i;
					break;
				}
			}
		}
		// 返回击中的序号。
		return HIT_INDEX;
	}

	/** 初始化。 */
	public HighScoreScreen() {
		// 文本框为空。
		this.dialog.setText("");
		// 装载资源。
		this.loadResources();
		// 准备显示缓冲区。
		this.init();
	}

	public final void setMode(int mode) {
		// Only MODE changes; the buffer keeps its old content until init runs again.
		MODE = mode;
	}

	/** 准备显示缓冲区。 */
	public final void init() {
		// 准备显示缓冲区。白底。
		this.bufferGraphics.setColor(0xffffffff);
		this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
		// 绘制边框。
		this.titleSprites.drawFrame(this.bufferGraphics, 0, 0, 0, GameRes.width, this.titleSprites.height(0), 0);
		// Border strips: title image 0 across the top, image 1 down both sides with transforms 0
		// and 2, and image 3 in both top corners.
		this.titleSprites.drawFrame(this.bufferGraphics, 1, 0, 0, this.titleSprites.width(1), GameRes.height, 0);
		this.titleSprites.drawFrame(this.bufferGraphics, 1, GameRes.width - this.titleSprites.width(1), 0, this.titleSprites.width(1),
				GameRes.height, 2);
		this.titleSprites.drawFrame(this.bufferGraphics, 3, 0, 0, GameRes.width, GameRes.height, 0, Graphics.TOP | Graphics.LEFT);
		this.titleSprites.drawFrame(this.bufferGraphics, 3, 0, 0, GameRes.width, GameRes.height, 2, Graphics.TOP | Graphics.RIGHT);
		// 绘制若干界面元素。
		switch (MODE) {
			case 0:
				// 判断是否击中。
				if (HIT_INDEX >= 0) {
					// 击中，需要调整现有的情况。（击中的后面挨个儿往后移动）
					for (int i = COUNT - 1; i > HIT_INDEX; --i) {
						// Shifts entries down from the bottom so none is overwritten before it is
						// copied; with COUNT 5 and HIT_INDEX 2, row 4 takes row 3, row 3 takes row
						// 2, and the old row 4 is dropped. The name at HIT_INDEX keeps its old
						// text until a new one is confirmed.
						GameEngine.setValue(FIRST_SLOT + i, GameEngine.getValue(FIRST_SLOT + i - 1));
						GameEngine.setString(SLOT_BASE + i, GameEngine.getString(SLOT_BASE + i - 1));
					}
					// 打好分数。
					GameEngine.setValue(FIRST_SLOT + HIT_INDEX, GameEngine.getValue(VALUE_SLOT));
					// 用户名为空。
					this.typedName = new StringBuffer("");
					// 绘制打字的背景。
					this.labelSprites.drawFrame(this.bufferGraphics, 0, 10, 10, CONTENT_WIDTH, 30, 0, Graphics.LEFT | Graphics.VCENTER);
					// Name and value panels start at x 67, leaving room for the labels to their
					// left.
					this.labelSprites.drawFrame(this.bufferGraphics, 5, 67, 38, NAME_WIDTH, this.labelSprites.height(5), 0);
					this.labelSprites.drawFrame(this.bufferGraphics, 2, 10, 40, CONTENT_WIDTH, 19, 0, Graphics.LEFT | Graphics.BOTTOM);
					this.labelSprites.drawFrame(this.bufferGraphics, 5, 67, 57, VALUE_WIDTH, this.labelSprites.height(5), 0);
					this.labelSprites.drawFrame(this.bufferGraphics, 4, 0, 0, GameRes.width, GameRes.height, 0, Graphics.HCENTER | Graphics.BOTTOM);
					// 最高分的文字。
					String bestText = formatAsTime ? GameRes.formatTime(GameEngine.getValue(VALUE_SLOT)) : GameEngine.getValue(VALUE_SLOT)
							+ "";
					GameRes.drawText(this.bufferGraphics, this.digitSprites, '0', 1, bestText, 67, 40, VALUE_WIDTH, 17, Graphics.HCENTER | Graphics.BOTTOM);
					// 绘制选择字母。
					for (int i = 0; i < 7; ++i) {
						// Letter index is row * 7 + column, so the 28 cells hold 26 letters, and
						// the last two cells (26 and 27) are skipped.
						for (int j = 0; j < 4; ++j) {
							int letter;
							if ((letter = j * 7 + i) >= this.letterSprites.count()) {
								continue;
							}
							this.letterSprites.drawFrame(this.bufferGraphics, letter, GRID_X + i * CELL_WIDTH, GRID_Y + j * CELL_HEIGHT,
									CELL_WIDTH, CELL_HEIGHT, 0, Graphics.HCENTER | Graphics.VCENTER);
						}
					}
					// 绘制控件。
					this.boxSprites.drawFrame(this.bufferGraphics, 0, 11, 11, BOX_WIDTH, BOX_HEIGHT, 0, Graphics.LEFT | Graphics.BOTTOM);
					this.boxSprites.drawFrame(this.bufferGraphics, 1, 11, 11, ROW_BOX_WIDTH, ROW_BOX_HEIGHT, 0, Graphics.RIGHT | Graphics.BOTTOM);
					// With a hit, the name-entry layout stops here; with no hit, MODE is set to 1
					// and control falls through into the list.
					break;
				}
				// 没有击中，直接显示排行榜。
				MODE = 1;
			case 1:
				// 需要时清除本次分数。
				if (MODE == 1 && keepCurrent) {
					// The ranked value slot is zeroed whenever init paints the list with
					// keepCurrent set.
					GameEngine.setValue(VALUE_SLOT, 0);
				}
				// 显示排行榜列表。
				this.labelSprites.drawFrame(this.bufferGraphics, 1, 10, 10, 104, 38, 0, MODE == 1 ? (Graphics.HCENTER | Graphics.VCENTER)
						: Graphics.RIGHT | Graphics.VCENTER);
				this.labelSprites.drawFrame(this.bufferGraphics, 3, 0, 0, GameRes.width, GameRes.height, 0, Graphics.TOP | Graphics.RIGHT);
				this.titleSprites.drawFrame(this.bufferGraphics, 4, 10, 48, GameRes.width - 10 - this.labelSprites.width(3),
						this.titleSprites.height(4), 0);
				this.titleSprites.drawFrame(this.bufferGraphics, 5, 10 - this.titleSprites.width(5), 48);
				// 交替颜色的行。
				for (int i = 0; i < COUNT; ++i) {
					// ROW_COLORS has five entries, so COUNT may not exceed 5.
					this.bufferGraphics.setColor(ROW_COLORS[i]);
					// Row i fills from y 53 + ROW_HEIGHT * i, with the name left-aligned and the
					// value right-aligned in the same row box.
					this.bufferGraphics.fillRect(10, 53 + (ROW_HEIGHT + 0) * i, ROW_WIDTH, ROW_HEIGHT);
					// 总是靠左显示姓名。
					GameRes.drawText(this.bufferGraphics, this.letterSprites, 'A', 1, GameEngine.getString(SLOT_BASE + i), 11, 54
							+ (INNER_HEIGHT + 2) * i, INNER_WIDTH, INNER_HEIGHT, Graphics.LEFT | Graphics.VCENTER);
					// 过关时间靠右显示。
					String text = formatAsTime ? GameRes.formatTime(GameEngine.getValue(FIRST_SLOT + i)) : GameEngine.getValue(FIRST_SLOT + i)
							+ "";
					GameRes.drawText(this.bufferGraphics, this.digitSprites, '0', 1, text, 11, 54 + (SCORE_HEIGHT + 2) * i, SCORE_WIDTH,
							SCORE_HEIGHT, Graphics.RIGHT | Graphics.VCENTER);
				}
				// 绘制控件的边框。
				this.boxSprites.drawFrame(this.bufferGraphics, 2, 10, 10, HINT_WIDTH, HINT_HEIGHT, 0, Graphics.RIGHT | Graphics.BOTTOM);
				break;
		}
	}

	/** 每帧更新。 */
	public final void update() {
		// In MODE 0 at most one key action runs per frame, tested in the order left, right, up,
		// down, add, delete, confirm. The cursor wraps on the 7 × 4 grid. Adding takes letter
		// cursorCol + cursorRow * 7: row 3, column 4 gives 25, 'Z', while cells 26 and 27 add
		// nothing. The name stops at 6 letters.
		switch (MODE) {
			case 0:
				// 光标左移。
				if (GameEngine.isPressed(0x4010)) {
					// 移动光标位置。
					--this.cursorCol;
					if (this.cursorCol < 0) {
						this.cursorCol = 7 - 1;
					}
				}
				// 光标右移。
				else if (GameEngine.isPressed(0x8040)) {
					// 移动光标位置。
					++this.cursorCol;
					if (this.cursorCol >= 7) {
						this.cursorCol = 0;
					}
				}
				// 光标上移。
				else if (GameEngine.isPressed(0x1004)) {
					// 移动光标位置。
					--this.cursorRow;
					if (this.cursorRow < 0) {
						this.cursorRow = 4 - 1;
					}
				}
				// 光标下移。
				else if (GameEngine.isPressed(0x2100)) {
					// 移动光标位置。
					++this.cursorRow;
					if (this.cursorRow >= 4) {
						this.cursorRow = 0;
					}
				}
				// 是否按了中键。
				else if (GameEngine.isPressed(0x440020)) {
					// 在名字上添加字母。
					int letter = this.cursorCol + this.cursorRow * 7;
					// 不能多于最大字符个数。
					if (this.typedName.length() < 6 && letter < 26) {
						// 加上对应的字母。
						this.typedName.append((char) ('A' + letter));
					}
				}
				// 是否按了后退键。
				else if (GameEngine.isPressed(0x220000)) {
					// 退格键，删掉最后一个字格。
					if (0 == this.typedName.length()) {
						// 什么都没写的，填写默认名。
						this.typedName.append("PLAYER");
					} else {
						// 删掉最后一个字格。
						this.typedName.setLength(this.typedName.length() - 1);
					}
				}
				// 按了同意键。
				else if (GameEngine.isPressed(0x10000)) {
					// An empty name is filled with "PLAYER" but nothing is saved yet; a second
					// confirm stores it.
					if (0 == this.typedName.length()) {
						// 什么都没写的，填写默认名。
						this.typedName.append("PLAYER");
					} else {
						// 改变击中的记录字符串。
						GameEngine.setString(SLOT_BASE + HIT_INDEX, this.typedName.toString());
						// The name is written into the hit row and saved before leaving.
						GameEngine.saveState();
						// 是否可以返回主界面。
						if (canExit) {
							// Breaking out leads to requestScene(NEXT_SCENE). Otherwise the list is
							// queued as scene 1.
							break;
						}
						// 下一步进入排行榜。
						GameEngine.queueMode(1);
					}
				}
				// MODE 0 reaches requestScene only through the canExit break.
				return;
			case 1:
				// 是否按了确定。
				if (GameEngine.isPressed(0x20000)) {
					// In MODE 1 only this key leaves; other modes return without action.
					break;
				}
			default:
				return;
		}
		// 返回到指定的画面。
		GameEngine.requestScene(NEXT_SCENE);
	}

	/** 每帧绘制。 */
	public final void paint(Graphics g) {
		// 绘制背景。
		g.drawImage(this.buffer, GameRes.viewX, GameRes.viewY, Graphics.LEFT | Graphics.TOP);
		// 绘制若干界面元素。
		switch (MODE) {
			case 0:
				// 有输入。
				if (this.typedName.length() > 0) {
					// 用图元拼出已输入的姓名。
					GameRes.drawText(g, this.letterSprites, 'A', 1, this.typedName.toString(), GameRes.viewX + 67, GameRes.viewY + 10,
							NAME_WIDTH, 28, Graphics.HCENTER | Graphics.BOTTOM);
				}
				// 没有输入。
				else {
					// An underline stands in for the name while nothing is typed.
					this.underlineSprites.drawFrame(g, 0, GameRes.viewX + 67, GameRes.viewY + 10, NAME_WIDTH, 28, 0, Graphics.HCENTER
							| Graphics.BOTTOM);
				}
				// 绘制字母光标。
				this.cursorSprites.drawFrame(g, GameRes.frame % this.cursorSprites.count(), GameRes.viewX + GRID_X + this.cursorCol
						* CELL_WIDTH, GameRes.viewY + GRID_Y + this.cursorRow * CELL_HEIGHT + 8, CELL_WIDTH, CELL_HEIGHT, 0,
						Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 1:
				// HIT_INDEX is -1 when the value did not place, so no row blinks.
				if (HIT_INDEX >= 0 && HIT_INDEX < COUNT) {
					// 选中条的闪烁色。
					int i;
					// i runs 0, 1, 2, 3, 3, 2, 1, 0 over eight frames, then repeats.
					i = GameRes.frame / 4 % 2 == 0 ? GameRes.frame % 4 : 3 - GameRes.frame % 4;
					// Each channel moves from 0xff toward the target as i rises to 3; for i = 1,
					// red is 255 + (-232) / 3 = 255 - 77 = 178, and at i = 3 the colour is exactly
					// 0x17, 0xc6, 0xfe.
					g.setColor(0xff + (0x17 - 0xff) * i / (4 - 1), 0xff + (0xc6 - 0xff) * i
							/ (4 - 1), 0xff + (0xfe - 0xff) * i / (4 - 1));
					// The fill covers the buffered row, so its name and value are drawn again on
					// top.
					g.fillRect(GameRes.viewX + 10, GameRes.viewY + 53 + (ROW_HEIGHT + 0) * HIT_INDEX, ROW_WIDTH, ROW_HEIGHT);
					// 总是靠左显示姓名。
					GameRes.drawText(g, this.letterSprites, 'A', 1, GameEngine.getString(SLOT_BASE + HIT_INDEX),
							GameRes.viewX + 11, GameRes.viewY + 54 + (INNER_HEIGHT + 2) * HIT_INDEX, INNER_WIDTH, INNER_HEIGHT,
							Graphics.LEFT | Graphics.VCENTER);
					// 过关时间靠右显示。
					String text = formatAsTime ? GameRes.formatTime(GameEngine.getValue(FIRST_SLOT + HIT_INDEX)) : GameEngine
							.getValue(FIRST_SLOT + HIT_INDEX)
							+ "";
					GameRes.drawText(g, this.digitSprites, '0', 1, text, GameRes.viewX + 11, GameRes.viewY + 54
							+ (SCORE_HEIGHT + 2) * HIT_INDEX, SCORE_WIDTH, SCORE_HEIGHT, Graphics.RIGHT | Graphics.VCENTER);
				}
				break;
		}
	}

	/** 暂停通知。 */
	public final void hideNotify() {}

	/** 恢复通知。 */
	public final void showNotify() {}
}
