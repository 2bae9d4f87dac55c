/*
 * Checks BattleMath's rolls and formulas, Hero.growStats and LoadingScene.readMonsterData on
 * heroes and enemies built by hand, after the emulator has started once for the class. Random
 * rolls are asserted inside loops of 100 to 300 rounds, so each bound must hold on every draw.
 * Results that don't depend on chance, such as experience shares and level thresholds, are checked
 * once with exact numbers. The two helpers set only level and sprite index, or level and base
 * experience, and leave other stats as the constructors make them until a test assigns them.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class BattleRulesTest {
    /**
     * Emulator.start returns at once when a MIDlet has already been found, so any test class can
     * call it while the MIDlet starts once per JVM.
     */
    @BeforeClass
    public static void emulator() throws Exception {
        Emulator.start();
    }

    /**
     * Level and kind are cast to byte and short, so a value outside those ranges would wrap; the
     * tests stay at level 127 or below.
     */
    static Hero hero(int level, int kind) {
        Hero hero = new Hero();
        hero.level = (byte) level;
        hero.spriteIndex = (short) kind;
        return hero;
    }

    /**
     * Every enemy here gets monster id 0, so the tests tell enemies apart only by level, base
     * experience and canFight.
     */
    static Enemy enemy(int level, int exp) {
        Enemy enemy = new Enemy((short) 0);
        enemy.level = (byte) level;
        enemy.baseExp = (short) exp;
        return enemy;
    }

    @Test
    public void hitFollowsMoraleAndEvasionTheVitalityThreshold() {
        Hero a = hero(1, 0);
        Hero d = hero(1, 0);
        for (int i = 0; i < 200; i++) {
            // The two ends of morale must give a certain result on each of 200 rolls: 99 always
            // hits and -1 never does.
            a.morale = 99;
            assertTrue(BattleMath.rollHit(a));
            a.morale = -1;
            assertFalse(BattleMath.rollHit(a));
            // Attacker vitality 100 against 0 must never evade, and -100 against 200 must always.
            a.vitality = 100;
            d.vitality = 0;
            assertFalse(BattleMath.rollEvade(a, d));
            a.vitality = -100;
            d.vitality = 200;
            assertTrue(BattleMath.rollEvade(a, d));
        }
    }

    @Test
    public void damageHasItsRangeCriticalFactorElementAndFloor() {
        Hero a = hero(1, 0);
        Hero d = hero(1, 0);
        // The plain bounds 16 to 24 are 80% and 120% of 20, the gap between strength 30 and
        // intelligence 10, and the critical bounds 24 to 36 are those bounds times 1.5.
        a.strength = 30;
        d.intelligence = 10;
        Skill fire = new Skill();
        fire.basePower = 20;
        fire.element = 2;
        d.element = 1;
        for (int i = 0; i < 300; i++) {
            int plain = BattleMath.baseDamage(a, d, false);
            int critical = BattleMath.baseDamage(a, d, true);
            assertTrue(plain >= 16 && plain <= 24);
            assertTrue(critical >= 24 && critical <= 36);
            int magic = BattleMath.magicDamage(a, d, fire, false, 1);
            // In integer division the bounds are 660*80/2000 = 26 and 660*120/2000 = 39, here with
            // a fire skill of element 2 against a defender of element 1.
            assertTrue(magic >= 55 * 6 * 2 * 80 / 2000 && magic <= 55 * 6 * 2 * 120 / 2000);
            // With d attacking, whose strength was never raised, even a critical hit and a default
            // Skill must come out at exactly 1, the floor.
            assertEquals(1, BattleMath.baseDamage(d, a, true));
            assertEquals(1, BattleMath.skillDamage(d, a, new Skill(), false, 1));
        }
    }

    @Test
    public void healingGrowsWithSkillLevel() {
        Hero caster = hero(1, 0);
        caster.agility = 50;
        Skill heal = new Skill();
        heal.basePower = 30;
        for (int i = 0; i < 100; i++) {
            // At skill level 1 the heal must be 30 plus 90 to 110 for agility 50, and at level 26
            // the added part doubles to 180 to 220.
            int one = BattleMath.healAmount(caster, heal, 1);
            int high = BattleMath.healAmount(caster, heal, 26);
            assertTrue(one >= 30 + 90 && one <= 30 + 110);
            assertTrue(high >= 30 + 180 && high <= 30 + 220);
        }
    }

    @Test
    public void expSharesAreClampedAndTheTotalIsAtLeastOne() {
        Hero receiver = hero(10, 0);
        // For a level 10 receiver, base 100 gives 150 from a level 20 enemy, 10 from a level 1
        // enemy, and 115 plus 100 from a level 11 and a level 10 enemy, so shares from several
        // enemies are summed.
        assertEquals(150, BattleMath.totalExpShare(new Character[] {enemy(20, 100)}, receiver));
        assertEquals(10, BattleMath.totalExpShare(new Character[] {enemy(1, 100)}, receiver));
        assertEquals(115 + 100, BattleMath.totalExpShare(new Character[] {enemy(11, 100), enemy(10, 100)}, receiver));
        // Base experience 0 would total 0, and the result is raised to 1.
        assertEquals(1, BattleMath.totalExpShare(new Character[] {enemy(1, 0)}, receiver));
    }

    @Test
    public void levelThresholdsDifferByHeroKind() {
        Hero first = hero(1, 0);
        // A kind 0 hero at level 1 needs 50, so 189 gains one level and leaves 139, just below the
        // new threshold of 140.
        first.exp = 50 + 139;
        assertEquals(1, BattleMath.levelsGained(first));
        assertEquals(139, first.exp);
        assertEquals(140, first.nextLevelExp);
        Hero other = hero(2, 1);
        // A kind 1 hero at level 2 needs 150, so 149 gains nothing.
        other.exp = 149;
        assertEquals(0, BattleMath.levelsGained(other));
        assertEquals(150, other.nextLevelExp);
        // 320 covers 150 and then 170, so two levels are gained and nothing is left, yet level
        // still reads 2 afterwards.
        other.exp = 150 + 170;
        assertEquals(2, BattleMath.levelsGained(other));
        assertEquals(0, other.exp);
        assertEquals(2, other.level);
    }

    @Test
    public void surpriseCountsOnlyMembersStillIn() {
        Hero strong = hero(100, 0);
        Enemy weak = enemy(1, 0);
        Enemy out = enemy(127, 0);
        // Its canFight flag is cleared, so only the level 1 enemy should count against the level
        // 100 hero.
        out.canFight = false;
        for (int i = 0; i < 100; i++) {
            assertTrue(BattleMath.rollSurprise(new Character[] {strong}, new Character[] {weak, out}));
            // A level 1 hero against a level 100 enemy must never surprise.
            assertFalse(BattleMath.rollSurprise(new Character[] {hero(1, 0)}, new Character[] {enemy(100, 0)}));
        }
    }

    @Test
    public void growStatsLearnsAtThresholdsAndClampsStats() {
        Hero hero = hero(1, 0);
        // With levelUpCount at 1, one call raises level from 1 to 2 and the count to 2; a second
        // call leaves the count at 2.
        hero.levelThresholds = new short[][] {{0, 1, 1, 0}, {2, 2, 1, 0}, {1, 4, 1, 0}};
        hero.levelUpCount = 1;
        // maxHp 9990 and vitality 95 must be clamped to 9999 and 100 after growth, and hp is
        // filled up to the clamped maximum.
        hero.maxHp = 9990;
        hero.vitality = 95;
        hero.growStats();
        assertEquals(2, hero.level);
        assertEquals(2, hero.levelUpCount);
        assertEquals(9999, hero.maxHp);
        assertEquals(100, hero.vitality);
        assertEquals(9999, hero.hp);
        hero.growStats();
        assertEquals(2, hero.levelUpCount);
    }

    @Test
    public void readMonsterDataReadsTheRecordInOrder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // DataOutputStream writes big-endian: four shorts, two bytes, one int, nine shorts from 11
        // to 19, then thirteen shorts from 100 to 112.
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(7);
        out.writeShort(120);
        out.writeShort(121);
        out.writeShort(0);
        out.writeByte(3);
        out.writeByte(9);
        // 70000 is above the short range, so hp has to come from the four-byte int.
        out.writeInt(70000);
        for (int v = 11; v <= 19; v++) {
            out.writeShort(v);
        }
        for (int v = 0; v < 9 + 4; v++) {
            out.writeShort(100 + v);
        }
        Enemy enemy = new Enemy((short) 7);
        new LoadingScene().readMonsterData(bytes.toByteArray(), enemy);
        // The first short is origId and the third auxB, while the second and fourth go unchecked.
        assertEquals(7, enemy.origId);
        assertEquals(121, enemy.auxB);
        assertEquals(3, enemy.element);
        assertEquals(9, enemy.level);
        assertEquals(70000, enemy.hp);
        // Of the nine shorts, mp is the first, and morale, baseExp and exp are the last three.
        assertEquals(11, enemy.mp);
        assertEquals(17, enemy.morale);
        assertEquals(18, enemy.baseExp);
        assertEquals(19, enemy.exp);
        // The trailing thirteen shorts fill levelThresholds and skills, with 108 landing at
        // levelThresholds[2][2] and 112 at skills[1][1].
        assertEquals(108, enemy.levelThresholds[2][2]);
        assertEquals(112, enemy.skills[1][1]);
    }
}
