package com.cyvefen.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The ball.
 * It is held by a piece, thrown, hit, or pitched along a path, and bounces
 * off the edges of the field.
 */
public class Ball extends Sprite {

    //! The distance range the ball was hit into (a row of hitZones)
    private byte hitDistance;
    //! The direction the ball was hit in (a column of hitZones)
    private byte hitDirection;

    //! Intended X coordinate
    private short targetX;
    //! Intended Y coordinate
    private short targetY;

    //! Sub-pixel X remainder, in 1/1024 units
    private short subX;
    //! Sub-pixel Y remainder, in 1/1024 units
    private short subY;

    //! Velocity X
    private short velX;
    //! Velocity Y
    private short velY;

    //! Sub-pixel X velocity, in 1/1024 units
    private short accelX;
    //! Sub-pixel Y velocity, in 1/1024 units
    private short accelY;

    //! If true, the hit is a home run
    private boolean homeRun;
    //! The maximum number of frames the ball travels
    private byte maxFrames;
    //! The current frame count
    private byte frameCount;

    //! The piece holding the ball, or null
    private Piece holder;
    //! The state of the animation
    private byte state;

    //! The tick counter for animation
    private short stepCounter;
    //! The next animation tick where velocity will change
    private short nextStepTick;
    //! The current step along the path for the animation
    private short pathStep;
    //! The path pre-determined for the ball
    private short[][] path;
    //! Path id
    private int pathId;
    //! True once the foul area check has triggered for the current hit
    private boolean nearPlate;
    //! True if the ball bounced off an edge since it was last thrown
    private boolean bounced;

    /**
     * Color for ball
     */
    public int color = 0;

    //! The possible states wherein the ball can be
    public static final byte HELD		    = 1; //!< Not thrown yet, locked on a piece of the bay
    public static final byte BATTED	= 2; //!< When hit by the batter
    public static final byte THROWN	= 3; //!< When thrown by a fielder
    public static final byte PITCHED		    = 4; //!< A pitched ball following a path
    /**
     * A throw enters this state when it runs out of frames. Every update in this state asks the
     * game to choose the active fielder.
     */
    public static final byte STOPPED	    = 5; //!< Throw finished

    public boolean isBounced(){return bounced;}

    /**
     * Construct the ball
     * @param col Initial column
     * @param row Initial row
     */
    public Ball(byte col, byte row) {
        super(col, row);
        this.homeRun = false;
        this.holder = null;

        subX = 0;
        subY = 0;
        velX = velY = 0;
        accelX = accelY = 0;
    }

    /**
     * Attach the ball to the piece, or remove attachment if null.
     * @param p The piece to attach to
     */
    public void attachTo(Piece p) {
        // Attaching resets the flight. HELD hides the ball in draw and makes update follow the
        // holder. With null, the ball stays where it is and follows nothing.
        state = HELD;
        holder = p;
        homeRun = false;

        velX = velY = 0;
        accelX = accelY = 0;
        if (p != null) {
            targetX = posX = p.getX();
            targetY = posY = p.getY();
        }
        subX = subY = 0;

        this.bounced = false;
    }

    public short getTargetX() {
        return targetX;
    }

    public short getTargetY() {
        return targetY;
    }

    /**
     * Get the piece holding the ball.
     * @return The piece, or null
     */
    public Piece getHolder() {
        return holder;
    }

    /**
     * Get state
     * @return State
     */
    public byte getState() {
        return state;
    }

    /**
     * Get frame count (time of ball in fly)
     * @return Frame count
     */
    public byte getFrameCount() {
        return frameCount;
    }

    /**
     * Get maximum frame count (time of ball in fly)
     * @return Maximum frame count
     */
    public byte getMaxFrames() {
        return maxFrames;
    }

