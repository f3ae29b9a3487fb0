/*
 * Runs the application as a full-screen canvas whose main loop latches key and pointer input into
 * per-frame snapshots, swaps scenes behind animated cover-and-reveal transitions, repaints, and
 * sleeps to hold the frame delay. requestScene and queueMode only queue scene and mode changes;
 * updateScene applies them once the outgoing cover has finished, then starts the incoming reveal.
 * A second thread, started by startLoading, animates a loading bar while enterMenu reports
 * progress through GameRes.loadStep, and paint ends it at 100 percent. Persistent ints, bytes and
 * strings live in static arrays that saveState and loadState serialize in one fixed order. The
 * menu code builds layered backdrops, moves a cursor over per-menu item lists, and animates lists
 * opening and closing with a state machine driven by updateMenu and drawn by drawMenu.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Core engine host module that drives frame loops and shared state.
 */
public final class GameEngine
  extends FullCanvas
  implements Scene, Runnable
{

	

/**
 * Shared input state accumulated during the current update.
 */
	private static int heldKeys = 0;
	/**
	 * Edge flags set by the press and release callbacks since the last latch. latchInput clears
	 * both after copying them, while heldKeys persists until the matching release.
	 */
	private static int pressedKeys = 0;
	private static int releasedKeys = 0;
	private static boolean dragging = false;
	/**
	 * Last pointer coordinates reported by any pointer callback, drags included.
	 */
	private static int pointerX;
	private static int pointerY;
/**
 * Input state latched at the start of scene updates.
 */
	public static int heldSnapshot = 0;
	public static int pressedSnapshot = 0;
	public static int releasedSnapshot = 0;
	public static int pointerXSnapshot;
	public static int pointerYSnapshot;
/**
 * Primary engine instance used for threading and callbacks.
 */
	public static GameEngine instance;

	/**
	 * Active scene. It is null before the first scene is built and during a scene swap, so
	 * requestScene only starts a cover transition when a scene exists.
	 */
	private static Scene scene = null;
	/**
	 * True until the first enterMenu finishes. While it is set, scene builds bump counter 0 and
	 * enterMenu skips the loading bar.
	 */
	private static boolean firstRun = true;
/**
 * Whether the active scene needs a repaint.
 */
	public static boolean repaintNeeded = true;
	/**
	 * Number of transition steps for each transition type 0 to 6, looked up by beginTransition.
	 * Types 5 and 6 need more steps than the bands they draw, because their offset divides by
	 * steps minus the band count.
	 */
	private static final byte[] stepSizes = new byte[] {
	8, 10, 10, 8, 8, 16, 16
	};

	/**
	 * Queued requests. In updateScene a scene swap takes priority over a mode change, and neither
	 * is applied while a transition is still running.
	 */
	private static boolean sceneChangePending = false;
	private static boolean modeChangePending = false;
	public static int sceneId = 0;
	private static int pendingMode = 0;
	/**
	 * Set by setTransitionType(-2), after which beginTransition picks a fresh type for every
	 * transition.
	 */
	private static boolean randomTransitions = false;
/**
 * Whether a scene transition animation is active.
 */
	private static boolean transitioning = false;
	/**
	 * Transition style 0 to 6 as drawn in paint. Type -1 draws nothing and ends on the first
	 * painted frame.
	 */
	private static int transitionType = 5;
	/**
	 * 1 while covering the outgoing screen, 0 while revealing the new one.
	 */
	private static int transitionDirection;
	private static int transitionSteps = 16;
/**
 * Step size for transition progress updates.
 */
	private static int transitionStep = 1;
	/**
	 * Opaque black. The fade style keeps only its RGB part and supplies its own alpha.
	 */
	private static int transitionColor = 0xFF000000;
	/**
	 * Advances by transitionStep on every painted transition frame, from 0 up to transitionSteps,
	 * so transition length is counted in repaints.
	 */
	private static int transitionProgress;
/**
 * Whether the loading overlay is active.
 */
	private static boolean loadingActive = false;
	/**
	 * Percentage shown by the loading bar. run eases it toward GameRes.loadStep, and paint ends
	 * loading once it reaches 100.
	 */
	private static int loadingPercent = 0;
/**
 * Position of the blinking hint on the root menu.
 */
	private static int hintX;
/**
 * Position of the blinking hint on the root menu.
 */
	private static int hintY;
/**
 * Horizontal position of the menu items.
 */
	private static int menuItemX;
/**
 * Baseline Y position for the menu list.
 */
	private static int menuBaseY;
/**
 * Menu item ids that open each submenu.
 */
	private static byte[] submenuItemIds = new byte[] {
	-1, 0, 6, -2
	};
/**
 * Menu item identifier lists used for navigation and rendering.
 */
	public static byte[][] menuPaths;
/**
 * Current menu identifier.
 */
	private static byte menuMode;
	/**
	 * Item sprites whose frame index equals the item id. Frame 0 also serves as the blinking hint
	 * on the root menu.
	 */
	private static SpriteSet menuItemSprites;
	private static SpriteSet cloudSprites;
	private static Image logoImage;
	private static SpriteSet hiscoreSprites;
	private static SpriteSet accountSprites;
	private static SpriteSet ballSprites;
	/**
	 * Border, header, title and ring frames, in the order enterMenu adds them and the frame index
	 * fields below name them.
	 */
	private static SpriteSet frameSprites;
	/**
	 * Decoded text entries 40 to 45 of the menu pack, held at indices 0 to 5. Dialogs use entries
	 * 0, 1, 3 and 4.
	 */
	private static String[] texts;
/**
 * Background image for the menu scene.
 */
	private static Image menuBackground;
	/**
	 * Off-screen buffer holding the composed menu backdrop. drawBackdrop draws it every frame;
	 * releaseMenu drops it, as does applyMenuState on overlayDirty outside root mode.
	 */
	private static Image bufferImage;
	/**
	 * Scrolling text box for menu states 1, 2, 5 and 6. Each applyMenuState call clears it and
	 * rebuilds it for those states.
	 */
	private static Dialog dialog = null;
	/**
	 * Menu whose items are shown, and the highlighted position within menuPaths[currentMenu].
	 */
	private static byte currentMenu;
	private static byte cursorIndex;
	/**
	 * Destination menu and cursor, kept while the state 4 collapse runs and copied into
	 * currentMenu and cursorIndex when it ends.
	 */
	private static byte targetMenu;
	private static byte targetIndex;
/**
 * Current menu state identifiers.
 */
	public static byte state = 0;
	/**
	 * updateMenu moves state to nextState at the start of its next call and runs applyMenuState,
	 * so a state change takes effect one update later.
	 */
	public static byte nextState = 0;
	/**
	 * Set by option actions so the changed bytes are saved once, on leaving the submenu, rather
	 * than on each choice.
	 */
	private static boolean settingsChanged = false;
/**
 * Whether the menu background needs a rebuild.
 */
	public static boolean backgroundDirty = false;
/**
 * Whether the buffered menu image should be released.
 */
	public static boolean overlayDirty = false;
/**
 * When set, the next menu rebuild switches to dialog state 6.
 */
	public static boolean restartRequested = false;
	/**
	 * Vertical gap between listed items. It animates from 0 to 36 when a list opens and back to 0
	 * when it closes.
	 */
	private static int itemSpacing;
	/**
	 * Current and target y of the pendulum cursor. With spacing 36, the target equals the y of the
	 * selected item.
	 */
	private static int scrollY;
	private static int scrollTarget;

	/**
	 * Frame indices into frameSprites, matching the order in which enterMenu adds the images.
	 * firstRingFrame is the first of four ring frames.
	 */
	public static int edgeFrame = 0;
	public static int cornerFrame = 1;
	public static int headerLeftFrame = 2;
	public static int helpTitleFrame = 3;
	public static int aboutTitleFrame = 4;

	public static int headerRightFrame = 6;
	public static int firstRingFrame = 7;
	/**
	 * Resets persistent state to defaults. Only the first 18 byteData entries are zeroed here, so
	 * the rest keep whatever they held. Bytes 0 and 1 get 2 and 1, the same values menu actions 11
	 * and 14 write, and int slots 16 to 20 get descending values.
	 */
	private static void setDefaults()
	{
		for(int index = 0; index < counters.length; ++index) {
			counters[index] = 0;
		}

		for(int index = 0; index < byteData.length; ++index) {
			if(index < 18) {
				byteData[index] = 0;
			}
		}

		for(int index = 0; index < strings.length; ++index) {
			strings[index] = "";
		}

		setByte(0, 2);
		setByte(1, 1);
		setValue(16, 200000);
		setValue(17, 180000);
		setValue(18, 140000);
		setValue(19, 120000);
		setValue(20, 100000);
		setString(0, "SO");
		setString(1, "TO");
		setString(2, "DO");
		setString(3, "GO");
		setString(4, "XO");
		setString(11, "0");
		setString(12, "13000000000");
		setByte(3, 0);
	}

	/**
	 * Reads ints, then bytes, then strings, in the order and counts saveState writes them. A
	 * missing record returns false. A record too short for the current array sizes ends in an
	 * IOException, which also returns false so ensureState rewrites defaults; by then some arrays
	 * may already be partly overwritten.
	 */
	private static boolean loadState()
	{
		byte[] data = GameRes.loadRecord();
		if(data == null) {
			return false;
		} else {
			try {
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));

				int index;
				for(index = 0; index < counters.length; ++index) {
					counters[index] = input.readInt();
				}

				for(index = 0; index < byteData.length; ++index) {
					byteData[index] = input.readByte();
				}

				for(index = 0; index < strings.length; ++index) {
					strings[index] = input.readUTF();
				}

				input.close();
				return true;
			} catch(IOException e) {
				return false;
			}
		}
	}

