/*
 * Opens the high-score, settings, help and about screens from the main menu and checks their keys.
 * It covers paging the score table and reloading it, choosing the score level and sound in
 * settings, and lesson stepping in help. Settings are saved on leaving, and each screen is left by
 * -4 or by 51.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ScreensTest {

  @Test
  public void highScoresPageWithArrowsAndLoadBack() throws Exception {
    GameHost.openMenuItem(2);
    GameHost.waitFor(() -> GameCanvas.currentScreen instanceof HighScoreScreen);
    HighScoreScreen table = (HighScoreScreen) GameCanvas.currentScreen;
    String pages = "" + table.page;
    // Starting on page 0, every arrow flips the page: 1, 0, 1, 0, 1, so the table has two pages
    // and paging wraps.
    int[] keys = {-62, -62, -61, -60, -59};
    for (int i = 0; i < keys.length; i++) {
      GameHost.press(keys[i]);
      pages += table.page;
    }
    assertEquals("010101", pages);

    String[] names = (String[]) HighScoreScreen.names.clone();
    byte[] scores = (byte[]) HighScoreScreen.scores.clone();
    HighScoreScreen.names[0] = "?";
    HighScoreScreen.scores[1]++;
    // loadScores replaces both in-memory edits with the stored copy.
    HighScoreScreen.loadScores();
    assertEquals(Arrays.asList(names), Arrays.asList(HighScoreScreen.names));
    assertTrue(Arrays.equals(scores, HighScoreScreen.scores));
    GameHost.backToMenu(-4);
  }

  @Test
  public void settingsChooseOneLevelToggleSoundAndSaveOnLeaving() throws Exception {
    GameHost.openMenuItem(3);
    GameHost.waitFor(() -> GameCanvas.currentScreen instanceof SettingsScreen);
    for (int i = 0; i < 3; i++) GameHost.press(-59);
    GameHost.press(-11);
    // The third press of -59 reaches the box that gives scoreFactor 3; -60 then moves to the box
    // that gives 2.
    assertEquals(3, SettingsScreen.scoreFactor);
    GameHost.press(-60);
    GameHost.press(-11);
    assertEquals(2, SettingsScreen.scoreFactor);
    // Only one of the first three boxes is checked, and box i gives scoreFactor i + 1.
    assertEquals("0,1,0", SettingsScreen.checkStates[0] + "," + SettingsScreen.checkStates[1] + "," + SettingsScreen.checkStates[2]);
    boolean sound = SoundClip.isSoundOn();
    // Box 3 is the sound box; selecting it flips the sound and its check state together.
    GameHost.press(-60);
    GameHost.press(-60);
    GameHost.press(-11);
    assertEquals(!sound, SoundClip.isSoundOn());
    assertEquals(sound ? 0 : 1, SettingsScreen.checkStates[3]);
    GameHost.backToMenu(-4);

    // Overwrites the in-memory values, so loadSettings must bring back the ones saved on leaving:
    // factor 2 and the flipped sound.
    SettingsScreen.scoreFactor = 1;
    SoundClip.setSoundOn(sound);
    HighScoreScreen.loadSettings();
    assertEquals(2, SettingsScreen.scoreFactor);
    assertEquals(!sound, SoundClip.isSoundOn());
  }

  @Test
  public void helpPagesForwardStopAtTheLastAndGoBack() throws Exception {
    GameHost.openMenuItem(4);
    GameHost.waitFor(() -> GameCanvas.currentScreen instanceof HelpScreen);
    HelpScreen help = (HelpScreen) GameCanvas.currentScreen;
    GameHost.press(-1);
    GameHost.press(49);
    assertEquals(2, help.lesson);
    // Six more presses from lesson 2 would reach 8, so lesson 7 is the last and further presses
    // stay on it.
    for (int i = 0; i < 6; i++) GameHost.press(-1);
    assertEquals(7, help.lesson);
    // 51 leaves help for the menu, and after reopening, -4 leaves it as well.
    GameHost.backToMenu(51);
    GameHost.openMenuItem(4);
    GameHost.waitFor(() -> GameCanvas.currentScreen instanceof HelpScreen);
    GameHost.backToMenu(-4);
  }

  @Test
  public void aboutShowsTheCreditsAndGoesBack() throws Exception {
    GameHost.openMenuItem(5);
    GameHost.waitFor(() -> GameCanvas.currentScreen instanceof CreditsScreen);
    assertTrue(GameAssets.enabled);
    GameHost.backToMenu(-4);
    GameHost.openMenuItem(5);
    GameHost.waitFor(() -> GameCanvas.currentScreen instanceof CreditsScreen);
    GameHost.backToMenu(51);
  }
}
