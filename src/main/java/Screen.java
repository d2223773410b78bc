/*
 * Contract for one screen: setup on resume, per-frame update and render, and key and pointer
 * input.
 */
import javax.microedition.lcdui.Graphics;

public interface Screen {
	void onResume();

	void update();

	void handleKey(int keyCode);

	void render(Graphics g);

	void handlePointer(int x, int y);
	void dragPointer(int x, int y);
	void releasePointer(int x, int y);
}
