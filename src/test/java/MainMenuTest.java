/*
 * Checks the main menu through key presses. After a move right, the label of the selected item
 * shows as white pixels at the bottom of the buffer. Items slide 1 to 6 and wrap both ways with no
 * Continue item while no game is saved. A held key moves one item only, and select opens the item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MainMenuTest {

  @Test
  public void selectedItemLabelIsDrawnInsideTheBuffer() throws Exception {
    GameHost.boot();
    GameHost.waitFor(() -> GameCanvas.currentScreen == MainMenu.instance);
    GameHost.press(-62);
    GameHost.waitFor(() -> {
      int white = 0;
      // Rows 67 to 79 are the bottom 13 lines of the 80-line buffer; more than 10 white pixels
      // there counts as a drawn label.
      for (int y = 67; y < 80; y++)
        for (int x = 0; x < 101; x++)
          if (GameHost.pixel(x, y) == 0xFFFFFF) white++;
      return white > 10;
    });
  }

  @Test
  public void itemsSlideAndWrapWithoutContinueAndSelectOpensTheItem() throws Exception {
    GameHost.boot();
    GameHost.waitFor(() -> GameCanvas.currentScreen == MainMenu.instance);
    assertFalse(MainMenu.hasContinue);
    while (MainMenu.selected != 1) GameHost.press(-61);
    String seen = "";
    for (int i = 0; i < 6; i++) {
      GameHost.press(-62);
      seen += MainMenu.selected;
    }
    for (int i = 0; i < 6; i++) {
      GameHost.press(-61);
      seen += MainMenu.selected;
    }
    // From item 1, six presses of -62 give 2 to 6 and wrap to 1, and six presses of -61 run 6 down
    // to 1, so item 0 (Continue) is skipped both ways.
    assertEquals("234561" + "654321", seen);

    // A tap in the window holds the key for about 100 ms: the menu moves one item only.
    String held = "1";
    GameHost.onEventThread(() -> GameCanvas.instance.keyPressed(-62));
    long release = System.currentTimeMillis() + 100;
    // Loops until the release has been sent and taken by the frame loop and the slide has ended,
    // recording each new selected value; a held key that repeated would add 3 or more.
    while (release > 0 || GameCanvas.hasReleasedKey() || MainMenu.scrollOffset != 0) {
      if (!held.endsWith("" + MainMenu.selected)) held += MainMenu.selected;
      if (release > 0 && System.currentTimeMillis() >= release) {
        GameHost.onEventThread(() -> GameCanvas.instance.keyReleased(-62));
        release = 0;
      }
    }
    assertEquals("12", held);
    GameHost.press(-11);
    GameHost.waitFor(() -> GameCanvas.currentScreen instanceof HighScoreScreen);
    GameHost.backToMenu(-4);
  }
}
