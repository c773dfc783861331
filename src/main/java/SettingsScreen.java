/*
 * Lets the player pick one of three score factors (rows 0-2, one marked at a time) and toggle
 * sound (row 3). Up and down move the cursor, and select marks a row, updating the static
 * scoreFactor or SoundClip at once. The back key runs loadState: the next frame draws the wait
 * image, and the frame after saves the settings and returns to MainMenu.instance. onShow reloads
 * the saved settings and rebuilds checkStates from scoreFactor and the sound state, so marks that
 * were not saved are replaced on each entry.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SettingsScreen extends Screen {

  public static int cursor = 0;

  public static int viewWidth  = screenWidth;
  public static int viewHeight = screenHeight;

  public boolean needsRedraw = true;
  /**
   * Rows 0-2 are exclusive score factor choices; row 3 is the sound on/off box. Static, so marks
   * persist between instances.
   */
  public static int[] checkStates = new int[] { 0, 0, 0, 0 };

  public int blinkCounter = 0;
  public int[] rowOffsets = new int[]{ 25, 21, 21 };

  public int focusMode = 0;

  public static Image checkboxImage;
  public static byte scoreFactor = 2;

  private SoundClip clickSound = new SoundClip("/click.mid");

  public static final Image waitImage = ImageLoader.loadImage("/wait.png");

  /**
   * 0=idle, 1=show wait image, 2=save and return to the menu
   */
  public int loadState = 0;

  public SettingsScreen() {
    // scoreFactor 3, 2, 1 maps to row 0, 1, 2; scoreFactor must stay in 1..3 or the index leaves
    // the level rows.
    cursor = 3 - scoreFactor;
    try {
      // The image is static and reloaded by each construction. If loading fails, the exception is
      // printed and the image keeps its previous value, which is null on first use.
      checkboxImage = Image.createImage("/checkboxes.png");
    } catch (Exception e) { e.printStackTrace(); }
    checkStates[cursor] = 1; //load saved value
    if (SoundClip.isSoundOn()) checkStates[3]=1; else checkStates[3]=0;
    needsRedraw = true;
    activate();
  }

  public void onShow() {
    HighScoreScreen.loadSettings();
    for(int i=0; i < checkStates.length; i++)
      checkStates[i]=0;
    cursor = 3 - scoreFactor;
    checkStates[cursor] = 1; //load saved value
    if (SoundClip.isSoundOn()) checkStates[3]=1; else checkStates[3]=0;
    loadState = 0;
  }

  public void onKeyPressed(int key) {
    switch (key) {

      case -4:
      case Canvas.KEY_NUM3:
        loadState = 1;  //start load state
        break;

      case -11:
      case Canvas.KEY_NUM5:
      case -1:
        clickSound.play();
        if (cursor < 3) {
          // Selecting a row that is already marked returns early and changes nothing.
          if (checkStates[cursor]==1) return;
          //exclusive flag
          checkStates[0] = 0;
          checkStates[1] = 0;
          checkStates[2] = 0;
          checkStates[cursor] = 1;
          // Maps the marked row back to the factor: row 0 gives 3, row 1 gives 2, row 2 gives 1.
          // This is the inverse of cursor = 3 - scoreFactor.
          if (checkStates[0] == 1) scoreFactor = 3;
          else if (checkStates[1] == 1) scoreFactor = 2;
          else if (checkStates[2] == 1) scoreFactor = 1;
          blinkCounter = 2;
          focusMode = 0;
        } else {
          checkStates[3] = checkStates[3] == 1 ? 0 : 1;
          // Sound takes effect at once, but it is only saved when the screen is left through the
          // back key.
          SoundClip.setSoundOn(checkStates[3] == 1);
          if (checkStates[3] == 1) blinkCounter = 2;
          if (checkStates[3] == 1) focusMode = 0;
          if (checkStates[3] == 0) needsRedraw = true;
        }
        break;

      case -59:/*UP*/
      case Canvas.KEY_NUM2:
        clickSound.play();
        // The cursor is clamped to 0..3 without wrapping.
        cursor -= cursor == 0 ? 0 : 1;
        needsRedraw = true;
        activate();
        break;

      case -60:/*DOWN*/
      case Canvas.KEY_NUM8:
        clickSound.play();
        cursor += cursor == 3 ? 0 : 1;
        needsRedraw = true;
        activate();
        break;
    }
  }


  public void render(Graphics g) {

    //If need load
    if (this.loadState == 1) {
      g.setClip(0, 0, viewWidth, viewHeight);
      g.drawImage(waitImage, viewWidth / 2, viewHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
      loadState = 2; return;
    }
    if (loadState == 2) {
      // Settings are saved before switching, so the menu's later loadSettings reads the new
      // values.
      HighScoreScreen.saveSettings();
      switchTo(MainMenu.instance);
      loadState = 0; return;
    }

    g.setClip(0, 0, viewWidth, viewHeight);
    // Each frame redraws the background and all four rows. Row i takes optionTexts[i + 1], because
    // index 0 is the header.
    g.drawImage(GameAssets.screenImage, 0, 0, 0);

    //draw the four option rows
    for (int i = 0; i < 4; i++)
      drawRow(i, 0, GameAssets.optionTexts[i + 1], cursor == i, g);

    g.setClip(0, 0, viewWidth, viewHeight);
    /////HEADER
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    g.setColor(0xFFFFFF);
    g.drawString(GameAssets.optionTexts[0], viewWidth - 1, 0, Graphics.RIGHT | Graphics.TOP);

    ///////////////////////////////////////

    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    g.setColor(0xFFFFFF);
    g.drawString("menu", viewWidth - 1, viewHeight, Graphics.RIGHT | Graphics.BOTTOM);
    g.drawString("set", 1, viewHeight, Graphics.LEFT | Graphics.BOTTOM);

    ////////////////////////////////////////
  }

  /**
   * Baseline tops of the four rows, 11 pixels apart.
   */
  public static final int[] rowY = new int[]{ 20, 31, 42, 53 };

  public static void drawRow(int nCheckbox, int offset, String text, boolean selected, Graphics g) {

    // The cursor row uses orange text over a dark brown shadow; the other rows use white over
    // black.
    int dark2 = selected ? 0x221100 : 0x000000;
    int brite = selected ? 0xFD8900 : 0xFFFFFF;
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

    //exclusive option
    g.setClip(10, rowY[nCheckbox], checkboxImage.getWidth() / 4, checkboxImage.getHeight());
    // checkboxImage is a strip of four frames, each a quarter of its width wide, and the clip
    // shows one frame at x 10. For example, with a 40-pixel strip, drawing at x -10 shows columns
    // 20..29 (the third frame, unmarked), and drawing at x 0 shows columns 10..19 (the second
    // frame, marked).
    if (checkStates[nCheckbox] != 1)
      g.drawImage(checkboxImage, 10 - checkboxImage.getWidth() / 2, rowY[nCheckbox], 0);
    else
      g.drawImage(checkboxImage, 10 - checkboxImage.getWidth() / 4, rowY[nCheckbox], 0);
    g.setClip(0, 0, viewWidth, viewHeight);

    g.setColor(dark2);
    // The shadow sits one pixel right and down. For row 1 it is at baseline 45, with the coloured
    // text at 44.
    g.drawString(text, 25, rowY[nCheckbox] + 14, Graphics.BOTTOM | Graphics.LEFT);
    g.setColor(brite);
    g.drawString(text, 24, rowY[nCheckbox] + 13, Graphics.BOTTOM | Graphics.LEFT);
  }

}
