/*
 * Paints the two soft-key icons in the bottom corners, each cut from a four-frame horizontal
 * strip, and a centred cheat notice. The labels and icon codes are static, so setHud or
 * setSnapshot called from any screen change what every instance paints. saveHud and restoreHud
 * keep one backup copy: a second save keeps the first copy, and a restore without a save does
 * nothing. loadIcons must run before paintHud, because the strip and frame size come from it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScreenManager {

	/**
	 * The last pair given to setSnapshot; callers compare it by reference to avoid setting the
	 * same pair again.
	 */
	public static TypedPair snapshot;
	private AppContext owner;

	// icons
	private static boolean iconsVisible;
	private static String hudLabel;
	private static String hudSubLabel;
	private static byte leftIcon;
	private static byte rightIcon;

	// backup
	private static String savedLabel;
	private static String savedSubLabel;
	private static byte savedLeftIcon;
	private static byte savedRightIcon;
	/**
	 * Per instance, while the backed-up values themselves are static.
	 */
	private boolean stateSaved;

	private TextRenderer font;
	private int lineHeight;
	private int screenWidth, screenHeight;

	private Image iconStrip;
	private int iconWidth, iconHeight;
	private boolean iconsLoaded = false;

	public ScreenManager(AppContext owner, int w, int h) {
		this.owner = owner;
		screenWidth = w;
		screenHeight = h;

		font = Config.darkFont;
		lineHeight = font.lineHeight;
		// Publishes one text line of the dark font as the footer height.
		Config.footerHeight = lineHeight;

		hudLabel = "";
		hudSubLabel = "";

		stateSaved = false;

	}

	public void loadIcons() {
		if (!iconsLoaded) {
			iconStrip = GameUtils.loadImage("/softIcons.png");
			// Four frames sit side by side, so a 64-pixel-wide strip gives 16-pixel frames.
			iconWidth = iconStrip.getWidth() / 4;
			iconHeight = iconStrip.getHeight();
			iconsLoaded = true;
		}
	}

	public static void setHud(String leftLabel, byte lIcon, String rightLabel, byte rIcon) {
		hudLabel = leftLabel;
		hudSubLabel = rightLabel;
		leftIcon = lIcon;
		rightIcon = rIcon;
	}

	public static void setSnapshot(TypedPair snap) {
		snapshot = snap;
		hudLabel = snap.key;
		hudSubLabel = snap.value;
		leftIcon = snap.keyType;
		rightIcon = snap.valueType;
	}

	public void saveHud() {
		if (!stateSaved) {
			savedLabel = hudLabel;
			savedLeftIcon = leftIcon;
			savedSubLabel = hudSubLabel;
			savedRightIcon = rightIcon;

			stateSaved = true;
		}
	}

	public void restoreHud() {
		if (stateSaved) {
			hudLabel = savedLabel;
			leftIcon = savedLeftIcon;
			hudSubLabel = savedSubLabel;
			rightIcon = savedRightIcon;
			stateSaved = false;

		}
	}

	public void onShow() {

	}

	// -1 selects the left soft key, anything else the right one
	public int iconFor(int side) {
		int result = 0;
		if (side == -1) {
			result = leftIcon;
		} else {
			result = rightIcon;
		}
		return result;
	}

	public void paintHud(Graphics g) {
		// Icons also show while GameController.paused, even when hidden by setIconsVisible.
		boolean visible = iconsVisible;

		if (!visible) {
			if (GameController.paused)
				visible = true;
		}

		if (visible) {
			g.setClip(0, 0, screenWidth, screenHeight);
			int leftX = 2;
			int bottomY = screenHeight  - iconHeight;

			// --- LEFT SIDE ---//

			int clipX = leftX;
			// The clip is one frame wide, so drawing the strip n frame widths to the left exposes
			// only frame n; with 16-pixel frames and clipX 2, frame 1 is drawn at x = -14.
			g.setClip(clipX, bottomY, iconWidth, iconHeight);

			// draw icon (from icon strip)
			if (leftIcon == 58 || leftIcon == 54) {
				// Left codes 58 and 54 show frame 1, code 0 shows nothing, and any other code
				// shows frame 0.
				g.drawImage(iconStrip, clipX - 1 * iconWidth, bottomY, Graphics.TOP | Graphics.LEFT);
			} else if (leftIcon == 0) {
				// nothing
			} else {
				g.drawImage(iconStrip, clipX - 0 * iconWidth, bottomY, Graphics.TOP | Graphics.LEFT);
			}

			// --- RIGHT SIDE ---//

			// draw icon (from icon strip)
			int clipX2 = screenWidth - iconWidth - leftX;
			// Mirrors the 2-pixel left margin. Right codes 8 and 16 show frame 2, 10 shows frame
			// 3, 0 shows nothing, and others show frame 1.
			g.setClip(clipX2, bottomY, iconWidth, iconHeight);

			if (rightIcon == 0) {
				// nothing
			} else if (rightIcon == 8) {
				g.drawImage(iconStrip, clipX2 - 2 * iconWidth, bottomY, Graphics.TOP | Graphics.LEFT);
			} else if (rightIcon == 16) {
				g.drawImage(iconStrip, clipX2 - 2 * iconWidth, bottomY, Graphics.TOP | Graphics.LEFT);
			} else if (rightIcon == 10) {
				g.drawImage(iconStrip, clipX2 - 3 * iconWidth, bottomY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(iconStrip, clipX2 - 1 * iconWidth, bottomY, Graphics.TOP | Graphics.LEFT);
			}
			// Full-screen clip is restored first so the cheat text is not cut to the icon cell.
			g.setClip(0, 0, screenWidth, screenHeight);
			if (Config.cheatEnabled && Config.currentScreenId != 80 && Config.currentScreenId != 82
					&& Config.currentScreenId != 84)
				Config.lightFont.drawText(g, "CHEAT: ON", screenWidth/2,  screenHeight - lineHeight-1,Graphics.TOP | Graphics.HCENTER);
			
			g.setClip(0, 0, screenWidth, screenHeight);
		}
	}

	// turn soft icons painting on/off
	public static void setIconsVisible(boolean state) {
		iconsVisible = state;
	}

}
