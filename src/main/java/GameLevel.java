/*
 * Holds one level's tile map, collision grid, layered background and spawn list, all chosen by the
 * static levelId. loadLevel opens the map resource for levelId's group and builds the TileMap only
 * while tileMap is null, then always reloads collisionData and this level's row of layer tile
 * indices. loadSpawns refills the shared GameConfig.entities list from the spawn table. Each
 * frame, followTarget moves scrollX and scrollY toward a target and clamps them to the map size
 * taken from collisionData, and render paints a fill, three scrolled layers and any shake that
 * reset started. loadLevel must run before render or followTarget.
 */
import javax.microedition.lcdui.Graphics;

import game.engine.res.DataLoader;
import game.engine.res.TileMap;

public class GameLevel
{
    public TileMap tileMap;

    int unusedCounter;
    int unusedIndex;
    /**
     * Added, with cameraOffsetY, to the origin of every layer drawn in render.
     */
    public static int cameraOffsetX = 1048;
    public static int cameraOffsetY = 1048;
    public boolean flagLong = false;
    /**
     * Copy of this level's levelTileIds row; entries 0, 3, 6 and 9 are the tile ids drawn by the
     * bottom, middle, top and foreground layer methods.
     */
    private int[] tileIndices;
    /**
     * running and frame drive the shake: reset sets running, and updateShake counts frame up and
     * clears running.
     */
    public boolean running = false;
    public int frame = 0;
    public static boolean flagElse = false;
    
    /**
     * Records the spawnMode of the latest spawnObject call.
     */
    public static byte lastType = -1;
    
    private final byte spriteSize;
    /**
     * Horizontal screen position at which followTarget keeps its target; with a screenWidth of 240
     * it is (240 - 40) / 2 = 100.
     */
    private final int centerOffset;
    private final byte baseLayer;
    private final byte animDelay;
    private final byte shadowSize;
    
    private byte unusedByte;
    
    /**
     * Added only to the top layer's draw position, so the parallax layers do not shake.
     */
    static int shakeX;
    static int shakeY;
    
    /**
     * While true, followTarget leaves scrollX alone; checkScroll sets and clears it.
     */
    static boolean offscreen = false;
    
    // Per level: groups of five shorts (tile x, tile y, direction, type, unused value)
    private short[][] spawnTable;
    private short[] currentSpawns;
    
    public final byte tileWidth;
    public final byte tileHeight;
    
    public static byte levelId = 0;
    public short scrollX;
    public short scrollY;
    
    /**
     * Indexed by levelId; only entries 0, 3, 6 and 9 of a row are read, by the layer drawing
     * methods.
     */
    private int[][] levelTileIds;
    /**
     * Row count is the map height in tiles and the first row's length its width, which is what the
     * followTarget clamp relies on.
     */
    public byte[][] collisionData;
    
    /**
     * Constant 16, matching tileWidth and the 16-pixel tile size used in getMapWidth and the spawn
     * position maths.
     */
    public byte getTileWidth()
    {
        return 16;
    }
    
    public byte getTileHeight()
    {
        return 16;
    }
    
    public short getScrollX()
    {
        return scrollX;
    }
    
    public short getScrollY()
    {
        return scrollY;
    }
    
