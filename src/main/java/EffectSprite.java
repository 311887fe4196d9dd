/*
 * Draws one short-lived effect: a sprite animation, a rising damage number or a screen-centred
 * countdown, chosen by the state byte. Each draw first turns the world origin into screen
 * coordinates by subtracting the scene camera, then acts on the state; animated branches advance
 * one frame per call and switch to STATE_DONE at the end of their sequence. On the next draw in
 * STATE_DONE the effect removes itself from GameScreen.effectSprites. The shared sheet must be
 * loaded through load or loadEffects before an animation state is drawn, and clearEffects drops
 * it.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import engine.core.res.ResourceLoader;
import engine.core.res.SpriteSheet;

public class EffectSprite {
    static final byte ANIM_BASE = 21;  // 0x15
    static final byte ANIM_FRAMES_A = 24;  // 0x18 - random animation selection base (24, 25, 26)
    static final byte ANIM_FRAMES_B = 21;  // 0x15 - random animation selection base (21, 22, 23)
    static final byte ANIM_FRAMES_C = 27;  // 0x1b - animation sequence index
    static final byte ANIM_FRAMES_D = 43;  // 0x2b - animation sequence index (43)
    static final byte RISE_STEP = 3;
    static final byte EXTRA_MARGIN = 2;
    static final byte FLASH_TICK_LIMIT = 10;

    /**
     * Static, so it applies to every effect: with 6, tickLife raises originY by 3 on each of the
     * first five ticks (15 px in all) and ends the effect on the sixth.
     */
    static byte maxLife = 6;
    int offsetY;

    // State constants
    static final byte STATE_START = 0;
    static final byte STATE_ANIM_A = 1;
    static final byte STATE_ANIM_B = 2;
    static final byte STATE_ANIM_C = 3;
    static final byte STATE_NUMBER_A = 4;
    static final byte STATE_NUMBER_B = 5;
    static final byte STATE_LIFE = 6;
    static final byte STATE_LIST = 7;
    static final byte STATE_LIFE_TICK = 8;
    static final byte STATE_COUNTDOWN = 9;
    static final byte STATE_ANIM_D = 10;
    static final byte STATE_ANIM_E = 13;
    static final byte STATE_DONE = 14;
    static final byte STATE_ANIM_G = 15;

    // Instance fields
    private byte animFrameIndex;
    byte lifeTicksMax = 12;
    /**
     * Number shown by the countdown state; setAttribute key 9 sets it, and it counts down to zero.
     */
    byte flashFrames = 5;
    byte flashTicks = 0;
    int originX;
    int originY;
    int drawX;
    int drawY;
    short numberValue;
    short extraValue;
    /**
     * Picks the draw branch and, for states 0 to 3, also the sheet sequence drawn.
     */
    public byte state;
    /**
     * Sequence whose length ends drawAnimation; it stays 0 unless setAnimSequence is called.
     */
    private byte animSequence;
    private byte lifeTicks;
    private byte flipFlag;

    /**
     * One sheet shared by all instances, read from the /effectAtt resource.
     */
    static SpriteSheet effectSprite;

    /**
     * x and y are world coordinates; flip is passed straight to drawFrame.
     */
    public EffectSprite(int x, int y, byte flip, byte initialState) {
        originX = x;
        originY = y;
        flipFlag = flip;
        state = initialState;
    }

    public void setAnimSequence(byte s) {
        animSequence = s;
    }

    public static void clearEffects() {
        effectSprite = null;
    }

    public static void load(ResourceLoader reader) {
        loadEffects(reader);
    }

    public static void loadEffects(ResourceLoader reader) {
        // The sheet and its image are both read between open and close, so both come from
        // /effectAtt.
        reader.open("/effectAtt");
        effectSprite = new SpriteSheet(reader, 0);
        effectSprite.setImage(reader.readImage(6));
        reader.close();
    }

    public void draw(Graphics g) {
        // Done before the switch so every branch draws at the current camera position.
        updateDrawPosition();
        switch (state) {
            case STATE_START:
            case STATE_ANIM_A:
            case STATE_ANIM_B:
            case STATE_ANIM_C:
                drawAnimation(g);
                break;

            case STATE_NUMBER_A:
            case STATE_NUMBER_B:
                drawNumber(g);
                break;

            // Walks all of GameScreen.sprites and plays sequence 1 of every sprite whose state is
            // 1 at this effect's position; the one frame index advances once per matching sprite.
            case STATE_LIST: {
                Enumeration iter = GameScreen.sprites.elements();
                while (iter.hasMoreElements()) {
                    Entity entity = (Entity)iter.nextElement();
                    if (entity.state == 1) {
                        entity.frames.drawFrame(drawX, drawY, 1, animFrameIndex, flipFlag, g);
                        animFrameIndex++;
                        if (animFrameIndex >= entity.frames.sequences[1].length) {
                            state = STATE_DONE;
                            animFrameIndex = 0;
                        }
                    }
                }
                iter = null;
                break;
            }

            case STATE_LIFE_TICK:
                tickLifeDraw(g);
                break;

            case STATE_COUNTDOWN:
                drawCountdown(g);
                break;

            // Plays sequence 12 of the map layer, never flipped, once.
            case STATE_ANIM_D: {
                int frameIndex = 12;  // 0x0c
                GameScreen.scene.mapLayer.drawFrame(drawX, drawY, frameIndex, animFrameIndex, 0, g);
                animFrameIndex++;
                if (animFrameIndex >= GameScreen.scene.mapLayer.sequences[frameIndex].length) {
                    state = STATE_DONE;
                    animFrameIndex = 0;
                }
                break;
            }

            case STATE_DONE:
                GameScreen.effectSprites.removeElement(this);
                break;

            default:
                break;
        }
    }

    /**
     * Draws frame animFrameIndex of the sequence whose index equals state, and ends once the index
     * reaches the length of sequence animSequence.
     */
    private void drawAnimation(Graphics g) {
        effectSprite.drawFrame(drawX, drawY, state, animFrameIndex, flipFlag, g);
        animFrameIndex++;
        if (animFrameIndex >= effectSprite.sequences[animSequence].length) {
            state = STATE_DONE;
            animFrameIndex = 0;
        }
    }

    /**
     * Remainder keeps the sign of nextInt, so Math.abs gives 0 to 2; for example -7 % 3 is -1,
     * giving 1, so STATE_START picks 25. For STATE_ANIM_G the % 1 is always 0, giving 43.
     */
    private void chooseAnimId() {
        switch (state) {
            case STATE_START:
                animSequence = (byte)(ANIM_FRAMES_A + Math.abs(Entity.random.nextInt() % 3));
                break;

            case STATE_ANIM_A:
                animSequence = (byte)(ANIM_FRAMES_B + Math.abs(Entity.random.nextInt() % 3));
                break;

            case STATE_ANIM_B:
                animSequence = ANIM_FRAMES_C;
                break;

            case STATE_ANIM_G:
                animSequence = (byte)(ANIM_FRAMES_D + Math.abs(Entity.random.nextInt() % 1));
                break;

            default:
                break;
        }
    }

    /**
     * The effect ends on the tick where lifeTicks reaches maxLife, and the counter goes back to 0.
     */
    private void tickLife() {
        lifeTicks++;
        if (lifeTicks < maxLife) {
            originY -= 3;
        } else if (lifeTicks >= maxLife) {
            lifeTicks = 0;
            state = STATE_DONE;
        }
    }

    private void tickLifeDraw(Graphics g) {
        tickLife();
    }

    /**
     * Rises with tickLife, then draws the value with a leading minus sign, shifted left by the
     * width chosen from its size.
     */
    private void drawNumber(Graphics g) {
        short value;
        byte count;
        int totalWidth;
        tickLife();

        count = 0;
        totalWidth = 0;
        value = numberValue;

        // Counts the decimal digits of numberValue by dividing until zero, so zero still counts as
        // one digit; value is then taken again for totalWidth below.
        do {
            count++;
        } while ((value /= 10) != 0);
        value = numberValue;

        // For example 250 gives a width of 3, so the text starts 11 * 4 = 44 px left of the
        // origin.
        if (value < 10) {
            totalWidth = 1;
        } else if (value < 100) {
            totalWidth = 2;
        } else if (value < 1000) {
            totalWidth = 3;
        } else if (value < 10000) {
            totalWidth = 5;
        } else if (value < 100000) {
            totalWidth = 6;
        }

        g.setColor(0xfd3858);
        // Anchor 20 is TOP | LEFT in MIDP Graphics, so the string's top-left corner sits at the
        // computed point.
        g.drawString("-" + numberValue, originX - GameScreen.scene.getCameraX() - 11 * (totalWidth + 1), originY - GameScreen.scene.getCameraY(), 20);
    }

    private void drawEmpty(Graphics g) {
    }

    /**
     * flashTicks must go past 10, so each number is shown for 11 draws; from 5 the countdown takes
     * 55 draws. Keys stay off until the number reaches 0; a start value of 0 ends it on the first
     * draw.
     */
    private void drawCountdown(Graphics g) {
        GameUtils.drawIntAt(0xffffff, GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, flashFrames, g);
        flashTicks++;
        if (flashTicks > 10) {
            flashTicks = 0;
            flashFrames--;
        }
        if (flashFrames == 0) {
            GameScreen.countdownRunning = false;
            GameScreen.setKeyEnabled(true);
            state = STATE_DONE;
        } else {
            GameScreen.setKeyEnabled(false);
        }
    }

    /**
     * World-to-screen conversion; origin moves in world space, draw position follows the camera.
     */
    private void updateDrawPosition() {
        drawX = originX - GameScreen.scene.getCameraX();
        drawY = originY - GameScreen.scene.getCameraY();
    }

    /**
     * Keys 4 and 5 match STATE_NUMBER_A and STATE_NUMBER_B, key 6 sets extraValue, and key 9
     * matches STATE_COUNTDOWN; the cast keeps only the low byte.
     */
    public void setAttribute(byte key, short value) {
        // Any other key leaves the effect unchanged.
        if (key == 4 || key == 5) {
            numberValue = value;
        } else if (key == 6) {
            extraValue = value;
        } else if (key == 9) {
            flashFrames = (byte)value;
        }
    }
}
