/*
 * Builds one map from two resources. The map file supplies tile images, image regions, frame
 * layouts, the tile grid and placed objects, and the NPC file supplies blocked tiles and NPC
 * placements. Image tables go into TileObject's static arrays and the background index into the
 * static bgImageIndex, where LoadingScene and TileObject read them. The grid, walkability and NPC
 * list stay on this instance. Each NPC's settings come from a fixed-size record in eventNPC.bin,
 * read through eventData.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MapLoader {
	public short pixelWidth;
	public short pixelHeight;
	public byte columns;
	public byte height;
	public short[][] tiles;
	public boolean[] walkable;
	public Monster[] npcs;
	public TileObject[] objects;
	public static byte bgImageIndex;

	byte[] eventData = null;

	public MapLoader(String path, String npcPath, short mapId) {
		loadMap(path, npcPath, mapId);
	}

	/**
	 * Fields are read strictly in file order, so the read sequence must match the files exactly;
	 * an exception outside the per-NPC block is printed and stops the rest of the load.
	 */
	public void loadMap(String path, String npcPath, short mapId) {
		DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(path));
        DataInputStream dataInputStream2 = new DataInputStream(getClass().getResourceAsStream(npcPath));
        try {
        	dataInputStream.readByte();
        	dataInputStream.readByte();
        	// The third field is the index of the background image whose regions are pre-drawn
        	// below.
        	bgImageIndex = (byte)dataInputStream.readShort();

    		short imageCount = dataInputStream.readShort();
    		TileObject.tileImages = new Image[imageCount];
    		for (int i = 0; i < imageCount; i++) {
    			short imageId = dataInputStream.readShort();
    			TileObject.tileImages[i] = GameState.loadImage("/mapImg/" + imageId + ".png");
    		}
    		short composite = dataInputStream.readShort();
    		TileObject.tileRegions = new short[composite][];
    		TileObject.compositeImages = new Image[composite];
    		// Each region has size shorts: image index, x, y, width, height and an optional
    		// transform in entry 5.
    		for (int i = 0; i < composite; i++) {
    			byte size = dataInputStream.readByte();
    			TileObject.tileRegions[i] = new short[size];
    			for (int j = 0; j < size; j++) {
    				TileObject.tileRegions[i][j] = dataInputStream.readShort();
    			}
    			if (TileObject.tileRegions[i][0] == bgImageIndex) {
    				TileObject.compositeImages[i] = Image.createImage(TileObject.tileRegions[i][3], TileObject.tileRegions[i][4]);
    				Graphics gcob = TileObject.compositeImages[i].getGraphics();
    				gcob.drawRegion(TileObject.tileImages[TileObject.tileRegions[i][0]], TileObject.tileRegions[i][1], TileObject.tileRegions[i][2], TileObject.tileRegions[i][3], 
    						TileObject.tileRegions[i][4], size < 6 ? Sprite.TRANS_NONE : TileObject.tileRegions[i][5], 0, 0, 0);
    			}
    		}
    		short layouts = dataInputStream.readShort();
    		TileObject.frameLayouts = new short[layouts][];
    		// Each layout is a run of (region, offsetX, offsetY) triples that TileObject.draw
    		// walks; the sprite id before it is read but not stored.
    		for (int i = 0; i < layouts; i++) {
    			short spriteId = dataInputStream.readShort();
    			short size = dataInputStream.readShort();
    			TileObject.frameLayouts[i] = new short[size];
    			for (int j = 0; j < size; j++) {
    				TileObject.frameLayouts[i][j] = dataInputStream.readShort();
    			}
    		}
            // Height comes before width in the file, and the grid is indexed [row][column]. Tiles
            // are 24 px, so a width of 10 gives pixelWidth 240.
            this.height = dataInputStream.readByte();
            this.columns = dataInputStream.readByte();
            this.pixelWidth = (short) (columns * 24);
            this.pixelHeight = (short) (height * 24);
            this.tiles = new short[this.height][this.columns];
            for (int i = 0; i < height; i++) {
				for (int j = 0; j < columns; j++) {
					// Tile values are read as unsigned bytes, 0 to 255.
					tiles[i][j] = (short) dataInputStream.readUnsignedByte();
				}
			}
            this.objects = null;
            System.gc();
            short objects = dataInputStream.readShort();
            this.objects = new TileObject[objects];
            for (int i = 0; i < objects; i++) {
				// Object records are sprite id, then row, then column, matching the order of the
				// TileObject constructor.
				this.objects[i] = new TileObject(dataInputStream.readShort(), dataInputStream.readByte(), dataInputStream.readByte());
			}
            dataInputStream.close();
            // Every tile starts walkable, and the NPC file then marks blocked tiles by row and
            // column, so row 2, column 3 on a 10-column map clears index 23.
            walkable = new boolean[this.columns * this.height];
            for (int i = 0; i < walkable.length; i++) {
				walkable[i] = true;
			}
            short npcsBlock = dataInputStream2.readShort();
            for (int i = 0; i < npcsBlock; i++) {
            	byte y = dataInputStream2.readByte();
            	byte x = dataInputStream2.readByte();
                walkable[y * this.columns + x] = false;
			}
            npcs = new Monster[dataInputStream2.readShort()];
	        for (int i = 0; i < this.npcs.length; i++) {
	          this.npcs[i] = new Monster();
	          this.npcs[i].spriteIndex = dataInputStream2.readShort();
	          byte y = dataInputStream2.readByte();
	          byte x = dataInputStream2.readByte();
	          // The tile index uses the same row-major layout, and homeTile and tileIndex both
	          // start at it. The pixel position is the tile's top-left corner at 24 px per tile.
	          this.npcs[i].homeTile = (this.npcs[i].tileIndex = (short)(x + y * this.columns));
	          this.npcs[i].posX = ((short)(x * 24));
	          this.npcs[i].posY = ((short)(y * 24));
	          
	          // The NPC's spriteIndex also selects its event record.
	          loadEvent(this.npcs[i].spriteIndex);
	          DataInputStream dis = new DataInputStream(new ByteArrayInputStream(this.eventData));
	          try {
	        	  dis.readShort();
	        	  this.npcs[i].direction = dis.readByte();
	        	  this.npcs[i].moveMode = dis.readByte();
	        	  this.npcs[i].spriteWidth = dis.readShort();
	        	  this.npcs[i].spriteHeight = dis.readShort();
	        	  this.npcs[i].animState = dis.readByte();
	        	  this.npcs[i].animFlip = dis.readByte();
	        	  this.npcs[i].patrolRange = dis.readByte();
	        	  this.npcs[i].widthTiles = dis.readByte();
	        	  this.npcs[i].heightTiles = dis.readByte();
	        	  this.npcs[i].kind = dis.readByte();
	        	  // Battle-group slots still holding -2 are filled from the event record. Every
	        	  // other slot still consumes a short so the later reads stay aligned. The table
	        	  // is static, so a filled slot keeps its value for later loads.
	        	  for (int j = 0; j < Monster.battleGroups[this.npcs[i].spriteIndex].length; j++) {
	        		  if (Monster.battleGroups[this.npcs[i].spriteIndex][j] == -2) {
	        			  Monster.battleGroups[this.npcs[i].spriteIndex][j] = dis.readShort();
	        		  }else {
	        			  dis.readShort();
	        		  }
				  }
	        	  // initPosition runs only when both tile sizes are positive.
	        	  if (this.npcs[i].widthTiles > 0 && this.npcs[i].heightTiles > 0) {
	        		  this.npcs[i].initPosition(this.columns);
	        	  }
	        	  initNpc(this.npcs[i], this.npcs[i].animState, this.npcs[i].animFlip);
	         } catch (Exception e) {
	        	 e.printStackTrace(); // 에러 메시지 출력
		 } finally {
	        	  // Clearing eventData after every NPC, including one that failed, means a failed
	        	  // loadEvent leaves it null instead of holding the previous NPC's record.
	        	  this.eventData = null;
	        	  dis = null;
	          }
			}
            dataInputStream2.close();
        } catch (Exception e) {
        	e.printStackTrace(); // 에러 메시지 출력
		}
	}
	
    /**
     * Reads one record from eventNPC.bin: after an unused short and a short record size, it skips
     * event*size bytes, so event 4 with size 30 starts at byte 124 of the file. On failure
     * eventData is left as it was.
     */
    private void loadEvent(short event) {
	    DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("/bin/eventNPC.bin"));
	    try {
	    	dataInputStream.readShort();
	        short size = dataInputStream.readShort();
	        dataInputStream.skipBytes(event * size);
	        this.eventData = new byte[size];
	        dataInputStream.readFully(this.eventData, 0, this.eventData.length);
	        dataInputStream.close();
	        dataInputStream = null;
	      } catch (Exception e) {
	        dataInputStream = null;
	      }
	      finally
		    {
		      dataInputStream = null;
		    }
	  }

  /**
   * Sets the facing from the NPC's own direction field and the mode to 0, then passes the
   * animState and animFlip from the event record on to setAnim.
   */
  private void initNpc(Monster npc, byte direction, byte moveMode) {
	  npc.setDirection(npc.direction);
	  npc.setMode((byte)0, false);
	  npc.setAnim(direction, moveMode);
	}

}
