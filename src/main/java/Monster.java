/**
 * Map NPCs (kind 0) and roaming enemies (kind 1) confined to a patrol rectangle around homeTile.
 * initPosition must run first: it sets that rectangle and seeds the random timers. updateAi runs
 * one tick; for kind 1 it switches to chasing (state 2) while the hero is over the rectangle and
 * to state 3 when the hero leaves, then dispatches on aiState (0 idle, 1 wander, 2 approach, 3
 * reset). The static tables, indexed by spriteIndex, hold per-type flags and battle groups. States
 * 0 and 3 each end by choosing state 0 or 1.
 */
public class Monster extends Character {
    public static boolean[] isShown = new boolean[250];
    public static boolean[] isInteractive = new boolean[250];
    public static short[][] battleGroups = new short[250][3];
    public byte moveMode;
    public byte patrolRange;
    public byte widthTiles;
    public byte heightTiles; 
    public byte kind;
    public boolean canAct = true;
    public short homeTile; // centre tile of the patrol area
    public short minX, minY;
    public short maxX, maxY; // right and bottom edges of the patrol area
    public byte aiState;
    public short moveInterval, moveCounter; 
    public short thinkInterval;
    public short idleTicks;
    


  
    public Monster() {
        type = 1;
        setSpeed((byte) 2, true);
    }

    /**
     * Computes the pixel bounding box for the monster's patrol area.
     *
     * @param mapWidth width of the map in tiles
     */
    public void initPosition(byte mapWidth) {
        // With homeTile 45, mapWidth 20 and a 3x3 area: tile (5, 2), minX 96, minY 24, maxX 168,
        // maxY 96, and moveInterval is drawn by randomInt(1, 72/2 = 36).
        int x = homeTile % mapWidth;
        int y = homeTile / mapWidth;
        minX = (short)((x - (widthTiles / 2)) * 24);
        minY = (short)((y - (heightTiles / 2)) * 24);
        maxX = (short)(minX + widthTiles * 24);
        maxY = (short)(minY + heightTiles * 24);
        moveInterval = (short)(GameCanvas.randomInt(1, Math.min(widthTiles, heightTiles) * 24 / speed));
        thinkInterval = (short)GameCanvas.randomInt(10, 40);
        aiState = 1;
    }

    /**
     * Runs a single tick of monster AI based on its current state.
     */
    public void updateAi() {
        if (kind == 1) {
            int[] heroCenter = {GameState.heroes[0].posX + 12, GameState.heroes[0].posY + 12};
            // The centre of the patrol area is used, not the monster's own position.
            int[] monsterCenter = new int[]{minX + widthTiles * 24 / 2, minY + heightTiles * 24 / 2};
            // The hero's centre must lie within half of (24 + area size); a 3-tile width gives 48
            // px.
            if (Math.abs(heroCenter[0] - monsterCenter[0]) < (24 + widthTiles * 24) / 2 &&
                    Math.abs(heroCenter[1] - monsterCenter[1]) < (24 + heightTiles * 24) / 2) {
                aiState = 2;
            } else if (aiState == 2) {
                aiState = 3;
            }
        }
        switch (aiState) {
            case 0:
                idle();
                break;
            case 1:
                pursue();
                break;
            case 2:
                approachHero();
                break;
            case 3:
                rest();
                break;
            default:
                break;
        }
    }

    private void idle() {
        setMode((byte) 0, true);
        idleTicks++;
        if (idleTicks >= thinkInterval) {
            idleTicks = 0;
            thinkInterval = (short)GameCanvas.randomInt(10, 40);
            // Remainders 0 and 2 choose idle and 1 and 3 choose wandering.
            int next = GameCanvas.randomInt(0, 100) % 4;
            next = (next == 2) ? 0 : next;
            aiState = (byte)((next == 3) ? 1 : next);
        }
    }

    private void pursue() {
        // The monster stops while touching the hero and facing it (opposite direction).
        if (touchesHero() && (GameState.heroes[0].direction + 2) % 4 == direction) {
            return;
        }
        if (touchesHero() || isBlocked() || isOutsideBounds(posX, posY)) {
            // setDirection updates direction on each try, so the turns taken from shuffledIndices
            // accumulate modulo 4.
            int[] dirs = GameCanvas.shuffledIndices(3);
            int i = 0;
            while (i < 3) {
                setDirection((byte)((direction + dirs[i]) % 4));
                if (touchesHero() && (GameState.heroes[0].direction + 2) % 4 == direction) {
                    return;
                }
                if (!touchesHero() && !isBlocked() && !isOutsideBounds(posX, posY)) {
                    break;
                }
                i++;
            }
            // When all three turns fail, the monster stays still this tick.
            if (i == 3) return;
        }
        setMode((byte) 1, true);
        move();
        moveCounter++;
        // After moveInterval steps, a new direction and a new state 0 or 1 are chosen.
        if (moveCounter >= moveInterval) {
            moveCounter = 0;
            moveInterval = (short)GameCanvas.randomInt(1, Math.min(widthTiles, heightTiles) * 24 / speed);
            setDirection((byte)(GameCanvas.randomInt(0, 100) % 4));
            int next = GameCanvas.randomInt(0, 100) % 4;
            next = (next == 2) ? 0 : next;
            aiState = (byte)((next == 3) ? 1 : next);
        }
    }

