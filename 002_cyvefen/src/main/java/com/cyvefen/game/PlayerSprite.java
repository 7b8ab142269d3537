/*
 * PlayerSprite runs one field player in the game each frame. handleSelf counts down the player's
 * timers and then dispatches on m_mode. In user mode it reads keys. In AI mode it plans a shot, a
 * dribble or a pass, or chases the ball. In computer-controlled offense or defense modes it
 * wanders to random targets. Afterwards handleSelf clamps the player inside the walls and carries
 * the ball when it is held. The static fields hold the shared ball and the difficulty tuning, and
 * setDifficultySettings and the ball reference must be set before any player updates. drawSelf
 * picks frames from m_directionSetting, and writeToStream and readFromStream exchange state in one
 * fixed field order.
 */
package com.cyvefen.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Sprite with per-player mode state. Position (m_x, m_y) and m_animationCounter come from the
 * Sprite base class.
 */
class PlayerSprite extends Sprite {
  /**
   * Values stored in m_mode. handleSelf's switch has no case for the two goalie modes, so in those
   * modes it only runs timers, bounds, animation and ball carrying.
   */
  private static final byte PLAYER_MODE_CC_GOALIE   = 0;
  private static final byte PLAYER_MODE_CC_OFFENSE  = 1;
  private static final byte PLAYER_MODE_CC_DEFENSE  = 2;
  private static final byte PLAYER_MODE_AI          = 3;
  private static final byte PLAYER_MODE_USER        = 4;
  
  private static final byte PLAYER_MODE_GOALIE      = 6;
  
  /**
   * Result of getShotSelection when the player is in the shooting zone but no shot is usable. It
   * is tested against direction values and passed on to isDirectionFree.
   */
  private static final byte PLAYER_DIRECTION_BLOCKED = 20;
    
  /**
   * Row 0 is used when going right and row 1 when going left. Each row tries straight ahead, then
   * the two forward diagonals, then down and up. handleModeAI takes the first entry that
   * isDirectionFree accepts.
   */
  public static final byte[][] PLAYER_ARR2_AI_SCAN_DIRECTIONS = {
    {GlobalsFinal.GM_DIRECTION_MIDDLE_RIGHT, GlobalsFinal.GM_DIRECTION_UPPER_RIGHT, GlobalsFinal.GM_DIRECTION_LOWER_RIGHT,
     GlobalsFinal.GM_DIRECTION_DOWN, GlobalsFinal.GM_DIRECTION_UP}, 
    {GlobalsFinal.GM_DIRECTION_MIDDLE_LEFT, GlobalsFinal.GM_DIRECTION_UPPER_LEFT, GlobalsFinal.GM_DIRECTION_LOWER_LEFT,
     GlobalsFinal.GM_DIRECTION_DOWN, GlobalsFinal.GM_DIRECTION_UP},
  };
  
  /**
   * Half-widths in pixels of the corridor isDirectionFree checks for opponents: 8 along diagonals,
   * 6 along horizontal and vertical lines.
   */
  private static final byte ZONE_FREE_WIDTH_SWATH_DIAG = 8;
  private static final byte ZONE_FREE_WIDTH_SWATH = 6;
  
  /**
   * Shared by every player. It must be assigned before handleSelf, passBall or
   * setPlayerThrowingIn, because they use it without a null check.
   */
  public static BallSprite gBallSprite;
  /**
   * Frames between AI ball-tracking refreshes. playerChaseBall takes a modulo by this value, so it
   * must be non-zero whenever chasing is not fully aggressive.
   */
  public static byte gAITrackingRate;
  public static byte gAITrackingError;
  public static byte gAIPlayerBadShotLikelihood;
  public static byte gAIPlayerBadPassLikelihood;
  public static boolean gHomeTeamGoingRight;
  /**
   * Base run speed in pixels per frame. The two with-ball speeds are this value minus the
   * difficulty's possession penalty.
   */
  public static int gPlayerMaxSpeed;  
  public static int gPlayerMaxSpeedWithBall;
  public static int gAIPlayerMaxSpeedWithBall;
  public static int gAIGoalieTrackingRate;
  public static int gGoalieSpeed;  
  public static int gAIGoalieSpeed;

  public boolean m_bGoalie;
  public boolean m_bHasBall;
  /**
   * Set to 3 on every pass and decremented once per handleSelf; canGetPass is true only at zero.
   */
  public short m_cantGetPassCounter;
  /**
   * The current movement direction. drawSelf uses it to pick the animation and positionBall uses
   * it to place the ball. It is also serialized.
   */
  public byte m_directionSetting;
  
  protected boolean m_bFacingRight;
  private byte m_mode;
  
  public int m_arrayID;
  public byte m_teamID;
  public boolean m_bHomeTeam;
  /**
   * The attacking direction, which picks the goal used by the shot, heuristic and near-goal tests.
   */
  public boolean m_bGoingRight;
  
  /**
   * Drives the blinking of the user arrow in drawSelf.
   */
  private byte m_arrowAnimationCounter;
  /**
   * Destination used only by moveToTarget and isAtTarget.
   */
  protected short m_targetLocationX;
  protected short m_targetLocationY;
  /**
   * Freeze timer. While it is above zero, handleSelf returns early for every mode except user
   * mode.
   */
  private byte m_cantMoveCounter;
  
  /**
   * Cached, noisy ball position that playerChaseBall steers toward between refreshes.
   */
  private int m_aiTrackingLocationX;
  private int m_aiTrackingLocationY;
  private int m_aiBehaviorCounter;
  /**
   * Counts frames in which a usable shot exists; handleModeAI shoots only after it exceeds
   * AI_PLAYER_SHOT_DELAY.
   */
  private int m_aiPosessionCounter;
  
  private byte m_ccMode;
  /**
   * Frames left before the CC handlers pick a new target; setMode zeroes it so a target is chosen
   * on the next update.
   */
  private int m_cc_counter;
  private int m_cc_targetX;
  private int m_cc_targetY;
  
  /**
   * Forward or behind roles stored in m_ccMode. The CC handlers only test BHD_OFFENSE and
   * FWD_DEFENSE, and every other value takes the other branch.
   */
  private static final byte PLAYER_CC_MODE_FWD_OFFENSE = -1;
  private static final byte PLAYER_CC_MODE_BHD_OFFENSE = 1;
  private static final byte PLAYER_CC_MODE_FWD_DEFENSE = 2;
  private static final byte PLAYER_CC_MODE_BHD_DEFENSE = 3;
  
  private static Image gImgPlayerThrowIn;
  private static Image gImgPlayerThrowInGray;
  private static Image gImgArrow;
  private static Image gImgTeamIndicator;

  private void print(String message){System.out.println(message);}
  
