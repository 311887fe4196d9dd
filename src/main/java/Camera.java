/*
 * Draws a tile-sheet world as parallax layers behind and in front of the caller's sprites, moves a
 * camera after a target point within bounds set by a per-level collision matrix, and fills the
 * shared sprite list with each level's placed objects. Call loadTiles for the current levelIndex
 * first: it loads the sheet, the collision matrix and the layer frame indices that renderWorld,
 * renderOverlay, moveCamera and the map-size getters read. Each frame, moveCamera updates
 * cameraX/cameraY, then renderWorld draws the back layers and renderOverlay the top ones, all
 * shifted by the shared shake offsets. loadObjects and addObject push EnemySprite instances into
 * GameCanvas.effects.
 */
import game.engine.resources.ResourceLoader;
import game.engine.resources.SpriteSheet;
import javax.microedition.lcdui.Graphics;

public class Camera {
    public SpriteSheet tileMap;
    int tempIndex;
    int scratch;

    /**
     * Constant offset added to every layer position handed to drawFrame, in both axes.
     */
    private static int baseOffsetX = 1048;
    private static int baseOffsetY = 1048;
    public boolean loaded = false;
    private int[] tileIndices;
    /**
     * True while a shake sequence runs; startAnimation sets it and updateShake clears it on its
     * fifth step.
     */
    public boolean initialized = false;
    /**
     * Step counter for the shake sequence; it only matters modulo 5 and is reset by
     * startAnimation.
     */
    public int frame = 0;
    public static boolean scrolling = false;
    /**
     * Holds the placement code from the most recent addObject call.
     */
    public static byte lastType = -1;
    private final byte margin = 40;
    /**
     * Read from GameCanvas.screenWidth when the Camera is built, so a later change of screen width
     * is not seen. With a width of 240 it is (240 - 40) / 2 = 100: the target is kept 100 px from
     * the screen edge it faces.
     */
    private final int centerOffset = (GameCanvas.screenWidth - margin) / 2;
    private final byte startRow = 0;
    private final byte startCol = 12;
    private final byte gridHalf = 8;
    private byte mode;
    /**
     * Static, so every Camera shares one shake offset; updateShake sets these and all layer, tile
     * and overlay positions add them.
     */
    static int shakeX = 0;
    static int shakeY = 0;
    /**
     * Static and shared; while true, moveCamera leaves cameraX alone and moves only cameraY.
     */
    static boolean cameraLocked = false;

