/*
 * Entry point of the application: the constructor sets up the display and the menu canvas once,
 * startApp shows that canvas again, and destroyApp saves settings before closing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {
  public static Display display;
  public static GameCanvas menuCanvas;
  private static GameMidlet instance = null;
  
  public GameMidlet() {
    new ImageLoader();
    instance = this;
    display = Display.getDisplay(this);
    menuCanvas = new GameCanvas(this);
    display.setCurrent(menuCanvas);
  }
  
  public void startApp() {
    display.setCurrent(menuCanvas);
  }
  
  public void pauseApp() {
    notifyPaused();
  }
  
  /**
   * Settings are saved first. Clearing the display and notifying destruction each get their own
   * try, so a failure in one does not skip the other.
   */
  protected void destroyApp(boolean conditional) throws MIDletStateChangeException {
    HighScoreScreen.saveSettings();
	  try {
	        display.setCurrent(null);
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	    try {
	        notifyDestroyed();
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
  }
}
