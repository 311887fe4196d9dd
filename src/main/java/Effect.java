/*
 * Runs one short-lived screen effect whose behaviour is chosen by state, with each draw call also
 * serving as its update. States 0 to 3 play an animation from the shared effect sheet, 4, 5 and 8
 * rise for a few ticks, 6 waits, 7 and 10 play monster or character animations, and 9 shows a
 * countdown that blocks input. Most of these paths end by setting STATE_REMOVE, and the following
 * draw removes the effect from Game.effects. The static sheet has to be loaded before states 0 to
 * 3 are drawn.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import engine.core.res.ResourceLoader;
import engine.core.res.SpriteSheet;

public class Effect
{

	
  int tag;
  
  static SpriteSheet sprite;
  
  /**
   * Counts down on each countdown draw; once it is at 5 or below, blinkCount advances, which makes
   * each countdown step last 11 draws.
   */
  byte blinkTimer = 11;
  
  /**
   * Number shown by the countdown, settable through setParam key 9; the default of 5 lasts 55
   * draws.
   */
  byte count=5;
  
  byte blinkCount=0;
  
  /**
   * Entry of sprite.frames whose length ends drawFrames; it is 0 unless setFrame or pickFrame sets
   * it.
   */
  private byte frame;
  
  private byte animFrame;
  
  private byte layer;
  
  public byte state;
  
  int posX;
  
  int posY;
  
  int screenX;
  
  int screenY;
  
  short value;
  
  static final byte FRAMES_A = 0;
  static final byte FRAMES_B = 1;
  static final byte FRAMES_C = 2;
  static final byte FRAMES_D = 3;
  static final byte NUMBER_DRAW = 4;
  static final byte NUMBER_DRAW_ALT = 5;
  static final byte WAIT = 6;
  static final byte ANIMATE = 7;
  static final byte TIMER = 8;
  static final byte COUNTDOWN = 9;
  static final byte FIXED_ANIM = 10;
  static final byte STATE_13 = 13;
  static final byte STATE_REMOVE = 14;
  static final byte STATE_15 = 15;
  /**
   * Shared by tickTimer and drawWait.
   */
  private byte tick;
  static final byte FRAME_KIND_24 = 24;
  static final byte FRAME_KIND_21 = 21;
  static final byte FRAME_KIND_27 = 27;
  static final byte FRAME_KIND_43 = 43;
  static final byte FRAME_KIND_3 = 3;
  /**
   * Static, so the 6 assigned in drawNumber applies to every effect's timer.
   */
  static byte maxTicks = 6;
  static final byte FRAME_KIND_21B = 21;
  static final byte FRAME_KIND_2 = 2;
  static final byte FRAME_KIND_10 = 10;
  
  /**
   * The last argument becomes the starting state, not the frame field.
   */
  public Effect(int x, int y, byte layer, byte frame)
  {
    posX = x;
    posY = y;
    this.layer = layer;
    state = frame;
  }
  
  public void setFrame(byte frame)
  {
    this.frame = frame;
  }
  
  public static void clearSprite()
  {
    sprite = null;
  }
  
  public static void load(ResourceLoader r){
	  loadSprite(r);
  }
  
  /**
   * The resource must stay open while the sheet reads from it; the static sheet then serves all
   * effects until clearSprite.
   */
  public static void loadSprite(ResourceLoader loader)
  {
    loader.open("/effectAtt");
    sprite = new SpriteSheet(loader, 0);
    sprite.load(loader.readBytes(6));
    loader.close();
  }
  
  public void draw(Graphics graphics){
	 // Recomputed on every draw so the effect stays fixed in the world as the camera moves.
	 updateScreenPos();	 
	 switch(state){
	 case FRAMES_A:
	 case FRAMES_B:
	 case FRAMES_C:
	 case FRAMES_D:{
		 drawFrames( graphics);
		 break;
		 }
	 case NUMBER_DRAW:
	 case NUMBER_DRAW_ALT:{
		 drawNumber(graphics);
		 break;
		 }
	 case WAIT:{
		 drawWait(graphics);
		 break;
		 }
	 case ANIMATE:{
		 Monster currentSprite = null;
		   Enumeration sEnum = Game.sprites.elements();
		   while (sEnum.hasMoreElements())
		   {
		     currentSprite = (Monster)sEnum.nextElement();
		     // animFrame advances once per monster in state 1, so two such monsters advance it
		     // twice per draw; with none, nothing is drawn and the state stays the same.
		     if (currentSprite.state == 1)
		     {
		       currentSprite.sheet.drawFrame(screenX, screenY, 1, animFrame, layer, graphics);
		       animFrame = ((byte)(animFrame + 1));
		       if (animFrame >= currentSprite.sheet.frames[1].length)
		       {
		         state = (byte) STATE_REMOVE;
		         animFrame = 0;
		       }
		     }
		   }
		   currentSprite = null;
		 break;
		 }
	 case TIMER:{
		 drawTimer(graphics);
		 break;
		 }
	 case COUNTDOWN:{
		 drawCountdown(graphics);
		 break;
		 }
	 case FIXED_ANIM:{
		 int frameNo = 12;
		 Game.level.characterSheet.drawFrame(screenX, screenY, frameNo,
	             animFrame, 0, graphics);
		 animFrame = ((byte) (animFrame + 1));
		 if (animFrame >= Game.level.characterSheet.frames[frameNo].length)
		 {
		   state = (byte) STATE_REMOVE;
		   animFrame = 0;
		 }
		 break;
		 }
	 case STATE_REMOVE:{
		 // Removal happens on the draw after the state was set.
		 Game.effects.removeElement(this);
		 break;
		 }
		 default:{
		 break;
		 }
	 }
 }
  private void drawFrames(Graphics graphics){
	  // The animation number is the state itself, 0 to 3.
	  sprite.drawFrame(screenX, screenY, state, animFrame, layer, graphics);
	  animFrame++;
	  if (animFrame >= sprite.frames[frame].length){
	      state = STATE_REMOVE;
	      animFrame = 0;
    }
  }
  private void pickFrame(){
	  switch (state)
	  {
	  case FRAMES_A:
	  {
	    // Math.abs of nextInt() % 3 gives 0 to 2, so this picks 24 to 26 and FRAMES_B picks 21 to
	    // 23; STATE_15's % 1 is always 0, giving 43.
	    frame = (byte) (FRAME_KIND_24 + Math.abs(Monster.random.nextInt() % 3));
	    break;
	  }
	  case FRAMES_B:
	  {
	    frame = (byte) (FRAME_KIND_21B + Math.abs(Monster.random.nextInt() % 3));
	    break;
	  }
	  case FRAMES_C:
	  {
	    frame = (byte) FRAME_KIND_27;
	    break;
	  }
	  case STATE_15:
	  {
	    frame = (byte) (FRAME_KIND_43 + Math.abs(Monster.random.nextInt() % 1));
	    break;
	  }
	  }
  }

  private void tickTimer(){	 
	  tick = ((byte) (tick + 1));
	  // With maxTicks 6, calls 1 to 5 lift posY by 3 each, 15 pixels in all, and call 6 marks the
	  // effect for removal.
	  if (tick < maxTicks) {
		  posY -= 3;
	  } else if (tick >= maxTicks) {
	      tick = 0;
	      state = STATE_REMOVE;
	  }
	}

	private void drawTimer(Graphics g) {
	  tickTimer();
	}
	  private void drawNumber(Graphics g)
	  {
	    int j = 0;
	    int mult = 6;
	    maxTicks = ((byte) mult);
	    tickTimer();
	    byte count = 0;
	    short num = value;
	    // Counts the decimal digits of value, so 305 gives 3.
	    do
	    {
	      byte digit = (byte)(num % 10);      
	      count = ((byte) (count + 1));
	    } while ((num /= 10) != 0);
	    int kind = 0;
	    if (num < 10) {
	      kind = 1;
	    } else if (num < 100) {
	      kind = 2;
	    } else if (num < 1000) {
	      kind = 3;
	    } else if (num < 10000) {
	      kind = 5;
	    } else if (num < 100000) {
	      kind = 6;
	    }
	  }
  private void drawWait(Graphics g){
    int mult = 11;
    tick = ((byte) (tick + 1));
    // Ends after 11 draws.
    if (tick >= mult)
    {
      tick = 0;
      state = (byte) STATE_REMOVE;
    }
  }

  private void drawCountdown(Graphics g)
  {
    g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    g.setColor(0xFFFFFF);
    // Shows count as it stands before this call's update.
    g.drawString(count+"", Game.screenWidth / 2, Game.screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
    blinkTimer = ((byte) (blinkTimer -1));
    if (blinkTimer <= 5)
    {
      blinkCount = ((byte) (blinkCount + 1));
      if (blinkCount > 5)
      {
        blinkCount = 0;
        blinkTimer = 11;
        count= ((byte) (count -1));
      }
    }
    // Input stays disabled until count reaches 0; then Game.questStarted is cleared and input is
    // re-enabled.
    if (count == 0)
    {
      Game.questStarted = false;
      Game.setInputEnabled(true);
      state = (byte) STATE_REMOVE;
    }
    else
    {
      Game.setInputEnabled(false);
    }
  }
  
  private void updateScreenPos(){
	screenX = posX - Game.level.getCameraX();
    screenY = posY - Game.level.getCameraY();
  }
  
  public void setParam(byte key, short value)
  {
    // Keys 4 and 5 match the number states and key 9 matches COUNTDOWN; other keys are ignored.
    if ((key == 4) || (key == 5)) {
    	this.value = value;
    } else if (key == 9) {
    	count = (byte) value;
    }
  }
}
