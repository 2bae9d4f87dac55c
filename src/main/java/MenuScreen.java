/*
 * Runs the title screens. menuState picks the key handler, draw routine and timer step, and goTo
 * moves between states while changeState loads and frees the images each one needs. The logo (0)
 * hands off to canvas.gameScreen after a timer. A short pause (8) leads to a press-any-key prompt
 * (7), and any key there opens the main menu (1), which branches to the help, load, about and
 * sound screens or leaves for play. A new game rebuilds the heroes from /bin/general.bin, and
 * loading a slot does the same before restoring the saved record. selectedIndex is one cursor
 * reused by every screen.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Title flow driven by menuState. Each key handler ends by choosing the next state through goTo or
 * by leaving through loadingScene.enterScene.
 */
public class MenuScreen extends GameState {
    /**
     * Each handler sets this before changing state, so the next screen opens on a known entry. The
     * main menu and help use 0 to 5 and the sound screens 0 and 1. The draw helpers use it as a
     * row into sprite strips.
     */
    private byte selectedIndex;
    /**
     * Height of the menu row above the bottom edge: 320 - 46 puts it at y 274.
     */
    int footerOffsetY = 46;
    /**
     * menuX and menuY place the two-frame sprite drawn by drawBackground.
     */
    int menuX = 74;
    int menuY = 3;
    /**
     * Created on the first drawRain call; each entry is the {x, y} of one drop.
     */
    short[][] particles;
    public static Image backgroundImage;

    public MenuScreen() {
        sceneType = 1;
    }

    /**
     * States 0 and 8 have no case, so keys are ignored during the logo and during the pause before
     * the prompt.
     */
    public void handleKeyPressed(int keyCode) {
        switch (this.menuState) {
            case 1:
                this.handleMainKey(keyCode);
                break;
            case 2:
                this.handleHelpKey(keyCode);
                break;
            case 3:
                this.handleLoadKey(keyCode);
                break;
            case 4:
                this.handleAboutKey(keyCode);
                break;
            case 5:
                this.handleSoundKey(keyCode);
                break;
            case 6:
                this.handleSoundQuestionKey(keyCode);
                break;
            case 7:
                this.handlePressAnyKey(keyCode);
        }

    }

    public void draw() {
        switch (this.menuState) {
            case 0:
                this.drawLogo((240 - backgroundImages[0].getWidth()) / 2, (GameConfig.screenHeight - backgroundImages[0].getHeight()) / 2);
                break;
            case 1:
                this.drawMainMenu();
                break;
            case 2:
                this.drawHelp(32, GameConfig.menuTop);
                break;
            case 3:
                this.drawLoadMenu();
                break;
            case 4:
                this.drawCredits(32, GameConfig.menuTop);
                break;
            case 5:
                this.drawSoundSetting();
                break;
            case 6:
                this.drawSoundQuestion();
                break;
            case 7:
                this.drawPressAnyKey();
                break;
            case 8:
                this.drawBackground();
        }

    }

    /**
     * Only the two timed states change anything. The logo hands off once frameCounter passes 50,
     * which is the 51st update counting from 0, and state 8 moves on once the counter passes 2.
     */
    public void update() {
        switch (this.menuState) {
            case 0:
                ++this.frameCounter;
                if (this.frameCounter > 50) {
                    this.frameCounter = 0;
                    // The cursor is reset before leaving, so the next menu opens on entry 0.
                    this.selectedIndex = 0;
                    canvas.loadingScene.enterScene(this, canvas.gameScreen, (byte) 6);
                }
                break;
            case 8:
                ++this.frameCounter;
                if (this.frameCounter > 2) {
                    this.goTo(this.menuState, (byte) 7);
                }
        }

    }

    public void handleKeyReleased(int keyCode) {
    }

    public void setGameEngine(GameCanvas gameEngine) {
        canvas = gameEngine;
    }

    /**
     * Frees the title sprites and the same menuImages list that state 3 loads, so the load-menu
     * images are released whether or not state 3 was left first.
     */
    public void onLeave() {
        backgroundImage = null;
        int[] indices = new int[]{0, 2, 3, 4, 5, 6, 7, 8};
        this.releaseImages(spriteImages, indices);
        indices = new int[]{1, 7, 11, 19, 20, 21, 22};
        this.releaseImages(menuImages, indices);
    }