/**
 * Serialize current persistent state and hand it to storage.
 */
	public static void saveState()
	{
		// The field order must match loadState exactly: 27 ints, then 34 bytes, then 13 UTF
		// strings. shortData is not written.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(buffer);

		try {
			int index;
			for(index = 0; index < counters.length; ++index) {
				output.writeInt(counters[index]);
			}

			for(index = 0; index < byteData.length; ++index) {
				output.writeByte(byteData[index]);
			}

			for(index = 0; index < strings.length; ++index) {
				output.writeUTF(strings[index]);
			}

			output.close();
			byte[] data = buffer.toByteArray();
			buffer.close();
			// The record is handed to storage only if every write succeeded. Any IOException skips
			// the save without notice.
			GameRes.saveRecord(data);
		} catch(IOException e) {
		}
	}

/**
 * Ensure saved state is present, resetting and saving if needed.
 */
	public static void ensureState()
	{
		if(!loadState()) {
			// Defaults are saved at once so the next load finds a complete record.
			setDefaults();
			saveState();
		}
	}

/**
 * Convenience wrapper for {@link #saveState()}.
 */
	private static void persist()
	{
		saveState();
	}

/* Int values slot */
	private static int[] counters = new int[27];
/* Short values slot */
	public static short[] shortData = new short[0];
/* Byte values slot  */
	public static byte[] byteData = new byte[34];
/* String values slot  */
	public static String[] strings = new String[13];

/**
 * Read an integer value from persistent state.
 */
	public static int getValue(int index)
	{
		return counters[index];
	}

/**
 * Store an integer value in persistent state.
 */
	public static void setValue(int index, int value) {
		counters[index] = value;
	}

/**
 * Read a byte value from persistent state.
 */
	public static byte getByte(int index)
	{
		return byteData[index];
	}

/**
 * Store a byte value in persistent state.
 */
	public static void setByte(int index, int value) {
		byteData[index] = (byte) value;
	}

/**
 * Read a string value from persistent state.
 */
	public static String getString(int index)
	{
		return strings[index];
	}

/**
 * Store a string value in persistent state.
 */
	public static void setString(int index, String value) {
		strings[index] = value;
	}

	
	/**
	 * Maps a key code to one bit flag so several keys can be tracked in one int. Some codes share
	 * a flag; for example -4 and 5 both give 32768, and digit codes 48 to 57 give 1 up to 512.
	 * Code -8 yields two bits at once. Unlisted codes give Integer.MIN_VALUE, the sign bit, so
	 * they match a mask of -1 but no listed flag.
	 */
	private static final int keyToFlag(int keyCode) {
		switch(keyCode) {
		case -50:
			return 4194304;
		case -23:
		case 23:
			return 8388608;
		case -22:
		case -7:
		case 22:
			return 131072;
		case -21:
		case -6:
		case 21:
			return 65536;
		case -20:
		case -5:
		case 20:
			return 262144;
		case -12:
			return 16777216;
		case -11:
			return 1048576;
		case -10:
		case 10:
			return 524288;
		case -9:
			return 33554432;
		case -8:
			return 69206016;
		case -4:
		case 5:
			return 32768;
		case -3:
		case 2:
			return 16384;
		case -2:
		case 6:
			return 8192;
		case -1:
		case 1:
			return 4096;
		case 35:
			return 1024;
		case 42:
			return 2048;
		case 48:
			return 1;
		case 49:
			return 2;
		case 50:
			return 4;
		case 51:
			return 8;
		case 52:
			return 16;
		case 53:
			return 32;
		case 54:
			return 64;
		case 55:
			return 128;
		case 56:
			return 256;
		case 57:
			return 512;
		default:
			return Integer.MIN_VALUE;
		}
	}

	public final void keyPressed(int keyCode)
	{
		int flag = keyToFlag(keyCode);
		// A press sets both the edge flag and the held flag. The edge flag stays until the next
		// latch even if the key is released first, so a short tap is not lost.
		pressedKeys |= flag;
		heldKeys |= flag;
	}

	public final void keyReleased(int keyCode)
	{
		int flag = keyToFlag(keyCode);
		releasedKeys |= flag;
		// Only the held bit is cleared. The release edge is kept for the next latch.
		heldKeys &= ~flag;
	}

	public final void pointerPressed(int x, int y) {
		// The pointer has its own bit, 0x8000000, which no key code maps to, so scenes test
		// touches with the same masks as keys.
		pressedKeys |= 0x8000000;
		heldKeys |= 0x8000000;
		dragging = false;
		pointerX = x;
		pointerY = y;
	}

	public final void pointerReleased(int x, int y)
	{
		releasedKeys |= 0x8000000;
		// 0xF7FFFFFF is the complement of the pointer bit, so only that bit leaves heldKeys.
		heldKeys &= 0xF7FFFFFF;
		dragging = false;
		pointerX = x;
		pointerY = y;
	}

	public final void pointerDragged(int x, int y) {
		dragging = true;
		pointerX = x;
		pointerY = y;
	}

/**
 * Copy live input into the snapshot used by scenes.
 */
	private static final void latchInput()
	{
		// Called once per frame before scene.update. Edge flags are cleared after copying, so a
		// press is seen in exactly one frame while held flags carry over.
		pressedSnapshot = pressedKeys;
		heldSnapshot = heldKeys;
		releasedSnapshot = releasedKeys;
		pointerXSnapshot = pointerX;
		pointerYSnapshot = pointerY;
		pressedKeys = 0;
		releasedKeys = 0;
	}

