/*
 * Runs the player character: a per-tick state machine over kind, level-based stats, damage both
 * ways against GameScreen.sprites, and painting that also steps animation frames. update calls
 * updateState, tickFlash and checkFallBack in order, and paint advances frames and hit boxes
 * through loadFrame for several kinds, so both calls move an action along. kind changes here only
 * through setState, which usually resets the frame and reloads animId and frameCount; the field
 * state picks rows of skillType, skillValue and frameTable. Incoming hits wait on ready, cleared
 * by startCooldown for idleLimit milliseconds; outgoing hits feed xp and gold into checkLevelUp.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engine.core.res.ResourceLoader;
import engine.core.res.SpriteSheet;

/**
 * The position, box, hp, kind, state and frame fields used throughout are inherited, since this
 * class does not declare them.
 */
public class Hero extends Actor {
    public int scoreBonus;
    public int comboStep;
    public int idleTicks;
    boolean wasHit;
    /**
     * Screen coordinates of the skill target chosen by findTarget; inHitBox moves the hit box onto
     * them for kinds 72 and 73 in state 0.
     */
    int targetX;
    int targetY;
    /**
     * Set by findTarget from the target's box size and the divisors passed in; they keep their old
     * value when the target's box width or height is 0.
     */
    int targetOffsetX;
    int targetOffsetY;
    /**
     * Static, so every Hero shares it: aimSkill sets it, clearTarget clears it, and inHitBox
     * refuses kinds 72/73 in state 0 while it is false.
     */
    static boolean inRange = false;
    public boolean moved;
    /**
     * Pixel width of the filled part of the bar paintBar draws for kinds 70/71; it grows 2 per
     * paint and triggers the exit move at 80.
     */
    int flashTimer = 0;
    final int barWidth = 80;
    /**
     * Index in GameScreen.sprites of the trigger sprite last touched in checkNpcContact, so a
     * trigger slot is released only when that same sprite is left.
     */
    byte targetIndex = 0;
    boolean hurt = false;
    public byte attackMode = 0;
    /**
     * Written by recordFallBackPoint outside hit states; checkFallBack moves the hero back here
     * after a fall out of the map on levels past the village.
     */
    short fallBackX;
    short fallBackY;
    boolean fallBackFacingLeft;
    /**
     * Flipped on each paint while ready is false, which makes the body blink during the after-hit
     * window.
     */
    boolean blinkVisible;
    /**
     * Milliseconds after lastHitTime before checkEnemyHits or takeDamage set ready again; with
     * 1000 the hero cannot be hit for one second after startCooldown.
     */
    int idleLimit = 1000;
    /**
     * Counts hits landed by addCombo; tickCombo zeroes it once comboTimer has run down.
     */
    short comboCount = 0;
    /**
     * Set to 10 on each combo hit and lowered by one per tickCombo, so a combo survives 10 updates
     * without a hit and resets on the 11th.
     */
    int comboTimer = 0;
    int[][] frameTimings = {{2, 6, 11, 16}, {6, 15, 24}, {5, 11, 16, 23}, {5, 11, 15}};
    /**
     * When nonzero, kinds 2, 3, 8, 9, 14, 15, 20, 21, 44, 45, 62 and 63 clear the map scroll
     * offsets and stopped on their next update, then zero it.
     */
    int resetPending = 0;
    private byte pendingAction;
    private String title;
    private int group;
    public short spawnX;
    public short maxX;
    public short minX;
    public short maxY;
    public byte level = 1;
    private String label;
    public int timerBase = 500;
    private byte previousState;
    private byte stateFrame;
    /**
     * False from startCooldown until idleLimit has passed; while false, incoming hits are skipped
     * and paintBody blinks.
     */
    boolean ready = true;
    /**
     * Time in milliseconds of the last startCooldown, compared against idleLimit to restore ready.
     */
    public long lastHitTime;
    static final short MAX_TIMEOUT = 3000;
    private long startTime;
    boolean paused;
    /**
     * Chosen per frame by advanceFrames or updateSpriteFrames and passed to spawnEffectAt in
     * applyHits.
     */
    private byte lane;
    static Vector cache;
    private boolean attacking;
    /**
     * Counted up by tickFlash while attacking is true; setAttacking resets it.
     */
    public byte animTick;
    private final byte defaultLimit = 5;
    private final byte defaultCooldown = 5;
    public int damageDealt;
    private boolean stopped;
    protected byte sequence;
    /**
     * Running distance counter that riseStep and fallStep step by stepSize; resetArc zeroes it.
     */
    private byte attackFrame;
    /**
     * Vertical energy of the arc: riseStep spends it and adds gravity each call, fallStep grows
     * its magnitude each call.
     */
    private byte attackTimer;
    private byte endFrame;
    /**
     * Starting energy for the arc, loaded by reset and resetArc; with gravity -6 and stepSize 4 it
     * gives a 12-pixel rise.
     */
    private byte initialEnergy = 12;
    public boolean autoMode = false;
    public boolean fast = false;
    /**
     * Read at index 3*state+rank for rank 1 to 3; codes 17, 18 and 19 raise attack, defense and
     * armor by the matching skillValue percent. With state at most 2 the largest index is 9, the
     * last of the 10 slots.
     */
    public byte[] skillType = new byte[10];
    /**
     * Percent bonus paired with skillType at the same index; 20 raises a base of 15 to 15 +
     * 15*20/100 = 18.
     */
    public byte[] skillValue = new byte[10];
    /**
     * Nine rows, picked as 3*state plus 0, 1 or 2 for kinds 72, 73 and 74. Column 0 is the power
     * multiplier in castSkill; column 1 is the frame count from the end used by checkComboReady,
     * where 0 means at once and a negative value leaves the flag unchanged.
     */
    public short[][] frameTable = {{2, 4, 200, 80}, {2, 4, 200, 80}, {2, 4, 300, 80}, {2, 3, 200, 80}, {2, 7, 100, 80},
            {2, 4, 500, 80}, {2, 4, 200, 80}, {2, 4, 200, 80}, {2, -1, 100, 80}};
    public boolean enabled = true;
    public boolean active = true;
    /**
     * While above 0, advanceFrames counts it down and does not end the attack at its fixed frames.
     */
    public int cooldownTicks = 0;
    public byte lastIndex = -1;
    public byte lastStep = -1;
    // Stats from the level curves and the bag's bonuses
    short attack;
    short defense;
    short accuracy;
    short critRate;
    short evasion;
    short hpBonus;
    short mp;
    short maxMp;
    /** Kept in the save record. */
    short experience;
    byte speedY;
    /** The kind to return to after a landing. */
    byte releasedKey;
    /**
     * Counts updates in kinds 0 and 1 while contactKind is 6 or 5, so the state change there fires
     * on every 5th such update.
     */
    int tickCount;
    // Weapons the bag's mending items repair
    byte weaponIndex;
    short weapon0Durability;
    short weapon2Durability;
    short weapon3Durability;
    short maxDurability = 100;
    int potionCount;

    /**
     * The preset-mode values are set before reset runs, because reset derives every stat from
     * level; in that mode the hero starts at level 30 with 3000 gold.
     */
    public Hero(short col, short row, byte tileWidth, byte tileHeight) {
        if (GameScreen.mode == GameScreen.presetMode) {
            level = 30;
            autoMode = true;
            fast = true;
            gold = 3000;
        }
        worldX = (short) (col * tileWidth + tileWidth / 2); // centre x of starting tile
        // Example: column 3, row 2 with 16-pixel tiles gives worldX 3*16+8 = 56 and worldY 32.
        worldY = (short) (row * tileHeight); // top of starting tile
        // Screen position is world position minus the map offset held at construction time.
        screenX = (short) (worldX - mapOffsetX);
        screenY = (short) (worldY - mapOffsetY);
        speed = 12;
        speedY = 12;
        state = 0;
        // reset must follow speed and state, since its stat curves index skillType with state.
        reset();
        moved = false;
    }

    // Stat curves by level; some of them are raised by the skill bonuses in skillType / skillValue.
    protected short attackFor(int level) {
        // Level 1 gives 1*5+10 = 15, level 30 gives 160, before any bonus.
        short attack = (short) (level * 5 + 10);
        for (int rank = 1; rank < 4; rank++) {
            // Each matching rank multiplies the already raised value, so two 10 percent bonuses on
            // 100 give 110 then 121; integer division drops fractions.
            if (skillType[3 * this.state + rank] == 17) {
                attack += attack * skillValue[3 * this.state + rank] / 100;
            }
        }
        return attack;
    }

    protected short defenseFor(int level) {
        // Defense equals level; at level 1 a 20 percent bonus adds 1*20/100 = 0, so small bases
        // gain nothing.
        short defense = (short) (level * 1);
        for (int rank = 1; rank < 4; rank++) {
            if (skillType[3 * this.state + rank] == 18) {
                defense += defense * skillValue[3 * this.state + rank] / 100;
            }
        }
        return defense;
    }

