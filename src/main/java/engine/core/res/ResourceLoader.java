package engine.core.res;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the entries of one resource of the jar. A resource such as /role is a folder; its
 * entries are files named by number: N.png for an image, N.txt for text (animation data of a
 * sheet, or the collision grid of level N in /crashData).
 */
public class ResourceLoader {
    private String path;

    public ResourceLoader() {
    }

    public void open(final String path) {
        this.path = path;
    }

    public void close() {
        this.path = null;
    }

    /** Entry n as an image, or null when the resource holds no such image. */
    public Image readImage(final int n) {
        try {
            return Image.createImage(this.path + "/" + n + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    /** Entry n as text, or "" when the resource holds no such entry. */
    public String readText(final int n) {
        final InputStream in = getClass().getResourceAsStream(this.path + "/" + n + ".txt");
        if (in == null) {
            return "";
        }
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] chunk = new byte[1024];
            int read;
            while ((read = in.read(chunk)) > 0) {
                out.write(chunk, 0, read);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** The collision grid of a level: one line a row, cells as numbers split by spaces. */
    public byte[][] readMap(final int level) {
        final String[] rows = lines(readText(level));
        final byte[][] grid = new byte[rows.length][];
        for (int r = 0; r < rows.length; r++) {
            final int[] cells = numbers(rows[r]);
            grid[r] = new byte[cells.length];
            for (int c = 0; c < cells.length; c++) {
                grid[r][c] = (byte) cells[c];
            }
        }
        return grid;
    }

    /** The non-empty lines of a text that are no comment (#). */
    static String[] lines(final String text) {
        int count = 0;
        String[] found = new String[16];
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            final String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            if (count == found.length) {
                final String[] more = new String[count * 2];
                System.arraycopy(found, 0, more, 0, count);
                found = more;
            }
            found[count++] = line;
        }
        final String[] result = new String[count];
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }

    /** The numbers of a line, split by spaces. */
    static int[] numbers(final String line) {
        int count = 0;
        final int[] found = new int[line.length() / 2 + 1];
        int i = 0;
        while (i < line.length()) {
            while (i < line.length() && line.charAt(i) == ' ') {
                i++;
            }
            final int start = i;
            while (i < line.length() && line.charAt(i) != ' ') {
                i++;
            }
            if (i > start) {
                found[count++] = Integer.parseInt(line.substring(start, i));
            }
        }
        final int[] result = new int[count];
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }
}
