/*
 * Runs the whole application. start() resets shared Config values and then either shows a language
 * panel or begins loading, and update() is then called once per tick. While the loaded flag is
 * true, each update() performs one load step and paint() draws a progress bar. After that,
 * update() swaps currentScreen whenever a new screen id is requested and forwards the tick to it.
 * pause() and resume() forward only to the three game screens, input is forwarded only outside
 * loading, and loadState/saveState serialize the language index and the saved state slots in
 * matching order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Owns the top-level screen flow: an optional language pick, a step-by-step resource load, then
 * switching between screens whenever Config.requestedScreenId differs from Config.currentScreenId.
 */
public class GameController {

    /**
     * Used only for the platformRequest call at the end of update().
     */
    public GameMIDlet midlet;
    /**
     * Passed to every screen built during loading, and repainted synchronously when screen 21 is
     * requested.
     */
    public AppContext canvas;
    /**
     * Built at load step 2. It is paused before switching to screens 80, 82, 84 or 85, and it is
     * also the fallback for any unlisted screen id.
     */
    private Background mainMenu;
    private HintPanel languagePanel;
    /**
     * These four screens are static and each is created in one of load steps 3 to 6, so each is
     * null until loading reaches its step.
     */
    public static ArcadeScreen arcadeScreen;
    public static GameChallenge challengeScreen;
    public static pauseTimer freePlayScreen;
    public static AdvanceOnEnd tutorialScreen;
    private SplashScreen splashScreen;
    /**
     * Receives every update, render and input call. It is null until start() shows the language
     * panel or loading reaches its finishing step.
     */
    private Screen currentScreen;
    /**
     * Static and read by paint(), which draws the pause screen instead of the current screen while
     * this is set.
     */
    public static boolean paused;
    private String[] labels;
    /**
     * True from showIntro() until the finishing load step and false afterwards. While it is true,
     * update() runs load steps and input is not forwarded.
     */
    public boolean loaded;
    public int seed;
    /**
     * Counts update() calls made while loading. paint() reads it for the progress bar, so the bar
     * advances only after a step has run.
     */
    private int loadStep = 0;
    /**
     * Divisor of the progress bar. The bar reaches full width once loadStep is 8, the value at
     * which the next update() finishes loading.
     */
    private int loadStepCount = 8;
    private Font font;
    /**
     * Set only when switching to screens 80, 82 or 84, and cleared on every other switch.
     */
    private boolean inSubScreen;
    /**
     * True while the language panel is up. It is cleared once an id from 71 to 76 is requested.
     */
    private boolean needsSelection;

    /**
     * Both screen ids start equal at -3, so update() does not switch screens until another id is
     * requested. The layout values derive from the given size: for a 240 by 320 display, centerX
     * is 120, centerY is 160 and bottomY is 320 minus Config.footerHeight.
     */
    public GameController(AppContext canvas, GameMIDlet midlet, int width, int height) {
        this.canvas = canvas;
        this.midlet = midlet;
        Config.currentScreenId = -3;
        Config.requestedScreenId = -3;
        Config.screenWidth = width;
        Config.screenHeight = height;
        Config.bottomY = height - Config.footerHeight;
        Config.layoutWidth = width;
        Config.centerX = width / 2;
        Config.centerY = height / 2;
        Config.inputLocked = false;
        // 64 is Font.FACE_PROPORTIONAL, and the two zeros are STYLE_PLAIN and SIZE_MEDIUM.
        font = Font.getFont(64, 0, 0);
        seed = 0;
        inSubScreen = false;
    }

    /**
     * The HUD soft key is set before the pause is flagged. Only the arcade, free play and
     * challenge screens get their own pause() call; the menu, splash and tutorial screens are only
     * covered by the pause drawing.
     */
    public void pause() {
        if (Config.messages != null) {
            // Config.messages is filled only at load step 2, so a pause before then falls back to a
            // literal soft-key text.
            ScreenManager.setHud("", (byte) 0, Config.messages[28], (byte) 16);
        } else {
            ScreenManager.setHud("", (byte) 0, "OK", (byte) 16);
        }
        paused = true;
        if (currentScreen != null) {
            if (currentScreen == arcadeScreen) {
                arcadeScreen.pause();
            }
            if (currentScreen == freePlayScreen) {
                freePlayScreen.pause();
            }
            if (currentScreen == challengeScreen) {
                challengeScreen.pause();
            }
        }
    }

