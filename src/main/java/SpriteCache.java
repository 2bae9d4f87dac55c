import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite images and their animations, kept by id once loaded. A .bsprite file is a short
 * animation count, then per animation a byte frame count and per frame six shorts: the source
 * x, y, width and height in the image and the offset of its top-left corner from the point drawn
 * at. Each frame shows for FRAME_TICKS draws.
 */
public class SpriteCache {
    public static SpriteCache instance = new SpriteCache();
    static final int FRAME_TICKS = 4;
    Hashtable images = new Hashtable();
    Hashtable animations = new Hashtable();

    public void load(String png, String bsprite, int imageId, int dataId) {
        if (images.get(new Integer(imageId)) == null) {
            images.put(new Integer(imageId), GameState.loadImage(png));
        }
        if (animations.get(new Integer(dataId)) == null) {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(bsprite));
            try {
                short[][][] anims = new short[in.readShort()][][];
                for (int a = 0; a < anims.length; a++) {
                    anims[a] = new short[in.readByte()][6];
                    for (int f = 0; f < anims[a].length; f++) {
                        for (int k = 0; k < 6; k++) {
                            anims[a][f][k] = in.readShort();
                        }
                    }
                }
                in.close();
                animations.put(new Integer(dataId), anims);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the frame of animation anim that tick falls on, mirrored when flip is set, and returns
     * the next tick: 0 when the animation has just shown its last frame.
     */
    public int drawFrame(int x, int y, int imageId, int dataId, int anim, int tick, boolean flip) {
        short[][] frames = ((short[][][]) animations.get(new Integer(dataId)))[anim];
        short[] f = frames[tick / FRAME_TICKS % frames.length];
        GameState.graphics.setClip(0, 0, 240, GameConfig.screenHeight);
        GameState.graphics.drawRegion((Image) images.get(new Integer(imageId)), f[0], f[1], f[2], f[3],
                flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, flip ? x - f[4] - f[2] : x + f[4], y + f[5], 0);
        tick++;
        return tick >= frames.length * FRAME_TICKS ? 0 : tick;
    }
}
