import javax.microedition.lcdui.Graphics;

public class Pickup extends Sprite {

	private short itemType; //物品类型
	private short spriteBase; //绘图基地
	private short lifetime; //存在时间
	private short age; //显示年龄
	
	//怪物掉落的物品
	public Pickup(final short posX, final short posY, final short itemType) {
		this.spriteBase = 15;
		this.lifetime = 100;
		this.age = 0;
		setPosX(posX); //设置X坐标
		setPosY((short)(posY - 10)); //设置Y坐标
		this.itemType = itemType;
		this.age = 0;
	}

	boolean collidesWith(Player2 ll) {
		if(overlaps(super.screenX + super.hitLeft, super.screenY + super.hitTop, super.screenX + super.hitRight, super.screenY + super.hitBottom, ll.screenX + ll.hitLeft, ll.screenY + ll.hitTop, ll.screenX + ll.hitRight, ll.screenY + ll.hitBottom)) {
			return true;
		}
		return false;
	}
	
	@Override
	protected void update() {
		
	}

	@Override
	protected void updatePosition() {  //屏幕位置
		super.screenX = (short) (super.posX - Game.level.getScrollX());
        super.screenY = (short) (super.posY - Game.level.getScrollY());
	}

	@Override
	protected boolean reset() {
		return false;
	}
	
	/*
	 * 绘制掉落物
	 */
	@Override
	public void draw(Graphics graphics) {
        updatePosition();//屏幕位置
        updateBounds();//更新包的边界
        switch (itemType) {
        default:
        	checkTileBelow();
        	graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
			graphics.setColor(0);
			graphics.fillArc(screenX + Camera.cameraX - 8 + Camera.cameraX, landY + Camera.cameraY + 1, 16, 8, 0, 360);
			if (age > lifetime) { //超过存在时间则消失
	            if (Game.paused2) {
	            	if(Game.blockTimer == 6){ 
	            		Camera.cameraLocked = false; //解除相机锁定
		            	Game.blockTimer = 8;
	            	}
	            }
	            Game.sprites.removeElement(this);  //移除当前掉落物
	        }
	        else if (age > lifetime - 10) { //即将消失时闪烁显示
	            if (age % 2 == 0) {
	                Game.fontB.drawFrame(screenX + Camera.cameraX, screenY + Camera.cameraY, spriteBase + itemType, 0, 0, graphics);
	            }
	        }
	        else { //正常显示
	            Game.fontB.drawFrame(screenX + Camera.cameraX, screenY + Camera.cameraY, spriteBase + itemType, 0, 0, graphics);
	        }
	        stepBackAndForth();
	        age++; //显示年龄自增+1
            break;
        }
	}
	
	/*
     * 计算掉落物的碰撞矩形 updateBounds	
     */
        public void updateBounds() { //更新包的边界
            int[] array = new int[4];
            int frame = Game.fontB.getFrame(spriteBase + itemType, 0);
            Game.fontB.getFrameBounds(array, frame, 1, drawFlags);
            hitLeft = array[0]; //边界左边
            hitTop = array[1]; //边界上边
            hitRight = array[2]; //边界右边
            hitBottom = array[3]; //边界底边
            hitWidth = hitRight - hitLeft; //命中宽度
            hitHeight = hitBottom - hitTop; //命中高度
        }

	/*
	 * 下落，并处理与玩家的碰撞（拾取）
	 */
	public void stepBackAndForth() {
		posY += 2;
		 if (checkTileAction() == 1 || checkTileAction() == 2 || checkTileAction() == 3) {  //落地检测
	            posY -= 2; //碰到则退回
	     }
		if (collidesWith(Game.player)) {
			if (Game.paused2) {
            	if(Game.blockTimer == 6){
            		if(Game.player.kind == 0 || Game.player.kind == 1 || Game.player.kind == 3 || Game.player.kind == 2){
 	                    if (Game.player.posX < 180) {
 	                        Game.player.posX = 180;
 	                    }
 	                    else if (Game.player.posX > 212) {
 	                        Game.player.posX = 212;
 	                    }
 	                    Game.player.changeState((byte)0);//设置玩家状态
 	                    Game.showTip((byte)1, (byte)11, null);
 	                    Game.blockTimer++; //进入下一步
            		}
                }
            }
			if(Game.player.kind == 62 || Game.player.kind == 63) {
				//背包已满且没有可叠加的位置
				if(!hasItemInBag() && Game.inventory.items.size() >= Game.inventory.capacity){
	   				if(!Game.fullScreen){
	   					Game.showTip((byte)0, (byte)1,null); //提示背包已满
	           		}
	   			}else{
	   				Game.showTip((byte)0, (byte)20, "获得:"+ Game.inventory.itemNames[itemType]); //提示获得的物品
		            Game.inventory.addItem(itemType, 1); //加入背包
		            Game.sprites.removeElement(this);
				}
			}
		}
	}
	
	//背包中是否已有可容纳该物品的同类物品
	private boolean hasItemInBag() {
	       	    for (int i = 0; i < Game.inventory.items.size(); i++) {
	                byte id = Game.inventory.items.elementAt(i).id;
	                byte count = Game.inventory.items.elementAt(i).count;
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
