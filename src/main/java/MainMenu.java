import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Scene type 0, the world. A held direction key walks the hero, the map's people and monsters act
 * each tick, and the right soft key opens the system menu (menuState 1): save, back. Save opens
 * the slot list (menuState 2), where OK writes the game to the marked slot.
 */
public class MainMenu extends GameState {
    public static MapRenderer mapRenderer;
    /** The person the hero walked into; it stands still while it is the target. */
    public static Monster target;
    /** The first party member's index. */
    public static int activeSlot;
    public short storyStage;
    public boolean newGame;
    /** The direction walked while its key is held, -1 for none. */
    byte heldDirection = -1;
    byte menuIndex;
    /** Ticks left to show the saved message. */
    int savedTicks;
    static final String SAVED_TEXT = "進度已保存";
    /** The direction of keys -1 (up), -2 (down), -3 (left), -4 (right). */
    static final byte[] DIRECTIONS = {0, 2, 3, 1};

    public MainMenu() {
        sceneType = 0;
        mapRenderer = new MapRenderer(this);
    }

    /** Chapter n plays on map n, read anew by the next load. */
    public void startChapter(short chapter) {
        storyStage = chapter;
        mapRenderer.mapData = null;
        mapRenderer.mapId = chapter;
    }

    public void setGameData(GameCanvas gameCanvas) {
        super.setGameData(gameCanvas);
        // The slot list opens marked on the first slot in a new game, on its own slot in a loaded one.
        if (newGame) {
            newGame = false;
            selectedSlot = 0;
        }
        stopWalking();
        mapRenderer.reset();
    }

    public void update() {
        Hero hero = heroes[activeSlot];
        if (savedTicks > 0) {
            savedTicks--;
        }
        if (menuState != 0) {
            return;
        }
        if (heldDirection >= 0) {
            hero.setDirection(heldDirection);
            hero.setMode((byte) 1, true);
            hero.interactWithMap();
            if (target == null && !hero.isBlocked()) {
                hero.updateWalk();
            }
        }
        Monster[] npcs = mapRenderer.mapData.npcs;
        for (int i = 0; i < npcs.length && GameCanvas.currentScreen == this; i++) {
            if (npcs[i] != target && npcs[i].canAct) {
                npcs[i].updateAi();
            }
        }
    }

    public void draw() {
        mapRenderer.render(Hero.cameraX, Hero.cameraY);
        for (int i = 0; i < mapRenderer.mapData.objects.length; i++) {
            mapRenderer.mapData.objects[i].draw();
        }
        for (int i = 0; i < mapRenderer.mapData.npcs.length; i++) {
            mapRenderer.mapData.npcs[i].draw();
        }
        heroes[activeSlot].updateCamera();
        if (menuState == 1) {
            drawPanel(60, 110, 120, 20 + strings[7].length * GameConfig.lineSpacing, true);
            for (int i = 0; i < strings[7].length; i++) {
                drawText(strings[7][i], i == menuIndex ? 0xfff100 : 0xffffff, GameConfig.font, 120, 120 + i * GameConfig.lineSpacing, 1, 0, 0);
            }
        } else if (menuState == 2) {
            drawBorder(32, GameConfig.menuTop);
        }
        if (savedTicks > 0) {
            drawPanel(50, 250, 140, 24, true);
            drawText(SAVED_TEXT, 0xffffff, GameConfig.font, 120, 254, 1, 0, 0);
        }
    }

    public void handleKeyPressed(int keyCode) {
        if (keyCode == -7) {
            stopWalking();
            menuIndex = 0;
            goTo(menuState, (byte) (menuState == 0 ? 1 : 0));
        } else if (menuState == 1) {
            if (keyCode == -1) {
                menuIndex = (byte) ((menuIndex + strings[7].length - 1) % strings[7].length);
            } else if (keyCode == -2) {
                menuIndex = (byte) ((menuIndex + 1) % strings[7].length);
            } else if (keyCode == -6 || keyCode == -5) {
                if (menuIndex == 0) {
                    canvas.gameScreen.loadGame();
                }
                goTo(menuState, (byte) (menuIndex == 0 ? 2 : 0));
            }
        } else if (menuState == 2) {
            if (keyCode == -1) {
                selectedSlot = (selectedSlot + saveSlots.length - 1) % saveSlots.length;
            } else if (keyCode == -2) {
                selectedSlot = (selectedSlot + 1) % saveSlots.length;
            } else if (keyCode == -6 || keyCode == -5) {
                saveGame(selectedSlot);
                savedTicks = 50;
                goTo(menuState, (byte) 0);
            }
        } else if (keyCode >= -4 && keyCode <= -1) {
            heldDirection = DIRECTIONS[-1 - keyCode];
        }
    }

    /** No key held: the hero stands. */
    void stopWalking() {
        heldDirection = -1;
        heroes[activeSlot].setMode((byte) 0, true);
    }

    /** Releasing the key walked with stops the hero; a key released after another was pressed does not. */
    public void handleKeyReleased(int keyCode) {
        if (keyCode >= -4 && keyCode <= -1 && DIRECTIONS[-1 - keyCode] == heldDirection) {
            stopWalking();
        }
    }

    /**
     * Touching a roaming monster: a battle against its group, ids into monster.bin (-1 for none),
     * with the party.
     */
    public void startBattle(boolean flag, int index, short[] group) {
        int count = 0;
        for (int i = 0; i < group.length; i++) {
            if (group[i] != -1) {
                count++;
            }
        }
        canvas.map.monsters = new Enemy[count];
        count = 0;
        for (int i = 0; i < group.length; i++) {
            if (group[i] != -1) {
                canvas.map.monsters[count++] = new Enemy(group[i]);
            }
        }
        canvas.map.heroes = new Hero[memberCount];
        for (int i = 0; i < memberCount; i++) {
            canvas.map.heroes[i] = heroes[activeSlot + i];
        }
        canvas.loadingScene.enterScene(this, canvas.map, (byte) 0);
    }

    /**
     * Writes the game to record store "save" + slot: the chapter, the map, the hero's tile and
     * facing, the member count, then each hero's level, experience, hp, mp, stats, learned skills
     * and membership (MenuScreen.loadSlot reads it back).
     */
    void saveGame(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(storyStage);
            out.writeShort(mapRenderer.mapId);
            out.writeShort(heroes[activeSlot].tileIndex);
            out.writeByte(heroes[activeSlot].direction);
            out.writeByte(memberCount);
            for (int i = 0; i < heroes.length; i++) {
                Hero h = heroes[i];
                out.writeBoolean(h.inParty);
                out.writeByte(h.level);
                out.writeInt(h.exp);
                out.writeInt(h.nextLevelExp);
                out.writeInt(h.hp);
                out.writeShort(h.mp);
                out.writeInt(h.maxHp);
                out.writeShort(h.maxMp);
                out.writeShort(h.strength);
                out.writeShort(h.intelligence);
                out.writeShort(h.agility);
                out.writeShort(h.luck);
                out.writeShort(h.vitality);
                out.writeShort(h.morale);
                out.writeByte(h.levelUpCount);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("save" + slot, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
