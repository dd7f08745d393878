import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Represents bitmapped font.
 *
 */
public class BitmapFont {

    /**
     * For each char, a width entry followed by one column bitmask per pixel column. offsetTable
     * maps a char to its width entry.
     */
    private short[] glyphData;

    private short[] offsetTable;

    private int height;

    private static final int[] punct=new int[]{' ', '!', ',', '-', ':', ';', '?'};
    
    /**
     * Reads font data from the named resource.
     */
    public BitmapFont(String resName) {

        // Resource format: a signed byte height, a short count of glyphData entries, then for
        // each of 256 chars a column count byte followed by that many shorts. The count must equal
        // 256 plus the sum of all column counts. A missing resource leaves height 0 and isLoaded
        // false.
        InputStream source;
        DataInputStream istream;
        short count = 0;

        height = 0;
        try {
            source = getClass().getResourceAsStream(resName);

            if (source == null) {
                return;
            }

            istream = new DataInputStream(source);
            height = istream.readByte();
            count = istream.readShort();

            int p = 0;
            offsetTable = new short[256];
            glyphData = new short[count];
            for (int i = 0; i < 256; ++i) {
                short noOfCols = istream.readByte();
                offsetTable[i] = (short) p;
                glyphData[p++] = noOfCols;
                if (noOfCols > 0) {
                    for (int j = 0; j < noOfCols; ++j) {
                        glyphData[p++] = istream.readShort();
                    }
                }
            }
            istream.close();
        } catch (IOException e) {
            System.out.println("io error " + e);
        }
    }

    /**
     * Draws one character and returns its width.
     */
    public int drawChar(Graphics g, int x, int y, int ch) {

        int width, h, col, bit, bits;
        // Chars are taken modulo 256.
        int p = offsetTable[ch & 0xff];
        width = glyphData[p++];
        
        if (width > 0 && height >0) {
            for (col = 0; col < width; ++col) {
            	bits = glyphData[p++];
            	h=0;
            	// Bit 0 of a column is the top row. Each run of set bits is drawn as one
            	// rectangle: bits 0110 with height 4 give a 1 by 2 rectangle at y+1.
            	for (bit = 0; bit < height; ++bit) {
                    if ((bits & 1) != 0)
                        ++h;
                    else if (h != 0){
                        g.fillRect(x + col, y + bit - h, 1, h);
                        h=0;
                    }
                    bits = bits >> 1;
                }
                if (h != 0)
                    g.fillRect(x + col, y + bit - h, 1, h);
            }
        }
        return width;
    }

    /**
     * Returns height of this font.
     */
    public int getHeight() {

        return height;
    }

    /**
     * Returns maximum width of the font.
     */
    public int getMaxWidth() {

        if (height > 0) {
            int max = 0;
            int offs = 0;
            for (int i = 0; i <= 255; ++i) {
                int width = glyphData[offs];
                if (width > max) {
                    max = width;
                }
                // Relies on entries being stored in char order, each width entry followed by its
                // columns, as the constructor writes them.
                offs += width + 1;
            }
            return max;
        } else {
            return 0;
        }
    }

    /**
     * Returns width of given char.
     */
    public int charWidth(int ch) {

        if (height > 0) {
            return glyphData[offsetTable[ch & 0xff]];
        } else {
            return 0;
        }
    }

    /**
     * Returns true if specified char is word constituent.
     */
    public boolean isWordChar(int ch) {

        // Only these seven chars end a word; tabs, digits and other symbols count as word chars.
        for (int i = 0; i < punct.length; ++i) {
            if (punct[i] == ch) {
                return false;
            }
        }
        return true;
    }

    public boolean isLoaded() {

        return height > 0;
    }
}
