package com.cyvefen.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a bat for the batter or the opponent.
 */
public class Bat extends Sprite {
	////// Bat Routes //////
	
	/** The route to follow from home plate to first base. */
	private static byte[][] routeToFirst;
	/** The route to follow from first to second base. */
	private static byte[][] routeToSecond;
	/** The route to follow from second to third base. */
	private static byte[][] routeToThird;
	/** The route to follow from third to home. */
	private static byte[][] routeToHome;
		
	/** The bat image. */
	private static Image batImage;
	/** The width size, in pixels, of the bat considering it's image/animation. */
	private static final byte SIZE_W = 11;
	/** The height size, in pixels, of the bat considering it's image/animation. */
	private static final byte SIZE_H = 10;
	/** The maximum step value for any kind of route. */
	private static final byte MAX_STEP = 6;
	/** The number indicating there is no current side. */
	private static final byte NO_SIDE = 0;
	/** The side a bat starts out on. */
	private static final byte START_SIDE = 3;
	
	/** Marks, per side, whether a bat is running that side's route. */
	private static boolean[] segmentDone = new boolean[] { false, false, false, false };

	/** The IDLE state of the sprite. */
	private static final byte STATE_IDLE = 1;
	/** The ENTER state of the sprite. For when the bat is walking to the plate. */
	private static final byte STATE_ENTER = 2;
	/** The RETURN state of the sprite. For when the bat is leaving the plate and returning to it's starting point. */
	private static final byte STATE_RETURN = 3;
	
	/** Indicates the spot of first base. */
	private static final byte FIRST_BASE = 0;
	/** Indicates the spot of second base. */
	private static final byte SECOND_BASE = 1;
	/** Indicates the spot of third base. */
	private static final byte THIRD_BASE = 2;
	/** Indicates the spot of home plate. */
	private static final byte HOME_PLATE = 3;
	
	/** The bat's state. */
	private byte state;
	/** Whether or not the bat is facing right. */
	private boolean facingRight;

	/** The position's X-coordinate that this bat wants to be at. */
	private short targetX;
	/** The position's Y-coordinate that this bat wants to be at. */
	private short targetY;
	/** The speed at which this object's X-coordinate position should travel to <tt>targetX</tt>. */
	private short velX;
	/** The speed at which this object's Y-coordinate position should travel to <tt>targetY</tt>. */
	private short velY;

	/** Whether or not the bat has just attempted an attack on high balls. */
	private boolean attackingHigh;
	/** Whether or not the bat has just attempted an attack on low balls. */
	private boolean attackingLow;
	/** The base this bat last stood on. */
	private byte homeSide;
	/** The base this bat is currently running towards. */
	private byte side;
	/** The route currently followed, or null. */
	private byte[][] route;
	/** The current step through the route. */
	private byte routeStep;
	/** Whether or not this sprite has been knocked down. */
	private boolean knockedDown;
	/** Whether this bat is to advance. */
	private boolean advancePending;
	/** Whether or not the bat is inside the zone of the base it runs to. */
	private boolean blocking;
	/** The action the computer-controlled bat decided on. */
	private byte actionChoice;
	/** The ball Y-coordinate at which the chosen swing starts. */
	private short delay;
	/** Frames left before the bat stops being busy after a hit. */
	private byte cooldown;
	
	/////// Static Initialized ///////
	
	static {
		short sideX;
		short sideY;

		// Interpolate each route between its two bases
		routeToFirst = new byte[GameConfig.opBaseRunNumFrames][2];
		
		// Each route starts at i = 1, so entry 0 is already one step past the starting base and
		// the last entry is exactly the end base: i = ROUTE_STEPS gives 54 + 44 = 98 and 80 - 24 =
		// 56. Each route begins where the previous one ends, so the four chain into a closed loop.
		// Integer division truncates toward zero, so steps on a negative delta round toward the
		// starting base. All values stay within 11 to 98, so they fit a signed byte.
		sideX = (short) (98 - 54);
		sideY = (short) (56 - 80);
		for (int i = 1; i <= GameConfig.opBaseRunNumFrames; i++) {
			routeToFirst[i-1][0] = (byte) (54 + ((i * sideX) / GameConfig.opBaseRunNumFrames));
			routeToFirst[i-1][1] = (byte) (80 + ((i * sideY) / GameConfig.opBaseRunNumFrames));
		}
		sideX = (short) (54 - 98);
		sideY = (short) (35 - 56);
		routeToSecond = new byte[GameConfig.opBaseRunNumFrames][2];
		for (int i = 1; i <= GameConfig.opBaseRunNumFrames; i++) {
			routeToSecond[i-1][0] = (byte) (98 + ((i * sideX) / GameConfig.opBaseRunNumFrames));
			routeToSecond[i-1][1] = (byte) (56 + ((i * sideY) / GameConfig.opBaseRunNumFrames));
		}
		sideX = (short) (11 - 54);
		sideY = (short) (56 - 35);
		routeToThird = new byte[GameConfig.opBaseRunNumFrames][2];
		for (int i = 1; i <= GameConfig.opBaseRunNumFrames; i++) {
			routeToThird[i-1][0] = (byte) (54 + ((i * sideX) / GameConfig.opBaseRunNumFrames));
			routeToThird[i-1][1] = (byte) (35 + ((i * sideY) / GameConfig.opBaseRunNumFrames));
		}
		sideX = (short) (54 - 11);
		sideY = (short) (80 - 56);
		routeToHome = new byte[GameConfig.opBaseRunNumFrames][2];
		for (int i = 1; i <= GameConfig.opBaseRunNumFrames; i++) {
			routeToHome[i-1][0] = (byte) (11 + ((i * sideX) / GameConfig.opBaseRunNumFrames));
			routeToHome[i-1][1] = (byte) (56 + ((i * sideY) / GameConfig.opBaseRunNumFrames));
		}
	}
	