  // *****************************************************************************************
  // *****************************************************************************************
  // *** INITIALIZATION AND DESTRUCTION
  // *****************************************************************************************

  public static void playerLoadGraphics() {
    // Advances the loading gauge and loads the arrow and team-indicator images. Any exception is
    // caught here, so a failed load leaves the later image fields unassigned.
    try {
      GameScreen.gMidlet.updateGauge(1);
      gImgArrow = Image.createImage(GlobalsFinal.PLAYER_IMG_NAME_ARROW);
      gImgTeamIndicator = Image.createImage(GlobalsFinal.PLAYER_IMG_TEAM_INDICATOR);
      
    } catch (Exception e) {}
  }
  
  /**
   * The difficulty value indexes every per-difficulty array, so it must be a valid index for all
   * of them. For example, with PLAYER_MAX_VELOCITY 3 and a possession penalty of 1, the with-ball
   * speed would be 2.
   */
  public static void setDifficultySettings(byte difficulty) {
    gAITrackingRate = (byte)GlobalsMutable.AI_PLAYER_ARR_BALL_TRACKING_RATE[difficulty];
    gAITrackingError = (byte)GlobalsMutable.AI_PLAYER_ARR_BALL_TRACKING_ERROR[difficulty];
    gAIPlayerBadShotLikelihood = (byte)GlobalsMutable.AI_PLAYER_ARR_BAD_SHOT_LIKELIHOOD[difficulty];
    gAIPlayerBadPassLikelihood = (byte)GlobalsMutable.AI_PLAYER_ARR_BAD_PASS_LIKELIHOOD[difficulty];
    gPlayerMaxSpeed = GlobalsMutable.PLAYER_MAX_VELOCITY;
    gPlayerMaxSpeedWithBall = gPlayerMaxSpeed - GlobalsMutable.PLAYER_ARR_POSESSION_PENALTY[difficulty];
    gAIPlayerMaxSpeedWithBall = gPlayerMaxSpeed - GlobalsMutable.AI_PLAYER_ARR_POSESSION_PENALTY[difficulty];
    gAIGoalieTrackingRate = GlobalsMutable.AI_GOALIE_ARR_TRACKING_RATE[difficulty];
    gAIGoalieSpeed = GlobalsMutable.AI_GOALIE_ARR_SPEED[difficulty];
    gGoalieSpeed = GlobalsMutable.GOALIE_ARR_SPEED[difficulty];
  }

  public PlayerSprite() {
  }
  
  
  // *****************************************************************************************
  // *****************************************************************************************
  // *** DIRECT MANIPULATION
  // *****************************************************************************************

  // *****************************************************************************************
  void setTargetLocation(short x, short y) {
    m_targetLocationX = x;
    m_targetLocationY = y;
  }
  
  /**
   * Steps each axis by PLAYER_MOVE_TARGET_VEL without passing the target. The direction is
   * computed after x moves but before y moves. For example, from (10,10) toward (12,20) with a
   * step of 3, x lands on 12 and the direction comes from findDirection(0,10).
   */
  public void moveToTarget() {
    if (m_x < m_targetLocationX) {
      m_x = (short)Math.min(m_x + GlobalsMutable.PLAYER_MOVE_TARGET_VEL, m_targetLocationX);
    }
    else if (m_x > m_targetLocationX) {
      m_x = (short)Math.max(m_x - GlobalsMutable.PLAYER_MOVE_TARGET_VEL, m_targetLocationX);
    }
    m_directionSetting = findDirection(m_targetLocationX - m_x, m_targetLocationY - m_y);
    if (m_y < m_targetLocationY) {
      m_y = (short)Math.min(m_y + GlobalsMutable.PLAYER_MOVE_TARGET_VEL, m_targetLocationY);
    }
    else if (m_y > m_targetLocationY) {
      m_y = (short)Math.max(m_y - GlobalsMutable.PLAYER_MOVE_TARGET_VEL, m_targetLocationY);
    }
    // Advances on every call, even when already at the target, so the run animation keeps cycling.
    m_animationCounter++;
  }
  
  // *****************************************************************************************
  public boolean isAtTarget() {
    return (m_x == m_targetLocationX) && (m_y == m_targetLocationY);
  }

  // *****************************************************************************************
  public void setAtTarget() {
    // Faces the attacking direction and switches to the standing pose.
    m_bFacingRight = m_bGoingRight;
    // GM_DIRECTION_NONE is the standing direction, drawn as idle facing m_bFacingRight.
    m_directionSetting = GlobalsFinal.GM_DIRECTION_NONE;
  }
  
  // *****************************************************************************************
  public void setTeamID(byte teamID) {
    m_teamID = teamID;
    // m_bHomeTeam chooses between the two teams in getTeamMates calls, in drawSelf colours and in
    // the bad-pass rule.
    m_bHomeTeam = (m_teamID == GlobalsFinal.GM_TEAM_HOME);
  }
  
  // *****************************************************************************************
  public void setBallPosession(boolean bHasBall) {
    m_bHasBall = bHasBall;
  }

  
  // *****************************************************************************************
  // *****************************************************************************************
  // *** MODES 
  // *****************************************************************************************

  // *****************************************************************************************
  public void setUserMode() {
    setMode(PLAYER_MODE_USER);
  }
  
  // *****************************************************************************************
  public void setAIMode() {
    setMode(PLAYER_MODE_AI);
  }

  // *****************************************************************************************
  public void setCCDefenseMode() {
    setMode(PLAYER_MODE_CC_DEFENSE);
  }
  
  // *****************************************************************************************
  public void setCCOffenseMode() {
    setMode(PLAYER_MODE_CC_OFFENSE);
  }

  // *****************************************************************************************
  public void setCCGoalieMode() {
    setMode(PLAYER_MODE_CC_GOALIE);
  }
  
  // *****************************************************************************************
  public void setGoalieMode() {
    setMode(PLAYER_MODE_GOALIE);
  }
  
  // *****************************************************************************************
  public void setMode(byte mode) {
    // Changing mode also restarts the CC timer and clears any freeze, so the new behaviour acts on
    // the next frame.
    m_mode = mode;
    m_cc_counter = 0;
    m_cantMoveCounter = 0;
  }
  