    // Each object takes five values: column, row, variant, type, unused.
    private short[][] levelObjects = new short[][]{
        {12, 6, 1, 3, 0, 36, 14, 1, 0, 0},
        {9, 14, 5, 10, 0, 22, 6, 1, 3, 0},
        {8, 17, 1, 1, 0, 14, 17, 1, 1, 0, 20, 16, 1, 1, 0},
        {20, 16, 1, 1, 0, 25, 12, 5, 10, 0},
        {8, 18, 5, 10, 0, 12, 18, 5, 10, 0, -50, -50, 5, 11, 0, -50, -50, 5, 2, 0},
        {11, 13, 1, 4, 0, 35, 12, 1, 4, 0, 55, 13, 1, 4, 0, 10, 18, 5, 10, 0, 15, 18, 5, 10, 0},
        {-50, -50, 5, 30, 0, -50, -50, 5, 12, 0, 10, 18, 5, 10, 0, 15, 18, 5, 10, 0, 22, 18, 5, 10, 0},
        {28, 5, 5, 31, 0, 14, 19, 5, 32, 0, 22, 19, 5, 33, 0, 29, 19, 5, 34, 0, 35, 19, 5, 35, 0, 42, 19, 5, 36, 0, 4, 17, 5, 37, 0, 51, 17, 5, 37, 0, 52, 15, 5, 6, 0, 52, 10, 5, 6, 0},
        {18, 15, 1, 10, 0, 25, 15, 1, 10, 0},
        {8, 15, 2, 10, 0, 22, 15, 2, 10, 0, 29, 15, 2, 10, 0, 35, 15, 2, 10, 0, 48, 15, 2, 10, 0, 60, 15, 2, 10, 0, 64, 15, 2, 10, 0, 66, 15, 2, 10, 0, 72, 15, 2, 10, 0, 75, 15, 2, 10, 0, 85, 15, 2, 10, 0, 88, 15, 2, 10, 0, 92, 15, 2, 10, 0, 92, 15, 1, 7, 0},
        {10, 15, 3, 10, 0, 8, 15, 3, 10, 0, 18, 15, 3, 10, 0, 35, 15, 3, 10, 0, 22, 15, 3, 10, 0, 26, 15, 3, 10, 0, 31, 15, 3, 10, 0, 60, 15, 4, 10, 0, 68, 15, 3, 10, 0, 76, 15, 4, 10, 0, 80, 15, 4, 10, 0, 85, 15, 4, 10, 0, 95, 15, 3, 10, 0, 100, 15, 5, 11, 0},
        {-50, -50, 5, 10, 0},
        {17, 15, 5, 10, 0, 22, 15, 5, 10, 0, 20, 15, 5, 10, 0, 32, 15, 5, 10, 0, 36, 15, 6, 10, 0, 40, 15, 6, 10, 0, 47, 15, 5, 10, 0, 65, 15, 6, 10, 0, 71, 15, 7, 10, 0, 75, 15, 7, 10, 0, 77, 15, 6, 10, 0, 96, 15, 6, 10, 0, 98, 15, 7, 10, 0, 105, 15, 6, 10, 0},
        {20, 15, 6, 10, 0, 30, 15, 7, 10, 0, 38, 15, 7, 10, 0, 48, 15, 7, 10, 0, 51, 15, 7, 10, 0, 60, 15, 7, 10, 0, 64, 15, 8, 10, 0, 68, 15, 8, 10, 0, 78, 15, 7, 10, 0, 80, 15, 6, 10, 0, 90, 15, 7, 10, 0, 94, 15, 8, 10, 0, 97, 15, 8, 10, 0, 105, 15, 8, 10, 0},
        {-50, -50, 7, 11, 0, 7, 15, 7, 10, 0, 18, 15, 7, 10, 0, 23, 15, 8, 10, 0, 26, 15, 8, 10, 0, 28, 15, 8, 10, 0, 60, 15, 8, 10, 0, 61, 15, 9, 10, 0, 64, 15, 9, 10, 0, 66, 15, 9, 10, 0, 78, 15, 9, 10, 0, 90, 15, 9, 10, 0, 95, 15, 10, 10, 0, 98, 15, 10, 10, 0, 102, 15, 10, 10, 0}
    };
    /**
     * Per-level copy of a levelObjects row, made by loadObjects so that row is never changed in
     * place.
     */
    private short[] currentObjects = new short[0];
    public final byte cellWidth = 16;
    public final byte cellHeight = 16;
    public byte levelIndex = 0;
    public short cameraX;
    public short cameraY;
    // Per level: frame index (-1 for none) of each layer, in steps of three.
    private int[][] tileIndexTable = new int[][]{
        {0, 1, 1, 1, 1, 1, 2, 6, 4, 3, 4, 1},
        {4, 1, 1, 5, 1, 1, 6, 4, 4, 7, 4, 1},
        {8, 1, 1, 9, 1, 1, 10, 4, 2, 11, 1, 1},
        {12, 1, 1, 13, 1, 1, 14, 4, 2, 15, 1, 1, 16, 1, 1},
        {0, 1, 1, 1, 1, 1, 2, 1, 1, 3, 3, 1},
        {-1, 1, 1, -1, 1, 1, 0, 1, 1, -1, 1, 1},
        {-1, 1, 1, -1, 1, 1, 1, 1, 1, -1, 1, 1},
        {-1, 1, 1, -1, 1, 1, 0, 4, 1, -1, 1, 1},
        {0, 1, 1, 1, 8, 1, 2, 1, 1, 3, 1, 1},
        {4, 1, 1, 5, 8, 1, 6, 8, 1, 7, 1, 1},
        {8, 1, 1, 9, 8, 1, 10, 8, 1, 11, 1, 1},
        {-1, 1, 1, -1, 1, 1, 0, 4, 4, -1, 1, 1},
        {0, 1, 1, 1, 1, 1, 2, 1, 1, -1, 1, 1},
        {3, 1, 1, 1, 1, 1, 4, 1, 1, -1, 1, 1},
        {0, 1, 1, 1, 1, 1, 5, 1, 1, -1, 1, 1}
    };
    /**
     * Collision grid for the level, rows by columns; its size gives the map size in cells of 16
     * px. While it is still the empty initial array or null after unload, getMapWidth, renderTiles
     * and moveCamera fail on crashData[0].
     */
    public byte[][] crashData = new byte[0][];

