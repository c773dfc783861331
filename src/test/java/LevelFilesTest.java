/*
 * Loads each of the 30 level files and requires an even, non-zero number of tile anchors. It then
 * deals the level with startLevel and checks three things: every anchor got a positive tile type,
 * pieceCount agrees, and each type occurs an even number of times, so each type can be matched off
 * in pairs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelFilesTest {

  @Test
  public void everyLevelLoadsAndDealsInPairs() throws Exception {
    GameHost.boot();
    for (int level = 1; level <= 30; level++) {
      String file = "/" + level + ".txt";
      byte[][][] grid = ImageLoader.loadLevelGrid(file);
      int tiles = 0;
      for (int x = 0; x < 20; x++)
        for (int y = 0; y < 14; y++)
          for (int z = 0; z < 4; z++)
            if (grid[x][y][z] == 1) tiles++;
      assertTrue(file, tiles > 0 && tiles % 2 == 0);

      MainMenu.continueScreen.startLevel(file);
      // Sized 32 for types 1 to 31; a dealt type of 32 or more would throw here.
      int[] perType = new int[32];
      int dealt = 0;
      for (int x = 0; x < 20; x++)
        for (int y = 0; y < 14; y++)
          for (int z = 0; z < 4; z++)
            if (BoardCanvas.grid[x][y][z] > 0) {
              perType[BoardCanvas.grid[x][y][z]]++;
              dealt++;
            }
      assertEquals(file, tiles, dealt);
      assertEquals(file, tiles, BoardCanvas.pieceCount);
      for (int type = 0; type < 32; type++)
        assertEquals(file + " type " + type, 0, perType[type] % 2);
    }
  }
}
