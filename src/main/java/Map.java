/*
 * Runs one battle. setGameData picks who moves first and calls nextActor, which ends the fight or
 * hands the turn to the next standing member. A hero's turn waits for keys through menuState 0
 * (command), 1 (skill) and 2 (target). A monster's turn attacks a random standing hero at once.
 * Each action writes message, and show holds menuState 3 for 25 ticks before update calls
 * nextActor again. win adds experience and levels and fills result, which draw lays over the
 * field.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Scene type 2, the battle between the party (heroes) and a monster group (monsters). Turns go
 * round the heroes, then the monsters; BattleMath.rollSurprise decides whether the party starts.
 * menuState: 0 choosing a command, 1 a skill, 2 a target, 3 showing what happened, 4 won, 5 lost.
 * A member whose hp reaches 0 is out: canFight is cleared.
 */
public class Map extends GameState {
    public static Image battleBg;
    public static boolean isNight;
    public Enemy[] monsters;
    public Hero[] heroes;
    static final String[] COMMANDS = {"攻擊", "技能"};
    static final String MISS_TEXT = "攻擊落空";
    static final String EVADE_TEXT = "閃開了";
    static final String NO_MP_TEXT = "法力不足";
    static final String WIN_TEXT = "戰鬥勝利";
    static final String EXP_TEXT = "經驗 +";
    static final String LEVEL_TEXT = "升到等級 ";
    static final String LEARN_TEXT = "學會 ";
    /** Turn order: heroes 0..n-1, then monsters. */
    int actor;
    int cursor;
    int skillCursor;
    int targetCursor;
    int waitTicks;
    String message = "";
    String[] result;

    public Map() {
        sceneType = 2;
    }

    /** Entering the battle: the party starts after a surprise, the monsters otherwise. */
    public void setGameData(GameCanvas gameCanvas) {
        canvas = gameCanvas;
        menuState = 0;
        result = null;
        message = "";
        // nextActor first adds one to actor, so -1 makes hero 0 move first, and heroes.length - 1
        // makes monster 0 move first. With 3 heroes and 2 monsters, actor starts at 2 and becomes
        // 3, which is monsters[0].
        actor = BattleMath.rollSurprise(heroes, monsters) ? -1 : heroes.length - 1;
        nextActor();
    }

    public void update() {
        // Pressing OK sets waitTicks to 0, so the next decrement reaches -1 and the turn passes at
        // once.
        if (menuState == 3 && --waitTicks <= 0) {
            nextActor();
        }
    }

    Skill skill(Hero hero, int row) {
        // Column 0 of a learned row is the skill id. It indexes both skillTable and the skill
        // names in strings[2]. Column 2 holds the skill's level.
        return GameConfig.skillTable[hero.levelThresholds[row][0]];
    }

    Character[] targets() {
        // Only a heal skill (category 2) aims at the party. Attacks and every other skill aim at
        // the monsters. The cast gives both arrays the common type Character.
        return cursor == 1 && skill(heroes[actor], skillCursor).category == 2 ? (Character[]) heroes : monsters;
    }

    public void handleKeyPressed(int keyCode) {
        boolean ok = keyCode == -6 || keyCode == -5;
        // On the won or lost screen any key leaves. A win returns to the world. A loss clears the
        // party counts and goes to the game screen in mode 1.
        if (menuState >= 4) {
            if (menuState == 4) {
                canvas.loadingScene.enterScene(this, canvas.mainMenu, (byte) 0);
            } else {
                partySize = 0;
                memberCount = 0;
                canvas.loadingScene.enterScene(this, canvas.gameScreen, (byte) 1);
            }
        } else if (menuState == 3) {
            if (ok) {
                waitTicks = 0;
            }
        } else if (keyCode == -1 || keyCode == -2) {
            int step = keyCode == -1 ? -1 : 1;
            if (menuState == 0) {
                cursor = (cursor + COMMANDS.length + step) % COMMANDS.length;
            } else if (menuState == 1) {
                // levelUpCount is the number of learned skill rows, so the cursor wraps over the
                // rows shown.
                skillCursor = (skillCursor + heroes[actor].levelUpCount + step) % heroes[actor].levelUpCount;
            } else {
                Character[] targets = targets();
                // Out members are skipped. This ends because nextActor gives a turn only while
                // both sides still have someone standing.
                do {
                    targetCursor = (targetCursor + targets.length + step) % targets.length;
                } while (!targets[targetCursor].canFight);
            }
        } else if (keyCode == -7 && menuState > 0) {
            // Backing out of target choice returns to the skill list when the command was a skill.
            // Otherwise it returns to the command list.
            goTo(menuState, (byte) (menuState == 2 && cursor == 1 ? 1 : 0));
        } else if (ok) {
            if (menuState == 0 && cursor == 1) {
                skillCursor = 0;
                goTo(menuState, (byte) 1);
            } else if (menuState == 1 && heroes[actor].mp < skill(heroes[actor], skillCursor).cost) {
                message = NO_MP_TEXT;
            } else if (menuState < 2) {
                goTo(menuState, (byte) 2);
                // Starting at -1, the synthetic down key lands on the first standing target. With
                // monsters [out, standing], the cursor goes -1, then 0, which is skipped, then 1.
                targetCursor = -1;
                handleKeyPressed(-2);
            } else {
                heroAct(heroes[actor], targets()[targetCursor]);
            }
        }
    }

