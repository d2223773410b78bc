/*
 * Checks the hint search on small hand-built boards. Each test builds a 7-row by 8-column grid of
 * piece indices, sets the search limits with generateHints and then calls loadBoard. The
 * assertions read targetRow, targetCol, targetDir and totalHints only after loadBoard, so these
 * tests expect that call to run the search and leave its result in those public fields.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * HintEngine's search on a board: the move it finds leads to a single furball.
 */
public class HintEngineTest {
    /**
     * Builds a grid with every cell set to -1 for empty, then gives each {row, col} pair its
     * index. For example, {{0, 0}, {0, 1}, {0, 7}} puts 0, 1 and 2 in row 0 at columns 0, 1 and 7.
     */
    private static byte[][] board(int[][] pieces) {
        byte[][] grid = new byte[7][8];
        for (int r = 0; r < 7; r++) {
            java.util.Arrays.fill(grid[r], (byte) -1);
        }
        for (int i = 0; i < pieces.length; i++) {
            grid[pieces[i][0]][pieces[i][1]] = (byte) i;
        }
        return grid;
    }

    @Test
    public void findsTheOnlyMoveThatLeavesASolvableBoard() {
        HintEngine hints = new HintEngine();
        hints.generateHints(new int[4], 0, 3, 3);
        hints.loadBoard(board(new int[][] {{0, 0}, {0, 1}, {0, 7}}));
        assertEquals(0, hints.targetRow);
        assertEquals(1, hints.targetCol);
        assertEquals(0, hints.targetDir);
        assertEquals(2, hints.totalHints);
    }

    @Test
    public void aChainLongerThanFourIsSearchedToo() {
        HintEngine hints = new HintEngine();
        hints.generateHints(new int[4], 0, 7, 7);
        hints.loadBoard(board(new int[][] {{3, 0}, {3, 2}, {3, 3}, {3, 4}, {3, 5}, {3, 6}, {5, 0}}));
        assertTrue(hints.targetDir >= 0);
    }

    @Test
    public void noHintOnAnUnsolvableBoard() {
        HintEngine hints = new HintEngine();
        hints.generateHints(new int[4], 0, 2, 2);
        // Setting targetDir to -1 beforehand means the assertion shows the search left it alone,
        // rather than reading a default.
        hints.targetDir = -1;
        hints.loadBoard(board(new int[][] {{0, 0}, {0, 1}}));
        assertEquals(-1, hints.targetDir);
        assertEquals(2, hints.totalHints);
    }
}
