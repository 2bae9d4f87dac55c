/*
 * Checks how the game starts and everything reachable from its title. The started MIDlet's splash
 * and game canvas are checked first, then Emulator.canvas is used to walk the logo, loading bar,
 * sound question and main menu. The tests also cover the main menu's wrap-around and its sound,
 * help and about screens, pausing, and the string, equipment and skill table readers. selected
 * reads MenuScreen's private selectedIndex by reflection, and paint runs the drawing code at each
 * state. Most steps are counted in ticks and presses, so the tick counts below are part of what is
 * checked.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleTest {
    /**
     * getByte throws if selectedIndex isn't a byte field, so a change to its type breaks every
     * menu assertion here.
     */
    static int selected(MenuScreen menu) throws Exception {
        Field f = MenuScreen.class.getDeclaredField("selectedIndex");
        f.setAccessible(true);
        return f.getByte(menu);
    }

    /** Paints the canvas into an image, as the display would. */
    static void paint(GameCanvas canvas) {
        canvas.paint(Image.createImage(240, 320).getGraphics());
    }

    @Test
    public void theMidletShowsTheSplashForThreeSecondsThenTheGameCanvas() throws Exception {
        Emulator.start();
        // start records the simple name of each Displayable made current, skipping repeats in a
        // row, so the first entry is the splash and the last is the game canvas.
        assertEquals("SplashCanvas", Emulator.shown.get(0));
        assertEquals("GameCanvas", Emulator.shown.get(Emulator.shown.size() - 1));
        // At least 3000 ms must pass between initMIDlet and the game canvas showing.
        assertTrue(Emulator.millisToCanvas >= 3000);
    }

    @Test
    public void logoThenLoadingThenSoundQuestionThenPressAnyKeyThenMainMenu() throws Exception {
        GameCanvas canvas = Emulator.canvas();
        // Emulator.canvas leaves the canvas on the logo with the first background image already
        // loaded.
        assertNotNull(GameState.backgroundImages[0]);
        // 51 ticks end the logo and 4 more the loading bar, leaving gameScreen in state 6, the
        // sound question.
        Emulator.ticks(canvas, 51);
        assertSame(canvas.loadingScene, GameCanvas.currentScreen);
        paint(canvas);
        Emulator.ticks(canvas, 4);
        assertSame(canvas.gameScreen, GameCanvas.currentScreen);
        assertEquals(6, canvas.gameScreen.menuState);
        assertNotNull(MenuScreen.backgroundImage);
        paint(canvas);
        // A key moves to state 8, three ticks later to state 7, and -1 then opens the main menu,
        // state 1.
        Emulator.press(canvas, -5);
        assertEquals(8, canvas.gameScreen.menuState);
        Emulator.ticks(canvas, 3);
        assertEquals(7, canvas.gameScreen.menuState);
        paint(canvas);
        Emulator.press(canvas, -1);
        assertEquals(1, canvas.gameScreen.menuState);
        paint(canvas);
    }

    @Test
    public void soundQuestionYesStartsTrackZeroAndNoLeavesMusicOff() throws Exception {
        GameCanvas canvas = Emulator.canvas();
        Emulator.ticks(canvas, 60);
        // Music is forced off first because GameState's statics carry over between canvases in one
        // class loader.
        GameState.musicOn = false;
        GameState.musicId = -1;
        // -4 selects entry 1, -3 and -4 return to it, and -5 picks it, which must leave music off
        // with no player.
        Emulator.press(canvas, -4);
        assertEquals(1, selected(canvas.gameScreen));
        Emulator.press(canvas, -3, -4, -5);
        assertFalse(GameState.musicOn);
        assertNull(GameState.player);
        assertEquals(-1, GameState.musicId);

        canvas = Emulator.canvas();
        Emulator.ticks(canvas, 60);
        // Two -4 presses and -5 pick the entry that turns music on at track 0.
        Emulator.press(canvas, -4, -4, -5);
        assertTrue(GameState.musicOn);
        assertEquals(0, GameState.musicId);
        assertEquals(0, GameState.targetMusic);
        // Music is turned off and stopped so that later tests start silent.
        GameState.musicOn = false;
        canvas.gameScreen.stopMusic();
    }

    @Test
    public void mainMenuMovesWithWrapAround() throws Exception {
        GameCanvas canvas = Emulator.mainMenu();
        // Left from entry 0 wraps to 5 and right from 5 wraps to 0, so the menu has entries 0 to
        // 5; three rights then reach 3.
        Emulator.press(canvas, -3);
        assertEquals(5, selected(canvas.gameScreen));
        Emulator.press(canvas, -4);
        assertEquals(0, selected(canvas.gameScreen));
        Emulator.press(canvas, -4, -4, -4);
        assertEquals(3, selected(canvas.gameScreen));
    }

    @Test
    public void soundSettingAppliesOnOkAndBackReturnsToEntryTwo() throws Exception {
        GameCanvas canvas = Emulator.mainMenu();
        // Two rights reach entry 2, whose confirm opens state 5.
        Emulator.press(canvas, -4, -4, -5);
        assertEquals(5, canvas.gameScreen.menuState);
        paint(canvas);
        // OK applies music on and returns to entry 2, and reopening, moving right and OK turns it
        // off again.
        Emulator.press(canvas, -5);
        assertTrue(GameState.musicOn);
        assertEquals(1, canvas.gameScreen.menuState);
        assertEquals(2, selected(canvas.gameScreen));
        Emulator.press(canvas, -5, -4, -5);
        assertFalse(GameState.musicOn);
        assertNull(GameState.player);
        // -7 on the sound screen also returns to state 1 at entry 2.
        Emulator.press(canvas, -5, -7);
        assertEquals(1, canvas.gameScreen.menuState);
        assertEquals(2, selected(canvas.gameScreen));
    }

    @Test
    public void helpPagesWrapBothWaysAndReturnToEntryThree() throws Exception {
        GameCanvas canvas = Emulator.mainMenu();
        // Three lefts from entry 0 reach entry 3, the help screen in state 2, whose text is the 30
        // lines of strings[10].
        Emulator.press(canvas, -3, -3, -3, -5);
        assertEquals(2, canvas.gameScreen.menuState);
        assertEquals(30, GameState.strings[10].length);
        // Help pages use selectedIndex too: left from page 0 wraps to 5, and right from 5 back to
        // 0.
        Emulator.press(canvas, -3);
        assertEquals(5, selected(canvas.gameScreen));
        paint(canvas);
        Emulator.press(canvas, -4);
        assertEquals(0, selected(canvas.gameScreen));
        // -7 returns to the main menu at entry 3.
        Emulator.press(canvas, -7);
        assertEquals(1, canvas.gameScreen.menuState);
        assertEquals(3, selected(canvas.gameScreen));
    }

    @Test
    public void helpPagesAreWholeWhenTheResourceStreamGivesShortReads() throws Exception {
        Emulator.canvas();
        // The second canvas loads the strings through streams that give at most 16 bytes a read,
        // and its help lines must match those read normally.
        assertArrayEquals(GameState.strings[10], Emulator.stringsReadInShortReads()[10]);
    }

    @Test
    public void aboutShowsUntilAKey() throws Exception {
        GameCanvas canvas = Emulator.mainMenu();
        // Two lefts reach entry 4, the about screen in state 4, and any key returns to state 1.
        Emulator.press(canvas, -3, -3, -5);
        assertEquals(4, canvas.gameScreen.menuState);
        paint(canvas);
        Emulator.press(canvas, -5);
        assertEquals(1, canvas.gameScreen.menuState);
    }

    @Test
    public void pauseShowsUntilOkAndOnlyOkResumes() throws Exception {
        GameCanvas canvas = Emulator.mainMenu();
        // hideNotify pauses the canvas, and -4 must leave it paused without moving the menu.
        canvas.hideNotify();
        assertTrue(canvas.paused);
        paint(canvas);
        canvas.keyPressed(-4);
        canvas.tick();
        assertTrue(canvas.paused);
        assertEquals(1, canvas.gameScreen.menuState);
        // With music on at track 0, the resuming OK key must create a player.
        GameState.musicOn = true;
        GameState.musicId = 0;
        canvas.keyPressed(-5);
        assertFalse(canvas.paused);
        assertNotNull(GameState.player);
        // Music is stopped again so that later tests start silent.
        GameState.musicOn = false;
        canvas.gameScreen.stopMusic();
    }

    @Test
    public void stringTablesSkipTheirHeaderAndMissingOnesStayNull() throws Exception {
        GameCanvas canvas = Emulator.canvas();
        // strings[7] holds the system menu's two entries, and table 6 has no resource, so it stays
        // null.
        assertArrayEquals(new String[] {"保存進度", "返回遊戲"}, GameState.strings[7]);
        assertNull(GameState.strings[6]);
        Method read = GameCanvas.class.getDeclaredMethod("readStringTable", String.class);
        read.setAccessible(true);
        // /longHeaderTable checks that a longer header is skipped too, leaving just its two
        // entries.
        assertArrayEquals(new String[] {"甲", "乙"}, (String[]) read.invoke(canvas, "/longHeaderTable"));
    }

    @Test
    public void equipmentAndSkillRowsAreReadInFieldOrder() throws Exception {
        Emulator.canvas();
        // Each asserted field is tied to its place in the equipment and skill rows, so a reader
        // that read fields in another order would fail.
        Equipment staff = GameConfig.itemTable[4];
        assertEquals(20, staff.mpBonus);
        assertEquals(2, staff.strengthBonus);
        assertEquals(5, staff.intelligenceBonus);
        assertEquals(5, staff.agilityBonus);
        assertEquals(1, GameConfig.itemTable[5].element);
        Skill fireball = GameConfig.skillTable[1];
        assertEquals(1, fireball.category);
        assertEquals(8, fireball.cost);
        assertEquals(40, fireball.basePower);
        assertEquals(1, fireball.element);
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        Emulator.start();
        // The started MIDlet's own canvas is driven in real time, and its loop handles each key
        // that pressOnMidlet sends.
        Thread.sleep(2600);
        // A 0 in the key list stands for a 400 ms wait instead of a press.
        for (int key : new int[] {-4, -5, 0, -5, -3, -5}) {
            if (key == 0) {
                Thread.sleep(400);
            } else {
                Emulator.pressOnMidlet(key);
            }
        }
        Thread.sleep(300);
        // After the exit, MIDletBridge must report a MIDlet other than the one started, or none.
        assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