    /**
     * Only entering 1 or 7 frees the previous state's images, and then the new state's images are
     * loaded. Going from 3 to 1 drops the load-menu images, and entering 3 loads them again.
     */
    public void changeState(byte oldState, byte newState) {
        switch (newState) {
            case 1:
            case 7:
                this.releaseStateAssets(oldState);
                break;
        }

        this.loadMenuAssets(newState);
    }

    /**
     * Leaving state 3 drops its menu images, and leaving state 6 drops the logo image.
     */
    public void releaseStateAssets(byte menuType) {
        int[] indices;
        switch (menuType) {
            case 3:
                indices = new int[]{1, 7, 11, 19, 20, 21, 22};
                this.releaseImages(menuImages, indices);
                break;
            case 6:
                indices = new int[]{0};
                this.releaseImages(backgroundImages, indices);
        }

    }

    /**
     * These index lists must match those in releaseStateAssets and onLeave, so every image
     * loaded here is released again there.
     */
    public void loadMenuAssets(byte menuType) {
        int[] indices;
        switch (menuType) {
            case 0:
                indices = new int[]{0};
                this.loadImages(backgroundImages, indices, "logo");
                indices = new int[]{3, 8};
                this.loadImages(menuImages, indices, "normalUI");
                break;
            case 3:
                indices = new int[]{1, 7, 11, 19, 20, 21, 22};
                this.loadImages(menuImages, indices, "normalUI");
        }

    }