    protected short powerFor(int attack) {
        // Power follows attack, 3 per point plus 10: attack 15 gives 15*3+10 =
        // 55.
        return (short) (attack * 3 + 10);
    }

    protected short armorFor(int level) {
        // Level 1 gives 15 and level 30 gives 305 before bonuses with code 19.
        short power = (short) (level * 10 + 5);
        for (int rank = 1; rank < 4; rank++) {
            if (skillType[3 * this.state + rank] == 19) {
                power += power * skillValue[3 * this.state + rank] / 100;
            }
        }
        return power;
    }

    protected short maxHpFor(int defense, int attack) {
        // The maximum health pool is defense*10 + attack*15. At level 1 that
        // is 1*10 + 15*15 = 235, before hpBonus is added.
        return (short) (defense * 10 + attack * 15);
    }

    protected short accuracyFor(int level) {
        // Starts at 70 at level 1 and rises one per level; level 30 gives 99 and level 31 reaches
        // the cap of 100.
        short accuracy = (short) (70 + level - 1);
        if (accuracy >= 100) {
            accuracy = 100;
        }
        return accuracy;
    }

    protected short critRateFor(int level) {
        // Level 30 gives 10 + 2*29 = 68; the cap of 100 is first reached at level 46.
        short dodge = (short) (10 + 2 * (level - 1));
        if (dodge >= 100) {
            dodge = 100;
        }
        return dodge;
    }

    protected short evasionFor(int level) {
        // Integer division makes it rise every second level: level 1 gives 2, level 30 gives 2 +
        // 29/2 = 16.
        short range = (short) (2 + (level - 1) / 2);
        if (range >= 100) {
            range = 100;
        }
        return range;
    }

    /**
     * Recomputes the derived stats without touching current health (hp) or experience. This
     * keeps health as it is when bonuses change.
     */
    public void refreshStats() {
        // Only attack, defense, power, armor and maxHp change here; accuracy, critRate and evasion
        // keep the values from reset or checkLevelUp.
        attack = attackFor(level);
        defense = defenseFor(level);
        // power is derived from the new attack, so it must follow the attack line.
        power = powerFor(attack);
        armor = armorFor(level);
        // maxHp depends on defense and attack, so this line has to stay after both are set.
        maxHp = (short) (maxHpFor(defense, attack) + hpBonus);
    }

    public void reset() {
        attack = attackFor(level);
        defense = defenseFor(level);
        power = powerFor(attack);
        armor = armorFor(level);
        maxHp = (short) (maxHpFor(defense, attack) + hpBonus);
        // reset refills health to the new maximum and drops all experience.
        hp = maxHp;
        xp = 0;
        xpToNextLevel = xpForLevel(level); // experience needed for the next level
        stepSize = 4;
        accuracy = accuracyFor(level);
        critRate = critRateFor(level);
        evasion = evasionFor(level);
        moveStep = 8;
        gravity = -6;
        // initialVelocity has to be set before resetTimer, which copies it into velocity.
        initialVelocity = 22;
        // The jump energy used by riseStep starts from initialEnergy, which is 12.
        attackTimer = initialEnergy;
        resetTimer();
        // reset also clears the contact state to -1, the value the kinds 70/71 code waits for
        // before standing again.
        setFacingLeft(true);
        contactKind = -1;
    }

    /** Clears all stats and the position. */
    public void wipe() {
        level = 0;
        worldX = 0;
        worldY = 0;
        screenX = 0;
        screenY = 0;
        speed = 0;
        speedY = 0;
        attack = 0;
        defense = 0;
        power = 0;
        armor = 0;
        maxHp = 0;
        // maxHp is already 0 here, so hp ends at 0 as well.
        hp = maxHp;
        state = 0;
        xp = 0;
        xpToNextLevel = 0;
        gold = 0;
        accuracy = 0;
        critRate = 0;
        evasion = 0;
        moved = false;
        // With frames cleared, the next load call reads the sprite sheet again; setState needs
        // frames loaded before it can read a sequence length.
        frames = null;
        contactKind = 0;
    }

    // Loads the role animation data on first use.
    public void load(ResourceLoader reader) {
        // The sheet is read from "/role" only the first time; later calls keep the existing
        // frames.
        if (frames == null) {
            reader.open("/role");
            frames = new SpriteSheet(reader, 0);
            frames.setImage(reader.readImage(6));
        }
        // The reader is closed on both paths.
        reader.close();
    }

    public void onUpdate2() {
    }

    // Reads the body box and the hit box of the current frame, then advances the frame.
    private void loadFrame(int anim) {
        // The body box comes from the animId frame with box type 1; the same array is reused for
        // the hit box, so the body values are copied out first.
        int boxFrame = frames.frameAt(animId, frameIndex);
        int[] box = new int[4];
        frames.fillBox(box, boxFrame, 1, facingOffset);
        boxLeft = box[0];
        boxTop = box[1];
        boxRight = box[2];
        boxBottom = box[3];
        boxWidth = boxRight - boxLeft;
        boxHeight = boxBottom - boxTop;
        // Both branches read the hit box, type 2, from the frame of anim at frameIndex.
        if (state == 1) {
            int hitFrame = frames.frameAt(anim, frameIndex);
            frames.fillBox(box, hitFrame, 2, facingOffset);
        } else {
            int hitFrame = frames.frameAt(anim, frameIndex);
            frames.fillBox(box, hitFrame, 2, facingOffset);
        }
        hitLeft = box[0];
        hitTop = box[1];
        hitRight = box[2];
        hitBottom = box[3];
        hitWidth = hitRight - hitLeft;
        hitHeight = hitBottom - hitTop;
        // While GameScreen.currentState is 80 the frame does not advance and only an index past
        // the end is wrapped; otherwise frameIndex steps by one and wraps, so with a 4-frame
        // sequence frame 3 goes to 0.
        if (GameScreen.currentState == 80) {
            if (frameIndex >= frames.sequences[animId].length) {
                frameIndex = 0;
            }
        } else if (++frameIndex >= frames.sequences[animId].length) {
            frameIndex = 0;
        }
        Object placeholder = null;
    }

    // --- level-up ---
    public void checkLevelUp() {
        // Only one level is gained per call; with xp 250 and 100 needed, level rises once and xp
        // becomes 150, and a later call handles any further level.
        if (xp >= xpToNextLevel) {
            level++;
            // defense and attack are set first because power and maxHp below are derived from
            // them.
            defense = defenseFor(level);
            attack = attackFor(level);
            xp -= xpToNextLevel; // keep any carry-over xp
            xpToNextLevel = xpForLevel(level); // next level needs more
            power = powerFor(attack);
            armor = armorFor(level);
            maxHp = (short) (maxHpFor(defense, attack) + hpBonus);
            hp = maxHp; // full heal on level-up
            accuracy = accuracyFor(level);
            critRate = critRateFor(level);
            evasion = evasionFor(level);
            // moved reports the level change; the constructor and wipe clear it.
            moved = true;
        }
    }

    public void resetTimer() {
        velocity = initialVelocity;
    }

    /**
     * Kinds 22..37 and 76/77 advance their boxes through loadFrame only when state is not 0. Kinds
     * 72..75 always do, and also run the skill targeting in aimSkill. Painting therefore moves
     * animation frames forward as well as drawing them.
     */
    public void paint(Graphics graphics) {
        switch (kind) {
            case 0:
            case 1:
            case 6:
            case 7:
            case 62:
            case 63:
                updateBoxes();
                paintBody(graphics);
                break;
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 76:
            case 77:
                if (state == 0) {
                    updateBoxes();
                } else {
                    loadFrame(animId);
                }
                paintBody(graphics);
                break;
            case 72:
            case 73:
            case 74:
            case 75:
                loadFrame(animId);
                paintBody(graphics);
                aimSkill(graphics);
                break;
            default:
                updateBoxes();
                paintBody(graphics);
                break;
        }
        // The markers are drawn after the body, at the hero's x and the top of the body box,
        // screenY minus boxHeight.
        if (busy) {
            GameScreen.drawExclaim(screenX, screenY - boxHeight);
        }
        if (hidden) {
            GameScreen.drawQuestion(screenX, screenY - boxHeight);
        }
    }