	/////// Static Methods ///////
	
	/**
	 * Tells this class to load an image.
	 * @param isPro Not used.
	 */
	public static void loadImage(boolean isPro) {
		// A failed load leaves batImage as it was.
		try {
			batImage = Image.createImage("/animBat" + ".png");
		} catch (Exception e) {}
	}
	
	//////// Constructor /////////

	/**
	 * Creates a new bat.
	 */
	public Bat() {
		super((byte) 6, (byte) 8);
	}

	////////// Sprite Methods //////////
	
	/**
	 * Returns whether or not this bat is currently facing right.
	 */
	public boolean isFacingRight() {
		return facingRight;
	}
	
	/**
	 * Toggles the current facing
	 */
	public void toggleFacing() {
		facingRight = !facingRight;
		// resetFacing also idles the bat and moves it to that facing's waiting spot.
		resetFacing(facingRight);
	}
	
	/**
	 * Whether this bat is cooling down after a hit or has been knocked down.
	 */
	public boolean isBusy() {
		return cooldown > 0 || knockedDown;
	}
	
	/**
	 * Advances the bat by one frame.
	 */
	public void update() {
		// What needs to be done in a given state.
		switch (state) {
		
		// ENTER/RETURN
		case Bat.STATE_ENTER:
		case Bat.STATE_RETURN:
			// We have no velocity
			if (velX == 0 && velY == 0) {
				// Checked before moving, so the state changes one frame after the target is
				// reached.
				if (state == Bat.STATE_ENTER) {
					state = 4;
				} else if (state == Bat.STATE_RETURN) {
					state = Bat.STATE_IDLE;
				}
			}

			// Keep the previous position for comparison later...
			short prevX = posX;
			short prevY = posY;

			// Adjust position by a factor of the velocity...
			posX += velX;
			posY += velY;

			// Prevent the actor crossing it's destination point...
			if (prevX < targetX && posX > targetX || prevX > targetX && posX < targetX) {
				posX = targetX;
			}
			if (prevY < targetY && posY > targetY || prevY > targetY && posY < targetY) {
				posY = targetY;
			}
			
			// Adjust velocity for completed axis motion...
			if (posX == targetX) {
				velX = 0;
			}
			if (posY == targetY) {
				velY = 0;
			}

			
			frameIndex++;
			break;
		case 4:
			// A high swing is in progress
			if (attackingHigh) {
				frameIndex++;

				if (isBallInRange()) {
					cooldown = GameConfig.opBatterSafeFromTagNumFrames; 
					
					if (facingRight) {
						// frameIndex was incremented above and the range check passes only on
						// frames 2 to 4, so frame 2 gives strength 1, frame 3 strength 2 and frame
						// 4 strength 3.
						if (frameIndex == 2) {
							startAttack((byte) 1);
						} else if (frameIndex == 3) {
							startAttack((byte) 2);
						} else {
							startAttack((byte) 3);
						}
					} else {
						
						// For the other facing the strength is random: rolls 0 to 32 give 3, 33 to
						// 66 give 2, 67 to 99 give 1.
						int v = GameConstants.nextRandom() % 100;
						if (v < 33) {
							startAttack((byte) 3);
						} else if (v < 67) {
							startAttack((byte) 2);
						} else {
							startAttack((byte) 1);
						}
					}

					attackingHigh = false;
					actionChoice = 0;
				} else if (frameIndex > 10) {
					// The swing missed.
					attackingHigh = false;
					actionChoice = 0;
				}
			} else if (attackingLow) {
				frameIndex++;
				GameConstants.ball.getY();
				if (isBallInRange()) {
					cooldown = GameConfig.opBatterSafeFromTagNumFrames;
					startAttack((byte) 2);
					attackingLow = false;
					actionChoice = 0;
				} else if (frameIndex > 10) {
					// The swing missed.
					attackingLow = false;
					actionChoice = 0;
				}
			} else if (!facingRight) {
				if (actionChoice != 0) {
					// actionChoice 3 means the ball is let pass; it holds while this pitch is on
					// its way, so no second decision is made for it, and the next pitch gets its own.
					if ((actionChoice == 3) && (GameConstants.ball.getState() != Ball.PITCHED)) {
						actionChoice = 0;
					}
					if ((delay >= 0) && (actionChoice != 3)) {
						short playerY = GameConstants.ball.getY();
						// The swing starts on the first frame the ball's Y reaches delay, so a
						// lower delay starts it at a smaller ball Y.
						if (playerY >= delay) {
							if (actionChoice == 1) {
								beginHighSwing();
							} else if (actionChoice == 2) {
								beginLowSwing();
							}
						}
					}
				} else if (actionChoice == 0) {
					// Decide how to play the incoming ball.
					if (GameConstants.ball.getState() == Ball.PITCHED) {
						// Random roll for the swing decision...
						int value = GameConstants.nextRandom() % 100;
						// The pitch type thrown...
						byte type = GameConstants.game.getDifficulty();
						byte swingPercent;
						if (GameConstants.isStrikePitch(GameConstants.ball.getPathId())) {
							if (type == 1) {
								swingPercent = GameConfig.opProbSwingGoodPitchEasy;
							} else if (type == 2) {
								swingPercent = GameConfig.opProbSwingGoodPitchNormal;
							} else {
								swingPercent = GameConfig.opProbSwingGoodPitchHard;
							}
						} else {
							if (type == 1) {
								swingPercent = GameConfig.opProbSwingBadPitchEasy;
							} else if (type == 2) {
								swingPercent = GameConfig.opProbSwingBadPitchNormal;
							} else {
								swingPercent = GameConfig.opProbSwingBadPitchHard;
							}
						}
						// The roll is 0 to 99, so a percentage of 0 never swings and 100 or more
						// always swings.
						if (value < swingPercent) {
							// Swing
							actionChoice = 1;
						} else {
							// Let the ball pass
							actionChoice = 3;
						}
						
						if (actionChoice == 1) {
							// Random roll for the swing timing...
							int ran = GameConstants.nextRandom() % 100;
							// The percentage chance of a pop fly...
							byte popPercent;
							if (type == 1) {
								popPercent = GameConfig.opProbSwingMissEasy;
							} else if (type == 2) {
								popPercent = GameConfig.opProbSwingMissNormal;
							} else {
								popPercent = GameConfig.opProbSwingMissHard;
							}
							
							if (ran < popPercent) {
								// Swing earlier...
								delay = 63;
							} else {
								// Swing later...
								delay = 68;
							}
							
							// Sometimes swing low instead when only the middle base is occupied...
							if (GameConstants.game.getOuts() < 2) {
								Bat[] o = GameConstants.game.getRunnersByBase();
								// With fewer than two outs and only runner slot 1 filled, half of
								// the chosen swings become low swings.
								if (o[0] == null && o[2] == null && o[1] != null) {
									if (GameConstants.nextRandom() % 2 == 0) {
										actionChoice = 2;
									}
								}
							}
						}
					}
				}
			}
			break;
		case 5:
			// The cooldown only counts down while running; reaching the end of the route also
			// clears it.
			if (cooldown > 0) {
				cooldown--;
			}
			
			// Place the bat on the current route step.
			posX = route[routeStep][0];
			posY = route[routeStep][1];

			// Update the route step...
			if (side != homeSide) {
				routeStep++;
				if (advancePending) {
					routeStep++;
				}
			} else {
				// Running back...
				routeStep--;
			}

			// Sampled before hitsZone refreshes blocking, so the base-holder check fires only on
			// the frame the bat first enters the zone, not on every frame it stays inside.
			boolean onEntry = !blocking;

			// Update the blocking flag; act only when it has just turned on...
			blocking = hitsZone(side);
			if (onEntry && blocking) {
				Sprite player = GameConstants.ball.getHolder();
				if (player != null && player.hitsZone(side)) {
					// The base is held, so turn back.
					GameConstants.game.addOut();
					returnHome();
					route = null;
					break;
				}
			}
			if (blocking) {
				// Determine collision...
				Bat[] o = GameConstants.game.getRunners();
				boolean collision = false;
				for (int i = 0; i < o.length; i++) {
					if (o[i] != this) {
						byte state = o[i].getState();
						if (state == 5 || state == 6) {
							if (o[i].getSide() == side && collidesWith(o[i])) {
								// Send one of the colliding bats back...
								GameConstants.game.addOut();
								// The bat that set out from the higher side is sent off; on equal
								// home sides the other bat goes.
								if (homeSide > o[i].getHomeSide()) {
									returnHome();
								} else {
									o[i].returnHome();
								}
								collision = true;
								break;
							}
						}
					}
				}
				// Only a bat sent home itself stops here; one whose rival went home still checks
				// the end of its route below.
				if (collision && state != 5) {
					break;
				}
			}
			
			// The end of the route has been reached?
			if (routeStep >= route.length || routeStep < 0) {
				if (side != homeSide) {
					posX = (short) route[route.length-1][0];
					posY = (short) route[route.length-1][1];
					state = 6;

					// Reaching home plate scores a run...
					if (side == Bat.HOME_PLATE) {
						// returnHome replaces the 6 set just above, so a scoring runner walks off
						// instead of standing on home plate.
						returnHome();
						GameConstants.game.scoreRun();
					}
				} else {
					posX = (short) route[0][0];
					posY = (short) route[0][1];
					if (side == Bat.HOME_PLATE) {
						// Back at home plate the bat takes the batting state at the batter's spot,
						// overriding the route[0] snap above.
						state = 4;
						posX = 51;
						posY = 80;
					} else {
						state = 6;
					}
				}
				
				// All done with the route.
				segmentDone[side] = false;
				homeSide = side;
				velX = velY = 0;
				routeStep = 0;
				route = null;
				cooldown = 0;
			}
			frameIndex++;
			break;
		case 6:
			if (advancePending) {
				// Keep advancing while requested...
				advance();
			}
			break;
		}
	}
	
