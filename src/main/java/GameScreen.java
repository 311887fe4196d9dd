import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.core.res.ResourceLoader;
import engine.core.res.SpriteSheet;

/**
 * The main class: holds the game's shared state (hero, map, enemy, drop, effect and projectile
 * lists, bag, quest states) and runs the game loop.
 */
public class GameScreen extends Canvas implements Runnable {
    /** Game state of a level change: changeState with it takes the hero to the village. */
    public static final byte STATE_TRANSITION = 2;

    static GameScreen instance;
    public static Hero player;
    public static LevelMap scene;
    /** The enemies and other map objects (Entity). */
    public static Vector sprites = new Vector();
    /** Item drops (Pickup), kept apart from the enemies. */
    public static Vector pickups = new Vector();
    /** Effect sprites (EffectSprite). */
    public static Vector effectSprites = new Vector();
    /** Projectiles of the hero and the enemies. */
    public static BulletManager bulletManager;
    /** The enemy whose turn runs now: the bullets it fires draw from its sheet. */
    public static Entity shooter;
    public static Inventory inventory;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /** Quest states, one per QuestData.questTable row; 2 means active. */
    public static byte[] questStates = new byte[31];
    /** True while the countdown (effect 9) runs. */
    public static boolean countdownRunning;
    /** 80 freezes the animations. */
    public static byte currentState;
    /** Index of the NPC (state - 31) that the hero can talk to, or -1. */
    public static byte triggerIndex = -1;
    public static boolean[] triggerActive = new boolean[7];
    public static int triggerX;
    public static int triggerY;
    public static int triggerDelay;
    public static int triggerStep;
    /** Frames since start, and the bobbing offset of the head markers derived from it. */
    public static int tickCount;
    public static int markerBob;
    /** The timer (seconds) that level 11 shows. */
    public static int timeLeft;
    /** Equal values start a preset level-30 game. */
    public static int mode = 0;
    public static int presetMode = 1;
    public static boolean altMode;
    public static boolean hasPartyMember;
    public static boolean fullScreen;
    /** Boss step of level 6 and whether it runs. */
    public static byte bossStep;
    public static boolean bossStepOn;
    public static boolean shopOpen;
    public static boolean loading;
    public static short[] slotLevels = new short[1];
    /** Item icons (frame 15 + item id), the digit sheet and the digit strip. */
    public static SpriteSheet itemIcons;
    public static SpriteSheet digitSheet;
    public static Image digitStrip;
    /** Size of a digit of the default font. */
    public static int charWidth = 8;
    public static int fontHeight = 12;
    // Shared by the enemies (Entity)
    public static boolean alertFlag;
    public static short savedHp;
    public static int hitCount;
    public static int stage;
    public static boolean hasKey;
    public static boolean cutscene;
    private static boolean keysEnabled = true;
    private static Graphics graphics;
    private static byte tipKind;
    static String tipText;
    static int tipTime;

    public GameScreen() {
        instance = this;
        setFullScreenMode(true);
    }

    public static boolean isQuestActive(int quest) {
        return questStates[quest] == 2;
    }

    public static void setKeyEnabled(boolean enabled) {
        keysEnabled = enabled;
    }

    /** A tip: kind 0 at the top, 1 in the middle; id 1 the full bag, 11 the boss step, 20 the text. */
    public static void showTip(byte kind, byte id, String text) {
        if (text == null && id == 1) {
            text = "背包已满";
        }
        tipKind = kind;
        tipText = text;
        tipTime = text == null ? 0 : TIP_FRAMES;
    }

    /** The "!" marker over an NPC with something to say. */
    public static void drawExclaim(int x, int y) {
        drawMarker("!", x, y);
    }

    /** The "?" marker over an NPC waiting for a quest. */
    public static void drawQuestion(int x, int y) {
        drawMarker("?", x, y);
    }

