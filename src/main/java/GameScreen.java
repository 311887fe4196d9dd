import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.core.res.SpriteSheet;

/**
 * The main class: holds the game's shared state (hero, map, enemy, drop, effect and projectile
 * lists, bag, quest states) and runs the game loop.
 */
public class GameScreen extends Canvas implements Runnable {
    /** Game state of a level change; changeState loads the level given with it. */
    public static final byte STATE_TRANSITION = 2;

    static GameScreen instance;
    public static Hero player;
    public static LevelMap scene;
    /** The enemies and other map objects (Entity). */
    public static Vector sprites = new Vector();
    /** Item drops (Pickup), kept apart from the enemies. */
    public static Vector pickups = new Vector();
    /** Effect sprites (EffectSprite). */
    public static Vector actors = new Vector();
    /** Projectiles of the hero and the enemies. */
    public static BulletManager effects;
    public static Inventory inventory;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /** Quest states, one per QuestData.stageTable row; 2 means active. */
    public static byte[] usableFlags = new byte[31];
    /** True while the countdown (effect 9) runs. */
    public static boolean shakeFlag;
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
    public static int gameTick;
    /** The countdown value that level 11 shows. */
    public static int counter;
    /** Equal values start a preset level-30 game. */
    public static int mode = 0;
    public static int presetMode = 1;
    public static boolean altMode;
    public static boolean hasPartyMember;
    public static boolean fullScreen;
    /** Boss step of level 6 and whether it runs. */
    public static byte currentLocation;
    public static boolean paused;
    public static boolean shopOpen;
    public static boolean loading;
    public static short[] slotLevels = new short[1];
    /** Item icons (frame 15 + item id), the digit sheet and the digit strip. */
    public static SpriteSheet fontB;
    public static SpriteSheet digitImage;
    public static Image backdropImage;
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
    private static String tipText;
    private static int tipTime;

    public GameScreen() {
        instance = this;
        setFullScreenMode(true);
    }

    public static boolean checkTaskCondition(int quest) {
        return usableFlags[quest] == 2;
    }

    public static void setKeyEnabled(boolean enabled) {
        keysEnabled = enabled;
    }

    /** A tip: kind 0 at the top, 1 in the middle; id 1 the full bag, 11 the boss step, 20 the text. */
    public static void showTip(byte kind, byte id, String text) {
        tipKind = kind;
        tipText = text;
        tipTime = 30;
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
        for (int i = actors.size() - 1; i >= 0; i--) {
            EffectSprite effect = (EffectSprite) actors.elementAt(i);
            if ((effect.state == 10) == (layer == 1)) {
                g.setClip(0, 0, screenWidth, screenHeight);
                effect.draw(g);
            }
        }
    }

    public static void changeState(byte level, byte state) {
    }

    public void run() {
    }

    protected void paint(Graphics g) {
    }
}
