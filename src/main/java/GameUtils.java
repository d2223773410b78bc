/*
 * Static helpers shared by the game screens: loading images and resources, splitting, wrapping and
 * substituting strings, a lazily seeded random source, rectangle hit tests, and drawing frames and
 * transformed images. The only shared state is the static Random. nextPositive and nextInt create
 * it through seedRandom on first use, so callers need not seed first, and calling seedRandom again
 * replaces it. The three-argument wrapText delegates to the four-argument form, and replaceWith
 * builds on split.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameUtils {
	/**
	 * Null until the first random call or an explicit seedRandom.
	 */
	private static Random r;
	
	/**
	 * Never returns null: an image that cannot be created yields a 1x1 placeholder, so callers can
	 * read its width and height without checks.
	 */
	public static Image loadImage(final String name) {
		Image image;
		try {
			image = Image.createImage(name);
		}
		catch (Exception ex) {
			image = Image.createImage(1, 1);
		}
		return image;
	}
	
	public static void log(final String s) {
		System.out.println(s);
	}
	
	/**
	 * Reads the whole resource, found relative to obj's class, one byte at a time into a growing
	 * buffer. Any failure returns null instead of throwing, including a missing resource, where
	 * the stream is null and the first read throws.
	 */
	public static byte[] readResource(final String name, final Object obj) {
		try {
			final Class class1 = obj.getClass();
			int n = 0;
			final InputStream resourceAsStream = class1.getResourceAsStream(name);
			final byte[] b = new byte[1];
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			while (resourceAsStream.read(b) != -1) {
				byteArrayOutputStream.write(b[0]);
				++n;
			}
			resourceAsStream.close();
			return byteArrayOutputStream.toByteArray();
		}
		catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Expects an int count followed by that many strings, in the format DataOutputStream writes
	 * them. Errors are swallowed: a missing resource returns null, and a truncated one returns an
	 * array whose unread slots stay null. Both streams are closed either way.
	 */
	public static String[] readStringArray(final String name, final Object obj) {
		String[] array = null;
		InputStream resourceAsStream = null;
		DataInputStream dataInputStream = null;
		try {
			final Class clazz = obj.getClass();
			resourceAsStream = clazz.getResourceAsStream(name);
			dataInputStream = new DataInputStream(resourceAsStream);
			final int count = dataInputStream.readInt();
			array = new String[count];
			for (int i = 0; i < count; ++i) {
				array[i] = dataInputStream.readUTF();
			}
		}
		catch (Exception ex) {}
		try {
			if (dataInputStream != null) {
				dataInputStream.close();
			}
		}
		catch (Exception ex2) {}
		try {
			if (resourceAsStream != null) {
				resourceAsStream.close();
			}
		}
		catch (Exception ex3) {}
		return array;
	}
	
	/**
	 * Splits on every occurrence of a literal separator and keeps empty pieces. Example:
	 * split("a,,b", ",") gives "a", "", "b", and "a," gives "a", "". With no match, the whole
	 * string comes back as the only element.
	 */
	public static String[] split(final String str, final String separator) {
		final Vector vector = new Vector();
		final int length = separator.length();
		int i = str.indexOf(separator);
		if (i < 0) {
			return new String[] { str };
		}
		vector.addElement(str.substring(0, i));
		// The search running off the end is signalled by setting i to the string length, which
		// both adds the last piece and ends the loop.
		do {
			int beginIndex = i + length;
			i = str.indexOf(separator, beginIndex);
			if (i == -1) {
				i = str.length();
			}
			vector.addElement(str.substring(beginIndex, i));
		} while (i != str.length());
		final String[] array = new String[vector.size()];
		for (int j = 0; j < vector.size(); ++j) {
			array[j] = (String)vector.elementAt(j);
		}
		vector.removeAllElements();
		String[] array2 = null;
		return array;
	}
	
	/**
	 * Measures with the device font only; the renderer passed on is null, so font must not be null
	 * here.
	 */
	public static String[] wrapText(final Font font, final String s, final int n) {
		return wrapText(font, null, s, n);
	}

	/**
	 * Widths come from the device font when there is one, else from the glyph font.
	 */
	public static String[] wrapText(final Font font, final TextRenderer renderer, final String s, final int n) {
		// Greedy word wrap by pixel width. i sums the widths of the current line, n3 is the scan
		// position, beginIndex is where the line starts, and endIndex sits just past the last
		// space or newline seen, which is the preferred break. Example: width 10 with 3-pixel
		// chars on "ab cd" gives "ab " then "cd". An empty string yields one empty line.
		int lineCount = 0;
		final Vector vector = new Vector();
		final int length = s.length();
		int beginIndex = 0;
		int i = 0;
		int endIndex = 0;
		int n3 = 0;
		while (true) {
			// line is full or text is done: emit it, breaking at the last space if there was one
			if (i >= n || n3 >= length) {
				// With no space since the line start, or at the end of the text, the line is cut
				// at the scan position, so a word wider than the line is split mid-word.
				if (endIndex == beginIndex || n3 >= length) {
					endIndex = n3;
				}
				vector.addElement(s.substring(beginIndex, endIndex).replace('\n', ' '));
				++lineCount;
				if (n3 >= length) {
					break;
				}
				// Scanning restarts at the break, so characters already measured past it are
				// measured again for the new line.
				beginIndex = endIndex;
				i = 0;
				n3 = endIndex;
			}
			final char char1 = s.charAt(n3);
			final int n6;
			// A newline counts as a full line width, so the line breaks right after it, at the
			// endIndex set below.
			if (char1 == '\n') {
				n6 = n;
			}
			else {
				n6 = font != null ? font.charWidth(char1) : renderer.charWidth(char1);
			}
			if (char1 == ' ' || char1 == '\n') {
				endIndex = n3 + 1;
			}
			i += n6;
			++n3;
		}
		final String[] result = new String[vector.size()];
		for (int j = 0; j < vector.size(); ++j) {
			result[j] = (String)vector.elementAt(j);
		}
		return result;
	}
	
	/**
	 * Replaces every occurrence of s2 with s3 by splitting on s2 and rejoining. Text without s2 is
	 * returned unchanged. Example: ("%1 hints", "%1", "3") splits into "" and " hints" and gives
	 * "3 hints".
	 */
	public static String replaceWith(final String s, final String s2, final String s3) {
		final StringBuffer sb = new StringBuffer();
		String[] split = null;
		if (s.indexOf(s2) != -1) {
			split = split(s, s2);
			for (int length = split.length, i = 0; i < length - 1; ++i) {
				sb.append(new StringBuffer().append(split[i]).append(s3).toString());
			}
			sb.append(split[split.length - 1]);
		}
		else {
			sb.append(s);
		}
		return sb.toString();
	}
	
	public static void seedRandom() {
		// Seeds from the clock in milliseconds, so two seedings within the same millisecond
		// produce the same sequence.
		final Date date = new Date();
		GameUtils.r = new Random(date.getTime());
	}
	
	public static int nextPositive() {
		if (GameUtils.r == null) {
			seedRandom();
		}
		// Uses the absolute value of a full-range random int and seeds lazily on first use.
		return Math.abs(GameUtils.r.nextInt());
	}
	
	/**
	 * Takes the remainder of a full-range int and flips its sign if negative, giving 0 up to
	 * |n|-1. Example: a draw of -17 with n 5 gives -2, returned as 2. An n of 0 returns 0 without
	 * touching the generator.
	 */
	public static int nextInt(final int n) {
		if (n == 0) {
			return n;
		}
		if (GameUtils.r == null) {
			seedRandom();
		}
		final int i = GameUtils.r.nextInt() % n;
		if (i < 0) {
			return -i;
		}
		return i;
	}
	
	/**
	 * Shuffle of 0..n-1: step j swaps slot j with a random slot from j to n-1, so slots before j
	 * are final. An n of 0 gives an empty array.
	 */
	public static int[] randomPermutation(final int n) {
		final int[] array = new int[n];
		for (int i = 0; i < n; ++i) {
			array[i] = i;
		}
		for (int j = 0; j < n; ++j) {
			final int nextInt = nextInt(n - j);
			final int n2 = array[j];
			array[j] = array[j + nextInt];
			array[j + nextInt] = n2;
		}
		return array;
	}
	
	/**
	 * Returns s unless it is null or exactly "0", in which case s2 is returned.
	 */
	public static String orDefault(final String s, final String s2) {
		String s3 = null;
		if (s != null && !s.equals("0")) {
			s3 = s;
		}
		else {
			s3 = s2;
		}
		return s3;
	}
	
	public static String unescapeUnicode(final String str) {
		int n = 0;
		final int length = str.length();
		final StringBuffer sb = new StringBuffer();
		while (n < length) {
			final char char1 = str.charAt(n);
			if (char1 == '\\'   &&   n + 6 <= length   &&   str.charAt(n + 1) == 'u') {
				final int int1 = Integer.parseInt(str.substring(n + 2, n + 2 + 4), 16);
				n += 6;
				sb.append((char)int1);
			}
			else {
				sb.append(char1);
				++n;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Fills an n3 by n4 box at (n, n2) in three passes. The first colour fills the body and the
	 * side columns. The second draws an outline with corner pixels. The third draws the top row,
	 * the left column and a few corner pixels. Drawing reaches two pixels beyond the box on each
	 * side and one above and below.
	 */
	public static void drawFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
		graphics.setColor(16777215);
		graphics.fillRect(n, n2, n3, n4);
		graphics.fillRect(n - 1, n2 + 1, 1, n4 - 2);
		graphics.fillRect(n + n3, n2 + 1, 1, n4 - 2);
		graphics.setColor(0);
		graphics.fillRect(n - 2, n2 + 1, 1, n4 - 2);
		graphics.fillRect(n + n3 + 1, n2 + 1, 1, n4 - 2);
		graphics.fillRect(n, n2 - 1, n3, 1);
		graphics.fillRect(n, n2 + n4, n3, 1);
		graphics.fillRect(n - 1, n2, 1, 1);
		graphics.fillRect(n + n3, n2, 1, 1);
		graphics.fillRect(n - 1, n2 + n4 - 1, 1, 1);
		graphics.fillRect(n + n3, n2 + n4 - 1, 1, 1);
		graphics.setColor(8947848);
		graphics.fillRect(n, n2, n3, 1);
		graphics.fillRect(n - 1, n2 + 1, 1, n4 - 2);
		graphics.fillRect(n, n2 + 1, 1, 1);
		graphics.fillRect(n + n3, n2 + 1, 1, 1);
		graphics.fillRect(n, n2 + n4 - 1, 1, 1);
	}
	
	public static boolean contains(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
		// Inclusive test that point (n, n2) lies between corners (n3, n4) and (n5, n6).
		return n >= n3   &&   n <= n5   &&   n2 >= n4   &&   n2 <= n6;
	}
	
	/**
	 * Each row is {x, y, width, height}. Edges are inclusive, so a hit area is one pixel wider and
	 * taller than the box. The first matching row wins overlaps, and -1 means no match.
	 */
	public static int hitTest(final int[][] array, final int x, final int y) {
		for (int length = array.length, i = 0; i < length; ++i) {
			final int left = array[i][0];
			final int top = array[i][1];
			final int right = left + array[i][2];
			final int bottom = top + array[i][3];
			if (x >= left && x <= right && y >= top && y <= bottom) {
				return i;
			}
		}
		return -1;
	}
	public static void drawImageDirect(final Graphics graphics, final Image image, final int x, final int y, final int anchor, final int srcX, final int srcY, final int width, final int height) {
		DirectUtils.getDirectGraphics(graphics).drawImage(image, x, y, anchor, 8192);
	}
	
	public static void drawImageMirrored(final Graphics graphics, final Image image, final int x, final int y, final int anchor, final int srcX, final int srcY, final int width, final int height) {
		DirectUtils.getDirectGraphics(graphics).drawImage(image, x, y, anchor, 16384);
	}
	
	/**
	 * The anchor applies to the rotated region, not to the source rectangle.
	 */
	public static void drawRegionRot180(final Graphics graphics, final Image image, final int x, final int y, final int anchor, final int srcX, final int srcY, final int width, final int height) {
		graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT180, x, y, anchor);
	}
	
	public static void drawRegionRot90(final Graphics graphics, final Image image, final int x, final int y, final int anchor, final int srcX, final int srcY, final int width, final int height) {
		graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT90, x, y, anchor);
	}
	
	public static void drawRegionRot270(final Graphics graphics, final Image image, final int x, final int y, final int anchor, final int srcX, final int srcY, final int width, final int height) {
		graphics.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_ROT270, x, y, anchor);
	}
	
	/**
	 * Resets the clip to the full screen size from Config, undoing any narrower clip left by
	 * earlier drawing.
	 */
	public static void clipToScreen(final Graphics graphics) {
		graphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
	}
}