    // Looks for a target in front of the hero within range and stores its screen position and offsets.
    private boolean findTarget(int range, int divX, int mulY, int divY) {
        // The first sprite passing isTarget ends the search with true; the inner loop then decides
        // which screen position is stored.
        Enumeration enumeration = GameScreen.sprites.elements();
        while (enumeration.hasMoreElements()) {
            Entity candidate = (Entity) enumeration.nextElement();
            if (!isTarget(candidate, range)) {
                continue;
            }
            // For index 0 the candidate itself is stored; for later indexes a sprite replaces it
            // when it passes isTarget and its worldX lies on the faced side and no farther than
            // the sprite before it in the list.
            for (int idx = 0; idx < GameScreen.sprites.size(); idx++) {
                if (idx == 0) {
                    targetX = candidate.screenX;
                    targetY = candidate.screenY;
                    if (candidate.boxWidth != 0) {
                        // Example: boxWidth 40 with divX 2 gives 20; with divX 500 any width below
                        // 500 gives 0.
                        targetOffsetX = candidate.boxWidth / divX;
                    }
                    if (candidate.boxHeight != 0) {
                        // Example: boxHeight 50 with mulY 3 and divY 5 gives 30, so the aim point
                        // sits 30 pixels above the target's position.
                        targetOffsetY = candidate.boxHeight * mulY / divY;
                    }
                } else if ((worldX <= ((Entity) GameScreen.sprites.elementAt(idx)).worldX
                        && ((Entity) GameScreen.sprites.elementAt(idx)).worldX - worldX <= ((Entity) GameScreen.sprites
                        .elementAt(idx - 1)).worldX - worldX
                        && facingLeft
                        || (worldX >= ((Entity) GameScreen.sprites.elementAt(idx)).worldX
                        && ((Entity) GameScreen.sprites.elementAt(idx)).worldX - worldX >= ((Entity) GameScreen.sprites
                        .elementAt(idx - 1)).worldX - worldX && !facingLeft)) && isTarget((Entity) GameScreen.sprites.elementAt(idx), range)) {
                    // These use world position minus the scene view, the same screen space as
                    // candidate.screenX in the index 0 case.
                    targetX = ((Entity) GameScreen.sprites.elementAt(idx)).worldX - GameScreen.scene.viewX();
                    targetY = ((Entity) GameScreen.sprites.elementAt(idx)).worldY - GameScreen.scene.viewY();
                    if (((Entity) GameScreen.sprites.elementAt(idx)).boxWidth != 0) {
                        targetOffsetX = ((Entity) GameScreen.sprites.elementAt(idx)).boxWidth / divX;
                    }
                    if (((Entity) GameScreen.sprites.elementAt(idx)).boxHeight != 0) {
                        targetOffsetY = ((Entity) GameScreen.sprites.elementAt(idx)).boxHeight * mulY / divY;
                    }
                }
            }
            return true;
        }
        Object what = null;
        // Reached only when no sprite passes isTarget; the target fields keep their previous
        // values.
        return false;
    }

    // An enemy that a skill can aim at: on the ground, in front of the hero and closer than range.
    private boolean isTarget(Entity candidate, int range) {
        // Accepted sprites are grounded, not kind 42, and in state 0, 2 or 10 to 29. With
        // facingLeft true the sprite must lie 1 to range-1 pixels at larger screenX, otherwise at
        // smaller screenX; a sprite at the hero's own screenX is excluded.
        return !(candidate.state < 10 && candidate.state != 0 && candidate.state != 2 || candidate.state >= 30
                || !candidate.isGrounded() || candidate.kind == 42
                || (!facingLeft || candidate.screenX - screenX >= range || candidate.screenX - screenX <= 0)
                && (facingLeft || screenX - candidate.screenX >= range || screenX - candidate.screenX <= 0));
    }

    /**
     * Clears the static inRange too, so the reset is seen by every Hero.
     */
    private void clearTarget() {
        inRange = false;
        targetX = 0;
        targetY = 0;
        targetOffsetX = 0;
        targetOffsetY = 0;
    }

    private void aimSkill(Graphics graphics) {
        // Targeting runs only while state is 0; other states leave inRange and the target fields
        // untouched.
        switch (state) {
            case 0:
                switch (kind) {
                    case 72:
                    case 73: {
                        int divX = 2;
                        int mulY = 3;
                        int divY = 5;
                        if (kind == 73) {
                            divX = 500;
                            mulY = 1;
                            divY = 2;
                        }
                        // Only kind 72 searches, within half the screen width; kind 73 keeps
                        // whatever inRange held before.
                        if (kind == 72) {
                            if (findTarget(GameScreen.screenWidth / 2, divX, mulY, divY)) {
                                inRange = true;
                            } else {
                                clearTarget();
                            }
                        }
                        if (inRange && facingLeft) {
                        }
                        return;
                    }
                    default:
                        return;
                }
            default:
                break;
        }
    }

    // --- paint ---
    private void paintBody(Graphics graphics) {
        // While not ready (after a hit), visibility flips every paint, so the hero blinks on
        // alternate frames. A dead hero (hp <= 0) is always drawn.
        if (!ready) {
            blinkVisible = !blinkVisible;
        } else {
            blinkVisible = true;
        }
        // A dead hero is drawn even on blink-off frames.
        if (blinkVisible || hp <= 0) {
            checkCeilingHit();
            // The clip is widened to the whole screen before the shadow and body are drawn.
            graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            graphics.setColor(0);
            // The shadow y uses groundLimit rather than screenY, so the shadow stays on the ground
            // during jumps.
            graphics.fillArc(screenX + LevelMap.scrollDx - 13, groundLimit + LevelMap.scrollDy, 24, 8, 0,
                    360); // shadow
            // The body is drawn at the screen position shifted by the current map scroll offsets,
            // the same shift used for the shadow.
            frames.drawFrame(screenX + LevelMap.scrollDx, screenY + LevelMap.scrollDy, animId, frameIndex, facingOffset,
                    graphics);
            // Only kinds 70 and 71 show the bar; every other kind resets flashTimer, so the bar
            // starts empty each time 70/71 is entered.
            if(kind != 71 && kind != 70) {
                clearFlash();
            }else{
                paintBar(graphics);
            }
        }
    }

    private void clearFlash() {
        flashTimer = 0;
    }

    private void paintBar(Graphics graphics) {
        // The fill is frozen while GameScreen.currentState is 80, the same gate that stops frame
        // advance in loadFrame.
        if (GameScreen.currentState != 80) {
            if (flashTimer < 80) {
                flashTimer += 2;
            } else {
                // At 80, after 40 paints, the hero is moved 16 pixels sideways and 8 down into
                // kind 11 or 10, and contactKind is set to -1.
                if (facingLeft) {
                    worldX += 16;
                    worldY += 8;
                    setState((byte) 11);
                } else {
                    worldX -= 16;
                    worldY += 8;
                    setState((byte) 10);
                }
                contactKind = -1;
                flashTimer = 0;
            }
        }
        int pad = 0;
        int offsetY = 38; // gap above the body box
        int width = 80; // bar pixel width
        int height = 10; // bar pixel height
        // The first call draws the full 80-pixel bar and the second draws it flashTimer pixels
        // wide on top, 38 pixels above the body box.
        GameUtils.fillFramedRect(4718720, 4718720, 16711680, screenX + LevelMap.scrollDx - width / 2,
                screenY + LevelMap.scrollDy - boxHeight - offsetY, width, height, graphics);
        GameUtils.fillFramedRect(4718720, 4718720, 255, screenX + LevelMap.scrollDx - width / 2,
                screenY + LevelMap.scrollDy - boxHeight - offsetY, flashTimer, height, graphics);
    }

    public void paintFrame(Graphics graphics) {
        frames.drawFrame(screenX + LevelMap.scrollDx, screenY + LevelMap.scrollDy, animId, frameIndex, facingOffset,
                graphics);
    }

    private void tickFlash() {
        // animTick is only counted while attacking; attacking turns off on the 6th update after
        // setAttacking, when animTick reaches 6.
        if (attacking && ++animTick > 5) {
            attacking = false;
            animTick = 0;
        }
    }

    private void tryLeftAttack() {
        // checkEnemyHits returns true when an enemy hit the hero; the 12 set here replaces any
        // state checkEnemyHits chose, so the knockback chain of 12, 44, 38, 4 and 40 runs next.
        if (checkEnemyHits()) {
            setState((byte) 12);
        }
    }

    private void tryRightAttack() {
        // Same as tryLeftAttack but enters kind 13, which leads into 45.
        if (checkEnemyHits()) {
            setState((byte) 13);
        }
    }

