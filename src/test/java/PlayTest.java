/*
 * Plays level 1 through key presses and checks the board rules: the level picker, refusing a
 * blocked tile, matching and undo, a tile uncovered by a match, the dead end, scoring a cleared
 * board with name entry, and pausing and resuming. Several tests swap BoardCanvas.grid for a small
 * hand-made board on the event thread, so the frame loop never sees a half-built grid. Each test
 * ends back on the main menu through the right soft key, so the next one starts from there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class PlayTest {

  private static int tilesIn(String file) throws Exception {
    // Counts every '1' in the raw file. This agrees with loadLevelGrid only while no '1' lies past
    // column 20 or after the 56th non-blank line.
    InputStream in = PlayTest.class.getResourceAsStream(file);
    int tiles = 0;
    for (int c = in.read(); c != -1; c = in.read())
      if (c == '1') tiles++;
    return tiles;
  }

  private static byte[][][] copyOfGrid() {
    byte[][][] copy = new byte[20][14][4];
    for (int x = 0; x < 20; x++)
      for (int y = 0; y < 14; y++)
        copy[x][y] = (byte[]) BoardCanvas.grid[x][y].clone();
    return copy;
  }

  private static void assertSameGrid(byte[][][] expected) {
    for (int x = 0; x < 20; x++)
      for (int y = 0; y < 14; y++)
        for (int z = 0; z < 4; z++)
          assertEquals(expected[x][y][z], BoardCanvas.grid[x][y][z]);
  }

  /**
   * Uses elements 0 and 1 of a pairs entry as the first cell and 3 and 4 as the second. Further
   * down, element 6 is compared with a tile's type.
   */
  private static void selectPair(int[] pair) throws Exception {
    GameHost.select(pair[0], pair[1]);
    GameHost.select(pair[3], pair[4]);
  }

  @Test
  public void levelPickerWrapsAndCountsTilesOfEachLevel() throws Exception {
    GameHost.openMenuItem(1);
    GameHost.waitFor(() -> GameCanvas.currentScreen instanceof LevelScreen);
    assertEquals(1, LevelScreen.level);
    String levels = "";
    // -61 from level 1 wraps to 30, -62 twice gives 1 then 2, and -61 goes back to 1, giving "30 1
    // 2 1 ".
    int[] keys = {-61, -62, -62, -61};
    for (int i = 0; i < keys.length; i++) {
      GameHost.press(keys[i]);
      levels += LevelScreen.level + " ";
      // After every step, chipCount must equal the raw '1' count of the level shown.
      assertEquals(tilesIn("/" + LevelScreen.level + ".txt"), LevelScreen.chipCount);
    }
    assertEquals("30 1 2 1 ", levels);
    GameHost.backToMenu(-4);
  }

  @Test
  public void playSelectsMatchesRefusesAndUndoes() throws Exception {
    BoardCanvas board = GameHost.startLevel1();
    // matchedCount starts equal to pieceCount, drops by 2 for each removed pair (8 to 6) and rises
    // again on undo.
    assertEquals(8, BoardCanvas.pieceCount);
    assertEquals(8, BoardCanvas.matchedCount);
    byte[][][] dealt = copyOfGrid();

    // Level 1 is two rows of four tiles at x 6..12: (8,4) has tiles on both sides.
    GameHost.select(8, 4);
    // The blocked tile is refused, so no selection is made.
    assertEquals(0, BoardCanvas.selectionState);

    int[] pair = (int[]) BoardCanvas.pairs.elementAt(0);
    int[] other = null;
    // Picks a free tile whose type differs from the pair's type (pair[6]). Selecting it and then
    // the pair's first tile leaves one selection, on the latter, so a non-matching second pick
    // replaces the first.
    for (int x = 6; x <= 12; x += 2)
      for (int y = 4; y <= 6; y += 2)
        if (board.isFree(x, y, 0) && BoardCanvas.grid[x][y][0] != pair[6]) other = new int[] {x, y};
    GameHost.select(other[0], other[1]);
    GameHost.select(pair[0], pair[1]);
    assertEquals(1, BoardCanvas.selectionState);
    assertEquals(pair[0], BoardCanvas.selection[0][0]);
    assertEquals(pair[1], BoardCanvas.selection[0][1]);

    GameHost.select(pair[3], pair[4]);
    assertEquals(6, BoardCanvas.matchedCount);
    assertEquals(1, BoardCanvas.undoStack.size());
    // Types are positive, so the sum is 0 only when both layer-0 anchors have been cleared.
    assertEquals(0, BoardCanvas.grid[pair[0]][pair[1]][0] + BoardCanvas.grid[pair[3]][pair[4]][0]);

    // Key 49 ('1') undoes the last match, bringing back both tiles and the count and emptying the
    // undo stack.
    GameHost.press(49);
    assertEquals(8, BoardCanvas.matchedCount);
    assertEquals(0, BoardCanvas.undoStack.size());
    assertSameGrid(dealt);
    GameHost.backToMenu(-4);
  }

  /**
   * Sets the cursor directly, layer included, which select's arrow moves never set. Doing it on
   * the event thread keeps the frame loop from seeing a half-moved cursor.
   */
  private static void selectAt(final int x, final int y, final int z) throws Exception {
    GameHost.onEventThread(() -> {
      BoardCanvas.cursorX = x;
      BoardCanvas.cursorY = y;
      BoardCanvas.cursorLayer = z;
    });
    GameHost.press(-11);
  }

  @Test
  public void tileUnderARemovedPairIsSelectedAndMatchedWithoutMovingTheCursor() throws Exception {
    GameHost.startLevel1();
    // The upper tile stands one cell right of the one under it, whose anchor is at 6, 4.
    GameHost.onEventThread(() -> {
      // Three hand-made pairs: type 1 (one tile on layer 1 over the tile anchored at 6, 4), type 2
      // and type 3.
      BoardCanvas.grid = new byte[20][14][4];
      BoardCanvas.grid[7][4][1] = 1;
      BoardCanvas.grid[12][6][0] = 1;
      BoardCanvas.grid[6][4][0] = 2;
      BoardCanvas.grid[12][4][0] = 2;
      BoardCanvas.grid[6][8][0] = 3;
      BoardCanvas.grid[10][8][0] = 3;
      // Set to the 6 tiles placed, so the count matches the hand-made grid.
      BoardCanvas.matchedCount = 6;
    });
    selectAt(12, 6, 0);
    selectAt(7, 4, 1);
    assertEquals(4, BoardCanvas.matchedCount);
    // The cursor still stands at 7, 4 on layer 1, now empty. Selecting there picks the uncovered
    // tile anchored at 6, 4, as selection[0][0] being 6 shows.
    GameHost.press(-11);
    assertEquals(1, BoardCanvas.selectionState);
    assertEquals(6, BoardCanvas.selection[0][0]);
    selectAt(12, 4, 0);
    // Type 2 is matched, leaving only the type 3 pair.
    assertEquals(2, BoardCanvas.matchedCount);
    GameHost.backToMenu(-4);
  }

  @Test
  public void boardWithNoFreePairShowsTheDeadEnd() throws Exception {
    final BoardCanvas board = GameHost.startLevel1();
    // Two of a type at the ends of a row, a third type between them and a fourth below: once the
    // ends are matched no two free tiles share a type.
    GameHost.onEventThread(() -> {
      // Tiles sit 2 cells apart, so 6, 4, 8, 4 and 10, 4 form one row, and 6, 6 lies in the row
      // below.
      BoardCanvas.grid = new byte[20][14][4];
      BoardCanvas.grid[6][4][0] = 1;
      BoardCanvas.grid[8][4][0] = 2;
      BoardCanvas.grid[10][4][0] = 1;
      BoardCanvas.grid[6][6][0] = 3;
      BoardCanvas.matchedCount = 4;
    });
    GameHost.select(6, 4);
    GameHost.select(10, 4);
    // After the two type 1 tiles go, the free tiles 8, 4 (type 2) and 6, 6 (type 3) differ, so
    // deadEnd is set.
    assertEquals(2, BoardCanvas.matchedCount);
    assertTrue(board.deadEnd);
    // Waits until the dead end is drawn, which turns the pixel at 12, 28 black.
    GameHost.waitFor(() -> GameHost.pixel(12, 28) == 0);
    GameHost.backToMenu(-4);
    // Leaving a dead-end board offers no Continue on the menu.
    assertFalse(MainMenu.hasContinue);
  }

  @Test
  public void clearingTheBoardScoresItAndSavesTheTypedName() throws Exception {
    GameHost.startLevel1();
    // Relies on each recorded pair being selectable in list order.
    for (int i = 0; i < BoardCanvas.pairs.size(); i++)
      selectPair((int[]) BoardCanvas.pairs.elementAt(i));
    GameHost.waitFor(() -> GameCanvas.currentScreen instanceof HighScoreScreen);
    HighScoreScreen table = (HighScoreScreen) GameCanvas.currentScreen;
    // editing is 1: the table has opened for a name to be typed for the new score.
    assertEquals(1, table.editing);
    int factor = BoardCanvas.scoreFactor;
    int elapsed = (int) BoardCanvas.elapsedMillis;
    // Worked example: with factor 2 after 23.5 s, 8 × 2 × 25 = 400, minus 23 for the seconds,
    // minus 2 × 2 for the two whole ten-second spans, gives 373.
    int score = 8 * factor * 25 - elapsed / 1000 - elapsed / 10000 * factor;
    // insertScore leaves the new entry's name empty, which is how its slot is found.
    int slot = Arrays.asList(HighScoreScreen.names).indexOf("");
    // Each score takes two bytes per slot, high byte first, each read as unsigned.
    assertEquals(score, HighScoreScreen.unsigned(HighScoreScreen.scores[2 * slot]) * 256 + HighScoreScreen.unsigned(HighScoreScreen.scores[2 * slot + 1]));

    // Two presses of 50 ('2') cycle a then b, and -4 ends the entry, storing "b" and selecting
    // that slot.
    GameHost.press(50);
    GameHost.press(50);
    GameHost.press(-4);
    assertEquals(0, table.editing);
    assertEquals("b", HighScoreScreen.names[slot]);
    assertEquals(slot, HighScoreScreen.selected);
    GameHost.backToMenu(-4);
  }

  @Test
  public void pauseSavesTheGameAndContinueResumesItAfterARestart() throws Exception {
    GameHost.startLevel1();
    // One match, then -4 pauses: the game is saved and the menu comes back with item 0 (Continue)
    // selected.
    selectPair((int[]) BoardCanvas.pairs.elementAt(0));
    GameHost.backToMenu(-4);
    assertEquals(0, MainMenu.selected);
    // 1120 is 20 × 14 × 4, the number of cells in the grid.
    assertTrue(HighScoreScreen.readRecord("MtML", 1120) != null);
    final byte[][][] saved = copyOfGrid();
    final long elapsed = BoardCanvas.elapsedMillis;
    final byte factor = BoardCanvas.scoreFactor;

    // Wipes the board state and builds a fresh menu, so Continue must restore everything from the
    // saved record.
    GameHost.onEventThread(() -> {
      BoardCanvas.grid = new byte[20][14][4];
      BoardCanvas.matchedCount = 0;
      BoardCanvas.pieceCount = 0;
      BoardCanvas.elapsedMillis = 0;
      BoardCanvas.scoreFactor = 0;
      MainMenu menu = new MainMenu();
      GameCanvas.setScreen(menu);
      menu.onShow();
    });
    assertEquals(0, MainMenu.selected);
    GameHost.press(-11);
    GameHost.waitFor(() -> GameCanvas.currentScreen == MainMenu.continueScreen);
    assertSameGrid(saved);
    assertEquals(6, BoardCanvas.matchedCount);
    assertEquals(8, BoardCanvas.pieceCount);
    assertEquals(factor, BoardCanvas.scoreFactor);
    // Only >= is required, since time keeps adding to elapsedMillis after the game resumes.
    assertTrue(BoardCanvas.elapsedMillis >= elapsed);
    GameHost.backToMenu(-4);
  }
}
