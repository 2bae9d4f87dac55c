/*
 * Plays whole battles through GameCanvas ticks and key presses. battle() starts a new game and
 * puts the hero next to the world's third NPC, so the next tick starts a fight against its group
 * on the Map screen. Enemy morale is set to -1, so their attacks miss and the hero survives to
 * act. Each test then sets stats directly on the Map's heroes and monsters and presses keys,
 * calling untilDone between actions so that presses land only once menuState has left 3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest {
    /** Walks the hero into the roaming bandit and wolf, through the loading bar, to the party's turn. */
    static GameCanvas battle() throws Exception {
        GameCanvas canvas = Emulator.world();
        // Twenty pixels to the monster's right at the same height is close enough for one tick to
        // start the fight, and the monster's canAct turns false.
        Monster monster = MainMenu.mapRenderer.mapData.npcs[2];
        Hero hero = GameState.heroes[0];
        hero.posX = (short) (monster.posX + 20);
        hero.posY = monster.posY;
        canvas.tick();
        assertFalse(monster.canAct);
        // Eight ticks run the loading bar, after which the battle Map is the current screen.
        Emulator.ticks(canvas, 8);
        assertSame(canvas.map, GameCanvas.currentScreen);
        // Morale -1 makes every enemy attack miss, as BattleRulesTest checks for rollHit.
        for (Enemy enemy : canvas.map.monsters) {
            enemy.morale = -1;
        }
        untilDone(canvas);
        return canvas;
    }

    /** Ticks until the party's next turn or the battle's end. */
    static void untilDone(GameCanvas canvas) {
        // The cap of 200 ticks ends the loop even if menuState stays at 3.
        for (int i = 0; i < 200 && canvas.map.menuState == 3; i++) {
            canvas.tick();
        }
    }

    @Test
    public void touchingTheRoamingMonsterStartsABattleAgainstItsGroup() throws Exception {
        GameCanvas canvas = battle();
        Map map = canvas.map;
        // The group is monsters 0 and 1, and the second one's stats come from its monster data
        // record.
        assertEquals(2, map.monsters.length);
        assertEquals(0, map.monsters[0].monsterId);
        assertEquals(1, map.monsters[1].monsterId);
        assertEquals(80, map.monsters[1].maxHp);
        assertEquals(40, map.monsters[1].baseExp);
        assertEquals(2, map.monsters[1].level);
        assertEquals(4, map.monsters[1].element);
        assertArrayEquals(new Hero[] {GameState.heroes[0]}, map.heroes);
        assertNotNull(Map.battleBg);
        assertNotNull(GameState.defaultHead);
        TitleTest.paint(canvas);
    }

    @Test
    public void attackAndEachSkillKindChangeTheNumbers() throws Exception {
        GameCanvas canvas = battle();
        Map map = canvas.map;
        Hero hero = map.heroes[0];
        Enemy bandit = map.monsters[0];
        // 1000 hp and vitality 0 let the bandit take several hits without evading, and morale 100
        // makes every hero hit land.
        bandit.maxHp = bandit.hp = 1000;
        bandit.vitality = 0;
        hero.morale = 100;
        hero.levelUpCount = 3;
        Emulator.press(canvas, -5, -5);
        assertTrue(bandit.hp < 1000);
        // The attack message must hold strings[1][0] after some leading text, not at its start.
        assertTrue(map.message.indexOf(GameState.strings[1][0]) > 0);
        // Each row gives how many extra -2 presses move down the skill list and the mp that skill
        // must cost; 8 matches the fireball's cost read in TitleTest.
        int[][] skillRows = {{0, 5}, {1, 8}};
        for (int[] row : skillRows) {
            untilDone(canvas);
            int hp = bandit.hp;
            int mp = hero.mp;
            Emulator.press(canvas, -2, -5);
            for (int i = 0; i < row[0]; i++) {
                Emulator.press(canvas, -2);
            }
            Emulator.press(canvas, -5);
            // Painting between the two confirming presses draws the screen in that middle state.
            TitleTest.paint(canvas);
            Emulator.press(canvas, -5);
            assertTrue(bandit.hp < hp);
            assertEquals(mp - row[1], hero.mp);
        }
        untilDone(canvas);
        // At 10 hp, the longer key sequence picks a skill further down the list that must raise
        // hp.
        hero.hp = 10;
        Emulator.press(canvas, -2, -5, -2, -2, -5, -5);
        assertTrue(hero.hp > 10);
        // With no mp left, choosing a skill must show NO_MP_TEXT and leave menuState at 1.
        hero.mp = 0;
        untilDone(canvas);
        Emulator.press(canvas, -2, -5, -5);
        assertEquals(Map.NO_MP_TEXT, map.message);
        assertEquals(1, map.menuState);
    }

    @Test
    public void aHeroWithoutMoraleMisses() throws Exception {
        GameCanvas canvas = battle();
        canvas.map.heroes[0].morale = -1;
        Emulator.press(canvas, -5, -5);
        assertTrue(canvas.map.message.endsWith(Map.MISS_TEXT));
        // A certain miss leaves the first monster at its starting 60 hp.
        assertEquals(60, canvas.map.monsters[0].hp);
    }

    @Test
    public void winningGivesExperienceLevelsAndASkillThenReturnsToTheWorld() throws Exception {
        GameCanvas canvas = battle();
        Map map = canvas.map;
        Hero hero = map.heroes[0];
        // Morale 100 against enemies at 1 hp and vitality 0 makes each attack kill, so two attacks
        // end the battle.
        hero.morale = 100;
        for (Enemy enemy : map.monsters) {
            enemy.hp = 1;
            enemy.vitality = 0;
        }
        Emulator.press(canvas, -5, -5);
        untilDone(canvas);
        Emulator.press(canvas, -5, -5);
        untilDone(canvas);
        assertEquals(4, map.menuState);
        assertEquals(2, hero.level);
        assertEquals(3, hero.levelUpCount);
        // The expected exp is 30 plus the 46 earned, minus the 50 spent reaching level 2, with 140
        // as the next threshold.
        assertEquals(30 + 46 - 50, hero.exp);
        assertEquals(140, hero.nextLevelExp);
        // maxHp rises by 120 from the starting 170 that WorldTest checks, and hp is refilled to
        // it.
        assertEquals(170 + 120, hero.maxHp);
        assertEquals(hero.maxHp, hero.hp);
        // The last result line is LEARN_TEXT followed by the skill name in strings[2][2].
        assertEquals(GameState.strings[2][2], map.result[map.result.length - 1].substring(Map.LEARN_TEXT.length()));
        TitleTest.paint(canvas);
        // One key leaves the results, six ticks reload the world, and the defeated monster's
        // canAct stays false.
        Emulator.press(canvas, -5);
        Emulator.ticks(canvas, 6);
        assertSame(canvas.mainMenu, GameCanvas.currentScreen);
        assertNotNull(TileObject.compositeImages[0]);
        assertFalse(MainMenu.mapRenderer.mapData.npcs[2].canAct);
        TitleTest.paint(canvas);
    }

    @Test
    public void losingShowsGameOverThenTheTitleMainMenu() throws Exception {
        GameCanvas canvas = battle();
        Map map = canvas.map;
        // At 1 hp, with vitality 0 and morale -1, the hero can neither evade nor hit, while the
        // monster's morale 100 makes it hit; 60 ticks let the enemy turns run.
        map.heroes[0].hp = 1;
        map.heroes[0].vitality = 0;
        map.heroes[0].morale = -1;
        map.monsters[0].morale = 100;
        Emulator.press(canvas, -5, -5);
        Emulator.ticks(canvas, 60);
        assertEquals(5, map.menuState);
        // The result shown is the game over table strings[11].
        assertArrayEquals(GameState.strings[11], map.result);
        TitleTest.paint(canvas);
        Emulator.press(canvas, -5);
        Emulator.ticks(canvas, 6);
        // The key goes back to the title's gameScreen in menuState 1, with memberCount reset to 0.
        assertSame(canvas.gameScreen, GameCanvas.currentScreen);
        assertEquals(1, canvas.gameScreen.menuState);
        assertEquals(0, GameState.memberCount);
        TitleTest.paint(canvas);
    }
}
