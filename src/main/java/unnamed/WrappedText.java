package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * holds a string and its rendering properties
 */
public final class WrappedText {
    String text = null; // the actual text
    int color = -1; // the text colour
    Font font = null; // the font that must be used to render this text
    /**
     * Flag bits as used here: 1 underline, 2 strikethrough, 4 and 8 alignment, 0x10 centred, 0x20
     * wrapped, 0x40 masked with '*'. The default of 3 sets underline and strikethrough.
     */
    byte flags = 3;
    private int start = -1, end = -1; // set by fitLength()
    private boolean forward = true; // direction of the animation
    boolean leftToRight = MainCanvas.config.ltrLayout;

    /** Creates a new instance of WrappedText */
    WrappedText(String text) {
        this.text = text;
        font = MainCanvas.config.fontSmall;
    }

    /** creates a copy */
    final WrappedText copy() {
        WrappedText aux = new WrappedText(text);
        aux.color = color;
        aux.flags = flags;
        aux.font = font;
        aux.leftToRight = leftToRight;
        return aux;
    }

    /**
     * fit the text in the logic line and returns true if scrolling is required.  if the scroll flag is true
     * the visible part of the text is moved by one character for the next paint
     *
     * @param x x position
     * @param y y position
     * @param width the maximum width allocated (normally item's width)
     * @param height the maximum height allocated (normally item's height)
     * @param scroll true if the text must be scrolled cuase it doesn't fit in width
     * @return true if only a part of the text is shown
     */
    final boolean paint(int x, int y, int width, int height, Graphics g, boolean scroll) {
        // Wrapped text never scrolls and always returns false; with a null Graphics nothing is
        // computed.
        if ((flags & 0x20) > 0) { // text is wrapped, multiple lines are needed
            if (g != null) {
                Vector lines = wrap(width);
                int hOffset = xOffset(x, width);
                int textHeight = font.getHeight();
                // Lines are centred vertically. For example, a height of 40 with 2 lines of 12 px
                // starts drawing at y + 8.
                int vOffset = y + ((height - (lines.size() * textHeight)) / 2);
                for (int i = 0; i < lines.size(); i++) {
                    String line = (String)lines.elementAt(i);
                    if ((flags & 0x40) > 0) {line = mask(line);}
                    CityLocation.drawText(g, hOffset, vOffset, font, line, color, (flags & 0x10) > 0, leftToRight);
                    vOffset += textHeight;
                }
            }
            return false;
        }
        String text = this.text;
        int textLength = text.length();
        // The visible window is computed on the first paint and again after reset().
        if(start==-1) {
            start = 0;
            end = fitLength(text, width, font);
        }
        // the width of the whole text
        int textWidth = textWidth();
        boolean continued;
        // With bit 8 the text is right-aligned. For example, a width of 100 and a text width of 60
        // start the text at x + 40.
        if ((flags & 8) > 0)
            continued = paintSegment(x + width - textWidth,y,textWidth,height,g,text);
        else
            if ((flags & 4) > 0)
                continued = paintSegment(x,y,textWidth,height,g,text);
            else
                // no alignment: ignore computed width
                continued = paintSegment(x,y,width,height,g,text);
        // The window moves one character per paint and bounces at the ends; the paint that
        // reverses the direction does not move it.
        if (scroll && (textWidth() > width) && (g != null)) {
            boolean startFromScratch = false;
            if (forward) {
                if(end==textLength) {
                    forward = false;
                    startFromScratch = true;
                }
            } else {
                if(start==0) {
                    forward = true;
                    startFromScratch = true;
                }
            }
            if(startFromScratch==false) {
                if (forward)
                    ++start;
                else
                    --start;
                // end is recomputed from the new start, so the window always fits the width.
                end = start + fitLength(text.substring(start), width, font);
            }
        }
        return continued;
    }

    /**
     * paints the visible part of the text
     *
     * @param x x position
     * @param y y position
     * @param width the maximum width allocated (normally item's width)
     * @param height the maximum height allocated (normally item's height)
     * @return true if only a part of the text is shown
     */
    private boolean paintSegment(int x,int y,int width,int height,Graphics g,String text) {
        int hOffset = xOffset(x, width);
        if(start<0) start = 0;
        // True when the window does not cover the whole text; this is computed even with a null
        // Graphics, so callers can test for overflow without drawing.
        boolean continued = start != 0 || end != text.length();
        if (g == null)
            return continued;

        text = text.substring(start, end);
        Font f = font;
        int textHeight = f.getHeight();
        int vOffset = y + ((height - textHeight) / 2);
        if ((flags & 0x40) > 0) {text = mask(text);}
        CityLocation.drawText(g, hOffset, vOffset, f, text, color, (flags & 0x10) > 0, leftToRight);

        return continued;
    }

    /** returns the x position passed to the text drawing call */
    private int xOffset(int x, int min_width) {
        // With bit 0x10 the anchor is the centre plus config.centeredTextXOffset. Otherwise it is
        // x when leftToRight is set, and the right edge when it is not.
        if ((flags & 0x10) > 0)
            return x + (min_width / 2) + MainCanvas.config.centeredTextXOffset;
        if (leftToRight)
            return x;
        return x + min_width;
    }

