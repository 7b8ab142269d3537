package com.cyvefen.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that shows a four-line message centered on a black screen.
 */
public class MenuCanvas extends Canvas
{

    /**
     * Font face to use for menu items.
     */
    private static final int FONT_FACE = Font.FACE_PROPORTIONAL;
    /**
     * Size of font for menu items.
     */
    private static final int FONT_SIZE = Font.SIZE_SMALL;

    /**
     * Font style to use for menu items.
     */
    private static final int FONT_STYLE = Font.STYLE_PLAIN;

    /**
     * Color to use for text in menu items.
     */
    private static final int TEXT_COLOR = 0xFFFFFF;

    /**
     * Background color to use for menu items.
     */
    private static final int BACKGROUND_COLOR = 0x000000;

    /**
     * The font to use to draw the menu items.
     */
    private Font font;



    /**
     * Creates and initializes the menu.
     */
    public MenuCanvas() {
       // The font is looked up once and reused on every paint.
       font = Font.getFont(FONT_FACE, FONT_STYLE, FONT_SIZE);
    }

    protected void paint(Graphics g)
    {
        int width = getWidth();
        int height = font.getHeight();
        int linesInMessage = 4;
        // Centre the four-line block vertically. With a 320-pixel canvas and a 15-pixel font, (320
        // - 60) / 2 puts the first line at 130.
        int msgY = (getHeight()-(height*linesInMessage))/2;

        // Set coloring, paint background, configure graphics for use
        g.setColor(BACKGROUND_COLOR);
        // Fill the whole canvas before drawing text, so no earlier content shows through.
        g.fillRect(0, 0, width, getHeight());
        g.setColor(TEXT_COLOR);
        g.drawString(GameText.demoOverText, width/2, msgY,
                    Graphics.TOP|Graphics.HCENTER);
        msgY += height;
        g.drawString(GameText.downloadText, width/2, msgY,
                    Graphics.TOP|Graphics.HCENTER);
        msgY += height;
        g.drawString(GameText.fullVersionText, width/2, msgY,
                    Graphics.TOP|Graphics.HCENTER);
        msgY += height;
        g.drawString(GameText.websiteUrl, width/2, msgY,
                    Graphics.TOP|Graphics.HCENTER);
    }
}
