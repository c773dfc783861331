/*
 * Ends the shared game through menu item 6 after star flips sound, so the suite runs it last: the
 * frame thread stops, the settings record keeps the flipped sound flag at index 1, and GameMidlet
 * is no longer current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

  @Test
  public void exitStopsTheLoopAndDestroysTheMidletWithTheSettingsSaved() throws Exception {
    GameHost.boot();
    GameHost.waitFor(() -> GameCanvas.currentScreen == MainMenu.instance);
    GameHost.press(42);
    boolean sound = SoundClip.isSoundOn();
    GameHost.openMenuItem(6);
    GameHost.waitFor(() -> !GameCanvas.instance.thread.isAlive());
    assertEquals(sound ? 1 : 0, HighScoreScreen.readRecord("MtMST", 2)[1]);
    assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
  }
}