    /**
     * Update position
     */
    public void update() {

        switch(state) {

            // Bay-locked = simply follow
            case HELD:
                if (holder != null) {
                    posX = holder.getX();
                    posY = holder.getY();
                    subX = subY = 0;
                }
                break;

            // Batter throw, or fielder throw
            case BATTED:
            case THROWN:
                // Position is fixed point: whole pixels in posX/posY plus a remainder in 1/1024
                // units. velX/velY add whole pixels each frame, and accelX/accelY add the
                // fraction.
                posX += velX;
                posY += velY;
                subX += accelX;
                subY += accelY;

                // Carry whole pixels out of the remainder. Java's % keeps the sign of the
                // dividend, so a remainder of -1500 moves one pixel left and leaves -476.
                if (subX >= 1024 || subX <= -1024) {
                    posX  += subX/1024;
                    subX  %= 1024;
                }
                if (subY >= 1024 || subY <= -1024) {
                    posY  += subY/1024;
                    subY  %= 1024;
                }

                // The bounds are fieldLeft (left), fieldRight (right), fieldTop (top) and
                // fieldBottom (bottom), tested against the ball's extent around its centre. On
                // contact the ball is clamped back inside. Both whole and fractional velocity are
                // mirrored so the fraction keeps pointing the same way.
                if (posX - (this.width >> 1) < GameConstants.fieldLeft) {
                    posX = (short) ((this.width >> 1) + GameConstants.fieldLeft);
                    velX = (short) -velX;
                    accelX = (short) -accelX;
                    bounced = true;
                } else if (posX - (this.width >> 1) + this.width - 1 >
                        GameConstants.fieldRight) {
                    posX = (short)(GameConstants.fieldRight
                            - this.width + (this.width >> 1));
                    velX = (short) -velX;
                    accelX = (short) -accelX;
                    bounced = true;
                }
                if (posY - (this.height >> 1) < GameConstants.fieldTop) {

                    //Home run
                    if(state == BATTED && homeRun) {
                        // A home run crossing the top bound does not bounce. The run begins
                        // and the ball is detached; as HELD with no holder, it is neither drawn
                        // nor moved.
                        GameConstants.game.startHomeRun();
                        state = HELD;
                        holder = null;
                    } else {
                        posY = (short) ((this.height >> 1) +
                                GameConstants.fieldTop);
                        velY = (short) -velY;
                        accelY = (short) -accelY;
                        bounced = true;
                    }
                } else if (posY - (this.height >> 1) + this.height - 1 >
                        GameConstants.fieldBottom) {
                    posY = (short)(GameConstants.fieldBottom
                            - this.height + (this.height >> 1));
                    velY = (short) -velY;
                    accelY = (short) -accelY;
                    bounced = true;
                }
                // Check whether a hit ball went into the foul area.
                if(state == BATTED && !nearPlate) {
                    // Foul detection fires at most once per hit: checkFoul sets nearPlate when it
                    // triggers, and only launch clears it.
                    if(posY > 56 || posY > 56) {
                        checkFoul();
                    }
                }

                // Once the frame budget set by throwTo or launch runs out, the ball stops dead
                // wherever it is, unless a home run has just detached it.
                this.frameCount ++;
                if(this.frameCount >= this.maxFrames && state != HELD) {
                    accelX = accelY = velX = velY = 0;
                    if(state == THROWN && holder == null) {
                        GameConstants.game.chooseActiveFielder();
                    }
                    state = STOPPED;
                }
                break;

            // Ball moving along a pitch path
            case PITCHED:

                // Path rows are {velX, velY, ticks}, and nextStepTick is the absolute tick at
                // which the next row takes effect. A row with ticks of 0 or less leaves that tick
                // in the past, so its velocity holds for the rest of the pitch; -1 in the first
                // row disables stepping entirely. Example: a first row {1, 2, 5} moves the ball by
                // (1,2) on ticks 1 to 4, and the second row applies from tick 5.
                stepCounter ++;

                if(nextStepTick != -1 && nextStepTick == stepCounter) {
                    if(pathStep+1 < path.length) {
                        pathStep ++;
                        velX = path[pathStep][0];
                        velY = path[pathStep][1];
                        if(path[pathStep][2] > 0) {
                            nextStepTick += path[pathStep][2];
                        }
                    }
                }

                posX += velX;
                posY += velY;
                break;

            case STOPPED:
                GameConstants.game.chooseActiveFielder();

            default:
                break;
        }
    }

