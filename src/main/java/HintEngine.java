/*
 * Keeps a per-level sequence of hint moves, checks the player's moves against it, and can also
 * search the board for a move of its own. generateHints fills hintTargets from packed level data.
 * nextHint hands those steps out and charges the hint budget, while recordHint and undoMove follow
 * the player along the sequence and turn hints off once a move leaves it. loadBoard builds the 7x8
 * grid of Cells and the placedPieces list, then findHint tries each piece in four directions;
 * tryChain and countChains recurse on temporarily altered boards until two pieces remain.
 * currentHint, currentMove and placedHints are shared by both paths, and saveState and loadState
 * persist them as bytes in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class HintEngine {

  /**
   * Hints still left to pay for; it drops by one, never below zero, the first time each hint index
   * is revealed.
   */
  public int totalHints;
  /**
   * Budget set by generateHints; canHint lets an index below it be shown again when it is within
   * those already revealed, even with totalHints at zero.
   */
  public int startingHints;
  /**
   * How many hint indices have been revealed; a hint is charged only when currentHint goes past
   * this, so replaying hints after an undo costs nothing.
   */
  public int numHintsUsed;
  /**
   * Index of the next hint in hintTargets; it stays equal to currentMove while the player follows
   * the hints.
   */
  public int currentHint;
  public int currentMove;
  public int targetRow;
  public int targetCol;
  public int targetDir;

  public boolean hintEnabled = true;

  /**
   * One row per step, laid out as { row, col, dir }; steps beyond the decoded positions hold -1 in
   * all three fields.
   */
  private int[][] hintTargets;
  /**
   * Moves actually made, indexed by currentMove, in the same layout so matchesHint can compare
   * them field by field.
   */
  private int[][] placedHints;

  /**
   * Counts two-piece end positions found during a search; once it is above 1, tryChain stops
   * exploring.
   */
  public int reachCount = 0;
  public int score = 0;

  public Vector placedPieces;
  public Cell[][] cells;
  public byte[][] board;

  /**
   * On the 7x8 grid the largest row*16+col index is 6*16+7 = 103, inside 256.
   */
  public int maxPieces = 256;
  // Indexed by row * 16 + col
  public Point[] pieceSlots = new Point[maxPieces];

  /**
   * boardX is used as the y origin and boardY as the x origin, with cells 36 pixels apart and
   * inset by 2. For example, row 1, col 2 sits at x 16+72+2 = 90, y 40+36+2 = 78.
   */
  public int boardX = 40;
  public int boardY = 16;

  private int emptyValue = -1;

  /**
   * Resets every counter and decodes hintCount steps: each position gives a cell, and each pair of
   * bits in packedDirs gives a direction.
   */
  public void generateHints(int[] positions, int packedDirs, int hintCount, int maxHints) {
    totalHints = maxHints;
    startingHints = totalHints;
    currentHint = 0;
    currentMove = 0;
    numHintsUsed = 0;
    hintEnabled = true;

    int posLen = positions.length;
    int posIndex = 0;

    int x = 0;
    int y = 0;
    int dir = 0;

    hintTargets = new int[hintCount][3];
    placedHints = new int[hintCount][3];

    boolean swapParity = true;

    int[] identity = { 0, 1, 2, 3 };
    int[] rotate180 = { 2, 3, 0, 1 };

    for (int i = 0; i < hintCount; i++) {
      // posIndex advances with i, so steps past the end of positions become {-1,-1,-1} instead of
      // reading out of range.
      if (posIndex < posLen) {
        x = positions[i] % 8;
        y = positions[i] / 8;
        // Step i's direction sits in bits 2i and 2i+1. For example, packedDirs 14 with i 1 gives
        // (14>>2)%4 = 3, which rotate180 turns into 1.
        dir = (packedDirs >> (i * 2)) % 4;

        // swapParity is never cleared, so every step is swapped. Position 19 gives x 3, y 2 and is
        // stored as {2, 3, dir}, the pos/8 then pos%8 order that recordHint uses for row and col.
        if (swapParity) {
          int tmp = x;

          x = y;
          y = tmp;

          dir = rotate180[dir];
        }
      } else {
        x = -1;
        y = -1;
        dir = -1;
      }

      hintTargets[i][0] = x;
      hintTargets[i][1] = y;
      hintTargets[i][2] = dir;

      posIndex++;
    }
  }

  /**
   * The move is stored before any check because matchesHint reads it back from placedHints.
   */
  public void recordHint(int row, int col, int dir) {
    placedHints[currentMove][0] = row;
    placedHints[currentMove][1] = col;
    placedHints[currentMove][2] = dir;

    // Holds only while currentMove equals currentHint, meaning the player is on the hinted path.
    // The hint index advances only if this step's hint was already revealed and the move matches
    // it; otherwise hints stay off until undoMove brings currentMove back to zero.
    if (currentMove + 1 == currentHint + 1) {
      if (currentHint < numHintsUsed && matchesHint()) {
        currentHint++;
      } else {
        hintEnabled = false;
      }
    }

    currentMove++;
  }

  /**
   * Writes the search result into placedHints[currentMove] without advancing currentMove, then
   * charges and advances the hint index the same way nextHint does.
   */
  private void pushState() {
    placedHints[currentMove][0] = targetRow;
    placedHints[currentMove][1] = targetCol;
    placedHints[currentMove][2] = targetDir;

    if (currentHint + 1 > numHintsUsed) {
      numHintsUsed++;

      if (totalHints > 0) {
        totalHints--;
      }
    }

    currentHint++;
  }

  private boolean matchesHint() {
    if (placedHints[currentMove][0] == hintTargets[currentMove][0] && placedHints[currentMove][1] == hintTargets[currentMove][1] && placedHints[currentMove][2] == hintTargets[currentMove][2]) {
      return true;
    }

    return false;
  }

  /**
   * The hint index steps back only when the undone move was on the hinted path. numHintsUsed is
   * left unchanged, so revealing that hint again is free.
   */
  public void undoMove() {
    if (currentMove == currentHint) {
      currentHint--;
    }

    currentMove--;

    if (currentMove == 0) {
      hintEnabled = true;
    }
  }

  /**
   * Returns the stored row itself and advances currentHint. With numHintsUsed 2 and currentHint 1
   * nothing is charged; with currentHint 2, numHintsUsed becomes 3 and totalHints drops by one.
   */
  public int[] nextHint() {
    if (currentHint + 1 > numHintsUsed) {
      numHintsUsed++;

      if (totalHints > 0) {
        totalHints--;
      }
    }

    return hintTargets[currentHint++];
  }

  public boolean canHint() {
    if (hintEnabled) {
      if ((currentHint <= numHintsUsed && currentHint < startingHints) || totalHints > 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * For a non-negative draw the result lies in [min, max), for example 0..3 for (0, 4); max must
   * exceed min or the modulo divides by zero.
   */
  private int randomInRange(int min, int max) {
    return GameUtils.nextPositive() % (max - min) + min;
  }

  /**
   * Resets all piece slots and creates a Cell for every grid position, each with a random
   * rotation. Each occupied cell also goes into placedPieces, and then findHint runs with flip 0.
   */
  public void loadBoard(byte[][] data) {
    for (int k = 0; k < maxPieces; k++) {
      pieceSlots[k] = new Point();
    }

    board = data;
    cells = new Cell[7][8];
    placedPieces = new Vector();

    int cellCount = 0;
    int x = 0;
    int y = 0;
    int placed = 0;

    for (int i = 0; i < 7; i++) {
      y = boardX + i * 36 + 2;

      for (int j = 0; j < 8; j++) {
        int state = 0;
        int rotation = randomInRange(0, 4);

        x = boardY + j * 36 + 2;

        if (board[i][j] != emptyValue) {
          cells[i][j] = new Cell(x, y, i, j, board[i][j], state, rotation);

          Point piece = new Point();

          piece.col = j;
          piece.row = i;
          piece.value = board[i][j];
          piece.rotation = rotation;

          placedPieces.addElement(piece);

          placed++;
        } else {
          cells[i][j] = new Cell(x, y, i, j, board[i][j], state, rotation);
        }
      }
    }

    refreshCells(cellCount, cells);

    Point emptyPiece = new Point();

    findHint(emptyPiece, cellCount, 0, 0);
  }

  /**
   * Direction codes are 0 for col+1, 1 for col-1, 2 for row+1 and 3 for row-1. On success,
   * targetRow, targetCol and targetDir hold the move and pushState records it.
   */
  public boolean findHint(Point origin, int usedCount, int prevCount, int flip) {
    reachCount = 0;
    score = 0;

    boolean f = false;

    if (placedPieces.size() == 2) {
      f = randomInRange(0, 100) % 2 != 0;

      Point first = (Point) placedPieces.elementAt(0);
      Point second = (Point) placedPieces.elementAt(1);

      // No hint is given for adjacent pieces (distance 1), nor for pieces that share neither a row
      // nor a column.
      if (Math.abs(first.row - second.row) + Math.abs(first.col - second.col) == 1) {
        return false;
      }

      if (Math.abs(first.row - second.row) * (Math.abs(first.col - second.col)) != 0) {
        return false;
      }

      Point piece1 = copyCell(first);
      Point piece2 = copyCell(second);

      // piece1 is the mover. If flip equals second.value, the second piece moves; with flip -1 a
      // random draw decides; otherwise the first piece moves.
      if (flip != -1) {
        if (flip == second.value) {
          piece1 = copyCell(second);
          piece2 = copyCell(first);
        }
      } else if (!f) {
        piece1 = copyCell(second);
        piece2 = copyCell(first);
      }

      int deltaRow = 0;
      int deltaCol = 0;

      if (piece2.row != piece1.row) {
        deltaRow = piece2.row > piece1.row ? 1 : -1;
      }

      if (piece2.col != piece1.col) {
        deltaCol = piece2.col > piece1.col ? 1 : -1;
      }

      targetRow = piece1.row;
      targetCol = piece1.col;

      // For example, a mover at (2,5) and the other piece at (2,1) give deltaCol -1, so targetDir
      // is 1.
      if (deltaCol < 0) {
        targetDir = 1;
      } else if (deltaCol > 0) {
        targetDir = 0;
      } else if (deltaRow < 0) {
        targetDir = 3;
      } else {
        targetDir = 2;
      }

      pushState();

      return true;
    } else if (placedPieces.size() < 2) {
      return false;
    }

    int total = placedPieces.size();
    Point[] inputPieces = new Point[16];
    int bestScore = 0;

    if (total >= 16) {
      return false;
    }

    // The list is snapshotted first because tryChain removes and re-adds pieces, which reorders
    // placedPieces.
    for (int k = 0; k < placedPieces.size(); k++) {
      Point p = (Point) placedPieces.elementAt(k);

      inputPieces[k] = p;
    }

    // Tries right, left, up and then down for each piece, and returns on the first trial after
    // which reachCount is positive; the summed pathScore and bestScore do not affect which move is
    // picked.
    for (int k = 0; k < total; k++) {
      if (total >= 16) {
        return false;
      }

      int colDir = 0;
      int rowDir = 0;
      Point current = inputPieces[k];

      bestScore = 0;

      colDir = 1;

      int pathScore = tryChain(current, colDir, rowDir);

      bestScore += pathScore;

      if (reachCount > 0) {
        targetRow = current.row;
        targetCol = current.col;
        targetDir = 0;

        pushState();

        return true;
      }

      colDir = -1;
      pathScore = tryChain(current, colDir, rowDir);
      bestScore += pathScore;

      if (reachCount > 0) {
        targetRow = current.row;
        targetCol = current.col;
        targetDir = 1;

        pushState();

        return true;
      }

      rowDir = -1;
      colDir = 0;

      pathScore = tryChain(current, colDir, rowDir);

      bestScore += pathScore;

      if (reachCount > 0) {
        targetRow = current.row;
        targetCol = current.col;
        targetDir = 3;

        pushState();

        return true;
      }

      rowDir = 1;
      colDir = 0;

      pathScore = tryChain(current, colDir, rowDir);
      bestScore += pathScore;

      if (reachCount > 0) {
        targetRow = current.row;
        targetCol = current.col;
        targetDir = 2;
        pushState();

        return true;
      }
    }

    return false;
  }

  // Simulates sliding the piece in the given direction, evaluates the result and restores the board.
  private int tryChain(Point start, int dx, int dy) {
    // Once more than one end position is known, any further trial returns at once, which cuts off
    // the recursion that countChains starts.
    if (reachCount > 1) {
      return 0;
    }

    Point probe = copyCell(start);
    int step = 0;

    while (true) {
      probe.row = probe.row + dy;
      probe.col = probe.col + dx;

      if (!inBounds(probe.row, probe.col)) {
        return 0;
      }

      if (!isFree(probe.row, probe.col)) {
        // The piece must pass at least one free cell before hitting another one
        if (step == 0) {
          return 0;
        }

        // From here the board is altered in place. The mover and every piece met are lifted, and a
        // piece is set down in the cell just before each piece met; toPlaced and testRemoved
        // record this so the board can be restored.
        Point[] cellsChanged = new Point[8];
        Point[] testRemoved = new Point[8];
        Point[] toPlaced = new Point[8];
        int cellChangeCount = 0;
        int removeCount = 0;
        int pieceCount = 0;

        // A chain holds the moving piece and up to seven in line behind it on the 8-wide board.
        for (int k = 0; k < 8; k++) {
          cellsChanged[k] = new Point();
          testRemoved[k] = new Point();
          toPlaced[k] = new Point();
        }

        Point remPiece = copyCell(start);

        cellsChanged[0].row = remPiece.row;
        cellsChanged[0].col = remPiece.col;
        cellsChanged[0].value = colorAt(remPiece);
        cellsChanged[0].rotation = cells[remPiece.row][remPiece.col].rotation;

        cellChangeCount++;

        int backColor = colorAt(remPiece);
        int backRotation = cells[remPiece.row][remPiece.col].rotation;

        removePiece(remPiece.row, remPiece.col);

        toPlaced[0].row = remPiece.row;
        toPlaced[0].col = remPiece.col;
        toPlaced[0].value = backColor;
        toPlaced[0].rotation = backRotation;
        pieceCount++;

        // remPiece walks on from the mover's start cell. Leaving the board is the only way out of
        // this loop.
        while (true) {
          remPiece.row = remPiece.row + dy;
          remPiece.col = remPiece.col + dx;

          if (!inBounds(remPiece.row, remPiece.col)) {
            // Evaluates the altered board recursively, then undoes the changes: the set-down
            // pieces are removed and every lifted piece is put back with its saved value and
            // rotation.
            countChains();

            for (int k = 0; k < removeCount; k++) {
              removePiece(testRemoved[k].row, testRemoved[k].col);
            }

            for (int k = 0; k < pieceCount; k++) {
              placePiece(toPlaced[k]);

              Point info = toPlaced[k];
              int savedColor = toPlaced[k].value;
              // Each restored cell's slot first takes the saved value, then is replaced by the
              // cellsChanged entry for that cell.
              Point slot = pieceSlots[info.row * 16 + info.col];

              slot.value = savedColor;
              pieceSlots[toPlaced[k].row * 16 + toPlaced[k].col] = cellsChanged[k];
            }

            return 1;
          }

          if (!isFree(remPiece.row, remPiece.col)) {
            cellsChanged[cellChangeCount].row = remPiece.row;
            cellsChanged[cellChangeCount].col = remPiece.col;
            cellsChanged[cellChangeCount].value = colorAt(remPiece);
            cellsChanged[cellChangeCount].rotation = cells[remPiece.row][remPiece.col].rotation;
            cellChangeCount++;

            int c = colorAt(remPiece);
            int rot = cells[remPiece.row][remPiece.col].rotation;

            removePiece(remPiece.row, remPiece.col);

            toPlaced[pieceCount].row = remPiece.row;
            toPlaced[pieceCount].col = remPiece.col;
            toPlaced[pieceCount].value = c;
            toPlaced[pieceCount].rotation = rot;
            pieceCount++;

            // The piece set down takes its cell from the step before this hit, and its value and
            // rotation from remPiece, which is a copy of the start piece.
            probe = copyCell(remPiece);

            probe.row = probe.row - dy;
            probe.col = probe.col - dx;

            placePiece(probe);

            testRemoved[removeCount].row = probe.row;
            testRemoved[removeCount].col = probe.col;
            testRemoved[removeCount].value = probe.value;
            testRemoved[removeCount].rotation = probe.rotation;

            removeCount++;
          }
        }
      }

      step++;
    }
  }

  /**
   * Scores the board for tryChain. With two pieces or fewer it counts an end position when the
   * first two share a row or column with a gap between them; otherwise it recurses through every
   * piece and direction.
   */
  private void countChains() {
    int total = placedPieces.size();

    if (placedPieces.size() <= 2) {
      Point first = (Point) placedPieces.elementAt(0);
      Point second = (Point) placedPieces.elementAt(1);

      // For example, pieces at (3,1) and (3,4) count, while (3,1) and (3,2) are adjacent and do
      // not.
      if (first.row == second.row && Math.abs(first.col - second.col) > 1) {
        reachCount++;
      } else if (first.col == second.col && Math.abs(first.row - second.row) > 1) {
        reachCount++;
      }

      return;
    }

    int chainCount = 0;
    int bestScore = 0;

    Point[] inputPieces = new Point[16];

    if (total >= 16) {
      return;
    }

    for (int k = 0; k < placedPieces.size(); k++) {
      Point p = (Point) placedPieces.elementAt(k);

      inputPieces[k] = p;
    }

    // Unlike findHint, this loop tries every piece and direction. Each tryChain returns 1 when the
    // slide ends with a piece pushed off the board, and 0 otherwise.
    for (int k = 0; k < total && total < 16; k++) {
      int colDir = 0;
      int rowDir = 0;
      Point current = inputPieces[k];
      int pathScore = 0;

      colDir = 1;

      pathScore = tryChain(current, colDir, rowDir);

      bestScore += pathScore;
      chainCount += pathScore;

      colDir = -1;

      pathScore = tryChain(current, colDir, rowDir);

      bestScore += pathScore;
      chainCount += pathScore;

      rowDir = -1;
      colDir = 0;

      pathScore = tryChain(current, colDir, rowDir);

      bestScore += pathScore;
      chainCount += pathScore;

      rowDir = 1;
      colDir = 0;

      pathScore = tryChain(current, colDir, rowDir);

      bestScore += pathScore;
      chainCount += pathScore;
    }

    // Adds the push count minus one, never below zero: 3 pushes add 2, and 0 pushes add 0.
    if (0 > chainCount - 1) {
      chainCount = 0;
    } else {
      chainCount = chainCount - 1;
    }

    score += chainCount;
  }

  private boolean inBounds(int row, int col) {
    return !(row < 0) && !(row >= 7) && !(col < 0) && !(col >= 8);
  }

  private boolean isFree(int row, int col) {
    // A null cell also counts as free.
    if (cells[row][col] == null || cells[row][col].value == emptyValue) {
      return true;
    }

    return false;
  }

  /**
   * Appends a copy to placedPieces, then writes the piece into the existing Cell and recomputes
   * its pixel position; the Cell must already exist.
   */
  private void placePiece(Point piece) {
    int state = 0;
    Point saved = new Point();
    int col = piece.col;
    int row = piece.row;

    saved.col = piece.col;
    saved.row = piece.row;
    saved.value = piece.value;
    saved.rotation = piece.rotation;

    placedPieces.addElement(saved);

    state = 4;
    cells[row][col].value = piece.value;
    cells[row][col].rotation = piece.rotation;
    cells[row][col].state = 0;
    cells[row][col].row = piece.row;
    cells[row][col].col = piece.col;
    cells[row][col].x = boardY + piece.col * 36 + 2;
    cells[row][col].y = boardX + piece.row * 36 + 2;

    int idx = 0;

    refreshCells(idx, cells);
  }

  /**
   * Drops only the first list entry at this cell and marks the cell empty; the Cell object itself
   * remains.
   */
  private void removePiece(int row, int col) {
    Point removed = new Point();

    removed.col = col;
    removed.row = row;
    removed.value = cells[row][col].value;

    int size = placedPieces.size();
    Point temp = new Point();

    for (int k = 0; k < size; k++) {
      Point p = (Point) placedPieces.elementAt(k);

      if (p.row == row && p.col == col) {
        placedPieces.removeElement(p);

        break;
      }
    }

    cells[row][col].value = emptyValue;

    int idx = 0;

    refreshCells(idx, cells);
  }

  private Point copyCell(Point src) {
    Point p = new Point();

    p.value = src.value;
    p.col = src.col;
    p.rotation = src.rotation;
    p.row = src.row;

    return p;
  }

  private int colorAt(Point src) {
    return cells[src.row][src.col].value;
  }

  private void refreshCells(int idx, Cell[][] grid) {
    for (int i = 0; i < 7; i++) {
      for (int j = 0; j < 8; j++) {
        String val = ".";

        if (grid[i][j].value != emptyValue) {
          val = new StringBuffer().append(grid[i][j].value).append("").toString();
        }
      }
    }
  }

  /**
   * Reads the fields in saveState's exact order. readByte sign-extends, so -1 entries come back as
   * -1. An exception stops the read partway and leaves the fields already read replaced.
   */
  public void loadState(DataInputStream in) {
    try {
      totalHints = in.readByte();
      GameUtils.log(new StringBuffer().append("totalHints = ").append(totalHints).toString());

      startingHints = in.readByte();
      GameUtils.log(new StringBuffer().append("startingHints = ").append(startingHints).toString());

      currentHint = in.readByte();
      GameUtils.log(new StringBuffer().append("currentHint = ").append(currentHint).toString());

      currentMove = in.readByte();
      GameUtils.log(new StringBuffer().append("currentMove = ").append(currentMove).toString());

      numHintsUsed = in.readByte();
      GameUtils.log(new StringBuffer().append("numHintsUsed = ").append(numHintsUsed).toString());

      hintEnabled = in.readBoolean();
      GameUtils.log(new StringBuffer().append("isHintButtonEnabled = ").append(hintEnabled).toString());

      byte num = in.readByte();

      GameUtils.log(new StringBuffer().append("numHints = ").append(num).toString());

      // Both arrays are rebuilt at the stored count, reading each field as a target, placed pair.
      hintTargets = new int[num][3];
      placedHints = new int[num][3];

      for (int i = 0; i < num; i++) {
        for (int j = 0; j < 3; j++) {
          hintTargets[i][j] = in.readByte();
          placedHints[i][j] = in.readByte();
          GameUtils.log(new StringBuffer().append("hintData = ").append(i).append(", ").append(j).append(" = ").append(hintTargets[i][j]).toString());
        }
      }
    } catch (Exception ex) {
      GameUtils.log("****************************Error loading Hints2.java");
    }
  }

  /**
   * writeByte keeps only the low 8 bits, so counters and cell values must stay within -128..127 to
   * survive a reload.
   */
  public void saveState(DataOutputStream out) {
    try {
      out.writeByte(totalHints);
      out.writeByte(startingHints);
      out.writeByte(currentHint);
      out.writeByte(currentMove);
      out.writeByte(numHintsUsed);
      out.writeBoolean(hintEnabled);
      int num = hintTargets.length;

      out.writeByte(num);

      for (int i = 0; i < num; i++) {
        for (int j = 0; j < 3; j++) {
          out.writeByte(hintTargets[i][j]);
          out.writeByte(placedHints[i][j]);
        }
      }
    } catch (Exception ex) {
      GameUtils.log("****************************Error saving Hints2.java");
    }
  }
}