    private void checkNpcContact() {
        // Trigger contact is only handled in the village level.
        if (GameScreen.scene.levelIndex != GameScreen.VILLAGE) {
            return;
        }
        Enumeration enumeration = GameScreen.sprites.elements();
        while (enumeration.hasMoreElements()) {
            Entity candidate = (Entity) enumeration.nextElement();
            if (!(candidate instanceof Entity)) {
                continue;
            }
            Actor enemy = candidate;
            int slot = -1;
            // This branch runs for sprites that are not overlapped or not in states 31 to 37; it
            // can only release a slot, never claim one.
            if (!enemy.overlapsActorBody(this) || enemy.state != 31 && enemy.state != 32 && enemy.state != 33
                    && enemy.state != 34 && enemy.state != 35 && enemy.state != 36 && enemy.state != 37) {

                byte index = (byte) GameScreen.sprites.indexOf(enemy);
                // With triggerIndex -1, a sprite in state 30 also gives (byte)(30-31) = -1; the
                // triggerIndex != -1 test below keeps triggerActive from being indexed with -1.
                if (GameScreen.triggerIndex == (byte) (enemy.state - 31)) {
                    if (slot == -1 && targetIndex == index) {
                        if (GameScreen.triggerIndex != -1) {
                            if (GameScreen.triggerActive[GameScreen.triggerIndex]) {
                                // the hero left this enemy: release the slot
                                GameScreen.triggerActive[GameScreen.triggerIndex] = false;
                                GameScreen.triggerDelay = 0;
                                GameScreen.triggerIndex = -1;
                                GameScreen.triggerStep = 0;
                            }
                        }
                    }
                }
                continue;
            } else {
                // The overlapped sprite in state 31 to 37 claims slot state-31, 0 to 6.
                targetIndex = (byte) GameScreen.sprites.indexOf(enemy);
                GameScreen.triggerIndex = (byte) (enemy.state - 31);
                if (!GameScreen.triggerActive[GameScreen.triggerIndex]) {
                    // Slot 0 starts without delay; other slots wait 35 before acting.
                    if (GameScreen.triggerIndex != 0) {
                        GameScreen.triggerDelay = 35;
                    }
                    GameScreen.triggerActive[GameScreen.triggerIndex] = true;
                    GameScreen.triggerX = enemy.worldX;
                    // State 31 puts the trigger point 60 pixels below the sprite; states 32 to 37
                    // put it at the top of its box.
                    if (enemy.state == 31) {
                        GameScreen.triggerY = enemy.worldY + 60; // below the enemy
                    } else {
                        GameScreen.triggerY = enemy.worldY - enemy.boxHeight; // above the enemy
                    }
                }
            }
            // Only the first overlapped trigger sprite is handled per update.
            break;
        }
    }

    private void moveWithTarget() {
        // canMove lists the kinds in which the hero may be carried; example: linkSpeed 2 with
        // linkDir -1 moves worldX 2 pixels down per update.
        if (sticky && canMove()) {
            worldX += linkSpeed * linkDir;
            screenX = (short) (worldX - GameScreen.scene.viewX());
        }
    }