/**
 * Clear all input state and snapshots.
 */
	private static void clearInput()
	{
		// Used during transitions, while loading and when the canvas is shown again, so input
		// given while the scene cannot react is dropped rather than replayed later.
		pressedKeys = 0;
		heldKeys = 0;
		releasedKeys = 0;
		dragging = false;
		pressedSnapshot = 0;
		heldSnapshot = 0;
		releasedSnapshot = 0;
	}

/**
 * Check whether an input flag was pressed in the last snapshot.
 */
	public static final boolean isPressed(int mask)
	{
		return (pressedSnapshot & mask) != 0;
	}
/**
 * Check whether an input flag is held in the last snapshot.
 */
	public static final boolean isHeld(int mask)
	{
		return (heldSnapshot & mask) != 0;
	}


	/**
	 * Fills the view rectangle from GameRes with a single color passed straight to setColor.
	 */
	public static final void fillViewport(Graphics graphics, int color)
	{
		graphics.setColor(color);
		graphics.fillRect(GameRes.viewX, GameRes.viewY, GameRes.viewWidth, GameRes.viewHeight);
	}

	private static void clipViewport(Graphics graphics) {
		graphics.setClip(GameRes.viewX, GameRes.viewY, GameRes.viewWidth, GameRes.viewHeight);
	}

	public GameEngine()
	{
		init();
	}

/**
 * Bumps counter 0 on each scene build other than scene 1 while firstRun is still true; after the
 * first enterMenu nothing is counted. ensureState first makes sure a record exists to update.
 */
private static void incrementLaunchCount()
	{
		if(firstRun) {
			ensureState();
			setValue(0, getValue(0) + 1);
			saveState();
		}

	}

	/**
	 * Keeps the largest size reported so far, so a smaller report never shrinks the screen. The
	 * view is then set to the full screen, which makes both centering offsets 0; for example, 240
	 * by 320 gives viewX and viewY of 0.
	 */
	public final synchronized void sizeChanged(int width, int height)
	{
		GameRes.screenWidth = Math.max(GameRes.screenWidth, width);
		GameRes.screenHeight = Math.max(GameRes.screenHeight, height);
		GameRes.viewWidth = GameRes.screenWidth;
		GameRes.viewHeight = GameRes.screenHeight;
		GameRes.viewX = GameRes.screenWidth - GameRes.viewWidth >> 1;
		GameRes.viewY = GameRes.screenHeight - GameRes.viewHeight >> 1;
	}

	public final void setMode(int mode)
	{
	}

	/**
	 * Registers this canvas as the shared instance and queues scene 1. With no scene active yet,
	 * no cover runs, and updateScene builds the scene on the first frame.
	 */
	public final void init()
	{
		instance = this;
		requestScene(1);
	}

/**
 * Run the main loop for scene updates and rendering.
 */
	public final void update()
	{
		// The canvas is shown full-screen before the loop so that getWidth and getHeight report
		// the full area to sizeChanged.
		Display.getDisplay(GameRes.midlet).setCurrent(this);
		this.setFullScreenMode(true);
		sizeChanged(this.getWidth(), this.getHeight());

		try {
			while(!GameRes.exitRequested) {
				long frameStart = System.currentTimeMillis();
				updateScene();
				// Input arriving while a transition or loading runs is discarded instead of
				// latched.
				if(transitioning || loadingActive) {
					clearInput();
				} else {
					latchInput();
				}

				// The scene is frozen while its screen is being covered and while loading runs,
				// but keeps updating during the reveal.
				if((!transitioning || transitionDirection != 1) && !loadingActive) {
					scene.update();
				}

				// serviceRepaints makes paint finish before the frame time is measured.
				// Transitions always repaint because paint advances their progress.
				if(repaintNeeded || transitioning) {
					this.repaint();
					this.serviceRepaints();
				}

				GameRes.frame += 1;
				long elapsed;
				// Sleeps off the rest of frameDelay; with 66 ms and a 20 ms frame it sleeps 46 ms.
				// A frame over budget only yields.
				if((elapsed = System.currentTimeMillis() - frameStart) < GameRes.frameDelay) {
					Thread.sleep(GameRes.frameDelay - elapsed);
				} else {
					Thread.yield();
				}
			}
		} catch(Exception e) {
		}

	}

	/**
	 * -2 turns on a random type for each transition. Any other value fixes the type, and -1 makes
	 * transitions end at once.
	 */
	public static final void setTransitionType(int type)
	{
		randomTransitions = type == -2;
		transitionType = type;
	}

	/**
	 * Does nothing while a transition runs, so a queued change waits until the cover is fully
	 * drawn. A scene swap frees resources and menu data, builds the scene for sceneId and starts
	 * the reveal. An unknown id, such as 0 from menu action 7, saves state and ends the main loop
	 * instead.
	 */
	private static final void updateScene() {
		if(!transitioning) {
			int direction;
			if(sceneChangePending) {
				GameRes.releaseResources();
				releaseMenu();
				sceneChangePending = false;
				scene = null;
				// Each new scene starts at the default 66 ms frame delay and with a full repaint.
				GameRes.frameDelay = 66;
				repaintNeeded = true;
				if(sceneId != 1) {
					incrementLaunchCount();
				}

				switch(sceneId) {
				case 1:
					scene = new TitleScreen();
					break;
				case 2:
					scene = new EngineScreen();
					break;
				case 4:
					scene = new HighScoreScreen();
					break;
				case 6:
					scene = new PlayScreen();
					break;
				case 10:
					scene = new LevelSelectScreen();
					break;
				case 11:
					scene = new AppraisalScreen();
					break;
				default:
					persist();
					GameRes.exitRequested = true;
					// Keeping transitioning set makes the loop skip scene.update on the now null
					// scene, as long as the cover direction set by requestScene is still in place.
					transitioning = true;
					return;
				}

				direction = 0;
			} else {
				if(!modeChangePending) {
					return;
				}

				modeChangePending = false;
				GameRes.frameDelay = 66;
				repaintNeeded = true;
				// The same scene is kept. It gets the queued mode via setMode and is restarted
				// under the incoming transition.
				scene.setMode(pendingMode);
				scene.init();
				direction = 0;
			}

			beginTransition(direction);
		}
	}

/**
 * Request a new scene, starting a transition if a scene is active.
 */
	public static final void requestScene(int id)
	{
		// The swap itself waits for updateScene. With an active scene a cover transition runs
		// first; without one, the new scene is built on the next frame.
		sceneChangePending = true;
		sceneId = id;
		if(scene != null) {
			beginTransition(1);
		}

	}

