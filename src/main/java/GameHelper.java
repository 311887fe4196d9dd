/*
 * Static helpers for the game. They save and load the global game state in per-slot record stores,
 * play one sound at a time through the Mobile Media API, and draw digits, wrapped text, dialogs,
 * menus, shapes and full-screen transitions. saveSlot writes the state through saveGame into a
 * byte array and stores it as record 1 of a store named after the slot; loadSlot passes that
 * record back to loadGame, which must read fields in exactly the order saveGame writes them.
 * playSound, loadSound and stopSound share one currentPlayer, so starting a sound closes the
 * previous one. drawTransition is meant to run once per frame while transitionActive is set; each
 * call advances transitionProgress by 2 and clears the flag once it reaches transitionSteps.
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
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import engine.graphics.sprite.SpriteSheet;

public class GameHelper {

    /**
     * Volume step. playSound multiplies it by 20 for the VolumeControl level, so the default 2
     * gives 40 and 5 gives 100; zero mutes playback. It is saved and restored with the game.
     */
    private static byte soundVolume = 2;
    /**
     * Id of the last requested sound, or -1 when there is none. playSound sets it even while sound
     * is muted, and saves store it.
     */
    public static byte currentSoundId = -1;
    private static String midFormat = "mid", wavFormat = "wav", amrFormat = "arm";
    /**
     * Picks the file extension and content type used by loadAllSounds and playSound; only the wav
     * and mid values have a branch.
     */
    private static String soundFormat = midFormat;
    public static boolean soundEnabled = true;
    private static final byte SOUND_COUNT = 9;
    /**
     * loadAllSounds fills this with nine players indexed by sound id.
     */
    private static Player[] soundPlayers;
    /**
     * The single player shared by loadSound, playSound and stopSound, so at most one sound is held
     * open at a time.
     */
    private static Player currentPlayer = null;
    public static final boolean debugMode = false;
    
	/**
	 * Writes the whole game state as a fixed sequence of bytes, shorts, ints and booleans. Array
	 * lengths are not written, so loadGame assumes the arrays have the same lengths when it reads.
	 * Any field added or moved here must be added or moved at the same position in loadGame, or
	 * every later field is misread.
	 */
	public static void saveGame(DataOutputStream dos) {
		try {
			// The character id comes first because hasSave reads only this first byte to show the
			// slot's character.
			dos.writeByte(Game.player.characterId);
			dos.writeShort(Game.player.score);
			dos.writeShort(Game.player.coins);
			for (int i = 0; i < Game.player.equipment.length; i++) {
				dos.writeByte(Game.player.equipment[i]);
			}
			for (int i = 0; i < Game.player.stats.length; i++) {
				dos.writeByte(Game.player.stats[i]);
			}
			dos.writeByte(Game.level.stage);
			dos.writeShort(Game.level.width);
			dos.writeShort(Game.level.height);
			for (int i = 0; i < Game.player.flags.length; i++) {
				dos.writeBoolean(Game.player.flags[i]);
			}
			dos.writeBoolean(Game.player.grounded);
			dos.writeBoolean(Game.player.onLadder);
			dos.writeShort(Game.player.posX);
			dos.writeShort(Game.player.posY);
			dos.writeShort(Game.player.health);
			dos.writeShort(Game.player.mapTileW);
			dos.writeByte(Game.player.state);
			dos.writeInt(((Hero) Game.player).ticks);
			dos.writeInt(Game.player.zero);
			dos.writeShort(Game.player.velocityX);
			dos.writeShort(Game.player.velocityY);
			dos.writeShort(Game.player.jumpTimer);
			dos.writeByte(Game.player.lives);
			dos.writeByte(Game.player.weapon);
			// Inventory layout is a count byte, then one id byte and one count byte per item; two
			// items take 1 + 2*2 = 5 bytes. writeByte keeps only the low 8 bits of the size.
			dos.writeByte(Game.inventory.items.size());
			for (int i = 0; i < Game.inventory.items.size(); i++) {
				dos.writeByte(((Inventory.Item) Game.inventory.items
						.elementAt(i)).id);
				dos.writeByte(((Inventory.Item) Game.inventory.items
						.elementAt(i)).count);
			}

			dos.writeByte(Game.inventory.capacity);
			dos.writeByte(Game.killCount);
			dos.writeByte(Game.bossType);
			for (int i = 0; i < Game.itemCounts2.length; i++) {
				dos.writeByte(Game.itemCounts2[i]);
			}
			dos.writeBoolean(Game.busy);
			dos.writeBoolean(Game.soundOn);
			dos.writeBoolean(Game.needsRedraw2);
			dos.writeBoolean(Game.dialogOpen2);
			dos.writeByte(Game.phase);
			// 声音保存
			dos.writeByte(soundVolume);
			dos.writeByte(currentSoundId);
			dos.writeBoolean(soundEnabled);
		} catch (Exception e) {
			// Errors are only logged. The bytes written before the failure stay in the stream, and
			// saveSlot still stores them as the save.
			logLine("saveGame_err" + e.getMessage());
		}
	}

	/**
	 * 
	 * @Title: loadGame
	 * @Description: read gamedata 读取游戏数据
	 * @param dis
	 * @return void
	 */

	public static void loadGame(DataInputStream dis) {
		// Reads fields in exactly the order saveGame wrote them. An exception stops reading midway
		// and is only logged, so the fields read so far are overwritten and the rest keep their
		// old values.
		try {
			Game.player.characterId = dis.readByte();
			Game.player.score = dis.readShort();
			Game.player.coins = dis.readShort();
			for (int i = 0; i < Game.player.equipment.length; i++) {
				Game.player.equipment[i] = dis.readByte();
			}
			for (int i = 0; i < Game.player.stats.length; i++) {
				Game.player.stats[i] = dis.readByte();
			}

			// Derived player values are recomputed from the equipment and stats just read, before
			// the remaining fields are read.
			Game.player.refreshStats();
			Game.level.stage = dis.readByte();
			Game.level.width = dis.readShort();
			Game.level.height = dis.readShort();

			for (int i = 0; i < Game.player.flags.length; i++) {
				Game.player.flags[i] = dis.readBoolean();
			}
			Game.player.grounded = dis.readBoolean();
			Game.player.onLadder = dis.readBoolean();
			Game.player.posX = dis.readShort();
			Game.player.posY = dis.readShort();
			Game.player.health = dis.readShort();
			Game.player.mapTileW = dis.readShort();
			Game.player.state = dis.readByte();
			((Hero) Game.player).ticks = dis.readInt();
			Game.player.zero = dis.readInt();
			Game.player.velocityX = dis.readShort();
			Game.player.velocityY = dis.readShort();
			Game.player.jumpTimer = dis.readShort();
			Game.player.lives = dis.readByte();
			Game.player.weapon = dis.readByte();
			// Item count byte. Each item becomes a row of five bytes with only column 0 (id) and
			// column 1 (count) filled, which is the form inventory.load receives.
			byte temp = dis.readByte();
			byte itemDatas[][] = new byte[temp][5];
			for (byte i = 0; i < temp; i++) {
				itemDatas[i][0] = dis.readByte();
				itemDatas[i][1] = dis.readByte();
			}
			Game.inventory.load(itemDatas);
			Game.inventory.capacity = dis.readByte();
			Game.killCount = dis.readByte();
			Game.bossType = dis.readByte();
			for (int i = 0; i < Game.itemCounts2.length; i++) {
				Game.itemCounts2[i] = dis.readByte();
			}
			Game.busy = dis.readBoolean();
			Game.soundOn = dis.readBoolean();
			Game.needsRedraw2 = dis.readBoolean();
			Game.dialogOpen2 = dis.readBoolean();
			Game.phase = dis.readByte();

			// Sound settings are restored last, but no sound is started here.
			soundVolume = dis.readByte();
			currentSoundId = dis.readByte();
			soundEnabled = dis.readBoolean();
		} catch (Exception e) {
			logLine("loadGame_err" + e.getMessage());
		}
	}

	/**
	 * A slot's store name is this prefix plus the slot number, so slot 2 uses "save2".
	 */
	private static String SAVE_PREFIX = "save";

	/**
	 * 
	 * @Title: saveSlot
	 * @Description: 保存数据到对应存档 idx：第几个存档
	 * @param idx
	 * @return void
	 */

	public static void saveSlot(byte idx) {
		// Serializes into memory first so the record can be written in one call.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		RecordStore store = null;
		try {
			// 用作显示角色 放在存档开头
			Game.buffer[idx] = Game.player.characterId;
			saveGame(dos);
			byte[] saveData = baos.toByteArray();
			store = RecordStore.openRecordStore(SAVE_PREFIX + idx,
					true);
			// Each slot store holds one record. Record 1 is overwritten when present; otherwise
			// the data is added, and in a newly created store that record gets id 1.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, saveData, 0, saveData.length);
			} else {
				store.addRecord(saveData, 0, saveData.length);
			}
			store.closeRecordStore();
			dos.close();
			baos.close();
		} catch (Exception e) {
			System.out.println("======save save.dat erorr ==========" + idx);
			// Closing runs in its own try, so a failure there is ignored; this includes a null
			// store when opening failed.
			try {
				store.closeRecordStore();
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * 
	 * @Title: loadSlot
	 * @Description: 从对应存档读取游戏数据 idx：第几个存档
	 * @param idx
	 * @return boolean
	 */

	public static boolean loadSlot(byte idx) {
		// Returns true only when record 1 exists and was passed to loadGame. Opening with create
		// set to false throws for a missing slot, which leads to the catch and false. loadGame
		// swallows its own errors, so true does not guarantee every field was read.
		RecordStore store = null;
		DataInputStream dis = null;
		ByteArrayInputStream bais = null;
		try {
			store = RecordStore.openRecordStore(SAVE_PREFIX + idx, false);
			if (store.getNumRecords() > 0) {
				byte[] saveData = store.getRecord(1);
				bais = new ByteArrayInputStream(saveData);
				dis = new DataInputStream(bais);
				loadGame(dis);
				dis.close();
				bais.close();
				store.closeRecordStore();
				return true;
			} else {
				store.closeRecordStore();
				return false;
			}
		} catch (Exception e) {
			System.out.println("==============laod save.dat eorr==========="
					+ idx);
			return false;

		}

	}

	/**
	 * 
	 * @Title: hasSave
	 * @Description: 判断存档是否存在 true：存档存在 false：存档不存在
	 * @param idx
	 * @return boolean
	 */

	public static boolean hasSave(byte idx) {
		// Checks a slot and, as a side effect, copies its first byte into Game.buffer[idx];
		// saveGame writes the character id there. The finally block closes the store on every
		// path, and when opening threw, the null store's exception is ignored.
		RecordStore store = null;
		DataInputStream dis = null;
		ByteArrayInputStream bais = null;
		try {
			store = RecordStore.openRecordStore(SAVE_PREFIX + idx, false);
			if (store != null && store.getNumRecords() > 0) {
				byte[] saveData = store.getRecord(1);
				bais = new ByteArrayInputStream(saveData);
				dis = new DataInputStream(bais);
				Game.buffer[idx] = dis.readByte();
				return true;

			} else {
				return false;
			}
		} catch (Exception e) {
			logLine("=======CheckloadGame_err=" + idx);
			return false;
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 
	 * @Title: deleteSave
	 * @Description: 删除对应存档
	 * @param idx
	 * @return boolean
	 */

	public static boolean deleteSave(byte idx) {
		// Removes the slot's whole record store. Returns false when the store is missing or cannot
		// be deleted.
		try {
			RecordStore.deleteRecordStore((SAVE_PREFIX + idx));
			return true;
		} catch (Exception e) {
			logLine("DeletSaveGame_err=" + idx);
			e.printStackTrace();
			return false;
		}
	}

	// --------------------下面的功能声音部分------------------------------

	public static final void loadSound(int nId, String sFormat) {

		// Frees memory before a new player is created from a resource stream.
		System.gc();
		try {
			// Builds the resource path /sound/<id>.<ext>. For id 3, wav gives /sound/3.wav with
			// type audio/x-wav and mid gives /sound/3.mid with type audio/midi. Any other format
			// leaves currentPlayer unchanged.
			if (sFormat.equals(wavFormat)) {
				currentPlayer = Manager.createPlayer(Runtime
						.getRuntime()
						.getClass()
						.getResourceAsStream(
								new StringBuffer().append("/sound/")
										.append(nId).append(".wav").toString()),
						new StringBuffer().append("audio/x-").append(sFormat)
								.toString());
			} else if (sFormat.equals(midFormat)) {
				currentPlayer = Manager.createPlayer(Runtime
						.getRuntime()
						.getClass()
						.getResourceAsStream(
								new StringBuffer().append("/sound/")
										.append(nId).append(".mid").toString()),
						new StringBuffer().append("audio/").append(sFormat)
								.append("i").toString());
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("loadSoundsID=").append(nId).toString());
			ex.printStackTrace();
		}
	}
	
	
	
	/**
	 * Creates one player for each sound id from 0 to 8 in the current soundFormat. The players are
	 * only created, not realized or started.
	 */
	public static final void loadAllSounds() {

		System.gc();
		soundPlayers = new Player[9];
		InputStream is = null;
		try {
			for (int i = 0; i < 9; i++) {
				if (soundFormat.equals(wavFormat)) {
					is = Runtime
							.getRuntime()
							.getClass()
							.getResourceAsStream(
									new StringBuffer().append("/sound/").append(i).append(".wav").toString());
					soundPlayers[i] = Manager.createPlayer(is, "audio/x-wav");
				} else if (soundFormat.equals(midFormat)) {
					is = Runtime
							.getRuntime()
							.getClass()
							.getResourceAsStream(
									new StringBuffer().append("/sound/").append(i).append(".mid").toString());
					soundPlayers[i] = Manager.createPlayer(is, "audio/midi");
				}
			}
			is.close();
			is = null;
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("loadAllSounds=").append(ex.toString()).toString());
		}
	}

	/**
	 * 播放声音
	 * 
	 * @param id
	 *            声音编号
	 * @param repeat
	 *            是否重复播放
	 */
	public static final void playSound(byte id, boolean repeat) {
		// Only one sound plays at a time: the previous player is stopped and closed before the new
		// one is created.
		if (currentSoundId != -1) {
			stopSound(currentSoundId);
		}
		// The id is recorded before the mute check, so a save made while muted still remembers
		// which sound was requested.
		currentSoundId = id;

		if (!soundEnabled || soundVolume == 0) {
			return;
		}
		try {
			loadSound(id, soundFormat);
			// realize and prefetch run before getControl and start, so the VolumeControl comes
			// from a realized player.
			currentPlayer.realize();
			currentPlayer.prefetch();
			VolumeControl volume = (VolumeControl)
				 ((Controllable) currentPlayer).getControl("VolumeControl");
			// Level range is 0 to 100; soundVolume 3 sets 60.
			volume.setLevel(20 * soundVolume);
			// A loop count of -1 repeats until stopped; 1 plays once.
			if (repeat) {
				currentPlayer.setLoopCount(-1);
			} else {
				currentPlayer.setLoopCount(1);
			}
			currentPlayer.start();
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("playSound=").append(id).toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Acts on currentPlayer, and the id appears only in the error log. Clearing the field lets the
	 * next playSound create a fresh player.
	 */
	public static final void stopSound(int id) {
		try {
			if (currentPlayer != null) {
				currentPlayer.stop();
				currentPlayer.close();
				currentPlayer = null;
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("stopSound=").append(id).toString());
			ex.printStackTrace();
		}
	}

	/**
	 * stopSound acts on the one shared player, so the first call releases it and the other eight
	 * find it null.
	 */
	public static final void stopAllSounds() {
		for (int i = 0; i < 9; i++) {
			stopSound(i);
		}
	}

	
    // Digits are drawn from right to left, the lowest digit at x + (10 - digits) * spacing.
    public static void drawNumberSpaced(int x, int y, int spacing, int value, int color,
            SpriteSheet sheet, int frameStart, int anchor, boolean padZeros, Graphics g) {
        // digits fixes where the ones digit lands. Unpadded values shift so the leftmost digit
        // starts at x: 123 gives digits 8 and draws 3 at x+2*spacing, 2 at x+spacing and 1 at x.
        // With padZeros, digits stays 10, so the ones digit sits at x and higher digits extend
        // leftwards.
        int digits = 10;
        if (!padZeros) {
            if (value > 9999) {
                digits = 6;
            } else if (value > 999) {
                digits = 7;
            } else if (value > 99) {
                digits = 8;
            } else if (value > 9) {
                digits = 9;
            }
        }
        int i = 10;
        // The do-while draws at least one digit, so 0 prints a single 0 frame. The frame index is
        // frameStart plus the digit.
        do {
            sheet.drawFrame(x + (i - digits) * spacing, y, frameStart + value % 10, color, anchor, g);
            i--;
        } while ((value /= 10) != 0);
    }

    /**
     * Same layout as drawNumberSpaced, with the anchor fixed at 0.
     */
    public static void drawNumberFixed(int x, int y, int spacing, int value, int color,
            SpriteSheet sheet, int frameStart, boolean padZeros, Graphics g) {
        int digits = 10;
        if (!padZeros) {
            if (value > 9999) {
                digits = 6;
            } else if (value > 999) {
                digits = 7;
            } else if (value > 99) {
                digits = 8;
            } else if (value > 9) {
                digits = 9;
            }
        }
        int i = 10;
        do {
            sheet.drawFrame(x + (i - digits) * spacing, y, frameStart + value % 10, color, 0, g);
            i--;
        } while ((value /= 10) != 0);
    }

    /**
     * Same digit layout, using the drawFrame overload that takes no color argument.
     */
    public static void drawNumberPlain(int x, int y, int spacing, int value, SpriteSheet sheet,
            int frameStart, boolean padZeros, Graphics g) {
        int digits = 10;
        if (!padZeros) {
            if (value > 9999) {
                digits = 6;
            } else if (value > 999) {
                digits = 7;
            } else if (value > 99) {
                digits = 8;
            } else if (value > 9) {
                digits = 9;
            }
        }
        int i = 10;
        do {
            sheet.drawFrame(x + (i - digits) * spacing, y, frameStart + value % 10, 0, g);
            i--;
        } while ((value /= 10) != 0);
    }

    /**
     * Scratch buffer shared by splitDigits and drawImageNumber. It holds decimal digits, least
     * significant first.
     */
    private static int[] digits = new int[16];

    /**
     * Clears the buffer, stores the digits of the absolute value from least significant upward,
     * and returns how many it stored, at least 1. For -407 it stores 7, 0, 4 and returns 3.
     */
    private static int splitDigits(int value) {
        int count = 0, i = 0;
        for (; i < 16; i++) {
            digits[i] = 0;
        }
        if (value < 0) {
            value = -value;
        }
        do {
            digits[count++] = value % 10;
            value /= 10;
        } while (value > 0 && count < 16);
        return count;
    }

    /**
     * Alignment codes that drawAlignedText checks.
     */
    public static byte ALIGN_LEFT = 1;
    public static byte ALIGN_RIGHT = 2;
    public static byte ALIGN_CENTER = 3;

    /**
     * img is a horizontal strip of ten equal-width glyphs for 0 to 9, so one glyph is a tenth of
     * its width. Digit i, counted from the least significant, is drawn at x - width*i.
     */
    public static void drawImageNumber(Image img, int x, int y, int value, boolean rightAlign, Graphics g) {
        int width = img.getWidth();
        width = width / 10;
        int height = img.getHeight();
        int count = splitDigits(value);
        // Shifting x right by count-1 glyphs puts the most significant digit at the original x:
        // 305 with 8-pixel glyphs draws 3 at x, 0 at x+8 and 5 at x+16. Without the shift the ones
        // digit sits at x and the number extends leftwards.
        if (rightAlign) {
            x += width * (count - 1);
        }
        for (int i = 0; i < count; i++) {
            g.drawRegion(img, (width * digits[i]), 0, width, height, 0, (x - (width * i)), y, 0);
        }
    }

    /**
     * Resets the clip to the full screen, then fills a 5 by 10 pixel triangle. With flip the tip
     * is at x+5 pointing right; otherwise it is at x-5 pointing left.
     */
    public static void drawArrow(int color, int x, int y, boolean flip, Graphics g) {
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        g.setColor(color);
        if (flip) {
            g.fillTriangle(x, y, x, y + 10, x + 5, y + 5);
        } else {
            g.fillTriangle(x - 5, y + 5, x, y, x, y + 10);
        }
    }

    /**
     * 
     * @param color 颜色
     * @param str 文本
     * @param width 宽度的控制
     * @param off_x 在x坐标的偏移量
     * @param off_y 在y坐标的偏移量
     * @param lineSpace 首行在x方向的缩进
     * @param g
     * @param f
     */
    public static void drawText(int color, String str, short width, short off_x, short off_y, short lineSpace, Graphics g, Font f) {
        // Lays text out in cells as wide as the CJK glyph 人 and wraps when the next cell would
        // pass start_x + width. The characters $ and ^ force a line break and are not drawn.
        // lineSpace indents only the first line, since a break resets off_x to start_x.
        int y = off_y;
        char chars[] = str.toCharArray();
        byte charWidth = (byte) f.charWidth('人');
        byte charHeight = (byte) (f.getHeight()-2);
        int x = 0, line = 0, start_x = off_x;
        g.setColor(color);
        off_x += lineSpace;
        for (int i = 0; i < chars.length; i++) {
            x++;
            // x counts the cells on the current line, including this character, so this tests
            // whether its right edge still fits.
            if ((x * charWidth + off_x <= width + start_x)&& chars[i] != '$' && chars[i] != '^') {
                // After a digit, '.', a lowercase letter or one of the listed punctuation marks,
                // the next character moves half a cell left. This packs those narrower glyphs
                // closer and leaves room for more characters before a wrap.
                if (i > 0 && ((chars[i - 1] >= '0' && chars[i - 1] <='9') 
                		|| (chars[i - 1] == '.') 
                		|| (chars[i - 1] >= 'a' && chars[i - 1] <= 'z') || (chars[i - 1] == '，') || (chars[i - 1] == ':')  || (chars[i - 1] == '(') || (chars[i - 1] == ')') || (chars[i - 1] == '+') || (chars[i - 1] == '-') || (chars[i - 1] == '。'))) {
                    off_x -= charWidth / 2;
                }
            } else {
                // Line break: move down one line height (font height minus 2) and restart this
                // character in the first cell.
                y += charHeight;
                off_x = (short) start_x;
                x = 1;
                line++;
                if (chars[i] == '$' || chars[i] == '^') {
                    // For a break character, pulling off_x back one cell makes the next character,
                    // at x=2, land exactly at start_x.
                    off_x-=charWidth;
                    continue;
                }
            }
            // Characters whose line lies above 0 or below the screen bottom are skipped, but they
            // still advance the layout.
            if (y <= Game.screenHeight && y >= 0) {
               g.drawChar(chars[i], off_x + (charWidth * (x - 1)), y, 0);
            }
        }
    }

    /**
     * Three nested fills give a 1-pixel dark border, a 1-pixel white ring and a light interior. A
     * darker right and bottom edge inside the white ring then gives the bevel.
     */
    public static void drawBevelBox(int x, int y, int width, int height, Graphics g) {
        g.setColor(0x6D2455);
        g.fillRect(x, y, width, height);
        g.setColor(0xFFFFFF);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(0xFFDBAB);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);
        g.setColor(0xB66D55);
        g.drawLine(x + 1, y + height - 2, x + width - 2, y + height - 2);
        g.drawLine(x + width - 2, y + 1, x + width - 2, y + height - 2);
    }

    /**
     * Draws three nested rectangles, each inset by 1 pixel, and leaves the clip set to the box for
     * whatever is drawn next.
     */
    public static void drawBox3(int color0, int color1, int color2, int x, int y, int width, int height, Graphics g) {
        //重新设置绘制区域
        g.setClip(x, y, width, height);
        g.setColor(color0);
        g.fillRect(x, y, width, height);
        g.setColor(color1);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(color2);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);
    }

    /**
     * Fills with color1, then draws a color2 outline inset by 1 pixel; the clip stays set to the
     * box.
     */
    public static void drawOutlinedRect(int color1, int color2, int x, int y, int width, int height, Graphics g) {
        g.setClip(x, y, width, height);
        g.setColor(color1);
        g.fillRect(x, y, width, height);
        g.setColor(color2);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }

    /**
     * Sizes a centered box to the longest text by character count, measured in pixels with
     * stringWidth, plus 16. Type 0 adds nothing; any positive type adds a button row and one pixel
     * to each line height. Type 1 draws a centered 确定, and type 2 draws 确定 on the left and 返回 on
     * the right.
     */
    public static void drawDialog(int color, String texts[], int type, Graphics g, Font f) {
        int h = 0;
        for (int i = 0; i < texts.length; i++) {
            if (texts[h].length() < texts[i].length()) {
                h = i;
            }
        }
        byte charWidth = (byte) f.charWidth('人');
        int h1 = 0;
        if (type > 0) {
            h1 = 1;
        }
        // With 2 texts, type 1 and a font height of 14, linesNum is 3, the row height is 15 and
        // the box is 3*15+6 = 51 pixels tall.
        int linesNum = texts.length + h1;
        int width = f.stringWidth(texts[h]) + 6 + 10;
        int height = f.getHeight() + h1;
        int screenWidth = Game.screenWidth;
        int screenHeight = Game.screenHeight;
        int off_x = screenWidth / 2 - width / 2;
        // Centers the box vertically; the clip set next cuts off any text that spills past its
        // edges.
        int off_y = screenHeight / 2 - linesNum * height / 2;
        g.setClip(off_x, off_y, width, linesNum * height + 6);
        g.setColor(0x4F4704);
        g.fillRect(off_x, off_y, width, linesNum * height + 6);
        g.setColor(0xF7FB85);
        g.fillRect(off_x + 1, off_y + 1, width - 2, linesNum * height + 6 - 2);
        g.setColor(0xB78C01);
        g.fillRect(off_x + 2, off_y + 2, width - 4, linesNum * height + 6 - 4);
        // Each text is wrapped inside the box 3 pixels from its left edge, with one row per text.
        for (int i = 0; i < texts.length; i++) {
            GameHelper.drawText(color,texts[i],(short)(width-6),(short)(off_x+3),(short)(off_y+2+i*height),(short)0, g, f);
        }
       	if(type==1){
       		GameHelper.drawText(color,"确定",(short)(width-6),(short)(off_x+width/2-charWidth),(short)(off_y+7+(linesNum-1)*height),(short)0, g, f);
        }
        if(type==2){
        	GameHelper.drawText(color,"确定",(short)(width-6),(short)(off_x+1),(short)(off_y+7+(linesNum-1)*height),(short)0, g, f);
            GameHelper.drawText(color,"返回",(short)(width-6),(short)(off_x+width-2*charWidth-4),(short)(off_y+7+(linesNum-1)*height),(short)0, g, f);
        }
    }

    /**
     * Draws a bordered box at the given position and wraps strp inside it in white. When type is
     * nonzero it adds 确定 at the bottom left and 返回 at the bottom right, both in that same white.
     */
    public static void drawDialogBox(int x, int y, int width, int height, int type, String strp, Graphics graphics, Font ft) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(0x000000);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0x000000);
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(0x965C44);
        graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
        GameHelper.drawText(0xFFFFFF, strp,(short)(width-4),(short)(x+3),(short)(y+3),(short)(0), graphics, ft);
        if (type != 0) {
            graphics.drawString("确定", x + 4, y + height - 3 - ft.getHeight(), 0);
            graphics.drawString("返回", x + width - ft.stringWidth("返回") - 4, y + height - 3 - ft.getHeight(), 0);
        }
    }

    /**
     * Draws a centered menu sized to the widest item by character count. A black bar sits behind
     * the selected item, and every item is centered in white. The item_h check skips all text when
     * the font height is not positive.
     */
    public static void drawMenu(int selected, String items[], Graphics g, Font f) {
        int h = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[h].length() < items[i].length()) {
                h = i;
            }
        }
        int item_h = f.getHeight();
        int item_w = f.stringWidth(items[h]) + 12;
        int w = item_w;
        int h1 = items.length * item_h + 6;
        int screenWidth = Game.screenWidth;
        int screenHeight = Game.screenHeight;
        int off_x = (screenWidth - w) / 2;
        // With 3 items and a 16-pixel font, h1 is 54 and the rows start at off_y + 27 - 24 = off_y
        // + 3, so item i occupies off_y+3+16*i.
        int off_y = (screenHeight - h1) / 2;
        g.setColor(0x000000);
        g.fillRect(off_x, off_y, w, h1);
        g.setColor(0xF5D69D);
        g.fillRect(off_x + 1, off_y + 1, w - 2, h1 - 2);
        g.setColor(0x965C44);
        g.fillRect(off_x + 2, off_y + 2, w - 4, h1 - 4);
        if (item_h > 0) {
            g.setColor(0x000000);
            g.fillRect(off_x + w / 2 - f.stringWidth(items[selected]) / 2 - 3, off_y + h1 / 2 - items.length * item_h / 2 + selected * item_h, f.stringWidth(items[selected]) + 6, item_h);
            for (int i = 0; i < items.length; i++) {
                g.setColor(0xFFFFFF);
                g.drawString(items[i], off_x + w / 2 - f.stringWidth(items[i]) / 2, off_y + h1 / 2 - items.length * item_h / 2 + item_h / 2 - f.getHeight() / 2 + i * item_h, 0);
            }
        }
    }

    /**
     * paddingLeft serves as the row height. Rows stack centered vertically in the box, the
     * selected one gets a grey bar, and no text is drawn when paddingLeft is zero or negative.
     */
    public static void drawListBox(int x, int y, int width, int height, int paddingLeft, int selected, String items[], Graphics g, Font f) {
        g.setColor(0xEFD796);
        g.fillRect(x, y, width, height);
        g.setColor(0x492828);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);

        if (paddingLeft > 0) {
            g.setColor(0x858484);
            g.fillRect(x + width / 2 - f.stringWidth(items[selected]) / 2 - 3, y + height / 2 - items.length * paddingLeft / 2 + selected * paddingLeft, f.stringWidth(items[selected]) + 6, paddingLeft);
            for (int i = 0; i < items.length; i++) {
                g.setColor(0x000000);
                g.drawString(items[i], x + width / 2 - f.stringWidth(items[i]) / 2, y + height / 2 - items.length * paddingLeft / 2 + paddingLeft / 2 - f.getHeight() / 2 + i * paddingLeft, 0);
            }
        }
    }

    /**
     * Draws the text in a box 4 pixels wider and taller than it, resting 4 pixels above the bottom
     * of the screen. Left places the box at x 0, right at screenWidth - width - 8 and center
     * halfway; any other align value leaves it at x 0.
     */
    public static void drawAlignedText(int color1, int color2, byte align, String text, Graphics g, Font f) {
        int screenWidth = Game.screenWidth;
        int screenHeight = Game.screenHeight;
        int stringWidth = f.stringWidth(text);
        byte stringHeight = (byte) f.getHeight();
        int off_x = 0, off_y = screenHeight - stringHeight - 4;
        int ww = stringWidth + 4, hh = stringHeight + 4;

        if (align == ALIGN_LEFT) {
            off_x = 0;
        } else if (align == ALIGN_RIGHT) {
            off_x = screenWidth - stringWidth - 8;
        } else if (align == ALIGN_CENTER) {
            off_x = (screenWidth - stringWidth - 4) / 2;
        }
        drawOutlinedRect(color1, color2, off_x, off_y, ww, hh, g);
        drawText(0xFFFFFF, text, (short) (stringWidth + 4), (short) (off_x+2), (short) (off_y+2), (short)(0), g, f);
    }

    /**
     * A round rectangle whose arc size equals its full size is drawn as a circle of the given
     * radius around x, y.
     */
    public static void drawCircleOutline(int color, int x, int y, int radius, Graphics g) {
        g.setColor(color);
        g.drawRoundRect(x - radius, y - radius, 2 * radius, 2 * radius, 2 * radius, 2 * radius);
    }

    /**
     * Fills a circle using a solid color.
     *
     * @param color  The color of the circle
     * @param x      The x-axis position of the center of the circle
     * @param y      The y-axis position of the center of the circle
     * @param radius The circle radius
     * @param g      Graphics
     */
    public static void fillCircle(int color, int x, int y, int radius, Graphics g) {
        g.setColor(color);
        g.fillArc(x - radius, y - radius, 2 * radius, 2 * radius, 0, 360);
    }

    /**
     * Shows the width by height region of img that starts at xo, yo, placed at x, y, by clipping
     * and offsetting the whole image. Afterwards the clip is reset to the full screen.
     */
    public static void drawImageClipped(int x, int y, Image img, int xo, int yo, int width, int height, Graphics g) {
        g.setClip(x, y, width, height);
        g.drawImage(img, x - xo, y - yo, 0);
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }

    /**
     * Draws horizontal and vertical lines every 2 pixels to form a mesh. Width 4 and height 4 draw
     * rows at y, y+2, y+4 and columns at x, x+2, x+4.
     */
    public static void drawGrid(int color, int x, int y, int width, int height, Graphics g) {
        g.setColor(color);
        for (int i = 0; i < height + 1; i += 2) {
            g.drawLine(x, y + i, x + width - 1, y + i);
        }
        for (int i = 0; i < width + 1; i += 2) {
            g.drawLine(x + i, y, x + i, y + height - 1);
        }
    }

    /**
     * Values below 10 draw one glyph taken from a strip at number*width. Larger values count their
     * digits, then recurse once per digit, from the ones digit in the rightmost slot leftwards,
     * with slots width+spacing apart. 47 draws 7 at x+width+spacing and 4 at x.
     */
    public void drawImageNumberSpaced(int x, int y, int number, int width, int height, Image img, int spacing, Graphics g) {
        int digitCount = number;
        if (digitCount < 10) {
            drawImageClipped(x, y, img, number * width, 0, width, height, g);
        } else {
            digitCount = 0;
            for (int n = number; n > 0; n /= 10) {
                digitCount++;
            }
            for (int n = number; n > 0; n /= 10) {
                drawImageNumberSpaced(x + (digitCount - 1) * (width + spacing), y, n % 10, width, height, img, spacing, g);
                digitCount--;
            }
        }
    }

    /**
     * Returns a-1 when a is at least b, a+1 when a is below both b and 0, and otherwise a
     * unchanged. approach(5, 3) is 4, approach(-2, 3) is -1 and approach(1, 3) is 1.
     */
    public static int approach(int a, int b) {
        return a >= b ? a - 1 : a < 0 ? a + 1 : a;
    }

    /**
     * Returns whether the X/Y position lies with a specified rectangular region.
     *
     * @return true if X/Y inside region, otherwise false
     */
    public static boolean inRect(int posX, int posY, int regionX, int regionY, int regionWidth, int regionHeight) {
        // Comparisons are strict, so points on the region's edges count as outside. With regionX 0
        // and regionWidth 10, posX 0 and posX 10 both fail.
        return (posX > regionX) && (posX < (regionX + regionWidth)) && (posY > regionY) && (posY < (regionY + regionHeight));
    }

    /**
     * Console logging helpers; the multi-argument forms prefix each value with ::.
     */
    public static void logLine(String a) {
        System.out.println(a);
    }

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

    public static void logIntTriple(int a, int b, int c) {
        System.out.println("::" + a + "::" + b + "::" + c);
    }

    public static void logIntQuad(int a, int b, int c, int d) {
        System.out.println("::" + a + "::" + b + "::" + c + "::" + d);
    }

    public static Random random = new Random();

    /**
     * nextInt() % 100 lies in -99..99 and abs folds it to 0..99, so the result is 1 in about
     * percent out of 100 calls. A percent of 100 or more always gives 1, and 0 or less never does.
     */
    public static int randomChance(int percent) {
        int val = Math.abs(random.nextInt() % 100);
        return (0 <= val) && (val < percent) ? 1 : 0;
    }

    /**
     * For low < high, returns a value from low up to but not including high. Equal bounds make the
     * modulo divide by zero and throw ArithmeticException.
     */
    public static int randomRange(int low, int high) {
        return Math.abs(random.nextInt() % (high - low)) + low;
    }

    /**
     * Uses the first range when randomChance(50) returns 0, about half the time, and the second
     * range otherwise; the bounds rule is the same as randomRange.
     */
    public static int randomRangePair(int low1, int high1, int low2, int high2) {
        return randomChance(50) == 0 ? Math.abs(random.nextInt() % (high1 - low1)) + low1 : Math.abs(random.nextInt() % (high2 - low2)) + low2;
    }
    /**
     * Transition state read by drawTransition. transitionProgress rises by 2 per call up to
     * transitionSteps. With transitionDirection STYLE_NONE the black cover shrinks as progress
     * rises; any other value makes it grow.
     */
    public static int transitionType = GameHelper.TRANSITION_V_BARS;
    //Transition Styles
    private static boolean alphaSupported = false;
    public static int transitionProgress = 0;
    public static final byte STYLE_NONE = 0x0, STYLE_PLAIN = 0x1;
    public static byte transitionDirection;
    /**
     * Transitions use this fixed 240 by 320 area, not Game.screenWidth and Game.screenHeight.
     */
    public static final int SCREEN_WIDTH = 240, SCREEN_HEIGHT = 320;
    public static final int TRANSITION_CIRCLE = 0, TRANSITION_HALF_VERTICAL = 0x1, TRANSITION_HALF_HORIZONTAL = 0x2, TRANSITION_ELLIPSE = 0x3, TRANSITION_FADE = 0x4, TRANSITION_H_BARS = 0x5, TRANSITION_V_BARS = 0x6, TRANSITION_BLINDS = 0x7;
    /**
     * Opaque black in ARGB. fillColorRect checks the alpha byte.
     */
    private static int COLOR_BLACK = 0xff000000;
    public static int transitionSteps = 16;
    public static boolean transitionActive = false;
    public static boolean autoPlay = true;

    /**
     * Draws one frame of the active transition over the whole area, then advances or finishes it.
     */
    public static void drawTransition(Graphics g) {
        if (transitionActive) {
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            switch (transitionType) {
                case TRANSITION_V_BARS: {
                    final int NUM_BARS = 10;
                    // Vertical bars are 24 pixels wide; the extra-bar count becomes 1 only when
                    // the width is not a multiple of 10. Each bar's filled width is
                    // 24*(progress-b)/(transitionSteps-10), so bar b lags bar b-1 by one step.
                    // With 16 steps at progress 2, bar 0 gets 8 and bar 1 gets 4. STYLE_NONE fills
                    // the part of the bar to the right of that width; otherwise the width itself
                    // is filled.
                    int barWidth = SCREEN_WIDTH / NUM_BARS, filledBars = 0;
                    if ((barWidth * NUM_BARS) < SCREEN_WIDTH) {
                        filledBars++;
                    }
                    for (int b = 0; b <= (NUM_BARS + filledBars); b++) {
                        int barHeight = (barWidth * (transitionProgress - b)) / (transitionSteps - NUM_BARS);
                        if (transitionDirection == STYLE_NONE) {
                            fillColorRect(g, (0 + (b * barWidth) + barHeight), 0, barWidth - barHeight, SCREEN_HEIGHT, COLOR_BLACK);
                        } else {
                            fillColorRect(g, (0 + (b * barWidth)), 0, (barHeight), SCREEN_HEIGHT, COLOR_BLACK);
                        }
                    }
                    break;
                }
                case TRANSITION_H_BARS: {
                    final int NUM_BARS = 10;
                    // Same staggered scheme as the vertical bars, with horizontal bands 32 pixels
                    // tall.
                    int barHeight = (SCREEN_HEIGHT) / NUM_BARS, filledBars = 0, temp = 0;
                    if ((barHeight * NUM_BARS) < SCREEN_HEIGHT) {
                        filledBars++;
                    }
                    for (int b = 0; b <= (NUM_BARS + filledBars); b++) {
                        temp = (barHeight * (transitionProgress - b)) / (transitionSteps - NUM_BARS);
                        if (transitionDirection == STYLE_NONE) {
                            fillColorRect(g, 0, (0 + (b * barHeight) + temp), SCREEN_WIDTH, barHeight - temp, COLOR_BLACK);
                        } else {
                            fillColorRect(g, 0, (0 + (b * barHeight)), SCREEN_WIDTH, (temp), COLOR_BLACK);
                        }
                    }
                    break;
                }
                case TRANSITION_FADE:
                    // Alpha runs from 255 down to 0 for STYLE_NONE and upward for the other
                    // direction. Progress 8 of 16 gives 127, so 0x7F000000 is drawn half
                    // transparent.
                    fillColorRect(g, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, ((transitionDirection == STYLE_NONE) ? (0xff * (transitionSteps - transitionProgress) / transitionSteps) : (0xff * transitionProgress / transitionSteps)) << 24 | (COLOR_BLACK & 0xffffff));
                    break;
                case TRANSITION_ELLIPSE: {
                    // The divisor 32 is fixed, so with 16 steps the ellipse reaches 360 by 480
                    // pixels, 1.5 times the area, which is enough to cover its corners.
                    int width = (transitionDirection == STYLE_NONE) ? ((SCREEN_WIDTH * 3) * (transitionSteps - transitionProgress) / 32) : ((SCREEN_WIDTH * 3) * transitionProgress / 32),
                            height = (transitionDirection == STYLE_NONE) ? ((SCREEN_HEIGHT * 3) * (transitionSteps - transitionProgress) / 32) : ((SCREEN_HEIGHT * 3) * transitionProgress / 32);
                    g.setColor(COLOR_BLACK);
                    g.fillArc(((SCREEN_WIDTH) - width) >> 1, ((SCREEN_HEIGHT) - height) >> 1, width, height, 0, 360);
                    break;
                }
                case TRANSITION_BLINDS: {
                    final int NUM_BLINDS = 8;
                    // Nine strips start every 40 pixels. At full progress with 16 steps each is
                    // 80*16/32 = 40 pixels plus 1, so neighbouring strips meet.
                    int height = (transitionDirection == STYLE_NONE) ? (80 * (transitionSteps - transitionProgress) / 32) : ((80) * transitionProgress / 32);
                    for (int b = 0; b <= NUM_BLINDS; b++) {
                        fillColorRect(g, 0, (0 + (b * (SCREEN_HEIGHT) / NUM_BLINDS)), SCREEN_WIDTH, height + 1, COLOR_BLACK);
                    }
                    break;
                }
                case TRANSITION_HALF_HORIZONTAL: {
                    // Two side panels each grow to 240*16/32 = 120 pixels at full progress with 16
                    // steps, meeting in the middle.
                    int width = (transitionDirection == STYLE_NONE) ? ((SCREEN_WIDTH) * (transitionSteps - transitionProgress) / 32) : ((SCREEN_WIDTH) * transitionProgress / 32);
                    fillColorRect(g, 0, 0, width, (SCREEN_HEIGHT), COLOR_BLACK);
                    fillColorRect(g, (SCREEN_WIDTH) - width, 0, width, (SCREEN_HEIGHT), COLOR_BLACK);
                    break;
                }
                case TRANSITION_HALF_VERTICAL: {
                    // Top and bottom panels each reach 160 pixels plus 1 at full progress with 16
                    // steps, overlapping by 2 in the middle.
                    int height = (transitionDirection == STYLE_NONE) ? ((SCREEN_HEIGHT) * (transitionSteps - transitionProgress) / 32) : ((SCREEN_HEIGHT) * transitionProgress / 32);
                    fillColorRect(g, 0, 0, (SCREEN_WIDTH), height + 1, COLOR_BLACK);
                    fillColorRect(g, 0, (SCREEN_HEIGHT) - (height + 1), (SCREEN_WIDTH), height + 1, COLOR_BLACK);
                    break;
                }
                case TRANSITION_CIRCLE: {
                    // Draws a grid of black squares, not arcs, centered every transitionSteps
                    // pixels, after raising progress to at least 6. The side length is twice the
                    // progress term: 32 at full progress with 16 steps, double the grid spacing,
                    // so the squares cover the area.
                    final int radius = 3;
                    if (transitionProgress < (2 * radius)) {
                        transitionProgress = (2 * radius);
                    }
                    int diameter = (transitionDirection == STYLE_NONE) ? ((transitionSteps - transitionProgress) << 1) : ((transitionProgress) << 1);
                    for (int y = SCREEN_HEIGHT; y > (0 - transitionSteps); y -= transitionSteps) {
                        for (int x = SCREEN_WIDTH; x > 0 - transitionSteps; x -= transitionSteps) {
                            fillColorRect(g, x - (diameter >> 1), y - (diameter >> 1), diameter, diameter, COLOR_BLACK);
                        }
                    }
                    break;
                }
                // Unknown types jump straight to the end, so the transition finishes on this call.
                default:
                    transitionProgress = transitionSteps;
                    break;
            }//EOF switch  
            // The flag clears on the call where progress has already reached transitionSteps, so
            // the last frame drawn is the full-progress one.
            if (transitionProgress >= transitionSteps) {
                transitionActive = false;
            } else {
                transitionProgress += 2;
            }
        }
    }

    /**
     * Fully opaque colours use fillRect, and a zero alpha draws nothing. Translucent colours go
     * through setColor when alphaSupported is set; otherwise a pixel buffer of the colour is
     * blended in with drawRGB.
     */
    public static final void fillColorRect(Graphics g, int x, int y, int width, int height, int color) {
        //Check ARGB.
        if (alphaSupported) {
            if ((color & 0xff000000) == 0xff000000) {
                g.setColor(color);
                g.fillRect(x, y, width, height);
            } else if ((color & 0xff000000) == 0x0) {
                return;
            } else {
                g.setColor(color);
                g.fillRect(x, y, width, height);
            }
        } else {
            if ((color & 0xff000000) == 0xff000000) {
                g.setColor(color);
                g.fillRect(x, y, width, height);
            } else if ((color & 0xff000000) == 0x0) {
                return;
            } else {
                // Fills the buffer by doubling: it copies 1 pixel, then 2, then 4 and so on,
                // trimming the last copy to the end, so 5 pixels take copies of 1, 2 and 1.
                // width*height must be positive for RGB[0] to exist.
                final int[] RGB = new int[width * height];
                RGB[0] = color;
                for (int c = 1; c < RGB.length; c += c) {
                    System.arraycopy(RGB, 0, RGB, c, (c + c) > RGB.length ? RGB.length - c : c);
                }
                g.drawRGB(RGB, 0, width, x, y, width, height, true);
            }
        }
    }

    /**
     * The four strips form a pinwheel: each side strip stops one thickness short at one end, and
     * each corner belongs to exactly one strip. Every pixel of the frame is therefore drawn once,
     * and translucent colours are not doubled at the corners.
     */
    public static final void drawBorder(Graphics g, int x, int y, int width, int height, int thickness, int color) {
        fillColorRect(g, x, y, width - thickness, thickness, color);
        fillColorRect(g, x + width - thickness, y, thickness, height - thickness, color);
        fillColorRect(g, x + thickness, y + height - thickness, width - thickness, thickness, color);
        fillColorRect(g, x, y + thickness, thickness, height - thickness, color);
    }

}//End of class
