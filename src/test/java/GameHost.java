import org.microemu.app.Headless;

/**
 * Boots the game once per JVM in MicroEmulator's headless host and drives it by key codes.
 */
public class GameHost {

  private static boolean booted = false;

  public interface Condition {
    boolean holds();
  }

  public static synchronized void boot() throws Exception {
    if (!booted) {
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--device", "phone/device.xml", "--rms", "memory", "--appclassloader", "system", "GameMidlet"});
      booted = true;
    }
    waitFor(() -> GameCanvas.currentScreen != null);
  }

  /**
   * Presses and releases the key at once on the emulator's event thread, as the phone does, then
   * lets the frame loop take both and run on a while.
   */
  public static void press(final int key) throws Exception {
    GameMidlet.display.callSerially(() -> {
      GameCanvas.instance.keyPressed(key);
      GameCanvas.instance.keyReleased(key);
    });
    Thread.sleep(20);
    waitFor(() -> !GameCanvas.hasPressedKey() && !GameCanvas.hasReleasedKey() && MainMenu.scrollOffset == 0);
    Thread.sleep(50);
  }

  public static void waitFor(Condition condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
      Thread.sleep(5);
    }
  }
}