    public void updateState(Graphics graphics) {
        // These five steps run every update before the kind switch, so contact, the fall-back
        // point and the combo timer are current when the kind is handled.
        checkNpcContact();
        linkToPlatform(false);
        recordFallBackPoint();
        moveWithTarget();
        tickCombo();
        // While not landed, the move and jump kinds 8, 9, 14 and 15 are held back: the kind is
        // saved, a landing animation 6 or 7 plays, and case 6/7 resumes the saved kind on its last
        // frame.
        if (!landed && (kind == 14 || kind == 15 || kind == 8 || kind == 9)) {
            releasedKey = kind;
            if (kind == 14 || kind == 8) {
                setState((byte) 6);
            } else if (kind == 15 || kind == 9) {
                setState((byte) 7);
            }
            return;
        }
        switch (kind) {
            case 0:
                // Contact code 6 turns a hero facing left into kind 71 on every 5th update;
                // without that contact, losing tile contact starts a fall in kind 11.
                if (contactKind == 6) {
                    if (++tickCount % 5 == 0) {
                        if (facingLeft) {
                            setState((byte) 71);
                        }
                    }
                } else if (checkTileContact() == 0 && !descendFast()) {
                    setState((byte) 11);
                }
                // Most states call checkEnemyHits every tick, so an enemy hit can override the
                // state chosen just above.
                checkEnemyHits();
                break;
            case 1:
                // Mirror of kind 0: contact code 5 with the hero not facing left leads to kind 70,
                // and losing ground starts kind 10.
                if (contactKind == 5) {
                    if (++tickCount % 5 == 0) {
                        if (!facingLeft) {
                            setState((byte) 70);
                        }
                    }
                } else if (checkTileContact() == 0 && !fallUnchecked()) {
                    setState((byte) 10);
                }
                checkEnemyHits();
                break;
            case 2: {
                if (resetPending != 0) {
                    LevelMap.scrollDx = 0;
                    LevelMap.scrollDy = 0;
                    stopped = false;
                    resetPending = 0;
                }
                // A gap code of 3 lets the hero climb down; any other code checks tile contact
                // again and, with no contact, drops 8 pixels into a fall.
                int gap = checkTileContact();
                if (gap == 3) {
                    descendChecked();
                } else if (checkTileContact() == 0 && !this.descendFast()) {
                    worldY += 8;
                    setState((byte) 10);
                }
                checkEnemyHits();
                break;
            }
            case 3: {
                if (resetPending != 0) {
                    LevelMap.scrollDx = 0;
                    LevelMap.scrollDy = 0;
                    stopped = false;
                    resetPending = 0;
                }
                int gap = checkTileContact();
                // Kind 3 climbs up on gap code 2 and otherwise falls like kind 2, into kind 11.
                if (gap == 2) {
                    ascend();
                } else if (checkTileContact() == 0 && !this.descendFast()) {
                    worldY += 8;
                    setState((byte) 11);
                }
                checkEnemyHits();
                break;
            }
            case 4:
                // At the end of the knockdown animation a hero with no health goes to kind 78, one
                // of the two dying kinds, otherwise to getting up in kind 40.
                if (this.isLastFrame()) {
                    if (hp <= 0) {
                        setState((byte) 78);
                    } else {
                        setState((byte) 40);
                    }
                }
                break;
            case 5:
                if (this.isLastFrame()) {
                    if (hp <= 0) {
                        setState((byte) 69);
                    } else {
                        setState((byte) 41);
                    }
                }
                break;
            case 6:
            case 7:
                // Landing ends on the second-to-last frame, frameCount-1.
                if (frameIndex >= frameCount - 1) {
                    landed = true;
                    setState(releasedKey);
                }
                break;
            case 8:
                if (resetPending != 0) {
                    LevelMap.scrollDx = 0;
                    LevelMap.scrollDy = 0;
                    stopped = false;
                    resetPending = 0;
                }
                // Kinds 8 and 9 become falls 10 and 11 once jumpStepUp reports the top, and falls
                // 10 and 11 return to standing 1 and 0 on landing.
                if (jumpStepUp()) {
                    setState((byte) 10);
                }
                tryLeftAttack();
                break;
            case 9:
                if (resetPending != 0) {
                    LevelMap.scrollDx = 0;
                    LevelMap.scrollDy = 0;
                    stopped = false;
                    resetPending = 0;
                }
                if (jumpStepUp()) {
                    setState((byte) 11);
                }
                tryRightAttack();
                break;
            case 10:
                if (this.fallArcLinked()) {
                    setState((byte) 1);
                }
                tryLeftAttack();
                break;
            case 11:
                if (this.fallArcLinked()) {
                    setState((byte) 0);
                }
                tryRightAttack();
                break;
            case 12:
            case 13:
                // resetArc refills the arc energy so riseStep in 44/45 starts from initialEnergy.
                resetArc();
                if (facingLeft) {
                    setState((byte) 45);
                } else {
                    setState((byte) 44);
                }
                break;
            case 14:
                if (resetPending != 0) {
                    LevelMap.scrollDx = 0;
                    LevelMap.scrollDy = 0;
                    stopped = false;
                    resetPending = 0;
                }
                walkLeft();
                if (jumpStepUp()) {
                    setState((byte) 16);
                }
                tryLeftAttack();
                break;
            case 15:
                if (resetPending != 0) {
                    LevelMap.scrollDx = 0;
                    LevelMap.scrollDy = 0;
                    stopped = false;
                    resetPending = 0;
                }
                walkRight();
                if (jumpStepUp()) {
                    setState((byte) 17);
                }
                tryRightAttack();
                break;
            case 16:
            case 54:
                this.walkLeft();
                if (this.fallArcLinked()) {
                    setState((byte) 1);
                }
                tryLeftAttack();
                break;
            case 17:
            case 55:
                this.walkRight();
                if (this.fallArcLinked()) {
                    setState((byte) 0);
                }
                tryRightAttack();
                break;
            case 20:
            case 21:
                if (resetPending != 0) {
                    LevelMap.scrollDx = 0;
                    LevelMap.scrollDy = 0;
                    stopped = false;
                    resetPending = 0;
                }
                if (this.isLastFrame()) {
                    returnToStand();
                    startCooldown();
                }
                break;
            case 22:
                applyHits(graphics);
                // When the top is reached on the last frame, the second setState replaces 24 with
                // 56 in the same update.
                if (jumpStepUp()) {
                    setState((byte) 24);
                    if (this.isLastFrame()) {
                        setState((byte) 56);
                    }
                } else if (this.isLastFrame()) {
                    setState((byte) 50);
                }
                break;
            case 23:
                applyHits(graphics);
                if (jumpStepUp()) {
                    setState((byte) 25);
                    if (this.isLastFrame()) {
                        setState((byte) 57);
                    }
                } else if (this.isLastFrame()) {
                    setState((byte) 51);
                }
                break;
            case 24:
                applyHits(graphics);
                // Landing wins over the end of the animation; a finished animation still in the
                // air falls on as kind 10.
                if (this.fallArc()) {
                    setState((byte) 1);
                } else if (this.isLastFrame()) {
                    setState((byte) 10);
                }
                break;
            case 25:
                applyHits(graphics);
                if (this.fallArc()) {
                    setState((byte) 0);
                } else if (this.isLastFrame()) {
                    setState((byte) 57);
                }
                break;
            case 26:
                applyHits(graphics);
                if (jumpStepUp()) {
                    setState((byte) 28);
                    if (this.isLastFrame()) {
                        setState((byte) 56);
                    }
                } else if (this.isLastFrame()) {
                    setState((byte) 50);
                }
                break;
            case 27:
                applyHits(graphics);
                if (jumpStepUp()) {
                    setState((byte) 29);
                    if (this.isLastFrame()) {
                        setState((byte) 57);
                    }
                } else if (this.isLastFrame()) {
                    setState((byte) 51);
                }
                break;
            case 28:
                applyHits(graphics);
                if (this.fallArc()) {
                    setState((byte) 1);
                } else if (this.isLastFrame()) {
                    setState((byte) 56);
                }
                break;
            case 29:
                applyHits(graphics);
                if (this.fallArc()) {
                    setState((byte) 0);
                } else if (this.isLastFrame()) {
                    setState((byte) 57);
                }
                break;
            case 30:
                applyHits(graphics);
                this.walkLeft();
                if (jumpStepUp()) {
                    setState((byte) 32);
                    if (this.isLastFrame()) {
                        setState((byte) 54);
                    }
                } else if (this.isLastFrame()) {
                    setState((byte) 52);
                }
                break;
            case 31:
                applyHits(graphics);
                this.walkRight();
                if (jumpStepUp()) {
                    setState((byte) 33);
                    if (this.isLastFrame()) {
                        setState((byte) 55);
                    }
                } else if (this.isLastFrame()) {
                    setState((byte) 53);
                }
                break;
            case 32:
                applyHits(graphics);
                this.walkLeft();
                if (this.fallArc()) {
                    setState((byte) 1);
                } else if (this.isLastFrame()) {
                    setState((byte) 54);
                }
                break;
            case 33:
                applyHits(graphics);
                this.walkRight();
                if (this.fallArc()) {
                    setState((byte) 0);
                } else if (this.isLastFrame()) {
                    setState((byte) 55);
                }
                break;
            case 34:
                applyHits(graphics);
                this.walkLeft();
                if (jumpStepUp()) {
                    setState((byte) 36);
                    if (this.isLastFrame()) {
                        setState((byte) 54);
                    }
                } else if (this.isLastFrame()) {
                    setState((byte) 52);
                }
                break;
            case 35:
                applyHits(graphics);
                this.walkRight();
                if (jumpStepUp()) {
                    setState((byte) 37);
                    if (this.isLastFrame()) {
                        setState((byte) 55);
                    }
                } else if (this.isLastFrame()) {
                    setState((byte) 53);
                }
                break;
            case 36:
                applyHits(graphics);
                this.walkLeft();
                if (this.fallArc()) {
                    setState((byte) 1);
                } else if (this.isLastFrame()) {
                    setState((byte) 54);
                }
                break;
            case 37:
                applyHits(graphics);
                this.walkRight();
                if (this.fallArc()) {
                    setState((byte) 0);
                } else if (this.isLastFrame()) {
                    setState((byte) 55);
                }
                break;
            case 38:
                this.nudgeForward();
                if (fallStep()) {
                    setState((byte) 4);
                }
                break;
            case 39:
                this.nudgeBackward();
                if (fallStep()) {
                    setState((byte) 5);
                }
                break;
            case 40:
                if (this.isLastFrame()) {
                    startCooldown();
                    setState((byte) 1);
                }
                break;
            case 41:
                if (this.isLastFrame()) {
                    startCooldown();
                    setState((byte) 0);
                }
                break;
            case 44:
                if (resetPending != 0) {
                    LevelMap.scrollDx = 0;
                    LevelMap.scrollDy = 0;
                    stopped = false;
                    resetPending = 0;
                }
                // States 44/45 rise until riseStep reports the peak or a ceiling, then fall
                // through 38/39.
                nudgeForward();
                // The hero is knocked away by nudgeForward while rising, and riseStep returning
                // true hands over to the fall in 38.
                if (riseStep()) {
                    setState((byte) 38);
                }
                break;
            case 45:
                if (resetPending != 0) {
                    LevelMap.scrollDx = 0;
                    LevelMap.scrollDy = 0;
                    stopped = false;
                    resetPending = 0;
                }
                nudgeBackward();
                if (riseStep()) {
                    setState((byte) 39);
                }
                break;
            case 50:
                if (jumpStepUp()) {
                    setState((byte) 56);
                }
                tryLeftAttack();
                break;
            case 51:
                if (jumpStepUp()) {
                    setState((byte) 57);
                }
                tryRightAttack();
                break;
            case 52:
                this.walkLeft();
                if (jumpStepUp()) {
                    setState((byte) 54);
                }
                tryLeftAttack();
                break;
            case 53:
                this.walkRight();
                if (jumpStepUp()) {
                    setState((byte) 55);
                }
                tryRightAttack();
                break;
            case 56:
                if (this.fallArcLinked()) {
                    setState((byte) 1);
                }
                tryLeftAttack();
                break;
            case 57:
                if (this.fallArcLinked()) {
                    setState((byte) 0);
                }
                tryRightAttack();
                break;
            case 62:
            case 63:
                if (resetPending != 0) {
                    LevelMap.scrollDx = 0;
                    LevelMap.scrollDy = 0;
                    stopped = false;
                    resetPending = 0;
                }
                checkEnemyHits();
                // Kinds 62/63 stay while there is tile contact or descendFast reports true;
                // otherwise the hero drops 8 pixels and falls toward the side it faces.
                if (checkTileContact() != 0 || descendFast()) {
                    break;
                }
                worldY += 8;
                if (facingLeft) {
                    setState((byte) 11);
                } else {
                    setState((byte) 10);
                }
                break;
            case 70:
            case 71:
                checkTileContact();
                checkEnemyHits();
                // Kinds 70/71 last until contactKind becomes -1.
                if (contactKind == -1) {
                    returnToStand();
                }
                break;
            case 72:
                castSkill(graphics);
                if (this.isLastFrame()) {
                    clearTarget();
                    returnToStand();
                }
                break;
            case 73:
                castSkill(graphics);
                if (this.isLastFrame()) {
                    clearTarget();
                    returnToStand();
                }
                break;
            case 74:
                castSkill(graphics);
                // The bullet is fired when frameIndex is three frames before the end, and only in
                // state 2.
                if (state == 2 && frameIndex == frameCount - 3) {
                    int effectA = 9;
                    if (facingOffset == 2) {
                        effectA = 27;
                    }
                    int offsetA = 0;
                    if (GameScreen.altMode) {
                        offsetA = -35;
                    }
                    // Bullet power is 6*level+15: level 1 gives 21, level 30 gives 195. Effect 27
                    // is used when facingOffset is 2, otherwise 9, and altMode shifts the value 55
                    // by -35.
                    GameScreen.bulletManager.addBullet(worldX, worldY, 10, 1, effectA, 55 + offsetA, -18, (short) (6 * level + 15), facingOffset, 36);
                }
                if (this.isLastFrame()) {
                    clearTarget();
                    returnToStand();
                }
                break;
            case 75:
                // In state 2 the move can turn into a targeted strike: attackMode 1 looks 40
                // pixels ahead and switches to 72, attackMode 2 looks 60 pixels ahead and switches
                // to 73; the break skips castSkill for that update.
                if (state == 2) {
                    if (frameIndex > 1) {
                        this.walkStep();
                    }
                    if (attackMode == 1) {
                        if (findTarget(40, 500, 1, 2)) {
                            setState((byte) 72);
                            break;
                        }
                    } else if (attackMode == 2 && findTarget(60, 2, 1, 2)) {
                        setState((byte) 73);
                        break;
                    }
                }
                castSkill(graphics);
                if (this.isLastFrame()) {
                    clearTarget();
                    returnToStand();
                }
                break;
            case 76:
            case 77:
                // altMode decides whether the attack may end early at fixed frames through
                // advanceFrames or only sets the lane through updateSpriteFrames.
                if (!GameScreen.altMode) {
                    advanceFrames();
                } else {
                    this.updateSpriteFrames();
                }
                applyHits(graphics);
                checkEnemyHits();
                break;
        }
    }

