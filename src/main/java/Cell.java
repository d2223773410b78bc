/**
 * One board cell as HintEngine sees it: screen position, grid position, piece value, state and
 * rotation.
 */
public class Cell {
  public int x;
  public int y;
  public int row;
  public int col;
  public int value;
  public int state;
  public int rotation;

  /**
   * Values are stored as given, with no range check.
   */
  public Cell(int x, int y, int row, int col, int value, int state, int rotation) {
    this.x = x;
    this.y = y;
    this.row = row;
    this.col = col;
    this.value = value;
    this.state = state;
    this.rotation = rotation;
  }
}
