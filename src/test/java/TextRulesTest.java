import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the screens rest on: BitmapFont reading font0.dat, TextPanel's lines and pages, and
 * TextItem slices, drawn with the real font into a real Graphics.
 */
public class TextRulesTest {

    private static BitmapFont font;

    @BeforeClass
    public static void start() throws Exception {

        // Images need the host's device.
        Screen.start();
        font = Screen.font;
    }

    /** Panels are 60 pixels wide, so the scroll bar is at 56 and its green and red at 57 and 58. */
    private TextPanel panel(int height) {

        TextPanel panel = new TextPanel(font, 1, 1);
        panel.setBounds(0, 0, 60, height);
        return panel;
    }

    private Image image;

    private List<String> show(TextPanel panel, int height) {

        image = Image.createImage(60, height);
        panel.paint(image.getGraphics());
        return Screen.lines(image, font.getHeight() + 1);
    }

    @Test
    public void fontReadsItsResourceByTheCountRule() throws IOException {

        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/font0.dat"));
        int height = in.readByte();
        int count = in.readShort();
        in.close();
        int sum = 256;
        int max = 0;
        for (int ch = 0; ch < 256; ++ch) {
            sum += font.charWidth(ch);
            max = Math.max(max, font.charWidth(ch));
        }
        assertEquals(count, sum);
        assertEquals(height, font.getHeight());
        assertEquals(max, font.getMaxWidth());
        assertTrue(font.charWidth(' ') > 0);
        assertEquals(font.charWidth('m'), font.charWidth('m' + 256));
    }

    @Test
    public void missingFontIsNotLoaded() {

        BitmapFont none = new BitmapFont("/none.dat");
        assertFalse(none.isLoaded());
        assertEquals(0, none.charWidth('m'));
        assertEquals(0, none.getMaxWidth());
    }

    @Test
    public void onlySevenPunctuationMarksEndAWord() {

        for (char ch : " !,-:;?".toCharArray()) {
            assertFalse(font.isWordChar(ch));
        }
        for (char ch : "a9.\t".toCharArray()) {
            assertTrue(font.isWordChar(ch));
        }
    }

    @Test
    public void linesEndAtTabsAndBeforeShortWordsThatOverflow() {

        TextPanel panel = panel(100);
        panel.addText("ab\tcd\t", 0xD0B090, 0);
        panel.addText("one two three\t", 0xD0B090, 0);
        assertEquals(Arrays.asList("ab", "cd", "one two", "three"), show(panel, 100));
    }

    @Test
    public void wordsWiderThanAThirdOfTheLineAreSplitAtTheEdge() {

        // Each m takes 5 pixels and 1 of spacing; from x 2, nine fit within the 56 before the bar.
        // The space that overflows the second line is skipped at the start of the third.
        TextPanel panel = panel(100);
        panel.addText("mmmmmmmmmmmmmmmmmm mm\t", 0xD0B090, 0);
        assertEquals(Arrays.asList("mmmmmmmmm", "mmmmmmmmm", "mm"), show(panel, 100));
    }

    @Test
    public void pagesRepeatTheHeadersAndStackBackToTheFirst() {

        TextPanel all = panel(400);
        TextPanel paged = panel(55);
        // Four lines fit under the header; the first item takes eleven and the second one more, so
        // the first item runs over three pages and the last page is full.
        for (TextPanel p : new TextPanel[] {all, paged}) {
            p.addHeaderText("Head\t", 0x404000, 0xFFFF00);
            p.addText("one two three four five six seven eight ten eleven twelve thirteen fourteen"
                    + " fifteen sixteen\t", 0xD0B090, 0);
            p.addText("nine\t", 0xFFE0D0, 0);
            // An empty item adds nothing and ends no page.
            p.addText("", 0xFFE0D0, 0);
        }
        List<String> expected = show(all, 400);
        all.saveState();
        assertEquals(expected, show(all, 400));
        List<String> first = show(paged, 55);
        // The first page's bar is green above the share of chars shown and red below.
        assertTrue(Screen.count(image, 0xFF0000, 57, 0, 1, 55) > 0);
        paged.restoreState();
        assertEquals(first, show(paged, 55));

        List<String> joined = new ArrayList<String>(first);
        List<String> page = first;
        List<String> last;
        do {
            last = page;
            paged.saveState();
            page = show(paged, 55);
            assertEquals("Head", page.get(0));
            assertTrue(page.size() > 1);
            if (!page.equals(last)) {
                joined.addAll(page.subList(1, page.size()));
            }
        } while (!page.equals(last));
        assertEquals(expected, joined);
        // A page that fitted shows a full green bar.
        assertEquals(0, Screen.count(image, 0xFF0000, 57, 0, 1, 55));

        for (int i = 0; i < expected.size(); ++i) {
            paged.restoreState();
        }
        assertEquals(first, show(paged, 55));
    }

    @Test
    public void pagingGoesPastAHundredPages() {

        // One line fits on each page, so each item takes a page of its own.
        TextPanel paged = panel(11);
        for (int i = 0; i < 120; ++i) {
            paged.addText("p" + i + "\t", 0xD0B090, 0);
        }
        for (int i = 0; i < 120; ++i) {
            assertEquals(Arrays.asList("p" + i), show(paged, 11));
            paged.saveState();
        }
    }

    @Test
    public void itemSlicesShowOnlyTheirOffsetAndLength() {

        byte[] data = "xxabc\tyy".getBytes();
        TextPanel panel = panel(100);
        panel.addItem(new TextItem(data, 2, 4, 0xD0B090, 0, 0, 0));
        panel.addItem(new TextItem(data, 2, 0, 0xD0B090, 0, 0, 0));
        assertEquals(Arrays.asList("abc", "xxabc", "yy"), show(panel, 100));
    }
}
