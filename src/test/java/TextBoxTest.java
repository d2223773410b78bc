/*
 * Starts the device once and loads one font tinted 0x00ff00, shared by three tests. They check the
 * font's line height and tint, word wrapping, and how a Menu text box scrolls by keys, pointer,
 * reset and short text.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TextRenderer and the Menu text box: tint, line height, wrapping and scrolling.
 */
public class TextBoxTest {
    private static TextRenderer font;

    @BeforeClass
    public static void device() throws Exception {
        GameRunner.start();
        font = TextRenderer.loadTinted("/fnt-default.shf", 0x00ff00);
    }

    @Test
    public void deviceFontsHaveTheirLineHeightAndDrawInTheirTint() {
        assertTrue(font.lineHeight > 0);
        // The line height must equal the device font's height.
        assertEquals(font.font.getHeight(), font.lineHeight);
        Image image = Image.createImage(60, 40);
        Graphics g = image.getGraphics();
        g.setColor(0x0000ff);
        font.drawText(g, "WWW", 0, 0, Graphics.TOP | Graphics.LEFT);
        // drawText must leave the Graphics colour as the caller set it.
        assertEquals(0x0000ff, g.getColor());
        int[] rgb = new int[60 * 40];
        image.getRGB(rgb, 0, 60, 0, 0, 60, 40);
        boolean tinted = false;
        for (int i = 0; i < rgb.length; i++) {
            // Every pixel must have blue no greater than green, so nothing blue was drawn. White
            // passes (0xff <= 0xff), and at least one pixel must be exactly the tint.
            assertTrue(Integer.toHexString(rgb[i]), (rgb[i] & 0xff) <= ((rgb[i] >> 8) & 0xff));
            tinted |= (rgb[i] & 0xffffff) == 0x00ff00;
        }
        assertTrue(tinted);
    }

    @Test
    public void wrapsToTheWidthBreakingAtSpaces() {
        // The width of "one two " is the limit. Each line is trimmed before measuring, so a
        // trailing space is not counted.
        String[] lines = font.wrapText("one two three four five six", font.stringWidth("one two "));
        assertTrue(lines.length > 2);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i].trim()) <= font.stringWidth("one two "));
        }
        // A newline must break the line even when the width of 1000 would fit everything.
        assertEquals(2, font.wrapText("first\nsecond", 1000).length);
    }

    @Test
    public void textTallerThanTheBoxScrollsALineAtATime() throws Exception {
        // The box is three lines high plus 10, holding five lines. Key 4 scrolls down one line,
        // stopping at topLine 2 (5 lines minus 3). Key 3 scrolls up, and a pointer near the bottom
        // or top scrolls down or up.
        Menu box = new Menu(0, 0, 200, font.lineHeight * 3 + 10, 5, 5, font);
        box.setText("1\n2\n3\n4\n5");
        box.handleKey(4);
        assertEquals(1, GameRunner.field(box, "topLine"));
        box.handleKey(4);
        box.handleKey(4);
        assertEquals(2, GameRunner.field(box, "topLine"));
        box.handleKey(3);
        assertEquals(1, GameRunner.field(box, "topLine"));
        box.pointerEvent(100, box.boxHeight - 1);
        assertEquals(2, GameRunner.field(box, "topLine"));
        box.pointerEvent(100, 1);
        assertEquals(1, GameRunner.field(box, "topLine"));
        box.reset();
        assertEquals(0, GameRunner.field(box, "topLine"));
        // Text that fits the box must not scroll.
        box.setText("short");
        box.handleKey(4);
        assertEquals(0, GameRunner.field(box, "topLine"));
    }
}
