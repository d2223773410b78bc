/*
 * Drives the main menu with key codes and taps on one running MIDlet, one path per test, in name
 * order. The first test starts the MIDlet. Every later test starts from the main list, screenMode
 * 0, or from a game left by the previous test, which it leaves first. The assertions follow
 * screenMode from the greeting (8) and main list (0) to options (1), text (3), high scores (7) and
 * the play modes (4, 5, 6, 2). tap presses and releases the pointer at the centre of a hit box the
 * menu exposes.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main menu driven with key codes, one path a test, in order on one running MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Reads the static hudSprite again on every call rather than keeping a copy.
     */
    private static MenuScreen menu() {
        return Background.hudSprite;
    }

    @Test
    public void a_greetingThenMainList() throws Exception {
        GameRunner.start();
        GameRunner.screen(70);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.screen(1);
        // Once screen 1 is up, the greeting mode 8 shows until mainMenu brings the list, mode 0.
        assertEquals(8, menu().screenMode);
        GameRunner.mainMenu();
        assertEquals(0, menu().screenMode);
        assertArrayEquals(new String[] {"Play", "Tutorial", "Options", "Help", "High Scores", "About", "Exit"},
                (String[]) GameRunner.field(menu(), "menuLabels"));
    }

    @Test
    public void b_optionsChangeTheVolumesAtOnce() throws Exception {
        GameRunner.choose("Options");
        assertEquals(1, menu().screenMode);
        int music = Config.musicVolume;
        GameRunner.press(GameRunner.RIGHT);
        // Volume changes take effect on each key press, with no confirm step; RSK then returns to
        // the list.
        assertEquals(music + 1, Config.musicVolume);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.LEFT);
        assertEquals(1, Config.soundVolume);
        GameRunner.press(GameRunner.RSK);
        assertEquals(0, menu().screenMode);
    }

    @Test
    public void c_helpAndAboutShowTheirText() throws Exception {
        GameRunner.choose("Help");
        assertEquals(3, menu().screenMode);
        assertEquals(Config.messages[85], GameRunner.field(GameRunner.field(menu(), "textPanel"), "text"));
        GameRunner.press(GameRunner.RSK);
        // showVersion is set before About is chosen, so the text must end with "Version " plus
        // appVersion.
        Config.showVersion = true;
        GameRunner.choose("About");
        String about = (String) GameRunner.field(GameRunner.field(menu(), "textPanel"), "text");
        assertTrue(about, about.startsWith(Config.messages[86]) && about.endsWith("Version " + Config.appVersion));
        GameRunner.press(GameRunner.RSK);
        assertEquals(0, menu().screenMode);
    }

    @Test
    public void d_highScoresHaveThreeDifficultyTabs() throws Exception {
        GameRunner.choose("High Scores");
        assertEquals(7, menu().screenMode);
        // The tabs wrap around: RIGHT goes from 0 to 1, and two LEFT presses go 1, 0, then 2,
        // showing there are three tabs.
        GameRunner.press(GameRunner.RIGHT);
        assertEquals(1, GameRunner.field(menu(), "selectedTab"));
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.LEFT);
        assertEquals(2, GameRunner.field(menu(), "selectedTab"));
        GameRunner.press(GameRunner.RSK);
        assertEquals(0, menu().screenMode);
    }

    @Test
    public void e_arcadeStartsAndTheMenuKeyLeavesAndResumes() throws Exception {
        GameRunner.choose("Play");
        assertEquals(4, menu().screenMode);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(5, menu().screenMode);
        GameRunner.press(GameRunner.RSK);
        assertEquals(4, menu().screenMode);
        // FIRE opens mode 5 again; RIGHT there changes the choice, and the next FIRE starts arcade
        // on screen 80 with difficulty 1.
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.screen(80);
        assertEquals(1, Config.difficulty);
        assertFalse(Config.presetLevels);
        // FIRE is pressed until arcade reaches state 30. RSK from there must set returning and
        // make "Resume" the first menu label, and FIRE on that label brings back state 30.
        while (GameController.arcadeScreen.state != 30) {
            GameRunner.press(GameRunner.FIRE);
        }
        GameRunner.press(GameRunner.RSK);
        GameRunner.screen(1);
        assertTrue(Config.returning);
        assertEquals("Resume", ((String[]) GameRunner.field(menu(), "menuLabels"))[0]);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.screen(80);
        assertEquals(30, GameController.arcadeScreen.state);
        GameRunner.press(GameRunner.RSK);
        GameRunner.screen(1);
    }

    @Test
    public void f_challengeGoesThroughTheLevelSlider() throws Exception {
        GameRunner.choose("Play");
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(6, menu().screenMode);
        assertEquals(0, Config.difficulty);
        // On the level slider, FIRE after RIGHT must leave mode 6 in place; LEFT then FIRE starts
        // challenge level 0 on screen 84.
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(6, menu().screenMode);
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.screen(84);
        assertFalse(Config.returning);
        assertEquals(0, Config.currentLevel);
        while (GameController.challengeScreen.state != 30) {
            GameRunner.press(GameRunner.FIRE);
        }
        GameRunner.press(GameRunner.RSK);
        GameRunner.screen(1);
    }

    @Test
    public void g_freePlayStartsOnlyAnOpenLevel() throws Exception {
        GameRunner.choose("Play");
        // Moves right until the cursor reaches index 2, instead of pressing a fixed number of
        // times.
        while (menu().cursor != 2) {
            GameRunner.press(GameRunner.RIGHT);
        }
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(2, menu().screenMode);
        // As on the slider, FIRE after RIGHT stays in mode 2; LEFT then FIRE starts free play at
        // level 0.
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(2, menu().screenMode);
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.screen(82);
        assertEquals(0, Config.currentLevel);
    }

    @Test
    public void h_freePlayGridBoxesPageAndGoBack() throws Exception {
        // Starts inside the free play game that the previous test left, and leaves it first.
        GameRunner.until(GameController.freePlayScreen, 30);
        GameRunner.press(GameRunner.RSK);
        GameRunner.screen(1);
        // Marks every level in row 0 of unlocked as open, so grid boxes beyond the first can be
        // picked.
        java.util.Arrays.fill(Background.unlocked[0], (byte) 1);
        GameRunner.play(2, 0);
        assertEquals(2, menu().screenMode);
        // Box 20 must lead to mode 5 and FIRE back to mode 2; box 21 must turn to page 2, gridPage
        // 1.
        tap(20);
        GameRunner.waitFor("the difficulty", new GameRunner.Check() { public boolean ok() { return menu().screenMode == 5; } });
        GameRunner.press(GameRunner.FIRE);
        assertEquals(2, menu().screenMode);
        tap(21);
        GameRunner.waitFor("page 2", new GameRunner.Check() { public boolean ok() { return menu().gridPage == 1; } });
        // Draws page 2 once into an off-screen 360 by 352 image before the next keys and taps read
        // the menu's state.
        menu().render(javax.microedition.lcdui.Image.createImage(360, 352).getGraphics());
        GameRunner.press(GameRunner.RIGHT);
        assertEquals(21, menu().cursor);
        GameRunner.press(GameRunner.DOWN);
        // A tap on box 10 must leave the cursor at 21; the two taps on box 3 then start level 23.
        tap(10);
        assertEquals(21, menu().cursor);
        tap(3);
        tap(3);
        GameRunner.screen(82);
        assertEquals(23, Config.currentLevel);
    }

    @Test
    public void i_selectOnALockedLevelKeepsBack() throws Exception {
        GameRunner.until(GameController.freePlayScreen, 30);
        GameRunner.press(GameRunner.RSK);
        GameRunner.screen(1);
        GameRunner.play(2, 2);
        // play(2, 2) must land on a locked level, whose unlocked entry is 0. FIRE there must stay
        // on screen 1 and set the snapshot's valueType, and RSK then goes back to mode 5.
        assertEquals(0, Background.unlocked[2][menu().cursor]);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.screen(1);
        assertTrue(ScreenManager.snapshot.valueType != 0);
        GameRunner.press(GameRunner.RSK);
        GameRunner.waitFor("the difficulty", new GameRunner.Check() { public boolean ok() { return menu().screenMode == 5; } });
    }

    /**
     * Takes hitBoxes entries as {x, y, width, height} and taps the centre. For example, {10, 20,
     * 40, 30} is tapped at (30, 35). The canvas comes from GameRunner.start(), as the other tests
     * do mid-run.
     */
    private static void tap(int box) throws Exception {
        int[] b = ((int[][]) GameRunner.field(menu(), "hitBoxes"))[box];
        AppContext canvas = GameRunner.start();
        canvas.pointerPressed(b[0] + b[2] / 2, b[1] + b[3] / 2);
        canvas.pointerReleased(b[0] + b[2] / 2, b[1] + b[3] / 2);
    }
}
