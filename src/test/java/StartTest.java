/*
 * Checks the state after boot: the main menu is up, at least 500 ms after the splash started, with
 * item 1 selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

  @Test
  public void splashThenMainMenuOnNewGame() throws Exception {
    GameHost.boot();
    assertTrue(GameCanvas.currentScreen instanceof MainMenu);
    assertTrue(System.currentTimeMillis() - GameCanvas.instance.splashStart >= 500);
    assertEquals(1, MainMenu.selected);
  }
}