/**
 * Queue a mode change on the current scene and start a transition.
 */
	public static final void queueMode(int mode)
	{
		// The mode is applied only after the cover finishes. A second call before then overwrites
		// pendingMode.
		modeChangePending = true;
		pendingMode = mode;
		beginTransition(1);
	}

	/**
	 * Restarts progress at 0. Type -1 keeps the previous step count, which has no effect because
	 * paint ends that type at once.
	 */
	private static final void beginTransition(int direction)
	{
		transitionDirection = direction;
		transitioning = true;
		transitionProgress = 0;
		if(randomTransitions) {
			transitionType = GameRes.randomInt(0, 6);
		}

		if(transitionType != -1) {
			transitionSteps = stepSizes[transitionType];
		}

	}

	/**
	 * Runs run on a new thread so the bar keeps animating while the caller loads resources.
	 * loadStep is reset so the bar starts empty, and one paint is forced to show it at once.
	 */
	public static void startLoading()
	{
		GameRes.loadStep = 0;
		loadingPercent = 0;
		loadingActive = true;
		(new Thread(instance)).start();
		instance.repaint();
		instance.serviceRepaints();
	}

	/**
	 * The outer bar is four fifths of the view width, 7 pixels high and centered. The inner bar is
	 * 5 pixels high and 2 pixels narrower when full; a 240 pixel view gives a 192 pixel bar and a
	 * 95 pixel fill at 50 percent.
	 */
	private static void drawLoadingBar(Graphics graphics)
	{
		int barWidth = GameRes.viewWidth * 4 / 5;
		GameRes.fillRect(graphics, GameRes.viewX + (GameRes.viewWidth - barWidth >> 1), GameRes.viewY + (GameRes.viewHeight - 7 >> 1), barWidth, 7, 0xFF1EC2FF);
		GameRes.fillRect(graphics, GameRes.viewX + (GameRes.viewWidth - (barWidth - 2) >> 1), GameRes.viewY + (GameRes.viewHeight - 5 >> 1), loadingPercent * (barWidth - 2) / 100, 5, 0xFF083AFF);
	}

	/**
	 * Loops until paint clears loadingActive after drawing 100 percent, so the thread ends only
	 * once the full bar has been shown. Each tick sleeps at least 1 ms.
	 */
	public final void run()
	{
		long frameStart = System.currentTimeMillis();

		while(loadingActive) {
			// This eases the shown percentage toward loadStep by a quarter of the gap each
			// tick, and by at least 1. For example, shown 30 with target 70 advances by 10. The
			// clamp keeps it from passing the target.
			loadingPercent += Math.max(1, GameRes.loadStep - loadingPercent >> 2);
			if(loadingPercent > GameRes.loadStep) {
				loadingPercent = GameRes.loadStep;
			}

			this.repaint();
			this.serviceRepaints();

			try {
				long elapsed = System.currentTimeMillis() - frameStart;
				Thread.sleep(Math.max(1L, GameRes.frameDelay - elapsed));
			} catch(InterruptedException e) {
			}

			frameStart = System.currentTimeMillis();
		}

	}

/**
 * Render the current scene and any active transition overlays.
 */
	public final void paint(Graphics graphics)
	{
		// Paints black bands above and below the view, and beside it when the view is also
		// narrower, so the area outside the centered view is cleared.
		if(GameRes.viewHeight < GameRes.screenHeight) {
			graphics.setClip(0, 0, GameRes.screenWidth, GameRes.screenHeight);
			graphics.setColor(0xFF000000);
			int bandHeight = GameRes.screenHeight - GameRes.viewHeight >> 1;
			graphics.fillRect(0, 0, GameRes.screenWidth, bandHeight);
			graphics.fillRect(0, bandHeight + GameRes.viewHeight, GameRes.screenWidth, bandHeight);
			if(GameRes.viewWidth < GameRes.screenWidth) {
				int bandWidth = GameRes.screenWidth - GameRes.viewWidth >> 1;
				graphics.fillRect(0, bandHeight, bandWidth, GameRes.viewHeight);
				graphics.fillRect(bandWidth + GameRes.viewWidth, bandHeight, bandWidth, GameRes.viewHeight);
			}
		}

		clipViewport(graphics);
		if(loadingActive) {
			drawLoadingBar(graphics);
			// Loading ends only after a frame at 100 percent has been drawn; the main loop then
			// resumes scene updates.
			if(loadingPercent >= 100) {
				loadingActive = false;
			}

		} else {
			// The scene is painted only while repaintNeeded is set, and any transition overlay is
			// drawn on top of it.
			if(scene != null && repaintNeeded) {
				scene.paint(graphics);
			}

			if(transitioning) {
				if(transitionDirection == 1) {
					// Once covering starts, the scene is no longer painted for the rest of the
					// cover. updateScene sets repaintNeeded again when it applies the new scene or
					// mode.
					repaintNeeded = false;
				}

				int extent;
				int span;
				int index;
				switch(transitionType) {
				// Grid of 16 pixel cells, each holding a centered square of side extent. Covering
				// with 8 steps at progress 2 gives extent 4 and an inset of 6; revealing counts
				// down instead.
				case 0:
					if(transitionDirection == 0) {
						extent = 16 * (transitionSteps - transitionProgress) / transitionSteps;
					} else {
						extent = 16 * transitionProgress / transitionSteps;
					}

					span = 16 - extent;

					for(index = GameRes.screenHeight / 16; index >= 0; --index) {
						for(int column = GameRes.screenWidth / 16; column >= 0; --column) {
							GameRes.fillRect(graphics, column * 16 + span / 2, index * 16 + span / 2, extent, extent, transitionColor);
						}
					}
					break;
				// Two bars grow from the top and bottom edges, each reaching half the screen
				// height when progress equals the step count.
				case 1:
					if(transitionDirection == 0) {
						extent = GameRes.screenHeight * (transitionSteps - transitionProgress) / (transitionSteps << 1);
					} else {
						extent = GameRes.screenHeight * transitionProgress / (transitionSteps << 1);
					}

					GameRes.fillRect(graphics, 0, 0, GameRes.screenWidth, extent, transitionColor);
					GameRes.fillRect(graphics, 0, GameRes.screenHeight - extent, GameRes.screenWidth, extent, transitionColor);
					break;
				// Two bars grow from the left and right edges, each reaching half the screen width
				// at the last step.
				case 2:
					if(transitionDirection == 0) {
						extent = GameRes.screenWidth * (transitionSteps - transitionProgress) / (transitionSteps << 1);
					} else {
						extent = GameRes.screenWidth * transitionProgress / (transitionSteps << 1);
					}

					GameRes.fillRect(graphics, 0, 0, extent, GameRes.screenHeight, transitionColor);
					GameRes.fillRect(graphics, GameRes.screenWidth - extent, 0, extent, GameRes.screenHeight, transitionColor);
					break;
				// Fade whose alpha rises from 0 to 255 while covering and falls while revealing,
				// combined with the RGB of transitionColor. With 8 steps, progress 4 gives alpha
				// 127.
				case 3:
					if(transitionDirection == 0) {
						extent = 255 * (transitionSteps - transitionProgress) / transitionSteps;
					} else {
						extent = 255 * transitionProgress / transitionSteps;
					}

					GameRes.fillRect(graphics, 0, 0, GameRes.screenWidth, GameRes.screenHeight, extent << 24 | transitionColor & 0xFFFFFF);
					break;
				// Filled ellipse centered on the screen that grows to 1.5 times the screen width
				// and height, enough to reach the corners as well.
				case 4:
					if(transitionDirection == 0) {
						index = (GameRes.screenWidth * 3) * (transitionSteps - transitionProgress) / (transitionSteps << 1);
						span = GameRes.screenHeight * 3 * (transitionSteps - transitionProgress) / (transitionSteps << 1);
					} else {
						index = GameRes.screenWidth * 3 * transitionProgress / (transitionSteps << 1);
						span = GameRes.screenHeight * 3 * transitionProgress / (transitionSteps << 1);
					}

					graphics.setColor(transitionColor);
					graphics.fillArc(GameRes.screenWidth - index >> 1, GameRes.screenHeight - span >> 1, index, span, 0, 360);
					break;
				// Horizontal bands of screenHeight/10 pixels, drawn span+1 times, with span raised
				// to 11 when the height does not divide by 10. Each band starts growing later than
				// the one above it, by one step per band. For example, a height of 320 with 16
				// steps gives 32 pixel bands and a divisor of 6, so band 0 is full at progress 6
				// and band 10 at 16.
				case 5:
					span = 10;
					if((extent = GameRes.screenHeight / 10) * 10 < GameRes.screenHeight) {
						++span;
					}

					for(index = 0; index <= span; ++index) {
						int offset = extent * (transitionProgress - index) / (transitionSteps - span);
						if(transitionDirection == 0) {
							GameRes.fillRect(graphics, 0, index * extent + offset, GameRes.screenWidth, extent - offset, transitionColor);
						} else {
							GameRes.fillRect(graphics, 0, index * extent, GameRes.screenWidth, offset, transitionColor);
						}
					}
					break;
				// The same staggered bands as type 5, laid out as vertical columns across the
				// width.
				case 6:
					span = 10;
					if((extent = GameRes.screenWidth / 10) * 10 < GameRes.screenWidth) {
						++span;
					}

					for(index = 0; index <= span; ++index) {
						int offset = extent * (transitionProgress - index) / (transitionSteps - span);
						if(transitionDirection == 0) {
							GameRes.fillRect(graphics, index * extent + offset, 0, extent - offset, GameRes.screenHeight, transitionColor);
						} else {
							GameRes.fillRect(graphics, index * extent, 0, offset, GameRes.screenHeight, transitionColor);
						}
					}
					break;
				// Any other type, -1 included, jumps to the end so the transition finishes on this
				// frame.
				default:
					transitionProgress = transitionSteps;
				}

				// The transition ends on the frame drawn with progress equal to the step count, so
				// a cover is fully drawn once before updateScene swaps scenes.
				if(transitionProgress >= transitionSteps) {
					transitioning = false;
				} else {
					transitionProgress += transitionStep;
				}

			}
		}
	}

	/**
	 * Marks the game paused and passes the notice on to the scene.
	 */
	public final void hideNotify()
	{
		GameRes.paused = true;
		if(scene != null) {
			scene.hideNotify();
		}

	}

	/**
	 * Drops input left over from before the canvas was hidden, then lets the scene react.
	 */
	public final void showNotify()
	{
		clearInput();
		if(scene != null) {
			scene.showNotify();
		}

	}