  // *****************************************************************************************
  public void handleSelf() {
    // The pass cooldown ticks even while frozen. A frozen non-user player skips bounds, animation
    // and ball carrying for that frame.
    if (m_cantGetPassCounter > 0) {m_cantGetPassCounter--;}
    if ((m_mode != PLAYER_MODE_USER) && (m_cantMoveCounter > 0)) {m_cantMoveCounter--; return;}
    
    // *** MODE SPECIFIC
    switch (m_mode) {
      case PLAYER_MODE_USER:        handleModeUser();        break;
      case PLAYER_MODE_AI:          handleModeAI();          break;
      case PLAYER_MODE_CC_OFFENSE:  handleModeCCOffense();   break;
      case PLAYER_MODE_CC_DEFENSE:  handleModeCCDefense();   break;
    }
    // Runs after the mode handler so every kind of movement is clamped before the ball is
    // positioned from the new location.
    keepInBounds();
    // Only a moving player animates; user mode resets the direction to NONE on frames with no
    // movement key.
    if (m_directionSetting != GlobalsFinal.GM_DIRECTION_NONE) {m_animationCounter++;}
    // The held ball is re-placed every frame relative to the player's new position and direction.
    if (m_bHasBall) {positionBall(gBallSprite);}
  }

  // *****************************************************************************************
  public boolean isDirectionFree(byte direction) {
    return isDirectionFree(direction, true);
  }
  
  // *****************************************************************************************
  public boolean isDirectionFree(byte direction, boolean bCheckForWall) {
    // Passing !m_bHomeTeam gets the other team, since aiPassBallToTeammate passes m_bHomeTeam for
    // the player's own side. Only the first three entries are checked.
    PlayerSprite[] players = GlobalsFinal.gGameModel.getTeamMates(!m_bHomeTeam);
    for (int i = 0; i < 3; i++) {
      int dx = players[i].m_x - m_x;
      int dy = players[i].m_y - m_y;
      // Only opponents within 30 pixels horizontally and 25 vertically can block. An opponent with
      // dx of 0 skips the left and right tests but can still block up or down.
      if ((Math.abs(dx) <= 30) && (Math.abs(dy) <= 25)) {
        if (dx < 0) {
          switch (direction) {
            // On the upper-left diagonal dy is about equal to dx, so |dy - dx| measures the
            // distance off the diagonal. For example, dx -10 and dy -12 give 2, which is under 8,
            // so the direction is blocked. The lower diagonals use dy + dx because there dy is
            // about -dx.
            case GlobalsFinal.GM_DIRECTION_UPPER_LEFT:  if ((dy < 0) && (Math.abs(dy - dx) < ZONE_FREE_WIDTH_SWATH_DIAG)) {return false;} break;
            case GlobalsFinal.GM_DIRECTION_MIDDLE_LEFT: if (Math.abs(dy) < ZONE_FREE_WIDTH_SWATH)     {return false;} break;
            case GlobalsFinal.GM_DIRECTION_LOWER_LEFT:  if ((dy > 0) && (Math.abs(dy + dx) < ZONE_FREE_WIDTH_SWATH_DIAG))  {return false;} break;
          } 
        } else if (dx > 0) {
          switch (direction) {
            case GlobalsFinal.GM_DIRECTION_UPPER_RIGHT:  if ((dy < 0) && (Math.abs(dy + dx) < ZONE_FREE_WIDTH_SWATH_DIAG)) {return false;} break;
            case GlobalsFinal.GM_DIRECTION_MIDDLE_RIGHT: if (Math.abs(dy) < ZONE_FREE_WIDTH_SWATH)     {return false;} break;
            case GlobalsFinal.GM_DIRECTION_LOWER_RIGHT:  if ((dy > 0) && (Math.abs(dy - dx) < ZONE_FREE_WIDTH_SWATH_DIAG))  {return false;} break;
          } 
        }
        // ZONE_FREE_WIDTH_SWATH/3*2 is 4 in integer arithmetic. So UP is blocked by an opponent
        // more than 4 pixels above whose dx lies from -9 to 1; DOWN uses the same dx band for
        // opponents more than 4 pixels below.
        if (direction == GlobalsFinal.GM_DIRECTION_UP) {
          if ((dy < (-1*ZONE_FREE_WIDTH_SWATH/3*2)) && (Math.abs(dx + ZONE_FREE_WIDTH_SWATH/3*2) < ZONE_FREE_WIDTH_SWATH)) {return false;}
        } else if (direction == GlobalsFinal.GM_DIRECTION_DOWN) {
          if ((dy > (ZONE_FREE_WIDTH_SWATH/3*2)) && (Math.abs(dx + ZONE_FREE_WIDTH_SWATH/3*2) < ZONE_FREE_WIDTH_SWATH)) {return false;} 
        }
      }
    }
    // Directions with an upward part are refused within AI_PLAYER_DIST_FROM_EDGE_CAN_TRAVEL of the
    // top line, and directions with a downward part the same distance from the bottom line.
    switch (direction) {
      case GlobalsFinal.GM_DIRECTION_UPPER_LEFT:
      case GlobalsFinal.GM_DIRECTION_UPPER_RIGHT:
      case GlobalsFinal.GM_DIRECTION_UP:          if (m_y < GlobalsFinal.GM_PA_TOP_LINE_Y + GlobalsMutable.AI_PLAYER_DIST_FROM_EDGE_CAN_TRAVEL) {return false;} break;
      case GlobalsFinal.GM_DIRECTION_LOWER_LEFT:
      case GlobalsFinal.GM_DIRECTION_LOWER_RIGHT:
      case GlobalsFinal.GM_DIRECTION_DOWN:        if (m_y > GlobalsFinal.GM_PA_BOT_LINE_Y - GlobalsMutable.AI_PLAYER_DIST_FROM_EDGE_CAN_TRAVEL) {return false;}
    }
    // Sideways and diagonal directions return the wall probe result taken that far ahead. UP, DOWN
    // and other values fall through to true.
    if (bCheckForWall) {
      switch (direction) {
        case GlobalsFinal.GM_DIRECTION_UPPER_LEFT:
        case GlobalsFinal.GM_DIRECTION_MIDDLE_LEFT:
        case GlobalsFinal.GM_DIRECTION_LOWER_LEFT:   return (!GlobalsFinal.gGameModel.isLeftWallCollision(m_x - GlobalsFinal.AI_PLAYER_DIST_FROM_EDGE_CAN_TRAVEL_VERT, m_y));
        case GlobalsFinal.GM_DIRECTION_UPPER_RIGHT:
        case GlobalsFinal.GM_DIRECTION_MIDDLE_RIGHT:
        case GlobalsFinal.GM_DIRECTION_LOWER_RIGHT:  return (!GlobalsFinal.gGameModel.isRightWallCollision(m_x + GlobalsFinal.AI_PLAYER_DIST_FROM_EDGE_CAN_TRAVEL_VERT, m_y));
      }
    }
    return true;
  }

