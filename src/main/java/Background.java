/*
 * Runs the main menu and keeps the player's profile. One MenuScreen is reused for every list,
 * dialog, options page, level slider and level grid. Each update lets that menu run, then takes
 * its pendingAction and dispatches it in act. act either reconfigures the menu for the next step
 * or asks for a game screen through Config.requestedScreenId. The constructor reads the profile
 * from Config.savedStates[3] into Config and the static unlocked table. flush writes it back in
 * the same field order and then saves the whole state through the canvas.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The main menu (screen 1): drives its MenuScreen through every menu mode and keeps the player's
 * profile (high-score tables, unlocked levels and best times) in slot 3 of Config.savedStates.
 */
public class Background implements Screen {
    // actions, carried in MenuScreen.pendingAction and its history
    private static final int MAIN = 1;
    /**
     * Actions fall into separate ranges, so act can test MODE and DIFFICULTY by range: 21 is
     * challenge mode and 32 is difficulty 2.
     */
    private static final int PLAY = 2;
    private static final int TUTORIAL = 3;
    private static final int OPTIONS = 4;
    private static final int HELP = 5;
    private static final int SCORES = 6;
    private static final int ABOUT = 7;
    private static final int EXIT = 8;
    private static final int RESUME = 9;
    private static final int OPERATOR = 10;
    private static final int MODE = 20;         // 20 + mode: 0 arcade, 1 challenge, 2 free play
    private static final int DIFFICULTY = 30;   // 30 + difficulty
    private static final int LEVEL = 40;
    private static final int MUSIC = 50;
    private static final int SOUND = 51;

    // game screens per mode: arcade, challenge, free play
    private static final int[] SCREENS = {80, 84, 82};

    /**
     * Static, so other screens and the tests reach the same menu that this screen builds and
     * polls.
     */
    public static MenuScreen hudSprite;
    /**
     * The profile store: flush() writes the profile into its save slot.
     */
    public static Background recordStore;
    /**
     * [difficulty][level]: 1 when the level is open.
     */
    public static byte[][] unlocked;

    /**
     * Holds the canvas for saveState in flush and for stop on exit.
     */
    private AppContext canvas;
    private String[] texts;
    /**
     * Last chosen mode, 0 to 2; it indexes SCREENS and becomes the cursor when the mode list is
     * shown again.
     */
    private int gameMode;
    /**
     * Id of the game screen that was left through its menu key; start keeps Config.returning only
     * when that same screen is started again.
     */
    private int resumeScreen;
    /**
     * This same array is handed to the options menu as its selections, and the MUSIC and SOUND
     * actions read the chosen steps back from it.
     */
    private int[] volumes;

    /**
     * Sets recordStore before anything else, so flush can be reached statically. Volume defaults
     * are set here and are not part of the profile, so load leaves them alone.
     */
    public Background(AppContext canvas) {
        this.canvas = canvas;
        texts = Config.messages;
        recordStore = this;
        hudSprite = new MenuScreen();
        Config.hasPointerEvents = canvas.hasPointerEvents();
        Config.musicOn = true;
        Config.musicVolume = 2;
        Config.soundVolume = 2;
        load(Config.savedStates[3]);
    }

