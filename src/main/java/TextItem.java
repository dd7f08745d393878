/**
 * Represents one item in text panel source array
 * 
 * 
 */
public class TextItem {

    /**
     * Backing bytes; with a nonzero length the item is the slice starting at offset, otherwise the
     * whole array.
     */
    private byte[] data;

    /**
     * A length of 0 selects whole-array mode, where offset is ignored.
     */
    private int offset, length;

    public int foreColor, backColor;

    public int flags;

    public int extra;

    public TextItem(byte[] data, int offset, int length, int backColor,
            int foreColor, int flags, int extra) {

        this.data = data;
        this.offset = offset;
        this.length = length;
        this.foreColor = foreColor;
        this.backColor = backColor;
        this.flags = flags;
        this.extra = extra;
    }

    public TextItem(byte[] data, int backColor, int foreColor, int flags,
            int extra) {

        this.data = data;
        this.foreColor = foreColor;
        this.backColor = backColor;
        this.flags = flags;
        this.extra = extra;
        this.length = 0;
    }

    /**
     * Whole-array item with no flags; extra keeps its default 0.
     */
    public TextItem(byte[] data, int backColor, int foreColor) {

        this.data = data;
        this.foreColor = foreColor;
        this.backColor = backColor;
        this.flags = 0;
        this.length = 0;
    }

    /**
     * Index is relative to the item; in slice mode it is shifted by offset, so index 3 of a slice
     * at offset 10 reads data[13].
     */
    public byte byteAt(int index) {

        if (length == 0) {
            return data[index];
        } else {
            return data[offset + index];
        }
    }

    public int length() {

        if (length == 0) {
            return data.length;
        } else {
            return length;
        }
    }

    /**
     * Byte 9 is the tab character, which the panel treats as an end of line.
     */
    public boolean isTab(int index) {

        if (length == 0) {
            return data[index] == 9;
        } else {
            return data[offset + index] == 9;
        }
    }

    /**
     * Bytes 0 to 32 count as white space, covering control characters and the space; negative
     * bytes, which are values from 128 up, do not.
     */
    public boolean isSpace(int index) {

        byte b;
        if (length == 0) {
            b = data[index];
        } else {
            b = data[offset + index];
        }
        return b <= ' ' && b >= 0;
    }
}
