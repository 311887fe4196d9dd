/*
 * Moves, draws and hit-tests a single projectile whose position is kept in fixed point with 10
 * fractional bits. BulletManager calls move on each update and draw on each frame. move advances
 * the position by speed times a unit vector from the manager's direction table and applies damage
 * on contact. draw renders the bullet and also advances the frame counter that drives kind 3's
 * wait, kind 4's lifetime and the death animations. The hitbox comes from the player's sheet at
 * construction for kind 1, and from the owner monster's sheet on every draw for kinds 2 to 5.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import engine.core.res.SpriteSheet;

public class Bullet extends Actor {	
	
	// position in fixed point with 10 fractional bits
	public int fixedX;
	public int fixedY;
	
	/**
	 * Index into BulletManager.directions (0 to 35) used for movement by every kind except a live
	 * kind 3 past its wait; turnBullet may rotate it.
	 */
	public int angle;
	/**
	 * Direction aimed toward the player when the bullet was created; only kind 3 moves along it.
	 */
	public int angleIndex;
	
	/**
	 * Pixels per update, because it multiplies a direction entry scaled by 1024: speed 3 along
	 * index 9 adds 3072 to fixedX, which is 3 pixels.
	 */
	public int speed;
	/**
	 * Selects movement in move and hitbox source and drawing in draw: kind 1 hurts monsters, and
	 * every other value hurts the player.
	 */
	public int bulletKind;
	public int damage;
	
	/**
	 * Animation counter advanced only in draw; the manager resets it to 0 when it kills the
	 * bullet, and removal waits until it reaches 3.
	 */
	byte frame;
	boolean dead;
	// the enemy that fired it, whose sheet draws it
	Monster owner = GameScreen.shooter;
	// 0, or 2 when mirrored
	byte flip;
	
	public Bullet(int x, int y, int speed, int kind, int angle, int offsetX, int offsetY, int damage, int flip, int animId){
		// offsetX is added when flip is 0 and subtracted otherwise, so a mirrored shot starts on
		// the other side of (x, y); for example x 100, offsetX 12, flip 2 gives startX 88.
		int direction = -1;
		if(flip == 0)
			direction = 1;
		int startX = (x + direction * offsetX);
		int startY = (y + offsetY);
		this.fixedX = (startX << 10);
		this.fixedY = (startY << 10);
		this.speed = speed;
		this.bulletKind = kind;
		this.angle = angle;
		this.damage = damage;
		this.flip = (byte)flip;
		this.animId = (byte)animId;
		// Aimed from the unshifted x, not from startX.
		this.angleIndex = computeAngleIndex(x);
			// Only kind 1 gets a hitbox here, from frame 0 of animId in the player's sheet; other
			// kinds keep their hit fields until draw loads them from the owner's sheet.
			switch(bulletKind){
			case 1:{
				loadBounds(GameScreen.player.frames, true, animId, 0);
				break;
				}
			default:{
				}
			}
		}
		 /**
		  * Copies box slot 2 of the given animation frame, mirrored by flip, into hit offsets
		  * relative to the bullet's pixel position, then derives width and height; with
		  * updateHitbox false nothing changes.
		  */
		 private void loadBounds(SpriteSheet sprite, boolean updateHitbox, int animation, int frame)
		 {
			 int[] attackBounds = new int[4];
			 int i = sprite.frameAt(animation, frame);
			 if (updateHitbox)
			 {
				 sprite.fillBox(attackBounds, i, 2, this.flip);
				 this.hitLeft = attackBounds[0];
				 this.hitTop = attackBounds[1];
				 this.hitRight = attackBounds[2];
				 this.hitBottom = attackBounds[3];
				 this.hitWidth = (this.hitRight - this.hitLeft);
				 this.hitHeight = (this.hitBottom - this.hitTop);
			  }	
			  attackBounds = null;
		 }
			 
		 public boolean move(BulletManager bullMgr){
		 // Returns true only when this call's contact did damage; the manager then kills the
		 // bullet.
		 switch (bulletKind)
		 {
		 case 1:
		 {
		 	return moveAndHitEnemy(bullMgr);
		 }
		 case 2:
		 {
		 	return moveAndHitHero(bullMgr);
		 }
		 case 3:
		 {			
			 // A live kind 3 holds still while its first three draws run and then flies along
			 // angleIndex; a dead one reaches moveWithAngle, which does nothing once dead.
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
		 	return moveAndHitHero(bullMgr);
		 }
		 case 5:
		 {
		 	return moveAndHitHero(bullMgr);
		 }
		 case 6:
		 {
		 	return moveAndHitHero(bullMgr);
		 }
		 case 7:
		 {
		 	return moveAndHitHero(bullMgr);
		 }
		 default:
		 {
		 	return moveAndHitHero(bullMgr);
		 }
		}
	}
		 
		 public void draw(Graphics graphics, BulletManager bullMgr){
			 // Pixel position relative to the camera; kind 5 adds the camera back to spawn its
			 // effect in world space.
			 int posX = fixedX >> 10;
			 int posY = fixedY >> 10;
			 posX = (posX - GameScreen.scene.getCameraX());
			 posY = (posY - GameScreen.scene.getCameraY());
			 // Kind 1 shows frame 0 of animId while alive; once dead it plays animId + 1 frames 0
			 // to 2, and this frame++ is what lets the manager remove it.
			 if (bulletKind == 1){
			 		if (!dead){			 		
			 			GameScreen.player.frames.drawFrame(posX, posY, animId, 0, flip, graphics);
			 		}
			 		else if (frame < 3)
			 		{
			 			GameScreen.player.frames.drawFrame(posX, posY, animId + 1, frame++, flip, graphics);
			 		}
			 }
			 else {
			 	Monster tmpSprite = null;
				Enumeration dEnum = GameScreen.sprites.elements();
				if (owner != null){
					tmpSprite = owner;
						switch(bulletKind){
						// The hitbox is refreshed on every draw. While alive, (++frame) % 3 cycles
						// frames 0 to 2; after death, animId + 1 plays frames 0 to 2.
						case 2:{
							loadBounds(tmpSprite.frames, true, animId, 0);
							if (!dead){
								tmpSprite.frames.drawFrame(posX, posY, animId, (++frame) % 3, flip, graphics);
							}
							else if (frame < 3)
								tmpSprite.frames.drawFrame(posX, posY, animId + 1, frame++, flip, graphics);
							break;
							}
						// The hitbox follows animId + 1 at the current frame. While alive, animId
						// shows for frames 0 to 2, the span in which move holds the bullet still,
						// and then animId + 1 alternates frames 0 and 1. When dead, animId + 2
						// plays.
						case 3:{
							loadBounds(tmpSprite.frames, true, animId + 1, frame);
							if (!dead)
							{
								if (frame < 3)
									tmpSprite.frames.drawFrame(posX, posY, animId, frame, flip, graphics);
								else
								tmpSprite.frames.drawFrame(posX, posY, animId + 1, frame % 2, flip, graphics);
							}
							else if (frame < 3)
								tmpSprite.frames.drawFrame(posX, posY, animId + 2, frame, flip, graphics);
							frame++;
							break;
							}
						// Kind 4 lives exactly six draws, showing frames 0 to 5, then marks itself
						// dead; with frame at 6, the next update removes it.
						case 4:{
							loadBounds(tmpSprite.frames, true, animId, frame);
							if (!dead) {
								tmpSprite.frames.drawFrame(posX, posY, animId, frame % 6, flip, graphics);
								}
							frame++;
							if (frame >= 6)
								dead = true;
							break;
							}
						// frame is bumped before use. After the manager's reset to 0, the first
						// dead draw sees 1, so exactly one effect spawns, and the third dead draw
						// brings frame to 3 for removal.
						case 5:{
							frame++;
							loadBounds(tmpSprite.frames, true, animId, frame % 3);
							if (!dead) {
								tmpSprite.frames.drawFrame(posX, posY, animId, frame % 3, flip, graphics);
							}
							else
							{
								if (frame < 2)
								{
								spawnEffectAt(posX + GameScreen.scene.getCameraX(), posY + GameScreen.scene.getCameraY(), flip, (byte) 0);
								}
								
								}							
							break;
							}
					}
					}
			 dEnum = null;
			 }
		 }
		/**
		 * Returns a near-downward index that leans toward the player: 19 to 26 when the player is
		 * left of startX, and 17 down to 10 when the player is at or right of it, one step per 20
		 * pixels beyond the first 10. For example, a player 25 pixels to the right gives 25 <= 30,
		 * so 16; at 200 pixels it gives 10.
		 */
		public static int computeAngleIndex(int startX){
			if (GameScreen.player.worldX < startX)
			{
				if (startX - GameScreen.player.worldX <= 10)
				{
					return 19;
				}
				else if (startX - GameScreen.player.worldX <= 10 + 20)
				{
					return 20;
				}
				else if (startX - GameScreen.player.worldX <= 10 + 2 * 20)
				{
					return 21;
				}
				else if (startX - GameScreen.player.worldX <= 10 + 3 * 20)
				{
					return 22;
				}
				else if (startX - GameScreen.player.worldX <= 10 + 4 * 20)
				{
					return 23;
				}
				else if (startX - GameScreen.player.worldX <= 10 + 5 * 20)
				{
					return 24;
				}
				else if (startX - GameScreen.player.worldX <= 10 + 6 * 20)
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
				if (GameScreen.player.worldX - startX <= 10)
				{
					return 17;
				}
				else if (GameScreen.player.worldX - startX <= 10 + 20)
				{
					return 16;
				}
				else if (GameScreen.player.worldX - startX <= 10 + 2 * 20)
				{
					return 15;
				}
				else if (GameScreen.player.worldX - startX <= 10 + 3 * 20)
				{
					return 14;
				}
				else if (GameScreen.player.worldX - startX <= 10 + 4 * 20)
				{
					return 13;
				}
				else if (GameScreen.player.worldX - startX <= 10 + 5 * 20)
				{
					return 12;
				}
				else if (GameScreen.player.worldX - startX <= 10 + 6 * 20)
				{
					return 11;
				}
				else
				{
					return 10;
				}
			}
		}

		/**
		 * Moves along angle and tests the player only when at least one edge of the player's box
		 * is non-zero, so a player with an all-zero box is never hit. When takeDamage reports
		 * damage, the player faces left for flip 0 and right otherwise, and is put on cooldown.
		 */
		public boolean moveAndHitHero(BulletManager bullMgr){
			if(!dead){
				this.fixedX = this.fixedX + (this.speed * bullMgr.directions[angle][0]);
				this.fixedY = this.fixedY + (this.speed * bullMgr.directions[angle][1]);
				if((GameScreen.player.boxRight != 0 | GameScreen.player.boxBottom != 0 | GameScreen.player.boxLeft != 0 | GameScreen.player.boxTop != 0) & hitsPlayer(GameScreen.player)){
					boolean damageMade = GameScreen.player.takeDamage((short) damage);
					if (damageMade == true){
						if (this.flip == 0)
							GameScreen.player.setFacingLeft(true);
						else
							GameScreen.player.setFacingLeft(false);
						GameScreen.player.startCooldown();
						return true;
						}
					}
				}
			return false;			
		}
							
		/**
		 * Same as moveAndHitHero but with direction and speed passed in, which lets kind 3 hold
		 * still or switch to angleIndex.
		 */
		public boolean moveWithAngle(BulletManager bullMgr, int angle2, int speed2){
			if(!dead){
				this.fixedX = this.fixedX + (speed2 * bullMgr.directions[angle2][0]);
				this.fixedY = this.fixedY + (speed2 * bullMgr.directions[angle2][1]);
						if ((GameScreen.player.boxRight != 0 | GameScreen.player.boxBottom != 0 | GameScreen.player.boxLeft != 0 | GameScreen.player.boxTop != 0) & hitsPlayer(GameScreen.player)){
							boolean damageMade = GameScreen.player.takeDamage((short) damage);
								if (damageMade){
									if (this.flip == 0)
										GameScreen.player.setFacingLeft(true);
									else
										GameScreen.player.setFacingLeft(false);
									GameScreen.player.startCooldown();
									return true;
								}								
						}
				}
			return false;			
		}	
		
		/**
		 * Tests monsters in GameScreen.sprites order and stops at the first overlap. It returns
		 * true even when that monster's state is outside 10 to 20 and so takes no damage.
		 */
		public boolean moveAndHitEnemy(BulletManager bulletMgr){
			if(!dead){
				this.fixedX = fixedX + (this.speed * bulletMgr.directions[angle][0]);
				this.fixedY = fixedY + (this.speed * bulletMgr.directions[angle][1]);
				Monster currentSprite = null;
				Enumeration sEnum = GameScreen.sprites.elements();
				while(sEnum.hasMoreElements()){
				currentSprite = (Monster)sEnum.nextElement();
				GameUtils.logFourInts(hitLeft, hitTop, hitWidth, hitHeight);
							if ((currentSprite.boxRight != 0 |
								currentSprite.boxBottom != 0 |
								currentSprite.boxLeft != 0 |
								currentSprite.boxTop != 0) & hitsEnemy(currentSprite)){
								currentSprite.takeHit();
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
										// The base is twice the player's power: power 5 passes 10,
										// along with the monster's armor. The result is raised to
										// at least 1.
										short playerDamage = rollDamage((short) (2 * GameScreen.player.power), currentSprite.armor, 0);
										if (playerDamage < 1) playerDamage = 1;
										currentSprite.invincible = true;
										currentSprite.hp -= playerDamage;										
										if (currentSprite.hp <= 0)
										{
										// Rewards are granted before die(), and checkLevelUp runs
										// after the XP is added, so it sees the new total.
										GameScreen.player.xp += currentSprite.getXpReward();
										GameScreen.player.gold += currentSprite.gold;
										GameScreen.player.checkLevelUp();
										currentSprite.die();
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
		
		/**
		 * Converts the bullet to pixels and passes both rectangles as left, top, right, bottom in
		 * world coordinates.
		 */
		boolean hitsEnemy(Monster monsterSprite)
		{
			if (rectOverlaps((fixedX >> 10) + hitLeft,
				(fixedY >> 10) + hitTop,
				(fixedX >> 10) + hitRight,
				(fixedY >> 10) + hitBottom,
				monsterSprite.worldX + monsterSprite.boxLeft,
				monsterSprite.worldY + monsterSprite.boxTop,
				monsterSprite.worldX + monsterSprite.boxRight,
				monsterSprite.worldY + monsterSprite.boxBottom))
			{
				return true;
			}
			return false;			
		}
		
		boolean hitsPlayer(Hero playerSprite)		{
			if (rectOverlaps((fixedX >> 10) + hitLeft,
				(fixedY >> 10) + hitTop,
				(fixedX >> 10) + hitRight,
				(fixedY >> 10) + hitBottom,
				playerSprite.worldX + playerSprite.boxLeft,
				playerSprite.worldY + playerSprite.boxTop,
				playerSprite.worldX + playerSprite.boxRight,
				playerSprite.worldY + playerSprite.boxBottom))
			{
				return true;
			}
			return false;
		}
		
		/**
		 * Empty: a bullet's lifetime is driven by the dead field and the manager.
		 */
		protected void die()
		  {
		  }

		  /**
		   * Always false, since dying is tracked through the dead field.
		   */
		  protected boolean isDying()
		  {
		    return false;
		  }
}
