/*
 * Shows one image centred on a solid background colour, built either from an Image or from a
 * resource path, with panelHeight worked out from the screen size through ScreenSize.
 */
package com.cyvefen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageCanvas extends Canvas {
    private Image image;
    private short panelHeight;
    private int backgroundColor;

    public ImageCanvas(Image image, int backgroundColor) {
        this.image = image;
        this.backgroundColor = backgroundColor;
        byte sizeType = ScreenSize.sizeTypeFor(this.getWidth(), this.getHeight());
        this.panelHeight = ScreenSize.heightForSizeType(sizeType);
    }

    /**
     * If the resource cannot be loaded, the exception is swallowed and image stays null.
     */
    public ImageCanvas(String imagePath, int backgroundColor) {
        try {
            this.image = Image.createImage(imagePath);
        } catch (Exception e) {
        }

        this.backgroundColor = backgroundColor;
        byte sizeType = ScreenSize.sizeTypeFor(this.getWidth(), this.getHeight());
        this.panelHeight = ScreenSize.heightForSizeType(sizeType);
    }

    public void paint(Graphics graphics) {
        graphics.setColor(this.backgroundColor);
        // The fill uses a fixed height of 500 pixels rather than getHeight(), so it covers any
        // canvas up to that height.
        graphics.fillRect(0, 0, this.getWidth(), 500);
        // Anchor 3 is HCENTER|VCENTER, so the image's centre lands on the canvas centre.
        graphics.drawImage(this.image, this.getWidth() / 2, this.getHeight() / 2, 3);
    }
}