/**
 * Draw the menu backdrop layers into the temporary buffer.
 */
	private static void buildBackdrop()
	{
		// Only root menu mode 0 uses this backdrop; other states compose theirs with
		// buildMenuLayout. It fills the buffer with color -1, then draws image 7 of the menu pack
		// centered and the loaded background anchored to the bottom.
		if(menuMode != 0) {
			return;
		}

		if(null == bufferImage) {
			bufferImage = GameRes.createImage(GameRes.viewWidth, GameRes.viewHeight);
		}

		Graphics graphics;
		GameRes.fillRect(graphics = bufferImage.getGraphics(), 0, 0, GameRes.viewWidth, GameRes.viewHeight, -1);
		GameRes.drawRegion(graphics, GameRes.loadImage("/menu.pak", 7), 0, 0, GameRes.viewWidth, GameRes.viewHeight, 0, Graphics.HCENTER | Graphics.VCENTER);
		GameRes.drawRegion(graphics, menuBackground, 0, 0, GameRes.viewWidth, GameRes.viewHeight, 0, Graphics.HCENTER | Graphics.BOTTOM);
	}

/**
 * Draw a single ring sprite composite at the given position.
 */
	private static void drawRing(Graphics graphics, int ringType, int centerX, int centerY)
	{
		// The ring frames start at firstRingFrame, so ringType 0..3 selects frames 7..10.
		ringType += firstRingFrame;
		// One ring frame is drawn eight times, once plainly and then with transform codes 7, 6, 2,
		// 3, 4, 5 and 1. Each copy is offset by the frame width or height so the copies meet
		// around the center point.
		frameSprites.drawFrame(graphics, ringType, centerX, centerY - frameSprites.height(ringType));
		frameSprites.drawFrameTransformed(graphics, ringType, centerX, centerY - frameSprites.width(ringType), 7);
		frameSprites.drawFrameTransformed(graphics, ringType, centerX - frameSprites.height(ringType), centerY - frameSprites.width(ringType), 6);
		frameSprites.drawFrameTransformed(graphics, ringType, centerX - frameSprites.width(ringType), centerY - frameSprites.height(ringType), 2);
		frameSprites.drawFrameTransformed(graphics, ringType, centerX - frameSprites.width(ringType), centerY, 3);
		frameSprites.drawFrameTransformed(graphics, ringType, centerX - frameSprites.height(ringType), centerY, 4);
		frameSprites.drawFrameTransformed(graphics, ringType, centerX, centerY, 5);
		frameSprites.drawFrameTransformed(graphics, ringType, centerX, centerY, 1);
	}

/**
 * Draw a framed backdrop with randomly scattered rings into the buffer.
 */
	private static void buildMenuLayout(int kind)
	{
		// The buffer is created once at view size and fully repainted on every call.
		if(null == bufferImage) {
			bufferImage = GameRes.createImage(GameRes.viewWidth, GameRes.viewHeight);
		}

		Graphics graphics;
		(graphics = bufferImage.getGraphics()).setColor(0xFFFFFFFF);
		graphics.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
		int[][] rings = new int[GameRes.randomInt(3, 6)][];
		int slot = 0;

		// Place each ring without overlapping earlier ones, giving up after 1024 attempts.
		while(slot < rings.length) {
			int attempts = 0;
			boolean placed;
			do {
				placed = true;
				rings[slot] = new int[] {
						GameRes.randomInt(0, 3), GameRes.randomInt(0, GameRes.viewWidth), GameRes.randomInt(0, GameRes.viewHeight)
				};
				int radius = frameSprites.width(rings[slot][0] + firstRingFrame);

				for(int other = 0; other < slot; ++other) {
					// Earlier slots that never found a spot are null and are ignored.
					if(null == rings[other]) {
						continue;
					}

					int otherRadius = frameSprites.width(rings[other][0] + firstRingFrame);
					// Squared distances are compared to avoid a square root. Two rings clash when
					// their centers are closer than the sum of their frame widths; widths 20 and
					// 30 need centers at least 50 apart, which is 2500 when squared.
					if((rings[slot][1] - rings[other][1]) * (rings[slot][1] - rings[other][1]) + (rings[slot][2] - rings[other][2]) * (rings[slot][2] - rings[other][2]) < (radius + otherRadius) * (radius + otherRadius)) {
						placed = false;
						rings[slot] = null;
						break;
					}
				}

				++attempts;
			} while(!placed && attempts < 1024);

			// After 1024 failed attempts the slot stays null and the next slot is tried.
			++slot;
		}

		for(slot = 0; slot < rings.length; ++slot) {
			if(null != rings[slot]) {
				drawRing(graphics, rings[slot][0], rings[slot][1], rings[slot][2]);
			}
		}

		// The left and right edges are tiled between the corners, using the corner height as
		// margin; the top and bottom use the corner width. Transform codes 0, 2, 5 and 6 turn the
		// same edge strip for each side.
		GameRes.drawTiled(graphics, frameSprites.image(edgeFrame), 0, frameSprites.height(cornerFrame), frameSprites.width(edgeFrame), bufferImage.getHeight() - (frameSprites.height(cornerFrame) << 1), 0);
		GameRes.drawTiled(graphics, frameSprites.image(edgeFrame), bufferImage.getWidth() - frameSprites.width(edgeFrame), frameSprites.height(cornerFrame), frameSprites.width(edgeFrame), bufferImage.getHeight() - (frameSprites.height(cornerFrame) << 1), 2);
		GameRes.drawTiled(graphics, frameSprites.image(edgeFrame), frameSprites.width(cornerFrame), 0, bufferImage.getWidth() - (frameSprites.width(cornerFrame) << 1), frameSprites.width(edgeFrame), 5);
		GameRes.drawTiled(graphics, frameSprites.image(edgeFrame), frameSprites.width(cornerFrame), bufferImage.getHeight() - frameSprites.width(edgeFrame), bufferImage.getWidth() - (frameSprites.width(cornerFrame) << 1), frameSprites.width(edgeFrame), 6);
		// The corner frame is anchored into each of the four buffer corners, each with its own
		// transform.
		frameSprites.drawFrame(graphics, cornerFrame, 0, 0, bufferImage.getWidth(), bufferImage.getHeight(), 0, Graphics.LEFT | Graphics.TOP);
		frameSprites.drawFrame(graphics, cornerFrame, 0, 0, bufferImage.getWidth(), bufferImage.getHeight(), 2, Graphics.TOP | Graphics.RIGHT);
		frameSprites.drawFrame(graphics, cornerFrame, 0, 0, bufferImage.getWidth(), bufferImage.getHeight(), 1, Graphics.LEFT | Graphics.BOTTOM);
		frameSprites.drawFrame(graphics, cornerFrame, 0, 0, bufferImage.getWidth(), bufferImage.getHeight(), 3, Graphics.RIGHT | Graphics.BOTTOM);
		// Kinds 1 and 2 also get header pieces and a title at (10, 15). Kind 5 keeps only the
		// border and rings.
		if(kind == 1 || kind == 2) {
			frameSprites.drawFrame(graphics, headerLeftFrame, 0, 0, bufferImage.getWidth(), bufferImage.getHeight(), 0, Graphics.LEFT | Graphics.TOP);
			frameSprites.drawFrame(graphics, headerRightFrame, 0, 0, bufferImage.getWidth(), bufferImage.getHeight(), 0, Graphics.TOP | Graphics.RIGHT);
		}

		switch(kind) {
		case 1:
			frameSprites.drawFrame(graphics, helpTitleFrame, 10, 15);
			return;
		case 2:
			frameSprites.drawFrame(graphics, aboutTitleFrame, 10, 15);
			return;
		default:
			return;
		}
	}

