/*
 * Lets the player pick a three-letter name. Each slot holds an index into the alphabet, and
 * moveCursor() is the only method that changes a letter, rebuilding Config.enteredName after every
 * call. paint() draws the letters in three columns with an up arrow above and a down arrow below
 * each. handlePointer() maps taps on six square hit areas to a column and a letter step, then
 * applies them through moveCursor().
 */
import javax.microedition.lcdui.Graphics;

public class NameEntry {

    private int selectedIndex;
    private int alphabetSize;
    private final char[] alphabet = new char[]{
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
    };
    private String[] letters = new String[3];
    /**
     * All indices start at 0, so the name begins as "AAA".
     */
    private int[] letterIndices = new int[3];
    private int cursor = 0;
    /**
     * Always 3, the number of slots.
     */
    private int cursorCount = (letters.length);
    private int baseY;
    private int arrowOffset;
    private TextRenderer renderer;
    private int charWidth;
    private int[][] buttonRects;

    public NameEntry() {
        selectedIndex = 0;
        alphabetSize = alphabet.length;
        for (int i = 0; i < 3; i++) {
            letters[i] = alphabet[letterIndices[i]] + "";
        }
        Config.enteredName = letters[0] + letters[1] + letters[2] + "";
        renderer = Config.darkFont;
        // Used both as column spacing and as hit area size: three widths of "W", so a 10 pixel W
        // gives 30.
        charWidth = renderer.stringWidth("W") * 3;
        // On screens up to 260 pixels tall, the letters sit a third of centerY below centre, for
        // example at 160 when centerY is 120. Taller screens use a fixed 50 pixels.
        if (Config.screenHeight <= 260) {
            baseY = Config.centerY + Config.centerY / 3;
        } else {
            baseY = Config.centerY + 50;
        }
        arrowOffset = renderer.lineHeight + 5;
        layoutButtons();
    }

    /**
     * Directions 1 and 2 move the cursor left and right, and 3 and 4 step the current letter back
     * and forward, all wrapping. So 3 on 'A' gives 'Z', and 2 on the last slot returns to slot 0.
     * Any other value changes nothing, but the name is still rebuilt.
     */
    public void moveCursor(int direction) {
        if (direction == 1) {
            cursor--;
            if (cursor < 0) {
                cursor = cursorCount - 1;
            }
        } else if (direction == 2) {
            cursor++;
            if (cursor >= cursorCount) {
                cursor = 0;
            }
        } else if (direction == 3) {
            letterIndices[cursor]--;
            if (letterIndices[cursor] < 0) {
                letterIndices[cursor] = alphabetSize - 1;
            }
        } else if (direction == 4) {
            letterIndices[cursor]++;
            if (letterIndices[cursor] >= alphabetSize) {
                letterIndices[cursor] = 0;
            }
        }
        letters[cursor] = alphabet[letterIndices[cursor]] + "";
        Config.enteredName = letters[0] + letters[1] + letters[2] + "";
    }

    public void paint(Graphics graphics) {
        int centreX = Config.centerX;
        int y = baseY;
        // The first column starts one charWidth left of centre, so the middle letter sits at
        // centre.
        int x = centreX - charWidth;
        for (int i = 0; i < 3; i++) {
            renderer.drawText(graphics, letters[i] + "", x, y, 3);
            x += charWidth;
        }
        int gap = arrowOffset;
        x = centreX - charWidth;
        for (int i = 0; i < 3; i++) {
            drawUpArrow(graphics, x + charWidth * i, y - gap, charWidth / 2);
            drawDownArrow(graphics, x + charWidth * i, y + gap, charWidth / 2);
        }
    }

    /**
     * Row i spans from x - i to x + i, one pixel further down each time, so the rows form a
     * triangle pointing up with its tip at (x, y). The loop stops once a row spans width pixels;
     * for width 6 that is four rows, the last seven pixels wide.
     */
    public void drawUpArrow(Graphics graphics, int x, int y, int width) {
        int depth = 0;
        int offset = 0;
        for (int i = 0; i < width; i++) {
            graphics.drawLine(x + depth, y + offset, x + i, y + offset);
            if (x + i - (x + depth) >= width) {
                break;
            }
            depth--;
            offset++;
        }
    }

    /**
     * Draws the same rows as drawUpArrow() but moves each one a pixel higher, so the triangle
     * points down with its tip at (x, y).
     */
    public void drawDownArrow(Graphics graphics, int x, int y, int width) {
        int depth = 0;
        int offset = 0;
        for (int i = 0; i < width; i++) {
            graphics.drawLine(x + depth, y + offset, x + i, y + offset);
            if (x + i - (x + depth) >= width) {
                break;
            }
            depth--;
            offset--;
        }
    }

    /**
     * Hit indices 0 to 2 are the top row and 3 to 5 the bottom row. The remainder by 3 picks the
     * column; the top row steps the letter back and the bottom row forward. For example, hit 4
     * moves to column 1 and advances its letter. Negative hits are ignored.
     */
    public void handlePointer(int pointerX, int pointerY) {
        if (buttonRects != null) {
            int hit = GameUtils.hitTest(buttonRects, pointerX, pointerY);
            if (hit >= 0) {
                cursor = hit % 3;
                if (hit < 3) {
                    moveCursor(3);
                } else {
                    moveCursor(4);
                }
            }
        }
    }

    /**
     * The top row starts a quarter charWidth above the arrow gap and the bottom row at baseY, and
     * each square is charWidth wide. With charWidth 24, the first square's left edge is centerX -
     * 36, a further quarter charWidth left of startX.
     */
    private void layoutButtons() {
        buttonRects = new int[6][4];
        int index = 0;
        int startX = Config.centerX - charWidth - charWidth / 4;
        int topY = baseY - arrowOffset - (charWidth / 4);
        int bottomY = baseY;
        int y = topY;
        for (int row = 0; row < 2; row++) {
            if (row == 1) {
                y = bottomY;
            }
            int x = startX;
            for (int col = 0; col < 3; col++) {
                buttonRects[index][0] = x - charWidth / 4;
                buttonRects[index][1] = y;
                buttonRects[index][2] = charWidth;
                buttonRects[index][3] = charWidth;
                x += charWidth;
                index++;
            }
        }
    }
}
