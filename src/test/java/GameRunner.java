import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

/**
 * Starts the real GameMIDlet headless in this JVM, once, and drives it with key codes.
 */
public class GameRunner {
    private static AppContext canvas;

    public static synchronized AppContext start() throws Exception {
        if (canvas == null) {
            delete(new java.io.File(System.getProperty("user.home"), ".microemulator"));
            Config.throttleFrames = true;
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "360", "352", "GameMIDlet"});
            waitFor("the MIDlet", new Check() { public boolean ok() { return MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof AppContext; } });
            canvas = (AppContext) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        return canvas;
    }

    private static void delete(java.io.File f) {
        java.io.File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        f.delete();
    }

    public interface Check {
        boolean ok();
    }

    public static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static void screen(final int id) throws Exception {
        waitFor("screen " + id, new Check() { public boolean ok() { return Config.currentScreenId == id; } });
    }

    /**
     * A key press as the device sends it; waits until the game loop has taken it.
     */
    public static void press(int keyCode) throws Exception {
        Thread.sleep(60);
        canvas.keyPressed(keyCode);
        waitFor("key " + keyCode, new Check() { public boolean ok() { return canvas.pendingAction == 0; } });
        Thread.sleep(60);
    }

    /**
     * Picks English and waits for the main list, past the greeting.
     */
    public static AppContext mainMenu() throws Exception {
        start();
        if (Config.messages == null) {
            screen(70);
            press(FIRE);
        }
        screen(1);
        while (Background.hudSprite.screenMode == 8) {
            press(FIRE);
        }
        return canvas;
    }

    public static Object field(Object of, String name) throws Exception {
        java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    public static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6,
            FIRE = Canvas.KEY_NUM5, LSK = -6, RSK = -7;
}