    public GameLevel()
    {
        spriteSize = 40;
        centerOffset = (GameConfig.screenWidth - 40) / 2;
        baseLayer = 0;
        animDelay = 12;
        shadowSize = 8;
        // Indexed by levelId; an empty row means no spawns, and every row's length must be a
        // multiple of five because loadSpawns reads five values per entity.
        spawnTable = new short[][] {
            { 0x1E, 0x10, 6, 10, 0, 0x23, 0x10, 7, 10, 0, 0x28, 0x10,
              7, 10,    0 },
            {                                                                   },
            {                                                                   },
            {                                                                   },
            {                                                                   },
            { 0xB, 0xD, 6, 10, 0, 0x1E, 0xD, 6, 10, 0, 0x32, 0xD, 6,
              10,       0, 4, 0x12, 6, 10, 0, 6, 0x12, 6, 10, 0    },
            { -50, -50, 5, 12, 0, 6, 0x12, 5, 10, 0, 10, 0x12, 5,
              10,  0, 15, 0x12, 5, 10, 0                            },
            {      10, 0x15, 5, 0x21,  0, 2, 0x15, 5,       0x25,  0,
             0x11, 0x15, 5,      0x25,  0                           },
            { 18, 15, 1, 10, 0, 25, 15, 1, 10, 0 },
            { 8, 15, 2, 10, 0, 15, 15, 2, 10, 0, 22, 15, 2, 10, 0,
              29, 15, 2, 10, 0, 35, 15, 2, 10, 0, 40, 15, 2, 10, 0,
              40, 15, 2, 10, 0, 48, 15, 2, 10, 0, 60, 15, 2, 10, 0,
              64, 15, 2, 10, 0, 66, 15, 2, 10, 0, 72, 15, 2, 10, 0,
              75, 15, 2, 10, 0, 80, 15, 2, 10, 0, 85, 15, 2, 10, 0,
              88, 15, 2, 10, 0, 92, 15, 2, 10, 0, 92, 15, 1, 10, 0 },
            { 10, 15, 3, 10, 0, 8, 15, 3, 10, 0, 18, 15, 3, 10, 0,
              35, 15, 3, 10, 0, 22, 15, 3, 10, 0, 26, 15, 3, 10, 0,
              31, 15, 3, 10, 0, 60, 15, 4, 10, 0, 68, 15, 3, 10, 0,
              76, 15, 4, 10, 0, 80, 15, 4, 10, 0, 85, 15, 4, 10, 0,
              95, 15, 3, 10, 0, 9, 15, 5, 10, 0 },
            { -50, -50, 5, 10, 0 },
            { 2, 15, 7, 10, 0, 4, 15, 6, 10, 0, 10, 15, 6, 10, 0,
              14, 15, 7, 10, 0, 15, 15, 6, 10, 0, 17, 15, 5, 10, 0,
              22, 15, 5, 10, 0, 20, 15, 5, 10, 0, 32, 15, 5, 10, 0,
              36, 15, 6, 10, 0, 40, 15, 6, 10, 0, 47, 15, 5, 10, 0,
              65, 15, 6, 10, 0, 71, 15, 7, 10, 0 },
            { 5, 15, 6, 10, 0, 9, 15, 6, 10, 0, 20, 15, 6, 10, 0,
              30, 15, 7, 10, 0, 38, 15, 7, 10, 0, 48, 15, 7, 10, 0,
              51, 15, 7, 10, 0, 60, 15, 7, 10, 0, 64, 15, 8, 10, 0,
              68, 15, 8, 10, 0, 70, 15, 9, 10, 0, 73, 15, 9, 10, 0 },
            { -50, -50, 7, 12, 0 } };
        currentSpawns = new short[0];
        
        tileWidth = 16;
        tileHeight = 16;
        levelTileIds = new int[][] {
            { 0 , 1 , 1 , 1 , 1 , 1 , 2 , 6 , 4 , 3 , 4 , 1 },
            { 4 , 1 , 1 , 5 , 1 , 1 , 6 , 4 , 4 , 7 , 4 , 1 },
            { 8 , 1 , 1 , 9 , 1 , 1 , 10, 4 , 2 , 11, 1 , 1 },
            { 12, 1 , 1 , 13, 1 , 1 , 14, 4 , 2 , 15, 1 , 1 , 16, 1 , 1 },
            { 0 , 1 , 1 , 1 , 1 , 1 , 2 , 1 , 1 , 3 , 3 , 1 },
            { -1, 1 , 1 , -1, 1 , 1 , 0 , 1 , 1 , -1, 1 , 1 },
            { -1, 1 , 1 , -1, 1 , 1 , 1 , 1 , 1 , -1, 1 , 1 },
            { -1, 1 , 1 , -1, 1 , 1 , 0 , 4 , 1 , -1, 1 , 1 },
            { -1, 1 , 1 , -1, 8 , 1 , 0 , 1 , 1 , -1, 1 , 1 },
            { -1, 1 , 1 , -1, 8 , 1 , 1 , 8 , 1 , -1, 1 , 1 },
            { -1, 1 , 1 , -1, 8 , 1 , 2 , 8 , 1 , -1, 1 , 1 },
            { -1, 1 , 1 , -1, 1 , 1 , 0 , 4 , 4 , -1, 1 , 1 },
            { 0 , 1 , 1 , -1, 1 , 1 , 1 , 1 , 1 , -1, 1 , 1 },
            { 0 , 1 , 1 , -1, 1 , 1 , 2 , 1 , 1 , -1, 1 , 1 },
            { 0 , 1 , 1 , -1, 1 , 1 , 3 , 1 , 1 , -1, 1 , 1 } };
        
        // Stays empty until loadCrashData runs, so getMapWidth, which reads collisionData[0],
        // needs loadLevel first.
        collisionData = new byte[0][];
    }
    
