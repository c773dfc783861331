/*
 * Shows a one-line carousel menu over a logo. Left and right keys step `selected` through seven
 * entries, wrapping around and skipping entry 0 ("Continue") unless a saved game loaded, and start
 * a 10-frame slide whose counter, scrollOffset, render counts down. Continue and New Game go
 * through loadState: one frame draws the wait image, and the next frame switches to the board or
 * level screen. Other entries switch to newly built screens. The constructor loads the saved game,
 * settings and texts, and stores itself as the static instance other screens return to.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu extends Screen {

  public static final Image logoImage = ImageLoader.loadImage("/logo2.png");  
  public int fromIndex;
  public int toIndex;
  public static int selected = 0;
  public static int scrollOffset = 0;
  public static int scrollSteps = 10;
  public static CreditsScreen creditsScreen;
  public static BoardCanvas continueScreen;
  public static LevelScreen  newGameScreen;
  public boolean isActive     = true;
  public int startIndex;
  /**
   * viewHeight and viewWidth copy the screen size once, at class initialisation.
   */
  public static int viewHeight = screenHeight;
  public static int viewWidth  = screenWidth;
  public static boolean hasContinue = false;

  public static MainMenu instance;
  private SoundClip clickSound = new SoundClip("/click.mid");
  private SoundClip winSound   = new SoundClip("/win.mid");
  public boolean repaintBackground = true;

  public String[] menuItems = new String[] {
    "Continue", "New Game", "High Scores", "Settings", "Help", "About", "Exit" };

  /**
   * Image shown while the game screen is loading
   */
  public static final Image waitImage = ImageLoader.loadImage("/wait.png");
  /**
   * 0=idle, 1=show wait image, 2=open the selected game screen
   */
  public int loadState = 0;


  public MainMenu() {
    // Both game screens are built once per menu and reused on every selection.
    continueScreen = new BoardCanvas();
    newGameScreen  = new LevelScreen();


    boolean ok = HighScoreScreen.loadGameState();
    if (ok) hasContinue=true;
    startIndex = 1;          //New Game
    // Starts on Continue only when a saved game loaded.
    if (hasContinue) selected = 0; else selected = 1;
    isActive = true;
    repaintBackground = true;
    activate();
    instance = this;


    HighScoreScreen.loadSettings();

    GameAssets.loadTexts();
  }

  public void onKeyPressed(int key) {
    // While a slide runs, presses are ignored, but runFrame has already popped them from the
    // queue, so they are lost rather than delayed.
    if (scrollOffset != 0) return;
    press:
    {
      // Codes -11 and -1 and keys 5 and 1 all select the shown entry.
      if (key==-11 || key==Canvas.KEY_NUM5 || key==-1 || key==Canvas.KEY_NUM1) {
        clickSound.play();
        switch (selected) {
          case 0://Continue.....................................................
          case 1://New Game.....................................................
            // The switch happens in render two frames later, so the wait image is drawn before the
            // possibly slow screen change.
            loadState = 1;        //start game check load
            break;
          case 2://HiScores.....................................................
            switchTo(new HighScoreScreen());
            break;
          case 3://Settings.....................................................
            switchTo(new SettingsScreen());
            break;
          case 4://Help.........................................................
            switchTo(new HelpScreen());
            repaintBackground = true;
            break;

          case 5://About........................................................
            creditsScreen = new CreditsScreen();
            switchTo(creditsScreen);
            repaintBackground = true;
            break;

          case 6://Quit.........................................................
            // Stopping ends the run loop, which then calls destroyApp.
            try { MainMenu.stopGame(); } catch (Exception e) { e.printStackTrace(); }
        }
        break press;
      }

      //Navigation
      switch (key) {

        case -61:/*LEFT*/
        case Canvas.KEY_NUM4:
          clickSound.play();
          toIndex = selected;
          // Left wrap: entry 1 goes to 0 with a saved game and to 6 without one, and entry 0 goes
          // to 6. Any other entry steps down by one, so 4 goes to 3.
          if (selected == 1) selected = hasContinue ? 0 : 6;
          else if (selected == 0) selected = 6;
          else selected -= selected == (hasContinue ? 0 : 1) ? 0 : 1;
          // Left stores the old entry in toIndex and the new one in fromIndex, the reverse of
          // right, so render's first half always shows the old entry.
          fromIndex = selected;
          // A positive offset selects the left slide; render decrements it to zero, one step per
          // frame.
          scrollOffset = +scrollSteps;
          break;

        case -62:/*RIGHT*/
        case Canvas.KEY_NUM6:
          clickSound.play();
          fromIndex = selected;
          // Entry 6 wraps to 0 or 1, depending on the saved game; every other entry moves up by
          // one.
          selected  = selected == 6 ? (hasContinue ? 0 : 1) : selected + (selected == 6 ? 0 : 1);
          toIndex   = selected;
          scrollOffset = -scrollSteps;
          break;

      }
    }
  }

  /**
   * runFrame calls this every frame for each held key. Holding left or right repeats a step each
   * time the previous slide reaches zero, which is about every 10 frames.
   */
  public void onKeyHeld(int key) {
    if (scrollOffset != 0) return;
    switch (key) {

        case -61:/*LEFT*/
        case Canvas.KEY_NUM4:
          clickSound.play();
          toIndex = selected;
          if (selected == 1) selected = hasContinue ? 0 : 6;
          else if (selected == 0) selected = 6;
          else selected -= selected == (hasContinue ? 0 : 1) ? 0 : 1;
          fromIndex = selected;
          scrollOffset = +scrollSteps;
          break;

        case -62:/*RIGHT*/
        case Canvas.KEY_NUM6:
          clickSound.play();
          fromIndex = selected;
          selected  = selected == 6 ? (hasContinue ? 0 : 1) : selected + (selected == 6 ? 0 : 1);
          toIndex   = selected;
          scrollOffset = -scrollSteps;
          break;
    }
  }

  //##############################################################################################
  //##############################################################################################

  public void onShow() {
    // Resets loadState so that returning here does not re-enter a game. The win sound plays on
    // each entry.
    System.gc();
    this.repaintBackground = true;
    winSound.play();
    loadState = 0;
  }

  public void onHide() {
    System.gc();
  }

  public void render(Graphics g) {
     //If need load
    if (loadState == 1) {
      g.setClip(0, 0, viewWidth, viewHeight);
      g.drawImage(waitImage, viewWidth/ 2, viewHeight/ 2, Graphics.VCENTER | Graphics.HCENTER);
      // Returns so that only the wait image shows this frame; the next render performs the switch.
      loadState = 2; return;
    }
    if (loadState == 2)
      switch (selected) {
        case 0:
          switchTo(continueScreen);
          return;
        case 1:
          // The level is loaded before switchTo, so the level screen's onShow runs after loading.
          newGameScreen.loadLevel();
          switchTo(newGameScreen);
          return;
      }

    //Normal flow
    g.setClip(0, 0, viewWidth, viewHeight);

    // The full logo is drawn only after repaintBackground is set. Otherwise only the 40-pixel band
    // from y 67 is redrawn, and the pixels kept in the buffer fill the rest.
    if (repaintBackground) g.drawImage(logoImage, 0, 0, 0);
    repaintBackground = false;
    g.setColor(0xFFFFFF);
    Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    g.setFont(f);

    if (scrollOffset != 0) {
      // scroll animation between the old and the new menu item
      g.setClip(0,67, viewWidth, 40);
      if (scrollOffset > 0) {
        g.drawImage(logoImage, 0, 0, 0);
        // With the 80-pixel buffer, offsets 10..6 draw the old entry at baseline 75 -
        // (offset/2)*2: 65 at offset 10, rising to 69 at 6. Offsets 5..1 draw the new entry at 79
        // + offset*2: 89 down to 81. The clip from y 67 hides what falls outside.
        if (scrollOffset > scrollSteps / 2)
          g.drawString(menuItems[toIndex], (viewWidth/2) - f.stringWidth(menuItems[toIndex])/2, viewHeight-5 - (scrollOffset/2)*2, Graphics.BOTTOM | Graphics.LEFT);
        else
          g.drawString(menuItems[fromIndex], (viewWidth/2) - f.stringWidth(menuItems[fromIndex])/2, 67+12 + (scrollOffset)*2, Graphics.BOTTOM | Graphics.LEFT);
        scrollOffset--;
      } else {
        g.drawImage(logoImage, 0, 0, 0);
        // This mirrors the left slide: offsets -10..-6 put the old entry at 75 + (offset/2)*2, so
        // 65 to 69 with truncating division, and -5..-1 put the new entry at 79 - offset*2, so 89
        // down to 81.
        if (scrollOffset < -scrollSteps / 2)
          g.drawString(menuItems[fromIndex], (viewWidth/2) - f.stringWidth(menuItems[fromIndex])/2, viewHeight-5 + (scrollOffset/2)*2, Graphics.BOTTOM | Graphics.LEFT);
        else
          g.drawString(menuItems[toIndex], (viewWidth/2) - f.stringWidth(menuItems[toIndex])/2, 67+12 - (scrollOffset)*2, Graphics.BOTTOM | Graphics.LEFT);
        scrollOffset++;
      }
    } else {
      // Repaints only the text band of the logo, to erase the previous label before the resting
      // label is drawn at baseline 79.
      g.setClip(0,67, viewWidth, 40);
      g.drawImage(logoImage, 0, 0, 0);
      g.setClip(0, 0, viewWidth, viewHeight);
      g.drawString(menuItems[selected], (viewWidth/2) - f.stringWidth(menuItems[selected])/2, 67+12, Graphics.BOTTOM | Graphics.LEFT);
    }

  }

}