    public byte getCellHeight() {
        return 16;
    }

    public byte getCellWidth() {
        return 16;
    }

    public short getCameraX() {
        return cameraX;
    }

    public short getCameraY() {
        return cameraY;
    }

    public Camera() {
    }

    /**
     * Drops the sheet so the next loadTiles builds a new one; the loader is not used.
     */
    public void releaseTiles(ResourceLoader loader) {
        tileMap = null;
    }

    /**
     * After this, loadTiles must run again before any drawing or camera call, as those index
     * crashData and tileIndices.
     */
    public void unload() {
        tileMap = null;
        tileIndices = null;
        crashData = (byte[][]) null;
    }

    /**
     * Picks the sheet file from levelIndex; level 4 has no case and opens no file, keeping
     * whatever sheet is already held. Any exception is logged and swallowed, so on failure
     * crashData or tileIndices may be left from the previous level or unset.
     */
    public void loadTiles(ResourceLoader loader) {
        try {
            switch (levelIndex) {
                case 0:
                case 1:
                case 2:
                case 3:
                    loader.open("/map0");
                    // The sheet is built only when none is held, so switching levels without
                    // releaseTiles or unload keeps the old sheet even though a new file is opened.
                    if (tileMap == null) {
                        tileMap = new SpriteSheet(loader, 0);
                        tileMap.setData(loader.readEntry(6));
                    }
                    loader.close();
                    break;
                case 5:
                case 6:
                    loader.open("/map2");
                    if (tileMap == null) {
                        tileMap = new SpriteSheet(loader, 0);
                        tileMap.setData(loader.readEntry(6));
                    }
                    loader.close();
                    break;
                case 7:
                    loader.open("/map3");
                    if (tileMap == null) {
                        tileMap = new SpriteSheet(loader, 0);
                        tileMap.setData(loader.readEntry(6));
                    }
                    loader.close();
                    break;
                case 8:
                case 9:
                case 10:
                    loader.open("/map4");
                    if (tileMap == null) {
                        tileMap = new SpriteSheet(loader, 0);
                        tileMap.setData(loader.readEntry(6));
                    }
                    loader.close();
                    break;
                case 11:
                    loader.open("/map5");
                    if (tileMap == null) {
                        tileMap = new SpriteSheet(loader, 0);
                        tileMap.setData(loader.readEntry(6));
                    }
                    loader.close();
                    break;
                case 12:
                case 13:
                case 14:
                    loader.open("/map6");
                    if (tileMap == null) {
                        tileMap = new SpriteSheet(loader, 0);
                        tileMap.setData(loader.readEntry(6));
                    }
                    loader.close();
            }

            // Collision data and layer indices are loaded for every level, including level 4, as
            // long as no exception came earlier in the try block.
            loadCrashData(loader);
            tileIndices = new int[tileIndexTable[levelIndex].length];
            System.arraycopy(tileIndexTable[levelIndex], 0, tileIndices, 0,
                    tileIndexTable[levelIndex].length);
        } catch (Exception exception) {
            GameHelper.logLine("导入地图图片时出错关卡：" + levelIndex);
            exception.printStackTrace();
        }

    }