    /**
     * Dropping tileMap makes the next loadLevel build a new TileMap from the current level's map
     * resource.
     */
    public void unloadTiles(DataLoader dataLoader)
    {
        tileMap = null;
    }
    
    public void release()
    {
        tileMap = null;
        tileIndices = null;
    }
    
    public void loadLevel(DataLoader dataLoader)
    {
        try
        {
            // Levels share map resources in groups: 0 to 4, 5 and 6, 7, 8 to 10, 11, and 12 to 14.
            switch (levelId)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                dataLoader.open("/map0");
                // An existing TileMap is kept, so moving to a level in another group draws the old
                // tiles unless unloadTiles or release cleared tileMap first.
                if (tileMap == null)
                {
                    tileMap = new TileMap(dataLoader, 0);
                    tileMap.setData(dataLoader.readData(6));
                }
                dataLoader.close();
                break;
                
            case 5:
            case 6:
                dataLoader.open("/map2");
                if (tileMap == null)
                {
                    tileMap = new TileMap(dataLoader, 0);
                    tileMap.setData(dataLoader.readData(6));
                }
                dataLoader.close();
                break;
                
            case 7:
                dataLoader.open("/map3");
                if (tileMap == null)
                {
                    tileMap = new TileMap(dataLoader, 0);
                    tileMap.setData(dataLoader.readData(6));
                }
                dataLoader.close();
                break;
                
            case 8:
            case 9:
            case 10:
                dataLoader.open("/map4");
                if (tileMap == null)
                {
                    tileMap = new TileMap(dataLoader, 0);
                    tileMap.setData(dataLoader.readData(6));
                }
                dataLoader.close();
                break;
                
            case 11:
                dataLoader.open("/map5");
                if (tileMap == null)
                {
                    tileMap = new TileMap(dataLoader, 0);
                    tileMap.setData(dataLoader.readData(6));
                }
                dataLoader.close();
                break;
                
            case 12:
            case 13:
            case 14:
                dataLoader.open("/map6");
                if (tileMap == null)
                {
                    tileMap = new TileMap(dataLoader, 0);
                    tileMap.setData(dataLoader.readData(6));
                }
                dataLoader.close();
                break;
            }
            // Collision data and layer indices are reloaded on every call, even when the TileMap
            // was kept.
            loadCrashData(dataLoader);
            // A copy is taken so nothing done to tileIndices can change the shared levelTileIds
            // table.
            tileIndices = new int[levelTileIds[levelId].length];
            System.arraycopy(levelTileIds[levelId], 0, tileIndices, 0,
                             levelTileIds[levelId].length);
        }
        catch (Exception exception)
        {
            // Any exception from opening or reading the resources, or from a levelId outside the
            // tables, is logged together with levelId, and the fields that were already set stay
            // as they are.
            Draw.logError((new StringBuffer()).append("\u5BFC")
                              .append("\u5165\u5730")
                              .append("\u56FE\u56FE\u7247")
                              .append("\u65F6\u51FA")
                              .append("\u9519\u5173")
                              .append("\u5361\uFF1A")
                              .append(levelId)
                              .toString());
            exception.printStackTrace();
        }
    }
    
    private void loadCrashData(DataLoader dataLoader)
    {
        // Cleared first so that, if opening or reading throws, no grid from the previous level
        // remains.
        collisionData = (byte[][])null;
        dataLoader.open("/crashData");
        collisionData = dataLoader.readByteTable(levelId);
        dataLoader.close();
    }
    
    /**
     * A call while a shake is running does not restart it; a new shake always begins at frame 0.
     */
    public void reset()
    {
        if (running)
        {
            return;
        }
        else
        {
            running = true;
            frame = 0;
            return;
        }
    }
    
    // Steps through a short screen shake sequence, ending after five frames
    private void updateShake()
    {
        // Because updateShake runs after drawing, a shake started at frame 0 shows offsets (-4,2),
        // (0,-2), (-2,2) and (0,-2) on the next four renders, then the fifth call zeroes them and
        // stops.
        if (frame % 5 == 0)
        {
            shakeX = -4;
            shakeY = 2;
        }
        else if (frame % 5 == 1)
        {
            shakeX = 0;
            shakeY = -2;
        }
        else if (frame % 5 == 2)
        {
            shakeX = -2;
            shakeY = 2;
        }
        else if (frame % 5 == 3)
        {
            shakeX = 0;
            shakeY = -2;
        }
        else
        {
            running = false;
            shakeX = 0;
            shakeY = 0;
        }
        frame++;
    }
    
    public void render(Graphics graphics)
    {
        // The fill is chosen by levelId; any level not listed gets the default fill with 0.
        switch (levelId)
        {
        case 0:
        case 7:
            Draw.fillRect(13499129, 0, 0, GameConfig.screenWidth,
                             GameConfig.screenHeight, graphics);
            break;
        case 5:
        case 6:
            Draw.fillRect(4936258, 0, 0, GameConfig.screenWidth,
                             GameConfig.screenHeight, graphics);
            break;
        case 11:
            Draw.fillRect(7697999, 0, 0, GameConfig.screenWidth,
                             GameConfig.screenHeight, graphics);
            break;
        default:
            Draw.fillRect(0, 0, 0, GameConfig.screenWidth,
                             GameConfig.screenHeight, graphics);
            break;
        }
        
        // Parallax: the bottom layer scrolls at a third and the middle at half of scrollX, and
        // only the top layer also gets the shake; with scrollX 300 the x origins are 948, 898 and
        // 748 before shake.
        drawBottomLayer(graphics, -scrollX / 3 + cameraOffsetX,
            (-scrollY)+cameraOffsetY);
        
        drawMiddleLayer(graphics, -scrollX / 2 + cameraOffsetX,
            (-scrollY)+cameraOffsetY);
        
        drawTopLayer(graphics, (-scrollX) + shakeX + cameraOffsetX,
            (-scrollY) + shakeY+cameraOffsetY);
        
        // The shake is stepped after drawing, so its new offsets appear on the following frame.
        if (running)
        {
            updateShake();
        }
    }
    
    private void drawBottomLayer(Graphics graphics, int x, int y)
    {
        drawLayerAt(graphics, x, y, 0);
    }
    
    private void drawMiddleLayer(Graphics graphics, int x, int y)
    {
        drawLayerAt(graphics, x, y, 3);
    }
    
    private void drawTopLayer(Graphics graphics, int x, int y)
    {
        drawLayerAt(graphics, x, y, 6);
    }
    
    private void drawForegroundLayer(Graphics graphics, int x, int y)
    {
        drawLayerAt(graphics, x, y, 9);
    }
    
    // A tile index of -1 means the layer is empty for this level
    private void drawLayerAt(Graphics graphics, int x, int y, int layer)
    {
        // tileIndices is null until loadLevel has run, so drawing earlier throws.
        if (tileIndices[layer] != -1)
        {
            tileMap.drawTile(x, y, tileIndices[layer], 0, 0, graphics);
        }
    }
    
    /**
     * Sets offscreen when scrollX is at or past either bound, and clears it when the player's posX
     * lies within the bounds pulled in by 20 and shifted by half a screen; with bounds 0 and 400
     * and a screenWidth of 240 that is posX 140 to 500. The clear runs second, so it wins if both
     * apply.
     */
    protected void checkScroll(int minScroll, int maxScroll)
    {
        if (scrollX >= maxScroll || scrollX <= minScroll)
        {
            offscreen = true;
        }
        if (GameConfig.player.posX <= maxScroll - 20 + GameConfig.screenWidth / 2
                && GameConfig.player.posX >= minScroll + 20 + GameConfig.screenWidth / 2)
        {
            offscreen = false;
        }
    }
    
    /**
     * Horizontally the target is held centerOffset from the left edge when clampBounds is true, or
     * centerOffset from the right edge otherwise; beyond a 10-pixel band the scroll steps by 8 or
     * 12, inside it snaps. With centerOffset 100, target 500, scrollX 380 and clampBounds true,
     * 380 + 100 - 500 = -20 moves scrollX to 392, then -8 snaps it to 400.
     */
    protected final void followTarget(int targetX, int targetY, boolean clampBounds)
    {
        if (!offscreen)
        {
            if (!clampBounds)
            {
                if (scrollX + GameConfig.screenWidth
                          - centerOffset - targetX   > 10)
                {
                    scrollX -= 12;
                }
                else if (scrollX + GameConfig.screenWidth
                          - centerOffset - targetX < -10)
                {
                    scrollX += 8;
                }
                else
                {
                    scrollX = (short) (targetX
                                          - GameConfig.screenWidth  + centerOffset);
                }
            }
            else if (
                     scrollX + centerOffset - targetX > 10)
            {
                scrollX -= 8;
            }
            else if (scrollX + centerOffset
                         - targetX <  -10)
            {
                scrollX += 12;
            }
            else
            {
                scrollX = (short) (targetX - centerOffset);
            }
        }
        // Vertically the target is held at half the screen height, stepping by 16 outside the
        // 10-pixel band.
        if (scrollY + (GameConfig.screenHeight >>> 1) + 0 - targetY > 10)
        {
            scrollY -= 16;
        }
        else if (scrollY + (GameConfig.screenHeight >>> 1) + 0 - targetY < -10)
        {
            scrollY += 16;
        }
        else
        {
            scrollY = (short) (targetY - (GameConfig.screenHeight >>> 1) - 0);
        }
        // Clamps scroll to the range 0 to map size minus screen size; with mapWidth 1600,
        // screenWidth 240 and scrollX 1500 this gives min(1600, 1740) - 240 = 1360. A map narrower
        // than the screen leaves a negative scroll, since the upper clamp runs last.
        scrollX = (short)Math.max(0, scrollX);
        scrollX = (short)(Math.min(getMapWidth(), scrollX + GameConfig.screenWidth)
                           - GameConfig.screenWidth);
        scrollY = (short)Math.max(0, scrollY);
        scrollY = (short)(Math.min(getMapHeight(), scrollY + GameConfig.screenHeight)
                           - GameConfig.screenHeight);
    }
    
    public short getMapWidth()
    {
        // Column count times 16 pixels; the short cast wraps for maps wider than 2047 tiles.
        return (short)(collisionData[0].length * 16);
    }
    
    public short getMapHeight()
    {
        return (short)(collisionData.length * 16);
    }
    
    public void loadSpawns(DataLoader dataLoader)
    {
        // Every entity already in the shared list is removed, including ones added by spawnObject.
        GameConfig.entities.removeAllElements();
        flagElse = false;
        currentSpawns = new short[spawnTable[levelId].length];
        System.arraycopy(spawnTable[levelId], 0, currentSpawns,
            0, spawnTable[levelId].length);
        int count = currentSpawns.length;
        int index = 0;
        // The loop ends once index reaches count, so an empty row adds no entities.
        do
        {
            if (index >= count)
            {
                break;
            }
            short tileX = currentSpawns[index++];
            short tileY = currentSpawns[index++];
            short direction = currentSpawns[index++];
            short type = currentSpawns[index++];
            short extra = currentSpawns[index++];
            
            Entity entity = new Entity();
            // Tile coordinates become pixels: x at the tile's centre, y 19 below its top; tile
            // (30, 16) gives (488, 275).
            entity.setX((short)(tileX * 16 + 8));
            entity.setY((short)(tileY * 16 + 19));
            entity.setType((byte)type);
            // The sprite argument comes from the row length: a 15-value row gives (15 - 1) / 3 =
            // 4.
            entity.setSprite((byte)((count - 1) / 3),
                              entity.getFrame(), dataLoader);
            entity.direction = (byte)direction;
            entity.init();
            
            // Each entity is built and initialised, but on level 9 type 7 is added only when
            // progress[9] is 2, and on level 10 type 18 only when progress[17] is 2.
            if ((levelId != 9 || type != 7 || GameConfig.progress[9] == 2)
                    && (levelId != 10 || type != 18 || GameConfig.progress[17] == 2))
            {
                GameConfig.entities.addElement(entity);
            }
        }
        while (true);
    }
    
    /**
     * Adds one entity to the shared list without clearing it; on levels 5 and 6 type 11 always
     * gets direction 3, whatever was passed.
     */
    public void spawnObject(int tileX, int tileY, int type, int direction, byte spawnMode)
    {
        if (levelId >= 5 && levelId < 7 && type == 11)
        {
            direction = 3;
        }
        
        // Each call creates its own DataLoader for the sprite setup.
        DataLoader dataLoader = new DataLoader();
        
        Entity entity = new Entity();
        // Modes 0 and 10 take pixel coordinates, the others tile coordinates
        if (spawnMode != 0 && spawnMode != 10)
        {
            entity.setX((short)(tileX * 16 + 8));
            entity.setY((short)(tileY * 16 + 19));
        }
        else
        {
            entity.setX((short)tileX);
            entity.setY((short)tileY);
        }
        entity.setType((byte)type);
        entity.setSprite((byte)0, entity.getFrame(), dataLoader);
        entity.direction = (byte)direction;
        lastType = spawnMode;
        entity.init();
        GameConfig.entities.addElement(entity);
    }
}
