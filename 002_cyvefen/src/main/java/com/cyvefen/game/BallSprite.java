/*
 * Models the ball for each frame: handleSelf counts down the steal timer, slows the velocity by
 * one unit per axis whenever the drag counter passes its limit, and moves the ball only while no
 * player holds it. The kick-style entry points (setBallPassing, setBallInPlay, goalKick) clear
 * possession state through resetBall, set a fresh velocity and then run one handleSelf step at
 * once. writeToStream and readFromStream must keep the same field order so a saved ball can be
 * restored.
 */
package com.cyvefen.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class BallSprite extends Sprite {

	public short m_velX;
	public short m_velY;
	public boolean m_bCanGoOutOfBoundsVertically;
	public PlayerSprite m_pPosesser;
	public byte m_stealCounter;
	public boolean m_bVisible;
	
	private byte m_dragCounter;
	private byte m_notReceivableCounter;
	int m_inplayX;
	int m_inplayY;
	
	private static final byte BALL_SIZE = 3;
	/**
	 * A ball that cannot yet be received gets a fixed order of 200; otherwise the order follows
	 * its y position.
	 */
	public int getZOrder(){
        return (m_notReceivableCounter > 0) ? 200 : (m_y+5);
	}
	
	public void stopBall(){
		m_velX = 0;
		m_velY = 0;
	}
	public void handleSelf(){
		
		if(m_stealCounter > 0){
			m_stealCounter--;
		}
		
		// The post-increment means the reset fires once the old count exceeds BALL_DRAG_CONSTANT,
		// so velocity decays every BALL_DRAG_CONSTANT + 2 frames. Each axis moves one unit toward
		// zero and stops there.
		if(m_dragCounter++ > GlobalsMutable.BALL_DRAG_CONSTANT){
			m_dragCounter = 0;
			
			if(m_velX > 0){
				m_velX--;
			}
			else if(m_velX < 0){
				m_velX++;
			}
			
			if(m_velY > 0){
				m_velY--;
			}
			else if(m_velY < 0){
				m_velY++;
			}
		}
		
		// A held ball keeps its velocity but does not move, and its not-receivable countdown
		// pauses.
		if(m_pPosesser == null){
			m_x += m_velX;
			m_y += m_velY;
			if (m_notReceivableCounter > 0)			
				m_notReceivableCounter--;
		}
	}
	
	public void drawSelf(final Graphics graphics){
		if(m_bVisible){
			graphics.setColor(0);
			graphics.fillRect(m_x,m_y,BALL_SIZE,BALL_SIZE);
		}
	}
	
	/**
	 * Tests whether the ball's 3 by 3 box overlaps the player's box. A goalie's box reaches 3
	 * further left, 1 further right and sits 2 higher than an outfield player's.
	 */
	public boolean isCollision(final PlayerSprite sprite){
		
		if(sprite.m_bGoalie){
			return(sprite.m_x + 6 + 3 > m_x &&
			   sprite.m_y - 2 > m_y &&
			   sprite.m_x - 3 < m_x + BALL_SIZE &&
			   sprite.m_y - 5 < m_y + BALL_SIZE);
		}
		else{
			return(sprite.m_x + 6 + 2 > m_x &&
				sprite.m_y > m_y &&
				sprite.m_x < m_x + BALL_SIZE &&
				sprite.m_y - 5 < m_y + BALL_SIZE);
		}
	}
	
	public boolean isStealable(){
		
		// Assumes a possessor is set, since m_pPosesser is read without a null check.
		if(m_pPosesser.m_bGoalie){
			return false;
		}
		else{
			return (m_stealCounter == 0);
		}
	}
	
	public boolean isReceivable(){
		return m_notReceivableCounter < 1;
	}
	
	public void posessBallPlayer(PlayerSprite pPlayer){
		m_pPosesser = pPlayer;
		// Opens a grace period in which the new holder cannot be robbed.
		m_stealCounter = GlobalsMutable.BALL_CANT_STEAL_DURATION;
	}
	
	public void resetBall(){
		m_pPosesser = null;
		m_stealCounter = 0;
		m_dragCounter = 0;
		m_bCanGoOutOfBoundsVertically = true;
		m_notReceivableCounter = 0;
	}
	
	public void setBallPassing(byte bnHitPower, byte dir){
		// Possession must be cleared before moving, or handleSelf would not advance the ball.
		resetBall();
		setBallSpeed(bnHitPower, dir);
		handleSelf();
	}
	public void setBallSpeed(final byte bnHitPower, final byte dir){
		byte ballSpeed;
		
		// directions 0, 2, 3 and 5 use the diagonal speed table
		switch (dir){
		case GlobalsFinal.GM_DIRECTION_UPPER_LEFT:
		case GlobalsFinal.GM_DIRECTION_LOWER_LEFT:
		case GlobalsFinal.GM_DIRECTION_UPPER_RIGHT:
		case GlobalsFinal.GM_DIRECTION_LOWER_RIGHT:
			ballSpeed = (byte)GlobalsMutable.BALL_ARR_SPEED_DIAGONAL[bnHitPower];
			break;
		default:
			ballSpeed = (byte)GlobalsMutable.BALL_ARR_SPEED_STRAIGHT[bnHitPower];
			break;
		}
		// The velocity list gives a per-axis direction for dir, and the speed table is indexed by
		// bnHitPower, which must be a valid index.
		m_velX = (short) (GlobalsFinal.SPRITE_ARR2_VELOCITY_LIST[dir][0]*ballSpeed);
		m_velY = (short) (GlobalsFinal.SPRITE_ARR2_VELOCITY_LIST[dir][1]*ballSpeed);
	}
	
	private int findRoot(int num){
		int x = Math.abs(num);
		for(int i = 0; i < 20; i++){
			if(i*i >= x){
				return i;
			}
		}
		return 20; //not found
	}
	
	public void setBallInPlay(short bx, short by, boolean bUp){
		m_inplayX = bx;
		m_inplayY = by;
		short dx,dy;
		resetBall();
		m_notReceivableCounter = GlobalsFinal.BALL_NOT_RECEIVABLE_AFTER_THROWIN_FRAMES;
		// The ball is aimed from its current position toward (bx, by).
		dx = (short) (bx - m_x);
		dy = (short) (by - m_y);
		int vel = 4;
		int dist = Math.abs(dx) +Math.abs(dy);
		if(dist==0){dist = 1;} //avoid divide by zero
		
		// Integer division truncates toward zero. For example, dx = 8 and dy = -4 give dist = 12,
		// so velX = 32/12 = 2 and velY = -16/12 = -1.
		m_velX = (short) (vel*dx /dist);
		m_velY = (short) (vel*dy /dist);
		
		// With bUp set, a ball with no vertical motion gets a small vertical push whose sign
		// depends on whether y is above 55. The push is 1 when the horizontal speed exceeds 2, and
		// 3 otherwise.
		if(m_velY == 0 && bUp){
			int relativeVel = (Math.abs(m_velX) > 2)?1:3; 
			m_velY = (m_y > 55?(short)-relativeVel:(short)relativeVel);
		}
		
		handleSelf();
	}
	
	public void setTopThrowInState(){
		m_bCanGoOutOfBoundsVertically = false;
	}
	
	public void goalKick(boolean bGoingRight){
		m_velX = bGoingRight?GlobalsFinal.BALL_GOAL_KICK_SPEED:-GlobalsFinal.BALL_GOAL_KICK_SPEED;
		m_velY = 0;
		
		// resetBall leaves velocity untouched, so the kick speed set above survives.
		resetBall();
		handleSelf();
	}
	
	public void writeToStream(DataOutputStream stream) throws IOException {
		
		stream.writeShort(m_x);
		stream.writeShort(m_y);
		stream.writeByte(m_velX);
		stream.writeByte(m_velY);
		stream.writeBoolean(m_bCanGoOutOfBoundsVertically);
		stream.writeByte(m_pPosesser != null?m_pPosesser.m_arrayID:-1);
		stream.writeByte(m_stealCounter);
		stream.writeByte(m_bVisible?1:0);
	}
	public void readFromStream(final DataInputStream stream) throws IOException{
		m_x = stream.readShort();
		m_y = stream.readShort();
		m_velX = stream.readByte();
		m_velY = stream.readByte();
		m_bCanGoOutOfBoundsVertically = stream.readBoolean();
		byte playerPosesser = stream.readByte();
		// The stored index refers to gGameModel.m_arrPlayers, so the players must be loaded before
		// the ball is read.
		m_pPosesser = playerPosesser==-1?null:GlobalsFinal.gGameModel.m_arrPlayers[playerPosesser];
		if(m_pPosesser != null){
			m_pPosesser.m_bHasBall = true;
		}
		m_stealCounter = stream.readByte();
		m_bVisible = (1==stream.readByte());
	}
	
	
}
