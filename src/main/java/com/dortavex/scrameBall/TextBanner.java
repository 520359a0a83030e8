/*
 * Holds a box and a string set through its setters. On paint it wraps the string greedily at
 * spaces, measuring with the Graphics object's current font, and draws one line per font height
 * from the top of the box.
 */
package com.dortavex.scrameBall;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box of text, wrapped at spaces to the box's width in the current font and drawn from the top
 * of the box in the current colour.
 */
public final class TextBanner {

    private int x;
    private int y;
    private int width;
    private int height;
    private String text = "";

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * A word wider than the box gets a line of its own and is cut by the clip, which is left set
     * to the box.
     */
    public void paint(Graphics g) {
        Font font = g.getFont();
        g.setClip(x, y, width, height);
        // start is the first character of the current line, end is the last space known to fit (or
        // start when none fits yet), and next is the space after end, or the text's end.
        int start = 0;
        int end = 0;
        int lineY = y;
        while (start < text.length()) {
            int next = text.indexOf(' ', end + 1);
            if (next < 0) {
                next = text.length();
            }
            // Example with "ab cd ef" in a box five characters wide: end moves to 2 and then to 5,
            // and next = 8 is too wide, so "ab cd" is drawn and start becomes 6. The end > start
            // test keeps a lone long word on its own line.
            if (end > start && font.substringWidth(text, start, next - start) > width) {
                g.drawString(text.substring(start, end), x, lineY, Graphics.TOP | Graphics.LEFT);
                lineY += font.getHeight();
                start = end + 1;
                end = start;
            } else if (next == text.length()) {
                // The rest of the text is drawn as the last line, either because it fits or
                // because it is a single word.
                g.drawString(text.substring(start), x, lineY, Graphics.TOP | Graphics.LEFT);
                start = next;
            } else {
                end = next;
            }
        }
    }
}
