import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest {

  @Test
  public void selectedItemLabelIsDrawnInsideTheBuffer() throws Exception {
    GameHost.boot();
    GameHost.waitFor(() -> GameCanvas.currentScreen == MainMenu.instance);
    GameHost.press(-62);
    int[] band = new int[101 * 13];
    GameCanvas.buffer.getRGB(band, 0, 101, 0, 67, 101, 13);
    int white = 0;
    for (int i = 0; i < band.length; i++)
      if ((band[i] & 0xFFFFFF) == 0xFFFFFF) white++;
    assertTrue(white > 10);
  }
}
