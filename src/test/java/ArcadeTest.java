/*
 * Tests arcade play on screen 80, from the menu through solved boards, a system pause and the hint
 * question, to a time-out that ends in the high-score table. The tests run in name order on one
 * shared MIDlet, and each test carries on from the game the one before it left.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Arcade (screen 80) from the menu to the high-score table, on one running MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ArcadeTest {
    /**
     * Set in the first test and used by the later ones, which depend on name order.
     */
    private static ArcadeScreen game;

    @Test
    public void a_solvedBoardsScoreAndTheNextBoardComes() throws Exception {
        GameRunner.mainMenu();
        GameRunner.play(0, 0);
        GameRunner.screen(80);
        game = GameController.arcadeScreen;
        assertEquals(15, game.state);
        GameRunner.until(game, 30);
        long before = game.timeLeft;
        for (int board = 0; board < 2; board++) {
            GameRunner.solve(game);
            GameRunner.waitFor("the next board", new GameRunner.Check() { public boolean ok() { return game.state == 30
                    && game.board.pieceCount > 1; } });
            assertTrue(Config.totalScore > 0);
            // Solving may cost at most 2 units of clock per board.
            assertTrue(game.timeLeft >= before - 2);
        }
        // Two solved boards advance the level from 0 to 1.
        assertEquals(1, Config.currentLevel);
    }

    @Test
    public void b_aSystemPauseHoldsTheClock() throws Exception {
        // hideNotify pauses the game, and RSK resumes it.
        GameRunner.start().hideNotify();
        GameRunner.waitFor("the pause", new GameRunner.Check() { public boolean ok() { return GameController.paused; } });
        long left = game.timeLeft;
        Thread.sleep(2500);
        GameRunner.press(GameRunner.RSK);
        assertFalse(GameController.paused);
        Thread.sleep(300);
        // The clock may drop by at most 1 across the 2.5 s pause and the following 300 ms.
        assertTrue(game.timeLeft >= left - 1);
    }

    @Test
    public void c_outOfHintsTheSolveQuestionIsAsked() throws Exception {
        game.board.hintSolver.totalHints = 0;
        game.board.hintSolver.startingHints = 0;
        GameRunner.press('#');
        assertTrue(game.displayMessage);
        // RSK declines the solve question; asking again and pressing LSK accepts it.
        GameRunner.press(GameRunner.RSK);
        assertFalse(game.displayMessage);
        GameRunner.press('#');
        GameRunner.press(GameRunner.LSK);
        assertTrue(game.autoSolve);
    }

    @Test
    public void d_timeOutWithAHighScoreAsksTheNameAndShowsTheTable() throws Exception {
        Config.totalScore = 5000;
        // A zero limit forces a time-out, and the set score of 5000 qualifies for the table.
        game.timeLimit = 0;
        GameRunner.waitFor("name entry", new GameRunner.Check() { public boolean ok() { return game.state == 54; } });
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.UP);
        // DOWN sets the first letter, RIGHT moves on and UP sets the second, giving BZA.
        assertEquals("BZA", Config.enteredName);
        GameRunner.press(GameRunner.LSK);
        GameRunner.screen(1);
        // Mode 7 is the score table that showScores opens.
        assertEquals(7, Background.hudSprite.screenMode);
        assertEquals("BZA", Config.scoreNames[0][0]);
        assertEquals(5000, Config.levelScores[0][0]);
        // The new 5000 takes first place, with 1000 in second.
        assertEquals(1000, Config.levelScores[0][1]);
        assertNull(Config.savedStates[0]);
    }
}
