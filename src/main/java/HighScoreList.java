/*
 * Draws a table of names and scores from two parallel arrays, or a single centred column of names
 * when scores has fewer than two entries. layoutItems works out row height and whether rows
 * overflow the window. insertScore sets the column positions and may insert Config.totalScore
 * under Config.enteredName. updateScroll advances a pixel offset once per call, and paint draws
 * the visible rows inside a clip. Column positions and digitWidth are set only by insertScore.
 */
import javax.microedition.lcdui.Graphics;

public class HighScoreList
{
  private String[] names;
  private int[] scores;
  private int pageCount;
  private int rowHeight;
  private int itemCount;
  private int rowsPerPage;
  private int scrollOffset;
  private boolean scrollPaused;
  private boolean scrollable;
  private int pauseTicks;
  private int highlightIndex;
  private TextRenderer font;
  private int rankX;
  private int nameX;
  private int scoreX;
  private boolean showRank;
  private int digitWidth;
  /**
   * Name-column offset in digit widths: insertScore shifts names left by half of rowGap digits.
   */
  private final int rowGap;
  private int top = 70; private int left = 20; private int width = 100; private int height = 100; private int color = 16777215;

  public HighScoreList(String[] names, int[] scores, TextRenderer font, int left, int top, int width, int height) {
    this.scores = scores;
    this.font = font;

    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;

    layoutItems(names);

    this.rowGap = 10;
    setTextColor(5641216);
  }

  public void setItems(String[] names, int[] scores)
  {
    this.scores = scores;
    layoutItems(names);
  }

  private void layoutItems(String[] items)
  {
    this.names = items;

    // Single-column lists use the bare line height, and tables add 3 pixels per row.
    if (this.scores.length < 2)
      this.rowHeight = this.font.lineHeight;
    else {
      int pad = 0;
      this.rowHeight = (this.font.lineHeight + 3);
    }
    this.itemCount = this.names.length;
    this.rowsPerPage = (this.height / this.rowHeight);

    // If rows overflow, one row is taken off the page and scrolling is enabled. E.g. 10 items with
    // height 100 and rowHeight 15 give 6 rows, reduced to 5, so pageCount is 10 / 5 - 1 = 1.
    if (this.itemCount <= this.rowsPerPage) {
      this.pageCount = 0;
      this.scrollable = false;
    } else {
      this.rowsPerPage -= 1;
      if (this.rowsPerPage <= 0) this.rowsPerPage = 1;
      this.pageCount = (this.itemCount / this.rowsPerPage - 1);
      if (this.itemCount % this.rowsPerPage > 0) this.pageCount += 1;
      this.scrollable = true;
    }
    // An index past the table's positions, so no row is highlighted until insertScore places a
    // score.
    this.highlightIndex = (Config.pointTableLength + 1);
  }

  public void setTextColor(int color) {
    this.color = color;
  }

