/**
 * Shared state and movement for map sprites that sit on a 24-pixel tile grid, plus their stats and
 * animation fields. setDirection turns direction and speed into a per-tick velocity. move then
 * applies that velocity, clamps the position to the map held by MainMenu.mapRenderer.mapData and
 * recomputes tileIndex; for type 0 with spriteIndex 0 it also pans the static Hero camera.
 * isBlocked and isTouching test the next position, current plus velocity, so velocity must be
 * current before they run. setMode and setAnim derive the animation from movementMode and
 * direction.
 */
public abstract class Character {
  
    //for sprite
    public static byte frameSkip;
    
    //for character   
    public byte type;
    /**
     * Index into per-type tables such as Monster.isShown and GameConfig.statGrowth.
     */
    public short spriteIndex;
    /**
     * 1 means walking: updateWalk moves only in this mode and setAnim then picks walking
     * animations.
     */
    public byte movementMode;
    /**
     * Top-left pixel of the character's 24x24 cell; adding 12 gives the centre that the collision
     * checks use.
     */
    public short posX;
    public short posY;
    public byte stepCounter;
    public int hp;
    public short mp;
    public int maxHp;
    public short maxMp;
    public byte element;
    public byte level;   
    public int exp;
    public int nextLevelExp;
    public short strength;
    public short intelligence;
    public short agility;
    public short luck;
    public short vitality;
    public short morale;
    public short elementAttack;
    public short elementDefense;
    public short spriteWidth;
    public short spriteHeight;
    public short auxA;
    public short auxB;
    public short auxC;
    /**
     * Hero.growStats compares level with column 1 of each row.
     */
    public short[][] levelThresholds;
    public byte levelUpCount;
    public byte facingDirection;
    public byte actionState;
    public short offsetX;
    public short offsetY;        
    public short hitBoxLeft;
    public short hitBoxTop;
    public short hitBoxRight;
    public short hitBoxBottom;
    public boolean canFight = true;
    public boolean isAlive = true;
    public boolean isFlipped;
    public byte pathIndex;
    public boolean inParty;
    public short lastAnimState = -1;
    
    //for sprite
    public byte animState;
    public byte animFlip;
    /**
     * -1 never counts down, because the decrement runs only while the value is positive.
     */
    public short animTimer = -1;
    public byte spriteSet;
    public int frameIndex;
    public short tileIndex;    
    public byte direction;
    public byte speed;
    public byte savedSpeed;
    public byte velocityX;
    public byte velocityY;
    /**
     * updateEffect draws nothing for a negative id, so -1 means no effect.
     */
    public byte effectId = -1;    
    public int effectFrame;
    public short effectTimer = -1;    
    
   
    /**
     * With the flag set, savedSpeed holds a copy of speed that later calls restore with
     * setSpeed(savedSpeed, false).
     */
    public void setSpeed(byte speed, boolean updateSavedSpeed){
        // Velocity is not recomputed here; setDirection must run afterwards for a new speed to
        // affect movement.
        this.speed = speed;
        if (updateSavedSpeed) {
            savedSpeed = this.speed;
        }
    }
    // Sets the facing direction and derives the per-tick velocity from it
    public void setDirection(byte direction){
        this.direction = direction;
        // The byte cast truncates the product, so speed times the sway entry must fit in
        // -128..127.
        velocityX = (byte) (GameConfig.swayX[this.direction] * speed);      
        velocityY = (byte) (GameConfig.swayY[this.direction] * speed);  
    }
    
 
   
