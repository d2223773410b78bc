/*
 * Starts the MIDlet on a display 320 wide and waits for the canvas to report loaded. It then
 * checks that the layout does not fit, that no controller was made, and that stop clears running.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OrientationTest {
    @Test
    public void aDisplayNot360WideShowsTheOrientationMessageOnly() throws Exception {
        final AppContext canvas = GameRunner.start(320);
        GameRunner.waitFor("the start", new GameRunner.Check() { public boolean ok() {
            try {
                return Boolean.TRUE.equals(GameRunner.field(canvas, "loaded"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        } });
        // The pause after loaded gives any controller creation time to happen, so the null check
        // means something.
        Thread.sleep(300);
        assertEquals(Boolean.FALSE, GameRunner.field(canvas, "fits"));
        assertNull(GameRunner.field(canvas, "controller"));
        canvas.stop();
        assertEquals(Boolean.FALSE, GameRunner.field(canvas, "running"));
    }
}
