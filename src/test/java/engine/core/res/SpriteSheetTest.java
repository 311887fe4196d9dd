/*
 * Loads a SpriteSheet from the /testsheet resource and checks frame lookup with out-of-range
 * indexes clamped, hit boxes mirrored for flip 2, and box filling on a sheet built from another
 * sheet. It also checks that ResourceLoader.readMap reads /testgrid row by row.
 */
package engine.core.res;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpriteSheetTest {
    private static SpriteSheet sheet() {
        // The loader is closed right after the sheet is built, so the later lookups show the sheet
        // keeps what it read.
        final ResourceLoader loader = new ResourceLoader();
        loader.open("/testsheet");
        final SpriteSheet sheet = new SpriteSheet(loader, 0);
        loader.close();
        return sheet;
    }

    @Test
    public void framesAreLookedUpAndClamped() {
        final SpriteSheet sheet = sheet();
        assertEquals(2, sheet.sequences.length);
        assertEquals(2, sheet.sequences[0].length);
        // Out-of-range indexes clamp: frame 5 of sequence 0 gives its last frame, -1 and -1 give
        // frame 0, and sequence 9, past the two sequences, gives frame 2.
        assertEquals(1, sheet.frameAt(0, 1));
        assertEquals(1, sheet.frameAt(0, 5));
        assertEquals(0, sheet.frameAt(-1, -1));
        assertEquals(2, sheet.frameAt(9, 0));
    }

    @Test
    public void boxesAreMirroredForFlip2() {
        final SpriteSheet sheet = sheet();
        final int[] box = new int[4];
        sheet.fillBox(box, 0, 1, 0);
        assertArrayEquals(new int[] {-6, -40, 8, 0}, box);
        // Flip 2 mirrors the box about x 0: left and right are negated and swapped, so 10..30
        // becomes -30..-10, while top and bottom stay.
        sheet.fillBox(box, 0, 2, 0);
        assertArrayEquals(new int[] {10, -30, 30, -10}, box);
        sheet.fillBox(box, 0, 2, 2);
        assertArrayEquals(new int[] {-30, -30, -10, -10}, box);
        final SpriteSheet copy = new SpriteSheet(sheet);
        copy.fillBox(box, 1, 1, 2);
        assertArrayEquals(new int[] {-7, -38, 5, 0}, box);
    }

    @Test
    public void gridIsReadRowByRow() {
        final ResourceLoader loader = new ResourceLoader();
        loader.open("/testgrid");
        final byte[][] grid = loader.readMap(3);
        assertEquals(3, grid.length);
        assertEquals(4, grid[0].length);
        assertEquals(-1, grid[1][2]);
        assertEquals(7, grid[2][2]);
        // A second readMap call, for 4 rows, returns an empty array.
        assertEquals(0, loader.readMap(4).length);
    }
}
