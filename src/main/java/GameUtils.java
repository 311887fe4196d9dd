/*
 * Static helpers for a mobile (MIDP) game, covering save slots, MIDI playback, number and text
 * drawing, framed boxes and lists, a bar-wipe screen transition, random draws and console logging.
 * saveState and loadState turn the live GameScreen state into a fixed-order byte layout and back.
 * saveGame, loadGame, checkSavedGame and deleteGame keep that layout as record 1 of one record
 * store per slot. Sound goes through one current Player, and its volume, track and on/off flag are
 * saved with the game. drawTransition advances its shared step counter once per call until the
 * wipe ends.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import engine.core.res.SpriteSheet;

public class GameUtils {
  /**
   * Volume setting. playSound stays silent at 0 and otherwise sets the player level to 20 times
   * this, so the default 2 gives 40.
   */
  private static byte volume = (byte)2;
  
  /**
   * Track currently selected, or -1 for none. saveState and loadState carry it with the game.
   */
  public static byte currentSound = (byte)-1;
  
  private static String midFormat = "mid";
  
  /**
   * loadAllSounds compares this with midFormat, and playSound passes it to loadSound, which only
   * builds a player for "mid".
   */
  private static String soundFormat = midFormat;
  
  public static boolean soundEnabled = true;
  
  /**
   * Number of numbered MIDI resources loaded by loadAllSounds (0 to 8) and passes made by
   * stopAllSounds.
   */
  private static final byte soundSlotCount = 9;
  
  /**
   * Filled by loadAllSounds. playSound does not read it and builds its own player through
   * loadSound.
   */
  private static Player[] soundPlayers;
  
  /**
   * The one player created by loadSound, started by playSound and closed by stopSound.
   */
  private static Player currentPlayer = null;
  
  public static final boolean debugEnabled = false;
  
  /**
   * Each slot's record store is named with this prefix plus the slot number, so slot 2 uses
   * "save2".
   */
  private static String savePrefix = "save";
  
  /**
   * Alignment codes that drawAlignedText compares against.
   */
  public static byte alignLeft = 1, alignRight = 2, alignCenter = 3;
  
  public static Random random = new Random();
  
  /**
   * drawTransition draws only type 6. Any other value ends the transition on the next call.
   */
  public static int transitionType = 6;
  
  /**
   * When true, fillRectColor fills any color with a nonzero alpha byte through fillRect, without
   * blending.
   */
  private static boolean opaqueFill = false;
  
  /**
   * Wipe progress. drawTransition adds 2 per call until it reaches transitionSteps.
   */
  static int transitionStep = 0;

  /**
   * Writes the fields in a fixed order with no lengths for the skill and quest arrays, so
   * loadState must use the same array sizes. The player level is written first because
   * checkSavedGame reads only that byte. Errors are logged and swallowed, so the caller may store
   * partial output.
   */
  public static void saveState(DataOutputStream dos) {
    try {
      dos.writeByte(GameScreen.player.level);
      dos.writeShort(GameScreen.player.reservedJ);
      dos.writeShort(GameScreen.player.experience);
      for (int i = 0; i < GameScreen.player.skillType.length; i++) {
        dos.writeByte(GameScreen.player.skillType[i]);
      }
      for (int i = 0; i < GameScreen.player.skillValue.length; i++) {
        dos.writeByte(GameScreen.player.skillValue[i]);
      }
      dos.writeByte(GameScreen.scene.levelIndex);
      dos.writeShort(GameScreen.scene.cameraX);
      dos.writeShort(GameScreen.scene.cameraY);
      dos.writeBoolean(GameScreen.player.autoMode);
      dos.writeBoolean(GameScreen.player.fast);
      dos.writeShort(GameScreen.player.worldX);
      dos.writeShort(GameScreen.player.worldY);
      dos.writeShort(GameScreen.player.hp);
      dos.writeByte(GameScreen.player.state);
      dos.writeInt(GameScreen.player.xp);
      dos.writeInt(GameScreen.player.gold);
      dos.writeByte(GameScreen.player.lastStep);
      dos.writeByte(GameScreen.player.lastIndex);
      // The item count goes out as one byte, followed by an id and count byte per item. loadState
      // reads the count to size its pair array.
      dos.writeByte(GameScreen.inventory.items.size());
      for (int i = 0; i < GameScreen.inventory.items.size(); i++) {
        dos.writeByte(((Inventory.Item)GameScreen.inventory.items.elementAt(i)).id);
        dos.writeByte(((Inventory.Item)GameScreen.inventory.items.elementAt(i)).count);
      }
      dos.writeByte(GameScreen.inventory.capacity);
      for (int i = 0; i < GameScreen.questStates.length; i++) {
        dos.writeByte(GameScreen.questStates[i]);
      }
      dos.writeBoolean(GameScreen.shopOpen);
      dos.writeBoolean(GameScreen.loading);
      dos.writeBoolean(GameScreen.bossStepOn);
      dos.writeByte(GameScreen.bossStep);
      // Sound settings come last, so loading a slot also restores the volume, the selected track
      // and the on/off flag.
      dos.writeByte(volume);
      dos.writeByte(currentSound);
      dos.writeBoolean(soundEnabled);
    } catch (Exception e) {
      logMessage("saveGame_err" + e.getMessage());
    }
  }

  /**
   * Mirror of saveState, reading field by field in the same order. On any read error it logs,
   * stops and returns false, so fields before the failure keep the loaded values and later ones
   * keep their old values.
   */
  public static boolean loadState(DataInputStream dis) {
    try {
      GameScreen.player.level = dis.readByte();
      GameScreen.player.reservedJ = dis.readShort();
      GameScreen.player.experience = dis.readShort();
      for (int i = 0; i < GameScreen.player.skillType.length; i++) {
        GameScreen.player.skillType[i] = dis.readByte();
      }
      for (int i = 0; i < GameScreen.player.skillValue.length; i++) {
        GameScreen.player.skillValue[i] = dis.readByte();
      }
      // reset runs after the level, experience and skill arrays are read and before the position
      // and status fields. Every field assigned below replaces whatever reset leaves in it.
      GameScreen.player.reset();
      GameScreen.scene.levelIndex = dis.readByte();
      GameScreen.scene.cameraX = dis.readShort();
      GameScreen.scene.cameraY = dis.readShort();
      GameScreen.player.autoMode = dis.readBoolean();
      GameScreen.player.fast = dis.readBoolean();
      GameScreen.player.worldX = dis.readShort();
      GameScreen.player.worldY = dis.readShort();
      GameScreen.player.hp = dis.readShort();
      GameScreen.player.state = dis.readByte();
      GameScreen.player.xp = dis.readInt();
      GameScreen.player.gold = dis.readInt();
      GameScreen.player.lastStep = dis.readByte();
      GameScreen.player.lastIndex = dis.readByte();
      byte countPairs = dis.readByte();
      // Each row is five bytes wide, but only the id (column 0) and the count (column 1) are
      // filled before Inventory.load receives the rows.
      byte[][] pairs = new byte[countPairs][5];
      for (byte i = 0; i < countPairs; i++) {
        pairs[i][0] = dis.readByte();
        pairs[i][1] = dis.readByte();
      }
      GameScreen.inventory.load(pairs);
      GameScreen.inventory.capacity = dis.readByte();
      // Reads exactly questStates.length bytes, which matches the count saveState wrote when the
      // array has not changed size.
      for (int i = 0; i < GameScreen.questStates.length; i++) {
        GameScreen.questStates[i] = dis.readByte();
      }
      GameScreen.shopOpen = dis.readBoolean();
      GameScreen.loading = dis.readBoolean();
      GameScreen.bossStepOn = dis.readBoolean();
      GameScreen.bossStep = dis.readByte();
      volume = dis.readByte();
      currentSound = dis.readByte();
      soundEnabled = dis.readBoolean();
      return true;
    } catch (Exception e) {
      logMessage("loadGame_err" + e.getMessage());
      return false;
    }
  }
  /**
   * Records the level in slotLevels, serializes into memory and then writes the slot's store,
   * creating it if needed. On failure it prints the slot and tries to close the store. If opening
   * failed, rs is still null, and the resulting exception is caught by the empty inner handler.
   */
  public static void saveGame(byte slotIndex) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    RecordStore rs = null;
    try {
      GameScreen.slotLevels[slotIndex] = GameScreen.player.level;
      saveState(dos);
      byte[] data = baos.toByteArray();
      rs = RecordStore.openRecordStore(savePrefix + slotIndex, true);
      // Record IDs in a new record store start at 1, so the first addRecord creates record 1 and
      // later saves overwrite it in place.
      if (rs.getNumRecords() > 0) {
        rs.setRecord(1, data, 0, data.length);
      } else {
        rs.addRecord(data, 0, data.length);
      }
      rs.closeRecordStore();
      dos.close();
      baos.close();
    } catch (Exception e) {
      System.out.println("======save save.dat erorr ==========" + slotIndex);
      try {
        rs.closeRecordStore();
      } catch (Exception e2) {}
    }
  }
  /**
   * Opens the store without creating it, so a missing slot throws and returns false. An empty
   * store also returns false. Otherwise the result is loadState's, which may be false after a
   * partial load.
   */
  public static boolean loadGame(byte slotIndex) {
    InputStream inputStream = null;
    DataInputStream dis = null;
    try {
      RecordStore rs = RecordStore.openRecordStore(savePrefix + slotIndex, false);
      if (rs.getNumRecords() > 0) {
        inputStream = new ByteArrayInputStream(rs.getRecord(1));
        dis = new DataInputStream(inputStream);
        boolean loaded = loadState(dis);
        dis.close();
        inputStream.close();
        rs.closeRecordStore();
        return loaded;
      }
      rs.closeRecordStore();
      return false;
    } catch (Exception e) {
      System.out.println("==============laod save.dat eorr===========" + slotIndex);
      return false;
    }
  }
  /**
   * Reads only the first byte, the level written first by saveState, into slotLevels so a slot can
   * be shown without restoring the game. The finally block closes the store on every path and
   * ignores close errors.
   */
  public static boolean checkSavedGame(byte slotIndex) {
    RecordStore rs = null;
    InputStream inputStream = null;
    DataInputStream dis = null;
    try {
      rs = RecordStore.openRecordStore(savePrefix + slotIndex, false);
      if (rs != null && rs.getNumRecords() > 0) {
        inputStream = new ByteArrayInputStream(rs.getRecord(1));
        dis = new DataInputStream(inputStream);
        GameScreen.slotLevels[slotIndex] = dis.readByte();
        return true;
      }
    } catch (Exception e) {
      logMessage("=======CheckloadGame_err=" + slotIndex);
    } finally {
      try {
        rs.closeRecordStore();
      } catch (Exception e) {}
    }
    return false;
  }
  /**
   * Returns true when the slot's store was deleted, false when the delete failed.
   */
  public static boolean deleteGame(byte slotIndex) {
    try {
      // Removes the whole store, so the next saveGame for this slot recreates it and adds record 1
      // again.
      RecordStore.deleteRecordStore(savePrefix + slotIndex);
      return true;
    } catch (Exception e) {
      logMessage("DeletSaveGame_err=" + slotIndex);
      e.printStackTrace();
    }
    return false;
  }
  /**
   * Runs the garbage collector and then replaces currentPlayer with an unrealized player for
   * /sound/<id>.mid. For any other format it leaves currentPlayer unchanged. Creation errors are
   * printed, not thrown.
   */
  public static final void loadSound(int soundId, String format) {
    System.gc();
    try {
      if (format.equals("mid")) {
        // The content type is "audio/" + "mid" + "i", which gives "audio/midi".
        currentPlayer = Manager.createPlayer(Runtime.getRuntime().getClass().getResourceAsStream("/sound/" + soundId + ".mid"), "audio/" + format + "i");
      }
    } catch (Exception e) {
      System.out.println("loadSoundsID=" + soundId);
      e.printStackTrace();
    }
  }
  /**
   * Builds one player for each of the resources 0 to 8. An exception ends the loop, so later slots
   * stay null.
   */
  public static final void loadAllSounds() {
    System.gc();
    soundPlayers = new Player[soundSlotCount];
    InputStream is = null;
    try {
      for (int i = 0; i < soundSlotCount; i++) {
        if (soundFormat.equals(midFormat)) {
          is = Runtime.getRuntime().getClass().getResourceAsStream("/sound/" + i + ".mid");
          soundPlayers[i] = Manager.createPlayer(is, "audio/midi");
        }
      }
      is.close();
      is = null;
    } catch (Exception e) {
      System.out.println("loadAllSounds=" + e.toString());
    }
  }
  /**
   * Closes the current player before anything else, then records the new track even when sound is
   * off or the volume is 0. Only when playing is allowed does it load a fresh player, realize and
   * prefetch it, and apply the volume and loop count before start.
   */
  public static final void playSound(byte soundNumber, boolean loop) {
    if (currentSound != -1) {
      stopSound(currentSound);
    }
    // Stored before the enabled check, so a muted game still saves which track should be playing.
    currentSound = soundNumber;
    if (soundEnabled && volume != 0) {
      try {
        loadSound(soundNumber, soundFormat);
        currentPlayer.realize();
        currentPlayer.prefetch();
        VolumeControl volumeControl = (VolumeControl)currentPlayer.getControl("VolumeControl");
        volumeControl.setLevel(20 * volume);
        if (loop) {
          // In the media API, a loop count of -1 repeats without end and 1 plays once.
          currentPlayer.setLoopCount(-1);
        } else {
          currentPlayer.setLoopCount(1);
        } 
        currentPlayer.start();
      } catch (Exception e) {
        System.out.println("playSound=" + soundNumber);
        e.printStackTrace();
      } 
    }
  }
  /**
   * soundNumber only appears in the error message. The call always acts on currentPlayer and then
   * nulls it, so repeated calls do nothing.
   */
  public static final void stopSound(int soundNumber) {
    try {
      if (currentPlayer != null) {
        currentPlayer.stop();
        currentPlayer.close();
        currentPlayer = null;
      } 
    } catch (Exception e) {
      System.out.println("stopSound=" + soundNumber);
      e.printStackTrace();
    } 
  }
  /**
   * Because stopSound ignores its argument, the first pass closes currentPlayer and the other
   * eight find it null.
   */
  public static final void stopAllSounds() {
    for (int i = 0; i < soundSlotCount; i++) {
      stopSound(i);
    }
  }
  /**
   * Draws the digits from least significant to most, moving one spacing to the left each time.
   * When rightAlign is false, startPos shifts the number so its leading digit sits at x, for values
   * of up to five digits. For example, 123 gives startPos 8, so the digits 3, 2 and 1 go at x+2s,
   * x+s and x. When rightAlign is true, the ones digit sits at x and the higher digits run to the
   * left. The do-while still draws one digit for 0.
   */
  public static void drawNumberSpaced(int x, int y, int spacing, int value, int frame, SpriteSheet digitRenderer, int firstAnim, int flip, boolean rightAlign, Graphics g) {
    int startPos = 10;
    if (!rightAlign) {
      if (value > 9999) {
        startPos = 6;
      } else if (value > 999) {
        startPos = 7;
      } else if (value > 99) {
        startPos = 8;
      } else if (value > 9) {
        startPos = 9;
      } 
    }
    int tempPos = 10;
    do {
      digitRenderer.drawFrame(x + (tempPos - startPos) * spacing, y, firstAnim + value % 10, frame, flip, g);
      tempPos--;
    } while ((value /= 10) != 0);
  }
  /**
   * Same placement as drawNumberSpaced. The frame goes in the renderer's fourth argument and the
   * flip argument is always 0.
   */
  public static void drawNumberPadded(int x, int y, int spacing, int value, int frame, SpriteSheet digitRenderer, int firstAnim, boolean rightAlign, Graphics g) {
    int startPos = 10;
    if (!rightAlign) {
      if (value > 9999) {
        startPos = 6;
      } else if (value > 999) {
        startPos = 7;
      } else if (value > 99) {
        startPos = 8;
      } else if (value > 9) {
        startPos = 9;
      } 
    }
    int tempPos = 10;
    do {
      digitRenderer.drawFrame(x + (tempPos - startPos) * spacing, y, firstAnim + value % 10, frame, 0, g);
      tempPos--;
    } while ((value /= 10) != 0);
  }
  /**
   * Uses the same placement rule as drawNumberSpaced, but draws each digit with drawTile, passing
   * only the tile index and 0.
   */
  public static void drawNumberCompact(int x, int y, int spacing, int value, SpriteSheet digitRenderer, int firstAnim, boolean rightAlign, Graphics g) {
    int startPos = 10;
    if (!rightAlign) {
      if (value > 9999) {
        startPos = 6;
      } else if (value > 999) {
        startPos = 7;
      } else if (value > 99) {
        startPos = 8;
      } else if (value > 9) {
        startPos = 9;
      } 
    }
    int tempPos = 10;
    do {
      digitRenderer.drawTile(x + (tempPos - startPos) * spacing, y, firstAnim + value % 10, 0, g);
      tempPos--;
    } while ((value /= 10) != 0);
  }
  /**
   * Lays characters out in fixed cells that are one CJK character wide minus 1, on lines of font
   * height plus 2. A line breaks when the next cell would pass baseX + maxWidth, or on '$' or '^',
   * and those two markers are not drawn. offsetX indents only the first line.
   */
  public static void drawWrappedText(int color, String text, short maxWidth, short startX, short startY, short offsetX, Graphics g, Font font) {
    char[] chars = text.toCharArray();
    byte charWidth = (byte)(font.charWidth('人') - 1);
    byte lineHeight = (byte)(font.getHeight() + 2);
    int colInLine = 0;
    byte lineCount = 0;
    short baseX = startX;
    g.setColor(color);
    startX = (short)(startX + offsetX);
    for (int i = 0; i < chars.length; i++) {
      // Example with a cell width of 11, startX 10, maxWidth 40 and no half-cell shifts: columns 1
      // to 3 end at 21, 32 and 43. Column 4 would reach 54, which is past 50, so the fourth
      // character starts a new line.
      if (++colInLine * charWidth + startX > baseX + maxWidth || chars[i] == '$' || chars[i] == '^') {
        startY = (short)(startY + lineHeight);
        startX = baseX;
        colInLine = 1;
        lineCount++;
        if (chars[i] == '$' || chars[i] == '^') {
          // Moving one cell left means the next character, at column 2, lands exactly at baseX.
          startX = (short)(startX - charWidth);
        } else {
          // The character that forced the wrap is drawn in column 1 of the new line, at baseX.
          if (startY > GameScreen.screenHeight || startY < 0)
            continue; 
          g.drawChar(chars[i], startX + charWidth * (colInLine - 1), startY, 0);
        } 
      } else {
        if (i > 0 && ((chars[i - 1] >= '0' && chars[i - 1] <= '9') || chars[i - 1] == '.' || (chars[i - 1] >= 'a' && chars[i - 1] <= 'z') || chars[i - 1] == '，' || chars[i - 1] == ':' || chars[i - 1] == '(' || chars[i - 1] == ')' || chars[i - 1] == '+' || chars[i - 1] == '-' || chars[i - 1] == '。')) {
          // Digits, lowercase letters and some punctuation pull the next character and the rest of
          // the line half a cell left. The shifts add up until the next break resets startX to
          // baseX.
          startX = (short)(startX - charWidth / 2);
        }
        // Characters above or below the screen are skipped but still advance the column, so the
        // lines that follow keep their layout.
        if (startY > GameScreen.screenHeight || startY < 0)
          continue; 
        g.drawChar(chars[i], startX + charWidth * (colInLine - 1), startY, 0);
      } 
    } 
  }
  /**
   * Leaves the clip set to the box. drawRect covers width+1 pixels, so the border ends on the
   * box's last column.
   */
  public static void drawLabelBox(int bgColor, int borderColor, int x, int y, int w, int h, String text, int textOffsetX, int textOffsetY, Graphics g) {
    g.setClip(x, y, w, h);
    g.setColor(bgColor);
    g.fillRect(x, y, w, h);
    g.setColor(borderColor);
    g.drawRect(x + 1, y + 1, w - 2, h - 2);
    g.drawString(text, x + textOffsetX, y + textOffsetY, 0);
  }
  /**
   * Three nested fills, each one pixel further in, followed by two shading lines along the inner
   * bottom and right edges. The clip is not changed.
   */
  public static void drawBevelButton(int x, int y, int w, int h, Graphics g) {
    g.setColor(7152725);
    g.fillRect(x, y, w, h);
    g.setColor(16777215);
    g.fillRect(x + 1, y + 1, w - 2, h - 2);
    g.setColor(16767915);
    g.fillRect(x + 2, y + 2, w - 4, h - 4);
    g.setColor(11955541);
    g.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
    g.drawLine(x + w - 2, y + 1, x + w - 2, y + h - 2);
  }
  /**
   * Three nested fills leave one-pixel outer and middle borders. The clip stays set to the
   * rectangle.
   */
  public static void fillFramedRect(int outerColor, int middleColor, int innerColor, int x, int y, int w, int h, Graphics g) {
    g.setClip(x, y, w, h);
    g.setColor(outerColor);
    g.fillRect(x, y, w, h);
    g.setColor(middleColor);
    g.fillRect(x + 1, y + 1, w - 2, h - 2);
    g.setColor(innerColor);
    g.fillRect(x + 2, y + 2, w - 4, h - 4);
  }
  /**
   * Sets the clip to the rectangle and leaves it there for later drawing.
   */
  public static void fillRectClipped(int color, int x, int y, int w, int h, Graphics g) {
    g.setClip(x, y, w, h);
    g.setColor(color);
    g.fillRect(x, y, w, h);
  }
  /**
   * Because drawRect covers width+1 pixels, w-3 keeps the outline one pixel inside every edge.
   */
  public static void drawOutlinedRect(int bgColor, int borderColor, int x, int y, int w, int h, Graphics g) {
    g.setClip(x, y, w, h);
    g.setColor(bgColor);
    g.fillRect(x, y, w, h);
    g.setColor(borderColor);
    g.drawRect(x + 1, y + 1, w - 3, h - 3);
  }
  /**
   * Centers a framed box on the screen. Mode 0 has no button row, mode 1 adds one centered label
   * and mode 2 adds labels at the left and right.
   */
  public static void drawMessageDialog(int textColor, String[] message, int mode, Graphics g, Font font) {
    int longestStringIndex = 0;
    for (int i = 0; i < message.length; i++) {
      // Picks the widest line by character count, not pixel width, and sizes the box from it plus
      // 16 pixels.
      if (message[longestStringIndex].length() < message[i].length()) {
        longestStringIndex = i;
      }
    }
    byte charWidth = (byte)font.charWidth('人');
    int extraRow = 0;
    if (mode > 0)
      extraRow = 1; 
    int maxRows = message.length + extraRow;
    int boxWidth = font.stringWidth(message[longestStringIndex]) + 6 + 10;
    int rowHeight = font.getHeight() + extraRow;
    int dialogX = GameScreen.screenWidth / 2 - boxWidth / 2;
    // Example: two lines in mode 1 with a 16-pixel font give maxRows 3 and rowHeight 17. The box
    // is then 57 pixels high and its top is 25 pixels above mid-screen.
    int dialogY = GameScreen.screenHeight / 2 - maxRows * rowHeight / 2;
    g.setClip(dialogX, dialogY, boxWidth, maxRows * rowHeight + 6);
    g.setColor(5195524);
    g.fillRect(dialogX, dialogY, boxWidth, maxRows * rowHeight + 6);
    g.setColor(16251781);
    g.fillRect(dialogX + 1, dialogY + 1, boxWidth - 2, maxRows * rowHeight + 6 - 2);
    g.setColor(12028929);
    g.fillRect(dialogX + 2, dialogY + 2, boxWidth - 4, maxRows * rowHeight + 6 - 4);
    for (int i = 0; i < message.length; i++) {
      drawWrappedText(textColor, message[i], (short)(boxWidth - 6), (short)(dialogX + 3), (short)(dialogY + 2 + i * rowHeight), (short)0, g, font);
    }
    if (mode == 1) {
      // Moving left one character width centers the two-character label.
      drawWrappedText(textColor, "确定", (short)(boxWidth - 6), (short)(dialogX + boxWidth / 2 - charWidth), (short)(dialogY + 7 + (maxRows - 1) * rowHeight), (short)0, g, font);
    }
    if (mode == 2) {
      drawWrappedText(textColor, "确定", (short)(boxWidth - 6), (short)(dialogX + 1), (short)(dialogY + 7 + (maxRows - 1) * rowHeight), (short)0, g, font);
      // The right label starts two character widths plus 4 pixels inside the right edge.
      drawWrappedText(textColor, "返回", (short)(boxWidth - 6), (short)(dialogX + boxWidth - 2 * charWidth - 4), (short)(dialogY + 7 + (maxRows - 1) * rowHeight), (short)0, g, font);
    }
  }
  /**
   * Draws a three-layer frame with white wrapped text inset by 3 pixels. Any nonzero mode adds two
   * labels in the bottom corners. The clip stays set to the box.
   */
  public static void drawDialogBox(int x, int y, int w, int h, int mode, String text, Graphics g, Font font) {
    g.setClip(x, y, w, h);
    g.setColor(0);
    g.fillRect(x, y, w, h);
    g.setColor(10916945);
    g.fillRect(x + 1, y + 1, w - 2, h - 2);
    g.setColor(9854020);
    g.fillRect(x + 2, y + 2, w - 4, h - 4);
    drawWrappedText(16777215, text, (short)(w - 4), (short)(x + 3), (short)(y + 3), (short)0, g, font);
    if (mode != 0) {
      g.drawString("确定", x + 4, y + h - 3 - font.getHeight(), 0);
      g.drawString("返回", x + w - font.stringWidth("返回") - 4, y + h - 3 - font.getHeight(), 0);
    } 
  }
  /**
   * A list centered on the screen, sized from the item with the most characters plus 12, and from
   * the row count times font height plus 6. A dark bar sized to the selected item's text sits
   * behind it. selectedIndex must index items. The clip is not changed.
   */
  public static void drawSelectableList(int selectedIndex, String[] items, Graphics g, Font font) {
    int longestStringIndex = 0;
    for (int i = 0; i < items.length; i++) {
      if (items[longestStringIndex].length() < items[i].length())
        longestStringIndex = i; 
    } 
    int rowHeight = font.getHeight();
    int listWidth = font.stringWidth(items[longestStringIndex]) + 12;
    int listHeight = items.length * rowHeight + 6;
    int listX = (GameScreen.screenWidth - listWidth) / 2;
    int listY = (GameScreen.screenHeight - listHeight) / 2;
    g.setColor(0);
    g.fillRect(listX, listY, listWidth, listHeight);
    g.setColor(16111261);
    g.fillRect(listX + 1, listY + 1, listWidth - 2, listHeight - 2);
    g.setColor(9854020);
    g.fillRect(listX + 2, listY + 2, listWidth - 4, listHeight - 4);
    if (rowHeight > 0) {
      g.setColor(0);
      // Rows are stacked around the vertical center. With 3 rows of 16 pixels, listHeight is 54,
      // so 27 minus 24 puts the first row 3 pixels below listY.
      g.fillRect(listX + listWidth / 2 - font.stringWidth(items[selectedIndex]) / 2 - 3, listY + listHeight / 2 - items.length * rowHeight / 2 + selectedIndex * rowHeight, font.stringWidth(items[selectedIndex]) + 6, rowHeight);
      for (int i = 0; i < items.length; i++) {
        g.setColor(16777215);
        // rowHeight here equals the font height, so the in-row centering term is 0.
        g.drawString(items[i], listX + listWidth / 2 - font.stringWidth(items[i]) / 2, listY + listHeight / 2 - items.length * rowHeight / 2 + rowHeight / 2 - font.getHeight() / 2 + i * rowHeight, 0);
      } 
    } 
  }
  /**
   * Same layout as drawSelectableList, but inside the caller's rectangle and with the caller's row
   * height. A row height of 0 or less draws only the background and border.
   */
  public static void drawListPanel(int x, int y, int w, int h, int rowHeight, int selectedIndex, String[] items, Graphics g, Font font) {
    g.setColor(15718294);
    g.fillRect(x, y, w, h);
    g.setColor(4794408);
    g.drawRect(x + 1, y + 1, w - 3, h - 3);
    if (rowHeight > 0) {
      g.setColor(8750212);
      g.fillRect(x + w / 2 - font.stringWidth(items[selectedIndex]) / 2 - 3, y + h / 2 - items.length * rowHeight / 2 + selectedIndex * rowHeight, font.stringWidth(items[selectedIndex]) + 6, rowHeight);
      for (int i = 0; i < items.length; i++) {
        g.setColor(0);
        g.drawString(items[i], x + w / 2 - font.stringWidth(items[i]) / 2, y + h / 2 - items.length * rowHeight / 2 + rowHeight / 2 - font.getHeight() / 2 + i * rowHeight, 0);
      } 
    } 
  }
  /**
   * A box 4 pixels larger than the text, whose bottom edge sits on the screen bottom. Right
   * alignment ends the box 4 pixels from the right edge. An unknown alignment code keeps x at 0.
   */
  public static void drawAlignedText(int bgColor, int borderColor, byte alignment, String text, Graphics g, Font font) {
    int boxWidth = GameScreen.screenWidth;
    int boxHeight = GameScreen.screenHeight;
    int stringWidth = font.stringWidth(text);
    byte stringHeight = (byte)font.getHeight();
    int x = 0;
    int y = boxHeight - stringHeight - 4;
    int boxStringWidth = stringWidth + 4;
    int boxStringHeight = stringHeight + 4;
    if (alignment == alignLeft) {
      x = 0;
    } else if (alignment == alignRight) {
      x = boxWidth - stringWidth - 8;
    } else if (alignment == alignCenter) {
      x = (boxWidth - stringWidth - 4) / 2;
    } 
    drawOutlinedRect(bgColor, borderColor, x, y, boxStringWidth, boxStringHeight, g);
    drawWrappedText(16777215, text, (short)(stringWidth + 4), (short)(x + 2), (short)(y + 2), (short)0, g, font);
  }
  /**
   * An arc as wide as the whole square turns the round rectangle into a circle outline.
   */
  public static void drawCircleOutline(int color, int cx, int cy, int radius, Graphics g) {
    g.setColor(color);
    g.drawRoundRect(cx - radius, cy - radius, 2 * radius, 2 * radius, 2 * radius, 2 * radius);
  }
  public static void fillCircle(int color, int cx, int cy, int radius, Graphics g) {
    g.setColor(color);
    g.fillArc(cx - radius, cy - radius, 2 * radius, 2 * radius, 0, 360);
  }
  /**
   * Offsets the image so the source point (srcX, srcY) lands at (x, y) and the clip shows only w
   * by h of it. The clip is then reset to the full screen.
   */
  public static void drawImageClipped(int x, int y, Image img, int srcX, int srcY, int w, int h, Graphics g) {
    g.setClip(x, y, w, h);
    g.drawImage(img, x - srcX, y - srcY, 0);
    g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
  }
  /**
   * Lines fall every 2 pixels starting at the edge. For example, h of 4 gives horizontal lines at
   * offsets 0, 2 and 4.
   */
  public static void drawGrid(int color, int x, int y, int w, int h, Graphics g) {
    g.setColor(color);
    for (int i = 0; i < h + 1; i += 2) {
      g.drawLine(x, y + i, x + w - 1, y + i);
    }
    for (int i = 0; i < w + 1; i += 2) {
      g.drawLine(x + i, y, x + i, y + h - 1);
    }
  }
  /**
   * One digit is cut from a strip at value*digitWidth. Larger values recurse once per digit, ones
   * first, at the rightmost position. For 42, the 2 goes at x+(digitWidth+spacing) and the 4 at x.
   */
  public void drawImageNumber(int x, int y, int value, int digitWidth, int digitHeight, Image img, int spacing, Graphics g) {
    if (value < 10) {
      drawImageClipped(x, y, img, value * digitWidth, 0, digitWidth, digitHeight, g);
    } else {
      int digitCount = 0;
      for (int temp = value; temp > 0; temp /= 10) {
        digitCount++;
      }
      for (int temp = value; temp > 0; temp /= 10) {
        drawImageNumber(x + (digitCount - 1) * (digitWidth + spacing), y, temp % 10, digitWidth, digitHeight, img, spacing, g);
        digitCount--;
      }
    }
  }
  /**
   * Counts digits to size the clip to that many character cells by one font height. For example,
   * 305 gives 3 digits. The clip stays set.
   */
  public static void drawIntAt(int color, int x, int y, int number, Graphics g) {
    int temp = number;
    byte digitCount = 1;
    while (temp >= 10) {
      temp /= 10;
      digitCount = (byte)(digitCount + 1);
    }
    g.setClip(x, y, GameScreen.charWidth * digitCount, GameScreen.fontHeight);
    g.setColor(color);
    g.drawString("" + number, x, y, 0);
  }
  /**
   * Scratch buffer shared by splitDigits and the image-strip drawImageNumber, holding up to 16
   * digits.
   */
  private static int[] digits = new int[16];

  /**
   * Fills digits with the decimal digits of value, ones first, and returns how many there are.
   */
  private static int splitDigits(int value) {
    int count = 0, i = 0;
    for (; i < 16; i++) {
      digits[i] = 0;
    }
    // The sign is dropped, so a negative value yields the digits of its magnitude.
    if (value < 0) {
      value = -value;
    }
    // The do-while yields one digit for 0, and the count stops at 16.
    do {
      digits[count++] = value % 10;
      value /= 10;
    } while (value > 0 && count < 16);
    return count;
  }

  /**
   * Draws value with a strip of ten equal digit cells; rightAlign puts the ones digit furthest
   * right.
   */
  public static void drawImageNumber(Image img, int x, int y, int value, boolean rightAlign, Graphics g) {
    int width = img.getWidth();
    width = width / 10;
    int height = img.getHeight();
    int count = splitDigits(value);
    if (rightAlign) {
      // Example with 8-pixel cells and 3 digits: x moves 16 right and digit i is drawn 8*i left of
      // that, so the leading digit lands at the original x. Without rightAlign, the ones digit
      // sits at x and the higher digits run left.
      x += width * (count - 1);
    }
    for (int i = 0; i < count; i++) {
      g.drawRegion(img, (width * digits[i]), 0, width, height, 0, (x - (width * i)), y, 0);
    }
  }

  /**
   * When current is at or above target, the result is one less. Below the target, only a negative
   * current rises by one. For example, (5, 3) gives 4, (-2, 3) gives -1 and (1, 3) gives 1.
   */
  public static int stepToward(int current, int target) {
    if (current >= target)
      return --current; 
    if (current < 0) {
      current++;
    }
    return current;
  }
  /**
   * The comparisons are strict, so edge points are outside. A rectangle at x 0 with width 10
   * accepts x from 1 to 9.
   */
  public static boolean isPointInRect(int pointX, int pointY, int rectX, int rectY, int rectWidth, int rectHeight) {
    if (pointX > rectX && pointX < rectX + rectWidth && pointY > rectY && pointY < rectY + rectHeight) {
      return true;
    }
    return false;
  }
  public static void logMessage(String a) {
    System.out.println(a);
  }
  /**
   * Each multi-value log helper prints its values to standard output, with "::" before each one.
   */
  public static void logPair(String a, String b) {
    System.out.println("::" + a + "::" + b);
  }
  public static void logTriple(String a, String b, String c) {
    System.out.println("::" + a + "::" + b + "::" + c);
  }
  public static void logQuad(String a, String b, String c, String d) {
    System.out.println("::" + a + "::" + b + "::" + c + "::" + d);
  }
  public static void logInt(int a) {
    System.out.println("::" + a);
  }
  public static void logIntPair(int a, int b) {
    System.out.println("::" + a + "::" + b);
  }
  public static void logThreeInts(int a, int b, int c) {
    System.out.println("::" + a + "::" + b + "::" + c);
  }
  public static void logFourInts(int a, int b, int c, int d) {
    System.out.println("::" + a + "::" + b + "::" + c + "::" + d);
  }
  /**
   * The remainder runs from -99 to 99, and abs folds it to 0 to 99. A probability of 0 or less
   * never returns 1, and 100 or more always does.
   */
  public static int randomPercent(int probabilityPercent) {
    int percent = 100;
    int c = Math.abs(random.nextInt() % percent);
    if (0 <= c && c < probabilityPercent)
      return 1; 
    return 0;
  }
  /**
   * The result lies from min to max-1, so (3, 7) gives 3 to 6. Equal bounds make the modulus zero
   * and throw ArithmeticException.
   */
  public static int randomRange(int min, int max) {
    return Math.abs(random.nextInt() % (max - min)) + min;
  }
  /**
   * Picks one of the two ranges with even odds and draws from it as randomRange does.
   */
  public static int randomBranchRange(int i1, int i2, int j1, int j2) {
    if (randomPercent(50) == 0) {
      return Math.abs(random.nextInt() % (i2 - i1)) + i1;
    }
    return Math.abs(random.nextInt() % (j2 - j1)) + j1;
  }
  /**
   * Values compared with transitionDirection. flagOff shrinks the bars and any other value grows
   * them.
   */
  public static final byte flagOff = 0, flagOn = 1;
  public static byte transitionDirection;
  /**
   * Fixed dimensions used only by drawTransition. The other drawing code reads GameScreen's sizes
   * instead.
   */
  public static final int screenWidth = 240, screenHeight = 320;
  public static final int MENU_NEW = 0, OPTION_1 = 1, OPTION_2 = 2, OPTION_3 = 3, OPTION_4 = 4, OPTION_5 = 5, OPTION_6 = 6, OPTION_7 = 7;
  /**
   * Its alpha byte is full, so fillRectColor fills the bars with fillRect instead of blending.
   */
  private static int transitionColor = -16777216;
  /**
   * Starting from step 0 at 2 per call, the wipe draws 9 frames, up to and including step 16.
   */
  public static int transitionSteps = 16;
  public static boolean transitionActive = false;
  public static boolean autoSaveOn = true;
  /**
   * Vertical-bar wipe. With 240 pixels and 10 bars, barWidth is 24 and no extra bar is needed, and
   * the loop covers 11 bars. offset = 24*(step-i)/6 = 4*(step-i), so each bar lags its left
   * neighbour by one step. At step 8 with bars growing, bar 2 is full, bar 4 is 16 pixels wide and
   * bar 8 is empty.
   */
  public static void drawTransition(Graphics g) {
    if (transitionActive) {
      g.setClip(0, 0, screenWidth, screenHeight);
      switch (transitionType) {
        case 6:
          int barCount = 10;
          int barWidth = screenWidth / barCount;
          if (barWidth * barCount < screenWidth)
            barCount++; 
          for (int i = 0; i <= barCount; i++) {
            int offset = barWidth * (transitionStep - i) / (transitionSteps - barCount);
            if (transitionDirection == flagOff) {
              fillRectColor(g, i * barWidth + offset, 0, barWidth - offset, screenHeight, transitionColor);
            } else {
              fillRectColor(g, i * barWidth, 0, offset, screenHeight, transitionColor);
            } 
          } 
          break;
        default:
          // Unknown types jump to the last step, so the transition ends on this call.
          transitionStep = transitionSteps;
          break;
      } 
      // The check comes after drawing, so the final step is drawn once before the transition turns
      // off.
      if (transitionStep >= transitionSteps) {
        transitionActive = false;
      } else {
        transitionStep += 2;
      }
    } 
  }
  /**
   * Colors whose alpha byte is 0xFF are filled directly. Colors with alpha 0 are never drawn. With
   * opaqueFill off, partly transparent colors go through drawRGB with alpha processing, so they
   * blend.
   */
  public static final void fillRectColor(Graphics g, int x, int y, int w, int h, int color) {
    if (opaqueFill) {
      if ((color & 0xFF000000) == -16777216) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
      } else if ((color & 0xFF000000) != 0) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
      } 
    } else if ((color & 0xFF000000) == -16777216) {
      g.setColor(color);
      g.fillRect(x, y, w, h);
    } else if ((color & 0xFF000000) != 0) {
      // Fill the buffer by repeatedly doubling the copied region
      int[] p = new int[w * h];
      p[0] = color;
      for (int i = 1; i < p.length; ) {
        int len = i;
        // Each pass copies the filled prefix onto the space after it. For 10 pixels, the copies
        // are 1, 2, 4 and then a capped 2.
        System.arraycopy(p, 0, p, i, (i + len > p.length) ? (p.length - i) : len);
        i += len;
      } 
      // The scan length equals w, and processAlpha true makes drawRGB blend the translucent
      // pixels.
      g.drawRGB(p, 0, w, x, y, w, h, true);
    } 
  }
  /**
   * Draws top, right, bottom and left strips in a pinwheel so no pixel is covered twice, which
   * matters when translucent colors blend. For w 10, h 6 and frame 2, the strips are (x,y,8,2),
   * (x+8,y,2,4), (x+2,y+4,8,2) and (x,y+2,2,4).
   */
  public static final void fillFrame(Graphics g, int x, int y, int w, int h, int frameWidth, int color) {
    fillRectColor(g, x, y, w - frameWidth, frameWidth, color);
    fillRectColor(g, x + w - frameWidth, y, frameWidth, h - frameWidth, color);
    fillRectColor(g, x + frameWidth, y + h - frameWidth, w - frameWidth, frameWidth, color);
    fillRectColor(g, x, y + frameWidth, frameWidth, h - frameWidth, color);
  }
}