	/**
	 * Draws the bat.
	 */
	public void draw(Graphics graphics) {
		switch (state) {
		case Bat.STATE_IDLE:
			break;
		case 4:
			// Offset into the animation strip...
			int dx = SIZE_W/2;
			if (attackingHigh) {
				// Draw the swing frames.
				if (frameIndex < 6) {
					if (facingRight) {
						dx+=SIZE_W*frameIndex;
					} else {
						dx+=SIZE_W*(frameIndex+6);
					}
				} else {
					if (facingRight) {
						dx+=SIZE_W*5;
					} else {
						dx+=SIZE_W*11;
					}
				}
			} else if (attackingLow) {
				if (frameIndex < 1) {
					if (facingRight) {
						dx+=SIZE_W*0;
					} else {
						dx+=SIZE_W*6;
					}
				} else {
					if (facingRight) {
						dx+=SIZE_W*3;
					} else {
						dx+=SIZE_W*9;
					}
				}
			} else {
				// Draw the idle frame.
				if (facingRight) {
					dx+=SIZE_W*0;
				} else {
					dx+=SIZE_W*6;
				}
			}
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			graphics.setClip(
					posX - (SIZE_W/2),
					posY - (SIZE_H/2),
					SIZE_W,
					SIZE_H
			);
			
			graphics.drawImage(
					batImage,
					posX - dx,
					posY - (SIZE_H/2),
					Graphics.TOP|Graphics.LEFT
			);
			// Restores the caller's clip, which the narrow clip above replaced.
			graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			break;
		default:
			byte[] p = null;
			// The direction of travel picks the stance table; with no velocity a still image is
			// drawn instead.
			if (velX < 0) {
				p = Sprite.tripleKinds;
			} else if (velX > 0) {
				p = Sprite.otherKinds;
			} else if (velY != 0) {
				p = Sprite.singleKinds;
			} 
			if (p == null) {
				Image image;
				if (facingRight) {
					image = GameConstants.homeDefenderImage;
				} else {
					image = GameConstants.visitorDefenderImage;
				}

				graphics.drawImage(
						image,
						posX,
						posY,
						Graphics.HCENTER|Graphics.VCENTER
				);
			} else {
				// Java's % keeps the sign of the dividend, so a negative frameIndex would index
				// before the start of the table.
				if (frameIndex < 0) {
					frameIndex = 0;
				}
				drawStance(graphics, p[frameIndex % p.length], posX, posY, facingRight, false);
			}
			break;
		}
	}
	
