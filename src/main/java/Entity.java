/**
 * Runs one enemy's per-frame behaviour as a state machine driven by two numbers: the enemy kind in
 * state and the current action code in kind. initStats prepares movement and, through
 * applyStateStats, loads per-kind numbers from stateTable scaled by variant. runFrame is the
 * per-frame tick: it removes the object when far off the map, applies level rules, switches on
 * state and action, and then runs a shared block for kinds 10–29. That shared path relies on
 * dispatchBehavior, which picks one of six routines; each measures the player with checkInRange
 * and compares a 0–100 roll against attackChance, specialChance and secondaryChance. Every
 * transition goes through setActionState, which resets actionFrame and looks up the animation. The
 * level fields nextWalkerFast and spawnPose and config fields alertFlag, hitCount and savedHp carry
 * state across enemies and ticks.
 */
public class Entity extends Monster {

    // --- Behavior Tracking ---
    int frameCount = 0;
    /**
     * This class never assigns this field. dispatchBehavior reads it, and when it is true that
     * call only rolls a new behavior from routeTable and runs no routine.
     */
    boolean hasRoute = false; //是否存在预定义的行为路由
    /**
     * dispatchBehavior overwrites this from state on every call (12→5, 13→4, 14→3, any other→6),
     * so the initial 3 only holds until the first dispatch.
     */
    int behavior = 3; // 当前行为模式 (1-6，分别对应不同的AI策略)
    /**
     * rollBehavior reads the rows in order and the first row whose threshold is above a roll in
     * 0–4 wins, so thresholds must rise from row to row; for example {{2,4},{5,6}} gives behavior
     * 4 for rolls 0–1 and 6 for rolls 2–4, and a roll matching no row keeps the old behavior.
     */
    int[][] routeTable; // 行为路由时使用的概率表，[[概率阈值, 行为ID],...]
    /**
     * chargeAttack latches this when checkAheadLeft(60) succeeds while the player is within 50 px
     * on the negative-offset side. It stays set on later frames even without a new check, and is
     * cleared only when the player is seen on the other side.
     */
    private boolean dashLeft = false; // 为真时向左冲刺
    /**
     * Mirror of dashLeft. chargeAttack latches it through checkAheadRight(60) while the player
     * is within 50 px on the non-negative side, and it is cleared only in the opposite-side
     * branch.
     */
    private boolean dashRight = false; // 为真时向右冲刺

    // --- State Table[StateID][Property]
    // [maxHp, bulletDamage, armor, attackPower, speed, sightRange, stunMs, coinDrop, respawnMs, nearRange, attackChance, farRange, specialChance, reserveRange, secondaryChance]
    private short[][] stateTable = {
            { },//0
            { },//1
            { 30 },//2
            { },//3
            { },//4
            { },//5
            { },//6
            { 2000 },//7
            { },//8
            { },//9
            { 100, 0, 0, 12, 2, 120, 0, 10, 60, 30, 50, -1, -1, -1, -1 },//10
            { 150, 0, 0, 12, 2, 150, 0, 10, 60, 60, 40, 100, 15, -1, -1 },//11
            { 30000, 100, 0, 100, 4, 800, 0, 20, 60, 100, 20, 200, 10, -1, 20 },//12
            { 30000, 300, 0, 100, 3, 800, 0, 30, 60, 60, 30, 90, 20, -1, -1 },//13
            { 20000, 200, 0, 150, 4, 800, 0, 40, 60, 90, 20, 130, 10, -1, -1 },//14
            { 100, 0, 0, 24, 2, 120, 0, 10, 60, 60, 40, -1, -1, -1, -1 },//15
            { 100, 0, 0, 24, 0, 120, 0, 10, 60, 100, 10, -1, -1, -1, -1 },//16
            { 500, 28, 0, 62, 2, 120, 0, 10, 60, 40, 40, -1, -1, -1, -1 },//17
            { 12000, 58, 0, 102, 2, 120, 0, 10, 60, 60, 30, 90, 10, -1, -1 },//18
            { 15000, 78, 0, 202, 2, 120, 0, 10, 60, 60, 30, 100, 10, -1, -1 },//19
            { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }//20
    };

    // --- Movement Limits & Timers ---
    private int moveLimit = 200;   // 最大移动距离
    /**
     * Counted down by moveStep in driftStep, nudgeStep and the state-6 walk, it bounces between 0
     * and moveLimit. With moveLimit 200 and moveStep 4 it falls from 200 to -4 after 51 steps, is
     * reset to 0 as moveStep becomes -4, then climbs to 204, is clamped to 200 and the step turns
     * positive again.
     */
    private int moveTimer;         // 移动计时器
    /**
     * Signed step that flips between +speed and -speed each time moveTimer leaves its range; each
     * flip also turns the enemy around.
     */
    private byte moveStep;         // 移动方向/速度因子

    // --- Ranges ---
    private int nearRange; // 近距离攻击范围
    private int farRange; // 远距离攻击范围，-1 表示无
    private int reserveRange; // 预留距离

    // --- Attack Probabilities (Update by Table) ---
    int attackChance = 30;
    /**
     * In the behaviour routines, a roll from draw.nextInRange(0, 100) at or below this chooses
     * action 72 in the far band, and in rangedAttack's near band it is the width of the action-73
     * slice after attackChance. Table rows that give -1 here also give farRange -1, so their far
     * band is never reached.
     */
    int specialChance = 30;
    /**
     * Adds a second slice after another chance. In rangedAttack's far band, rolls above
     * specialChance and up to specialChance plus this value choose action 74; in rollAttackChoice
     * the slice follows attackChance.
     */
    int secondaryChance = 30;

    // --- Combat States ---
    boolean ignoresFacing = false; // 为真时不论朝向都视为发现玩家
    byte spareByte = 0;
    /**
     * targetX and targetY are copied from the player only when the player is not busy, just before
     * action 73 is entered; the frame-4 effect of action 73 lands at this copy even if the player
     * has moved since.
     */
    int targetX; // 动作73时锁定的玩家X坐标
    int targetY; // 动作73时锁定的玩家Y坐标
    /**
     * checkInRange clears and recomputes this on every call, and the routines read it right after
     * that call in the same tick.
     */
    boolean inRange = false; // 是否发现玩家

    // --- Temp Variables ---
    private short offsetX;

    // --- The game and its map ---
    GameScreen config = GameScreen.instance;
    LevelMap level = GameScreen.scene;

    // --- Stats from stateTable ---
    short bulletDamage;
    /** Horizontal sight range of the behaviour routines. */
    int sightRange;
    int height;

