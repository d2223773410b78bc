/*
 * Boots GameMIDlet once in a headless emulator and keeps its canvas in a static field, so every
 * test class drives the same running game. Storage is wiped before boot, so the profile starts
 * from the defaults in Background.load. press waits for the key cooldown, sends the key and waits
 * for the game loop to take it. Helpers on top of it walk the menus, wait for states and solve
 * boards with HintEngine. Reflection reads private fields such as the grid and the cooldown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

/**
 * Starts the real GameMIDlet headless in this JVM, once, and drives it with key codes.
 */
public class GameRunner {
    private static AppContext canvas;

    public static AppContext start(String... jad) throws Exception {
        return start(360, jad);
    }

    public static synchronized AppContext start(int width, String... jad) throws Exception {
        if (canvas == null) {
            // Removes the emulator's stored data, so no earlier record store survives.
            delete(new java.io.File(System.getProperty("user.home"), ".microemulator"));
            Config.throttleFrames = true;
            java.util.List<String> args = new java.util.ArrayList<String>(java.util.Arrays.asList("--usesystemclassloader",
                    "--resizableDevice", "" + width, "352"));
            // Optional JAD properties are written to a temporary file, one per line.
            if (jad.length > 0) {
                java.io.File file = java.io.File.createTempFile("test", ".jad");
                java.nio.file.Files.write(file.toPath(), (String.join("\n", jad) + "\n").getBytes("UTF-8"));
                args.add("--propertiesjad");
                args.add(file.getPath());
            }
            args.add("GameMIDlet");
            org.microemu.app.Headless.main(args.toArray(new String[0]));
            // Boot is finished only when the current displayable is the game's AppContext.
            waitFor("the MIDlet", new Check() { public boolean ok() { return MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof AppContext; } });
            canvas = (AppContext) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        return canvas;
    }

    private static void delete(java.io.File f) {
        java.io.File[] files = f.listFiles();
        // Depth first: a directory's contents are deleted before the directory itself.
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        f.delete();
    }

    public interface Check {
        boolean ok();
    }

    public static void waitFor(String what, Check check) throws Exception {
        // Polls every 20 ms and fails after 20 s.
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
        // A key sent during the cooldown could be dropped, so the press waits for it to reach 0.
        waitFor("the key repeat limit", new Check() { public boolean ok() { return cooldown() == 0; } });
        canvas.keyPressed(keyCode);
        waitFor("key " + keyCode, new Check() { public boolean ok() { return canvas.pendingAction == 0; } });
        Thread.sleep(60);
    }

    /**
     * Picks English and waits for the main list, past the greeting.
     */
    public static AppContext mainMenu() throws Exception {
        start();
        // Messages are null until a language is picked on screen 70.
        if (Config.messages == null) {
            screen(70);
            press(FIRE);
        }
        screen(1);
        // Presses past the mode-8 intro dialog.
        while (Background.hudSprite.screenMode == 8) {
            press(FIRE);
        }
        return canvas;
    }

    private static int cooldown() {
        try {
            return ((Integer) field(canvas, "keyCooldown")).intValue();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A copy of the board's grid, [row][column].
     */
    public static byte[][] grid(Board2 board) throws Exception {
        byte[][] grid = (byte[][]) field(board, "grid");
        byte[][] copy = new byte[7][];
        for (int r = 0; r < 7; r++) {
            // Each row is cloned, so later moves do not alter a saved snapshot.
            copy[r] = (byte[]) grid[r].clone();
        }
        return copy;
    }

    public static Object field(Object of, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own runtime class.
        java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    /**
     * Main list item by its label, then select.
     */
    public static void choose(String label) throws Exception {
        MenuScreen menu = Background.hudSprite;
        String[] labels = (String[]) field(menu, "menuLabels");
        int target = java.util.Arrays.asList(labels).indexOf(label);
        if (target < 0) {
            throw new AssertionError(label);
        }
        while (menu.cursor != target) {
            press(DOWN);
        }
        press(FIRE);
    }

    /**
     * From the main list: Play, the mode (0 arcade, 1 challenge, 2 free play), the difficulty.
     */
    public static void play(int mode, int difficulty) throws Exception {
        choose(Config.messages[61]);
        // The cursor index in these menus equals the mode or difficulty number.
        while (Background.hudSprite.cursor != mode) {
            press(RIGHT);
        }
        press(FIRE);
        while (Background.hudSprite.cursor != difficulty) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /**
     * Presses 5 until the game reaches the state, e.g. 30 for play.
     */
    public static void until(PuzzleGame game, int state) throws Exception {
        // Gives up after 20 presses and fails with the state it reached.
        for (int i = 0; i < 20 && game.state != state; i++) {
            press(FIRE);
        }
        if (game.state != state) {
            throw new AssertionError("state " + game.state);
        }
    }

    /**
     * Plays the board down to one furball as a player does: the cursor to a furball that HintEngine
     * finds a solving move for, select, and the direction key.
     */
    public static void solve(final PuzzleGame game) throws Exception {
        waitFor("the board", new Check() { public boolean ok() { return !game.board.sliding && !game.board.introPlaying; } });
        // A board with n furballs needs n - 1 moves to leave one.
        for (int moves = game.board.pieceCount - 1; moves > 0; moves--) {
            HintEngine search = new HintEngine();
            search.generateHints(new int[4], 0, 16, 16);
            search.loadBoard(grid(game.board));
            // The cursor moves only down and right, so reaching a lower row or column depends on
            // it wrapping.
            while (game.board.cursorRow != search.targetRow) {
                press(DOWN);
            }
            while (game.board.cursorCol != search.targetCol) {
                press(RIGHT);
            }
            press(FIRE);
            // targetDir indexes RIGHT, LEFT, DOWN, UP in that order.
            press(new int[] {RIGHT, LEFT, DOWN, UP}[search.targetDir]);
            waitFor("the slide", new Check() { public boolean ok() { return !game.board.sliding; } });
        }
    }

    /**
     * Number keys 2, 8, 4, 6 and 5 serve as the arrows and fire; -6 and -7 are the soft keys.
     */
    public static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6,
            FIRE = Canvas.KEY_NUM5, LSK = -6, RSK = -7;
}
