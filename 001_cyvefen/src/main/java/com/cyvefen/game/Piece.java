/*
 * Moves, draws and saves one fielding figure on a small fixed field, driven by a numeric state: 2
 * walks to a base and becomes 3 (not drawn), 1 and 6 walk to home or a slot and become 4, and 5
 * throws the ball to a partner. setTarget turns a destination into a per-frame whole-pixel step
 * plus a step in 1/1024 pixels, and update moves pos by both each frame until the target is
 * reached. The static leader and interceptor, shared by every instance, pick which left-side piece
 * chases the ball, while a selected right-side piece is steered by direction. save and load must
 * write and read the same fields in the same order.
 */
package com.cyvefen.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.cyvefen.ScreenSize;

public class Piece extends Sprite {

    /**
     * Picks the image set, the base corner (94,80 or 16,80) and control: left-side pieces in state
     * 4 chase the ball themselves, right-side selected pieces follow direction.
     */
    protected boolean onRightSide;
    /**
     * Home position set once by the constructor from kind; rest, resetPosition and returnHome all
     * walk back here.
     */
    protected short homeX;
    protected short homeY;

    /**
     * Whole pixels added to pos each frame; zero on both axes, with zero sub-steps, means stopped.
     */
    protected short stepX;
    protected short stepY;
    /**
     * Extra step in 1/1024 pixels per frame, gathered in subX/subY until a whole pixel is ready.
     */
    protected short subStepX;
    protected short subStepY;
    /**
     * Carried fraction in 1/1024 pixels, kept between -1023 and 1023 by update.
     */
    protected short subX;
    protected short subY;
    /**
     * Destination that update snaps to when pos would pass it.
     */
    protected short targetX;
    protected short targetY;

    /**
     * 1 and 6 walk to a point then become 4, 2 walks to base then becomes 3, 3 is not drawn, 4 is
     * on the field, 5 throws on the next update.
     */
    protected byte state;
    /**
     * Values 1 to 9 set home position, slot, marker cell and whether outfielder images are used.
     */
    protected byte kind;

    /**
     * Set by block; the leader does not chase until the ball's flight progress reaches the
     * configured percentage.
     */
    protected boolean blocked;
    /**
     * Only saved and loaded here.
     */
    protected boolean extraFlag;

    /**
     * Receiver chosen by passTo; state 5 throws to it.
     */
    protected Piece partner;

    /**
     * For right-side pieces this draws the arrow; in state 4 it also turns off snapping to the
     * target.
     */
    public boolean selected = false;
    /**
     * 0 stands still, 1 up, 2 down, 3 left, 4 right, at 3 pixels per frame.
     */
    public byte direction;

    private byte cooldown;              //frames left until the chase target is refreshed
    /**
     * With 5, a chasing piece retargets every sixth frame: one refresh frame, then five frames
     * counting 5 down to 0.
     */
    private static byte cooldownFrames = 5;

    /**
     * Shared by all pieces; the interceptor chases when set, otherwise the leader does.
     */
    public static Piece leader;
    public static Piece interceptor;

    /**
     * Kinds 1 to 9 fix the home point; any other kind leaves homeX and homeY at 0.
     */
    public Piece(byte kind) {

        super((byte) 6, (byte) 8);
        this.kind = kind;
        switch (kind) {
            case 1:
                homeX = 14;
                homeY = 23;
                break;
            case 2:
                homeX = 55;
                homeY = 14;
                break;
            case 3:
                homeX = 94;
                homeY = 23;
                break;
            case 4:
                homeX = 42;
                homeY = 32;
                break;
            case 5:
                homeX = 97;
                homeY = 47;
                break;
            case 6:
                homeX = 67;
                homeY = 32;
                break;
            case 7:
                homeX = 15;
                homeY = 47;
                break;
            case 8:
                homeX = 58;
                homeY = 85;
                break;
            case 9:
                homeX = 55;
                homeY = 50;
                break;
        }
        direction = 0;
    }

    public byte getKind() {
        return kind;
    }

    public byte getState() {
        return state;
    }