    // =========================================================================
    //  核心逻辑函数
    // =========================================================================
    public void initStats() {
        // Must run before the first runFrame tick, since moveTimer, moveStep, the ranges and
        // chances come from here. The order matters: defaults first, then per-state speed, then
        // moveStep copies speed, and only then does applyStateStats replace speed from the table
        // for kinds 10–29. Those kinds therefore start with moveStep 4 and a table speed such as
        // 2, until the first bounce sets moveStep to ±speed.
        hitDelay = 300;
        randomizeMoveLimit();
        moveLimit = 200;
        // The timer starts at the top of its range, so the first bounce comes after counting all
        // the way down past zero.
        moveTimer = moveLimit; //重置移动计时器
        speed = 4; //重置移动速度
        initialVelocity = 12; //重置跳跃力度
        velocity = -8; //重置垂直速度

        // 根据当前状态设置速度
        switch (state) {
            case 1: speed = 0; break;
            // Row 2 of stateTable holds a single value (30), so only column 0 may be read for
            // state 2.
            case 2: speed = 10; bulletDamage = stateTable[state][0]; break;
            case 6: // 交替使用两种速度
                // level.nextWalkerFast is shared by the level's enemies and toggled on each state-6
                // setup, so successive state-6 enemies alternate between speed 3 and speed 2.
                if (level.nextWalkerFast) {
                    speed = 3;
                    level.nextWalkerFast = false;
                } else {
                    speed = 2;
                    level.nextWalkerFast = true;
                }
                break;
            // Row 7 has one entry (2000), and rows 0–9 are otherwise empty, so indexing any other
            // column for those states would throw.
            case 7: hp = maxHp = stateTable[state][0]; break;
            case 10: initialVelocity = 2; velocity = -4; break;
        }

        // Copied before applyStateStats runs, so for kinds 10–29 this is the pre-table speed.
        moveStep = speed;
        yOffset = initialVelocity;
        gravity = 2; //重力固定
        applyStateStats(); // 应用状态属性
        setFacingLeft(false);
        // Every enemy starts with setFacingLeft(false) and action 1, and the spawn switch below
        // may replace both.
        setActionState((byte) 1);

        // 处理特殊的出生动作
        if (level.spawnPose > -1) {
            // level.spawnPose is a pending spawn pose consumed by the next enemy set up. It runs
            // after applyStateStats, so the sightRange written here wins over the table.
            // checkInRange and chaseOverhead use sightRange as the horizontal sight limit, and
            // 4*w/2 and 2*w both come to twice the screen width, e.g. 480 for a 240 px screen.
            switch (level.spawnPose) {
                case 1: sightRange = 4 * config.screenWidth / 2; setActionState((byte) 66); break;
                case 2: sightRange = 4 * config.screenWidth / 2; setActionState((byte) 1); break;
                case 3: sightRange = 4 * config.screenWidth / 2; setActionState((byte) 67); setFacingLeft(true); break;
                case 10: sightRange = 2 * config.screenWidth; setActionState((byte) 76); break;
                default: break;
            }
            // Cleared here so that only one enemy takes the pose.
            level.spawnPose = -1; // 消耗掉这个状态
        }
    }

    /**
     * 按状态表和怪物等级设置属性 (状态 10-29)
     */
    private void applyStateStats() {
        // Only rows 10–29 are scaled; rows 10–19 carry all 15 columns read below, and other states
        // keep whatever stats they already have.
        boolean isScalableState = (state >= 10 && state < 30);
        if (isScalableState) {
            // The sum reduces to base + 375*monsterLevel - 40, e.g. state 10 at level 1 gives 100
            // + 335 = 435 and at level 2 gives 810. The short cast wraps once the total passes
            // 32767; a base of 30000 does so from level 8, where the total is 32960.
            maxHp = (short)(stateTable[state][0] + 10 * (1 + 25 * variant) + 5 * ((25 * variant) - 10));
            hp = maxHp;
            // Reduces to base + 150*monsterLevel - 117, e.g. 33 for a base of 0 at level 1. In
            // state 11 two thirds of this is the action-72 bullet's damage, and in state 12 it is
            // doubled for the bullets.
            bulletDamage = (short)(stateTable[state][1] + 3 * ((25 * variant) - 10) + 3 * (1 + 25 * (variant - 1)) - 15);
            armor = stateTable[state][2];
            // For example, base 12 at level 1 gives 36 and base 24 at level 2 gives 72.
            power = (short)(stateTable[state][3] + 24 * variant);
            speed = (byte)stateTable[state][4];
            sightRange = stateTable[state][5];
            stunDuration = stateTable[state][6];
            gold = stateTable[state][7];
            actDelay = stateTable[state][8];

            // Column 9 gives the near attack band and column 11 the outer edge of the far band,
            // with -1 for none; columns 10, 12 and 14 are the roll thresholds the routines compare
            // against.
            nearRange = stateTable[state][9];
            attackChance = stateTable[state][10];
            farRange = stateTable[state][11];
            specialChance = stateTable[state][12];
            reserveRange = stateTable[state][13];
            secondaryChance = stateTable[state][14];

            // Level 3, for example, adds 80 to a value from draw.nextInRange(20, 80).
            xpReward = (short) (GameUtils.randomRange(20, 80) + 40 * (variant - 1));

            // Levels 1 and 11 drop the facing test for every scaled kind, but the overrides below
            // run afterwards. In the end only states 10 and 11 keep this result; state 12 is
            // always true, state 17 always false, and the other listed states depend on levels 9
            // and 10. Nothing here sets the field false for states 10 and 11.
            if (level.levelIndex == 1 || level.levelIndex == 11)
                ignoresFacing = true;

            // 特殊状态覆盖
            if (state == 12) {
                ignoresFacing = true;
                // These replace the table's 100 and 200 for state 12; a 240 px screen gives a near
                // band of 90 and a far band of 210.
                nearRange = config.screenWidth / 2 - 30;
                farRange = config.screenWidth - 30;
            } else if (state == 13 || state == 14 || state == 15 ||
                    state == 16 || state == 18 || state == 19) {
                if (level.levelIndex == 9 || level.levelIndex == 10)
                    ignoresFacing = false;
                else
                    ignoresFacing = true;
            } else if (state == 17) {
                ignoresFacing = false;
            }
        }
    }

