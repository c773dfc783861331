/*
 * Runs one round of a layered tile-matching board held in a 20 by 14 by 4 byte grid, where each
 * tile covers a 2 by 2 block of cells and stores its value only at its top-left anchor. startLevel
 * loads the layout and computes pixel positions. dealTypes then assigns types by repeatedly taking
 * random pairs of free tiles off the board, so clearing the pairs in dealt order is one way to
 * win. Key handlers move a cursor and match or undo pairs, and each change redraws the cached
 * boardImage through paintBoard. render blits that image every frame, adds cursor, timer and
 * score, and ends the round on a win.
 */
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BoardCanvas extends Screen {
  public static final int boardWidth;
  public static final int boardHeight;
  public static int maxX;
  public static int maxY;
  public static int minX;
  public static int minY;
  /**
   * Indexed [x][y][z]. After loading, 1 marks a tile anchor. After dealing, each anchor holds its
   * type from 1 to typeCount and every other cell holds 0. While dealing, typeCount is added to
   * anchors already queued in freeCells.
   */
  public static byte[][][] grid;
  /**
   * Pixel x and y of every cell, filled by layoutTiles; paintBoard clips and places each tile from
   * its anchor's entry.
   */
  public static byte[][][][] cellPos;
  public static final Image pointerImage;
  public static int pieceCount;
  /**
   * Tiles still on the board once dealt: dealTypes counts it up to pieceCount, each match
   * subtracts 2 and each undo adds 2, so 0 means cleared.
   */
  public static int matchedCount;
  public static int cursorX;
  public static int cursorY;
  public static int cursorLayer;
  /**
   * Each entry is an int[7] holding both anchors' x, y, z and the shared type; it is pushed on
   * every match and popped by undoMove.
   */
  public static final Vector undoStack;
  public static final Vector pairs;
  /**
   * Anchors of tiles found free during dealing, each a three-element int[] from findTopCell.
   */
  public static final Vector freeCells;
  /**
   * Only row 0 is used: the anchor x, y, z of the first picked tile while selectionState is 1.
   */
  public static final int[][] selection;
  /**
   * 0 while nothing is picked, 1 while one tile is held in selection.
   */
  public static int selectionState;
  public static Date lastInputTime;
  public boolean deadEnd;
  public boolean solved;
  public static long frameCount;
  public static byte scoreFactor;
  /**
   * Off-screen copy of background plus tiles; render only blits it, so a grid change shows only
   * after paintBoard.
   */
  private Image boardImage;
  private Graphics boardGraphics;
  /**
   * Number of tile types; the tile sheet lays them out 8 per row of 9-pixel cells.
   */
  public byte typeCount;
  private SoundClip clickSound;
  private SoundClip winSound;
  private SoundClip unselectSound;
  private SoundClip boomSound;
  public static int tapCount;
  public int lastKey;
  public Date roundStart;
  /**
   * Per-type counts for noMovesLeft, indexed directly by grid value, so it needs more entries than
   * typeCount.
   */
  public byte[] typeTally;
  public static final Image waitImage;
  /**
   * 0 in play, 1 once key -4 asks for a pause, 2 after the wait image was drawn and render decides
   * from lastKey.
   */
  public int pauseState;
  private boolean showHints;
  public static int randomRange;
  public static int randomOffset;
  public static int frameTick;
  public static int nextScreen;
  public static long elapsedMillis;
  private static Date timerStart;
  private static Date timerNow;

  public static Date epoch;
  
  public BoardCanvas() {
    this.deadEnd = false;
    this.solved = false;
    this.typeCount = 30;
    this.clickSound = new SoundClip("/click.mid");
    this.winSound = new SoundClip("/win.mid");
    this.unselectSound = new SoundClip("/unsel.mid");
    this.boomSound = new SoundClip("/boom.mid");
    this.lastKey = 0;
    this.typeTally = new byte[32];
    this.pauseState = 0;
    this.showHints = false;
  }
  
  /**
   * dealTypes throws when random pairing runs out of free tiles. Dealing has already cleared and
   * marked cells in grid by then, so the level is reloaded before each new attempt, until one
   * succeeds.
   */
  public void startLevel(String file) {
    int attempts = 0;
    this.loadLevel(file);
    this.layoutTiles(10, 12);
    startTimer();
    while (true) {
      try {
        System.out.println(attempts++);
        this.dealTypes();
      }
      catch (Exception e) {
        this.loadLevel(file);
        continue;
      }
      // The board image is built only after a successful deal; paintBoard repaints the background
      // itself as well.
      this.boardImage = Image.createImage(BoardCanvas.screenWidth, BoardCanvas.screenHeight);
      this.boardGraphics = this.boardImage.getGraphics();
      this.boardGraphics.setClip(0, 0, BoardCanvas.boardWidth, BoardCanvas.boardHeight);
      this.boardGraphics.drawImage(GameAssets.screenImage, 0, 0, 0);
      this.paintBoard(this.boardGraphics);
      break;
    }
  }
  
  /**
   * Resets all per-round state from a freshly loaded grid and puts the cursor back at (10, 7) on
   * layer 0.
   */
  public void loadLevel(String file) {
    BoardCanvas.grid = ImageLoader.loadLevelGrid(file);
    BoardCanvas.undoStack.removeAllElements();
    BoardCanvas.pairs.removeAllElements();
    BoardCanvas.tapCount = 0;
    this.solved = false;
    this.deadEnd = false;
    // scoreFactor is taken from SettingsScreen.scoreFactor at every level start.
    BoardCanvas.scoreFactor = SettingsScreen.scoreFactor;
    BoardCanvas.cursorX = 10;
    BoardCanvas.cursorY = 7;
    BoardCanvas.selectionState = 0;
    BoardCanvas.cursorLayer = 0;
  }
  
  /**
   * The first pass counts anchors marked 1 and records their bounding box. It starts from opposite
   * extremes, so the first tile found sets both ends.
   */
  public void dealTypes() throws Exception {
    BoardCanvas.matchedCount = 0;
    BoardCanvas.pieceCount = 0;
    BoardCanvas.maxY = 0;
    BoardCanvas.maxX = 0;
    BoardCanvas.minY = 14;
    BoardCanvas.minX = 19;
    byte[][][] newGrid = new byte[20][14][4];
    for (int z = 0; z < 4; ++z) {
      for (int y = 0; y < 14; ++y) {
        for (int x = 0; x < 20; ++x) {
          if (BoardCanvas.grid[x][y][z] == 1) {
            ++BoardCanvas.pieceCount;
            if (BoardCanvas.maxX < x) {
              BoardCanvas.maxX = x;
            }
            if (BoardCanvas.maxY < y) {
              BoardCanvas.maxY = y;
            }
            if (BoardCanvas.minX > x) {
              BoardCanvas.minX = x;
            }
            if (BoardCanvas.minY > y) {
              BoardCanvas.minY = y;
            }
          }
        }
      }
    }
    if (BoardCanvas.pieceCount % 2 != 0) {
      System.out.println("Error number of majo!!!! " + BoardCanvas.pieceCount);
    }
    // Each type's share is rounded up to an even count that covers all tiles. Example: 144 pieces,
    // 30 types, factor 1 gives 4, which is even, but 4 * 30 = 120 falls short, so quota becomes 6.
    int quota = BoardCanvas.pieceCount / this.typeCount * BoardCanvas.scoreFactor;
    if (quota % 2 != 0) {
      ++quota;
    }
    if (quota * this.typeCount < BoardCanvas.pieceCount) {
      quota += 2;
    }
    byte[] quotas = new byte[this.typeCount];
    int remaining = BoardCanvas.pieceCount;
    // hand out the pieces to random unused types; the last one picked gets the rest
    while (true) {
      int i = ImageLoader.random(this.typeCount);
      if (quotas[i] != 0) {
        continue;
      }
      // With quota 6 and 144 pieces, 23 types get 6 and the 24th gets the last 6; the other types
      // stay at 0 and are never chosen below.
      if (remaining > quota) {
        quotas[i] = (byte)quota;
        remaining -= quota;
        continue;
      }
      quotas[i] = (byte)remaining;
      break;
    }
    // Deals in reverse: each round takes two tiles that are free on the shrinking board and gives
    // them one type, so taking pairs off in dealt order stays possible.
    while (BoardCanvas.matchedCount < BoardCanvas.pieceCount) {
      // When no free tile is queued, the whole grid is scanned; otherwise only neighbours of
      // removed tiles are rechecked below.
      if (BoardCanvas.freeCells.isEmpty()) {
        for (int z2 = 0; z2 < 4; ++z2) {
          for (int y2 = 0; y2 < 14; ++y2) {
            for (int x2 = 0; x2 < 20; ++x2) {
              this.addFreeCell(x2, y2, z2);
            }
          }
        }
      }
      int freeCount = BoardCanvas.freeCells.size();
      final int[] pair = new int[7];
      int idx = ImageLoader.random(freeCount);
      final int[] cell = (int[])BoardCanvas.freeCells.elementAt(idx);
      pair[0] = cell[0];
      pair[1] = cell[1];
      pair[2] = cell[2];
      this.clearCell(cell[0], cell[1], cell[2]);
      BoardCanvas.freeCells.removeElementAt(idx);
      // The second tile comes from the freeCount - 1 still listed. With only one free tile the
      // list is now empty, so elementAt throws and startLevel retries.
      idx = ImageLoader.random(freeCount - 1);
      final int[] cell2 = (int[])BoardCanvas.freeCells.elementAt(idx);
      pair[3] = cell2[0];
      pair[4] = cell2[1];
      pair[5] = cell2[2];
      this.clearCell(cell2[0], cell2[1], cell2[2]);
      BoardCanvas.freeCells.removeElementAt(idx);
      // Removing the two tiles can free tiles beneath or beside them, and those are queued now.
      this.checkNeighbours(pair[0], pair[1], pair[2]);
      this.checkNeighbours(pair[3], pair[4], pair[5]);
      int i;
      // Only types with quota left are chosen, and each pair uses 2 of it.
      do {
        i = ImageLoader.random(this.typeCount);
      } while (quotas[i] <= 0);
      quotas[i] -= 2;
      final byte typeMark = (byte)(i + 1);
      // Types go into a separate grid because grid is being emptied and marked as dealing
      // proceeds.
      newGrid[pair[0]][pair[1]][pair[2]] = typeMark;
      newGrid[pair[3]][pair[4]][pair[5]] = typeMark;
      pair[6] = typeMark;
      BoardCanvas.pairs.addElement(pair);
      BoardCanvas.matchedCount += 2;
    }
    BoardCanvas.grid = newGrid;
  }
  
  /**
   * Scans every layer for any positive cell and sets the bounding box of occupied cells, starting
   * min values at 18 and 12 so any tile lowers them.
   */
  public static void recomputeBounds() {
    BoardCanvas.maxY = 0;
    BoardCanvas.maxX = 0;
    BoardCanvas.minY = 12;
    BoardCanvas.minX = 18;
    for (int z = 0; z < 4; ++z) {
      for (int y = 0; y < 14; ++y) {
        for (int x = 0; x < 20; ++x) {
          if (BoardCanvas.grid[x][y][z] > 0) {
            if (BoardCanvas.maxX < x) {
              BoardCanvas.maxX = x;
            }
            if (BoardCanvas.maxY < y) {
              BoardCanvas.maxY = y;
            }
            if (BoardCanvas.minX > x) {
              BoardCanvas.minX = x;
            }
            if (BoardCanvas.minY > y) {
              BoardCanvas.minY = y;
            }
          }
        }
      }
    }
  }
  
  /**
   * Queues the tile covering (x, y, z) if one exists, is not queued yet and is free; off-grid or
   * empty spots are ignored.
   */
  public void addFreeCell(final int x, final int y, final int z) {
    final int[] top = this.findTopCell(x, y, z);
    if (top == null) {
      return;
    }
    if (BoardCanvas.grid[top[0]][top[1]][top[2]] == 0) {
      return;
    }
    // A value of typeCount or more means stackCell already queued it, which stops duplicates.
    // Example: anchor 1 becomes 31 with typeCount 30, and 31 / 30 is 1.
    if (BoardCanvas.grid[top[0]][top[1]][top[2]] / this.typeCount != 0) {
      return;
    }
    // Once at most two undealt tiles remain, they are queued even if blocked, so the final pair
    // can always be taken.
    if (this.isFree(top[0], top[1], top[2]) || (BoardCanvas.pieceCount - BoardCanvas.matchedCount <= 2 && BoardCanvas.pieceCount - BoardCanvas.matchedCount > 0)) {
      BoardCanvas.freeCells.addElement(top);
      this.stackCell(top[0], top[1], top[2]);
    }
  }
  
  /**
   * Rechecks each spot whose tile could touch the 2 by 2 tile at (x, y, z): the four cells beneath
   * on layer z - 1, then left (x - 1), above (y - 1), right (x + 2) and below (y + 2) on the same
   * layer.
   */
  public void checkNeighbours(final int x, final int y, final int z) {
    this.addFreeCell(x, y, z - 1);
    this.addFreeCell(x, y + 1, z - 1);
    this.addFreeCell(x + 1, y, z - 1);
    this.addFreeCell(x + 1, y + 1, z - 1);
    this.addFreeCell(x - 1, y, z);
    this.addFreeCell(x - 1, y + 1, z);
    this.addFreeCell(x, y - 1, z);
    this.addFreeCell(x + 1, y - 1, z);
    this.addFreeCell(x + 2, y, z);
    this.addFreeCell(x + 2, y + 1, z);
    this.addFreeCell(x, y + 2, z);
    this.addFreeCell(x + 1, y + 2, z);
  }
  
  /**
   * Adds typeCount to the anchor as the queued mark and zeroes the other three cells of its block.
   */
  public void stackCell(final int x, final int y, final int z) {
    final int[] top = this.findTopCell(x, y, z);
    if (top == null) {
      return;
    }
    BoardCanvas.grid[top[0]][top[1]][top[2]] += this.typeCount;
    BoardCanvas.grid[top[0] + 1][top[1]][top[2]] = 0;
    BoardCanvas.grid[top[0]][top[1] + 1][top[2]] = 0;
    BoardCanvas.grid[top[0] + 1][top[1] + 1][top[2]] = 0;
  }
  
  /**
   * Returns the value of the tile covering the cell, or -1 when none does or the cell is off the
   * grid, so callers treat both as empty with <= 0.
   */
  public byte cellValue(final int x, final int y, final int z) {
    final int[] top = this.findTopCell(x, y, z);
    if (top != null) {
      return BoardCanvas.grid[top[0]][top[1]][top[2]];
    }
    return -1;
  }
  
  /**
   * Empties the whole 2 by 2 block of the tile covering the cell.
   */
  public void clearCell(final int x, final int y, final int z) {
    final int[] top = this.findTopCell(x, y, z);
    if (top == null) {
      return;
    }
    BoardCanvas.grid[top[0]][top[1]][top[2]] = 0;
    BoardCanvas.grid[top[0] + 1][top[1]][top[2]] = 0;
    BoardCanvas.grid[top[0]][top[1] + 1][top[2]] = 0;
    BoardCanvas.grid[top[0] + 1][top[1] + 1][top[2]] = 0;
  }
  
  /**
   * Finds the anchor of the tile covering a cell by checking the cell, then left, above and
   * upper-left on the same layer; the first positive value wins. Example: with an anchor at (4, 6,
   * 0), cell (5, 7, 0) maps to it when (5, 7), (4, 7) and (5, 6) hold 0.
   */
  public int[] findTopCell(final int x, final int y, final int z) {
    final int[] result = new int[3];
    if (x < 0 || y < 0 || z < 0 || x >= 20 || y >= 14 || z >= 4) {
      return null;
    }
    if (BoardCanvas.grid[x][y][z] > 0) {
      result[0] = x;
      result[1] = y;
      result[2] = z;
      return result;
    }
    if (x > 0 && BoardCanvas.grid[x - 1][y][z] > 0) {
      result[0] = x - 1;
      result[1] = y;
      result[2] = z;
      return result;
    }
    if (y > 0 && BoardCanvas.grid[x][y - 1][z] > 0) {
      result[0] = x;
      result[1] = y - 1;
      result[2] = z;
      return result;
    }
    if (x > 0 && y > 0 && BoardCanvas.grid[x - 1][y - 1][z] > 0) {
      result[0] = x - 1;
      result[1] = y - 1;
      result[2] = z;
      return result;
    }
    return null;
  }
  
  /**
   * A tile is free when none of the four cells above it on the next layer is covered by a tile and
   * at least one side, left (x - 1) or right (x + 2), is empty on both its rows. Off-grid cells
   * count as empty through cellValue.
   */
  public boolean isFree(final int x, final int y, final int z) {
    final int[] top = this.findTopCell(x, y, z);
    if (top == null) {
      return false;
    }
    // Layer 3 has nothing above it, so this check is skipped there.
    if (top[2] < 3 && (this.cellValue(top[0], top[1], top[2] + 1) > 0 || this.cellValue(top[0] + 1, top[1], top[2] + 1) > 0 || this.cellValue(top[0], top[1] + 1, top[2] + 1) > 0 || this.cellValue(top[0] + 1, top[1] + 1, top[2] + 1) > 0)) {
      return false;
    }
    if (this.cellValue(top[0] - 1, top[1], top[2]) <= 0 && this.cellValue(top[0] - 1, top[1] + 1, top[2]) <= 0) {
      return true;
    }
    if (this.cellValue(top[0] + 2, top[1], top[2]) <= 0 && this.cellValue(top[0] + 2, top[1] + 1, top[2]) <= 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Digit keys 2, 8, 4 and 6 move, 5 selects and 1 undoes. Negative codes are device keys.
   */
  public void onKeyPressed(final int keyCode) {
    // Each press is kept in lastKey, which render reads while paused, and its time gates the
    // repeat in onKeyHeld.
    BoardCanvas.lastInputTime = new Date();
    this.lastKey = keyCode;
    switch (keyCode) {
      case Canvas.KEY_NUM2:
      case -59: {
        this.moveUp();
        break;
      }
      case Canvas.KEY_NUM8:
      case -60: {
        this.moveDown();
        break;
      }
      case Canvas.KEY_NUM4:
      case -61: {
        this.moveLeft();
        break;
      }
      case Canvas.KEY_NUM6:
      case -62: {
        this.moveRight();
        break;
      }
      case Canvas.KEY_NUM5:
      case -11:
      case -1: {
        this.selectCell();
        break;
      }
      case Canvas.KEY_NUM1: {
        this.undoMove();
        break;
      }
      // The pause itself happens in render over two frames through pauseState.
      case -4: {
        this.pauseState = 1;
        break;
      }
    }
  }
  
  /**
   * Repeats only cursor moves, at most once per 150 ms counted from the last press or repeat.
   */
  public void onKeyHeld(final int key) {
    if (new Date().getTime() - BoardCanvas.lastInputTime.getTime() < 150L) {
      return;
    }
    BoardCanvas.lastInputTime = new Date();
    switch (key) {
      case Canvas.KEY_NUM2:
      case -59: {
        this.moveUp();
        break;
      }
      case Canvas.KEY_NUM8:
      case -60: {
        this.moveDown();
        break;
      }
      case Canvas.KEY_NUM4:
      case -61: {
        this.moveLeft();
        break;
      }
      case Canvas.KEY_NUM6:
      case -62: {
        this.moveRight();
        break;
      }
    }
  }
  
  /**
   * Steps two cells, one tile height, and wraps from minY to maxY; settleCursor then snaps to the
   * highest free tile there. Example: cursorY 7 with minY 1 becomes 5.
   */
  public void moveUp() {
    if (BoardCanvas.cursorY > BoardCanvas.minY) {
      BoardCanvas.cursorY -= 2;
    }
    else {
      BoardCanvas.cursorY = BoardCanvas.maxY;
    }
    this.settleCursor(1);
  }
  
  public void moveDown() {
    // Wraps to minY once cursorY reaches maxY - 1.
    if (BoardCanvas.cursorY < BoardCanvas.maxY - 1) {
      BoardCanvas.cursorY += 2;
    }
    else {
      BoardCanvas.cursorY = BoardCanvas.minY;
    }
    this.settleCursor(0);
  }
  
  public void moveLeft() {
    if (BoardCanvas.cursorX > BoardCanvas.minX) {
      BoardCanvas.cursorX -= 2;
    }
    else {
      BoardCanvas.cursorX = BoardCanvas.maxX;
    }
    this.settleCursor(0);
  }
  
  public void moveRight() {
    // Wraps to minX once cursorX passes maxX - 1.
    if (BoardCanvas.cursorX <= BoardCanvas.maxX - 1) {
      BoardCanvas.cursorX += 2;
    }
    else {
      BoardCanvas.cursorX = BoardCanvas.minX;
    }
    this.settleCursor(0);
  }
  
  /**
   * Acts on the tile under the cursor on cursorLayer. The first pick stores it, picking the same
   * tile again deselects it, a different type replaces it, and the same type removes both.
   */
  public void selectCell() {
    if (this.solved) {
      return;
    }
    boolean free = this.isFree(BoardCanvas.cursorX, BoardCanvas.cursorY, BoardCanvas.cursorLayer);
    System.out.println(free);
    if (!free) {
      this.unselectSound.play();
      return;
    }
    // The cursor may stand on any cell of the tile; the type is kept at its anchor.
    final int[] top = this.findTopCell(BoardCanvas.cursorX, BoardCanvas.cursorY, BoardCanvas.cursorLayer);
    BoardCanvas.cursorX = top[0];
    BoardCanvas.cursorY = top[1];
    if (BoardCanvas.selectionState == 0) {
      this.clickSound.play();
      BoardCanvas.selectionState = 1;
      BoardCanvas.selection[0][0] = BoardCanvas.cursorX;
      BoardCanvas.selection[0][1] = BoardCanvas.cursorY;
      BoardCanvas.selection[0][2] = BoardCanvas.cursorLayer;
      this.paintBoard(this.boardGraphics);
      return;
    }
    if (BoardCanvas.selection[0][0] == BoardCanvas.cursorX && BoardCanvas.selection[0][1] == BoardCanvas.cursorY && BoardCanvas.selection[0][2] == BoardCanvas.cursorLayer) {
      BoardCanvas.selectionState = 0;
      this.clickSound.play();
      this.paintBoard(this.boardGraphics);
      return;
    }
    // A different type becomes the new first pick instead of clearing the selection.
    if (BoardCanvas.grid[BoardCanvas.selection[0][0]][BoardCanvas.selection[0][1]][BoardCanvas.selection[0][2]] != BoardCanvas.grid[BoardCanvas.cursorX][BoardCanvas.cursorY][BoardCanvas.cursorLayer]) {
      BoardCanvas.selectionState = 0;
      this.clickSound.play();
      ++BoardCanvas.selectionState;
      BoardCanvas.selection[0][0] = BoardCanvas.cursorX;
      BoardCanvas.selection[0][1] = BoardCanvas.cursorY;
      BoardCanvas.selection[0][2] = BoardCanvas.cursorLayer;
      this.paintBoard(this.boardGraphics);
      return;
    }
    BoardCanvas.selectionState = 0;
    // The pair is pushed before the cells are zeroed so undoMove can restore both anchors with the
    // saved type.
    final int[] pair = new int[7];
    pair[0] = BoardCanvas.selection[0][0];
    pair[1] = BoardCanvas.selection[0][1];
    pair[2] = BoardCanvas.selection[0][2];
    pair[3] = BoardCanvas.cursorX;
    pair[4] = BoardCanvas.cursorY;
    pair[5] = BoardCanvas.cursorLayer;
    pair[6] = this.cellValue(BoardCanvas.cursorX, BoardCanvas.cursorY, BoardCanvas.cursorLayer);
    BoardCanvas.undoStack.addElement(pair);
    // Zeroing the anchors is enough, because a dealt tile's other cells already hold 0.
    BoardCanvas.grid[pair[0]][pair[1]][pair[2]] = 0;
    BoardCanvas.grid[pair[3]][pair[4]][pair[5]] = 0;
    BoardCanvas.matchedCount -= 2;
    // The tile the cursor stood on is gone, so the cursor drops one layer.
    if (BoardCanvas.cursorLayer > 0) {
      --BoardCanvas.cursorLayer;
    }
    // solved must be set before noMovesLeft, which returns false at once on a won board.
    this.solved = this.isBoardCleared();
    this.deadEnd = this.noMovesLeft();
    if (!this.solved) {
      this.boomSound.play();
    }
    this.paintBoard(this.boardGraphics);
  }
  
  /**
   * Pops the latest match, writes its type back into both anchors, then checks again for a win or
   * dead end.
   */
  public void undoMove() {
    if (BoardCanvas.undoStack.size() <= 0) {
      return;
    }
    final int[] pair = (int[])BoardCanvas.undoStack.lastElement();
    BoardCanvas.undoStack.removeElementAt(BoardCanvas.undoStack.size() - 1);
    BoardCanvas.grid[pair[0]][pair[1]][pair[2]] = (byte)pair[6];
    BoardCanvas.grid[pair[3]][pair[4]][pair[5]] = (byte)pair[6];
    BoardCanvas.matchedCount += 2;
    this.solved = this.isBoardCleared();
    this.deadEnd = this.noMovesLeft();
    this.clickSound.play();
    this.paintBoard(this.boardGraphics);
  }
  
  /**
   * Looks from layer 3 down for a free tile covering the cursor cell and moves to its anchor and
   * layer; if none is free the cursor keeps its position and old layer.
   */
  public void settleCursor(final int pass) {
    for (int i = 3; i >= 0; --i) {
      if (this.isFree(BoardCanvas.cursorX, BoardCanvas.cursorY, i)) {
        final int[] top = this.findTopCell(BoardCanvas.cursorX, BoardCanvas.cursorY, i);
        BoardCanvas.cursorX = top[0];
        BoardCanvas.cursorY = top[1];
        BoardCanvas.cursorLayer = top[2];
        return;
      }
    }
  }
  
  /**
   * roundStart is restamped on every call, so render's 300 ms wait before the score screen counts
   * from the winning move.
   */
  public boolean isBoardCleared() {
    if (BoardCanvas.matchedCount == 0) {
      this.winSound.play();
    }
    this.roundStart = new Date();
    return BoardCanvas.matchedCount == 0;
  }
  
  /**
   * Returns true only when no type has two free tiles. It stops at the first type counted twice,
   * and any exception while scanning counts as moves left.
   */
  public boolean noMovesLeft() {
    if (this.solved) {
      return false;
    }
    try {
      for (int i = 0; i < 32; ++i) {
        this.typeTally[i] = 0;
      }
      for (int z = 0; z < 4; ++z) {
        for (int y = 0; y < 14; ++y) {
          for (int x = 0; x < 20; ++x) {
            if (BoardCanvas.grid[x][y][z] > 0 && this.isFree(x, y, z)) {
              // Example: two free tiles of type 5 bring typeTally[5] to 2, which ends the scan.
              if (++this.typeTally[BoardCanvas.grid[x][y][z]] >= 2) {
                return false;
              }
            }
          }
        }
      }
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }
  
  public void onShow() {
    // Unless LevelScreen.state is 2, the board image is rebuilt from the current grid; the pause
    // is cleared in every case.
    if (LevelScreen.state != 2) {
      this.boardImage = Image.createImage(BoardCanvas.screenWidth, BoardCanvas.screenHeight);
      this.boardGraphics = this.boardImage.getGraphics();
      this.layoutTiles(10, 12);
      this.boardGraphics.drawImage(GameAssets.screenImage, 0, 0, 0);
      this.paintBoard(this.boardGraphics);
    }
    this.pauseState = 0;
  }
  
  public void render(final Graphics g) {
    // A pause takes two frames: the first draws the wait image and sets pauseState to 2, and the
    // next acts on lastKey and resumes.
    if (this.pauseState == 1) {
      g.setClip(0, 0, BoardCanvas.boardWidth, BoardCanvas.boardHeight);
      g.drawImage(BoardCanvas.waitImage, BoardCanvas.boardWidth / 2, BoardCanvas.boardHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
      this.pauseState = 2;
      return;
    }
    if (this.pauseState == 2) {
      switch (this.lastKey) {
        // Key 7 toggles showHints and rebuilds the board image.
        case Canvas.KEY_NUM7: {
          this.showHints = !this.showHints;
          this.boardGraphics.setClip(0, 0, BoardCanvas.boardWidth, BoardCanvas.boardHeight);
          this.boardGraphics.drawImage(GameAssets.screenImage, 0, 0, 0);
          this.paintBoard(this.boardGraphics);
          break;
        }
        // Leaving for the menu offers continue and saves the game, unless the board is at a dead
        // end.
        case -4: {
          MainMenu.hasContinue = false;
          MainMenu.selected = 1;
          if (!this.deadEnd) {
            MainMenu.hasContinue = true;
            MainMenu.selected = 0;
            HighScoreScreen.saveGameState();
          }
          this.switchTo(MainMenu.instance);
          break;
        }
      }
      this.pauseState = 0;
      return;
    }
    g.setClip(0, 0, BoardCanvas.boardWidth, BoardCanvas.boardHeight);
    g.drawImage(this.boardImage, 0, 0, 0);
    if (BoardCanvas.frameCount % 20L == 0L) {
      this.noMovesLeft();
    }
    if (this.solved) {
      g.setColor(0xFFFFFF);
      // The score screen opens only after more than 300 ms have passed since roundStart.
      if (new Date().getTime() - this.roundStart.getTime() > 300L) {
        final HighScoreScreen scores = new HighScoreScreen();
        HighScoreScreen.deleteSaveData();
        // Each removed tile scores 25 times scoreFactor, minus one point per second and
        // scoreFactor per full ten seconds. Example: 100 removed, factor 2 and 125000 ms give 5000
        // - 125 - 24 = 4851.
        int finalScore = (BoardCanvas.pieceCount - BoardCanvas.matchedCount) * BoardCanvas.scoreFactor * 25;
        finalScore -= (int)BoardCanvas.elapsedMillis / 1000;
        finalScore -= (int)BoardCanvas.elapsedMillis / 10000 * BoardCanvas.scoreFactor;
        scores.insertScore(finalScore);
        this.switchTo(scores);
        MainMenu.hasContinue = false;
        MainMenu.selected = 1;
      }
      return;
    }
    if (this.deadEnd) {
      g.setColor(0);
      g.fillRect(10, BoardCanvas.boardHeight / 2 - 15, BoardCanvas.boardWidth - 20, 40);
      g.setColor(0xFFFFFF);
      g.drawRect(10, BoardCanvas.boardHeight / 2 - 15, BoardCanvas.boardWidth - 20, 40);
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.setColor(0xAAAAAA);
      g.drawString("You loose!", BoardCanvas.boardWidth / 2, BoardCanvas.boardHeight / 2 + 4, Graphics.BOTTOM | Graphics.HCENTER);
      g.drawString("Use undo!", BoardCanvas.boardWidth / 2, BoardCanvas.boardHeight / 2 + 20, Graphics.BOTTOM | Graphics.HCENTER);
    }
    g.setClip(0, 0, BoardCanvas.boardWidth, BoardCanvas.boardHeight);
    // The pointer follows the layoutTiles formula with origin (12, 16) instead of (10, 12), then
    // is clamped so it never passes the last tile column or row.
    int px = 12 + BoardCanvas.cursorX * 9 / 2 - BoardCanvas.cursorX * 1 / 2 - BoardCanvas.cursorLayer * 1 / 2;
    px = Math.min(px, 12 + BoardCanvas.maxX * 9 / 2 - BoardCanvas.maxX * 1 / 2);
    int py = 16 + BoardCanvas.cursorY * 9 / 2 - BoardCanvas.cursorY * 1 / 2 - BoardCanvas.cursorLayer * 1 / 2;
    py = Math.min(py, 16 + BoardCanvas.maxY * 9 / 2 - BoardCanvas.maxY * 1 / 2);
    g.drawImage(BoardCanvas.pointerImage, px, py, 0);
    g.setClip(0, 0, BoardCanvas.boardWidth, BoardCanvas.boardHeight);
    g.setColor(0xFFFFFF);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    g.drawString("menu", BoardCanvas.boardWidth - 1, BoardCanvas.boardHeight, Graphics.BOTTOM | Graphics.RIGHT);
    // The left label is white when a match can be undone and grey otherwise.
    if (BoardCanvas.undoStack.size() > 0) {
      g.setColor(0xFFFFFF);
    }
    else {
      g.setColor(0x888888);
    }
    g.drawString("select", 1, BoardCanvas.boardHeight, Graphics.BOTTOM | Graphics.LEFT);
    // The timer updates before drawing, so the shown time and score use this frame's elapsed time.
    updateTimer();
    this.paintTimer(g);
    this.paintScore(g);
    ++BoardCanvas.frameCount;
  }
  
  /**
   * Redraws the background and every tile into g layer by layer, then column by column, so higher
   * layers and tiles further right or down overlap earlier ones.
   */
  public void paintBoard(final Graphics g) {
    int tileSize = 0;
    g.setClip(0, 0, BoardCanvas.boardWidth, BoardCanvas.boardHeight);
    g.drawImage(GameAssets.screenImage, 0, 0, 0);
    for (int z = 0; z < 4; ++z) {
      for (int x = 0; x < 20; ++x) {
        for (int y = 0; y < 14; ++y) {
          // A value of 0 gives index -1 and is skipped; the modulo keeps a value raised by
          // typeCount on its own type.
          final int index = (BoardCanvas.grid[x][y][z] - 1) % this.typeCount;
          if (index >= 0) {
            // Each tile is drawn by clipping to a 9 by 9 box and shifting the whole sheet by
            // column index % 8 and row index / 8. Example: type 11 is index 10, so the sheet
            // shifts 18 left and 9 up.
            g.setClip(BoardCanvas.cellPos[x][y][z][0], BoardCanvas.cellPos[x][y][z][1], 9, 9);
            if (BoardCanvas.selectionState > 0 && BoardCanvas.selection[0][0] == x && BoardCanvas.selection[0][1] == y && BoardCanvas.selection[0][2] == z) {
              g.drawImage(GameAssets.tileImages[0], BoardCanvas.cellPos[x][y][z][0] - index % 8 * 9, BoardCanvas.cellPos[x][y][z][1] - index / 8 * 9, 0);
            }
            else {
              g.drawImage(GameAssets.tileImages[1], BoardCanvas.cellPos[x][y][z][0] - index % 8 * 9, BoardCanvas.cellPos[x][y][z][1] - index / 8 * 9, 0);
            }
          }
        }
      }
    }
    tickAnimation();
  }
  
  /**
   * Two cells, one tile, advance 8 pixels while a tile is drawn 9 wide, and each layer moves
   * up-left by z / 2. Example with sx 10: x 4, z 3 gives 10 + 18 - 2 - 1 = 25. The largest values
   * at origin (10, 12), 86 and 64, fit in a byte.
   */
  public void layoutTiles(final int sx, final int sy) {
    for (int z = 0; z < 4; ++z) {
      for (int x = 0; x < 20; ++x) {
        for (int y = 0; y < 14; ++y) {
          BoardCanvas.cellPos[x][y][z][0] = (byte)(sx + x * 9 / 2 - x * 1 / 2 - z * 1 / 2);
          BoardCanvas.cellPos[x][y][z][1] = (byte)(sy + y * 9 / 2 - y * 1 / 2 - z * 1 / 2);
        }
      }
    }
  }
  
  /**
   * Called once per paintBoard; every 50 calls randomOffset is drawn again from
   * ImageLoader.random(randomRange).
   */
  public static void tickAnimation() {
    ++BoardCanvas.frameTick;
    if (BoardCanvas.frameTick == 50) {
      BoardCanvas.randomOffset = ImageLoader.random(BoardCanvas.randomRange);
      BoardCanvas.frameTick = 0;
    }
  }
  
  /**
   * Draws elapsed time as minutes:seconds with zero-padded seconds, so 125000 ms shows 2:05, plus
   * tiles left over total at top right; a negative time draws neither.
   */
  public void paintTimer(final Graphics g) {
    g.setColor(0xFFFFFF);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    long mils = BoardCanvas.elapsedMillis;
    if (mils < 0L) {
      return;
    }
    String timeString = "" + mils / 1000L / 60L + ":";
    if (mils / 1000L % 60L < 10L) {
      timeString += 0;
    }
    timeString += mils / 1000L % 60L;
    g.drawString(timeString, 1, 0, Graphics.TOP | Graphics.LEFT);
    g.drawString(BoardCanvas.matchedCount + "/" + BoardCanvas.pieceCount, BoardCanvas.boardWidth - 1, 0, Graphics.TOP | Graphics.RIGHT);
  }
  
  public void paintScore(final Graphics g) {
    g.setColor(0xFFFFFF);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    int finalScore = (BoardCanvas.pieceCount - BoardCanvas.matchedCount) * BoardCanvas.scoreFactor * 25;
    finalScore -= (int)BoardCanvas.elapsedMillis / 1000;
    finalScore -= (int)BoardCanvas.elapsedMillis / 10000 * BoardCanvas.scoreFactor;
    // Uses the same formula as the final score, shown no lower than 0 while playing.
    if (finalScore < 0) {
      finalScore = 0;
    }
    g.drawString("" + finalScore, BoardCanvas.boardWidth / 2, BoardCanvas.boardHeight, Graphics.BOTTOM | Graphics.HCENTER);
  }
  
  /**
   * Restarts the round clock; elapsedMillis feeds both the timer display and the score.
   */
  public static void startTimer() {
    BoardCanvas.timerStart = new Date();
    BoardCanvas.elapsedMillis = 0L;
  }
  
  // gaps longer than half a second (e.g. while paused) are not counted
  private static void updateTimer() {
    // Without an earlier startTimer, timing simply begins now.
    if (BoardCanvas.timerStart == null) {
      BoardCanvas.timerStart = new Date();
    }
    BoardCanvas.timerNow = new Date();
    // Example: calls at 0, 100 and 900 ms add 100, then skip the 800 ms gap, leaving 100.
    if (BoardCanvas.timerNow.getTime() - BoardCanvas.timerStart.getTime() > 500L) {
      BoardCanvas.timerStart = BoardCanvas.timerNow;
      return;
    }
    BoardCanvas.elapsedMillis += BoardCanvas.timerNow.getTime() - BoardCanvas.timerStart.getTime();
    BoardCanvas.timerStart = BoardCanvas.timerNow;
  }
  static {
    // Board size follows the screen size known when the class first loads; the default cursor (10,
    // 7) matches what loadLevel restores.
    boardWidth = Screen.screenWidth;
    boardHeight = Screen.screenHeight;
    BoardCanvas.maxX = 19;
    BoardCanvas.maxY = 14;
    BoardCanvas.minX = 0;
    BoardCanvas.minY = 0;
    grid = new byte[20][14][4];
    cellPos = new byte[20][14][4][2];
    pointerImage = ImageLoader.loadImage("/pointer.png");
    BoardCanvas.pieceCount = 0;
    BoardCanvas.matchedCount = 0;
    BoardCanvas.cursorX = 10;
    BoardCanvas.cursorY = 7;
    BoardCanvas.cursorLayer = 0;
    undoStack = new Vector();
    pairs = new Vector();
    freeCells = new Vector();
    selection = new int[2][3];
    BoardCanvas.selectionState = 0;
    BoardCanvas.lastInputTime = new Date();
    BoardCanvas.frameCount = 1L;
    BoardCanvas.scoreFactor = SettingsScreen.scoreFactor;
    BoardCanvas.tapCount = 0;
    waitImage = ImageLoader.loadImage("/wait.png");
    BoardCanvas.randomRange = 8;
    BoardCanvas.randomOffset = ImageLoader.random(BoardCanvas.randomRange);
    BoardCanvas.frameTick = 0;
    BoardCanvas.nextScreen = 1;
    BoardCanvas.elapsedMillis = 0L;
    BoardCanvas.timerStart = null;
    BoardCanvas.timerNow = null;
    BoardCanvas.epoch = new Date();
  }
}
