/*
 * Tests saving from the world's system menu and loading from the title's load list. The first test
 * saves once into slot index 2, changes hero fields, and saves into the same slot again. It then
 * builds a fresh canvas, loads that slot, and checks that each changed field and the position come
 * back. The other two tests check how the two slot lists move, wrap and close without saving.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveTest {
    @Test
    public void aSaveToSlotThreeLoadsFromTheTitleWhereTheHeroStood() throws Exception {
        GameCanvas canvas = Emulator.world();
        Hero hero = GameState.heroes[0];
        // Holding right for 12 ticks and down for 5 moves the hero off its start tile, so the load
        // has a new position to restore.
        Emulator.hold(canvas, -4, 12);
        Emulator.hold(canvas, -2, 5);
        hero.maxHp = 999;
        Emulator.press(canvas, -7, -5);
        assertEquals(2, canvas.mainMenu.menuState);
        // Slot index 2 reads -1 before anything is saved there.
        assertEquals(-1, GameState.saveSlots[2]);
        Emulator.press(canvas, -1, -5);
        // A positive savedTicks shows the save went through, and selectedSlot keeps index 2 for
        // the next save.
        assertTrue(canvas.mainMenu.savedTicks > 0);
        assertEquals(2, GameState.selectedSlot);
        hero.level = 3;
        hero.exp = 12;
        hero.nextLevelExp = 160;
        hero.hp = 50;
        hero.mp = 7;
        hero.strength = 77;
        hero.levelUpCount = 3;
        // -7 then -5 reopens the slot list, and the second -5 saves into slot index 2 again, so
        // the values set above are the ones the load must restore.
        Emulator.press(canvas, -7, -5);
        TitleTest.paint(canvas);
        Emulator.press(canvas, -5);
        assertEquals(0, canvas.mainMenu.menuState);
        // The tile is kept from this canvas because the hero is read again from GameState.heroes
        // after loading.
        short tile = hero.tileIndex;

        canvas = Emulator.mainMenu();
        // -4 and -5 open the load list on the title, and -1 moves to slot index 2 while menuState
        // stays 3.
        Emulator.press(canvas, -4, -5, -1);
        assertEquals(3, canvas.gameScreen.menuState);
        assertEquals(3, GameState.saveSlots[2]);
        TitleTest.paint(canvas);
        Emulator.press(canvas, -5);
        Emulator.ticks(canvas, 6);
        assertSame(canvas.mainMenu, GameCanvas.currentScreen);
        hero = GameState.heroes[0];
        assertEquals(tile, hero.tileIndex);
        // Loading puts the hero at the top-left pixel of the saved tile, counted in 20 columns of
        // 24 pixels, facing direction 2.
        assertEquals(tile % 20 * 24, hero.posX);
        assertEquals(tile / 20 * 24, hero.posY);
        assertEquals(2, hero.direction);
        assertEquals(3, hero.level);
        assertEquals(12, hero.exp);
        assertEquals(160, hero.nextLevelExp);
        assertEquals(50, hero.hp);
        assertEquals(999, hero.maxHp);
        assertEquals(7, hero.mp);
        assertEquals(77, hero.strength);
        assertEquals(3, hero.levelUpCount);
        assertEquals(1, GameState.memberCount);
        assertEquals(1, canvas.mainMenu.storyStage);
        assertEquals(2, GameState.selectedSlot);
    }

    @Test
    public void theLoadScreenWrapsIgnoresEmptySlotsAndBacksOutToEntryOne() throws Exception {
        GameCanvas canvas = Emulator.mainMenu();
        Emulator.press(canvas, -4, -5);
        assertEquals(-1, GameState.saveSlots[1]);
        // Up from the first entry wraps to slot index 2, and down from there wraps to 0.
        Emulator.press(canvas, -1);
        assertEquals(2, GameState.selectedSlot);
        Emulator.press(canvas, -2);
        assertEquals(0, GameState.selectedSlot);
        // After another -2 and a confirm, the list is still open in menuState 3 on the title
        // screen.
        Emulator.press(canvas, -2, -5);
        assertEquals(3, canvas.gameScreen.menuState);
        assertSame(canvas.gameScreen, GameCanvas.currentScreen);
        // -7 backs out to the main menu, state 1, with entry 1 selected.
        Emulator.press(canvas, -7);
        assertEquals(1, canvas.gameScreen.menuState);
        assertEquals(1, TitleTest.selected(canvas.gameScreen));
    }

    @Test
    public void theSystemMenuMovesAndItsBackEntryAndTheSlotListsBackKeyCloseWithoutSaving() throws Exception {
        GameCanvas canvas = Emulator.world();
        // -7 opens the system menu in state 1, and confirming its entry 1 closes it to state 0
        // without saving.
        Emulator.press(canvas, -7);
        assertEquals(1, canvas.mainMenu.menuState);
        Emulator.press(canvas, -1);
        assertEquals(1, canvas.mainMenu.menuIndex);
        Emulator.press(canvas, -5);
        assertEquals(0, canvas.mainMenu.menuState);
        assertEquals(0, canvas.mainMenu.savedTicks);
        // Pressing -7 twice opens the menu and closes it again.
        Emulator.press(canvas, -7, -7);
        assertEquals(0, canvas.mainMenu.menuState);
        // Backing out of the slot list after moving to index 1 closes everything to state 0
        // without saving, but selectedSlot keeps 1.
        Emulator.press(canvas, -7, -5, -2, -7);
        assertEquals(1, GameState.selectedSlot);
        assertEquals(0, canvas.mainMenu.menuState);
        assertEquals(0, canvas.mainMenu.savedTicks);
        // Reopening the list shows slot index 1 still empty.
        Emulator.press(canvas, -7, -5);
        assertEquals(-1, GameState.saveSlots[1]);
    }
}
