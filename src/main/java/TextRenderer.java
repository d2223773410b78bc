/*
 * Draws text either with a device font or with glyphs cut from images, and the first byte of the
 * resource picks which. load builds an instance, then readFrom either parses a '#'-prefixed text
 * spec into a Font or reads an image list followed by a glyph table. Drawing, measuring and
 * wrapping then branch on whether font is set: with a font they hand off to lcdui, and without one
 * they clip each glyph out of its image using the glyphMetrics row that charIndex names. The glyph
 * path resets the clip to clipWidth by clipHeight after drawing.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer
{
    public int height;

    /**
     * Number of shorts stored per glyph row in glyphMetrics.
     */
    private static final int[] entryLength = { 8 };

    private final int clipWidth;
    private final int clipHeight;
    private Image[] glyphImages;
    /**
     * One row per glyph, used by drawGlyphs as follows: 0 and 1 give the glyph's position inside
     * its image, 2 and 3 its width and height, 4 and 5 its offset from the pen, 6 its advance, and
     * 7 the index into glyphImages.
     */
    private int[][] glyphMetrics;
    /**
     * Maps a character code from 0 to 255 to its glyph row; a character without a glyph resolves
     * to row 0, and a code above 255 throws ArrayIndexOutOfBoundsException.
     */
    private int[] charIndex;
    public int lineHeight;
    private int averageWidth;
    public Font font;
    public byte yOffset;
    /**
     * Used only when drawing with a device font; white unless loadTinted sets it.
     */
    private int color = 0xffffff;


    /**
     * A false result from readFrom becomes an IOException, while an IOException from reading, such
     * as end of stream, passes straight through.
     */
    public static TextRenderer load( String path, int clipWidth, int clipHeight )
        throws IOException
    {
        TextRenderer font = new TextRenderer( clipWidth, clipHeight );
        if ( font.readFrom( path ) )
        {
            return font;
        }
        else
        {
            throw new IOException();
        }
    }

    /**
     * The clip reset after glyph drawing covers 1000 x 1000 px, the whole screen whatever its size.
     */
    public static TextRenderer load( String path )
    {
        return loadTinted( path, 0xffffff );
    }

    /**
     * Device-font text is drawn in the given colour. A font that cannot be read gives null.
     */
    public static TextRenderer loadTinted( String path, int color )
    {
        try
        {
            TextRenderer font = load( path, 1000, 1000 );
            // Set after loading, so a glyph font keeps this value but never draws with it.
            font.color = color;
            return font;
        }
        catch ( IOException e )
        {
            return null;
        }
    }

    public String[] wrapText( String text, int width )
    {
        return GameUtils.wrapText( font, this, text, width );
    }

    private TextRenderer( int clipWidth, int clipHeight )
    {
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
    }

    private boolean readFrom( String path )
        throws IOException
    {
        DataInputStream stream = new DataInputStream( getClass().getResourceAsStream( path ) );

        try
        {
            // The '#' byte is consumed, so the spec parser sees only what follows it.
            if ( (char)stream.readByte() == '#' )
            {
                parseFontSpec( stream );
            }
            else
            {
                readImages( stream );
                readGlyphs( stream );
            }
        }
        catch ( NullPointerException e )
        {
            // A missing resource gives a null stream, and the first read then throws here.
            return false;
        }
        catch ( ArrayIndexOutOfBoundsException e )
        {
            // For example, a glyph table naming a character code above 255.
            return false;
        }
        finally
        {
            // A missing resource leaves the stream without a source, and close then throws.
            try
            {
                stream.close();
            }
            catch ( Exception e )
            {
            }
        }

        return true;
    }

    private void parseFontSpec( DataInputStream stream )
        throws IOException
    {
        byte[] buffer = new byte[1];
        int numRead = 1;
        String input = "";
        while ( numRead > 0 )
        {
            // Reads one byte at a time until end of stream, so the spec is the rest of the
            // resource.
            numRead = stream.read( buffer, 0, buffer.length );
            if ( numRead > 0 )
            {
                input += (char)buffer[0];
            }
        }

        // Tokens are matched case-sensitively, and a later token overrides an earlier one of the
        // same kind; unknown tokens are ignored. For example, "SYSTEM BOLD YOFFSET 2" gives the
        // system face, bold style and yOffset 2.
        String[] strings = GameUtils.split( input, " " );

        int face = Font.FACE_PROPORTIONAL;
        int style = Font.STYLE_PLAIN;
        int size = Font.SIZE_MEDIUM;
        int heightOffset = 0;

        for ( int i = 0; i < strings.length; ++i )
        {
            if ( strings[i].compareTo( "MONOSPACE" ) == 0 )
                face = Font.FACE_MONOSPACE;
            else if ( strings[i].compareTo( "SYSTEM" ) == 0 )
                face = Font.FACE_SYSTEM;
            else if ( strings[i].compareTo( "PROPORTIONAL" ) == 0 )
                face = Font.FACE_PROPORTIONAL;
            else if ( strings[i].compareTo( "LARGE" ) == 0 )
                size = Font.SIZE_LARGE;
            else if ( strings[i].compareTo( "SMALL" ) == 0 )
                size = Font.SIZE_SMALL;
            else if ( strings[i].compareTo( "MEDIUM" ) == 0 )
                size = Font.SIZE_MEDIUM;
            else if ( strings[i].compareTo( "BOLD" ) == 0 )
                style = Font.STYLE_BOLD;
            else if ( strings[i].compareTo( "ITALIC" ) == 0 )
                style = Font.STYLE_ITALIC;
            else if ( strings[i].compareTo( "PLAIN" ) == 0 )
                style = Font.STYLE_PLAIN;
            else if ( strings[i].compareTo( "YOFFSET" ) == 0 )
            {
                // Skips ahead to the number; if the keyword is the last token, the index is out of
                // range and the catch below leaves the value unchanged.
                i++;
                try
                {
                    // The byte cast wraps values outside -128 to 127, so 200 becomes -56.
                    yOffset = (byte)Integer.parseInt( strings[i] );
                }
                catch ( Exception e )
                {
                }
            }
            else if ( strings[i].compareTo( "HEIGHTOFFSET" ) == 0 )
            {
                i++;
                try
                {
                    heightOffset = Integer.parseInt( strings[i] );
                }
                catch ( Exception e )
                {
                }
            }

        }

        font = Font.getFont( face, style, size );
        // For example, a font height of 14 with HEIGHTOFFSET -2 gives 12 for both height and
        // lineHeight.
        height = font.getHeight() + heightOffset;
        lineHeight = height;
    }

    private void readImages( DataInputStream stream )
        throws IOException
    {
        int numImages = stream.readInt();

        glyphImages = new Image[numImages];

        for ( int i = 0; i < numImages; ++i )
        {
            // The first int of each entry is read and discarded; the second is the length of the
            // name.
            int length = stream.readInt();
            length = stream.readInt();
            byte[] image = new byte[length];
            stream.readFully( image, 0, length );

            // The name bytes, decoded as ISO-8859-1 and prefixed with "/", form the image path.
            glyphImages[i] = GameUtils.loadImage( "/" + new String( image, "ISO-8859-1" ) );
        }
    }

    private void readGlyphs( DataInputStream stream )
        throws IOException
    {
        // The glyph table starts with the line height, and height copies it once the table is
        // read.
        lineHeight = stream.readInt();

        int numGlyphs = stream.readInt();

        int i, j;

        glyphMetrics = new int[numGlyphs][entryLength[0]];

        // initialize character index to all zeros
        charIndex = new int[256];

        i = 256;
        while ( --i >= 0 )
        {
            charIndex[i] = 0;
        }

        for ( i = 0; i < numGlyphs; ++i )
        {
            short character = stream.readShort();

            // If a character appears twice, its later row replaces the earlier mapping.
            charIndex[character] = i;

            for ( j = 0; j < entryLength[0]; ++j )
            {
                glyphMetrics[i][j] = stream.readShort();
            }
        }

        // With zero glyphs the division in computeAverageWidth throws ArithmeticException, which
        // load does not catch.
        averageWidth = computeAverageWidth();

        height = lineHeight;

    }

    // Draw text aligned to top or bottom right, left, or center
    public void drawText( Graphics graphics, String text, int x, int y, int dir )
    {
        if ( font != null )
        {
            drawTextWithFont( graphics, text, x, y, dir );
        }
        else
        {
            drawGlyphs( graphics, x, y, text, dir, averageWidth );
        }

    }

    private void drawTextWithFont( Graphics graphics, String text, int x, int y, int dir )
    {
        // turn a vertically centered anchor into a top anchor shifted up by half the height
        if ( ( dir & Graphics.VCENTER ) != 0 )
        {
            dir = ( dir & ~Graphics.VCENTER ) | Graphics.TOP;
            y -= height / 2;
        }
        // Applied after any centring shift, so the offset moves the text below or above the
        // anchor.
        y += yOffset;
        // Text drawn with a device font takes the tint colour given at load; the caller's colour
        // is kept, as glyph images leave it alone.
        int previous = graphics.getColor();
        graphics.setColor( color );
        graphics.setFont( font );
        graphics.drawString( text, x, y, dir );
        // Puts back the caller's colour so later drawing is not tinted.
        graphics.setColor( previous );
    }

    public void drawTextAt( Graphics graphics, int x, int y, String text, int flags )
    {
        if ( font != null )
        {
            drawTextWithFont( graphics, text, x, y, flags );
        }
        else
        {
            drawGlyphs( graphics, x, y, text, flags, averageWidth );
        }
    }

    private void drawGlyphs( Graphics graphics, int x, int y, String text, int flags, int spaceWidth )
    {
        int ox;
        int oy;

        ox = x;
        oy = y;

        // The width spans the whole string, newlines included at zero width, so horizontal
        // alignment uses the total width. For example, HCENTER with a width of 40 starts at x -
        // 20.
        int w = stringWidth( text );

        int length = text.length();

        int i;

        if ( ( flags & Graphics.HCENTER ) != 0 )
        {
            ox -= ( w / 2 );
        }
        else if ( ( flags & Graphics.RIGHT ) != 0 )
        {
            ox -= w;
        }

        if ( ( flags & Graphics.BOTTOM ) != 0 )
        {
            oy -= lineHeight;
        }
        else if ( ( flags & Graphics.VCENTER ) != 0 )
        {
            oy -= lineHeight / 2;
        }

        for ( i = 0; i < length; ++i )
        {
            char c = text.charAt( i );

            switch ( c )
            {
                case '\n':
                    // Each new line restarts at x itself, not at the aligned start.
                    ox = x;
                    oy += lineHeight;
                    break;

                case ' ':
                    // Half the average glyph width, matching what charWidth gives for a space.
                    ox += spaceWidth / 2;
                    break;


                default:
                    int g = charIndex[c];

                    // The clip limits drawing to the glyph's own rectangle, so drawing the whole
                    // image shows only this glyph.
                    graphics.setClip( ox + glyphMetrics[g][4], oy + glyphMetrics[g][5],
                            glyphMetrics[g][2], glyphMetrics[g][3] );

                    // Places the image so the glyph's position inside it lands on the clip origin.
                    graphics.drawImage( glyphImages[glyphMetrics[g][7]],
                            ox + glyphMetrics[g][4] - glyphMetrics[g][0],
                            oy + glyphMetrics[g][5] - glyphMetrics[g][1],
                            Graphics.TOP | Graphics.LEFT );
                    ox += glyphMetrics[g][6];
                    break;
            }
        }

        // Resets the clip to the full area given at load; the caller's earlier clip is not
        // restored.
        graphics.setClip( 0, 0, clipWidth, clipHeight );
    }

    public int stringWidth( String string )
    {
        if ( font != null )
        {
            // Glyph widths are summed only when no device font is set.
            return font.stringWidth( string );
        }

        int width = 0;
        int length = string.length();
        int i;

        for ( i = length - 1; i >= 0; --i )
        {
            // Sums per-character advances, with a newline adding zero.
            width += charWidth( string.charAt( i ) );
        }

        return width;
    }

    private int computeAverageWidth()
    {
        int width = 0;
        int g;

        for ( g = glyphMetrics.length - 1; g >= 0; --g )
        {
            width += glyphMetrics[g][2];
        }

        // Integer division, so widths 6, 7 and 9 give 22 / 3 = 7.
        width /= glyphMetrics.length;

        return width;
    }

    public int charWidth( int character )
    {
        if ( font != null )
        {
            return font.charWidth( (char)character );
        }

        switch ( character )
        {
            case '\n':
                return 0;

            case ' ':
                // For example, an average width of 7 gives a space width of 3.
                return averageWidth / 2;

            default:
                // Throws ArrayIndexOutOfBoundsException for codes above 255, as drawGlyphs does.
                int g = charIndex[character];

                return glyphMetrics[g][6];
        }
    }
}