    /**
     * The confirm codes -5 and -6 act on the cursor, and -4 and -3 step it through six entries
     * with wrap-around. The entries are, in order: new game, load, sound, help, about and exit.
     */
    private void handleMainKey(int keyCode) {
        switch (keyCode) {
            case -6:
            case -5:
                switch (this.selectedIndex) {
                    case 0:
                        this.loadGeneralData();
                        // For a new game the heroes are rebuilt, the play timer is cleared and
                        // chapter 1 is started before the scene switch, so the next scene starts
                        // from fresh data.
                        startTime = 0L;
                        canvas.mainMenu.newGame = true;
                        canvas.mainMenu.startChapter((short) 1);
                        canvas.loadingScene.enterScene(this, canvas.mainMenu, (byte) 0);
                        break;
                    case 1:
                        // saveSlots must be filled before state 3, because handleLoadKey tests it.
                        this.loadGame();
                        selectedSlot = 0;
                        this.goTo(this.menuState, (byte) 3);
                        break;
                    case 2:
                        this.selectedIndex = 0;
                        this.goTo(this.menuState, (byte) 5);
                        break;
                    case 3:
                        this.selectedIndex = 0;
                        this.goTo(this.menuState, (byte) 2);
                        break;
                    case 4:
                        this.goTo(this.menuState, (byte) 4);
                        break;
                    case 5:
                        canvas.exiting = true;
                }
                break;
            case -4:
                // The cursor is a byte: stepping forward from 5 gives 6, which wraps to 0, and
                // stepping back from 0 gives -1, which wraps to 5.
                ++this.selectedIndex;
                if (this.selectedIndex >= 6) {
                    this.selectedIndex = 0;
                }
                break;
            case -3:
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 5;
                }
        }

    }

    private void handleLoadKey(int keyCode) {
        switch (keyCode) {
            // -7 returns with the cursor on the load entry. -2 and -1 cycle the slot through 0 to
            // 2.
            case -7:
                this.selectedIndex = 1;
                this.goTo(this.menuState, (byte) 1);
                break;
            case -6:
            case -5:
                // Confirm does nothing on an empty slot, which loadGame marks as -1, so loadSlot
                // only reads a stored record.
                if (saveSlots[selectedSlot] > -1) {
                    this.selectedIndex = 0;
                    this.loadSlot(selectedSlot);
                    canvas.loadingScene.enterScene(this, canvas.mainMenu, (byte) 0);
                }
                break;
            case -2:
                ++selectedSlot;
                if (selectedSlot > 2) {
                    selectedSlot = 0;
                }
                break;
            case -1:
                --selectedSlot;
                if (selectedSlot < 0) {
                    selectedSlot = 2;
                }
        }

    }

    /**
     * Two-choice screen. Entry 0 turns the music on, and any other entry turns it off and stops
     * it. Either way it returns to the main menu with the cursor on entry 2.
     */
    private void handleSoundKey(int keyCode) {
        switch (keyCode) {
            case -7:
                this.selectedIndex = 2;
                this.goTo(this.menuState, (byte) 1);
                break;
            case -6:
            case -5:
                if (this.selectedIndex == 0) {
                    // Only the change from off to on starts track 0. Confirming again while the
                    // music is on keeps the track playing.
                    if (!musicOn) {
                        musicOn = true;
                        musicId = 0;
                        targetMusic = 0;
                        this.playMusic(musicId, -1);
                    }
                } else {
                    musicOn = false;
                    this.stopMusic();
                }

                this.selectedIndex = 2;
                this.goTo(this.menuState, (byte) 1);
                break;
            case -4:
            case -3:
                // There are two entries, so either key flips the cursor between 0 and 1.
                ++this.selectedIndex;
                this.selectedIndex = (byte) (this.selectedIndex % 2);
        }

    }

    /**
     * Pages through six entries shown by drawHelp. Any of -5, -6 or -7 returns with the cursor on
     * entry 3.
     */
    private void handleHelpKey(int keyCode) {
        switch (keyCode) {
            case -7:
            case -6:
            case -5:
                this.selectedIndex = 3;
                this.goTo(this.menuState, (byte) 1);
                break;
            case -4:
                ++this.selectedIndex;
                this.selectedIndex = (byte) (this.selectedIndex % 6);
                break;
            case -3:
                // Adding 5 and then taking mod 6 steps back one without going negative: 0 becomes
                // 5, and 3 becomes 2.
                this.selectedIndex += 5;
                this.selectedIndex = (byte) (this.selectedIndex % 6);
        }

    }

    private void handleAboutKey(int keyCode) {
        switch (keyCode) {
            case -7:
            case -6:
            case -5:
                this.goTo(this.menuState, (byte) 1);
        }

    }

    /**
     * Same choice as handleSoundKey, but afterwards the cursor resets to 0 and the flow goes to
     * state 8.
     */
    private void handleSoundQuestionKey(int keyCode) {
        switch (keyCode) {
            case -6:
            case -5:
                if (this.selectedIndex == 0) {
                    if (!musicOn) {
                        musicOn = true;
                        musicId = 0;
                        targetMusic = 0;
                        this.playMusic(musicId, -1);
                    }
                } else {
                    musicOn = false;
                    this.stopMusic();
                }

                this.selectedIndex = 0;
                this.goTo(this.menuState, (byte) 8);
                break;
            case -4:
            case -3:
                ++this.selectedIndex;
                this.selectedIndex = (byte) (this.selectedIndex % 2);
        }

    }

    /**
     * Every key, including ones no other screen uses, opens the main menu.
     */
    private void handlePressAnyKey(int keyCode) {
        this.goTo(this.menuState, (byte) 1);
    }

    private void drawLogo(int x, int y) {
        this.fillBar(16777215, 0, 0, 240, GameConfig.screenHeight, 0);
        this.drawImage(backgroundImages[0], x, y, backgroundImages[0].getWidth(), backgroundImages[0].getHeight(), 0, 0);
    }

    /**
     * Sprite 4 is a strip of 15-pixel rows, one per main menu entry; entry 2 reads from source y
     * 30.
     */
    private void drawSelector(int x, int y) {
        this.drawImage(spriteImages[4], x, y, 96, 15, 0, this.selectedIndex * 15);
    }

    private void drawBanner(int x, int y) {
        // Sprite 3 holds two stacked halves. selectedIndex 0 shows the top and 1 shows the bottom,
        // so it suits only the two-choice screens.
        this.drawImage(spriteImages[3], x, y, spriteImages[3].getWidth(), spriteImages[3].getHeight() / 2, 0, this.selectedIndex * spriteImages[3].getHeight() / 2);
    }

    private void drawTitle(int x, int y) {
        this.drawImage(spriteImages[5], x, y, spriteImages[5].getWidth(), spriteImages[5].getHeight(), 0, 0);
    }

    /**
     * Sprite 0 holds two arrows side by side; type 0 takes the left half and any other value takes
     * the right.
     */
    private void drawArrow(int x, int y, int type) {
        if (type == 0) {
            this.drawImage(spriteImages[0], x, y, spriteImages[0].getWidth() / 2, spriteImages[0].getHeight(), 0, 0);
        } else {
            this.drawImage(spriteImages[0], x, y, spriteImages[0].getWidth() / 2, spriteImages[0].getHeight(), spriteImages[0].getWidth() / 2, 0);
        }

    }

    private void drawBackground() {
        // backgroundImage must be loaded before this runs, because onLeave sets it to null.
        this.drawImage(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 0, 0);
        this.drawPanel(0, GameConfig.screenHeight - this.footerOffsetY - 4, 240, 23, true);
        // Alternates the halves of sprite 8 every 15 frames: frames 0 to 14 show the top and
        // frames 15 to 29 the bottom.
        this.drawImage(spriteImages[8], this.menuX, this.menuY, spriteImages[8].getWidth(), spriteImages[8].getHeight() / 2, 0, canvas.frameCount / 15 % 2 * spriteImages[8].getHeight() / 2);
        this.drawRain(spriteImages[7]);
    }

    private void drawPrompt(int x, int y) {
        this.drawImage(spriteImages[2], x, y, spriteImages[2].getWidth(), spriteImages[2].getHeight(), 0, 0);
    }

    private void drawPressAnyKey() {
        this.drawBackground();
        // frameCount % 25 runs from 0 to 24, and dividing by 13 gives 0 for 0 to 12, so the prompt
        // shows for 13 frames out of every 25.
        if (canvas.frameCount % 25 / 13 == 0) {
            this.drawPrompt(76, GameConfig.screenHeight - this.footerOffsetY);
        }

    }

    private void drawMainMenu() {
        this.drawBackground();
        this.drawSelector(92, GameConfig.screenHeight - this.footerOffsetY);
        // The left arrow adds the sway and the right one subtracts it, so the two move toward and
        // away from each other.
        this.drawArrow(72 - spriteImages[0].getWidth() / 2 + GameConfig.swayX[canvas.frameCount / 3 % 4], GameConfig.screenHeight - this.footerOffsetY - 4, 0);
        this.drawArrow(167 - GameConfig.swayX[canvas.frameCount / 3 % 4], GameConfig.screenHeight - this.footerOffsetY - 4, 1);
    }

    private void drawLoadMenu() {
        this.drawBackground();
        this.drawBorder(32, GameConfig.menuTop);
    }

    private void drawSoundSetting() {
        this.drawBackground();
        // The title and the banner are each centred in a 40-pixel cell, starting at x 40 and x
        // 120.
        this.drawTitle(40 + (40 - spriteImages[5].getWidth()) / 2, GameConfig.screenHeight - this.footerOffsetY);
        this.drawBanner(120 + (40 - spriteImages[3].getWidth()) / 2, GameConfig.screenHeight - this.footerOffsetY);
        this.drawArrow(80 + (40 - spriteImages[0].getWidth() / 2) / 2 + GameConfig.swayX[canvas.frameCount / 3 % 4], GameConfig.screenHeight - this.footerOffsetY - 4, 0);
        this.drawArrow(160 + (40 - spriteImages[0].getWidth() / 2) / 2 - GameConfig.swayX[canvas.frameCount / 3 % 4], GameConfig.screenHeight - this.footerOffsetY - 4, 1);
    }

    private void drawSoundQuestion() {
        this.fillBar(0, 0, 0, 240, GameConfig.screenHeight, 0);
        this.drawPanel(25, GameConfig.screenHeight / 2 - 20, 190, 40, true);
        this.drawTitle(55, GameConfig.screenHeight / 2 - spriteImages[5].getHeight() / 2);
        this.drawBanner(145, GameConfig.screenHeight / 2 - spriteImages[3].getHeight() / 4);
        this.drawArrow(110 + GameConfig.swayX[canvas.frameCount / 3 % 4], GameConfig.screenHeight / 2 - spriteImages[0].getHeight() / 2, 0);
        this.drawArrow(170 - GameConfig.swayX[canvas.frameCount / 3 % 4], GameConfig.screenHeight / 2 - spriteImages[0].getHeight() / 2, 1);
    }

    private void drawHelp(int x, int y) {
        this.drawBackground();
        this.drawFrame(x, y);
        // strings[10] holds the help text in groups of five strings. Page 2 takes its title from
        // index 10 and its body from 11 to 14.
        this.drawText(strings[10][this.selectedIndex * 5], 16773376, GameConfig.font, x + 88, y + 12 + (27 - GameConfig.fontHeight) / 2, 1, 2, 0);

        // each page is a title followed by four lines of body text
        String text = "";
        for(int i = 1; i < 5; ++i) {
            text = text + strings[10][this.selectedIndex * 5 + i];
        }

        // The joined body is passed as one string to a 152 by 110 box.
        this.drawTextBox(text, 0, 0, x + 12, y + 45, 152, 110);
        this.drawArrow(55 + GameConfig.swayX[canvas.frameCount / 3 % 4], GameConfig.menuTop + 13, 0);
        this.drawArrow(162 - GameConfig.swayX[canvas.frameCount / 3 % 4], GameConfig.menuTop + 13, 1);
    }

    private void drawCredits(int x, int y) {
        this.fillBar(0, 0, 0, 240, GameConfig.screenHeight, 0);

        for(int i = 0; i < GameConfig.creditLines.length; ++i) {
            // Centres the block vertically: 8 lines at lineHeight 14 span 112, so the first line
            // starts at (320 - 112) / 2 = 104 plus textBaseline.
            this.drawText(GameConfig.creditLines[i], 16777215, GameConfig.font, 120, (GameConfig.screenHeight - GameConfig.creditLines.length * GameConfig.lineHeight) / 2 + GameConfig.textBaseline + i * GameConfig.lineHeight, 1, 0, 0);
        }

    }

    /**
     * Every hero object is replaced first, so values from an earlier game never survive. The file
     * holds a hero count and an ignored short, then for each hero an ignored short followed by
     * fields in exactly the order read below. Changing one read shifts all the later ones. count
     * must not exceed heroes.length.
     */
    private void loadGeneralData() {
        DataInputStream stream;
        for(int i = 0; i < heroes.length; ++i) {
            heroes[i] = new Hero();
        }

        stream = new DataInputStream(this.getClass().getResourceAsStream("/bin/general.bin"));

        try {
            short count = stream.readShort();
            stream.readShort();

            for(int i = 0; i < count; ++i) {
                stream.readShort();
                // Slot, party and sprite indices all start as the hero's position. spriteIndex 0
                // selects the lower level curve in levelsGained and initHeroes.
                short index = (short) i;
                heroes[i].slotIndex = index;
                heroes[i].partyIndex = index;
                heroes[i].spriteIndex = index;
                heroes[i].spriteWidth = stream.readShort();
                heroes[i].spriteHeight = stream.readShort();
                heroes[i].auxA = stream.readShort();
                heroes[i].auxB = stream.readShort();
                heroes[i].auxC = stream.readShort();
                heroes[i].level = stream.readByte();
                heroes[i].hp = stream.readInt();
                heroes[i].maxHp = heroes[i].hp;
                heroes[i].mp = stream.readShort();
                heroes[i].maxMp = heroes[i].mp;
                heroes[i].strength = stream.readShort();
                heroes[i].intelligence = stream.readShort();
                heroes[i].agility = stream.readShort();
                heroes[i].luck = stream.readShort();
                heroes[i].vitality = stream.readShort();
                heroes[i].morale = stream.readShort();
                heroes[i].spriteFrame = stream.readByte();
                heroes[i].animFrame = stream.readByte();
                heroes[i].animSpeed = stream.readByte();
                heroes[i].animDelay = stream.readByte();
                heroes[i].stamina = stream.readShort();
                heroes[i].weight = stream.readShort();
                heroes[i].inventoryCount = stream.readShort();
                heroes[i].keyCount = stream.readShort();
                heroes[i].level2 = stream.readShort();
                heroes[i].experience = stream.readShort();
                heroes[i].gold = stream.readShort();
                heroes[i].skillPoints = stream.readShort();
                // negative values fall back to the base values read just before
                if (heroes[i].level2 < 0) {
                    heroes[i].level2 = heroes[i].stamina;
                }

                if (heroes[i].experience < 0) {
                    heroes[i].experience = heroes[i].weight;
                }

                if (heroes[i].gold < 0) {
                    heroes[i].gold = heroes[i].inventoryCount;
                }

                if (heroes[i].skillPoints < 0) {
                    heroes[i].skillPoints = heroes[i].keyCount;
                }

                heroes[i].levelUpCount = stream.readByte();
                // Six rows of four: the file supplies columns 0 to 2 of each row, and column 3 is
                // derived.
                heroes[i].levelThresholds = new short[6][4];

                for(int row = 0; row < heroes[i].levelThresholds.length; ++row) {
                    for(int col = 0; col < heroes[i].levelThresholds[row].length - 1; ++col) {
                        heroes[i].levelThresholds[row][col] = stream.readShort();
                        // Column 3 is recomputed on every inner pass, but only the pass after
                        // column 2 is read counts. A skillTable height of 10 with column 2 equal
                        // to 5 gives 14. skillTable must already be loaded, and column 0 must be
                        // a valid index into it.
                        heroes[i].levelThresholds[row][3] = (short)(GameConfig.skillTable[heroes[i].levelThresholds[row][0]].height + heroes[i].levelThresholds[row][2] - 1);
                    }
                }
            }

            stream.close();
            stream = null;
        } catch (Exception e) {
            stream = null;
        } finally {
            stream = null;
        }

        // initHeroes must come after the reads, because it applies the loaded stats.
        this.initHeroes();
        this.finishLoad();
        this.resetFlags();
    }

    /**
     * Applies the four loaded stats and clears the exp pool. It stores in nextLevelExp the pool
     * needed for the next level, matching levelsGained: level 3 with spriteIndex 0 gives 160.
     */
    private void initHeroes() {
        for(int i = 0; i < heroes.length; ++i) {
            heroes[i].applyEquipment(heroes[i].level2, heroes[i].experience, heroes[i].gold, heroes[i].skillPoints);
            heroes[i].exp = 0;
            if (heroes[i].spriteIndex == 0) {
                heroes[i].nextLevelExp = heroes[i].level > 1 ? 100 + 20 * heroes[i].level : 50;
            } else {
                heroes[i].nextLevelExp = heroes[i].level > 1 ? 110 + 20 * heroes[i].level : 50;
            }
        }

        // Hero 0 is the only member this adds to the party.
        heroes[0].inParty = true;
        partySize++;
        memberCount++;
    }

    private void finishLoad() {
    }

    /**
     * Every flag except index 0 becomes true, and every battle group entry becomes -2.
     */
    private void resetFlags() {
        heroes[0].drawEnabled = true;

        // Index 0 is skipped in both flag arrays, so whatever it held is kept.
        for(int i = 0; i < Monster.isShown.length; ++i) {
            if (i != 0) {
                Monster.isShown[i] = true;
            }
        }

        for(int i = 0; i < Monster.isInteractive.length; ++i) {
            if (i != 0) {
                Monster.isInteractive[i] = true;
            }
        }

        for(int i = 0; i < Monster.battleGroups.length; ++i) {
            for(int j = 0; j < Monster.battleGroups[i].length; ++j) {
                Monster.battleGroups[i][j] = -2;
            }
        }

    }

    /**
     * Fills saveSlots with the level of each saved game's leader, -1 for an empty slot. The leader's
     * level is the ninth byte of the record that MainMenu.saveGame writes. The world's save list
     * reads them here too.
     */
    void loadGame() {
        for (int i = 0; i < saveSlots.length; i++) {
            saveSlots[i] = -1;
            byte[] record = readSave(i);
            if (record != null) {
                saveSlots[i] = record[9];
            }
        }
    }

    /** The record of save slot n, or null when the slot is empty. */
    private static byte[] readSave(int slot) {
        try {
            // Passing false means a missing store throws instead of being created, and the catch
            // turns that into null. Record id 1 is the first record added to a store.
            RecordStore store = RecordStore.openRecordStore("save" + slot, false);
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            return record;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rebuilds the heroes as a new game does, then puts back what MainMenu.saveGame wrote: the
     * chapter, map, the hero's tile and facing, the members and each hero's numbers.
     */
    private void loadSlot(int slot) {
        // Starts from the new-game state, so anything the record lacks takes the file defaults.
        // The reads must follow the write order of MainMenu.saveGame field for field.
        this.loadGeneralData();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(readSave(slot)));
        try {
            // The chapter is started before the map loads, and the hero enters the map only after
            // all heroes are restored.
            canvas.mainMenu.startChapter(in.readShort());
            MainMenu.mapRenderer.loadMap(in.readShort());
            short tile = in.readShort();
            byte direction = in.readByte();
            // memberCount comes from the record, replacing the count that initHeroes added to.
            memberCount = in.readByte();
            for (int i = 0; i < heroes.length; i++) {
                Hero h = heroes[i];
                h.inParty = in.readBoolean();
                h.level = in.readByte();
                h.exp = in.readInt();
                h.nextLevelExp = in.readInt();
                h.hp = in.readInt();
                h.mp = in.readShort();
                h.maxHp = in.readInt();
                h.maxMp = in.readShort();
                h.strength = in.readShort();
                h.intelligence = in.readShort();
                h.agility = in.readShort();
                h.luck = in.readShort();
                h.vitality = in.readShort();
                h.morale = in.readShort();
                h.levelUpCount = in.readByte();
            }
            // MainMenu.activeSlot chooses which hero is placed on the saved tile with the saved
            // facing.
            heroes[MainMenu.activeSlot].enterMap(tile, direction);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ten drops drift down one pixel each frame and left one pixel every second frame. Each draw
     * clips to half the image width and shifts the image so that only one of its two frames shows.
     * The frame is chosen by (frameCount / 8 + i) % 2, so the drops flicker out of step.
     */
    private void drawRain(Image img) {
        if (this.particles == null) {
            this.particles = new short[10][2];

            for(int i = 0; i < 10; ++i) {
                // The first spawn lies above the screen: with a 10-pixel image and a height of
                // 320, y falls between -10 and about -250, which staggers the drops' entry.
                this.particles[i][1] = (short)(-img.getHeight() - GameCanvas.randomInt(0, GameConfig.screenHeight * 3 / 4));
                this.particles[i][0] = (short)GameCanvas.randomInt(0, 240);
            }
        }

        for(int i = 0; i < this.particles.length; ++i) {
            // Drops still wholly above or left of the screen are not drawn but keep moving.
            if (this.particles[i][0] + img.getWidth() / 2 > 0 && this.particles[i][1] + img.getHeight() > 0) {
                graphics.setClip(this.particles[i][0], this.particles[i][1], img.getWidth() / 2, img.getHeight());
                graphics.drawImage(img, this.particles[i][0] - (canvas.frameCount / 8 + i) % 2 * img.getWidth() / 2, this.particles[i][1], 0);
            }

            if (canvas.frameCount % 2 == 0) {
                --this.particles[i][0];
            }

            ++this.particles[i][1];
            // respawn particles that left the screen, either at the top or at the right edge
            if (this.particles[i][0] <= -img.getWidth() / 2 || this.particles[i][1] > GameConfig.screenHeight) {
                if (canvas.frameCount % 2 == 0) {
                    this.particles[i][0] = (short)GameCanvas.randomInt(0, 240);
                    this.particles[i][1] = (short)(-img.getHeight());
                } else {
                    this.particles[i][0] = (short)(240 + img.getWidth() / 2);
                    this.particles[i][1] = (short)GameCanvas.randomInt(0, GameConfig.screenHeight * 3 / 4);
                }
            }
        }

    }
}
