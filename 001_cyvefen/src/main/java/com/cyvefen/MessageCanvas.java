/*
 * Draws the given lines as a vertically and horizontally centred block of black text on a white
 * panel that is panelHeight tall.
 */
package com.cyvefen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessageCanvas extends Canvas {
    private String[] lines;
    private short panelHeight;

    public MessageCanvas(String[] lines) {
        this.lines = lines;
        byte sizeType = ScreenSize.sizeTypeFor(this.getWidth(), this.getHeight());
        this.panelHeight = ScreenSize.heightForSizeType(sizeType);
    }

    public void paint(Graphics graphics) {
        Font font = Font.getDefaultFont();
        graphics.setFont(font);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.getWidth(), this.panelHeight);
        graphics.setColor(0);
        int textHeight = this.lines.length * font.getHeight();
        // Example: 3 lines in a 15-pixel font within a 90-pixel panel start at y = (90 - 45) / 2 =
        // 22.
        int y = (this.panelHeight - textHeight) / 2;

        // y steps one font height per line in the loop update, while i is advanced in the body.
        for (int i = 0; i < this.lines.length; y += font.getHeight()) {
            // Anchor 1|16 is HCENTER|TOP, so each line is centred on the canvas width.
            graphics.drawString(this.lines[i], this.getWidth() / 2, y, 1 | 16);
            ++i;
        }

    }
}
