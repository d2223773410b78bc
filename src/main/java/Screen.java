import javax.microedition.lcdui.Graphics;

/**
 * Contract for a full-screen view: load resources, advance once per tick, draw, and take key and
 * pointer input.
 */
public interface Screen {
	void loadImage();

	void tick();

	void handleKey(int keyCode);

	void paint(Graphics g);

	void pointerPressed(int x, int y);
	void pointerDragged(int x, int y);
	void pointerReleased(int x, int y);
}