    /**
     * facingLeft maps to standing kind 0, otherwise 1.
     */
    private void returnToStand() {
        if (facingLeft) {
            setState((byte) 0);
        } else {
            setState((byte) 1);
        }
    }

    /**
     * checkFallBack runs last so a fall out of the map or death overrides whatever updateState
     * chose this update.
     */
    public void update(Graphics graphics) {
        updateState(graphics);
        tickFlash();
        checkFallBack();
    }

    private void recordFallBackPoint() {
        // The point is frozen during knockback, jumps and attack arcs, so a fall out of the map
        // returns the hero to where it stood before; example: worldX 200 with facingLeft gives
        // fallBackX 168.
        if (!isHitState()) {
            fallBackFacingLeft = facingLeft;
            int offset = 32; // respawn offset from the current position
            if (fallBackFacingLeft) {
                fallBackX = (short) (worldX - offset);
            } else {
                fallBackX = (short) (worldX + offset);
            }
            fallBackY = worldY;
        }
    }

    // Handles the hero dying or falling out of the map.
    private void checkFallBack() {
        // Inside the band from -200 to three map heights only death is handled; with a map height
        // of 320 the band ends at 960.
        if (worldY <= 3 * GameScreen.scene.getMapHeight() && worldY >= -200) {
            // stepSize 1 serves as the marker that death was already handled, so die runs once;
            // reset sets it back to 4.
            if (hp <= 0 && stepSize != 1) {
                gravity = -2;
                stepSize = 1;
                die();
            }
        } else if (GameScreen.scene.levelIndex == GameScreen.VILLAGE) {
            setWorldX((short) 454); // fixed respawn point x
            setWorldY((short) 112); // fixed respawn point y
            if (!fallBackFacingLeft) {
                setState((byte) 1);
            } else {
                setState((byte) 0);
            }
            // Example: hp 7 becomes 3, and hp 1 becomes 0 and is raised back to 1.
            hp >>= 1; // halve health
            if (hp < 1) {
                hp = 1;
            }
            startCooldown();
            contactKind = -1;
        } else if (GameScreen.scene.levelIndex > GameScreen.VILLAGE) {
            setWorldX(fallBackX);
            setWorldY(fallBackY);
            setFacingLeft(fallBackFacingLeft);
            if (!fallBackFacingLeft) {
                setState((byte) 1);
            } else {
                setState((byte) 0);
            }
            hp -= 100;
            startCooldown();
            contactKind = -1;
            if (hp <= 0) {
                hp = 0;
                setState((byte) 69);
            }
        }
    }

    private boolean riseStep() {
        // endFrame is the distance this call may cover: the current counter plus the energy before
        // gravity is applied.
        endFrame = (byte) (this.attackFrame + attackTimer);
        attackTimer += this.gravity;
        // Once the energy reaches 0 or less the peak is reached: the counter walks to endFrame
        // checking the ceiling without moving, then steps back 4. Example from resetArc: the first
        // call moves up 12 pixels in 3 steps and the second reports the peak.
        if (attackTimer <= 0) {
            for (byte frame = this.attackFrame; frame < endFrame; frame += this.stepSize) {
                if (hitsCeilingTile()) {
                    return true;
                }
                this.attackFrame += this.stepSize;
            }
            this.attackFrame -= 4;
            return true;
        } else {
            // Each step first checks the ceiling, so a ceiling tile stops the rise before the hero
            // moves into it.
            for (byte frame = this.attackFrame; frame < endFrame; frame += this.stepSize) {
                if (hitsCeilingTile()) {
                    return true;
                }
                this.attackFrame += this.stepSize;
                worldY -= this.stepSize;
                screenY = (short) (worldY - GameScreen.scene.viewY());
            }
            return false;
        }
    }

    /**
     * Zeroes the distance counter and refills the energy so the next rise starts fresh.
     */
    private void resetArc() {
        attackFrame = 0;
        attackTimer = initialEnergy;
        endFrame = 0;
    }

    // Moves down step by step until a tile is hit; returns true on landing.
    private boolean fallStep() {
        // Any leftover upward energy is dropped so the fall starts from rest.
        if (attackTimer > 0) {
            attackTimer = 0;
        }
        endFrame = (byte) (attackFrame + attackTimer - 10);
        attackTimer += this.gravity;
        // The fall grows each call by gravity: with -6 and stepSize 4 the hero drops 8, then 12,
        // then 20 pixels.
        int abs = Math.abs(attackTimer);
        for (byte step = 0; step < abs; step += this.stepSize) {
            // On landing the hero is lifted 4 pixels out of the tile and the arc is reset for the
            // next jump.
            if (hasTileOverlap() == 1) {
                worldY -= 4;
                screenY = (short) (worldY - GameScreen.scene.viewY());
                resetArc();
                return true;
            }
            attackFrame -= this.stepSize;
            worldY += this.stepSize;
            screenY = (short) (worldY - GameScreen.scene.viewY());
        }
        return false;
    }

    /**
     * Starts the hit-free window: ready stays false for idleLimit milliseconds from now.
     */
    public void startCooldown() {
        resetJump();
        lastHitTime = System.currentTimeMillis();
        ready = false;
    }

    // Checks whether an enemy hits the hero and applies the damage.
    private boolean checkEnemyHits() {
        // ready is refreshed here each call, so the after-hit window can end even when no hit is
        // pending.
        tickTimer();
        if (System.currentTimeMillis() - lastHitTime >= idleLimit) {
            ready = true;
        }
        Enumeration enumeration = GameScreen.sprites.elements();
        while (enumeration.hasMoreElements()) {
            Actor other = (Entity) enumeration.nextElement();
            // A sprite is skipped while not ready, when the evasion roll falls below evasion, when
            // its hit box misses the hero, or when all four hit-box edges are 0. The roll is made
            // for each sprite before the overlap test.
            if (!ready || GameUtils.randomRange(0, 100) < evasion
                    || !other.overlapsActorHit(this)
                    || ((other.hitRight != 0 ? 1 : 0) | (other.hitBottom != 0 ? 1 : 0) | (other.hitLeft != 0 ? 1 : 0)
                    | (other.hitTop != 0 ? 1 : 0)) == 0) {
                continue;
            }
            short damage = 0;
            if (other instanceof Entity) {
                Actor enemy = other;
                short targetPower = enemy.power;
                // The hero turns toward the attacker before the knockback kind is chosen from
                // facingLeft.
                if (other.screenX <= screenX) {
                    setFacingLeft(false);
                } else {
                    setFacingLeft(true);
                }
                // Attacker states 2 and 10 to 20 set a reaction kind; other states do damage
                // without changing the hero's kind.
                switch (enemy.state) {
                    case 2:
                        if (facingLeft) {
                            setState((byte) 13);
                        } else {
                            setState((byte) 12);
                        }
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        // Kind 72 attackers in states 13, 14, 18 or 19 hit with double power and
                        // knock the hero into the 44/45 rise.
                        if ((enemy.state == 18 || enemy.state == 19 || enemy.state == 13 || enemy.state == 14)
                                && enemy.kind == 72) {
                            targetPower = (short) (2 * enemy.power);
                            if (facingLeft) {
                                setState((byte) 45);
                            } else {
                                setState((byte) 44);
                            }
                        } else if (facingLeft) {
                            setState((byte) 21);
                        } else {
                            setState((byte) 20);
                        }
                        // countExceeded(3) turns the flinch into a knockback; otherwise
                        // setTimer(10) is called.
                        if (countExceeded(3)) {
                            if (facingLeft) {
                                setState((byte) 45);
                            } else {
                                setState((byte) 44);
                            }
                        } else {
                            setTimer(10);
                        }
                        break;
                }
                spawnEffectAt(worldX, worldY - boxHeight / 2, facingOffset, (byte) 0);
                damage = rollDamage(targetPower, armor, 0);
            }
            hp -= damage;
            if (hp <= 0) {
                hp = 0;
            }
            // Only the first sprite that lands counts per call; this method does not call
            // startCooldown itself.
            return true;
        }
        return false;
    }