    /**
     * Pans the camera only while the character is past the screen centre on the moving axis (120
     * px of the 240-px width, or half screenHeight) and the camera is not already at the edge
     * checked for that direction. The result is clamped to 0..max; on a 480-px-wide map maxCameraX
     * is 240, so a camera at 238 stepped by 4 ends at 240.
     */
    public void moveCamera(byte direction, int stepX, int stepY){        
        // 240 is the view width, used the same way by MapRenderer.render and Hero.enterMap.
        int maxCameraX = MainMenu.mapRenderer.mapData.pixelWidth - 240;
        int maxCameraY = MainMenu.mapRenderer.mapData.pixelHeight - GameConfig.screenHeight;
        switch (direction) {
            case 0:
                if (posY - Hero.cameraY <= GameConfig.screenHeight / 2 && Hero.cameraY > 0) {
                    Hero.cameraY = (short) (Hero.cameraY +  stepY);
                    Hero.cameraY = ((Hero.cameraY < 0) ? 0 : Hero.cameraY);
                }
                break;
            case 1:
                if (posX - Hero.cameraX >= 120 && Hero.cameraX < maxCameraX) {
                    Hero.cameraX = (short) (Hero.cameraX + stepX);
                    Hero.cameraX = ((Hero.cameraX > maxCameraX) ? ((short) (maxCameraX)) : Hero.cameraX);
                   
                }
                break;
            case 2:
                if (posY - Hero.cameraY >= GameConfig.screenHeight / 2 && Hero.cameraY < maxCameraY) {
                    Hero.cameraY = (short) (Hero.cameraY + stepY);
                    Hero.cameraY = ((Hero.cameraY > maxCameraY) ? ((short) (maxCameraY)) : Hero.cameraY);
                }
                break;
            case 3:
                if (posX - Hero.cameraX <= 120 && Hero.cameraX > 0) {
                    Hero.cameraX = (short) (Hero.cameraX + stepX);
                    Hero.cameraX = ((Hero.cameraX < 0) ? 0 : Hero.cameraX);
                }
                break;
           
        }


    }

   //Moves character upto his speed withot letting keep off the map
    public void move(){
        // The pan runs before the position update, so it tests the old position against the screen
        // centre.
        if (type == 0 && spriteIndex == 0) {
            moveCamera(direction, velocityX, velocityY);
        }
        posX = (short) (posX + velocityX);
        posY = (short) (posY + velocityY);   
        // Subtracting 24 keeps the whole cell inside the map.
        int maxX = MainMenu.mapRenderer.mapData.pixelWidth - 24;
        int maxY = MainMenu.mapRenderer.mapData.pixelHeight -24;
        posX = (short) ((posX < 0) ? 0 : ((posX > maxX) ? ((short) (maxX)) : posX));
        posY = (short) ((posY < 0) ? 0 : ((posY > maxY) ? ((short) (maxY)) : posY));        
        // With posX 50, posY 30 and 20 columns: 50/24 = 2, 30/24 = 1, giving tile 2 + 1*20 = 22.
        tileIndex = (short) ((posX / 24) + (posY / 24) * MainMenu.mapRenderer.mapData.columns);
    }
    
    public void updateWalk() {
        if (movementMode == 1) {
            move();
            if (GameState.canvas.mainMenu.storyStage == 1) {
                stepCounter++;
                // 24/speed is the number of ticks needed to cross one tile, 6 at speed 4; speed
                // must be nonzero here.
                if (stepCounter >= 24 / speed) {
                    stepCounter = 0;
                    GameState.heroes[MainMenu.activeSlot + GameState.memberCount - 1].frameIndex--;
                }
            }
        }
    }

    //places the sprite on a tile index (columns * y + x)
    public void setTile(short tile){
        tileIndex = tile;
        // With 20 columns, tile 45 gives column 5 and row 2, so the position is (120, 48). No
        // clamping is done.
        posX = (short)((tileIndex % MainMenu.mapRenderer.mapData.columns)*24);  
        posY = (short)((tileIndex / MainMenu.mapRenderer.mapData.columns)*24);
    }
    
