import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts TMessengerMIDlet in MicroEmulator without a window, paints the current screen
 * into an image and reads back the text lines drawn there in the project's font.
 */
class Screen {

    static BitmapFont font;

    /** Columns of each glyph from 32 to 126, one row bitmask per column, as drawChar paints them. */
    private static int[][] glyphs;

    static TMessengerMIDlet midlet;

    static DisplayAccess display;

    static void start() throws InterruptedException {

        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "TMessengerMIDlet"});
        midlet = (TMessengerMIDlet) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int i = 0; i < 500 && display.getCurrent() == null; ++i) {
            Thread.sleep(10);
        }
        if (font == null) {
            font = new BitmapFont("/font0.dat");
            glyphs = new int[127][];
            for (int ch = 32; ch < 127; ++ch) {
                Image im = Image.createImage(16, 16);
                int w = font.drawChar(im.getGraphics(), 0, 0, ch);
                glyphs[ch] = Arrays.copyOf(ink(pixels(im), 16, 0, 0xFFFFFF), w);
            }
        }
    }

    /**
     * Runs on the host's event thread, after the keys and repaints queued there, and waits for it, so
     * that the MIDlet is never run on two threads at once.
     */
    static void onHost(Runnable job) {

        CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(() -> {
            try {
                job.run();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Paints the current screen into an image of the given size, which the MIDlet takes as its own. */
    static Image paint(int width, int height) {

        Image im = Image.createImage(width, height);
        onHost(() -> display.paint(im.getGraphics()));
        return im;
    }

    static Image paint() {

        Displayable d = display.getCurrent();
        return paint(d.getWidth(), d.getHeight());
    }

    private static int[] pixels(Image im) {

        int[] px = new int[im.getWidth() * im.getHeight()];
        im.getRGB(px, 0, im.getWidth(), 0, 0, im.getWidth(), im.getHeight());
        return px;
    }

    /** Counts the pixels of one colour in a rectangle. */
    static int count(Image im, int colour, int x, int y, int w, int h) {

        int[] px = pixels(im);
        int n = 0;
        for (int i = x; i < x + w; ++i) {
            for (int j = y; j < y + h; ++j) {
                if ((px[j * im.getWidth() + i] & 0xFFFFFF) == colour) {
                    ++n;
                }
            }
        }
        return n;
    }

    /**
     * One row bitmask per column of the font-high band at y, with a blank margin past the right
     * edge. Ink is what is neither the band's background nor white.
     */
    private static int[] ink(int[] px, int width, int y, int back) {

        int[] cols = new int[width + 8];
        for (int x = 0; x < width; ++x) {
            for (int r = 0; r < font.getHeight(); ++r) {
                int p = px[(y + r) * width + x] & 0xFFFFFF;
                if (p != back && p != 0xFFFFFF) {
                    cols[x] |= 1 << r;
                }
            }
        }
        return cols;
    }

    /** The widest glyph whose columns match at x, followed by a blank spacing column, or -1. */
    private static int glyphAt(int[] ink, int x) {

        int best = -1;
        for (int ch = 32; ch < 127; ++ch) {
            int w = glyphs[ch].length;
            boolean same = ink[x + w] == 0 && (best < 0 || w > glyphs[best].length);
            for (int c = 0; same && c < w; ++c) {
                same = ink[x + c] == glyphs[ch][c];
            }
            if (same) {
                best = ch;
            }
        }
        return best;
    }

    /**
     * Reads the lines of a panel with the given line pitch, each from x 2 on its background (taken at
     * x 0) until no glyph matches; blank lines are left out.
     */
    static List<String> lines(Image im, int pitch) {

        int width = im.getWidth();
        int[] px = pixels(im);
        List<String> lines = new ArrayList<String>();
        for (int y = 0; y + font.getHeight() <= im.getHeight(); y += pitch) {
            int[] ink = ink(px, width, y, px[y * width] & 0xFFFFFF);
            StringBuffer s = new StringBuffer();
            int ch;
            for (int x = 2; (ch = glyphAt(ink, x)) >= 0 && x + glyphs[ch].length < width;
                    x += glyphs[ch].length + 1) {
                s.append((char) ch);
            }
            String line = s.toString().replaceAll(" +$", "");
            if (line.length() > 0) {
                lines.add(line);
            }
        }
        return lines;
    }
}
