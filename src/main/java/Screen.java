/*
 * Base class for every screen. runFrame handles at most one queued press and one queued release
 * per frame, then reports each held key, renders when visible, and calls afterRender. switchTo
 * calls onHide on this screen and onShow on the target before making the target the canvas's
 * current screen.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen {

  /**
   * Copied from GameCanvas once, at class initialisation.
   */
  public static int screenWidth   = GameCanvas.bufferWidth;
  public static int screenHeight  = GameCanvas.bufferHeight;

  public boolean active = false;
  public static boolean visible  = true;
  public static GameMidlet midlet = GameCanvas.midlet;

  public void switchTo(Screen screen) {
    onHide();
    screen.onShow();
    GameCanvas.setScreen(screen);
  }


  public void onKeyPressed(int key) {
  }

  public void onKeyReleased(int key) {
  }

  public void onKeyHeld(int key) {
  }

  public void runFrame(Graphics g) {
    // Only one press per frame is handled, so at 40 ms frames a burst of keys is spread over later
    // frames.
    if (GameCanvas.hasPressedKey())
      onKeyPressed(this.pollPressedKey());
    if (GameCanvas.hasReleasedKey())
       onKeyReleased(this.pollReleasedKey());
    for (int i = 0; i < GameCanvas.pressedKeys.size(); i++)
      onKeyHeld(((Integer) GameCanvas.pressedKeys.elementAt(i)).intValue());
    if (visible) render(g);
    afterRender();
  }

  public void activate() {
    active = true;
  }

  public abstract void render(Graphics g);

  public void afterRender() { };

  public static void stopGame() {
    GameCanvas.stop();
  }

  public static int pollPressedKey() {
    return GameCanvas.popPressedKey();
  }

  public static int pollReleasedKey() {
    return GameCanvas.popReleasedKey();
  }

  public void onShow() {

  }

  public void onHide() {

  }

}