    public short getTargetX() {
        return targetX;
    }

    public short getTargetY() {
        return targetY;
    }

    /**
     * Called once per frame: states 1, 2, 4 and 6 move and animate, state 5 throws, and all other
     * states do nothing.
     */
    public void update() {

        switch (state) {
            case 1:
            case 2:
            case 4:
            case 6: {

                // Only the interceptor, or the leader when there is no interceptor, retargets the
                // ball here, and only on a cooldown refresh frame.
                if (state == 4 && !onRightSide) {
                    if (interceptor != null) {
                        if (interceptor == this) {
                            if (cooldown <= 0) {
                                cooldown = cooldownFrames;
                                // posY is the centre, so posY - height/2 is the top edge; after
                                // the handback interceptor is null, so the leader chases from its
                                // next refresh.
                                if (GameConstants.ball.getY() < posY - (height >> 1)) { //if it's above you then the interception is cancelled
                                    interceptor.resetPosition();
                                    interceptor.selected = false;
                                    interceptor = null;
                                    leader.selected = true;
                                } else {
                                    setTarget(GameConstants.ball.getX(),GameConstants.ball.getY());
                                }
                            } else {
                                cooldown--;
                            }
                        }
                    } else if (leader == this) {
                        if (cooldown <= 0) {
                            cooldown = cooldownFrames;
                            // Progress is a percentage of the ball's flight: frameCount 12 of
                            // maxFrames 40 gives 30, which unblocks when the configured value is
                            // 30 or less.
                            if (blocked &&  GameConstants.ball.getFrameCount()*100/ GameConstants.ball.getMaxFrames() >= GameConfig.dpWaitToFieldHitBallValue) {
                                blocked = false;
                            }
                            if (!blocked) {
                                setTarget(GameConstants.ball.getX(),GameConstants.ball.getY());
                            }
                        } else {
                            cooldown--;
                        }
                    }
                } else if (state == 4 && onRightSide && selected) {
                    // A value outside 0 to 4 keeps the previous step; sub-steps are cleared so the
                    // piece moves in whole pixels.
                    switch (direction){
                        case 0:
                            stepX = 0;
                            stepY = 0;
                            break;
                        case 1:
                            stepX = 0;
                            stepY = (byte)-3;
                            break;
                        case 2:
                            stepX = 0;
                            stepY = 3;
                            break;
                        case 3:
                            stepX = (byte)-3;
                            stepY = 0;
                            break;
                        case 4:
                            stepX = 3;
                            stepY = 0;
                            break;
                    }
                    subStepX = 0;
                    subStepY = 0;
                }

                // A stopped piece changes state: 2 becomes 3 and 1 or 6 become 4. In state 4 it
                // walks home unless it is selected or the ball's holder.
                if ((stepX == 0 && stepY == 0 && subStepX == 0 && subStepY == 0)) {
                    if (state == 4) {
                        // A left-side piece that stops away from home while neither selected nor
                        // holding the ball starts walking home, staying in state 4.
                        if (!isAtHome() && !selected && GameConstants.ball.getHolder() != this) {
                            resetPosition();
                        }
                    } else if (state == 2) {
                        state = 3;
                    } else {
                        state = 4;
                    }
                    // Leaves the switch, so a piece that has just stopped neither moves nor
                    // advances its animation this frame.
                    break;
                }

                // Previous position, used below to see whether this frame crossed the target.
                short dpx = posX, dpy = posY;
                posX += stepX;
                posY += stepY;
                subX += subStepX;
                subY += subStepY;

                // Example: subX 896 plus 448 gives 1344, so posX gains 1 and subX keeps 320; -1792
                // gives posX -1 and subX -768, since Java division and remainder keep the sign.
                if (subX >= 1024 ||
                        subX <= -1024) {
                    posX += subX / 1024;
                    subX = (short) (subX % 1024);
                }
                if (subY >= 1024 ||
                        subY <= -1024) {
                    posY += subY / 1024;
                    subY = (short) (subY % 1024);
                }

                // A selected piece in state 4 keeps its step past the target until steered or
                // retargeted; any other piece that crosses the target is put on it and its
                // fraction dropped.
                if (!(state == 4 && selected)) {
                    if (dpx < targetX && posX > targetX
                            || dpx > targetX && posX < targetX) {
                        posX = targetX;
                        subX = 0;
                    }
                    if (dpy < targetY && posY > targetY
                            || dpy > targetY && posY < targetY) {
                        posY = targetY;
                        subY = 0;
                    }
                    // Each axis stops on its own, so the other can finish; once both are zero the
                    // stopped branch runs on the next update.
                    if (posX == targetX) {
                        stepX = 0;
                        subStepX = 0;
                    }
                    if (posY == targetY) {
                        stepY = 0;
                        subStepY = 0;
                    }
                }

                // Keep the sprite box, centred on pos, inside fieldLeft..fieldRight horizontally
                // and fieldTop..fieldBottom vertically. Walks to home or base are not bounded.
                if (state != 2 && state != 1) {
                    // Left edge is posX - width/2; when it is left of fieldLeft, posX is moved so
                    // the left edge equals fieldLeft.
                    if (posX - (width >> 1) < GameConstants.fieldLeft) {
                        posX = (short) ((width >> 1) + GameConstants.fieldLeft);
                    } else if (posX - (width >> 1) + width - 1 > GameConstants.fieldRight) {
                        posX = (short) (GameConstants.fieldRight - width + (width >> 1));
                    }

                    if (posY - (height >> 1) < GameConstants.fieldTop) {
                        posY = (short) ((height >> 1) + GameConstants.fieldTop);
                    } else if (posY - (height >> 1) + height - 1 > GameConstants.fieldBottom) {
                        posY = (short) (GameConstants.fieldBottom - height + (height >> 1));
                    }
                }

                // Advances only while moving, so the animation cell in draw changes only when the
                // piece travels.
                frameIndex++;
            }
            break;
            case 5: {
                // Lasts one update: the ball goes to the partner set by passTo, then the piece is
                // back in state 4.
                GameConstants.ball.throwTo(partner);
                state = 4;
                if (!onRightSide) {
                    resetPosition();
                }
            }
            break;
        }
    }