    /**
     * Reads the matrix at entry levelIndex of /crashData; crashData is cleared first, so if
     * readMatrix throws it stays null.
     */
    private void loadCrashData(ResourceLoader loader) {
        crashData = (byte[][]) null;
        loader.open("/crashData");
        crashData = loader.readMatrix(levelIndex);
        loader.close();
    }

    /**
     * Calls made while a shake is running are ignored, so the sequence is never restarted half
     * way.
     */
    public void startAnimation() {
        if (initialized) return;
        initialized = true;
        frame = 0;
    }

    /**
     * Steps through five offsets: (-4,2), (0,-2), (-2,2), (0,-2), then (0,0), which also ends the
     * shake. renderWorld calls this after drawing, so each offset takes effect on the following
     * draw calls.
     */
    public void updateShake() {
        if (frame % 5 == 0) {
            shakeX = -4;
            shakeY = 2;
        } else if (frame % 5 == 1) {
            shakeX = 0;
            shakeY = -2;
        } else if (frame % 5 == 2) {
            shakeX = -2;
            shakeY = 2;
        } else if (frame % 5 == 3) {
            shakeX = 0;
            shakeY = -2;
        } else {
            initialized = false;
            shakeX = 0;
            shakeY = 0;
        }

        ++frame;
    }

    /**
     * Runs only on frames where frameCounter is a multiple of interval; an interval of 0 makes the
     * modulo throw ArithmeticException. renderWorld calls it with 100 on levels 8 to 10.
     */
    public void spawnEnemies(int interval) {
        if (GameCanvas.frameCounter % interval == 0) {
            if (GameHelper.randomRange(0, 100) < 90) {
                int spawnX = GameHelper.randomRange(GameCanvas.player.posX - GameCanvas.screenWidth / 2, GameCanvas.player.posX + GameCanvas.screenWidth / 2);
                int spawnY = GameHelper.randomRange(175, 195);
                // Clamps x to [40, mapWidth - 40]. With a map 800 px wide and the player at x 20,
                // a raw value of -80 becomes 40.
                if (spawnX < 40) {
                    spawnX = 40;
                } else if (spawnX > getMapWidth() - 40) {
                    spawnX = getMapWidth() - 40;
                }

                GameCanvas.player.addEffect(spawnX, spawnY, (byte) 0, (byte) 10);
            } else {
                // In the other case, when randomRange returns 90 or more, two effects are added:
                // one between half a screen and 10 px left of the player, one between 10 px and
                // half a screen to the right. Both are clamped the same way.
                int spawnX = GameHelper.randomRange(GameCanvas.player.posX - GameCanvas.screenWidth / 2, GameCanvas.player.posX - 10);
                int spawnY = GameHelper.randomRange(175, 195);
                if (spawnX < 40) {
                    spawnX = 40;
                } else if (spawnX > getMapWidth() - 40) {
                    spawnX = getMapWidth() - 40;
                }

                GameCanvas.player.addEffect(spawnX, spawnY, (byte) 0, (byte) 10);
                spawnX = GameHelper.randomRange(GameCanvas.player.posX + 10, GameCanvas.player.posX + GameCanvas.screenWidth / 2);
                spawnY = GameHelper.randomRange(175, 195);
                if (spawnX < 40) {
                    spawnX = 40;
                } else if (spawnX > getMapWidth() - 40) {
                    spawnX = getMapWidth() - 40;
                }

                GameCanvas.player.addEffect(spawnX, spawnY, (byte) 0, (byte) 10);
            }
        }

    }