/**
 * Configure menu layout, sprites, and state for the given menu mode.
 */
	public static void enterMenu(boolean withBackground, int mode)
	{
		// The loading bar is skipped on the first menu entry. loadStep updates are only shown
		// while it runs.
		if(!firstRun) {
			startLoading();
		}

		if(!firstRun) {
			GameRes.loadStep = 5;
		}

		// Mode 0 starts in the idle state 0. Any other mode starts in state 3, so its item list
		// opens at once.
		state = (byte) (mode == 0 ? 0 : 3);
		hintX = GameRes.viewX + (GameRes.viewWidth >> 1);
		hintY = GameRes.viewY + GameRes.viewHeight - 48;
		menuItemX = GameRes.viewX + (GameRes.viewWidth >> 1);
		// The list base sits 18 pixels below the view bottom, so with spacing 36 the last item is
		// centered 18 pixels above the bottom.
		menuBaseY = GameRes.viewY + GameRes.viewHeight + 18;
		itemSpacing = 0;
		scrollY = menuBaseY;
		scrollTarget = menuBaseY;
		nextState = state;
		menuMode = (byte) mode;
		currentMenu = menuMode;
		cursorIndex = 0;
		targetMenu = menuMode;
		targetIndex = 0;
		if(!firstRun) {
			GameRes.loadStep = 10;
		}

		// Each group of loadSprite calls sits between openPak and closePak for the pack it reads
		// from.
		GameRes.openPak("/menu.pak");
		if(withBackground) {
			menuBackground = GameRes.loadSprite(8);
		}

		int index;
		menuItemSprites = new SpriteSet();

		// Sprites 10 to 31 become frames 0 to 21, which are the item ids.
		for(index = 10; index <= 31; ++index) {
			menuItemSprites.add(GameRes.loadSprite(index));
		}

		if(!firstRun) {
			GameRes.loadStep = 30;
		}

		cloudSprites = new SpriteSet();
		cloudSprites.add(GameRes.loadSprite(5));
		logoImage = GameRes.loadSprite(6);
		// Frames 0..6 come from these images. Frames 7..10 (firstRingFrame onward) are the ring frames
		// added next.
		frameSprites = new SpriteSet();
		frameSprites.add(GameRes.loadSprite(38));
		frameSprites.add(GameRes.loadSprite(37));
		frameSprites.add(GameRes.loadSprite(36));
		frameSprites.add(GameRes.loadSprite(9));
		frameSprites.add(GameRes.loadSprite(4));
		frameSprites.add(GameRes.loadSprite(32));
		frameSprites.add(GameRes.loadSprite(39));

		for(index = 0; index <= 3; ++index) {
			frameSprites.add(GameRes.loadSprite(index));
		}

		texts = new String[] {
				GameRes.decodeText(GameRes.getTextData(40)), GameRes.decodeText(GameRes.getTextData(41)), GameRes.decodeText(GameRes.getTextData(42)), GameRes.decodeText(GameRes.getTextData(43)), GameRes.decodeText(GameRes.getTextData(44)), GameRes.decodeText(GameRes.getTextData(45))
		};
		ballSprites = new SpriteSet();

		for(index = 33; index <= 35; ++index) {
			ballSprites.add(GameRes.loadSprite(index));
		}

		GameRes.closePak();
		GameRes.openPak("/highscore.pak");
		hiscoreSprites = new SpriteSet();
		hiscoreSprites.add(GameRes.loadSprite(45));
		hiscoreSprites.add(GameRes.loadSprite(44));
		GameRes.closePak();
		GameRes.openPak("/account.pak");
		accountSprites = new SpriteSet();

		for(index = 21; index <= 30; ++index) {
			accountSprites.add(GameRes.loadSprite(index));
		}

		GameRes.closePak();
		if(!firstRun) {
			GameRes.loadStep = 70;
		}

		// Forces applyMenuState to rebuild the backdrop with the newly loaded images.
		backgroundDirty = true;
		// Menu slots match submenuItemIds one-to-one. Unfilled slots stay null.
		menuPaths = new byte[submenuItemIds.length][];
		loadPathTables();
		if(!firstRun) {
			GameRes.loadStep = 80;
		}

		// Enters the chosen starting state, building any backdrop or dialog it needs.
		applyMenuState();
		if(!firstRun) {
			GameRes.loadStep = 100;
		} else {
			// Clearing firstRun here also stops the counting done in incrementLaunchCount.
			firstRun = false;
		}
	}

	/**
	 * Drops all menu images and tables so a new scene can load its own. updateScene calls it on
	 * every swap, so menu drawing and updating need a fresh enterMenu afterwards.
	 */
	public static void releaseMenu()
	{
		menuBackground = null;
		GameRes.releaseImage(bufferImage);
		bufferImage = null;
		cloudSprites = null;
		logoImage = null;
		hiscoreSprites = null;
		accountSprites = null;
		ballSprites = null;
		frameSprites = null;
		texts = null;
		menuItemSprites = null;
		menuPaths = null;
	}

	/**
	 * Rebuilds item lists for the current menuMode. Root mode fills menus 0, 1 and 2, mode 1 fills
	 * menus 1 and 2, and other modes change nothing. In root mode, menu 1 gains item 2 at the
	 * front when byte 3 is above 0.
	 */
	private static void loadPathTables() {
		switch(menuMode) {
		case 0:
			menuPaths[0] = new byte[] {
					0
			};
			// falls through
		case 1:
			if(menuMode == 0) {
				if(getByte(3) > 0) {
					menuPaths[1] = new byte[] {
							2, 1, 3, 4, 5, 7
					};
				} else {
					menuPaths[1] = new byte[] {
							1, 3, 4, 5, 7
					};
				}

				// Item id -1 equals submenuItemIds[0], so choosing it returns to menu 0.
				menuPaths[1] = GameRes.insertByte(menuPaths[1], menuPaths[1].length - 2, -1);
			} else {
				menuPaths[1] = new byte[] {
						9, 19, 4, 18
				};
			}

			// Menu 2 holds only item 9, which updateMenu treats as a back entry when it is
			// selected.
			menuPaths[2] = new byte[] {
					9
			};
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the effect of a leaf item id. Ids 10 to 13 set option byte 0 to 1, 2, 3 and 0; ids 14
	 * and 15 set byte 1 to 1 and 0 through 15 minus the id. Ids that open submenus never reach
	 * here, and unknown ids do nothing.
	 */
	private static void handleMenuAction(int action)
	{
		switch(action) {
		case 1:
			queueMode(5);
			return;
		case 2:
			requestScene(10);
			return;
		case 3:
			HighScoreScreen.openEntry(false, 2, 5, 16, 0, 15, true, false);
			requestScene(4);
			return;
		case 4:
			queueMode(1);
			return;
		case 5:
			queueMode(2);
			return;
		case 6:
			return;
		case 7:
			// Scene 0 has no case in updateScene, so this saves state and ends the application.
			requestScene(0);
			return;
		case 10:
			setByte(0, 1);
			settingsChanged = true;
			// The item lists are rebuilt from the current state after each option change.
			loadPathTables();
			return;
		case 11:
			setByte(0, 2);
			settingsChanged = true;
			loadPathTables();
			return;
		case 12:
			setByte(0, 3);
			settingsChanged = true;
			loadPathTables();
			return;
		case 13:
			setByte(0, 0);
			settingsChanged = true;
			loadPathTables();
			return;
		case 14:
		case 15:
			setByte(1, 15 - action);
			settingsChanged = true;
			loadPathTables();
			return;
		default:
			return;
		}
	}

	private static void drawBackdrop(Graphics graphics)
	{
		if(bufferImage != null) {
			graphics.drawImage(bufferImage, GameRes.viewX, GameRes.viewY, Graphics.LEFT | Graphics.TOP);
		}

	}

	/**
	 * Draws the cloud frame twice around x, plainly and with transform 2, shifted by a swing in
	 * opposite directions. The swing follows Trig.sin of the frame counter shifted left 11,
	 * multiplied by 6 and shifted right 6.
	 */
	private static void drawPendulum(Graphics graphics, int x, int y)
	{
		int swing;
		swing = Trig.sin(GameRes.frame << 11) * 6 >> 6;
		cloudSprites.drawFrame(graphics, 0, x - 96 - swing, y, 192, 0, 0, Graphics.LEFT | Graphics.VCENTER);
		cloudSprites.drawFrame(graphics, 0, x - 96 + swing, y, 192, 0, 2, Graphics.RIGHT | Graphics.VCENTER);
	}

	private static void drawHint(Graphics graphics, int x, int y)
	{
		// Shows the hint for 7 of every 10 frames, which makes it blink.
		if(GameRes.frame % 10 < 7) {
			menuItemSprites.drawFrame(graphics, 0, x, y, 0, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
		}

	}

	private static void drawMenuItem(Graphics graphics, int itemId, int x, int y)
	{
		menuItemSprites.drawFrame(graphics, itemId, x, y, 0, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Prepares what a newly entered state needs. A pending restart forces dialog state 6 first;
	 * overlayDirty drops the buffer outside root mode so the layout is redrawn; backgroundDirty
	 * redraws the root backdrop. States 1, 2, 5 and 6 then compose a framed layout and a dialog
	 * sized to fit inside the frame.
	 */
	public static final void applyMenuState()
	{
		if(restartRequested) {
			restartRequested = false;
			overlayDirty = true;
			backgroundDirty = false;
			state = 6;
			nextState = state;
		}

		dialog = null;
		if(overlayDirty) {
			overlayDirty = false;
			if(menuMode != 0) {
				GameRes.releaseImage(bufferImage);
				bufferImage = null;
			}
		}

		if(backgroundDirty) {
			backgroundDirty = false;
			buildBackdrop();
		}

		switch(state) {
		case 0:
			return;
		case 1:
			buildMenuLayout(1);
			GameRes.selectFont(8);
			// The dialog height leaves room for the header frame and for the logo that drawMenu
			// draws at the bottom right.
			dialog = new Dialog(0, GameRes.viewWidth - 22, GameRes.viewHeight - 10 - frameSprites.height(headerLeftFrame) - 1 - logoImage.getHeight(), 0xFF000000, 0xFF000000, 0, 0);
			dialog.setText(texts[1]);
			return;
		case 2:
			buildMenuLayout(2);
			GameRes.selectFont(8);
			dialog = new Dialog(2, GameRes.viewWidth - 22, GameRes.viewHeight - 10 - frameSprites.height(headerLeftFrame) - 1 - logoImage.getHeight(), 0xFF000000, 0xFF000000, 0, 0);
			dialog.setText(texts[0]);
			dialog.closeMode = 3;
			return;
		case 3:
			// Opening a submenu aims the cursor at the current item, while the root returns to the
			// base. The list restarts collapsed at spacing 0 so state 3 can expand it.
			scrollTarget = currentMenu != 0 ? menuBaseY - (menuPaths[currentMenu].length - cursorIndex) * 36 : menuBaseY;
			scrollY = menuBaseY;
			itemSpacing = 0;
			return;
		case 4:
			// Closing a list scrolls the cursor back to the base while state 4 shrinks the
			// spacing.
			scrollTarget = menuBaseY;
			return;
		case 5:
		case 6:
			buildMenuLayout(5);
			GameRes.selectFont(8);
			dialog = new Dialog(2, GameRes.viewWidth - 22, GameRes.viewHeight - 22, 0xFF000000, 0xFF000000, 0, 0);
			// Eight newlines separate the two texts inside one dialog text.
			String text = state == 5 ? texts[3] : new StringBuffer().append(texts[4]).append("\n\n\n\n\n\n\n\n").append(texts[0]).toString();
			dialog.setText(text);
			dialog.closeMode = state == 5 ? 6 : 3;
		default:
			return;
		}
	}

	/**
	 * Moves scrollY toward scrollTarget by half the gap, limited to 6 to 50 pixels per call and
	 * never past the target. A gap of 40 moves 20; a gap of 4 moves 6 and stops on the target.
	 */
	private static void animateScroll()
	{
		if(scrollY > scrollTarget) {
			scrollY -= Math.min(Math.max((scrollY - scrollTarget) * 32, 384), 3200) / 64;
			if(scrollY < scrollTarget) {
				scrollY = scrollTarget;
			}
		} else if(scrollY < scrollTarget) {
			scrollY += Math.min(Math.max((scrollTarget - scrollY) * 32, 384), 3200) / 64;
			if(scrollY > scrollTarget) {
				scrollY = scrollTarget;
			}
		}

	}

/**
 * Update menu cursor, animations, and dialog flow.
 */
	public static int updateMenu()
	{
		// Returns -1 for no action, -2 when back is pressed in the menu the mode started in, or
		// the id of an item whose action ran.
		byte result = -1;
		if(state != nextState) {
			state = nextState;
			applyMenuState();
		}

		byte found;
		byte menu;
		byte item;
		switch(state) {
		case 0:
			// Back fires on flag 131072 inside any submenu, or on item 9 with a select flag. Mask
			// 327712 combines the flags of codes -20/-5/20, -21/-6/21 and 53.
			if(currentMenu != 0 && isPressed(131072) || menuPaths[currentMenu][cursorIndex] == 9 && isPressed(327712)) {
				// Option changes made in the submenu are saved once, on leaving it.
				if(settingsChanged) {
					settingsChanged = false;
					saveState();
				}

				if(currentMenu != menuMode) {
					found = 0;

					// Finds the item, in any list, that opens the current menu, so the cursor
					// lands back on it after the collapse.
					for(menu = 0; menu < menuPaths.length; ++menu) {
						if(menuPaths[menu] != null) {
							for(item = 0; item < menuPaths[menu].length; ++item) {
								if(menuPaths[menu][item] == submenuItemIds[currentMenu]) {
									targetMenu = menu;
									targetIndex = item;
									found = 1;
									break;
								}
							}
						}

						if(found != 0) {
									break;
						}
					}

					nextState = 4;
				} else {
					result = -2;
				}
			} else if(isPressed(327712) || currentMenu == 0 && isPressed(-1)) {
				found = 0;

				for(menu = 0; menu < submenuItemIds.length; ++menu) {
					// An item opens a submenu when its id equals submenuItemIds[menu] and that menu
					// has a path table. Otherwise it is treated as an action.
					if(menuPaths[currentMenu][cursorIndex] == submenuItemIds[menu] && menuPaths[menu] != null) {
						targetMenu = menu;
						targetIndex = 0;
						found = 1;
						break;
					}
				}

				if(found != 0) {
					// From a submenu the open list collapses first through state 4. From the root
					// there is no list, so the target is entered at once and expanded.
					if(currentMenu != 0) {
						nextState = 4;
					} else {
						cursorIndex = targetIndex;
						currentMenu = targetMenu;
						nextState = 3;
					}
				} else {
					handleMenuAction(result = menuPaths[currentMenu][cursorIndex]);
				}
			} else if(isPressed(8448)) {
				++cursorIndex;
				if(cursorIndex >= menuPaths[currentMenu].length) {
					cursorIndex = 0;
				}

				// Keeps the selected item under the cursor: with 6 items and cursor 2, the target
				// is 144 pixels above the base.
				scrollTarget = menuBaseY - (menuPaths[currentMenu].length - cursorIndex) * 36;
			} else if(isPressed(4100)) {
				--cursorIndex;
				if(cursorIndex < 0) {
					cursorIndex = (byte) (menuPaths[currentMenu].length - 1);
				}

				scrollTarget = menuBaseY - (menuPaths[currentMenu].length - cursorIndex) * 36;
			}

			animateScroll();
			return result;
		case 1:
		case 2:
			dialog.update();
			// Back closes the dialog by queuing mode 3 and marks both buffers for a rebuild on the
			// next applyMenuState.
			if(isPressed(131072)) {
				queueMode(3);
				overlayDirty = true;
				backgroundDirty = true;
			}

			return result;
		case 3:
			// Opening first grows the spacing by 3 to 10 pixels per call, then scrolls. Spacing 0
			// grows by 10 and spacing 30 by 3.
			if(itemSpacing == 36) {
				if(scrollY != scrollTarget) {
					animateScroll();
				} else {
					nextState = 0;
				}
			} else {
				itemSpacing += Math.min(Math.max((36 - itemSpacing) * 21, 192), 640) / 64;
				if(itemSpacing > 36) {
					itemSpacing = 36;
				}
			}

			return result;
		case 4:
			// Closing shrinks the spacing by 10 per call while scrolling. Only when both have
			// settled is the target menu entered, and it expands again unless it is the root.
			if(itemSpacing == 0 && scrollY == scrollTarget) {
				cursorIndex = targetIndex;
				currentMenu = targetMenu;
				nextState = (byte) (currentMenu != 0 ? 3 : 0);
			} else {
				itemSpacing -= 10;
				if(itemSpacing < 0) {
					itemSpacing = 0;
				}
			}

			animateScroll();
			return result;
		case 5:
			// Confirms when the dialog reports done or on the flag of key code 48. It then zeroes
			// ints 1 to 14 and bytes 2 to 17, saves, and moves to scene 10.
			if(dialog.update() || isPressed(1)) {
				setValue(1, 0);
				setValue(2, 0);
				setValue(3, 0);
				setValue(4, 0);
				setValue(5, 0);
				setValue(6, 0);
				setValue(7, 0);
				setValue(8, 0);
				setValue(9, 0);
				setValue(10, 0);
				setValue(11, 0);
				setValue(12, 0);
				setValue(13, 0);
				setValue(14, 0);
				setByte(2, 0);
				setByte(3, 0);
				setByte(4, 0);
				setByte(5, 0);
				setByte(6, 0);
				setByte(7, 0);
				setByte(8, 0);
				setByte(9, 0);
				setByte(10, 0);
				setByte(11, 0);
				setByte(12, 0);
				setByte(13, 0);
				setByte(14, 0);
				setByte(15, 0);
				setByte(16, 0);
				setByte(17, 0);
				saveState();
				requestScene(10);
				return result;
			}

			return result;
		case 6:
			// State 6 waits only for the dialog to report done, then queues mode 4 and marks the
			// buffers for a rebuild.
			if(dialog.update()) {
				queueMode(4);
				overlayDirty = true;
				backgroundDirty = true;
			}

			return result;
		default:
			return result;
		}
	}

/**
 * Draw menu background, overlay, and dialog layers.
 */
	public static void drawMenu(Graphics graphics)
	{
		// Draws the buffered backdrop, then the layer for the current state. List states get the
		// pendulum plus either the list or the root hint; dialog states get the dialog, and states
		// 1 and 2 also get the logo.
		int item;
		if(bufferImage != null) {
			drawBackdrop(graphics);
		}

		switch(state) {
		case 0:
		case 3:
		case 4:
			drawPendulum(graphics, menuItemX, scrollY);
			if(currentMenu != 0) {
				for(item = 0; item < menuPaths[currentMenu].length; ++item) {
					// Item i sits itemSpacing times its distance from the end above the base, so
					// the list unfolds upward from below the view as the spacing grows.
					drawMenuItem(graphics, menuPaths[currentMenu][item], menuItemX, menuBaseY - itemSpacing * (menuPaths[currentMenu].length - item));
				}
			} else {
				drawHint(graphics, hintX, hintY);
			}
			break;
		case 1:
		case 2:
			dialog.draw(graphics, GameRes.viewX + 11, GameRes.viewY + frameSprites.height(headerLeftFrame) + 1);
			GameRes.drawRegion(graphics, logoImage, GameRes.viewX + 10, GameRes.viewY + 10, GameRes.viewWidth - 20, GameRes.viewHeight - 20, 0, Graphics.RIGHT | Graphics.BOTTOM);
			break;
		case 5:
		case 6:
			// States 5 and 6 draw the dialog 11 pixels inside the frame, which has no header.
			dialog.draw(graphics, GameRes.viewX + 11, GameRes.viewY + 11);
		}

	}
}