    /**
     * Clears the flag first, then resumes the same three screens that pause() notified.
     */
    public void resume() {
        paused = false;
        if (currentScreen != null) {
            if (currentScreen == arcadeScreen) {
                arcadeScreen.resume();
            }
            if (currentScreen == freePlayScreen) {
                freePlayScreen.resume();
            }
            if (currentScreen == challengeScreen) {
                challengeScreen.resume();
            }
        }
    }

    public boolean isUpdatable() {
        return true;
    }

    /**
     * With more than one language, the selection panel is shown first and the load waits
     * until one is picked in update().
     */
    public void start() {
        // Restores persisted data through the canvas before the defaults below are set.
        canvas.loadState();
        // Five volume levels in steps of 25 percent, from 0 to 100.
        Config.volumeSteps = (new int[]{
                    0, 25, 50, 75, 100
                });
        Config.soundEnabled = true;
        Config.renderActive = true;
        Config.scrollPos = 0;
        Config.menuCursor = 0;
        Config.selectedItem = 0;
        checkLayout();
        // A languageMap with a single entry skips the panel and starts loading directly.
        needsSelection = Config.languageMap.length > 1;
        if (needsSelection) {
            languagePanel = new HintPanel(canvas);
            currentScreen = languagePanel;
            currentScreen.onResume();
            // Setting both ids to 70 keeps update() from acting until the panel requests a
            // different id.
            Config.currentScreenId = 70;
            Config.requestedScreenId = 70;
        } else {
            showIntro();
        }
    }

    /**
     * The file name is built from the language code chosen earlier, so this must run after
     * Config.defaultLanguage is set. Each TypedPair holds two text and byte code pairs, and
     * wherever the text is empty here its code is 0.
     */
    private void loadLabels() {
        Config.messages = GameUtils.readStringArray("labels_" + Config.defaultLanguage + ".dat", this);
        // Also kept in this field so paintPaused() can tell whether labels are loaded yet.
        labels = Config.messages;
        String empty = "";
        Config.backButton = new TypedPair(labels[21], (byte) 6, labels[23], (byte) 8);
        Config.homeButton = new TypedPair(labels[21], (byte) 6, labels[5], (byte) 9);
        Config.menuButton = new TypedPair(empty, (byte) 0, labels[23], (byte) 8);
        Config.playButton = new TypedPair(labels[25], (byte) 11, labels[5], (byte) 9);
        Config.helpButton = new TypedPair(labels[24], (byte) 13, labels[23], (byte) 8);
        Config.exitButton = new TypedPair(labels[30], (byte) 15, labels[29], (byte) 30);
        Config.soundButton = new TypedPair(labels[25], (byte) 11, labels[23], (byte) 8);
        Config.musicButton = new TypedPair(empty, (byte) 0, labels[30], (byte) 15);
        Config.undoButton = new TypedPair(empty, (byte) 0, empty, (byte) 0);
        Config.hintButton = new TypedPair(labels[21], (byte) 6, labels[27], (byte) 10);
        Config.newGameButton = new TypedPair(labels[21], (byte) 6, empty, (byte) 0);
        Config.optionsButton = new TypedPair(labels[26], (byte) 12, labels[27], (byte) 10);
        Config.pauseButton = new TypedPair(labels[26], (byte) 12, empty, (byte) 0);
        Config.resumeButton = new TypedPair(labels[26], (byte) 12, labels[23], (byte) 8);
        Config.okButton = new TypedPair(empty, (byte) 0, labels[27], (byte) 10);
        Config.cancelButton = new TypedPair(labels[22], (byte) 58, labels[27], (byte) 10);
        Config.nextButton = new TypedPair(labels[1], (byte) 59, labels[23], (byte) 8);
        Config.prevButton = new TypedPair(labels[24], (byte) 60, labels[27], (byte) 10);
        Config.titleSprite = new TypedPair(empty, (byte) 0, labels[6], (byte) 31);
        Config.footerSprite = new TypedPair(labels[19], (byte) 53, labels[20], (byte) 54);
    }

    private void checkLayout() {
        int scale = 1;
        // Height-based scaling is disabled
        if (Config.screenHeight > 176 && 1 == 0) {
        }
    }

    /**
     * Clears the HUD texts, hides the icons and sets the loaded flag, so the next update() runs
     * load step 0.
     */
    private void showIntro() {
        ScreenManager.setHud("", (byte) 0, "", (byte) 16);
        ScreenManager.setIconsVisible(false);
        loaded = true;
    }

