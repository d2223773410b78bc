/*
 * Drives the whole application on a full-screen canvas. The constructor reads application
 * properties into Config, then starts one thread. That thread's run loop builds the game objects
 * after a short delay, applies the key action queued by the input handlers, performs deferred
 * pauses, updates the controller, sound player and HUD, then repaints and sleeps to hold the frame
 * rate. Input callbacks do not call the controller's key handling directly; they store an action
 * code in pendingAction, which the loop consumes before update. The ready flag guards controller
 * access, and paused routes updates through an OK prompt whose action resumes play.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class AppContext extends FullCanvas implements Runnable{
    /**
     * Written by the key and pointer handlers and cleared by run after handleKeyAction. Zero means
     * nothing is queued, so only the last action set between two loop passes is handled.
     */
    public int pendingAction;                       //Key and Timer Code
    /**
     * Same pattern as pendingAction: a nonzero value goes to handleTimer and is cleared in the
     * same pass.
     */
    public int pendingTimer;
    private GameMIDlet midlet;
    private GameController controller;
    private ScreenManager hud;
    private SoundPlayer audio = null;
    private Thread thread;
    private boolean running;
    private boolean loaded;
    private boolean audioStopPending;
    private boolean visible;
    private boolean paused;
    private boolean needsResume;
    /**
     * When true, the run loop repaints whatever the paused and visible flags say.
     */
    private boolean pwpEnabled;
    private boolean stateLoaded;
    private int startDelay;
    private int frameDelay;
    private int leftSoftKey;
    private int rightSoftKey;
    private int menuKey;
    private boolean ready;
    private boolean fits;
    private String[] messageLines;
    private Font messageFont;
    private RecordStore recordStore = null;
    /**
     * Loop passes left before keyPressed accepts another key; run decrements it once per pass.
     */
    private int keyCooldown;
    /**
     * Set by onHide and acted on in run, so pause executes on the loop thread after any pending
     * input has been handled.
     */
    private boolean pauseRequested;
    /**
     * False while paint runs; the loop only requests a repaint when it is true.
     */
    private boolean idle;

    public AppContext(GameMIDlet midlet)   //Create new MIDCanvas Object
    {
        this.midlet = midlet;
        // init must run before startThread, because the loop reads the flags and Config values
        // that init sets.
        init();
        startThread();
    }

    public void init() {                    //Volatile Variables are re-initiated
        // Cheat mode is on only when the SHS-CHEAT property is exactly "true"; any other value, or
        // no property, leaves it off.
        Config.cheatEnabled = false;
        String devMode = midlet.getAppProperty("SHS-CHEAT");
        if (devMode != null)
            if (devMode.equals("true"))
                Config.cheatEnabled = true;
        Config.framesPerSecond = 15;
        frameDelay = 66;                   //frame delay in ms, unused when throttleFrames is set
        stateLoaded = false;
        paused = false;
        needsResume = false;
        pauseRequested = false;
        idle = true;
        loaded = false;
        visible = false;
        // The loop post-decrements this, testing 2, then 1, then 0, so the game objects are first
        // tried on the third pass.
        startDelay = 2;
        audioStopPending = false;
        pendingAction = 0;
        pendingTimer = 0;
        // The version string is written ahead of saved state and compared on load, so a changed
        // version discards old saves.
        Config.appVersion = GameUtils.orDefault(midlet.getAppProperty("MIDlet-Version"), "9.9.9");
        if (GameUtils.orDefault(midlet.getAppProperty("Show-Version"), "0").equals("1"))
            Config.showVersion = true;
        else
            Config.showVersion = false;
        Config.sessionKey = "";
        Config.hasLayout = true;
        Config.defaultLanguage = GameUtils.orDefault(midlet.getAppProperty("Default-Language"), "en");
        String[] codes = null;
        // The option string is constant, so the efigs branch is taken and the codes become en, fr,
        // it, de, es.
        String languageOptions = "efigs".toLowerCase();
        if (languageOptions.equals("efigs"))
            codes = new String[]{"en", "fr", "it", "de", "es"};
        else if (languageOptions.equals("efigsp"))
            codes = new String[]{"en", "fr", "it", "de", "es", "pt"};
        else
            codes = GameUtils.split(languageOptions, "_");    //Will default to English Language if not found
        // Each offered code is looked up in Config.languageCodes and its position is stored. With
        // efigs, languageMap becomes {0, 1, 3, 2, 4}, because languageCodes puts de before it. A
        // code that is not found leaves its slot at 0. languageIndex is set only when the default
        // language is in the list; otherwise it keeps its previous value.
        int index = codes.length;
        Config.languageMap = new int[index];
        int max = Config.languageCodes.length;
        int i = 0;
        int j = 0;
        for (i = 0; i < index; ++i) {
            for (j = 0; j < max; ++j) {
                if (codes[i].equals(Config.languageCodes[j])) {
                    Config.languageMap[i] = j;
                    if (Config.defaultLanguage.equals(codes[i]))
                        Config.languageIndex = j;   //Selected Language
                    break;
                }
            }
        }
        // The defaults are -6 and -7 for the soft keys and -8 for the menu key. Both soft-key
        // properties must be present to override the defaults, and each must parse as an integer
        // or parseInt throws.
        leftSoftKey = -6;
        rightSoftKey = -7;
        menuKey = -8;
        String SHS_LSK = midlet.getAppProperty("SHS-LSK");
        String SHS_RSK = midlet.getAppProperty("SHS-RSK");
        if (SHS_LSK != null && SHS_RSK != null) {
            leftSoftKey = Integer.parseInt(SHS_LSK);
            rightSoftKey = Integer.parseInt(SHS_RSK);
        }
        // Play Well Promise
        pwpEnabled = true;
        // PWP stays on when the property is absent or equals YES in any letter case, and is off
        // for any other value.
        String SHS_PWP = midlet.getAppProperty("SHS-PWP");
        if (SHS_PWP != null) {
            if (SHS_PWP.toUpperCase().equals("YES"))
                pwpEnabled = true;
            else
                pwpEnabled = false;
        }
        // Show Intro
        Config.showIntro = true;
        //---------------------------------------------- OPERATOR ONLY---------------------------------------------------------
        String operatorMode = midlet.getAppProperty("Operator-Mode");
        // Any value other than "0" is parsed as the operator mode. The menu, prompt and message
        // texts pass through unicode unescaping, and menuLabels is cleared. An absent property or
        // "0" gives mode 0.
        if (operatorMode != null && !operatorMode.equals("0")) {  //operator
            Config.operatorMode = Integer.parseInt(operatorMode);
            Config.operatorMenu = GameUtils.unescapeUnicode(GameUtils.orDefault(midlet.getAppProperty("Operator-Menu"), ""));
            Config.operatorUrl = GameUtils.orDefault(midlet.getAppProperty("Operator-URL"), "");
            Config.operatorPrompt = GameUtils.unescapeUnicode(GameUtils.orDefault(midlet.getAppProperty("Operator-Prompt"), ""));
            Config.operatorMessage = GameUtils.unescapeUnicode(GameUtils.orDefault(midlet.getAppProperty("Operator-Message"), ""));
            Config.operatorLogo = GameUtils.orDefault(midlet.getAppProperty("Operator-Logo"), "");
            Config.menuLabels = null;
        } else    //developer
            Config.operatorMode = 0;
        //--------------------------------------------OPERATOR ONLY-------------------------------------------------------
        Config.darkFont = TextRenderer.loadTinted("/fnt-default.shf", 0x562100);  //Dark coloured font
        Config.lightFont = TextRenderer.loadTinted("/fnt-default.shf", 0xffffff); //Light font
        Config.textFont = Config.lightFont;
        if (getHeight() <= 176)
            Config.smallFont = Config.darkFont;
        else
            Config.smallFont = TextRenderer.load("/fnt-small.shf");
        ready = false;
        fits = true;
        messageFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        String message = Config.orientationMessages[Config.languageIndex];
        // The message wraps at 85 percent of the width, for example 204 pixels on a 240-pixel
        // screen.
        int margin = (getWidth() * 85) / 100;
        messageLines = GameUtils.wrapText(messageFont, message, margin);
        // This first call computes fits before the loop starts; loaded is still false, so no
        // objects are built here.
        sizeChanged(getWidth(), getHeight());  //Executed First Time
    }

    public void startThread() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Only clears running; the loop finishes its current pass and then calls exitApp.
     */
    public void stop() {          //ends the game loop
        if (audio != null)
            audio.release();
        running = false;
    }

    public void hideNotify() {    //requests a pause
        System.out.println("hideNotify()");
        onHide();
    }

    public void showNotify() {
        System.out.println("showNotify()");
        visible = false;
    }

    /**
     * Only requests the pause, which run performs on its next pass. The sound fade starts at once,
     * but only when play is not already paused and the objects are ready.
     */
    public void onHide() {
        pauseRequested = true;
        if (paused || !ready)
            return;
        audio.startFade();
    }

    /**
     * paused is set before the isUpdatable check, so a controller that cannot update stays paused
     * without its HUD saved.
     */
    public void pause() {
        if (paused || !ready)
            return;
        paused = true;
        if (!controller.isUpdatable()) {
            return;
        }
        if (hud != null)
            hud.saveHud();
        if (controller != null)
            controller.pause();
    }

    /**
     * Reached through action code 16. paused is cleared last, so the HUD and controller are restored
     * before normal updates resume.
     */
    public void resume() {
        hud.restoreHud();
        controller.resume();
        paused = false;
    }

    public void sizeChanged(int width, int height) {
        if (false) {  //Irrelevant
            if (true)
                return;
        }
        fits = true;
        // Rewraps the orientation message for the new width, as init does.
        int margin = (width * 85) / 100;
        messageLines = GameUtils.wrapText(messageFont, Config.orientationMessages[Config.languageIndex], margin);
        String deviceSize = "" + getWidth() + "x" + getHeight(); //for eg 128X128
        String viewportSize = "360x352";
        if (viewportSize != null) {
            String size[] = GameUtils.split(viewportSize, "x");
            int maxHeight = Integer.parseInt(size[1]);
            int maxWidth = Integer.parseInt(size[0]);
            // The fit test only compares the current width with the fixed 360-pixel viewport. Any
            // other width sets fits false, so for example a 240-pixel-wide screen shows the
            // orientation message.
            if ((true)) {
                if (maxWidth != getWidth())
                    fits = false;  //Width is fixed, cannot change
            } else {
                if (maxHeight > maxWidth) {        //portrait
                    if (width > height)
                        fits = false;
                } else {                          //landscape
                    if ((maxWidth > maxHeight) && (height > width))
                        fits = false;
                }
            }
        }
        // When the screen does not fit, the sound fades; exceptions from the player are ignored.
        if (!fits) {
            try {
                if (audio != null)
                    audio.startFade();
            } catch (Exception e) {
            }
        }
        // After the loop's first build attempt, a resize that makes the screen fit builds the game
        // objects here.
        if (loaded)
            createGameObjects();
    }

    public void run() {
        while (running) {
            // loaded becomes true after the first attempt even when createGameObjects returned
            // early because the screen did not fit; later builds then come from sizeChanged.
            if (!loaded) {
                if (startDelay-- <= 0) {
                    createGameObjects();
                    loaded = true;
                }
            }
            long now = System.currentTimeMillis();
            // Within a pass the order is: queued key action, then timer code, then a requested
            // pause, then update. A key queued before a pause request is therefore still handled
            // unpaused.
            if (pendingAction != 0) {
                handleKeyAction(pendingAction);  //must execute before update()
                pendingAction = 0;
            }
            if (pendingTimer != 0) {
                handleTimer(pendingTimer);
                pendingTimer = 0;
            }
            if (pauseRequested) {
                pauseRequested = false;
                pause();
            }
            update();
            if (keyCooldown > 0)
                --keyCooldown;
            // A repaint is requested only when paint is not running and Config allows repainting.
            // In addition, either PWP must be on, or play must be neither paused nor flagged
            // visible. serviceRepaints blocks until that paint has finished.
            if (idle && (pwpEnabled || (!paused && !visible)) && Config.canRepaint) {
                repaint();
                serviceRepaints();
            }
            long diff = System.currentTimeMillis() - now;
            // A pass longer than 5 seconds sets needsResume. The next pass turns it into onHide,
            // and the pass after that pauses, so a stalled device continues in the paused state.
            if (needsResume) {
                needsResume = false;
                onHide();
            }
            if (diff > 5000)
                needsResume = true; //device is too slow
            try {
                // Outside throttle mode the loop sleeps for the rest of the frame, for example 46
                // ms after a 20 ms pass. A pass of 66 ms or more does not sleep at all.
                if (diff < frameDelay) {
                    if (Config.throttleFrames) {
                        // In throttle mode the loop sleeps 1 ms only once every framesPerSecond * 3
                        // frames, which is 45 at the default framesPerSecond of 15.
                        if ((Config.frameCounter % (Config.framesPerSecond * 3)) == 0) {
                            Thread.sleep(1);
                        }
                    } else
                        Thread.sleep(frameDelay - (int) diff);
                }
            } catch (Exception exception) {
            }
        }
        // Runs on the loop thread once running is false, after the final pass.
        midlet.exitApp();
    }

    /**
     * Returns without doing anything while the controller exists or the screen does not fit, so the
     * objects are built at most once.
     */
    private void createGameObjects() {       //Creates the game objects once the screen fits, then starts the controller
        if (controller != null || !fits)
            return;
        int width = getWidth();
        int height = getHeight();
        // The HUD and sound player exist before ready is set, so update and paint can use them as
        // soon as ready turns true.
        hud = new ScreenManager(this, width, height);
        controller = new GameController(this, midlet, width, height);
        audio = new SoundPlayer();
        hud.loadIcons();
        // ready is set before controller.start(). The key, pointer and paint handlers reach the
        // controller only once ready is true.
        ready = true;
        controller.start();
    }

    public void update()
    {
        // Advances on every call, even before loading, so the throttle check in run keeps
        // counting.
        Config.frameCounter++;
        if (!loaded || !ready)
            return;
        // While paused, the controller still updates once loaded. The HUD shows OK with action code
        // 16, which handleKeyAction treats as resume.
        if (paused) {
            // A pending stop starts a single fade and is then cleared.
            if (audioStopPending) {
                audio.startFade();
                audioStopPending = false;
            }
            if (controller != null && controller.loaded)
                controller.update();
            // Once the messages are loaded, entry 28 supplies the OK label; before that, the
            // literal OK is used.
            if (Config.messages != null)
                ScreenManager.setHud("", (byte) 0, Config.messages[28], (byte) 16);  //OK
            else
                ScreenManager.setHud("", (byte) 0, "OK", (byte) 16);
            hud.onShow();
            return;
        }
        // Returning while the screen does not fit stops controller and sound updates while the
        // orientation message shows.
        if (!fits || !ready)
            return;
        controller.update();
        audio.updatePlayback();
        hud.onShow();
    }

    public void paint(Graphics g)
    {
        idle = false;
        // One of four screens is drawn, tested in order: loading text, orientation message, a
        // black screen before ready, or the controller's scene with the HUD over it.
        if (!loaded) {
            g.setColor(0x000000);       //Init to Load
            g.fillRect(0, 0, getWidth(), 1000);
            g.setColor(0xffffff);
            g.drawString(Config.waitMessages[Config.languageIndex], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        } else if (!fits)
        {                           //Orientation Wrong
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            g.setFont(messageFont);
            int lineHeight = messageFont.getHeight();
            int lineCount = messageLines.length;
            // For example, 3 lines of 20 pixels on a 352-pixel screen start at y = 176 - 30 = 146.
            int startY = (getHeight() / 2) - (lineCount * lineHeight / 2);  //Centers the text block vertically
            int x = getWidth() / 2;
            for (int i = 0; i < lineCount; ++i) {
                g.drawString(messageLines[i], x, startY + (i * lineHeight), Graphics.HCENTER | Graphics.TOP);
            }
        } else if (!ready) {
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        else if (ready) {
            controller.paint(g);
            hud.paintHud(g);
        }
        // Setting idle again lets the run loop request the next repaint.
        idle = true;
    }

    /**
     * keyCooldown counts loop passes. At the default framesPerSecond of 15 it is 3 passes, and it is
     * never less than 2.
     */
    public void keyPressed(int keyCode) {     //key Processing
        // The cooldown is set before the ready check, so presses during loading also start it.
        if (keyCooldown > 0)
            return;
        if (Config.framesPerSecond < 10)
            keyCooldown = 2;
        else
            keyCooldown = Config.framesPerSecond / 5; //Limits key repeat
        if (!ready)
            return;
        // A soft key matches either its configured code or that code's negation, and is mapped
        // through the HUD icon for slot -1 or -2. Soft keys still work while paused, which is how
        // the OK action 16 reaches resume.
        if (keyCode == leftSoftKey || keyCode == -leftSoftKey) {
            pendingAction = hud.iconFor(-1);
            return;
        } else if (keyCode == rightSoftKey || keyCode == -rightSoftKey) {
            pendingAction = hud.iconFor(-2);
            return;
        }
        // All other keys are ignored while paused.
        if (paused)
            return;
        if (keyCode == menuKey) {
            pendingAction = 30;   //menu options
            return;
        }
        // In cheat mode the '7' key is swallowed before the controller sees it.
        if (Config.cheatEnabled) {
            if (keyCode == '7')
                return;
        }
        // The controller turns the raw code and game action into the queued action. An exception
        // is swallowed and leaves pendingAction unchanged.
        try {
            int gameAction = getGameAction(keyCode);
            pendingAction = controller.keyToIndex(keyCode, gameAction);
        } catch (Exception ex) {
        }
    }

    public void keyReleased(int keyCode) {
        if (!ready)
            return;
        if (paused)
            return;

        if (keyCode == leftSoftKey || keyCode == -leftSoftKey) {
            return;
        } else if (keyCode == rightSoftKey || keyCode == -rightSoftKey) {
            return;
        }

        try {
            getGameAction(keyCode);
        } catch (Exception ex) {
        }
    }

    public void pointerDragged(int x, int y) {
        if (ready)
            controller.pointerDragged(x, y);
    }

    public void pointerPressed(int x, int y) {
        // Taps in the bottom footerHeight pixels act as soft keys. With a 360-pixel width, x below
        // 90 acts as the left soft key and x above 270 as the right one; all other taps go to the
        // controller once ready.
        if (y >= Config.screenHeight - Config.footerHeight && y <= Config.screenHeight) {
            int width = Config.screenWidth / 4;
            if (x < width) {
                pendingAction = hud.iconFor(-1);
                return;
            }
            if (x > Config.screenWidth - width) {
                pendingAction = hud.iconFor(-2);
                return;
            }
        }
        if (ready)
            controller.pointerPressed(x, y);
    }

    public void pointerReleased(int x, int y) {
        if (ready)
            controller.pointerReleased(x, y);
    }

    public void handleKeyAction(int keyCode) {         //Handle only Screen Events
        // Action 16 is handled even while paused, because it is how play leaves the paused state.
        if (keyCode == 16) {   //resume
            resume();
            return;
        }
        if (paused)    //stop game events till system event processed
            return;
        // Every other action reaches the controller only when play is not paused.
        controller.handleKey(keyCode);
    }

    public void handleTimer(int code) {
        if (paused)
            return;
    }

    /**
     * Record 1 holds the version string followed by the controller state. A missing record, a read
     * error or a different version all start a new session.
     */
    public void loadState() {
        // Requires the controller, so this can only act after createGameObjects has run.
        if (controller == null)
            return;
        stateLoaded = true;               //marked as loaded even if reading fails
        openStore();
        try {
            byte[] data = readRecord(1);  //state data
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(is);
            // readUTF matches the writeUTF in saveState. Only an equal version string passes the
            // stream on to controller.loadState.
            if (dis.readUTF().equals(Config.appVersion))
                controller.loadState(dis);
            else      //unsuitable version
                controller.initSession();
        } catch (Exception ex) {
            controller.initSession();
        } finally {
            closeStore();
        }
    }

    public void saveState() {
        if (!ready)
            return;
        if (!stateLoaded)  //no need to save a state that never got loaded
            return;
        openStore();
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(os);
            // Record layout is a UTF version string followed by whatever controller.saveState
            // writes. Any exception drops the save silently, and the store is still closed.
            dos.writeUTF(Config.appVersion);
            controller.saveState(dos);
            writeRecord(os.toByteArray(), 1); //state data
        } catch (Exception ex) {
        } finally {
            closeStore();
        }
    }

    public void openStore() {
        try {
            // The store name is fixed, and the true flag creates the store when it is missing.
            recordStore = RecordStore.openRecordStore("test_db", true); //true creates a db if not present
        } catch (Exception ex) {
        }
    }

    public void closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    public void writeRecord(byte[] data, int id) {
        try {
            // When the store holds fewer records than id, the data is appended and takes the next
            // id, so in an empty store it becomes record 1. Otherwise record id is overwritten.
            if (recordStore.getNumRecords() < id)
                recordStore.addRecord(data, 0, data.length);
            else
                recordStore.setRecord(id, data, 0, data.length);
        } catch (Exception ex) {
        }
    }

    public byte[] readRecord(int id) {
        try {
            // The buffer is at least 5 bytes and grows to the record size, so a record shorter
            // than 5 bytes comes back padded with zero bytes. Any failure returns null.
            byte[] data = new byte[5];
            int len = recordStore.getRecordSize(id);
            if (len > data.length)
                data = new byte[len];
            recordStore.getRecord(id, data, 0);
            return data;
        } catch (Exception ex) {
        }
        return null;
    }
}
