/*
 * Base type for game objects that keep a center position and a box size, plus static code that
 * draws player poses from a shared sprite sheet. Subclasses supply update and draw. The base adds
 * box overlap tests against another sprite or a fixed point, and writes or reads its five state
 * fields in one fixed order. loadImages must run before drawStance, since both sheets are null
 * until then; it also reports progress to GameCanvas.controller once the first sheet loads. The
 * box spans width and height around posX and posY and starts width >> 1 left of the center.
 */
package com.cyvefen.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite {
    /**
     * Center of the box, not its corner: collidesWith and hitsZone place the left edge at posX -
     * (width >> 1) and the top at posY - (height >> 1).
     */
    protected short posX;
    protected short posY;
    protected byte width;
    protected byte height;
    /**
     * Starts at -1 and is carried through save and load along with the position and size.
     */
    protected short frameIndex = -1;
    
    public static final int hitOffset = 20;
    
    /**
     * Sheets that drawStance clips from. runImageAlt is the same image as runImage unless a wide
     * load of the second sheet succeeds.
     */
    private static Image runImage;
    private static Image runImageAlt;
    
    /**
     * Each row is {x, y, x, y, width, height}: two source positions in the sheet, one per facing,
     * then the clip size. drawStance takes columns 0 and 1 when its flag is true and columns 2 and
     * 3 otherwise, and always takes columns 4 and 5 for the size. Rows 0 to 2, 3 to 5 and 6 to 8
     * build stances 3, 4 and 5.
     */
    private static final short[][] batterFrames = {
        {0, 0, 6, 9, 3, 2},
        {0, 2, 12, 2, 4, 6},
        {3, 0, 9, 9, 7, 2},
        {0, 8, 16, 8, 2, 3},
        {4, 2, 16, 2, 4, 6},
        {10, 0, 17, 0, 7, 2},
        {4, 8, 18, 9, 2, 2},
        {8, 2, 20, 2, 4, 7},
        {2, 8, 24, 8, 2, 3}
    };
    
    /**
     * Same layout as batterFrames; rows 0 to 2, 3 to 5 and 6 to 8 build stances 6, 7 and 8.
     */
    private static final short[][] swingFrames = {
        {24, 0, 36, 0, 3, 2},
        {24, 2, 36, 2, 4, 6},
        {27, 0, 39, 0, 7, 2},
        {26, 8, 38, 8, 2, 3},
        {28, 2, 40, 2, 4, 6},
        {28, 9, 40, 9, 7, 2},
        {34, 0, 46, 0, 2, 2},
        {32, 2, 44, 2, 4, 7},
        {36, 8, 48, 8, 2, 3}
    };
    
    /**
     * Same layout; stance 1 uses rows 0 and 1, and stance 2 uses rows 0 and 2.
     */
    private static final short[][] runnerFrames = {
        {48, 0, 54, 0, 1, 4},
        {49, 0, 55, 0, 5, 5},
        {50, 5, 55, 5, 5, 5}
    };
    
    private static final byte kindSingle = 1;
    private static final byte kindDouble = 2;
    private static final byte kindTriple = 3;
    private static final byte kindQuad = 4;
    private static final byte kindFive = 5;
    private static final byte kindSix = 6;
    private static final byte kindSeven = 7;
    private static final byte kindEight = 8;
    
    /**
     * The eight kind codes split into three public groups: 1 and 2, 3 to 5, and 6 to 8.
     */
    public static final byte[] singleKinds = {kindSingle, kindDouble};
    public static final byte[] tripleKinds = {kindTriple, kindQuad, kindFive};
    public static final byte[] otherKinds = {kindSix, kindSeven, kindEight};
    
    /**
     * drawStance picks the row by its flag (row 0 when true) and the column by
     * GameCanvas.screenWide (column 0 when wide).
     */
    private static final int[][] stanceColors = {
        {0x0000ff, 0},
        {0xff0000, 0x545454}
    };

    /**
     * Only the size is set; the position stays at (0, 0) until a subclass or load assigns it.
     */
    public Sprite(byte w, byte h) {
        this.width = w;
        this.height = h;
    }
    
    /**
     * If the first sheet fails, the outer catch prints the trace, skips the gauge update and
     * leaves both fields unchanged. A failure on the second sheet alone falls back to sharing the
     * first, so drawStance still has an image for outfielders.
     */
    public static void loadImages(boolean wide) {
        try {
            runImage = Image.createImage("/animRun.png");
            try {
                if (wide) {
                    runImageAlt = Image.createImage("/animRun2.png");
                } else {
                    runImageAlt = runImage;
                }
            } catch (Exception ex) {
                runImageAlt = runImage;
            }
            GameCanvas.controller.updateGauge(3);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Draws stances 1 to 8 from two or three clipped pieces of the run sheet plus optional lines.
     * Any other stance draws nothing but still leaves the new color set on g. The color column
     * follows GameCanvas.screenWide while the sheet follows outfielder, so the two can disagree.
     */
    public static void drawStance(Graphics g, byte stance, int cx, int cy, boolean flag, boolean outfielder) {
        int colorIdx = GameCanvas.screenWide ? 0 : 1;
        int directionIdx = flag ? 0 : 1;
        
        // The caller's clip is saved because each piece narrows it. Restoring it after the pieces
        // lets the lines and any later drawing use the full area.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        
        int imageLoadIdx = flag ? 0 : 2;
        int animIdx = flag ? 1 : 3;
        
        g.setColor(stanceColors[directionIdx][colorIdx]);
        
        Image img = outfielder ? runImageAlt : runImage;
        
        // Each part is drawn by clipping to its size and offsetting the sheet by its source position
        switch (stance) {
            case 1:
                g.setClip(cx - 3, cy - 2, runnerFrames[0][4], runnerFrames[0][5]);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT. Shifting the sheet by the source
                // position puts that source pixel on the clip's top-left corner. With flag true,
                // row 0 draws sheet pixel (48, 0) at (cx - 3, cy - 2), and only a 1 by 4 area
                // shows.
                g.drawImage(img, cx - 3 - runnerFrames[0][imageLoadIdx], cy - 2 - runnerFrames[0][animIdx], 20);
                g.setClip(cx - 2, cy - 3, runnerFrames[1][4], runnerFrames[1][5]);
                g.drawImage(img, cx - 2 - runnerFrames[1][imageLoadIdx], cy - 3 - runnerFrames[1][animIdx], 20);
                // Restored before the lines so they are not cut to the last piece's clip.
                g.setClip(clipX, clipY, clipW, clipH);
                g.drawLine(cx - 1, cy - 5, cx, cy - 5);
                g.drawLine(cx, cy + 2, cx, cy + 4);
                break;
                
            case 2:
                g.setClip(cx + 2, cy - 2, runnerFrames[0][4], runnerFrames[0][5]);
                g.drawImage(img, cx + 2 - runnerFrames[0][imageLoadIdx], cy - 2 - runnerFrames[0][animIdx], 20);
                g.setClip(cx - 3, cy - 3, runnerFrames[2][4], runnerFrames[2][5]);
                g.drawImage(img, cx - 3 - runnerFrames[2][imageLoadIdx], cy - 3 - runnerFrames[2][animIdx], 20);
                g.setClip(clipX, clipY, clipW, clipH);
                g.drawLine(cx - 1, cy - 5, cx, cy - 5);
                g.drawLine(cx - 1, cy + 2, cx - 1, cy + 4);
                break;
                
            case 3:
                // With flag false, the first piece reads from sheet position (6, 9) instead of (0,
                // 0), giving the other facing within the same clip box.
                g.setClip(cx + 1, cy - 3, batterFrames[0][4], batterFrames[0][5]);
                g.drawImage(img, cx + 1 - batterFrames[0][imageLoadIdx], cy - 3 - batterFrames[0][animIdx], 20);
                g.setClip(cx - 3, cy - 5, batterFrames[1][4], batterFrames[1][5]);
                g.drawImage(img, cx - 3 - batterFrames[1][imageLoadIdx], cy - 5 - batterFrames[1][animIdx], 20);
                g.setClip(cx - 4, cy + 1, batterFrames[2][4], batterFrames[2][5]);
                g.drawImage(img, cx - 4 - batterFrames[2][imageLoadIdx], cy + 1 - batterFrames[2][animIdx], 20);
                g.setClip(clipX, clipY, clipW, clipH);
                g.drawLine(cx + 3, cy + 3, cx + 3, cy + 3);
                break;
                
            case 4:
                g.setClip(cx + 1, cy - 3, batterFrames[3][4], batterFrames[3][5]);
                g.drawImage(img, cx + 1 - batterFrames[3][imageLoadIdx], cy - 3 - batterFrames[3][animIdx], 20);
                g.setClip(cx - 3, cy - 5, batterFrames[4][4], batterFrames[4][5]);
                g.drawImage(img, cx - 3 - batterFrames[4][imageLoadIdx], cy - 5 - batterFrames[4][animIdx], 20);
                g.setClip(cx - 3, cy + 1, batterFrames[5][4], batterFrames[5][5]);
                g.drawImage(img, cx - 3 - batterFrames[5][imageLoadIdx], cy + 1 - batterFrames[5][animIdx], 20);
                g.setClip(clipX, clipY, clipW, clipH);
                g.drawLine(cx - 4, cy + 3, cx - 4, cy + 3);
                break;
                
            case 5:
                g.setClip(cx + 2, cy + 1, batterFrames[6][4], batterFrames[6][5]);
                g.drawImage(img, cx + 2 - batterFrames[6][imageLoadIdx], cy + 1 - batterFrames[6][animIdx], 20);
                g.setClip(cx - 2, cy - 5, batterFrames[7][4], batterFrames[7][5]);
                g.drawImage(img, cx - 2 - batterFrames[7][imageLoadIdx], cy - 5 - batterFrames[7][animIdx], 20);
                g.setClip(cx - 3, cy + 2, batterFrames[8][4], batterFrames[8][5]);
                g.drawImage(img, cx - 3 - batterFrames[8][imageLoadIdx], cy + 2 - batterFrames[8][animIdx], 20);
                g.setClip(clipX, clipY, clipW, clipH);
                // Stances 5 and 8 add no line, only the three pieces.
                break;
                
            case 6:
                g.setClip(cx - 3, cy - 3, swingFrames[0][4], swingFrames[0][5]);
                g.drawImage(img, cx - 3 - swingFrames[0][imageLoadIdx], cy - 3 - swingFrames[0][animIdx], 20);
                g.setClip(cx - 1, cy - 5, swingFrames[1][4], swingFrames[1][5]);
                g.drawImage(img, cx - 1 - swingFrames[1][imageLoadIdx], cy - 5 - swingFrames[1][animIdx], 20);
                g.setClip(cx - 3, cy + 1, swingFrames[2][4], swingFrames[2][5]);
                g.drawImage(img, cx - 3 - swingFrames[2][imageLoadIdx], cy + 1 - swingFrames[2][animIdx], 20);
                g.setClip(clipX, clipY, clipW, clipH);
                g.drawLine(cx - 4, cy + 3, cx - 4, cy + 3);
                break;
                
            case 7:
                g.setClip(cx - 3, cy - 3, swingFrames[3][4], swingFrames[3][5]);
                g.drawImage(img, cx - 3 - swingFrames[3][imageLoadIdx], cy - 3 - swingFrames[3][animIdx], 20);
                g.setClip(cx - 1, cy - 5, swingFrames[4][4], swingFrames[4][5]);
                g.drawImage(img, cx - 1 - swingFrames[4][imageLoadIdx], cy - 5 - swingFrames[4][animIdx], 20);
                g.setClip(cx - 4, cy + 1, swingFrames[5][4], swingFrames[5][5]);
                g.drawImage(img, cx - 4 - swingFrames[5][imageLoadIdx], cy + 1 - swingFrames[5][animIdx], 20);
                g.setClip(clipX, clipY, clipW, clipH);
                g.drawLine(cx + 3, cy + 3, cx + 3, cy + 3);
                break;
                
            case 8:
                g.setClip(cx - 4, cy + 1, swingFrames[6][4], swingFrames[6][5]);
                g.drawImage(img, cx - 4 - swingFrames[6][imageLoadIdx], cy + 1 - swingFrames[6][animIdx], 20);
                g.setClip(cx - 2, cy - 5, swingFrames[7][4], swingFrames[7][5]);
                g.drawImage(img, cx - 2 - swingFrames[7][imageLoadIdx], cy - 5 - swingFrames[7][animIdx], 20);
                g.setClip(cx + 1, cy + 2, swingFrames[8][4], swingFrames[8][5]);
                g.drawImage(img, cx + 1 - swingFrames[8][imageLoadIdx], cy + 2 - swingFrames[8][animIdx], 20);
                g.setClip(clipX, clipY, clipW, clipH);
                break;
        }
    }
    
    public abstract void update();
    public abstract void draw(Graphics g);
    
    public short getX() {
        return this.posX;
    }
    
    public short getY() {
        return this.posY;
    }
    
    public byte getWidth() {
        return this.width;
    }
    
    public byte getHeight() {
        return this.height;
    }
    
    /**
     * Boxes overlap when neither lies wholly left of, right of, above or below the other, with
     * edges inclusive. Example: this at x 10 with width 4 covers 8..11, and other at x 13 with
     * width 3 covers 12..14. Then leftB 12 > rightA 11 and the result is false. Moving other to x
     * 12 makes it cover 11..13, and the x test passes.
     */
    public boolean collidesWith(Sprite other) {
        int leftA = this.posX - (this.width >> 1);
        int rightA = leftA + this.width - 1;
        int leftB = other.getX() - (other.getWidth() >> 1);
        if (leftA > leftB + other.getWidth() - 1) {
            return false;
        }
        if (leftB > rightA) {
            return false;
        }
        int topA = this.posY - (this.height >> 1);
        int bottomA = topA + this.height - 1;
        int topB = other.getY() - (other.getHeight() >> 1);
        if (topA > topB + other.getHeight() - 1) {
            return false;
        }
        return topB <= bottomA;
    }
    
    /**
     * Tests the box against a 4x4 square around one of four fixed points. Zone 1 at (54,35) covers
     * x 52..55 and y 33..36. Any zone other than 0 to 2 uses (54,80), the same point getBaseX
     * and getBaseY give for base 3, though those return 0 for unknown bases.
     */
    public boolean hitsZone(byte zone) {
        // The box comes from this sprite, but the zone is a fixed 4 by 4 square that does not
        // depend on any other sprite's size.
        int left = this.posX - (this.width >> 1);
        int right = left + this.width - 1;
        int top = this.posY - (this.height >> 1);
        int bottom = top + this.height - 1;
        
        int zx, zy;
        switch (zone) {
            case 0: zx = 98; zy = 56; break;
            case 1: zx = 54; zy = 35; break;
            case 2: zx = 11; zy = 56; break;
            default: zx = 54; zy = 80; break;
        }
        
        int zLeft = zx - 2;
        int zRight = zLeft + 4 - 1;
        int zTop = zy - 2;
        int zBottom = zTop + 4 - 1;
        
        // Same inclusive overlap test as collidesWith, so a box that only touches the square's
        // edge still counts as a hit.
        if (left > zRight || zLeft > right) return false;
        if (top > zBottom || zTop > bottom) return false;
        return true;
    }
    
    /**
     * Writes 8 bytes: two shorts, two bytes, then one short. load reads the same fields in the
     * same order, so the two must change together or each would misread what the other handles.
     */
    public void save(DataOutputStream out) throws IOException {
        out.writeShort(this.posX);
        out.writeShort(this.posY);
        out.writeByte(this.width);
        out.writeByte(this.height);
        out.writeShort(this.frameIndex);
    }
    
    /**
     * readByte sign-extends, matching the signed byte fields, so any value that save wrote comes
     * back unchanged.
     */
    public void load(DataInputStream in) throws IOException {
        this.posX = in.readShort();
        this.posY = in.readShort();
        this.width = in.readByte();
        this.height = in.readByte();
        this.frameIndex = in.readShort();
    }
}
