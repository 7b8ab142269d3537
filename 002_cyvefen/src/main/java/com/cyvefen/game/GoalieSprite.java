package com.cyvefen.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Convenience class for the goalies since their movement is so much simpler
 * and more constricted than a normal player.
 */
class GoalieSprite extends PlayerSprite
{
	private byte m_vertDirection;
	private short m_defaultX;
	private byte m_aiGoalieCounter;
	private short m_aiTargetY;

	GoalieSprite()
	{
		m_bGoalie = true;
		m_directionSetting = GlobalsFinal.GM_DIRECTION_NONE;
	}

	/**
	 * A request lasts one tick: handleSelf clears m_vertDirection after applying it, so input must
	 * call this every frame to keep the goalie moving.
	 */
	public void desireMoveUp()
	{
		m_vertDirection = -1;
	}
	public void desireMoveDown()
	{
		m_vertDirection = 1;
	}
	public void setGoalieDefaultX(short x)
	{
		m_defaultX = x;
	}

	public void handleSelf()
	{
		m_bFacingRight = m_bGoingRight;

		if(m_cantGetPassCounter>0)
			m_cantGetPassCounter--;

		// if we have the ball, pass it
		if(m_bHasBall)
		{
			// Possession is dropped before the ball goes back into play, so a goalie passes on the
			// first update after getting the ball.
			m_bHasBall = false;
			GlobalsFinal.gGameModel.putBallInPlay(this);
			// keep the ball from being stolen right after the goalie's pass
			gBallSprite.m_stealCounter = GlobalsMutable.BALL_CANT_STEAL_DURATION_GOALIE_PASS;
		}

		// if its a human-controlled goalie, then change our y-location
		else if(m_bHomeTeam)
		{
			// The human goalie moves within y 43..66; with no input it returns toward the 53..57
			// band at gGoalieSpeed-1 per tick.
			if(m_vertDirection != 0)
			{
				m_y += m_vertDirection*gGoalieSpeed;
				m_y = (short) Math.max(m_y, 43);
				m_y = (short) Math.min(m_y, 66);
			}
			else // if we have no desired direction, then come back to the center
			{
				if(m_y > 57)
					m_y -= gGoalieSpeed-1;
				else if(m_y < 53)
					m_y += gGoalieSpeed-1;
			}
			m_vertDirection = 0;
		}

		// otherwise its a computer-controlled goalie that follows the ball's y
		else
		{
			// Post-increment: the target is refreshed every gAIGoalieTrackingRate+2 ticks, e.g. a
			// rate of 2 gives every 4th tick.
			if(m_aiGoalieCounter++ > gAIGoalieTrackingRate)
			{
				m_aiGoalieCounter = 0;

				// only go after the ball if it is in range
				if(Math.abs(m_x - gBallSprite.m_x)<140)
					m_aiTargetY = (short) Math.min(Math.max(gBallSprite.m_y+6, 39), 66);
			}

			if(m_y < m_aiTargetY)
				m_y = (short) Math.min(m_y+gAIGoalieSpeed, m_aiTargetY);
			else if(m_y > m_aiTargetY)
				m_y = (short) Math.max(m_y-gAIGoalieSpeed, m_aiTargetY);
		}

		// drift back towards the default x one step at a time
		if(m_x > m_defaultX)
			m_x--;
		else if(m_x < m_defaultX)
			m_x++;

	}

	/**
	 * The field order here must match readFromStream exactly.
	 */
	public void writeToStream(DataOutputStream theDataOut) throws IOException
	{
		theDataOut.writeShort(m_x);
		theDataOut.writeShort(m_y);
		theDataOut.writeByte(m_vertDirection);
		theDataOut.writeShort(m_defaultX);
		theDataOut.writeByte(m_aiGoalieCounter);
		theDataOut.writeShort(m_aiTargetY);
		theDataOut.writeBoolean(m_bGoingRight);
		theDataOut.writeShort(m_targetLocationX);
		theDataOut.writeShort(m_targetLocationY);
	}

	public void readFromStream(DataInputStream theDataIn) throws IOException
	{
		m_x = theDataIn.readShort();
		m_y = theDataIn.readShort();
		m_vertDirection = theDataIn.readByte();
		m_defaultX = theDataIn.readShort();
		m_aiGoalieCounter = theDataIn.readByte();
		m_aiTargetY = theDataIn.readShort();
		m_bGoingRight = theDataIn.readBoolean();
		m_targetLocationX = theDataIn.readShort();
		m_targetLocationY = theDataIn.readShort();
	}
}
