/*
 * Runs scene changes as a step-by-step loader. enterScene records the scene being left and the
 * target, lets the old one clean up, and makes this loader the current screen. Each updateState
 * call then runs one loadNextStep step for the target's sceneType, while render draws a progress
 * bar scaled to loadStep. When that type has no more steps, loadStep goes back to 0 and
 * switchScene hands the canvas to the target and picks its music. Map tile images, monster stats
 * and sprite sheets are shared through static tables in TileObject, Map and SpriteCache.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class LoadingScene extends GameState {
	GameState fromScene;
	GameState toScene;
    /**
     * Number of the last step run; it is 0 before the first updateState call of a load, so that
     * call runs step 1.
     */
    public int loadStep;

	public LoadingScene() {
		// Type 3 is this loader's own type, which switchScene's music code checks.
		sceneType = 3;
	}
	
    public void setGameData(GameCanvas gameCanvas) {
        canvas = gameCanvas;
    }

    /**
     * Returns false and changes nothing when toScene is null; otherwise it always returns true.
     * enterMode is stored on the target before any loading, so the target can read it once it
     * becomes current.
     */
    public boolean enterScene(GameState fromScene, GameState toScene, byte enterMode) {
    	if (toScene == null) {
			return false;
		}
        this.fromScene = fromScene;
        this.toScene = toScene;
        this.toScene.enterMode = enterMode;
        if (this.fromScene != null) {
        	this.fromScene.onLeave();
        	// Leaving a type 2 scene for anything but type 1 reloads the current map's tile
        	// images, which step 1 of the type 2 path freed. The .ff file is read in the same
        	// order as MapLoader.loadMap, but the region shorts are skipped because
        	// TileObject.tileRegions still holds them from that load.
        	if (this.fromScene.sceneType == 2 && this.toScene.sceneType != 1) {
        		DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("/map/" + MainMenu.mapRenderer.mapId + ".ff"));
        		try {
        			dataInputStream.readByte();
                	dataInputStream.readByte();
                	dataInputStream.readShort();
                	short imageCount = dataInputStream.readShort();
                	TileObject.tileImages = null;
            		TileObject.tileImages = new Image[imageCount];
            		for (int i = 0; i < TileObject.tileImages.length; i++) {
            			short imgId = dataInputStream.readShort();
            			TileObject.tileImages[i] = GameState.loadImage("/mapImg/" + imgId + ".png");
            		}
            		short composite = dataInputStream.readShort();
                	TileObject.compositeImages = null;
                	TileObject.compositeImages = new Image[composite];
                	for (int i = 0; i < TileObject.compositeImages.length; i++) {
            			byte size = dataInputStream.readByte();
            			for (int j = 0; j < size; j++) {
            				dataInputStream.readShort();
            			}
            			// Only regions cut from the image at MapLoader.bgImageIndex are pre-drawn
            			// into their own image; entry 5, the transform, is used only when the
            			// region has six or more values.
            			if (TileObject.tileRegions[i][0] == MapLoader.bgImageIndex) {
            				TileObject.compositeImages[i] = Image.createImage(TileObject.tileRegions[i][3], TileObject.tileRegions[i][4]);
            				Graphics gcob = TileObject.compositeImages[i].getGraphics();
            				gcob.drawRegion(TileObject.tileImages[TileObject.tileRegions[i][0]], TileObject.tileRegions[i][1], TileObject.tileRegions[i][2], TileObject.tileRegions[i][3], 
            						TileObject.tileRegions[i][4], size < 6 ? Sprite.TRANS_NONE : TileObject.tileRegions[i][5], 0, 0, 0);
            			}
            		}
                	// The composites now hold copies of every region cut from the background
                	// image, so the full background image is released.
                	TileObject.tileImages[MapLoader.bgImageIndex] = null;
                	dataInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
        // The loader becomes the current screen at once; the target takes over only in
        // switchScene.
        GameCanvas.currentScreen = this;
        needsRedraw = false;
        sceneTicks = 0;
        return true;
    }
    
    /**
     * Advances loadStep and runs that step for the target's sceneType, returning true when a step
     * ran and false once the type has no step with that number. Type 0 has steps 1 to 4, type 2
     * steps 1 to 7 and type 1 steps 1 to 3; any other type returns false on the first call.
     */
    private boolean loadNextStep() {
	    loadStep++;
	    if (toScene.sceneType == 0) {
	      if (loadStep == 1) {
	        for (int i = 0; i < heroes.length; i++) {
	          // Party member 0 is always loaded; other members load only when inParty is set.
	          if ((heroes[i].inParty) || (i == 0)) {
	        	  SpriteCache.instance.load(
	        			"/sprite/" + heroes[i].spriteWidth + ".png", "/sprite/" + heroes[i].spriteHeight + ".bsprite", 
	        			heroes[i].spriteWidth, heroes[i].spriteHeight);
	          }
	        }
	        return true;
	      }
	      else if (loadStep == 2) {
	    	  // Runs before step 3, which reads the NPC list from mapRenderer.mapData.
	    	  MainMenu.mapRenderer.loadMap(MainMenu.mapRenderer.mapId);
              return true;
          }
          else if (loadStep == 3) {
  	        // A null mapData skips the NPC sprites, but the step still counts toward the bar.
  	        if (MainMenu.mapRenderer.mapData != null) {
  	          for (int i = 0; i < MainMenu.mapRenderer.mapData.npcs.length; i++) {
  	        	  SpriteCache.instance.load(
  	        			"/sprite/" + MainMenu.mapRenderer.mapData.npcs[i].spriteWidth + ".png", "/sprite/" + MainMenu.mapRenderer.mapData.npcs[i].spriteHeight + ".bsprite", 
  	        			MainMenu.mapRenderer.mapData.npcs[i].spriteWidth, MainMenu.mapRenderer.mapData.npcs[i].spriteHeight);
  	          }
  	        }
  	        return true;
  	      }
          else if (loadStep == 4) { 
	        int[] arr = { 0 };
            loadImages(icons, arr, "worldUI");
            SpriteCache.instance.load("/sprite/399.png", "/sprite/399.bsprite", 399, 399);
	        return true;
	      }
	      else {
	        // Step 5 only runs the garbage collector and then falls through to return false, which
	        // ends the type 0 load.
	        System.gc();
	      }
	    }
	     else if (toScene.sceneType == 2) {
		      if (loadStep == 1) {
		        // Frees every map tile image and composite while the type 2 scene runs; enterScene
		        // loads them back when that scene is left for anything but type 1.
		        for (int i = 0; i < TileObject.tileImages.length; i++) {
		        	TileObject.tileImages[i] = null;
		        }
		        for (int i = 0; i < TileObject.compositeImages.length; i++) {
		        	TileObject.compositeImages[i] = null;
		        }
		        return true;
		      }
		      else if (loadStep == 2) { 
		    	  // Fills the monsters' stats, including the auxA and auxB sprite ids that step 3
		    	  // loads, so this must run before loadAllSprites.
		    	  sortAndLoadMonsters(canvas.map.monsters);
		          return true;
		      }
		      else if (loadStep == 3) { 
		    	  loadAllSprites();
		          return true;
		      }
		      else if (loadStep == 4) { 
			        // Each image is loaded only when its slot is empty, so images kept from an
			        // earlier load are reused.
			        int[] arr = { 0, 1, 2, 3, 4, 5, 6, 7 };
	                for (int i = 0; i < arr.length; i++)
	                {
	                  if (battleImages[arr[i]] == null) {
	                	  battleImages[arr[i]] = loadImage("/battel/" + arr[i] + ".png");
	                  }
	                }
			        return true;
			  }
		      else if (loadStep == 5) { 
			        int[] arr = { 0, 1, 2, 5, 7, 11, 16, 19 };
	                for (int i = 0; i < arr.length; i++)
	                {
	                  if (menuImages[arr[i]] == null) {
	                	  menuImages[arr[i]] = loadImage("/normalUI/" + arr[i] + ".png");
	                  }
	                }
			        return true;
			  }
		      else if (loadStep == 6) { 
		    	  loadHeadImages();
		          return true;
		      }
		      else if (loadStep == 7) { 
		    	  // Each case loads only while Map.battleBg is null, so an image already in place
		    	  // is kept whatever mapId a later load has; ids not listed get the same file as 2
		    	  // and 3.
		    	  switch (MainMenu.mapRenderer.mapId) {
		          case 4:
		          case 5:
		          case 6:
		          case 7:
		          case 13:
		          case 21:
		          case 23:
		            if (Map.battleBg == null) {
		            	Map.battleBg = loadImage("/battelBg/0.png");
		            }
		            break;
		          case 2:
		          case 3:
		            if (Map.battleBg == null) {
		            	Map.battleBg = loadImage("/battelBg/2.png");
		            }
		            break;
		          case 9:
		          case 11:
		          case 12:
		          case 14:
		          case 15:
		          case 17:
		          case 18:
		            if (Map.battleBg == null) {
		            	Map.battleBg = loadImage("/battelBg/1.png");
		            }
		            break;
		          default:
		        	  if (Map.battleBg == null) {
		            	Map.battleBg = loadImage("/battelBg/2.png");
		            }
		            break;
		          }
		          return true;
		      }
		  }
		  else if (toScene.sceneType == 1)
		  {
		    if (loadStep == 1)
		    {
		      // The null checks let this step run even when no map has been loaded yet.
		      if (TileObject.tileImages != null) {
		        for (int i = 0; i < TileObject.tileImages.length; i++) {
		        	TileObject.tileImages[i] = null;
		        }
		      }
		      if (TileObject.compositeImages != null) {
		        for (int i = 0; i < TileObject.compositeImages.length; i++) {
		        	TileObject.compositeImages[i] = null;
		        }
		      }
		      return true;
		    }
		    else if (loadStep == 2)
		    {
		      if (MenuScreen.backgroundImage == null) {
		    	  MenuScreen.backgroundImage = GameState.loadImage("/startUI/1.png");
		      }
		      return true;
		    }
		    else if (loadStep == 3)
		    {
		      // Index 1 is left out here because step 2 loads /startUI/1.png into
		      // MenuScreen.backgroundImage.
		      int[] arr = { 0, 2, 3, 4, 5, 6, 7, 8 };
	          for (int i = 0; i < arr.length; i++)
	          {
	            if (spriteImages[arr[i]] == null) {
	            	spriteImages[arr[i]] = loadImage("/startUI/" + arr[i] + ".png");
	            }
	          }
		      return true;
		    }
		  }
		  return false;
		}
    
    /**
     * Reads monster.bin once, front to back, by visiting the monsters in ascending monsterId
     * order. order holds indices into monsters and is bubble-sorted by id, so the monsters array
     * itself is not reordered. After a 4-byte header (an unused short and the record size),
     * records have a fixed size and are indexed by id, so each read first skips the records
     * between the previous id and the next.
     */
    private void sortAndLoadMonsters(Enemy[] monsters)
    {
      int[] order = new int[monsters.length];
      for (int i = 0; i < monsters.length; i++) {
        order[i] = i;
      }
      for (int j = 0; j < monsters.length - 1; j++) {
        for (int k = 0; k < monsters.length - 1 - j; k++) {
          if (monsters[order[k]].monsterId > monsters[order[(k + 1)]].monsterId)
          {
            int m = order[k];
            order[k] = order[(k + 1)];
            order[(k + 1)] = m;
          }
        }
      }
      DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("/bin/monster.bin"));
      try
      {
        dataInputStream.readShort();
        short size = dataInputStream.readShort();
        short n = 0;
        byte[] byteData = new byte[size];
        for (int i = 0; i < order.length; i++)
        {
          if (i == 0)
          {
            // The first record skips id*size bytes: with size 40 and ids 3, 3 and 7, this skips
            // 120 and reads bytes 120 to 159 after the header.
            dataInputStream.skip(monsters[order[0]].monsterId * size);
            dataInputStream.readFully(byteData);
          }
          else if (monsters[order[i]].monsterId - n > 0)
          {
            // A later id skips the gap after the previous record: id 7 after 3 skips (7-3-1)*40 =
            // 120, landing on 280 = 7*40. A repeated id reads nothing and reuses the record
            // already in byteData.
            dataInputStream.skip((monsters[order[i]].monsterId - n - 1) * size);
            dataInputStream.readFully(byteData);
          }
          readMonsterData(byteData, monsters[order[i]]);
          // n keeps the last id read, which the next gap is measured from.
          n = monsters[order[i]].monsterId;
        }
        dataInputStream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    
    /**
     * Parses one fixed-size monster record in order: a skipped short, auxA to auxC, element and
     * level bytes, an int maxHp, then shorts for maxMp, strength, intelligence, agility, luck,
     * vitality, morale, baseExp and exp, a threshold table and the skills table. hp and mp start
     * full. The skills shape comes from the existing monster.skills array, so the record size has
     * to match it.
     */
    public void readMonsterData(byte[] data, Enemy monster)
            throws IOException
          {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

            // origId keeps the id this record was read for.
            monster.origId = monster.monsterId;
            dataInputStream.readShort();
            monster.auxA = dataInputStream.readShort();
            monster.auxB = dataInputStream.readShort();
            monster.auxC = dataInputStream.readShort();
            monster.element = dataInputStream.readByte();
            monster.level = dataInputStream.readByte();
            monster.maxHp = dataInputStream.readInt();
            monster.hp = monster.maxHp;
            monster.maxMp = dataInputStream.readShort();
            monster.mp = monster.maxMp;
            monster.strength = dataInputStream.readShort();
            monster.intelligence = dataInputStream.readShort();
            monster.agility = dataInputStream.readShort();
            monster.luck = dataInputStream.readShort();
            monster.vitality = dataInputStream.readShort();
            monster.morale = dataInputStream.readShort();
            monster.baseExp = dataInputStream.readShort();
            monster.exp = dataInputStream.readShort();
            // levelUpCount is fixed at 3 rather than read, so the thresholds take three rows of
            // three shorts.
            monster.levelUpCount = 3;
            monster.levelThresholds = new short[monster.levelUpCount][3];
            for (int i = 0; i < monster.levelThresholds.length; i++) {
              for (int j = 0; j < monster.levelThresholds[i].length; j++) {
                monster.levelThresholds[i][j] = dataInputStream.readShort();
              }
            }
            for (int k = 0; k < monster.skills.length; k++) {
              for (int m = 0; m < monster.skills[k].length; m++) {
                monster.skills[k][m] = dataInputStream.readShort();
              }
            }
            dataInputStream.close();
            byteArrayInputStream.close();
          }
    
    /**
     * Loads a sheet for every hero and monster on canvas.map, using auxA for the .png name and
     * auxB for the .bsprite name, and passing both as cache ids.
     */
    public void loadAllSprites()
    {
      for (int i = 0; i < canvas.map.heroes.length; i++) {
    	  SpriteCache.instance.load(
    			  "/sprite/" + canvas.map.heroes[i].auxA + ".png", "/sprite/" + canvas.map.heroes[i].auxB + ".bsprite", 
    			  canvas.map.heroes[i].auxA, canvas.map.heroes[i].auxB); 
      }
      for (int i = 0; i < canvas.map.monsters.length; i++) {
    	  SpriteCache.instance.load(
    			  "/sprite/" + canvas.map.monsters[i].auxA + ".png", "/sprite/" + canvas.map.monsters[i].auxB + ".bsprite", 
    			  canvas.map.monsters[i].auxA, canvas.map.monsters[i].auxB); 
      }
      System.gc();
    }
    
    /**
     * Picks head portraits by party size. With 2 or 3 heroes, hero 0 gets its head from
     * elementDefense only if none is loaded yet, while hero 1, and hero 2 in a party of three, is
     * loaded again from a fixed file on every call. Any other size uses elementDefense for each
     * hero that has no head yet. defaultHead is loaded once and kept.
     */
    public void loadHeadImages() {
        for (int i = 0; i < canvas.map.heroes.length; i++) {
          if (canvas.map.heroes.length == 2) {
            if (i == 0) {
            	if (canvas.map.heroes[i].heroImage == null) {
            		canvas.map.heroes[i].heroImage = loadImage("/head/" + canvas.map.heroes[i].elementDefense + ".png");
            	}
            }else if (i == 1) {
        	  canvas.map.heroes[i].heroImage = loadImage("/head/2.png");
            } 
          } else if (canvas.map.heroes.length == 3) {
            if (i == 0) {
            	if (canvas.map.heroes[i].heroImage == null) {
            		canvas.map.heroes[i].heroImage = loadImage("/head/" + canvas.map.heroes[i].elementDefense + ".png");
            	}
            } else if (i == 1) {
        	  canvas.map.heroes[i].heroImage = loadImage("/head/2.png");
            } else if (i == 2) {
          	  canvas.map.heroes[i].heroImage = loadImage("/head/1.png");
            }
          } else {
        	  if (canvas.map.heroes[i].heroImage == null) {
        		  canvas.map.heroes[i].heroImage = loadImage("/head/" + canvas.map.heroes[i].elementDefense + ".png");
              }
          }
        }
        if (defaultHead == null) {
        	defaultHead = loadImage("/head/100.png");
        }
      }

	@Override
	public void render() {
		drawLoadingBar();
	}

	@Override
	public void updateState() {
		// The call after the last step resets loadStep for the next load and then switches to the
		// target.
		if (!loadNextStep()) {
			loadStep = 0;
			switchScene();
		}
	}

	@Override
	public void onLeave() {		
	}

	@Override
	public void onTouch(byte type, byte index) {
		
	}

	@Override
	public void onKey(int key) {
		
	}

	@Override
	public void onTimer(int value) {
		
	}
    
	/**
	 * Clears the screen, draws a 40 px band centred vertically (y 140 when screenHeight is 320),
	 * then a 180 by 6 frame with a 178 by 4 black inside from x 31. Fill widths per step are
	 * chosen so that the last step nearly fills 178: type 0 reaches 44*4 = 176, type 2 25*7 = 175
	 * and type 1 59*3 = 177.
	 */
	private void drawLoadingBar() {
		fillBar(0, 0, 0, 240, GameConfig.screenHeight, 0);
		fillRect(0, (GameConfig.screenHeight - 40) / 2, 240, 40);
		fillBar(0x470700, 30, GameConfig.screenHeight / 2 - 3, 180, 6, 0);
		fillBar(0x000000, 31, GameConfig.screenHeight / 2 - 2, 178, 4, 0);
		if (toScene.sceneType == 0) {
			fillBar(0xfff100, 31, GameConfig.screenHeight / 2 - 2, 44 * loadStep, 4, 0);
		}else if (toScene.sceneType == 2) {
			fillBar(0xfff100, 31, GameConfig.screenHeight / 2 - 2, 25 * loadStep, 4, 0);
		}else if(toScene.sceneType == 1){
			fillBar(0xfff100, 31, GameConfig.screenHeight / 2 - 2, 59 * loadStep, 4, 0);
		}
	}
	
	/**
	 * Hands the canvas to the target and makes it current; with a null toScene the loader stays
	 * current, and the type 3 branch below replays musicId.
	 */
	private void switchScene() {
	      if (toScene != null)
	      {
	        toScene.setGameData(canvas);
	        GameCanvas.currentScreen = toScene;
	        needsRedraw = false;
	      }
	      // The track changes only while the music is on.
	      if (musicOn)
	      {
	        if (GameCanvas.currentScreen.sceneType == 3)
	        {
	          if (musicId != -1)
	          {
	            targetMusic = musicId;
	            playMusic(targetMusic, -1);
	          }
	        }
	        else if (GameCanvas.currentScreen.sceneType == 2)
	        {
	          // Type 2 plays track 13 at night and 5 otherwise, started only when the track
	          // changes. Type 0 always restarts its map's track.
	          if (Map.isNight) {
	            targetMusic = 13;
	          } else {
	            targetMusic = 5;
	          }
	          if (musicId != targetMusic)
	          {
	            musicId = targetMusic;
	            playMusic(targetMusic, -1);
	          }
	        }
	        else if (GameCanvas.currentScreen.sceneType == 0)
	        {
	          // Plays whatever targetMusic holds after selectMusic, even when it equals musicId.
	          selectMusic(MainMenu.mapRenderer.mapId);
	          musicId = targetMusic;
	          playMusic(targetMusic, -1);
	        }
	        else if (GameCanvas.currentScreen.sceneType == 1)
	        {
	          // Type 1 uses track 0 and starts it only when it differs from musicId.
	          targetMusic = 0;
	          if (musicId != targetMusic)
	          {
	            musicId = targetMusic;
	            playMusic(targetMusic, -1);
	          }
	        }
	      }
	    }

}
