import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the splash images in turn, each for its own number of ticks, and sets finished after the
 * last one.
 */
public class SplashScreen implements Screen {
	// drawing
	private Image splashImage;

	// images are centered vertically on the screen
	private final int HALF_HEIGHT = Config.screenHeight / 2;
	private final int SHORT_TIME = 3 * Config.framesPerSecond / 2;

	// background colors, vertical positions and display times per image
	private final int[] BACKGROUNDS = { 0x000000, 0x000000, 0x000000, 0x000000 };
	private final int[] Y = { HALF_HEIGHT, HALF_HEIGHT, HALF_HEIGHT, HALF_HEIGHT };
	private final int[] TIMER_LIMIT = { 5 * Config.framesPerSecond, SHORT_TIME, SHORT_TIME, Config.framesPerSecond * 3 };
	private final String[] IMAGES = { "/gmg.png", "/logo-playerx.png", "/logo-cc.png", "/SplashScreen.png" };

	private boolean isFirstTime = true;

	private int index, splashTimer;
	private boolean mIsActive;
	public boolean finished = false;

	public void onResume() {
		// variant 3 starts with its own splash image
		if (Config.operatorMode == 3) {
			index = 0;
			// Variant 3 replaces the first entry with its own file and starts from it; other
			// variants skip entry 0.
			IMAGES[index] = "/" + Config.operatorLogo;
		}
		else {
			index = 1;
		}

		splashImage = GameUtils.loadImage(IMAGES[index]);

		// fall back when the custom splash image is only one pixel high
		if (Config.operatorMode == 3 && splashImage.getHeight() == 1) {
			index = 1;
			splashImage = GameUtils.loadImage(IMAGES[index]);
		}

		mIsActive = true;

		ScreenManager.setHud(Config.statusText, (byte) 0, Config.statusText, (byte) 0);

		// Set after the first load, so the last image is read from this name when its turn comes.
		IMAGES[IMAGES.length - 1] = "/SplashScreen-en.png";
	}

	public void handleKey(int keyCode) {
		// skip the current image
		if (index < IMAGES.length)
			splashTimer = TIMER_LIMIT[index] + 1;
	}

	public void update() {
		// advance to the next image when its time is up
		if (splashTimer > TIMER_LIMIT[index]) {
			if (index == IMAGES.length - 1) {
				splashImage = null;
				Config.requestedScreenId = 1;
				mIsActive = false;

				finished = true;
			}

			else {
				splashImage = null;

				index++;
				splashImage = GameUtils.loadImage(IMAGES[index]);
				splashTimer = 0;
			}
		} else {
			splashTimer++;
		}
	}

	public void render(Graphics g) {
		if (mIsActive) {
			// clear the screen

			g.setColor(BACKGROUNDS[index]);
			g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);

			if (splashImage != null) {
				// last image is drawn from the top unless it is the first time
				if ((index == 3) && !isFirstTime)
					g.drawImage(splashImage, Config.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
				else
					g.drawImage(splashImage, Config.screenWidth >> 1, Y[index], Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	public void handlePointer(int x, int y) {
		// A touch acts the same as a key press and skips the current image.
		handleKey(5);
	}

	public void dragPointer(int x, int y) {
	}

	public void releasePointer(int x, int y) {
	}
}
