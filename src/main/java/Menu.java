import javax.microedition.lcdui.Graphics;

/**
 * Text box: wraps its text to the box width less the margins and shows as many lines as fit,
 * scrolling a line at a time when the text is taller than the box. Callers draw the frame.
 */
public class Menu {
	public int boxX;
	public int boxY;
	public int boxWidth;
	public int boxHeight;
	private int marginX;
	private int marginY;
	private TextRenderer font;
	private String text = "";
	private String[] lines = new String[0];
	private boolean wrapped;
	private int topLine;

	public Menu(int x, int y, int w, int h, int marginX, int marginY, TextRenderer font) {
		setBounds(x, y, w, h, marginX, marginY, font);
	}

	public void setBounds(int x, int y, int w, int h, int marginX, int marginY, TextRenderer font) {
		boxX = x;
		boxY = y;
		boxWidth = w;
		boxHeight = h;
		this.marginX = marginX;
		this.marginY = marginY;
		this.font = font;
		wrapped = false;
	}

	public void setText(String text) {
		this.text = text;
		wrapped = false;
		topLine = 0;
	}

	/**
	 * Back to the first line.
	 */
	public void reset() {
		topLine = 0;
	}

	/**
	 * Wraps the text again after setText or setBounds, once per frame at most.
	 */
	public void update() {
		// Wrapping depends on the text, the width and the font, so it is redone only after one of
		// them changes.
		if (!wrapped) {
			lines = font.wrapText(text, boxWidth - marginX * 2);
			wrapped = true;
			// Re-clamps topLine, because the new wrap may have fewer lines.
			scroll(0);
		}
	}

	private int visibleLines() {
		// At least one line counts as visible even in a box shorter than a line, so scrolling and
		// painting still move.
		return Math.max(1, (boxHeight - marginY * 2) / font.lineHeight);
	}

	private void scroll(int step) {
		// The clamp keeps topLine between 0 and the line count less the visible lines. For
		// example, 12 lines with 5 visible allow 0 to 7. Text that fits stays at 0.
		topLine = Math.max(0, Math.min(topLine + step, lines.length - visibleLines()));
	}

	/**
	 * Keys 3 and 4 scroll a line up and down.
	 */
	public void handleKey(int key) {
		update();
		if (key == 3) {
			scroll(-1);
		} else if (key == 4) {
			scroll(1);
		}
	}

	/**
	 * A press in the upper half of the box scrolls up, in the lower half down.
	 */
	public void pointerEvent(int x, int y) {
		if (GameUtils.contains(x, y, boxX, boxY, boxX + boxWidth, boxY + boxHeight)) {
			// A press exactly on the middle row scrolls down.
			handleKey(y < boxY + boxHeight / 2 ? 3 : 4);
		}
	}

	public void paint(Graphics g) {
		update();
		int y = boxY + marginY;
		int end = Math.min(lines.length, topLine + visibleLines());
		// The clip keeps wide lines inside the box. Afterwards it is reset to the whole screen,
		// not restored.
		g.setClip(boxX, boxY, boxWidth, boxHeight);
		for (int i = topLine; i < end; i++) {
			font.drawText(g, lines[i], boxX + boxWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
			y += font.lineHeight;
		}
		GameUtils.clipToScreen(g);
	}
}