    /**
     * Draws a new seed and replaces the saved slots with four empty ones, discarding any that were
     * read from storage.
     */
    public void initSession() {
        seed = GameUtils.nextInt(99);
        Config.savedStates = new byte[4][];
    }

    /**
     * Reads in the order saveState writes: the language index, a marker int that is skipped, the
     * slot count, then a length and its bytes per slot, and finally a trailing marker. A slot of
     * length 0 stays null. For four slots where only the second holds 10 bytes, the stream is
     * index, 69, 4, 0, 10, the 10 bytes, 0, 0, 70.
     */
    public void loadState(DataInputStream stream) throws Exception {
        Config.languageIndex = stream.readInt();
        stream.readInt();
        int savedLen = stream.readInt();
        // A count of 0 leaves Config.savedStates as it was; any positive count replaces it with
        // four fresh slots before reading.
        if (savedLen > 0) {
            Config.savedStates = new byte[4][];
            for (int i = 0; i < savedLen; i++) {
                int dataLen = stream.readInt();
                if (dataLen > 0) {
                    Config.savedStates[i] = new byte[dataLen];
                    stream.read(Config.savedStates[i], 0, dataLen);
                }
            }
        }
        stream.readInt();
    }

    public void saveState(DataOutputStream stream) throws Exception {
        stream.writeInt(Config.languageIndex);
        stream.writeInt(69);
        if (Config.savedStates != null) {
            stream.writeInt(Config.savedStates.length);
            for (int i = 0; i < Config.savedStates.length; i++) {
                if (Config.savedStates[i] == null) {
                    stream.writeInt(0);
                } else {
                    stream.writeInt(Config.savedStates[i].length);
                    stream.write(Config.savedStates[i], 0, Config.savedStates[i].length);
                }
            }
        } else {
            // A count of 0 makes loadState skip the slot loop and keep whatever Config.savedStates
            // held before.
            stream.writeInt(0);
        }
        stream.writeInt(70);
    }