  // *****************************************************************************************
  private byte getShotSelection() {
    // MIDDLE_LEFT is kept when the ball's y lies from 42 to 59 inclusive.
    byte result = GlobalsFinal.GM_DIRECTION_MIDDLE_LEFT;
    if ((!m_bGoingRight && (m_x < GlobalsFinal.AI_PLAYER_LEFT_GOAL_SHOOTING_THRESHHOLD_X)) ||
        (m_bGoingRight  && (m_x > GlobalsFinal.AI_PLAYER_RIGHT_GOAL_SHOOTING_THRESHHOLD_X))) {
      // Ball high: the gap from the player's y down to the goal top must be smaller than the
      // ball's remaining x distance to the goal front (floored at 0), or the shot is blocked.
      if (gBallSprite.m_y < 42) {
        int ballDistToGoalX = Math.max(0, (m_bGoingRight ? (GlobalsFinal.GM_PA_RIGHT_GOAL_FRONT_X - gBallSprite.m_x) :
                                                           (gBallSprite.m_x - GlobalsFinal.GM_PA_LEFT_GOAL_FRONT_X)));
        int halfSwathWidth = GlobalsFinal.GM_PA_GOAL_TOP_Y - m_y;
        if (halfSwathWidth < ballDistToGoalX) {
          result = GlobalsFinal.GM_DIRECTION_LOWER_LEFT;
        } else {
          result = PLAYER_DIRECTION_BLOCKED;
        }
      } else if (gBallSprite.m_y > 59) {
        if (m_bGoingRight) {
          result = (gBallSprite.m_x < GlobalsFinal.GM_PA_RIGHT_GOAL_BACK_X) && 
                    ((GlobalsFinal.GM_PA_RIGHT_GOAL_BACK_X - gBallSprite.m_x) > (m_y - GlobalsFinal.GM_PA_GOAL_BOT_Y)) ? 
                          GlobalsFinal.GM_DIRECTION_UPPER_RIGHT : PLAYER_DIRECTION_BLOCKED;
        } else {
          result = (gBallSprite.m_x > GlobalsFinal.GM_PA_LEFT_GOAL_BACK_X) && 
                    ((gBallSprite.m_x - GlobalsFinal.GM_PA_LEFT_GOAL_BACK_X) > (m_y - GlobalsFinal.GM_PA_GOAL_BOT_Y)) ? 
                          GlobalsFinal.GM_DIRECTION_UPPER_LEFT : PLAYER_DIRECTION_BLOCKED;
        }
      }
      // The sentinel is never shifted, so a blocked result stays comparable after this line.
      result += (m_bGoingRight && (result != PLAYER_DIRECTION_BLOCKED)) ? 3 : 0;
      // The shot is checked for opponents and field edges but not for walls.
      return isDirectionFree(result, false) ? result : PLAYER_DIRECTION_BLOCKED;
    }
    // GM_DIRECTION_NONE means this player is outside the shooting zone. PLAYER_DIRECTION_BLOCKED
    // means inside the zone but with no usable shot.
    return GlobalsFinal.GM_DIRECTION_NONE;
  }
    
  // *****************************************************************************************
  private void handleModeAI() {
    // The shoot branch needs a usable shot and the delay already passed. Because of
    // short-circuiting, the possession counter only counts frames where a shot exists.
    if (m_bHasBall) {
      // *** GAME PLANNING
      byte offensiveOrientation = getShotSelection();
      if ((offensiveOrientation != GlobalsFinal.GM_DIRECTION_NONE) && (offensiveOrientation != PLAYER_DIRECTION_BLOCKED) &&
          (m_aiPosessionCounter++ > GlobalsMutable.AI_PLAYER_SHOT_DELAY)) {
        if (GameModel.randomChance(gAIPlayerBadShotLikelihood)) {
          // A bad shot replaces the direction with a random column of the rotation table row for
          // the intended one.
          offensiveOrientation = GlobalsFinal.GM_ARR2_DIRECTION_ROTATION_TABLE[offensiveOrientation][GameModel.randomAbsInt(2)];
        }
        m_aiPosessionCounter = 0;
        passBall(offensiveOrientation);
      }
      else if (((offensiveOrientation == GlobalsFinal.GM_DIRECTION_NONE) || (offensiveOrientation == PLAYER_DIRECTION_BLOCKED)) && 
               ((!m_bGoingRight && (m_x < GlobalsFinal.AI_PLAYER_LEFT_GOAL_SHOOTING_THRESHHOLD_X)) || 
               (m_bGoingRight  && (m_x > GlobalsFinal.AI_PLAYER_RIGHT_GOAL_SHOOTING_THRESHHOLD_X)))) {
        int DIAGONAL = (m_y > 55) ? (m_bGoingRight ? GlobalsFinal.GM_DIRECTION_UPPER_RIGHT : GlobalsFinal.GM_DIRECTION_UPPER_LEFT) :
                                    (m_bGoingRight ? GlobalsFinal.GM_DIRECTION_LOWER_RIGHT : GlobalsFinal.GM_DIRECTION_LOWER_LEFT);
        moveInDirection((byte)DIAGONAL);
        aiPassBallToTeammate(4);
      } else {
        // 5 is the length of a scan row, so it remains 5 only when no direction is free. Only then
        // is a pass with steal delay 1 attempted.
        int scanIndex = 5;
        for (int direction = 0; direction < PLAYER_ARR2_AI_SCAN_DIRECTIONS[0].length; direction++) {
          byte orientation = PLAYER_ARR2_AI_SCAN_DIRECTIONS[m_bGoingRight ? 0 : 1][direction];
          if (isDirectionFree(orientation)) {
            moveInDirection(orientation);
            scanIndex = direction;
            break;
          }
        }
        if (scanIndex >= 5) {
          aiPassBallToTeammate(1);
        }
        return;
      }
    } else {
      // Chases at full aggression only while nobody holds the ball.
      playerChaseBall(gBallSprite.m_pPosesser == null, gAITrackingError);
    }
  }
   
  // *****************************************************************************************
  private int aiCalculateHeuristic(PlayerSprite candidate) {
    // Scores a teammate as a pass receiver. Being within 40 pixels horizontally of the goal front
    // while outside the shooting zone adds 50. Being closer to the goal than the passer adds half
    // the squared-distance gain, capped at 50 but unbounded below. For example, a passer at
    // distance 30 and a candidate at 20 give (900-400)/2 = 250, capped to 50. Scoring the passer
    // itself gives 0 for that term.
    int result = 0;
    int targetX = (m_bGoingRight ? GlobalsFinal.GM_PA_RIGHT_GOAL_FRONT_X : GlobalsFinal.GM_PA_LEFT_GOAL_FRONT_X);
    int dx = (targetX - candidate.m_x);
    int dy = (GlobalsFinal.GM_PA_GOAL_MID_Y - candidate.m_y);
    int playerDX = (targetX - m_x);
    int playerDY = (GlobalsFinal.GM_PA_GOAL_MID_Y - m_y);
    if ((Math.abs(dx) < 40) && (candidate.getShotSelection() == GlobalsFinal.GM_DIRECTION_NONE)) {result += 50;}
    
    // *** PREFER CLOSER TO THE GOAL
    result += Math.min((((playerDX * playerDX) + (playerDY * playerDY)) - ((dx * dx) + (dy * dy))) / 2, 50);
    
    // *** PREFER FORWARD POSITION
    if (isDirectionFree(m_bGoingRight ? GlobalsFinal.GM_DIRECTION_MIDDLE_RIGHT : GlobalsFinal.GM_DIRECTION_MIDDLE_LEFT)) {result += 10;}
    
    return result;  
  }
  