    public void setMode(byte mode, boolean updateAnimation) {
        movementMode = mode;
        if (updateAnimation) {
            setAnim((byte) -1, (byte) -1);
        }
    }
    //Sets sprites animation
    public void setAnim(byte animType, byte animFlip){
        // Either argument at -1 derives the animation from direction. Walking uses states 3/4/5
        // and standing uses 0/1/2; directions 1 and 3 share the side state, with animFlip 1
        // mirroring it for direction 1. Any direction outside 0..3 leaves the previous values.
        if (animType == -1 || animFlip == -1) {
            if (movementMode == 1) {
                switch (direction) {
                    case 0:
                        this.animState = 4;
                        this.animFlip = 0;
                        break;
                    case 1:
                        this.animState = 3;
                        this.animFlip = 1;
                        break;
                    case 2:
                        this.animState = 5;
                        this.animFlip = 0;
                        break;
                    case 3:
                        this.animState = 3;
                        this.animFlip = 0;
                        break;
                    default:
                        break;
                }

            } else {
                switch (direction) {
                    case 0:
                        this.animState = 1;
                        this.animFlip = 0;
                        break;
                    case 1:
                        this.animState = 0;
                        this.animFlip = 1;
                        break;
                    case 2:
                        this.animState = 2;
                        this.animFlip = 0;
                        break;
                    case 3:
                        this.animState = 0;
                        this.animFlip = 0;
                        break;
                    default:
                        break;
                }

            }
        } else {
            this.animState = animType;
            this.animFlip = animFlip;
        }
    }

    //checks the 3x3 tiles around the sprite for an unwalkable tile it would overlap after moving
    public boolean isBlocked(){
        // Centre of the character's next position.
        int [] loc ={posX + 12 + velocityX, posY + 12 + velocityY}; 
        for (int checkY = -1; checkY < 2; checkY++) {
            for (int checkX = -1; checkX < 2; checkX++) {
                // Neighbours outside the walkable array and walkable tiles are skipped; only the
                // flat index is range-checked.
                if (tileIndex + checkY * MainMenu.mapRenderer.mapData.columns + checkX < 0 || tileIndex + checkY * MainMenu.mapRenderer.mapData.columns + checkX >= MainMenu.mapRenderer.mapData.walkable.length || MainMenu.mapRenderer.mapData.walkable[tileIndex + checkY * MainMenu.mapRenderer.mapData.columns + checkX]) {
                    continue;
                }
                int idx = tileIndex + checkY * MainMenu.mapRenderer.mapData.columns + checkX;
                int [] check = {idx % MainMenu.mapRenderer.mapData.columns * 24 + 12, idx /MainMenu.mapRenderer.mapData.columns * 24 + 12};
                // Centres closer than 24 px on both axes mean that the two 24-px squares overlap.
                if (Math.abs(loc[0] - check[0]) < 24 && Math.abs(loc[1] - check[1]) < 24) {
                    return true;
                }
            }
        }
        return false;
        
    }
    
    //checks if two sprite are inside each others 24 pixel ranges
    public boolean isTouching(Character other){
        // Only this character's velocity is added; the other character is taken at its current
        // position.
        return Math.abs(other.posX + 12 - (posX + 12 + velocityX)) < 24 
            && Math.abs(other.posY + 12 - (posY + 12 +velocityY)) < 24;
    }

    public void setOffset(short x, short y) {
        offsetX = x;
        offsetY = y;
    }

    public void setAnimState(byte state) {
        animState = state;
        frameIndex = 0;
    }

    public void addOffset(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public void regenerate() {
        // The first call after canFight is cleared starts hp and mp from 0.
        if (!canFight) {
            canFight = true;
            hp = 0;
            mp = 0;
        }
        // Each call restores a tenth of the maximum, by integer division, so maxHp 95 gives +9,
        // capped at maxHp.
        hp += maxHp / 10;
        mp += maxMp / 10;
        hp = Math.max(0, Math.min(hp, maxHp));
        mp = (short)Math.max(0, Math.min(mp, maxMp));
    }

    public void updateEffect(byte effectIndex) {
        if (effectIndex < 0) return;
        // Draws the effect centred on the character in screen space, and keeps the returned frame
        // for the next call.
        effectFrame = SpriteCache.instance.drawFrame(
            posX - Hero.cameraX + 12, posY - Hero.cameraY + 12,
            399, 399, effectIndex, effectFrame, false);
        // effectTimer counts completed cycles, which is when drawFrame returns frame 0.
        if (effectTimer > 0 && effectFrame == 0) {
            effectTimer--;
        }
    }
       
   
  
}