    /**
     * Draw the ball
     * @param g The graphics object
     */
    public void draw(Graphics g) {

        if(state == HELD) {
            return;
        }

        // A ball at rest flips between black and white each frame. Since color starts at 0, the
        // first stationary frame draws white.
        if(this.velX == 0 && this.velY == 0) {
            // Blink while stationary
            color ^= 0xFFFFFF;
            g.setColor(color);
        } else {
            g.setColor(0);
        }

        g.fillArc(posX, posY, width, height, 0, 360);
    }

    //! Checks if ball landed in foul area.
    public void checkFoul()
    {
        // The lines run from (55,80) on the right and (54,80) on the left, rising 24 pixels for
        // every 47 outward. The check fires when the ball is below its line. At posX 102, posY 60
        // the limit is 47*24/47 = 24, and 80-60 = 20 is under it.
        if(posX >= 55) {
            int diff1 = ((int)posX)-55;
            int diff2 = 80 - posY;
            if(diff2 < (diff1*24)/47) {
                nearPlate = true;
                GameConstants.game.foulBall();
            }
        } else {
            int diff1 = ((int)posX)-54;
            int diff2 = 80 - posY;
            // Dividing by -47 mirrors the slope, so the left line rises as posX decreases. Integer
            // division truncates toward zero.
            if(diff2 < (diff1*24)/-47) {
                nearPlate = true;
                GameConstants.game.foulBall();
            }
        }
    }

    public short getVelX() {
        return velX;
    }

    public short getVelY() {
        return velY;
    }

    public int getPathId() {
        return pathId;
    }

    /**
     * Get hit distance
     * @return Hit distance
     */
    public byte getHitDistance() {
        return hitDistance;
    }

    /**
     * Get hit direction
     * @return Hit direction
     */
    public byte getHitDirection() {
        return hitDirection;
    }

    public void setPath( int pathId )
    {
        this.pathId = pathId;
        state = PITCHED;
        holder = null;
        pathStep = 0;
        stepCounter = 0;
        lookUpPath();

        // The first row sets the starting velocity and the tick of the first change.
        this.nextStepTick = path[this.pathStep][2];
        this.velX = path[this.pathStep][0];
        this.velY = path[this.pathStep][1];
    }

    //! Sets path from pathId; load uses it too, as path itself is not saved
    private void lookUpPath()
    {
        // The path id is the kind of pitch thrown
        switch(pathId)
        {
            // The nine cases cover every kind Pitcher.update chooses: 9, 17, 18, 20 and 33 for
            // strikes, and 10, 12, 34 and 36 otherwise.
            case 17:
                path = GameConstants.PATH_FAST_STRAIGHT;
                break;
            case 18:
                path = GameConstants.PATH_MEDIUM_STRAIGHT;
                break;
            case 9:
                path = GameConstants.PATH_FAST_LEFT;
                break;
            case 10:
                path = GameConstants.PATH_MEDIUM_LEFT;
                break;
            case 34:
                path = GameConstants.PATH_MEDIUM_RIGHT;
                break;
            case 33:
                path = GameConstants.PATH_FAST_RIGHT;
                break;
            case 36:
                path = GameConstants.PATH_SLOW_RIGHT;
                break;
            case 12:
                path = GameConstants.PATH_SLOW_LEFT;
                break;
            case 20:
                path = GameConstants.PATH_SLOW_STRAIGHT;
                break;
            default:
                path = null;
        }
    }