    private void approachHero() {
        // Speed is raised without saving it, so rest and the contact branch restore it from
        // savedSpeed.
        setSpeed((byte) 4, false);
        int dx = (posX + 12) - (GameState.heroes[0].posX + 12);
        int dy = (posY + 12) - (GameState.heroes[0].posY + 12);
        // On contact the monster stops acting, which hides a kind 1 monster in draw, and the battle
        // against its group starts. Exact overlap alone returns without a battle.
        if ((dx == 0 && dy == 0) || touchesHero()) {
            if (touchesHero()) {
                setSpeed(savedSpeed, false);
                canAct = false;
                GameState.canvas.mainMenu.startBattle(false, -1, battleGroups[spriteIndex]);
            }
            return;
        }
        int signX = dx < 0 ? 1 : -1;
        int signY = dy < 0 ? 1 : -1;
        // The signs cancel, giving signX * (dx*dx*speed/(dx²+dy²)) * 2, so each axis gets its
        // squared share of speed, doubled, pointing toward the hero. For dx -30, dy -40 and speed
        // 4: 3600/2500 = 1 gives velocityX 2, and 6400/2500 = 2 gives velocityY 4.
        velocityX = (byte)(signX * (-signX * dx * -signX * dx * speed / (dx * dx + dy * dy)) * 2);
        velocityY = (byte)(signY * (-signY * dy * -signY * dy * speed / (dx * dx + dy * dy)) * 2);
        if (Math.abs(velocityX) >= Math.abs(velocityY)) {
            if (velocityX >= 0) {
                setAnim((byte) 3, (byte)0);
            } else {
                setAnim((byte) 3, (byte)1);
            }
        } else {
            if (velocityY >= 0) {
                setAnim((byte) 5, (byte)0);
            } else {
                setAnim((byte) 4, (byte)0);
            }
        }
        // When the move is blocked on a diagonal, only the axis with the smaller distance is kept,
        // with at least 1 px, and it is applied if free. A purely horizontal or vertical approach
        // does not move.
        if (isBlocked()) {
            if (dx != 0 && dy != 0) {
                if (Math.abs(dx) >= Math.abs(dy)) {
                    velocityX = 0;
                    velocityY = (byte)(Math.abs(velocityY) < 1 ? signY : velocityY);
                    if (!isBlocked()) {
                        posY += velocityY;
                    }
                } else {
                    velocityX = (byte)(Math.abs(velocityX) < 1 ? signX : velocityX);
                    velocityY = 0;
                    if (!isBlocked()) {
                        posX += velocityX;
                    }
                }
            }
        } else {
            posX += velocityX;
            posY += velocityY;
        }
        int mapMaxX = MainMenu.mapRenderer.mapData.pixelWidth - 24;
        int mapMaxY = MainMenu.mapRenderer.mapData.pixelHeight - 24;
        posX = (short)(posX < 0 ? 0 : (posX > mapMaxX ? mapMaxX : posX));
        posY = (short)(posY < 0 ? 0 : (posY > mapMaxY ? mapMaxY : posY));
        // The patrol-area clamp runs last, so it wins over the map clamp.
        int areaMaxX = maxX - 24;
        int areaMaxY = maxY - 24;
        posX = (short)(posX < minX ? minX : (posX > areaMaxX ? areaMaxX : posX));
        posY = (short)(posY < minY ? minY : (posY > areaMaxY ? areaMaxY : posY));
        tileIndex = (short)(posX / 24 + (posY / 24) * MainMenu.mapRenderer.mapData.columns);
    }

    private void rest() {
        // Returns to the saved speed and restarts both timers before choosing a new direction and
        // a state of 0 or 1.
        setSpeed(savedSpeed, false);
        idleTicks = 0;
        thinkInterval = (short)GameCanvas.randomInt(10, 40);
        moveCounter = 0;
        moveInterval = (short)GameCanvas.randomInt(1, Math.min(widthTiles, heightTiles) * 24 / speed);
        setDirection((byte)(GameCanvas.randomInt(0, 100) % 4));
        int next = GameCanvas.randomInt(0, 100) % 4;
        next = (next == 2) ? 0 : next;
        aiState = (byte)((next == 3) ? 1 : next);
    }

    private boolean isOutsideBounds(int x, int y) {
        // Checks the next top-left position against [min, max - 24] on both axes.
        return !(x + velocityX <= maxX - 24 && x + velocityX >= minX &&
                y + velocityY <= maxY - 24 && y + velocityY >= minY);
    }

    /**
     * @return {@code true} if the hero is shown and overlaps the monster's next position
     */
    private boolean touchesHero() {
        return GameState.heroes[0].drawEnabled && isTouching(GameState.heroes[0]);
    }

    public void draw() {
        // Only types flagged in isShown are drawn. Kind 1 monsters also need canAct,
        // which becomes false once their battle starts.
        if (kind == 0 && isShown[spriteIndex] ||
                kind == 1 && isShown[spriteIndex] && canAct) {
            // A changed animation restarts at frame 0.
            if (lastAnimState != animState) {
                lastAnimState = animState;
                frameIndex = 0;
            }
            if (animFlip == 1) {
                frameIndex = SpriteCache.instance.drawFrame(
                    posX - Hero.cameraX + 12, posY - Hero.cameraY + 12,
                    spriteWidth, spriteHeight,
                    animState, frameIndex, true);
            } else {
                frameIndex = SpriteCache.instance.drawFrame(
                    posX - Hero.cameraX + 12, posY - Hero.cameraY + 12,
                    spriteWidth, spriteHeight,
                    animState, frameIndex, false);
            }
            if (animTimer > 0 && frameIndex == 0) {
                animTimer--;
            }
            updateEffect(effectId);
        }
    }
}
