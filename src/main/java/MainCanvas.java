/*
 * Forwards key presses, with their game action, and paint requests to the MIDlet, which owns all
 * screen state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Simple canvas for rendering and key press control.
 * 
 * 
 */
class MainCanvas extends Canvas {

    private TMessengerMIDlet midlet;

    public MainCanvas(TMessengerMIDlet midlet) {

        this.midlet = midlet;
    }

    protected void keyPressed(int keyCode) {

        // handleKey uses the game action only for keys other than digits.
        int action = getGameAction(keyCode);

        midlet.handleKey(action, keyCode);
    }

    protected void paint(Graphics g) {

        midlet.drawScreen(g);
    }
}