    /**
     * Drawing order matters: a full-screen fill, then back and mid layers, then for levels 8 to 10
     * the effects and GameCanvas layer 1, then the front layer, then for levels up to 3 the top
     * layer. The tile pass and shake step come last.
     */
    public void renderWorld(Graphics graphics) {
        switch (levelIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
                // Each color argument is used for both parameters of drawOutlinedRect, across the
                // full screen; levels 8 and up get 0.
                GameHelper.drawOutlinedRect(13499129, 13499129, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, graphics);
                break;
            case 5:
            case 6:
                GameHelper.drawOutlinedRect(7372133, 7372133, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, graphics);
                break;
            default:
                GameHelper.drawOutlinedRect(0, 0, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, graphics);
        }

        // Back and mid layers follow the camera at a third and half of its x speed, keep a 2 px
        // lower offset and ignore shake. With cameraX 300 the back layer draws at x 948, the mid
        // at 898 and the front at 748.
        renderBackLayer(graphics, -cameraX / 3 + baseOffsetX, -cameraY + baseOffsetY + 2);
        renderMidLayer(graphics, -cameraX / 2 + baseOffsetX, -cameraY + baseOffsetY + 2);
        if (levelIndex == 8 || levelIndex == 9 || levelIndex == 10) {
            spawnEnemies(100);
            GameCanvas.paintLayer(graphics, (byte) 1);
        }

        renderFrontLayer(graphics, -cameraX + shakeX + baseOffsetX, -cameraY + shakeY + baseOffsetY);
        // Levels up to 3 draw the top layer here, other levels in renderOverlay, so every level
        // draws it exactly once.
        if (levelIndex <= 3) {
            renderTopLayer(graphics, -cameraX + shakeX + baseOffsetX, -cameraY + shakeY + baseOffsetY);
        }

        renderTiles(graphics);
        if (initialized) {
            updateShake();
        }

    }

    /**
     * Draws what must lie over the caller's sprites. The two task checks run every call, whatever
     * the level.
     */
    public void renderOverlay(Graphics graphics) {
        if (levelIndex > 3) {
            renderTopLayer(graphics, -cameraX + shakeX + baseOffsetX, -cameraY + shakeY + baseOffsetY);
        }

        GameCanvas.checkTaskCondition(9);
        GameCanvas.checkTaskCondition(23);
        if (levelIndex == 3) {
            renderDecorLayer(graphics, -cameraX + shakeX + baseOffsetX, -cameraY + shakeY + baseOffsetY);
        } else if (levelIndex == 11) {
            int textX = GameCanvas.screenWidth >> 1;
            int textY = 50;
            // On level 11 the timer value is drawn 50 px from the top, centred on the screen's
            // middle column, while the quest has not started and the timer is positive. Anchor 33
            // is HCENTER | BOTTOM.
            if (!GameCanvas.questStarted && GameCanvas.blockTimer > 0) {
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.setColor(16711680);
                graphics.drawString("" + GameCanvas.blockTimer, textX, textY, 33);
            }
        }

    }

    private void renderBackLayer(Graphics graphics, int x, int y) {
        drawLayer(graphics, x, y, 0);
    }

    private void renderMidLayer(Graphics graphics, int x, int y) {
        drawLayer(graphics, x, y, 3);
    }

    private void renderFrontLayer(Graphics graphics, int x, int y) {
        drawLayer(graphics, x, y, 6);
    }

    private void renderTopLayer(Graphics graphics, int x, int y) {
        drawLayer(graphics, x, y, 9);
    }

    private void renderDecorLayer(Graphics graphics, int x, int y) {
        drawLayer(graphics, x, y, 12);
    }

    /**
     * A -1 frame index in tileIndexTable means the level has no such layer; nothing is drawn.
     */
    private void drawLayer(Graphics graphics, int x, int y, int layerOffset) {
        if (tileIndices[layerOffset] == -1) return;
        tileMap.drawFrame(x, y, tileIndices[layerOffset], 0, 0, graphics);
    }

