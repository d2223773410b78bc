/*
 * Tests board moves in free play on screen 82: cursor wrap, refused flings, a fling that pushes a
 * chain, undo, pointer taps and drags, hints and auto-solve. The tests run in name order and share
 * one static game, and several leave the board as the next test expects. message polls the dialog
 * text against Config.messages, and settle waits until no slide is running.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs on the board, in free play on the first record of level 1: furballs at row 0, columns
 * 0, 1 and 7.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoardTest {
    private static pauseTimer game;

    private static byte[][] grid() throws Exception {
        return GameRunner.grid(game.board);
    }

    private static void message(final int index) throws Exception {
        GameRunner.waitFor("message " + index, new GameRunner.Check() { public boolean ok() {
            try {
                return Config.messages[index].equals(GameRunner.field(game.dialogBox, "text"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        } });
    }

    private static void settle() throws Exception {
        GameRunner.waitFor("the board", new GameRunner.Check() { public boolean ok() { return !game.board.sliding; } });
    }

    @Test
    public void a_cursorWrapsAndBlockedOrEdgeFlingsAreRefused() throws Exception {
        GameRunner.mainMenu();
        // Frame throttling is off and music is silent to speed these tests up.
        Config.throttleFrames = false;
        Config.musicVolume = 0;
        GameRunner.play(2, 0);
        // FIRE opens the grid cell under the cursor, which is level 0.
        GameRunner.press(GameRunner.FIRE);
        GameRunner.screen(82);
        game = GameController.freePlayScreen;
        GameRunner.until(game, 30);
        byte[][] start = grid();
        assertTrue(start[0][0] != -1 && start[0][1] != -1 && start[0][7] != -1);
        // LEFT from column 0 wraps to column 7.
        GameRunner.press(GameRunner.LEFT);
        assertEquals(7, game.board.cursorCol);
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        assertTrue(game.board.pieceSelected);
        // The neighbour in column 1 blocks a fling to the right; the selection is dropped and
        // message 98 appears.
        GameRunner.press(GameRunner.RIGHT);
        assertFalse(game.board.pieceSelected);
        message(98);
        GameRunner.press(GameRunner.FIRE);
        // A fling off the left edge is refused with message 99, and the grid stays as it was.
        GameRunner.press(GameRunner.LEFT);
        message(99);
        assertArrayEquals(start, grid());
    }

    @Test
    public void b_aFlingPushesTheChainAndUndoPutsItBack() throws Exception {
        byte[][] start = grid();
        // The furball in column 1 slides to column 6, and the one in column 7 is pushed off, so 3
        // pieces become 2.
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.RIGHT);
        settle();
        byte[][] after = grid();
        assertEquals(start[0][1], after[0][6]);
        assertEquals(-1, after[0][7]);
        assertEquals(-1, after[0][1]);
        assertEquals(2, game.board.pieceCount);
        assertEquals(6, GameRunner.field(GameRunner.field(GameRunner.start(), "audio"), "currentTrack"));
        // '*' undoes the fling and restores both the grid and the count.
        GameRunner.press('*');
        assertArrayEquals(start, grid());
        assertEquals(3, game.board.pieceCount);
    }

    @Test
    public void c_tapsMoveTheCursorAndADragFlings() throws Exception {
        AppContext canvas = GameRunner.start();
        // Cells are 36 px, so + 18 is a cell centre. Tapping column 7 moves the cursor there.
        int y = game.board.originY + 18;
        canvas.pointerPressed(game.board.originX + 7 * 36 + 18, y);
        canvas.pointerReleased(game.board.originX + 7 * 36 + 18, y);
        assertEquals(7, game.board.cursorCol);
        int x = game.board.originX + 36 + 18;
        canvas.pointerPressed(x, y);
        // A 30 px drag to the right from column 1 flings, clearing column 7; '*' undoes it for the
        // next test.
        canvas.pointerDragged(x + 30, y);
        canvas.pointerReleased(x + 30, y);
        settle();
        assertEquals(-1, grid()[0][7]);
        GameRunner.press('*');
    }

    @Test
    public void d_hintsPlayTheSolution() throws Exception {
        // Free play gives no hints of its own; the board gets two, as e_ takes them away.
        game.board.hintSolver.totalHints = 2;
        game.board.hintSolver.startingHints = 2;
        GameRunner.press('#');
        settle();
        assertEquals(2, game.board.pieceCount);
        byte[][] hinted = grid();
        // An undo after a hint is refused with message 94 and the grid is left unchanged.
        GameRunner.press('*');
        message(94);
        assertArrayEquals(hinted, grid());
        GameRunner.press('#');
        // The second hint finishes the round, and the next round brings more pieces.
        settle();
        GameRunner.waitFor("the next round", new GameRunner.Check() { public boolean ok() { return game.board.pieceCount > 1; } });
    }

    @Test
    public void e_withoutHintsTheSolveQuestionSolvesTheBoard() throws Exception {
        GameRunner.until(game, 30);
        game.board.hintSolver.totalHints = 0;
        game.board.hintSolver.startingHints = 0;
        GameRunner.press('#');
        assertTrue(game.displayMessage);
        GameRunner.press(GameRunner.LSK);
        assertTrue(game.autoSolve);
        // Up to 20 presses of '#' let auto-solve play out each move until one furball is left.
        for (int i = 0; i < 20 && game.board.pieceCount > 1; i++) {
            settle();
            GameRunner.press('#');
        }
        GameRunner.waitFor("the next board", new GameRunner.Check() { public boolean ok() { return !game.autoSolve; } });
    }

    @Test
    public void f_aRollingFurballOffItsRestFrameDoesNotBlink() throws Exception {
        Ball ball = new Ball();
        ball.rolling = true;
        // Frame 5 is off the rest frame, and a blinkDelay of -1 would otherwise be due.
        ball.frame = 5;
        java.lang.reflect.Field delay = Ball.class.getDeclaredField("blinkDelay");
        delay.setAccessible(true);
        delay.setInt(ball, -1);
        ball.update();
        assertEquals(Boolean.FALSE, GameRunner.field(ball, "blinking"));
    }
}
