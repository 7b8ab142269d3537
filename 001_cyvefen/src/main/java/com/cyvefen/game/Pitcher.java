package com.cyvefen.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The pitcher.
 * A special kind of piece because it can pitch the ball.
 */
public class Pitcher extends Piece {

    /**
     * Image of animated pitch
     */
    private static Image pitchImage;

    /**
     * Source rectangles of pitch animation frames
     */
    private static final short[][] frameRects = {
        {0, 0, 6, 10},
        {6, 0, 8, 10},
        {14, 0, 7, 10},
        {21, 0, 6, 10},
        {27, 1, 8, 9},
        {35, 2, 5, 8}
    };

    /**
     * Offset of the frames used when not on the right side
     */
    private static final short frameOffset =
            (short) (frameRects[5][0] + frameRects[5][2]);

    //! Kind of pitch thrown
    private int pitchKind;

    //! Flag that indicates whether the Pitcher is waiting to throw a pitch.
    private boolean waitingToPitch;
    //! Stores the time the Pitcher started waiting to throw the pitch
    private long waitStartMillis;

    /**
     * A failed image load is printed and otherwise ignored.
     */
    public static void loadImages(boolean first) {
        try {
            pitchImage = Image.createImage("/animPitch.png");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Construct the pitcher
     */
    public Pitcher () {
        // Kind 9 identifies the pitcher, and Ball.throwTo checks for it.
        super((byte) 9);
    }

    /**
     * Pass the ball to a piece.
     * @param p The piece to pass to
     * @return True if the pass was made
     */
    public boolean passTo(Piece p) {
        // A successful pass or a new target cancels a pending pitch. The wait timer then
        // starts over once the pitcher is back on the mound.
        boolean passed = super.passTo(p);
        if (passed)
            waitingToPitch = false;
        return passed;
    }

    /**
     * Set the target and start moving to.
     * @param x The X coordinate.
     * @param y The Y coordinate.
     */
    public void setTarget(short x, short y) {
        super.setTarget(x, y);
        waitingToPitch = false;
    }

    /**
     * See if at home
     * @return True if at home
     */
    public boolean isAtHome() {
        // State 4 is standing
        return state == 4 &&
                (this.posX == homeX || this.posX == 62) &&
                (this.posY == homeY || this.posY == 52) ;
    }

    public void moveToMound()
    {
       // (55,50) is the mound spot where update starts the pre-pitch wait.
       this.posX = 55;
       this.posY = 50;
    }

    /**
     * Start pitching.
     */
    public void startPitch(int pitchKind) {
        // Only the pitcher holding the ball may pitch. A refused pitch ends the wait,
        // which starts over once the pitcher holds the ball on the mound again.
        if (GameConstants.ball.getHolder() != this) {
            waitingToPitch = false;
            return;
        }
        this.pitchKind = pitchKind;
        // State 9 plays the pitch animation. frameIndex -1 makes the first update or draw show
        // frame 0.
        super.state = 9;
        super.frameIndex = -1;
        waitingToPitch = false;
        GameConstants.game.beginPitch();
    }

    //! Reset the piece.
    public void reset(boolean init) {
        this.waitingToPitch = false;
        super.reset(init);
    }

    /**
     * Update pitching animation
     */
    public void update() {

        switch(this.state) {

            // Standing
            case 4:
                // If on right side, behave as a regular piece.
                if(this.onRightSide) {
                    super.update();
                } else {
                    if(waitingToPitch) {
                        long curTime = System.currentTimeMillis();
                        // Pitcher waits for some time before each pitch
                        int minDelay = GameConfig.pitchWaitDuration;
                        if(curTime - waitStartMillis >= minDelay) {
                            byte strikeProb;
                            // Full count is 3 balls and 2 strikes.
                            if(GameConstants.game.getStrikes() == 2 &&
                                    GameConstants.game.getBalls() == 3) {
                                strikeProb = GameConfig.strikeProbFullCount;
                            } else {
                                strikeProb = GameConfig.strikeProbNormal;
                            }

                            // Based on probability of strike, a pitch will
                            // either be a completely random generated pitch or
                            // a strike.
                            int pitchType;
                            // A draw below strikeProb throws one of the strike kinds. Otherwise it
                            // throws a random bad pitch, built from the 2 or 4 flag combined with
                            // the 8 or 32 flag.
                            if(GameConstants.nextRandom()%100 < strikeProb) {
                                int[] bfcDistribution;
                                byte diff =
                                        GameConstants.game.getDifficulty();
                                // 1 is easy, 2 is normal, the rest is hard
                                if(diff == 1) {
                                    bfcDistribution =
                                            GameConfig.bfcDistributionEasy;
                                } else if(diff == 2)
                                {
                                    bfcDistribution =
                                            GameConfig.bfcDistributionNormal;
                                } else {
                                    bfcDistribution =
                                            GameConfig.bfcDistributionHard;
                                }

                                // Depending on this distribution, we either use
                                // curve ball, fast ball or slow ball; the pitch
                                // kinds are bit flags matching the ball paths.
                                int ballType = GameConstants.nextRandom()%100;
                                // ballType is reused for the parity test, so within a bucket even
                                // and odd draws choose between the two kinds.
                                if(ballType < bfcDistribution[0]) {
                                    if(ballType%2 == 0) {
                                        pitchType = 20;
                                    } else {
                                        pitchType = 18;
                                    }
                                } else if(ballType < bfcDistribution[0]
                                        + bfcDistribution[1]) {
                                    pitchType = 17;
                                } else {
                                    pitchType = 1 |
                                            ((ballType%2 == 0)
                                            ? 8
                                            : 32);
                                }
                            } else {
                                // The four possible results are 10, 34, 12 and 36.
                                pitchType = ((GameConstants.nextRandom()%2 == 0)
                                        ? 4
                                        : 2) |
                                        ((GameConstants.nextRandom()%2 == 0)
                                        ? 8
                                        : 32);
                            }

                            startPitch(pitchType);
                            selected = false;
                        }
                    } else if(!waitingToPitch && !this.isMoving() &&
                            this.posX == 55 && this.posY == 50 &&
                            GameConstants.game.canSwing()){
                        // Waiting starts only once the pitcher stands still on the mound and the
                        // game reports play is ready.
                        waitStartMillis = System.currentTimeMillis();
                        waitingToPitch = true;
                    } else {
                        // Otherwise behave as a regular piece, for example
                        // to walk back to the pitcher mound.
                        super.update();
                    }
                }
                break;

            // Pitching
            case 9:

                this.frameIndex ++;

                // When half-way through the animation, launch the ball
                if(this.frameIndex == 4) {
                    // Frame 4 of 6 releases the ball along the chosen path.
                    GameConstants.ball.setPath(pitchKind);
                } else if(this.frameIndex >= frameRects.length) {

                    // Pitch over, bring back to home position
                    this.state = 4;
                    // Return to (62,52), which isAtHome accepts. moveTo is used for the selected
                    // pitcher on the right side and setTarget otherwise; setTarget also clears
                    // waitingToPitch.
                    if(this.selected && this.onRightSide) {
                        this.moveTo((short) 62, (short) 52);
                    } else {
                        this.setTarget((short) 62, (short) 52);
                    }
                }
                break;

            // The rest of the cases are not of our business, pass the call
            default:
                super.update();
        }
    }

    /**
     * Draw pitching animation
     * @param g Graphics
     */
    public void draw(Graphics g) {

        switch(this.state) {

            // Pitching
            case 9:

                // startPitch sets -1, so a draw before the next update shows frame 0 instead of
                // the plain piece.
                if(this.frameIndex == -1) {
                    this.frameIndex = 0;
                }

                if(this.frameIndex >= 0 && this.frameIndex < frameRects.length) {

                    // Frames are {x, y, width, height} in pitchImage. Facing the other way uses a
                    // second strip starting frameOffset = 35 + 5 = 40 pixels further right, just
                    // past the last frame.
                    int gx = this.onRightSide
                            ? frameRects[this.frameIndex][0]
                            : (frameRects[this.frameIndex][0] + frameOffset);

                    // Save the caller's clip so it can be restored after drawing through a
                    // frame-sized window.
                    int oldGX = g.getClipX();
                    int oldGY = g.getClipY();
                    int oldGW = g.getClipWidth();
                    int oldGH = g.getClipHeight();

                    // The clip is the frame's size centred on the piece, and dx/dy shift the image
                    // so the frame's source rectangle lands inside it. Frame 1 at posX 55 on the
                    // right side clips from x 51 and draws the image at 45, so image x 6 lands at
                    // 51.
                    int dx = this.posX - gx
                            - (frameRects[this.frameIndex][2] >> 1);
                    int dy = this.posY
                            - frameRects[this.frameIndex][1]
                            - (frameRects[this.frameIndex][3] >> 1);

                    g.setClip(this.posX
                            - (frameRects[this.frameIndex][2] >> 1),
                            this.posY
                            - (frameRects[this.frameIndex][3] >> 1),
                            frameRects[this.frameIndex][2],
                            frameRects[this.frameIndex][3]);

                    g.drawImage(pitchImage, dx, dy, Graphics.TOP|Graphics.LEFT);
                    g.setClip(oldGX, oldGY, oldGW, oldGH);
                } else {
                    super.draw(g);
                }
                break;

            default:
                super.draw(g);
        }
    }

    public void save(DataOutputStream out)
            throws IOException
    {
        super.save(out);
        // Only pitchKind is added after the piece data, and load reads it in the same order.
        out.writeInt(this.pitchKind);
    }

    public void load(DataInputStream in)
            throws IOException
    {
        super.load(in);
        this.pitchKind = in.readInt();
        // waitStartMillis is not stored, so a loaded pitcher starts a fresh wait.
        this.waitingToPitch = false;
    }
}
