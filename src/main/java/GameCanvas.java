/*
 * Runs the game loop. A worker thread calls repaint and serviceRepaints every 40 ms until stopped.
 * Each paint runs the current Screen's frame into a fixed off-screen buffer and copies that buffer
 * to the display. Key callbacks fill three static vectors: pressedKeys holds keys now down, while
 * pressedQueue and releasedQueue hold events not yet consumed, which Screen.runFrame pops one per
 * frame. Until a screen is set, paint shows a logo and builds the MainMenu after 500 ms. When the
 * loop ends, the midlet is destroyed.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameCanvas extends Canvas implements Runnable {

  public static Screen currentScreen;
  public static GameCanvas instance;
  public static final Vector pressedKeys   = new Vector();
  public static final Vector pressedQueue  = new Vector();
    public static final Vector releasedQueue = new Vector();

  public static GameMidlet midlet;
  public static boolean stopped = true;
  public static int bufferWidth = 101;
  public static int bufferHeight = 80;

  public static long startTime = System.currentTimeMillis();
  /**
   * The buffer is sized from bufferWidth and bufferHeight once, at class initialisation, so later
   * changes to those ints do not resize it.
   */
  public static final Image buffer = Image.createImage(bufferWidth, bufferHeight);
  public static final Graphics bufferGraphics = buffer.getGraphics();
  /**
   * Long.MIN_VALUE stands for no key pressed yet.
   */
  public static long lastKeyTime = Long.MIN_VALUE;//last event
  public static long lastInputTime = System.currentTimeMillis();//last event


  public Thread thread;
  public Image logoImage = null;
  public long splashStart = Long.MIN_VALUE;
  public static int counter = 0;

  public GameCanvas(GameMidlet midlet) {
    this.midlet = midlet;
    this.instance = this;
    this.logoImage   = ImageLoader.loadImage("/logo1.png");
    stopped = false;
    thread = new Thread(this);
    thread.start();
    splashStart = System.currentTimeMillis();
    new SoundClip(); //Init system
  }

  public static int lastKey = 0;

  protected void keyPressed(int keyCode) {
    // '*' toggles the sound
    if (keyCode == KEY_STAR) {
      SoundClip.toggleSound();
      // '*' never reaches the key queues, so the settings screen's sound checkbox is updated here
      // to stay in step.
      SettingsScreen.checkStates[3] = SoundClip.isSoundOn() ? 1 : 0;
      return;
    }
    lastKey = keyCode;
    lastKeyTime = System.currentTimeMillis();
    lastInputTime = lastKeyTime;
    // A key that is already held or still queued is not added again, so repeated press callbacks
    // for one key leave a single entry.
    if (!pressedKeys.contains(new Integer(keyCode)) && !pressedQueue.contains(new Integer(keyCode))) {
      pressedKeys.addElement(new Integer(keyCode));
      pressedQueue.addElement(new Integer(keyCode));
      // Past 10 pending presses, the whole queue is cleared rather than the oldest entry dropped,
      // so every unread press is lost.
      if (pressedQueue.size() > 10)pressedQueue.removeAllElements();
    }
  }

  protected void keyReleased(int keyCode) {
    // removeElement compares with Integer.equals, so a fresh Integer matches the stored one.
    pressedKeys.removeElement(new Integer(keyCode));
    releasedQueue.addElement(new Integer(keyCode));
          if (releasedQueue.size()>10)releasedQueue.removeAllElements();
  }

  public static void setScreen(Screen screen) {
    currentScreen = screen;
  }

  protected void paint(Graphics g) {
    if (null == currentScreen) {
      g.drawImage(logoImage, 0, 0, 0);
      // Once 500 ms have passed, the menu is built and shown. It draws from the next paint on,
      // because this call returns after the logo.
      if (System.currentTimeMillis() - splashStart > 500) {
        System.out.println("1");
        MainMenu menu = new MainMenu();
        setScreen(menu);
        menu.onShow();
      }
      return;
    }
    if (stopped) return;

    // After 3 s with no press, all key vectors are emptied so that a key whose release was missed
    // is not treated as held forever. The timer is reset, so this happens at most once every 3 s.
    if (System.currentTimeMillis() - lastInputTime > 3000) {
      clearKeys();
      lastInputTime = System.currentTimeMillis();
    }

    try {
      //check for events..
      long delta = System.currentTimeMillis() - startTime;
      if (delta < 0) ;//startup screen
      else currentScreen.runFrame(bufferGraphics);

      g.drawImage(buffer, 0, 0, 0);
    } catch (Exception e) { e.printStackTrace(); }
  }

  public static void stop() {
    stopped = true;
  }

  public void run() {
    try {
      
      while (!stopped) {
        repaint();
        serviceRepaints();
        // 40 ms between frames, the phone's frame time that slides, repeats and the timer assume.
        Thread.sleep(40);
      }
    } catch (Exception e) {
      // An exception starts a new thread and lets this one end; destroyApp is not reached on this
      // path.
      start();// try to restart
      return;
    }
    try {
      midlet.destroyApp(false);
    } catch (MIDletStateChangeException e) { e.printStackTrace(); }
  }

  public void start() {
    stopped = false;
    thread = new Thread(this);
    thread.start();
  }

  public static boolean hasPressedKey() {
    return pressedQueue.size() > 0;
  }

  public static boolean hasReleasedKey() {
      return releasedQueue.size() > 0;
  }

  public static int popPressedKey() {
    // Pops the newest press, not the oldest. The queue holds no duplicates, so removeElement
    // removes that same last entry. The queue must not be empty, which callers check with
    // hasPressedKey.
    int key = ((Integer) pressedQueue.lastElement()).intValue();
    pressedQueue.removeElement(pressedQueue.lastElement());
    pressedQueue.trimToSize();
    return key;
  }

  public static int popReleasedKey() {
      int key = ((Integer) releasedQueue.lastElement()).intValue();
      // releasedQueue can hold repeats of one key, so removeElement may drop an earlier equal
      // copy; the returned value is the same.
      releasedQueue.removeElement(releasedQueue.lastElement());
      return key;
  }

  public static void clearKeys() {
    pressedKeys.removeAllElements();
    pressedQueue.removeAllElements();
    releasedQueue.removeAllElements();
  }



}
