/*
 * Drives the MIDlet in MicroEmulator's headless host and checks what it paints. Each test starts
 * the host through Screen.start and paints once, then sends commands on the host's event thread
 * and keys straight to the display. Results are read back as text lines, with Screen.lines at a
 * fixed line pitch, or by counting pixels of one colour. System properties that a test sets are
 * cleared after it, so later details lists don't list them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.ui.CommandUI;

/**
 * The MIDlet's jobs, driven as MicroEmulator runs it: commands and keys through the host's display.
 */
public class TMessengerMIDletTest {

    /**
     * Rows between text lines of the details panel; Screen.lines steps y by this much, while the
     * About screen is read at 12.
     */
    private static final int PITCH = 11;

    @Before
    public void start() throws Exception {

        Screen.start();
        // The first paint gives the MIDlet the current displayable's size before any test acts.
        Screen.paint();
    }

    @After
    public void clearProperties() {

        // Clearing these matters because the details list depends on them: with audio.encodings
        // set, media is reported as supported.
        System.clearProperty("microedition.commports");
        System.clearProperty("audio.encodings");
    }

    private void command(Command c) {

        // onHost waits until the command has run, so the next paint sees the screen it left.
        Screen.onHost(() -> Screen.display.commandAction(c, Screen.display.getCurrent()));
    }

    private void key(int keyCode) {

        // Called directly rather than through onHost; the paint that follows is queued behind any
        // repaint the key asked for.
        Screen.display.keyPressed(keyCode);
    }

    private int gameKey(int action) {

        // The cast needs the current displayable to be a Canvas.
        return ((Canvas) Screen.display.getCurrent()).getKeyCode(action);
    }

    private List<String> lines() {

        return Screen.lines(Screen.paint(), PITCH);
    }

    /** The details list on one page, all of it, its lines joined by '|'. */
    private String details() {

        // Painting 600 rows high first makes the MIDlet take that size, so the whole list fits on
        // one page before it is built.
        Screen.paint(176, 600);
        command(Screen.midlet.testCommand);
        return String.join("|", Screen.lines(Screen.paint(176, 600), PITCH));
    }

    /** The logo screen is painted: the grey placeholder in the middle and the red caption below. */
    private void assertLogoShown() {

        Image im = Screen.paint();
        // One pixel, 8 above the middle, must be the grey of the placeholder.
        assertEquals(1, Screen.count(im, 0xC0C0C0, im.getWidth() / 2, im.getHeight() / 2 - 8, 1, 1));
        assertTrue(Screen.count(im, 0xFF0000, 0, im.getHeight() - 20, im.getWidth(), 20) > 0);
    }

    @Test
    public void startShowsTheLogoScreenWithItsCommands() {

        assertTrue(Screen.display.getCurrent() instanceof MainCanvas);
        List<String> labels = new ArrayList<String>();
        for (Object ui : Screen.display.getCurrentUI().getCommandsUI()) {
            labels.add(((CommandUI) ui).getCommand().getLabel());
        }
        // Sorted, so the order the host lists commands in doesn't matter.
        labels.sort(null);
        assertEquals(Arrays.asList("About", "Exit", "Test"), labels);
        assertLogoShown();
    }

    @Test
    public void testListsTheRuntimeDetails() {

        System.setProperty("microedition.commports", "COM1 COM2");
        int colours = Screen.display.getDisplay().numColors();
        String list = details();
        // Width and height are the display's 176 even though the panel was painted 600 high; the
        // colour count comes from the host so that it isn't fixed here.
        assertTrue(list, list.matches("JVM details\\|General\\|Memory \\(RAM\\)\\|\\d+ kByte\\(s\\)\\|"
                + "Display width\\|176 pixels\\|Display height\\|176 pixels\\|Number of colors\\|"
                + colours + "\\|.*"));
        assertTrue(list, list.contains("|microedition.platform|MicroEmulator-2.0|"));
        // The space-separated property value shows up as one line per value.
        assertTrue(list, list.contains("|microedition.commports|COM1|COM2|"));
        assertFalse(list, list.contains("microedition.hostname"));
        // The long API name breaks after "JSR-", as '-' ends a word.
        assertTrue(list, list.endsWith("|Messaging|Wireless Messaging API (JSR-|120)|not|supported"
                + "|Multimedia|Mobile Media API (JSR-135)|not|supported"));
    }

    @Test
    public void mediaIsSupportedWhenOneOfItsPropertiesIsSet() {

        System.setProperty("audio.encodings", "pcm wav");
        String list = details();
        assertTrue(list, list.endsWith("|Multimedia|Mobile Media API (JSR-135)|supported"
                + "|audio.encodings|pcm|wav|Supported content types"));
    }

    @Test
    public void aboutShowsItsHeaderLines() {

        command(Screen.midlet.aboutCommand);
        assertEquals(Arrays.asList("About", "mjInfoTool 1.0", "Sample Author, 2005",
                "www.infotool.example", "author@infotool.example"), Screen.lines(Screen.paint(), 12));
    }

    @Test
    public void eightAndDownPageForwardTwoAndUpBack() {

        command(Screen.midlet.testCommand);
        List<String> first = lines();
        // On the first page, 2 pages back to the same page.
        key(Canvas.KEY_NUM2);
        assertEquals(first, lines());
        key(Canvas.KEY_NUM8);
        List<String> second = lines();
        // The second page repeats the header line.
        assertEquals("JVM details", second.get(0));
        assertFalse(second.equals(first));
        key(gameKey(Canvas.UP));
        assertEquals(first, lines());
        key(gameKey(Canvas.DOWN));
        assertEquals(second, lines());
        // The second page is the last; it fitted, so paging on changes nothing.
        key(gameKey(Canvas.DOWN));
        assertEquals(second, lines());
        key(Canvas.KEY_NUM2);
        assertEquals(first, lines());
    }

    @Test
    public void fireOrFiveOnTheLogoOpensTheDetailsWhileTwoFourSixEightDoNot() {

        Displayable logo = Screen.display.getCurrent();
        for (int k : new int[] {Canvas.KEY_NUM2, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM8}) {
            key(k);
        }
        assertLogoShown();
        assertSame(logo, Screen.display.getCurrent());
        key(gameKey(Canvas.FIRE));
        assertEquals("JVM details", lines().get(0));
        // Back to the logo, so key 5 is tried there.
        command(Screen.midlet.okCommand);
        key(Canvas.KEY_NUM5);
        assertEquals("JVM details", lines().get(0));
    }

    @Test
    public void gameActionsMapToTheirDigitsAndOtherKeysKeepTheirCode() {

        Displayable logo = Screen.display.getCurrent();
        key(gameKey(Canvas.LEFT));
        key(gameKey(Canvas.RIGHT));
        assertLogoShown();
        assertSame(logo, Screen.display.getCurrent());
        // A key that maps to no game action, such as star, opens the details like fire does.
        key(Canvas.KEY_STAR);
        assertEquals("JVM details", lines().get(0));
    }

    @Test
    public void okReturnsToTheLogoAndANewListStartsOnItsFirstPage() {

        command(Screen.midlet.testCommand);
        key(Canvas.KEY_NUM8);
        command(Screen.midlet.okCommand);
        assertLogoShown();
        command(Screen.midlet.testCommand);
        // "General" in second place means the new list starts on its first page.
        assertEquals("General", lines().get(1));
    }

    @Test
    public void exitDestroysTheMIDletAndReturnsToTheLauncher() {

        command(Screen.midlet.exitCommand);
        // A null context means the MIDlet was destroyed.
        assertNull(MIDletBridge.getMIDletContext(Screen.midlet));
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
