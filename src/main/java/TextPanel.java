import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Pages through items on one canvas, drawing the headers at the top of every page. pageStartChars
 * and pageStartItems form a stack, indexed by depth, of the char and the item where each page
 * begins.
 */
public class TextPanel {

    /**
     * Starts with 100 entries and grows in saveState; index 0 is the first page.
     */
    private int[] pageStartItems = new int[100];

    private int offset;

    private boolean fitted;

    private int lineX, lineY;

    private int margin;

    private int viewHeight;

    /**
     * Sum of item lengths in bytes; the scroll bar divides by it. Headers are not counted.
     */
    private int totalLength;

    private int scrollBarX;

    private int caretChar, caretItem;

    private Vector items = new Vector();

    /**
     * Set by paint. layoutItem draws through it, so paintItems needs an earlier paint call.
     */
    private Graphics g;

    private int originX;

    private int originY;

    private Vector headers = new Vector();

    private BitmapFont font;

    private int charSpacing;

    private int depth;

    private int startItem;

    private boolean mode;
    
    private int pageStartChars[]=new int[100];
    /**
     * Creates empty text panel.
     */
    public TextPanel(BitmapFont font, int margin, int charSpacing) {

        this.font = font;
        this.margin = margin;
        this.charSpacing = charSpacing;
        reset();
        totalLength = 0;
    }

    /**
     * Adds item to the text panel and adds its length to the total.
     */
    public void addItem(TextItem item) {

        items.addElement(item);
        totalLength += item.length();
    }

    /**
     * Adds plain text item to text panel.
     */
    public void addText(String text, int backColor, int foreColor) {

        TextItem item = new TextItem(text.getBytes(), backColor, foreColor);
        addItem(item);
    }

    /**
     * Adds header item to panel.
     */
    public void addHeader(TextItem item) {

        headers.addElement(item);
    }

    /**
     * Adds plain text header item to text panel.
     */
    public void addHeaderText(String text, int backColor, int foreColor) {

        TextItem item = new TextItem(text.getBytes(), backColor, foreColor);
        addHeader(item);
    }

    /**
     * Lays out and paints one text item starting at the given position.
     * Returns the number of consumed chars, or its negation if the page
     * overflowed.
     */
    private int layoutItem(TextItem item, int pos, boolean clipTight) {

        int overflow = 0;
        int consumed = 0;
        // Line pitch is font height plus margin.
        int h = font.getHeight() + margin;
        int width = scrollBarX;
        int wordWidth, dx;
        int start, end;
        boolean atEnd, wrap, tabExit = false;

        lineX += 2;
        // Headers may run 6 pixels wider, past the scroll bar strip. With w 128, scrollBarX is 124
        // and a header line may reach 130.
        if (clipTight) {
            width += 6;
        }
        start = pos;
        end = item.length() - 1;

        // An empty item returns 0, which paintItems skips.
        if (end < 0) {
            return 0;
        }
        atEnd = false;
        // Caps one item at 1999 lines.
        for (int pass = 1; pass < 2000; ++pass) {
            int lastChar = -1;
            int x = lineX;
            wordWidth = 0;
            wrap = false;
            tabExit = false;
            // Measures until a tab, the right edge or the item's end; lastChar is the last char to
            // draw on this line.
            for (int i = start; i <= end; ++i) {
                int ch = item.byteAt(i);
                x += font.charWidth(ch) + charSpacing;
                if (item.isTab(i)) {
                    lastChar = i;
                    wrap = true;
                    tabExit = true;
                    break;
                }
                if (x > width) {
                    // A word wider than a third of the line is split at the overflowing char. A
                    // shorter word moves whole to the next line, breaking after the last non-word
                    // char; with width 120, words over 40 pixels are split. If no break point was
                    // seen, lastChar stays -1 and nothing is drawn before the wrap.
                    if (wordWidth > width / 3) {
                        lastChar = i - 1;
                    }
                    wrap = true;
                    break;
                }
                if (font.isWordChar(item.byteAt(i))) {
                    wordWidth += font.charWidth(ch);
                } else {
                    wordWidth = 0;
                    lastChar = i;
                }
            }

            if (!wrap) {
                lastChar = end;
                atEnd = true;
            }
            if (lastChar >= 0) {
                int spaces = 0;
                boolean isEmpty;
                for (int i = start; i <= lastChar; ++i) {
                    if (!item.isSpace(i)) {
                        spaces = 0;
                        break;
                    } else {
                        ++spaces;
                    }
                }
                // isEmpty is true only if every char to draw is a space; such runs get no
                // background.
                isEmpty = spaces != 0;
                
                g.setColor(item.backColor);
                dx = width - lineX;
                if (!isEmpty) {
                    // When no further line fits, the background reaches down to the bottom of the
                    // view.
                    if (lineY + h + h > viewHeight) {
                        g.fillRect(lineX + originX - 2, lineY + originY, dx,
                                viewHeight - lineY);
                    } else {
                        g.fillRect(lineX + originX - 2, lineY + originY, dx, h);
                    }
                }

                g.setColor(item.foreColor);
                for (int i = start; i <= lastChar; ++i) {
                    // Tabs are counted as consumed but never drawn.
                    if (!item.isTab(i)) {
                        lineX += font.drawChar(g, lineX + originX, lineY
                                + originY, item.byteAt(i))
                                + charSpacing;
                    }
                    ++consumed;
                }
                start = lastChar + 1;
            }
            if (wrap) {
                lineY += h;
                lineX = 2;
                // Skips spaces at the start of the next line and counts them as consumed.
                for (int i = start; i <= end; ++i) {
                    if (item.isSpace(start)) {
                        ++start;
                        ++consumed;
                    }
                }
            }
            // Stops when the next line would not fit. The negative result tells paintItems where
            // the next page starts.
            if (lineY + h > viewHeight) {
                overflow = 1;
                break;
            }
            if (atEnd || (start > end)) {
                break;
            }
        }

        // After a tab the next item starts a new line; otherwise it continues on the same line
        // after a gap.
        if (tabExit) {
            lineX = 0;
        } else {
            lineX += charSpacing + 2;
        }

        // Overflow with no chars consumed returns 0, the same as an empty item.
        if (overflow != 0) {
            consumed = -consumed;
        }

        return consumed;
    }

