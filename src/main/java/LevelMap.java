/*
 * Loads and draws one level's map and places its objects. loadLevel reads a cloud layer once, then
 * a map layer chosen by levelIndex, then that level's collision grid and a copy of its frame
 * triples. paint and paintOverlay stack parallax layers, each placed from cameraX/cameraY plus the
 * base offsets. moveCamera eases the camera toward a target and clamps it to the map size taken
 * from collisionMap, so loadLevel must run before painting or moving the camera. loadObjects turns
 * the level's five-value records into Entity objects in GameScreen.sprites. The static
 * scrollDx/scrollDy shake offsets from advanceShake are added to every front layer.
 */
import engine.core.res.ResourceLoader;
import engine.core.res.SpriteSheet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelMap {
    /**
     * Only filled for level 7, by loadLevel, and tiled across the screen by paintBackdrop.
     */
    private Image backdrop;
    public SpriteSheet mapLayer;
    public SpriteSheet cloudLayer;
    int layerOffsetA;
    int unused;
    /**
     * Added to the position of every layer passed to paintFrame, together with the negated camera.
     */
    private static int baseOffsetX = 1048;
    private static int baseOffsetY = 1048;
    /**
     * Per-layer frame counters, each incremented once per draw and divided by the frame delay in
     * paintFrame. tileOffset is shared by paintMidLayer and paintTreeLayer, so on level 3 it
     * advances twice per frame.
     */
    private int cloudOffset;
    private int farOffset;
    private int nearOffset;
    private int tileOffset;
    public boolean dirty = false;
    /**
     * Copy of frameTable[levelIndex]; record bases 0, 3, 6, 9 and 12 belong to the sky, far, near,
     * mid and tree layers. Only row 3 has the fifth triple that paintTreeLayer reads, and only
     * level 3 calls paintTreeLayer.
     */
    private int[] activeFrames;
    public boolean shaking = false;
    /**
     * Counts advanceShake steps; startShake resets it to 0.
     */
    public int shakeTick = 0;
    /**
     * Horizontal cloud drift in pixels, kept between -spacing and 0 by paintClouds.
     */
    private int scrollTick;
    public static boolean nextWalkerFast;
    public static byte spawnPose;
    private final byte cornerSize = 40;
    /**
     * Screen x that moveCamera keeps the target at. For example, a screenWidth of 240 gives (240 -
     * 40) / 2 = 100.
     */
    private final int halfWidthMargin = (GameScreen.screenWidth - cornerSize) / 2;
    /**
     * Extra vertical offset of the camera target below screen centre; final, so the constructor
     * must assign it.
     */
    private final byte marginY;
    private final byte spawnLimit = 12;
    private final byte spawnGap = 8;
    byte mode;
    /**
     * Shake offsets set by advanceShake; static, so every map shares them.
     */
    static int scrollDx;
    static int scrollDy;
    /**
     * While true, moveCamera leaves cameraX alone; checkCameraBounds sets and clears it.
     */
    static boolean cameraLocked;

    // Per level: records of five values (column, row, variant, type, extra)
    private short[][] objectTable = {
            { 12, 6, 1, 3, 0, 36, 14, 1, 0, 0 },
            { 9, 14, 5, 10, 0, 22, 6, 1, 3, 0 },
            { 8, 17, 1, 1, 0, 14, 17, 1, 1, 0, 20, 16, 1, 1, 0 },
            { 20, 16, 1, 1, 0, 25, 12, 5, 10, 0 },
            { 8, 18, 5, 10, 0, 12, 18, 5, 10, 0, -50, -50, 5, 11, 0, -50, -50, 5, 2, 0 },
            { 11, 13, 1, 4, 0, 35, 12, 1, 4, 0, 55, 13, 1, 4, 0, 10, 18, 5, 10, 0, 15, 18, 5, 11, 0 },
            { -50, -50, 5, 30, 0, -50, -50, 5, 12, 0, -50, -50, 5, 13, 0, -50, -50, 5, 14, 0, 10, 18, 5, 10, 0, 15, 18, 5, 11, 0, 22, 18, 5, 10, 0 },
            { 28, 5, 5, 31, 0, 14, 19, 5, 32, 0, 22, 19, 5, 33, 0, 29, 19, 5, 34, 0, 35, 19, 5, 35, 0, 42, 19, 5, 36, 0, 4, 17, 5, 37, 0, 51, 17, 5, 37, 0, 52, 15, 5, 6, 0, 52, 10, 5, 6, 0 },
            { 18, 15, 1, 15, 0, 25, 15, 1, 16, 0 },
            { 8, 15, 2, 15, 0, 15, 15, 2, 15, 0, 22, 15, 2, 16, 0, 29, 15, 2, 16, 0, 35, 15, 2, 15, 0, 40, 15, 2, 16, 0, 40, 15, 2, 15, 0, 48, 15, 2, 16, 0, 60, 15, 2, 16, 0, 64, 15, 2, 16, 0, 66, 15, 2, 15, 0, 72, 15, 2, 16, 0, 75, 15, 2, 15, 0, 82, 15, 2, 15, 0, 85, 15, 2, 15, 0, 88, 15, 2, 16, 0, 92, 15, 2, 15, 0, 92, 15, 1, 7, 0 },
            { 10, 15, 3, 15, 0, 8, 15, 3, 16, 0, 18, 15, 3, 16, 0, 35, 15, 3, 16, 0, 22, 15, 3, 15, 0, 26, 15, 3, 15, 0, 31, 15, 3, 15, 0, 60, 15, 4, 16, 0, 68, 15, 3, 16, 0, 76, 15, 4, 16, 0, 80, 15, 4, 15, 0, 85, 15, 4, 15, 0, 95, 15, 3, 15, 0, 100, 15, 5, 18, 0 },
            { -50, -50, 5, 10, 0, -50, -50, 5, 11, 0, -50, -50, 5, 15, 0, -50, -50, 5, 16, 0, -50, -50, 5, 17, 0 },
            { 17, 15, 5, 17, 0, 22, 15, 5, 17, 0, 20, 15, 5, 11, 0, 32, 15, 5, 17, 0, 36, 15, 6, 11, 0, 40, 15, 6, 17, 0, 47, 15, 5, 17, 0, 65, 15, 6, 17, 0, 71, 15, 7, 17, 0, 75, 15, 7, 11, 0, 77, 15, 6, 17, 0, 96, 15, 6, 17, 0, 98, 15, 7, 11, 0, 105, 15, 6, 17, 0 },
            { 5, 15, 6, 17, 0, 9, 15, 6, 17, 0, 20, 15, 6, 11, 0, 30, 15, 7, 17, 0, 38, 15, 7, 17, 0, 48, 15, 7, 17, 0, 51, 15, 7, 11, 0, 60, 15, 7, 17, 0, 64, 15, 8, 15, 0, 68, 15, 8, 17, 0, 78, 15, 7, 17, 0, 80, 15, 6, 11, 0, 90, 15, 7, 17, 0, 94, 15, 8, 11, 0, 97, 15, 8, 15, 0, 105, 15, 8, 17, 0 },
            { -50, -50, 7, 19, 0, 7, 15, 7, 17, 0, 18, 15, 7, 17, 0, 23, 15, 8, 11, 0, 26, 15, 8, 17, 0, 28, 15, 8, 17, 0, 60, 15, 8, 17, 0, 61, 15, 9, 17, 0, 64, 15, 9, 17, 0, 66, 15, 9, 11, 0, 78, 15, 9, 15, 0, 90, 15, 9, 15, 0, 95, 15, 10, 17, 0, 98, 15, 10, 11, 0, 102, 15, 10, 17, 0 }
    };

    /**
     * Working copy of the current level's object records, read five values at a time by
     * loadObjects.
     */
    private short[] activeRecords = new short[0];
    public final byte tileWidth = 16;
    public final byte tileHeight = 16;
    /**
     * Indexes the rows of objectTable and frameTable and picks the collision grid, so it must stay
     * within 0..14.
     */
    public byte levelIndex = 0;
    /**
     * Left edge of the view in map pixels, clamped by moveCamera so the view stays inside the map.
     */
    public short cameraX;
    public short cameraY;
    // Per level: triples of (frame set, frame count, frame delay) for each layer
    private int[][] frameTable = {
            { 0, 1, 1, 1, 1, 1, 2, 6, 4, 3, 4, 1 },
            { 4, 1, 1, 5, 1, 1, 6, 4, 4, 7, 4, 1 },
            { 8, 1, 1, 9, 1, 1, 10, 4, 2, 11, 1, 1 },
            { 12, 1, 1, 13, 1, 1, 14, 4, 2, 15, 1, 1, 16, 1, 1 },
            { 0, 1, 1, 1, 1, 1, 2, 1, 1, 3, 3, 1 },
            { -1, 1, 1, -1, 1, 1, 0, 1, 1, -1, 1, 1 },
            { -1, 1, 1, -1, 1, 1, 1, 1, 1, -1, 1, 1 },
            { -1, 1, 1, -1, 1, 1, 0, 4, 1, -1, 1, 1 },
            { 0, 1, 1, 1, 8, 1, 2, 1, 1, 3, 1, 1 },
            { 4, 1, 1, 5, 8, 1, 6, 8, 1, 7, 1, 1 },
            { 8, 1, 1, 9, 8, 1, 10, 8, 1, 11, 1, 1 },
            { -1, 1, 1, -1, 1, 1, 0, 4, 4, -1, 1, 1 },
            { 0, 1, 1, 1, 1, 1, 2, 1, 1, -1, 1, 1 },
            { 3, 1, 1, 1, 1, 1, 4, 1, 1, -1, 1, 1 },
            { 0, 1, 1, 1, 1, 1, 5, 1, 1, -1, 1, 1 }
    };

    /**
     * Rows by columns. The map width comes from row 0, so getMapWidth and paintTiles throw on this
     * empty grid until loadLevel has run.
     */
    public byte[][] collisionMap = new byte[0][];

    /**
     * Equal to tileWidth and to the 16-pixel cell that every position calculation in this class
     * uses.
     */
    public byte getBlockSize() {
        return 16;
    }

    public byte getBlockHeight() {
        return 16;
    }

    public short getCameraX() {
        return cameraX;
    }

    public short getCameraY() {
        return cameraY;
    }

    public short getOffsetX() {
        return getCameraX();
    }

    public short getOffsetY() {
        return getCameraY();
    }

    public short getScrollX() {
        return getCameraX();
    }

    public short getScrollY() {
        return getCameraY();
    }

    public short viewX() {
        return getCameraX();
    }

    public short viewY() {
        return getCameraY();
    }

    public byte getTileWidth() {
        return getBlockSize();
    }

    public byte getTileHeight() {
        return getBlockHeight();
    }

    public short getWorldWidth() {
        return getMapWidth();
    }

    public LevelMap() {
        marginY = 0;
    }

    /**
     * Drops only the map layer and the backdrop. The cloud layer, collision grid and frames stay,
     * and the next loadLevel reloads the map layer because it is null.
     */
    public void releaseLayers(ResourceLoader loader) {
        mapLayer = null;
        backdrop = null;
    }

    /**
     * After this call, paint and getMapWidth fail until loadLevel runs again, because activeFrames
     * and collisionMap are null.
     */
    public void releaseAll() {
        mapLayer = null;
        backdrop = null;
        cloudLayer = null;
        activeFrames = null;
        collisionMap = (byte[][])null;
    }

    /**
     * Each map branch opens its resource but builds a layer only when mapLayer is null, so an
     * existing layer is kept across levels unless releaseLayers or releaseAll cleared it first.
     */
    public void loadLevel(ResourceLoader loader) {
        try {
            // The cloud layer is loaded once and reused by every level.
            if (cloudLayer == null) {
                loader.open("/clouds");
                cloudLayer = new SpriteSheet(loader, 0);
                cloudLayer.setImage(loader.readImage(6));
                loader.close();
            }
            switch (levelIndex) {
                case 0:
                case 1:
                case 2:
                case 3:
                    loader.open("/map0");
                    if (mapLayer == null) {
                        mapLayer = new SpriteSheet(loader, 0);
                        mapLayer.setImage(loader.readImage(6));
                    }
                    loader.close();
                case 4:
                    loader.open("/map1");
                    if (mapLayer == null) {
                        mapLayer = new SpriteSheet(loader, 0);
                        mapLayer.setImage(loader.readImage(6));
                    }
                    loader.close();
                    break;
                case 5:
                case 6:
                    loader.open("/map2");
                    if (mapLayer == null) {
                        mapLayer = new SpriteSheet(loader, 0);
                        mapLayer.setImage(loader.readImage(6));
                    }
                    loader.close();
                    break;
                case 7:
                    loader.open("/map3");
                    if (mapLayer == null) {
                        mapLayer = new SpriteSheet(loader, 0);
                        mapLayer.setImage(loader.readImage(6));
                    }
                    // Level 7 reads its backdrop from the same open resource, before close.
                    if (backdrop == null) {
                        backdrop = loader.readImage(7);
                    }
                    loader.close();
                    break;
                case 8:
                case 9:
                case 10:
                    loader.open("/map4");
                    if (mapLayer == null) {
                        mapLayer = new SpriteSheet(loader, 0);
                        mapLayer.setImage(loader.readImage(6));
                    }
                    loader.close();
                    break;
                case 11:
                    loader.open("/map5");
                    if (mapLayer == null) {
                        mapLayer = new SpriteSheet(loader, 0);
                        mapLayer.setImage(loader.readImage(6));
                    }
                    loader.close();
                    break;
                case 12:
                case 13:
                case 14:
                    loader.open("/map6");
                    if (mapLayer == null) {
                        mapLayer = new SpriteSheet(loader, 0);
                        mapLayer.setImage(loader.readImage(6));
                    }
                    loader.close();
            }
            // The collision grid and the frame copy are set after the layers. arraycopy gives a
            // separate array, so frameTable itself is never changed through activeFrames.
            loadCollisionMap(loader);
            activeFrames = new int[frameTable[levelIndex].length];
            System.arraycopy(frameTable[levelIndex], 0, activeFrames, 0, frameTable[levelIndex].length);
        } catch (Exception e) {
            GameUtils.logMessage("导入地图图片时出错关卡：" + levelIndex);
            e.printStackTrace();
        }
    }

    /**
     * Clears the old grid before reading the grid for levelIndex from the collision resource.
     */
    private void loadCollisionMap(ResourceLoader loader) {
        collisionMap = (byte[][])null;
        loader.open("/crashData");
        collisionMap = loader.readMap(levelIndex);
        loader.close();
    }

    /**
     * Ignored while a shake is running, so repeated calls do not restart it.
     */
    public void startShake() {
        if (shaking) {
            return;
        }
        shaking = true;
        shakeTick = 0;
    }

    /**
     * Called once per paint while shaking. Successive calls give offsets (-4,2), (0,-2), (-2,2),
     * (0,-2), then (0,0), which ends the shake, so one shake lasts five frames.
     */
    public void advanceShake() {
        switch (shakeTick % 5) {
            case 0:
                scrollDx = -4;
                scrollDy = 2;
                break;
            case 1:
                scrollDx = 0;
                scrollDy = -2;
                break;
            case 2:
                scrollDx = -2;
                scrollDy = 2;
                break;
            case 3:
                scrollDx = 0;
                scrollDy = -2;
                break;
            default:
                shaking = false;
                scrollDx = 0;
                scrollDy = 0;
        }
        shakeTick++;
    }

    /**
     * Runs only when tickCount is a multiple of tick, so a tick of 0 divides by zero. For example,
     * with tick 100 it fires on ticks 100, 200 and so on. In 90 of 100 cases it adds one effect
     * within half a screen of the player; otherwise it adds two, one on each side at least 10 px
     * away. Each x is clamped to [40, mapWidth - 40], and y is drawn from 175..195.
     */
    public void spawnNearPlayer(int tick) {
        if (GameScreen.tickCount % tick == 0) {
            if (GameUtils.randomRange(0, 100) < 90) {
                int spawnX = GameUtils.randomRange(GameScreen.player.worldX - GameScreen.screenWidth / 2, GameScreen.player.worldX + GameScreen.screenWidth / 2);
                int spawnY = GameUtils.randomRange(175, 195);
                if (spawnX < 40) {
                    spawnX = 40;
                } else if (spawnX > getMapWidth() - 40) {
                    spawnX = getMapWidth() - 40;
                }
                GameScreen.player.spawnEffectAt(spawnX, spawnY, (byte) 0, (byte) 10);
            } else {
                int spawnX = GameUtils.randomRange(GameScreen.player.worldX - GameScreen.screenWidth / 2, GameScreen.player.worldX - 10);
                int spawnY = GameUtils.randomRange(175, 195);
                if (spawnX < 40) {
                    spawnX = 40;
                } else if (spawnX > getMapWidth() - 40) {
                    spawnX = getMapWidth() - 40;
                }
                GameScreen.player.spawnEffectAt(spawnX, spawnY, (byte) 0, (byte) 10);
                spawnX = GameUtils.randomRange(GameScreen.player.worldX + 10, GameScreen.player.worldX + GameScreen.screenWidth / 2);
                spawnY = GameUtils.randomRange(175, 195);
                if (spawnX < 40) {
                    spawnX = 40;
                } else if (spawnX > getMapWidth() - 40) {
                    spawnX = getMapWidth() - 40;
                }
                GameScreen.player.spawnEffectAt(spawnX, spawnY, (byte) 0, (byte) 10);
            }
        }
    }

    /**
     * Draws back to front: clear the screen, sky, far layer, effects on levels 8 to 10, near
     * layer, mid layer on levels 0 to 3, then the tile cells.
     */
    public void paint(Graphics graphics) {
        GameUtils.drawOutlinedRect(0, 0, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, graphics);
        // The sky moves at a third of the camera speed and the far layer at half. For example,
        // cameraX 300 shifts the sky by 100 px and the far layer by 150 px.
        paintSkyLayer(graphics, -cameraX / 3 + baseOffsetX, -cameraY + baseOffsetY + 2);
        paintFarLayer(graphics, -cameraX / 2 + baseOffsetX, -cameraY + baseOffsetY + 2);
        if (levelIndex == 8 || levelIndex == 9 || levelIndex == 10) {
            spawnNearPlayer(100);
            GameScreen.paintEffects(graphics, (byte) 1);
        }
        paintNearLayer(graphics, -cameraX + scrollDx + baseOffsetX, -cameraY + scrollDy + baseOffsetY);
        if (levelIndex <= 3) {
            paintMidLayer(graphics, -cameraX + scrollDx + baseOffsetX, -cameraY + scrollDy + baseOffsetY);
        }
        paintTiles(graphics);
        // The shake step runs after drawing, so the offsets it sets apply to the next frame.
        if (shaking) {
            advanceShake();
        }
    }

    /**
     * Draws what lies in front of other sprites. Above level 3 the mid layer is drawn here instead
     * of in paint. Level 3 adds the tree layer, and level 11 shows the counter centred at y 50
     * while the countdown is not running and the counter is positive.
     */
    public void paintOverlay(Graphics graphics) {
        int centerX;
        int centerY;
        if (levelIndex > 3) {
            paintMidLayer(graphics, -cameraX + scrollDx + baseOffsetX, -cameraY + scrollDy + baseOffsetY);
        }
        GameScreen.isQuestActive(9);
        GameScreen.isQuestActive(23);
        if (levelIndex == 3) {
            paintTreeLayer(graphics, -cameraX + scrollDx + baseOffsetX, -cameraY + scrollDy + baseOffsetY);
        } else if (levelIndex == 11) {
            centerX = GameScreen.screenWidth >> 1;
            centerY = 50;
            if (!GameScreen.countdownRunning && GameScreen.timeLeft > 0) {
                GameUtils.drawNumberPadded(centerX, centerY, 16, GameScreen.timeLeft, 0, GameScreen.digitSheet, 0, false, graphics);
            }
        }
    }

    /**
     * The parameter named cloudX is the start y of the 16 px colour bands and the start x of the
     * cloud tiles, which are drawn 15 px apart. The bands are shifted by the shake offsets.
     */
    private void paintBackground(Graphics graphics, int cloudX, int bgColor) {
        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        int i = 0;
        int rows = GameScreen.screenHeight / 16;
        for (int y = cloudX; i < rows; y += 16) {
            if (i == 0 || i == 4) {
                graphics.setColor(bgColor);
            } else {
                graphics.setColor(bgColor);
            }
            graphics.fillRect(0 + scrollDx, y + scrollDy, GameScreen.screenWidth, 16);
            i++;
        }
        i = 0;
        int cloudCols = GameScreen.screenHeight / 16 + 1;
        for (int x = cloudX; i < cloudCols; x += 15) {
            cloudLayer.drawTile(x, 0, 0, 0, graphics);
            i++;
        }
    }

    /**
     * Draws width + 1 copies so the last one covers the right edge. For example, a 240 px screen
     * and a 100 px image give copies at 0, 100 and 200.
     */
    private void paintBackdrop(Graphics graphics) {
        if (backdrop == null) return;
        int width = GameScreen.screenWidth / backdrop.getWidth();
        for (int i = 0; i < width + 1; i++) {
            graphics.drawImage(backdrop, i * backdrop.getWidth(), 0, 0);
        }
    }

    /**
     * Clouds scroll at an eighth of the camera speed. For example, spacing 150, cameraX 1200, a
     * screen of 240 and a map of 1600 give offset 150, startIndex 1, visibleCount 2, totalClouds
     * 11 and endIndex 3. That makes drawIndex 1 and drawX equal to scrollTick, and the loop runs j
     * 1 to 3, one slot past endIndex. Each slot draws two tiles, the second 30 px left and 50 px
     * lower.
     */
    private void paintClouds(Graphics graphics, int cloudId, int spacing, int baseY, int variant) {
        paintBackground(graphics, 0, 13499129);
        int cameraOffset = cameraX / 8;
        int totalClouds = getMapWidth() / spacing + 1;
        int visibleCount = GameScreen.screenWidth / spacing + 1;
        int startIndex = cameraOffset / spacing;
        if (startIndex <= 0) startIndex = 0;
        int endIndex = startIndex + visibleCount < totalClouds ? startIndex + visibleCount : totalClouds;
        int drawIndex = endIndex - (visibleCount > endIndex ? endIndex : visibleCount);
        int drawX = spacing * drawIndex - cameraOffset + scrollTick;
        for (int j = drawIndex; j < endIndex + 1 && j < totalClouds + 1; j++) {
            cloudLayer.drawTile(drawX, baseY, cloudId + 1, variant, graphics);
            cloudLayer.drawTile(drawX - 30, baseY + 50, cloudId, variant, graphics);
            drawX += spacing;
        }
        // Slowly drift the clouds to the left
        if (--scrollTick < -spacing) {
            // Wraps after one spacing so the drift repeats. With spacing 150, a value of -151
            // becomes -1.
            scrollTick += spacing;
        }
    }

    /**
     * Levels 0 to 4 get the band background and clouds, and level 7 gets the backdrop, before the
     * sky frame record at base 0 is drawn for every level.
     */
    private void paintSkyLayer(Graphics graphics, int x, int y) {
        switch (levelIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                paintClouds(graphics, 3, 150, 6, 0);
                break;
            case 7:
                paintBackdrop(graphics);
        }
        paintFrame(graphics, x, y, ++cloudOffset, 0);
    }

    private void paintFarLayer(Graphics graphics, int x, int y) {
        paintFrame(graphics, x, y, ++farOffset, 3);
    }

    private void paintNearLayer(Graphics graphics, int x, int y) {
        paintFrame(graphics, x, y, ++nearOffset, 6);
    }

    private void paintMidLayer(Graphics graphics, int x, int y) {
        paintFrame(graphics, x, y, ++tileOffset, 9);
    }

    private void paintTreeLayer(Graphics graphics, int x, int y) {
        paintFrame(graphics, x, y, ++tileOffset, 12);
    }

    /**
     * Reads the triple (frame set, count, delay) at recordBase, and a frame set of -1 hides the
     * layer. With a count above 1 the frame is tick / delay % count; for example, triple (2, 6, 4)
     * at tick 13 gives 13 / 4 = 3, and 3 % 6 = 3. Every delay in frameTable is at least 1.
     */
    private void paintFrame(Graphics graphics, int x, int y, int tick, int recordBase) {
        if (activeFrames[recordBase + 1] > 1) {
            if (activeFrames[recordBase + 0] != -1) {
                mapLayer.drawFrame(x, y,
                        activeFrames[recordBase + 0],
                        tick / activeFrames[recordBase + 2] % activeFrames[recordBase + 1],
                        0, graphics);
            }
        } else if (activeFrames[recordBase + 0] != -1) {
            mapLayer.drawFrame(x, y, activeFrames[recordBase + 0], 0, 0, graphics);
        }
    }

    /**
     * Finds the visible window of cells. When the window reaches the right edge, its start moves
     * back so it stays viewCols wide. For example, 100 columns, viewCols 16 and cameraX 1560 give
     * startCol 97 and endCol 100, so j = 84. For each cell it resets the clip to the shaken screen
     * and then narrows it to that 16 px cell.
     */
    private void paintTiles(Graphics graphics) {
        int i;
        int cols = this.collisionMap[0].length;
        int rows = this.collisionMap.length;
        int viewCols = GameScreen.screenWidth / 16 + 1;
        int viewRows = GameScreen.screenHeight / 16 + 1;
        int startCol = this.cameraX / 16;
        if (startCol <= 0) {
            startCol = 0;
        }
        int endCol = startCol + viewCols < cols ? startCol + viewCols : cols;
        int j = (byte)(endCol - (viewCols > endCol ? endCol : viewCols));
        int startRow = (byte)(this.cameraY / 16);
        if (startRow <= 0) {
            startRow = 0;
        }
        byte endRow = (byte)(startRow + viewRows < rows ? startRow + viewRows : rows);
        int y = 16 * (i = (byte)(endRow - (viewRows > endRow ? endRow : viewRows))) - this.cameraY;
        while ((i < endRow) && (i < rows)) {
            int x = 16 * j - this.cameraX;
            int k = j;
            while ((k < endCol) && (k < cols)) {
                graphics.setClip(0 + scrollDx, 0 + scrollDy, GameScreen.screenWidth, GameScreen.screenHeight);
                graphics.clipRect(x + scrollDx, y + scrollDy, 16, 16);
                k++; x += 16;
            }
            i++; y += 16;
        }
    }

    /**
     * Locks when cameraX reaches either bound. It then unlocks when the player is at least 20 px
     * inside the bounds, measured from half a screen in; unlocking wins if both hold. For example,
     * minX 0, maxX 500 and a 240 px screen unlock for posX in 140..600.
     */
    protected void checkCameraBounds(int minX, int maxX) {
        if (cameraX >= maxX || cameraX <= minX) {
            cameraLocked = true;
        }
        if (GameScreen.player.worldX <= maxX - 20 + GameScreen.screenWidth / 2 && GameScreen.player.worldX >= minX + 20 + GameScreen.screenWidth / 2) {
            cameraLocked = false;
        }
    }

    /**
     * Eases cameraX so x sits halfWidthMargin from the left edge when facingLeft is true, or
     * from the right edge when it is false. A gap above 10 px moves the camera 8 or 12 px per
     * call; a smaller gap snaps it. For example, margin 100, x 500 and cameraX 300 give 300 + 100
     * - 500 = -100, so it moves +12. Vertical moves use 16 px steps toward screen centre plus
     * marginY.
     */
    protected final void moveCamera(int x, int y, boolean facingLeft) {
        if (!cameraLocked) {
            if (!facingLeft) {
                if (cameraX + GameScreen.screenWidth - halfWidthMargin - x > 10) {
                    cameraX -= 12;
                } else if (cameraX + GameScreen.screenWidth - halfWidthMargin - x < -10) {
                    cameraX += 8;
                } else {
                    cameraX = (short)(x - GameScreen.screenWidth + halfWidthMargin);
                }
            } else if (cameraX + halfWidthMargin - x > 10) {
                cameraX -= 8;
            } else if (cameraX + halfWidthMargin - x < -10) {
                cameraX += 12;
            } else {
                cameraX = (short)(x - halfWidthMargin);
            }
        }
        if (cameraY + (GameScreen.screenHeight >>> 1) + marginY - y > 10) {
            cameraY -= 16;
        } else if (cameraY + (GameScreen.screenHeight >>> 1) + marginY - y < -10) {
            cameraY += 16;
        } else {
            cameraY = (short)(y - (GameScreen.screenHeight >>> 1) - marginY);
        }
        // Clamps to 0 first and then to mapWidth - screenWidth, so a map narrower than the screen
        // leaves cameraX negative. For example, a 1600 px map and a 240 px screen turn cameraX
        // 1500 into min(1600, 1740) - 240 = 1360.
        cameraX = (short)Math.max(0, cameraX);
        cameraX = (short)(Math.min(getMapWidth(), cameraX + GameScreen.screenWidth) - GameScreen.screenWidth);
        cameraY = (short)Math.max(0, cameraY);
        cameraY = (short)(Math.min(getMapHeight(), cameraY + GameScreen.screenHeight) - GameScreen.screenHeight);
    }

    /**
     * Column count of row 0 times 16, cast to short.
     */
    public short getMapWidth() {
        return (short)(collisionMap[0].length * 16);
    }

    public short getMapHeight() {
        return (short)(collisionMap.length * 16);
    }

    /**
     * Clears the object list and reads each record as (column, row, variant, type, extra). The
     * position is the cell's bottom centre, col*16+8 and row*16+16, so record (12, 6) lands at
     * (200, 112) and (-50, -50) at (-792, -784). nextWalkerFast is set false here, never true
     * in this method.
     */
    public void loadObjects(ResourceLoader loader) {
        GameScreen.sprites.removeAllElements();
        nextWalkerFast = false;
        activeRecords = new short[objectTable[levelIndex].length];
        System.arraycopy(objectTable[levelIndex], 0, activeRecords, 0, objectTable[levelIndex].length);
        int length = activeRecords.length;
        int index = 0;
        int count = 0;
        int limit = 0;
        int group = 0;
        int bonus = 0;
        int step = 0;
        while (step < length) {
            short col = activeRecords[step]; step++;
            short row = activeRecords[step]; step++;
            short variant = activeRecords[step]; step++;
            short type = activeRecords[step]; step++;
            short extra = activeRecords[step]; step++;
            Object obj = null;
            Entity mo = new Entity();
            mo.setWorldX((short)(col * 16 + 8));
            mo.setWorldY((short)(row * 16 + 16));
            mo.setState((byte)type);
            mo.loadSprite((byte)((length - 1) / 3), mo.getState(), loader);
            mo.variant = (byte)variant;
            mo.setUp();
            // The object has already been loaded and activated, but it is left out of the list on
            // level 9 for type 7 and on level 10 for type 18 unless the matching quest state is 2.
            if ((levelIndex == 9 && type == 7 && !GameScreen.isQuestActive(9)) ||
                    (levelIndex == 10 && type == 18 && !GameScreen.isQuestActive(17))) {
                continue;
            }
            GameScreen.sprites.addElement(mo);
        }
    }

    /**
     * Spawn types 0 and 10 take x and y as pixels. Other spawn types take cells, which are
     * converted to the cell's bottom centre as in loadObjects. On levels 5 and 6, type 11 is
     * always given variant 3. Each call uses its own ResourceLoader, and the spawn type is kept in
     * spawnPose.
     */
    public void addObject(int x, int y, int type, int variant, byte spawnType) {
        if (levelIndex > 4 && levelIndex < 7 && type == 11) {
            variant = 3;
        }
        ResourceLoader loader = new ResourceLoader();
        Object obj = null;
        Entity mo = new Entity();
        // Types 0 and 10 are placed in pixels, the rest in tiles
        if (spawnType == 0 || spawnType == 10) {
            mo.setWorldX((short)x);
            mo.setWorldY((short)y);
        } else {
            mo.setWorldX((short)(x * 16 + 8));
            mo.setWorldY((short)(y * 16 + 16));
        }
        mo.setState((byte)type);
        mo.loadSprite((byte)0, mo.getState(), loader);
        mo.variant = (byte)variant;
        spawnPose = spawnType;
        mo.setUp();
        GameScreen.sprites.addElement(mo);
    }

    static  {
        // spawnPose stays -1 until addObject first runs, and the camera starts unlocked.
        nextWalkerFast = false;
        spawnPose = -1;
        cameraLocked = false;
    }
}
