/*
 * Base class for moving game objects. It keeps each object's map position (worldX/worldY) and its
 * screen position, which is the map position minus the scene's scroll offset, along with body and
 * hit boxes read from the current sprite frame. Movement methods change the map coordinates,
 * recompute the screen coordinates, and then check GameScreen.scene.collisionMap through the tile
 * scans. Those scans compare boxes in screen space, so updateBoxes and the screen-coordinate
 * refresh must run before any check. Jumps use the shared yOffset, velocity and gravity fields:
 * resetJump, then jumpStepUp each frame, then fallArc or fallArcLinked until landing. Subclasses
 * supply die and isDying.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import engine.core.res.SpriteSheet;

public abstract class Actor {
    /**
     * Supplies frame lookup (frameAt), box data (fillBox) and per-animation sequences to
     * updateBoxes.
     */
    protected SpriteSheet frames;
    /**
     * snapToWall compares this against 17, 38, 39, 44, 45, 55, 78 and 79 to choose which side of a
     * wall tile the actor is pushed to.
     */
    protected byte kind;
    protected byte variant;
    /**
     * checkTileContact only applies the type-7 tile knockback while this is below 5;
     * linkToPlatform reads it on other sprites, where only 1 and 6 count as platforms.
     */
    protected byte state;
    /**
     * Always worldX minus the scene's X offset; every overlap test uses screen coordinates, so it
     * must be recomputed after each change to worldX.
     */
    protected short screenX;
    protected short screenY;
    /**
     * Map-pixel position; the tile column of the body's left edge is (worldX + boxLeft) /
     * tileWidth.
     */
    protected short worldX;
    protected short worldY;
    /**
     * Copy of the scene offset, rewritten by every tile scan before it converts tile indices to
     * screen coordinates.
     */
    protected short mapOffsetX;
    protected short mapOffsetY;
    /**
     * Selects the snap direction in snapToWall and the sign of the step in walkStep; it also sets
     * facingOffset through setFacingLeft or setFacingRight.
     */
    protected boolean facingLeft;
    /**
     * Pixels per call for walkLeft, walkRight and walkStep, and for the vertical descend and fall
     * helpers.
     */
    protected byte speed;
    /**
     * Body box edges relative to the screen position, filled by updateBoxes from sprite-sheet box
     * type 1; width and height are derived from the edges.
     */
    protected int boxLeft;
    protected int boxTop;
    protected int boxWidth;
    protected int boxHeight;
    protected int boxRight;
    protected int boxBottom;
    /**
     * Hit box edges relative to the screen position, filled by updateBoxes from box type 2 and
     * tested against other actors' body boxes in overlapsActorHit.
     */
    protected int hitLeft;
    protected int hitTop;
    protected int hitWidth;
    protected int hitHeight;
    protected int hitRight;
    protected int hitBottom;
    protected byte reservedA;
    protected byte reservedB;
    /**
     * Length used by isLastFrame and isFrameFromEnd; it is independent of frameTotal and of the
     * sequence length that updateBoxes wraps on.
     */
    protected byte frameCount;
    protected byte reservedC;
    protected byte[] buffer;
    protected boolean atLastFrame;
    protected boolean atFrameFromEnd;
    /**
     * Per-jump vertical speed. jumpStepUp rises while it is positive, gravity is added once per
     * call, and the fall methods clamp it to zero or below first.
     */
    protected byte velocity;
    protected byte reservedD;
    protected byte animId;
    /**
     * Index into frames.sequences[animId]; updateBoxes reads the frame at this index and then
     * advances it.
     */
    protected byte frameIndex;
    /**
     * Either 0 or 2, passed to fillBox so the boxes match the mirrored frame; the two facing
     * setters map the same flag to opposite values.
     */
    protected byte facingOffset;
    protected byte reservedE;
    protected byte reservedF;
    protected byte reservedG;
    protected short reservedH;
    protected short reservedI;
    /**
     * hp and maxHp feed hpBarWidth, so maxHp must be non-zero before a bar is drawn.
     */
    protected short hp;
    protected short maxHp;
    protected short reservedJ;
    protected short reservedK;
    protected int xp;
    protected int xpToNextLevel;
    protected short reservedL;
    protected short reservedM;
    protected short reservedN;
    protected short reservedO;
    protected short reservedP;
    protected short reservedQ;
    protected short reservedR;
    protected int reservedS;
    protected short reservedT;
    protected short reservedU;
    protected short reservedV;
    protected boolean reservedW;
    protected byte reservedX;
    protected byte reservedY;
    /**
     * Added to velocity once per jump or fall call; together with initialVelocity and stepSize it
     * shapes the arc.
     */
    protected byte gravity;
    protected byte initialVelocity;
    protected byte stepSize;
    /**
     * Height gained in the current jump, cleared by resetJump; jumpTarget is the height the
     * current call climbs toward.
     */
    byte yOffset;
    byte jumpTarget;
    protected final byte baseStep;
    protected boolean reservedZ;
    protected boolean busy;
    protected boolean hidden;
    /**
     * Frames left on the timer set by setTimer; stunCount counts the setTimer calls since the
     * timer last ran out.
     */
    int stunTimer;
    int stunCount;
    /**
     * Distance for nudgeForward and nudgeBackward, 4 unless a subclass changes it.
     */
    protected byte moveStep;
    /**
     * While set, the tile scans in checkCeilingHit, checkTileContact and isOnSolidFloor treat
     * every tile under the box as type 2 floor, so an actor riding a platform sprite stands on it.
     */
    boolean sticky;
    /**
     * Position in GameScreen.sprites of the platform this actor rides; linkDir (+1, -1 or 0) and
     * linkSpeed copy that platform's direction and speed.
     */
    byte linkedIndex;
    byte linkDir;
    byte linkSpeed;
    /**
     * Screen-space top of the nearest ground found by checkCeilingHit; -200 until the first scan.
     */
    int groundLimit;
    boolean landed;
    byte reservedAA;
    /**
     * Set by checkTileContact to the tile type, 5 or 6, when the player faces into that tile from
     * the matching side; otherwise -1.
     */
    byte contactKind;
    byte reservedAB;
    int extraA;
    int extraB;
    int extraC;
    /**
     * Wrap length for advanceFrame and advanceFrameClamped.
     */
    int frameTotal;
    // Stats that the hero, the enemies and the bullets all reach
    protected short power;
    protected short armor;
    protected int gold;
    /**
     * Named values for kind, each equal to its number; the _B constants repeat 8, 9, 58, 59, 66,
     * 67 and 78.
     */
    static final byte KIND_0;
    static final byte KIND_1;
    static final byte KIND_2;
    static final byte KIND_3;
    static final byte KIND_4;
    static final byte KIND_5;
    static final byte KIND_6;
    static final byte KIND_7;
    static final byte KIND_8;
    static final byte KIND_9;
    static final byte KIND_10;
    static final byte KIND_11;
    static final byte KIND_12;
    static final byte KIND_13;
    static final byte KIND_14;
    static final byte KIND_15;
    static final byte KIND_16;
    static final byte KIND_17;
    static final byte KIND_18;
    static final byte KIND_19;
    static final byte KIND_20;
    static final byte KIND_21;
    static final byte KIND_22;
    static final byte KIND_23;
    static final byte KIND_24;
    static final byte KIND_25;
    static final byte KIND_26;
    static final byte KIND_27;
    static final byte KIND_28;
    static final byte KIND_29;
    static final byte KIND_30;
    static final byte KIND_31;
    static final byte KIND_32;
    static final byte KIND_33;
    static final byte KIND_34;
    static final byte KIND_35;
    static final byte KIND_36;
    static final byte KIND_37;
    static final byte KIND_38;
    static final byte KIND_39;
    static final byte KIND_40;
    static final byte KIND_41;
    static final byte KIND_42;
    static final byte KIND_43;
    static final byte KIND_44;
    static final byte KIND_45;
    static final byte KIND_46;
    static final byte KIND_47;
    static final byte KIND_48;
    static final byte KIND_49;
    static final byte KIND_58;
    static final byte KIND_59;
    static final byte KIND_50;
    static final byte KIND_51;
    static final byte KIND_52;
    static final byte KIND_53;
    static final byte KIND_54;
    static final byte KIND_55;
    static final byte KIND_56;
    static final byte KIND_57;
    static final byte KIND_58_B;
    static final byte KIND_59_B;
    static final byte KIND_8_B;
    static final byte KIND_9_B;
    static final byte KIND_66;
    static final byte KIND_67;
    static final byte KIND_60;
    static final byte KIND_61;
    static final byte KIND_62;
    static final byte KIND_63;
    static final byte KIND_64;
    static final byte KIND_65;
    static final byte KIND_66_B;
    static final byte KIND_67_B;
    static final byte KIND_78_B;
    static final byte KIND_69;
    static final byte KIND_70;
    static final byte KIND_71;
    static final byte KIND_72;
    static final byte KIND_73;
    static final byte KIND_74;
    static final byte KIND_75;
    static final byte KIND_76;
    static final byte KIND_77;
    static final byte KIND_78;
    static final byte KIND_79;
    /**
     * Named values 0 to 20, each equal to its number.
     */
    static final byte ACT_0;
    static final byte ACT_1;
    static final byte ACT_2;
    static final byte ACT_3;
    static final byte ACT_4;
    static final byte ACT_5;
    static final byte ACT_6;
    static final byte ACT_7;
    static final byte ACT_8;
    static final byte ACT_9;
    static final byte ACT_10;
    static final byte ACT_11;
    static final byte ACT_12;
    static final byte ACT_13;
    static final byte ACT_14;
    static final byte ACT_15;
    static final byte ACT_16;
    static final byte ACT_17;
    static final byte ACT_18;
    static final byte ACT_19;
    static final byte ACT_20;
    private final byte initFlag;
    
    /**
     * Defaults: hp 10, step sizes 4, and groundLimit -200 until checkCeilingHit first finds
     * the ground.
     */
    public Actor() {
        this.hp = 10;
        this.reservedS = 0;
        this.stepSize = 4;
        this.baseStep = 4;
        this.moveStep = 4;
        this.groundLimit = -200;
        this.initFlag = 1;
    }
    
    /**
     * Call once per frame. The timer counts down by one per call, and only once it reaches zero is
     * stunCount cleared, so setTimer calls accumulate only while a timer is still running.
     */
    public void tickTimer() {
        if (this.stunTimer > 0) {
            this.stunTimer--;
        }
        else {
            this.stunTimer = 0;
            this.stunCount = 0;
        }
    }
    
    /**
     * Each call counts one more event and restarts the countdown; for example, three calls in
     * quick succession leave stunCount at 3.
     */
    public void setTimer(final int stunTimer) {
        ++this.stunCount;
        this.stunTimer = stunTimer;
    }
    
    /**
     * Returns true once more than n events have been counted, and resets the count so the next
     * true needs n + 1 new events; with n = 2, the third setTimer call trips it.
     */
    public boolean countExceeded(final int n) {
        if (this.stunCount > n) {
            this.stunCount = 0;
            return true;
        }
        return false;
    }
    
    protected abstract void die();
    
    protected abstract boolean isDying();
    
    public byte getKind() {
        return this.kind;
    }
    
    public void render(final Graphics graphics) {
    }
    
    /**
     * Armor-style reduction: level L removes L*600/(100+6L) percent. For example, power 50, level
     * 5, mult 0 gives 3000/130 = 23, so 10*77*50/1000 = 38. The roll is an int remainder by 10, so
     * it lies in -9..9, and the result varies by up to 9% of base: 35 to 41 here.
     */
    protected short rollDamage(final short power, final short level, final int mult) {
        final int roll = GameUtils.random.nextInt() % 10;
        final short base = (short)((10 + mult) * (100 - level * 6 * 100 / (100 + 6 * level)) * power / 1000);
        return (short)(base + base * roll / 100);
    }
    
    /**
     * Scales n by the hp fraction in integer math, for example hp 25 of maxHp 100 with n 40 gives
     * 10; a zero maxHp throws ArithmeticException.
     */
    protected int hpBarWidth(final int n) {
        return this.hp * n / this.maxHp;
    }
    
    /**
     * Uses the same hp * n / maxHp formula as hpBarWidth.
     */
    protected int scaleByDecel(final int n) {
        return this.hp * n / this.maxHp;
    }
    
    /**
     * Fraction of xp toward xpToNextLevel, scaled to n; xpToNextLevel must be non-zero.
     */
    protected int xpBarWidth(final int n) {
        return this.xp * n / this.xpToNextLevel;
    }
    
    /**
     * Linear: level 3 needs 267.
     */
    protected int xpForLevel(final int n) {
        return 89 * n;
    }
    
    /**
     * Moves the full speed in one jump rather than pixel by pixel: facingLeft adds speed and the
     * other facing subtracts it. snapToWall may then push the actor out of a wall tile, and a step
     * that ends at the map edge or outside the locked-camera band is taken back by the same
     * amount.
     */
    protected void walkStep() {
        if (this.facingLeft) {
            this.worldX += this.speed;
            // The screen position must be current before snapToWall, because its overlap tests use
            // screenX.
            this.screenX = (short)(this.worldX - GameScreen.scene.getOffsetX());
            this.snapToWall();
            if (this.isAtEdge() || this.isOutOfBounds()) {
                this.worldX -= this.speed;
            }
        }
        else {
            this.worldX -= this.speed;
            this.screenX = (short)(this.worldX - GameScreen.scene.getOffsetX());
            this.snapToWall();
            if (this.isAtEdge() || this.isOutOfBounds()) {
                this.worldX += this.speed;
            }
        }
    }
    
    /**
     * The effect appears 15 pixels right of x, and offsetY is added to y. Effect type 9 also starts
     * the countdown.
     */
    protected void spawnEffect(final short value, final int x, final int y, final int offsetY, final byte flip, final byte effectType) {
        // The countdown flag is raised before the effect is built, so the countdown starts in the
        // same frame the effect is queued.
        if (effectType == EffectSprite.STATE_COUNTDOWN) {
            GameScreen.countdownRunning = true;
        }
        final EffectSprite effectSprite = new EffectSprite(x + 15, y + offsetY, flip, effectType);
        effectSprite.setAttribute(effectType, value);
        GameScreen.effectSprites.addElement(effectSprite);
    }
    
    /**
     * Unlike spawnEffect, it places the effect exactly at x and y, with no shift, no offset, no
     * attribute and no countdown.
     */
    protected void spawnEffectAt(final int x, final int y, final byte flip, final byte effectType) {
        final EffectSprite effectSprite = new EffectSprite(x, y, flip, effectType);
        GameScreen.effectSprites.addElement(effectSprite);
    }
    
    /**
     * Only acts while worldX lies within 0 and the world width. It moves one pixel per loop pass,
     * up to speed pixels; a pass makes no move while checkTileContact reports any contact (1, 2 or
     * 3), and a pixel that lands at an edge or margin is undone. snapToWall runs afterwards in
     * every case.
     */
    public void walkLeft() {
        if (this.worldX >= 0 && this.worldX <= GameScreen.scene.getWorldWidth()) {
            for (int n = 0; n < this.speed; ++n) {
                // checkTileContact can run up to three times here; its tile-7 damage cannot repeat
                // within the pass because it clears player.ready.
                if (this.checkTileContact() != 1 && this.checkTileContact() != 2 && this.checkTileContact() != 3) {
                    --this.worldX;
                    this.screenX = (short)(this.worldX - GameScreen.scene.getOffsetX());
                    if (this.isOutOfBounds() || this.isAtEdge()) {
                        ++this.worldX;
                    }
                    this.screenX = (short)(this.worldX - GameScreen.scene.getOffsetX());
                }
            }
        }
        this.snapToWall();
    }
    
    /**
     * Mirror of walkLeft, stepping worldX up one pixel at a time with the same contact, edge and
     * margin rules.
     */
    protected void walkRight() {
        if (this.worldX >= 0 && this.worldX <= GameScreen.scene.getWorldWidth()) {
            for (int n = 0; n < this.speed; ++n) {
                if (this.checkTileContact() != 1 && this.checkTileContact() != 2 && this.checkTileContact() != 3) {
                    ++this.worldX;
                    this.screenX = (short)(this.worldX - GameScreen.scene.getOffsetX());
                    if (this.isOutOfBounds() || this.isAtEdge()) {
                        --this.worldX;
                    }
                    this.screenX = (short)(this.worldX - GameScreen.scene.getOffsetX());
                }
            }
        }
        this.snapToWall();
    }
    
    /**
     * Always adds moveStep to worldX whatever the facing, then snaps out of walls and undoes the
     * move at the map edge or camera margin.
     */
    public void nudgeForward() {
        this.worldX += this.moveStep;
        this.screenX = (short)(this.worldX - GameScreen.scene.getOffsetX());
        this.snapToWall();
        if (this.isAtEdge() || this.isOutOfBounds()) {
            this.worldX -= this.moveStep;
        }
    }
    
    protected void nudgeBackward() {
        this.worldX -= this.moveStep;
        this.screenX = (short)(this.worldX - GameScreen.scene.getOffsetX());
        this.snapToWall();
        if (this.isAtEdge() || this.isOutOfBounds()) {
            this.worldX += this.moveStep;
        }
    }
    
    /**
     * Applies only while LevelMap.cameraLocked is set: a screenX within 12 pixels of either screen
     * edge counts as out. With a 240-pixel screen, that means 12 or less, or 228 or more.
     */
    protected boolean isOutOfBounds() {
        if (LevelMap.cameraLocked) {
            if (this.screenX >= GameScreen.screenWidth - 12) {
                return true;
            }
            if (this.screenX <= 12) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * One frame of rising, returning true at the top of the jump or on a ceiling hit. With yOffset
     * 0, velocity 12, gravity -2 and stepSize 4, the call climbs toward height 12 in three 4-pixel
     * steps and leaves velocity at 10. stepSize must be positive, or the byte loop never ends.
     */
    protected boolean jumpStepUp() {
        this.jumpTarget = (byte)(this.yOffset + this.velocity);
        this.velocity += this.gravity;
        // Once velocity is zero or less, the loop only raises yOffset without moving worldY, then
        // drops it by 4, and the jump is reported as finished.
        if (this.velocity <= 0) {
            for (byte b = this.yOffset; b < this.jumpTarget; b += this.stepSize) {
                if (this.hitsCeilingTile()) {
                    return true;
                }
                this.yOffset += this.stepSize;
            }
            this.yOffset -= 4;
            return true;
        }
        // Each step checks hitsCeilingTile first, so the actor stops below a type-1 tile instead
        // of entering it.
        for (byte b2 = this.yOffset; b2 < this.jumpTarget; b2 += this.stepSize) {
            if (this.hitsCeilingTile()) {
                return true;
            }
            this.yOffset += this.stepSize;
            this.worldY -= this.stepSize;
            this.screenY = (short)(this.worldY - GameScreen.scene.getOffsetY());
        }
        return false;
    }
    
    /**
     * Must run before a new jump: jumpStepUp starts from initialVelocity and a zero height.
     */
    public void resetJump() {
        this.yOffset = 0;
        this.velocity = this.initialVelocity;
        this.jumpTarget = 0;
    }
    
    /**
     * Falls |velocity| pixels in stepSize steps after gravity is applied; for example, velocity -6
     * with stepSize 4 takes steps at i = 0 and 4, falling 8 pixels. Before each step it tries to
     * link to a platform sprite below. Linking sets sticky, which makes checkTileContact see
     * floor, so landing on a platform ends the fall like landing on a tile.
     */
    protected boolean fallArcLinked() {
        if (this.velocity > 0) {
            this.velocity = 0;
        }
        this.jumpTarget = (byte)(this.yOffset + this.velocity - 10);
        this.velocity += this.gravity;
        final int abs = Math.abs(this.velocity);
        for (byte i = 0; i < abs; i += this.stepSize) {
            this.linkToPlatform(true);
            final byte contact = this.checkTileContact();
            if (contact == 1 || contact == 2 || contact == 3) {
                this.resetJump();
                this.landed = false;
                return true;
            }
            this.yOffset -= this.stepSize;
            this.worldY += this.stepSize;
            this.screenY = (short)(this.worldY - GameScreen.scene.getOffsetY());
        }
        return false;
    }
    
    // Attaches to a platform enemy (state 1 or 6) standing right below, or detaches from it.
    protected void linkToPlatform(final boolean b) {
        // Walks every sprite; each candidate's state decides how far below the actor its worldY
        // must be.
        final Enumeration elements = GameScreen.sprites.elements();
        while (elements.hasMoreElements()) {
            final Entity entity = (Entity)elements.nextElement();
            if (!(entity instanceof Entity)) {
                continue;
            }
            final Entity enemy = entity;
            final int n = 10;
            final int n2 = 16;
            int n3;
            // State 1 needs the platform 126 to 141 pixels below the actor, and state 6 needs 32
            // to 47 pixels, always horizontally within half the platform's box width.
            if (enemy.state == 1) {
                n3 = 126;
            }
            else if (enemy.state == 6) {
                n3 = 32;
            }
            else {
                continue;
            }
            if (Math.abs(enemy.worldX - this.worldX) <= enemy.boxWidth / 2 && enemy.worldY - this.worldY >= n3 && enemy.worldY - this.worldY < n3 + n2) {
                // A state-6 platform carries the actor: linkDir is +1 when the platform faces left
                // and -1 otherwise, at its speed. A state-1 platform carries nothing.
                if (enemy.state == 6) {
                    if (enemy.facingLeft) {
                        this.linkDir = 1;
                    }
                    else {
                        this.linkDir = -1;
                    }
                    this.linkSpeed = enemy.speed;
                }
                else {
                    this.linkDir = 0;
                    this.linkSpeed = 0;
                }
                // When linking, the first platform in range is taken and the scan stops; when not
                // linking, a platform in range only refreshes linkDir and linkSpeed.
                if (b) {
                    this.linkedIndex = (byte)GameScreen.sprites.indexOf(enemy);
                    this.sticky = true;
                    break;
                }
                continue;
            }
            else {
                // A platform out of range unlinks the actor only when not linking and only if it
                // is the one recorded in linkedIndex.
                final byte linkedIndex = (byte)GameScreen.sprites.indexOf(enemy);
                if (b || this.linkedIndex != linkedIndex) {
                    continue;
                }
                this.sticky = false;
                this.linkedIndex = 0;
            }
        }
    }
    
    /**
     * Same fall as fallArcLinked, but without platform linking: the fall stops on any tile contact
     * code 1, 2 or 3, resets the jump and returns true.
     */
    protected boolean fallArc() {
        if (this.velocity > 0) {
            this.velocity = 0;
        }
        this.jumpTarget = (byte)(this.yOffset + this.velocity - 10);
        this.velocity += this.gravity;
        final int abs = Math.abs(this.velocity);
        for (byte i = 0; i < abs; i += this.stepSize) {
            if (this.checkTileContact() == 1 || this.checkTileContact() == 2 || this.checkTileContact() == 3) {
                this.resetJump();
                this.landed = false;
                return true;
            }
            this.yOffset -= this.stepSize;
            this.worldY += this.stepSize;
            this.screenY = (short)(this.worldY - GameScreen.scene.getOffsetY());
        }
        return false;
    }
    
    /**
     * Rises speed/2 pixels with no tile check and always returns false; for example, speed 5 rises
     * 2 pixels.
     */
    protected boolean ascend() {
        if (this.worldX >= 0 && this.worldX <= GameScreen.scene.getWorldWidth()) {
            for (int n = 0; n < this.speed / 2; ++n) {
                --this.worldY;
                this.screenY = (short)(this.worldY - GameScreen.scene.getOffsetY());
            }
        }
        return false;
    }
    
    /**
     * Descends up to speed pixels, returning true at the first tile contact, which is checked
     * before each pixel so the actor never enters the tile.
     */
    protected boolean descendChecked() {
        if (this.worldX >= 0 && this.worldX <= GameScreen.scene.getWorldWidth()) {
            for (int n = 0; n < this.speed; ++n) {
                if (this.checkTileContact() == 1 || this.checkTileContact() == 2 || this.checkTileContact() == 3) {
                    return true;
                }
                ++this.worldY;
                this.screenY = (short)(this.worldY - GameScreen.scene.getOffsetY());
            }
        }
        return false;
    }
    
    /**
     * Descends speed pixels with no tile check and always returns false.
     */
    protected boolean fallUnchecked() {
        if (this.worldX >= 0 && this.worldX <= GameScreen.scene.getWorldWidth()) {
            for (int n = 0; n < this.speed; ++n) {
                ++this.worldY;
                this.screenY = (short)(this.worldY - GameScreen.scene.getOffsetY());
            }
        }
        return false;
    }
    
    /**
     * Like descendChecked but covers up to twice speed.
     */
    protected boolean descendFast() {
        if (this.worldX >= 0 && this.worldX <= GameScreen.scene.getWorldWidth()) {
            for (int n = 0; n < this.speed * 2; ++n) {
                if (this.checkTileContact() == 1 || this.checkTileContact() == 2 || this.checkTileContact() == 3) {
                    return true;
                }
                ++this.worldY;
                this.screenY = (short)(this.worldY - GameScreen.scene.getOffsetY());
            }
        }
        return false;
    }
    
    /**
     * Stops only on contact code 1, which covers ordinary solid tiles and every tile while sticky,
     * but not tile types 3 or 4. It also re-reads the scene's Y offset each pixel.
     */
    protected boolean dropTen() {
        for (int n = 0; n < 10; ++n) {
            if (this.checkTileContact() == 1) {
                return true;
            }
            ++this.worldY;
            this.mapOffsetY = GameScreen.scene.getOffsetY();
            this.screenY = (short)(this.worldY - this.mapOffsetY);
        }
        return false;
    }
    
    /**
     * True within 4 pixels of either map end; with a 1000-pixel world, at worldX 4 or less, or 996
     * or more.
     */
    protected boolean isAtEdge() {
        if (this.worldX <= 4 || this.worldX >= GameScreen.scene.getWorldWidth() - 4) {
            return true;
        }
        return false;
    }
    
    /**
     * Same test as isAtEdge with a caller-chosen margin b.
     */
    protected boolean isOutsideMargin(final byte b) {
        if (this.worldX <= b || this.worldX >= GameScreen.scene.getWorldWidth() - b) {
            return true;
        }
        return false;
    }
    
    protected boolean isNearRightEdge(final byte b) {
        if (this.worldX >= GameScreen.scene.getWorldWidth() - b) {
            return true;
        }
        return false;
    }
    
    protected boolean isWithinLeft(final byte b) {
        if (this.worldX <= b) {
            return true;
        }
        return false;
    }
    
    protected boolean alwaysFalse() {
        if (this.facingLeft) {}
        return false;
    }
    
    /**
     * Scans the tiles under the body box; the byte casts limit maps to 127 columns and rows. With
     * 16-pixel tiles, worldX 100, boxLeft -8 and boxRight 8, it scans columns 5 and 6. It returns
     * 1 if a wall-type tile (1, 5 or 6) crosses the one-pixel line just above screenY that
     * overlapsBody tests.
     */
    protected byte hasSolidTile() {
        final byte tileWidth = GameScreen.scene.getTileWidth();
        final byte tileHeight = GameScreen.scene.getTileHeight();
        final byte b = (byte)((this.worldX + this.boxLeft) / tileWidth) > 0 ? ((byte)((this.worldX + this.boxLeft) / tileWidth)) : 0;
        final byte b2 = (byte)((this.worldX + this.boxRight) / tileWidth);
        final byte b3 = (byte)((this.worldY + this.boxTop) / tileHeight) > 0 ? ((byte)((this.worldY + this.boxTop) / tileHeight)) : 0;
        final byte b4 = (byte)((this.worldY + this.boxBottom) / tileHeight);
        final byte b5 = (byte)GameScreen.scene.collisionMap[0].length;
        final byte b6 = (byte)GameScreen.scene.collisionMap.length;
        this.mapOffsetX = GameScreen.scene.getOffsetX();
        this.mapOffsetY = GameScreen.scene.getOffsetY();
        int n = 0;
        int n2 = 0;
        for (byte b7 = b3; b7 <= b4 && b7 < b6; ++b7) {
            for (byte b8 = b; b8 <= b2 && b8 < b5; ++b8) {
                final byte b9 = GameScreen.scene.collisionMap[b7][b8];
                if ((b9 == 1 || b9 == 5 || b9 == 6) && this.overlapsBody((short)(b8 * tileWidth - this.mapOffsetX), (short)(b7 * tileHeight - this.mapOffsetY), tileWidth, tileHeight)) {
                    return 1;
                }
            }
        }
        return 0;
    }
    
    /**
     * Same scan as hasSolidTile, moved n pixels down, accepting any tile except types 0 and -1;
     * the contact test is a 10-pixel segment centred on screenX.
     */
    protected byte hasBlockedTileBelow(final int n) {
        final byte tileWidth = GameScreen.scene.getTileWidth();
        final byte tileHeight = GameScreen.scene.getTileHeight();
        final byte b = (byte)((this.worldX + this.boxLeft) / tileWidth) > 0 ? ((byte)((this.worldX + this.boxLeft) / tileWidth)) : 0;
        final byte b2 = (byte)((this.worldX + this.boxRight) / tileWidth);
        final byte b3 = (byte)((this.worldY + n + this.boxTop) / tileHeight) > 0 ? ((byte)((this.worldY + n + this.boxTop) / tileHeight)) : 0;
        final byte b4 = (byte)((this.worldY + n + this.boxBottom) / tileHeight);
        final byte b5 = (byte)GameScreen.scene.collisionMap[0].length;
        final byte b6 = (byte)GameScreen.scene.collisionMap.length;
        this.mapOffsetX = GameScreen.scene.getOffsetX();
        this.mapOffsetY = GameScreen.scene.getOffsetY();
        int n2 = 0;
        int n3 = 0;
        for (byte b7 = b3; b7 <= b4 && b7 < b6; ++b7) {
            for (byte b8 = b; b8 <= b2 && b8 < b5; ++b8) {
                final byte b9 = GameScreen.scene.collisionMap[b7][b8];
                if (b9 != 0) {
                    if (b9 != -1) {
                        if (this.hitsGroundAt((short)(b8 * tileWidth - this.mapOffsetX), (short)(b7 * tileHeight - this.mapOffsetY), tileWidth, tileHeight, n)) {
                            return 1;
                        }
                    }
                }
            }
        }
        return 0;
    }
    
    /**
     * Tests a horizontal segment from screenX-5 to screenX+5 at screenY - 1 + n against the tile.
     */
    private boolean hitsGroundAt(final short n, final short n2, final byte b, final byte b2, final int n3) {
        if (this.rectOverlaps(this.screenX - 5, this.screenY - 1 + n3, this.screenX + 5, this.screenY - 1 + n3, n, n2, n + b, n2 + b2)) {
            return true;
        }
        return false;
    }
    
    /**
     * Finds the first wall-type tile (1, 5 or 6) that the body line crosses and moves worldX clear
     * of it by n5, the larger of |boxLeft| and |boxRight|, plus 1. For example, a tile spanning
     * map x 160 to 176 with boxLeft -6 and boxRight 8 gives n5 = 9: an ordinary actor facing left
     * lands at 151, and one facing right at 185. Returns 1 after a snap.
     */
    public byte snapToWall() {
        final byte tileWidth = GameScreen.scene.getTileWidth();
        final byte tileHeight = GameScreen.scene.getTileHeight();
        final byte b = (byte)((this.worldX + this.boxLeft) / tileWidth) > 0 ? ((byte)((this.worldX + this.boxLeft) / tileWidth)) : 0;
        final byte b2 = (byte)((this.worldX + this.boxRight) / tileWidth);
        final byte b3 = (byte)((this.worldY + this.boxTop) / tileHeight) > 0 ? ((byte)((this.worldY + this.boxTop) / tileHeight)) : 0;
        final byte b4 = (byte)((this.worldY + this.boxBottom) / tileHeight);
        final byte b5 = (byte)GameScreen.scene.collisionMap[0].length;
        final byte b6 = (byte)GameScreen.scene.collisionMap.length;
        this.mapOffsetX = GameScreen.scene.getOffsetX();
        this.mapOffsetY = GameScreen.scene.getOffsetY();
        int n = 0;
        int n2 = 0;
        for (byte b7 = b3; b7 <= b4 && b7 < b6; ++b7) {
            for (byte b8 = b; b8 <= b2 && b8 < b5; ++b8) {
                final byte b9 = GameScreen.scene.collisionMap[b7][b8];
                if (b9 == 1 || b9 == 5 || b9 == 6) {
                    final short n3 = (short)(b8 * tileWidth - this.mapOffsetX);
                    final short n4 = (short)(b7 * tileHeight - this.mapOffsetY);
                    final int n5 = ((Math.abs(this.boxLeft) > Math.abs(this.boxRight)) ? Math.abs(this.boxLeft) : Math.abs(this.boxRight)) + 1;
                    int n6 = 0;
                    // Kinds 55 and 17, while facing left, test the tile as if it sat 2 pixels
                    // further left.
                    if (this.facingLeft && (this.kind == 55 || this.kind == 17)) {
                        n6 = 2;
                    }
                    if (this.overlapsBody((short)(n3 - n6), n4, tileWidth, tileHeight)) {
                        if (this.facingLeft) {
                            // These kinds are pushed to the opposite side of the tile from
                            // ordinary actors with the same facing.
                            if ((this.kind == 44 | this.kind == 79 | this.kind == 45 | this.kind == 78 | this.kind == 38 | this.kind == 39)) {
                                this.worldX = (short)(n3 + this.mapOffsetX + tileWidth + n5);
                            }
                            else {
                                this.worldX = (short)(n3 + this.mapOffsetX - n5);
                            }
                        }
                        else if ((this.kind == 45 | this.kind == 78 | this.kind == 44 | this.kind == 79 | this.kind == 38 | this.kind == 39)) {
                            this.worldX = (short)(n3 + this.mapOffsetX - n5);
                        }
                        else {
                            this.worldX = (short)(n3 + this.mapOffsetX + tileWidth + n5);
                        }
                        // worldX changed, so the screen position is refreshed for any test that
                        // follows in the same frame.
                        this.screenX = (short)(this.worldX - GameScreen.scene.getOffsetX());
                        return 1;
                    }
                    continue;
                }
            }
        }
        return 0;
    }
    
    // Scans downward for the first non-empty tile near the actor and records its top in groundLimit.
    public byte checkCeilingHit() {
        final byte tileWidth = GameScreen.scene.getTileWidth();
        final byte tileHeight = GameScreen.scene.getTileHeight();
        final byte b = (byte)((this.worldX + this.boxLeft) / tileWidth) > 0 ? ((byte)((this.worldX + this.boxLeft) / tileWidth)) : 0;
        final byte b2 = (byte)((this.worldX + this.boxRight) / tileWidth);
        final byte b3 = (byte)((this.worldY + this.boxTop) / tileHeight) > 0 ? ((byte)((this.worldY + this.boxTop) / tileHeight)) : 0;
        final byte b4 = (byte)GameScreen.scene.collisionMap[0].length;
        final byte b5 = (byte)GameScreen.scene.collisionMap.length;
        this.mapOffsetX = GameScreen.scene.getOffsetX();
        this.mapOffsetY = GameScreen.scene.getOffsetY();
        int n = 0;
        int n2 = 0;
        // Starts below the map, so the first ground found always replaces it.
        this.groundLimit = b5 * tileHeight + 100;
        // Scans every row from the box top to the bottom of the map, not only the rows the box
        // covers. A tile qualifies if its screen top is at most 8 pixels above screenY and its
        // column is within two tile widths of screenX.
        for (byte b6 = b3; b6 < b5; ++b6) {
            for (byte b7 = b; b7 <= b2 && b7 < b4; ++b7) {
                byte b8 = GameScreen.scene.collisionMap[b6][b7];
                if (this.sticky) {
                    b8 = 2;
                }
                if (b8 != 0 && b8 != -1) {
                    final short n3 = (short)(b7 * tileWidth - this.mapOffsetX);
                    final short n4 = (short)(b6 * tileHeight - this.mapOffsetY);
                    if (n4 >= this.screenY - 8 && Math.abs(this.screenX - n3) <= 2 * tileWidth) {
                        if (n4 < this.groundLimit) {
                            this.groundLimit = n4;
                        }
                        return 1;
                    }
                }
                // Every tile that does not qualify puts groundLimit back to the below-map value,
                // so a return of 0 leaves that value; for 20 rows of 16-pixel tiles, that is 420.
                this.groundLimit = b5 * tileHeight + 100;
            }
        }
        return 0;
    }
    
    // Returns 2 or 3 when touching tile types 3 or 4, 1 for other non-empty tiles, 0 otherwise.
    public byte checkTileContact() {
        final byte tileWidth = GameScreen.scene.getTileWidth();
        final byte tileHeight = GameScreen.scene.getTileHeight();
        final byte b = (byte)((this.worldX + this.boxLeft) / tileWidth) > 0 ? ((byte)((this.worldX + this.boxLeft) / tileWidth)) : 0;
        final byte b2 = (byte)((this.worldX + this.boxRight) / tileWidth);
        final byte b3 = (byte)((this.worldY + this.boxTop) / tileHeight) > 0 ? ((byte)((this.worldY + this.boxTop) / tileHeight)) : 0;
        final byte b4 = (byte)((this.worldY + this.boxBottom) / tileHeight);
        final byte b5 = (byte)GameScreen.scene.collisionMap[0].length;
        final byte b6 = (byte)GameScreen.scene.collisionMap.length;
        this.mapOffsetX = GameScreen.scene.getOffsetX();
        this.mapOffsetY = GameScreen.scene.getOffsetY();
        for (byte b7 = b3; b7 <= b4 && b7 < b6; ++b7) {
            for (byte b8 = b; b8 <= b2 && b8 < b5; ++b8) {
                byte b9 = GameScreen.scene.collisionMap[b7][b8];
                if (this.sticky) {
                    b9 = 2;
                }
                // Tile types 3 and 4 use the body line test; every other non-empty tile uses
                // overlapsTile.
                if (b9 == 3) {
                    if (this.overlapsBody((short)(b8 * tileWidth - this.mapOffsetX), (short)(b7 * tileHeight - this.mapOffsetY), tileWidth, tileHeight)) {
                        return 2;
                    }
                    continue;
                }
                else if (b9 == 4) {
                    if (this.overlapsBody((short)(b8 * tileWidth - this.mapOffsetX), (short)(b7 * tileHeight - this.mapOffsetY), tileWidth, tileHeight)) {
                        return 3;
                    }
                    continue;
                }
                else {
                    if (b9 != 0 && b9 != -1) {
                        final short n = (short)(b8 * tileWidth);
                        // overlapsTile holds when the tile's top is at or below screenY, because
                        // its segment at screenY can never cross such a tile under rectOverlaps'
                        // strict rule.
                        if (this.overlapsTile((short)(n - this.mapOffsetX), (short)(b7 * tileHeight - this.mapOffsetY), tileWidth, tileHeight)) {
                            // Tile type 7 knocks the player back once: state 21 when this actor
                            // faces left, 20 otherwise. The player loses 100 hp, floored
                            // at 0. player.ready is cleared so
                            // this does not repeat until something sets it again.
                            if (b9 == 7 && this.state < 5 && GameScreen.player.ready) {
                                if (this.facingLeft) {
                                    GameScreen.player.setState((byte)21);
                                }
                                else {
                                    GameScreen.player.setState((byte)20);
                                }
                                GameScreen.player.hp = (short)(GameScreen.player.hp - 100);
                                if (GameScreen.player.hp <= 0) {
                                    GameScreen.player.hp = 0;
                                }
                                this.spawnEffectAt(this.worldX, this.worldY - 20, this.facingOffset, (byte)0);
                                GameScreen.player.ready = false;
                            }
                            // n is the tile's left edge in map pixels; a type-5 tile records
                            // contact when the player is at or left of it facing right, and a
                            // type-6 tile when the player is at least 16 pixels past that edge
                            // facing left.
                            if ((b9 == 5 && GameScreen.player.worldX <= n && !GameScreen.player.facingLeft) || (b9 == 6 && GameScreen.player.worldX >= n + 16 && GameScreen.player.facingLeft)) {
                                this.contactKind = b9;
                            }
                            else {
                                this.contactKind = -1;
                            }
                            return 1;
                        }
                        continue;
                    }
                }
            }
        }
        return 0;
    }
    
    /**
     * Returns 1 if any tile other than types 0 and -1 crosses the body line.
     */
    public byte hasTileOverlap() {
        final byte tileWidth = GameScreen.scene.getTileWidth();
        final byte tileHeight = GameScreen.scene.getTileHeight();
        final byte b = (byte)((this.worldX + this.boxLeft) / tileWidth) > 0 ? ((byte)((this.worldX + this.boxLeft) / tileWidth)) : 0;
        final byte b2 = (byte)((this.worldX + this.boxRight) / tileWidth);
        final byte b3 = (byte)((this.worldY + this.boxTop) / tileHeight) > 0 ? ((byte)((this.worldY + this.boxTop) / tileHeight)) : 0;
        final byte b4 = (byte)((this.worldY + this.boxBottom) / tileHeight);
        final byte b5 = (byte)GameScreen.scene.collisionMap[0].length;
        final byte b6 = (byte)GameScreen.scene.collisionMap.length;
        this.mapOffsetX = GameScreen.scene.getOffsetX();
        this.mapOffsetY = GameScreen.scene.getOffsetY();
        int n = 0;
        int n2 = 0;
        for (byte b7 = b3; b7 <= b4 && b7 < b6; ++b7) {
            for (byte b8 = b; b8 <= b2 && b8 < b5; ++b8) {
                final byte b9 = GameScreen.scene.collisionMap[b7][b8];
                if (b9 != 0) {
                    if (b9 != -1) {
                        if (this.overlapsBody((short)(b8 * tileWidth - this.mapOffsetX), (short)(b7 * tileHeight - this.mapOffsetY), tileWidth, tileHeight)) {
                            return 1;
                        }
                    }
                }
            }
        }
        return 0;
    }
    
    /**
     * True for type-2 tiles, or for any tile while sticky, whose top is at or below screenY,
     * within the rows the box covers.
     */
    public boolean isOnSolidFloor() {
        final byte tileWidth = GameScreen.scene.getTileWidth();
        final byte tileHeight = GameScreen.scene.getTileHeight();
        final byte b = (byte)((this.worldX + this.boxLeft) / tileWidth) > 0 ? ((byte)((this.worldX + this.boxLeft) / tileWidth)) : 0;
        final byte b2 = (byte)((this.worldX + this.boxRight) / tileWidth);
        final byte b3 = (byte)((this.worldY + this.boxTop) / tileHeight) > 0 ? ((byte)((this.worldY + this.boxTop) / tileHeight)) : 0;
        final byte b4 = (byte)((this.worldY + this.boxBottom) / tileHeight);
        final byte b5 = (byte)GameScreen.scene.collisionMap[0].length;
        final byte b6 = (byte)GameScreen.scene.collisionMap.length;
        this.mapOffsetX = GameScreen.scene.getOffsetX();
        this.mapOffsetY = GameScreen.scene.getOffsetY();
        for (byte b7 = b3; b7 <= b4 && b7 < b6; ++b7) {
            for (byte b8 = b; b8 <= b2 && b8 < b5; ++b8) {
                if ((GameScreen.scene.collisionMap[b7][b8] == 2 || this.sticky) && this.overlapsTile((short)(b8 * tileWidth - this.mapOffsetX), (short)(b7 * tileHeight - this.mapOffsetY), tileWidth, tileHeight)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Only type-1 tiles count, tested against a head box 16 pixels wide centred on screenX,
     * running from screenY + boxTop to screenY - 1.
     */
    public boolean hitsCeilingTile() {
        final byte tileWidth = GameScreen.scene.getTileWidth();
        final byte tileHeight = GameScreen.scene.getTileHeight();
        final byte b = (byte)((this.worldX + this.boxLeft) / tileWidth) > 0 ? ((byte)((this.worldX + this.boxLeft) / tileWidth)) : 0;
        final byte b2 = (byte)((this.worldX + this.boxRight) / tileWidth);
        final byte b3 = (byte)((this.worldY + this.boxTop) / tileHeight) > 0 ? ((byte)((this.worldY + this.boxTop) / tileHeight)) : 0;
        final byte b4 = (byte)((this.worldY + this.boxBottom) / tileHeight);
        final byte b5 = (byte)GameScreen.scene.collisionMap[0].length;
        final byte b6 = (byte)GameScreen.scene.collisionMap.length;
        this.mapOffsetX = GameScreen.scene.getOffsetX();
        this.mapOffsetY = GameScreen.scene.getOffsetY();
        for (byte b7 = b3; b7 <= b4 && b7 < b6; ++b7) {
            for (byte b8 = b; b8 <= b2 && b8 < b5; ++b8) {
                if (GameScreen.scene.collisionMap[b7][b8] == 1 && this.overlapsHead((short)(b8 * tileWidth - this.mapOffsetX), (short)(b7 * tileHeight - this.mapOffsetY), tileWidth, tileHeight)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Arguments are left, top, right and bottom of the first rectangle, then of the second. The
     * comparisons are strict, so rectangles that only share an edge do not overlap: (0,0,10,10)
     * and (10,0,20,10) give false.
     */
    protected boolean rectOverlaps(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        return n5 < n3 && n6 < n4 && n7 > n && n8 > n2;
    }
    
    /**
     * Tests a zero-height line across the body's width at screenY - 1, so only tiles spanning that
     * line count.
     */
    private boolean overlapsBody(final short n, final short n2, final byte b, final byte b2) {
        if (this.rectOverlaps(this.screenX + this.boxLeft, this.screenY - 1, this.screenX + this.boxRight, this.screenY - 1, n, n2, n + b, n2 + b2)) {
            return true;
        }
        return false;
    }
    
    public boolean overlapsTile(final short n, final short n2, final byte b, final byte b2) {
        if (this.screenY <= n2 && !this.rectOverlaps(this.screenX + this.boxLeft + 1, this.screenY, this.screenX + this.boxRight - 1, this.screenY, n, n2, n + b, n2 + b2)) {
            return true;
        }
        return false;
    }
    
    private boolean overlapsHead(final short n, final short n2, final byte b, final byte b2) {
        if (this.rectOverlaps(this.screenX - 8, this.screenY + this.boxTop, this.screenX + 8, this.screenY - 1, n, n2, n + b, n2 + b2)) {
            return true;
        }
        return false;
    }
    
    /**
     * Compares this actor's hit box with the other actor's body box, both in screen coordinates.
     */
    protected boolean overlapsActorHit(final Actor actor) {
        if (this.rectOverlaps(this.screenX + this.hitLeft, this.screenY + this.hitTop, this.screenX + this.hitRight, this.screenY + this.hitBottom, actor.screenX + actor.boxLeft, actor.screenY + actor.boxTop, actor.screenX + actor.boxRight, actor.screenY + actor.boxBottom)) {
            return true;
        }
        return false;
    }
    
    /**
     * The other actor's body box is shifted 16 pixels down before the comparison.
     */
    protected boolean overlapsActorBody(final Actor actor) {
        if (this.rectOverlaps(this.screenX + this.boxLeft, this.screenY + this.boxTop, this.screenX + this.boxRight, this.screenY + this.boxBottom, actor.screenX + actor.boxLeft, actor.screenY + actor.boxTop + 16, actor.screenX + actor.boxRight, actor.screenY + actor.boxBottom + 16)) {
            return true;
        }
        return false;
    }
    
    /**
     * With the flag true, facingOffset becomes 0; setFacingRight maps the same flag the opposite
     * way.
     */
    public void setFacingLeft(final boolean facingLeft) {
        this.facingLeft = facingLeft;
        if (this.facingLeft) {
            this.facingOffset = 0;
        }
        else {
            this.facingOffset = 2;
        }
    }
    
    /**
     * With the flag true, facingOffset becomes 2, the reverse of setFacingLeft.
     */
    public void setFacingRight(final boolean facingLeft) {
        this.facingLeft = facingLeft;
        if (this.facingLeft) {
            this.facingOffset = 2;
        }
        else {
            this.facingOffset = 0;
        }
    }
    
    /**
     * Does not update screenX; it stays out of date until a movement or snap recomputes it.
     */
    public void setWorldX(final short worldX) {
        this.worldX = worldX;
    }
    
    public void setWorldY(final short worldY) {
        this.worldY = worldY;
    }
    
    /**
     * True when frameIndex is the last of frameCount frames, for example index 5 of 6. atLastFrame
     * is cleared before returning, so it never stays set after the call.
     */
    protected boolean isLastFrame() {
        this.atLastFrame = (this.frameIndex == this.frameCount - 1);
        if (this.atLastFrame) {
            this.atLastFrame = false;
            return true;
        }
        return false;
    }
    
    /**
     * True when frameIndex is n frames before the end: n = 1 matches isLastFrame, and n = 2
     * matches index 4 of 6.
     */
    protected boolean isFrameFromEnd(final int n) {
        this.atFrameFromEnd = (this.frameIndex == this.frameCount - n);
        if (this.atFrameFromEnd) {
            this.atFrameFromEnd = false;
            return true;
        }
        return false;
    }
    
    /**
     * Call once per frame before any collision test. It loads the body and hit boxes for the
     * current frame and facing, then advances frameIndex, wrapping at the sequence length; for
     * example, index 3 of a 4-frame sequence becomes 0. While GameScreen.currentState is 80, the
     * index is only pulled back into range, never advanced.
     */
    public void updateBoxes() {
        final int frame = this.frames.frameAt(this.animId, this.frameIndex);
        // One array serves both box lookups; the body values are copied out before the second fill
        // overwrites them.
        final int[] array = new int[4];
        this.frames.fillBox(array, frame, 1, this.facingOffset);
        this.boxLeft = array[0];
        this.boxTop = array[1];
        this.boxRight = array[2];
        this.boxBottom = array[3];
        this.boxWidth = this.boxRight - this.boxLeft;
        this.boxHeight = this.boxBottom - this.boxTop;
        final int frame2 = this.frames.frameAt(this.animId, this.frameIndex);
        this.frames.fillBox(array, frame2, 2, this.facingOffset);
        this.hitLeft = array[0];
        this.hitTop = array[1];
        this.hitRight = array[2];
        this.hitBottom = array[3];
        this.hitWidth = this.hitRight - this.hitLeft;
        this.hitHeight = this.hitBottom - this.hitTop;
        if (GameScreen.currentState == 80) {
            if (this.frameIndex >= this.frames.sequences[this.animId].length) {
                this.frameIndex = 0;
            }
        }
        else if (++this.frameIndex >= this.frames.sequences[this.animId].length) {
            this.frameIndex = 0;
        }
    }
    
    public void renderOverlay(final Graphics graphics) {
    }
    
    /**
     * Wraps at frameTotal, not at the sequence length that updateBoxes uses.
     */
    public void advanceFrame() {
        if (++this.frameIndex >= this.frameTotal) {
            this.frameIndex = 0;
        }
    }
    
    /**
     * Holds on the last frame: with frameTotal 5, the index stays at 4.
     */
    public void advanceFrameClamped() {
        final int frameTotal = this.frameTotal;
        if (++this.frameIndex >= frameTotal) {
            this.frameIndex = (byte)(frameTotal - 1);
        }
    }
    
    public void setExtraA(final int extraA) {
        this.extraA = extraA;
    }
    
    public void setExtraB(final int extraB) {
        this.extraB = extraB;
    }
    
    /**
     * Restarts the animation from frame 0 along with the new value.
     */
    public void setExtraCAndReset(final int extraC) {
        this.extraC = extraC;
        this.frameIndex = 0;
    }
    
    static {
        KIND_0 = 0;
        KIND_1 = 1;
        KIND_2 = 2;
        KIND_3 = 3;
        KIND_4 = 4;
        KIND_5 = 5;
        KIND_6 = 6;
        KIND_7 = 7;
        KIND_8 = 8;
        KIND_9 = 9;
        KIND_10 = 10;
        KIND_11 = 11;
        KIND_12 = 12;
        KIND_13 = 13;
        KIND_14 = 14;
        KIND_15 = 15;
        KIND_16 = 16;
        KIND_17 = 17;
        KIND_18 = 18;
        KIND_19 = 19;
        KIND_20 = 20;
        KIND_21 = 21;
        KIND_22 = 22;
        KIND_23 = 23;
        KIND_24 = 24;
        KIND_25 = 25;
        KIND_26 = 26;
        KIND_27 = 27;
        KIND_28 = 28;
        KIND_29 = 29;
        KIND_30 = 30;
        KIND_31 = 31;
        KIND_32 = 32;
        KIND_33 = 33;
        KIND_34 = 34;
        KIND_35 = 35;
        KIND_36 = 36;
        KIND_37 = 37;
        KIND_38 = 38;
        KIND_39 = 39;
        KIND_40 = 40;
        KIND_41 = 41;
        KIND_42 = 42;
        KIND_43 = 43;
        KIND_44 = 44;
        KIND_45 = 45;
        KIND_46 = 46;
        KIND_47 = 47;
        KIND_48 = 48;
        KIND_49 = 49;
        KIND_58 = 58;
        KIND_59 = 59;
        KIND_50 = 50;
        KIND_51 = 51;
        KIND_52 = 52;
        KIND_53 = 53;
        KIND_54 = 54;
        KIND_55 = 55;
        KIND_56 = 56;
        KIND_57 = 57;
        KIND_58_B = 58;
        KIND_59_B = 59;
        KIND_8_B = 8;
        KIND_9_B = 9;
        KIND_66 = 66;
        KIND_67 = 67;
        KIND_60 = 60;
        KIND_61 = 61;
        KIND_62 = 62;
        KIND_63 = 63;
        KIND_64 = 64;
        KIND_65 = 65;
        KIND_66_B = 66;
        KIND_67_B = 67;
        KIND_78_B = 78;
        KIND_69 = 69;
        KIND_70 = 70;
        KIND_71 = 71;
        KIND_72 = 72;
        KIND_73 = 73;
        KIND_74 = 74;
        KIND_75 = 75;
        KIND_76 = 76;
        KIND_77 = 77;
        KIND_78 = 78;
        KIND_79 = 79;
        ACT_0 = 0;
        ACT_1 = 1;
        ACT_2 = 2;
        ACT_3 = 3;
        ACT_4 = 4;
        ACT_5 = 5;
        ACT_6 = 6;
        ACT_7 = 7;
        ACT_8 = 8;
        ACT_9 = 9;
        ACT_10 = 10;
        ACT_11 = 11;
        ACT_12 = 12;
        ACT_13 = 13;
        ACT_14 = 14;
        ACT_15 = 15;
        ACT_16 = 16;
        ACT_17 = 17;
        ACT_18 = 18;
        ACT_19 = 19;
        ACT_20 = 20;
    }
}
