/*
 * Utility routines for the game: a random picker that avoids recently used values, a bitmap-font
 * text renderer, a sprite-sheet loader, a fixed three-ring rounded frame, and record-store
 * persistence for high scores and a saved game. The text renderer measures characters with a width
 * table, breaks the text into words at spaces, and paints each word glyph by glyph from one sprite
 * onto PPMidlet.canvas.graphics. It keeps its cursor, widths and indices in static fields between
 * steps and zeroes most of them at the end. The persistence methods each work through the one
 * recordStore field and the shared recordIndex counter. Each save deletes and recreates its store
 * before adding records, so the records get the ids 1 and 2 that the loaders ask for.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Every member is static, and the drawing and persistence routines keep their working values in
 * static fields rather than locals, so two calls into this class must not overlap.
 */
public final class GameUtils
{
    // values that pickUnusedValue must not return
    static int[] recentValues = new int[6];
    /**
     * Number of leading entries of recentValues that pickUnusedValue compares against; entries at
     * or beyond this index are ignored, and with 0 the first draw is always accepted.
     */
    static int recentCount = 0;
    
    // colours of the rounded frame, drawn from the outside in
    private static int[] frameColors = { 0x00f6eed1, 0x007d623c, 0x00000000 };

    /**
     * Characters of the padded text being drawn; drawText replaces this array on entry and sets it
     * to null when it finishes.
     */
    private static char[] textChars = { '0' };
    /**
     * Scratch flag for pickUnusedValue's retry loop, cleared before each candidate is checked and
     * set when the candidate matches a listed value.
     */
    static boolean isDuplicate = false;
    /**
     * One generator serves both pickUnusedValue and nextRandom, so their draws come from the same
     * sequence.
     */
    private static Random random = new Random();
    /**
     * Loop counter for drawRoundedFrame, held in a field; it doubles as the inset and shrink
     * amount of each ring.
     */
    private static int colorIndex = 0;

    // font sheet split into 22 x 12 frames
    private static Sprite fontSprite = loadSprite( "/images/a.png", 22, 12 );
    /**
     * Colour mode saved when character 31 switches drawText to mode 2; 0 means nothing is saved.
     * The next newline restores the saved mode and clears this field. It is not reset at the end
     * of drawText, so a saved mode with no later newline is restored at the first newline of a
     * later call.
     */
    private static byte pendingMode = 0;

    /**
     * Index of the glyph being painted while a fitted word is drawn; it runs from lineStart up to,
     * but not including, wordEnd.
     */
    private static int charPos = 0;
    /**
     * Index of the character being measured in both passes of drawText; the wrap branch rewinds it
     * to lineStart.
     */
    private static int charIndex = 0;

    // recycled drawText vars
    private static short lineStart;
    /**
     * Horizontal offset from x at which the next glyph is painted; it grows by each glyph's
     * advance and returns to 0 on a wrap or a newline.
     */
    private static short cursorX;
    /**
     * Running width in pixels: the whole text during the centring pass, otherwise the current word
     * including its ending space.
     */
    private static short lineWidth;
    private static char currentChar;
    /**
     * Index of the space that ends the word currently being laid out.
     */
    private static short wordEnd;
    /**
     * Counted up once per drawn word and once per painted newline, and reset to 0 when drawText
     * finishes.
     */
    private static short lineCount;

	/**
	 * Store used by every persistence method; each one opens it and closes it either on success or
	 * through closeAfterFailure.
	 */
	private static RecordStore recordStore = null;
    /**
     * Loop counter shared by all four persistence methods, kept as a field rather than a local.
     */
    private static int recordIndex = 0;

    // returns a value in 0..4 that is not among the first recentCount recent values
    public static int pickUnusedValue( int range )
	{
        // Holds the current candidate; only a candidate that matches no listed value leaves the
        // loop.
        int result;

        // The loop exits only on a draw that matches none of the first recentCount values, so
        // callers must leave at least one of 0..4 off that list.
        do
		{
            // Each attempt is an independent uniform draw, so with k of the five values excluded
            // an attempt succeeds with probability (5 - k) / 5; with four excluded it takes five
            // attempts on average.
            result = random.nextInt( 5 );
            isDuplicate = false;

            // Checks indices 0..recentCount-1 only; a hit sets the flag but the scan carries on,
            // which does not change the outcome.
            for ( int i = 0; i <= recentCount - 1; i++ )
			{
                if ( result == recentValues[ i ] )
				{
                    isDuplicate = true;
                }
            }

        } while ( isDuplicate );

        // The result is not added to recentValues here; keeping that list current is up to the
        // caller.
        return result;
    }

	public static int nextRandom( int bound )
	{
        // Returns a value in 0..bound-1; Random.nextInt throws IllegalArgumentException when bound
        // is zero or negative.
        return random.nextInt( bound );
    }

