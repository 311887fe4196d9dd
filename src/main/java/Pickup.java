/*
 * An item dropped by a monster, which falls to the ground, blinks before expiring and can be
 * collected by the player. Each draw call refreshes the screen position and collision box, draws a
 * shadow and the icon frame spriteBase + itemType, then runs fallAndCollect and ages the item by
 * one. Collection adds it to GameScreen.inventory and removes it from GameScreen.pickups, and a
 * pickup touched during boss step 6 also moves the boss sequence forward.
 */
import javax.microedition.lcdui.Graphics;

public class Pickup extends Actor {

	private short itemType; //物品类型
	private short spriteBase; //绘图基地
	private short lifetime; //存在时间
	private short age; //显示年龄
	
	//怪物掉落的物品
	public Pickup(final short worldX, final short worldY, final short itemType) {
		// spriteBase is added to itemType to pick the icon sequence in GameScreen.itemIcons, and
		// lifetime counts draw calls.
		this.spriteBase = 15;
		this.lifetime = 100;
		this.age = 0;
		setWorldX(worldX); //设置X坐标
		setWorldY((short)(worldY - 10)); //设置Y坐标
		this.itemType = itemType;
		this.age = 0;
	}

	/**
	 * Both boxes are in screen space, so the pickup and the hero must have updated their
	 * screenX/screenY this frame.
	 */
	boolean collidesWith(Hero hero) {
		if(rectOverlaps(super.screenX + super.boxLeft, super.screenY + super.boxTop, super.screenX + super.boxRight, super.screenY + super.boxBottom, hero.screenX + hero.boxLeft, hero.screenY + hero.boxTop, hero.screenX + hero.boxRight, hero.screenY + hero.boxBottom)) {
			return true;
		}
		return false;
	}
	
	@Override
	protected void die() {
		
	}

	protected void updatePosition() {  //屏幕位置
		super.screenX = (short) (super.worldX - GameScreen.scene.getScrollX());
        super.screenY = (short) (super.worldY - GameScreen.scene.getScrollY());
	}

	@Override
	protected boolean isDying() {
		return false;
	}
	
	/*
	 * 绘制掉落物
	 */
	public void draw(Graphics graphics) {
        // Position and bounds are refreshed first so the overlap test in fallAndCollect uses this
        // frame's box.
        updatePosition();//屏幕位置
        updateBounds();//更新包的边界
        switch (itemType) {
        default:
        	checkCeilingHit();
        	graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			graphics.setColor(0);
			// A 16×8 shadow at groundLimit stays under the item while it falls.
			graphics.fillArc(screenX + LevelMap.scrollDx - 8, groundLimit + LevelMap.scrollDy + 1, 16, 8, 0, 360);
			// age starts at 0 and rises by one per draw, so the item is removed once age reaches
			// 101; from age 91 to 100 it is drawn only on even ages (92, 94 … 100), which makes it
			// blink. After removal, the rest of this call still runs.
			if (age > lifetime) { //超过存在时间则消失
	            // If an item expires during boss step 6, the camera is unlocked and the sequence
	            // jumps to step 8.
	            if (GameScreen.bossStepOn) {
	            	if(GameScreen.bossStep == 6){ 
	            		LevelMap.cameraLocked = false; //解除相机锁定
		            	GameScreen.bossStep = 8;
	            	}
	            }
	            GameScreen.pickups.removeElement(this);  //移除当前掉落物
	        }
	        else if (age > lifetime - 10) { //即将消失时闪烁显示
	            if (age % 2 == 0) {
	                GameScreen.itemIcons.drawFrame(screenX + LevelMap.scrollDx, screenY + LevelMap.scrollDy, spriteBase + itemType, 0, 0, graphics);
	            }
	        }
	        else { //正常显示
	            GameScreen.itemIcons.drawFrame(screenX + LevelMap.scrollDx, screenY + LevelMap.scrollDy, spriteBase + itemType, 0, 0, graphics);
	        }
	        fallAndCollect();
	        age++; //显示年龄自增+1
            break;
        }
	}
	
