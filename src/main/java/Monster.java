/*
 * Shared behaviour for monster actors: movement that undoes itself against walls and bounds,
 * timers for taking hits, acting and stun, per-frame drawing with a ground shadow and overhead
 * marks, and a random item drop. Position is kept in worldX/worldY, and updateScreenPos turns it
 * into screenX/screenY by subtracting the scene scroll; render calls that first and then adds
 * LevelMap.scrollDx/scrollDy when drawing. The state byte selects the drop table, the shadow
 * placement, which monsters share a sprite sheet and which marks appear, so one value steers
 * several methods. Drops are added to GameScreen.pickups, and subclasses supply setUp, update and
 * takeHit.
 */
import java.util.Enumeration;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

import engine.core.res.ResourceLoader;
import engine.core.res.SpriteSheet;

public abstract class Monster extends Actor {

	/**
	 * Rolls n in 0..49 and a random slot n2 in the drop list for this state, and drops
	 * dropTypes[state][n2] when n <= dropChances[state][n2]. For example, state 10 picking slot 2
	 * (item 12, chance 10) drops on n = 0..10, 11 of 50 rolls, while state 3 with chances {50, 50}
	 * always drops. A chance of 0 still passes when n is 0.
	 */
	protected void rollDrop() {
		switch (state) {
		// States 12, 13 and 14 leave at once, with no drop and no onDropped call.
		case 12:
        case 13:
        case 14:
            break;
        default:
            int n = Math.abs(Monster.random.nextInt() % 50);
            // A kind without a drop list drops nothing.
            if (state >= Monster.dropTypes.length || Monster.dropTypes[state].length == 0) {
                this.onDropped();
                break;
            }
            //可掉落物品的种类数
            final int length = Monster.dropTypes[state].length;
            //随机掉落包
            final int n2 = Math.abs(Monster.random.nextInt() % length);
            
            // While quest 22, 23 or 24 is active the roll is forced to 5, so any slot with a
            // chance of 5 or more drops.
            if (GameScreen.isQuestActive(22)) {
            	n = 5;
            }else if(GameScreen.isQuestActive(23)){
            	n = 5;
            }else if(GameScreen.isQuestActive(24)){
            	n = 5;
            }
            
            if (n <= Monster.dropChances[state][n2]) {
            	
                short n4 = Monster.dropTypes[state][n2];
                
                // The same quests also replace the item with 20, 21 or 22, so the random slot only
                // matters for its chance.
                if(GameScreen.isQuestActive(22)){
                	n4 = 20;
                }else if(GameScreen.isQuestActive(23)){
                	n4 = 21;
                }else if(GameScreen.isQuestActive(24)){
                	n4 = 22;
                }
                //部分掉落需满足任务条件，否则不掉落
                switch (n4) {
                case 20:
    				if(GameScreen.isQuestActive(22)){
    					GameScreen.hasPartyMember = true;
    				}else{
    					return;
    				}
    				break;
    			case 21:
    				if(GameScreen.isQuestActive(23)){
    					GameScreen.hasPartyMember = true;
    				}else{
    					return;
    				}
    				break;
    			case 22:
    				if(GameScreen.isQuestActive(24)){
    					GameScreen.hasPartyMember = true;
    				}else{
    					return;
    				}
    				break;
                case 10:
    				if(GameScreen.isQuestActive(6)){
    					break;
    				}else{
    					return;
    				}
                case 11:
    				if(GameScreen.isQuestActive(7) || GameScreen.isQuestActive(8)){
    					break;
    				}else{
    					return;
    				}
                }
                // The pickup starts at the monster's world position; the Pickup constructor raises
                // it 10 pixels.
                final Pickup pickup = new Pickup(this.worldX, this.worldY, n4);
                GameScreen.pickups.addElement(pickup);
            }
            this.onDropped();
        }
    }
	
	/**
	 * Hook run after a roll finishes, whether or not an item dropped; empty here.
	 */
	protected void onDropped() {
    }
	
	protected void updateScreenPos() {
		screenX = (short) (worldX - GameScreen.scene.getScrollX());
        screenY = (short) (worldY - GameScreen.scene.getScrollY());
	}
	
