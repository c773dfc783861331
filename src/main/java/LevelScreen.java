/*
 * Lets the player pick one of levels 1 to 30 by loading each level's grid file to draw a small
 * preview and a chip count, then starts the chosen level. Key code -1 sets state 1; the next
 * render draws the wait image and sets state 2, and the render after that switches to the game
 * screen and calls startLevel, so the wait image is drawn before the level starts.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelScreen extends Screen {

	public static final int width = screenWidth;
	public static final int height = screenHeight;
	/**
	 * Filled by loadLevel and read by render while state is 0, so loadLevel must run before the
	 * first render.
	 */
	public byte[][][] levelGrid;
	public static int level = 1;
	public static final Image arrowImage = ImageLoader.loadImage("/strela.png");
	public static final Image waitImage = ImageLoader.loadImage("/wait.png");
	public static int chipCount=0;
	// 0 - choosing a level, 1 - showing the wait image, 2 - starting the level
	public static int state=0;

	/**
	 * The grid is indexed [column 0..19][row 0..13][layer 0..3]. chipCount counts cells equal
	 * to 1 across all 4 layers, and state goes back to choosing.
	 */
	public void loadLevel() {

		state=0;
		levelGrid = ImageLoader.loadLevelGrid("/"+level+".txt");
		chipCount = 0;
		for (int k=0;k<4;k++)
			for (int i=0;i<14;i++)
				for (int j=0;j<20;j++)
					if (levelGrid[j][i][k] == 1)
						chipCount++;
	}

	public void onKeyPressed(int keyCode) {
		switch (keyCode) {
		    case -62:
		    case Canvas.KEY_NUM6:
		    	// Levels wrap: 30 goes forward to 1 and 1 goes back to 30, and each change reloads
		    	// the grid and the chip count.
		    	if (level>=30)
		    		level=1;
		    	else
		    		level++;
		    	loadLevel();
		    	break;
		    case -61:
		    case Canvas.KEY_NUM4:
		    	if (level<=1)
		    		level=30;
		    	else
		    		level--;
		    	loadLevel();
		    	break;
		    case -4:
		    	switchTo(MainMenu.instance);
		    	break;
		    case -1:
		    	state=1;
		    	break;
		}
	}

	public void render(Graphics g) {

		int i,j,k;
		int x;
		int y;

		if (state==0) {
			g.setClip(0,0, width, height);
			g.drawImage(GameAssets.screenImage,0,0, 0);

			// Preview of every layer, higher layers shifted up and left
			for (k=0;k<4; k++)
				for (i=0;i<20; i++)
					for (j=0;j<14; j++) {
						// With integer division, 9*i/2 - i/2 is exactly 4*i, and k/2 gives 0, 0,
						// 1, 1 for the four layers; for example, column 3 on layer 2 gives
						// 10+13-1-1 = 21.
						x = 10+i*9/2-i*1/2-k*1/2;
						y = 12+j*9/2-j*1/2-k*1/2;
						// The 9-by-9 clip, with the image shifted by (54, 27), lets only that part
						// of tileImages[1] show as each chip.
						g.setClip(x,y, 9, 9);
						if (levelGrid[i][j][k] == 1)
							g.drawImage(GameAssets.tileImages[1], x - 54, y - 27, 0);
					}

			g.setClip(0,0, width, height);
			g.drawImage(arrowImage, width/2,height, Graphics.BOTTOM | Graphics.HCENTER);

			int[][] t ={{-1,0},{0,-1},{1,0},{0,1}};

			g.setClip(0,0, width, height);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.setColor(0);
			// Each label is drawn in black at the four one-pixel offsets in t and then in white on
			// top, which outlines it.
			for (k=0;k<t.length;k++) {
				g.drawString("CHOOSE LEVEL", width-1+t[k][0],0+t[k][1], Graphics.RIGHT | Graphics.TOP);
				g.drawString(""+chipCount, 1+t[k][0],0+t[k][1], Graphics.LEFT | Graphics.TOP);
				g.drawString("start", 1+t[k][0],height+t[k][1], Graphics.LEFT | Graphics.BOTTOM);
				g.drawString("menu", width-1+t[k][0],height+t[k][1], Graphics.RIGHT | Graphics.BOTTOM);
				g.drawString((state==0)?(""+level):"", width/2+t[k][0],height+t[k][1], Graphics.BOTTOM | Graphics.HCENTER);
			}
			g.setColor(0xFFFFFF);
			g.drawString("CHOOSE LEVEL", width-1,0, Graphics.RIGHT | Graphics.TOP);
			g.drawString(""+chipCount, 1,0, Graphics.LEFT | Graphics.TOP);
			g.drawString("start", 1,height, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("menu", width-1,height, Graphics.RIGHT | Graphics.BOTTOM);
			g.drawString((state==0)?(""+level):"", width/2,height, Graphics.BOTTOM | Graphics.HCENTER);
		} else if (state==1) {
			g.setClip(0,0, width, height);
			g.drawImage(waitImage, width/2,height/2, Graphics.VCENTER | Graphics.HCENTER);
			state=2;
			return;
		} else if (state==2) {
			switchTo(MainMenu.continueScreen);
			MainMenu.continueScreen.startLevel("/"+level+".txt");
			// Going back to 0 makes a later visit to this screen show the chooser again.
			state=0;
		}
	}

}
