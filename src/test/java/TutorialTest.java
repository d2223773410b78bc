/*
 * Runs the tutorial on screen 85 on its preset board. start turns pointer input on or off before
 * the tutorial is chosen and waits for state 6. With keys, FIRE selects a piece (state 7), and
 * LEFT and then RIGHT each remove one piece, reaching steps 8 and 9; a final FIRE returns to
 * screen 1. With pointer input, FIRE keeps state 6, and two horizontal drags do the same two
 * moves.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tutorial (screen 85) on its preset board, every step by keys, then the fling steps by drags.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest {
    private static AdvanceOnEnd start(boolean pointer) throws Exception {
        GameRunner.mainMenu();
        // Set before Tutorial is chosen, since the steps tested differ: FIRE gives state 7 with
        // keys but keeps state 6 with a pointer.
        Config.hasPointerEvents = pointer;
        GameRunner.choose("Tutorial");
        GameRunner.screen(85);
        assertTrue(Config.presetLevels);
        final AdvanceOnEnd game = GameController.tutorialScreen;
        GameRunner.until(game, 6);
        return game;
    }

    private static void waitStep(final AdvanceOnEnd game, final int step) throws Exception {
        GameRunner.waitFor("step " + step, new GameRunner.Check() { public boolean ok() { return game.state == step; } });
    }

    /**
     * Counts the cells of the 7 by 8 grid that are not -1.
     */
    private static int pieces(Board2 board) throws Exception {
        byte[][] grid = GameRunner.grid(board);
        int count = 0;
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 8; c++) {
                count += grid[r][c] != -1 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void a_everyStepByKeys() throws Exception {
        AdvanceOnEnd game = start(false);
        int pieces = pieces(game.board);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(7, game.state);
        assertTrue(game.board.pieceSelected);
        GameRunner.press(GameRunner.LEFT);
        waitStep(game, 8);
        assertEquals(pieces - 1, pieces(game.board));
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.RIGHT);
        waitStep(game, 9);
        assertEquals(pieces - 2, pieces(game.board));
        GameRunner.press(GameRunner.FIRE);
        GameRunner.screen(1);
    }

    @Test
    public void b_theFlingStepsByDrags() throws Exception {
        AdvanceOnEnd game = start(true);
        int pieces = pieces(game.board);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(6, game.state);
        AppContext canvas = GameRunner.start();
        // Cell centre: origin plus column times 36 plus 18. For example, column 2 gives originX +
        // 90, and a 30-pixel drag left from there flings the piece left.
        int x = game.board.originX + game.board.pieceCol * 36 + 18;
        int y = game.board.originY + game.board.pieceRow * 36 + 18;
        canvas.pointerPressed(x, y);
        canvas.pointerDragged(x - 30, y);
        canvas.pointerReleased(x - 30, y);
        waitStep(game, 8);
        // x is taken again from the new pieceCol after the first move; y is reused, so the second
        // piece must be on the same row.
        x = game.board.originX + game.board.pieceCol * 36 + 18;
        canvas.pointerPressed(x, y);
        canvas.pointerDragged(x + 30, y);
        canvas.pointerReleased(x + 30, y);
        waitStep(game, 9);
        assertEquals(pieces - 2, pieces(game.board));
    }
}
