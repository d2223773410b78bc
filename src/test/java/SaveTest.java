/*
 * Covers saving through the record store, in three tests run in name order. The first test leaves
 * free play mid-level, changes and flushes the unlocked table, then restarts from the store
 * through restart. It checks that the board and the change both come back. The second loads under
 * a different appVersion, and the third checks that Exit writes a state slot before the MIDlet
 * ends.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Saved games and the profile through the record store: a game left mid-level continues after a
 * restart, the profile comes back, state of another version is dropped, and Exit saves and ends.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    /**
     * A restart while the game is paused: nothing in memory, everything read back from the record
     * store.
     */
    private static void restart(AppContext canvas) throws Exception {
        // hideNotify must pause the game, and the static state is cleared only after the pause is
        // seen.
        canvas.hideNotify();
        GameRunner.waitFor("the pause", new GameRunner.Check() { public boolean ok() { return GameController.paused; } });
        // Wiping the in-memory copies forces loadState and a new Background's onResume to refill
        // them from the store.
        Config.savedStates = null;
        Config.returning = false;
        Background.unlocked = null;
        canvas.loadState();
        new Background(canvas).onResume();
        GameRunner.press(GameRunner.RSK);
    }

    @Test
    public void a_aGameLeftMidLevelContinuesAfterARestart() throws Exception {
        AppContext canvas = GameRunner.mainMenu();
        GameRunner.play(2, 0);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.screen(82);
        final pauseTimer game = GameController.freePlayScreen;
        GameRunner.until(game, 30);
        // Copies the board before leaving, so it can be compared with the board reloaded after the
        // restart.
        byte[][] board = GameRunner.grid(game.board);
        GameRunner.press(GameRunner.RSK);
        GameRunner.screen(1);
        Background.unlocked[0][7] = 1;
        // Flushes so the change to unlocked[0][7] is in the record store before restart clears
        // memory.
        Background.recordStore.flush();
        restart(canvas);
        assertEquals(1, Background.unlocked[0][7]);
        GameRunner.play(2, 0);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.screen(82);
        GameRunner.waitFor("the saved board", new GameRunner.Check() { public boolean ok() { return game.state == 30; } });
        assertArrayEquals(board, GameRunner.grid(game.board));
        GameRunner.press(GameRunner.RSK);
        GameRunner.screen(1);
    }

    @Test
    public void b_stateOfAnotherVersionIsNotLoaded() throws Exception {
        AppContext canvas = GameRunner.start();
        canvas.saveState();
        String version = Config.appVersion;
        // The version is changed only around loadState and then restored; slots 1 and 3 must come
        // back null.
        Config.appVersion = "0.0.1";
        canvas.loadState();
        Config.appVersion = version;
        assertNull(Config.savedStates[1]);
        assertNull(Config.savedStates[3]);
    }

    @Test
    public void c_exitSavesAndEnds() throws Exception {
        final AppContext canvas = GameRunner.start();
        // Slot 2 is filled just before Exit. After the MIDlet ends, memory is cleared so loadState
        // must read {1, 2, 3} back from the store.
        Config.savedStates[2] = new byte[] {1, 2, 3};
        GameRunner.choose("Exit");
        GameRunner.waitFor("the end", new GameRunner.Check() { public boolean ok() {
            return !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet); } });
        Config.savedStates = null;
        canvas.loadState();
        assertArrayEquals(new byte[] {1, 2, 3}, Config.savedStates[2]);
    }
}
