/**
 * Scene type 0, the world.
 */
public class MainMenu extends GameState {
    public static MapRenderer mapRenderer;
    public static Monster target;
    public static int activeSlot;
    public short storyStage;
    public boolean newGame;

    public MainMenu() {
        sceneType = 0;
        mapRenderer = new MapRenderer(this);
    }

    public void startChapter(short chapter) {
        storyStage = chapter;
        mapRenderer.mapData = null;
        mapRenderer.mapId = chapter;
    }

    public void grantDrops(boolean flag, int index, short[] group) {
    }
}
