import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import engine.core.res.SpriteSheet;

public class Bullet extends Sprite {	
	
	// position in fixed point with 10 fractional bits
	public int fixedX;
	public int fixedY;
	
	public int angle;
	public int angleIndex;
	
	public int speed;
	public int kind2;
	public int damage;
	
	byte frame;
	boolean dead;
	
	public Bullet(int x, int y, int speed, int kind, int angle, int offsetX, int offsetY, int damage, int flip, int animIndex){
		int direction = -1;
		if(flip == 0)
			direction = 1;
		int startX = (x + direction * offsetX);
		int startY = (y + offsetY);
		this.fixedX = (startX << 10);
		this.fixedY = (startY << 10);
		this.speed = speed;
		this.kind2 = kind;
		this.angle = angle;
		this.damage = damage;
		this.flip = (byte)flip;
		this.animIndex = (byte)animIndex;
		this.angleIndex = computeAngleIndex(x);
			switch(kind2){
			case 1:{
				loadBounds(Game.player.bulletSheet, true, animIndex, 0);
				break;
				}
			default:{
				}
			}
		}
		 private void loadBounds(SpriteSheet sprite, boolean updateHitbox, int animation, int frame)
		 {
			 int[] attackBounds = new int[4];
			 int i = sprite.findFrame(animation, frame);
			 if (updateHitbox)
			 {
				 sprite.getFrameBounds(attackBounds, i, 2, this.flip);
				 this.attackLeft = attackBounds[0];
				 this.attackTop = attackBounds[1];
				 this.attackRight = attackBounds[2];
				 this.attackBottom = attackBounds[3];
				 this.attackWidth = (this.attackRight - this.attackLeft);
				 this.attackHeight = (this.attackBottom - this.attackTop);
			  }	
			  attackBounds = null;
		 }
			 
		 public boolean move(BulletManager bullMgr){
		 switch (kind2)
		 {
		 case 1:
		 {
		 	return moveAndHitEnemy(bullMgr);
		 }
		 case 2:
		 {
		 	return moveTowardPlayer(bullMgr);
		 }
		 case 3:
		 {			
			 int dir = angle;
			 int v = speed;			 
			 if (!dead)
			 {				
				 if (frame < 3)
				 {
					 v = 0;
				 }
				 else
				 {
					 dir = angleIndex;
				 }
			 }
			return moveWithAngle(bullMgr, dir, v);
		 }
		 case 4:
		 {
		 	return moveTowardPlayer(bullMgr);
		 }
		 case 5:
		 {
		 	return moveTowardPlayer(bullMgr);
		 }
		 case 6:
		 {
		 	return moveTowardPlayer(bullMgr);
		 }
		 case 7:
		 {
		 	return moveTowardPlayer(bullMgr);
		 }
		 default:
		 {
		 	return moveTowardPlayer(bullMgr);
		 }
		}
	}
		 
		 public void draw(Graphics graphics, BulletManager bullMgr){
			 int posX = (int)fixedX >> 10;
			 int posY = (int)fixedY >> 10;
			 posX = (posX - Game.level.getCameraX());
			 posY = (posY - Game.level.getCameraY());
			 if (kind2 == 1){
			 		if (!dead){			 		
			 			Game.player.bulletSheet.drawFrame(posX, posY, animIndex, 0, flip, graphics);
			 		}
			 		else if (frame < 3)
			 		{
			 			Game.player.bulletSheet.drawFrame(posX, posY, animIndex + 1, frame++, flip, graphics);
			 		}
			 }
			 else {
			 	Sprite tmpSprite = null;
				Enumeration dEnum = Game.sprites.elements();
				while(dEnum.hasMoreElements()){
					tmpSprite = (Monster)dEnum.nextElement();
						switch(kind2){
						case 2:{
							loadBounds(tmpSprite.sheet, true, animIndex, 0);
							if (!dead){
								tmpSprite.sheet.drawFrame(posX, posY, animIndex, (++frame) % 3, flip, graphics);
							}
							else if (frame < 3)
								tmpSprite.sheet.drawFrame(posX, posY, animIndex + 1, frame++, flip, graphics);
							break;
							}
						case 3:{
							loadBounds(tmpSprite.sheet, true, animIndex + 1, frame);
							if (!dead)
							{
								if (frame < 3)
									tmpSprite.sheet.drawFrame(posX, posY, animIndex, frame, flip, graphics);
								else
								tmpSprite.sheet.drawFrame(posX, posY, animIndex + 1, frame % 2, flip, graphics);
							}
							else if (frame < 3)
								tmpSprite.sheet.drawFrame(posX, posY, animIndex + 2, frame, flip, graphics);
							frame++;
							break;
							}
						case 4:{
							loadBounds(tmpSprite.sheet, true, animIndex, frame);
							if (!dead) {
								tmpSprite.sheet.drawFrame(posX, posY, animIndex, frame % 6, flip, graphics);
								}
							frame++;
							if (frame >= 6)
								dead = true;
							break;
							}
						case 5:{
							frame++;
							loadBounds(tmpSprite.sheet, true, animIndex, frame % 3);
							if (!dead) {
								tmpSprite.sheet.drawFrame(posX, posY, animIndex, frame % 3, flip, graphics);
							}
							else
							{
								if (frame < 2)
								{
								spawnEffect(posX + Game.level.getCameraX(), posY + Game.level.getCameraY(), flip, (byte) 0);
								}
								
								}							
							break;
							}
					}
					}
			 dEnum = null;
			 }
		 }
		public static int computeAngleIndex(int startX){
			if (Game.player.posX < startX)
			{
				if (startX - Game.player.posX <= 10)
				{
					return 19;
				}
				else if (startX - Game.player.posX <= 10 + 2 * 20)
				{
					return 20;
				}
				else if (startX - Game.player.posX <= 10 + 3 * 20)
				{
					return 21;
				}
				else if (startX - Game.player.posX <= 10 + 4 * 20)
				{
					return 22;
				}
				else if (startX - Game.player.posX <= 10 + 5 * 20)
				{
					return 23;
				}
				else if (startX - Game.player.posX <= 10 + 6 * 20)
				{
					return 24;
				}
				else if (startX - Game.player.posX <= 10 + 7 * 20)
				{
					return 25;
				}
				else
				{
					return 26;
				}
			}
			else
					{
				if (Game.player.posX - startX <= 10)
				{
					return 17;
				}
				else if (Game.player.posX - startX <= 10 + 20)
				{
					return 16;
				}
				else if (Game.player.posX - startX <= 10 + 2 * 20)
				{
					return 15;
				}
				else if (Game.player.posX - startX <= 10 + 3 * 20)
				{
					return 14;
				}
				else if (Game.player.posX - startX <= 10 + 4 * 20)
				{
					return 13;
				}
				else if (Game.player.posX - startX <= 10 + 5 * 20)
				{
					return 12;
				}
				else if (Game.player.posX - startX <= 10 + 6 * 20)
				{
					return 11;
				}
				else
				{
					return 10;
				}
			}
		}

