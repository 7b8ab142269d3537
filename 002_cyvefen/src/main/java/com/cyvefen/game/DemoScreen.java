/*
 * Shows a full-screen notice: it paints the canvas in the background color and draws four centered
 * text lines as a block in the middle.
 */
package com.cyvefen.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class DemoScreen extends Canvas {
    
    public static final int TEXT_ROWS = 4;
    
    public static final String MSG1 = "Demo Over!";
    public static final String MSG2 = "Download";
    public static final String MSG3 = "full version at";
    public static final String MSG4 = "www.game-downloads.example";
    
    public static final int FONT_FACE = Font.FACE_SYSTEM;
    public static final int FONT_SIZE = Font.SIZE_SMALL;
    public static final int FONT_STYLE = Font.STYLE_PLAIN;
    public static final int FONT_COLOR = 0xFFFFFF;
    public static final int BACKGROUND_COLOR = 0;
    
    private Font m_font;
    
    public DemoScreen() {
        // The font is fetched once here so that paint reuses it.
        m_font = Font.getFont(FONT_FACE, FONT_STYLE, FONT_SIZE);                
    }
    
    protected void paint(Graphics g) {
    	
        int w = getWidth();
        int fontHeight = m_font.getHeight();
        
        // vertically center the block of text rows
        int y = (getHeight() - (fontHeight * TEXT_ROWS)) / 2;
        
        g.setColor(BACKGROUND_COLOR);
        g.fillRect(0, 0, w, getHeight());
        g.setColor(FONT_COLOR);

        // Each row sits one font height below the last, anchored by its top edge at the horizontal
        // center.
        g.drawString(MSG1, w/2, y, Graphics.TOP|Graphics.HCENTER);
        g.drawString(MSG2, w/2, y+fontHeight, Graphics.TOP|Graphics.HCENTER);
        g.drawString(MSG3, w/2, y+2*fontHeight, Graphics.TOP|Graphics.HCENTER);
        g.drawString(MSG4, w/2, y+3*fontHeight, Graphics.TOP|Graphics.HCENTER);
    }

}