  // *****************************************************************************************
  protected void aiPassBallToTeammate(int stealDelay) {
    PlayerSprite chosenTarget = null;
    PlayerSprite[] players = GlobalsFinal.gGameModel.getTeamMates(m_bHomeTeam);
    // The passer's own score plus 20 is the bar a teammate must beat. A goalie uses a very low
    // bar, so any eligible teammate qualifies.
    int bestHeuristic = (m_bGoalie ? (-10000000) : aiCalculateHeuristic(this) + 20);
    for (int i = 0; i < 3; i++) {
      if (players[i] != this) {
        int heuristic = aiCalculateHeuristic(players[i]);
        // Candidates must also be more than 10 pixels away on some axis. The direction to them
        // must be free, computed from offsets divided by 5. Integer division truncates toward
        // zero, so an offset of -4 on an axis counts as aligned.
        if ((heuristic > bestHeuristic) &&
            ((Math.abs(players[i].m_x - m_x) > 10) || (Math.abs(players[i].m_y - m_y) > 10)) &&
            isDirectionFree(findDirection((players[i].m_x - m_x) / 5, (players[i].m_y - m_y) / 5))) {
          bestHeuristic = heuristic;
          chosenTarget = players[i];
        } 
      }
    }
    if (chosenTarget != null) {
      // Same bookkeeping as passBall: records the passing team, starts the passer's cooldown and
      // drops possession before the ball moves.
      GlobalsFinal.gGameModel.m_lastTeamWithBall = m_teamID;
      m_cantGetPassCounter = 3;
      setBallPosession(false);
      // Aims 4 pixels right of and 2 pixels above the receiver's position.
      int locationX = chosenTarget.m_x+4;
      int locationY = chosenTarget.m_y-2;
      // Pass inaccuracy applies only to the away team, which shifts the aim point by randomInt(10)
      // on each axis.
      if (!m_bHomeTeam && GameModel.randomChance(gAIPlayerBadPassLikelihood)) { // add some variance on bad passes
        locationX += GameModel.randomInt(10);
        locationY += GameModel.randomInt(10);
      }
      // The pass follows one of the nine sign-based directions from findDirection, not an exact
      // line to the receiver.
      byte dir = findDirection(locationX-m_x, locationY-m_y);
      gBallSprite.setBallPassing(GlobalsFinal.BALL_SPEED_FAST, dir);
      gBallSprite.m_stealCounter = (byte)stealDelay;
    }
  }
  
  // *****************************************************************************************
  private void moveInDirection(byte direction) {
    // Always moves at the AI with-ball speed, since it is only called while an AI player holds the
    // ball.
    m_directionSetting = direction;
    int vel = gAIPlayerMaxSpeedWithBall;
    m_x += GlobalsFinal.SPRITE_ARR2_VELOCITY_LIST[direction][0] * vel;
    m_y += GlobalsFinal.SPRITE_ARR2_VELOCITY_LIST[direction][1] * vel;
  }
  
  // *****************************************************************************************
  // *****************************************************************************************
  // ** CC MODES
  // *****************************************************************************************
  
  //*****************************************************************************************
  public void setLeftCCPlayer() {
    // The role depends on m_mode at call time, so call this after setCCOffenseMode or
    // setCCDefenseMode. The left player is behind when going right and forward when going left.
    if (m_mode == PLAYER_MODE_CC_OFFENSE) {
      m_ccMode = m_bGoingRight ? PLAYER_CC_MODE_BHD_OFFENSE : PLAYER_CC_MODE_FWD_OFFENSE;
    } else {
      m_ccMode = m_bGoingRight ? PLAYER_CC_MODE_BHD_DEFENSE : PLAYER_CC_MODE_FWD_DEFENSE;
    }
  }
  
  //*****************************************************************************************
  public void setRightCCPlayer() {
    if (m_mode == PLAYER_MODE_CC_OFFENSE) {
      m_ccMode = m_bGoingRight ? PLAYER_CC_MODE_FWD_OFFENSE : PLAYER_CC_MODE_BHD_OFFENSE;
    } else {
      m_ccMode = m_bGoingRight ? PLAYER_CC_MODE_FWD_DEFENSE : PLAYER_CC_MODE_BHD_DEFENSE;
    }
  }
        
  //*****************************************************************************************
  private void handleModeCCOffense() {
    // A loose ball within 25 pixels overrides the wander target.
    if (shouldChaseBall()) {
      playerChaseBall(true, 5);
    } else {
      // The post-decrement runs on every wander frame, so a new target is picked once the counter
      // was below 1 before decrementing.
      if ((m_cc_counter--) < 1) {
        // Going right moves the random column into the last third. For example, with width 176,
        // THIRD_WIDTH is 58 and 116 is added. The behind player mirrors the column from the right
        // edge of the view.
        int THIRD_WIDTH = GlobalsFinal.gGameModel.m_screenWidth / 3;
        int column = GameModel.randomAbsInt(THIRD_WIDTH);
        if (m_bGoingRight) {column += THIRD_WIDTH * 2;}
        if (m_ccMode == PLAYER_CC_MODE_BHD_OFFENSE) {
          m_cc_targetX = GlobalsFinal.gGameModel.m_viewScreenLeftX + (GlobalsFinal.gGameModel.m_screenWidth - column);
        } else {
          m_cc_targetX = GlobalsFinal.gGameModel.m_viewScreenLeftX + column;
        }
        // Sometimes only x is re-picked with a short wait, and the previous y target is kept.
        if (GameModel.randomChance(3)) {
          m_cc_counter = GameModel.randomAbsInt(6) + 4;
        } else {
          // y is re-rolled until the point is not next to the goal this player attacks.
          m_cc_targetY = 27 + GameModel.randomAbsInt(53);
          while (nearOffensiveGoal(m_cc_targetX, m_cc_targetY)) {
            m_cc_targetY = 27 + GameModel.randomAbsInt(53);
          }
          m_cc_counter = 9 + GameModel.randomInt(6);
        }
      }
      moveToLocation(m_cc_targetX, m_cc_targetY);
    }
  }
  //*****************************************************************************************
  private void handleModeCCDefense() {
    // Same loose-ball override as offense.
    if (shouldChaseBall()) {
      playerChaseBall(true, 5);
    } else {
      if ((m_cc_counter--) < 1) {
        int THIRD_WIDTH = GlobalsFinal.gGameModel.m_screenWidth / 3;
        // SIXTH_WIDTH is half a third of the width. With width 176, THIRD_WIDTH is 58 and
        // SIXTH_WIDTH is 29, so a player going right starts from column 29 + 116 = 145.
        int SIXTH_WIDTH = THIRD_WIDTH / 2;
        // The forward defender uses this column directly. The behind defender mirrors it and then
        // marks the opponent closest to that column at its own y, refreshing every few frames.
        int column = SIXTH_WIDTH + (m_bGoingRight ? (THIRD_WIDTH * 2) : 0) + (GameModel.randomAbsInt(SIXTH_WIDTH));
        if (m_ccMode == PLAYER_CC_MODE_FWD_DEFENSE) {
          m_cc_targetX = GlobalsFinal.gGameModel.m_viewScreenLeftX + column;
          if (GameModel.randomChance(3)) {
            m_cc_counter = GameModel.randomAbsInt(6) + 4;
          } else {
            m_cc_targetY = GlobalsFinal.GM_PA_TOP_LINE_Y + GameModel.randomAbsInt(GlobalsFinal.GM_PA_FIELD_HEIGHT);
            m_cc_counter = 9 + GameModel.randomInt(6);
          }
        } else {
          column = GlobalsFinal.gGameModel.m_screenWidth - column;
          Sprite opponent = GlobalsFinal.gGameModel.findClosestOpposingPlayer(GlobalsFinal.gGameModel.m_viewScreenLeftX + column, m_y, m_bHomeTeam);
          m_cc_targetX = opponent.m_x;
          // The marking target uses the opponent's live position with a random y offset of
          // randomInt(15).
          m_cc_targetY = opponent.m_y + GameModel.randomInt(15);
          m_cc_counter = 3 + GameModel.randomAbsInt(3);
        }
      }
      moveToLocation(m_cc_targetX, m_cc_targetY);
    }
  }

