/*
 * Tests reach the running game through its static fields, such as currentScreen, selected and the
 * board cursor, so every test shares one game state and depends on the order GameSuite gives. Key
 * events go in on the display's serial thread through onEventThread. press then waits for the
 * frame loop to take them, and openMenuItem, startLevel1 and select build on press. Every wait
 * polls a Condition every 5 ms and fails after 10 seconds.
 */
import org.microemu.app.Headless;

/**
 * Boots the game once per JVM in MicroEmulator's headless host and drives it by key codes.
 */
public class GameHost {

  /**
   * boot is synchronized, so concurrent callers still start the emulator only once.
   */
  private static boolean booted = false;

  public interface Condition {
    boolean holds();
  }

  public static synchronized void boot() throws Exception {
    if (!booted) {
      System.setProperty("java.awt.headless", "true");
      // Record stores are kept in memory, so each JVM run starts with no saved scores, settings or
      // games.
      Headless.main(new String[] {"--device", "phone/device.xml", "--rms", "memory", "--appclassloader", "system", "GameMidlet"});
      booted = true;
    }
    // Later calls also wait here, so boot returns only once a screen has been set.
    waitFor(() -> GameCanvas.currentScreen != null);
  }

  /**
   * Presses and releases the key at once on the emulator's event thread, as the phone does, then
   * lets the frame loop take both and run on a while.
   */
  public static void press(final int key) throws Exception {
    onEventThread(() -> {
      GameCanvas.instance.keyPressed(key);
      GameCanvas.instance.keyReleased(key);
    });
    // A scrollOffset of 0 means any menu slide has ended, so callers read MainMenu.selected only
    // after it has settled.
    waitFor(() -> !GameCanvas.hasPressedKey() && !GameCanvas.hasReleasedKey() && MainMenu.scrollOffset == 0);
    Thread.sleep(50);
  }

  /** Runs the action between two frames and waits for it. */
  public static void onEventThread(final Runnable action) throws Exception {
    // A one-element array, because the lambda can only capture effectively final locals.
    final boolean[] done = {false};
    GameMidlet.display.callSerially(() -> {
      action.run();
      done[0] = true;
    });
    waitFor(() -> done[0]);
  }

  /** The colour of a pixel of the game's 101x80 buffer. */
  public static int pixel(int x, int y) {
    int[] rgb = new int[1];
    GameCanvas.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Drops the alpha byte so results compare with plain 0xRRGGBB values such as 0xFFFFFF.
    return rgb[0] & 0xFFFFFF;
  }

  public static void waitFor(Condition condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.holds()) {
      // Fails the test instead of hanging when the game never reaches the wanted state.
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
      Thread.sleep(5);
    }
  }

  /**
   * Slides right to the item and selects it. A screen that a failed test left open is first left by
   * the right soft key.
   */
  public static void openMenuItem(int item) throws Exception {
    boot();
    for (int i = 0; i < 5 && GameCanvas.currentScreen != MainMenu.instance; i++) press(-4);
    waitFor(() -> GameCanvas.currentScreen == MainMenu.instance);
    // Key -62 moves to the next item. After at most 8 presses, -11 selects whatever item is
    // current.
    for (int i = 0; i < 8 && MainMenu.selected != item; i++) press(-62);
    press(-11);
  }

  public static void backToMenu(int key) throws Exception {
    press(key);
    waitFor(() -> GameCanvas.currentScreen == MainMenu.instance);
  }

  /** Starts level 1 through New Game and the level picker and waits for its dealt board. */
  public static BoardCanvas startLevel1() throws Exception {
    openMenuItem(1);
    waitFor(() -> GameCanvas.currentScreen instanceof LevelScreen);
    while (LevelScreen.level != 1) press(-61);
    // Key -1 confirms the level shown. The wait then needs the board as the current screen and
    // LevelScreen.state back at 0.
    press(-1);
    waitFor(() -> GameCanvas.currentScreen == MainMenu.continueScreen && LevelScreen.state == 0);
    return MainMenu.continueScreen;
  }

  /** Moves the cursor with the arrows until it stands on cell x, y, then selects there. */
  public static void select(int x, int y) throws Exception {
    // Moves along x with -62 until x matches, then along y with -60; the 60-press cap stops the
    // loop on a cell the cursor never reaches.
    for (int i = 0; i < 60 && (BoardCanvas.cursorX != x || BoardCanvas.cursorY != y); i++)
      press(BoardCanvas.cursorX != x ? -62 : -60);
    press(-11);
  }
}