    /** Attack (cursor 0) or the chosen skill on the chosen target. */
    void heroAct(Hero hero, Character target) {
        String name = strings[0][hero.spriteIndex];
        if (cursor == 0) {
            message = attack(hero, target, name);
        } else {
            Skill skill = skill(hero, skillCursor);
            int skillLevel = hero.levelThresholds[skillCursor][2];
            hero.mp -= skill.cost;
            int amount;
            if (skill.category == 2) {
                amount = BattleMath.healAmount(hero, skill, skillLevel);
                // A heal is capped at maxHp. It cannot revive anyone, as targets are filtered by
                // canFight.
                target.hp = Math.min(target.maxHp, target.hp + amount);
            } else {
                amount = skill.category == 0 ? BattleMath.skillDamage(hero, target, skill, false, skillLevel)
                        : BattleMath.magicDamage(hero, target, skill, false, skillLevel);
                hurt(target, amount);
            }
            // The message is the hero's name, the skill's name, then "+amount" for a heal or
            // "-amount" for damage.
            message = name + " " + strings[2][hero.levelThresholds[skillCursor][0]] + " " + (skill.category == 2 ? "+" : "-") + amount;
        }
        show();
    }

    /** A plain attack: it may miss or be evaded. */
    String attack(Character attacker, Character defender, String name) {
        if (!BattleMath.rollHit(attacker)) {
            return name + " " + MISS_TEXT;
        }
        if (BattleMath.rollEvade(attacker, defender)) {
            return nameOf(defender) + " " + EVADE_TEXT;
        }
        int damage = BattleMath.baseDamage(attacker, defender, false);
        hurt(defender, damage);
        return name + " " + COMMANDS[0] + " " + nameOf(defender) + " -" + damage;
    }

    String nameOf(Character c) {
        return c instanceof Enemy ? strings[1][((Enemy) c).monsterId] : strings[0][c.spriteIndex];
    }

    void hurt(Character target, int damage) {
        // hp is clamped at 0, and that is the only point where canFight is cleared.
        target.hp = Math.max(0, target.hp - damage);
        if (target.hp == 0) {
            target.canFight = false;
        }
    }

    void show() {
        waitTicks = 25;
        goTo(menuState, (byte) 3);
    }

    static boolean allOut(Character[] side) {
        for (int i = 0; i < side.length; i++) {
            if (side[i].canFight) {
                return false;
            }
        }
        return true;
    }

    /** Ends the battle, or hands the turn to the next member who is still in. */
    void nextActor() {
        // Monsters are checked before heroes.
        if (allOut(monsters)) {
            win();
            return;
        }
        if (allOut(heroes)) {
            result = strings[11];
            goTo(menuState, (byte) 5);
            return;
        }
        do {
            // The actor index wraps over both sides; indices from heroes.length upward map to
            // monsters.
            actor = (actor + 1) % (heroes.length + monsters.length);
        } while (!(actor < heroes.length ? (Character) heroes[actor] : monsters[actor - heroes.length]).canFight);
        if (actor < heroes.length) {
            cursor = 0;
            goTo(menuState, (byte) 0);
        } else {
            Enemy enemy = monsters[actor - heroes.length];
            Hero target;
            do {
                // It draws again until it hits a standing hero; the earlier allOut check
                // guarantees one exists.
                target = heroes[GameCanvas.randomInt(0, heroes.length - 1)];
            } while (!target.canFight);
            message = attack(enemy, target, nameOf(enemy));
            show();
        }
    }