    // Walks the visible cells of the collision grid, setting the clip to each one.
    private void renderTiles(Graphics graphics) {
        // The visible window is one cell wider and taller than the screen and is moved back inside
        // the grid at its far edge. With a width of 240 there are 16 columns, and with a 50-column
        // map and cameraX 100 the window is columns 6 to 21. With cameraX 600 the end is capped at
        // 50 and the start pulled back to 34.
        int columns = crashData[0].length;
        int rows = crashData.length;
        int visibleColumns = GameCanvas.screenWidth / 16 + 1;
        int visibleRows = GameCanvas.screenHeight / 16 + 1;
        int cameraColumn = cameraX / 16;
        int startColumn = cameraColumn > 0 ? cameraColumn : 0;
        int endColumn = startColumn + visibleColumns < columns ? startColumn + visibleColumns : columns;
        // Keeps the window at its full width when it would pass the last column; if the map has
        // fewer columns than the window, it starts at 0.
        byte firstColumn = (byte) (endColumn - (visibleColumns > endColumn ? endColumn : visibleColumns));
        byte cameraRow = (byte) (cameraY / 16);
        byte firstVisibleRow = cameraRow > 0 ? cameraRow : (byte) 0;
        byte endRow = (byte) (firstVisibleRow + visibleRows < rows ? firstVisibleRow + visibleRows : rows);
        // The row start uses the same pull-back as columns; the byte casts keep grids below 128
        // rows.
        int row = (byte) (endRow - (visibleRows > endRow ? (int) endRow : visibleRows));
        int tileY = 16 * row - cameraY;

        while (row < endRow && row < rows) {
            int column = firstColumn;
            int tileX = 16 * column - cameraX;
            while (column < endColumn && column < columns) {
                // The clip is reset to the whole screen, shake offset included, before being
                // narrowed to each 16 px cell, since clipRect only intersects with the current
                // clip.
                graphics.setClip(0 + shakeX, 0 + shakeY, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.clipRect(tileX + shakeX, tileY + shakeY, 16, 16);
                column++;
                tileX += 16;
            }

            row++;
            tileY += 16;
        }

    }

    /**
     * Locks when cameraX reaches or passes either bound. It unlocks when the player's x lies
     * between minX + 20 and maxX - 20, both shifted by half a screen. If both tests pass in one
     * call, the unlock wins. With a width of 240, minX 0 and maxX 500, the unlock range is 140 to
     * 640.
     */
    protected void updateCameraLock(int minX, int maxX) {
        if (cameraX >= maxX || cameraX <= minX) {
            cameraLocked = true;
        }

        if (GameCanvas.player.posX <= maxX - 20 + GameCanvas.screenWidth / 2
                && GameCanvas.player.posX >= minX + 20 + GameCanvas.screenWidth / 2) {
            cameraLocked = false;
        }

    }

    /**
     * Facing right, the target is kept centerOffset px from the left edge; facing left,
     * centerOffset px from the right edge. Outside a ±10 px dead zone the camera moves 12 px per
     * call forward and 8 px back, and inside it snaps. Example: width 240, facing right, cameraX
     * 0, targetX 200 gives 0 + 100 - 200 = -100, so cameraX becomes 12.
     */
    protected final void moveCamera(int targetX, int targetY, boolean facingRight) {
        if (!cameraLocked) {
            if (!facingRight) {
                if (cameraX + GameCanvas.screenWidth - centerOffset - targetX > 10) {
                    cameraX -= 12;
                } else if (cameraX + GameCanvas.screenWidth - centerOffset - targetX < -10) {
                    cameraX += 8;
                } else {
                    cameraX = (short) (targetX - GameCanvas.screenWidth + centerOffset);
                }
            } else if (cameraX + centerOffset - targetX > 10) {
                cameraX -= 8;
            } else if (cameraX + centerOffset - targetX < -10) {
                cameraX += 12;
            } else {
                cameraX = (short) (targetX - centerOffset);
            }
        }

        // Vertical movement ignores cameraLocked and centres the target at half the screen height,
        // moving 16 px per call outside the ±10 px dead zone.
        if (cameraY + (GameCanvas.screenHeight >>> 1) + 0 - targetY > 10) {
            cameraY -= 16;
        } else if (cameraY + (GameCanvas.screenHeight >>> 1) + 0 - targetY < -10) {
            cameraY += 16;
        } else {
            cameraY = (short) (targetY - (GameCanvas.screenHeight >>> 1) - 0);
        }

        // Clamps the view to the map. If the map is narrower or shorter than the screen, the
        // second clamp wins and the coordinate becomes negative.
        cameraX = (short) Math.max(0, cameraX);
        cameraX = (short) (Math.min(getMapWidth(), cameraX + GameCanvas.screenWidth) - GameCanvas.screenWidth);
        cameraY = (short) Math.max(0, cameraY);
        cameraY = (short) (Math.min(getMapHeight(), cameraY + GameCanvas.screenHeight) - GameCanvas.screenHeight);
    }

    /**
     * Cells are 16 px; the short cast holds maps up to 2047 columns.
     */
    public short getMapWidth() {
        return (short) (crashData[0].length * 16);
    }

    public short getMapHeight() {
        return (short) (crashData.length * 16);
    }

    /**
     * Clears every effect before adding the level's objects, so objects from the previous level
     * are dropped. Each record converts into one EnemySprite.
     */
    public void loadObjects(ResourceLoader loader) {
        GameCanvas.effects.removeAllElements();
        scrolling = false;
        currentObjects = new short[levelObjects[levelIndex].length];
        System.arraycopy(levelObjects[levelIndex], 0, currentObjects, 0,
                levelObjects[levelIndex].length);
        int length = currentObjects.length;
        int column = 0;
        int row = 0;
        int variant = 0;
        int type = 0;
        int extra = 0;
        int index = 0;
        EnemySprite sprite = null;

        while (index < length) {
            column = currentObjects[index++];
            row = currentObjects[index++];
            variant = currentObjects[index++];
            type = currentObjects[index++];
            extra = currentObjects[index++];
            sprite = new EnemySprite();
            // A cell becomes pixels at the bottom centre of the cell: column 18, row 15 becomes x
            // 296, y 256. Records with -50 end at x -792, y -784.
            sprite.setX((short) (column * 16 + 8));
            sprite.setY((short) (row * 16 + 16));
            sprite.setKind((byte) type);
            // The first argument comes from the record array's length, not from this object; for
            // level 11's single record it is (5 - 1) / 3 = 1.
            sprite.loadFrames((byte) ((length - 1) / 3), sprite.getAnimationId(), loader);
            sprite.variant = (byte) variant;
            sprite.reset();
            // On level 9, type 7 objects are added only when itemCounts2[9] is 2. On level 10,
            // type 18 objects are added only when itemCounts2[17] is 2. All others are always
            // added.
            if (levelIndex != 9 || type != 7 || GameCanvas.itemCounts2[9] == 2) {
                if (levelIndex != 10 || type != 18 || GameCanvas.itemCounts2[17] == 2) {
                    GameCanvas.effects.addElement(sprite);
                }
            }
        }

    }

    /**
     * Placement 0 or 10 takes x and y as pixels; any other value takes them as cells, converted
     * the same way as in loadObjects. A new ResourceLoader is made on each call.
     */
    public void addObject(int x, int y, int type, int variant, byte placement) {
        // On levels 5 and 6, type 11 objects always get variant 3, whatever the caller passed.
        if (levelIndex > 4 && levelIndex < 7 && type == 11) {
            variant = 3;
        }

        ResourceLoader loader = new ResourceLoader();
        EnemySprite sprite = null;
        sprite = new EnemySprite();
        if (placement != 0 && placement != 10) {
            sprite.setX((short) (x * 16 + 8));
            sprite.setY((short) (y * 16 + 16));
        } else {
            sprite.setX((short) x);
            sprite.setY((short) y);
        }

        sprite.setKind((byte) type);
        sprite.loadFrames((byte) 0, sprite.getAnimationId(), loader);
        sprite.variant = (byte) variant;
        // Recorded before reset so the last placement stays visible through the static lastType.
        lastType = placement;
        sprite.reset();
        GameCanvas.effects.addElement(sprite);
    }
}