    public void update() {
        // During language selection, only requests 71 to 76 are acted on. Other differing ids are
        // ignored, currentScreenId is left unchanged, and the panel receives update() in every
        // case.
        if (needsSelection) {
            if (Config.currentScreenId != Config.requestedScreenId) {
                switch (Config.requestedScreenId) {
                    case 71:
                    case 72:
                    case 73:
                    case 74:
                    case 75:
                    case 76:
                        // Ids 71 to 76 map to languageMap[0..5], for example 73 selects
                        // languageMap[2]. languageIndex then indexes languageCodes.
                        Config.languageIndex = Config.languageMap[Config.requestedScreenId - 71];
                        Config.defaultLanguage = Config.languageCodes[Config.languageIndex];
                        if (Config.selectedIndex != Config.languageIndex) {
                        }
                        // showIntro() sets the loaded flag, so loading starts on the next
                        // update(), while the panel still gets this tick.
                        needsSelection = false;
                        showIntro();
                        break;
                }
            }
            currentScreen.update();
            return;
        }
        // One step runs per call, so paint() can draw the bar between steps instead of blocking
        // until every resource is loaded.
        if (loaded) {
            switch (loadStep) {
                // Step 0 loads nothing, so the first frame shows the bar outline before any image
                // is read.
                case 0:
                    break;

                case 1:
                    Config.grassImage = GameUtils.loadImage("/grass.png");
                    Config.headerImage = GameUtils.loadImage("/headerfooter.png");
                    // headerHeight comes from the loaded image, so this step must run before
                    // anything reads it.
                    Config.headerHeight = Config.headerImage.getHeight();
                    break;

                case 2:
                    loadLabels();
                    // The SpeechBubble is built before the screens, likely because the screens built in
                    // later steps depend on it.
                    new SpeechBubble();
                    mainMenu = new Background(canvas);
                    break;

                case 3:
                    challengeScreen = new GameChallenge(canvas);
                    break;

                case 4:
                    freePlayScreen = new pauseTimer(canvas);
                    break;

                case 5:
                    arcadeScreen = new ArcadeScreen(canvas);
                    break;

                case 6:
                    tutorialScreen = new AdvanceOnEnd(canvas);
                    break;

                case 7:
                    splashScreen = new SplashScreen();
                    break;

                default:
                    // After step 7, loaded ends and screen 0 is requested. currentScreenId is
                    // still -3, so the next update() switches and calls onResume() on the splash
                    // screen.
                    loaded = false;
                    Config.requestedScreenId = 0;
                    currentScreen = splashScreen;
                    Config.renderActive = false;
                    break;
            }
            // This also runs after the finishing step, leaving loadStep at 9; paint() reads it
            // only while loading.
            loadStep++;
        } else {
            if (Config.currentScreenId != Config.requestedScreenId) {
                // These values are reset on every switch, so nothing set by the previous screen
                // carries into the next one.
                inSubScreen = false;
                Config.inputLocked = false;
                Config.showTips = false;
                Config.statusText = "";
                switch (Config.requestedScreenId) {
                    case 0:
                        currentScreen = splashScreen;
                        Config.renderActive = false;
                        break;

                    case 1:
                        currentScreen = mainMenu;
                        // When Config.returning is set, the menu keeps its previous render flag
                        // and scroll position.
                        if (!Config.returning) {
                            Config.renderActive = true;
                            Config.scrollPos = 0;
                        }
                        break;

                    // Screen 21 leaves currentScreen unchanged. Below, it gets a synchronous
                    // repaint with rendering off instead of an onResume() call.
                    case 21:
                        break;

                    case 80:
                        mainMenu.pause();
                        currentScreen = arcadeScreen;
                        Config.renderActive = false;
                        inSubScreen = true;
                        break;

                    case 82:
                        mainMenu.pause();
                        currentScreen = freePlayScreen;
                        Config.renderActive = false;
                        inSubScreen = true;
                        break;

                    case 84:
                        mainMenu.pause();
                        currentScreen = challengeScreen;
                        Config.renderActive = false;
                        inSubScreen = true;
                        break;

                    case 85:
                        // Unlike the other sub-screens, the tutorial screen does not set inSubScreen.
                        mainMenu.pause();
                        currentScreen = tutorialScreen;
                        Config.renderActive = false;
                        break;

                    // Any other id, including unknown ones, falls back to the main menu.
                    default:
                        currentScreen = mainMenu;
                        break;
                }
                if (Config.requestedScreenId == 21) {
                    Config.renderActive = false;
                    canvas.repaint();
                    // serviceRepaints() blocks until the queued paint has been done, so the frame
                    // is drawn before update() continues.
                    canvas.serviceRepaints();
                } else {
                    currentScreen.onResume();
                }
                // Recording the id after the switch makes each request act only once.
                Config.currentScreenId = Config.requestedScreenId;
            }
            currentScreen.update();
        }
        // One-shot flag: it is cleared before the request, so a failing request is not retried,
        // and any exception from the request is swallowed. When exitAction is 1, the canvas is
        // stopped after the request.
        if (Config.pendingPlatform) {
            Config.pendingPlatform = false;
            try {
                if (Config.platformRequested) {
                    midlet.platformRequest(Config.operatorUrl);
                    if (Config.exitAction == 1) {
                        canvas.stop();
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Three modes are checked in order: language selection, loading, then normal. In each mode the
     * pause flag replaces the usual drawing with pause text.
     */
    public void paint(Graphics graphics) {
        if (needsSelection) {
            graphics.setColor(1056858);
            graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
            // 16777215 is 0xFFFFFF, white. Anchor 17 is Graphics.TOP combined with HCENTER.
            graphics.setColor(16777215);
            if (paused) {
                graphics.drawString("Paused", Config.screenWidth / 2, Config.bottomY / 2, 17);
            } else {
                currentScreen.render(graphics);
            }
            return;
        }
        if (loaded) {
            // Uses the canvas size rather than the Config values, so the whole canvas is cleared.
            int screenH = canvas.getHeight();
            int screenW = canvas.getWidth();
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenW, screenH);
            if (paused) {
                paintPaused(graphics);
            } else {
                // Label 43 exists only from load step 2 onward, so the first frames show only the
                // bar.
                if (Config.messages != null) {
                    graphics.setColor(16777215);
                    graphics.setColor(16777215);
                    graphics.drawString(Config.messages[43], Config.centerX, Config.centerY, 17);
                }
                // The bar is half the screen width, centred, one twentieth of the height, and sits
                // two bar heights above the footer. On 240 by 320 with a 20 pixel footer this
                // gives barW 120, barH 16, barX 60 and barY 268, and at loadStep 4 the fill is 120
                // * 4 / 8 - 2 = 58 pixels.
                int barW = screenW / 2;
                int barH = screenH / 20;
                int barX = barW / 2;
                int barY = screenH - barH * 2 - Config.footerHeight;
                graphics.setColor(16777215);
                graphics.drawRect(barX, barY, barW, barH);
                // The clip keeps the fill inside the outline. It is reset to the full screen
                // afterwards so later drawing is not cut off.
                graphics.setClip(barX + 1, barY + 1, barW - 1, barH - 1);
                // The fill width is barW * loadStep / loadStepCount minus 2. For example, step 8 of 8
                // on a 180 pixel bar gives 178 pixels.
                graphics.fillRect(barX + 1, barY + 1, ((barW * loadStep) / loadStepCount) - 2, barH - 1);
                graphics.setClip(0, 0, screenW, screenH);
            }
            return;
        }
        if (paused) {
            paintPaused(graphics);
        } else {
            currentScreen.render(graphics);
        }
    }

    /**
     * Falls back to a literal text while labels are not loaded and centres the text vertically
     * above the footer. It draws the text twice, dark and then light one pixel up and to the left,
     * to give a shadow.
     */
    private void paintPaused(Graphics graphics) {
        String text;
        TextRenderer renderer;
        if (labels == null) {
            text = "Paused";
        } else {
            text = labels[44];
        }
        int centreX = Config.screenWidth / 2;
        int centreY = Config.bottomY / 2;
        int textHeight = Config.darkFont.lineHeight;
        int textWidth = Config.darkFont.stringWidth(text + "WW");
        int textX = Config.centerX - textWidth / 2;
        int textY = centreY;
        graphics.setColor(51);
        graphics.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
        // The menu background is drawn only when the grass image is loaded and not 1 pixel high
        // and the main menu has been built, so a pause during early loading shows a plain fill.
        if (Config.grassImage != null && Config.grassImage.getHeight() != 1 && mainMenu != null) {
            MenuScreen.paintBackground(graphics);
        }
        renderer = Config.darkFont;
        renderer.drawText(graphics, text, centreX, centreY, 17);
        renderer = Config.lightFont;
        renderer.drawText(graphics, text, centreX - 1, centreY - 1, 17);
    }

    /**
     * Digit, star and pound keys map to fixed codes first. The codes for keys 2, 4, 6, 8 and 5
     * equal those returned for UP, LEFT, RIGHT, DOWN and FIRE, so keypad and joystick act alike. A
     * result of 0 means no key matched, and the game action then decides, with 7 for any action
     * not listed. For example, keyCode '8' returns 4, the same as game action DOWN.
     */
    public int keyToIndex(int keyCode, int gameAction) {
        int result = 0;
        switch (keyCode) {
            default:
                break;

            // Character literals equal the Canvas KEY_NUM codes; for example, '0' is 48, which is
            // KEY_NUM0.
            case '0':
                result = 27;
                break;

            case '1':
                result = 18;
                break;

            case '2':
                result = 3;
                break;

            case '3':
                result = 20;
                break;

            case '4':
                result = 1;
                break;

            case '5':
                result = 5;
                break;

            case '6':
                result = 2;
                break;

            case '7':
                result = 24;
                break;

            case '8':
                result = 4;
                break;

            case '9':
                result = 26;
                break;
        }
        // Star and pound are matched in this second switch and override any result from the first.
        switch (keyCode) {
            case '*':
                result = 28;
                break;

            case '#':
                result = 29;
                break;
        }
        if (result != 0) {
            return result;
        }
        int index;
        switch (gameAction) {
            default:
                index = 7;
                break;

            // Game action numbers are the Canvas constants: UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE
            // 8.
            case 2: // LEFT
                index = 1;
                break;

            case 6: // DOWN
                index = 4;
                break;

            case 5: // RIGHT
                index = 2;
                break;

            case 1: // UP
                index = 3;
                break;

            case 8: // FIRE
                index = 5;
                break;
        }
        return index;
    }

    public void handleKey(int keyCode) {
        // Keys and touches are ignored while resources are still loading.
        if (!loaded) {
            currentScreen.handleKey(keyCode);
        }
    }

    public void pointerPressed(int x, int y) {
        if (!loaded)
            currentScreen.handlePointer(x, y);
    }

    public void pointerDragged(int x, int y) {
        if (!loaded)
            currentScreen.dragPointer(x, y);
    }

    public void pointerReleased(int x, int y) {
        if (!loaded)
            currentScreen.releasePointer(x, y);
    }
}
