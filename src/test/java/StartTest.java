/*
 * No strings are loaded while the language picker (screen 70) shows. DOWN then FIRE picks "fr",
 * after which entry 43 is the French loading text and the menu opens with a dialog.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void languagePickerLoadsTheStringTableThenTheMenuComes() throws Exception {
        GameRunner.start();
        GameRunner.screen(70);
        assertNull(Config.messages);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.screen(0);
        assertEquals("fr", Config.defaultLanguage);
        assertEquals("Chargement...", Config.messages[43]);
        GameRunner.screen(1);
        assertTrue(Background.hudSprite.showingDialog);
    }
}
