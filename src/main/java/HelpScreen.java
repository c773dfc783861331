/*
 * Shows one help page at a time, made of a title, an optional picture and lines of text, stepped
 * through by key presses up to the last page, with a key that goes back to the main menu. The
 * lesson index chooses the row of LESSON_TEXT and, on the first pages, the picture, and render
 * places the text lines below that picture's height.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpScreen extends Screen {

	/**
	 * Index into LESSON_TEXT, kept between 0 and LESSON_TEXT.length-1 by onKeyPressed; values
	 * below LESSON_IMAGES.length also select a picture.
	 */
	public int lesson = 0;
	public int width = screenWidth;
	public int height = screenHeight;
	/**
	 * Each row is one page: element 0 is the title and the rest are body lines drawn 9 pixels
	 * apart, so an empty string leaves a blank line.
	 */
	public final static String[][] LESSON_TEXT = {{"Lesson 1","Choose pairs of","chips with the","same ornament",
														   "to make them","disappear"},
														   {"Lesson 2","You can't choose","chips located","between others",
														   "on a horizontal","line"},
														   {"Lesson 3","You can't choose","chips partly","covered by others"},
														   {"Lesson 4","You can choose","chips located","between others",
														   "on a vertical line"},
														   {"Lesson 5","","Primary controls:","up, down",
														   "left, right","LSoftKey - select"},
														   {"Lesson 6","","Keypad controls:","2 - up, 8 - down",
														   "4 - left, 6 - right","5 - select","1 - undo"},
														   {"Lesson 7","","Press * - button","to turn",
														   "sound on|off"},
														   {"Thanks","","Have a nice game!"}};
	/**
	 * Only lessons 0 to 3 have a picture.
	 */
	public final static Image[] LESSON_IMAGES = {ImageLoader.loadImage("/lesson1.png"),
										  ImageLoader.loadImage("/lesson2.png"),
										  ImageLoader.loadImage("/lesson3.png"),
										  ImageLoader.loadImage("/lesson4.png")};

	public HelpScreen()	{
		lesson = 0;
	}

	public void onKeyPressed(int keyCode) {
		// Next lesson: key code -1 or key 1
		switch (keyCode) {
	    	case -1:
	    	case Canvas.KEY_NUM1:
	    		// Stops at the last page instead of wrapping: with 8 rows, index 7 stays 7.
	    		lesson += (lesson==LESSON_TEXT.length-1)?0:1;
	    		break;
		}
		// Back to the menu: key code -4 or key 3
		switch (keyCode)
		{
		    case -4:
		    case Canvas.KEY_NUM3:
		    	switchTo(MainMenu.instance);
		}
	}

	public void onShow() {
		System.gc();
	}

	public void render(Graphics g) {
		g.drawImage(GameAssets.screenImage,0,0, 0);

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.setColor(0x000000);
		// The title is drawn first in black 2 pixels right and down, then in pink at its real
		// place, which gives it a shadow.
		g.drawString(LESSON_TEXT[lesson][0], 2, 14, Graphics.BOTTOM | Graphics.LEFT);
		g.setColor(0xFFAAAA);
		g.drawString(LESSON_TEXT[lesson][0], 0, 12, Graphics.BOTTOM | Graphics.LEFT);

		if (lesson<LESSON_IMAGES.length)
			g.drawImage(LESSON_IMAGES[lesson], width/2,10,Graphics.TOP | Graphics.HCENTER);

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(0x000000);
		for (int i=1;i<LESSON_TEXT[lesson].length;i++)
			g.drawString(LESSON_TEXT[lesson][i], 5,
						 11+((lesson<LESSON_IMAGES.length)?LESSON_IMAGES[lesson].getHeight():0)+i*9+2,Graphics.BOTTOM | Graphics.LEFT);
		g.setColor(0xFFFFFF);
		for (int i=1;i<LESSON_TEXT[lesson].length;i++)
			g.drawString(LESSON_TEXT[lesson][i], 3,
						 11+((lesson<LESSON_IMAGES.length)?LESSON_IMAGES[lesson].getHeight():0)+i*9,Graphics.BOTTOM | Graphics.LEFT);


		g.setClip(0,0, screenWidth, screenHeight);

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.setColor(0xFFFFFF);
		g.drawString("HELP",width-1,0, Graphics.RIGHT | Graphics.TOP);

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(0xFFFFFF);
		g.drawString("menu", width-1,height+1, Graphics.RIGHT | Graphics.BOTTOM);
	}
}
