/*
 * Shows the about page over the shared background image. It draws one of two static credit lists,
 * chosen by GameAssets.enabled, as white text over a black copy shifted two pixels right and down
 * as a shadow. Under the list it draws a title from GameAssets.mainTexts[5] and a "menu" hint. Key
 * 1 or code -1 advances pageIndex, and key 3 or code -4 returns to the shared main menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CreditsScreen extends Screen {

  public int          pageIndex = 0;
  public int          rightEdge    = screenWidth;
  public int          bottomEdge   = screenHeight;

  public void onKeyPressed(int key) {
    switch (key) {
      case Canvas.KEY_NUM1:
      case -1:
        // Adds one until pageIndex reaches 7 and then adds zero, so the index stays in 0..7.
        pageIndex += pageIndex==7 ? 0 : 1;
        break;

      case -4:
      case Canvas.KEY_NUM3:
        // MainMenu.instance is set by the MainMenu constructor, which runs before this screen can
        // be opened from the About entry.
        switchTo(MainMenu.instance);
        break;
    }
  }

   public void onShow() {
    
  }

  public void render(Graphics g) {

    /////////////////////////////////////////
    g.drawImage(GameAssets.screenImage, 0, 0, 0);
    /////////////////////////////////////////
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));

     if (GameAssets.enabled){
      g.setColor(0x000000);
      for (int i=0; i<developerCredits.length; i++) {
        // The shadow for row i sits at baseline 22 + 10*i and x 12. For example, row 3 ("(c)
        // Publisher:") puts its shadow at y 52 and its white copy at y 50, x 10.
        g.drawString(developerCredits[i], 12, 20 + (i*10) + 2, Graphics.BOTTOM | Graphics.LEFT);
      }
      g.setColor(0xFFFFFF);
      for (int i=0; i<developerCredits.length; i++) {
        g.drawString(developerCredits[i], 10, 20 + (i*10), Graphics.BOTTOM | Graphics.LEFT);
      }
     }
     else {
      g.setColor(0x000000);
      for (int i=0; i<copyrightCredits.length; i++) {
        g.drawString(copyrightCredits[i], 12, 20 + (i*10) + 2, Graphics.BOTTOM | Graphics.LEFT);
      }
      g.setColor(0xFFFFFF);
      for (int i=0; i<copyrightCredits.length; i++) {
        g.drawString(copyrightCredits[i], 10, 20 + (i*10), Graphics.BOTTOM | Graphics.LEFT);
      }
     }
     


    ///////////////////////////////////////
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL , Font.STYLE_BOLD , Font.SIZE_MEDIUM));
    g.setColor(0xFFFFFF);

    // Right-aligned at rightEdge-1 so the last glyph column stays inside the buffer. rightEdge
    // copies screenWidth when the screen is built.
    g.drawString(GameAssets.mainTexts[5], rightEdge-1, 0, Graphics.TOP  | Graphics.RIGHT);
    g.drawString("menu" , rightEdge-1, bottomEdge, Graphics.BOTTOM | Graphics.RIGHT);
    ////////////////////////////////////////

    
  }






  public static final String[] developerCredits = {
    "(c) Developer:",
    "Bluefin TM",
    "www.bluefin.example",

    "(c) Publisher:",
    "Larkspur",
    "www.larkspur.example",
        
          };


   public static final String[] copyrightCredits = {
    "(c) CopyRights:",
    "Bluefin.example",
         };


}
