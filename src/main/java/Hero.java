import javax.microedition.lcdui.Image;

public class Hero extends Character {
    public static int tickCount;
    public static short cameraX, cameraY;
    public short level2;
    public short experience;
    public short gold;
    public short skillPoints;
    public byte spriteFrame;
    public byte animFrame;
    public byte animSpeed;
    public byte animDelay;
    public short stamina;
    public short weight;
    public short inventoryCount;
    public static short spawnCount;
    public static short questStage;
    public short keyCount;     
    public short slotIndex;
    public short partyIndex;
    public Image heroImage;

  
    public byte interactResult = -1;
    public boolean drawEnabled;

    public Hero() {
        type = 0;
        cameraX = 0;
        cameraY = 0;
        setSpeed((byte) 4, true);
        setDirection((byte) 2);
        setMode((byte) 0, true);
    }

  
    /**
     * Adds each equipped item's bonuses, then clamps stats and refills hp and mp. A negative slot
     * index means that slot is skipped.
     */
    public void applyEquipment(short weapon, short shield, short helmet, short armor) {
        // Mirrors spriteIndex, so 0 gives 3 and 1 gives 2.
        facingDirection = (byte)(3 - spriteIndex);
        if (weapon >= 0) {
            maxHp += GameConfig.itemTable[weapon].hpBonus;
            maxMp += GameConfig.itemTable[weapon].mpBonus;
            strength += GameConfig.itemTable[weapon].strengthBonus;
            intelligence += GameConfig.itemTable[weapon].intelligenceBonus;
            agility += GameConfig.itemTable[weapon].agilityBonus;
            luck += GameConfig.itemTable[weapon].luckBonus;
            vitality += GameConfig.itemTable[weapon].vitalityBonus;
            morale += GameConfig.itemTable[weapon].moraleBonus;
        }
        if (shield >= 0) {
            maxHp += GameConfig.itemTable[shield].hpBonus;
            maxMp += GameConfig.itemTable[shield].mpBonus;
            strength += GameConfig.itemTable[shield].strengthBonus;
            intelligence += GameConfig.itemTable[shield].intelligenceBonus;
            agility += GameConfig.itemTable[shield].agilityBonus;
            luck += GameConfig.itemTable[shield].luckBonus;
            vitality += GameConfig.itemTable[shield].vitalityBonus;
            morale += GameConfig.itemTable[shield].moraleBonus;
        }
        if (helmet >= 0) {
            maxHp += GameConfig.itemTable[helmet].hpBonus;
            maxMp += GameConfig.itemTable[helmet].mpBonus;
            strength += GameConfig.itemTable[helmet].strengthBonus;
            intelligence += GameConfig.itemTable[helmet].intelligenceBonus;
            agility += GameConfig.itemTable[helmet].agilityBonus;
            luck += GameConfig.itemTable[helmet].luckBonus;
            vitality += GameConfig.itemTable[helmet].vitalityBonus;
            morale += GameConfig.itemTable[helmet].moraleBonus;
        }
        if (armor >= 0) {
            maxHp += GameConfig.itemTable[armor].hpBonus;
            maxMp += GameConfig.itemTable[armor].mpBonus;
            strength += GameConfig.itemTable[armor].strengthBonus;
            intelligence += GameConfig.itemTable[armor].intelligenceBonus;
            agility += GameConfig.itemTable[armor].agilityBonus;
            luck += GameConfig.itemTable[armor].luckBonus;
            vitality += GameConfig.itemTable[armor].vitalityBonus;
            morale += GameConfig.itemTable[armor].moraleBonus;
            // Only the armor slot touches element, and it overwrites element rather than adding to it.
            element = GameConfig.itemTable[armor].element;
        }
        // Clamps before refilling so hp and mp never start above the clamped maxima.
        clampStats();
        hp = maxHp;
        mp = maxMp;
    }

    /**
     * Picks the first shown NPC the hero is touching as the current target
     * and records how the hero interacts with it.
     *
     * @param npcs collection of candidate NPCs to check against
     */
    public void checkInteractions(Monster[] npcs) {
        // Keeps the old target so it can be reset below if the hero moved off it.
        Monster previousTarget = MainMenu.target;
        MainMenu.target = null;
        if (npcs != null) {
            for (int i = 0, numNpcs = npcs.length; i < numNpcs; i++) {
                // Every element must be non-null. Only kind 0 entries whose Monster.isInteractive flag is
                // set are checked. isTouching uses the hero's next position, current position plus
                // velocity.
                if (npcs[i].kind == 0 && Monster.isInteractive[npcs[i].spriteIndex] && isTouching(npcs[i])) {
                    MainMenu.target = npcs[i];
                    MainMenu.target.setMode((byte) 0, true);
                    // When nothing is touched, interactResult keeps its previous value.
                    if (npcs[i].moveMode == 1) {
                        interactResult = 1;
                    } else {
                        interactResult = 2;
                    }
                    break;
                }
            }
        }
        // A moving target that lost focus has its effect cleared and its effect animation
        // restarted for next time.
        if (previousTarget != null && previousTarget != MainMenu.target && previousTarget.moveMode != 0) {
            previousTarget.effectId = -1;
            previousTarget.effectFrame = 0;
        }
        // effectId 0 is set only on a moving target with patrolRange 1.
        if (MainMenu.target != null && MainMenu.target.moveMode != 0 && MainMenu.target.patrolRange == 1) {
            MainMenu.target.effectId = 0;
        }
    }