  // *****************************************************************************************
  // *****************************************************************************************
  // ** HELPER FUNCTIONS
  // *****************************************************************************************
  
  // *****************************************************************************************
  private byte getNewKeyHandledState(byte previousState) {
    // A key that was already released becomes NOT_PRESSED. Any other state becomes HANDLED,
    // marking it as seen while it is still held.
    return (previousState == GlobalsFinal.GM_GUI_KEY_RELEASED) ? GlobalsFinal.GM_GUI_KEY_NOT_PRESSED : GlobalsFinal.GM_GUI_KEY_HANDLED;
  }
  
  // *****************************************************************************************
  // *****************************************************************************************
  // *** HANDLE MODE USER
  // *****************************************************************************************
  
  // *****************************************************************************************
  private void handleModeUser() {
    // *** HANDLE MOVEMENT KEYS
    m_directionSetting = GlobalsFinal.GM_DIRECTION_NONE;
    // Only one movement key acts per frame, checked in the order down, up, left, right. Vertical
    // moves also ask the home goalie to shift the same way. Facing only changes on horizontal
    // moves.
    short PLAYER_MOVE_PIXELS = m_bHasBall ? (short)gPlayerMaxSpeedWithBall : (short)gPlayerMaxSpeed;
    if (GlobalsFinal.gGameModel.m_keyDown != 0) {
      GlobalsFinal.gGameModel.m_keyDown = getNewKeyHandledState(GlobalsFinal.gGameModel.m_keyDown);
      m_y += PLAYER_MOVE_PIXELS;
      m_directionSetting = GlobalsFinal.GM_DIRECTION_DOWN;
      GlobalsFinal.gGameModel.m_pHomeGoalie.desireMoveDown();
    } else if (GlobalsFinal.gGameModel.m_keyUp != 0) {
      GlobalsFinal.gGameModel.m_keyUp = getNewKeyHandledState(GlobalsFinal.gGameModel.m_keyUp);
      m_y -= PLAYER_MOVE_PIXELS;
      m_directionSetting = GlobalsFinal.GM_DIRECTION_UP;
      GlobalsFinal.gGameModel.m_pHomeGoalie.desireMoveUp();
    } else if (GlobalsFinal.gGameModel.m_keyLeft != 0) {
      GlobalsFinal.gGameModel.m_keyLeft = getNewKeyHandledState(GlobalsFinal.gGameModel.m_keyLeft);
      m_x -= PLAYER_MOVE_PIXELS;
      m_directionSetting = GlobalsFinal.GM_DIRECTION_MIDDLE_LEFT;
      m_bFacingRight = false;
    } else if (GlobalsFinal.gGameModel.m_keyRight != 0) {
      GlobalsFinal.gGameModel.m_keyRight = getNewKeyHandledState(GlobalsFinal.gGameModel.m_keyRight);
      m_x += PLAYER_MOVE_PIXELS;
      m_directionSetting = GlobalsFinal.GM_DIRECTION_MIDDLE_RIGHT;
      m_bFacingRight = true;
    }
    
    // *** HANDLE KEY PRESSES
    if (GlobalsFinal.gGameModel.m_key1 != 0) {GlobalsFinal.gGameModel.m_key1 = 0; passBall(GlobalsFinal.GM_DIRECTION_UPPER_LEFT);}
    if (GlobalsFinal.gGameModel.m_key2 != 0) {GlobalsFinal.gGameModel.m_key2 = 0; passBall(GlobalsFinal.GM_DIRECTION_UP);}
    if (GlobalsFinal.gGameModel.m_key3 != 0) {GlobalsFinal.gGameModel.m_key3 = 0; passBall(GlobalsFinal.GM_DIRECTION_UPPER_RIGHT);}
    if (GlobalsFinal.gGameModel.m_key4 != 0) {GlobalsFinal.gGameModel.m_key4 = 0; passBall(GlobalsFinal.GM_DIRECTION_MIDDLE_LEFT);}
    if (GlobalsFinal.gGameModel.m_key6 != 0) {GlobalsFinal.gGameModel.m_key6 = 0; passBall(GlobalsFinal.GM_DIRECTION_MIDDLE_RIGHT);}
    if (GlobalsFinal.gGameModel.m_key7 != 0) {GlobalsFinal.gGameModel.m_key7 = 0; passBall(GlobalsFinal.GM_DIRECTION_LOWER_LEFT);}
    if (GlobalsFinal.gGameModel.m_key8 != 0) {GlobalsFinal.gGameModel.m_key8 = 0; passBall(GlobalsFinal.GM_DIRECTION_DOWN);}
    if (GlobalsFinal.gGameModel.m_key9 != 0) {GlobalsFinal.gGameModel.m_key9 = 0; passBall(GlobalsFinal.GM_DIRECTION_LOWER_RIGHT);}
  }
  