	/**
	 * States 2 to 5 are folded into group 2 and states 30 and above into group 30, so each group
	 * loads one "/npc" resource.
	 */
	protected void loadSprite(final byte b, byte b2, final ResourceLoader resourceLoader) {
        if (b2 >= 2 && b2 <= 5) {
            b2 = 2;
        }
        else if (b2 >= 30) {
            b2 = 30;
        }
        //已有同类怪物时共用其精灵表
        final Enumeration<Monster> elements = GameScreen.sprites.elements();
        while (elements.hasMoreElements()) {
            final Monster sprite = elements.nextElement();
            if (b2 == sprite.getState() || (b2 == 2 && sprite.getState() >= 2 && sprite.getState() <= 5) || (b2 == 30 && sprite.getState() >= 30)) {
                frames = new SpriteSheet(sprite.frames);
                frames.copyFrom(sprite.frames);
                return;
            }
        }
        // The sheet comes from entry 0 and its image from entry 6 of the opened resource, which is
        // closed before returning.
        resourceLoader.open("/npc" + b2);
        frames = new SpriteSheet(resourceLoader, 0);
        frames.setImage(resourceLoader.readImage(6));
        resourceLoader.close();
    }
	
	protected void setState(final byte state) {
        this.state = state;
    }
	
	protected byte getState() {
        return this.state;
    }
	
	protected abstract void setUp();
	
	protected abstract void update();
	
	protected abstract boolean takeHit();
	
	protected short getXpReward() {
        return this.xpReward;
    }
	
	/**
	 * Moves worldX forward by speed2 and takes the move back if it leaves the 10-pixel margin,
	 * lands on a solid tile (hasSolidTile returns 1) or goes out of bounds.
	 */
	public void stepForward() {
        worldX += speed2;
        if (isOutsideMargin((byte)10) || hasSolidTile() == 1 || isOutOfBounds()) {
            worldX -= speed2;
        }
    }

    /**
     * 角色向后退回一步
     */
    protected void stepBack() {
    	// Mirror of stepForward: the same three checks undo the move.
    	worldX -= speed2;
        if (isOutsideMargin((byte)10) || hasSolidTile() == 1 || isOutOfBounds()) {
            worldX += speed2;
        }
    }
    
    protected void stepBackAndForth() {
		
        // In state 10, kinds 2 and 3 only move while frameIndex is 1 to 4.
        if (state == 10 && (frameIndex > 4 || frameIndex < 1) && (kind == 2 || kind == 3)) {
            return;
        }
        // Facing left adds speed to worldX, the reverse of moveByAmount, which subtracts when
        // facing left.
        if (facingLeft) {
            worldX += speed;
            if (hasSolidTile() == 1 || isOutsideMargin((byte)10)) {
                worldX -= speed;
            }
            // In state 11 with scene mode 4, leaving the bounds pulls worldX back by one more
            // speed step.
            if (isOutOfBounds() && state == 11 && GameScreen.scene.mode == 4) {
                worldX -= speed;
            }
            // screenX is refreshed here so drawing and collisions this frame see the new position
            // without waiting for render.
            mapOffsetX = GameScreen.scene.getScrollX();
            screenX =  (short) (worldX - mapOffsetX);
        }
        else {
        	worldX -= speed;
            if (hasSolidTile() == 1 || isOutsideMargin((byte)10)) {
                worldX += speed;
            }
            if (isOutOfBounds() && state == 11 && GameScreen.scene.mode == 4) {
                worldX += speed;
            }
            mapOffsetX = GameScreen.scene.getScrollX();
            screenX =  (short) (worldX - mapOffsetX);
        }
    }
	
	/**
	 * Moves n pixels in the facing direction, with the same undo rules as stepBackAndForth.
	 */
	protected void moveByAmount(final int n) {
        if (facingLeft) {
        	worldX -= n;
            if (hasSolidTile() == 1 || isOutsideMargin((byte)10)) {
            	worldX += n;
            }
            if (isOutOfBounds() && state == 11 && GameScreen.scene.mode == 4) {
            	worldX += n;
            }
            mapOffsetX = GameScreen.scene.getScrollX();
            screenX =  (short) (worldX - mapOffsetX);
        }
        else {
        	worldX += n;
            if (hasSolidTile() == 1 || isOutsideMargin((byte)10)) {
            	worldX -= n;
            }
            if (isOutOfBounds() && state == 11 && GameScreen.scene.mode == 4) {
            	worldX -= n;
            }
            mapOffsetX = GameScreen.scene.getScrollX();
            screenX =  (short) (worldX - mapOffsetX);
        }
    }
	