  public void insertScore()
  {
    this.scrollOffset = 0;
    this.scrollPaused = false;
    this.pauseTicks = (Config.framesPerSecond * 2);

    this.showRank = true;

    this.digitWidth = this.font.stringWidth("9");
    this.rankX = this.left;
    // Example: screenWidth 240, left 20 and digitWidth 8 give scoreX 176, rankEnd 44, spare 132
    // and nameX 44 + 66 - 40 = 70, which keeps the rank column.
    this.scoreX = (Config.screenWidth - this.left - this.digitWidth * 11 / 2);
    int rankEnd = this.rankX + this.digitWidth * 3;
    int spare = this.scoreX - rankEnd;

    this.nameX = (rankEnd + spare / 2);
    this.nameX -= this.digitWidth * this.rowGap / 2;

    // If at most one digit's width is left beside the name offset, names move right by half a
    // digit and scores by one.
    if (spare - this.digitWidth * this.rowGap <= this.digitWidth)
    {
      this.nameX += this.digitWidth / 2;
      this.scoreX += this.digitWidth;
    }

    // too narrow for a rank column: drop it and move the names left
    if (this.nameX <= this.rankX + this.digitWidth * 2) {
      this.nameX = (this.left - Config.layoutWidth / 20 + 2);
      this.left = this.nameX;

      this.showRank = false;
    }

    // The flags are cleared first so the insertion happens once per request.
    if ((Config.requestedScreenId == 26) || (Config.resetHighScores) || (Config.reloadLevel)) {
      Config.resetHighScores = false;
      Config.reloadLevel = false;

      this.highlightIndex = (Config.pointTableLength + 1);

      if (Config.totalScore > 0)
      {
        int i;
        // Finds the first place the score strictly beats, so a tie goes below the existing entry.
        for (i = 0; i < Config.pointTableLength; i++) {
          if (Config.totalScore > this.scores[i]) {
            this.highlightIndex = i;
            break;
          }
        }
        if (this.highlightIndex < Config.pointTableLength) {
          // Entries from the insertion point shift down one place and the last drops off. The
          // arrays are changed in place, so the caller sees the new table.
          for (i = Config.pointTableLength - 2; i >= this.highlightIndex; i--) {
            this.names[(i + 1)] = this.names[i];
            this.scores[(i + 1)] = this.scores[i];
          }
          this.names[this.highlightIndex] = Config.enteredName;
          this.scores[this.highlightIndex] = Config.totalScore;
        }

        Config.totalScore = 0;

        Background.recordStore.flush();
      }
    }
  }

  /**
   * Waits pauseTicks calls (two seconds' worth) before scrolling begins; scrollPaused being true
   * is the state in which the list moves.
   */
  public void updateScroll()
  {
    if (!this.scrollable)
      return;
    if (this.scrollPaused) {
      this.scrollOffset -= 1;
      // Once the last row is above the window, the offset jumps to height so the list enters again
      // from the bottom.
      if (this.top + this.rowHeight * (this.itemCount - 1) + this.scrollOffset < this.top - this.rowHeight)
        this.scrollOffset = this.height;
    } else if (this.pauseTicks-- <= 0) {
      this.scrollPaused = true;
    }
  }

  public void paint(Graphics graphics)
  {
    int top = this.top;
    graphics.setColor(this.color);

    int rowTop = this.top - this.rowHeight;
    int rowBottom = this.top + this.height;
    graphics.setClip(this.left, this.top, Config.screenWidth - this.left * 2 + this.digitWidth, this.height);

    // Vertical start that centres a non-scrolling single-column list in the window.
    int firstY = this.top + this.height / 2 - this.rowHeight * this.itemCount / 2;

    for (int row = 0; row < this.itemCount; row++)
    {
      int rowY = top + this.rowHeight * row + this.scrollOffset;

      // Rows outside the window are skipped.
      if ((rowY <= rowTop) || (rowY >= rowBottom))
      {
        continue;
      }
      if (this.scores.length < 2)
      {
        if (!this.scrollable)
        {
          this.font.drawText(graphics, this.names[row], Config.screenWidth / 2, firstY + this.rowHeight * row, 17);
        }
        else
        {
          this.font.drawText(graphics, this.names[row], Config.screenWidth / 2, rowY, 17);
        }
      }
      else
      {
        if (this.highlightIndex == row)
          graphics.setColor(5592405);
        else {
          graphics.setColor(this.color);
        }

        if (this.showRank) {
          // Ranks are padded to two digits: 1 shows as 01, and 10 as 10.
          if (row + 1 < 10)
            this.font.drawText(graphics, new StringBuffer().append("0").append(row + 1).toString(), this.rankX, rowY, 20);
          else {
            this.font.drawText(graphics, new StringBuffer().append("").append(row + 1).toString(), this.rankX, rowY, 20);
          }
        }

        this.font.drawText(graphics, this.names[row], this.nameX, rowY, 20);
        this.font.drawText(graphics, new StringBuffer().append(this.scores[row]).append("").toString(), this.scoreX, rowY, 20);
      }

    }

    // The clip is restored to the whole screen for later drawing.
    graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
  }
}
