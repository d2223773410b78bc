/*
 * Animates and draws one 32-pixel ball in one of five colours, taken from sprite sheets that all
 * instances share. Each update either steps the roll frame in the direction set by dir and
 * rotation or, once rolling stops, winds the frame back to 0, and only a ball at rest on frame 0
 * blinks at random intervals. paint clips to the ball's cell and shows the sheet region for the
 * current frame, row and rotation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Ball {
    public int x;
    public int y;
    public int homeX;
    public int homeY;
    public int destX;
    public int destY;

    public int color;
    public int speedX;
    public int speedY;
    public int rotation;

    public int cellX;
    public int cellY;

    public boolean rolling;
    private boolean blinking;
    public int frame;
    public int animMode;
    private int frameCount;
    public int dir;

    /**
     * Static, so loadImages must run on some ball before any paint; colour indexes 0 to 4, and
     * blinkImage holds one 32-pixel column per colour.
     */
    private static Image[] ballImages;
    private static Image blinkImage;

    private int blinkDelay;
    private int blinkLength;
    private int[][] directionTable;

    public static byte ANIM_NONE = 0;
    public static byte ANIM_HALF = 1;
    public static byte STEP_SMALL = 1;
    public static byte STEP_LARGE = 2;
    private int offsetX;

    public Ball() {
        // For each rotation, the first two directions step the frame down and the last two step it
        // up; entries 0 and 2 use sheet row 0, entries 1 and 3 row 1.
        directionTable = new int[][]{{0, 2, 1, 3}, {1, 3, 0, 2}, {3, 0, 2, 1}, {2, 1, 3, 0}};
        offsetX = 0;
        x = y = 0;
        homeX = homeY = 0;
        destX = destY = 0;
        color = 0;
        speedX = speedY = 0;
        rotation = 0;
        cellX = cellY = 0;
        rolling = false;
        frame = 0;
        animMode = ANIM_NONE;
        frameCount = 12;
        // The first blink waits a random number of frames scaled to ten seconds.
        blinkDelay = GameUtils.nextInt(Config.framesPerSecond * 10) + 1;
        blinkLength = 2;
        offsetX = -1;
    }

    public void loadImages() {
        if (ballImages == null) {
            ballImages = new Image[5];
            ballImages[0] = GameUtils.loadImage("/ball_red.png");
            ballImages[1] = GameUtils.loadImage("/ball_yellow.png");
            ballImages[2] = GameUtils.loadImage("/ball_green.png");
            ballImages[3] = GameUtils.loadImage("/ball_blue.png");
            ballImages[4] = GameUtils.loadImage("/ball_pink.png");
            blinkImage = GameUtils.loadImage("/blink.png");
        }
    }

    /**
     * Back to the rest frame: frame 0, not rolling and not blinking.
     */
    public void reset() {
        frame = 0;
        animMode = ANIM_NONE;
        rolling = false;
        blinking = false;
    }

    public void update() {
        if (animMode == ANIM_NONE && frame == 0) {
            if (!blinking) {
                // Post-decrement means a delay of 3 starts the blink on the fifth tick at rest.
                if (blinkDelay-- < 0) {
                    blinkLength = GameUtils.nextInt(Config.framesPerSecond / 5);
                    blinking = true;
                }
            } else if (blinkLength-- < 0) {
                blinkDelay = GameUtils.nextInt(Config.framesPerSecond * 10) + 1;
                blinking = false;
            }
        } else {
            blinking = false;
        }

        if (rolling) {
            if (dir == directionTable[rotation][0] || dir == directionTable[rotation][1]) {
                // Frames wrap within frameCount, so stepping down from 0 gives 11 and stepping up
                // from 11 gives 0.
                frame -= STEP_SMALL;
                if (frame < 0)
                    frame = frameCount - 1;

                if (dir == directionTable[rotation][0])
                    animMode = ANIM_NONE;
                else
                    animMode = ANIM_HALF;
            } else if ((dir == directionTable[rotation][2] || dir == directionTable[rotation][3])) {
                frame += STEP_SMALL;
                if (frame >= frameCount)
                    frame = 0;

                if (dir == directionTable[rotation][2])
                    animMode = ANIM_NONE;
                else
                    animMode = ANIM_HALF;
            }
        } else if (frame != 0) {
            // A frame left mid-roll moves two per tick to rest: for the first two directions it
            // counts up, 5, 7, 9, 11, then 13 snaps to 0; for the last two it counts down, 5, 3,
            // 1, then -1 snaps to 0.
            if (dir == directionTable[rotation][0] || dir == directionTable[rotation][1]) {
                if (frame < frameCount)
                    frame += STEP_LARGE;
                if (frame >= frameCount) {
                    frame = 0;
                    animMode = ANIM_NONE;
                }
            } else if (dir == directionTable[rotation][2] || dir == directionTable[rotation][3]) {
                if (frame > 0)
                    frame -= STEP_LARGE;
                if (frame <= 0) {
                    frame = 0;
                    animMode = ANIM_NONE;
                }
            }
        }
    }

    public void paint(Graphics g) {
        final int len = 32;
        // The ball sits 2 pixels inside its cell plus offsetX, and the clip confines drawing to
        // one 32-pixel square so only the chosen sheet cell shows.
        int dx = cellX + 2 + offsetX;
        int dy = cellY + 2;
        int bx = x + dx;
        int by = y + dy;
        g.setClip(bx, by, len, len);
        if (blinking) {
            switch (rotation) {
            case 0:
                GameUtils.drawRegionRot90(g, blinkImage, bx, by, Graphics.TOP | Graphics.LEFT, color * len, 0, len, len);
                break;
            case 1:
                GameUtils.drawRegionRot270(g, blinkImage, bx, by, Graphics.TOP | Graphics.LEFT, color * len, 0, len, len);
                break;
            case 2:
                // Rotation 2 draws the whole unrotated sheet shifted so the clip exposes the cell;
                // other rotations draw the same region rotated.
                g.drawImage(blinkImage, bx - color * len, by, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                GameUtils.drawRegionRot180(g, blinkImage, bx, by, Graphics.TOP | Graphics.LEFT, color * len, 0, len, len);
                break;
            }
        } else {
            switch (rotation) {
            case 0:
                GameUtils.drawRegionRot90(g, ballImages[color], bx, by, Graphics.TOP | Graphics.LEFT, frame * len,
                        animMode * len, len, len);
                break;
            case 1:
                GameUtils.drawRegionRot270(g, ballImages[color], bx, by, Graphics.TOP | Graphics.LEFT, frame * len,
                        animMode * len, len, len);
                break;
            case 2:
                g.drawImage(ballImages[color], bx - frame * len, by - animMode * len, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                GameUtils.drawRegionRot180(g, ballImages[color], bx, by, Graphics.TOP | Graphics.LEFT, frame * len,
                        animMode * len, len, len);
                break;
            }
        }
        // Restores the full-screen clip so later drawing is not confined to this ball.
        GameUtils.clipToScreen(g);
    }
}
