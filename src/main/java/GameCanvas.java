/*
 * Loads the game's binary tables (equipment, skills, text and name lists) into static arrays on
 * GameConfig and GameState during construction, then drives the current screen with a frame loop.
 * A worker thread started from showNotify calls tick about every 40 ms while the canvas is
 * visible. Each tick hands one buffered key event to currentScreen, updates it, and repaints
 * synchronously. The key callbacks only record codes; dispatchKeys maps and delivers them later on
 * the loop thread. Hiding the canvas sets paused, and paint then shows a prompt until a key that
 * maps to -6 arrives in keyPressed.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    GameAppBase m_app;
    final boolean iphoneFlag = false;
	boolean exiting = false;                // Client is requesting to exit
	public static GameState currentScreen = null;
	volatile Thread thread = null;			// Thread doing the work; volatile, as the loop spins on it
	private long startTime;
	private long elapsed;                   // Time elapsed so far this run
	private long lastTick = -1;
	private long tickOffset = 0;
	private int  state = 0;
	public int frameCount = 0;
	public int counter = 0;
	MainMenu mainMenu = null;
	Map map = null;
	MenuScreen gameScreen = null;
	LoadingScene loadingScene = null;
	boolean paused = false;
	
	private static Random m_rand = new Random();
	private volatile boolean visible;   // Set by showNotify() and hideNotify(); read by the loop
	/**
	 * Written by the key callbacks and cleared by dispatchKeys; zero means no event is waiting.
	 */
	int pressedKey, releasedKey;                // Current key pressed/released
	
	// Create the canvas and load the game data
	protected GameCanvas(GameAppBase app) {
	    super();
	    setFullScreenMode(true);
		
		m_app = app;
		gameScreen = new MenuScreen();
		loadingScene = new LoadingScene();
		mainMenu = new MainMenu();
		map = new Map();
		// The data tables are loaded before the image and string arrays are sized, and loadNames
		// fills strings[0..5], so strings must already exist before loadTextResources and
		// loadNames run.
		loadEquipment();
		loadSkills();
		GameState.menuImages = new Image[23];
		GameState.icons = new Image[1];
		GameState.spriteImages = new Image[9];
		GameState.faceImages = new Image[4];
		GameState.battleImages = new Image[8];
		GameState.backgroundImages = new Image[1];
		GameState.buttonImages = new Image[4];
		// Thirteen slots: 0–5 are filled by loadNames and 6–8 and 10–12 by loadTextResources; slot
		// 9 is not assigned here.
		GameState.strings = new String[13][];
		loadTextResources();
		loadNames();
		// The screen receives the engine before its first state change and becomes currentScreen
		// only once it is set up.
		gameScreen.setGameEngine( this );
		gameScreen.changeState( (byte)-128, (byte)0 );
		currentScreen = gameScreen;
	}
	
	/**
	 * Takes the absolute value of nextInt and reduces it modulo the span; for example, min 2 and
	 * max 5 give a span of 4, so the result falls in 2..5.
	 */
	public static int randomInt(int min, int max) {
		int rand = m_rand.nextInt();
		if (rand < 0)
			rand = -rand;
		rand = (rand % ((max + 1) - min)) + min;
		return rand;
	}
	
	/**
	 * Entries start as 1..size rather than 0-based, and only the first half of the positions are
	 * each swapped with a random position anywhere in the array; size 4 starts as {1,2,3,4} and
	 * gets two swaps.
	 */
	public static int[] shuffledIndices(int size) {
		int[] indices = new int[size];
		
		for (int i = 0; i < indices.length; i++) {
			indices[i] = i + 1;
		}
		for (int i = 0; i < (indices.length / 2); i++) {
			int tmp = indices[i];
			int rand = randomInt(0, indices.length - 1);
			indices[i] = indices[rand];
			indices[rand] = tmp;
		}
		return indices;
	}
	/**
	 * Layout: a short count and a skipped short, then for each record a skipped short, three
	 * bytes, eight shorts and an element stored as a short but truncated to a byte. Ids come from
	 * record position.
	 */
	private void loadEquipment(){
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/bin/equipment.bin"));
		try {
			short itemNum = dis.readShort();
			dis.readShort();
			GameConfig.itemTable = new Equipment[itemNum];
			for(int i=0;i<itemNum;i++){
				GameConfig.itemTable[i] = new Equipment();
				GameConfig.itemTable[i].id = (short)i;
				dis.readShort();
				GameConfig.itemTable[i].slot = dis.readByte();
				GameConfig.itemTable[i].rank = dis.readByte();
				GameConfig.itemTable[i].tier = dis.readByte();
				GameConfig.itemTable[i].hpBonus= dis.readShort();
				GameConfig.itemTable[i].mpBonus = dis.readShort();
				GameConfig.itemTable[i].strengthBonus = dis.readShort();
				GameConfig.itemTable[i].intelligenceBonus = dis.readShort();
				GameConfig.itemTable[i].agilityBonus = dis.readShort();
				GameConfig.itemTable[i].luckBonus = dis.readShort();
				GameConfig.itemTable[i].vitalityBonus = dis.readShort();
				GameConfig.itemTable[i].moraleBonus = dis.readShort();
				GameConfig.itemTable[i].element = (byte) dis.readShort();
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The file holds a count followed by one record length shared by all records. The same buffer
	 * is refilled for each record; this is safe because parseSkill consumes it fully before the
	 * next readFully overwrites it. An exception stops the remaining skills from loading.
	 */
	private void loadSkills() {
		/* **************************** 读取技能 ****************************** */
		DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/bin/skill.bin"));
		try {
			short size = dis.readShort();
			GameConfig.skillTable = new Skill[size];
			int len = dis.readShort();
			byte[] bytes = new byte[len];
			for (int j = 0; j < size; j++)
			{
				dis.readFully(bytes);
				GameConfig.skillTable[j] = new Skill();
				GameConfig.skillTable[j].id = (short)j;
				parseSkill(bytes, GameConfig.skillTable[j]);
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Fields are read in a fixed order that consumes 22 bytes. A shorter record throws
     * EOFException, which propagates to loadSkills.
     */
    private void parseSkill(byte[] bytes, Skill obj) throws IOException {
        ByteArrayInputStream buf = new ByteArrayInputStream(bytes);
        DataInputStream in = new DataInputStream(buf);
        in.readShort(); // Skip the record's leading short
        // Type and category both start from the same byte
        obj.type = obj.category = in.readByte();
        obj.target = in.readByte();
        obj.range = in.readByte();
        obj.cost = in.readShort();
        obj.power = in.readShort();
        obj.hitCount = in.readByte();
        obj.duration = in.readShort();
        obj.castTime = in.readByte();
        obj.cooldown = in.readByte();
        obj.basePower = in.readShort();
        obj.element = in.readByte();
        obj.status = in.readByte();
        obj.flag = in.readByte();
        obj.effects = new byte[3];
        for (int i = 0; i < obj.effects.length; i++) {
            obj.effects[i] = in.readByte();
        }
        in.close();
        buf.close();
    }
	private void loadTextResources() {
		/* **************************** 读取帮助说明，游戏结束，提示任务 ****************************** */
		GameState.strings[6] = readStringTable("/bin/tip");
		GameState.strings[7] = readStringTable("/bin/systemMenu");
		GameState.strings[8] = readStringTable("/bin/music");
		GameState.strings[10] = readStringTable("/bin/help");
		GameState.strings[11] = readStringTable("/bin/over");
		GameState.strings[12] = readStringTable("/bin/task");
		
		System.gc();
	}
	/**
	 * After the 2-byte header length and the 4-byte payload size, str_len-4 more bytes are
	 * skipped; a header value of 4 means the payload follows at once. The payload has three
	 * ignored bytes, a signed count byte, then that many UTF strings. Every exception is
	 * swallowed: the result is null if reading fails before the array is created, otherwise the
	 * slots not yet read stay null.
	 */
	private String[] readStringTable(String str) {
		DataInputStream in = null;
        byte[] buf = null;
        String[] strs = null;
        try {
            in = new DataInputStream(this.getClass().getResourceAsStream(str));
            short str_len =  in.readShort();
            int str_size = in.readInt();
            buf = new byte[str_size];
            in.skipBytes(str_len-4);
            in.readFully(buf, 0, str_size);
            in.close();
            in = new DataInputStream(new ByteArrayInputStream(buf));
            in.readByte();
            in.readByte();
            in.readByte();
            int numStrings = in.readByte();
            strs = new String[numStrings];
            for (int i = 0; i < strs.length; i++) {
                strs[i] = in.readUTF();
            }
            in.close();
        } catch (Exception e) {
        	
        }
        in = null;
        buf = null;
        return strs;
    }
	
	 /**
	  * Each of the six files is a short count followed by that many readUTF strings, stored into
	  * strings[0] through strings[5] in order. An IOException stops all the lists that have not
	  * been read yet.
	  */
	 public void loadNames() {
	        DataInputStream dis2 = new DataInputStream(this.getClass().getResourceAsStream("/bin/generalName"));
	        DataInputStream dis3 = new DataInputStream(this.getClass().getResourceAsStream("/bin/monsterName"));
	        DataInputStream dis4 = new DataInputStream(this.getClass().getResourceAsStream("/bin/skillName"));
	        DataInputStream dis5 = new DataInputStream(this.getClass().getResourceAsStream("/bin/skillDiscription"));
	        DataInputStream dis6 = new DataInputStream(this.getClass().getResourceAsStream("/bin/equipmentName"));
	        DataInputStream dis7 = new DataInputStream(this.getClass().getResourceAsStream("/bin/equipmentDiscription"));
	        try {
	            short len2 = dis2.readShort();
	            short len3 = dis3.readShort();
	            short len4 = dis4.readShort();
	            short len5 = dis5.readShort();
	            short len6 = dis6.readShort();
	            short len7 = dis7.readShort();
	            GameState.strings[0] = new String[len2];
	            for (int j = 0; j < len2; j++) {
	                GameState.strings[0][j] = dis2.readUTF();
	            }
	            GameState.strings[1] = new String[len3];
	            for (int j = 0; j < len3; j++) {
	                GameState.strings[1][j] = dis3.readUTF();
	            }
	            GameState.strings[2] = new String[len4];
	            for (int j = 0; j < len4; j++) {
	                GameState.strings[2][j] = dis4.readUTF();
	            }
	            GameState.strings[3] = new String[len5];
	            for (int j = 0; j < len5; j++) {
	                GameState.strings[3][j] = dis5.readUTF();
	            }
	            GameState.strings[4] = new String[len6];
	            for (int j = 0; j < len6; j++) {
	                GameState.strings[4][j] = dis6.readUTF();
	            }
	            GameState.strings[5] = new String[len7];
	            for (int j = 0; j < len7; j++) {
	                GameState.strings[5][j] = dis7.readUTF();
	            }
	            dis2.close();
	            dis3.close();
	            dis4.close();
	            dis5.close();
	            dis6.close();
	            dis7.close();
	            dis2 = dis3 = dis4 = dis5 = dis6 = dis7 = null;
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            dis2 = dis3 = dis4 = dis5 = dis6 = dis7 = null;
	        }
	    }
	/**
	 * A loop thread is started only if none is running. Music resumes here only when not paused;
	 * after hideNotify, paused stays true, so music waits for the unpause key in keyPressed.
	 */
	protected void showNotify() {
	    visible = true;
	    elapsed = System.currentTimeMillis() - startTime;
	    if (thread == null) {
	        startThread();
	    }
	    if(!paused){
	    	if(GameState.musicOn){
	    		currentScreen.playMusic( GameState.musicId ,-1);
	    	}
	    }
	}
	
	  /**
	   * The loop thread keeps running but skips ticks while visible is false.
	   */
	  protected void hideNotify() {
		    visible = false;
		    paused = true;
		    currentScreen.pauseMusic();
		}
	
	public void startThread() {
		elapsed = System.currentTimeMillis() - startTime;
		thread = new Thread(this);
		thread.start();
	}
	/**
	 * Clearing thread fails the identity check in run, so the loop ends after its current pass.
	 */
	public void stopThread() {
        startTime = System.currentTimeMillis() - elapsed;
		thread = null;
	}
	
	public void tick() {
		if ( currentScreen == null ) return;
		dispatchKeys();
		// Set before update so the screen can clear it to skip this frame's repaint.
		GameState.running = true;
		currentScreen.update();
		if ( GameState.running ){
			repaint();
			serviceRepaints();
		}
		// Checked after drawing, so the last frame is still painted before the app is destroyed.
		if ( exiting )		{
			stopThread();
			m_app.notifyDestroyed();
		}
		// Wraps to 0 once it passes 10000.
		frameCount++;
		if( frameCount > 10000 )
			frameCount = 0;
	}
	
	  
	protected void keyPressed(int code) {
	    // While paused, a key that does not map to -6 is dropped. The unpause key itself is not
	    // passed to the screen either.
	    if (paused) {
	        if (mapKey(code) == -6) {
	        	if(GameState.musicOn){
	        		currentScreen.playMusic( GameState.musicId ,-1);
	        	}
	        	paused = false;
	        }
	    } else {
	    pressedKey = code;
	    }
	}
	protected void keyReleased(int code) {
	    releasedKey = code;
	}
	/**
	 * At most one event is delivered per tick, and presses come first, so a release waits for a
	 * tick with no pending press.
	 */
	private void dispatchKeys() {
	    // Each code is cleared before it is handled, so a key that comes in meanwhile is kept.
	    if (pressedKey != 0) {
	        int code = pressedKey;
	        pressedKey = 0;
	        GameState.inputPending = true;
	        currentScreen.handleKeyPressed(mapKey(code));

	    } else if (releasedKey != 0) {
	        int code = releasedKey;
	        releasedKey = 0;
	        currentScreen.handleKeyReleased(mapKey(code));
	    }
	}

	  // Folds number keys onto the matching soft key and direction codes
	  private int mapKey(int code) {
	        // Codes that are not listed pass through unchanged; for example, KEY_NUM5 (53) becomes
	        // -6, the same code as -5.
	        switch (code) {
	        case -7:
	        case KEY_POUND: code = -7;  break;
	        case -6:
	        case -5:
	        case KEY_STAR:
	        case KEY_NUM5:  code = -6;  break;
	        case -4:
	        case KEY_NUM6:  code = -4;  break;
	        case -3:
	        case KEY_NUM4:  code = -3;  break;
	        case -2:
	        case KEY_NUM8:  code = -2;  break;
	        case -1:
	        case KEY_NUM2:  code = -1;  break;
	        case KEY_NUM3:  code = KEY_NUM3;  break;
	        }
	        return code;
	    }
	protected void paint(Graphics g) {
		// The Graphics object is published on GameState only for the length of this call, for use
		// by currentScreen.draw, and cleared afterwards.
		GameState.graphics = g;
		if(paused){
			// The paused screen uses a fixed width of 240, with the prompt centred at x 120.
			g.setClip(0, 0, 240, GameConfig.screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, 240, GameConfig.screenHeight);
			g.setColor(0xffffff);
			g.drawString(GameConfig.pressOkText[0], 120, (GameConfig.screenHeight - GameConfig.fontHeight)/2, Graphics.HCENTER | Graphics.TOP);
		}else{
			currentScreen.draw();
		}
		GameState.graphics = null;
	}
	
	public void run() {
		Thread me = Thread.currentThread();
		try {
			// The loop exits once thread no longer refers to this thread, which happens after
			// stopThread or a newer startThread.
			while (me == thread) {
		        if (visible) {
		        	GameState.frames++;
	                long tickTime = System.currentTimeMillis();
	                tick();
	                tickTime = System.currentTimeMillis() - tickTime;
	                // Each frame gets a budget of 40 ms: a 15 ms tick sleeps 25 ms, and a tick of
	                // 40 ms or more still sleeps 10 ms.
	                if (tickTime < 40) {
	                    Thread.sleep(40 - tickTime);
	                } else {
	                    Thread.sleep(10);
	                }
	            }
	        }
	    } catch (InterruptedException ex) {
	    }
	}
}
