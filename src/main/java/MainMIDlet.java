/*
 * Application entry point: the constructor stores the instance in the static midlet field, creates
 * the GameCanvas, makes it current and starts its thread. startApp and pauseApp do nothing.
 * restart stops that thread, clears the display and ends the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMIDlet extends MIDlet {

    private GameCanvas canvas;
    public static MainMIDlet midlet;

    public MainMIDlet() {
        midlet = this;
        canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startThread();
    }

    public void pauseApp() {
    }

    public void startApp() {
    }

    /**
     * Ends the MIDlet through destroyApp and notifyDestroyed; nothing here launches a new
     * instance.
     */
    public void restart() {
        canvas.stopThread();
        Display.getDisplay(this).setCurrent(null);
        destroyApp(true);
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