	/**
	 * Hits the ball into a randomly chosen zone, then starts running.
	 * 
	 * @param strength The swing's strength.
	 */
	private void startAttack(byte strength) {
		/**
		 * The local adjustable percentages for <tt>GameConfig.HIT_DIRECTION</tt>
		 */
		int[] localDir = new int[GameConfig.opBallDirDistribution.length];
		/**
		 *  The local adjustable percentages for <tt>GameConfig.HIT_DISTANCE</tt>
		 */
		int[] localDist = new int[GameConfig.opBallDistanceDistributionNormal.length];

		// Local Direction
		for (int i = 0; i < GameConfig.opBallDirDistribution.length; i++) {
			localDir[i] = GameConfig.opBallDirDistribution[i];
		}
		// Local Distance
		byte type = GameConstants.game.getDifficulty();
		for (int i = 0; i < GameConfig.opBallDistanceDistributionNormal.length; i++) {
			if (type == 1) {
				localDist[i] = GameConfig.opBallDistanceDistributionEasy[i];
			} else if (type == 3) {
				localDist[i] = GameConfig.opBallDistanceDistributionHard[i];
			} else {
				localDist[i] = GameConfig.opBallDistanceDistributionNormal[i];
			}
		}
		
		// Tweak wedge probabilities...
		switch (strength) {
		case 1:
			// Up the chance for the third area...
			localDir[0] -= GameConfig.opBallDirDistributionChangeBat/2;
			localDir[1] -= GameConfig.opBallDirDistributionChangeBat/2;
			localDir[2] += GameConfig.opBallDirDistributionChangeBat;
			break;
		case 2:
			// A low swing uses the bunt directions...
			if (attackingLow) {
				// Replaced before the trait shifts below, which then also adjust the bunt
				// percentages; BUNT_DIRECTION needs at least three entries.
				localDir = new int[GameConfig.opBuntDirDistribution.length];
				for (int i = 0; i < localDir.length; i++) {
					localDir[i] = GameConfig.opBuntDirDistribution[i];
				}
			}
			break;
		case 3:
			// Up the chance for the first area...
			localDir[0] += GameConfig.opBallDirDistributionChangeBat;
			localDir[1] -= GameConfig.opBallDirDistributionChangeBat/2;
			localDir[2] -= GameConfig.opBallDirDistributionChangeBat/2;
			break;
		}
		

		// Adjust by the traits of the pitch...
		int traits = GameConstants.ball.getPathId();
		byte percent;
		if ((traits & 1) > 0) {
			percent = GameConfig.opBallDirDistributionChangeCurveBallFast;
			// Favor the first distance range...
			localDist[0] += GameConfig.opBallDistanceChange;
			localDist[1] -= GameConfig.opBallDistanceChange/2;
			localDist[2] -= GameConfig.opBallDistanceChange/2;
		} else if ((traits & 2) > 0) {
			percent = GameConfig.opBallDirDistributionChangeCurveBallMedium;
		} else {
			percent = GameConfig.opBallDirDistributionChangeCurveBallSlow;
			// Favor the third distance range...
			localDist[0] -= GameConfig.opBallDistanceChange/2;
			localDist[1] -= GameConfig.opBallDistanceChange/2;
			localDist[2] += GameConfig.opBallDistanceChange;
		}
		
		// Shift the direction percentages by the pitch traits...
		if ((traits & 8) > 0) {
			// Favor the first area...
			localDir[0] += percent;
			localDir[1] -= percent/2;
			localDir[2] -= percent/2;
		} else if ((traits & 0x20) > 0) {
			// Favor the third area...
			localDir[0] -= percent/2;
			localDir[1] -= percent/2;
			localDir[2] += percent;
		} else {
			// Favor the center zones...
			localDir[0] -= GameConfig.opBallDirDistributionChangePitchMiddle/2;
			localDir[1] += GameConfig.opBallDirDistributionChangePitchMiddle;
			localDir[2] -= GameConfig.opBallDirDistributionChangePitchMiddle/2;
		}

		// The index of the chosen area...
		int index = 0;
		// Random range selection...
		int chosen = GameConstants.nextRandom()%100;
		// Cumulative pick: with 30/40/30, a roll of 0 to 29 gives area 0, 30 to 69 area 1 and
		// anything else area 2, so any shortfall from 100 falls to area 2.
		if (chosen < (localDir[0])) {
			index = 0;
		} else if (chosen < (localDir[0]+localDir[1])) {
			index = 1;
		} else {
			index = 2;
		}
		
		// The range of the chosen area...
		int rangeIndex = 0;
		// Random range selection...
		chosen = GameConstants.nextRandom()%100;
		// A low swing never gets distance range 0; such rolls fall through to the next test.
		if (chosen < localDist[0] && !attackingLow) {
			rangeIndex = 0;
		} else if (chosen < (localDist[0]+localDist[1])) {
			rangeIndex = 1;
		} else {
			rangeIndex = 2;
		}
		
		// The zone the ball lands in...
		short[] zone = GameConstants.hitZones[rangeIndex][index];
		// The X-coordinate of this zone.
		int targetX = GameConstants.nextRandom()%zone[2] + zone[0];
		// The Y-coordinate of this zone.
		int targetY = GameConstants.nextRandom()%zone[3] + zone[1];

		// A ball landing past the top edge may be flagged as a home run...
		boolean flagged = false;
		// Only a landing point above the top edge, with negative Y, can be flagged.
		if (targetY < 0) {
			byte ratio;
			if (type == 1) {
				ratio = GameConfig.opHomerunPotentialEasy;
			} else if (type == 3) {
				ratio = GameConfig.opHomerunPotentialHard;
			} else {
				ratio = GameConfig.opHomerunPotentialNormal;
			}
			int ran = GameConstants.nextRandom()%100;
			if (ran < ratio) {
				flagged = true;
			}
		}

		// The power of the hit.
		int bound = GameConfig.minBallHitMagnitude;
		if (attackingLow) {
			bound = GameConfig.minBallBuntMagnitude;
		} else {
			// A full swing adds a random part, reduced modulo HIT_POWER, to the base power; a low
			// swing always uses BUNT_POWER.
			bound += GameConstants.nextRandom() % GameConfig.minBallHitMagnitude;
		}
		GameConstants.ball.launch(flagged, targetX, targetY, bound, (byte) rangeIndex, (byte) index);

		GameConstants.game.onBallHit((byte) rangeIndex, (byte) index, this.attackingLow);

		// Start running from home plate...
		posX = 54;
		posY = 80;

		advance();
	}
	
