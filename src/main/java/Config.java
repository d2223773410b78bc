/*
 * Holds application-wide state as static fields that the program reads and writes directly,
 * without passing references. AppContext.init fills the frame rate, version, operator strings,
 * fonts and language selection, and the run loop reads frameCounter, throttleFrames and canRepaint
 * on every pass. The language tables are parallel arrays of seven entries in the order of
 * languageCodes, each read at languageIndex. The remaining fields are lookup tables and per-game
 * values kept for the whole session.
 */
import javax.microedition.lcdui.Image;

public class Config
{
    //----------------------------------------------------System Configuration
    public static int framesPerSecond;
    public static int stepSize;
    public static int cellSize;
    /**
     * Incremented once per AppContext.update call, starting before loading; the throttle sleep
     * check in the run loop tests it against framesPerSecond * 3.
     */
    public static int frameCounter = 0;
    /**
     * In throttle mode the loop sleeps 1 ms only once every framesPerSecond * 3 frames.
     */
    public static boolean throttleFrames = false;   //When set, the frame-delay sleep is skipped
    /**
     * When false, the run loop skips repainting entirely while updates continue.
     */
    public static boolean canRepaint = true;
    /**
     * screenWidth, screenHeight and footerHeight together define the bottom band that
     * AppContext.pointerPressed treats as soft keys.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int lineHeight;
    public static int offsetX;
    public static int offsetY;
    public static int tileCount;
    public static boolean showVersion;
    /**
     * Written first into saved state; a save made under a different version string is discarded on
     * load.
     */
    public static String appVersion;
    public static int footerHeight;
    public static String sessionKey;
    public static boolean soundEnabled;
    public static boolean hasLayout;
    /**
     * Zero when the Operator-Mode property is absent or "0"; otherwise it holds the parsed number,
     * and the operator strings below are filled.
     */
    public static int operatorMode;
    public static String operatorMenu;
    public static String operatorUrl;
    public static String operatorPrompt;
    public static String operatorMessage;
    public static String operatorLogo;
    public static String[] menuLabels;
    public static boolean showIntro;
    public static boolean introShown;

    //--------------------------------------------------Application Media Files
    public static Image tileImage;
    public static Image tileHighlightImage;
    public static Image buttonImage;
    public static Image cardImage;
    public static Image numberImage;
    public static Image cardBackImage ;
    public static TextRenderer stateManager;
    public static byte[] saveData;
    public static boolean gameWon;

    public static int[] cardValues;
    /**
     * Set only when SHS-CHEAT is exactly "true"; in that mode the '7' key never reaches the
     * controller.
     */
    public static boolean cheatEnabled;

    public static int[] volumeSteps;
    public static int moveCount;
    public static boolean hintAvailable;
    public static int undoCount;
    public static boolean autoPlay;
    public static boolean soundOn;

    public static String lastMessage;
    public static boolean fullScreenMode;
    public static boolean hasSavedGame;
    public static boolean isPaused;
    public static int elapsedTime;
    /**
     * Seven sound names; the order in this array is fixed.
     */
    public static String soundNames[]={"theme","gameover","complete","hit","hint","undo","fling"};

    public static int soundVolume;
    public static int musicVolume;
    public static boolean wonRound;
    public static boolean musicOn;
    public static int soundRequest;

    /**
     * init sets textFont to lightFont, and sets smallFont to darkFont on screens at most 176
     * pixels high.
     */
    public static TextRenderer textFont;
    public static TextRenderer darkFont;
    public static TextRenderer smallFont;
    public static TextRenderer lightFont;
    //-----------------------------------------------------------------------Language  Dependent Text
    public static String[] messages;

    public static TypedPair backButton;
    public static TypedPair homeButton;
    public static TypedPair menuButton;
    public static TypedPair playButton;
    public static TypedPair helpButton;
    public static TypedPair exitButton;
    public static TypedPair soundButton;
    public static TypedPair musicButton;
    public static TypedPair undoButton;
    public static TypedPair hintButton;
    public static TypedPair newGameButton;
    public static TypedPair optionsButton;
    public static TypedPair pauseButton;
    public static TypedPair resumeButton;
    public static TypedPair okButton;
    public static TypedPair cancelButton;
    public static TypedPair nextButton;
    public static TypedPair prevButton;
    public static TypedPair titleSprite;
    public static TypedPair footerSprite;

