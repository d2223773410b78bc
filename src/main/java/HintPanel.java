import javax.microedition.lcdui.Graphics;

public class HintPanel implements Screen {

  public int timeout = 1000;

  private int listHeight;
  private int boardHeight;
  private int boardY;

  private int highlighterWidth;
  private int lineHeight;
  private int itemX;

  private int rowHeight;
  private int firstItemY;

  private String[] items;
  private int selectedIndex;
  private int itemCount;

  private String message = "";

  public static int cellHeight = 10;
  public static int boardWidth = 210;
  public static int cellStride = 3 * cellHeight;

  private int[][] hitRects;
  private int hitIndex;

  public HintPanel(AppContext ctx) {
  }

  /**
   * Fonts and images must be loaded first, because the sizes read below come from them and
   * loadBoards resets cellHeight and cellStride.
   */
  public void onResume() {
    loadResources();

    itemCount = Config.languageMap.length;
    items = new String[itemCount];

    for (int k = 0; k < itemCount; k++) {
      int idx = Config.languageMap[k];

      items[k] = Config.languageNames[idx];
    }

    // The start entry is mapped through languageMap before use as a list position, and the
    // soft-key label below maps the result through languageMap again.
    selectedIndex = Config.languageMap[Config.languageIndex];

    ScreenManager.setIconsVisible(true);

    int idx = Config.languageMap[selectedIndex];

    ScreenManager.setHud(Config.selectLabels[idx], (byte) 6, message, (byte) 0);

    int padding = Config.screenHeight / 50;
    int rowHeightEstimate = padding;
    int yStart = 0;
    int contentHeight = Config.bottomY;

    highlighterWidth = Config.highlighter.getWidth();
    lineHeight = Config.menuFont.height;
    itemX = (Config.screenWidth - highlighterWidth) / 2;

    rowHeight = lineHeight + rowHeightEstimate;
    listHeight = rowHeight * items.length;

    // Rounds the list height up to a multiple of cellStride so the board strips tile evenly, e.g.
    // rowHeight 22 with 4 items gives 88, raised to 90 when cellStride is 30.
    if (listHeight % cellStride != 0) {
      listHeight += cellStride - listHeight % cellStride;
    }

    boardHeight = listHeight + cellHeight * 2;
    firstItemY = yStart + (contentHeight - listHeight) / 2;
    boardY = yStart + (contentHeight - boardHeight) / 2;

    buildHitRects();
  }

  public void loadResources() {
    loadFont();
    loadBoards();
    loadHighlighter();
  }

  private void loadFont() {
    if (Config.menuFont == null) {
      try {
        Config.menuFont = TextRenderer.load("/fnt-american", Config.screenWidth, Config.screenHeight);
      } catch (Exception ex) {
      }
    }
  }

  private void loadBoards() {
    if (Config.popupBoard == null) {
      Config.popupBoard = GameUtils.loadImage("/popupboard.png");
    }

    if (Config.popupShadow == null) {
      Config.popupShadow = GameUtils.loadImage("/popupboard_shadow.png");
    }

    // Overwrites the static defaults, so every HintPanel shares the size of the last board image
    // loaded.
    boardWidth = Config.popupBoard.getWidth();
    cellHeight = Config.popupBoard.getHeight() / 5;
    cellStride = 3 * cellHeight;
  }

  private void loadHighlighter() {
    if (Config.highlighter == null) {
      Config.highlighter = GameUtils.loadImage("/highlighter.png");
    }
  }

  public void update() {
  }

  public void render(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);

    int centerX = Config.screenWidth / 2;
    int textY = firstItemY + lineHeight / 2;

    int count = items.length;

    paintBoard(g, boardY, boardHeight);