		public boolean moveTowardPlayer(BulletManager bullMgr){
			if(!dead){
				this.fixedX = this.fixedX + (this.speed * bullMgr.directions[angle][0]);
				this.fixedY = this.fixedY + (this.speed * bullMgr.directions[angle][1]);
				if((Game.player.hitRight != 0 | Game.player.hitBottom != 0 | Game.player.hitLeft != 0 | Game.player.hitTop != 0) & hitsPlayer(Game.player)){
					boolean damageMade = Game.player.takeDamage((short) damage);
					if (damageMade == true){
						if (this.flip == 0)
							Game.player.setFacingLeft(true);
						else
							Game.player.setFacingLeft(false);
						Game.player.recordHit();
						return true;
						}
					}
				}
			return false;			
		}
							
		public boolean moveWithAngle(BulletManager bullMgr, int angle2, int speed2){
			if(!dead){
				this.fixedX = this.fixedX + (speed2 * bullMgr.directions[angle2][0]);
				this.fixedY = this.fixedY + (speed2 * bullMgr.directions[angle2][1]);
						if ((Game.player.hitRight != 0 | Game.player.hitBottom != 0 | Game.player.hitLeft != 0 | Game.player.hitTop != 0) & hitsPlayer(Game.player)){
							boolean damageMade = Game.player.takeDamage((short) damage);
								if (damageMade){
									if (this.flip == 0)
										Game.player.setFacingLeft(true);
									else
										Game.player.setFacingLeft(false);
									Game.player.recordHit();
									return true;
								}								
						}
				}
			return false;			
		}	
		
		public boolean moveAndHitEnemy(BulletManager bulletMgr){
			if(!dead){
				this.fixedX = fixedX + (this.speed * bulletMgr.directions[angle][0]);
				this.fixedY = fixedY + (this.speed * bulletMgr.directions[angle][1]);
				Monster currentSprite = null;
				Enumeration sEnum = Game.sprites.elements();
				while(sEnum.hasMoreElements()){
				currentSprite = (Monster)sEnum.nextElement();
				GameHelper.logIntQuad(attackLeft, attackTop, attackWidth, attackHeight);
							if ((currentSprite.hitRight != 0 |
								currentSprite.hitBottom != 0 |
								currentSprite.hitLeft != 0 |
								currentSprite.hitTop != 0) & hitsEnemy(currentSprite)){
								currentSprite.isDead();
								switch (currentSprite.state)
								{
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
									{
										short playerDamage = computeHit((short) (2 * ((Sprite) Game.player).attackPower), currentSprite.attackStrength, 0);
										if (playerDamage < 1) playerDamage = 1;
										currentSprite.wasHit = true;
										currentSprite.health -= (int) playerDamage;										
										if (currentSprite.health <= 0)
										{
										((Sprite) Game.player).ticks += currentSprite.getMaxSpeed();
										Game.player.zero += currentSprite.zero;
										Game.player.refreshHud();
										currentSprite.update();
										}
										break;
									}
								default:
									{
										break;
									}
								}
									return true;								
							}
				}
			sEnum = null;
			}
			return false;
		}
		
		boolean hitsEnemy(Monster monsterSprite)
		{
			if (overlaps((fixedX >> 10) + attackLeft,
				(fixedY >> 10) + attackTop,
				(fixedX >> 10) + attackRight,
				(fixedY >> 10) + attackBottom,
				monsterSprite.posX + monsterSprite.hitLeft,
				monsterSprite.posY + monsterSprite.hitTop,
				monsterSprite.posX + monsterSprite.hitRight,
				monsterSprite.posY + monsterSprite.hitBottom))
			{
				return true;
			}
			return false;			
		}
		
		boolean hitsPlayer(Player2 playerSprite)		{
			if (overlaps((fixedX >> 10) + attackLeft,
				(fixedY >> 10) + attackTop,
				(fixedX >> 10) + attackRight,
				(fixedY >> 10) + attackBottom,
				playerSprite.posX + playerSprite.hitLeft,
				playerSprite.posY + playerSprite.hitTop,
				playerSprite.posX + playerSprite.hitRight,
				playerSprite.posY + playerSprite.hitBottom))
			{
				return true;
			}
			return false;
		}
		
		protected void update()
		  {
		  }

		  protected boolean reset()
		  {
		    return false;
		  }
}
