/*
 * Checks the world after a new game. It covers the hero's starting stats and place, walking with
 * held keys, the camera, blocked tiles and map edges, and targeting people by walking into them.
 * It also covers the roaming monster's area and chase, MapLoader's grid, switching maps and
 * stepping sprite frames. Tiles are 24 pixels, the first map is 20 by 20 tiles, so 480 pixels each
 * way, and the view is 240 by 320, so most expected numbers are built from these sizes. enterMap
 * takes a tile number, row times 20 plus column, and a byte.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class WorldTest {
    @Test
    public void newGameBuildsTheHeroesAndPutsTheHeroOnMapOne() throws Exception {
        GameCanvas canvas = Emulator.world();
        assertSame(canvas.mainMenu, GameCanvas.currentScreen);
        assertEquals(1, canvas.mainMenu.storyStage);
        assertEquals(1, MainMenu.mapRenderer.mapId);
        Hero hero = GameState.heroes[0];
        // maxHp 170 is written as 120 plus 20 plus 30 and strength as 30 plus 5, and start tile
        // 142 is row 7, column 2.
        assertEquals(120 + 20 + 30, hero.maxHp);
        assertEquals(hero.maxHp, hero.hp);
        assertEquals(30 + 5, hero.strength);
        assertEquals(142, hero.tileIndex);
        assertEquals(2, hero.direction);
        // Camera y is 7*24 - 160 = 8, half the 320-pixel view above the hero's row, while x stays
        // at 0.
        assertEquals(0, Hero.cameraX);
        assertEquals(7 * 24 - 160, Hero.cameraY);
        TitleTest.paint(canvas);
    }

    @Test
    public void aHeldArrowWalksAndReleaseStops() throws Exception {
        GameCanvas canvas = Emulator.world();
        Hero hero = GameState.heroes[0];
        canvas.keyPressed(-4);
        Emulator.ticks(canvas, 5);
        // From column 2, five ticks at 4 pixels a tick give 48 + 20 = 68.
        assertEquals(2 * 24 + 5 * 4, hero.posX);
        assertEquals(3, hero.animState);
        assertEquals(1, hero.animFlip);
        TitleTest.paint(canvas);
        canvas.keyReleased(-4);
        canvas.tick();
        // Release sets animState to 0 on the next tick, and one more tick leaves x unchanged.
        assertEquals(0, hero.animState);
        canvas.tick();
        assertEquals(2 * 24 + 5 * 4, hero.posX);
    }

    @Test
    public void theCameraFollowsPastTheMiddleAndWallsStopTheHero() throws Exception {
        GameCanvas canvas = Emulator.world();
        Hero hero = GameState.heroes[0];
        // From row 8, column 2, twenty ticks add 80 to x 48, reaching 128, and the camera moves by
        // 128 - 120 = 8 once the hero passes the middle of the 240-pixel view.
        hero.enterMap((short) (8 * 20 + 2), (byte) 1);
        Emulator.hold(canvas, -4, 20);
        assertEquals(48 + 80, hero.posX);
        assertEquals(8, Hero.cameraX);
        // Two hundred more ticks stop at x 18*24, one tile short of the right edge, with the
        // camera clamped at 480 - 240; holding down stops at row 18, with camera y clamped at 480
        // - 320.
        Emulator.hold(canvas, -4, 200);
        assertEquals(18 * 24, hero.posX);
        assertEquals(480 - 240, Hero.cameraX);
        Emulator.hold(canvas, -2, 200);
        assertEquals(18 * 24, hero.posY);
        assertEquals(480 - 320, Hero.cameraY);
    }

    @Test
    public void walkingIntoPeopleTargetsThemAndWalkingAwayReleases() throws Exception {
        GameCanvas canvas = Emulator.world();
        Hero hero = GameState.heroes[0];
        Monster standing = MainMenu.mapRenderer.mapData.npcs[0];
        // Walking right from row 9, column 2 stops at column 3 against npcs[0], which becomes
        // MainMenu.target with interactResult 2.
        hero.enterMap((short) (9 * 20 + 2), (byte) 1);
        Emulator.hold(canvas, -4, 10);
        assertSame(standing, MainMenu.target);
        assertEquals(2, hero.interactResult);
        assertEquals(3 * 24, hero.posX);
        // Three ticks walking left release the target.
        Emulator.hold(canvas, -3, 3);
        assertNull(MainMenu.target);

        Monster walker = MainMenu.mapRenderer.mapData.npcs[1];
        // The walker is put at x 144, y 72, with the hero one tile to its left facing direction 1,
        // and checkInteractions makes it the target with effectId 0.
        walker.posX = 12 * 24 / 2;
        walker.posY = 24 * 3;
        hero.posX = (short) (walker.posX - 24);
        hero.posY = walker.posY;
        hero.setDirection((byte) 1);
        hero.checkInteractions(MainMenu.mapRenderer.mapData.npcs);
        assertSame(walker, MainMenu.target);
        assertEquals(0, walker.effectId);
        short x = walker.posX;
        Emulator.ticks(canvas, 20);
        // While targeted, the walker keeps its x for 20 ticks.
        assertEquals(x, walker.posX);
        TitleTest.paint(canvas);
        // Moving the hero 48 pixels further away releases the walker and sets effectId back to -1.
        hero.posX -= 48;
        hero.checkInteractions(MainMenu.mapRenderer.mapData.npcs);
        assertNull(MainMenu.target);
        assertEquals(-1, walker.effectId);
    }

    @Test
    public void theRoamingMonsterStaysInItsAreaAndChasesTheHeroInsideIt() throws Exception {
        GameCanvas canvas = Emulator.world();
        Monster monster = MainMenu.mapRenderer.mapData.npcs[2];
        assertEquals(1, monster.kind);
        for (int i = 0; i < 300; i++) {
            canvas.tick();
            // Bounds are checked on the top-left corner against max minus 24, so the whole
            // 24-pixel body stays inside the area on each of 300 ticks.
            assertTrue(monster.posX >= monster.minX && monster.posX <= monster.maxX - 24);
            assertTrue(monster.posY >= monster.minY && monster.posY <= monster.maxY - 24);
        }
        Hero hero = GameState.heroes[0];
        // At row 13, column 3, inside the area, one tick sets aiState 2, and the Manhattan
        // distance must shrink unless the monster stopped acting, as touching the hero does in
        // BattleTest.
        hero.enterMap((short) (13 * 20 + 3), (byte) 2);
        int before = Math.abs(monster.posX - hero.posX) + Math.abs(monster.posY - hero.posY);
        canvas.tick();
        assertEquals(2, monster.aiState);
        int after = Math.abs(monster.posX - hero.posX) + Math.abs(monster.posY - hero.posY);
        assertTrue(after < before || !monster.canAct);
    }

    @Test
    public void mapLoaderReadsTheGridTheBlockedCellsAndThePeople() throws Exception {
        Emulator.world();
        MapLoader map = MainMenu.mapRenderer.mapData;
        // 20 columns of 24 pixels make 480 pixels each way.
        assertEquals(20, map.columns);
        assertEquals(20 * 24, map.pixelWidth);
        assertEquals(20 * 24, map.pixelHeight);
        assertEquals(1, map.tiles[0][5]);
        assertEquals(2, map.tiles[5][8]);
        // walkable is indexed by tile number: the start tile 142 is open and row 11, column 7 is
        // blocked.
        assertTrue(map.walkable[142]);
        assertFalse(map.walkable[11 * 20 + 7]);
        assertEquals(5, map.objects.length);
        // Five objects are read, and compositeImages has an image at index 0 but none at 4.
        assertNull(TileObject.compositeImages[4]);
        assertNotNull(TileObject.compositeImages[0]);
        Monster monster = map.npcs[2];
        assertEquals(3, monster.spriteIndex);
        // Home tile is row 14, column 4, battle group 3 lists monsters 0 and 1 ending in -1, and
        // the area runs in x from column 2 to column 7.
        assertEquals(14 * 20 + 4, monster.homeTile);
        assertArrayEquals(new short[] {0, 1, -1}, Monster.battleGroups[3]);
        assertEquals(2 * 24, monster.minX);
        assertEquals(7 * 24, monster.maxX);
        assertEquals(1, map.npcs[1].patrolRange);
    }

    /** Test map 2 is 12 columns by 16 rows, with no people. */
    @Test
    public void anotherMapNumberLoadsThatMapAndTheSameNumberKeepsItsData() throws Exception {
        Emulator.world();
        MapRenderer renderer = MainMenu.mapRenderer;
        MapLoader first = renderer.mapData;
        // loadMap with the current id 1 keeps the same MapLoader, while id 2 replaces it.
        renderer.loadMap((short) 1);
        assertSame(first, renderer.mapData);
        renderer.loadMap((short) 2);
        assertEquals(2, renderer.mapId);
        assertEquals(12, renderer.mapData.columns);
        assertEquals(0, renderer.mapData.npcs.length);
    }

    @Test
    public void blockedTilesStopOnlyWithinATileAndTheMapEdgeClamps() throws Exception {
        Emulator.world();
        Hero hero = GameState.heroes[0];
        // Row 11, column 7, the next row down, is unwalkable; facing direction 2 the hero is
        // blocked, and facing direction 0 it is not.
        hero.enterMap((short) (10 * 20 + 7), (byte) 2);
        assertTrue(hero.isBlocked());
        hero.setDirection((byte) 0);
        assertFalse(hero.isBlocked());
        // One move in direction 3 from x 0 must leave x at 0 rather than below it.
        hero.posX = 0;
        hero.posY = 0;
        hero.setDirection((byte) 3);
        hero.setMode((byte) 1, true);
        hero.move();
        assertEquals(0, hero.posX);
    }

    @Test
    public void theCameraIsClampedToTheMap() throws Exception {
        Emulator.world();
        Hero hero = GameState.heroes[0];
        // At the last tile, row 19, column 19, the camera clamps at 480 - 240 and 480 - 320.
        hero.enterMap((short) (19 * 20 + 19), (byte) 2);
        assertEquals(480 - 240, Hero.cameraX);
        assertEquals(480 - 320, Hero.cameraY);
        // At row 10, column 10, pixel 240 each way, the camera sits half a view back: 240 - 120
        // and 240 - 160.
        hero.enterMap((short) (10 * 20 + 10), (byte) 2);
        assertEquals(240 - 120, Hero.cameraX);
        assertEquals(240 - 160, Hero.cameraY);
    }

    @Test
    public void theMonsterChasesInsideTheGrownAreaAndRestsOnceWhenLeft() throws Exception {
        Emulator.world();
        Monster monster = MainMenu.mapRenderer.mapData.npcs[3];
        Hero hero = GameState.heroes[0];
        // The hero's 24-pixel body at x maxX - 13 ends 11 past maxX and still draws a chase, state
        // 2.
        hero.posX = (short) (monster.maxX + 11 - 24);
        hero.posY = (short) (monster.minY + 24);
        monster.updateAi();
        assertEquals(2, monster.aiState);
        // With the hero's left edge 12 past maxX, the monster leaves state 2 and its speed is back
        // at savedSpeed.
        hero.posX = (short) (monster.maxX + 12);
        monster.updateAi();
        assertTrue(monster.aiState != 2);
        assertEquals(monster.savedSpeed, monster.speed);
    }

    @Test
    public void spriteFramesStepEveryFourDrawsAndWrapToZero() throws Exception {
        Emulator.world();
        // drawFrame needs a Graphics in GameState.graphics, so an offscreen image's graphics is
        // put there first.
        GameState.graphics = Image.createImage(240, 320).getGraphics();
        int tick = 0;
        // Seven calls return 1 through 7, whether the last flag is true or false.
        for (int i = 0; i < 7; i++) {
            tick = SpriteCache.instance.drawFrame(100, 100, 0, 0, 3, tick, i % 2 == 0);
            assertEquals(i + 1, tick);
        }
        // An eighth call from tick 7 wraps to 0, and with the fifth argument 0 instead of 3, tick
        // 3 already returns 0.
        assertEquals(0, SpriteCache.instance.drawFrame(100, 100, 0, 0, 3, tick, false));
        assertEquals(0, SpriteCache.instance.drawFrame(100, 100, 0, 0, 0, 3, false));
    }
}
