/*
 * Keeps a ten-row high-score table in static arrays, lets the player type a name for a new entry
 * by multi-tap on the keypad, and stores the table, a saved game and the settings in record
 * stores. insertScore opens a slot and sets editing; from then on every key goes to handleEditKey
 * until key code -4 calls saveName, which rewrites the whole table store that loadScores reads
 * back at construction. Game and settings values move between the BoardCanvas and SettingsScreen
 * statics and single-record stores through writeRecord and readRecord, which share the static
 * recordStore handle.
 */
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class HighScoreScreen extends Screen {

	private static int width = screenWidth;
	private static int height = screenHeight;
	private static RecordStore recordStore;
	public static String[] names = new String[10];
	/**
	 * Two bytes per row, high byte first, read back through unsigned; for example, 300 is stored
	 * as 1 and 44 and read as 1*256+44. This gives a range of 0 to 65535.
	 */
	public static byte[] scores = new byte[20];
	/**
	 * Index of the highlighted row; 11 matches none of rows 0 to 9 until saveName sets it.
	 */
	public static int selected=11;
	private int textX;
	private int textY;
	private int maxLength;
	private int cursor;
	/**
	 * One row per caseMode and one string per key 1 to 9; repeated presses of a key step through
	 * its string's characters in order.
	 */
	private static String[][] KEY_CHARS = {{" ,.1","abc2","def3","ghi4","jkl5","mno6","pqrs7","tuv8","wxyz9"},
										   {" ,.1","ABC2","DEF3","GHI4","JKL5","MNO6","PQRS7","TUV8","WXYZ9"}};
	private static int caseMode = 0;
	/**
	 * Characters of the name being typed, held as Character objects; cursor is the insertion
	 * point, from 0 up to the vector's size.
	 */
	private Vector chars = new Vector();
	/**
	 * True while the last typed character can still be changed by pressing the same key again;
	 * render draws that character highlighted.
	 */
	private boolean justTyped = false;
	/**
	 * -100 matches no digit key, so the next digit press starts a new character.
	 */
	private int lastKey = -100;
	private Date lastKeyTime;
	private int charIndex = 0;
	private boolean cursorVisible = false;
	private int slot;
	/**
	 * 1 while a name is being typed; during that time onKeyPressed hands every key to
	 * handleEditKey.
	 */
	public int editing = 0;
	public int page = 0;
	public final int pageCount = 2;
	public final int slotCount = 10;

	public HighScoreScreen()
	{

		textX = 12;
		textY = 35;
		maxLength = 7;
		cursor = 0;

		loadScores();
	}

	public void insertScore(int score)	{
		// With rows in descending order, slot ends one past the last row whose score is higher
		// than the new one. For 500, 300, 100 and a new 200, it becomes 2. An equal score does not
		// count, so the new entry ranks above existing ties.
		int slot=0;

		//Determine the position of the new score
		for (int i=0;i<slotCount;i++)
			if (score < unsigned(scores[2*i])*256+unsigned(scores[2*i + 1]))
				slot = i+1;

		//If the score is lower than the high scores
		if (slot>=slotCount)
			return;

		//Insert the score
		for (int i=slotCount-1;i>slot;i--) {
			// Rows from slot down move one place lower, working from the bottom up, so the last
			// row drops off and each copy reads a row that has not yet been overwritten.
			scores[2*i] = scores[2*(i-1)];
			scores[2*i + 1] = scores[2*(i-1) + 1];
			names[i] = names[i-1];
		}
		scores[2*slot] = (byte) (score/256);
		scores[2*slot + 1] = (byte)(score%256);
		names[slot] = "";
		System.out.println("S1 "+scores[2*slot]+" "+scores[2*slot+1]);
		this.slot = slot;
		editing = 1;
	}

	public void onShow() {
	}

	/**
	 * Deletes and recreates the MtM store so that its records get IDs 1 to 11 in the order
	 * written, which loadScores relies on. Records 1 to 10 hold the names at two bytes per char,
	 * high byte first, and record 11 holds the 20 score bytes. Failures are only printed, and the
	 * in-memory table keeps the new name.
	 */
	public static void saveName(String name, int slot) {
		names[slot] = name;
		selected = slot;
		try {
			RecordStore.deleteRecordStore("MtM");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			recordStore = RecordStore.openRecordStore("MtM",true);
			for (int i=0;i<10;i++) {
				byte[] bytes = new byte[names[i].length()*2];
				char[] nameChars = names[i].toCharArray();
				for (int j=0;j<nameChars.length;j++){
					bytes[2*j] = (byte)(nameChars[j]/256);
					bytes[2*j+1] = (byte)(nameChars[j]%256);
				}
				recordStore.addRecord(bytes, 0, bytes.length);
			}
			recordStore.addRecord(scores, 0, 20);
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				recordStore.closeRecordStore();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Reads records 1 to 10 as names and record 11 as the score array, which replaces scores
	 * outright. If the store is missing or a read throws, every name becomes "empty" and every
	 * score 0, so render still has ten rows to draw.
	 */
	public static void loadScores() {
		byte[][] records = new byte[10][];
		char[][] nameChars = new char[10][];
		try {
			recordStore = RecordStore.openRecordStore("MtM",false);
			for (int i=0;i<10;i++) {
				records[i] = recordStore.getRecord(i+1);
				nameChars[i] = new char[records[i].length/2];
				for (int j=0;j<records[i].length/2;j++)
					nameChars[i][j] = (char)(records[i][2*j]*256+records[i][2*j+1]);
				names[i] = new String(nameChars[i]);
			}
			scores = recordStore.getRecord(11);
			recordStore.closeRecordStore();
		 } catch (Exception e) {
			 e.printStackTrace();
			 for (int i=0;i<10;i++)
			 {
				names[i] = "empty";
				scores[2*i] = 0;
				scores[2*i+1] = 0;
			 }
			 try {
				recordStore.closeRecordStore();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		 }
	}

	public static void saveGameState()
	{
		byte[] temp;
		byte[] atemp;

		temp = new byte[1120];

		// The cell at column j, row i, layer k goes to j + 20*i + 280*k. For example, column 3,
		// row 2, layer 1 lands at 3+40+280 = 323, and 20*14*4 = 1120 bytes are used in all.
		for (int k=0;k<4;k++)
			for (int i=0;i<14;i++)
				for (int j=0;j<20;j++)
					temp[j+i*20+k*14*20] = BoardCanvas.grid[j][i][k];

		writeRecord("MtML",temp, 1120);

		atemp = new byte [13];
		// Bytes 0 to 7 hold elapsedMillis as decimal digit text padded with zeros, so the value
		// must have at most 8 digits. Bytes 8 to 11 hold the two counts low byte first, unlike the
		// high-first score table, and byte 12 holds the score factor.
		temp = longToBytes(BoardCanvas.elapsedMillis);
		for (int i=0;i<8;i++)
			atemp[i] = temp[i];
		atemp[8] = (byte) (BoardCanvas.pieceCount%256);
		atemp[9] = (byte) (BoardCanvas.pieceCount/256);
		atemp[10] = (byte) (BoardCanvas.matchedCount%256);
		atemp[11] = (byte) (BoardCanvas.matchedCount/256);
		atemp[12] = BoardCanvas.scoreFactor;

		writeRecord("MtMLa",atemp, 13);
	}

	/**
	 * Returns false when either store can't be read or the loaded matchedCount is 0 or less. The
	 * grid is copied in before the counter store is read, so a false result can still leave
	 * BoardCanvas changed; scoreFactor is set only on success.
	 */
	public static boolean loadGameState()
	{
		byte[] temp;
		byte[] atemp;
		byte[] atemp1;

		temp = readRecord("MtML",1120);

		if (temp==null)
			return false;

		for (int k=0;k<4;k++)
			for (int i=0;i<14;i++)
				for (int j=0;j<20;j++)
					BoardCanvas.grid[j][i][k] = temp[j+i*20+k*14*20];

		atemp = readRecord("MtMLa",13);

		if (atemp == null)
			return false;

		atemp1 = new byte[8];

		for (int i=0;i<8;i++)
			atemp1[i] = atemp[i];

		BoardCanvas.elapsedMillis = bytesToLong(atemp1);
		BoardCanvas.pieceCount = unsigned(atemp[8])+unsigned(atemp[9])*256;
		BoardCanvas.matchedCount = unsigned(atemp[10])+unsigned(atemp[11])*256;
		BoardCanvas.recomputeBounds();

		if (BoardCanvas.matchedCount<=0)
			return false;

		BoardCanvas.scoreFactor = atemp[12];

		return true;
	}

	public static void saveSettings()
	{
		byte[] temp;

		temp = new byte[2];

		temp[0] = SettingsScreen.scoreFactor;
		temp[1] = (byte)(SoundClip.isSoundOn()?1:0);
		writeRecord("MtMST",temp, 2);
	}

	/**
	 * With no saved settings, score factor 2 and sound on are used.
	 */
	public static void loadSettings() {
		byte[] atemp;

		atemp = readRecord("MtMST",2);

		if (atemp == null) {
			SettingsScreen.scoreFactor = 2;
			SoundClip.setSoundOn(true);
			return;
		}

		SettingsScreen.scoreFactor = atemp[0];
    	SoundClip.setSoundOn(atemp[1] == 1);
	}

	public static void deleteSaveData()
	{
		try {
			RecordStore.deleteRecordStore("MtML");
			RecordStore.deleteRecordStore("MtMLa");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Deleting first leaves the reopened store with only this one record, as ID 1, which is where
	 * readRecord looks; a store that didn't exist just prints an error on delete.
	 */
	public static void writeRecord(String name, byte[] data, int len) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			recordStore = RecordStore.openRecordStore(name, true);
			recordStore.addRecord(data, 0, len);
			recordStore.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e.toString());
			try {
				recordStore.closeRecordStore();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Copies record 1 into a new buffer of len bytes, so len must be at least the record's size;
	 * any failure, including a missing store, returns null.
	 */
	public static byte[] readRecord(String name, int len) {
		byte temp[] = new byte[len];
		try {
			recordStore = RecordStore.openRecordStore(name,false);
			recordStore.getRecord(1,temp,0);
			recordStore.closeRecordStore();
			return temp;
		 } catch (Exception e) {
				System.out.println(e.toString());
			 try {
				recordStore.closeRecordStore();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		 }
	}

	/**
	 * Writes the decimal text of a, one ASCII byte per digit, into an 8-byte buffer padded with
	 * zeros; for example, 1234 gives 49, 50, 51, 52, 0, 0, 0, 0. The text must fit in 8
	 * characters.
	 */
	private static byte[] longToBytes(long a) {
		byte[] temp = new byte[8];
		byte[] atemp;

		atemp = new Long(a).toString().getBytes();

		for (int i=0;i<atemp.length;i++)
			temp[i] = atemp[i];

		return temp;
	}

	/**
	 * Reverses longToBytes: len counts the non-zero bytes, then each leading byte adds its digit
	 * times 10 to the power of the digits still left. For 49, 50, 51, 52, 0, 0, 0, 0, len is 4 and
	 * the sum is 1000+200+30+4 = 1234. Arrays shorter than 8 give 0.
	 */
	private static long bytesToLong(byte[] b) {
		int len=0;
		if (b.length<8)
			return 0;

		long a = 0;

		for (int i=0;i<b.length;i++)
			if (b[i]!=0)
				len++;

		for (int i=0;i<b.length;i++)
		{
			int mlt=1;
			for (int j=1;j<len;j++)
				mlt=mlt*10;
			if (len>0) {
				a=a+(b[i]-48)*mlt;
				len--;
			}
		}

		return a;
	}

	public void onKeyPressed(int keyCode) {

		if (editing == 1) {
			handleEditKey(keyCode);
			return;
		}

		switch (keyCode) {
			case -62:
			case -60:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM8:
				// Pages wrap both ways: with pageCount 2, page 1 goes forward to 0 and page 0 goes
				// back to 1. Each page shows five rows.
				page++;
				if (page>pageCount-1)
					page=0;
				break;
			case -61:
			case -59:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM4:
				page--;
				if (page<0)
					page=pageCount-1;
				break;
		}

		switch (keyCode)
		{
		    case -4:
		    case Canvas.KEY_NUM3:
		    	switchTo(MainMenu.instance);
		}
	}

	/**
	 * Edits the chars vector around cursor: the first switch moves the cursor, saves the name,
	 * deletes a character or toggles case, and digit keys 1 to 9 then type by multi-tap.
	 */
	protected void handleEditKey(int keyCode) {
		switch (keyCode) {
			case -62:
				if (cursor == chars.size())
					break;
				cursor++;
				justTyped = false;
				// Resetting lastKey makes the next digit press start a new character instead of
				// changing the one before the moved cursor.
				lastKey = -100;
				break;
			case -61:
				if (cursor == 0)
					break;
				cursor--;
				justTyped = false;
				lastKey = -100;
				break;
			case -4:
				String name = "empty";
				if (chars.size()>0) {
					name="";
					for (int i=0;i<chars.size();i++)
						name = name+((Character)chars.elementAt(i)).charValue();
				}
				// saveName rewrites the whole store and marks this row as selected; clearing
				// editing returns keys to page browsing.
				saveName(name,slot);
				editing = 0;
				break;
			case -1:
				if (cursor>0) {
					chars.removeElementAt(cursor-1);
					cursor--;
					justTyped = false;
					lastKey = -100;
				}
				break;
			case Canvas.KEY_POUND:
				if (caseMode == 0)
					caseMode = 1;
				else
					caseMode = 0;
				break;
		}

		//All the keys handled above are not 1..9
		int keyIndex = keyCode-Canvas.KEY_NUM1;

		if (keyCode<Canvas.KEY_NUM1 || keyCode>Canvas.KEY_NUM9)
			return;

		// On the first digit press lastKeyTime becomes now, but lastKey is still -100, so the
		// new-character branch runs.
		if (lastKeyTime == null)
			lastKeyTime = new Date();

		Date now = new Date();

		//The same key pressed again within 2 seconds cycles through its characters
		if (now.getTime()-lastKeyTime.getTime()<2000 && lastKey==keyCode) {
			// Replaces the character before the cursor with the next one on the key, wrapping
			// round: key 2 pressed quickly four times gives a, b, c, then 2, and a fifth press
			// returns to a.
			charIndex++;
			if (charIndex>=KEY_CHARS[caseMode][keyIndex].toCharArray().length)
				charIndex = 0;
			chars.setElementAt(new Character(KEY_CHARS[caseMode][keyIndex].toCharArray()[charIndex]),cursor-1);
		} else {
			// A new character goes in only while cursor is below maxLength (7); it is inserted at
			// the cursor and the cursor moves past it.
			if (cursor>=maxLength)
				return;
			chars.insertElementAt(new Character(KEY_CHARS[caseMode][keyIndex].toCharArray()[0]),cursor);
			charIndex = 0;
			justTyped = true;
			cursor++;
		}

		lastKeyTime = new Date();
		lastKey = keyCode;
	}

	/**
	 * Draws rows 5*page to 5*page+4, with the selected row's number and name in clr1 and its score
	 * in clr3. When not editing, it adds the title and bottom label and returns. Otherwise it
	 * draws the entry box and the name with a cursor that blinks, because cursorVisible flips on
	 * every call.
	 */
	public void render(Graphics g) {
		int drawY=9;
		int drawX=20;
		int drawY0=20;
		int clr1=0xFF6666; //selected entry
		int clr2=0xCC9999; //other entries
		int clr3=0x7777BB; //selected score
		g.drawImage(GameAssets.screenImage,0,0, 0);

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));

		for (int i=0;i<5;i++) {

			//Draw numbers
			if (i+5*page == selected)
				g.setColor(clr1);
			else
				g.setColor(clr2);
			g.drawString(""+(i+1+5*page)+".",drawX,drawY0+i*drawY,Graphics.TOP | Graphics.RIGHT);

			//Draw names
			g.drawString(names[i+5*page],drawX,drawY0+i*drawY,Graphics.TOP | Graphics.LEFT);

			//Draw scores
			if (i+5*page==selected)
				g.setColor(clr3);
			else
				g.setColor(clr2);
			g.drawString(""+(unsigned(scores[2*(i+5*page)])*256+unsigned(scores[2*(i+5*page)+1])),width-10,i*drawY+drawY0,Graphics.TOP | Graphics.RIGHT);
		}

		g.setClip(0,0, screenWidth, screenHeight);

		if (editing==0) {
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			g.setColor(0xFFFFFF);
			g.drawString(GameAssets.mainTexts[2],width-1,1, Graphics.RIGHT | Graphics.TOP);

			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.setColor(0xFFFFFF);
			g.drawString(GameAssets.interTexts[0], width-1,height, Graphics.RIGHT | Graphics.BOTTOM);
			return;
		}

		//Draw the entering box
		try {
			drawHint(g);

			g.setColor(0xFFFFFF);
			Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			String s = "";
			for (int i=0;i<chars.size();i++)
				s = s+((Character)chars.elementAt(i)).charValue();
			// Two seconds after the last digit press, the pending character counts as settled,
			// which matches the cycling window in handleEditKey.
			if (lastKeyTime!=null && (new Date()).getTime()-lastKeyTime.getTime()>=2000)
				justTyped = false;
			// With no pending character, the text before the cursor is drawn first, then a bar
			// that is white and black in turn, then the rest of the text shifted past the bar.
			if (!justTyped) {
				g.setColor(0xFFFFFF);
				if (cursor>0)
					g.drawSubstring(s,0,cursor,textX,textY, Graphics.BOTTOM | Graphics.LEFT);
				if (cursorVisible)
					g.setColor(0xFFFFFF);
				else
					g.setColor(0);
				g.drawString("|",textX+1+f.substringWidth(s,0,cursor),textY, Graphics.BOTTOM | Graphics.LEFT);
				g.setColor(0xFFFFFF);
				if (cursor<s.length())
					g.drawSubstring(s,cursor,chars.size()-cursor,textX+2+f.substringWidth(s,0,cursor)+f.substringWidth("|",0,1),textY, Graphics.BOTTOM | Graphics.LEFT);
			} else {
				// With a pending character, the one before the cursor is drawn inside a filled box
				// whose colours swap between white and black on each frame.
				g.setColor(0xFFFFFF);
				if (cursor>0)
					g.drawSubstring(s,0,cursor,textX,textY, Graphics.BOTTOM | Graphics.LEFT);
				if (cursorVisible)
					g.setColor(0xFFFFFF);
				else
					g.setColor(0);
				g.fillRect(textX+f.substringWidth(s,0,cursor-1)-1,textY-1-f.getHeight(),f.substringWidth(s,cursor-1,1)+1,f.getHeight());
				if (!cursorVisible)
					g.setColor(0xFFFFFF);
				else
					g.setColor(0);
				g.drawSubstring(s,cursor-1,1,textX+f.substringWidth(s,0,cursor-1),textY, Graphics.BOTTOM | Graphics.LEFT);
				g.setColor(0xFFFFFF);
				if (cursor<s.length())
					g.drawSubstring(s,cursor,s.length()-cursor,textX+2+f.substringWidth(s,0,cursor),textY, Graphics.BOTTOM | Graphics.LEFT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(0xFFFFFF);
		g.drawString("clear", 1,height, Graphics.LEFT | Graphics.BOTTOM);
		g.setColor(0xFFFFFF);
		g.drawString("set", width-1, height, Graphics.RIGHT | Graphics.BOTTOM);

		cursorVisible = !cursorVisible;
	}

	/**
	 * Draws the enter name field
	 * @param g graphics to draw on
	 */
	public static void drawHint(Graphics g) {
		// The outer box is W wide and 50 high at (5,5), with an inner field 20 high starting 10
		// pixels down. The case label sits 35 pixels down and is drawn once in grey one pixel
		// right and down, then in light grey on top.
		final int W = width-10;
		final int H = 50;
		final int x = 5;
		final int y = 5;

		g.setColor(0x444444);
		g.fillRoundRect(x,y,W,H,8,8);

		g.setColor(0x111111);
		g.fillRoundRect(x+4,y+10,W-8,20,3,3);

		g.setColor(0x888888);
		g.drawRoundRect(x,y,W,H,8,8);

		g.setColor(0x444444);
		g.drawRoundRect(x+4,y+10,W-8,20,3,3);

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.setColor(0x888888);
		g.drawString((caseMode==0)?"# - abc":((caseMode==1)?"# - ABC":"# - Abc"),x+6+1,y+1+35, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xEEEEEE);
		g.drawString((caseMode==0)?"# - abc":((caseMode==1)?"# - ABC":"# - Abc"),x+6,y+35, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Reads a byte as 0 to 255 by adding 256 to negative values; for example, -44 becomes 212.
	 */
	public static int unsigned(byte a) {
		if (a>=0)
			return a;
		else
			return 256+a;
	}

}
