/*
 * Checks game rules by calling the classes directly rather than through keys: the order of the
 * high-score table, saving and reloading a game, when a tile is free, and multi-tap name entry.
 * Each test works on the static arrays and grid of the booted game. The first test reloads the
 * stored table when it is done.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class RulesTest {

  private static String table() {
    String s = "";
    for (int i = 0; i < 10; i++)
      s += HighScoreScreen.names[i] + ":" + (HighScoreScreen.unsigned(HighScoreScreen.scores[2 * i]) * 256 + HighScoreScreen.unsigned(HighScoreScreen.scores[2 * i + 1])) + " ";
    return s;
  }

  private static void insert(HighScoreScreen entry, int score, String name) {
    entry.insertScore(score);
    // If the score is too low, no name is left empty, slot is -1 and nothing is named.
    int slot = Arrays.asList(HighScoreScreen.names).indexOf("");
    if (slot >= 0) HighScoreScreen.names[slot] = name;
  }

  @Test
  public void insertScoreKeepsOrderPutsTiesAboveAndDropsLowScores() throws Exception {
    GameHost.boot();
    HighScoreScreen entry = new HighScoreScreen();
    for (int i = 0; i < 10; i++) HighScoreScreen.names[i] = "-";
    HighScoreScreen.scores = new byte[20];
    insert(entry, 500, "a");
    insert(entry, 700, "b");
    insert(entry, 500, "c");
    // 700 goes above 500, and the later 500 ("c") goes above the earlier one ("a"); the remaining
    // slots still hold the cleared score 0.
    assertEquals("b:700 c:500 a:500 -:0 ", table().substring(0, 22));
    for (int i = 0; i < 7; i++) insert(entry, 1000, "t");
    // The table is now full with seven 1000s and b, c, a, so 400 falls below the lowest score
    // (500) and is dropped.
    insert(entry, 400, "x");
    assertEquals("t:1000 t:1000 t:1000 t:1000 t:1000 t:1000 t:1000 b:700 c:500 a:500 ", table());
    // 600 goes in between 700 and 500 and pushes out the last 500 ("a").
    insert(entry, 600, "d");
    assertEquals("t:1000 t:1000 t:1000 t:1000 t:1000 t:1000 t:1000 b:700 d:600 c:500 ", table());
    // Reloads the table from the record store for the tests that follow.
    HighScoreScreen.loadScores();
  }

  @Test
  public void savedGameRoundTripsAndIsMissingAfterDeletion() throws Exception {
    GameHost.boot();
    // A far corner (18, 12, layer 3) and values above one byte (300) and two bytes (1234560) check
    // that the whole grid and the wide numbers are saved.
    BoardCanvas.grid = new byte[20][14][4];
    BoardCanvas.grid[3][2][1] = 7;
    BoardCanvas.grid[18][12][3] = 30;
    BoardCanvas.pieceCount = 300;
    BoardCanvas.matchedCount = 258;
    BoardCanvas.scoreFactor = 3;
    BoardCanvas.elapsedMillis = 1234560;
    HighScoreScreen.saveGameState();
    BoardCanvas.grid = new byte[20][14][4];
    BoardCanvas.pieceCount = BoardCanvas.matchedCount = 0;
    BoardCanvas.scoreFactor = 0;
    BoardCanvas.elapsedMillis = 0;

    assertTrue(HighScoreScreen.loadGameState());
    assertEquals(7, BoardCanvas.grid[3][2][1]);
    assertEquals(30, BoardCanvas.grid[18][12][3]);
    assertEquals(300, BoardCanvas.pieceCount);
    assertEquals(258, BoardCanvas.matchedCount);
    assertEquals(3, BoardCanvas.scoreFactor);
    assertEquals(1234560, BoardCanvas.elapsedMillis);

    HighScoreScreen.deleteSaveData();
    assertFalse(HighScoreScreen.loadGameState());
  }

  @Test
  public void tileIsFreeOnlyUncoveredAndWithOneSideOpen() throws Exception {
    GameHost.boot();
    BoardCanvas board = MainMenu.continueScreen;
    BoardCanvas.grid = new byte[20][14][4];
    // The tile at 4, 4 is covered by the layer 1 tile at 5, 5, which overlaps it, so it is not
    // free. Once it is uncovered, the tiles at 2, 3 on its left and 6, 5 on its right, each offset
    // by one row, block both sides. Removing the right-hand tile frees it.
    BoardCanvas.grid[4][4][0] = 1;
    BoardCanvas.grid[5][5][1] = 1;
    assertFalse(board.isFree(4, 4, 0));
    BoardCanvas.grid[5][5][1] = 0;
    BoardCanvas.grid[2][3][0] = 1;
    BoardCanvas.grid[6][5][0] = 1;
    assertFalse(board.isFree(4, 4, 0));
    BoardCanvas.grid[6][5][0] = 0;
    assertTrue(board.isFree(4, 4, 0));
  }

  @Test
  public void nameEntryCyclesWithinTwoSecondsSwitchesCaseAndStopsAtSeven() throws Exception {
    GameHost.boot();
    HighScoreScreen entry = new HighScoreScreen();
    // A score of 60000 goes into slot 0 here, and name entry starts for it.
    entry.insertScore(60000);
    entry.onKeyPressed(50);
    entry.onKeyPressed(50);
    // More than two seconds closes the letter, so the next press of 50 starts a new "a".
    Thread.sleep(2100);
    entry.onKeyPressed(50);
    // Key 35 ('#') switches case, so 51 gives "D"; the second # switches back.
    entry.onKeyPressed(35);
    entry.onKeyPressed(51);
    entry.onKeyPressed(35);
    // Alternating keys each start a new letter, g j g j g, but the name already holds b a D, so
    // only four fit before the seven-character limit and the last g is dropped.
    int[] keys = {52, 53, 52, 53, 52};
    for (int i = 0; i < keys.length; i++) entry.onKeyPressed(keys[i]);
    entry.onKeyPressed(-4);
    assertEquals("baDgjgj", HighScoreScreen.names[0]);
  }

  @Test
  public void nameEntryStartsANewLetterAfterAnotherKeyAnArrowOrADelete() throws Exception {
    GameHost.boot();
    HighScoreScreen entry = new HighScoreScreen();
    entry.insertScore(60000);
    // Traced: 50, 50 give b; 51, 51 give d then e; -1 deletes the e; 51 starts a fresh d; two
    // presses of -61 move to the front, where 51 puts another d, giving "dbd".
    int[] keys = {50, 50, 51, 51, -1, 51, -61, -61, 51, -4};
    for (int i = 0; i < keys.length; i++) entry.onKeyPressed(keys[i]);
    assertEquals("dbd", HighScoreScreen.names[0]);
  }
}