	/**
	 * Returns false for the 18 listed kinds and true for every other kind.
	 */
	protected boolean isGrounded() {
        if (this.kind == 20 || this.kind == 21 || this.kind == 10 || this.kind == 11 || this.kind == 66 || this.kind == 67 || this.kind == 43 || this.kind == 64 || this.kind == 65 || this.kind == 44 || this.kind == 45 || this.kind == 38 || this.kind == 39 || this.kind == 4 || this.kind == 5 || this.kind == 40 || this.kind == 41 || this.kind == 42) {
            return false;
        }
        return true;
    }
	
	/**
	 * canHit becomes true once more than hitDelay ms have passed since lastHitTime; it is only
	 * ever set here, never cleared, so another method must clear it and restart lastHitTime to
	 * begin a new wait.
	 */
	protected boolean isReady(final Monster sprite) {
        if (System.currentTimeMillis() - lastHitTime > hitDelay) {
            canHit = true;
        }
        return canHit;
    }
	protected void setStunned(final boolean stunned) {
        this.stunned = stunned;
    }
	
	protected boolean isStunned() {
        return stunned;
    }
	/**
	 * The first call while stunned records the start time; a later call after more than
	 * stunDuration ms clears the stun. It returns true on every call made while stunned, including
	 * the one that ends it, so callers can skip their action that frame.
	 */
	protected boolean updateStun() {
        if (stunned) {
            if (!stunPhaseStart) {
                stunPhaseStart = true;
                stunStartTime = System.currentTimeMillis();
            }
            else if (System.currentTimeMillis() - stunStartTime > stunDuration) {
                stunned = false;
                stunPhaseStart = false;
            }
            return true;
        }
        return false;
    }
	
	/**
	 * Returns true once and starts the timer, then false until more than actDelay ms have passed.
	 * The call that sees the delay expire still returns false and only re-arms canAct, so the next
	 * call returns true.
	 */
	protected boolean updateCooldown() {
        if (canAct) {
            canAct = false;
            lastActTime = System.currentTimeMillis();
            return true;
        }
        if (System.currentTimeMillis() - lastActTime > actDelay) {
            canAct = true;
        }
        return false;
    }

    /**
     * n widens the screen rectangle on every side; render passes 30 so sprites partly past the
     * edge are still drawn.
     */
    protected boolean isOnScreen(final int n) {
        if (screenX >= -n && screenX <= GameScreen.screenWidth + n && screenY >= -n && screenY <= GameScreen.screenHeight + n) {
            return true;
        }
        return false;
    }
    
    /**
     * Order matters: the screen position and boxes are refreshed before the on-screen test, and
     * the animation length is read from the sheet once, on the first render.
     */
    public void render(final Graphics graphics) {
        updateScreenPos();//更新屏幕位置
        updateBoxes(); //更新动画帧
        if (!spriteReady) {
            frameCount = (byte)frames.sequences[animId].length;
            spriteReady = true;
        }
        if (isOnScreen(30)) {
        	
        	graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        	
        	// States 10 and above, apart from 14 and 31, get a 30×10 shadow ellipse centred under
        	// screenX at screenY plus an offset: -3 by default, 1 for states 16 and 18, -5 for 19
        	// and 0 for 37.
        	if (state >= 10 && state != 14 && state != 31) {
                int n = -3;
                if (state == 16) {
                    n = 1;
                }
                else if (state == 18) {
                    n = 1;
                }
                else if (state == 19) {
                    n = -5;
                }
                else if (state == 37) {
                    n = 0;
                }
              graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                graphics.setColor(0);
                graphics.fillArc(screenX + LevelMap.scrollDx - 15, screenY + LevelMap.scrollDy  + n, 30, 10, 0, 360);
            }
            // These states draw their shadow at groundLimit instead of the sprite's own Y, after
            // checkCeilingHit.
            if (state == 14 || state == 31 || state == 0 || state == 2 || state == 3 || state == 4 || state == 7) {
            	checkCeilingHit();
            	graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                graphics.setColor(0);
                graphics.fillArc(screenX + LevelMap.scrollDx - 15, groundLimit + LevelMap.scrollDy, 30, 10, 0, 360);
            }
           
        	//绘制当前帧
        	frames.drawFrame(screenX + LevelMap.scrollDx, screenY + LevelMap.scrollDy ,this.animId, this.frameIndex, this.facingOffset, graphics);
        }
        // Marks are drawn even when the sprite itself is off screen.
        drawMark();
    }
	