    //! Throw the ball to a certain fielder
    public void throwTo(Piece p) {
        // Aim at the receiving piece's slot, not its current position.
        targetX = p.getSlotX();
        targetY = p.getSlotY();

        this.velX = (short) (targetX - this.posX);
        this.velY = (short) (targetY - this.posY);
        accelY = accelX = 0;
        this.maxFrames = 1;

        // Halve the per-frame velocity and double the frame count until the squared speed fits the
        // limit. Each odd bit dropped is kept as 512/1024 of a pixel in accel, after earlier
        // fractions are halved. Example: velX 7 against limit 16 gives velX 3, accelX 512 and
        // maxFrames 2, which is 3.5 pixels per frame for a total of 7.
        while(this.velX*this.velX + this.velY*this.velY >
                GameConfig.maxBallThrowMagnitude) {
          this.maxFrames <<= 1;
          accelX=(short) ((accelX/2) + (this.velX%2)*512);
          accelY=(short) ((accelY/2) + (this.velY%2)*512);
          this.velX /= 2;
          this.velY /= 2;
        }
        // Ten extra frames let the ball continue past the slot before it stops.
        this.maxFrames += 10;
        this.frameCount = 0;
        this.state = THROWN;
        this.holder = null;

        // Kind 9 is the Pitcher, so a throw to the pitcher also picks the batter runner.
        if (p.getKind() == 9){
            GameConstants.game.pickBatterRunner();
        }

        bounced = false;
    }

    //! Launch the ball from the batter towards a target point with the given
    //  maximum magnitude
    public void launch(
            boolean homeRun, int p,int q, int maxThrowMagnitude, byte distance,
            byte direction)
    {
        nearPlate = false;
        hitDistance = distance;
        hitDirection = direction;

        this.homeRun = homeRun;
        targetX = (short)p;
        targetY = (short)q;

        this.velX = (short) (targetX - this.posX);
        this.velY = (short) (targetY - this.posY);
        accelY = accelX = 0;
        this.maxFrames = 1;
        this.frameCount = 0;

        // Same halving as throwTo but with a caller-supplied limit and no extra frames, so a
        // batted ball stops as it reaches the target point.
        while(this.velX*this.velX + this.velY*this.velY > maxThrowMagnitude) {
           this.maxFrames <<= 1;
           accelX=(short) ((accelX/2) + (this.velX%2)*512);
           accelY=(short) ((accelY/2) + (this.velY%2)*512);
           this.velX /= 2;
           this.velY /= 2;
        }
        state = BATTED;
        holder = null;

        bounced = false;
    }

    /**
     * Field order here must match load exactly. The holder is stored as its kind byte, or -1 for
     * none, and load resolves it back through the game.
     */
    public void save(DataOutputStream out)
            throws IOException
    {
        super.save(out);
        out.writeByte(this.hitDistance);
        out.writeByte(this.hitDirection);
        out.writeShort(this.targetX);
        out.writeShort(this.targetY);
        out.writeShort(this.subX);
        out.writeShort(this.subY);
        out.writeShort(this.velX);
        out.writeShort(this.velY);
        out.writeShort(this.accelX);
        out.writeShort(this.accelY);
        out.writeBoolean(this.homeRun);
        out.writeByte(this.maxFrames);
        out.writeByte(this.frameCount);
        out.writeByte(this.state);
        out.writeShort(this.stepCounter);
        out.writeShort(this.nextStepTick);
        out.writeShort(this.pathStep);
        out.writeInt(this.pathId);
        out.writeBoolean(this.nearPlate);
        out.writeBoolean(this.bounced);
        if(this.holder == null)
        {
            out.writeByte((byte)-1);
        }
        else
        {
            out.writeByte(this.holder.getKind());
        }
    }

    public void load(DataInputStream in)
            throws IOException
    {
        super.load(in);
        this.hitDistance = in.readByte();
        this.hitDirection = in.readByte();
        this.targetX = in.readShort();
        this.targetY = in.readShort();
        this.subX = in.readShort();
        this.subY = in.readShort();
        this.velX = in.readShort();
        this.velY = in.readShort();
        this.accelX = in.readShort();
        this.accelY = in.readShort();
        this.homeRun = in.readBoolean();
        this.maxFrames = in.readByte();
        this.frameCount = in.readByte();
        this.state = in.readByte();
        this.stepCounter = in.readShort();
        this.nextStepTick = in.readShort();
        this.pathStep = in.readShort();
        this.pathId = in.readInt();
        lookUpPath();
        this.nearPlate = in.readBoolean();
        this.bounced = in.readBoolean();
        this.holder = GameConstants.game.getFielderById(in.readByte());
    }
}
