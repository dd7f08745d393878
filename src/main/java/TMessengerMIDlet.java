/*
 * Shows a logo screen, a device information screen and an about screen on one kind of canvas,
 * switching between them on commands and keys. The constructor measures memory, loads the bitmap
 * font and opens the logo screen. Each show method builds a fresh MainCanvas and command set and
 * makes that canvas current; the info and about screens also build a new TextPanel. MainCanvas
 * sends keys to handleKey, which maps navigation keys to digits and pages the TextPanel. It sends
 * paint calls to drawScreen, which draws the logo or hands off to the panel. The showingLogo flag
 * and the textPanel field are the state these paths share, and width and height come from the last
 * paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class TMessengerMIDlet extends MIDlet implements CommandListener {

    /**
     * System properties shown on the info screen, in this order; keys the platform returns null
     * for are skipped.
     */
    private String propertyKeys[] = {
            "microedition.platform",                                                                                                            
            "microedition.encoding",                                                                                                            
            "microedition.configuration",                                                                                                       
            "microedition.profiles",                                                                                                            
            "microedition.locale",                                                                                                              
            "microedition.pim.version",            
            "microedition.commports", 
            "microedition.hostname", 
            "wireless.messaging.sms.smsc",
            "microedition.smartcardslots",
            "microedition.location.version" ,
            "microedition.sip.version" ,
            "microedition.m3g.version" ,       
            "microedition.jtwi.version" ,       
            "microedition.io.file.FileConnection.version", 
            "file.separator" 
    };
    /**
     * Mobile Media API properties; if at least one is non-null the media API is reported as
     * supported and each non-null one is listed.
     */
    private String mediaKeys[] = {
            "supports.mixing",
            "supports.audio.capture",
            "supports.video.capture",
            "supports.recording",
            "audio.encodings",
            "video.encodings",
            "video.snapshot.encodings"
    
    };
    /**
     * Command fields are recreated by each show method, and commandAction compares by identity, so
     * only the latest instances match.
     */
    Command okCommand;

    Command testCommand;

    Command aboutCommand;

    Command exitCommand;

    /**
     * True while the logo screen is current; handleKey and drawScreen branch on it, and textPanel
     * is only used when it is false.
     */
    private boolean showingLogo;

    private MainCanvas canvas;

    private TextPanel textPanel;

    private Image logo;

    private long usedMemory;

    /**
     * Memory estimate rounded up to whole kilobytes, shown on the info screen.
     */
    private long memoryKb;

    /**
     * Clip size from the last drawScreen call, used to size new text panels; both are 0 until the
     * first paint.
     */
    private int width;

    private int height;

    private BitmapFont font;

    private Display display;

    /**
     * Runs the memory probe first, then loads the font resource and opens the logo screen; the
     * probe's results are printed to standard error.
     */
    public TMessengerMIDlet() {

        measureMemory();
        System.err.println(memoryKb);
        System.err.println(usedMemory);
        font = new BitmapFont("/font0.dat");
        display = Display.getDisplay(this);
        showMain();

    }

    /**
     * Ok from either text screen returns to the logo screen, and Exit ends the MIDlet through
     * notifyDestroyed without calling destroyApp.
     */
    public void commandAction(Command c, Displayable d) {

        if (c == okCommand) {
            showMain();
        } else if (c == testCommand) {
            showJvmInfo();
        } else if (c == aboutCommand) {
            showAbout();
        } else if (c == exitCommand) {
            notifyDestroyed();
        }
    }

    public void destroyApp(boolean unconditional) {

    }

    /**
     * Estimates total heap by allocating 1 KB blocks until allocation fails or 8192 blocks (8 MB)
     * are taken, adding 1024 plus 16 bytes per block to the memory already in use.
     */
    private void measureMemory() {

        usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

        int allocatedBlockCount = 0;
        int blocksToAllocate = 8192;
        int blockSize = 1024;

        byte[][] tempBlocks = null;
        // Any Throwable, normally OutOfMemoryError, ends the loop; allocatedBlockCount then holds
        // the number of blocks actually created.
        try {
            tempBlocks = new byte[blocksToAllocate][];
            for (int i = 0; i < blocksToAllocate; ++i) {
                tempBlocks[i] = new byte[blockSize];
                for (int j = 0; j < blockSize; ++j) {
                    tempBlocks[i][j] = (byte) j;
                }

                // Each block counts as 1040 bytes; for example 300 blocks add 312000 bytes to the
                // starting usage.
                usedMemory += blockSize + 16;
                ++allocatedBlockCount;
            }
        } catch (Throwable ex) {
            // out of memory
        }

        // If the estimate is below the heap size the runtime reports, the reported total is used
        // instead.
        long total = Runtime.getRuntime().totalMemory();
        if (usedMemory < total) {
            usedMemory = total;
        }

        // Rounds up to kilobytes: 2049 bytes gives 2049 >> 10 = 2, and the nonzero low ten bits
        // add one for 3.
        memoryKb = usedMemory >> 10;
        if ((usedMemory & ((1 << 10) - 1)) != 0) {
            ++memoryKb;
        }

        // Reads the first byte of every allocated block, so tempBlocks stays reachable until here,
        // and stores the sum in usedMemory; memoryKb is already final by now.
        try {
            long j = 0;
            for (int i = 0; i < allocatedBlockCount; ++i) {
                j += tempBlocks[i][0];
            }
            usedMemory = j;
        } catch (Throwable ex) {
            // this should never happen.
        }

    }

    /**
     * Normalizes input to digit keys: digits pass through, and for other keys the game action maps
     * UP to 2, DOWN to 8, LEFT to 4, RIGHT to 6 and FIRE to 5; any other key keeps its code.
     */
    public void handleKey(int gameAction, int keyCode) {

        switch (keyCode) {
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
            case Canvas.KEY_NUM0:
                break;
            default:
                switch (gameAction) {
                    case Canvas.UP:
                        keyCode = Canvas.KEY_NUM2;
                        break;
                    case Canvas.DOWN:
                        keyCode = Canvas.KEY_NUM8;
                        break;
                    case Canvas.LEFT:
                        keyCode = Canvas.KEY_NUM4;
                        break;
                    case Canvas.RIGHT:
                        keyCode = Canvas.KEY_NUM6;
                        break;
                    case Canvas.FIRE:
                        keyCode = Canvas.KEY_NUM5;
                        break;
                }
                break;
        }

        // On a text screen 2 goes back a page and 8 forward; on the logo screen any key other than
        // 2, 4, 6 and 8, such as FIRE, opens the info screen.
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                // textPanel is null while the logo shows, so it is only touched on a text screen.
                if (!showingLogo) {
                    textPanel.restoreState();
                }
                break;
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM6:
                break;
            case Canvas.KEY_NUM8:
                if (!showingLogo) {
                    // saveState does nothing once the last paint fitted all remaining items, so 8
                    // on the last page stays on that page.
                    textPanel.saveState();
                }
                break;
            default:
                if (showingLogo) {
                    showJvmInfo();
                }
                break;
        }

        // Repaints in every case, so the page now selected by the panel's depth gets drawn.
        canvas.repaint();
    }

    /**
     * Records the clip size as the screen size, clears to white, then draws the logo screen or
     * lets the text panel draw its current page.
     */
    public void drawScreen(Graphics g) {

        width = g.getClipWidth();
        height = g.getClipHeight();

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);

        if (showingLogo) {

            // Any failure here, such as a missing logo resource, is swallowed, leaving only the
            // white background.
            try {
                Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                        Font.SIZE_SMALL);
                g.setFont(f);

                // The logo is loaded on first paint and reused afterwards.
                if (logo == null) {
                    logo = Image.createImage("/logo.png");
                }
                int w = logo.getWidth();
                int h = logo.getHeight();

                // Centers the logo in the space above the bottom text line: on a 176 by 208 screen
                // with a 100 by 60 logo and a 12 pixel font, x is 38 and y is (208 - 60 - 12 - 1)
                // >> 1 = 67.
                int x = (width - w) >> 1;
                int y = (height - h - f.getHeight() - 1) >> 1;

                g.drawImage(logo, x, y, Graphics.TOP | Graphics.LEFT);

                g.setColor(0xFF0000);
                // The version text sits at the bottom, one pixel above the edge, centered
                // horizontally.
                int y1 = height - f.getHeight() - 1;
                g.drawString("mjInfoTool 1.0", width >> 1, y1, Graphics.TOP
                        | Graphics.HCENTER);
            } catch (Throwable ignore) {
            }
        } else {
            textPanel.paint(g);
        }
    }

    public void pauseApp() {

    }

    public void startApp() {

    }

    /**
     * Builds the about screen from headers only, so the panel has no items, totalLength stays 0
     * and no scroll bar is drawn.
     */
    private void showAbout() {

        showingLogo = false;
        textPanel = new TextPanel(font, 2, 1);
        // Uses the size recorded by the last paint.
        textPanel.setBounds(0, 0, width, height);

        // Every text ends with a tab, which ends its line in the panel's layout, so each entry
        // gets its own row.
        textPanel.addHeaderText("About\t", 0x404000, 0xFFFF00);

        textPanel.addHeaderText("mjInfoTool 1.0\t", 0xFFE0D0, 0x005050);

        textPanel.addHeaderText("Sample Author, 2005 \t", 0xFFE0D0,
                0x500050);

        textPanel.addHeaderText("www.infotool.example\t", 0xE0D0C0, 0xFF);

        textPanel.addHeaderText("author@infotool.example\t", 0xE0D0C0, 0xFF);

        // The new canvas carries only the Ok command; the logo screen's commands stay on the old
        // canvas.
        canvas = new MainCanvas(this);
        okCommand = new Command("Ok", Command.OK, 20);
        canvas.addCommand(okCommand);
        canvas.setCommandListener(this);
        display.setCurrent(canvas);
        canvas.repaint();

    }

    /**
     * Builds the info screen as section titles, label items and value items, each ending with a
     * tab so it takes its own line; values are split into words by addWrapped.
     */
    private void showJvmInfo() {

        showingLogo = false;
        // A fresh panel starts at page depth 0, so reopening this screen shows its first page.
        textPanel = new TextPanel(font, 1, 1);
        textPanel.setBounds(0, 0, width, height);

        textPanel.addHeaderText("JVM details\t", 0x404000, 0xFFFF00);
        // Arguments are background then foreground: titles and labels draw black text, values dark
        // purple text, each on its own pale background.
        textPanel.addText("General\t", 0xB090FF, 0);
        textPanel.addText("Memory (RAM)\t", 0xD0B090, 0);
        textPanel.addText("" + memoryKb + " kByte(s)\t", 0xFFE0D0, 0x500050);

        textPanel.addText("Display width\t", 0xD0B090, 0);
        // canvas is still the previous screen's canvas here; the new one is created at the end.
        textPanel.addText(canvas.getWidth() + " pixels\t", 0xFFE0D0, 0x500050);
        textPanel.addText("Display height\t", 0xD0B090, 0);
        textPanel.addText(canvas.getHeight() + " pixels\t", 0xFFE0D0, 0x500050);
        textPanel.addText("Number of colors\t", 0xD0B090, 0);
        textPanel.addText(display.numColors() + "\t", 0xFFE0D0, 0x500050);

        // Only properties the platform defines are listed, each label followed by its value.
        for (int i = 0; i < propertyKeys.length; ++i) {
            String value = System.getProperty(propertyKeys[i]);
            if (value != null) {
                textPanel.addText(propertyKeys[i] + "\t", 0xD0B090, 0);
                addWrapped(value);
            }
        }

        textPanel.addText("Messaging\t", 0xB090FF, 0);
        textPanel.addText("Wireless Messaging API (JSR-120)\t", 0xD0B090, 0);

        String status;
        // Loading the messaging connection interface by name tests for JSR-120; any Throwable,
        // such as ClassNotFoundException, means not supported.
        try {
            Class.forName("javax.wireless.messaging.MessageConnection");
            status = "supported";
        } catch (Throwable e) {
            status = "not supported";
        }
        addWrapped(status);

        textPanel.addText("Multimedia\t", 0xB090FF, 0);
        // Counts defined media properties; zero out of the seven marks the media API as not
        // supported.
        int count = 0;
        for (int i = 0; i < mediaKeys.length; ++i) {
            String value = System.getProperty(mediaKeys[i]);
            if (value != null) {
                ++count;
            }
        }

        textPanel.addText("Mobile Media API (JSR-135)\t", 0xD0B090, 0);
        if (count != 0) {
            addWrapped("supported");

            for (int i = 0; i < mediaKeys.length; ++i) {
                String value = System.getProperty(mediaKeys[i]);
                if (value != null) {
                    textPanel.addText(mediaKeys[i] + "\t", 0xD0B090, 0);
                    addWrapped(value);
                }
            }
            // MediaTypes is only touched inside this try, so a Throwable from loading it or from
            // the query ends the content-type list without failing the screen.
            try {
                String[] contentTypes = new MediaTypes().getContentTypes();

                textPanel.addText("Supported content types\t", 0xD0B090, 0);
                for (int i = 0; i < contentTypes.length; ++i) {
                    // Each content type goes through addWrapped, so one containing spaces is split
                    // over several lines.
                    addWrapped(contentTypes[i]);
                }

            } catch (Throwable ignore) {
            }
        } else {
            addWrapped("not supported");
        }

        canvas = new MainCanvas(this);
        okCommand = new Command("Ok", Command.OK, 20);
        canvas.addCommand(okCommand);
        canvas.setCommandListener(this);
        display.setCurrent(canvas);
        canvas.repaint();
    }

    /**
     * Returns to the logo screen: drops the text panel, builds a canvas with Test, About and Exit,
     * and requests garbage collection after showing it.
     */
    private void showMain() {

        textPanel = null;
        showingLogo = true;
        canvas = new MainCanvas(this);
        // Test is an OK-type command while About and Exit are screen commands; the priority
        // numbers order them within the device's menu.
        testCommand = new Command("Test", Command.OK, 20);
        canvas.addCommand(testCommand);
        aboutCommand = new Command("About", Command.SCREEN, 10);
        canvas.addCommand(aboutCommand);
        exitCommand = new Command("Exit", Command.SCREEN, 20);
        canvas.addCommand(exitCommand);
        canvas.setCommandListener(this);
        display.setCurrent(canvas);
        canvas.repaint();
        System.gc();
    }

    /**
     * Adds wrapped string to text panel.
     */
    private void addWrapped(String s) {

        // Splits s at spaces, carriage returns and line feeds into tab-terminated items, so each
        // word gets a line of its own. Runs of separators add nothing, and an empty string adds no
        // item.
        int c = 0;
        int wordStart = 0;
        for (c = 0; c < s.length(); ++c) {
            char ch = s.charAt(c);
            switch (ch) {
                case ' ':
                case '\r':
                case '\n':
                    // Emits the word ending before this separator, if any: "a  b" gives "a\t" at
                    // the first space, nothing at the second, and "b\t" after the loop.
                    if (c > wordStart) {
                        String w = s.substring(wordStart, c) + '\t';
                        textPanel.addText(w, 0xFFE0D0, 0x500050);
                    }
                    wordStart = c + 1;
                    break;
            }
        }
        // c equals s.length() here, so this flushes a last word with no trailing separator.
        if (c > wordStart) {
            String w = s.substring(wordStart, c) + '\t';
            textPanel.addText(w, 0xFFE0D0, 0x500050);
        }
    }

}
