/*
 * Abstract base for map actors. It holds a world position and a screen position, hit and attack
 * boxes loaded per animation frame from a sprite sheet, and jump, timer and platform state, and it
 * offers tile-grid collision queries and movement helpers for subclasses to call from update().
 * Movement helpers change x or y in small steps, recompute screenX/screenY from the level scroll
 * offset, and ask tile queries whether to stop or undo a step. Every tile query turns the hit box
 * into a range of rows and columns of GameCanvas.level.tiles and tests overlap in screen space, so
 * updateFrame must have loaded the boxes and screenX/screenY must be current before the query.
 * State shared with other actors lives in GameCanvas statics: the level, the sprite and effect
 * vectors, and the player.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import engine.graphics.sprite.SpriteSheet;

public abstract class Sprite {

    /**
     * Supplies frame counts and hit/attack box data to updateFrame; it must be set before the
     * first updateFrame call.
     */
    protected SpriteSheet sheet;
    protected byte categorie;
    protected byte objId;
    protected byte state;
    /**
     * Screen position, equal to x or y minus the level scroll offset. Movement methods refresh it,
     * and every tile overlap test compares in this space.
     */
    protected short screenX;
    protected short screenY;
    /**
     * World position in pixels. It is kept as a short, so casts wrap outside -32768..32767.
     */
    protected short x;
    protected short y;
    /**
     * Copies of the level scroll offsets, rewritten by each tile query before it converts tile
     * cells to screen coordinates.
     */
    protected short mapOffX;
    protected short mapOffY;
    /**
     * Facing flag. stepBackAndForth moves toward +x when it is true, and
     * setFacingLeft/setFacingRight map it to direction.
     */
    protected boolean imgFace;
    /**
     * Pixels moved per call. The walk, climb and slide loops take one pixel per iteration up to
     * this count.
     */
    protected byte moveSpeed;
    /**
     * Hit box edges relative to the position, filled by updateFrame; hitWidth and hitHeight are
     * derived as right minus left and bottom minus top.
     */
    protected int hitLeft;
    protected int hitTop;
    protected int hitWidth;
    protected int hitHeight;
    protected int hitRight;
    protected int hitBottom;
    /**
     * Attack box edges relative to the position, filled by updateFrame and compared against
     * another sprite's hit box in hitsSprite.
     */
    protected int atkLeft;
    protected int atkTop;
    protected int atkWidth;
    protected int atkHeight;
    protected int atkRight;
    protected int atkBottom;
    protected byte offX;
    protected byte offY;
    protected byte stepCount;
    protected byte animSpeed;
    protected byte[] frameData;
    protected boolean atEnd;
    protected boolean atStep;
    /**
     * Added to jumpHeight at the start of each fallStep, after which gravity is added to it; its
     * sign after that addition decides whether the sprite still rises.
     */
    protected byte jumpVelocity;
    protected byte interval;
    /**
     * Row and column into sheet.frames, used to look up the boxes. animFrame wraps to 0 in
     * updateFrame and nextFrame.
     */
    protected byte animState;
    protected byte animFrame;
    /**
     * Passed to sheet.fillBox and to spawnEffect. setFacingLeft and setFacingRight set it to 0 or
     * 2.
     */
    protected byte direction;
    protected byte color;
    protected byte hurtStair;
    protected byte getCon;
    protected short sightX;
    protected short sightY;
    /**
     * Starts at 10 and is also the numerator of scaleSpeedX and scaleSpeedY.
     */
    protected short HP = 10;
    protected short tileScale;
    /**
     * Divisors for the scale helpers; a value of zero makes those helpers throw
     * ArithmeticException.
     */
    protected short speedDivisor;
    protected short tileDivisor;
    protected short stateTimer;
    protected short range;
    protected int levelScale;
    protected int levelDivisor;
    protected short home;
    protected short playerX;
    protected short playerY;
    protected short lastAtkTime;
    protected short jumpTimer;
    protected short fatalStep;
    protected short biasX;
    protected int statD = 0;
    protected short biasY;
    protected short moveType;
    protected short amp;
    protected boolean respawn;
    protected byte motX;
    protected byte motY;
    protected byte gravity;
    protected byte jumpPower;
    /**
     * Pixel size of each step in the jump loops; jumpHeight and y move by this amount per
     * iteration.
     */
    protected byte jumpStep = 4;
    /**
     * Bytes, so they hold -128..127 and the casts in fallStep and jumpUp wrap beyond that.
     */
    byte jumpHeight;
    byte jumpTarget;
    /**
     * Final, so it is assigned exactly once, in the constructor (4).
     */
    protected final byte CONST_MOVE_SPEED;
    protected boolean initialized;
    protected boolean squashing;
    protected boolean canAttack;
    /**
     * timer counts down in tickTimer; tickCount counts setTimer calls made since the timer last
     * ran out, and timerExpired reads it.
     */
    int timer;
    int tickCount;
    /**
     * Step size for moveForward and moveBackward, set to 4 in the constructor.
     */
    protected byte mDir;
    /**
     * Set by checkGroundObject while the sprite stands on an enemy. While it is true,
     * checkTileBelow, checkTileAction and checkEnemyAhead treat every scanned cell as occupied.
     */
    boolean offSupport;
    byte platformIndex;
    /**
     * Direction (1, -1 or 0) and speed of the enemy being stood on, so a subclass can carry this
     * sprite along with it.
     */
    byte platformDir;
    byte platformSpeed;
    /**
     * Screen y of the nearest tile found below by checkTileBelow. It starts at -200 and is set to
     * map height plus 100 before each scan.
     */
    int groundY;
    boolean jumping;
    byte descend;
    /**
     * Written by checkTileAction: 5 or 6 when the player meets that edge tile from the matching
     * side, otherwise -1.
     */
    byte edgeTile;
    byte finish;
    /**
     * animLen bounds nextFrame and nextFrameClamped; the other three are only stored by their
     * setters here.
     */
    int animFrameCount;
    int animFrameLimit;
    int animFrameStart;
    int animLen;

    /**
     * State ids. They are not in numeric order and some names share a value (STATE_58 and
     * STATE_58_B are both 58, STATE_8_B equals STATE_MAJOR_HIT), so those names compare equal.
     */
    static final byte
        STATE_STAND = 0,
        STATE_RUN = 1,
        STATE_JUMP_PRE = 2,
        STATE_JUMP = 3,
        STATE_CLIMB = 4,
        STATE_FLY = 5,
        STATE_SWIM = 6,
        STATE_MINOR_HIT = 7,
        STATE_MAJOR_HIT = 8,
        STATE_PEACE = 9,
        STATE_TAKE_STONE = 10,
        STATE_WALK_STONE = 11,
        STATE_KICK_STONE = 12,
        STATE_RUN2 = 13,
        STATE_PUNCH = 14,
        STATE_UPPER = 15,
        STATE_SLIDING = 16,
        STATE_JUMP_KICK = 17,
        STATE_KICK = 18,
        STATE_EVIL_ATTACK = 19,
        STATE_EVIL_MINOR_HIT = 20,
        STATE_EVIL_MAJOR_HIT = 21,
        STATE_22 = 22,
        STATE_23 = 23,
        STATE_24 = 24,
        STATE_25 = 25,
        STATE_26 = 26,
        STATE_27 = 27,
        STATE_28 = 28,
        STATE_29 = 29,
        STATE_30 = 30,
        STATE_31 = 31,
        STATE_32 = 32,
        STATE_33 = 33,
        STATE_34 = 34,
        STATE_35 = 35,
        STATE_36 = 36,
        STATE_37 = 37,
        STATE_38 = 38,
        STATE_39 = 39,
        STATE_40 = 40,
        STATE_41 = 41,
        STATE_42 = 42,
        STATE_43 = 43,
        STATE_44 = 44,
        STATE_45 = 45,
        STATE_46 = 46,
        STATE_47 = 47,
        STATE_48 = 48,
        STATE_49 = 49,
        STATE_58 = 58,
        STATE_59 = 59,
        STATE_50 = 50,
        STATE_51 = 51,
        STATE_52 = 52,
        STATE_53 = 53,
        STATE_54 = 54,
        STATE_55 = 55,
        STATE_56 = 56,
        STATE_57 = 57,
        STATE_58_B = 58,
        STATE_59_B = 59,
        STATE_8_B = 8,
        STATE_9_B = 9,
        STATE_66 = 66,
        STATE_67 = 67,
        STATE_60 = 60,
        STATE_61 = 61,
        STATE_62 = 62,
        STATE_63 = 63,
        STATE_64 = 64,
        STATE_65 = 65,
        STATE_66_B = 66,
        STATE_67_B = 67,
        STATE_78 = 78,
        STATE_69 = 69,
        STATE_70 = 70,
        STATE_71 = 71,
        STATE_72 = 72,
        STATE_73 = 73,
        STATE_74 = 74,
        STATE_75 = 75,
        STATE_76 = 76,
        STATE_77 = 77,
        STATE_78_B = 78,
        STATE_79 = 79;

    /**
     * Sub-state ids whose value matches the number in the name.
     */
    static final byte
        SUB_STATE_0 = 0,
        SUB_STATE_1 = 1,
        SUB_STATE_2 = 2,
        SUB_STATE_3 = 3,
        SUB_STATE_4 = 4,
        SUB_STATE_5 = 5,
        SUB_STATE_6 = 6,
        SUB_STATE_7 = 7,
        SUB_STATE_8 = 8,
        SUB_STATE_9 = 9,
        SUB_STATE_10 = 10,
        SUB_STATE_11 = 11,
        SUB_STATE_12 = 12,
        SUB_STATE_13 = 13,
        SUB_STATE_14 = 14,
        SUB_STATE_15 = 15,
        SUB_STATE_16 = 16,
        SUB_STATE_17 = 17,
        SUB_STATE_18 = 18,
        SUB_STATE_19 = 19,
        SUB_STATE_20 = 20;

    /**
     * Final and set to 1 in the constructor.
     */
    private final byte unitSize;

    /**
     * The final fields CONST_MOVE_SPEED and unitSize must be assigned here. groundY starts at -200
     * until checkTileBelow first runs.
     */
    public Sprite() {
        CONST_MOVE_SPEED = 4;
        squashing = false;
        canAttack = false;
        timer = 0;
        tickCount = 0;
        mDir = 4;
        groundY = -200;
        jumping = false;
        descend = 0;
        edgeTile = 0;
        finish = 0;
        unitSize = 1;
    }

    public void tickTimer() {
        // Counts down one per call. Once the timer reaches zero, the next call also clears
        // tickCount. For example, setTimer(3) gives timer 3 and tickCount 1; three calls reach 0
        // and the fourth resets tickCount to 0.
        if(timer > 0) {
            --timer;
        } else {
            timer = 0;
            tickCount = 0;
        }
    }

    public void setTimer(int t) {
        // Each arm adds one to tickCount, so re-arming before the timer runs out builds up the
        // count that timerExpired reads.
        tickCount += 1;
        timer = t;
    }

    public boolean timerExpired(int t) {
        // True when more than t arms have built up, and the count is then cleared. With t = 2, the
        // third setTimer call before expiry makes tickCount 3 and this returns true once.
        if(tickCount > t) {
            tickCount = 0;
            return true;
        }
        return false;
    }

    public byte getKind() {
        return categorie;
    }

    // Damage from attack power, defence and level, with a small random spread
    protected short calculateAttack(short hit, short defence, int levels) {
        // nextInt can be negative, so number % 10 lies in -9..9 and the spread is about ±9%.
        // Example: hit 50, defence 10, levels 0 gives 6000/160 = 37, 100-37 = 63, 10*63*50/1000 =
        // 31; a roll of 5 adds 31*5/100 = 1 for 32, and a roll of -9 subtracts 2 for 29.
        int number = GameHelper.random.nextInt();
        number = number % 10;
        short damage = (short) ((levels + 10)*(100-((6 * defence * 100)/((100 + (6 * defence)))))*hit/1000);
        damage += (damage * number/100);
        return damage;
    }

    protected int scaleSpeedX(int value) {
        // Multiplies before the integer divide to keep precision. For example, HP 10, value 3 and
        // speedDivisor 4 give 30/4 = 7.
        return ((HP * value) / speedDivisor);
    }

    protected int scaleSpeedY(int value) {
        // Uses the same formula as scaleSpeedX.
        return ((HP * value) / speedDivisor);
    }

    protected int scaleTileX(int value) {
        // Scales by tileScale/tileDivisor, multiplying before the integer divide.
        return ((tileScale * value) / tileDivisor);
    }

    protected int scaleTileY(int value) {
        // Uses the level ratio, unlike scaleTileX, which uses the tile ratio.
        return ((levelScale * value) / levelDivisor);
    }

    protected int scalePixels(int value) {
        // Plain integer multiply with no divisor, unlike the scale helpers above.
        return value * 89;
    }

    // Steps in the facing direction and steps back when blocked
    protected void stepBackAndForth() {
        // Refreshes screenX before snapToTile because its overlap test works in screen space; if
        // the bounds checks then fail, the step is taken back.
        if (this.imgFace) {
            this.x += moveSpeed;
            this.screenX = (short) (this.x - GameCanvas.level.offsetX());
            snapToTile();
            if (outOfBounds() || hitsWorldEdge())
                this.x -= moveSpeed;
        } else {
            this.x -= moveSpeed;
            this.screenX = (short) (this.x - GameCanvas.level.offsetX());
            snapToTile();
            if (outOfBounds() || hitsWorldEdge())
                this.x += moveSpeed;
        }
    }

    //spawn hit effects
    protected void spawnEffectAt(short ob, int tempX, int tempY, int sumY, byte Kind, byte effectID) {
        // The effect is placed 15 px right of tempX and sumY px below tempY. setParam passes ob to
        // the effect.
        int sumX = 15;
        // Effect id 9 also raises the global questStarted flag as a side effect of spawning.
        if(effectID==9)
            GameCanvas.questStarted = true;
        Effect effect = new Effect(tempX+sumX, tempY+sumY, Kind, effectID);
        effect.setParam(effectID, ob);
        GameCanvas.effects.addElement(effect);
    }

    protected void spawnEffect(int tempX, int tempY, byte Kind, byte effectID) {
        // Places the effect exactly at the given point, with no offset and no setParam call.
        Effect effect = new Effect(tempX, tempY, Kind, effectID);
        GameCanvas.effects.addElement(effect);
    }

    public void walkLeft() {
        // Does nothing, apart from the snap below, when x already lies outside 0..pixelWidth.
        if (!((this.x < 0 ) || (this.x > GameCanvas.level.pixelWidth())) ) {
            for (int i=0; i < this.moveSpeed; i++) {
                // A step proceeds only when checkTileAction returns 0. Each call rescans the
                // tiles, and the && chain stops at the first call that returns 1, 2 or 3.
                if(checkTileAction() != 1 && checkTileAction() != 2 && checkTileAction() != 3) {
                    // Stops moving at the world bounds
                    this.x--;
                    // screenX must follow each one-pixel step, because hitsWorldEdge reads it.
                    this.screenX = (short) (this.x - GameCanvas.level.offsetX());
                    if ( hitsWorldEdge() || outOfBounds()) {
                        // Takes back the pixel that reached the screen margin or the world margin;
                        // the loop keeps iterating but each further step is undone the same way.
                        this.x++;
                    }
                    this.screenX = (short) (this.x - GameCanvas.level.offsetX());
                }
            }
        }
        // After the loop, pushes the sprite out of any solid tile it now overlaps.
        snapToTile();
    }

    protected void walkRight() {
        // Mirror of walkLeft, stepping +1 pixel per iteration.
        if (!((this.x < 0 ) || (this.x > GameCanvas.level.pixelWidth())) ) {
            for (int i=0; i < this.moveSpeed; i++) {
                if(checkTileAction() != 1 && checkTileAction() != 2 && checkTileAction() != 3) {
                    // Stops moving at the world bounds
                    this.x++;
                    this.screenX = (short) (this.x - GameCanvas.level.offsetX());
                    if ( hitsWorldEdge() || outOfBounds()) {
                        this.x--;
                    }
                    this.screenX = (short) (this.x - GameCanvas.level.offsetX());
                }
            }
        }
        snapToTile();
    }

    public void moveForward() {
        // Moves by mDir toward +x whatever the facing; moveBackward is the opposite. The move is
        // undone when it leaves the bounds.
        this.x += mDir;

        snapToTile();
        if (outOfBounds() || hitsWorldEdge()) {
            this.x -= mDir;
        }
    }

    protected void moveBackward() {
        // Moves by mDir toward -x and takes the step back if a bounds check fails.
        this.x -= mDir;

        snapToTile();
        if (outOfBounds() || hitsWorldEdge()) {
            this.x += mDir;
        }
    }

    // Hits the left or right edge of the screen.
    protected boolean hitsWorldEdge() {
        // Active only when GameConfig.clampToScreen is set, and uses a 12 px margin at each side.
        // With a 240 px screen it is true for screenX >= 228 or screenX <= 12.
        if(GameConfig.clampToScreen) {
            if (this.screenX >= GameCanvas.screenWidth - 12 )		// for hit screen right boundary
                return true;
            else if ( this.screenX <= 12 )						// for hit screen left boundary
                return true;
        }
        return false;
    }

    // Advances the jump height by the current velocity, stopping at ground tiles
    protected boolean fallStep() {
        // jumpTarget uses the velocity from before gravity is added. Example: height 0, velocity
        // 12, gravity -3 gives target 12 and velocity 9; the loop below then runs i = 0, 4, 8,
        // raising y by 12 px, and returns false.
        this.jumpTarget = (byte)(this.jumpHeight + this.jumpVelocity);
        this.jumpVelocity += this.gravity;
        // Once the velocity is no longer positive, jumpHeight is advanced without moving y and
        // then reduced by 4, and true reports that the rise has ended.
        if (this.jumpVelocity <= 0) {
            for (byte i = this.jumpHeight;i < this.jumpTarget;i += jumpStep) {
                if (this.checkGround()) {
                    return true;
                }
                this.jumpHeight += jumpStep;
            }
            this.jumpHeight -= 4;
            return true;
        }
        // While rising, each step first checks for a ground tile, and a hit returns true at once;
        // otherwise y decreases by jumpStep.
        for (byte i = this.jumpHeight;i < this.jumpTarget;i += jumpStep) {
            if (this.checkGround()) {
                return true;
            }
            this.jumpHeight += jumpStep;
            this.y -= jumpStep;
            this.screenY = (short) (this.y - GameCanvas.level.offsetY());
        }
        return false;
    }

    public void resetJump() {
        // Restores the launch velocity from jumpPower. jumpUp and jumpDown call this on landing.
        this.jumpHeight = 0;
        this.jumpVelocity = this.jumpPower;
        this.jumpTarget = (byte)0;
    }

    protected boolean jumpUp() {
        // Any upward velocity is dropped, so this only descends.
        if (this.jumpVelocity > 0) {
            this.jumpVelocity = 0;
        }
        this.jumpTarget = (byte)(this.jumpHeight + this.jumpVelocity - 10);
        this.jumpVelocity += this.gravity;

        // Pixel distance this call is the absolute velocity after gravity, in jumpStep steps.
        // Velocity 0 with gravity -3 gives 3, one 4 px step; velocity -10 gives 13, steps at i =
        // 0, 4, 8, 12, 16 px in all.
        int jumpIntervals = Math.abs(this.jumpVelocity);
        for (byte i = 0; i < jumpIntervals; i+=jumpStep) {
            // Latches an enemy platform before the tile test, so offSupport can make
            // checkTileAction report a landing on that enemy.
            checkGroundObject(true);
            byte tile = checkTileAction();
            // Landing on a tile that returns 1, 2 or 3 resets the jump state and clears jumping.
            if (tile == 1 || tile == 2 || tile == 3) {
                resetJump();
                this.jumping = false;
                return true;
            }
            this.jumpHeight -= jumpStep;
            this.y += jumpStep;
            this.screenY = (short) (this.y - GameCanvas.level.offsetY());
        }
        return false;
    }

    // Looks for an enemy the sprite can stand on and tracks it as a platform
    protected void checkGroundObject(boolean update) {
        // Casts every element of GameCanvas.sprites to Monster, so a non-Monster element throws
        // ClassCastException; only EnemySprite instances in state 1 or 6 are considered.
        Monster m;
        for (Enumeration e = GameCanvas.sprites.elements(); e.hasMoreElements();) {
            m = (Monster)(e.nextElement());
            if (!(m instanceof EnemySprite)) {
                continue;
            }
            Sprite sprite = (EnemySprite) m;
            int baseY = 16;
            int jumpY;
            if (sprite.state == 1) {
                jumpY = 126;
            } else {
                if (sprite.state != 6) {
                    continue;
                }
                jumpY = 32;
            }

            // Support window: horizontal distance within half the enemy's hit width, and sprite.y
            // - y in [jumpY, jumpY+16), which is 126..141 in state 1 and 32..47 in state 6.
            if (Math.abs(sprite.x - x) > sprite.hitWidth/2 || sprite.y - y < jumpY || sprite.y - y >= jumpY + baseY) {
                byte index = (byte) GameCanvas.sprites.indexOf(sprite);
                // When only refreshing (update false), moving out of the window of the enemy being
                // stood on releases the support.
                if (!update && platformIndex == index) {
                    offSupport = false;
                    platformIndex = 0;
                }
                continue;
            }

            // A state-6 enemy moves the rider by its own speed in its facing direction; a state-1
            // enemy carries no motion.
            if (sprite.state == 6) {
                if (sprite.imgFace) {
                    platformDir = 1;
                } else {
                    platformDir = -1;
                }
                platformSpeed = sprite.moveSpeed;
            } else {
                platformDir = 0;
                platformSpeed = 0;
            }
            // With update set, the first matching enemy wins and the scan stops.
            if (update) {
                platformIndex = (byte) GameCanvas.sprites.indexOf(sprite);
                offSupport = true;
                break;
            }
        }
    }

    protected boolean jumpDown() {
        // Same as jumpUp but without the enemy-platform check, so only map tiles stop the descent.
        if(this.jumpVelocity > 0) {
            this.jumpVelocity = 0;
        }
        this.jumpTarget = (byte)(this.jumpHeight + this.jumpVelocity - 10);
        this.jumpVelocity += this.gravity;

        int jumpIntervals = Math.abs(this.jumpVelocity);
        for (byte i = 0; i < jumpIntervals; i+=jumpStep) {
            if(checkTileAction() == 1 || checkTileAction() == 2 || checkTileAction() == 3) {
                resetJump();
                this.jumping = false;
                return true;
            }
            this.jumpHeight -= jumpStep;
            this.y += jumpStep;
            this.screenY = (short) (this.y - GameCanvas.level.offsetY());
        }
        return false;
    }

    protected boolean climbDown() {
        // Moves y down by moveSpeed/2 pixels with no tile test (moveSpeed 5 gives 2 px) and always
        // returns false.
        if (!((this.x < 0 ) || (this.x > GameCanvas.level.pixelWidth())) ) {
            for (int i=0; i < (moveSpeed/2); i++) {
                this.y--;
                this.screenY = (short) (this.y - GameCanvas.level.offsetY());
            }
        }
        return false;
    }

    protected boolean climbUp() {
        // Adds up to moveSpeed pixels to y and returns true at the first step where
        // checkTileAction reports 1, 2 or 3.
        if (!((this.x < 0 ) || (this.x > GameCanvas.level.pixelWidth())) ) {
            for (int i=0; i < this.moveSpeed; i++) {
                if(checkTileAction() == 1 || checkTileAction() == 2 || checkTileAction() == 3)
                    return true;
                this.y++;
                this.screenY = (short) (this.y - GameCanvas.level.offsetY());
            }
        }
        return false;
    }

    protected boolean slideDown() {
        // Adds moveSpeed to y with no tile test and always returns false.
        if (!((this.x < 0 ) || (this.x > GameCanvas.level.pixelWidth())) ) {
            for (int i=0; i < this.moveSpeed; i++) {
                this.y++;
                this.screenY = (short) (this.y - GameCanvas.level.offsetY());
            }
        }
        return false;
    }

    protected boolean slideUp() {
        // Like climbUp but up to twice moveSpeed pixels.
        if (!((this.x < 0 ) || (this.x > GameCanvas.level.pixelWidth())) ) {
            for (int i=0; i < this.moveSpeed*2; i++) {
                if(checkTileAction() == 1 || checkTileAction() == 2 || checkTileAction() == 3)
                    return true;
                this.y++;
                this.screenY = (short) (this.y - GameCanvas.level.offsetY());
            }
        }
        return false;
    }

    protected boolean fallTen() {
        // Moves up to 10 pixels and stops only on result 1; tiles giving 2 or 3 do not stop it.
        for (int i=0; i < 10; i++) {
            if (checkTileAction() == 1) {
                return true;
            }
            this.y++;
            // Refreshes the cached vertical offset each step, because checkTileAction rereads it
            // and screenY depends on it.
            this.mapOffY = GameCanvas.level.offsetY();
            this.screenY = (short) (this.y - this.mapOffY);
        }
        return false;
    }

    protected boolean noop() {
        // Always returns false.
        if(imgFace) {
        }
        return false;
    }

    protected boolean outOfBounds() {
        // Allowed x is strictly between 4 and pixelWidth-4. With pixelWidth 480 that is 5..475.
        if ( ( this.x > 4 ) && ( this.x < GameCanvas.level.pixelWidth() - 4 ) ) {
            return false;
        }
        return true;
    }

    protected boolean outOfBoundsBy(byte max) {
        // Same test as outOfBounds with a caller-chosen margin; outOfBoundsBy(4) equals
        // outOfBounds().
        if ( ( this.x > max ) && ( this.x < GameCanvas.level.pixelWidth() - max ) ) {
            return false;
        }
        return true;
    }

    protected boolean reachedEnd(byte enderIndex) {
        // True once x is within enderIndex pixels of the right edge of the level.
        if ( this.x >= GameCanvas.level.pixelWidth() - enderIndex )
            return true;
        return false;
    }

    protected boolean reachedStart(byte start) {
        // True once x is at or left of the start value.
        if ( this.x <= start )
            return true;
        return false;
    }

    // Returns 1 when a solid tile (1, 5 or 6) touches the sprite
    protected byte checkTileSolid() {
        // Tile sizes and indices are bytes, so maps wider or taller than 127 cells wrap in the
        // casts below.
        byte tileW = GameCanvas.level.tileWidth();
        byte tileH = GameCanvas.level.tileHeight();
        byte mLeft, mRight, mTop, mBottom;
        // Negative or zero column indices are clamped to 0. Example: x 100, hitLeft -8, hitRight
        // 8, tileW 16 gives columns 92/16 = 5 to 108/16 = 6.
        if ( (byte) ((x + hitLeft)/tileW)>0 ) {
            mLeft = ( (byte) ((x + hitLeft) / tileW) );
        } else {
            mLeft = 0;
        }
        mRight = (byte) ((x + hitRight) / tileW);

        if ( (byte) ((y + hitTop)/tileH)>0 ) {
            mTop = ( (byte) ((y + hitTop) / tileH) );
        } else {
            mTop = 0;
        }
        mBottom = (byte) ((y + hitBottom) / tileH);

        byte maxX = (byte) (GameCanvas.level.tiles[0].length);
        byte maxY = (byte) (GameCanvas.level.tiles.length);
        this.mapOffX = GameCanvas.level.offsetX();
        this.mapOffY = GameCanvas.level.offsetY();
        byte overPass = 0;
        byte cell = 0;
        byte row = 0;

        // Upper indices are only limited by the map size here, in the loop conditions.
        for (row = mTop; (row <= mBottom)&&(row < maxY); row++) {
            for (cell = mLeft; (cell <= mRight)&&(cell < maxX);cell++) {
                overPass =  (byte) (GameCanvas.level.tiles[row][cell]);
                // The overlap probe is a one-pixel line at screenY-1 spanning the hit box, so it
                // counts only when that line falls strictly inside the tile vertically.
                if ((overPass == 1 || overPass == 5 || overPass == 6)
                        && hitsTile((short) ((cell*tileW) - this.mapOffX), (short) ((row*tileH) - this.mapOffY), (byte)tileW,(byte)tileH)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    // Returns 1 when a tile lies under the sprite shifted down by sumY
    protected byte checkTileBlockedBelow(int sumY) {
        // Same row and column scan as checkTileSolid, but with every vertical bound moved down by
        // sumY.
        byte tileW = GameCanvas.level.tileWidth();
        byte tileH = GameCanvas.level.tileHeight();
        byte mLeft, mRight, mTop, mBottom;
        if ( (byte) ((x + hitLeft)/tileW)>0 ) {
            mLeft = ( (byte) ((x + hitLeft)/tileW) );
        } else {
            mLeft = 0;
        }
        mRight = (byte) ((x + hitRight)/tileW);

        if ( (byte) ((y + sumY + hitTop)/tileH)>0 ) {
            mTop = ( (byte) ((y + sumY + hitTop) / tileH) );
        } else {
            mTop = 0;
        }
        mBottom = (byte) ((y + sumY + hitBottom) / tileH);

        byte maxX = (byte) (GameCanvas.level.tiles[0].length);
        byte maxY = (byte) (GameCanvas.level.tiles.length);
        this.mapOffX = GameCanvas.level.offsetX();
        this.mapOffY = GameCanvas.level.offsetY();
        byte overPass = 0;
        byte cell = 0;
        byte row = 0;

        for (row = mTop;(row <= mBottom)&&(row < maxY); row++) {
            for (cell = mLeft; (cell <= mRight)&&(cell < maxX); cell++) {
                overPass =  (byte) (GameCanvas.level.tiles[row][cell]);
                // Any tile except 0 and -1 counts. The probe is a 10 px line (screenX±5) at
                // screenY-1+sumY.
                if (overPass!=0&&overPass!=-1
                        && hitsTileAboveBy((short) ((cell*tileW) - mapOffX), (short) ((row*tileH) - mapOffY), (byte)tileW,(byte)tileH,sumY)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    //snap to tiles for collided tile
    protected byte snapToTile() {
        // Only tiles 1, 5 and 6 push the sprite. The method returns 1 after the first push, so one
        // call resolves at most one tile.
        byte tileW = GameCanvas.level.tileWidth();
        byte tileH = GameCanvas.level.tileHeight();
        byte mLeft, mRight, mTop, mBottom;
        if ( (byte) ((x + hitLeft)/tileW)>0 ) {
            mLeft = ( (byte) ((x + hitLeft) / tileW) );
        } else {
            mLeft = 0;
        }
        mRight = (byte) ((x + hitRight)/tileW);

        if ( (byte) ((y + hitTop)/tileH)>0 ) {
            mTop = ( (byte) ((y + hitTop) / tileH) );
        } else {
            mTop = 0;
        }
        mBottom = (byte) ((y + hitBottom) / tileH);

        byte maxX = (byte) (GameCanvas.level.tiles[0].length);
        byte maxY = (byte) (GameCanvas.level.tiles.length);
        this.mapOffX = GameCanvas.level.offsetX();
        this.mapOffY = GameCanvas.level.offsetY();
        byte overPass = 0;
        byte cell = 0;
        byte row = 0;

        for (row = mTop;(row <= mBottom)&&(row < maxY); row++) {
            for (cell = mLeft; (cell <= mRight)&&(cell < maxX); cell++) {
                overPass =  (byte) (GameCanvas.level.tiles[row][cell]);
                if (overPass == 1 || overPass == 5 || overPass == 6) {
                    short x2 = (short) ((cell*tileW) - this.mapOffX);
                    short y2 = (short) ((row*tileH) - this.mapOffY);
                    // Push distance is the larger half-width of the hit box plus 1, so the whole
                    // box clears the tile edge.
                    int w = (Math.abs(hitLeft) > Math.abs(hitRight) ? Math.abs(hitLeft) : Math.abs(hitRight)) + 1;
                    int ww = 0;
                    // Categories 55 and 17, when facing is set, test the tile shifted 2 px left.
                    if ( imgFace && (
                         (this.categorie == 55 ) ||
                         (this.categorie == 17 ) )
                        ) {
                        ww = 2;
                    }
                    if (hitsTile((short) (x2 - ww), y2, (byte)tileW,(byte)tileH)) {
                        if (imgFace) {
                            // The listed categories are pushed to the opposite side from all
                            // others for the same facing.
                            if ((this.categorie == 44
                                || this.categorie == 79
                                || this.categorie == 45
                                || this.categorie == 78
                                || this.categorie == 38
                                || this.categorie == 39
                                ) ) {
                                // Example: tile column 6, tileW 16, hit box -8..8 gives w 9.
                                // Default categories facing true land at 96-9 = 87; listed ones
                                // land at 96+16+9 = 121.
                                this.x = (short)(x2 + this.mapOffX + tileW + w);
                            } else {
                                this.x = (short)(x2 + this.mapOffX - w);
                            }
                        } else {
                            if ((this.categorie == 45
                                || this.categorie == 78
                                || this.categorie == 44
                                || this.categorie == 79
                                || this.categorie == 38
                                || this.categorie == 39
                                ) ) {
                                this.x = (short)(x2 + this.mapOffX - w);
                            } else {
                                this.x = (short)(x2 + this.mapOffX + tileW + w);
                            }
                        }
                        this.screenX = (short) (this.x - GameCanvas.level.offsetX());
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    // Finds the nearest tile below the sprite and records its height in groundY
    public byte checkTileBelow() {
        // Scans from the sprite's top row to the bottom of the map, not just its own rows, and
        // returns at the first qualifying cell, which is the topmost because rows increase.
        byte tileW = GameCanvas.level.tileWidth();
        byte tileH = GameCanvas.level.tileHeight();
        byte mLeft, mRight, mTop;
        if ( (byte) ((x + hitLeft)/tileW)>0 ) {
            mLeft = ((byte) ((x + hitLeft) / tileW) );
        } else {
            mLeft = 0;
        }
        mRight = (byte) ((x + hitRight)/tileW);

        if ( (byte) ((y + hitTop)/tileH)>0 ) {
            mTop = ((byte) ((y + hitTop) / tileH) );
        } else {
            mTop = 0;
        }

        byte maxX = (byte) (GameCanvas.level.tiles[0].length);
        byte maxY = (byte) (GameCanvas.level.tiles.length);
        this.mapOffX = GameCanvas.level.offsetX();
        this.mapOffY = GameCanvas.level.offsetY();
        byte overPass = 0;
        byte cell = 0;
        byte row = 0;
        // Start value lies below every row, so a failed scan leaves groundY beyond any tile.
        groundY = maxY * tileH + 100;
        for (row = mTop;(row < maxY); row++) {
            for (cell = mLeft; (cell <= mRight)&&(cell < maxX); cell++) {
                overPass =  (byte) (GameCanvas.level.tiles[row][cell]);
                // While on an enemy platform every cell counts, so the first cell meeting the
                // position test is taken as ground.
                if (offSupport)
                    overPass = 2;
                if (overPass!=0&&overPass!=-1) {
                    short x2 = (short) ((cell*tileW) - this.mapOffX);
                    short y2 = (short) ((row*tileH) - this.mapOffY);
                    // A tile qualifies when its top is no more than 8 px above screenY and it lies
                    // within two tile widths horizontally.
                    if ((y2>=(this.screenY-8)) && ( Math.abs(this.screenX-x2)<=(2*tileW) ) ) {
                        if(y2<groundY)
                            groundY = y2;
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    // Returns 1 for a solid tile under the sprite, 2 for tile 3 and 3 for tile 4
    public byte checkTileAction() {
        // Scans in row order and returns the first match. Tiles 3 and 4 use the line probe of
        // hitsTile, and other non-empty tiles use hitsTileAbove.
        byte tileW = GameCanvas.level.tileWidth();
        byte tileH = GameCanvas.level.tileHeight();
        byte mLeft, mRight, mTop, mBottom;
        if ( (byte) ((x + hitLeft)/tileW)>0 ) {
            mLeft = ( (byte) ((x + hitLeft) / tileW) );
        } else {
            mLeft = 0;
        }
        mRight = (byte) ((x + hitRight)/tileW);

        if ( (byte) ((y + hitTop)/tileH)>0 ) {
            mTop = ( (byte) ((y + hitTop) / tileH) );
        } else {
            mTop = 0;
        }
        mBottom = (byte) ((y + hitBottom) / tileH);

        byte maxX = (byte) (GameCanvas.level.tiles[0].length);
        byte maxY = (byte) (GameCanvas.level.tiles.length);
        this.mapOffX = GameCanvas.level.offsetX();
        this.mapOffY = GameCanvas.level.offsetY();
        byte overPass = 0;
        byte cell = 0;
        byte row = 0;

        for (row = mTop;(row <= mBottom)&&(row < maxY); row++) {
            for (cell = mLeft; (cell <= mRight)&&(cell < maxX);cell++) {
                overPass =  (byte) (GameCanvas.level.tiles[row][cell]);
                // On a platform every cell reads as 2, which is neither 3 nor 4, so the result
                // becomes 1 whenever hitsTileAbove holds.
                if (offSupport)
                    overPass = 2;
                if(overPass==3) {
                    if (hitsTile((short) ((cell*tileW) - this.mapOffX), (short) ((row*tileH) - this.mapOffY), (byte)tileW,(byte)tileH)) {
                        return 2;
                    }
                }else if(overPass==4) {
                    if (hitsTile((short) ((cell*tileW) - this.mapOffX), (short) ((row*tileH) - this.mapOffY), (byte)tileW,(byte)tileH)) {
                        return 3;
                    }
                }else if(overPass!=0&&overPass!=-1) {
                    // x2 and y2 stay in world coordinates here; the later player comparisons
                    // depend on that.
                    short x2 = (short) (cell*tileW);
                    short y2 = (short) (row*tileH);

                    if (hitsTileAbove((short) (x2 - this.mapOffX), (short) (y2 - this.mapOffY),(byte)tileW,(byte)tileH)) {
                        // tile 7 hurts the player once while hitReady is set
                        if (overPass==7 && state<5 && GameCanvas.player.hitReady) {
                            // The player's reaction state depends on this sprite's facing: 21 when
                            // imgFace is set, 20 otherwise.
                            if(this.imgFace) {
                                GameCanvas.player.setAnimState((byte) 21);
                            } else {
                                GameCanvas.player.setAnimState((byte) 20);
                            }
                            // Takes 100 HP and floors it at 0. Clearing hitReady afterwards means
                            // the damage repeats only after something else sets it again.
                            GameCanvas.player.HP = (short) (GameCanvas.player.HP - 100);
                            if(GameCanvas.player.HP <= 0)
                                GameCanvas.player.HP = 0;
                            this.spawnEffect(this.x, this.y-20, direction, (byte)0);
                            GameCanvas.player.hitReady = false;
                        }
                        //check the player's position and facing against edge tiles 5 and 6
                        if (overPass==5 && GameCanvas.player.x <= x2 && !GameCanvas.player.imgFace ||
                            overPass==6 && GameCanvas.player.x >= x2 + 16 && GameCanvas.player.imgFace) {
                            // Edge tile 5 counts when the player stands at or left of the tile's
                            // left edge and imgFace is false; tile 6 counts at or right of x2+16
                            // with imgFace set. 16 is fixed, not tileW.
                            edgeTile = overPass;
                        } else {
                            edgeTile = (byte) -1;
                        }
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    public byte checkTileHit() {
        // Returns 1 for any non-empty tile (not 0 or -1) crossed by the hit box line at screenY-1.
        byte tileW = GameCanvas.level.tileWidth();
        byte tileH = GameCanvas.level.tileHeight();
        byte mLeft, mRight, mTop, mBottom;
        if ( (byte) ((x + hitLeft)/tileW)>0 ) {
            mLeft = ( (byte) ((x + hitLeft) / tileW) );
        } else {
            mLeft = 0;
        }
        mRight = (byte) ((x + hitRight)/tileW);

        if ( (byte) ((y + hitTop)/tileH)>0 ) {
            mTop = ( (byte) ((y + hitTop) / tileH) );
        } else {
            mTop = 0;
        }
        mBottom = (byte) ((y + hitBottom) / tileH);

        byte maxX = (byte) (GameCanvas.level.tiles[0].length);
        byte maxY = (byte) (GameCanvas.level.tiles.length);
        this.mapOffX = GameCanvas.level.offsetX();
        this.mapOffY = GameCanvas.level.offsetY();
        byte overPass = 0;
        byte cell = 0;
        byte row = 0;

        for (row = mTop;(row <= mBottom)&&(row < maxY); row++) {
            for (cell = mLeft; (cell <= mRight)&&(cell < maxX);cell++) {
                overPass =  (byte) (GameCanvas.level.tiles[row][cell]);
                if(overPass!=0&&overPass!=-1
                        && hitsTile((short) ((cell*tileW) - this.mapOffX), (short) ((row*tileH) - this.mapOffY), (byte)tileW,(byte)tileH)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    // Checks for tile 2 under the sprite, or any tile while standing on an enemy
    public boolean checkEnemyAhead() {
        // Uses the same scan as checkTileAction but returns a boolean and has no side effects.
        byte tileW = GameCanvas.level.tileWidth();
        byte tileH = GameCanvas.level.tileHeight();
        byte mLeft, mRight, mTop, mBottom;
        if ( (byte) ((x + hitLeft)/tileW)>0 ) {
            mLeft = ( (byte) ((x + hitLeft) / tileW) );
        } else {
            mLeft = 0;
        }
        mRight = (byte) ((x + hitRight)/tileW);

        if ( (byte) ((y + hitTop)/tileH)>0 ) {
            mTop = ( (byte) ((y + hitTop) / tileH) );
        } else {
            mTop = 0;
        }
        mBottom = (byte) ((y + hitBottom) / tileH);

        byte maxX = (byte) (GameCanvas.level.tiles[0].length);
        byte maxY = (byte) (GameCanvas.level.tiles.length);
        this.mapOffX = GameCanvas.level.offsetX();
        this.mapOffY = GameCanvas.level.offsetY();
        byte cell = 0;
        byte row = 0;

        for (row = mTop;(row <= mBottom)&&(row < maxY); row++) {
            for (cell = mLeft; (cell <= mRight)&&(cell < maxX); cell++) {
                // While on a platform any cell satisfies the first test, so only the hitsTileAbove
                // position test decides.
                if ((GameCanvas.level.tiles[row][cell] == 2 || offSupport)
                        && hitsTileAbove((short) (cell*tileW - this.mapOffX), (short) (row*tileH - this.mapOffY), (byte)tileW, (byte)tileH)) {
                    return true;
                }
            }
        }
        return false;
    }

    //adjust to the ground tile
    public boolean checkGround() {
        // Only a test; it moves nothing. fallStep calls it to stop a rise.
        byte tileW = GameCanvas.level.tileWidth();
        byte tileH = GameCanvas.level.tileHeight();
        byte mLeft, mRight, mTop, mBottom;
        if ( (byte) ((x + hitLeft)/tileW)>0 ) {
            mLeft = ( (byte) ((x + hitLeft) / tileW) );
        } else {
            mLeft = 0;
        }
        mRight = (byte) ((x + hitRight)/tileW);

        if ( (byte) ((y + hitTop)/tileH)>0 ) {
            mTop = ( (byte) ((y + hitTop) / tileH) );
        } else {
            mTop = 0;
        }
        mBottom = (byte) ((y + hitBottom) / tileH);

        byte maxX = (byte) (GameCanvas.level.tiles[0].length);
        byte maxY = (byte) (GameCanvas.level.tiles.length);
        this.mapOffX = GameCanvas.level.offsetX();
        this.mapOffY = GameCanvas.level.offsetY();
        byte cell = 0;
        byte row = 0;

        for (row = mTop;(row <= mBottom)&&(row < maxY); row++) {
            for (cell = mLeft; (cell <= mRight)&&(cell < maxX); cell++) {
                // Only tile 1 counts, tested with the probe box screenX±8 from screenY+hitTop down
                // to screenY-1.
                if(GameCanvas.level.tiles[row][cell]==1
                        && hitsGroundTile((short) ((cell*tileW) - this.mapOffX), (short) ((row*tileH) - this.mapOffY), (byte)tileW,(byte)tileH) ) {
                    return true;
                }
            }
        }
        return false;
    }

    // True when the second rectangle crosses the first on both axes
    protected boolean overlaps(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2)
    {
        // Comparisons are strict, so rectangles that only touch do not count: (0,0,10,10) against
        // (10,0,20,10) fails at 10 < 10. A zero-height rectangle still counts when it lies
        // strictly inside the other vertically.
        return l2 < r1 && t2 < b1 && r2 > l1 && b2 > t1;
    }

    private boolean hitsTile(short evX, short evY, byte evW, byte evH) {
        // Probe is a horizontal line at screenY-1 spanning the hit box.
        if(overlaps(this.screenX + hitLeft,this.screenY - 1,this.screenX + hitRight,this.screenY - 1,//Player Side hitPoints
                     evX, evY,                       // top left corner
                     evX + evW, evY + evH))         // bottom right corner
            return true;
        return false;
    }

    public boolean hitsTileAbove(short evX, short evY, byte evW, byte evH) {
        // With screenY <= evY, the line at screenY cannot overlap, since the tile top evY is not
        // above it. The result is therefore true exactly when screenY <= evY.
        if ( this.screenY <= evY ) {
            return !overlaps(this.screenX + hitLeft + 1,this.screenY,this.screenX + hitRight - 1,this.screenY,//Player Side hitPoints
                             evX, evY,                       // top left corner
                             evX + evW, evY + evH);         // bottom right corner
        }
        return false;
    }

    private boolean hitsTileAboveBy(short evX, short evY, byte evW, byte evH, int buffer) {
        // Probe is a fixed 10 px line centred on screenX, lowered by buffer.
        if(overlaps(this.screenX - 5,this.screenY - 1 + buffer,this.screenX + 5,this.screenY - 1 + buffer,//Player Side hitPoints
                     evX, evY,                        // top left corner
                     evX + evW, evY + evH))         // bottom right corner
            return true;
        return false;
    }

    private boolean hitsGroundTile(short evX, short evY, byte evW, byte evH) {
        // Probe is a 16 px wide box from screenY+hitTop to screenY-1.
        if(overlaps(this.screenX - 8,this.screenY + hitTop,this.screenX + 8,this.screenY - 1,//Player Side hitPoints
                     evX, evY,                       // top left corner
                     evX + evW, evY + evH))         // bottom right corner
            return true;
        return false;
    }

    //checks collided with any sprites
    protected boolean hitsSprite(Sprite s) {
        // Compares this sprite's attack box with s's hit box in screen coordinates, so both need
        // updateFrame and a current screen position.
        if(overlaps(screenX + atkLeft, screenY + atkTop, screenX + atkRight, screenY + atkBottom,
                    s.screenX + s.hitLeft, s.screenY + s.hitTop, s.screenX + s.hitRight, s.screenY + s.hitBottom)) {
            return true;
        }
        return false;
    }

    protected boolean hitsSpriteBelow(Sprite s) {
        // Compares this sprite's hit box with s's hit box moved 16 px down.
        if(overlaps(screenX + hitLeft, screenY + hitTop, screenX + hitRight, screenY + hitBottom,
                    s.screenX + s.hitLeft, s.screenY + s.hitTop + 16, s.screenX + s.hitRight, s.screenY + s.hitBottom + 16)) {
            return true;
        }
        return false;
    }

    public void setFacingLeft(boolean b) {
        // True maps to direction 0 and false to 2. setFacingRight uses the opposite mapping.
        imgFace = b;
        if(imgFace) {
            direction = 0;
        } else {
            direction = 2;
        }
    }

    public void setFacingRight(boolean b) {
        // True maps to direction 2 and false to 0.
        imgFace = b;
        if(imgFace) {
            direction = 2;
        } else {
            direction = 0;
        }
    }

    public void setPosX(short posX) {
        // Sets only the world x; screenX catches up at the next movement step.
        this.x = posX;
    }

    public void setPosY(short posY) {
        this.y = posY;
    }

    protected boolean atLastFrame() {
        // The flag is cleared before returning, so it never stays set between calls.
        atEnd = (animFrame == stepCount-1);
        if(atEnd){
            atEnd = false;
            return true;
        }
        return false;
    }

    protected boolean atFrameFromEnd(int n) {
        // n = 1 gives the same test as atLastFrame, and n = 2 matches the second-to-last frame.
        atStep = (animFrame == stepCount-n);
        if(atStep){
            atStep = false;
            return true;
        }
        return false;
    }

    public void updateFrame() {
        int[] hitBox = new int[4];//fetch hit box
        // One array serves both lookups. The boxes come from the frame index before it advances
        // below. Type 1 selects the hit box and type 2 the attack box.
        int hitBoxIndex = sheet.boxIndex(animState, animFrame);
        sheet.fillBox(hitBox, hitBoxIndex, 1, direction);
        hitLeft = hitBox[0];
        hitTop = hitBox[1];
        hitRight = hitBox[2];
        hitBottom = hitBox[3];
        hitWidth = hitRight-hitLeft;
        hitHeight = hitBottom-hitTop;

        //fetch attack box
        hitBoxIndex = sheet.boxIndex(animState, animFrame);
        // Same box index as above, read with type 2 for the attack box.
        sheet.fillBox(hitBox, hitBoxIndex, 2, direction);
        atkLeft = hitBox[0];
        atkTop = hitBox[1];
        atkRight = hitBox[2];
        atkBottom = hitBox[3];
        atkWidth = atkRight - atkLeft;
        atkHeight = atkBottom - atkTop;
        // frameTick 80 holds the current frame
        if(GameCanvas.frameTick == 80) {
            // Holds the frame, only rewinding an index that is past the end of the current state.
            if (animFrame >= sheet.frames[animState].length) {
                animFrame = 0;
            }
        } else {
            // Wraps against the sheet's frame count for animState, not animLen.
            if (++animFrame >= sheet.frames[animState].length) {
                animFrame = 0;
            }
        }
    }

    /**
     * Per-tick behaviour supplied by each subclass.
     */
    protected abstract void update();

    /**
     * Draws nothing by default; subclasses override it.
     */
    public void paint(Graphics g) {

    }

    //overlapping paint to frame
    public void paintOverlay(Graphics g) {

    }

    /**
     * Subclasses restore their own state here.
     */
    protected abstract boolean reset();

    public void nextFrame() {
        // Wraps against animLen, which is set separately from the sheet's frame count.
        if( ++animFrame >= animLen)
            animFrame = 0;
    }

    public void nextFrameClamped() {
        // Holds at the last frame: with animLen 4, frame 3 stays 3. With animLen 0 it sets -1.
        int animLen = this.animLen;
        if( ++animFrame >= animLen)
            animFrame = (byte) (animLen-1);
    }

    public void setFrameCount(int n) {
        // Only stores the value.
        animFrameCount = n;
    }

    public void setFrameLimit(int n) {
        // Only stores the value.
        animFrameLimit = n;
    }

    public void resetFrames(int n) {
        // Rewinds animFrame to 0 as well as storing the start.
        animFrameStart = n;
        animFrame = 0;
    }

}