    /**
     * Paints text with the bitmap font at (x, y), wrapping at spaces within boxWidth pixels and
     * moving down 12 pixels per line. Each glyph advances by its own width plus letterSpacing,
     * colorMode 1..3 picks one of three blocks of 88 sprite frames, and align 1 centres the text
     * horizontally first.
     */
    public static final void drawText( String text, int x, int y, int boxWidth, int letterSpacing, int colorMode, int align )
	{
        // Add trailing space so the last word is always flushed
        StringBuffer sb = new StringBuffer();
        sb.append( text );
        sb.append( " " );
        // The padded string replaces the argument, so both passes and the loop bounds see the
        // extra space.
        text = sb.toString();
        // Both passes index into this array; it comes from the padded string, so its length equals
        // text.length().
        textChars = text.toCharArray();

        // The layout fields are static, so they are zeroed here before any measuring starts.
        lineStart = 0;
        cursorX = 0;
        lineWidth = 0;
        wordEnd = 0;
        lineCount = 0;
        // Only align 1 runs a centring pass; any other value draws from x unchanged.
        switch ( align )
		{
            case 1:
                // Measures the whole padded string as one line, trailing space included, using the
                // same widths as the main pass; a character with no case, such as a newline, adds
                // nothing.
                for ( charIndex = 0; charIndex < text.length(); ++charIndex )
				{
                    try
					{
                        currentChar = textChars[ charIndex ];
                    }
					catch ( Exception e )
					{
                        currentChar = ' ';
                    }
                    // Glyph widths in pixels before letterSpacing; this table has to stay in step
                    // with the copy in the main pass and with the advances used while painting, or
                    // the measured and painted widths disagree.
                    switch ( currentChar )
					{
                        case ' ':
                            lineWidth += letterSpacing + 3;
                            break;
                        case '!':
                            lineWidth += letterSpacing + 2;
                            break;
                        case '#':
                            lineWidth += letterSpacing + 6;
                            break;
                        case '$':
                            lineWidth += letterSpacing + 5;
                            break;
                        case '%':
                            lineWidth += letterSpacing + 7;
                            break;
                        case '&':
                            lineWidth += letterSpacing + 8;
                            break;
                        case '\'':
                            lineWidth += letterSpacing + 3;
                            break;
                        case '(':
                        case ')':
                            lineWidth += letterSpacing + 4;
                            break;
                        case '*':
                            lineWidth += letterSpacing + 6;
                            break;
                        case '+':
                            lineWidth += letterSpacing + 6;
                            break;
                        case ',':
                        case '-':
                            lineWidth += letterSpacing + 3;
                            break;
                        case '.':
                            lineWidth += letterSpacing + 2;
                            break;
                        case '/':
                            lineWidth += letterSpacing + 5;
                            break;
                        case '0':
                        case '2':
                        case '3':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            lineWidth += letterSpacing + 6;
                            break;
                        case '1':
                            lineWidth += letterSpacing + 4;
                            break;
                        case '4':
                            lineWidth += letterSpacing + 7;
                            break;
                        case ':':
                        case ';':
                            lineWidth += letterSpacing + 2;
                            break;
                        case '=':
                            lineWidth += letterSpacing + 6;
                            break;
                        case '?':
                            lineWidth += letterSpacing + 5;
                            break;
                        case '@':
                            lineWidth += letterSpacing + 8;
                            break;
                        case 'A':
                        case 'M':
                        case 'V':
                        case 'W':
                        case 'X':
                        case 'Y':
                            lineWidth += letterSpacing + 8;
                            break;
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'H':
                        case 'L':
                        case 'N':
                        case 'P':
                        case 'R':
                        case 'S':
                        case 'T':
                        case 'U':
                            lineWidth += letterSpacing + 6;
                            break;
                        case 'F':
                        case 'J':
                            lineWidth += letterSpacing + 5;
                            break;
                        case 'G':
                        case 'K':
                        case 'O':
                        case 'Q':
                        case 'Z':
                            lineWidth += letterSpacing + 7;
                            break;
                        case 'I':
                            lineWidth += letterSpacing + 2;
                            break;
                        case '^':
                        case '_':
                            lineWidth += letterSpacing + 10;
                            break;
                        case '`':
                            lineWidth += letterSpacing + 7;
                            break;
                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'g':
                        case 'h':
                        case 'k':
                        case 'n':
                        case 'o':
                        case 'p':
                        case 'q':
                        case 's':
                        case 'u':
                            lineWidth += letterSpacing + 5;
                            break;
                        case 'f':
                        case 't':
                            lineWidth += letterSpacing + 4;
                            break;
                        case 'i':
                        case 'l':
                            lineWidth += letterSpacing + 2;
                            break;
                        case 'j':
                        case 'r':
                            lineWidth += letterSpacing + 3;
                            break;
                        case 'm':
                        case 'w':
                            lineWidth += letterSpacing + 8;
                            break;
                        case 'v':
                        case 'x':
                        case 'y':
                        case 'z':
                            lineWidth += letterSpacing + 6;
                            break;
                    }
                }
                // Centres only when the whole text fits in the box; wider text starts at x
                // unchanged. Example: boxWidth 100, letterSpacing 1 and "Hi" measure H as 7, i as
                // 3 and the padded space as 4, so lineWidth is 14 and x moves right by 50 - 7 =
                // 43.
                if ( lineWidth <= boxWidth )
					x += boxWidth / 2 - lineWidth / 2;
                // Cleared so the main pass measures its first word from zero rather than on top of
                // the whole-text width.
                lineWidth = 0;
                break;

            default:
        }

        // Main pass: widths accumulate until a space ends a word, then the word from lineStart to
        // that space is painted on the current line if it fits; otherwise measuring restarts on
        // the next line.
        for ( charIndex = 0; charIndex < text.length(); charIndex++ )
		{
            try
			{
                currentChar = textChars[ charIndex ];
            }
			catch ( Exception e )
			{
                currentChar = ' ';
            }
            // Same widths as the centring table; since lineWidth is cleared after each word, this
            // sum covers only the current word and its ending space.
            switch ( currentChar )
			{
                case ' ':
                    lineWidth += letterSpacing + 3;
                    break;
                case '!':
                    lineWidth += letterSpacing + 2;
                    break;
                case '#':
                    lineWidth += letterSpacing + 6;
                    break;
                case '$':
                    lineWidth += letterSpacing + 5;
                    break;
                case '%':
                    lineWidth += letterSpacing + 7;
                    break;
                case '&':
                    lineWidth += letterSpacing + 8;
                    break;
                case '\'':
                    lineWidth += letterSpacing + 3;
                    break;
                case '(':
                case ')':
                    lineWidth += letterSpacing + 4;
                    break;
                case '*':
                    lineWidth += letterSpacing + 6;
                    break;
                case '+':
                    lineWidth += letterSpacing + 6;
                    break;
                case ',':
                case '-':
                    lineWidth += letterSpacing + 3;
                    break;
                case '.':
                    lineWidth += letterSpacing + 2;
                    break;
                case '/':
                    lineWidth += letterSpacing + 5;
                    break;
                case '0':
                case '2':
                case '3':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    lineWidth += letterSpacing + 6;
                    break;
                case '1':
                    lineWidth += letterSpacing + 4;
                    break;
                case '4':
                    lineWidth += letterSpacing + 7;
                    break;
                case ':':
                case ';':
                    lineWidth += letterSpacing + 2;
                    break;
                case '=':
                    lineWidth += letterSpacing + 6;
                    break;
                case '?':
                    lineWidth += letterSpacing + 5;
                    break;
                case '@':
                    lineWidth += letterSpacing + 8;
                    break;
                case 'A':
                case 'M':
                case 'V':
                case 'W':
                case 'X':
                case 'Y':
                    lineWidth += letterSpacing + 8;
                    break;
                case 'B':
                case 'C':
                case 'D':
                case 'E':
                case 'H':
                case 'L':
                case 'N':
                case 'P':
                case 'R':
                case 'S':
                case 'T':
                case 'U':
                    lineWidth += letterSpacing + 6;
                    break;
                case 'F':
                case 'J':
                    lineWidth += letterSpacing + 5;
                    break;
                case 'G':
                case 'K':
                case 'O':
                case 'Q':
                case 'Z':
                    lineWidth += letterSpacing + 7;
                    break;
                case 'I':
                    lineWidth += letterSpacing + 2;
                    break;
                case '^':
                case '_':
                    lineWidth += letterSpacing + 10;
                    break;
                case '`':
                    lineWidth += letterSpacing + 7;
                    break;
                case 'a':
                case 'b':
                case 'c':
                case 'd':
                case 'e':
                case 'g':
                case 'h':
                case 'k':
                case 'n':
                case 'o':
                case 'p':
                case 'q':
                case 's':
                case 'u':
                    lineWidth += letterSpacing + 5;
                    break;
                case 'f':
                case 't':
                    lineWidth += letterSpacing + 4;
                    break;
                case 'i':
                case 'l':
                    lineWidth += letterSpacing + 2;
                    break;
                case 'j':
                case 'r':
                    lineWidth += letterSpacing + 3;
                    break;
                case 'm':
                case 'w':
                    lineWidth += letterSpacing + 8;
                    break;
                case 'v':
                case 'x':
                case 'y':
                case 'z':
                    lineWidth += letterSpacing + 6;
                    break;
            }

            // Only a space triggers layout; every other character just adds to lineWidth and moves
            // on.
            switch ( currentChar )
			{
                case ' ':
                    wordEnd = (short)charIndex;
                    // The fit test counts the word plus its ending space. Example with
                    // letterSpacing 1 and boxWidth 40: "Hello " measures 7 + 6 + 3 + 3 + 6 + 4 =
                    // 29, and 0 + 29 fits, so cursorX ends at 29; "you " then measures 7 + 6 + 6 +
                    // 4 = 23, and 29 + 23 = 52 exceeds 40, so that word wraps.
                    if ( cursorX + lineWidth <= boxWidth )
					{
                        // lineWidth is rebuilt while the word is painted and cleared again once
                        // the word is done.
                        lineWidth = 0;
                        // Painting starts at lineStart, which after the first word is the index of
                        // the previous space; a space has no painting case, so it paints nothing
                        // and does not move cursorX.
                        charPos = lineStart;
                        while ( charPos < wordEnd )
						{
                            try
							{
                                currentChar = textChars[charPos];
                            }
							catch (Exception e)
							{
                                currentChar = ' ';
                            }
                            // Control characters are handled before the glyph checks; neither of
                            // them has a glyph or a width.
                            switch ( currentChar )
							{
                                // A newline reached while a word is painted ends the line: cursorX
                                // and lineWidth return to 0, y moves down 12, and a colour mode
                                // saved by character 31 is restored. The fit test has already
                                // passed at this point, and the newline added no width to it.
                                case '\n':
                                    switch ( pendingMode )
									{
                                        case 0:
                                            break;
                                        default:
                                            colorMode = pendingMode;
                                            pendingMode = 0;
                                    }
                                    lineWidth = 0;
                                    cursorX = 0;
                                    ++lineCount;
                                    y += 12;
                                    break;
                                // Character 31 saves the current colour mode and switches to mode
                                // 2 until the next newline restores it.
                                case 31:
                                    pendingMode = (byte)colorMode;
                                    colorMode = 2;
                            }

                            //A - Z
                            if ( currentChar >= 'A' && currentChar <= 'Z' )
                            {
								// Frames come in three colour blocks of 88, and within a block
								// A..Z are frames 0..25; for example 'C' in mode 2 is 2 + 88 = 90.
								// A colorMode outside 1..3 sets no frame, so the sprite paints
								// whatever frame it was last given.
								switch ( colorMode )
								{
									case 1:
										fontSprite.setFrame( currentChar - 'A' );
										break;
									case 2:
										fontSprite.setFrame( (currentChar - 'A') + 88 );
										break;
									case 3:
										fontSprite.setFrame( (currentChar - 'A') + 88 * 2 );
										break;
								}
                                // Each glyph is painted at the running cursor offset from x on the
                                // current line's y.
                                fontSprite.setPosition( x + cursorX, y );
                                fontSprite.paint( PPMidlet.canvas.graphics );
                                
                                // These advances repeat the width table; cursorX moves the
                                // painting position while lineWidth tracks the same amount.
                                switch ( currentChar )
								{
									case 'I':
										lineWidth += letterSpacing + 2;
										cursorX += letterSpacing + 2;
										break;
									case 'J':
									case 'F':
										lineWidth += letterSpacing + 5;
										cursorX += letterSpacing + 5;
										break;
									case 'B':
									case 'C':
									case 'D':
									case 'E':
									case 'H':
									case 'L':
									case 'N':
									case 'P':
									case 'R':
									case 'S':
									case 'T':
									case 'U':
										lineWidth += letterSpacing + 6;
										cursorX += letterSpacing + 6;
										break;
									case 'O':
									case 'Q':
									case 'K':
									case 'G':
									case 'Z':
										lineWidth += letterSpacing + 7;
										cursorX += letterSpacing + 7;
										break;
									case 'A':
									case 'M':
									case 'W':
									case 'V':
									case 'Y':
									case 'X':
										lineWidth += letterSpacing + 8;
										cursorX += letterSpacing + 8;
								}
                            }

                            //a - z
                            if ( currentChar > '`' && currentChar < '{' )
                            {
								// Lowercase letters follow the capitals at frames 26..51 of a
								// block; for example 'b' in mode 1 is 1 + 26 = 27.
								switch ( colorMode )
								{
									case 1:
										fontSprite.setFrame( currentChar - 'a' + 26 );
										break;
									case 2:
										fontSprite.setFrame( (currentChar - 'a' + 26) + 88 );
										break;
									case 3:
										fontSprite.setFrame( (currentChar - 'a' + 26) + 88 * 2 );
										break;
								}
                                fontSprite.setPosition( x + cursorX, y );
                                fontSprite.paint( PPMidlet.canvas.graphics );

                                switch ( currentChar )
								{
                                    case 'j':
                                    case 'r':
                                        lineWidth += letterSpacing + 3;
                                        cursorX += letterSpacing + 3;
                                        break;
                                    case 'i':
                                    case 'l':
                                        lineWidth += letterSpacing + 2;
                                        cursorX += letterSpacing + 2;
                                        break;
                                    case 'f':
                                    case 't':
                                        lineWidth += letterSpacing + 4;
                                        cursorX += letterSpacing + 4;
                                        break;
                                    case 'a':
                                    case 'g':
                                    case 'o':
                                    case 'q':
                                    case 'c':
                                    case 'e':
                                    case 'd':
                                    case 'b':
                                    case 'p':
                                    case 'n':
                                    case 'h':
                                    case 'k':
                                    case 'u':
                                    case 's':
                                        lineWidth += letterSpacing + 5;
                                        cursorX += letterSpacing + 5;
                                        break;
                                    case 'y':
                                    case 'v':
                                    case 'x':
                                    case 'z':
                                        lineWidth += letterSpacing + 6;
                                        cursorX += letterSpacing + 6;
                                        break;
                                    case 'm':
                                    case 'w':
                                        lineWidth += letterSpacing + 8;
                                        cursorX += letterSpacing + 8;
                                }
                            }

                            //0 - 9
                            if ( currentChar >= '0' && currentChar <= '9' )
                            {
                            	// Digits use the character code plus 4, which puts '0' (code 48)
                            	// at frame 52 and '9' at 61, right after the lowercase letters.
                            	switch ( colorMode )
								{
									case 1:
										fontSprite.setFrame( currentChar + 4 );
										break;
									case 2:
										fontSprite.setFrame( (currentChar + 4) + 88 );
										break;
									case 3:
										fontSprite.setFrame( (currentChar + 4) + 88 * 2 );
										break;
								}
                                fontSprite.setPosition( x + cursorX, y );
                                fontSprite.paint( PPMidlet.canvas.graphics );

                                switch ( currentChar )
								{
                                    case '7':
                                    case '2':
                                    case '3':
                                    case '0':
                                    case '9':
                                    case '8':
                                    case '6':
                                    case '5':
                                        lineWidth += letterSpacing + 6;
                                        cursorX += letterSpacing + 6;
                                        break;
                                    case '1':
                                        lineWidth += letterSpacing + 4;
                                        cursorX += letterSpacing + 4;
                                        break;
                                    case '4':
                                        lineWidth += letterSpacing + 7;
                                        cursorX += letterSpacing + 7;
                                }
                            }

                            // Punctuation uses frames 62..81 of a block, each with its own frame
                            // number since they do not follow character order; several are painted
                            // at a small vertical offset from y.
                            switch ( currentChar )
							{
                                case '!':
								{
                                	switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 66 );
											break;
										case 2:
											fontSprite.setFrame( 66 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 66 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 2;
                                    cursorX += letterSpacing + 2;
                                }
                                break;

                                case '#':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 63 );
											break;
										case 2:
											fontSprite.setFrame( 63 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 63 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 6;
                                    cursorX += letterSpacing + 6;
                                }
                                break;

                                case '$':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 78 );
											break;
										case 2:
											fontSprite.setFrame( 78 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 78 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 5;
                                    cursorX += letterSpacing + 5;
                                }
                                break;

                                case '%':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 68 );
											break;
										case 2:
											fontSprite.setFrame( 68 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 68 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 7;
                                    cursorX += letterSpacing + 7;
                                }
                                break;

                                case '&':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 69 );
											break;
										case 2:
											fontSprite.setFrame( 69 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 69 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 8;
                                    cursorX += letterSpacing + 8;
                                }
                                break;

                                case '\'':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 65 );
											break;
										case 2:
											fontSprite.setFrame( 65 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 65 + 88 * 2 );
											break;
									}
                                    // The apostrophe uses the same frame 65 as the comma but is
                                    // painted 6 pixels higher.
                                    fontSprite.setPosition( x + cursorX, y - 6 );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 3;
                                    cursorX += letterSpacing + 3;
                                }
                                break;

                                case '(':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 70 );
											break;
										case 2:
											fontSprite.setFrame( 70 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 70 + 88 * 2 );
											break;
									}
                                    // Brackets, '*', ',', '.', '/', ':' and '@' are painted one
                                    // pixel above y.
                                    fontSprite.setPosition( x + cursorX, y - 1 );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 4;
                                    cursorX += letterSpacing + 4;
                                }
                                break;

                                case ')':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 71 );
											break;
										case 2:
											fontSprite.setFrame( 71 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 71 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y - 1 );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 4;
                                    cursorX += letterSpacing + 4;
                                }
                                break;

                                case '*':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 62 );
											break;
										case 2:
											fontSprite.setFrame( 62 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 62 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y - 1 );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 6;
                                    cursorX += letterSpacing + 6;
                                }
                                break;

                                case '+':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 72 );
											break;
										case 2:
											fontSprite.setFrame( 72 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 72 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 6;
                                    cursorX += letterSpacing + 6;
                                }
                                break;

                                case ',':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 65 );
											break;
										case 2:
											fontSprite.setFrame( 65 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 65 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y - 1 );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 3;
                                    cursorX += letterSpacing + 3;
                                }
                                break;

                                case '-':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 73 );
											break;
										case 2:
											fontSprite.setFrame( 73 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 73 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 3;
                                    cursorX += letterSpacing + 3;
                                }
                                break;

                                case '.':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 64 );
											break;
										case 2:
											fontSprite.setFrame( 64 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 64 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y - 1 );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 2;
                                    cursorX += letterSpacing + 2;
                                }
                                break;

                                case '/':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 81 );
											break;
										case 2:
											fontSprite.setFrame( 81 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 81 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y - 1 );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 5;
                                    cursorX += letterSpacing + 5;
                                }
                                break;

                                case ':':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 74 );
											break;
										case 2:
											fontSprite.setFrame( 74 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 74 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y - 1 );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 2;
                                    cursorX += letterSpacing + 2;
                                }
                                break;

                                case ';':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 75 );
											break;
										case 2:
											fontSprite.setFrame( 75 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 75 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 2;
                                    cursorX += letterSpacing + 2;
                                }
                                break;

                                case '=':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 76 );
											break;
										case 2:
											fontSprite.setFrame( 76 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 76 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 6;
                                    cursorX += letterSpacing + 6;
                                }
                                break;

                                case '?':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 67 );
											break;
										case 2:
											fontSprite.setFrame( 67 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 67 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 5;
                                    cursorX += letterSpacing + 5;
                                }
                                break;

                                case '@':
								{
									switch ( colorMode )
									{
										case 1:
											fontSprite.setFrame( 77 );
											break;
										case 2:
											fontSprite.setFrame( 77 + 88 );
											break;
										case 3:
											fontSprite.setFrame( 77 + 88 * 2 );
											break;
									}
                                    fontSprite.setPosition( x + cursorX, y - 1 );
                                    fontSprite.paint( PPMidlet.canvas.graphics );
                                    lineWidth += letterSpacing + 8;
                                    cursorX += letterSpacing + 8;
                                }
                                break;
                            }
                            // The loop stops before wordEnd, so the space that ends the word is
                            // not painted here; its advance is added after the loop.
                            ++charPos;
                        }
                        // Advance for the space after the word, the same letterSpacing + 3 the
                        // width table gives a space.
                        cursorX += letterSpacing + 3;
                        // The next word starts painting from this space's index, which paints
                        // nothing and costs no advance.
                        lineStart = wordEnd;
                        lineWidth = 0;
                        ++lineCount;
                    }
					else
					{
                        lineWidth = 0;
                        cursorX = 0;
                        y += 12;
                        charIndex = lineStart;
                    }
                // A space falls through to this empty default after its layout work.
                default:
                    break;
            }
        }
        // Drops the text buffer and zeroes the layout fields; pendingMode and colorIndex are left
        // as they are.
        textChars = null;
        lineStart = 0;
        cursorX = 0;
        lineWidth = 0;
        wordEnd = 0;
        lineCount = 0;
    }

		/**
		 * Cuts the image at path into a grid of frameWidth columns by frameHeight rows, handing
		 * Sprite the pixel size of one cell. For the font, 22 by 12 cells give 264 frames, the
		 * three blocks of 88 that drawText indexes. Returns null if the image cannot be read.
		 */
		public static final Sprite loadSprite(String path, int frameWidth, int frameHeight)
		{
	        Image image;
	        try
			{
	            image = Image.createImage(path);
	        }
			catch (IOException e)
			{
	            return null;
	        }
	        // The cell size comes from integer division of the image size by the column and row
	        // counts.
	        return new Sprite( image, image.getWidth() / frameWidth, image.getHeight() / frameHeight );
	    }

    /**
     * Draws one rounded rectangle per entry of frameColors, from the outermost ring inwards. The
     * rectangle geometry is fixed at a left edge of 54, a width of 70 and a height of 20 for the
     * outer ring, with y giving the top.
     */
    public static void drawRoundedFrame( int x, int y, int width, int height )
	{
        for( colorIndex = 0; colorIndex < frameColors.length; colorIndex++ )
        {
            PPMidlet.canvas.graphics.setColor( frameColors[colorIndex] );
            // Ring i is moved in by i pixels and shrunk by 2i (the shift by one doubles it), so
            // ring 2 sits at (56, y + 2) with size 66 x 16; the arc size stays 10 for every ring.
            PPMidlet.canvas.graphics.drawRoundRect( 54 + colorIndex, y + colorIndex, 70 - ( colorIndex << 1 ), 20 - ( colorIndex << 1 ), 10, 10 );
        }
    }

    // A save or load that fails after opening its store closes it before returning false, so
    // that the next save can delete the store and write it afresh.
    private static void closeAfterFailure()
	{
	    // Any exception from the close is swallowed so that the caller can still return false.
	    try
	    {
	    	recordStore.closeRecordStore();
	    }
	    catch( Exception e )
	    {
	    	// it may not have opened at all
	    }
	}

    // persistence stuff!
    public static boolean saveHighScores()
	{
	    // first try to delete any previous record store
	    try
	    {
	    	// Deleting first leaves a fresh store, so the single record added below gets id 1, the
	    	// id loadHighScores reads.
	    	RecordStore.deleteRecordStore( "ppgame" );
	    }
	    catch( RecordStoreException re )
	    {
	    	// ignore this, it may not exist in the first place!
	    }

	    // then open it for creation
	    try
	    {
	    	// A failure here is not reported at once; the method carries on with recordStore as it
	    	// was, and the write below then ends in the catch.
	    	recordStore = RecordStore.openRecordStore( "ppgame", true );
	    }
	    catch( RecordStoreException re )
	    {
	    	// problem
	    }

	    // Record layout: 10 entries of (UTF name, int score), then a byte for startMode and a
	    // short for highLevel. loadHighScores reads the fields in this same order, so any change
	    // must be made in both.
	    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	    // DataOutputStream writes fixed big-endian sizes; each name is modified UTF-8 after a
	    // two-byte length, so the entry for "AAA" with its score takes 2 + 3 + 4 = 9 bytes.
	    DataOutputStream outStream = new DataOutputStream( byteStream );

	    try
	    {
	    	// write the high score names + their points value
	    	for( recordIndex = 0; recordIndex < 10; recordIndex++ )
	    	{
	    		// Both arrays need at least 10 entries. A null name makes writeUTF throw
	    		// NullPointerException, which ends in the catch with false and no record added.
	    		outStream.writeUTF( MenuScreen.scoreNames[recordIndex] );
	    		outStream.writeInt( MenuScreen.highScores[recordIndex] );
	    	}

	    	// write the values stored after the scores
	    	outStream.writeByte( PPMidlet.startMode );
	    	// startMode is stored as a byte and highLevel as a short, so only values in -128..127
	    	// and -32768..32767 are read back unchanged.
	    	outStream.writeShort( PPMidlet.highLevel );

	    	// write all our data to the output record store from our
	    	// ByteArrayOutputStream
	    	byte byteBuffer[] = byteStream.toByteArray();
	    	// The whole layout goes into one record, the first and only record in the new store.
	    	recordStore.addRecord( byteBuffer, 0, byteBuffer.length );
	    }
	    catch( Exception e )
	    {
	    	// Closes the store before reporting failure, so the next save can delete it.
	    	closeAfterFailure();
	    	return false;
	    }

	    // all writing done successfully
	    try
	    {
	    	// The record is already written at this point; a failed close still makes the method
	    	// return false.
	    	recordStore.closeRecordStore();
	    }
	    catch( RecordStoreException re )
	    {
	    	// after a failed close
	    	return false;
	    }

	    // return success
	    return true;
	}

	public static boolean loadHighScores()
	{
	    // try to open the high scores record store
	    try
	    {
	    	// False here means no high-score store exists or it cannot be opened, and nothing in
	    	// memory has changed yet.
	    	recordStore = RecordStore.openRecordStore( "ppgame", false );
	    }
	    catch( RecordStoreException re )
	    {
	    	// it may not even exist at first!
	    	return false;
	    }

	    // prepare input stream to use the data in our first and only record
	    // load the high score names + values in turn, and the other details
	    try
	    {
		    // Record 1 is the only record saveHighScores adds.
		    byte[] byteBuffer = recordStore.getRecord( 1 );
	    	// Fields are read back in exactly the order saveHighScores wrote them.
	    	DataInputStream inStream = new DataInputStream( new ByteArrayInputStream( byteBuffer ) );
	    	for( recordIndex = 0; recordIndex < 10; recordIndex++ )
	    	{
	    		// Entries are overwritten as they are read, so a record that ends early leaves the
	    		// earlier entries replaced and the later ones unchanged before false is returned.
	    		MenuScreen.scoreNames[recordIndex] = inStream.readUTF();
	    		MenuScreen.highScores[recordIndex] = inStream.readInt();
	    	}

	    	// read the values stored after the scores
	    	PPMidlet.startMode = inStream.readByte();
	    	// readByte and readShort sign-extend, so startMode comes back in -128..127 and
	    	// highLevel in -32768..32767.
	    	PPMidlet.highLevel = inStream.readShort();
	    }
	    catch( Exception e )
	    {
	    	// Closes the store before reporting failure.
	    	closeAfterFailure();
	    	return false;
	    }

	    // all reading was processed correctly
	    try
	    {
	    	// Reading is complete before this close; a failed close still reports false even
	    	// though the values were loaded.
	    	recordStore.closeRecordStore();
	    }
	    catch( RecordStoreException re )
	    {
	    	// after failure to close high scores record store
	    	return false;
	    }

	    // return success
	    return true;
	}

	/**
	 * Writes two records into a newly created store: record 1 holds the 100 board cells and
	 * record 2 holds the position and state values. loadGameState depends on these record ids and
	 * this field order.
	 */
	public static boolean saveGameState()
	{
	    try
	    {
	    	// Deleting first leaves a fresh store, so the two records added below get ids 1 and 2,
	    	// the ids loadGameState reads.
	    	RecordStore.deleteRecordStore( "ppingame" );
	    }
	    catch( RecordStoreException re )
	    {
	    	// ignore this, it may not exist in the first place!
	    }

	    try
	    {
	    	// A failure here is not reported at once; the method carries on with recordStore as it
	    	// was, and the first write then ends in the catch.
	    	recordStore = RecordStore.openRecordStore( "ppingame", true );
	    }
	    catch( RecordStoreException re )
	    {
	    	// problem
	    }

	    // PPMidlet.level.cells must have at least 100 entries, or the write throws and false is
	    // returned before any record is added.
	    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	    // The first stream holds only the board, so record 1 contains nothing but the cells.
	    DataOutputStream outStream = new DataOutputStream( byteStream );

	    try
	    {
	    	// first record: the 100 cells of the playing field
	    	for( recordIndex = 0; recordIndex < 100; recordIndex++ )
	    		outStream.writeByte( PPMidlet.level.cells[recordIndex] );

	    	// writeByte keeps the low 8 bits of each cell, so record 1 is exactly 100 bytes.
	    	byte byteBuffer[] = byteStream.toByteArray();
	    	recordStore.addRecord( byteBuffer, 0, byteBuffer.length );
	    }
	    catch( Exception e )
	    {
	    	// Returns before record 2 is written, so a failure here leaves no game-state record.
	    	closeAfterFailure();
	    	return false;
	    }

	    // second record: positions and state values
	    ByteArrayOutputStream byteStream2 = new ByteArrayOutputStream();
	    // A separate stream keeps record 2 free of the board bytes already written.
	    DataOutputStream outStream2 = new DataOutputStream( byteStream2 );

	    try
	    {
	    	// Record 2 holds five ints and then four shorts: 5 × 4 + 4 × 2 = 28 bytes.
	    	outStream2.writeInt( Viewport.offsetX );
	    	outStream2.writeInt( Viewport.offsetY );
	    	outStream2.writeInt( PPMidlet.level.state  );
	    	outStream2.writeInt( PPMidlet.level.x );
	    	outStream2.writeInt( PPMidlet.level.y );
	    	outStream2.writeShort( Viewport.direction );
	    	outStream2.writeShort( PPMidlet.currentLevel );
	    	// writeShort keeps the low 16 bits and readShort sign-extends, so a score of 40000
	    	// would be read back as 40000 - 65536 = -25536.
	    	outStream2.writeShort( PPMidlet.score );
	    	outStream2.writeShort( PPMidlet.instance.livesLeft );

	    	byte byteBuffer2[] = byteStream2.toByteArray();
	    	// If this second add fails, the store keeps only record 1. loadGameState would then
	    	// read the board cells and fail on getRecord(2).
	    	recordStore.addRecord( byteBuffer2, 0, byteBuffer2.length );
	    }
	    catch( Exception e )
	    {
	    	closeAfterFailure();
	    	return false;
	    }

	    // all writing done successfully
	    try
	    {
	    	// Both records are already written here; a failed close still makes the method return
	    	// false.
	    	recordStore.closeRecordStore();
	    }
	    catch( RecordStoreException re )
	    {
	    	// after a failed close
	    	return false;
	    }

	    // return success
	    return true;
	}

	/**
	 * Returns false if no saved game exists or either record cannot be read. If the second record
	 * fails, the board cells have already been overwritten.
	 */
	public static boolean loadGameState()
	{
	    // try to open the saved game record store
	    try
	    {
	    	// Opens without creating, so a missing saved game fails here before anything is
	    	// changed.
	    	recordStore = RecordStore.openRecordStore( "ppingame", false );
	    }
	    catch( RecordStoreException re )
	    {
	    	return false;
	    }

	    try
	    {
	    	// read the 100 cells of the playing field
		    byte[] byteBuffer = recordStore.getRecord( 1 );
	    	// Reads exactly 100 bytes; a shorter record makes readByte throw EOFException, which
	    	// ends in the catch.
	    	DataInputStream inStream = new DataInputStream( new ByteArrayInputStream( byteBuffer ) );
    		// level.cells must hold at least 100 entries; cells are overwritten in place as they
    		// are read.
    		for( recordIndex = 0; recordIndex < 100; recordIndex++ )
    			PPMidlet.level.cells[recordIndex] = inStream.readByte();
	    }
	    catch( Exception e )
	    {
	    	closeAfterFailure();
	    	return false;
	    }

	    try
	    {
	    	// read positions and state values
	    	byte[] byteBuffer2 = recordStore.getRecord( 2 );
	    	// A record shorter than 28 bytes throws partway through, leaving the fields read
	    	// before that point already changed.
	    	DataInputStream inStream2 = new DataInputStream( new ByteArrayInputStream( byteBuffer2 ) );
	    	// Fields are read in exactly the order saveGameState wrote them; the four short fields
	    	// come back sign-extended to -32768..32767.
	    	Viewport.offsetX = inStream2.readInt();
	    	Viewport.offsetY = inStream2.readInt();

	    	PPMidlet.level.state  = inStream2.readInt();
	    	PPMidlet.level.x = inStream2.readInt();
	    	PPMidlet.level.y = inStream2.readInt();
	    	Viewport.direction = inStream2.readShort();
	    	PPMidlet.currentLevel = inStream2.readShort();
	    	PPMidlet.score = inStream2.readShort();
	    	PPMidlet.instance.livesLeft = inStream2.readShort();
	    }
	    catch( Exception e )
	    {
	    	// Closes the store before reporting failure.
	    	closeAfterFailure();
	    	return false;
	    }

	    // all reading was processed correctly
	    try
	    {
	    	// All fields are loaded before this close; a failed close still reports false.
	    	recordStore.closeRecordStore();
	    }
	    catch( RecordStoreException re )
	    {
	    	return false;
	    }

	    // return success
	    return true;
	}
}
