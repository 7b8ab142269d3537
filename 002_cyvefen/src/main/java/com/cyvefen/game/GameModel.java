/*
 * Runs a small soccer match on a scrolling field. It holds the ball, eight player sprites, the
 * scores, the period and a countdown timer, and advances them one frame at a time through a mode
 * state machine. handleSelf dispatches on m_mode each frame, and the start* methods switch modes:
 * period change, move-in, face off, playing, goal, putting the ball back in play and game over.
 * Many of these pass through move-in, which parks the wanted mode in m_nextMode until every player
 * reaches its target. drawSelf paints the status bar, the field, the scores and the z-sorted
 * sprites through a horizontal view window that handleViewScreen slides after the ball, while
 * saveGameData and loadGameData write and read the state in one fixed order.
 */
package com.cyvefen.game;

import com.cyvefen.CountdownTimer;
import com.cyvefen.GlobalsPlatform;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameModel {
  /**
   * Number of regular periods; period GM_NUM_PERIODS + 1, here 3, is overtime, and any period past
   * it ends the game.
   */
  private static final byte GM_NUM_PERIODS = 2;
  /**
   * Values for m_mode and m_nextMode; the throw-in, goal-kick and corner-kick values go in
   * m_putBallInPlayType instead.
   */
  private static final byte
  GM_MODE_MOVE_IN = 0,
  GM_MODE_FACE_OFF = 1;
  public static final byte GM_MODE_PLAYING = 2;
  private static final byte
  GM_MODE_GAME_OVER = 3,
  GM_MODE_GOAL = 4,
  GM_MODE_FACE_OFF_VISIT = 5,
  GM_MODE_PUT_BALL_IN_PLAY = 6,
  GM_MODE_PUT_BALL_IN_PLAY_CONTINUE = 7,
  GM_THROW_IN = 10,
  GM_GOAL_KICK = 11,
  GM_CORNER_KICK = 12,
  GM_MODE_PERIOD_CHANGE = 4;  // shares its value with GM_MODE_GOAL.
  
  /**
   * Size in pixels of each of the two boxes drawScores draws to show the period.
   */
  private static final byte
  GM_GUI_PERIOD_INDICATORS_WIDTH = 5,
  GM_GUI_PERIOD_INDICATORS_HEIGHT = 3;
  
  /**
   * Row indexes into ARR2_CLIP_INFO_LABELS, one per label taken from the labels image.
   */
  private static byte
  LABEL_VSTR = 0,
  LABEL_HOME = 1,
  LABEL_GOAL = 2,
  LABEL_GAMEOVER = 3,
  LABEL_OUT = 4,
  LABEL_OT = 5;

	/**
	 * For each label, its x offset and its width inside the labels image strip; drawLabel clips to
	 * that slice, so the entries must match the image layout.
	 */
	private static int[][] ARR2_CLIP_INFO_LABELS = {
/*  V-STR */		{0,30},
/*  HOME  */		{30,30},
/*  GOAL  */		{60,29},
/*  GAMEOVER */  {90,58},
/*  OUT */      {148,20},
/*  OT  */      {168,16}
	};
	
  /**
   * Set only by startGameOverMode and cleared again by resetGameData.
   */
  public boolean m_bGameOver;
  /**
   * Read by handleSelf to choose the frame handler, and by drawSelf to decide on the extra ball
   * draw and the centre label.
   */
  public byte m_mode;  
  /** The mode that has been requested, but will not take effect until the 
  *   players have moved into position.                                     */
  private byte m_nextMode;
  /**
   * Frames to wait before a face off or a put-in goes on; it is saved as one byte, so it must stay
   * within -128 to 127 to load back unchanged.
   */
  private int m_modeDelay;
  /**
   * One of GM_THROW_IN, GM_GOAL_KICK or GM_CORNER_KICK for the put-in in progress.
   */
  private byte m_putBallInPlayType;
  /**
   * Frames before the put-in player starts walking; while it is above zero drawSelf shows the OUT
   * label.
   */
  private int m_putBallInDelay;
  /**
   * Decides which side gets the next face off after a goal.
   */
  private byte m_lastTeamThatScored;
  /**
   * Decides who puts the ball back in play and whether an end-line exit becomes a corner or a goal
   * kick.
   */
  public byte m_lastTeamWithBall;
  /**
   * Player walking to the put-in spot; it is saved as -1 when null and as its array index
   * otherwise.
   */
  private PlayerSprite m_pPutInPlayer;
  private byte m_difficulty;
  
  /**
   * 1 and 2 are regular periods and 3 is overtime; the home team plays toward the left only in
   * period 2.
   */
  private byte m_period;
  
	private CountdownTimer m_pTimer;
	/** True while the countdown timer is paused. */
	private boolean m_bTimerPaused;
	
  /**
   * Saved as shorts.
   */
  private short m_homeScore;
  private short m_visitScore;
  
  /**
   * Repaint flags raised by mode changes and timer checks, and lowered again by drawStatus and
   * drawScores.
   */
  private boolean m_bStatusChanged;
  private boolean m_bTimerChanged;
  private boolean m_bScoresOrPeriodChanged;
  private boolean m_bClearBackground;
  
  /**
   * Per-key states written by handleKeyInput; handleFaceOffMode treats any nonzero value as
   * pressed, and handleMoveInMode sets most of them to 0.
   */
  public byte m_keyDown;
  public byte m_keyUp;
  public byte m_keyLeft;
  public byte m_keyRight;
  public byte m_key1;
  public byte m_key2;
  public byte m_key3;
  public byte m_key4;
  public byte m_key5;
  public byte m_key6;
  public byte m_key7;
  public byte m_key8;
  public byte m_key9;
  public byte m_key0;
  public byte m_keyPound;
  public byte m_keyStar;

  /**
   * Holds the ball at index 0 and the eight players in m_arrPlayers order; drawSelf sorts a copy
   * of it and handlePlayingMode updates the sprites through it.
   */
  public Sprite[] m_arrAllSprites = new Sprite[9];
  private BallSprite m_pBall;
  /**
   * Indexes 0 to 2 are home outfield players, 3 the home goalie, 4 to 6 visitors and 7 the visitor
   * goalie; each index is also the sprite's m_arrayID, which save and load rely on.
   */
  public PlayerSprite[] m_arrPlayers = new PlayerSprite[8];
  /**
   * Outfield players only; the goalies are not in the team arrays.
   */
  public PlayerSprite[] m_arrHomePlayers = new PlayerSprite[3];
  public PlayerSprite[] m_arrVisitPlayers = new PlayerSprite[3];
  /** The user controlled sprite.  <code>m_pAIPlayer</code> is the alternative.  */
  public PlayerSprite m_pControlledPlayer;
  /** The visitor player currently driven by the AI.  */
  public PlayerSprite m_pAIPlayer;
  public GoalieSprite m_pHomeGoalie;
  public GoalieSprite m_pVisitGoalie;
  
  /**
   * Width of one digit glyph, which is the numbers image width divided by 20, and the glyph
   * height.
   */
  private int m_numberImageWidthCache;
  private int m_numberImageHeightCache;
  
  /**
   * Set while the view screen is near an end of the field, in which case
   * players are not wrapped between the left and right edges of the view.
   */
  public boolean m_bNoWrappingThisFrame;
  /**
   * This is a buffer of references used to insure correct zOrdering of
   * sprites.  Cached here to prevent creating a new array for every frame
   * rendered.
   */
  private Sprite[] m_arrZOrderBuffer = new Sprite[9];
  
  public int m_screenWidth;
  public int m_screenHeight;

  /**
   * Left and right x of the field slice shown on screen, in field coordinates; drawSelf translates
   * the field by -m_viewScreenLeftX.
   */
  public short m_viewScreenLeftX;
  public short m_viewScreenRightX;
  /**
   * Ends of the 12 pixel band the ball can move in without scrolling the view.
   */
  private short m_viewScreenNoScrollLeftX;
  private short m_viewScreenNoScrollRightX;
  /**
   * m_viewScreenDistToRightXCache is the gap from the band's right end back to the view's left
   * edge, and m_viewScreenDistToLeftXCache is the gap forward to the view's right edge; all three
   * are fixed in the constructor.
   */
  private short m_viewScreenDistToRightXCache;
  private short m_viewScreenDistToLeftXCache;
  private short m_viewScreenMaxRightXCache;
  
  /**
   * Pixels the ball moves per frame in goal mode, plus or minus 10, back toward the half field
   * line; it is zero once the ball has crossed that line.
   */
  private short m_scrollScreenDX;

  /**
   * Shared by all the random helpers and reseeded from the clock at each period change.
   */
  public static Random gRandom = new Random();
  
  /**
   * Vertical offsets for the field and sprites, and for the status bar and scores, set in
   * initGraphics.
   */
  private int m_translateScreenByY;
  private int m_translateStatusByY;
  
  private Image m_pImgField;
  private Image m_pImgNumbers;
  private Image m_pImgLabels;
  
  private static Font gFontStatus;
  
/**
 * Writes the status block and then the sprites; any exception is caught here, so no error reaches
 * the caller.
 */
public void saveGameData(DataOutputStream pStream) {
  try {
    gmWriteGameStatus(pStream);
    gmWriteSprites(pStream);
  }
  catch (Exception e) {}
}

/**
 * Returns true if game data was successfully loaded.
 */
public boolean loadGameData(DataInputStream pStream) {
  // Reads in the same order that saveGameData writes; a failure part way through returns false
  // with the model partly overwritten.
  try {
    gmReadGameStatus(pStream);
    gmReadSprites(pStream);
  }
  catch (Exception e) {
    return false;
  }
  // The view window and the wrapping flag are not saved, so they are rebuilt from the loaded ball
  // and player positions.
  handleViewScreen();
  doPlayerWrapping();
  return true;
}

private void gmWriteGameStatus(DataOutputStream pStream) throws IOException {
  // The order and width of each write here is the stream format, and gmReadGameStatus reads the
  // same fields back in the same order.
  pStream.writeByte(m_difficulty);
  pStream.writeByte(m_mode);
  pStream.writeByte(m_nextMode);
  // Only the low byte of each delay is kept.
  pStream.writeByte((byte) m_modeDelay);
  pStream.writeByte(m_putBallInPlayType);
  pStream.writeByte((byte)m_putBallInDelay);
  pStream.writeByte(m_lastTeamThatScored);
  pStream.writeByte(m_lastTeamWithBall);
  pStream.writeByte(m_pPutInPlayer==null 
      ? (byte) -1 : (byte) m_pPutInPlayer.m_arrayID);
  pStream.writeByte(m_period);
  
  m_pTimer.writeToStream(pStream);
  pStream.writeShort(m_homeScore);
  pStream.writeShort(m_visitScore);
  // Both are stored as indexes into m_arrPlayers.
  pStream.writeByte((byte) m_pControlledPlayer.m_arrayID);
  pStream.writeByte((byte) m_pAIPlayer.m_arrayID);
  pStream.writeShort(m_scrollScreenDX);
}

private void gmWriteSprites(DataOutputStream pStream) throws IOException {
  // The ball comes first, then the players in index order, which gmReadSprites mirrors.
  m_pBall.writeToStream(pStream);
  for (int i=0; i<8; i++) {
    m_arrPlayers[i].writeToStream(pStream);
  }
}

private void gmReadGameStatus(DataInputStream pStream) throws IOException {
  // resetGameData applies the difficulty and runs a period change as a base state; the mode, the
  // period, the timer and the scores are then overwritten from the stream.
  resetGameData(pStream.readByte());
  m_mode = pStream.readByte();
  m_nextMode = pStream.readByte();
  m_modeDelay = pStream.readByte();
  m_putBallInPlayType = pStream.readByte();
  m_putBallInDelay = pStream.readByte();
  m_lastTeamThatScored = pStream.readByte();
  m_lastTeamWithBall = pStream.readByte();
  byte id = pStream.readByte();
  // readByte is signed, so -1 maps to null and 0 to 7 map to a player.
  m_pPutInPlayer = (id==-1) ? null : m_arrPlayers[id];
  m_period = pStream.readByte();
  // Keep the home team's direction in sync with the period.
  PlayerSprite.gHomeTeamGoingRight = (m_period != 2);
  m_pTimer.readFromStream(pStream);
  m_homeScore = pStream.readShort();
  m_visitScore = pStream.readShort();
  m_pControlledPlayer = m_arrPlayers[pStream.readByte()];
  m_pAIPlayer = m_arrPlayers[pStream.readByte()];
  m_scrollScreenDX = pStream.readShort();
}

private void gmReadSprites(DataInputStream pStream) throws IOException {
  m_pBall.readFromStream(pStream);
  for (int i=0; i<8; i++) {
    m_arrPlayers[i].readFromStream(pStream);
  }
}

/**
 * Starts a new match: startPeriodChangeMode raises period 0 to 1, starts the timer and sends the
 * players toward the face off, so the ball and players from the constructor must already exist.
 */
public void resetGameData(byte difficulty) {
	m_difficulty = difficulty;
	m_bGameOver = false;
	setDifficultySettings();
  m_visitScore = 0;
  m_homeScore = 0;
  m_period = 0;
  startPeriodChangeMode();
}

  public void handleKeyReleased(int keyCode) { handleKeyInput(keyCode, GlobalsFinal.GM_GUI_KEY_RELEASED); }
  public void handleKeyPressed(int keyCode) { handleKeyInput(keyCode, GlobalsFinal.GM_GUI_KEY_PRESSED); }
  
  /**
   * Returns the state to store for a key, given its current state and the
   * new one.
   */
  private byte getHandledKeyState(int currKeyState, byte keyState) {
    // A HANDLED state arriving for a key that was already released becomes NOT_PRESSED, so a key
    // released before its press was handled ends as not pressed; any other new state simply
    // replaces the old one.
    if (keyState == GlobalsFinal.GM_GUI_KEY_HANDLED 
        && currKeyState == GlobalsFinal.GM_GUI_KEY_RELEASED) {
      return GlobalsFinal.GM_GUI_KEY_NOT_PRESSED;
    }
    else {
      return keyState;
    }
  }
  
  private void handleKeyInput(int keyCode, byte keyState) {
    switch (keyCode) {
      // Digit, pound and star keys come as their key codes and the arrows as Canvas game actions,
      // whose values do not overlap (see GameScreen.getGameAction). Other codes are ignored.
      case Canvas.KEY_NUM0:  m_key0 = getHandledKeyState(m_key0, keyState); break;
      case Canvas.KEY_NUM1:  m_key1 = getHandledKeyState(m_key1, keyState); break;
      case Canvas.KEY_NUM2:  m_key2 = getHandledKeyState(m_key2, keyState); break;
      case Canvas.KEY_NUM3:  m_key3 = getHandledKeyState(m_key3, keyState); break;
      case Canvas.KEY_NUM4:  m_key4 = getHandledKeyState(m_key4, keyState); break;
      case Canvas.KEY_NUM6:  m_key6 = getHandledKeyState(m_key6, keyState); break;
      case Canvas.KEY_NUM7:  m_key7 = getHandledKeyState(m_key7, keyState); break;
      case Canvas.KEY_NUM8:  m_key8 = getHandledKeyState(m_key8, keyState); break;
      case Canvas.KEY_NUM9:  m_key9 = getHandledKeyState(m_key9, keyState); break;
      case Canvas.UP:        m_keyUp =       getHandledKeyState(m_keyUp, keyState); break;
      case Canvas.LEFT:      m_keyLeft =     getHandledKeyState(m_keyLeft, keyState); break;
      case Canvas.RIGHT:     m_keyRight =    getHandledKeyState(m_keyRight, keyState); break;
      case Canvas.DOWN:      m_keyDown =     getHandledKeyState(m_keyDown, keyState); break;
      case Canvas.KEY_POUND: m_keyPound =    getHandledKeyState(m_keyPound, keyState); break;
      case Canvas.KEY_STAR:  m_keyStar =     getHandledKeyState(m_keyStar, keyState); break;
    }
  }

	public void notifyPause() {
		m_pTimer.pauseTimer();
		// While this flag is set, handleTimers marks the status bar as changed on every frame.
		m_bTimerPaused = true;
	}
	public void notifyResume() {
		m_pTimer.restartTimer();
		m_bTimerPaused = false;
	}
	
	public PlayerSprite[] getTeamMates(boolean bHome) {
		// Returns the visitor outfield players when bHome is false.
		return (bHome ? m_arrHomePlayers : m_arrVisitPlayers);
	}
	
  public GameModel(int screenWidth, int screenHeight) {
    GameScreen.gMidlet.updateGauge(1);
    GlobalsMutable.readAppProperties();
    GameScreen.gMidlet.updateGauge(2);
    // Published globally before the sprites are built.
    GlobalsFinal.gGameModel = this;
    
    m_screenWidth = screenWidth;
    m_screenHeight = screenHeight;
    // The view splits around a 24 pixel gap; with a 128 pixel wide screen the left distance is 52
    // and the right distance 76, and the two sum to the screen width.
    m_viewScreenDistToLeftXCache = (short) ((m_screenWidth - 24) / 2);
    m_viewScreenDistToRightXCache = (short) (m_viewScreenDistToLeftXCache + 24);
    // initGraphics must run first because the lines below need the field image width.
    initGraphics();
    m_pTimer = new CountdownTimer();
    // Largest band end that still keeps the view's right edge inside the field image.
    m_viewScreenMaxRightXCache = (short) (m_pImgField.getWidth() - m_viewScreenDistToLeftXCache);
    gFontStatus = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
 
    // The ball is shared with PlayerSprite through a static field.
    PlayerSprite.gBallSprite = m_pBall = new BallSprite();
    for (int i=0; i<8; i++) {
      // Players 0, 1, 2 are home players.
      if (i < 3) {
        m_arrHomePlayers[i]       = new PlayerSprite();
        m_arrPlayers[i]           = m_arrHomePlayers[i];
        m_arrPlayers[i].setTeamID(GlobalsFinal.GM_TEAM_HOME);
      } 
      // Player 3 is home goalie.
      else if (i == 3) {
        m_pHomeGoalie = new GoalieSprite();
        m_arrPlayers[i] = m_pHomeGoalie;
        m_arrPlayers[i].setTeamID(GlobalsFinal.GM_TEAM_HOME);
        m_pHomeGoalie.setGoalieMode();
      } 
      // Player 7 is the visitor goalie.
      else if (i == 7) {
        m_pVisitGoalie = new GoalieSprite();
        m_arrPlayers[i] = m_pVisitGoalie;
        m_arrPlayers[i].setTeamID(GlobalsFinal.GM_TEAM_VISIT);
        m_pVisitGoalie.setCCGoalieMode();
      } 
      // Players 4, 5, 6 are visitor players.
      else {
        m_arrVisitPlayers[i - 4]  = m_arrPlayers[i] = new PlayerSprite();
        m_arrPlayers[i].setTeamID(GlobalsFinal.GM_TEAM_VISIT); 
      }
      // This index is what the save data stores to name a player.
      m_arrPlayers[i].m_arrayID = i;
    }

    GameScreen.gMidlet.updateGauge(1);
    // Must follow the player creation, since it copies the player references.
    setUpSpriteArray();
  }
  
  /**
   * Creates a new image out of a single image strip with a single row of 
   * equal width images.
   */
  private static Image createImageFromStrip(Image pStrip, int imageID, 
      int numImagesInStrip) {
    // The strip width is divided evenly, so any remainder pixels are ignored.
    int subImageWidth = pStrip.getWidth() / numImagesInStrip;
    Image pDisplayImage = Image.createImage(subImageWidth, pStrip.getHeight());
    Graphics g = pDisplayImage.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 20, 20);
    // The strip is shifted left by imageID widths so only that
    // image falls inside. A 100 wide strip of 5 with imageID 2 is drawn at x -40.
    g.drawImage(pStrip, -subImageWidth*imageID, 0, GlobalsFinal.GFX_TOPLEFT);
    return pDisplayImage;
  }
  
  private void initGraphics() {
    Sprite.loadImages(GameScreen.gBIsColor);
    PlayerSprite.playerLoadGraphics();
    
    try {
      m_pImgField = Image.createImage(GlobalsFinal.GM_IMG_NAME_FIELD);
      m_pImgLabels = Image.createImage(GlobalsFinal.GM_IMG_NAME_LABELS);
      m_pImgNumbers = Image.createImage("/numbers.png");
      // The strip holds 20 glyphs: digits 0 to 9 and a second set that drawNumber reaches by
      // adding 10.
      m_numberImageWidthCache = m_pImgNumbers.getWidth() / 20;
      m_numberImageHeightCache = m_pImgNumbers.getHeight();
      GameScreen.gMidlet.updateGauge(1);
    } catch (Exception ex) {}
    
    // When the screen is shorter than the play area, the field is shifted up by the shortfall as a
    // negative offset; otherwise the field and the status bar are centred vertically by half the
    // spare height.
    if ((GameScreen.gPaintableScreenHeight) < GlobalsFinal.GM_PA_HEIGHT) {
      m_translateScreenByY = (GameScreen.gPaintableScreenHeight) - GlobalsFinal.GM_PA_HEIGHT;
      m_translateStatusByY = Math.max(0, m_translateStatusByY-2);
    } 
    else {
      m_translateScreenByY = (GameScreen.gPaintableScreenHeight - GlobalsFinal.GM_PA_HEIGHT) / 2;
      m_translateStatusByY = m_translateScreenByY;
    }
  }

  private void setUpSpriteArray() {
    m_arrAllSprites[0] = m_pBall;
    for (int i=0; i<8; i++) {m_arrAllSprites[i+1] = m_arrPlayers[i];}
  }
  
  private void setDifficultySettings() {
    // The switch below has only a default branch, so the difficulty takes effect through
    // PlayerSprite alone.
    PlayerSprite.setDifficultySettings(m_difficulty);
    
    switch (m_difficulty) {
      default:
        break;
    }
  }
  
  private void startTimer(long milliSeconds) {
  	// Splits the period length into whole minutes and leftover seconds; 150000 ms gives 2 minutes
  	// and 30 seconds, and the minutes are cast to a byte.
  	m_pTimer.startTimer(
  			(byte)   (milliSeconds / 60000L) ,
  			(byte) ((milliSeconds % 60000L) / 1000L), 
  			GlobalsMutable.GM_VIRTUAL_TO_TIME_RATIO_GAME_SECONDS, 
  			GlobalsMutable.GM_VIRTUAL_TO_TIME_RATIO_REAL_SECONDS);
  	// The timer starts paused; startPlayingMode or handlePutBallInPlay resumes it once play
  	// begins.
  	notifyPause();
  }
  public void handleSelf() {
  	// Status updates from the timer stop once the game is over.
  	if (m_mode != GM_MODE_GAME_OVER) handleTimers();
    try {
      switch (m_mode) {
        case GM_MODE_PLAYING:                                       handlePlayingMode(); break;
        case GM_MODE_PUT_BALL_IN_PLAY:                              handlePutBallInPlay(); break;
        case GM_MODE_PUT_BALL_IN_PLAY_CONTINUE:                     handlePutBallInPlayContinue(); break;
        case GM_MODE_MOVE_IN:                                       handleMoveInMode(); break;
        case GM_MODE_GOAL:                                          handleGoalMode(); break;
        case GM_MODE_FACE_OFF:                                      handleFaceOffMode(); break;
        // The visitor face off also runs the playing logic, so the sprites keep moving while the
        // AI player waits to pass.
        case GM_MODE_FACE_OFF_VISIT:                          handleFaceOffModeVisit(); handlePlayingMode(); break;
      }
    } catch (Exception ex) {
      // The exception is printed and the frame is dropped, so the next call runs normally.
      ex.printStackTrace();
    }
  }

	public void drawBackground(Graphics g) {
		g.drawImage(m_pImgField, GlobalsFinal.GM_PA_OFFSET_X, GlobalsFinal.GM_PA_OFFSET_Y, 
				Graphics.LEFT | Graphics.TOP);
	}
	
  public final static int randomInt(int exclUpper) {
    // The remainder keeps the sign of nextInt, so the result lies between -(exclUpper - 1) and
    // exclUpper - 1.
    return gRandom.nextInt() % exclUpper;
  }
  /** 0 <= result < exclUpper **/
  public final static int randomAbsInt(int exclUpper) {
    return Math.abs(randomInt(exclUpper));
  }
  public final static boolean randomChance(int odds) {
    // True when the remainder equals odds - 1, about once in odds calls; randomChance(4) is true
    // only for a remainder of 3.
    return (Math.abs(gRandom.nextInt())%odds==(odds-1));
  }
  
  private void drawNumber(Graphics g, int n, int x, int y, boolean bAlt) {
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    
    // The clip is one glyph wide at (x, y), and the strip is drawn shifted left so that glyph n +
    // altOffset lands there; digit 3 from the second set is glyph 13, drawn at x minus 13 widths.
    g.setClip(x, y, m_numberImageWidthCache, m_numberImageHeightCache);
    int altOffset = bAlt ? 10 : 0;
    g.drawImage(m_pImgNumbers, x-((n+altOffset)*(m_numberImageWidthCache)), y, 
        Graphics.LEFT | Graphics.TOP);
    // The caller's clip is restored.
    g.setClip(clipX, clipY, clipW, clipH);
  }
  
  private void drawTime(Graphics g, int x, int y, int minutes, int seconds) {
  	// Draws mm:ss with a blank in place of a leading zero minute; 125 seconds left gives minutes 2
  	// and seconds 5, drawn as blank, 2, colon, 0, 5.
  	int nextX = x;
  	int digit = minutes / 10;
  	if (digit != 0) drawNumber(g, digit, nextX, y, true);
  	else {
  		// Draw an empty space.
  		g.setColor(0xFFFFFF);
  		g.fillRect(nextX, y, m_numberImageWidthCache, m_numberImageHeightCache);
  	}
  	nextX += m_numberImageWidthCache;
  	drawNumber(g, minutes % 10, nextX, y, true);
  	nextX += m_numberImageWidthCache + GlobalsFinal.GM_GUI_TIME_LEFT_COLON_BUFFER_X;
  	// The colon is two 2 by 2 dots, with a buffer gap on each side.
  	g.setColor(0);
  	g.fillRect(nextX, y + 1, 2, 2);
  	g.fillRect(nextX, y + 4, 2, 2);
  	nextX += GlobalsFinal.GM_GUI_TIME_LEFT_COLON_BUFFER_X * 2;
  	drawNumber(g, seconds / 10, nextX, y, true);
  	nextX += m_numberImageWidthCache;
  	drawNumber(g, seconds % 10, nextX, y, true);
  }
  
  private void drawCenteredNumber(Graphics g, 
      int x, int y, int n, boolean bInitAlt) {
    // Digits are drawn right to left from a starting offset chosen to centre the number on x: one
    // digit sits at x - w/2, two digits span x - w to x + w, and three start with the units at x +
    // w/2. Longer numbers begin like three-digit ones and extend further left.
    int nextX = m_numberImageWidthCache/2;
    boolean bAlt = bInitAlt;
    if (n < 10) nextX = -nextX;
    else if (n < 100) nextX = 0;
    // Forces one pass so that a score of 0 still draws a digit.
    boolean bLooped = true;
    while ((n>0) || bLooped) {
      bLooped = false;
      drawNumber(g, n%10, x+nextX, y, bAlt);
      n /= 10;
      nextX -= m_numberImageWidthCache;
    }
  }

  private void drawStatus(Graphics g) {
    m_bStatusChanged = false;
    m_bClearBackground = false;
    
    // Clear background.
    g.setColor(0xffffff);
    // Clears a 40 pixel band starting 5 pixels above the translated origin.
    g.fillRect(0, -5, m_screenWidth+1, 40);
    
    // Draw V-STR.
    int topY = 0;
    // Right-aligned using the HOME row's width, which equals V-STR's width of 30.
    drawLabel(g, LABEL_VSTR,
    		m_screenWidth -
    		ARR2_CLIP_INFO_LABELS[LABEL_HOME][1],
    topY);
    
    // Draw HOME.
    drawLabel(g, LABEL_HOME, 0, topY);

   	m_bTimerChanged = false;
   	
    // The clock is centred on a fixed 34 pixel width.
    drawTime(g, (m_screenWidth - 34) / 2,
          topY, 
          m_pTimer.m_secondsLeft / 60, 
          m_pTimer.m_secondsLeft % 60);
  }
  
  private void drawScores(Graphics g) {
    m_bScoresOrPeriodChanged = false;

    int topY = 8;
    
    // Draw scores
    drawCenteredNumber(g, 12, topY, m_homeScore, true);
    drawCenteredNumber(g, m_screenWidth - 13, topY, m_visitScore, false);
    
    // Draw period.
    g.setColor(0x000000);
    int w = GM_GUI_PERIOD_INDICATORS_WIDTH;
    int h = GM_GUI_PERIOD_INDICATORS_HEIGHT;
    // Centres two boxes with a 5 pixel gap; on a 128 pixel screen the boxes start at x 56 and 66.
    int x = (m_screenWidth - (2 * w + 5)) / 2;
    // Overtime shows the OT label instead of the boxes; period 2 fills both boxes, while other
    // periods fill the first and outline the second.
    if (m_period == 3) drawLabel(g, LABEL_OT, m_screenWidth/2 - ARR2_CLIP_INFO_LABELS[LABEL_OT][1]/2, topY-1);
    else {
      g.fillRect(x, topY, w, h);
      x += w + 5;
      if (m_period == 2) g.fillRect(x, topY, w, h);
      else g.drawRect(x, topY, w-1, h-1);
    }
  }
  
  private void drawLabel(Graphics g, byte label, int x, int y) {
  	// Same clip-and-shift method as drawNumber, using the label's slice of the strip.
  	int clipLabelX = ARR2_CLIP_INFO_LABELS[label][0];
  	int clipLabelWidth = ARR2_CLIP_INFO_LABELS[label][1];
  	int clipX = g.getClipX();
  	int clipY = g.getClipY();
  	int clipWidth = g.getClipWidth();
  	int clipHeight = g.getClipHeight();
  	g.setClip(x, y, clipLabelWidth, 
  			 m_pImgLabels.getHeight());
  	g.drawImage(m_pImgLabels, x - clipLabelX, y, Graphics.LEFT |
  			Graphics.TOP);
  	g.setClip(clipX, clipY, clipWidth, clipHeight);
  }
  
  public void drawSelf(Graphics g) {
    try {
      // Prepare for background painting.
      if (GameScreen.gPlatform == GlobalsPlatform.PLATFORM_85 || 
        	GameScreen.gPlatform == GlobalsPlatform.PLATFORM_720) {
      	g.setColor(0xFFFFFF);
      }
      else g.setColor(0);
      
      // Clear the whole screen.
      g.fillRect(0, 0, m_screenWidth+1, m_screenHeight+1);

      // White strip below the field.
      g.setColor(0xFFFFFF);
      g.fillRect(0, m_translateScreenByY + m_pImgField.getHeight() + GlobalsFinal.GM_PA_OFFSET_Y, m_screenWidth+1, 5);
      
      // Each translate is undone right away because translations add up on the Graphics object.
      g.translate(0, m_translateStatusByY);
      drawStatus(g);
      g.translate(0, -m_translateStatusByY);
      
      // The field is shifted left by the view's left x so that only the visible slice lands on
      // screen.
      g.translate(-m_viewScreenLeftX, m_translateScreenByY);
      drawBackground(g);
      g.translate(m_viewScreenLeftX, -m_translateScreenByY);

      g.translate(0, m_translateStatusByY);
      drawScores(g);
      g.translate(0, -m_translateStatusByY);
      
      g.translate(-m_viewScreenLeftX, m_translateScreenByY);
      // Draw Sprites
      {
        // Copy all the current sprites into the zOrderBuffer.
        for (int i=0; i<9; i++) m_arrZOrderBuffer[i] = m_arrAllSprites[i];

        // Swap the elements by z-order.
        for (int i=0; i<9; i++) 
          for (int j=i+1; j<9; j++) {
            if (m_arrZOrderBuffer[j].getZOrder() < m_arrZOrderBuffer[i].getZOrder()) {
              Sprite pTemp = m_arrZOrderBuffer[i];
              m_arrZOrderBuffer[i] = m_arrZOrderBuffer[j];
              m_arrZOrderBuffer[j] = pTemp;
            }
          }
        
        // Print the elements by z-order.
        for (int i=0; i<9; i++) m_arrZOrderBuffer[i].drawSelf(g);

        // Put ball in play mode - the ball needs to always show.
        if (m_mode == GM_MODE_PUT_BALL_IN_PLAY_CONTINUE || m_mode == GM_MODE_PUT_BALL_IN_PLAY) {
          m_pBall.drawSelf(g);
        }
      }
      g.translate(m_viewScreenLeftX, -m_translateScreenByY);
      
      // Draw Labels
      if ((m_mode == GM_MODE_GOAL 
          || m_mode == GM_MODE_GAME_OVER)
          || m_putBallInDelay > 0) {
        int labelNum = 0;
        switch (m_mode) {
        	case GM_MODE_GAME_OVER: labelNum = LABEL_GAMEOVER; break;
        	case GM_MODE_GOAL: labelNum = LABEL_GOAL; break;
        	default: labelNum = LABEL_OUT; break;
        }
        int x = (m_screenWidth - ARR2_CLIP_INFO_LABELS[labelNum][1]) / 2;
        int y = GameScreen.gPaintableScreenHeight / 2 - 5;
        if (m_mode == GM_MODE_GAME_OVER) {}
        drawLabel(g, (byte) labelNum, x, y);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void handleTimers() {
    // The status repaints on every frame while paused, and otherwise only when the timer reports a
    // change.
    if (m_bTimerPaused || m_pTimer.hasChanged()) {
      m_bTimerChanged = true; m_bStatusChanged = true;
    }
  }

  private void handleMoveInMode() {
    // Each frame steps every player that is not yet at its target; the next mode starts only on a
    // frame where none needed to move.
    boolean bDoMore = false;
    for (int i=0; i<8; i++) {
      PlayerSprite pPlayer = m_arrPlayers[i];
      if (pPlayer.isAtTarget() == false) {
        bDoMore = true;
        pPlayer.moveToTarget();
      }
      else pPlayer.setAtTarget();
    }
    
    if (!bDoMore) {
      // Reset keys.
      m_key9 = m_key8 = m_key7 = m_key6 = m_key4 = m_key3 = m_key2 = m_key1 = m_keyRight = m_keyLeft = m_keyDown = m_keyUp = 0;

      switch (m_nextMode) {
        case GM_MODE_FACE_OFF:
          startFaceOffMode();
          break;
        case GM_MODE_FACE_OFF_VISIT:
          startFaceOffModeVisit();
          break;
        // This value equals GM_MODE_GOAL, and here it selects the period change.
        case GM_MODE_PERIOD_CHANGE:
          startPeriodChangeMode();
          break;
      }
    }
  }
  
  /**
   * User passes either backward or forward.
   */
  void handleFaceOffMode() {
    
    // startFaceOffMode sets the delay to 1, giving one frame before keys are read.
    if (m_modeDelay > 0) m_modeDelay--;
    else {
      // Up, left and keys 1 to 4 pass up; down, right and keys 6 to 9 pass down; with no such key
      // held the face off keeps waiting.
      if ((m_keyUp | m_keyLeft | m_key1 | m_key2 | m_key3 | m_key4) != 0) {
        m_pControlledPlayer.passBall(GlobalsFinal.GM_DIRECTION_UP);
        startPlayingMode();
      }
      else if ((m_keyDown | m_keyRight | m_key6 | m_key7 | m_key8 | m_key9) != 0) {
        m_pControlledPlayer.passBall(GlobalsFinal.GM_DIRECTION_DOWN);
        startPlayingMode();
      }
    }
    
  }
  
  /**
   * The AI player passes once the mode delay has run out.
   */
  void handleFaceOffModeVisit() {
    
    if (m_modeDelay > 0) m_modeDelay--;
    else {
      m_pAIPlayer.passBall(GlobalsFinal.GM_DIRECTION_UP);
      startPlayingMode();
    }

  }
  
  /**
   * Scrolls the ball back toward center field after a goal.
   */
  private void handleGoalMode() {
    // The view follows the ball as it scrolls back.
    handleViewScreen();
    doPlayerWrapping();
    
    // Move the view screen.
    m_pBall.m_x += m_scrollScreenDX;
    if (m_scrollScreenDX != 0) {
      if (m_scrollScreenDX < 0) {
        if (m_pBall.m_x < GlobalsFinal.GM_PA_HALF_FIELD_LINE_X) m_scrollScreenDX = 0;
      } else {
         if (m_pBall.m_x > GlobalsFinal.GM_PA_HALF_FIELD_LINE_X) m_scrollScreenDX = 0;
      }
    }
    else {
      // In overtime a goal ends the game; otherwise the team that conceded takes the next face
      // off.
      if (m_period == GM_NUM_PERIODS+1) startGameOverMode();
      else startMoveInMode(
      		(m_lastTeamThatScored == GlobalsFinal.GM_TEAM_HOME) ? GM_MODE_FACE_OFF_VISIT : GM_MODE_FACE_OFF);
    }
  }
  
  private void handlePutBallInPlay() {
    // Has two phases: walking to the spot, then waiting m_modeDelay frames and putting the ball
    // in.
    if (m_pPutInPlayer.isAtTarget()) {
      // Update the sprite to know that it finished travelling.  If the type
      // is throw in, the state will be set accordingly.
      m_pPutInPlayer.setAtTarget();
      // A throw-in switches the player to the throwing state.
      if (m_putBallInPlayType == GM_THROW_IN) m_pPutInPlayer.setPlayerThrowingIn();
      
      if (m_modeDelay > 0) m_modeDelay--;
      else {
        m_pBall.m_bVisible = true;
        
        // Set the primary control player going.
        if (m_putBallInPlayType != GM_GOAL_KICK) {
          putBallInPlay(m_pPutInPlayer);
          m_mode = GM_MODE_PLAYING;
          // If it is a throw in at the top (y < 50)
          if (m_putBallInPlayType == GM_THROW_IN && 
            m_pBall.m_y < 50) m_pBall.setTopThrowInState();
        } else {
          // For a goal kick the ball is kicked in the goalie's direction, the kicker cannot
          // receive for a count of 4, and the continue mode lets only the ball move for the
          // after-kick delay.
          m_pBall.goalKick(m_pPutInPlayer.m_bGoingRight);
          m_lastTeamWithBall = m_pPutInPlayer.m_teamID;
          m_pPutInPlayer.m_cantGetPassCounter = 4;
          m_modeDelay = GlobalsMutable.GM_AFTER_GOAL_KICK_DELAY;
          m_mode = GM_MODE_PUT_BALL_IN_PLAY_CONTINUE;
        }
        // Resumes the clock that startPutBallInPlay paused.
        notifyResume();
      }
    } else {
      // First waits m_putBallInDelay frames, 6 from startPutBallInPlay, with the OUT label shown.
      if (m_putBallInDelay > 0) m_putBallInDelay--;
      else {
        m_pBall.m_bVisible = true;
        m_pPutInPlayer.moveToTarget();
        // Reset on every walking frame to 8 for a throw-in and to 0 otherwise, then counted down
        // after arrival.
        m_modeDelay = m_putBallInPlayType == GM_THROW_IN ? 8 : 0;
      }
    }
  }
  
  /**
   * Only the ball moves until the mode delay has run out, then play resumes.
   */
  void handlePutBallInPlayContinue() {
    // Only the ball is updated, so the players stand still until play resumes.
    m_pBall.handleSelf();
    if (m_modeDelay > 0) m_modeDelay--;
    else m_mode = GM_MODE_PLAYING;
  }

  /**
   * Puts the ball in play from the given player towards a team mate.
   */
  public void putBallInPlay(PlayerSprite pPutBallInPlayPlayer) {
    // If every team mate is skipped, the pass goes to the position of the goalie of the team
    // that puts the ball in.
    PlayerSprite pPlayer = pPutBallInPlayPlayer.m_bHomeTeam ? m_pHomeGoalie : m_pVisitGoalie;
    // Both values are overwritten for each team mate before they are read.
    int dx = Integer.MIN_VALUE;
    int dy = Integer.MIN_VALUE;
    
    PlayerSprite[] arrPlayers;
    
    // A goalie looks for the farthest mate, so the search starts at 0; others look for the
    // nearest, so it starts high.
    int dd = pPutBallInPlayPlayer.m_bGoalie ? 0 : 99999999;
    arrPlayers = pPutBallInPlayPlayer.m_bHomeTeam 
      ? m_arrHomePlayers 
      : m_arrVisitPlayers;
    
    for (int i=0; i<3; i++) {
      PlayerSprite pFriend = arrPlayers[i];
      if (pFriend != pPutBallInPlayPlayer) {
        dx = Math.abs(m_pBall.m_x - pFriend.m_x);
        dy = Math.abs(m_pBall.m_y - pFriend.m_y);
        
        // Mates nearly level with the ball (dy under 10 and farther across than down) are skipped.
        if (dy < 10 && dx > dy) continue;
        
        // Example for an outfield passer: mates at dx 10, dy 20 (500) and at dx 15, dy 15 (450)
        // lead to the second being chosen.
        if (pPutBallInPlayPlayer.m_bGoalie) {
          if (dx*dx + dy*dy > dd) {
            dd = dx*dx + dy*dy;
            pPlayer = pFriend;
          }
        }
        else {
          if (dx*dx + dy*dy < dd) {
            dd = dx*dx + dy*dy;
            pPlayer = pFriend;
          }
        }
      }
    }
    
    m_lastTeamWithBall = pPutBallInPlayPlayer.m_teamID;
    // The passer cannot take the pass for a count of 5.
    pPutBallInPlayPlayer.m_cantGetPassCounter = 5;
    int pass_y = pPlayer.m_y;
    // The pass target's y is capped at 70.
    if (pass_y > 70) pass_y = 70;
    // The last argument is false only when a goalie puts the ball in.
    m_pBall.setBallInPlay(pPlayer.m_x, (short) pass_y, 
    		!pPutBallInPlayPlayer.m_bGoalie);
  }
  
  private void startPutBallInPlay(byte putBallInPlayType) {
    m_putBallInPlayType = putBallInPlayType;
    // Clears the delays, then pauses the clock until handlePutBallInPlay resumes it.
    m_modeDelay = 0;
    m_putBallInDelay = 0;
    notifyPause();
    short x = 0;
    int y = 0;
    
    if (putBallInPlayType != GM_GOAL_KICK) {
      // Picks the player nearest the ball from the team that did not touch it last; the squared
      // distance must beat 100000, about 316 pixels, otherwise the previous m_pPutInPlayer is
      // kept.
      PlayerSprite[] arrPlayers = (m_lastTeamWithBall == GlobalsFinal.GM_TEAM_HOME) ?
        m_arrVisitPlayers : m_arrHomePlayers;

      int dx, dy;
      int dd = 100000;
      for (byte i=0; i<3; i++) {
        PlayerSprite pPlayer = arrPlayers[i];
        dx = pPlayer.m_x - m_pBall.m_x;
        dy = pPlayer.m_y - m_pBall.m_y;
        if (dx*dx + dy*dy < dd) {
          dd = dx*dx + dy*dy;
          m_pPutInPlayer = pPlayer;
        }
      }
    }
    
    m_putBallInDelay = 6;
    
    switch (putBallInPlayType) {
      case GM_THROW_IN:
        x = m_pBall.m_x;
        // Throw-in spot on the nearer side line: y 21 when the ball is above 55, otherwise 87 with
        // the ball moved to 83.
        y = (m_pBall.m_y < 55) 
          ? 21
          : (86 + 1);
        if (y > 21) {
          y = 86 + 1;
          m_pBall.m_y = (short) (y - 4);
        }
        break;
      case GM_CORNER_KICK:
        // The corner is on the top line at the end the ball left by.
        y = 21;
        if (m_pBall.m_x < GlobalsFinal.GM_PA_HALF_FIELD_LINE_X)
          x = GlobalsFinal.GM_PA_TOP_LINE_X1;
         else
          x = GlobalsFinal.GM_PA_TOP_LINE_X2;
        m_pBall.setLocation(x, (short) y);
        break;
      case GM_GOAL_KICK:
        // The goal kick is taken by the goalie of the team that did not touch the ball last, at x
        // 39 or 250; the ball sits 3 pixels inward and up, hidden until the kick.
        m_pPutInPlayer = m_lastTeamWithBall == GlobalsFinal.GM_TEAM_HOME 
          ? m_pVisitGoalie 
          : m_pHomeGoalie;
        y = GlobalsFinal.GM_PA_GOAL_MID_Y;
        if (m_pBall.m_x < GlobalsFinal.GM_PA_HALF_FIELD_LINE_X) {
          x = 39;
          m_pBall.setLocation(x + 3, (short) (y - 3));
        } else {
          x = 250;
          m_pBall.setLocation(x - 3, (short) (y - 3));
        }
        m_pBall.m_bVisible = false;
        break;
    }
    
    m_pPutInPlayer.setTargetLocation(x, (short) y);
    // The player walks to (x, y) in handlePutBallInPlay.
    m_mode = GM_MODE_PUT_BALL_IN_PLAY;
  }
  
  /**
   * Advances to the next period, or ends the game when there is no period
   * left to play.
   */
  void startPeriodChangeMode() {
    
    // Reseeds the shared random source for each period.
    gRandom.setSeed(System.currentTimeMillis());
    
    m_pBall.resetBall();
    m_keyDown = m_keyUp = 0;
    m_modeDelay = m_putBallInDelay = 0;
    m_bStatusChanged = true;
    m_bTimerChanged = true;
    m_bClearBackground = true;
    
    // Period change indicator.
    m_bScoresOrPeriodChanged = true;
    // Period 3 is played only when the scores are level after period 2; 1-1 leads to overtime,
    // while 2-1 ends the game here.
    m_period++;
    if (m_period == GM_NUM_PERIODS + 1 && 
    		m_homeScore != m_visitScore) {
      startGameOverMode();
      return;
    }
    if (m_period > GM_NUM_PERIODS + 1) {
    	startGameOverMode();
    	return;
    }
    // Overtime uses its own fixed length, while regular periods use the configurable one.
    long msInPeriod = (m_period == GM_NUM_PERIODS + 1) ? 
    		GlobalsFinal.GM_VIRTUAL_MILLISECONDS_OVERTIME
      : GlobalsMutable.GM_VIRTUAL_MILLISECONDS_PER_PERIOD;
    startTimer(msInPeriod);
    
    // Sides are swapped in the second period.
    PlayerSprite.gHomeTeamGoingRight = (m_period != 2);
    for (int i=0; i < 8; i++) {
      PlayerSprite pPlayer = m_arrPlayers[i];
      pPlayer.resetPlayer();
      // Indexes below 4 are the home team, including its goalie.
      pPlayer.m_bGoingRight = i < 4 
        ? PlayerSprite.gHomeTeamGoingRight 
        : !PlayerSprite.gHomeTeamGoingRight;
    }
    
    // Players start from the side spots and walk to their face-off spots during move-in.
    setRunInFromSidePositions();
    startMoveInMode(
    		// The visitors face off in the second period.
    		m_period != 2 
    			? GM_MODE_FACE_OFF 
    			: GM_MODE_FACE_OFF_VISIT);
  }
  
  void startGoalMode(byte teamThatScored) {
    // In periods 1 and 3 the home team scores at the right end, so the ball scrolls back at -10;
    // visitors score at the left and scroll at +10.
    if (teamThatScored == GlobalsFinal.GM_TEAM_HOME) {
      m_homeScore++;
      m_scrollScreenDX = -10;
    } else {
      m_visitScore++;
      m_scrollScreenDX = 10;
    }
    // The ends are swapped in period 2, so the ball scrolls back from the other side.
    if (m_period == 2) m_scrollScreenDX = (short) -m_scrollScreenDX;
    // Read by handleGoalMode to pick the next face off.
    m_lastTeamThatScored = teamThatScored;
    m_pBall.m_bVisible = false;
    m_mode = GM_MODE_GOAL;
  }
  
  /**
   * Starts moving the players into position.  Once they are in position,
   * <code>targetMode</code> is started.
   */
  void startMoveInMode(byte targetMode) {
    // Targets a view centred on the field image: the view runs from (field width - screen width) /
    // 2 to (field width + screen width) / 2, subject to the clamping in setViewScreenRightBar.
    setViewScreenRightBar((short) ((m_pImgField.getWidth() + m_screenWidth) / 2 - m_viewScreenDistToLeftXCache));
    m_mode = GM_MODE_MOVE_IN;
    m_nextMode = targetMode;
    m_bScoresOrPeriodChanged = true;
    m_bTimerChanged = true;
    m_bStatusChanged = true;

    m_pBall.stopBall();
    m_pBall.resetBall();
    switch (targetMode) {
      case GM_MODE_FACE_OFF:
      case GM_MODE_FACE_OFF_VISIT:
      {
        m_pBall.setLocation(GlobalsFinal.GM_BALL_INITIAL_X, GlobalsFinal.GM_BALL_INITIAL_Y);
        setViewScreenRightBar((short) ((m_pImgField.getWidth() + m_screenWidth) / 2 - m_viewScreenDistToLeftXCache));

        // The home team uses side index 0 except in period 2, when the sides swap.
        boolean left = m_period != 2;
        int leftIndex = left ? 0 : 1;
        int rightIndex = left ? 1 : 0;

        short[][][] arr;
        // If we are going into faceoff.
        if (targetMode == GM_MODE_FACE_OFF) {
          arr = left 
            ? GlobalsFinal.PLAYER_ARR3_LEFT_POSESS_FACEOFF_LOCATIONS 
            : GlobalsFinal.PLAYER_ARR3_RIGHT_POSESS_FACEOFF_LOCATIONS;
        } else {
          arr = left 
            ? GlobalsFinal.PLAYER_ARR3_RIGHT_POSESS_FACEOFF_LOCATIONS 
            : GlobalsFinal.PLAYER_ARR3_LEFT_POSESS_FACEOFF_LOCATIONS;
        }
          
        // Home players are 0 to 3, visitors 4 to 7.
        for (int i=0; i<4; i++) {
          PlayerSprite pPlayer = m_arrPlayers[i];
          pPlayer.setTargetLocation(arr[leftIndex][i][0], 
              arr[leftIndex][i][1]);
          // Goalies keep their own mode.
          if (!pPlayer.m_bGoalie) pPlayer.setCCOffenseMode();
          pPlayer = m_arrPlayers[i+4];
          pPlayer.setTargetLocation(arr[rightIndex][i][0], 
              arr[rightIndex][i][1]);
          if (!pPlayer.m_bGoalie) pPlayer.setCCOffenseMode();
        }
        // Each goalie's default x is its face-off target x.
        m_pHomeGoalie.setGoalieDefaultX(m_pHomeGoalie.m_targetLocationX);
        m_pVisitGoalie.setGoalieDefaultX(m_pVisitGoalie.m_targetLocationX);
        
        // Control resets to the first outfield player of each team, and the one facing off holds
        // the ball.
        m_pControlledPlayer = m_arrHomePlayers[0];
        m_pControlledPlayer.setUserMode();
        m_pAIPlayer = m_arrVisitPlayers[0];
        m_pAIPlayer.setAIMode();
        m_pBall.posessBallPlayer(targetMode==GM_MODE_FACE_OFF 
            ? m_pControlledPlayer 
            : m_pAIPlayer);
      } break;
      case GM_MODE_PERIOD_CHANGE:
      {
        // Every player walks up to y 18, keeping its x.
        for (int i=0; i<8; i++) {
          m_arrPlayers[i].setTargetLocation(m_arrPlayers[i].m_x, (short) 18);
        }
      } break;
    }
  }
  
  void setRunInFromSidePositions() {
    // Goalies are placed directly on their spots from the left-possession table whichever face off
    // follows, while outfield home players start at (118, 22) and visitors at (158, 22).
    int leftIndex = m_period == 2 ? 1 : 0;
    Sprite pSprite;
    for (int i=0; i<4; i++) {
      pSprite = m_arrPlayers[i];
      if (i == 3)
        pSprite.setLocation(
            GlobalsFinal.PLAYER_ARR3_LEFT_POSESS_FACEOFF_LOCATIONS[leftIndex][i][0],
            GlobalsFinal.PLAYER_ARR3_LEFT_POSESS_FACEOFF_LOCATIONS[leftIndex][i][1]);
      else
        pSprite.setLocation(118, 22);
    }
    for (int i=4; i<8; i++) {
      pSprite = m_arrPlayers[i];
      if (i == 7)
        pSprite.setLocation(
            GlobalsFinal.PLAYER_ARR3_LEFT_POSESS_FACEOFF_LOCATIONS[1-leftIndex][i-4][0],
            GlobalsFinal.PLAYER_ARR3_LEFT_POSESS_FACEOFF_LOCATIONS[1-leftIndex][i-4][1]);
      else
        pSprite.setLocation(158, 22);
    }
  }
  
  void startPlayingMode() {
    // Resumes only if paused, so the clock is not restarted while already running.
    if (m_bTimerPaused) notifyResume();
    m_mode = GM_MODE_PLAYING;
  }
  /**
   * When transitioning into face off, the controlled player should have the
   * ball.
   */
  void startFaceOffMode() {
    // The controlled player takes the ball, which is placed at its feet and made visible.
    playerPosessBall(m_pControlledPlayer, false);
    m_pControlledPlayer.positionBall(m_pBall);
    m_modeDelay = 1;
    m_mode = GM_MODE_FACE_OFF;
    m_pBall.m_bVisible = true;
  }
  /**
   * Gives the posession to the AI player, who passes after a short delay.
   */
  void startFaceOffModeVisit() {
    // Mirrors startFaceOffMode for the AI player.
    playerPosessBall(m_pAIPlayer, false);
    m_pAIPlayer.positionBall(m_pBall);
    m_modeDelay = 1;
    m_mode = GM_MODE_FACE_OFF_VISIT;
    m_pBall.m_bVisible = true;
  }
  
  void startGameOverMode() {
    m_mode = GM_MODE_GAME_OVER;
    // handleSelf has no case for this mode, so play stops and only drawing continues.
    m_bGameOver = true;
  }
  
  private void handlePlayingMode() {
    handleViewScreen();

    // When time runs out, the players walk off and the next period change starts.
    if (m_pTimer.isOver()) {
    	startMoveInMode(GM_MODE_PERIOD_CHANGE);
    	return;
    }
    
    int i; 
    // Sprite 4 is the home goalie, m_arrPlayers[3], and it updates after all the others, ball
    // included.
    for (i=0; i<9; i++) if (i != 4) m_arrAllSprites[i].handleSelf();
    m_arrAllSprites[4].handleSelf();
    doPlayerWrapping();
    
    PlayerSprite pPlayerPosessing = m_pBall.m_pPosesser;
    if (pPlayerPosessing != null) {
      // The first opponent in index order that touches a stealable ball takes it.
      if (m_pBall.isStealable()) {
        for (i=0; i<3; i++) {
          PlayerSprite pOpponent = pPlayerPosessing.m_bHomeTeam 
            ? m_arrVisitPlayers[i] 
            : m_arrHomePlayers[i];
          if (m_pBall.m_pPosesser != pOpponent && m_pBall.isCollision(pOpponent)) {
            playerPosessBall(pOpponent, false);
            break;
          }
        }
      }
      // Either goalie touching a held ball takes it, whichever team holds it.
      if (m_pBall.isCollision(m_pHomeGoalie)) playerPosessBall(m_pHomeGoalie, true);
      if (m_pBall.isCollision(m_pVisitGoalie)) playerPosessBall(m_pVisitGoalie, true);
    }
    else {
      // A loose ball goes to the first player in index order that can get a pass and touches it,
      // provided the steal counter has run out and the player is a goalie or the ball is
      // receivable.
      if (m_pBall.m_stealCounter < 1) 
        for (i=0; i<8; i++) {
          PlayerSprite pPlayer = m_arrPlayers[i];
          if (pPlayer.canGetPass()) {
            if (m_pBall.isCollision(pPlayer) && 
              (pPlayer.m_bGoalie || m_pBall.isReceivable())) {
              playerPosessBall(pPlayer, (pPlayer.m_bGoalie));
              break;
            }
          }
        }
      
      // Inside the top and bottom lines the end walls are checked: between the goal posts it is a
      // goal, otherwise a kick. In periods 1 and 3, a ball over the left end off a home player is
      // a corner and off a visitor a goal kick; the right end and period 2 reverse this.
      if (m_pBall.m_y >= GlobalsFinal.GM_PA_TOP_LINE_Y && m_pBall.m_y <= GlobalsFinal.GM_PA_BOT_LINE_Y) {
        m_pBall.m_bCanGoOutOfBoundsVertically = true;
        boolean bLeft = isLeftWallCollision(m_pBall.m_x, m_pBall.m_y);
        if (bLeft || isRightWallCollision(m_pBall.m_x, m_pBall.m_y)) {
          if (m_pBall.m_y > GlobalsFinal.GM_PA_GOAL_TOP_Y && m_pBall.m_y < GlobalsFinal.GM_PA_GOAL_BOT_Y) {
            if (bLeft) startGoalMode(m_period != 2 ? GlobalsFinal.GM_TEAM_VISIT : GlobalsFinal.GM_TEAM_HOME);
            else startGoalMode(m_period != 2 ? GlobalsFinal.GM_TEAM_HOME : GlobalsFinal.GM_TEAM_VISIT);
          } else {
            if (bLeft) {
              if (m_period != 2) {
                startPutBallInPlay(m_lastTeamWithBall == GlobalsFinal.GM_TEAM_HOME ? GM_CORNER_KICK : GM_GOAL_KICK);
              }
              else startPutBallInPlay(m_lastTeamWithBall == GlobalsFinal.GM_TEAM_HOME ? GM_GOAL_KICK : GM_CORNER_KICK);
            }
            else {
              if (m_period != 2) {
                startPutBallInPlay(m_lastTeamWithBall == GlobalsFinal.GM_TEAM_HOME ? GM_GOAL_KICK : GM_CORNER_KICK);
              }
              else startPutBallInPlay(m_lastTeamWithBall == GlobalsFinal.GM_TEAM_HOME ? GM_CORNER_KICK : GM_GOAL_KICK);
            }
          }
        }
      }
      else if (m_pBall.m_bCanGoOutOfBoundsVertically) {
        // A ball that was inside the lines and is now outside them leads to a throw-in.
        startPutBallInPlay(GM_THROW_IN);
      }
    }
  }
  
  /**
   * Returns the player of the given team with the shortest weighted distance
   * to the given point; horizontal distance counts three times.
   */
  public PlayerSprite findClosestOpposingPlayer(int x, int y, boolean bVisitorTeam)
  {
    // Returns visitor players when bVisitorTeam is true. Example: a player at dx 10, dy 5 scores
    // 35 and one at dx 2, dy 30 scores 36, so the first is chosen.
    PlayerSprite[] arrPlayers = bVisitorTeam ? m_arrVisitPlayers : m_arrHomePlayers;
    PlayerSprite pPlayer = null;
    int dd = 900000;
    for (int i=0; i<3; i++) {
      PlayerSprite pTestPlayer = arrPlayers[i];
      int dx = Math.abs(pTestPlayer.m_x - x);
      int dy = Math.abs(pTestPlayer.m_y - y);
      int tdd = dx*3 + dy*1;
      if (tdd < dd) {
        dd = tdd;
        pPlayer = pTestPlayer;
      }
    }
    // Reached only when every weighted distance is 900000 or more.
    if (pPlayer == null) pPlayer = arrPlayers[0];
    return pPlayer;
  }
  
  /**
   * Gives the ball to the player and updates which players are controlled
   * by the user and by the AI, along with the positioning of both teams.
   */
  private void playerPosessBall(PlayerSprite pPlayer, boolean bGoalie) {
    // The previous holder loses possession before the new one gains it.
    if (m_pBall.m_pPosesser != null) m_pBall.m_pPosesser.setBallPosession(false);
    
    m_pBall.posessBallPlayer(pPlayer);
    pPlayer.setBallPosession(true);
    
    if (pPlayer.m_bHomeTeam) {
      // A goalie taking the ball does not become the controlled or AI player, so those keep their
      // previous players.
      if (!bGoalie) m_pControlledPlayer = pPlayer;
      
      for (int i=0; i<3; i++) {
        m_arrHomePlayers[i].setCCOffenseMode();
      }
      for (int i=0; i<3; i++) {
        m_arrVisitPlayers[i].setCCDefenseMode();
      }
    }
    else {
      if (!bGoalie) m_pAIPlayer = pPlayer;

      for (int i=0; i<3; i++) {
        m_arrHomePlayers[i].setCCDefenseMode();
      }
      for (int i=0; i<3; i++) {
        m_arrVisitPlayers[i].setCCOffenseMode();
      }
      setPlayerCCPositioning(m_arrVisitPlayers, m_pAIPlayer);
    }

    m_pControlledPlayer.setUserMode();
    m_pAIPlayer.setAIMode();
    setPlayerCCPositioning(m_arrHomePlayers, m_pControlledPlayer);
    setPlayerCCPositioning(m_arrVisitPlayers, m_pAIPlayer);
    setPlayerCCPositioning(m_arrHomePlayers, m_pControlledPlayer);
    setPlayerCCPositioning(m_arrVisitPlayers, m_pAIPlayer);
  }
  
  /**
   * Assigns the left and right positions to the two players other than the
   * excluded one, according to their x coordinates.
   */
  private void setPlayerCCPositioning(
      PlayerSprite[] arrPlayers, 
      PlayerSprite pPlayerExclude) 
  {
    // Of the two players other than the excluded one, the one with the smaller x gets the left
    // role; with x 40 and 90, the player at 40 goes left.
    PlayerSprite pLeftPlayer = null;
    for (int i=0; i<3; i++) {
      PlayerSprite pPlayer = arrPlayers[i];
      if (pPlayer != pPlayerExclude) {
        if (pLeftPlayer == null) {
          pLeftPlayer = pPlayer;
        }
        else {
          if (pLeftPlayer.m_x < pPlayer.m_x) {
            pLeftPlayer.setLeftCCPlayer();
            pPlayer.setRightCCPlayer();
          }
          else {
            pPlayer.setLeftCCPlayer();
            pLeftPlayer.setRightCCPlayer();
          }
        }
      }
    }
  }
  
  private void doPlayerWrapping() {
    // No wrapping when the view is near either end of the field, with its right edge past 257 or
    // its left edge before 33.
    m_bNoWrappingThisFrame = 
      (m_viewScreenRightX > 257) ||
      (m_viewScreenLeftX < 33);
    int i;
    // Skipping index 3 and stopping before 7 means neither goalie is ever wrapped.
    for (i=0; i<7; i++) {
      if (i != 3) {
        PlayerSprite pPlayer = m_arrPlayers[i];
        short px = pPlayer.m_x;
        // A player more than 6 pixels left of the view jumps to its right edge, and one past the
        // right edge jumps to 6 left of the view.
        if (px < m_viewScreenLeftX - 6) {
          if (!m_bNoWrappingThisFrame) pPlayer.m_x = m_viewScreenRightX;
        }
        else if (px > m_viewScreenRightX) {
          if (!m_bNoWrappingThisFrame) pPlayer.m_x = (short) (m_viewScreenLeftX - 6);
        }
      }
    }
  }

  private void setViewScreenRightBar(int x) {
    // Clamps the band end so the view stays on the field. With a 128 pixel screen and the band
    // ending at 150, the band runs 138 to 150 and the view 74 to 202.
    if (x < m_viewScreenDistToRightXCache + GlobalsFinal.GM_PA_OFFSET_X) x = m_viewScreenDistToRightXCache + GlobalsFinal.GM_PA_OFFSET_X;
    else if (x > m_viewScreenMaxRightXCache + GlobalsFinal.GM_PA_OFFSET_X) x = m_viewScreenMaxRightXCache + GlobalsFinal.GM_PA_OFFSET_X;
    // An unchanged band end keeps the current view.
    if (x == m_viewScreenNoScrollRightX) return;
    m_viewScreenNoScrollRightX = (short) x;
    m_viewScreenNoScrollLeftX = (short) (x - 12);
    m_viewScreenLeftX = (short) (x - m_viewScreenDistToRightXCache);
    m_viewScreenRightX = (short) (x + m_viewScreenDistToLeftXCache);
  }
  private void handleViewScreen() {
    // The view drags behind the ball: past the band's right end the band follows the ball, and
    // left of it the band is placed so that its left end is at the ball.
    short x = m_pBall.m_x;
    if (x > m_viewScreenNoScrollRightX) {
      setViewScreenRightBar(x);
    }
    else if (x < m_viewScreenNoScrollLeftX) {
      setViewScreenRightBar(x + 12);
    }
  }

  public boolean isLeftWallCollision(int x, int y) {
    // The end line is slanted, running through (GM_PA_TOP_LINE_X1, GM_PA_TOP_LINE_Y) with slope
    // 8/3. At 3 pixels past X1 the right side is -8, so a hit needs y above GM_PA_TOP_LINE_Y + 8.
    if (x < GlobalsFinal.GM_PA_TOP_LINE_X1 &&
      GlobalsFinal.GM_PA_TOP_LINE_Y - y >  (x - GlobalsFinal.GM_PA_TOP_LINE_X1) * 8 / 3)
    {
      return true;
    } 
    return false;
  }
  public boolean isRightWallCollision(int x, int y) {
    // Mirror of isLeftWallCollision at the right end, about GM_PA_TOP_LINE_X2.
    if (x > GlobalsFinal.GM_PA_TOP_LINE_X2 &&
      GlobalsFinal.GM_PA_TOP_LINE_Y - y >  (GlobalsFinal.GM_PA_TOP_LINE_X2 - x) * 8 / 3)
    {
      return true;
    }
    return false;
  }
}
