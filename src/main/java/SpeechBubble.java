/*
 * Shows text in a box centred on screen, three wrapped lines per page, revealing one character per
 * paint() call and blinking an arrow while pages remain. setText() wraps the text and restarts at
 * page 0. onKey() first completes the current page and on the next press moves on, deactivating
 * after the last page. The constructor stores itself in the static instance, which hide() acts on,
 * and the layout fields are static, so all instances share them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpeechBubble {

    public static int bubbleWidth;
    public static int bubbleX;
    public static int bubbleY;
    public static int textY;
    public static int textMaxWidth;
    public static int bubbleHeight;
    public String[] lines;
    public int page;
    public int pageCount;
    public TextRenderer font;
    public int charIndex;
    public int frameCounter;
    /**
     * Replaced by each constructor call. hide() always acts on the most recent object, whichever
     * object it is called on.
     */
    public static SpeechBubble instance;
    public boolean active;
    public int portraitX;
    public Image portrait;
    public Image tipImage;
    private boolean ready = true;

    public SpeechBubble() {
        instance = this;
        font = Config.darkFont;
        tipImage = GameUtils.loadImage("/speech_bubble_tip.png");
        // 90 percent of the shorter screen side, centred horizontally; on 240 by 320 this is 216
        // wide at x 12.
        bubbleWidth = Math.min(Config.screenWidth, Config.screenHeight);
        bubbleWidth = (bubbleWidth * 9) / 10;
        bubbleX = (Config.screenWidth - bubbleWidth) / 2;
        textMaxWidth = bubbleWidth - font.stringWidth("  ");
        // Four line heights: three text lines starting half a line below the top, with half a line
        // spare below.
        bubbleHeight = 4 * font.lineHeight;
        layoutBubble();
    }

    public void hide() {
        SpeechBubble.instance.active = false;
        if (SpeechBubble.instance.portrait != null) {
            SpeechBubble.instance.portraitX = Config.screenWidth + SpeechBubble.instance.portrait.getWidth();
        }
    }

    /**
     * The last assignment overrides both branch results, so the bubble ends up vertically centred
     * in every case. textY puts the first line half a line below the top.
     */
    public void layoutBubble() {
        if (portrait == null) {
            bubbleY = Config.screenHeight - bubbleHeight - font.lineHeight * 3;
        } else {
            bubbleY = Config.screenHeight - portrait.getHeight();
            bubbleY = bubbleY - bubbleHeight;
        }
        bubbleY = Config.centerY - bubbleHeight / 2;
        textY = bubbleY + font.lineHeight / 2;
    }

    public void setPortrait(Image portrait) {
        this.portrait = portrait;
        // A 1-pixel-high image counts as no portrait.
        if (this.portrait != null && this.portrait.getHeight() == 1) {
            this.portrait = null;
        }
        if (this.portrait != null) {
            // The portrait is parked one portrait width past the right edge, the position
            // isSlideDone() checks for.
            this.portraitX = Config.screenWidth + portrait.getWidth();
        }
        layoutBubble();
    }

    public void reset() {
    }

    public void setText(String text) {
        lines = font.wrapText(text, textMaxWidth);
        active = true;
        charIndex = 0;
        page = 0;
        // Rounds up: 7 lines give 2 full pages plus 1, so 3 pages.
        pageCount = lines.length / 3;
        if (lines.length % 3 != 0) {
            pageCount++;
        }
        if (portrait != null) {
            portraitX = Config.screenWidth + portrait.getWidth();
        }
    }

    /**
     * True when there is no portrait, or once the portrait is back at its parked position.
     */
    public boolean isSlideDone() {
        if (portrait == null) {
            return true;
        }
        return portraitX >= Config.screenWidth + portrait.getWidth();
    }

    public void paint(Graphics graphics) {
        // Counted on every call, even with no text or when inactive, and drives the blinking
        // arrow.
        frameCounter++;
        if (lines == null) {
            return;
        }
        if (!active) {
            return;
        }
        GameUtils.clipToScreen(graphics);
        graphics.setColor(15658734);
        graphics.fillRect(bubbleX, bubbleY, bubbleWidth, bubbleHeight);
        graphics.setColor(0);
        graphics.drawLine(bubbleX, bubbleY - 1, bubbleX + bubbleWidth - 1, bubbleY - 1);
        graphics.drawLine(bubbleX, bubbleY + bubbleHeight, bubbleX + bubbleWidth - 1, bubbleY + bubbleHeight);
        graphics.drawLine(bubbleX - 1, bubbleY, bubbleX - 1, bubbleY + bubbleHeight - 1);
        graphics.drawLine(bubbleX + bubbleWidth, bubbleY, bubbleX + bubbleWidth, bubbleY + bubbleHeight - 1);
        graphics.setColor(8947848);
        graphics.drawLine(bubbleX, bubbleY, bubbleX, bubbleY + bubbleHeight - 1);
        graphics.drawLine(bubbleX, bubbleY, bubbleX + bubbleWidth - 1, bubbleY);
        int tipY = bubbleY + bubbleHeight;
        if (portrait != null) {
            int tipX = bubbleX + (bubbleWidth * 4) / 5;
            // Anchor 24 is Graphics.TOP with RIGHT, so the tip image hangs below the bubble and
            // ends four fifths of the way across.
            graphics.drawImage(tipImage, tipX, tipY, 24);
        }
        // The "more" arrow blinks for the later half of each second and only shows when
        // further pages exist.
        if (page < pageCount - 1 && frameCounter % Config.framesPerSecond > Config.framesPerSecond / 2) {
            graphics.setColor(0);
            // Three rows of 5, 3 and 1 pixels, each centred under the previous one, draw a small
            // down arrow in the bottom-right corner.
            int arrowX = (bubbleX + bubbleWidth) - 5 - 2;
            int arrowY = (bubbleY + bubbleHeight) - 3 - 2;
            graphics.setColor(0);
            for (int y = 5; y > 0; y -= 2) {
                graphics.fillRect(arrowX + (5 - y) / 2, arrowY, y, 1);
                arrowY++;
            }
        }
        int lineY = textY;
        int startLine = page * 3;
        int endLine = Math.min(lines.length, startLine + 3);
        // Fully revealed lines are drawn centred. The first line not fully revealed is cut to
        // charsLeft and drawn from where the whole line would start, so letters do not shift while
        // it grows. For lines "HELLO" and "WORLD" with charIndex 7, the first shows whole and the
        // second as "WO".
        int charsLeft = charIndex;
        for (int i = startLine; i < endLine; i++) {
            int lineLen = lines[i].length();
            if (lineLen >= charsLeft) {
                int lineX = Config.centerX - font.stringWidth(lines[i]) / 2;
                font.drawText(graphics, lines[i].substring(0, charsLeft), lineX, lineY, 20);
                break;
            }
            font.drawText(graphics, lines[i], Config.centerX, lineY, 17);
            charsLeft -= lineLen;
            lineY += font.lineHeight;
        }
        // Typing advances by one character per paint() call.
        charIndex++;
    }

    /**
     * Uses a strict comparison: the page counts as done only once charIndex exceeds its character
     * total, one paint after the last character appears.
     */
    public boolean isPageDone() {
        int total = 0;
        int startLine = page * 3;
        int endLine = Math.min(lines.length, startLine + 3);
        for (int i = startLine; i < endLine; i++) {
            total += lines[i].length();
        }
        return total < charIndex;
    }

    /**
     * Only keys 5, 4 and 12 act. On an unfinished page, charIndex jumps to 10000, so the next
     * paint shows the whole page. Otherwise the page advances and typing restarts, and after the
     * last page the bubble deactivates and false is returned. Other keys just return the active
     * flag.
     */
    public boolean onKey(int keyCode) {
        if (!active) {
            return false;
        }
        if (keyCode == 5 || keyCode == 4 || keyCode == 12) {
            if (isPageDone()) {
                page++;
                charIndex = 0;
                if (page < pageCount) {
                    return true;
                }
                active = false;
                return false;
            }
            charIndex = 10000;
            return true;
        }
        return active;
    }
}