    /** Every hero gets its share of experience, grows once per level gained and regenerates. */
    void win() {
        Vector lines = new Vector();
        lines.addElement(WIN_TEXT);
        for (int i = 0; i < heroes.length; i++) {
            Hero hero = heroes[i];
            // Each hero's share is computed over the whole monster group, fallen members included.
            int share = BattleMath.totalExpShare(monsters, hero);
            hero.exp += share;
            lines.addElement(strings[0][hero.spriteIndex] + " " + EXP_TEXT + share);
            // learned holds the count before levelling. The loop below therefore lists only the
            // skill rows that growStats adds.
            int learned = hero.levelUpCount;
            for (int n = BattleMath.levelsGained(hero); n > 0; n--) {
                hero.growStats();
                lines.addElement(LEVEL_TEXT + hero.level);
            }
            for (int row = learned; row < hero.levelUpCount; row++) {
                lines.addElement(LEARN_TEXT + strings[2][hero.levelThresholds[row][0]]);
            }
            hero.regenerate();
        }
        result = new String[lines.size()];
        lines.copyInto(result);
        goTo(menuState, (byte) 4);
    }

    public void draw() {
        // The background fills the screen first, so everything drawn after it stays visible.
        drawImage(battleBg, 0, 0, 240, GameConfig.screenHeight, 0, 0);
        for (int i = 0; i < monsters.length; i++) {
            // Monsters stand in a left column 60 px apart; heroes stand in a right column 50 px
            // apart, drawn mirrored.
            drawMember(monsters[i], 60, 90 + i * 60, actor == heroes.length + i, false);
        }
        for (int i = 0; i < heroes.length; i++) {
            drawMember(heroes[i], 180, 100 + i * 50, actor == i, true);
            // A fallen hero's portrait is replaced by defaultHead.
            drawImage(heroes[i].canFight ? heroes[i].heroImage : defaultHead, 4, 222 + i * 32, 24, 24, 0, 0);
            drawText(strings[0][heroes[i].spriteIndex], 0xffffff, GameConfig.font, 32, 220 + i * 32, 0, 0, 0);
            drawText("HP" + heroes[i].hp + "/" + heroes[i].maxHp + " MP" + heroes[i].mp, 0xffffff, GameConfig.font, 32, 236 + i * 32, 0, 0, 0);
        }
        drawPanel(0, 0, 240, 22, true);
        drawText(message, 0xffffff, GameConfig.font, 120, 3, 1, 0, 0);
        if (menuState < 3) {
            String[] lines = COMMANDS;
            int chosen = cursor;
            if (menuState == 1) {
                lines = new String[heroes[actor].levelUpCount];
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = strings[2][heroes[actor].levelThresholds[i][0]] + " " + skill(heroes[actor], i).cost;
                }
                chosen = skillCursor;
            }
            drawPanel(150, 218, 90, 4 + lines.length * GameConfig.lineSpacing, true);
            for (int i = 0; i < lines.length; i++) {
                // The highlight shows only while choosing a command or skill; in target choice the
                // arrow marks the choice.
                drawText(lines[i], i == chosen && menuState < 2 ? 0xfff100 : 0xffffff, GameConfig.font, 156, 220 + i * GameConfig.lineSpacing, 0, 0, 0);
            }
        }
        if (menuState == 2) {
            Character target = targets()[targetCursor];
            boolean ally = target instanceof Hero;
            // The arrow sits 50 px above the point its member is drawn at. For hero 1: 100 + 50 -
            // 50 = 100.
            int y = (ally ? 100 + targetCursor * 50 : 90 + targetCursor * 60) - 50;
            int x = ally ? 180 : 60;
            graphics.setColor(0xfff100);
            graphics.fillTriangle(x - 6, y, x + 6, y, x, y + 8);
        }
        // result is set only by win and the loss branch, so this panel covers the field only at
        // the end.
        if (result != null) {
            drawPanel(30, 60, 180, 12 + result.length * GameConfig.lineSpacing, true);
            for (int i = 0; i < result.length; i++) {
                drawText(result[i], 0xffffff, GameConfig.font, 120, 66 + i * GameConfig.lineSpacing, 1, 0, 0);
            }
        }
    }

    /** A member's battle sprite (anim 1 on its turn) with its name and hp below; none when out. */
    void drawMember(Character c, int x, int y, boolean acting, boolean flip) {
        if (c.canFight) {
            // drawFrame returns the next tick, and storing it in frameIndex advances the animation
            // once per draw. It restarts at 0 after the last frame.
            c.frameIndex = SpriteCache.instance.drawFrame(x, y, c.auxA, c.auxB, acting ? 1 : 0, c.frameIndex, flip);
            if (c instanceof Enemy) {
                // Monster names come from strings[1] by monsterId and are drawn centred with a
                // black shadow.
                drawText(nameOf(c) + " " + c.hp, 0xffffff, GameConfig.font, x, y + 2, 1, 1, 0);
            }
        }
    }
}