    //--------------------------------------------Language  Selection
    public static String defaultLanguage; //selected default language
    /**
     * Positions in this array are what languageIndex and languageMap store. German precedes
     * Italian here, unlike the efigs order used in init, so the offered en, fr, it, de, es map to
     * {0, 1, 3, 2, 4}.
     */
    public static String[] languageCodes = {"en", "fr", "de", "it", "es", "pt", "au"};
    /**
     * languageNames, selectLabels, waitMessages and orientationMessages each hold seven entries
     * aligned with languageCodes, so a single languageIndex selects from all of them.
     */
    public static String[] languageNames = {"English", "Fran\u00e7ais", "Deutsch", "Italiano", "Espa\u00f1ol", "Portugu\u00eas", "Australian"};
    public static String[] selectLabels = {"Select", "S\u00e9lect.", "W\u00E4hlen", "Scegli", "Sel.", "Selec.", "Select"};
    public static String[] waitMessages = {"Please wait...", "Patience...", "Bitte warten...", "Attendere...", "Espera...", "Aguarda...", "Please wait..."};
    public static String[] orientationMessages = {
            "Please change the orientation of the screen to view this application",
            "Veuillez modifier l'orientation de l'\u00e9cran pour voir cette application.",
            "Bitte \u00E4ndere die Ausrichtung des Bildschirms f\u00FCr diese Anwendung.",
            "Modifica l'orientamento dello schermo per visualizzare questa applicazione",
            "Para ver la aplicaci\u00f3n, cambia la orientaci\u00f3n de la pantalla.",
            "Por favor modificar a orienta\u00E7\u00E3o do ecr\u00E3 para visualizar esta aplica\u00E7\u00E3o",
            "Please change the orientation of the screen to view this application"
    };
    public static byte stateFlag;
    public static int languageIndex;
    public static int selectedIndex;
    /**
     * One entry per offered language, holding its position in languageCodes; its length follows
     * the offered list, which is five with efigs.
     */
    public static int[] languageMap;


    public static byte[][] tableData;

    public static boolean gameStartedFlag;
    public static boolean gameFinishedFlag;

    /**
     * Resource paths beginning with a slash, resolved from the root of the application's
     * resources.
     */
    public static String woodBackgroundPath = "/bgroundWood.png";
    public static String headerFooterPath = "/headerfooter.png";
    public static int totalScore;


    /**
     * Fifteen file names, aligned by index with the fifteen values in backgroundWeights.
     */
    public static final String backgroundFiles[] =
            {
                    "0-Alaska1.png",
                    "1-BritishColombia.png",
                    "2-Utah2.png",
                    "3-Mexico.png",
                    "4-Amazon.png",
                    "5-Rio2.png",
                    "6-Africa.png",
                    "7-Libya.png",
                    "8-Moscow.png",
                    "9-Russia.png",
                    "10-Mongolia.png",
                    "11-China.png",
                    "12-Indonesia.png",
                    "13-Australia.png",
                    "14-Australia2.png"
            };
    public static final int backgroundWeights[]= {5,3,2,4,1,4,1,2,3,5,1,2,4,5,3};


    public static String imageNames[];
    public static int cardIndexes[];

    /**
     * Ten values in descending order; pointTableLength is fixed at 10 when the class loads.
     */
    public static final int pointTable[] = {20000,10000,5000,4000,3000,2000,1000,500,200,100};
    public static final int pointTableLength = pointTable.length;

    public static boolean isLoading = false;
    public static int loadCounter = 0;
    public static String statusText = "";

    /**
     * Ten names, the same count as each of the three rows in scoreLevels, whose values fall from
     * 1000 to 100 in steps of 100.
     */
    public static String playerNames[] = {"AAA","BBB","CCC","DDD","EEE","FFF","GGG","HHH","III","JJJ"};
    public static int scoreLevels[][] = {
            {1000,900,800,700,600,500,400,300,200,100},
            {1000,900,800,700,600,500,400,300,200,100},
            {1000,900,800,700,600,500,400,300,200,100}
    };

    public static int levelScores[][];
    public static String stringTable[][];

    //-----------------------------------------------------------------------Screen Flow
    public static int currentScreenId;
    public static int requestedScreenId;
    /**
     * Set when a game was left through its menu key and waits to be resumed.
     */
    public static boolean returning;
    public static boolean stateDirty;
    public static boolean stateLoaded;
    /**
     * Slots 0-2 hold the arcade, free play and challenge games, slot 3 the profile.
     */
    public static byte[][] savedStates;
    public static int currentLevel;
    public static int difficulty;
    public static String scoreNames[][];
    public static String enteredName;
    public static boolean reloadLevel;
    public static boolean resetHighScores;
    public static int layoutWidth;
    public static int bottomY;
    public static int centerX;
    public static int centerY;
    public static int headerHeight;
    public static Image headerImage;
    public static Image grassImage;
    public static Image popupBoard;
    public static Image popupShadow;
    public static Image highlighter;
    public static Image speechBubbleTip;
    public static TextRenderer menuFont;
    /**
     * True while the tutorial runs, false in the three game modes.
     */
    public static boolean presetLevels;
    /**
     * True when the canvas has pointer events.
     */
    public static boolean hasPointerEvents;
    /**
     * levelProgress and bestTimes each have 25 slots, indexed 0 to 24.
     */
    public static byte[] levelProgress = new byte[25];
    public static int[] bestTimes = new int[25];
    public static boolean skipIntro = false;
    public static int state;
    public static int startState;
    public static boolean pendingPlatform;
    public static boolean platformRequested;
    public static int exitAction;
    public static boolean inputLocked;
    public static boolean showTips;
    public static boolean renderActive;
    public static int scrollPos;
    public static int menuCursor;
    public static int selectedItem;
    public static int hintsGiven;
    public static int lastResult;
}