    public void setFontAndMargin(BitmapFont font, int margin, int charSpacing) {

        this.font = font;
        this.margin = margin;
        this.charSpacing = charSpacing;
        reset();
    }

    private void reset() {

        lineX = 0;
        lineY = 0;
        offset = 0;
        startItem = 0;
        caretChar = 0;
        caretItem = 0;
        depth = 0;
    }
    
    /**
     * Paints tokens on given graphics context on specified place.
     */
    public void paint(Graphics g) {

        this.g = g;
        paintItems();
    }

    public void setBounds(int x, int y, int w, int h) {

        // Leaves a 4 pixel strip on the right for the scroll bar, and resets the paging position.
        viewHeight = h;
        scrollBarX = w - 4;
        originX = x;
        originY = y;
        reset();
    }

    public void paintItems() {

        lineX = 0;
        lineY = 0;

        // Headers are laid out first on every page; a header that overflows stops the rest.
        for (int i = 0; i < headers.size(); ++i) {
            TextItem item = (TextItem) headers.elementAt(i);
            int n = layoutItem(item, 0, true);
            if (n <= 0) {
                break;
            }
        }

        int startY = lineY;
        offset = pageStartChars[depth];
        startItem = pageStartItems[depth];
        int limit = items.size();
        fitted = true;
        for (int i = startItem; i < limit; ++i) {
            int n;
            TextItem item = (TextItem) items.elementAt(i);
            // Only the first item on the page resumes mid-item.
            int pos = (startItem == i ? offset : 0);

            n = layoutItem(item, pos, false);

            if (n < 0) {
                fitted = false;
                if (startItem == i) {
                    // In the first item the caret is absolute: offset 10 and n -25 give char 35. A
                    // caret past the item's end moves to the start of the next item.
                    caretChar = offset - n;
                } else {
                    caretChar = -n;
                }
                caretItem = i;
                if (caretChar >= item.length()) {
                    caretChar = 0;
                    ++caretItem;
                    while (caretItem < limit
                            && ((TextItem) items.elementAt(caretItem)).length() == 0) {
                        ++caretItem;
                    }
                    // Past the last item, empty ones aside, nothing is left, so the page fitted.
                    fitted = caretItem >= limit;
                }
                break;
            } else if (n == 0 && item.length() > 0) {
                fitted = false;
                caretChar = 0;
                caretItem = i;
                break;
            }
        }

        // Scroll bar: green down to the share of chars before the caret, red below, with a black 2
        // pixel marker. With 150 chars before the caret, a 100 pixel track and 600 chars in total,
        // the marker sits at 25.
        if (totalLength > 0) {
            int y;
            if (!fitted) {
                int done = 0;
                for (int i = 0; i < caretItem; ++i) {
                    TextItem item = (TextItem) items.elementAt(i);
                    done += item.length();
                }
                y = (done + caretChar) * (viewHeight - startY) / totalLength;
            } else {
                // A page that fits shows a full green bar.
                y = viewHeight - startY;
            }
            g.setColor(0xFFFFFF);
            g.fillRect(originX + scrollBarX, originY + startY, 4, viewHeight
                    - startY);
            g.setColor(0x00FF00);
            g.fillRect(originX + scrollBarX + 1, originY + startY, 2, y);
            g.setColor(0xFF0000);
            g.fillRect(originX + scrollBarX + 1, originY + startY + y, 2,
                    viewHeight - startY - y);
            g.setColor(0x000000);
            g.fillRect(originX + scrollBarX, originY + startY + y - 1, 4, 2);
        }
    }
    
    /**
     * Sets the position of painter to beginning of data set.
     */
    public void reset2() {

        reset();
    }
    
    /**
     * Pushes the caret from the last paint as the start of the next page, and clears the slot
     * above it, growing the stack when that slot is past its end. Does nothing on the last page.
     */
    public void saveState(){
        if(!fitted){
            depth++;
            if(depth+1==pageStartChars.length){
                int[] chars=new int[depth*2], starts=new int[depth*2];
                System.arraycopy(pageStartChars,0,chars,0,depth);
                System.arraycopy(pageStartItems,0,starts,0,depth);
                pageStartChars=chars;
                pageStartItems=starts;
            }
            pageStartChars[depth]=caretChar;
            pageStartItems[depth]=caretItem;
            pageStartChars[depth+1]=0;
            pageStartItems[depth+1]=0;
        }
    }
    
    /**
     * Pops one page, never going below the first.
     */
    public void restoreState(){
        if(depth>0){
            depth--;
        }else{
            depth=0;
        }
        pageStartChars[depth+1]=0;
        pageStartItems[depth+1]=0;
    }
}
