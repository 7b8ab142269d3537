/*
 * Runs the catcher during a pitch: after beginPitch it waits for a pitched ball to reach y 84,
 * takes it, and calls a strike or ball. A swing marked since beginPitch always counts as a strike,
 * otherwise the pitch path decides. While holding the ball it either hands control to the player
 * or passes to fielder 9 after one second. The swing flag is saved after the Piece data.
 */
package com.cyvefen.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Catcher extends Piece {

	/**
	 * Time the ball was caught; the 1000 ms hold in state 11 is measured from it.
	 */
	private long waitStartTime;

	private boolean batterSwung;

	public Catcher() {
		super((byte)8);
	}

	public void update() {
		switch (state) {
			case 10:
				if (GameConstants.ball.getY() >= 84 && GameConstants.ball.getState() == Ball.PITCHED) {
					posX = GameConstants.ball.getX();
					GameConstants.ball.attachTo(this);
					state = 11;
					waitStartTime = System.currentTimeMillis();

					if (!onRightSide) {
						GameConstants.game.onBallAdvance();
					}

					resolvePlay();
				}
				else if (GameConstants.game.getFielderById((byte)9).getState() != 9 && GameConstants.ball.getState() != Ball.PITCHED) {
					state = 4;
				}
				break;
			case 11:
				// On the right side the player takes control at once; otherwise the catcher holds
				// the ball one second before passing.
				if (onRightSide) {
					GameConstants.game.setSelected(this);
					state = 4;
				}
				else if ((System.currentTimeMillis() - waitStartTime) >= 1000) {
					passTo(GameConstants.game.getFielderById((byte)9));
				}
				break;
			default:
				super.update();
		}
	}

	public void beginPitch() {
		state = 10;
		// beginPitch clears batterSwung, so markSwing takes effect only if it is called
		// afterwards.
		batterSwung = false;
	}

	public void endPitch() {
		state = 4;
	}

	public void markSwing() {
		batterSwung = true;
	}

	private void resolvePlay() {
		// A marked swing outranks the pitch location, so a missed swing is a strike even on a
		// pitch isStrikePitch rejects.
		if (batterSwung) {
			GameConstants.game.strike();
			return;
		}
		else {
			if (GameConstants.isStrikePitch(GameConstants.ball.getPathId())) {
				GameConstants.game.strike();
			}
			else {
				GameConstants.game.addBall();
			}
		}
	}

	public void save(DataOutputStream os) throws IOException {
		super.save(os);
		// Written after the Piece data; load must read it in the same order.
		os.writeBoolean(batterSwung);
	}

	public void load(DataInputStream is) throws IOException {
		super.load(is);
		batterSwung = is.readBoolean();
	}

}
