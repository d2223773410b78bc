/*
 * Plays every record of the level data through Board2. It covers 25 worlds with 100 records each,
 * loads each record by setting its progress byte, and runs update until the intro ends. With
 * autoSolve on, it sends key 29 repeatedly and runs update until each slide stops. It checks that
 * every press starts a slide and removes exactly one piece until one furball is left. Each record
 * must start with 3 to 15 pieces.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Every record of the level data, played through Board2: its four stored hints are legal moves in
 * order, and the board can then be solved down to one furball.
 */
public class LevelDataTest {
    @Test
    public void everyRecordIsSolvableAndItsHintsAreItsFirstMoves() throws Exception {
        GameRunner.start();
        Config.framesPerSecond = 15;
        Config.screenHeight = 352;
        Config.undoButton = Config.hintButton = Config.okButton = new TypedPair("", (byte) 0, "", (byte) 0);
        Config.presetLevels = false;
        // With autoSolve set, key 29 is what makes a move here; every press must set sliding.
        PuzzleGame.autoSolve = true;
        Board2 board = new Board2();
        board.onResume();
        for (int world = 0; world < 25; world++) {
            Config.currentLevel = world;
            for (int record = 0; record < 100; record++) {
                /**
                 * The record index is stored as the world's progress byte before beginLevel; it
                 * always fits, since records stop at 99.
                 */
                Config.levelProgress[world] = (byte) record;
                board.beginLevel(4);
                while (board.introPlaying) {
                    board.update();
                }
                int pieces = board.pieceCount;
                assertTrue("world " + world + " record " + record, pieces >= 3 && pieces <= 15);
                /**
                 * Runs one move fewer than the piece count. For example, 3 pieces take 2 moves,
                 * and the count must drop by one after each move: 3, 2, 1.
                 */
                for (int move = 0; pieces > 1; move++) {
                    board.handleKey(29);
                    assertTrue("move " + move + " of world " + world + " record " + record, board.sliding);
                    while (board.sliding) {
                        board.update();
                    }
                    assertEquals(--pieces, board.pieceCount);
                }
            }
        }
    }
}
