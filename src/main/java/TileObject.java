/*
 * Draws map objects from shared static tables that MapLoader fills: tileImages holds the source
 * images, tileRegions the rectangles cut from them, and frameLayouts the pieces that make up each
 * object. Each instance keeps only its layout index and tile position; draw turns each layout
 * triple into a screen rectangle, skips it when it is off camera, and draws it.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class TileObject {
	public static Image[] compositeImages;
	public static Image[] tileImages;
	public static short[][] tileRegions;
	public static short[][] frameLayouts;
	int spriteIndex;
	int tileX;
	int tileY;
	int frameIndex;
	int offsetX;
	int offsetY;
	int imageIndex;
	int regionX;
	int regionY;
	int regionWidth;
	int regionHeight;
	int screenX;
	int screenY;
	
	TileObject(short spriteId, int tileY, int tileX) {
        this.spriteIndex = spriteId;
        this.tileY = tileY;
        this.tileX = tileX;
      }

      public void draw() {
        GameState.graphics.setClip(0, 0, 240, GameConfig.screenHeight);
        // The region fields are copied into instance fields that every pass overwrites.
        for (int i = 0; i < TileObject.frameLayouts[this.spriteIndex].length / 3; i++) {
          this.frameIndex = TileObject.frameLayouts[this.spriteIndex][i * 3];
          this.offsetX = TileObject.frameLayouts[this.spriteIndex][i * 3 + 1];
          this.offsetY = TileObject.frameLayouts[this.spriteIndex][i * 3 + 2];
          this.imageIndex = TileObject.tileRegions[this.frameIndex][0];
          this.regionX = TileObject.tileRegions[this.frameIndex][1];
          this.regionY = TileObject.tileRegions[this.frameIndex][2];
          this.regionWidth = TileObject.tileRegions[this.frameIndex][3];
          this.regionHeight = TileObject.tileRegions[this.frameIndex][4];
          // Pieces are centred on the tile centre: tileX 5, width 48 and offsetX 0 give 120 - 24 +
          // 12 = 108.
          this.screenX = (this.tileX * 24 - this.regionWidth / 2 + this.offsetX + 12);
          this.screenY = (this.tileY * 24 - this.regionHeight / 2 + this.offsetY + 12);
          // A piece is drawn only when it overlaps the 240 by screenHeight view at the camera.
          if ((this.screenX > Hero.cameraX - this.regionWidth) && (this.screenX < Hero.cameraX + 240) && 
            (this.screenY > Hero.cameraY - this.regionHeight) && (this.screenY < Hero.cameraY + GameConfig.screenHeight))
          {
        	  GameState.graphics.drawRegion(TileObject.tileImages[this.imageIndex], this.regionX, this.regionY, this.regionWidth, this.regionHeight, 
        			  TileObject.tileRegions[this.frameIndex].length < 6 ? Sprite.TRANS_NONE : TileObject.tileRegions[this.frameIndex][5], 
        					  this.screenX - Hero.cameraX, this.screenY - Hero.cameraY, 0);
          }
        }
      }

}
