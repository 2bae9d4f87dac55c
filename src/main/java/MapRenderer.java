/*
 * Keeps the current MapLoader and a 288-px-wide, menuRowHeight-tall back buffer used as a
 * wrap-around ring. A tile at (col, row) always lands at (col*24 mod 288, row*24 mod
 * menuRowHeight). render draws only the tile strips that newly enter the view, tracked by
 * lastTileX/lastTileY/lastRightTile/lastBottomTile, and then copies up to four ring pieces to the
 * screen. reset must run before render, because render draws through bufferGraphics.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles drawing the tile‑based map into an off‑screen buffer.  Only the
 * regions that scroll into view are redrawn.
 */
public class MapRenderer {
    public short mapId;
    public MapLoader mapData; // loader containing tiles and collision data
    public MapLoader npcData;
    public Image backBuffer;
    Graphics bufferGraphics;
    public int lastTileX;
    public int lastTileY;
    public int lastRightTile;
    public int lastBottomTile;
    public boolean needsFullRedraw;
    private final MainMenu game;

    public MapRenderer(MainMenu game) {
        this.game = game;
    }

    public void loadMap(short mapNum) {
        // Loads when no map data exists yet or the map number changes. The same map keeps its data.
        if (mapData == null || mapNum != mapId) {
            // Tile data comes from /map/N.ff and NPC data from /map/N.npc.
            mapData = new MapLoader(new StringBuffer().append("/map/").append(mapNum).append(".ff").toString(), new StringBuffer().append("/map/").append(mapNum).append(".npc").toString(), mapNum);
        }
        mapId = mapNum;
    }

    public void reset() {
        needsFullRedraw = true;
        backBuffer = null;
        // Map 0 leaves backBuffer null.
        if (mapId != 0) {
            backBuffer = Image.createImage(288, GameConfig.menuRowHeight);
            bufferGraphics = backBuffer.getGraphics();
        }
        // A hero on tile 0 counts as unplaced and is put on tile 142 facing direction 2.
        if (GameState.heroes[0].tileIndex == 0) {
            GameState.heroes[0].enterMap((short)142, (byte)2);
        }
        System.gc();
    }

    /**
     * Calculates the visible tile rectangle for the supplied camera position and
     * only repaints the newly revealed strips of map tiles.
     */
    public void render(int camX, int camY) {
        // With camX 100, columns 4..14 are visible (340/24 = 14), 11 columns that fit in the
        // 12-column ring.
        int tileStartX = camX / 24;
        int tileStartY = camY / 24;
        int tileEndX = (camX + 240) / 24;
        int tileEndY = (camY + GameConfig.screenHeight) / 24;
        if (needsFullRedraw) {
            needsFullRedraw = false;
            drawTileRange(tileStartX, tileStartY, tileEndX, tileEndY);
            lastTileX = tileStartX;
            lastTileY = tileStartY;
            lastRightTile = tileEndX;
            lastBottomTile = tileEndY;
        }
        if (tileStartX != lastTileX || tileEndX != lastRightTile) {
            // Only the columns beyond the previous range are drawn, and they overwrite the ring
            // slots of columns that scrolled off.
            if (tileEndX > lastRightTile) {
                drawTileRange(lastRightTile + 1, tileStartY, tileEndX, tileEndY);
            } else if (tileStartX < lastTileX) {
                drawTileRange(tileStartX, tileStartY, lastTileX - 1, tileEndY);
            }
            lastTileX = tileStartX;
            lastRightTile = tileEndX;
        }
        if (tileStartY != lastTileY || tileEndY != lastBottomTile) {
            if (tileEndY > lastBottomTile) {
                drawTileRange(tileStartX, lastBottomTile + 1, tileEndX, tileEndY);
            } else if (tileStartY < lastTileY) {
                drawTileRange(tileStartX, tileStartY, tileEndX, lastTileY - 1);
            }
            lastTileY = tileStartY;
            lastBottomTile = tileEndY;
        }
        // The view's edges expressed in ring coordinates.
        int srcX = camX % 288;
        int srcY = camY % GameConfig.menuRowHeight;
        int srcRight = (camX + 240) % 288;
        int srcBottom = (camY + GameConfig.screenHeight) % GameConfig.menuRowHeight;
        // When the right edge's ring coordinate exceeds the left's, the view does not wrap
        // horizontally. With camX 100, srcX is 100 and srcRight is 52, so it wraps: 188 px are
        // copied from x 100 to screen x 0, and 52 px from x 0 to screen x 188.
        if (srcRight > srcX) {
            if (srcBottom > srcY) {
                blitRegion(srcX, srcY, 240, GameConfig.screenHeight, 0, 0);
            } else {
                blitRegion(srcX, srcY, 240, GameConfig.screenHeight - srcBottom, 0, 0);
                blitRegion(srcX, 0, 240, srcBottom, 0, GameConfig.screenHeight - srcBottom);
            }
        } else if (srcBottom > srcY) {
            blitRegion(srcX, srcY, 240 - srcRight, GameConfig.screenHeight, 0, 0);
            blitRegion(0, srcY, srcRight, GameConfig.screenHeight, 240 - srcRight, 0);
        } else {
            blitRegion(srcX, srcY, 240 - srcRight, GameConfig.screenHeight - srcBottom, 0, 0);
            blitRegion(srcX, 0, 240 - srcRight, srcBottom, 0, GameConfig.screenHeight - srcBottom);
            blitRegion(0, srcY, srcRight, GameConfig.screenHeight - srcBottom, 240 - srcRight, 0);
            blitRegion(0, 0, srcRight, srcBottom, 240 - srcRight, GameConfig.screenHeight - srcBottom);
        }
    }

    public void drawTileRange(int startX, int startY, int endX, int endY) {
        int px = startX * 24 % 288;
        int rowPx = startY * 24 % GameConfig.menuRowHeight;
        for (int row = startY; row <= endY && row < mapData.tiles.length; row++) {
            int colPx = px;
            for (int col = startX; col <= endX && col < mapData.tiles[row].length; col++) {
                short tile = mapData.tiles[row][col];
                // Tile 255 is left undrawn, so that ring cell keeps its previous contents.
                if (tile != 255) {
                    bufferGraphics.drawImage(TileObject.compositeImages[tile], colPx, rowPx, 0);
                }
                colPx += 24;
                if (colPx >= 288) {
                    colPx -= 288;
                }
            }
            rowPx += 24;
            if (rowPx >= GameConfig.menuRowHeight) {
                rowPx -= GameConfig.menuRowHeight;
            }
        }
    }

    public void blitRegion(int srcX, int srcY, int width, int height, int dstX, int dstY) {
        // GameState.drawImage takes the destination before the size and the source, unlike this
        // method's parameter order.
        GameState.drawImage(backBuffer, dstX, dstY, width, height, srcX, srcY);
    }
}