    public void interactWithMap() {
        checkInteractions(MainMenu.mapRenderer.mapData.npcs);
    }

    /**
     * Advances and draws the hero's current animation and effect relative to the camera.
     */
    public void updateCamera() {
        if (drawEnabled) {
            // A new animState restarts the animation from frame 0.
            if (lastAnimState != animState) {
                lastAnimState = animState;
                frameIndex = 0;
            }
            // Adding 12 draws from the centre of the 24-pixel tile.
            if (animFlip == 1) {
                frameIndex = SpriteCache.instance.drawFrame(
                    posX - cameraX + 12, posY - cameraY + 12,
                    spriteWidth, spriteHeight,
                    animState, frameIndex, true);
            } else {
                frameIndex = SpriteCache.instance.drawFrame(
                    posX - cameraX + 12, posY - cameraY + 12,
                    spriteWidth, spriteHeight,
                    animState, frameIndex, false);
            }
            // animTimer counts down once each tick the returned frame is 0.
            if (animTimer > 0 && frameIndex == 0) {
                animTimer--;
            }
            updateEffect(effectId);
        }
    }

    /**
     * Places the hero on the given tile facing the given direction and centres
     * the camera on it, clamped to the map.
     */
    public void enterMap(short tile, byte direction) {
        setDirection(direction);
        setMode((byte) 0, true);
        tileIndex = tile;
        // For example, with 20 columns, tile 142 gives posX 48 and posY 168.
        posX = (short) ((tileIndex % MainMenu.mapRenderer.mapData.columns) * 24);
        posY = (short) ((tileIndex / MainMenu.mapRenderer.mapData.columns) * 24);
        // Centres the camera on the 240-pixel-wide view, 120 being half of it, then keeps it
        // inside the map.
        cameraX = (short) (posX - 120);
        if (cameraX < 0) {
            cameraX = 0;
        } else if (cameraX + 240 > MainMenu.mapRenderer.mapData.pixelWidth) {
            cameraX = (short)(MainMenu.mapRenderer.mapData.pixelWidth - 240);
        }
        cameraY = (short)(posY - GameConfig.screenHeight / 2);
        if (cameraY < 0) {
            cameraY = 0;
        } else if (cameraY + GameConfig.screenHeight > MainMenu.mapRenderer.mapData.pixelHeight) {
            cameraY = (short)(MainMenu.mapRenderer.mapData.pixelHeight - GameConfig.screenHeight);
        }
    }

    /**
     * Increments the counter, raises the threshold count (up to 6) when a
     * threshold is reached and adds the stat gains from the skill table.
     */
    public void growStats() {
        // level is a byte, and each exact match with a threshold in column 1 adds one
        // level-up, up to 6. levelThresholds must not be null.
        level++;
        for (int i = 0; i < levelThresholds.length; i++) {
            if (level == levelThresholds[i][1] && levelUpCount < 6) {
                levelUpCount++;
            }
        }
        // HP and MP gain 10 per growth point and other stats 20. A growth value of 3 gives +30 maxHp
        // and +60 strength.
        maxHp += GameConfig.statGrowth[spriteIndex][0] * 10;
        maxMp += GameConfig.statGrowth[spriteIndex][1] * 10;
        strength += GameConfig.statGrowth[spriteIndex][2] * 20;
        intelligence += GameConfig.statGrowth[spriteIndex][3] * 20;
        agility += GameConfig.statGrowth[spriteIndex][4] * 20;
        luck += GameConfig.statGrowth[spriteIndex][5] * 20;
        vitality += GameConfig.statGrowth[spriteIndex][6] * 20;
        morale += GameConfig.statGrowth[spriteIndex][7] * 20;
        clampStats();
        hp = maxHp;
        mp = maxMp;
    }

    /**
     * Ensures hero statistics remain within sensible upper bounds.
     */
    public void clampStats() {
        // Stats are kept at 0 to 9999, except vitality and morale, which are capped at 100.
        maxHp = Math.max(0, Math.min(maxHp, 9999));
        maxMp = (short) Math.max(0, Math.min(maxMp, 9999));
        strength = (short) Math.max(0, Math.min(strength, 9999));
        intelligence = (short) Math.max(0, Math.min(intelligence, 9999));
        agility = (short) Math.max(0, Math.min(agility, 9999));
        luck = (short) Math.max(0, Math.min(luck, 9999));
        vitality = (short) Math.max(0, Math.min(vitality, 100));
        morale = (short) Math.max(0, Math.min(morale, 100));
    }
}