    private static void drawMarker(String mark, int x, int y) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xffff00);
        graphics.drawString(mark, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /** Draws the effect sprites of a layer: 1 the ambient ones behind the map (state 10), 0 the rest. */
    public static void paintEffects(Graphics g, byte layer) {
        for (int i = effectSprites.size() - 1; i >= 0; i--) {
            EffectSprite effect = (EffectSprite) effectSprites.elementAt(i);
            if ((effect.state == 10) == (layer == 1)) {
                g.setClip(0, 0, screenWidth, screenHeight);
                effect.draw(g);
            }
        }
    }

    /** STATE_TRANSITION (the return scroll) takes the hero to the village, level 7. */
    public static void changeState(byte entry, byte state) {
        if (state == STATE_TRANSITION) {
            pendingLevel = VILLAGE;
        }
    }

    /** Starts the loop thread. */
    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long rest = TICK_MS - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 10 ? rest : 10);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    /** A new game: the first bag, fresh quest states and a fresh hero on level 0. */
    public void newGame() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        charWidth = Font.getDefaultFont().charWidth('0');
        fontHeight = Font.getDefaultFont().getHeight();
        scene = new LevelMap();
        bulletManager = new BulletManager();
        EffectSprite.load(loader);
        loader.open("/icons");
        itemIcons = new SpriteSheet(loader, 0);
        itemIcons.setImage(loader.readImage(6));
        loader.close();
        loader.open("/digits");
        digitSheet = new SpriteSheet(loader, 0);
        digitSheet.setImage(loader.readImage(6));
        digitStrip = loader.readImage(7);
        loader.close();
        questStates = new byte[31];
        inventory = new Inventory(this);
        inventory.load(inventory.initialItems);
        player = null;
        loadLevel((byte) 0);
    }

    /** Continues the game saved in slot 0: hero, bag, quest states and level, where the hero stood. */
    public void continueGame() {
        inventory.items.removeAllElements();
        if (!GameUtils.loadGame((byte) 0)) {
            // a save that can't be read whole is not played half-loaded: a new game starts
            newGame();
            return;
        }
        short x = player.worldX;
        short y = player.worldY;
        loadLevel(scene.levelIndex);
        player.setWorldX(x);
        player.setWorldY(y);
        scene.cameraX = (short) (x - screenWidth / 2);
        followHero();
    }

    /** Loads a level, places its objects, and stands the hero on its floor near the left end. */
    public void loadLevel(byte level) {
        loadLevel(level, false);
    }

    /** Loads a level; the hero enters at its left end, or at its right end when coming back. */
    void loadLevel(byte level, boolean atRightEnd) {
        scene.levelIndex = level;
        scene.releaseLayers(loader);
        scene.loadLevel(loader);
        sprites.removeAllElements();
        pickups.removeAllElements();
        effectSprites.removeAllElements();
        countdownRunning = false;
        keysEnabled = true;
        BulletManager.bullets.removeAllElements();
        scene.loadObjects(loader);
        short col = (short) (atRightEnd ? scene.collisionMap[0].length - 4 : 3);
        short row = 0;
        while (row < scene.collisionMap.length - 1 && scene.collisionMap[row][col] == 0) {
            row++;
        }
        if (player == null) {
            player = new Hero(col, row, scene.getBlockSize(), scene.getBlockHeight());
            player.load(loader);
        } else {
            player.setWorldX((short) (col * scene.getBlockSize() + scene.getBlockSize() / 2));
            player.setWorldY((short) (row * scene.getBlockHeight()));
        }
        player.setState((byte) (atRightEnd ? 1 : 0));
        player.setFacingLeft(!atRightEnd);
        scene.cameraX = (short) (atRightEnd ? scene.getMapWidth() : 0);
        scene.cameraY = 0;
        followHero();
        timeLeft = 0;
        dialog = null;
        bagOpen = false;
        triggerIndex = -1;
        if (level == 11) {
            // level 11 opens with the countdown, then shows its timer
            player.spawnEffect((short) 5, player.worldX, player.worldY, 0, (byte) 0, EffectSprite.STATE_COUNTDOWN);
            setKeyEnabled(false);
            timeLeft = TIMER_SECONDS;
        }
    }

    protected void paint(Graphics g) {
        if (player != null) {
            frame(g);
        }
    }

    /** One frame: keys, hero, enemies, bullets, camera, then everything drawn back to front. */
    void frame(Graphics g) {
        graphics = g;
        tickCount++;
        markerBob = tickCount % 6;
        handleKeys();
        if (pendingLevel >= 0) {
            byte level = pendingLevel;
            pendingLevel = -1;
            loadLevel(level);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        if (!bagOpen) {
            step(g);
        }
        followHero();
        g.setClip(0, 0, screenWidth, screenHeight);
        scene.paint(g);
        for (int i = sprites.size() - 1; i >= 0; i--) {
            g.setClip(0, 0, screenWidth, screenHeight);
            ((Entity) sprites.elementAt(i)).render(g);
        }
        for (int i = pickups.size() - 1; i >= 0; i--) {
            g.setClip(0, 0, screenWidth, screenHeight);
            ((Pickup) pickups.elementAt(i)).draw(g);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        player.paint(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        bulletManager.drawBullets(g);
        paintEffects(g, (byte) 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        scene.paintOverlay(g);
        if (bagOpen) {
            paintBag(g);
        }
        paintHud(g);
        if (dialog != null) {
            Font font = Font.getDefaultFont();
            int height = 2 * font.getHeight() + 8;
            GameUtils.drawDialogBox(4, screenHeight - height - 4, screenWidth - 8, height, 0, dialog[dialogLine], g, font);
        }
    }

    /** The world's turn: hero, death, level 11's timer, enemies, bullets, NPC markers, travel. */
    private void step(Graphics g) {
        player.update(g);
        if (player.isDying() && ++deadFrames > DEATH_FRAMES) {
            // the level starts again with the hero made whole
            deadFrames = 0;
            player.reset();
            loadLevel(scene.levelIndex);
        }
        if (timeLeft > 0 && !countdownRunning && tickCount % (1000 / TICK_MS) == 0) {
            timeLeft--;
        }
        for (int i = sprites.size() - 1; i >= 0; i--) {
            if (i < sprites.size()) {
                shooter = (Entity) sprites.elementAt(i);
                shooter.update();
            }
        }
        shooter = null;
        bulletManager.updateBullets(NO_PATH);
        if (scene.levelIndex == VILLAGE) {
            markNpcs();
        }
        travel();
    }

    /** The bag over the game: a row per item with its icon, name and count, the chosen one lit. */
    private void paintBag(Graphics g) {
        Font font = Font.getDefaultFont();
        int size = inventory.items.size();
        String[] rows = new String[size];
        for (int i = 0; i < size; i++) {
            Inventory.Item item = (Inventory.Item) inventory.items.elementAt(i);
            rows[i] = inventory.itemNames[item.id] + " x" + item.count;
        }
        int rowHeight = font.getHeight() + 2;
        int height = inventory.capacity * rowHeight + 8;
        int top = (screenHeight - height) / 2;
        g.setClip(0, 0, screenWidth, screenHeight);
        GameUtils.drawListPanel(BAG_X, top, screenWidth - 2 * BAG_X, height, size > 0 ? rowHeight : 0, bagRow, rows, g, font);
        int first = top + height / 2 - size * rowHeight / 2;
        for (int i = 0; i < size; i++) {
            inventory.drawItem(g, (short) (BAG_X + ICON_SIZE), (short) (first + i * rowHeight + (rowHeight + ICON_SIZE) / 2),
                    (Inventory.Item) inventory.items.elementAt(i));
        }
    }

    /** UP and DOWN move the lit row; FIRE uses its item by Inventory's rules. */
    private void workBag(int down) {
        if ((down & K_UP) != 0 && bagRow > 0) {
            bagRow--;
        } else if ((down & K_DOWN) != 0 && bagRow < inventory.items.size() - 1) {
            bagRow++;
        } else if ((down & K_FIRE) != 0 && inventory.items.size() > 0) {
            inventory.useItem((byte) bagRow, player);
            if (bagRow > 0 && bagRow >= inventory.items.size()) {
                bagRow--;
            }
        }
    }

    /** The first quest (QuestData.questTable row) not yet done, or -1 when all are. */
    static int currentQuest() {
        for (int i = 0; i < QuestData.questCount; i++) {
            if (questStates[i] != QUEST_DONE) {
                return i;
            }
        }
        return -1;
    }

    /** "!" over the NPC that gives the current quest, "?" over the one it sends the hero to. */
    private static void markNpcs() {
        int quest = currentQuest();
        for (int i = 0; i < sprites.size(); i++) {
            Entity npc = (Entity) sprites.elementAt(i);
            if (npc.state >= 31 && npc.state <= 36) {
                byte[] row = quest < 0 ? null : QuestData.questTable[quest];
                npc.busy = row != null && !isQuestActive(quest) && row[1] == npc.state;
                npc.hidden = row != null && isQuestActive(quest) && row[3] == npc.state;
            }
        }
    }

    /**
     * FIRE next to an NPC: the giver of the current quest tells it (the quest becomes active), its
     * target then closes it (the quest is done). Other NPCs have nothing to say.
     */
    private boolean talk() {
        int quest = currentQuest();
        if (scene.levelIndex != VILLAGE || triggerIndex < 0 || quest < 0) {
            return false;
        }
        byte npc = (byte) (triggerIndex + 31);
        byte[] row = QuestData.questTable[quest];
        String[][][] table;
        int line;
        if (!isQuestActive(quest) && row[1] == npc) {
            table = QuestData.dialogueLines;
            line = row[2];
            dialogState = 2;
        } else if (isQuestActive(quest) && row[3] == npc) {
            table = QuestData.taskDialogues;
            line = row[4];
            dialogState = QUEST_DONE;
        } else {
            return false;
        }
        dialogQuest = quest;
        String[][] lines = table[npc - 31];
        dialog = line < lines.length ? lines[line] : new String[0];
        dialogLine = 0;
        if (dialog.length == 0) {
            closeDialog();
        }
        return true;
    }

    /** Shows the next line of the dialogue; after the last one the quest takes its new state. */
    private void closeDialog() {
        if (++dialogLine >= dialog.length) {
            dialog = null;
            questStates[dialogQuest] = dialogState;
        }
    }

    /** HP and XP bars, gold, and the current tip. */
    private void paintHud(Graphics g) {
        int width = player.barWidth;
        g.setClip(0, 0, screenWidth, screenHeight);
        GameUtils.drawOutlinedRect(0x400000, 0xffffff, 4, 4, width + 2, 7, g);
        g.setColor(0xff2020);
        g.fillRect(5, 5, player.hpBarWidth(width), 5);
        GameUtils.drawOutlinedRect(0x002040, 0xffffff, 4, 13, width + 2, 5, g);
        g.setColor(0x20a0ff);
        g.fillRect(5, 14, player.xpBarWidth(width), 3);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffe000);
        g.drawString(String.valueOf(player.gold), screenWidth - 4, 4, Graphics.TOP | Graphics.RIGHT);
        if (tipTime > 0) {
            tipTime--;
            Font font = Font.getDefaultFont();
            if (tipKind == 0) {
                GameUtils.drawDialogBox(20, 24, screenWidth - 40, font.getHeight() + 8, 0, tipText, g, font);
            } else {
                GameUtils.drawMessageDialog(0xffffff, new String[] {tipText}, 0, g, font);
            }
        }
    }

    /** Walking on past either end of a level goes on to the next level or back to the one before. */
    private void travel() {
        if ((keys & K_RIGHT) != 0 && player.worldX >= scene.getMapWidth() - LEVEL_EDGE && scene.levelIndex < 14) {
            loadLevel((byte) (scene.levelIndex + 1), false);
        } else if ((keys & K_LEFT) != 0 && player.worldX <= LEVEL_EDGE && scene.levelIndex > 0) {
            loadLevel((byte) (scene.levelIndex - 1), true);
        }
    }

    private void followHero() {
        scene.moveCamera(player.worldX, player.worldY, player.facingLeft);
        player.screenX = (short) (player.worldX - scene.getCameraX());
        player.screenY = (short) (player.worldY - scene.getCameraY());
    }

    /** The keys of the README's table, through the hero's own kinds. */
    private void handleKeys() {
        int down = pressed;
        pressed = 0;
        if (!keysEnabled) {
            return;
        }
        if (dialog != null) {
            if ((down & K_FIRE) != 0) {
                closeDialog();
            }
            return;
        }
        if ((down & K_5) != 0) {
            bagOpen = !bagOpen;
            bagRow = 0;
            return;
        }
        if (bagOpen) {
            workBag(down);
            return;
        }
        if ((down & K_0) != 0) {
            GameUtils.saveGame((byte) 0);
        } else if ((down & K_NEW) != 0) {
            GameUtils.deleteGame((byte) 0);
            newGame();
            return;
        }
        byte kind = player.kind;
        boolean grounded = kind >= 0 && kind <= 3;
        boolean plusX = player.facingLeft;
        if ((down & K_UP) != 0 && grounded) {
            player.setState(JUMP[kind]);
        } else if ((down & K_DOWN) != 0 && grounded) {
            player.setState((byte) (plusX ? 63 : 62));
        } else if ((down & K_FIRE) != 0) {
            if (grounded && talk()) {
                player.setState((byte) (plusX ? 0 : 1));
            } else if (grounded) {
                player.setState((byte) (plusX ? 77 : 76));
            } else if (kind == 76 || kind == 77) {
                player.cooldownTicks = COMBO_TICKS;
            } else {
                for (int i = 0; i < AERIAL.length; i += 2) {
                    if (kind == AERIAL[i] || kind == AERIAL[i] + 1) {
                        player.frameIndex = 0;
                        player.setState((byte) (AERIAL[i + 1] + kind % 2));
                    }
                }
            }
        } else if ((down & (K_1 | K_3 | K_7 | K_9)) != 0 && grounded) {
            player.setState((byte) ((down & K_1) != 0 ? 72 : (down & K_3) != 0 ? 73 : (down & K_7) != 0 ? 74 : 75));
        }
        kind = player.kind;
        boolean walking = kind >= 0 && kind <= 3 || kind == 62 || kind == 63;
        int held = keys | down;
        if ((held & (K_LEFT | K_RIGHT)) != 0 && walking) {
            boolean right = (held & K_RIGHT) != 0;
            player.setFacingLeft(right);
            if (kind != (right ? 3 : 2)) {
                player.setState((byte) (right ? 3 : 2));
            }
            player.walkStep();
        } else if (kind == 2 || kind == 3 || (kind == 62 || kind == 63) && (held & K_DOWN) == 0) {
            player.setState((byte) (player.facingLeft ? 0 : 1));
        }
    }

    private int keyBit(int keyCode) {
        switch (keyCode) {
            case KEY_NUM1: return K_1;
            case KEY_NUM3: return K_3;
            case KEY_NUM5: return K_5;
            case KEY_NUM0: return K_0;
            case SOFT_LEFT: return K_NEW;
            case KEY_NUM7: return K_7;
            case KEY_NUM9: return K_9;
        }
        switch (getGameAction(keyCode)) {
            case LEFT: return K_LEFT;
            case RIGHT: return K_RIGHT;
            case UP: return K_UP;
            case DOWN: return K_DOWN;
            case FIRE: return K_FIRE;
        }
        return 0;
    }

    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        keys |= bit;
        pressed |= bit;
    }

    protected void keyReleased(int keyCode) {
        keys &= ~keyBit(keyCode);
    }

    private static final int TICK_MS = 80;
    private static final int[][] NO_PATH = new int[0][];
    private static final int K_LEFT = 1, K_RIGHT = 2, K_UP = 4, K_DOWN = 8, K_FIRE = 16;
    private static final int K_1 = 32, K_3 = 64, K_7 = 128, K_9 = 256, K_5 = 512;
    private static final int K_0 = 1024, K_NEW = 2048;
    /** The left soft key's code on MicroEmulator's phones. */
    private static final int SOFT_LEFT = -6;
    static final byte VILLAGE = 7;
    /** Quest state after the target NPC has been told. */
    static final byte QUEST_DONE = 3;
    /** The open dialogue, its line, its quest and the state the quest takes when it closes. */
    static String[] dialog;
    private static int dialogLine;
    private static int dialogQuest;
    private static byte dialogState;
    /** The bag screen: whether it is open (the game stands still), and its lit row. */
    private static boolean bagOpen;
    private static int bagRow;
    private static final int BAG_X = 20;
    private static final int ICON_SIZE = 12;
    /** How near either end of a level the hero must walk to travel on. */
    private static final int LEVEL_EDGE = 40;
    private static final int TIP_FRAMES = 30;
    private static final int DEATH_FRAMES = 20;
    /** Seconds on level 11's timer. */
    private static final int TIMER_SECONDS = 60;
    private static byte pendingLevel = -1;
    private int deadFrames;
    /** Jump of each grounded kind 0..3: up from standing, forward from walking. */
    private static final byte[] JUMP = {9, 8, 14, 15};
    /** Airborne kinds (and the kind after them) and the aerial attack each starts. */
    private static final byte[] AERIAL = {8, 22, 50, 22, 10, 24, 56, 24, 14, 30, 52, 30, 16, 32, 54, 32};
    /** Frames the ground combo runs on after another FIRE. */
    private static final byte COMBO_TICKS = 5;
    private final ResourceLoader loader = new ResourceLoader();
    private volatile boolean running;
    private volatile int keys;
    private volatile int pressed;
}
