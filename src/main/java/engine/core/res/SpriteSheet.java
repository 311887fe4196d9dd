package engine.core.res;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An animation sheet: animations are lists of frame ids; a frame is a body box, an attack box and
 * the pieces of the image that it draws. Coordinates are relative to the anchor at the feet; flip 2
 * mirrors them around it, flip 0 leaves them.
 *
 * Animation data (a text entry of the resource), one line each:
 *   a F0 F1 ...                                  an animation: its frame ids, in play order
 *   f BL BT BR BB  AL AT AR AB  [SX SY W H DX DY]...  a frame: body box, attack box, pieces
 * Animations and frames are numbered in the order of their lines.
 */
public class SpriteSheet {
    public short[][] sequences;
    private int[][] frameData;
    private Image image;

    public SpriteSheet(final ResourceLoader loader, final int entry) {
        final String[] lines = ResourceLoader.lines(loader.readText(entry));
        int anims = 0;
        int frames = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].charAt(0) == 'a') {
                anims++;
            } else if (lines[i].charAt(0) == 'f') {
                frames++;
            }
        }
        this.sequences = new short[anims][];
        this.frameData = new int[frames][];
        anims = 0;
        frames = 0;
        for (int i = 0; i < lines.length; i++) {
            final int[] values = ResourceLoader.numbers(lines[i].substring(1));
            if (lines[i].charAt(0) == 'a') {
                final short[] ids = new short[values.length];
                for (int k = 0; k < values.length; k++) {
                    ids[k] = (short) values[k];
                }
                this.sequences[anims++] = ids;
            } else if (lines[i].charAt(0) == 'f') {
                this.frameData[frames++] = values;
            }
        }
    }

    public SpriteSheet(final SpriteSheet other) {
        this.copyFrom(other);
    }

    /** Shares the other sheet's animations, frames and image. */
    public void copyFrom(final SpriteSheet other) {
        this.sequences = other.sequences;
        this.frameData = other.frameData;
        this.image = other.image;
    }

    public void setImage(final Image image) {
        this.image = image;
    }

    /** The frame id at a place of an animation; an animation or place out of range is clamped. */
    public int frameAt(final int anim, final int frame) {
        if (this.sequences.length == 0) {
            return -1;
        }
        final short[] ids = this.sequences[clamp(anim, this.sequences.length)];
        if (ids.length == 0) {
            return -1;
        }
        return ids[clamp(frame, ids.length)];
    }

    /** A frame's box, kind 1 body or 2 attack, as {left, top, right, bottom}; mirrored for flip 2. */
    public void fillBox(final int[] out, final int frameId, final int kind, final int flip) {
        if (frameId < 0 || frameId >= this.frameData.length) {
            out[0] = out[1] = out[2] = out[3] = 0;
            return;
        }
        final int[] data = this.frameData[frameId];
        final int at = kind == 2 ? 4 : 0;
        if (flip == 2) {
            out[0] = -data[at + 2];
            out[2] = -data[at];
        } else {
            out[0] = data[at];
            out[2] = data[at + 2];
        }
        out[1] = data[at + 1];
        out[3] = data[at + 3];
    }

    public void drawTile(final int x, final int y, final int anim, final int frame, final Graphics g) {
        this.drawFrame(x, y, anim, frame, 0, g);
    }

    /** Draws a frame's pieces at the anchor (x, y); each piece narrows the clip to itself. */
    public void drawFrame(final int x, final int y, final int anim, final int frame, final int flip, final Graphics g) {
        final int id = this.frameAt(anim, frame);
        if (this.image == null || id < 0 || id >= this.frameData.length) {
            return;
        }
        final int[] data = this.frameData[id];
        for (int p = 8; p + 5 < data.length; p += 6) {
            final int w = data[p + 2];
            final int h = data[p + 3];
            final int left = flip == 2 ? x - data[p + 4] - w : x + data[p + 4];
            final int top = y + data[p + 5];
            g.setClip(left, top, w, h);
            g.drawRegion(this.image, data[p], data[p + 1], w, h, flip == 2 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                    left, top, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static int clamp(final int n, final int length) {
        return n < 0 ? 0 : (n >= length ? length - 1 : n);
    }
}