	/*
     * 计算掉落物的碰撞矩形 updateBounds	
     */
        public void updateBounds() { //更新包的边界
            // The box is taken from the first frame of this item's icon sequence, so it follows
            // the icon's size.
            int[] array = new int[4];
            int frame = GameScreen.itemIcons.frameAt(spriteBase + itemType, 0);
            GameScreen.itemIcons.fillBox(array, frame, 1, facingOffset);
            boxLeft = array[0]; //边界左边
            boxTop = array[1]; //边界上边
            boxRight = array[2]; //边界右边
            boxBottom = array[3]; //边界底边
            boxWidth = boxRight - boxLeft; //命中宽度
            boxHeight = boxBottom - boxTop; //命中高度
        }

	/*
	 * 下落，并处理与玩家的碰撞（拾取）
	 */
	public void fallAndCollect() {
		// Falls 2 pixels per draw and steps back when the tile check reports contact type 1, 2 or
		// 3.
		worldY += 2;
		 if (checkTileContact() == 1 || checkTileContact() == 2 || checkTileContact() == 3) {  //落地检测
	            worldY -= 2; //碰到则退回
	     }
		if (collidesWith(GameScreen.player)) {
			// During boss step 6 a touch by player kind 0 to 3 clamps worldX to 180..212, resets
			// the player state and shows a tip; bossStep then becomes 7, so this runs once and the
			// item is not collected here.
			if (GameScreen.bossStepOn) {
            	if(GameScreen.bossStep == 6){
            		if(GameScreen.player.kind == 0 || GameScreen.player.kind == 1 || GameScreen.player.kind == 3 || GameScreen.player.kind == 2){
 	                    if (GameScreen.player.worldX < 180) {
 	                        GameScreen.player.worldX = 180;
 	                    }
 	                    else if (GameScreen.player.worldX > 212) {
 	                        GameScreen.player.worldX = 212;
 	                    }
 	                    GameScreen.player.setState((byte)0);//设置玩家状态
 	                    GameScreen.showTip((byte)1, (byte)11, null);
 	                    GameScreen.bossStep++; //进入下一步
            		}
                }
            }
			// Only player kinds 62 and 63 collect items; with a full bag and no stack to join, the
			// item stays on the ground.
			if(GameScreen.player.kind == 62 || GameScreen.player.kind == 63) {
				//背包已满且没有可叠加的位置
				if(!canStackInBag() && GameScreen.inventory.items.size() >= GameScreen.inventory.capacity){
	   				if(!GameScreen.fullScreen){
	   					GameScreen.showTip((byte)0, (byte)1,null); //提示背包已满
	           		}
	   			}else{
	   				GameScreen.showTip((byte)0, (byte)20, "获得:"+ GameScreen.inventory.itemNames[itemType]); //提示获得的物品
		            GameScreen.inventory.addItem(itemType, 1); //加入背包
		            GameScreen.pickups.removeElement(this);
				}
			}
		}
	}
	
	//背包中是否已有可容纳该物品的同类物品
	private boolean canStackInBag() {
	       	    // Items below 6 stack onto any entry with the same id, item 10 onto an entry of 10
	       	    // holding fewer than 5, and item 11 onto an entry of 11 holding fewer than 10;
	       	    // other items never stack.
	       	    for (int i = 0; i < GameScreen.inventory.items.size(); i++) {
	                byte id = ((Inventory.Item)GameScreen.inventory.items.elementAt(i)).id;
	                byte count = ((Inventory.Item)GameScreen.inventory.items.elementAt(i)).count;
	                if (itemType < 6) {
	                    if (itemType == id) {
	                    	return true;
	                    }
	                }
	                else if (itemType == 10) {
	                	if (id == 10 && count < 5) { //最多5个
	                    	return true;
	                    }
	                }
	                else if (itemType == 11 && count < 10 && id == 11) { //最多10个
	                	return true;
	                }
	               
	            }
	    return false;
	}

}