    for (int k = 0; k < count; k++) {
      if (selectedIndex == k) {
        g.drawImage(Config.highlighter, centerX, textY + k * rowHeight, Graphics.VCENTER | Graphics.HCENTER);
      }

      Config.menuFont.drawText(g, items[k], centerX, textY + k * rowHeight, Graphics.VCENTER | Graphics.HCENTER);
    }
  }

  // The board image holds five strips: top edge, three middle strips and bottom edge
  public void paintBoard(Graphics g, int y, int h) {
    // Middle strips are drawn whole, so any height left over after the two edges that is shorter
    // than cellStride is dropped.
    int midCount = (h - cellHeight * 2) / cellStride;
    int x = (Config.screenWidth - boardWidth) >> 1;
    int yBase = y;

    g.setClip(x, yBase, boardWidth, cellHeight);
    g.drawImage(Config.popupBoard, x, yBase, Graphics.TOP | Graphics.LEFT);

    int y2 = yBase + cellHeight;
    int ySum = cellHeight;

    for (int k = 0; k < midCount; k++) {
      g.setClip(x, y2, boardWidth, cellStride);
      // Shifts the image up one cell so the clip window shows the three middle strips, which begin
      // one cell below the image top.
      g.drawImage(Config.popupBoard, x, y2 - cellHeight, Graphics.TOP | Graphics.LEFT);
      y2 += cellStride;
      ySum += cellStride;
    }

    g.setClip(x, y2, boardWidth, cellHeight);
    // Shifts up by one cell plus cellStride so the clip shows the fifth strip, the bottom edge.
    g.drawImage(Config.popupBoard, x, y2 - cellHeight - cellStride, Graphics.TOP | Graphics.LEFT);
    GameUtils.clipToScreen(g);
    ySum += cellHeight;
    g.drawImage(Config.popupShadow, x, y2 + cellHeight, Graphics.TOP | Graphics.LEFT);
  }

  public void handleKey(int key) {
    // Keys 3 and 4 move the selection up and down, wrapping at both ends, and show the select
    // label of the new item.
    if (key == 3) {
      selectedIndex--;

      if (selectedIndex < 0) {
        selectedIndex = itemCount - 1;
      }

      showSelectLabel();
    } else if (key == 4) {
      selectedIndex++;

      if (selectedIndex >= itemCount) {
        selectedIndex = 0;
      }

      showSelectLabel();
    } else if (key == 6 || key == 5) {
      // Key 5 or 6 confirms the choice; screen ids start at 71 and follow list positions.
      Config.requestedScreenId = 71 + selectedIndex;
    }
  }

  public void handlePointer(int hx, int hy) {
    hitIndex = hitTest(hx, hy);

    if (hitIndex >= 0) {
      selectedIndex = hitIndex;
    }
  }

  public void dragPointer(int hx, int hy) {
  }

  /**
   * Confirms only when the release lands on the item chosen by the press, so sliding off an item
   * cancels it.
   */
  public void releasePointer(int hx, int hy) {
    int hit = hitTest(hx, hy);

    if (hitIndex >= 0 && hit == selectedIndex) {
      handleKey(5);
    }
  }

  private void showSelectLabel() {
    int idx = Config.languageMap[selectedIndex];

    ScreenManager.setHud(Config.selectLabels[idx], (byte) 6, message, (byte) 0);
  }

  /**
   * Each rect is { x, y, width, height }, one per item, stacked rowHeight apart from firstItemY;
   * hitTest reads this layout, so it must be rebuilt whenever onResume() changes these values.
   */
  private void buildHitRects() {
    int count = items.length;
    int rowY = firstItemY;

    hitRects = new int[count][4];

    for (int k = 0; k < count; k++) {
      hitRects[k][0] = itemX;
      hitRects[k][1] = rowY;
      hitRects[k][2] = highlighterWidth;
      hitRects[k][3] = lineHeight;
      rowY += rowHeight;
    }
  }

  /**
   * Returns the first item whose rect contains the point, edges included, or -1 when none does; a
   * press exactly on a shared edge resolves to the upper item.
   */
  private int hitTest(int hx, int hy) {
    int len = hitRects.length;

    for (int k = 0; k < len; k++) {
      int left = hitRects[k][0];
      int top = hitRects[k][1];
      int right = left + hitRects[k][2];
      int bottom = top + hitRects[k][3];

      if (hx >= left && hx <= right && hy >= top && hy <= bottom) {
        return k;
      }
    }

    return -1;
  }
}
