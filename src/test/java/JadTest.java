/*
 * Starts one MIDlet with optional JAD attributes and runs four tests on it in name order, so each
 * test begins where the previous one stopped. The first test starts the MIDlet and checks that the
 * cheat flag, default language, operator logo path and operator menu label were taken from the
 * attributes. The later tests drive soft keys by their configured codes, try cheat keys in free
 * play, and pick the operator item, which ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The optional JAD keys: cheat mode, an operator build, the default language and soft key codes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JadTest {
    /**
     * Kept static because JUnit creates a new test instance per method; only the first test
     * assigns it, and later tests use it.
     */
    private static AppContext canvas;

    @Test
    public void a_defaultLanguageOperatorLogoAndMenuItem() throws Exception {
        canvas = GameRunner.start("MIDlet-Name: Furballs", "MIDlet-Version: 1.0.0", "SHS-CHEAT: true",
                "Default-Language: de", "SHS-LSK: -21", "SHS-RSK: -22", "Operator-Mode: 3", "Operator-Menu: Shop",
                "Operator-URL: http://localhost/shop", "Operator-Logo: logo-cc.png");
        // Waits for screen 70, the first screen after start; FIRE then moves on so mainMenu can be
        // reached.
        GameRunner.screen(70);
        assertTrue(Config.cheatEnabled);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.mainMenu();
        assertEquals("de", Config.defaultLanguage);
        Object splash = GameRunner.field(GameRunner.field(canvas, "controller"), "splashScreen");
        // The Operator-Logo value logo-cc.png must show up as the resource path "/logo-cc.png" in
        // the first entry of the splash IMAGES.
        assertEquals("/logo-cc.png", ((String[]) GameRunner.field(splash, "IMAGES"))[0]);
        assertEquals("Shop", ((String[]) GameRunner.field(Background.hudSprite, "menuLabels"))[0]);
    }

    @Test
    public void b_theSoftKeysTakeTheirCodes() throws Exception {
        // On the screen opened by the item labelled with string 63, the SHS-LSK code -21 must
        // raise music volume by one and the SHS-RSK code -22 must bring the menu back to
        // screenMode 0.
        GameRunner.choose(Config.messages[63]);
        int music = Config.musicVolume;
        GameRunner.press(-21);
        assertEquals(music + 1, Config.musicVolume);
        GameRunner.press(-22);
        assertEquals(0, Background.hudSprite.screenMode);
    }

    @Test
    public void c_cheatKeysInAGameAndSevenIgnored() throws Exception {
        GameRunner.play(2, 0);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.screen(82);
        final pauseTimer game = GameController.freePlayScreen;
        GameRunner.until(game, 30);
        // Key '7' goes straight to the canvas and must leave pendingAction at 0.
        canvas.keyPressed('7');
        assertEquals(0, canvas.pendingAction);
        // The round count is read before '1' is pressed, so the wait ends only once the cheat key
        // has changed it.
        final Object rounds = GameRunner.field(game, "roundCount");
        GameRunner.press('1');
        GameRunner.waitFor("the round won", new GameRunner.Check() { public boolean ok() {
            try {
                return !rounds.equals(GameRunner.field(game, "roundCount"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        } });
        // After the round, waits for state 30 again, then leaves with the -22 soft key to screen
        // 1, so the last test starts from the menu.
        GameRunner.until(game, 30);
        GameRunner.press(-22);
        GameRunner.screen(1);
    }

    @Test
    public void d_theOperatorItemOpensTheUrlAndExits() throws Exception {
        GameRunner.choose("Shop");
        GameRunner.waitFor("the end", new GameRunner.Check() { public boolean ok() {
            // Ends when the emulator's current MIDlet is no longer a GameMIDlet.
            return !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet); } });
        assertFalse(Config.pendingPlatform);
    }
}
