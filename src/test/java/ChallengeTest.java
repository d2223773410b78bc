/*
 * Tests a challenge level and a free-play level being finished and unlocking the next level, plus
 * a challenge time-out with its retry. The tests run in name order on the running MIDlet, and each
 * relies on the unlocks and current level left by the test before it.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Challenge (screen 84) and free play (screen 82): every round of a level, the next level unlocked.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChallengeTest {
    @Test
    public void a_challengeLevelCompleteUnlocksTheNextAndKeepsTheBestTime() throws Exception {
        GameRunner.mainMenu();
        // Level 1 starts locked, as in the default profile.
        assertEquals(0, Background.unlocked[0][1]);
        GameRunner.play(1, 0);
        // FIRE confirms the slider on level 0.
        GameRunner.press(GameRunner.FIRE);
        GameRunner.screen(84);
        final GameChallenge game = GameController.challengeScreen;
        for (int round = 0; round < 3; round++) {
            GameRunner.until(game, 30);
            GameRunner.solve(game);
            // A round ends either in level complete, state 47, or in a fresh board with more than
            // one piece.
            GameRunner.waitFor("the round's end", new GameRunner.Check() { public boolean ok() { return game.state == 47
                    || game.board.pieceCount > 1; } });
        }
        GameRunner.waitFor("level complete", new GameRunner.Check() { public boolean ok() { return game.state == 47; } });
        assertEquals(1, Background.unlocked[0][1]);
        // The best time beats the default of 1000.
        assertTrue(Config.bestTimes[0] < 1000);
        GameRunner.press(GameRunner.FIRE);
        // FIRE moves on to level 1 and its intro, state 15.
        assertEquals(1, Config.currentLevel);
        GameRunner.waitFor("the next level's intro", new GameRunner.Check() { public boolean ok() { return game.state == 15; } });
    }

    @Test
    public void b_challengeTimeOutOffersARetry() throws Exception {
        final GameChallenge game = GameController.challengeScreen;
        GameRunner.until(game, 30);
        // A zero limit times the round out into state 53. RSK leads to the retry question in state
        // 55, and FIRE restarts the level with a full clock.
        game.timeLimit = 0;
        GameRunner.waitFor("time out", new GameRunner.Check() { public boolean ok() { return game.state == 53; } });
        GameRunner.press(GameRunner.RSK);
        GameRunner.waitFor("the retry question", new GameRunner.Check() { public boolean ok() { return game.state == 55; } });
        GameRunner.press(GameRunner.FIRE);
        GameRunner.until(game, 30);
        assertTrue(game.timeLeft > 100);
        assertEquals(1, Config.currentLevel);
        // RSK leaves for the main menu, screen 1.
        GameRunner.press(GameRunner.RSK);
        GameRunner.screen(1);
    }

    @Test
    public void c_freePlayRoundsThenLevelComplete() throws Exception {
        GameRunner.play(2, 0);
        // RIGHT moves the grid cursor to level 1, which the first test unlocked.
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.screen(82);
        assertEquals(1, Config.currentLevel);
        final pauseTimer game = GameController.freePlayScreen;
        assertEquals(0, Background.unlocked[0][2]);
        for (int round = 0; round < 2; round++) {
            GameRunner.until(game, 30);
            GameRunner.solve(game);
            GameRunner.waitFor("the round's end", new GameRunner.Check() { public boolean ok() { return game.state == 47
                    || game.board.pieceCount > 1; } });
        }
        GameRunner.waitFor("level complete", new GameRunner.Check() { public boolean ok() { return game.state == 47; } });
        // Two rounds complete the level and unlock level 2 at difficulty 0.
        assertEquals(1, Background.unlocked[0][2]);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(2, Config.currentLevel);
        GameRunner.until(game, 30);
    }
}