    /**
     * splits the text into lines that fit the given width; the result is cached per width
     * @return a set of lines without the newline
     */
    final Vector wrap(int lineLength) {
        // The cache is keyed on width only; reset() and setText() clear it, but changes to font or
        // flags do not.
        if (wrapWidth != lineLength) {
            String string = text.trim();
            Vector vector = new Vector();
            lines = new Vector();
            wrapWidth = lineLength;

            // split into lines based on user defined new lines
            // if there is a 0x0a \n (hex), split there
            int nextN = string.indexOf('\n');
            if (nextN < 0) nextN = string.length();

            // if there is "\n", split there
            int nextSlashN = string.indexOf("\\n");
            if (nextSlashN < 0) nextSlashN = string.length();

            int nextBreak = Math.min(nextN, nextSlashN);
            while (true) {
                // Both a real newline and the two-character sequence backslash-n split lines; an
                // empty segment still yields one empty line.
                vector.addElement(string.substring(0, nextBreak));
                if (nextBreak == string.length()) break;

                // skip the break: one char for a newline, two for the escaped "\n"
                string = string.substring(nextBreak+(string.charAt(nextBreak) == '\n'?1:2));

                nextN = string.indexOf('\n');
                if (nextN < 0) nextN = string.length();

                nextSlashN = string.indexOf("\\n");
                if (nextSlashN < 0) nextSlashN = string.length();

                nextBreak = Math.min(nextN, nextSlashN);
            }

            for(int i = 0; i < vector.size(); i++)
                wrapWords((String) vector.elementAt(i), lineLength, lines, font);
        }
        return lines;
    }

    private Vector lines; // cache of the wrapped text
    private int wrapWidth = -1; // the width used on the last wrap

    /** wrap words only (space delimited string) */
    private static void wrapWords(String word, int lineLength, Vector l, Font font){

        StringBuffer sb = new StringBuffer();

        int spacePos = word.indexOf(' ');
        if (spacePos == -1) spacePos = word.length();
        String subWord = word.substring(0, spacePos);
        boolean endOfWord = false;
        while (spacePos != -1) {
            sb.setLength(0);
            // add all sub-words in a line
            while ((font.stringWidth(sb.toString())+font.stringWidth(subWord)) < lineLength ) {
                sb.append(subWord).append(' ');

                if (spacePos < word.length()) {
                    word = word.substring(spacePos+1);
                    spacePos = word.indexOf(' ');
                    if (spacePos == -1) spacePos = word.length();
                    subWord = word.substring(0, spacePos);
                } else {
                    spacePos = -1;
                }

                if (spacePos == -1) {
                    endOfWord = true;
                    break;
                }
            }

            // add the line to the vector of lines
            if (font.stringWidth(subWord) >= lineLength) {
                String aux = sb.toString().trim();
                if (aux.length()>0) l.addElement(aux);
                sb.setLength(0);
                int length = fitLength(subWord, lineLength, font);
                sb.append(subWord);
                sb.setLength(length);
                subWord = subWord.substring(length);
            }

            l.addElement(sb.toString().trim()); // trim the trailing space
        }

        // The last word is added here unless the inner loop has already appended it.
        if (!endOfWord) l.addElement(subWord);
    }

    /** invalide cached values */
    final void reset() {
        // reset the animation
        start = -1;
        end = -1;
        forward = true;
        lines = null;
        wrapWidth = -1;
    }

    public final String toString() {return text;}

    final void setText(String s) {
        text = s;
        reset();
    }

    final boolean isEmpty() {
        return text==null || text.length()==0;
    }

    final boolean isUnderlined() {
        return (flags & 1) > 0;
    }

    final boolean isStrikethrough() {
        return (flags & 2) > 0;
    }

    final int heightFor(int itemWidth) {
        int f = 1;
        if ((flags & 0x20) > 0) f = wrap(itemWidth).size();
        return f * font.getHeight();
    }

    public final int textWidth() {
        return font.stringWidth(text);
    }

    /** number of leading characters that fit in the given width */
    static int fitLength(String s, int lineLength, Font font) {
        // The estimate is characters per line in proportion to the width, then shortened one
        // character at a time. For example, 30 chars at 300 px with a line of 100 start at 10. The
        // result is 0 if not even one character fits.
        if(s==null || s.length()==0) {
            return 0;
        }
        int lines = 0;
        if((lines = font.stringWidth(s) / lineLength) != 0) {
            lines = s.length() / lines;
        } else {
            lines = s.length(); // the whole string
        }
        for (; lines > 0 && (font.stringWidth(s.substring(0, lines)) > lineLength); lines--) {
        }
        return lines;
    }
    /**
     * The text changes, so the cached window and lines are reset.
     */
    final void deleteCharAt(int location) {
        StringBuffer l = new StringBuffer(text);
        l.deleteCharAt(location);
        text = l.toString();
        reset();
    }
    /**
     * The mask keeps the length, so the window and wrap indices still line up with the text.
     */
    private static String mask(String s) {
        int l=s.length();
        StringBuffer sb=new StringBuffer(l);
        for(int i=0;i<l;i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