    /**
     * Unlike checkEnemyHits, the power comes from the caller and the hero's facing and kind are
     * left unchanged.
     */
    public boolean takeDamage(short power) {
        if (System.currentTimeMillis() - lastHitTime >= idleLimit) {
            ready = true;
        }
        if (ready && canBeHit()) {
            Enumeration enumeration = GameScreen.sprites.elements();
            // Damage is applied only when GameScreen.sprites holds at least one element; with an
            // empty list the call returns false.
            if (enumeration.hasMoreElements()) {
                Entity candidate = (Entity) enumeration.nextElement();
                int index = 0;
                short damage = rollDamage(power, this.armor, 0);
                hp -= damage;
                if (hp <= 0) {
                    hp = 0;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Skill damage is power times the multiplier column 0 of frameTable. The row is 3*state plus
     * 0, 1 or 2 for kinds 72, 73 and 74, so state must stay within 0..2 for the 9 rows. Example:
     * power 105 with multiplier 2 gives 210. applyHits runs after it, for the targets that the
     * skill did not strike.
     */
    private void castSkill(Graphics graphics) {
        // power is computed once, so kills in this loop that raise the level do not change it for
        // later sprites.
        short power = this.power;
        switch (kind) {
            case 72:
                power *= this.frameTable[3 * this.state + 0][0];
                break;
            case 73:
                power *= this.frameTable[3 * this.state + 1][0];
                break;
            case 74:
                power *= this.frameTable[3 * this.state + 2][0];
                break;
        }
        Enumeration enumeration = GameScreen.sprites.elements();
        while (enumeration.hasMoreElements()) {
            Entity candidate = (Entity) enumeration.nextElement();
            // canHit runs only for sprites still flagged, and it ends by calling the sprite's
            // takeHit when boxes overlap.
            if (!candidate.canHit || !canHit(candidate)) {
                continue;
            }
            // Clearing the flag means each sprite is struck once by this pass, and applyHits after
            // it skips the sprites handled here.
            candidate.canHit = false;
            int hits = 0;
            if (candidate instanceof Entity) {
                Entity enemy = candidate;
                // States 0 and 2 show an effect and count a combo hit but take no damage; states
                // not listed get their flag cleared and nothing else.
                switch (enemy.state) {
                    case 0:
                    case 2:
                        spawnEffectAt(enemy.worldX, enemy.worldY - enemy.boxHeight / 2, facingOffset, (byte) 0);
                        addCombo();
                        continue;
                    case 7:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        spawnEffectAt(enemy.worldX, enemy.worldY - enemy.boxHeight / 2, facingOffset, (byte) 0);
                        short damage = rollDamage(power, enemy.armor, 0);
                        // Damage is at least 1, so a hit on high armor still lowers hp.
                        if (damage < 1) {
                            damage = 1;
                        }
                        spawnEffect(damage, enemy.worldX, enemy.worldY - 10, enemy.boxTop, facingOffset, (byte) 4);
                        addCombo();
                        enemy.hp -= damage;
                        if (enemy.hp <= 0) {
                            // xp and gold are added before checkLevelUp, so the level can rise in
                            // the middle of the loop.
                            xp += enemy.getXpReward();
                            gold += enemy.gold;
                            checkLevelUp();
                            enemy.die();
                        }
                        continue;
                }
            }
        }
        applyHits(graphics);
    }

    private void applyHits(Graphics graphics) {
        // power is read again for each sprite below, so a level-up from an earlier kill in this
        // loop raises power for later sprites.
        short power = this.power;
        Enumeration enumeration = GameScreen.sprites.elements();
        while (enumeration.hasMoreElements()) {
            Entity candidate = (Entity) enumeration.nextElement();
            if (!candidate.canHit || !canHit(candidate)) {
                continue;
            }
            power = this.power;
            // A roll below critRate doubles this.power. Then the result is scaled by
            // randomRange(4,7)/5; with power 100 and a roll of 6 that gives 120.
            if (GameUtils.randomRange(0, 100) < critRate) {
                power = (short) (2 * this.power);
            }
            power = (short) (GameUtils.randomRange(4, 7) * power / 5);
            // The flag is cleared and lastHitTime stamped before the accuracy roll, so a miss also
            // uses up this sprite's hit.
            candidate.canHit = false;
            candidate.lastHitTime = System.currentTimeMillis();
            int hits = 0;
            if (candidate instanceof Entity) {
                Entity enemy = candidate;
                // A roll at or below accuracy hits; at level 30 accuracy is 99.
                if (GameUtils.randomRange(0, 100) <= accuracy) {
                    switch (enemy.state) {
                        // States 0, 2, 3 and 4 show the hit effect with the current lane and count
                        // a combo hit without damage.
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                            spawnEffectAt(enemy.worldX, enemy.worldY - enemy.boxHeight / 2, facingOffset, lane);
                            addCombo();
                            continue;
                        case 7:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                            spawnEffectAt(enemy.worldX, enemy.worldY - enemy.boxHeight / 2, facingOffset, lane);
                            short damage = rollDamage(power, enemy.armor, 0);
                            if (damage < 1) {
                                damage = 1;
                            }
                            spawnEffect(damage, enemy.worldX, enemy.worldY - 10, enemy.boxTop, facingOffset, (byte) 4);
                            addCombo();
                            enemy.hp -= damage;
                            // A killing hit passes the reward and gold to the hero and levels up
                            // before the sprite's die runs.
                            if (enemy.hp <= 0) {
                                xp += enemy.getXpReward();
                                gold += enemy.gold;
                                checkLevelUp();
                                enemy.die();
                            }
                            continue;
                    }
                } else {
                    // A miss shows effect type 8 near the upper part of the target's box instead
                    // of a damage number.
                    spawnEffectAt(enemy.worldX, enemy.worldY - enemy.boxHeight / 6 + enemy.boxTop, facingOffset, (byte) 8);
                }
            }
        }
    }

    /**
     * Each hit refreshes the 10-update combo window.
     */
    protected void addCombo() {
        comboCount++;
        comboTimer = 10;
        // Effect sprites in state 6 are removed before a new state 6 effect with the current count
        // is added.
        for (int idx = 0; idx < GameScreen.effectSprites.size(); idx++) {
            if (((EffectSprite) GameScreen.effectSprites.elementAt(idx)).state == 6) {
                GameScreen.effectSprites.removeElementAt(idx);
            }
        }
        spawnEffect(comboCount, 0, 0, 0, facingOffset, (byte) 6);
    }

    protected void tickCombo() {
        // The count is dropped on the first update after comboTimer reaches 0.
        if (comboTimer > 0) {
            comboTimer--;
        } else {
            comboTimer = 0;
            comboCount = 0;
        }
        // The shake runs at counts 5, 11, 17 and so on, and on each update while the count stays
        // at such a value.
        if (comboCount % 6 == 5) {
            GameScreen.scene.startShake();
        }
    }

    // Sets atFrameFromEnd once the attack reaches the last frames given in frameTable.
    protected boolean checkComboReady() {
        // Works as a one-shot latch: the call that sets the flag returns false, and the next call
        // clears it and returns true.
        if (atFrameFromEnd) {
            atFrameFromEnd = false;
            return true;
        }
        switch (kind) {
            case 72:
                // Example: frameCount 10 with column 1 equal to 4 sets the flag from frame 7 on.
                if (frameTable[3 * state][1] > 0) {
                    atFrameFromEnd = frameIndex > frameCount - frameTable[3 * state][1];
                    break;
                }
                if (frameTable[3 * state][1] == 0) {
                    atFrameFromEnd = true;
                    break;
                }
                break;
            case 73:
                if (frameTable[3 * state + 1][1] > 0) {
                    atFrameFromEnd = frameIndex > frameCount - frameTable[3 * state + 1][1];
                    break;
                }
                if (frameTable[3 * state + 1][1] == 0) {
                    atFrameFromEnd = true;
                    break;
                }
                break;
            case 74:
                if (frameTable[3 * state + 2][1] > 0) {
                    atFrameFromEnd = frameIndex > frameCount - frameTable[3 * state + 2][1];
                    break;
                }
                if (frameTable[3 * state + 2][1] == 0) {
                    atFrameFromEnd = true;
                    break;
                }
                break;
            // Kinds 22 to 29 never set the flag; other kinds set it only on the last frame,
            // frameCount-1.
            default:
                switch (kind) {
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                        return false;
                }
                atFrameFromEnd = frameIndex == frameCount - 1;
                return false;
        }
        return false;
    }

    /**
     * Only the attack and skill kinds 22 to 37 and 72 to 77 can strike; every other kind returns
     * false.
     */
    private boolean canHit(Entity candidate) {
        switch (kind) {
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
                return inHitBox(candidate);
            default:
                return false;
        }
    }

    /**
     * The hit box is normally the hero's own, placed at its screen position.
     */
    private boolean inHitBox(Entity candidate) {
        int x1 = screenX + hitLeft;
        int y1 = screenY + hitTop;
        int x2 = screenX + hitRight;
        int y2 = screenY + hitBottom;
        // Kinds 72/73 in state 0 strike at the aimed target instead, with the box shifted by the
        // target offsets; without a target in range they strike nothing.
        switch (state) {
            case 0:
                switch (kind) {
                    case 72:
                    case 73:
                        if (inRange) {
                            x1 = targetX - targetOffsetX + hitLeft;
                            y1 = targetY - targetOffsetY + hitTop;
                            x2 = targetX - targetOffsetX + hitRight;
                            y2 = targetY - targetOffsetY + hitBottom;
                            break;
                        } else {
                            return false;
                        }
                }
                break;
        }
        // The candidate's body box, not its hit box, is tested against the strike area.
        if (!rectOverlaps(candidate.screenX + candidate.boxLeft, candidate.screenY + candidate.boxTop,
                candidate.screenX + candidate.boxRight, candidate.screenY + candidate.boxBottom,
                x1, y1, x2, y2)) {
            return false;
        }
        // Dying sprites are not struck; for others the result of their takeHit decides.
        if (!candidate.isDying()) {
            return candidate.takeHit();
        }
        return false;
    }

    public void setAttacking(boolean attacking) {
        this.attacking = attacking;
        animTick = 0;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public boolean isAttacking() {
        return this.attacking;
    }

    public boolean isStopped() {
        return this.stopped;
    }

    private boolean isHalted() {
        return this.stopped;
    }

    /**
     * Example in state 0 with frameCount 20: frames up to 10 use lane 1, 11 to 14 lane 2, and 15
     * to 19 lane 1.
     */
    public void updateSpriteFrames() {
        switch (state) {
            case 0:
                if (frameIndex <= frameCount - 10) {
                    setLane((byte) 1);
                } else if (frameIndex <= frameCount - 6) {
                    setLane((byte) 2);
                } else if (frameIndex <= frameCount - 1) {
                    setLane((byte) 1);
                }
                break;
            case 1:
                if (frameIndex <= frameCount - 11) {
                    setLane((byte) 1);
                } else if (frameIndex <= frameCount - 1) {
                    setLane((byte) 3);
                }
                break;
            case 2:
                if (frameIndex <= frameCount - 13) {
                    setLane((byte) 1);
                } else if (frameIndex <= frameCount - 10) {
                    setLane((byte) 2);
                } else if (frameIndex <= frameCount - 7) {
                    setLane((byte) 3);
                    return;
                } else if (frameIndex <= frameCount - 1) {
                    setLane((byte) 1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void setLane(byte lane) {
        this.lane = lane;
    }

    /**
     * The knockback kind is only set when not already in it, so a repeat call does not restart its
     * frame.
     */
    protected void die() {
        if (facingLeft) {
            if (this.kind != 45) {
                this.setState((byte) 45);
            }
        } else if (this.kind != 44) {
            this.setState((byte) 44);
        }
        // The map offset is taken from the current scene view and the screen position rebuilt from
        // it.
        mapOffsetX = GameScreen.scene.viewX();
        mapOffsetY = GameScreen.scene.viewY();
        screenX = (short) (worldX - mapOffsetX);
        screenY = (short) (worldY - mapOffsetY);
    }

    /**
     * Kinds 78 and 69 are the two dying kinds entered from the knockdown, a fall past the village,
     * and the end of kinds 4 and 5.
     */
    protected boolean isDying() {
        if (kind != 78 && kind != 69) {
            return false;
        }
        return true;
    }

    // Picks the animation for the current kind.
    private void updateAt() {
        // Kinds not listed, among them 72 to 75, leave animId as it was.
        switch (kind) {
            case 0:
            case 1:
                // For these grouped kinds animId is only set in state 0; in other states the
                // previous animation stays.
                switch (state) {
                    case 0:
                        animId = 0;
                }
                break;
            case 2:
            case 3:
                animId = 1;
                break;
            case 4:
            case 5:
                animId = 5;
                break;
            case 6:
            case 7:
                switch (state) {
                    case 0:
                        animId = 9;
                }
                break;
            case 8:
            case 9:
            case 14:
            case 15:
            case 50:
            case 51:
            case 52:
            case 53:
                animId = 10;
                break;
            case 10:
            case 11:
            case 16:
            case 17:
            case 54:
            case 55:
            case 56:
            case 57:
                animId = 10;
                break;
            case 12:
            case 13:
            case 44:
            case 45:
                animId = 3;
                break;
            case 18:
            case 19:
                animId = 9;
                break;
            case 20:
            case 21:
                animId = 2;
                break;
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                switch (state) {
                    case 0:
                        animId = 11;
                }
                break;
            case 38:
            case 39:
                animId = 4;
                break;
            case 40:
            case 41:
                animId = 6;
                break;
            case 62:
            case 63:
                switch (state) {
                    case 0:
                        animId = 7;
                }
                break;
            case 69:
            case 78:
                animId = 5;
                break;
            case 70:
            case 71:
                animId = 0;
                break;
            case 76:
            case 77:
                switch (state) {
                    case 0:
                        animId = 8;
                }
                break;
        }
    }

    /**
     * Sends the hero into the 44/45 knockback rise, choosing the side from facingLeft.
     */
    public void sendIdle() {
        if (facingLeft) {
            setState((byte) 45);
        } else {
            setState((byte) 44);
        }
    }

    public void setState(byte kind) {
        // Kinds 22 to 37 keep frameIndex, so switching between them continues the attack animation
        // at the same frame; every other kind starts at frame 0.
        switch (kind) {
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                break;
            default:
                frameIndex = 0;
        }
        this.kind = kind;
        updateAt();
        // Kinds 72 to 75 get no animId from updateAt, so sequence records the animId of the kind
        // before.
        if (this.kind == 72 || this.kind == 73 || this.kind == 74 || this.kind == 75) {
            sequence = animId;
            if (this.state == 1) {
            }
        }
        // frameCount is reloaded from the new animation's length, which requires frames to have
        // been loaded.
        this.frameCount = (byte) this.frames.sequences[this.animId].length;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void onEnter() {
    }

    public boolean isLocked() {
        return false;
    }

    public void onExit() {
    }

    // Steps the multi-hit attack: unless cooldownTicks runs, it ends at fixed frames; also picks the hit lane.
    public void advanceFrames() {
        // While cooldownTicks is above 0 the fixed end frames below are passed without ending the
        // attack.
        if (cooldownTicks > 0) {
            cooldownTicks--;
        }
        switch (state) {
            case 0:
                // Example in state 0 with frameCount 20: the attack can end at frames 10, 14 and
                // 19.
                if (cooldownTicks == 0) {
                    if (frameIndex == frameCount - 10) {
                        returnToStand();
                    } else if (frameIndex == frameCount - 6) {
                        returnToStand();
                    } else if (frameIndex == frameCount - 1) {
                        returnToStand();
                    }
                }
                if (frameIndex <= frameCount - 10) {
                    setLane((byte) 1);
                } else if (frameIndex <= frameCount - 6) {
                    setLane((byte) 2);
                } else if (frameIndex <= frameCount - 1) {
                    setLane((byte) 1);
                }
                break;
            case 1:
                if (cooldownTicks == 0) {
                    if (frameIndex == frameCount - 9) {
                        returnToStand();
                    } else if (frameIndex == frameCount - 1) {
                        returnToStand();
                    }
                }
                // The shake comes three frames before each end point, at frameCount-12 and
                // frameCount-4.
                if (frameIndex == frameCount - 9 - 3) {
                    GameScreen.scene.startShake();
                } else if (frameIndex == frameCount - 1 - 3) {
                    GameScreen.scene.startShake();
                }
                if (frameIndex <= frameCount - 9) {
                    setLane((byte) 1);
                } else if (frameIndex <= frameCount - 1) {
                    setLane((byte) 3);
                }
                break;
            case 2:
                if (cooldownTicks == 0) {
                    if (frameIndex == frameCount - 13) {
                        returnToStand();
                    } else if (frameIndex == frameCount - 10) {
                        returnToStand();
                    } else if (frameIndex == frameCount - 7) {
                        returnToStand();
                    } else if (frameIndex == frameCount - 1) {
                        returnToStand();
                    }
                }
                // Lanes in state 2 step 1, 2, 3, then 1 across the four segments ending at
                // frameCount-13, -10, -7 and -1.
                if (frameIndex <= frameCount - 13) {
                    setLane((byte) 1);
                } else if (frameIndex <= frameCount - 10) {
                    setLane((byte) 2);
                } else if (frameIndex <= frameCount - 7) {
                    setLane((byte) 3);
                    return;
                } else if (frameIndex <= frameCount - 1) {
                    setLane((byte) 1);
                    return;
                } else {
                    return;
                }
        }
    }

    /**
     * Lists the kinds in which moveWithTarget may carry the hero.
     */
    public boolean canMove() {
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 38:
            case 39:
            case 40:
            case 41:
            case 62:
            case 63:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
                return true;
            default:
                return false;
        }
    }

    /**
     * Kinds in which takeDamage can damage the hero.
     */
    public boolean canBeHit() {
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
            case 15:
            case 16:
            case 17:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 62:
            case 63:
            case 76:
            case 77:
                return true;
            default:
                return false;
        }
    }

    /**
     * While one of these kinds is active, recordFallBackPoint keeps the last fall-back point.
     */
    public boolean isHitState() {
        switch (kind) {
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 44:
            case 45:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                return true;
            default:
                return false;
        }
    }

    /**
     * The attack kinds 22 to 37 and the skill kinds 72 to 77.
     */
    private boolean isSkillState() {
        switch (kind) {
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
                return true;
            default:
                return false;
        }
    }

}
