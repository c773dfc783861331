/*
 * Presses 42 ('*') twice and checks each time that sound flips and the settings sound box
 * (checkStates[3]) follows, so sound ends as it began.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundKeyTest {

  @Test
  public void starTogglesSoundAndTheSettingsBoxFollows() throws Exception {
    GameHost.boot();
    for (int i = 0; i < 2; i++) {
      boolean before = SoundClip.isSoundOn();
      GameHost.press(42);
      assertEquals(!before, SoundClip.isSoundOn());
      assertEquals(SoundClip.isSoundOn() ? 1 : 0, SettingsScreen.checkStates[3]);
    }
  }
}
