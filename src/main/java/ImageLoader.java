/*
 * Static helpers that load images, text resources and level grids, and hand out random numbers
 * from one shared Random. Only the constructor creates that Random, so an instance must be built
 * before random() is called, and init() reports whether that has happened. loadLevelGrid reads its
 * file through loadStrings and turns the lines into a three-level byte grid.
 */
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's resources (images, text lines and level grids) and hands out random numbers.
 */
public class ImageLoader {

  /**
   * Null until the constructor runs; until then random(n) throws a NullPointerException.
   */
  private static Random random = null;

  /**
   * Built by GameMidlet before any other class, so the random source is ready for the static calls.
   */
  public ImageLoader() {
    random = new Random();
  }

  public static boolean init() {
    return random != null;
  }

  /**
   * Returns null, after printing why, when the image cannot be read.
   */
  public static Image loadImage(String path) {
    try {
      return Image.createImage(path);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * The lines of a UTF-8 text resource, without their line ends.
   */
  public static String[] loadStrings(String path) {
    Vector lines = new Vector();
    try {
      // A missing resource gives a null stream, which makes the reader constructor throw; the
      // catch below then leaves an empty array as the result.
      InputStreamReader reader = new InputStreamReader(ImageLoader.class.getResourceAsStream(path), "UTF-8");
      StringBuffer line = new StringBuffer();
      int c;
      while ((c = reader.read()) != -1) {
        if (c == '\n') {
          lines.addElement(line.toString());
          line.setLength(0);
        } else if (c != '\r') line.append((char) c);
      }
      // Keeps a last line that has no final newline, but adds no empty line after a final newline.
      if (line.length() > 0) lines.addElement(line.toString());
      reader.close();
    } catch (Exception e) { e.printStackTrace(); }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  /**
   * A level file holds 4 layers one after another, each 14 lines of 20 characters '0' or '1';
   * blank lines are skipped. The grid is indexed [x][y][layer] and 1 marks a tile's top-left anchor.
   */
  public static byte[][][] loadLevelGrid(String path) {
    byte[][][] grid = new byte[20][14][4];
    String[] lines = loadStrings(path);
    int row = 0;
    // Only non-blank lines advance row, so row / 14 is the layer and row % 14 the y: the 15th
    // non-blank line (row 14) is y 0 of layer 1. Lines after the 56th non-blank one are ignored.
    for (int i = 0; i < lines.length && row < 14 * 4; i++) {
      if (lines[i].trim().length() == 0) continue;
      // Characters past column 20 are ignored, and a short line leaves the rest of its row 0.
      for (int x = 0; x < 20 && x < lines[i].length(); x++)
        if (lines[i].charAt(x) == '1') grid[x][row % 14][row / 14] = 1;
      row++;
    }
    return grid;
  }

  /**
   * 0..n-1; throws when n is 0.
   */
  public static int random(int n) {
    // A negative n throws as well, as java.util.Random.nextInt does.
    return random.nextInt(n);
  }
}
