import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test driver: starts the MIDlet in MicroEmulator's Headless host in this JVM, presses keys as the
 * emulator hands them on, and waits on the main loop's frames. The engine keeps its state in static
 * fields, so every test class runs in a JVM of its own (see the Surefire settings).
 */
public final class GameDriver {
	/** Key codes that the emulator sends. */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

/**
 * Start the game and wait for the title.
 */
	public static void start() throws Exception {
		new Thread() {
			public void run() {
				org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameRes"});
			}
		}.start();
		waitUntil(() -> GameEngine.instance != null);
		waitScene(TitleScreen.class);
	}

/**
 * From the title, enter the menu and open its list.
 */
	public static void openMenu() throws Exception {
		key(SELECT);
		waitState(0);
		key(SELECT);
		waitState(0);
	}

/**
 * From the list with new game under the cursor, let the story go by and wait for the level list.
 */
	public static void newGame() throws Exception {
		key(SELECT);
		waitState(5);
		key(SELECT);
		waitScene(LevelSelectScreen.class);
	}

/**
 * Play the level that is starting: catch the first balls, up to caught, and let the others fall.
 */
	public static PlayScreen play(int caught) throws Exception {
		waitScene(PlayScreen.class);
		PlayScreen play = (PlayScreen) scene();
		// Only the wait between frames is shortened: every frame runs as in the game.
		GameRes.frameDelay = 5;
		int held = 0;
		while (scene() == play) {
			int wanted = 0;
			if (play.ballY >= 0) {
				int offset = play.ballX - play.catcherX;
				if (play.dropped <= caught) {
					wanted = offset < -3 ? LEFT : offset > 3 ? RIGHT : 0;
				} else {
					wanted = play.ballX < ScreenMetrics.WIDTH / 2 ? RIGHT : LEFT;
				}
			}
			if (wanted != held) {
				if (held != 0) {
					GameEngine.instance.keyReleased(held);
				}
				if (wanted != 0) {
					GameEngine.instance.keyPressed(wanted);
				}
				held = wanted;
			}
			Thread.sleep(1);
		}
		if (held != 0) {
			GameEngine.instance.keyReleased(held);
		}
		return play;
	}

/**
 * Press and release a key once the engine takes input again.
 */
	public static void key(int code) throws Exception {
		waitSettled(GameDriver::idle);
		GameEngine.instance.keyPressed(code);
		frames(2);
		GameEngine.instance.keyReleased(code);
		frames(2);
	}

/**
 * Wait for n frames of the main loop.
 */
	private static void frames(int n) throws Exception {
		int end = GameRes.frame + n;
		waitUntil(() -> GameRes.frame >= end);
	}

/**
 * Wait until the scene of that class runs with no transition or loading bar.
 */
	public static void waitScene(Class<?> type) throws Exception {
		waitSettled(() -> type.isInstance(scene()) && idle());
	}

/**
 * Wait until the menu is in that state with no transition.
 */
	public static void waitState(int state) throws Exception {
		waitSettled(() -> GameEngine.state == state && GameEngine.nextState == state && scene() instanceof EngineScreen && idle());
	}

/**
 * Id of the menu item under the cursor.
 */
	public static int menuItem() throws Exception {
		return GameEngine.menuPaths[field("currentMenu").getByte(null)][field("cursorIndex").getByte(null)];
	}

	public static Object scene() throws Exception {
		return field("scene").get(null);
	}

	private static boolean idle() throws Exception {
		return !field("transitioning").getBoolean(null) && !field("loadingActive").getBoolean(null);
	}

	private static Field field(String name) throws Exception {
		Field field = GameEngine.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

/**
 * Wait until a condition holds at the end of a frame as well: a scene or menu state is set up
 * before its transition begins.
 */
	private static void waitSettled(Callable<Boolean> condition) throws Exception {
		do {
			waitUntil(condition);
			frames(1);
		} while (!condition.call());
	}

/**
 * Poll a condition until it holds; fail after a minute.
 */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out in scene " + GameEngine.sceneId + ", menu state " + GameEngine.state);
			}
			Thread.sleep(10);
		}
	}
}