  // *****************************************************************************************
  // *****************************************************************************************
  // *** DRAWING
  // *****************************************************************************************

  void drawSelf(Graphics g) {
    // -1 marks that a running animation was chosen rather than a fixed frame.
    byte frame = -1;
    byte[] animation = null;
    
    switch (m_directionSetting) {
      case GlobalsFinal.GM_DIRECTION_UPPER_RIGHT:
      case GlobalsFinal.GM_DIRECTION_MIDDLE_RIGHT:
      case GlobalsFinal.GM_DIRECTION_LOWER_RIGHT:  animation = ANIM_RUN_RIGHT; break;
      case GlobalsFinal.GM_DIRECTION_UPPER_LEFT:
      case GlobalsFinal.GM_DIRECTION_MIDDLE_LEFT:
      case GlobalsFinal.GM_DIRECTION_LOWER_LEFT:   animation = ANIM_RUN_LEFT;  break;
      case GlobalsFinal.GM_DIRECTION_UP:
      case GlobalsFinal.GM_DIRECTION_DOWN:         animation = ANIM_RUN_Y;     break;
      case GlobalsFinal.GM_DIRECTION_THROW_IN:     frame = THROW_IN;           break;
      default: frame = (m_bFacingRight) ? STAND_RIGHT : STAND_LEFT; break;
    }
    // Each animation frame lasts two ticks. For example, counter 5 with 4 frames gives (5/2)%4 =
    // 2.
    if (frame == -1) {frame = animation[(m_animationCounter / 2) % animation.length];}
    Sprite.drawPlayer(g, frame, m_x+4, m_y - 5, m_bHomeTeam);
    
    // The user's arrow shows while the counter goes 0 to 3, then hides for the one frame that
    // resets it, so it is visible four frames out of five. Other home players get the team
    // indicator instead.
    if (m_mode == PLAYER_MODE_USER) {
      if (m_arrowAnimationCounter++ < 4) {
        // The image's bottom-left corner sits at the given point.
        g.drawImage(gImgArrow, m_x + 2, m_y - 11, GlobalsFinal.GFX_BOTLEFT);
      } else {
        m_arrowAnimationCounter = 0;
      }
    } else if (m_bHomeTeam) {
      g.drawImage(gImgTeamIndicator, m_x, m_y - 10, GlobalsFinal.GFX_BOTLEFT);
    }
  }
  
  // *****************************************************************************************
  // *****************************************************************************************
  // *** MOVEMENT / AI HELPERS
  // *****************************************************************************************

  // *****************************************************************************************
  public void keepInBounds() {
    if (GlobalsFinal.gGameModel.m_mode == GameModel.GM_MODE_PLAYING) {
      // Clamping happens only in GM_MODE_PLAYING. The wall loops step 2 pixels at a time until clear,
      // and the right test checks 6 pixels right of m_x.
      m_y = (short)Math.min(Math.max(m_y, 24), GlobalsFinal.GM_PA_BOT_LINE_Y);
      // *** BOUNCE OFF WALLS
      while (GlobalsFinal.gGameModel.isLeftWallCollision(m_x, m_y)) {m_x += 2;}
      while (GlobalsFinal.gGameModel.isRightWallCollision((short)(m_x + 6), m_y)) {m_x -= 2;}
    }
  }  

  // *****************************************************************************************
  void resetPlayer() {
    // Clears possession and both timers without touching position or mode.
    m_bHasBall = false;
    m_cantMoveCounter = 0;
    m_cantGetPassCounter = 0;
  }
  
  // *****************************************************************************************
  public void setPlayerThrowingIn() {
    // A throw-in holds the pose and, outside user mode, freezes the player for 4 frames with the
    // ball raised to 14 pixels above.
    m_directionSetting = GlobalsFinal.GM_DIRECTION_THROW_IN;
    m_cantMoveCounter = 4;
    positionBall(gBallSprite);
  }
  
  // *****************************************************************************************
  void positionBall(BallSprite ball) {
    int yOffset = -3;
    int xOffset = 0;
    // (counter % 4) / 2 gives 0, 0, 1, 1, so a carried ball bobs by one pixel every two ticks. For
    // example, it sits at -3 or -4 on the left and 8 or 9 on the right.
    int offset = ((m_animationCounter % 4) / 2);
    switch (m_directionSetting) {
      case GlobalsFinal.GM_DIRECTION_UPPER_LEFT:
      case GlobalsFinal.GM_DIRECTION_MIDDLE_LEFT:
      case GlobalsFinal.GM_DIRECTION_LOWER_LEFT:   xOffset = -3 - offset; break;
      case GlobalsFinal.GM_DIRECTION_UPPER_RIGHT:
      case GlobalsFinal.GM_DIRECTION_MIDDLE_RIGHT:
      case GlobalsFinal.GM_DIRECTION_LOWER_RIGHT:  xOffset = 8 + offset;  break;
      case GlobalsFinal.GM_DIRECTION_UP:           xOffset = 2; yOffset = -4-offset; break;
      case GlobalsFinal.GM_DIRECTION_DOWN:         xOffset = 3; yOffset = -2+offset; break;
      case GlobalsFinal.GM_DIRECTION_THROW_IN:     xOffset = 3; yOffset = -14; break;
      default:                    
        xOffset = m_bFacingRight ? 7 : -1;
    }
    ball.setLocation(m_x + xOffset, m_y + yOffset);
  }

  // *****************************************************************************************
  public void passBall(byte direction) {
    // A call without the ball does nothing.
    if (m_bHasBall) {
      GlobalsFinal.gGameModel.m_lastTeamWithBall = m_teamID;
      m_cantGetPassCounter = 3;
      setBallPosession(false);
      gBallSprite.setBallPassing(GlobalsFinal.BALL_SPEED_FAST, direction);
      // Pulls the ball one pixel at a time back between the top and bottom field lines.
      while (gBallSprite.m_y < GlobalsFinal.GM_PA_TOP_LINE_Y) {gBallSprite.m_y++;}
      while (gBallSprite.m_y > GlobalsFinal.GM_PA_BOT_LINE_Y) {gBallSprite.m_y--;}
    }
  }

  // *****************************************************************************************
  public boolean canGetPass() {
    return (m_cantGetPassCounter == 0);
  }
  
  // *****************************************************************************************
  private boolean shouldChaseBall() {
    // The ball must be loose, within 25 pixels on both axes, and not next to the goal this player
    // attacks.
    return ((gBallSprite.m_pPosesser == null) && 
            (Math.abs(m_x - gBallSprite.m_x) < 25) &&
            (Math.abs(m_y - gBallSprite.m_y) < 25) &&
            !nearOffensiveGoal(gBallSprite.m_x, gBallSprite.m_y));
  }
        
