import javax.microedition.lcdui.Image;

/**
 * Scene type 2, the battle.
 */
public class Map extends GameState {
    public static Image battleBg;
    public static boolean isNight;
    public Enemy[] monsters;
    public Hero[] heroes;

    public Map() {
        sceneType = 2;
    }
}
