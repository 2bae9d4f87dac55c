import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Base of every scene. GameCanvas calls update, draw and the key handlers of the current scene;
 * LoadingScene switches scenes and overrides render and updateState, which update and draw run.
 * The statics are what all scenes share: images, strings, the party, the music and the saves.
 */
public class GameState {
    /** /normalUI/0..22 */
    public static Image[] menuImages;
    /** /startUI/0..8 */
    public static Image[] spriteImages;
    /** /logo/0 */
    public static Image[] backgroundImages;
    /** /battel/0..7 */
    public static Image[] battleImages;
    /** /worldUI/0 */
    public static Image[] icons;
    public static Image[] faceImages;
    public static Image[] buttonImages;
    /** /head/100 */
    public static Image defaultHead;
    public static String[][] strings;
    public static Graphics graphics;
    public static GameCanvas canvas;
    public static Hero[] heroes = new Hero[3];
    public static boolean running;
    public static boolean inputPending;
    public static int frames;
    public static long startTime;
    public static int partySize;
    public static int memberCount;
    public static int[] saveSlots = new int[3];
    public static int selectedSlot;
    /** Music on or off. */
    public static boolean musicOn;
    /** The track playing now, -1 for none. */
    public static int musicId = -1;
    /** The track wanted next. */
    public static int targetMusic;
    static Player player;
    static final String LOAD_TITLE = "讀取進度";
    static final String EMPTY_SLOT = "------";

    public byte sceneType;
    public byte enterMode;
    public boolean needsRedraw;
    public int sceneTicks;
    public byte menuState;
    public int frameCounter;

    public void update() {
        updateState();
    }

    public void draw() {
        render();
    }

    public void handleKeyPressed(int keyCode) {
        onKey(keyCode);
    }

    public void handleKeyReleased(int keyCode) {
    }

    public void render() {
    }

    public void updateState() {
    }

    /** Runs on the scene being left when LoadingScene switches away from it. */
    public void onLeave() {
    }

    public void onTouch(byte type, byte index) {
    }

    public void onKey(int key) {
    }

    public void onTimer(int value) {
    }

    /** The scene switched to starts in the state it was entered with. */
    public void setGameData(GameCanvas gameCanvas) {
        canvas = gameCanvas;
        goTo(menuState, enterMode);
    }

    public void goTo(byte oldState, byte newState) {
        changeState(oldState, newState);
        menuState = newState;
    }

    public void changeState(byte oldState, byte newState) {
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Loads /folder/i.png into slot i for each index. */
    public void loadImages(Image[] images, int[] indices, String folder) {
        for (int i = 0; i < indices.length; i++) {
            images[indices[i]] = loadImage("/" + folder + "/" + indices[i] + ".png");
        }
    }

    public void releaseImages(Image[] images, int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            images[indices[i]] = null;
        }
    }

    /** Draws the w x h region at srcX, srcY of img at x, y, by clipping. */
    public static void drawImage(Image img, int x, int y, int w, int h, int srcX, int srcY) {
        graphics.setClip(x, y, w, h);
        graphics.drawImage(img, x - srcX, y - srcY, 0);
        graphics.setClip(0, 0, 240, GameConfig.screenHeight);
    }

    /** Fills a rectangle in color; every caller draws from the top-left, mode 0. */
    public void fillBar(int color, int x, int y, int w, int h, int mode) {
        graphics.setClip(0, 0, 240, GameConfig.screenHeight);
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    /** The dark band behind the loading bar, and the ground of every panel. */
    public void fillRect(int x, int y, int w, int h) {
        fillBar(0x3a2410, x, y, w, h, 0);
    }

    /** A dark panel, with a gold edge when bordered. */
    public void drawPanel(int x, int y, int w, int h, boolean bordered) {
        fillRect(x, y, w, h);
        if (bordered) {
            graphics.setColor(0xc8a050);
            graphics.drawRect(x, y, w - 1, h - 1);
        }
    }

    /** The 176 x 204 frame of the help and load screens: a title band over a light page. */
    public void drawFrame(int x, int y) {
        fillBar(0xf0e0c0, x, y, 176, 204, 0);
        drawPanel(x + 4, y + 12, 168, 27, false);
        graphics.setColor(0x604020);
        graphics.drawRect(x, y, 175, 203);
    }

    /**
     * Draws text left-aligned at x, or centred on x when align is 1. A style other than 0 first
     * draws it one pixel down and right in the shadow colour.
     */
    public void drawText(String text, int color, Font font, int x, int y, int align, int style, int shadow) {
        int anchor = align == 1 ? Graphics.HCENTER | Graphics.TOP : Graphics.LEFT | Graphics.TOP;
        graphics.setClip(0, 0, 240, GameConfig.screenHeight);
        graphics.setFont(font);
        if (style != 0) {
            graphics.setColor(shadow);
            graphics.drawString(text, x + 1, y + 1, anchor);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Wraps text to lines of w / cjkCharWidth characters, lineSpacing apart, skips the first
     * firstLine lines and draws what fits in the w x h box.
     */
    public void drawTextBox(String text, int color, int firstLine, int x, int y, int w, int h) {
        int perLine = w / GameConfig.cjkCharWidth;
        int row = 0;
        for (int i = firstLine * perLine; i < text.length() && (row + 1) * GameConfig.lineSpacing <= h; i += perLine) {
            drawText(text.substring(i, Math.min(text.length(), i + perLine)), color, GameConfig.font, x, y + row * GameConfig.lineSpacing, 0, 0, 0);
            row++;
        }
    }

    /**
     * The load screen: the three save slots in the help frame, each with the leader's name and
     * level or an empty mark, the selected one in yellow behind a marker. In the world (scene
     * type 0) it is the save list, titled with the system menu's save entry.
     */
    public void drawBorder(int x, int y) {
        drawFrame(x, y);
        drawText(sceneType == 0 ? strings[7][0] : LOAD_TITLE, 0xfff100, GameConfig.font, x + 88, y + 12 + (27 - GameConfig.fontHeight) / 2, 1, 2, 0);
        for (int i = 0; i < saveSlots.length; i++) {
            String text = (i + 1) + "  " + (saveSlots[i] < 0 ? EMPTY_SLOT : strings[0][0] + " Lv" + saveSlots[i]);
            int rowY = y + 60 + i * 40;
            if (i == selectedSlot) {
                drawPanel(x + 12, rowY - 6, 152, GameConfig.lineHeight + 12, true);
            }
            drawText(text, i == selectedSlot ? 0xfff100 : 0, GameConfig.font, x + 24, rowY, 0, 0, 0);
        }
    }

    /** Plays /music/id.mid, loop -1 for ever. Player errors are ignored, as there is no sound. */
    public void playMusic(int id, int loop) {
        stopMusic();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/music/" + id + ".mid"), "audio/midi");
            player.setLoopCount(loop);
            player.start();
        } catch (Exception e) {
        }
    }

    public void pauseMusic() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    /** Stops the music. */
    public void stopMusic() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /** Picks the track of a map: each map has its own. */
    public void selectMusic(int mapId) {
        targetMusic = mapId;
    }
}