  // *****************************************************************************************
  private boolean nearOffensiveGoal(int x, int y) {
    // True within 15 pixels vertically of the goal middle and 8 pixels horizontally of the middle
    // of the goal being attacked.
    return (Math.abs(y - GlobalsFinal.GM_PA_GOAL_MID_Y) < 15) &&
           (Math.abs(x - (m_bGoingRight ? GlobalsFinal.GM_PA_RIGHT_GOAL_MID_X : GlobalsFinal.GM_PA_LEFT_GOAL_MID_X)) < 8);
  }
  
  // *****************************************************************************************
  private byte findDirection(int dx, int dy) {
    // Each axis maps to 0 for negative, 1 for zero and 2 for positive, and indexes the table as
    // [y][x]. For example, dx -3 and dy 0 read entry [1][0].
    int xType = (dx == 0) ? 1 : (dx < 0) ? 0 : 2;
    int yType = (dy == 0) ? 1 : (dy < 0) ? 0 : 2;
    return GlobalsFinal.PLAYER_ARR2_DIRECTION_TRANSLATION_TABLE[yType][xType];
  }
  
  // *****************************************************************************************
  private void moveToLocation(int desiredLocationX, int desiredLocationY) {
    int dx = desiredLocationX - m_x;
    // Off-screen players, to the left of the view by more than 10 pixels or right of its right
    // edge, move 2 pixels per frame faster.
    int PLAYER_MOVE_PIXELS = ((m_x < (GlobalsFinal.gGameModel.m_viewScreenLeftX - 10)) || 
                              (m_x > GlobalsFinal.gGameModel.m_viewScreenRightX)) ? gPlayerMaxSpeed+2 : gPlayerMaxSpeed;
    
    // *** NO OVERSHOOTING TARGET IF WE'RE ALREADY CLOSE...
    if ((dx != 0) && (Math.abs(dx) < PLAYER_MOVE_PIXELS)) {
      m_x = (short)desiredLocationX;
    } else {
      // *** WRAP-AROUND AS NECESSARY
      if (!GlobalsFinal.gGameModel.m_bNoWrappingThisFrame && (Math.abs(dx) > (GlobalsFinal.gGameModel.m_screenWidth / 2))) {
        // *** MOVE IN THE OPPOSITE DIRECTION...
        dx *= -1;
        if (dx < 0) {
          desiredLocationX -= GlobalsFinal.gGameModel.m_screenWidth;
        } else {
          desiredLocationX += GlobalsFinal.gGameModel.m_screenWidth;
        }
      }
      if (dx > 0) {m_x = (short)Math.min(desiredLocationX, m_x + PLAYER_MOVE_PIXELS);}
      else if (dx < 0) {m_x = (short)Math.max(desiredLocationX, m_x - PLAYER_MOVE_PIXELS);}
    }

    // The direction uses the possibly flipped dx, so it matches the way the player actually moves.
    m_directionSetting = findDirection(dx, (desiredLocationY - m_y));
    if (m_y < desiredLocationY) {
      m_y = (short)Math.min(desiredLocationY, m_y + PLAYER_MOVE_PIXELS);
    } else if (m_y > desiredLocationY) {
      m_y = (short)Math.max(desiredLocationY, m_y - PLAYER_MOVE_PIXELS);
    }
  }
  
  private void playerChaseBall(boolean bFullAggro, int trackingError) {
    // *** RE-CALCULATE THE TRACKED BALL LOCATION ONLY EVERY FEW FRAMES UNLESS FULLY AGGRESSIVE
    if (bFullAggro || (m_aiBehaviorCounter++ % gAITrackingRate) == (gAITrackingRate-1)) {
      m_aiBehaviorCounter = 0;
      // The aim point is offset by -3 on x and +3 on y, plus random error.
      m_aiTrackingLocationX = gBallSprite.m_x - 3 + GameModel.randomInt(trackingError);
      m_aiTrackingLocationY = gBallSprite.m_y + 3 + GameModel.randomInt(trackingError);
    }
    moveToLocation(m_aiTrackingLocationX, m_aiTrackingLocationY);
  }

  // *****************************************************************************************
  // *****************************************************************************************
  // *** MULTIPLAYER
  // *****************************************************************************************

  public void writeToStream(DataOutputStream output) throws IOException {
    // Fields are written in the exact order readFromStream reads them. The pass cooldown is
    // narrowed to a byte and the int fields to shorts. Possession, team and goalie flags are not
    // written.
    output.writeShort(m_x);
    output.writeShort(m_y);
    output.writeByte((byte)this.m_cantGetPassCounter);
    output.writeByte(m_directionSetting);
    output.writeBoolean(m_bFacingRight);
    output.writeByte(m_mode);
    output.writeBoolean(m_bGoingRight);
    output.writeShort(m_targetLocationX);
    output.writeShort(m_targetLocationY);
    output.writeByte(m_cantMoveCounter);
    // Only the two CC modes and AI mode write extra fields; every other mode ends after the freeze
    // counter.
    switch (m_mode) {
      case PLAYER_MODE_CC_DEFENSE:
      case PLAYER_MODE_CC_OFFENSE:
        output.writeByte(m_ccMode);
        output.writeShort((short)m_cc_counter);
        output.writeShort((short)m_cc_targetX);
        output.writeShort((short)m_cc_targetY);
        break;
      case PLAYER_MODE_AI:
        output.writeShort((short)m_aiTrackingLocationX);
        output.writeShort((short)m_aiTrackingLocationY);
        output.writeShort((short)m_aiBehaviorCounter);
        output.writeShort((short)m_aiPosessionCounter);
        break;
    }
  }
  
  /**
   * The mode is read before the switch, so the trailing fields are read according to the sender's
   * mode.
   */
  public void readFromStream(DataInputStream input) throws IOException {
    m_x = input.readShort();
    m_y = input.readShort();
    m_cantGetPassCounter = input.readByte();
    m_directionSetting = input.readByte();
    m_bFacingRight = input.readBoolean();
    m_mode = input.readByte();
    m_bGoingRight = input.readBoolean();
    m_targetLocationX = input.readShort();
    m_targetLocationY = input.readShort();
    m_cantMoveCounter = input.readByte();
    switch (m_mode) {
      case PLAYER_MODE_CC_DEFENSE:
      case PLAYER_MODE_CC_OFFENSE:
        m_ccMode = input.readByte();
        m_cc_counter = input.readShort();
        m_cc_targetX = input.readShort();
        m_cc_targetY = input.readShort();
        break;
      case PLAYER_MODE_AI:
        m_aiTrackingLocationX = input.readShort();
        m_aiTrackingLocationY = input.readShort();
        m_aiBehaviorCounter = input.readShort();
        m_aiPosessionCounter = input.readShort();
        break;
    }
  }
}
