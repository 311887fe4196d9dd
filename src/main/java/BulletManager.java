/*
 * Owns the shared list of live bullets and the 36-entry direction table they move by. addBullet
 * appends to the static bullets vector. updateBullets moves each bullet, kills those that hit or
 * stray out of bounds, and removes dead ones whose frame has reached 3. drawBullets renders the
 * bullets and advances their frame counters, so both calls are needed for death animations to end.
 * directionIndex turns a pair of positions into a direction index, which turnBullet uses to steer
 * kind 3 bullets by at most two steps per call.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import engine.core.res.ResourceLoader;
import engine.core.res.SpriteSheet;

public class BulletManager {	
	/**
	 * Unit vectors scaled by 1024, indexed 0 to 35; Bullet multiplies them by speed and adds the
	 * result to its fixed-point position.
	 */
	public int directions[][];
	ResourceLoader owner;
	SpriteSheet sprite;	
	/**
	 * Values for the eight in-between directions of one quadrant; initDirections swaps and negates
	 * them for the other quadrants.
	 */
	public final short[] cosTable = {160, 333, 496, 644, 773, 878, 956, 1005};
	public final short[] sinTable = {1005, 956, 878, 773, 644, 496, 333, 160};
	/**
	 * Compared in directionIndex against the across/along ratio times 1024; the nearest value
	 * picks the step within a quadrant.
	 */
	public final int[] angleThresholds = { 181, 373, 591, 859, 1220, 1774, 2813, 5807 };
	/**
	 * Static, so every manager and bullet shares one list of Bullet objects.
	 */
	static Vector bullets = null;
		
	public BulletManager(){
		initDirections();
		}
	
	// builds 36 unit vectors (scaled by 1024), index 0 pointing up, clockwise in 10 degree steps
	private void initDirections(){
		// pos always equals id. Indices 0, 9, 18 and 27 are the axes, and the others read the
		// tables by their offset within the quadrant: id 1 gives (160, -1005), and id 10 swaps the
		// tables to give (1005, 160).
		short pos = 0;
		// Replaces the shared list, so constructing another manager discards existing bullets.
		bullets = new Vector();
		directions = new int[36][2];
		for (short id = 0; id < 36; id++){
			if (pos == 0){
				directions[id][0] = 0;
				directions[id][1] = -1024;
			}
			else if (pos == 9){
				directions[id][0] = 1024;
				directions[id][1] = 0;
			}
			else if (pos == 18){
				directions[id][0] = 0;
				directions[id][1] = 1024;
			}
			else if(pos == 27){
				directions[id][0] = -1024;
				directions[id][1] = 0;
			}
			else if (pos < 9){
				directions[id][0] = cosTable[pos-1];
				directions[id][1] = -sinTable[pos-1];
			}
			else if ((pos < 18) &(pos > 9)){
				directions[id][0] = sinTable[pos-1-(9)];
				directions[id][1] = cosTable[pos-1-(9)];
			}
			else if ((pos < 27) &(pos > 18)){
				directions[id][0] = -cosTable[pos-1-(18)];
				directions[id][1] = sinTable[pos-1-(18)];
			}
			else if ((pos < 36) &(pos > 27)){
				directions[id][0] = -sinTable[pos-1-(27)];
				directions[id][1] = -cosTable[pos-1-(27)];
			}
			pos +=1;
		}
	}
		
	public void updateBullets(int[][] pathArray){
		for (int i = 0; i < bullets.size(); i++){
			// && binds tighter than ||. A bullet is kept if it is inside the 20-pixel map margins,
			// move reports no hit and it is within screenWidth + 20 pixels of the player
			// horizontally; it is also kept if it is already dead or of kind 4. move runs only
			// after the margin tests pass, and a kind 4 bullet that hits keeps flying.
			if ( (((Bullet)bullets.elementAt(i)).fixedX >> 10) > 20 && (((Bullet)bullets.elementAt(i)).fixedX >> 10) <= (GameScreen.scene.getMapWidth() - 20) && !((Bullet)bullets.elementAt(i)).move(this) && Math.abs((((Bullet)bullets.elementAt(i)).fixedX >> 10) - GameScreen.player.worldX) <= GameScreen.screenWidth + 20 || ((Bullet)bullets.elementAt(i)).dead || ((Bullet)bullets.elementAt(i)).bulletKind == 4 )
			{
				// bullet stays as it is
			}
			else
			{
				((Bullet)bullets.elementAt(i)).dead = true;
				((Bullet)bullets.elementAt(i)).frame = 0;
			}
			// Killing resets frame to 0 so the death animation starts from its first frame;
			// removal waits until draw has advanced frame to 3.
			if ((((Bullet)bullets.elementAt(i)).dead)  && (((Bullet)bullets.elementAt(i)).frame >= 3))
			{
				bullets.removeElementAt(i);
				// Stepping back keeps the loop from skipping the element that shifts into this
				// slot.
				i--;
			}
		}
	}
		
	/**
	 * Steers only kind 3 bullets, toward the first point of a non-empty pathArray given in pixels.
	 */
	public void turnBullet(int index, int[][] pathArray){
		int angleDifference = 0;
		if ((((Bullet)bullets.elementAt(index)).bulletKind == 3) && (pathArray.length > 0))
		{
			int valueX = pathArray[0][0];
			int valueY = pathArray[0][1];
			angleDifference = directionIndex(((Bullet)bullets.elementAt(index)).fixedX, ((Bullet)bullets.elementAt(index)).fixedY, valueX, valueY);
			// (gap + 54) % 36 - 18 gives a signed turn that is clamped to 2 steps. For example,
			// angle 34 toward target 2 has a gap of -32, takes this branch, gives 22 - 18 = 4,
			// which clamps to 2, and (34 + 2 + 36) % 36 = 0.
			if ((((Bullet)bullets.elementAt(index)).angle <= 18 && (angleDifference - ((Bullet)bullets.elementAt(index)).angle) < 18) || (((Bullet)bullets.elementAt(index)).angle > 18 && (angleDifference - ((Bullet)bullets.elementAt(index)).angle >= 0 || angleDifference - ((Bullet)bullets.elementAt(index)).angle <= -18)))
			{
				((Bullet)bullets.elementAt(index)).angle = (((Bullet)bullets.elementAt(index)).angle + Math.max(-2, Math.min(2, (angleDifference - ((Bullet)bullets.elementAt(index)).angle + 54) % 36 - 18)) + 36) % 36;
				if (((Bullet)bullets.elementAt(index)).angle < 0)
					((Bullet)bullets.elementAt(index)).angle += 36;
			}
			else
			{
				((Bullet)bullets.elementAt(index)).angle = ((Bullet)bullets.elementAt(index)).angle - (((angleDifference - ((Bullet)bullets.elementAt(index)).angle <= 2) && (angleDifference - ((Bullet)bullets.elementAt(index)).angle >= 0)) ? Math.abs(angleDifference - ((Bullet)bullets.elementAt(index)).angle) : (2));
				// The other branch turns back by the gap when it is 0 to 2 and by 2 otherwise,
				// wrapping below 0; angle 1 toward target 20 gives -1, then 35.
				if (((Bullet)bullets.elementAt(index)).angle < 0)
					((Bullet)bullets.elementAt(index)).angle += 36;
			}
		}
	}
	
	
	/**
	 * Drawing also advances each bullet's frame counter, which updateBullets needs in order to
	 * remove dead bullets.
	 */
	public void drawBullets(Graphics gfx){		
		Enumeration bEnumer = bullets.elements();
		while(bEnumer.hasMoreElements()){
            ((Bullet)bEnumer.nextElement()).draw(gfx, this);
        }
		
	}	
		
	/**
	 * The origin is in fixed point and the target in pixels. The result is 0, 9, 18 or 27 on an
	 * axis, and 0 when the points coincide; otherwise it is the quadrant's base plus the step
	 * whose threshold lies nearest the ratio.
	 */
	public int directionIndex(int fromX, int fromY, int toX, int toY){
		fromX = fromX >> 10;
		fromY = fromY >> 10;
		short counter = 1;
		int value = 0;
		int threshold = 0;
		int result = 0;
		if (fromX == toX)
		{
			if (fromY < toY)
			{				
				return 18;
			}
			else
			{				
				return 0;
			}
		}
		else if (fromY == toY)
		{
			if (fromX < toX)
			{				
				return 9;
			}
			else
			{				
				return 27;
			}
		}
		else if ((fromX < toX) && (fromY > toY))			
		{
		
			value = (toX - fromX)*1024/(fromY - toY);
			threshold = value;
			// The starting best distance is the ratio itself, so a ratio nearer 0 than every
			// threshold leaves the step at 0. For example, 10 right and 10 up gives 1024, whose
			// nearest threshold is 859 (distance 165), so the result is 4.
			while (counter < 9)
			{
				if (threshold > (value < angleThresholds[counter -1] ? (angleThresholds[counter-1] - value) : (value - angleThresholds[counter - 1])))
				{
					threshold = (value < angleThresholds[counter -1] ? (angleThresholds[counter-1] - value) : (value - angleThresholds[counter - 1]));
					result = counter;
				}
				counter++;
			}			
		}
		else if ((fromX < toX) & (fromY < toY))
		{			
			// The down-right quadrant divides down by right so its steps count clockwise from
			// index 9.
			value = (toY - fromY)*1024/(toX - fromX);
			threshold = value;
			while (counter < 9)
			{				
				if (threshold > (value < angleThresholds[counter -1] ? (angleThresholds[counter-1] - value) : (value - angleThresholds[counter - 1])))
				{					
					threshold = (value < angleThresholds[counter -1] ? (angleThresholds[counter-1] - value) : (value - angleThresholds[counter - 1]));
					result = counter;
				}
				counter++;
			}
			result += 9;
		}
		else if ((fromX > toX) & (fromY < toY))
		{
			
			value = (fromX-toX)*1024/(toY - fromY);
			threshold = value;
			while (counter < 9)
			{
				if (threshold > (value < angleThresholds[counter -1] ? (angleThresholds[counter-1] - value) : (value - angleThresholds[counter - 1])))
				{
					threshold = (value < angleThresholds[counter -1] ? (angleThresholds[counter-1] - value) : (value - angleThresholds[counter - 1]));
					result = counter;
				}
				counter++;
			}
			result += 18;
		}
		else if ((fromX > toX) & (fromY > toY))
		{
			
			value = (fromY - toY)*1024/(fromX-toX);
			threshold = value;
			while (counter < 9)
			{
				if (threshold > (value < angleThresholds[counter -1] ? (angleThresholds[counter-1] - value) : (value - angleThresholds[counter - 1])))
				{
					threshold = (value < angleThresholds[counter -1] ? (angleThresholds[counter-1] - value) : (value - angleThresholds[counter - 1]));
					result = counter;
				}
				counter++;
			}
			result += 27;
		}		
		return result;
	}
	/**
	 * Point test against a rectangle given by its centre and full size, edges inclusive; centre
	 * 100 and width 21 halve to 10, accepting 90 to 110.
	 */
	private boolean overlaps(int px, int py, int centerX, int centerY, int width, int height)
	{
		 if ((px >= centerX - (width >> 1)) && (px <= centerX + (width >> 1)) && (py >= centerY - (height >> 1)) && (py <= centerY + (height >> 1)))
		    {
		      return true;
		    }
		    return false;
	}

	/**
	 * Uses the same rectangles as Bullet.hitsPlayer, but through rectOverlap.
	 */
	boolean collidesWith(Hero playerSprite, Bullet badSprite)
	{
		if (rectOverlap((badSprite.fixedX >> 10) + badSprite.hitLeft,
			(badSprite.fixedY >> 10) + badSprite.hitTop,
			(badSprite.fixedX >> 10) + badSprite.hitRight,
			(badSprite.fixedY >> 10) + badSprite.hitBottom,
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
	 * Comparisons are strict, so rectangles that only share an edge, such as right1 50 and left2
	 * 50, do not overlap.
	 */
	protected boolean rectOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2)
	{
		if ((left2 < right1) && (top2 < bottom1) && (right2 > left1) && (bottom2 > top1))
		{
			return true;
		}
		return false;
	}
	
    /**
     * aRect holds centre x, centre y, width and height; only the bullet's pixel position is
     * tested, not its hitbox.
     */
    public boolean inRect(Bullet UNMRSprite, int[] aRect)
    {
    	return overlaps(UNMRSprite.fixedX >> 10, UNMRSprite.fixedY >> 10, aRect[0], aRect[1], aRect[2], aRect[3]);
    }
    
    /**
     * The new bullet takes its owner from GameScreen.shooter at this moment.
     */
    public void addBullet(int x, int y, int speed, int kind, int angle, int offsetX, int offsetY, int damage, int flip, int animIndex){
              bullets.addElement(new Bullet(x, y, speed, kind, angle, offsetX, offsetY, damage, flip, animIndex));
    }
	
}
