/**
 * A piece position with its value and rotation, used by HintEngine.
 */
public class Point {
  /**
   * There is no constructor, so every field starts at zero.
   */
  public int row;
  public int col;
  public int value;
  public int rotation;
}