	/**
	 * Returns whether the ball is within reach of the current swing.
	 */
	private boolean isBallInRange() {
		if (attackingHigh || attackingLow) {
			// A high swing only connects in its middle frames...
			if (attackingHigh && !(frameIndex > 1 && frameIndex < 5)) {
				return false;
			}
			if (GameConstants.ball.getState() == Ball.PITCHED) {
				short ballX = GameConstants.ball.getX();
				short ballY = GameConstants.ball.getY();
				// An 11 by 11 box, x 49 to 59 and y 73 to 83, around the plate.
				if (ballX >= 49 && ballX < 60 && ballY >= 73 && ballY < 84) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sets the facing and puts the bat back at its starting spot.
	 */
	public void resetFacing(boolean facingRight) {
		this.facingRight = facingRight;
		
		state = STATE_IDLE;
		velX = velY = 0;
		// START_SIDE equals HOME_PLATE, so the first advance() from the plate takes routeToFirst
		// toward FIRST_BASE.
		homeSide = START_SIDE;
		if (this.facingRight) {
			// The same spots returnHome walks to: 76 when facing right, 34 otherwise.
			posX = (targetX = 76);
			posY = (targetY = 80);
		} else {
			posX = (targetX = 34);
			posY = (targetY = 80);
		}

		knockedDown = false;
		advancePending = false;
		routeStep = 0;
		actionChoice = 0;
	}
	
	/**
	 * @return Whether or not the bat is inside the zone of the base it runs to.
	 */
	public boolean isBlocking() {
		return blocking;
	}
	
	/**
	 * @return The base this bat last stood on.
	 */
	public byte getHomeSide() {
		return homeSide;
	}
	
	/**
	 * Returns the bats side.
	 */
	public byte getSide() {
		return side;
	}
	
	/**
	 * @return Whether the bat stands on, or runs back to, the base it last stood on.
	 */
	public boolean isReturning() {
		return side == homeSide;
	}
	
	/**
	 * @return The number of route steps left to travel, or 0 when not running.
	 */
	public byte getRouteProgress() {
		if (state != 5 || route == null) {
			return 0;
		}
		// Forward, this counts the entries left to the end, so step 2 of 10 gives 7; backward it
		// is routeStep itself.
		if (homeSide != side) {
			return (byte) (route.length-routeStep-1);
		}
		return routeStep;
	}
	
	/**
	 * @return Whether every side up to the current one is marked.
	 */
	public boolean allSegmentsDone() {
		// Reads the static marks shared by all bats, from side down to 0.
		for (int i = side; i >= 0; i--) {
			if (!segmentDone[i]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @return The state of the bat.
	 */
	public byte getState() {
		return state;
	}
	
	/**
	 * Set the bat to swing high.
	 */
	protected void beginHighSwing() {
		if (state != 4) {
			return;
		} else if (attackingHigh) {
			return;
		}
		
		if (GameConstants.ball.getState() == Ball.PITCHED) {
			GameConstants.game.swingBat();
		}
		
		attackingHigh = true;
		attackingLow = false;
		frameIndex = 0;
	}
	
	/**
	 * Set the bat to swing low.
	 */
	protected void beginLowSwing() {
		if (state != 4) {
			return;
		} else if (attackingLow) {
			return;
		}
		
		if (GameConstants.ball.getState() == Ball.PITCHED) {
			GameConstants.game.swingBat();
		}
		
		attackingLow = true;
		attackingHigh = false;
		frameIndex = 0;
	}
	
	/**
	 * Sets the bat to advance.
	 */
	public void requestAdvance() {
		// Only a runner can be pushed; update then moves two entries per frame in state 5, or
		// calls advance() in state 6.
		if (state == 5 || state == 6) {
			advancePending = true;
		}
	}
	
	/**
	 * Reset the bat in the ENTER state, and clear the runner flag.
	 */
	public void reset() {
		cooldown = 0;
		
		state = Bat.STATE_ENTER;
		frameIndex = 0;
		homeSide = START_SIDE;
		side = homeSide;
		// setTarget measures from the current position, so the walk to the plate starts wherever
		// the bat stands now.
		setTarget((short) 51, (short) 80);
		routeStep = 0;
		advancePending = false;
		knockedDown = false;
		blocking = false;
		actionChoice = 0;
		route = null;
		
		// Clear all segment marks...
		for (int i = 0; i < segmentDone.length; i++) {
			segmentDone[i] = false;
		}
	}
	
	/**
	 * Return the bat home.
	 */
	public void returnHome() {
		if (state != Bat.STATE_IDLE && state != Bat.STATE_RETURN) {
			state = Bat.STATE_RETURN;
			frameIndex = 0;
			
			if (facingRight) {
				setTarget((short) 76, (short) 80);
			} else {
				setTarget((short) 34, (short) 80);
			}
		}	
	}
	
	/**
	 * Moves the bat one step along its route.
	 * @param isForward Whether or not the bat is moving forwards.
	 */
	public void moveAlongRoute(boolean isForward) {
		if (state != 6 && state != 5) {
			return;
		}
		
		// Ignore moves against the current run direction...
		if (state == 5 && side != homeSide && isForward) {
			return;
		} else if (state == 5 && side == homeSide && !isForward) {
			return;
		}
		
		if (route == null) {
			// homeSide HOME_PLATE has no entry here, so the method returns below without moving.
			if (homeSide == FIRST_BASE) {
				route = routeToSecond;
			} else if (homeSide == SECOND_BASE) {
				route = routeToThird;
			} else if (homeSide == THIRD_BASE) {
				route = routeToHome;
			}
		}
		
		if (route == null) {
			return;
		}
		
		if (isForward) {
			routeStep++;
			
			if (routeStep >= route.length) {
				// Keep forward movement inside bounds...
				routeStep = (byte) (route.length-1);
			}
			
			// Past 15% of the route the move commits to the run: on a 20-step route, step 4 or
			// more calls advance(), which keeps routeStep.
			if (routeStep > ((route.length*15)/100)) {
				advance();
			}
		} else {
			routeStep--;
			
			if (routeStep<0) {
				routeStep = 0;
			}
			
			if (state == 5) {
				if (side != homeSide) {
					// Moving back while running forward turns the run around.
					reverse();
				}
			}
		}
		
		posX = (short) route[routeStep][0];
		posY = (short) route[routeStep][1];
	}
	
	/**
	 * Marks whether the bat is running forward on its current side.
	 * 
	 * @see Bat#segmentDone and Bat#allSegmentsDone()
	 */
	public void markSegment() {
		if (state == 5 && homeSide != side) {
			segmentDone[side] = true;
		} else {
			segmentDone[side] = false;
		}
	}
	
	/**
	 * Starts running to the next base.
	 */
	public void advance() {
		if (state != 4 && state != 5 && state != 6) {
			return;
		}
		
		// Pick the next side and its route.
		switch (homeSide) {
		case FIRST_BASE:
			side = SECOND_BASE;
			route = routeToSecond;			
			// velX only selects the running stance in draw; while running, the position comes from
			// the route.
			velX = -1;
			break;
		case SECOND_BASE:
			side = THIRD_BASE;
			route = routeToThird;
			velX = -1;
			break;
		case THIRD_BASE:	
			side = HOME_PLATE;
			route = routeToHome;
			velX = 1;
			break;
		case HOME_PLATE:
			side = FIRST_BASE;
			route = routeToFirst;
			velX = 1;
			break;
		}
		state = 5;
		frameIndex = 0;
		segmentDone[side] = true;	
	}
	
	/**
	 * Reverse the bat along it's route to the last base visited.
	 */
	public void reverse() {
		if (state == Bat.STATE_IDLE) {
			return;
		} else if (state == Bat.STATE_ENTER) {
			return;
		} else if (state == Bat.STATE_RETURN) {
			return;
		} else if (state == 4) {
			return;
		} else if (state == 6) {
			return;
		}

		// This mark is shared by all bats.
		segmentDone[side] = false;

		// Jump straight back to the last base when far past it...
		if (side-1 > homeSide) {
			posX = GameConstants.getBaseX(homeSide);
			posY = GameConstants.getBaseY(homeSide);
			
			if (homeSide == HOME_PLATE) {
				state = 4;
			} else {
				state = 6;
			}
		} else {
			switch (homeSide) {
			case FIRST_BASE:
				route = routeToSecond;
				velX = 1;
				break;
			case SECOND_BASE:
				route = routeToThird;
				velX = 1;
				break;
			case THIRD_BASE:
				route = routeToHome;
				velX = -1;
				break;
			case HOME_PLATE:
				route = routeToFirst;
				velX = -1;
				break;
			}

			// We must place the ACTOR into a movement to the last side.
			state = 5;
			frameIndex = 0;
		}
		
		// With side equal to homeSide, update steps routeStep down toward entry 0, back to the
		// base last stood on.
		side = homeSide;
	}
	
	/**
	 * Sets the Bat to walk to the specified coordinates.
	 * 
	 * @param targetX The Bat's new target X-coordinate.
	 * @param targetY The bat's new target Y-coordinate.
	 */
	public void setTarget(short targetX, short targetY) {
		this.targetX = targetX;
		this.targetY = targetY;
		
		// Calculate the original velocity as a portion of the determined distance of 10...
		velX = (short) ((this.targetX - posX) / 10);
		velY = (short) ((this.targetY - posY) / 10);

		// Adjust velocity of zero for non-zero displacement...
		if (velX == 0 && this.targetX != posX) {
			if (this.targetX > posX) {
				velX = 1;
			} else {
				velX = -1;
			}
		}
		if (velY == 0 && this.targetY != posY) {
			if (this.targetY > posY) {
				velY = 1;
			} else {
				velY = -1;
			}
		}
		
		// Cap the velocity at MAX_STEP and keep it at least 1...
		if (Math.abs(velX) > MAX_STEP) {
			if (velX < 0) {
				velX = -MAX_STEP;
			} else {
				velX = MAX_STEP;
			}
		} else if (velX != 0 && Math.abs(velX) < 1) {
			if (velX < 0) {
				velX = -1;
			} else {
				velX = 1;
			}
		}
		
		if (Math.abs(velY) > MAX_STEP) {
			if (velY < 0) {
				velY = -MAX_STEP;
			} else {
				velY = MAX_STEP;
			}
		} else if (velY != 0 && Math.abs(velY) < 1) {
			if (velY < 0) {
				velY = -1;
			} else {
				velY = 1;
			}
		}
	}

	/**
	 * Marks the bat as knocked down and sends it running.
	 */
	public void knockDown() {
		if (state == 4 || state == 5 || state == 6) {
			knockedDown = true;
			
			// From the plate the run starts at home plate, as after a hit.
			if (state == 4) {
				posX = 54;
				posY = 80;
			}
			advance();
		}
	}

	/**
	 * @return If this bat has been knocked down.
	 */
	public boolean isKnockedDown() {
		return knockedDown;
	}

	/**
	 * The field order here must match load exactly; the route itself is not written.
	 */
	public void save(DataOutputStream dos) throws IOException {
		super.save(dos);
		
		dos.writeByte(state);
		dos.writeBoolean(facingRight);
		dos.writeShort(targetX);
		dos.writeShort(targetY);
		dos.writeShort(velX);
		dos.writeShort(velY);
		dos.writeBoolean(attackingHigh);
		dos.writeBoolean(attackingLow);

		// Just save home and side...
		dos.writeByte(homeSide);
		dos.writeByte(side);
		// Save current step of (possible) route...
		dos.writeByte(routeStep);

		dos.writeBoolean(knockedDown);
		dos.writeBoolean(advancePending);
		dos.writeBoolean(blocking);

		dos.writeByte(actionChoice);
		dos.writeShort(delay);
		dos.writeByte(cooldown);
	}

	public void load(DataInputStream dis) throws IOException {
		super.load(dis);

		state = dis.readByte();
		facingRight = dis.readBoolean();
		targetX = dis.readShort();
		targetY = dis.readShort();
		velX = dis.readShort();
		velY = dis.readShort();
		attackingHigh = dis.readBoolean();
		attackingLow = dis.readBoolean();

		homeSide = dis.readByte();
		side = dis.readByte();
		// Current step of (possible) route...
		routeStep = dis.readByte();

		knockedDown = dis.readBoolean();
		advancePending = dis.readBoolean();
		blocking = dis.readBoolean();

		actionChoice = dis.readByte();
		delay = dis.readShort();
		cooldown = dis.readByte();

		// Now recreate our route accordingly...
		if (state == 5) {
			if (homeSide == HOME_PLATE) {
				route = routeToFirst;
			} else if (homeSide == FIRST_BASE) {
				route = routeToSecond;
			} else if (homeSide == SECOND_BASE) {
				route = routeToThird;
			} else if (homeSide == THIRD_BASE) {
				route = routeToHome;
			} else {
				route = null;
			}

		} else {
			// Not applicable...
			route = null;
		}
	}
}