    /**
     * Kinds 1, 2 and 3 use the outfielder images; every other kind uses the defender images.
     */
    private boolean isOutfielder() {
        return (kind == 1 ||
                kind == 2 ||
                kind == 3);
    }

    /**
     * Draws nothing in state 3, a still image in state 5 or when stopped, and an animation cell
     * otherwise, then the arrow over a selected right-side piece.
     */
    public void draw(Graphics g) {

        Image im = null;
        byte ar[] = null;
        switch (state) {
            case 3:
                break;
            case 5:
                if (onRightSide) {
                    im = isOutfielder() ? GameConstants.homeOutfielderImage : GameConstants.homeDefenderImage;
                }else {
                    im = isOutfielder() ? GameConstants.visitorOutfielderImage : GameConstants.visitorDefenderImage;
                }
                g.drawImage(im, posX, posY, Graphics.VCENTER | Graphics.HCENTER);

                break;
            default:
                // Any rightward step picks tripleKinds, a purely vertical step picks singleKinds,
                // any leftward step picks otherKinds, and no step leaves ar null.
                if(stepX >= 0 && subStepX >= 0){
                    if(stepX > 0 || subStepX > 0){
                        ar = tripleKinds;
                    }else if(stepY!=0 || subStepY!=0){
                        ar = singleKinds;
                    }
                }else{
                    ar = otherKinds;
                }

                if (ar == null) {
                    if (onRightSide) {
                        im = isOutfielder() ? GameConstants.homeOutfielderImage : GameConstants.homeDefenderImage;
                    } else {
                        im = isOutfielder() ? GameConstants.visitorOutfielderImage : GameConstants.visitorDefenderImage;
                    }
                    g.drawImage(im, posX, posY, Graphics.VCENTER | Graphics.HCENTER);
                    break;
                }

                // Here im serves only to size the selection arrow; drawStance is given side and
                // role itself.
                im = isOutfielder() ? GameConstants.homeOutfielderImage : GameConstants.homeDefenderImage;
                // Keeps the modulo index at zero or above, since Java's % returns a negative
                // result for a negative frameIndex.
                if (frameIndex < 0) {
                    frameIndex = 0;
                }
                drawStance(g, ar[frameIndex % ar.length], posX, posY, onRightSide, isOutfielder());
                break;
        }

        // State 3 leaves im null, so a piece at base never shows the arrow.
        if(selected && onRightSide && im!=null){
            g.drawImage(GameConstants.selectionArrowImage, posX, posY-(im.getHeight()>>1), Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public short getHomeX() {
        return homeX;
    }

    public short getHomeY() {
        return homeY;
    }

    /**
     * Requires state 4, so a piece in state 1 passing its home point does not count.
     */
    public boolean isAtHome() {
        return (state == 4 &&
                posX == homeX && posY == homeY);
    }

    /**
     * Fixed destinations for kinds 5 to 9 where passTo sends the receiver; other kinds go to their
     * home point.
     */
    public short getSlotX() {
        switch (kind) {
            case 5:
                return 98;
            case 6:
                return 54;
            case 7:
                return 11;
            case 8:
                return 54;
            case 9:
                return 55;
        }
        return homeX;
    }
    public short getSlotY() {
        switch (kind) {
            case 5:
                return 56;
            case 6:
                return 35;
            case 7:
                return 56;
            case 8:
                return 80;
            case 9:
                return 50;
        }
        return homeY;
    }    
    
    public boolean isOnRightSide() {
        return onRightSide;
    }

    /**
     * Puts the piece on its side's base in state 3, not moving and not selected; leader and
     * interceptor are left unchanged.
     */
    public void reset(boolean rhs) {
        this.onRightSide = rhs;
        state = 3;
        blocked = false;
        selected = false;
        if (onRightSide) {
            posX = 94;
            targetX = 94;
            posY = 80;
            targetY = 80;
        } else {
            posX = 16;
            targetX = 16;
            posY = 80;
            targetY = 80;
        }
        stepY = 0;
        stepX = 0;
        subY = 0;
        subX = 0;
        subStepY = 0;
        subStepX = 0;
        direction = 0;
    }

    /**
     * reset receives the already flipped value, so the piece lands on the new side's base.
     */
    public void toggleSide() {
        onRightSide = !onRightSide;
        reset(onRightSide);
    }

    /**
     * state is set to 2 before setTarget, so the walk uses the default speed limit of 9; kind 8 is
     * placed on the base at once in state 3.
     */
    public void moveToBase() {
        state = 2;
        frameIndex = 0;

        if (onRightSide) {
            setTarget((short) 94, (short) 80);
        } else {
            setTarget((short) 16, (short) 80);
        }

        if (kind == 8) {
            state = 3;
            stepY = 0;
            stepX = 0;
            subStepY = 0;
            subStepX = 0;
            posX = targetX;
            posY = targetY;
        }
    }

    /**
     * As with moveToBase, state 1 is set before setTarget to keep the default speed; kind 8 is
     * placed at home at once in state 4.
     */
    public void rest() {
        state = 1;
        frameIndex = 0;
        setTarget(homeX, homeY);

        if (kind == 8) {
            state = 4;
            stepY = 0;
            stepX = 0;
            subStepY = 0;
            subStepX = 0;
            posX = targetX;
            posY = targetY;
        }
    }

    /**
     * Only the ball's current holder can throw, never to itself, and not while hidden or walking
     * (states 1, 2, 3, 9). moveTo only moves the partner if it is in state 4.
     */
    public boolean passTo(Piece p) {
        if (this == p) {
            return false;
        }

        if (this != GameConstants.ball.getHolder()) {
            return false;
        }

        if (state == 3
                || state == 1
                || state == 2
                || state == 9) {
            return false;
        }

        // The throw happens on this piece's next update; selection moves to p even when p was not
        // in state 4 and so did not move.
        state = 5;
        frameIndex = 0;
        partner = p;
        p.moveTo(p.getSlotX(), p.getSlotY());
        selected = false;
        p.selected = true;
        return true;
    }

    /**
     * Example: from (16,80) to (55,50) at limit 9 gives step (39,-30); four halvings leave step
     * (2,-1) with sub-steps (448,-896), that is 2.4375 and -1.875 pixels per frame, the full move
     * divided by 16.
     */
    public void setTarget(short x, short y) {
        targetX = x;
        targetY = y;
        stepX = (short) (x - posX);
        stepY = (short) (y - posY);
        subStepY = 0;
        subStepX = 0;
        subY = 0;
        subX = 0;

        // The limit is on the squared whole step, so 9 allows up to 3 pixels; left-side pieces not
        // in state 1 or 2 use the difficulty value instead, and a difficulty outside 1 to 3 keeps
        // 9.
        int sp = 9;
        if (state != 1
                && state != 2 &&
                !onRightSide) {
            switch (GameConstants.game.getDifficulty()) {
                case 1:
                    sp = GameConfig.dpAiMoveMagnitudeEasy;
                    break;
                case 2:
                    sp = GameConfig.dpAiMoveMagnitudeNormal;
                    break;
                case 3:
                    sp = GameConfig.dpAiMoveMagnitudeHard;
                    break;
            }
            // A move along one axis gets half the limit, and the limit never drops below 1, which
            // keeps the loop below ending.
            if (stepX == 0 || stepY == 0) {
                sp /= 2;
            }
            if (sp < 1) {
                sp = 1;
            }
        }

        // halve the whole step until its squared length fits the speed, carrying the remainder into the 1/1024 sub-steps
        while ((stepX * stepX + stepY * stepY) > sp) {
            // The odd bit lost by halving the whole step becomes 512/1024 of a pixel, added after
            // halving the fraction already carried, so step plus sub-step stays half of what it
            // was.
            subStepX = (short) ((subStepX / 2) + ((stepX % 2)) * 512);
            subStepY = (short) ((subStepY / 2) + ((stepY % 2)) * 512);
            stepX /= 2;
            stepY /= 2;
        }

        // State 11 becomes 4 once a target is set.
        if (state == 11) {
            state = 4;
        }
    }

    /**
     * Keeps the current state, unlike returnHome, which only acts in state 4 and then switches to
     * 6.
     */
    public void resetPosition() {
        setTarget(homeX, homeY);
    }

    public void returnHome() {
        moveTo(homeX, homeY);
    }

    /**
     * Ignored unless in state 4; state 4 is still set during setTarget, so left-side pieces use
     * the difficulty speed, and state 6 turns back to 4 on arrival.
     */
    public void moveTo(short x, short y) {
        if (state != 4) {
            return;
        }

        setTarget(x, y);
        state = 6;
    }

    public boolean isMoving() {
        return (stepX != 0 || stepY != 0
                || subStepX != 0 || subStepY != 0);
    }

    /**
     * Makes the leader wait; update clears the flag once the ball's flight progress reaches the
     * configured percentage.
     */
    public void block() {
        blocked = true;
    }

    /**
     * Stopping the leader or the interceptor clears both shared roles; the target becomes the
     * current position so no snapping follows.
     */
    public void clearMotion() {
        if (this == leader || this == interceptor) {
            leader = null;
            interceptor = null;
        }
        stepX = 0;
        stepY = 0;
        subStepY = 0;
        subStepX = 0;
        targetX = posX;
        targetY = posY;
        blocked = false;
        if(!onRightSide){
            selected = false;
        }
    }

    /**
     * Marks the piece selected, which in state 4 stops it from snapping to its target, so it keeps
     * running along its step toward the ball.
     */
    public void pursue() {
        selected = true;
        short tx = GameConstants.ball.getX();
        short ty = GameConstants.ball.getY();

        // Retarget only when the ball position changed or the piece stopped, since setTarget
        // clears the carried fraction.
        if (targetX != tx ||
                targetY != ty ||
                !isMoving()) {
            setTarget(GameConstants.ball.getX(),
                    GameConstants.ball.getY());
        }
    }

    /**
     * Sprite's fields are written first; the partner is stored by kind, or -1 when there is none,
     * and kind and home are not written since the constructor sets them.
     */
    public void save(DataOutputStream dos) throws IOException {
        super.save(dos);

        dos.writeBoolean(onRightSide);
        dos.writeBoolean(extraFlag);

        dos.writeShort(stepX);
        dos.writeShort(stepY);
        dos.writeShort(subStepX);
        dos.writeShort(subStepY);
        dos.writeShort(subX);
        dos.writeShort(subY);
        dos.writeShort(targetX);
        dos.writeShort(targetY);

        dos.writeByte(state);
        dos.writeBoolean(blocked);
        dos.writeBoolean(selected);
        dos.writeByte(direction);
        dos.writeByte(cooldown);

        if (partner == null) {
            dos.writeByte(-1);
        } else {
            dos.writeByte(partner.getKind());
        }
    }

    /**
     * Reads in exactly the order save writes; the partner is looked up again by kind through the
     * game.
     */
    public void load(DataInputStream dis) throws IOException {
        super.load(dis);

        onRightSide = dis.readBoolean();
        extraFlag = dis.readBoolean();

        stepX = dis.readShort();
        stepY = dis.readShort();
        subStepX = dis.readShort();
        subStepY = dis.readShort();
        subX = dis.readShort();
        subY = dis.readShort();
        targetX = dis.readShort();
        targetY = dis.readShort();

        state = dis.readByte();
        blocked = dis.readBoolean();
        selected = dis.readBoolean();
        direction = dis.readByte();
        cooldown = dis.readByte();

        partner = GameConstants.game.getFielderById(dis.readByte());
    }

    protected void drawMarker(Graphics g) {
        // Default places the 5-pixel-high glyph above the piece's top, 2 pixels left of its
        // centre.
        int side = 1;
        int x = posX - 2;
        int y = (posY - 4 - 5 - 2);

        // side picks a 4-px-wide cell of selectionNumbersImage. Drawing the image shifted left by side*4
        // through a 4x5 clip shows only that cell. Kind 8 draws no marker.
        if (kind == 1) {
            side = 1;
            if (GameCanvas.screenCode == ScreenSize.SIZE_MEDIUM) {
                x -= 6;
                y = (posY - 4);
            }
        } else if (kind == 2) {
            side = 2;
            if (GameCanvas.screenCode == ScreenSize.SIZE_MEDIUM) {
                y = (posY + 4 + 2);
            }
        } else if (kind == 3) {
            side = 3;
            if (GameCanvas.screenCode == ScreenSize.SIZE_MEDIUM) {
                x += 6;
                y = (posY - 4);
            }
        } else if (kind == 4) {
            side = 4;
        } else if (kind == 5) {
            side = 9;
        } else if (kind == 6) {
            side = 5;
        } else if (kind == 7) {
            side = 7;
        } else if (kind == 9) {
            side = 8;
        } else {
            return;
        }

        // Folds the values into cells 1 to 8: kind 7's 7 becomes 6, kind 9's 8 becomes 7 and kind
        // 5's 9 becomes 8.
        if (side > 5) {
            side--;
        }

        // The caller's clip is saved so it can be restored after the 4x5 clip window below.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        int off = side * 4;

        g.setClip(
                x,
                y,
                4,
                5);

        g.drawImage(GameConstants.selectionNumbersImage,
                x - off,
                y,
                Graphics.TOP | Graphics.LEFT);

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Prints position with fraction, target, and step with sub-step to standard output.
     */
    public void printDebug() {
        System.out.println("pos: " + posX + "," + posY + "," + subX + "," + subY);
        System.out.println("target: " + targetX + "," + targetY);
        System.out.println("dx,dy,rDX,rDY: " + stepX + "," + stepY + "," + subStepX + "," + subStepY);
    }
}
