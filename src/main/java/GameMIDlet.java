import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the one AppContext, shows it, and saves when the program ends.
 */
public class GameMIDlet extends MIDlet {
    public AppContext canvas;

    protected void startApp() {
        // startApp runs again after a pause, and the existing canvas and its state are kept.
        if (canvas == null) {
            canvas = new AppContext(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Saves on every destroy, whether or not it is unconditional.
        canvas.saveState();
    }

    /**
     * Called when AppContext.run leaves its loop.
     */
    public void exitApp() {
        canvas.saveState();
        notifyDestroyed();
    }
}
