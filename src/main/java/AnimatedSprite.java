/**
 * Holds one sprite's world position, size, animation index, mirroring and loop count, and draws
 * its current frame through SpriteCache. drawAnimated keeps the frame counter that drawFrame
 * returns between calls and restarts it at 0 whenever animIndex differs from the last one drawn.
 */
public class AnimatedSprite {
	  public short spriteId;
	  public short worldX;
	  public short worldY;
	  public short width;
	  public short height;
	  public short lastAnim = -1;
	  public byte animIndex;
	  public byte mirrored;
	  public short loopsLeft = -1;
	  public int frameTick;
	  public boolean active;
	  
	  public void drawAnimated(boolean absPosition) {
		    if (active) {
		      if (lastAnim != animIndex) {
		        lastAnim = animIndex;
		        frameTick = 0;
		      }
		      // Without absPosition the frame is placed relative to the camera plus 12 px, so
		      // worldX 100 with cameraX 40 draws at 72.
		      if (!absPosition) {
		        if (mirrored == 1)
		        {
		          frameTick = SpriteCache.instance.drawFrame(worldX - Hero.cameraX + 12, worldY - Hero.cameraY + 12, width, height, animIndex, frameTick, true);
		        }
		        else
		        {
		          frameTick = SpriteCache.instance.drawFrame(worldX - Hero.cameraX + 12, worldY - Hero.cameraY + 12, width, height, animIndex, frameTick, false);
		        }
		      }
		      else if (mirrored == 1)
		      {
		        frameTick = SpriteCache.instance.drawFrame(worldX, worldY, width, height, animIndex, frameTick, true);
		      }
		      else
		      {
		        frameTick = SpriteCache.instance.drawFrame(worldX, worldY, width, height, animIndex, frameTick, false);
		      }
		      // A returned frameTick of 0 counts as a finished loop; only a positive loopsLeft
		      // counts down, so the default -1 never changes.
		      if ((loopsLeft > 0) && (frameTick == 0)) {
		        loopsLeft = ((short)(loopsLeft - 1));
		      }
		    }
		  }

}