    /**
     * Reads the profile back, or sets the defaults when there is none or it cannot be read.
     */
    private void load(byte[] data) {
        // Fresh tables for each load. The stream holds, for each of the 3 difficulties,
        // pointTableLength pairs of int score and UTF name followed by 25 unlock bytes, and after
        // that 25 int best times.
        Config.levelScores = new int[3][Config.pointTableLength];
        Config.scoreNames = new String[3][Config.pointTableLength];
        unlocked = new byte[3][25];
        // A null slot throws in the ByteArrayInputStream constructor, and a short record throws
        // EOFException; either way the catch rebuilds every entry, so no partly read values
        // survive.
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int d = 0; d < 3; d++) {
                for (int i = 0; i < Config.pointTableLength; i++) {
                    Config.levelScores[d][i] = in.readInt();
                    Config.scoreNames[d][i] = in.readUTF();
                }
                in.readFully(unlocked[d]);
            }
            for (int i = 0; i < 25; i++) {
                Config.bestTimes[i] = in.readInt();
            }
        } catch (Exception e) {
            // Open level per difficulty: difficulty 0 opens level 0, difficulty 1 opens level 2,
            // difficulty 2 opens level 5.
            int[] open = {0, 2, 5};
            for (int d = 0; d < 3; d++) {
                for (int i = 0; i < Config.pointTableLength; i++) {
                    Config.levelScores[d][i] = Config.scoreLevels[d][i];
                    Config.scoreNames[d][i] = Config.playerNames[i];
                }
                // Replaces the row, discarding any bytes that readFully had already filled in
                // before the failure.
                unlocked[d] = new byte[25];
                unlocked[d][open[d]] = 1;
            }
            for (int i = 0; i < 25; i++) {
                // 1000 is the default best time; a finished challenge level records a lower one.
                Config.bestTimes[i] = 1000;
            }
        }
    }

    /**
     * Writes the profile into slot 3 and saves the whole state to the record store.
     */
    public void flush() {
        // Must write fields in exactly the order load reads them, or every later field is misread.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int d = 0; d < 3; d++) {
                for (int i = 0; i < Config.pointTableLength; i++) {
                    out.writeInt(Config.levelScores[d][i]);
                    out.writeUTF(Config.scoreNames[d][i]);
                }
                out.write(unlocked[d]);
            }
            for (int i = 0; i < 25; i++) {
                out.writeInt(Config.bestTimes[i]);
            }
            // The slot is replaced only after the whole profile has been encoded.
            Config.savedStates[3] = bytes.toByteArray();
        } catch (Exception e) {
        }
        // Runs even when encoding fails, so the other slots are still saved.
        canvas.saveState();
    }

    public void pause() {
        flush();
    }

    /**
     * A game left through its menu key is remembered for Resume; an arcade game that ended with a
     * score goes straight to its high-score table.
     */
    public void onResume() {
        // Config.returning marks a game left through its menu key; its screen id is kept so the
        // Resume item can return to it.
        if (Config.returning) {
            resumeScreen = Config.currentScreenId;
        }
        hudSprite.onResume();
        // A finished arcade score goes to the table. MAIN is pushed after the main list is built,
        // so backing out of the table lands on the main list.
        if (Config.reloadLevel) {
            showMain();
            hudSprite.pushHistory(MAIN);
            showScores();
        } else if (Config.showIntro && !Config.introShown) {
            Config.introShown = true;
            hudSprite.dialogText = texts[87];
            configure(8, new String[0], new int[0], 0);
        } else {
            showMain();
        }
    }

    /**
     * Short form for menus without option columns; all 25 stars are 0.
     */
    private void configure(int mode, String[] labels, int[] values, int cursor) {
        configure(mode, labels, values, null, null, new byte[25], cursor);
    }

    /**
     * The single button depends on the mode: home for mode 0 (main list), sound for mode 1
     * (options), and back for every other mode. texts[71] is always the title.
     */
    private void configure(int mode, String[] labels, int[] values, String[][] options, int[] selections,
            byte[] stars, int cursor) {
        TypedPair pair = Config.backButton;
        if (mode == 0) {
            pair = Config.homeButton;
        } else if (mode == 1) {
            pair = Config.soundButton;
        }
        hudSprite.configure(mode, texts[71], labels, values, options, selections, stars, new TypedPair[] {pair},
                cursor, null);
    }

    /**
     * Resume is prepended first and the operator item after it. When both are present the operator
     * item therefore comes first, Resume second, then Play.
     */
    private void showMain() {
        String[] labels = {texts[61], texts[62], texts[63], texts[64], texts[65], texts[66], texts[67]};
        int[] values = {PLAY, TUTORIAL, OPTIONS, HELP, SCORES, ABOUT, EXIT};
        if (Config.returning) {
            labels = prepend(texts[68], labels);
            values = prepend(RESUME, values);
        }
        if (Config.operatorMode != 0) {
            labels = prepend(Config.operatorMenu, labels);
            values = prepend(OPERATOR, values);
        }
        // Clears the menu history, because the main list is the root.
        hudSprite.historyTop = 0;
        hudSprite.returnValue = MAIN;
        configure(0, labels, values, 0);
    }

    private static String[] prepend(String first, String[] rest) {
        String[] all = new String[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    private static int[] prepend(int first, int[] rest) {
        int[] all = new int[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    /**
     * Mode 3 with no items; the dialog carries the text and a menu button.
     */
    private void showText(String title, String text) {
        configure(3, new String[0], new int[0], 0);
        hudSprite.showDialog(Config.menuButton, title, text);
    }

    private void showScores() {
        configure(7, new String[0], new int[0], 0);
        hudSprite.showMenu(Config.menuButton);
    }

    /**
     * One label per volume step, "0" up to length - 1, shared by both sliders.
     */
    private void showOptions() {
        String[] steps = new String[Config.volumeSteps.length];
        for (int i = 0; i < steps.length; i++) {
            steps[i] = "" + i;
        }
        // A snapshot of the current volumes; the options page changes this array, not Config,
        // until MUSIC or SOUND is acted on.
        volumes = new int[] {Config.musicVolume, Config.soundVolume};
        hudSprite.returnValue = OPTIONS;
        configure(1, new String[] {texts[69], texts[70]}, new int[] {MUSIC, SOUND},
                new String[][] {steps, steps}, volumes, new byte[25], 0);
    }

    /**
     * Stars per level for the level screens: 1 open, and 0 (slider) or -1 (grid) locked.
     */
    private byte[] levelStars(byte locked) {
        // Example, with only level 0 open at difficulty 0: the grid receives 1, -1, -1 and so on,
        // and the slider receives 1, 0, 0 and so on.
        byte[] stars = new byte[25];
        for (int i = 0; i < 25; i++) {
            stars[i] = unlocked[Config.difficulty][i] != 0 ? (byte) 1 : locked;
        }
        return stars;
    }

    private void start(int screen) {
        // Starting any other screen drops the resume offer, because the old game cannot be resumed
        // after it.
        if (screen != resumeScreen) {
            Config.returning = false;
        }
        // presetLevels is true only for screen 85, the tutorial.
        Config.presetLevels = (screen == 85);
        Config.requestedScreenId = screen;
    }

    private void act(int action) {
        if (action == MAIN) {
            showMain();
        } else if (action == PLAY) {
            hudSprite.returnValue = PLAY;
            // The cursor starts on the last chosen mode.
            configure(4, new String[] {texts[51], texts[50], texts[53]}, new int[] {MODE, MODE + 1, MODE + 2}, gameMode);
        } else if (action >= MODE && action < MODE + 3) {
            gameMode = action - MODE;
            hudSprite.returnValue = action;
            configure(5, new String[] {texts[11], texts[12], texts[13]},
                    new int[] {DIFFICULTY, DIFFICULTY + 1, DIFFICULTY + 2}, Config.difficulty);
        } else if (action >= DIFFICULTY && action < DIFFICULTY + 3) {
            Config.difficulty = action - DIFFICULTY;
            // Arcade starts at once. Challenge opens the mode-6 slider and free play opens the
            // mode-2 grid, and both answer with LEVEL.
            if (gameMode == 0) {
                start(SCREENS[0]);
            } else if (gameMode == 1) {
                configure(6, new String[0], new int[] {LEVEL}, null, null, levelStars((byte) 0), 0);
            } else {
                configure(2, new String[0], new int[] {LEVEL}, null, null, levelStars((byte) -1), 0);
            }
        } else if (action == LEVEL) {
            pickLevel();
        } else if (action == TUTORIAL) {
            start(85);
        } else if (action == OPTIONS) {
            showOptions();
        } else if (action == MUSIC) {
            Config.musicVolume = volumes[0];
            // Step 0 turns music off entirely.
            Config.musicOn = Config.musicVolume != 0;
        } else if (action == SOUND) {
            Config.soundVolume = volumes[1];
            Config.soundRequest = 3;
        } else if (action == HELP) {
            showText(texts[64], texts[85]);
        } else if (action == ABOUT) {
            String about = texts[86];
            if (Config.showVersion) {
                // Fills the %1 placeholder of texts[88] with the app version.
                about = about + "\n\n" + GameUtils.replaceWith(texts[88], "%1", Config.appVersion);
            }
            showText(texts[66], about);
        } else if (action == SCORES) {
            showScores();
        } else if (action == RESUME) {
            Config.requestedScreenId = resumeScreen;
        } else if (action == OPERATOR) {
            Config.platformRequested = true;
            Config.exitAction = 1;
            Config.pendingPlatform = true;
        } else if (action == EXIT) {
            canvas.stop();
        }
    }

    /**
     * Challenge starts on the level the slider confirmed; free play on an open level of the grid,
     * whose buttons page it or go back.
     */
    private void pickLevel() {
        if (gameMode == 1) {
            start(SCREENS[1]);
            return;
        }
        // Grid cursor values: 100 goes back, 102 and 104 page down and up, and other values are
        // cells on the current page.
        int cell = hudSprite.cursor;
        if (cell == 100) {
            hudSprite.handleKey(8);
        } else if (cell == 102 || cell == 104) {
            // Pages are clamped to 0..1 and the cursor is put on the first cell of the page.
            // Example: page 0 with cell 104 gives page 1 and cursor 20.
            int page = hudSprite.gridPage + (cell == 104 ? 1 : -1);
            page = Math.max(0, Math.min(page, 1));
            configure(2, new String[0], new int[] {LEVEL}, null, null, levelStars((byte) -1), page * 20);
        } else {
            // Example: page 1 with cell 23 gives level 23. Page 1 with cell 25 gives level 25,
            // which fails the level < 25 test, so no game starts.
            int level = hudSprite.gridPage * 20 + cell % 20;
            if (level < 25 && unlocked[Config.difficulty][level] != 0) {
                Config.currentLevel = level;
                start(SCREENS[2]);
            } else {
                ScreenManager.setSnapshot(Config.backButton);
            }
        }
    }

    public void update() {
        hudSprite.update();
        // A mode-8 dialog that has closed leads to the main list.
        if (hudSprite.screenMode == 8 && !hudSprite.showingDialog) {
            showMain();
        }
        // The action is taken and cleared before dispatch, so each action is handled once even
        // when act reconfigures the menu.
        int action = hudSprite.pendingAction;
        hudSprite.pendingAction = 0;
        if (action != 0) {
            act(action);
        }
    }

    public void render(Graphics g) {
        hudSprite.render(g);
    }

    /**
     * Key 9 (the main list's right soft key) exits.
     */
    public void handleKey(int keyCode) {
        if (keyCode == 9) {
            act(EXIT);
        } else {
            hudSprite.handleKey(keyCode);
        }
    }

    public void handlePointer(int x, int y) {
        hudSprite.handlePointer(x, y);
    }

    public void dragPointer(int x, int y) {
        hudSprite.dragPointer(x, y);
    }

    public void releasePointer(int x, int y) {
        hudSprite.releasePointer(x, y);
    }
}