	/**
	 * Only states 31 to 36 carry marks. The one whose state equals GameScreen.triggerIndex + 31
	 * has its marks lifted by GameScreen.markerBob, and both the exclamation (busy) and the
	 * question (hidden) can show at once.
	 */
	protected void drawMark() {
        if (state < 31 || state > 36) {
            return;
        }
        if (state == GameScreen.triggerIndex + 31) {
            if (busy) {
                GameScreen.drawExclaim(screenX + LevelMap.scrollDx, screenY + LevelMap.scrollDy - boxHeight + 6 - GameScreen.markerBob);
            }
            if (hidden) {
                GameScreen.drawQuestion(screenX + LevelMap.scrollDx, screenY + LevelMap.scrollDy - boxHeight + 6 - GameScreen.markerBob);
            }
        }
        else {
            if (busy) {
                GameScreen.drawExclaim(screenX + LevelMap.scrollDx, screenY + LevelMap.scrollDy - boxHeight + 6);
            }
            if (hidden) {
                GameScreen.drawQuestion(screenX + LevelMap.scrollDx, screenY + LevelMap.scrollDy - boxHeight + 6);
            }
        }
    }
	
	
	/*
	 * 属性
	 */
	
    protected short xpReward;  
    
    //伤害生效的间隔
    protected short hitDelay; 
    
    //上次伤害时间
    protected long lastHitTime;  
    
    // 能否受伤
    protected boolean canHit; 
    
    //怪物能否行动
    protected boolean canAct; 
    
    //行动间隔
    protected short actDelay; 
    
    //上次行动时间
    protected long lastActTime;
    
    // 控制
    protected boolean stunned;
    
    /**
     * Set by the first updateStun call of a stun so the start time is recorded only once.
     */
    protected boolean stunPhaseStart;
    
    //眩晕持续时间
    protected short stunDuration; 
    
    //眩晕开始时间
    protected long stunStartTime;
    
    // 随机
    static Random random = new Random();
    
    static boolean flag;
    
    //方向
    byte direction;  
    
    //各状态可掉落的物品类型
    static short[][] dropTypes = new short[][] { new short[0], new short[0], new short[0], { 0, 3 }, { 1, 4 }, new short[0], new short[0], new short[0], new short[0], new short[0], { 10, 11, 12, 20, 13 }, { 0 }, { 0 }, { 0 }, { 0 }, { 10, 11, 12 }, { 10, 11, 12 }, { 20, 13 }, { 0 }, { 0 } };
	//权重
	static short[][] dropChances = new short[][] { new short[0], new short[0], new short[0], { 50, 50 }, { 50, 50 }, new short[0], new short[0], new short[0], new short[0], new short[0], { 30, 30, 10, 30, 10 }, { 0 }, { 0 }, { 0 }, { 0 }, { 50, 50, 10 }, { 50, 50, 10 }, { 50, 10 }, { 0 }, { 0 }, { 2, 2, 1 }, { 10, 10, 10, 10, 20, 20 }, new short[0], { 5, 2, 2 }, { 2, 2 }, { 5, 2, 1 }, { 2, 2, 2 }, { 2, 2, 2 }, { 2, 2, 2 }, { 5, 5, 5, 5, 10, 10 }, { 5, 5, 5 } };
    //移动速度
    protected byte speed2;
    
    //生命值
    public int health2;
    
    //是否死亡
    public boolean dead;
    
    //动画长度已读取
    boolean spriteReady;
    
    //受击时改为击退
    boolean invincible;
    {
    	// canHit and canAct start true, so a new monster can be hit at once and its first
    	// updateCooldown call returns true; stunDuration is in milliseconds.
    	canHit = true;
        canAct = true;
        direction = 1;
        speed2 = 4;
        dead = false;
        stunned = false;
        stunPhaseStart = false;
        stunDuration = 400;
        health2 = 100; //生命值2
    }
}