    /**
     * Returns true only after switching the enemy into a hit reaction, action 20 or 21. Kinds 0,
     * 2, 3, 4 and 7 react only from actions 0–3 and always take action 20. Kinds 10–19 also face
     * the player: when the enemy's screenX is at or left of the player's, it calls
     * setFacingLeft(true) and takes action 21, which is the convention the behaviour routines use.
     * Any other state or action returns false and changes nothing.
     */
    public boolean startHitReaction() {
        switch (state) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 7:
                switch (kind) {
                    case 0: case 1: case 2: case 3: setActionState((byte) 20); return true;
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
                // The player counts as attacking in actions 72 or 73 in player states 0–2, and
                // also in action 74 in player state 0. Only then can this enemy be interrupted in
                // its own actions 73–77 as well as 0–3.
                if ((config.player.kind == 72 || config.player.kind == 73) && config.player.state == 2
                        || (config.player.kind == 72 || config.player.kind == 73) && config.player.state == 1
                        || (config.player.kind == 72 || config.player.kind == 73 || config.player.kind == 74) && config.player.state == 0) {
                    switch (kind) {
                        case 73: case 74: case 75: case 76: case 77: case 0: case 1: case 2: case 3: {
                            if (screenX <= config.player.screenX) {
                                setFacingLeft(true);
                                setActionState((byte) 21);
                            } else {
                                setFacingLeft(false);
                                setActionState((byte) 20);
                            }
                            setTimer(12);
                            return true;
                        }
                    }
                }
                // Without that player condition, only actions 0–3 can be interrupted, with the
                // same facing rule.
                if (kind == 0 || kind == 1 || kind == 2 || kind == 3) {
                    if (screenX <= config.player.screenX) {
                        setFacingLeft(true);
                        setActionState((byte) 21);
                    } else {
                        setFacingLeft(false);
                        setActionState((byte) 20);
                    }
                    setTimer(12);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Every action change goes through here, so actionFrame always restarts at 0. When the state
     * and action pair has no mapping, animIndex keeps its previous value. Any exception is caught
     * and logged with the state; action and actionFrame have then already changed, while
     * animLength keeps its old value.
     */
    public void setActionState(byte kind) {
        try {
            this.frameIndex = 0;
            this.kind = kind;
            updateAnimIndex();
            // The frame count is the length of the entry at animIndex, cast to byte, so entries
            // longer than 127 wrap.
            super.frameCount = (byte) (frames.sequences[this.animId].length);
        } catch (Exception e) {
            GameUtils.logMessage(new StringBuffer().append("changeNowState怪物类型：").append(this.state).append("：发现错误").toString());
            e.printStackTrace();
        }
    }

    // 根据怪物状态和当前动作选择动画索引
    private void updateAnimIndex() {
        // Works in two stages: a per-state switch, then an override by action for kinds 10–29. The
        // override never matches actions 43, 64–67 or 72–75, so the per-state indices for those
        // survive it. A pair matched by neither stage leaves animIndex unchanged.
        switch (state) {
            case 0:
                switch (kind) {
                    case 0: case 1: animId = 0; break;
                    case 20: case 21: animId = 1; break;
                }
                break;
            case 1:
                switch (kind) {
                    case 72: animId = 0; break;
                    case 73: animId = 1; break;
                    case 74: animId = 2; break;
                }
                break;
            case 2:
                switch (kind) {
                    case 0: case 1: case 2: case 3: case 10: case 11: animId = 0; break;
                    case 20: case 21: animId = 1; break;
                }
                break;
            case 3:
                switch (kind) {
                    case 0: case 1: animId = 2; break;
                    case 20: case 21: animId = 3; break;
                }
                break;
            case 4:
                switch (kind) {
                    case 0: case 1: animId = 4; break;
                    case 20: case 21: animId = 5; break;
                }
                break;
            case 5:
                switch (kind) {
                    case 0: case 1: animId = 6; break;
                }
                break;
            case 6:
                switch (kind) {
                    case 0: case 1: case 2: case 3: animId = 0; break;
                }
                break;
            case 7:
                switch (kind) {
                    case 0: case 1: case 2: case 3: animId = 0; break;
                    case 20: case 21: animId = 1; break;
                    case 42: animId = 2; break;
                }
                break;
            case 10:
                switch (kind) {
                    case 43: animId = 11; break;
                    case 66: animId = 10; break;
                    case 67: animId = 10; break;
                }
                break;
            case 11:
                switch (kind) {
                    case 64: case 65: animId = 10; break;
                    case 66: animId = 11; break;
                    case 67: animId = 11; break;
                    case 72: animId = 12; break;
                }
                break;
            case 12:
                switch (kind) {
                    case 72: animId = 10; break;
                    case 73: animId = 11; break;
                    case 74: animId = 12; break;
                    case 75: animId = 13; break;
                }
                break;
            case 18: case 19:
            case 13:
                switch (kind) {
                    case 72: animId = 10; break;
                }
                break;
            case 14:
                switch (kind) {
                    case 72: animId = 10; break;
                }
                break;
            case 17:
            case 15:
            case 16:
                switch (kind) {
                    // Only state 16 maps action 43; states 15 and 17 keep whatever animIndex was
                    // set before.
                    case 43: if (state == 16) { animId = 10; } break;
                    case 66: animId = 10; break;
                    case 67: animId = 10; break;
                }
                break;
            case 30:
                switch (kind) {
                    case 0: case 1: animId = 0; break;
                    case 64: case 65: animId = 1; break;
                }
                break;
            case 31: case 32: case 33: case 34: case 35: case 36: case 37: // 每个状态占用两个相邻的动画索引
                switch (kind) {
                    // Each state uses two adjacent indices starting at 2: state 33 gives 6 for
                    // actions 0–1 and 7 for actions 2–3, and state 37 gives 14 and 15.
                    case 0: case 1: animId = (byte) (2 + 2 * (state - 31)); break;
                    case 2: case 3: animId = (byte) (3 + 2 * (state - 31)); break;
                }
                break;
        }

        // 通用敌人 (状态 10-29) —— 覆盖默认的动画索引
        if (state >= 10 && state < 30) {
            switch (kind) {
                case 0: case 1: animId = 0; break;
                case 2: case 3: animId = 1; break;
                case 4: case 5: animId = 6; break;
                case 20: case 21: animId = 2; break;
                case 38: case 39: animId = 5; break;
                case 40: case 41: animId = 7; break;
                case 42: animId = 8; break;
                case 44: case 45: animId = 4; break;
                case 54: case 55: animId = 9; break;
                case 76: case 77: animId = 3; break;
            }
        }
    }

    /**
     * Rules keyed on the level id; runFrame calls this each tick before the state switch.
     */
    private void applyLevelRules() {
        switch (level.levelIndex) {
            case 6:
                if (state == 12 || state == 13) {
                    // Applies only once per pass: after the 16 px lift, y no longer equals 304.
                    if (this.worldY == 304 && this.facingLeft && this.kind == 3 && this.worldX >= 385) {
                        this.worldY -= 16;
                        this.worldX += 8;
                    }
                } else if (state == 14) {
                    // x decides which of the two heights state 14 is pinned to on every tick.
                    if (this.worldX >= 385) this.worldY = 256;
                    else this.worldY = 272;
                }
                // In mode 2, while hitCount is below 2, states 12–14 are pushed back to action 1
                // on every tick, which also restarts the animation. Their hp is saved to
                // config.savedHp while they are in actions 0–3, 38 or 39.
                if (config.mode == 2 && (state == 12 || state == 13 || state == 14)) {
                    if (config.hitCount < 2) setActionState((byte) 1);
                    if ((this.kind == 1 || this.kind == 0 || this.kind == 2 || this.kind == 3 || this.kind == 38 || this.kind == 39)) {
                        config.savedHp = hp;
                    }
                }
                break;
            case GameScreen.VILLAGE:
                // When these conditions hold, every enemy except state 33 removes itself. The
                // return only leaves this method, so runFrame still runs the rest of its tick for
                // the removed object.
                if (config.hasKey && config.stage >= 5 && config.stage <= 10 && config.questStates[29] >= 2) {
                    if (state != 33) {
                        config.sprites.removeElement(this);
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Runs the enemy's whole per-frame update in a fixed order: removal when off the map, the hp
     * check, the pause and cutscene gates, the off-screen gate, level rules, the per-state switch
     * and finally the shared block for kinds 10–29.
     */
    public void runFrame() {
        // 越界销毁逻辑
        if (worldX <= -300 || worldY > config.scene.getMapHeight() + 300 || worldX > config.scene.getMapWidth() + 300) {
            config.sprites.removeElement(this);
        } else if (kind == 1 || kind == 66 || kind == 67 || kind == 76) {
            // While hp is at or below zero in actions 1, 66, 67 or 76, startDying moves the enemy
            // into action 42. For kinds 10–29 the shared block then leads through action 43 to
            // dropLoot and removal.
            if (hp <= 0) {
                startDying();
            }
        }

        // A paused player stops all enemy logic after the bounds and hp checks.
        if (config.player.paused) return;

        if (config.cutscene) {
            // Holding action 1 without resetting it each tick keeps the animation running through
            // the cutscene.
            if (this.kind != 1) this.setActionState((byte) 1);
            return;
        }

        // An enemy off screen by more than half a screen width skips its tick, except on level 4,
        // where it is removed and the tick still continues.
        if (!this.isOnScreen(config.screenWidth / 2)) {
            if (level.levelIndex != 4) return;
            config.sprites.removeElement(this);
        }

        applyLevelRules(); // 地图特殊规则处理

        // =========================================================
        //  状态机核心调度开始
        // =========================================================
        switch (state) {
            case 0:
                switch (kind) {
                    case 20: case 21:
                        // Calls canAggroOn the first time; the hit reaction then returns to action
                        // 1 once canAct allows it.
                        if (!canHit) { canAggroOn(this); }
                        if (canAct()) { this.setActionState((byte) 1); canHit = true; }
                        break;
                }
                break;
            case 1:
                // frameCount rises by one on every tick of state 1. Action 72 moves on to 74,
                // action 73 removes the object, 74 holds, and any other action jumps straight to
                // 74.
                frameCount++;
                int frame = frameCount % 40;
                switch (kind) {
                    case 72:
                        if (canAct()) setActionState((byte) 74); break;
                    case 73:
                        if (canAct()) config.sprites.removeElement(this); break;
                    case 74:
                        break;
                    default:
                        setActionState((byte) 74); break;
                }
                break;
            case 2:
                switch (kind) {
                    case 0: case 1:
                        frameIndex = 0;
                        // Per countNearby, a result of 0 puts the enemy into the waiting actions
                        // 10/11 until isFree, and any other result starts the walk in actions 2/3.
                        if (countNearby() == 0) {
                            if (facingLeft) setActionState((byte) 11);
                            else setActionState((byte) 10);
                        } else {
                            if (facingLeft) setActionState((byte) 3);
                            else setActionState((byte) 2);
                        }
                        break;
                    case 10:
                        frameIndex = 0;
                        if (isFree()) setActionState((byte) 2);
                        break;
                    case 11:
                        frameIndex = 0;
                        if (isFree()) setActionState((byte) 3);
                        break;
                    case 2: case 3:
                        // isBlocked(20) during the walk turns it into the reaction actions 20/21,
                        // and the return skips the rest of this tick.
                        if (isBlocked((byte) 20)) {
                            if (facingLeft) setActionState((byte) 21);
                            else setActionState((byte) 20);
                            return;
                        }
                        patrol();
                        // countNearby is called again for each test, and results 2 and 3 pick
                        // longAttack or tryAttack. A 0 result starts the waiting actions only when
                        // isBlockedAhead is false.
                        if (countNearby() == 2) ascend();
                        else if (countNearby() == 3) descendChecked();
                        else if (countNearby() == 0 && !descendFast()) {
                            if (facingLeft) setActionState((byte) 0);
                            else setActionState((byte) 1);
                        }
                        break;
                    case 20: case 21:
                        if (!canAct()) break;
                        // After the reaction, the enemy spawns a kind-10 object at its position
                        // and enters action 43, which removes it on the next tick.
                        config.scene.addObject(worldX, worldY, 10, 5, (byte) 0);
                        setActionState((byte) 43);
                        break;
                    case 43: config.sprites.removeElement(this); break;
                }
                break;
            case 3:
                switch (kind) {
                    case 20:
                        if (!canAct()) break;
                        setActionState((byte) 43); break;
                    // After dropLoot the enemy parks in action 21, which has no case in state 3
                    // (or in state 4), so it stays there.
                    case 43: dropLoot(); setActionState((byte) 21); break;
                }
                break;
            case 4:
                switch (kind) {
                    case 0: case 1: // 前半段动画下移，后半段上移
                        // Moves down 4 px per frame in the first half of the animation and up 4 px
                        // in the second half, e.g. with animLength 8 it goes 16 px down and 16 px
                        // back up as actionFrame runs from 0.
                        if (frameIndex < super.frameCount / 2) worldY += 4;
                        else worldY -= 4;
                        break;
                    case 20:
                        if (!canAct()) break;
                        setActionState((byte) 43); break;
                    case 43: dropLoot(); setActionState((byte) 21); break;
                }
                break;
            case 5:
                // State 5 is held in action 1.
                if (kind != 1) setActionState((byte) 1);
                break;
            case 6:
                switch (kind) {
                    case 0: case 1: this.chooseFacingAction((byte) 2, (byte) 3); break;
                    case 2: case 3:
                        // Same bounce scheme as driftStep: a block or wall type 1 turns the enemy
                        // at once, and otherwise it turns when moveTimer leaves 0..moveLimit. This
                        // branch writes facingLeft directly instead of calling setFacingLeft.
                        moveTimer -= moveStep;
                        if (!isBlocked((byte) 10) && wallType() != 1) {
                            if (moveTimer < 0) {
                                moveStep = (byte) (-speed); moveTimer = 0;
                                if (facingLeft) { facingLeft = false; setActionState((byte) 2); }
                                else { facingLeft = true; setActionState((byte) 3); }
                            } else if (moveTimer > moveLimit) {
                                moveStep = speed; moveTimer = moveLimit;
                                if (facingLeft) { facingLeft = false; setActionState((byte) 2); }
                                else { facingLeft = true; setActionState((byte) 3); }
                            }
                        } else { // 受阻时掉头
                            if (facingLeft) { facingLeft = false; setActionState((byte) 2); }
                            else { facingLeft = true; setActionState((byte) 3); }
                        }
                        patrol();
                        break;
                }
                break;
            case 7:
                switch (kind) {
                    case 0: case 1:
                        // Same as state 2, except that actionFrame is not reset here.
                        if (countNearby() == 0) {
                            if (facingLeft) setActionState((byte) 11);
                            else setActionState((byte) 10);
                        } else {
                            if (facingLeft) setActionState((byte) 3);
                            else setActionState((byte) 2);
                        }
                        break;
                    case 10: if (isFree()) setActionState((byte) 2); break;
                    case 11: if (isFree()) setActionState((byte) 3); break;
                    case 20: case 21: // 左右抖动
                        // Alternating ±4 px on even and odd frames shakes the enemy in place, with
                        // no net drift over each pair of frames.
                        if (frameIndex % 2 == 0) worldX += 4; else worldX -= 4;
                        chooseFacingAction((byte) 2, (byte) 3);
                        canHit = true;
                        break;
                    case 42:
                        if (!canAct()) break;
                        setActionState((byte) 43); break;
                    case 43: config.sprites.removeElement(this); break;
                }
                break;
            case 10:
            case 15:
            case 16:
            case 17:
                switch (kind) {
                    // Kinds 10, 15, 16 and 17 hand their walk to dispatchBehavior. The spawn poses
                    // 66/67 wait for canAct and then start walking.
                    case 2: case 3: dispatchBehavior(); break;
                    case 66: case 67: this.chooseFacingAction((byte) 2, (byte) 3); break;
                }
                break;
            case 11:
                // tryAbility(2) is tried on every tick before the action switch, and resets timers
                // even when it fails. On success the enemy takes action 64 or 65, and the return
                // skips the shared block.
                if (tryAbility(2)) {
                    if (facingLeft) setActionState((byte) 64);
                    else setActionState((byte) 65);
                    return;
                }
                switch (kind) {
                    case 2: case 3: dispatchBehavior(); break;
                    // After the 64/65 animation the enemy is moved next to the player by
                    // placeNearPlayer and then plays 66/67, which both lead to action 72.
                    case 64: if (canAct()) { setActionState((byte) 66); placeNearPlayer(); } break;
                    case 65: if (canAct()) { setActionState((byte) 67); placeNearPlayer(); } break;
                    case 66: case 67: this.chooseFacingAction((byte) 72, (byte) 72); break;
                    case 72:
                        if (frameIndex == 3) {
                            // Angle 27 when facingOffset is 0 and 9 otherwise. The damage is two
                            // thirds of bulletDamage, e.g. 22 for 33, and it fires only on
                            // frame 3.
                            int angle = 9; if (facingOffset == 0) angle = 27;
                            config.bulletManager.addBullet(this.worldX, this.worldY, 10, 2, angle, -this.boxWidth / 2, -this.boxHeight / 2, 2 * this.bulletDamage / 3, facingOffset, 13);
                        }
                        chooseFacingAction((byte) 2, (byte) 3); break;
                }
                break;
            case 18: case 19:
            case 13:
            case 12:
                if (state == 12) {
                    // Entering action 73 needs both a successful tryAbility(1) and a player who is
                    // not busy; that moment is when the player's position is locked for the
                    // strike.
                    if (tryAbility(1) && !config.player.isStopped()) {
                        targetX = config.player.worldX;
                        targetY = config.player.worldY;
                        setActionState((byte) 73);
                        return;
                    }
                    switch (kind) {
                        case 2: case 3:
                            // config.alertFlag is consumed by the first state-12 enemy that walks
                            // while it is set, which then enters action 75.
                            if (config.alertFlag) { setActionState((byte) 75); config.alertFlag = false; }
                            else dispatchBehavior();
                            break;
                        case 72:
                            if (frameIndex == 1) {
                                config.bulletManager.addBullet(this.worldX, this.worldY, 10, 3, 0, 0, -(this.boxHeight + 50), (short)(2 * this.bulletDamage), facingOffset, 14);
                            }
                            chooseFacingAction((byte) 1, (byte) 0); break;
                        case 73: // 在锁定的玩家坐标处生成效果
                            if (frameIndex == 4) config.bulletManager.addBullet(targetX, targetY, 0, 4, 0, 0, 0, (short)(2 * this.bulletDamage), facingOffset, 17);
                            chooseFacingAction((byte) 1, (byte) 0); break;
                        case 74:
                            // This mapping is the reverse of state 11's: 27 unless effectType is
                            // 2, which gives 9.
                            int angle = 27; if (facingOffset == 2) angle = 9;
                            switch (frameIndex) {
                                case 5: config.bulletManager.addBullet(this.worldX, this.worldY, 10, 5, angle, -this.boxWidth, -this.boxHeight + GameUtils.randomRange(10, 20), (short)(2 * this.bulletDamage), facingOffset, 18); break;
                            }
                            chooseFacingAction((byte) 1, (byte) 0); break;
                        case 75:
                            // The sound plays at frame 2. Once canAct allows it, the enemy removes
                            // itself and spawns a kind-12 object with last argument 0 in its
                            // place.
                            if (frameIndex == 2) GameUtils.playSound((byte) 15, false);
                            if (!canAct()) break;
                            config.sprites.removeElement(this);
                            config.scene.addObject(worldX, worldY, 12, 5, (byte) 0); break;
                    }
                } else {
                    // 按剩余血量选择技能等级
                    int abilityLevel = 2; int weaponOffset = 0;
                    if (level.levelIndex > 7) weaponOffset = 1;
                    else if (config.mode == 2 && level.levelIndex == 6) weaponOffset = 1;

                    if (hp > 2 * this.maxHp / 3) abilityLevel = 2 + weaponOffset;
                    else if (hp > 1 * this.maxHp / 2) abilityLevel = 1 + weaponOffset;
                    else abilityLevel = 0 + weaponOffset;

                    if (tryAbility(abilityLevel)) {
                        // While tryAbility keeps succeeding the enemy stays in 72, and the guard
                        // stops each tick from restarting actionFrame at 0.
                        if (kind != 72) setActionState((byte) 72);
                        return;
                    }

                    // A state-13 enemy above half hp in mode 2 clears the alert instead of
                    // reacting to it.
                    if (state == 13 && hp > this.maxHp / 2 && config.mode == 2 && config.alertFlag)
                        config.alertFlag = false;

                    if (config.alertFlag) {
                        // Any other state-13, 18 or 19 enemy that sees the alert replaces itself
                        // with a kind-12 object carrying 10, and clears the flag so that only one
                        // enemy reacts.
                        config.sprites.removeElement(this);
                        config.scene.addObject(worldX, worldY, 12, 5, (byte) 10);
                        config.alertFlag = false;
                        return;
                    }

                    switch (kind) {
                        case 2: case 3: dispatchBehavior(); break;
                        case 72: chooseFacingAction((byte) 1, (byte) 0); break;
                    }
                }
                break;
            case 14:
                if (tryAbility(1)) {
                    // Each tick that tryAbility(1) succeeds moves the enemy by 4*speed, e.g. 16 px
                    // at speed 4, while it holds action 72.
                    moveBy(4 * speed); // 移动
                    if (kind != 72) setActionState((byte) 72);
                    return;
                }
                switch (kind) {
                    case 2: case 3: dispatchBehavior(); break;
                    case 72: chooseFacingAction((byte) 1, (byte) 0); break;
                }
                break;
            case 30:
                switch (kind) {
                    case 64: case 65:
                        // setActionState(1) resets the frame just before the object is removed.
                        if (canAct()) { setActionState((byte) 1); config.sprites.removeElement(this); }
                        break;
                }
                break;
            case 31: case 32: case 33: case 34: case 35: case 36: case 37:
                switch (kind) {
                    case 0: case 1: this.chooseFacingAction((byte) 2, (byte) 3); break;
                }
                break;
        }

        // 通用敌人 (状态 10-29) 统一调度
        if (state >= 10 && state < 30) {
            // Reads action after the per-state switch, so an action chosen above in this same tick
            // can be handled again here.
            switch (kind) {
                case 0: case 1: {
                    byte nearby = countNearby();
                    // State 14 is treated as having one nearby, so it never enters the waiting
                    // actions 54/55.
                    if (state == 14) nearby = 1;
                    if (nearby == 0) {
                        if (facingLeft) setActionState((byte) 55);
                        else setActionState((byte) 54);
                    } else {
                        if (canAct()) this.chooseFacingAction((byte) 2, (byte) 3);
                    }
                    break;
                }
                case 4: case 5: this.chooseFacingAction((byte) 40, (byte) 41); break;
                case 20:
                    // States 12–14 skip the shake. The others jitter ±4 px by frame parity, as in
                    // state 7.
                    if (!(state == 12 || state == 13 || state == 14))
                        if (frameIndex % 2 == 0) worldX += 4; else worldX -= 4;
                    if (!canHit) canAggroOn(this);
                    // When the player is dodging or this enemy is flagged invincible, the hit
                    // becomes a knockback instead: the flag is cleared, x shifts 4 px, and action
                    // 44 starts. That begins the chain 44→38→4→40→0/1; from action 21 it is
                    // 45→39→5→41.
                    if (!config.player.isAttacking() && !invincible) {
                        if (canAct()) { this.setActionState((byte) 1); canHit = true; }
                    } else {
                        invincible = false; worldX -= 4; setActionState((byte) 44); canHit = true;
                    }
                    break;
                case 21:
                    if (!(state == 12 || state == 13 || state == 14))
                        if (frameIndex % 2 == 0) worldX += 4; else worldX -= 4;
                    if (!canHit) canAggroOn(this);
                    if (!config.player.isAttacking() && !invincible) {
                        if (canAct()) { this.setActionState((byte) 0); canHit = true; }
                    } else {
                        invincible = false; worldX += 4; setActionState((byte) 45); canHit = true;
                    }
                    break;
                case 38:
                    stepForward();
                    // State 14 moves on after a single step; the others keep moving until isFree.
                    if (state == 14 || isFree()) setActionState((byte) 4);
                    break;
                case 39:
                    stepBack();
                    if (state == 14 || isFree()) setActionState((byte) 5);
                    break;
                case 40: case 41: this.chooseFacingAction((byte) 1, (byte) 0); break;
                case 42:
                    // State 14 needs only canAct, while other kinds must also be isFree before
                    // action 42 gives way to 43.
                    if (state == 14) {
                        if (!canAct()) break;
                        setActionState((byte) 43); break;
                    }
                    if (!isFree()) break;
                    if (!canAct()) break;
                    setActionState((byte) 43); break;
                case 43:
                    this.dropLoot();
                    // State 12 does not remove itself here. It enters 75, bumps hitCount and saves
                    // hp, and the state-12 switch later removes it and spawns the kind-12 object.
                    // State 13 swaps itself for a kind-12 object at once and sets hitCount to 4.
                    if (state == 12) {
                        setActionState((byte) 75); config.alertFlag = false; config.hitCount++; config.savedHp = hp;
                    } else if (state == 13) {
                        config.sprites.removeElement(this);
                        config.scene.addObject(worldX, worldY, 12, 5, (byte) 10);
                        config.alertFlag = false; config.hitCount = 4;
                    } else config.sprites.removeElement(this);
                    break;
                case 44:
                    stepForward();
                    // Slides right until isReady, then moves on to 38 and the rest of the
                    // knockback chain.
                    if (jumpStepUp()) setActionState((byte) 38);
                    break;
                case 45:
                    stepBack();
                    if (jumpStepUp()) setActionState((byte) 39);
                    break;
                case 54: case 55:
                    // Waits until isFree, then idles facing the same way.
                    if (isFree()) this.chooseFacingAction((byte) 1, (byte) 0);
                    break;
                case 76: case 77:
                    this.chooseFacingAction((byte) 1, (byte) 0);
                    break;
            }
        }
    }

    /**
     * Does nothing until canAct is true, so callers may invoke it every tick. Note the argument
     * order: rightAction is used when facingLeft is false. Callers passing (2, 3) give action 3 to
     * a left-facing enemy, and callers passing (1, 0) give it action 0.
     */
    private void chooseFacingAction(byte rightAction, byte leftAction) {
        if (!canAct()) return;
        if (facingLeft) setActionState(leftAction);
        else setActionState(rightAction);
    }

    private void placeNearPlayer() {
        // The offset comes from draw.pickRange(-160, -80, 80, 160), and the result is truncated to
        // short.
        this.worldX = (short) (config.player.worldX + GameUtils.randomBranchRange(-160, -80, 80, 160));
        this.mapOffsetX = this.config.scene.getScrollX();
        this.screenX = (short) (this.worldX - this.mapOffsetX);

        // First the position is clamped to the screen. Anything within 16 px of the left edge goes
        // to screenX 20, and anything past width-16 goes to width-20. For example, on a 240 px
        // screen with scrollX 100, x 350 gives screenX 250 and is moved to screenX 220, x 320.
        if (this.screenX <= 16) {
            this.screenX = 20;
            this.worldX = (short) (this.screenX + this.mapOffsetX);
        } else if (this.screenX > this.config.screenWidth - 16) {
            this.screenX = (short) (this.config.screenWidth - 20);
            this.worldX = (short) (this.screenX + this.mapOffsetX);
        }

        // The map clamp runs second, so the map edges win over the screen margin; x stays within
        // 32 px of both map ends.
        if (this.worldX < 32) {
            this.worldX = 32;
            this.screenX = (short) (this.worldX - this.mapOffsetX);
        } else if (this.worldX > this.config.scene.getMapWidth() - 32) {
            this.worldX = (short) (this.config.scene.getMapWidth() - 32);
            this.screenX = (short) (this.worldX - this.mapOffsetX);
        }

        // Uses the same convention as the attack routines: when the player is to the right,
        // setFacingLeft(true) is called.
        if (this.worldX - config.player.worldX < 0) setFacingLeft(true);
        else setFacingLeft(false);
    }

    public void rollBehavior(int[][] table) {
        // random.nextInt() % 5 lies in -4..4, so Math.abs gives 0..4.
        int roll = Math.abs(random.nextInt() % 5);

        for (int i = 0; i < table.length; ++i) {
            if (roll < table[i][0]) {
                this.behavior = table[i][1];
                return;
            }
        }
    }

    // 状态分化
    protected void dispatchBehavior() {
        // canAggroOn runs the first time only. While the player's hp is at zero or below, the
        // enemy stops choosing. With a route the call only picks a new behavior value and runs no
        // routine this tick.
        if (!canHit) canAggroOn(this);
        // 按状态选择行为模式
        if (state == 12) this.behavior = 5;
        else if (state == 13) this.behavior = 4;
        else if (state == 14) this.behavior = 3;
        else this.behavior = 6;
        if (this.config.player.hp <= 0) return;
        if (this.hasRoute) {
            this.rollBehavior(this.routeTable);
        } else {
            switch (this.behavior) {
                case 1: this.approachPlayer(); break;
                case 2: this.chaseOverhead(); break;
                case 3: this.chargeAttack(); break;
                case 4: this.meleeAttack(); break;
                case 5: this.rangedAttack(); break;
                case 6: this.cautiousAttack(); break;
            }
        }
    }

    // 追击
    private void approachPlayer() {
        // Walks toward the player only while farther than nearRange, and does nothing once inside
        // it. Unlike the other routines, a player to the right gives setFacingLeft(false) and
        // action 2.
        if (Math.abs(worldX - config.player.worldX) > nearRange) {
            if (worldX - config.player.worldX < 0) {
                setFacingLeft(false);
                setActionState((byte) 2);
                patrol();
            } else {
                setFacingLeft(true);
                setActionState((byte) 3);
                patrol();
            }
        }
    }

    /**
     * Applies the checkInRange window with minDy 0 and no facing test. When dx is exactly 0 and
     * flag1 is true no branch runs, so the enemy does nothing that tick.
     */
    private void chaseOverhead() {
        boolean flag1 = false;
        short dx = (short) (config.player.worldX - worldX);
        short dy = (short) (worldY - config.player.worldY);
        int below = config.player.worldY >= this.worldY + this.height ? 1 : 0;
        if (Math.abs(dx) < this.sightRange && dy >= 0 && below == 1) flag1 = true;
        if (dx > 0 && flag1 == true && hp > 0) {
            if (Math.abs(dx) <= nearRange) {
                // Inside nearRange the enemy enters 77 (player to the right) or 76 (player to the
                // left) once canAct allows it. Farther away it walks toward the player with action
                // 3 or 2, setting the action only on change so the animation is not restarted.
                if (kind != 77 && canAct()) {
                    setFacingLeft(true);
                    setActionState((byte) 77);
                }
            } else {
                if (kind != 3) {
                    setFacingLeft(true);
                    setActionState((byte) 3);
                }
                patrol();
            }
        } else if (dx < 0 && flag1 == true && hp > 0) {
            if (Math.abs(dx) <= nearRange) {
                if (kind != 76 && canAct()) {
                    setFacingLeft(false);
                    setActionState((byte) 76);
                }
            } else {
                if (kind != 2) {
                    setFacingLeft(false);
                    setActionState((byte) 2);
                }
                patrol();
            }
        } else if (!flag1 && hp > 0) driftStep();
    }

    /**
     * Uses a wide vertical window (minDy -150) and nudgeStep when nothing is seen. A player within
     * 50 px either triggers the latched 3*speed dash (6 px at speed 2) or a moveBy of speed +
     * speed/2 (3 px at speed 2, 4 px at speed 3). Farther out come the nearRange and farRange
     * bands, then a plain walk.
     */
    private void chargeAttack() { // 行为模式3
        checkInRange(-150); //见checkInRange
        int facing = 50; // 贴身距离，在此距离内冲刺

        // 玩家在右方
        if (this.offsetX >= 0 && this.inRange && this.hp > 0) {
            this.setFacingLeft(true);
            if (this.dashLeft) this.dashLeft = false;

            if (Math.abs(this.offsetX) <= facing) {
                if (this.isWithinLeft((byte) 60)) this.dashRight = true;
                if (this.dashRight) {
                    this.worldX = (short) (this.worldX + 3 * speed);
                    this.mapOffsetX = this.config.scene.getScrollX();
                    this.screenX = (short) (this.worldX - this.mapOffsetX);
                } else {
                    if (this.kind != 3) this.setActionState((byte) 3);
                    this.moveBy(speed + speed / 2);
                }
            } else if (Math.abs(this.offsetX) <= this.nearRange) {
                // A roll at or below attackChance starts 77; otherwise rollMoveRight(80) keeps the
                // walk going. Row 10, for example, gives a roll of 50 or less.
                if (GameUtils.randomRange(0, 100) <= this.attackChance) {
                    if (this.kind != 77) this.setActionState((byte) 77);
                } else this.rollMoveRight(80);
            } else if (Math.abs(this.offsetX) <= this.farRange && this.farRange != -1) {
                if (GameUtils.randomRange(0, 100) <= this.specialChance) {
                    if (this.kind != 72) this.setActionState((byte) 72);
                } else this.rollMoveRight(80);
            } else {
                if (this.kind != 3) this.setActionState((byte) 3);
                this.patrol();
            }
        }
        // 玩家在左方
        else if (this.offsetX < 0 && this.inRange && this.hp > 0) {
            this.setFacingLeft(false);
            if (this.dashRight) this.dashRight = false;

            if (Math.abs(this.offsetX) <= facing) {
                if (this.isNearRightEdge((byte) 60)) this.dashLeft = true;
                if (this.dashLeft) {
                    this.worldX = (short) (this.worldX - 3 * speed);
                    this.mapOffsetX = this.config.scene.getScrollX();
                    this.screenX = (short) (this.worldX - this.mapOffsetX);
                } else {
                    if (this.kind != 2) this.setActionState((byte) 2);
                    this.moveBy(speed + speed / 2);
                }
            } else if (Math.abs(this.offsetX) <= this.nearRange) {
                if (GameUtils.randomRange(0, 100) <= this.attackChance) {
                    if (this.kind != 76) this.setActionState((byte) 76);
                } else this.rollMoveLeft(80);
            } else if (Math.abs(this.offsetX) <= this.farRange && this.farRange != -1) {
                if (GameUtils.randomRange(0, 100) <= this.specialChance) {
                    if (this.kind != 72) this.setActionState((byte) 72);
                } else this.rollMoveLeft(80);
            } else {
                if (this.kind != 2) this.setActionState((byte) 2);
                this.patrol();
            }
        } else if (!this.inRange && this.hp > 0) this.nudgeStep();
    }

    /**
     * Checks in fixed order: a block turns the enemy first, a countNearby of 0 makes it stand in
     * action 0 or 1, then come the two bands on the player's side, and driftStep runs when the
     * player is not seen. The vertical window is narrower than chargeAttack's (minDy -16).
     */
    private void meleeAttack() { // 行为模式4
        this.checkInRange(-16); //见checkInRange
        if (this.isBlocked((byte) 10)) {
            this.turnAround();
        } else if (this.countNearby() == 0) {
            if (this.facingLeft) this.setActionState((byte) 0);
            else this.setActionState((byte) 1);
        } else if (this.offsetX >= 0 && this.inRange && this.hp > 0) {
            this.setFacingLeft(true);
            if (Math.abs(this.offsetX) <= this.nearRange) {
                if (GameUtils.randomRange(0, 100) <= this.attackChance) {
                    if (this.kind != 77) this.setActionState((byte) 77);
                } else this.rollMoveRight(80);
            } else if (Math.abs(this.offsetX) <= this.farRange && this.farRange != -1) {
                if (GameUtils.randomRange(0, 100) <= this.specialChance) {
                    if (this.kind != 72) this.setActionState((byte) 72);
                } else this.rollMoveRight(80);
            } else {
                if (this.kind != 3) this.setActionState((byte) 3);
                this.patrol();
            }
        } else if (this.offsetX < 0 && this.inRange && this.hp > 0) {
            this.setFacingLeft(false);
            if (Math.abs(this.offsetX) <= this.nearRange) {
                if (GameUtils.randomRange(0, 100) <= this.attackChance) {
                    if (this.kind != 76) this.setActionState((byte) 76);
                } else this.rollMoveLeft(80);
            } else if (Math.abs(this.offsetX) <= this.farRange && this.farRange != -1) {
                if (GameUtils.randomRange(0, 100) <= this.specialChance) {
                    if (this.kind != 72) this.setActionState((byte) 72);
                } else this.rollMoveLeft(80);
            } else {
                if (this.kind != 2) this.setActionState((byte) 2);
                this.patrol();
            }
        } else if (!this.inRange && this.hp > 0) driftStep();
    }

    // 计算与玩家的水平距离，并判断玩家是否在可发现的范围与朝向内
    private void checkInRange(int minDy) {
        // offsetX is the player's x minus this x, cast to short, so it is positive when the player
        // is to the right. The player must also sit between y+height and y-minDy vertically; with
        // height 32 and minDy -16 that is y+32..y+16, which holds only when height is at most
        // -minDy.
        this.inRange = false;
        this.offsetX = (short) (config.player.worldX - this.worldX);
        short dy = (short) (this.worldY - config.player.worldY);
        int below = this.config.player.worldY >= this.worldY + this.height ? 1 : 0;
        // The horizontal limit is strict: with sightRange 120 a gap of 119 passes and 120 fails.
        if (Math.abs(this.offsetX) < this.sightRange && dy >= minDy && below != 0) {
            if (this.ignoresFacing) this.inRange = true;
            else if (this.worldX <= this.config.player.worldX && this.facingLeft || this.worldX >= this.config.player.worldX && !this.facingLeft) this.inRange = true;
        }
    }

    /**
     * Splits one roll into bands. With attackChance 20 and secondaryChance 20, a roll of 20 or
     * less gives 72, 21–40 gives 74, and anything higher calls rollMoveRight. Each attack also
     * calls setFacingLeft(true).
     */
    private void rollAttackChoice() {
        int roll = GameUtils.randomRange(0, 100);
        if (roll <= attackChance) {
            if (this.kind != 72) {
                this.setFacingLeft(true);
                this.setActionState((byte) 72);
            }
        } else if (roll <= this.attackChance + this.secondaryChance) {
            if (this.kind != 74) {
                this.setFacingLeft(true);
                this.setActionState((byte) 74);
            }
        } else this.rollMoveRight(80);
    }

    /**
     * Same structure as meleeAttack, but each band splits into three outcomes. The near band uses
     * the actions 72/73, while the far band uses 72/74.
     */
    private void rangedAttack() { // 行为模式5
        this.checkInRange(-16); //见checkInRange
        if (this.isBlocked((byte) 10)) {
            this.turnAround();
        } else if (this.countNearby() == 0) {
            if (this.facingLeft) this.setActionState((byte) 0);
            else this.setActionState((byte) 1);
        } else if (this.offsetX >= 0 && this.inRange && this.hp > 0) { // 玩家在右方
            this.setFacingLeft(true);
            if (Math.abs(this.offsetX) <= this.nearRange) {
                // With row 12's values (attackChance 20, specialChance 10), a roll of 20 or less
                // gives 72, 21–30 goes for 73, and anything higher keeps walking. A busy player
                // turns the 73 case into action 0 on this side and action 1 on the other.
                int roll = GameUtils.randomRange(0, 100);
                if (roll <= this.attackChance) {
                    if (this.kind != 72) this.setActionState((byte) 72);
                } else if (roll <= this.attackChance + this.specialChance) {
                    if (this.kind != 73) {
                        if (!this.config.player.isStopped()) {
                            this.targetX = this.config.player.worldX;
                            this.targetY = this.config.player.worldY;
                            this.setActionState((byte) 73);
                        } else {
                            this.setActionState((byte) 0);
                        }
                    }
                } else {
                    this.rollMoveRight(80);
                }
            } else if (Math.abs(this.offsetX) <= this.farRange && this.farRange != -1) {
                // With row 12's specialChance 10 and secondaryChance 20, a roll of 10 or less
                // gives 72, 11–30 gives 74, and anything higher keeps walking.
                int roll = GameUtils.randomRange(0, 100);
                if (roll <= this.specialChance) {
                    if (this.kind != 72) this.setActionState((byte) 72);
                } else if (roll <= this.specialChance + this.secondaryChance) {
                    if (this.kind != 74) this.setActionState((byte) 74);
                } else {
                    this.rollMoveRight(80);
                }
            } else {
                if (this.kind != 3) this.setActionState((byte) 3);
                this.patrol();
            }
        } else if (this.offsetX < 0 && this.inRange && this.hp > 0) {
            this.setFacingLeft(false);
            if (Math.abs(this.offsetX) <= this.nearRange) {
                int roll = GameUtils.randomRange(0, 100);
                if (roll <= this.attackChance) {
                    if (this.kind != 72) this.setActionState((byte) 72);
                } else if (roll <= this.attackChance + this.specialChance) {
                    if (this.kind != 73) {
                        if (!this.config.player.isStopped()) {
                            this.targetX = this.config.player.worldX;
                            this.targetY = this.config.player.worldY;
                            this.setActionState((byte) 73);
                        } else {
                            this.setActionState((byte) 1);
                        }
                    }
                } else {
                    this.rollMoveLeft(80);
                }
            } else if (Math.abs(this.offsetX) <= this.farRange && this.farRange != -1) {
                int roll = GameUtils.randomRange(0, 100);
                if (roll <= this.specialChance) {
                    if (this.kind != 72) this.setActionState((byte) 72);
                } else if (roll <= this.specialChance + this.secondaryChance) {
                    if (this.kind != 74) this.setActionState((byte) 74);
                } else this.rollMoveLeft(80);
            } else {
                if (this.kind != 2) this.setActionState((byte) 2);
                this.patrol();
            }
        } else if (!this.inRange && this.hp > 0) this.driftStep();
    }

    /**
     * Vertical window of minDy -5. Unlike meleeAttack, an empty countNearby never makes the enemy
     * stand; it turns only when draw.nextBelow(50) returns 0, and turns always when blocked.
     */
    private void cautiousAttack() { // 行为模式6
        this.checkInRange(-5); //见checkInRange
        // 前方无落脚处时随机回头，受阻时必定回头
        if ((this.countNearby() == 0 && GameUtils.randomPercent(50) == 0) || this.isBlocked((byte) 10)) {
            this.turnAround();
        } else if (this.offsetX >= 0 && this.inRange && this.hp > 0) {	// 玩家在右方
            this.setFacingLeft(true);
            if (Math.abs(this.offsetX) <= this.nearRange) {
                if (GameUtils.randomRange(0, 100) <= this.attackChance) {
                    if (this.kind != 77) this.setActionState((byte) 77);
                } else this.rollMoveRight(80);
            } else if (Math.abs(this.offsetX) <= this.farRange && this.farRange != -1) {
                if (GameUtils.randomRange(0, 100) <= this.specialChance) {
                    if (this.kind != 72) this.setActionState((byte) 72);
                } else this.rollMoveRight(80);
            } else {
                if (this.kind != 3) this.setActionState((byte) 3);
                this.patrol();
            }
        } else if (this.offsetX < 0 && this.inRange && this.hp > 0) { // 玩家在左方
            this.setFacingLeft(false);
            if (Math.abs(this.offsetX) <= this.nearRange) {
                if (GameUtils.randomRange(0, 100) <= this.attackChance) {
                    if (this.kind != 76) this.setActionState((byte) 76);
                } else this.rollMoveLeft(80);
            } else if (Math.abs(this.offsetX) <= this.farRange && this.farRange != -1) {
                if (GameUtils.randomRange(0, 100) <= this.specialChance) {
                    if (this.kind != 72) this.setActionState((byte) 72);
                } else this.rollMoveLeft(80);
            } else {
                if (this.kind != 2) this.setActionState((byte) 2);
                this.patrol();
            }
        } else if (!this.inRange && this.hp > 0) this.driftStep();
    }

    /**
     * When draw.nextBelow(chance) returns 0, action 3 is set even if already current, which
     * restarts its animation. Otherwise the walk continues unrestarted with a 1 px step, skipped
     * when speed is 0 (row 16).
     */
    private void rollMoveRight(int chance) {
        if (GameUtils.randomPercent(chance) == 0) this.setActionState((byte) 3);
        else {
            if (this.kind != 3) this.setActionState((byte) 3);
            if (speed != 0) this.nudgeStepFacing();
        }
    }

    /**
     * Mirror of rollMoveRight using action 2.
     */
    private void rollMoveLeft(int chance) {
        if (GameUtils.randomPercent(chance) == 0) this.setActionState((byte) 2);
        else {
            if (this.kind != 2) this.setActionState((byte) 2);
            if (speed != 0) this.nudgeStepFacing();
        }
    }

    /**
     * Flips facing, starts the matching walk action, draws a new moveLimit and shifts x by 8 px:
     * left when leaving setFacingLeft(true), right when entering it. moveTimer is kept; driftStep
     * and nudgeStep clamp it to the new limit once it exceeds it.
     */
    private void turnAround() {
        if (this.facingLeft) {
            this.setFacingLeft(false);
            this.setActionState((byte) 2);
            this.randomizeMoveLimit();
            this.worldX -= 8;
        } else {
            this.setFacingLeft(true);
            this.setActionState((byte) 3);
            this.randomizeMoveLimit();
            this.worldX += 8;
        }
    }

    /**
     * Turns at once when blocked, when countNearby is 0 or on wall type 1. Otherwise it turns when
     * moveTimer leaves 0..moveLimit, and patrol runs after either outcome.
     */
    private void driftStep() { // 正在溜达但未检测到玩家
        this.moveTimer -= this.moveStep;
        if (!this.isBlocked((byte) 10) && this.countNearby() != 0 && this.wallType() != 1) {
            if (this.moveTimer < 0) {
                this.moveStep = (byte) (-speed);
                this.moveTimer = 0;
                this.turnAround();
            } else if (this.moveTimer > this.moveLimit) {
                this.moveStep = speed;
                this.moveTimer = this.moveLimit;
                this.turnAround();
            }
        } else this.turnAround();
        this.patrol();
    }

    /**
     * Same as driftStep but without the countNearby test; chargeAttack uses it when the player is
     * not seen.
     */
    private void nudgeStep() {
        this.moveTimer -= this.moveStep;
        if (!this.isBlocked((byte) 10) && this.wallType() != 1) {
            if (this.moveTimer < 0) {
                this.moveStep = (byte) (-speed);
                this.moveTimer = 0;
                this.turnAround();
            } else if (this.moveTimer > this.moveLimit) {
                this.moveStep = speed;
                this.moveTimer = this.moveLimit;
                this.turnAround();
            }
        } else this.turnAround();

        this.patrol();
    }

    private void nudgeStepFacing() {
        // A state-10 enemy in walk actions 2/3 steps only on frames 1–4 of its animation.
        if (this.state == 10 && (this.frameIndex > 4 || this.frameIndex < 1) && (this.kind == 2 || this.kind == 3)) return;
        if (this.facingLeft) {
            --this.worldX;
            // The 1 px step is undone when the new position hits wall type 1 or isBlocked(10), and
            // screenX is then recomputed from the current scroll.
            if (this.wallType() == 1 || this.isBlocked((byte) 10)) ++this.worldX;

            this.mapOffsetX = this.config.scene.getScrollX();
            this.screenX = (short) (this.worldX - this.mapOffsetX);
        } else {
            ++this.worldX;
            if (this.wallType() == 1 || this.isBlocked((byte) 10)) --this.worldX;

            this.mapOffsetX = this.config.scene.getScrollX();
            this.screenX = (short) (this.worldX - this.mapOffsetX);
        }

    }

    public void randomizeMoveLimit() {
        // The 0–4 roll maps to limits of 200, 180, 160, 80 and 120.
        switch (Math.abs(random.nextInt() % 5)) {
            case 0:  this.moveLimit = 200; break;
            case 1:  this.moveLimit = 180; break;
            case 2:  this.moveLimit = 160; break;
            case 3:  this.moveLimit = 80; break;
            case 4:  this.moveLimit = 120;
        }
    }

    protected void startDying() {
        // runFrame calls this on every tick while hp is at zero or below, and the guard keeps it
        // from restarting 42 or pulling the enemy back out of 43.
        if (this.kind != 42 && this.kind != 43) this.setActionState((byte) 42);
    }

    protected boolean inDeathAction() { // 是否处于动作42
        return this.kind == 42;
    }

    private boolean tryAbility(int abilityLevel) {
        // resetTimers runs on every call, whether or not the ability then fires; states 11–14 call
        // this each tick. On success canAggro is set before returning true.
        tickTimer();
        if (countExceeded(abilityLevel)) {
            canHit = true;
            return true;
        }
        return false;
    }

    // Actor and Monster hooks
    protected void die() {
        startDying();
    }

    protected boolean isDying() {
        return inDeathAction();
    }

    protected void setUp() {
        initStats();
    }

    protected void update() {
        runFrame();
    }

    protected boolean takeHit() {
        return startHitReaction();
    }

    // Actor and Monster moves as the behaviour routines call them
    protected boolean canAct() {
        return isLastFrame();
    }

    protected boolean isFree() {
        return fallArc();
    }

    protected byte wallType() {
        return hasSolidTile();
    }

    protected byte countNearby() {
        return checkTileContact();
    }

    protected boolean isBlocked(byte margin) {
        return isOutsideMargin(margin);
    }

    protected void patrol() {
        stepBackAndForth();
    }

    protected void dropLoot() {
        rollDrop();
    }

    protected void moveBy(int n) {
        moveByAmount(n);
    }

    protected boolean canAggroOn(Monster monster) {
        return isReady(monster);
    }
}
