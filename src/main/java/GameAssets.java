/*
 * Holds the tile sheets, background image and language text tables shared by the screens, loaded
 * through ImageLoader.
 */
import javax.microedition.lcdui.Image;

public class GameAssets {
  /**
   * Static fields initialise in textual order, so ImageLoader.init runs before the images below
   * are loaded.
   */
  public static final boolean enabled = ImageLoader.init();
  public static String[] interTexts;
  public static String[] optionTexts;
  public static String[] mainTexts;
  public static String language = "eng";
  public static Image[] tileImages = new Image[]{ImageLoader.loadImage("/tiles0.png"), ImageLoader.loadImage("/tiles3.png")};
  public static Image screenImage = ImageLoader.loadImage("/screen2.png");
  /**
   * The text arrays stay null until this runs; file names take the language as suffix, such as
   * /main.eng.
   */
  public static void loadTexts(){
    GameAssets.interTexts = ImageLoader.loadStrings("/inter." + GameAssets.language);
    GameAssets.mainTexts = ImageLoader.loadStrings("/main." + GameAssets.language);
    GameAssets.optionTexts = ImageLoader.loadStrings("/options." + GameAssets.language);
  }
}
