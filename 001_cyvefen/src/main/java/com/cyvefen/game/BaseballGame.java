package com.cyvefen.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.cyvefen.ScreenSize;

public class BaseballGame
{ 
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	
	private static final byte MENU_MARGIN = 15;
	
	private static final byte INNING_X = 96;
	private static final byte INNING_Y = 75;
	private static final byte STRIKES_X = 102;
	private static final byte STRIKES_Y = 83;
	private static final byte HOME_SCORE_X = 92;
	private static final byte SCORE_ROW_OFFSET = 2;
	private static final byte OUTS_X = 1;
	private static final byte OUTS_Y = 74;
	private static final byte BALLS_X = 1;
	private static final byte BALLS_Y = 82;
	private static final byte VISITOR_SCORE_X = 11;
	private static final byte SCORE_ROW_BASE = 2;
	private static final byte SCORE_BASE_X = 0;
	private static final byte LEFT_MARGIN = 1;
	private static final byte DIGIT_ROW_OFFSET = 2;
	
	private static final byte LABEL_PITCH = 3;
	private static final byte LABEL_SWING = 4;
	private static final byte LABEL_STRIKE = 5;
	private static final byte LABEL_HOME_WINS = 6;
	private static final byte LABEL_VISITOR_WINS = 7;
	private static final byte LABEL_INNING = 8;

	/**
	 * bg image
	 */
	private Image background;
	private Image pitchMenu;
	private Image banner;
	private Image labels;
	public boolean gameOver;
	private byte difficulty;
	private byte phase;
	private Piece[] fielders; //0 pitcher, 1 catcher
	private Bat[] runners;
	private Bat activeRunner;
	private byte inning;
	/*
	 * top of inning
	 */
	private boolean topHalf;
	private byte strikes;
	private byte balls;
	private byte outs;
	private byte homeScore;
	private byte visitorScore;
	private boolean targetChosen;
	private short messageTimer;
	private byte messageId;
	private Piece selected = null;
	private boolean showMarkers;
	private byte pendingLeft;
	private byte pendingRight;
	private int offsetX;
	private int offsetY;
	private static final byte ACTION_NONE = -1;
	private static final byte ACTION_FIELD = 0;
	private static final byte ACTION_THROW = 1;
	private static final byte ACTION_TAG = 2;
	private static final byte ACTION_SLIDE = 3;
	private static final byte ACTION_CATCH = 4;
	private static final byte ACTION_HOLD = 5;
	private static final byte ACTION_BACK = 6;
	private static final byte ACTION_FORWARD = 7;
	private static final byte ACTION_RESET = 8;
	
	/**
	 * label sheet sections: {source x, width}
	 */
	private static final short[][] labelBounds =	{
												{   0, 60},
												{  60, 52},
												{ 112, 44},
												{ 156, 31},
												{ 187, 31},
												{ 218, 65},
												{ 283, 47},
												{ 330, 53},
												{ 383, 58}
												};
			
	/**
	 * constructor (parameters: screen width and height)
	 */
	public BaseballGame(int width, int height)
	{
		// The constructor arguments are used as the screen width and height.
		GameConstants.screenWidth = width;
		GameConstants.screenHeight = height;
		
		loadImages();
		
		//fielders
		fielders = new Piece[9];
		fielders[0] = new Pitcher();
		fielders[1] = new Catcher();
		fielders[2] = new Piece((byte) 5);
		fielders[3] = new Piece((byte) 6);
		fielders[4] = new Piece((byte) 7);
		fielders[5] = new Piece((byte) 4);
		fielders[6] = new Piece((byte) 1);
		fielders[7] = new Piece((byte) 2);
		fielders[8] = new Piece((byte) 3);
		// advance load gauge
		GameCanvas.controller.updateGauge(1);
		
		//runners
		runners = new Bat[4];
		for(int i=0; i<runners.length; i++)
		{
			runners[i] = new Bat();
		}
		
		GameConstants.ball = new Ball( (byte) 4, (byte) 4);
		
		GameConstants.game = this;		
		
		// The background is centered horizontally. Vertically it is centered when it fits;
		// otherwise it is aligned to the bottom and fieldTop holds the number of cropped top
		// rows. A 208-row screen with a 220-row image gives offsetY = -12 and fieldTop = 12.
		offsetX = (width - background.getWidth()) / 2;
		if (height >= background.getHeight()) 
		{
			offsetY = (height - background.getHeight()) / 2;
			GameConstants.fieldTop = 0;
		}
		else 
		{
			offsetY = height - background.getHeight();
			GameConstants.fieldTop = -offsetY;
		}
		GameConstants.fieldLeft = 0;
		// These are the last valid pixel column and row of the background.
		GameConstants.fieldRight = background.getWidth() - 1;
		GameConstants.fieldBottom = background.getHeight() - 1;
		// advance load gauge
		GameCanvas.controller.updateGauge(1);
	}
	
	/**
	 * loadImages
	 */
	private void loadImages()
	{
		try
		{
			//bg images
			background = Image.createImage("/baseball_background.png");
			banner = Image.createImage("/vstrhomeBanner.png");
			
			GameConstants.homeDefenderImage = Image.createImage("/H_defender.png");
			GameConstants.visitorDefenderImage = Image.createImage("/V_defender.png");
						
			/**
			 * alternative defender images, falling back to the default ones
			 */
			try 
			{
				// If the wide-screen variants fail to load, or the screen is not wide, the default
				// defender images are reused, so this block always sets both outfielder images.
				if(GameCanvas.screenWide)
				{
					GameConstants.homeOutfielderImage = Image.createImage("/H_defender2.png");
					GameConstants.visitorOutfielderImage = Image.createImage("/V_defender2.png");
				}
				else
				{
					GameConstants.homeOutfielderImage = GameConstants.homeDefenderImage;
					GameConstants.visitorOutfielderImage = GameConstants.visitorDefenderImage;
				}
			}
			catch(Exception e)
			{
				GameConstants.homeOutfielderImage = GameConstants.homeDefenderImage;
				GameConstants.visitorOutfielderImage = GameConstants.visitorDefenderImage;
			}
			
			GameConstants.scoreImage = Image.createImage("/numbers.png");
			GameConstants.selectionNumbersImage = Image.createImage("/selectionNumbers.png");
			labels = Image.createImage("/labels.png");
			
			pitchMenu = Image.createImage("/baseball-pitch-menu.png");
			GameConstants.selectionArrowImage = Image.createImage("/arrow.png");
			
			GameCanvas.controller.updateGauge(1);
			
			Sprite.loadImages(GameCanvas.screenWide);
			Pitcher.loadImages(GameCanvas.screenWide);
			
			GameCanvas.controller.updateGauge(1);
			
			Bat.loadImage(GameCanvas.screenWide);
			
			GameCanvas.controller.updateGauge(1);
		}
		catch (Exception e)
		{
			// Any other load failure is only printed; images after the failing one stay null.
			e.printStackTrace();
		}		
	}
	
	/**
	 * @return activeRunner 
	 */
	public Bat getActiveRunner()
	{
		return activeRunner;
	}
	
	/**
	 * @return outs
	 */
	public byte getOuts()
	{
		return outs;
	}
	
	/**
	 * @return strikes
	 */
	public byte getStrikes()
	{
		return strikes;
	}
	
	/**
	 * @return balls
	 */
	public byte getBalls()
	{
		return balls;
	}
	
	/**
	 * @return difficulty
	 */
	public byte getDifficulty()
	{
		return difficulty;
	}
	
	/**
	 * @return topHalf
	 */
	public boolean isTopHalf()
	{
		return topHalf;
	}
	
	/**
	 * autoTagRunner
	 */
	public void autoTagRunner()
	{		
		if(GameConstants.ball.getHolder() == null)
			return;
		
		Sprite targetFielder = GameConstants.ball.getHolder();
		
		// Tagging applies only while the holder's y is above 27, and at most one out is made per
		// call.
		if(targetFielder.getY() > 27)
		{
			for(int i=0; i<runners.length; i++)
			{
				byte runnerState = runners[i].getState();
				
				if(runnerState == 6 || runnerState == 5)
				{
					//the fielder is touching the runner
					if(targetFielder.collidesWith(runners[i]))
					{
						// A busy or returning runner cannot be tagged out.
						if(runners[i].isBusy() || runners[i].isReturning())
						{
							//skip
						}
						else
						{
							runners[i].markSegment();
							//increment outs
							addOut();
							runners[i].returnHome();
							
							aimThrowAtBase();
							
							return;
						}
					}
					//the fielder is not touching the runner
					else
					{
						for(byte base=0; base<4; base++)
						{
							if(targetFielder.hitsZone(base))
							{
								// Without contact, a runner is out only if the holder is in the
								// zone of the runner's own side while isBlocking holds.
								if( (runners[i].getSide() == base) && runners[i].isBlocking())
								{
									runners[i].markSegment();
									//increment outs
									addOut();
									runners[i].returnHome();
									
									aimThrowAtBase();
									
									return;
								}
							}							
						}		
					}					
				}			
			}
		}
	}
	
	public void update()
	{
		switch(phase)
		{
			/**
			 * PLAY IN PROGRESS
			 */
			case 2:
			{
				byte ballState = GameConstants.ball.getState();
				if(!topHalf)
				{
					if(ballState == Ball.BATTED)
					{
						if(!targetChosen)
						{
							// In the bottom half a fielder is chosen once per play, when the ball
							// in state 2 is halfway through its frames. targetChosen blocks
							// repeats until pickBatterRunner clears it.
							if(GameConstants.ball.getFrameCount() >= (GameConstants.ball.getMaxFrames() / 2) )
							{
								chooseClosestFielder();
							}
						}
					}
				}
				
				//ball catch
				if(ballState == Ball.THROWN || ballState == Ball.BATTED || ballState == Ball.STOPPED)
				{
					// Only a selected fielder can catch. The first one touching the ball takes it,
					// and the rest of the loop is skipped.
					for(int i=0; i<fielders.length; i++)
					{
						if(fielders[i].selected)
						{
							if(fielders[i].collidesWith(GameConstants.ball))
							{
								GameConstants.ball.attachTo(fielders[i]);
								fielders[i].clearMotion();
								
								aimThrowAtBase();
								
								break;
							}
						}
					}
				} 
				
				//auto tag runner
				autoTagRunner();
				
				//pieces
				for(int i=0; i<fielders.length; i++)
				{
					fielders[i].update();
				}
				
				boolean runnerIsWalkingBack = false;
				
				byte lastBase = -1;
				Bat lastRunner = null;
				for(int i=0; i<runners.length; i++)
				{
					runners[i].update();
					
					byte runnerState = runners[i].getState();
					if(runnerState == 5)
					{
						runnerIsWalkingBack = true;
					}
					if(runnerState == 5 || runnerState == 6)
					{
						byte runnerBase = runners[i].getHomeSide();
						// The lead runner is the one on the highest base among runners in state 5
						// or 6, leaving out base 3. On a tie the first one found is kept.
						if(runnerBase > lastBase)
						{
							if(runnerBase != 3)	
							{
								lastBase = runnerBase;
								lastRunner = runners[i];	
							}														
						}						
					}
				}
				GameConstants.ball.update();
				
				Piece targetFielder = GameConstants.ball.getHolder();
				
				//running direction of the lead runner
				if(!topHalf)
				{
					if(lastRunner != null)
					{
						boolean runOppositeDirection = false;
						
						// A pending value above zero turns the lead runner. Right is applied after
						// left, so it wins when both are set. A new direction makes a holder in
						// state 4 re-aim its throw.
						if(pendingLeft > 0)
						{
							lastRunner.moveAlongRoute(true);
							runOppositeDirection = true;
						}
						if(pendingRight > 0)
						{
							lastRunner.moveAlongRoute(false);
							runOppositeDirection = true;
						}
						
						if(runOppositeDirection)
						{
							if(targetFielder != null && targetFielder.getState() == 4)
							{
								aimThrowAtBase();
							}
						}
					}
				} //eof: runner facing direction choosing
				// Value 1, set by queueKey, lasts one frame. Value 2, set by handleKey, is
				// reapplied every frame until queueKey replaces it.
				if(pendingLeft == 1)
				{
					pendingLeft = 0;
				}
				if(pendingRight == 1)
				{
					pendingRight = 0;
				}
				
				// When a runner walks back, the pitcher holds the ball or nobody does. Once the
				// pitcher stops, a batter is picked if he is at home or it is the top half.
				// Otherwise he is sent back, unless a runner is still walking back.
				if(runnerIsWalkingBack || targetFielder == fielders[0] || targetFielder == null)
				{
					if(targetFielder == fielders[0] && !fielders[0].isMoving())
					{
						//return control
						if(fielders[0].isAtHome())
						{									
							if(activeRunner == null)
							{
								pickBatterRunner();
							}
						}
						else if(topHalf)
						{
							pickBatterRunner();
						}
						else
						{
							if(!runnerIsWalkingBack)
							{
								//reset fielders
								fielders[0].resetPosition();
							}							
						}
						
					}
				}
				else if(topHalf || (targetFielder == fielders[1] && targetFielder.getState() == 11) )
				{
					/**
					 * the ball holder keeps the ball
					 */
				}
				else
				{
					// Any other holder in the bottom half passes the ball back to the pitcher.
					targetFielder.passTo(fielders[0]);
				}
				
			}
			break; //@eof: phase 2
		
			/**
			 * PIECES RETURN TO THEIR POSITIONS
			 */
			case 4:
			{
				showMarkers = false;
				
				boolean allPiecesHome = true;
				for(int i=0; i<fielders.length; i++)
				{
					if(!fielders[i].isAtHome())
					{
						allPiecesHome = false;
						fielders[i].update();
					}
				}
				
				for(int i=0; i<runners.length; i++)
				{
					if(runners[i].getState() == 5)
					{
						runners[i].update();						
						allPiecesHome = false;
					}
				}
				
				GameConstants.ball.update();
				
				//once everyone is back, the ball is attached to the catcher
				if(allPiecesHome)
				{
					// The ball returns to fielders[1] only when every fielder is home and no
					// runner is in state 5. The top half then gives control to that piece; in the
					// bottom half it passes to the pitcher.
					GameConstants.ball.attachTo(fielders[1]);
					if(topHalf)
					{
						setSelected(fielders[1]);
					}
					else
					{
						fielders[1].passTo(fielders[0]);
					}

					phase = 2;
				}
			}
			break; //@eof: phase 4
		
			/**
			 * RUNNERS MOVE
			 */
			case 5:
			{
				showMarkers = false;
				
				boolean allPiecesAtPos = true;
				for(int i=0; i<runners.length; i++)
				{
					if(runners[i].getState() != 1)
					{
						runners[i].update();
						allPiecesAtPos = false;
					}
				}
				
				if(allPiecesAtPos)
				{
					for(int i=0; i<fielders.length; i++)
					{
						if(!fielders[i].isAtHome())
						{
							fielders[i].resetPosition();
						}
					}
					
					phase = 2;
					setSelected(fielders[1]);
					fielders[1].returnHome();
					
					GameConstants.ball.attachTo(fielders[1]);
					
					// Once runners settle in a bottom half of the ninth or later with homeScore
					// ahead, the play is wound up.
					if(inning >= 9 && !topHalf && homeScore > visitorScore)
					{
						resetPlay();
					}
				}
				else
				{
					for(int i=0; i<fielders.length; i++)
					{
						if(!fielders[i].isAtHome())
						{
							fielders[i].update();
						}
					}
				}
			}			
			break; //@eof: phase 5
		
			/**
			 * SWAP TEAMS AT END OF INNING- FLIP FIELDERS, FLIP RUNNERS, RESET PLAYERS
			 */
			case 11:
			{
				showMarkers = false;
				
				boolean allRunnersAtBase = true;
				for(int i=0; i<fielders.length; i++)
				{
					if(fielders[i].getState() != 3)
					{
						allRunnersAtBase = false;
						fielders[i].update();
					}
				}
				for(int i=0; i<runners.length; i++)
				{
					if(runners[i].getState() != 1)
					{
						allRunnersAtBase = false;
						runners[i].update();
					}					
				}
				
				if(allRunnersAtBase)
				{
					// Once the game is over it moves to phase 6, which update has no case for, so
					// nothing moves further while render shows the result label.
					if(gameOver)
					{
						phase = 6;
						break;
					}
					// flip fielders, flip runners, reset players
					for(int i=0; i<fielders.length; i++)
					{
						// Sides flip only after every fielder reaches state 3 and every runner
						// state 1.
						fielders[i].toggleSide();
						fielders[i].rest();
					}
					for(int i=0; i<runners.length; i++)
					{
						runners[i].toggleFacing();
					}
					phase = 12;
				}				
			}
			break; //@eof: phase 11
		
			/**
			 * INNING CHANGING
			 */
			case 12:
			{
				showMarkers = false;
				
				boolean allPiecesHome = true;
				
				for(int i=0; i<fielders.length; i++)
				{
					if(!fielders[i].isAtHome())
					{
						allPiecesHome = false;
						fielders[i].update();
					}
				}
				
				if(allPiecesHome)
				{
					GameConstants.ball.attachTo(fielders[1]);
					fielders[1].passTo(fielders[0]);
										
					if(topHalf)
					{
						// The pitcher is selected directly, without setSelected, so no previous
						// piece is reset.
						selected = fielders[0];
					}
					
					phase = 2;
				}
			}
			break; //@eof: phase 12
			
		}//eof: switch(phase)		
		
		// messageTimer counts frames; labels set it to 15. When it runs out, messageId goes to -1
		// and render stops drawing the label.
		if(messageTimer > 0)
		{
			messageTimer--;
			if(messageTimer <= 0)
			{
				messageId = -1;
			}
		}		
	}//eof: update
	
	/**
	 * render
	 * 0,0 = top left
	 */
	public void render(Graphics g)
	{
		g.setFont(font);
		
		switch(phase)
		{
			/*
			 * PITCH MENU
			 */
			case 3:
			{
				g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
				
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);				
				g.drawImage(pitchMenu, GameConstants.screenWidth / 2, GameConstants.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
			break;
			
			/**
			 * BACKGROUND
			 */
			default:
			{
				//scene bg
				if(GameCanvas.screenCode == ScreenSize.SIZE_DEFAULT)
				{
					g.setColor(0xFFFFFF);
				}
				else if(GameCanvas.screenWide)
				{
					g.setColor(0x00CC00);
				}
				else
				{
					g.setColor(0x000000);
				}
				g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
				
				//screen edge
				if(GameCanvas.screenWide)
				{
					g.setColor(0x000000);
					g.fillRect(offsetX - 2, offsetY - 2, background.getWidth() + 4, background.getHeight() + 4);
				}
				
				//transform
				g.translate(offsetX, offsetY);
				// Piece coordinates below are in background space. The clip keeps drawing inside
				// the image until the translate is undone.
				g.setClip(0, 0, background.getWidth(), background.getHeight());
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
								
				//banner
				if(offsetY < 0)
				{
					// The banner moves down by the cropped rows for the same reason.
					g.drawImage(banner, 21, 1 - offsetY, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(banner, 21, 1, Graphics.TOP | Graphics.LEFT);
				}
				
				//scoreboard
				drawScoreboard(g);
				
				/**
				 * render BATTERS & FIELDERS DURING TOP OF INNING
				 */
				if(topHalf)
				{
					for(int i=0; i<runners.length; i++)
					{
						runners[i].draw(g);
					}
					for(int i=0; i<fielders.length; i++)
					{
						// In the top half the selected fielder is skipped here and drawn last so
						// it stays on top.
						if(fielders[i] != selected)
						{
							fielders[i].draw(g);
							if(showMarkers)
							{
								fielders[i].drawMarker(g);
							}							
						}						
					}
					if(selected != null)
					{
						selected.draw(g);
					}
				}
				/**
				 * render FIELDERS & BATTERS DURING BOTTOM OF INNING
				 */
				else
				{			
					boolean renderFielder = false;
					
					// In the bottom half, fielders[1] is drawn after the runners only while it
					// stands idle at home. Otherwise it is drawn with the other fielders, under
					// the runners.
					if( (!fielders[1].isMoving() ) && fielders[1].isAtHome() )
					{
						renderFielder = true;						
					}
					
					//render fielders
					for(int i=0; i<fielders.length; i++)
					{						
						if(!renderFielder || i != 1)
						{
							fielders[i].draw(g);
						}
					}
					
					//render base runners
					for(int i=0; i<runners.length; i++)
					{
						runners[i].draw(g);
					}
					
					if(renderFielder)
					{
						fielders[1].draw(g);
					}
					
					
				}
				
				//draw ball
				GameConstants.ball.draw(g);
				
				/**
				 * reverse transform 
				 */
				g.translate(-offsetX, -offsetY);
								
				g.setColor(0x000000);
				
				if(gameOver)
				{
					//message
					if(homeScore > visitorScore)
					{
						// Once the game is over the result replaces messages: LABEL_HOME_WINS when homeScore
						// leads, LABEL_VISITOR_WINS otherwise.
						drawLabel(g, LABEL_HOME_WINS, (GameConstants.screenWidth - labelBounds[LABEL_HOME_WINS][1]) / 2, offsetY + 54);
					}
					else
					{
						drawLabel(g, LABEL_VISITOR_WINS, (GameConstants.screenWidth - labelBounds[LABEL_VISITOR_WINS][1]) / 2, offsetY + 54);
					}
				}				
				else
				{
					if(phase == 5)
					{
						drawLabel(g, (byte) 0, (GameConstants.screenWidth - labelBounds[0][1]) / 2, offsetY + 54);
					}
				}
				
			}//@eof: default			
		}//@eof: phase
			
		
		if(!gameOver)
		{
			if(messageTimer > 0)
			{
				if(messageId != -1)
				{
					// messageId indexes labelBounds, so it must be 0 to 8 while the timer runs.
					drawLabel(g, messageId, (GameConstants.screenWidth - labelBounds[messageId][1]) / 2, offsetY + 54);
				}
			}
		}		
	}
	
	/**
	 * writeState
	 * 
	 * @param out
	 * @throws java.io.IOException
	 */
	private void writeState(DataOutputStream out) throws java.io.IOException
	{
		// Field order here must match readState exactly; a new field goes at the same position in
		// both.
		out.writeBoolean(gameOver);
		out.writeByte(difficulty);
		out.writeByte(phase);
		out.writeByte(inning);
		out.writeBoolean(topHalf);
		out.writeByte(strikes);
		out.writeByte(balls);
		out.writeByte(outs);
		out.writeByte(homeScore);
		out.writeByte(visitorScore);
		out.writeBoolean(targetChosen);
		out.writeShort(messageTimer);
		out.writeBoolean(showMarkers);
		out.writeByte(messageId);
		// Pieces are stored by getKind and restored through getFielderById, so every kind written
		// must be one that method maps. -1 stands for none.
		if(selected == null)
		{
			out.writeByte( -1 );
		}
		else
		{
			out.writeByte( selected.getKind() );
		}
		if(Piece.leader == null)
		{
			out.writeByte( -1 );
		}
		else
		{
			out.writeByte( Piece.leader.getKind() );
		}
		if(Piece.interceptor == null)
		{
			out.writeByte( -1 );
		}
		else
		{
			out.writeByte( Piece.interceptor.getKind() );
		}		
		if(activeRunner != null)
		{
			// The active runner is stored as its index in runners, 0 to 3.
			byte kind = -1;  
			for(byte i=0; i<runners.length; i++)
			{
				if(activeRunner == runners[i])
				{
					kind = i;
					out.writeByte(kind);
					break;
				}
			}
		}
		else
		{
			out.writeByte( -1 );
		}		
	}
	
	/**
	 * readState
	 * 
	 * @param in
	 * @throws java.io.IOException
	 */
	private void readState(DataInputStream in) throws java.io.IOException
	{				
			gameOver = in.readBoolean();
			difficulty = in.readByte();
			phase = in.readByte();
			inning = in.readByte();
			topHalf = in.readBoolean(); 
			strikes = in.readByte();
			balls = in.readByte();
			outs = in.readByte();
			homeScore = in.readByte();
			visitorScore = in.readByte();
			targetChosen = in.readBoolean();
			messageTimer = in.readShort();
			showMarkers = in.readBoolean();
			messageId = in.readByte();
			
			{
				byte kind = in.readByte();
				selected = getFielderById(kind);
			}
			
			{
				byte kind = in.readByte();
				Piece.leader = getFielderById(kind);
			}
			
			{
				byte kind = in.readByte();
				Piece.interceptor = getFielderById(kind);
			}
			
			{
				byte kind = in.readByte();
				if(kind == -1)
				{
					activeRunner = null;
				}
				else
				{
					// The stored index must be 0 to 3; any other value throws and loadState
					// reports failure.
					activeRunner = runners[kind];
				}
			}
			
			for(int i=0; i<runners.length; i++)
			{
				runners[i].markSegment();
			}
	}

	/*
	 * saveState
	 * @param out
	 */
	public void saveState(java.io.DataOutputStream out)
	{
		// The record order is ball, nine fielders, four runners, then the scalar state; loadState
		// must read the same order. Write errors are swallowed, so a partial record may be left
		// with no sign to the caller.
		try{ 
			// 1st ball 
			GameConstants.ball.save(out);

			// 2nd fielders
			for(int i=0; i < fielders.length; i++)
				fielders[i].save(out);

			// 3rd base runners
			for(int i=0; i < runners.length; i++)
				runners[i].save(out);

			writeState(out);
		} 
		catch(Exception e)
		{}
	}
	
	
	/**
	 * loadState
	 * 
	 * @param in
	 * @return success
	 */
	public boolean loadState(java.io.DataInputStream in)
	{
		// Reads in exactly the order saveState writes. Any exception returns false, but whatever
		// was read before the failure stays applied.
		try
		{ 
			// 1st ball 
			GameConstants.ball.load(in);

			// 2nd load fielders
			for(int i=0; i < fielders.length; i++)
				fielders[i].load(in);						
			// 3rd load base runners
			for(int i=0; i < runners.length; i++)
				runners[i].load(in);							
			
			readState(in);
			
			return true;
		} 
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * startGame
	 * @param difficulty
	 */
	public void startGame(byte difficulty)
	{
		Piece.leader = null;
		Piece.interceptor = null;
		targetChosen = false;
		
		this.difficulty = difficulty;
		
		gameOver = false;
		// Phase 12 makes the first update walk pieces home and hand the ball to fielders[1] before
		// play.
		phase = 12;
		
		inning = 1;
		topHalf = true;
		
		for(int i=0; i<fielders.length; i++)
		{
			fielders[i].reset(true);
			fielders[i].rest();
		}
		for(int i=0; i<runners.length; i++)
		{
			runners[i].resetFacing(false);
		}
		
		GameConstants.ball.attachTo(fielders[1]);
		messageId = -1;
		strikes = 0;
		balls = 0;
		outs = 0;
		homeScore = 0;
		visitorScore = 0;
		activeRunner = null;
		messageTimer = 0;
		selected = null;
		showMarkers = false;
	}
	
	/**
	 * getPhase
	 * @return
	 */
	public byte getPhase()
	{
		return phase;
	}
	
	/**
	 * pitch
	 * @param swingType
	 */
	public void pitch(int swingType)
	{		
		phase = 2;
		
		if(topHalf)
		{
			showMarkers = true;
		}		
		
		( (Pitcher)fielders[0]).startPitch(swingType);		
		
		if(selected != null)
		{
			selected.selected = false;
			selected.direction = 0;
			// The pitcher keeps its spot when a pitch deselects it; any other piece returns to its
			// slot.
			if(selected != fielders[0])
			{
				selected.resetPosition();
			}
			selected = null;
		}
	}	
	
	public void setSelected(Piece newPiece)
	{
		if(selected != null)
		{
			selected.selected = false;
			selected.direction = 0;
			selected.resetPosition();
		}
		
		selected = newPiece;
		// newPiece must not be null. The old selection stops and goes back to its slot.
		selected.selected = true;
	}
	
	
	/**
	 * queueKey
	 * @param keyCode
	 */
	public void queueKey(int keyCode)
	{
		if(topHalf && phase == 2)
		{
			if(selected != null)
			{
				//stop the selected fielder when its direction key goes
				if( keyCode == Canvas.UP && selected.direction == 1 ||
					keyCode == Canvas.DOWN && selected.direction == 2 ||
					keyCode == Canvas.LEFT && selected.direction == 3 ||
					keyCode == Canvas.RIGHT && selected.direction == 4 )
				{
					selected.direction = 0;
				}
			}
		}
		
		switch(keyCode)
		{
			// Releasing 3 or 6 sets the pending direction to 1, so it is applied for one more
			// frame and then cleared.
			case Canvas.KEY_NUM3:
			{
				pendingLeft = 1;
			}
			break;
			case Canvas.KEY_NUM6:
			{
				pendingRight = 1;
			}
			break;
		}
	}
	
	/**
	 * onKeyPressed
	 * 
	 * @param keyCode 
	 */
	public void handleKey(int keyCode)
	{
		int selectedIndex = -1;
		
		// The markers stay on only while the ball is in state 4 or the pitcher in state 9.
		if(!(GameConstants.ball.getState() == Ball.PITCHED || fielders[0].getState() == 9))
		{
			showMarkers = false;
		}
				
		switch(keyCode)
		{
			/**
			 * top: steer the selected fielder
			 */
			case Canvas.UP:
			{
				if(topHalf && phase == 2 && selected != null)
				{
					selected.direction = 1;
				}
			}
			break;
			
			case Canvas.LEFT:
			{
				if(topHalf && phase == 2 && selected != null)
				{
					selected.direction = 3;
				}
			}
			break;
			
			case Canvas.RIGHT:
			{
				if(topHalf && phase == 2 && selected != null)
				{
					selected.direction = 4;
				}
			}
			break;
			
			case Canvas.DOWN:
			{
				if(topHalf && phase == 2 && selected != null)
				{
					selected.direction = 2;
				}
			}
			break;
			
			/**
			 * top: leave the pitch menu
			 */
			case Canvas.KEY_POUND:
			case Canvas.KEY_STAR:
			{
				if(topHalf)
				{
					if(phase == 3)
					{
						phase = 2;
					}
				}
			}
			break;
			
			case Canvas.KEY_NUM0:
			{
				if(topHalf)
				{
					if(phase == 2)
					{
						selectedIndex = 1;
					}
					else if(phase == 3)
					{
						phase = 2;
					}
				}
			}
			break;
			
			/**
			 * top: select fielder or pitch
			 * bottom: swing
			 */
			case Canvas.KEY_NUM1:
			{
				if(topHalf)
				{
					if(phase == 2)
					{
						selectedIndex = 6;
					}
					else if(phase == 3)
					{
						pitch(9);
					}
				}
				if(activeRunner != null && !topHalf)
				{
					activeRunner.beginHighSwing();
				}												
			}
			break;
			
			/**
			 * top: select fielder or pitch
			 * bottom: bunt
			 */
			case Canvas.KEY_NUM2:
			{
				if(topHalf)
				{
					if(phase == 2)
					{
						selectedIndex = 7;
					}
					else if(phase == 3)
					{
						pitch(17);
					}
				}
				if(activeRunner != null && !topHalf)
				{
					activeRunner.beginLowSwing();
				}															
			}
			break;
			
			case Canvas.KEY_NUM3:
			{
				if(topHalf)
				{
					if(phase == 2)
					{
						selectedIndex = 8;
					}
					else if(phase == 3)
					{
						pitch(33);
					}
				}
				else
				{
					if(phase == 2)
					{
						pendingLeft = 2;
					}
				}				
			}
			break;
			
			case Canvas.KEY_NUM4:
			{
				if(topHalf)
				{
					if(phase == 2)
					{
						selectedIndex = 5;
					}
					else if(phase == 3)
					{
						pitch(10);
					}
				}
			}
			break;
			
			case Canvas.KEY_NUM5:
			{
				if(topHalf)
				{
					if(phase == 2)
					{
						selectedIndex = 3;
					}
					else if(phase == 3)
					{
						pitch(18);
					}
				}
			}
			break;
			
			/**
			 * top: open the pitch menu or pitch
			 */
			case Canvas.KEY_NUM6:
			{
				if(topHalf)
				{
					if(phase == 2)
					{
						// Key 6 opens the pitch menu only when canSwing allows.
						if(canSwing())
						{
							phase = 3;
							((Pitcher) fielders[0]).moveToMound();
						}
					}
					else if(phase == 3)
					{
						pitch(34);
					}
				}
				else
				{
					if(phase == 2)
					{
						pendingRight = 2;
					}
				}
			}
			break;
			
			case Canvas.KEY_NUM7:
			{
				if(topHalf)
				{
					if(phase == 2)
					{
						selectedIndex = 4;
					}
					else if(phase == 3)
					{
						pitch(12);
					}
				}
			}
			break;
			
			case Canvas.KEY_NUM8:
			{
				if(topHalf)
				{
					if(phase == 2)
					{
						selectedIndex = 0;
					}
					else if(phase == 3)
					{
						pitch(20);
					}
				}
			}
			break;
			
			case Canvas.KEY_NUM9:
			{
				if(topHalf)
				{
					if(phase == 2)
					{
						selectedIndex = 2;
					}
					else if(phase == 3)
					{
						pitch(36);
					}
				}
			}
			break;
		}
		
		// Keys map to fielder slots: 0→1, 1→6, 2→7, 3→8, 4→5, 5→3, 7→4, 8→0, 9→2. With nobody
		// holding the ball any fielder can be picked. Otherwise the new fielder must be at home
		// and the holder's passTo must accept it.
		if(selectedIndex > -1)
		{						
			Piece intercept = GameConstants.ball.getHolder();
			boolean proceed = false;
			
			if(intercept == null)
			{
				proceed = true;
			}
			else if(fielders[selectedIndex].isAtHome())
			{
				proceed = intercept.passTo(fielders[selectedIndex]);
			}
			
			if(proceed)
			{
				setSelected(fielders[selectedIndex]);
			}
		}
	}
	
	/**
	 * canSwing
	 * @return canSwing
	 */
	public boolean canSwing()
	{
		// A pitch needs every fielder but the pitcher at home, a batter in state 4, no runner in
		// state 5, and the ball in the pitcher's hands.
		boolean canSwing = true;
		
		/**
		 * allow pitch if fielders at home
		 */		
		for(int i=0; i<fielders.length; i++)
		{
			if(fielders[i] == fielders[0])
			{
				continue;
			}
			
			if(!fielders[i].isAtHome())
			{
				canSwing = false;
				break;
			}			
		}
		
		/**
		 * a batter must be ready
		 */
		if(activeRunner == null)
		{
			canSwing = false;
		}
		else if(activeRunner.getState() != 4)
		{
			canSwing = false;
		}
		
		
		/**
		 * no runner may still be moving
		 */
		if(canSwing)
		{
			for(int i=0; i<runners.length; i++)
			{
				if(runners[i].getState() == 5)
				{
					canSwing = false;
				}
			}		
		}
		
		if(canSwing)
		{
			/**
			 * the pitcher must hold the ball
			 */		
			if(GameConstants.ball.getHolder() != fielders[0])
			{
				canSwing = false;
			}
		}
		
		return canSwing;
	}
	
	/**
	 * toDigits
	 * 
	 * @param in
	 * 
	 * @return
	 */
	public byte[] toDigits(int in)
	{
		// The slot count comes from the decimal string length: 0 gives {0}, 12 gives {1, 2}. A
		// negative value also counts the '-' sign and yields negative remainders, so only
		// non-negative values give valid digit indices.
		byte[] output = new byte[("" + in).length()];
		
		for(int i=output.length - 1; i>=0; i--)
		{
			output[i] = (byte) (in % 10);
			in = in / 10;
		}
		
		return output;
	}
	
	/**
	 * drawDigit
	 * 
	 * @param g
	 * @param num
	 * @param x
	 * @param y
	 */
	public static void drawDigit(Graphics g, int num, int x, int y)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// Digits sit side by side in the numbers image, 7 pixels wide and 6 high; digit 3 starts
		// at x = 21. The image is shifted left by srcX under a 7x6 clip, and the caller's clip is
		// restored afterwards.
		int srcX = num * 7;
		
		g.setClip(x, y, 7, 6);
		g.drawImage(GameConstants.scoreImage, x - srcX, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	/**
	 * drawScoreboard
	 * 
	 * @param g
	 */
	public void drawScoreboard(Graphics g)
	{
		//strikes
		drawDigit(g, (int) strikes, STRIKES_X, STRIKES_Y);
		//outs
		drawDigit(g, (int) outs, OUTS_X, OUTS_Y);
		//balls
		drawDigit(g, (int) balls, BALLS_X, BALLS_Y);
		//inning number
		byte[] digits = toDigits(inning);
		int xPos = INNING_X;
		for(int i=0; i<digits.length; i++)
		{
			drawDigit(g, (int) digits[i], xPos, INNING_Y);
			xPos += 8;
		}
		//score
		int pan = 0;
		if(offsetY < 0)
		{
			pan = -offsetY;
		}
		else
		{
			pan = 0;
		}
		digits = toDigits(homeScore);
		xPos = HOME_SCORE_X ;
		for(int i=0; i<digits.length; i++)
		{
			// When the background is taller than the screen its top is cut off, so the score row
			// moves down by -offsetY to stay visible. With offsetY = -12 it lands at y = 14.
			drawDigit(g, (int) digits[i], xPos, SCORE_ROW_OFFSET + (offsetY < 0 ? -offsetY : 0));
			xPos += 8;
		}
		digits = toDigits(visitorScore);
		xPos = VISITOR_SCORE_X;
		// Visitor digits go last to first, moving left, so the number ends at VISITOR_SCORE_X.
		// For 12, '2' is drawn at x = 11 and '1' at x = 3. Home digits grow rightwards from
		// HOME_SCORE_X.
		for(int i = digits.length - 1; i >= 0; i--)
		{
			drawDigit(g, (int) digits[i], xPos, SCORE_ROW_OFFSET + (offsetY < 0 ? -offsetY : 0));
			xPos -= 8;
		}
	}
		
	/**
	 * foulBall
	 */
	public void foulBall()
	{
		phase = 4;
		Piece.leader = null;
		Piece.interceptor = null;
		
		for(int i=0; i<fielders.length; i++)
		{
			if(!topHalf)
			{
				fielders[i].selected = false;
			}
			
			if(topHalf && fielders[i].selected)
			{
				fielders[i].returnHome();
			}
			else
			{
				fielders[i].resetPosition();
			}
		}
		for(int i=0; i<runners.length; i++)
		{
			runners[i].reverse();
			// After reversing, a runner walking on side 3 becomes the batter again.
			if(runners[i].getState() == 5 && runners[i].getSide() == 3)
			{
				activeRunner = runners[i];
			}
		}
		
		messageId = 4;
		messageTimer = 15;
		
		// A foul counts as a strike only up to two, so it never strikes the batter out.
		if(strikes < 2)
		{
			strikes++;
		}
	}
	
	/**
	 * strike
	 */
	public void strike()
	{
		strikes++;
		
		// The third strike is an out. The count is cleared, and the batter is sent home and
		// released so pickBatterRunner can choose the next one.
		if(strikes >= 3)
		{
			addOut();
			strikes = 0;
			if(activeRunner != null)
			{
				activeRunner.returnHome();
				activeRunner = null;
			}
		}
		else
		{
			messageId = 2;
			messageTimer = 15;
		}
	}
	
	/**
	 * addBall
	 */
	public void addBall()
	{
		balls++;
		if(balls >= 4)
		{
			//walk
			Bat[] runnersCopy = getRunnersByBase();
			
			// A walk knocks down the batter, then only the unbroken chain of runners from first
			// base. A runner on second with first empty is not moved. activeRunner must be set
			// when the fourth ball comes.
			activeRunner.knockDown();
			if(runnersCopy[0] != null)
			{
				runnersCopy[0].knockDown();
				if(runnersCopy[1] != null)
				{
					runnersCopy[1].knockDown();
					if(runnersCopy[2] != null)
					{				
						runnersCopy[2].knockDown();
					}
				}
			}
			
			
			balls = 0;
			activeRunner = null;
		}
		
		messageId = 3;
		messageTimer = 15;
	}
	
	/**
	 * addOut
	 */
	public void addOut()
	{
		outs++;
		if(outs >= 3)
		{
			phase = 11;
			messageId = 5;
			messageTimer = 15;
			
			// The third out clears outs, sends every runner home and every fielder off, and
			// switches halves. The inning number rises only after a bottom half.
			outs = 0;
			for(int i=0; i<runners.length; i++)
			{
				runners[i].returnHome();
			}
			for(int i=0; i<fielders.length; i++)
			{
				fielders[i].moveToBase();
			}
			if(topHalf)
			{
				topHalf = false;
			}
			else
			{
				topHalf = true;
				inning++;
			}
			// If the bottom of an inning past the ninth just ended and the scores differ, the game
			// stops. The inning is rolled back and topHalf forced false so the scoreboard keeps
			// the finished inning. A tie goes on into another inning.
			if(inning > 9 && topHalf)
			{
				if(homeScore != visitorScore)
				{
					inning--;
					topHalf = false;
					gameOver = true;
				}
			}
			else if(inning >= 9 && !topHalf)
			{
				// The top half of the ninth or later has just ended. If homeScore, the score of the
				// side batting in the bottom half, is already ahead, that half is not played:
				// topHalf is put back and gameOver is set.
				if(homeScore > visitorScore)
				{
					topHalf = true;
					gameOver = true;
				}
			}
			activeRunner = null;
		}
		else
		{
			messageId = 1;
			messageTimer = 15;
		}
	}
	
	/**
	 * resetPlay
	 */
	private void resetPlay()
	{
		gameOver = true;
		for(int i=0; i<runners.length; i++)
		{
			runners[i].returnHome();
		}
		for(int i=0; i<fielders.length; i++)
		{
			fielders[i].moveToBase();
		}
		GameConstants.ball.attachTo(fielders[1]);
	}
	
	/**
	 * scoreRun
	 */
	public void scoreRun()
	{
		if(topHalf)
		{
			visitorScore++;
		}
		else
		{
			// homeScore rises only in the bottom half. From the ninth on, taking the lead ends the
			// game at once. During phase 5 the end is left to that phase, which checks the same
			// condition once every runner has settled.
			homeScore++;
			//end play
			if(inning >= 9 && homeScore > visitorScore)
			{
				if(phase != 5)
				{
					resetPlay();
				}				
			}
		}
	}
	
	public void onBallHit(byte distance, byte direction, boolean bunt)
	{
		((Catcher) fielders[1]).endPitch();
		
		if(!topHalf)
		{													
			// advance the runners in a row from first base
			Bat[] runnersCopy = getRunnersByBase();
			if(runnersCopy[0] != null)
			{
				runnersCopy[0].advance();
				if(runnersCopy[1] != null)
				{
					runnersCopy[1].advance();
					if(runnersCopy[2] != null)
					{				
						runnersCopy[2].advance();					
					}
				}
			}
			for(int i=0; i<fielders.length; i++)
			{
				fielders[i].selected = false;
			}
			if(!topHalf)
			{
				if(difficulty != 1)
				{
					chooseClosestFielder();
				}
			}
		}
		else
		{									
			setSelected(fielders[1]);
			
			/**
			 * difficulty 1: advance every other runner
			 */
			if(difficulty == 1)
			{				
				// Difficulty 1 moves every runner except the batter.
				for(int i=0; i<runners.length; i++)
				{
					if( runners[i] != activeRunner)
					{
						runners[i].advance();
					}
				}
			}
			/**
			 * otherwise check which runners on base advance
			 */
			else
			{															
				Bat[] runnersCopy = getRunnersByBase();
				
				// activeRunner must be set here.
				activeRunner.advance();
				boolean runner2 = false;
				boolean runner3 = false;
								
				if(runnersCopy[0] != null)
				{
					runnersCopy[0].advance();
					if(runnersCopy[1] != null)
					{
						runnersCopy[1].advance();
						if(runnersCopy[2] != null)
						{				
							runnersCopy[2].advance();					
						}
					}
					else if(runnersCopy[2] != null)
					{
						runner3 = true;
					}
				}	
				else
				{
					if(runnersCopy[1] != null)
						runner2 = true;
					if(runnersCopy[2] != null)
						runner3 = true;
				}
								
				/*
				 * runner2 checks
				 */
				
				if(runner2)
				{
					// A runner on second with first base empty advances only on a bunt,
					// distance 0, or distance 1 with direction 2.
					if(bunt || distance == 0 || (distance == 1 && direction == 2) )
					{
						runnersCopy[1].advance();
						if(runnersCopy[2] != null)
						{
							runnersCopy[2].advance();
							
							runner3 = false;
						}
					}
				}	
				
				/*
				 * runner3 checks
				 */
				
				if(runner3)
				{
					// A runner on third who is not already forced advances only for distance 0, or
					// for distance 1 with direction 1 or 2.
					if(distance == 0 || (distance == 1 && (direction == 1 || direction == 2) ) )
					{
						runnersCopy[2].advance();
					}
				}				
			}						
		}		
		
		activeRunner = null;		
	}
	
	/**
	 * getRunnersByBase
	 * 
	 * @return bases
	 */
	public Bat[] getRunnersByBase()
	{
		Bat[] runnersByBase = new Bat[] 
		{
			null, 
			null, 
			null, 
			null
		};
		
		for(int i=0; i<runners.length; i++)
		{
			byte state = runners[i].getState();
			// Runners in state 1 or 3 hold no base and are left out. The array index is the base
			// number; if two runners share a base, the later one in runners wins.
			if(state == 1 || state == 3)
			{
				continue;
			}
			
			byte base = runners[i].getHomeSide();
			if(base == 0)
			{
				runnersByBase[0] = runners[i];
			}
			else if(base == 1)
			{
				runnersByBase[1] = runners[i];
			}
			else if(base == 2)
			{
				runnersByBase[2] = runners[i];
			}
			else if(base == 3)
			{
				runnersByBase[3] = runners[i];
			}
		}
		
		return runnersByBase;
	}
	
	public void swingBat()
	{
		( (Catcher) fielders[1]).markSwing();		
	}
	
	public void startHomeRun()
	{
		// Phase 5 waits until every runner reports state 1. Fielders away from home are reset, and
		// selection, leader and interceptor are cleared so no chase carries over.
		phase = 5;
		for(int i=0; i<runners.length; i++)
		{
			runners[i].requestAdvance();
		}
		for(int i=0; i<fielders.length; i++)
		{
			if(!fielders[i].isAtHome())
			{
				fielders[i].resetPosition();
			}
			
			fielders[i].selected = false;
		}
		Piece.leader = null;
		Piece.interceptor = null;
	}
	
	public void beginPitch()
	{
		( (Catcher) fielders[1]).beginPitch();		
	}
	
	public void onBallAdvance()
	{
		aimThrowAtBase();
	}
	
	public void chooseActiveFielder()
	{
		//bottom only
		if(topHalf || phase == 4)
		{
			
		}
		else
		{
			Piece newLeader = null;
			
			//is leader already chosen?
			for(int i=0; i<fielders.length; i++)
			{
				if(fielders[i].selected)
				{
					// A selected fielder not in state 6 is sent after the ball. One in state 6
					// stays leader only while its target equals the ball's position. With no
					// leader the pitcher pursues, and every other fielder is deselected and sent
					// back.
					if(fielders[i].getState() != 6)
					{
						fielders[i].pursue();
						newLeader = fielders[i];
						break;
					}
					else
					{
						//keep the fielder only if it heads for the ball
						if( (fielders[i].getTargetX() == GameConstants.ball.getX()) && (fielders[i].getTargetY() == GameConstants.ball.getY()) )
						{
							newLeader = fielders[i];
							newLeader.selected = true;
						}
						else
						{
							fielders[i].selected = false;
						}
					}
				}
			}
			
			if(newLeader == null)
			{
				fielders[0].pursue();
				newLeader = fielders[0];
			}
			
			for(int i=0; i<fielders.length; i++)
			{
				if(newLeader != fielders[i])
				{
					fielders[i].selected = false;
					fielders[i].resetPosition();
				}
			}
		}
	}
	
	public void onIdle(){}
	
	public void onPause(){}
	
	public void pickBatterRunner()
	{
		Piece.leader = null;
		Piece.interceptor = null;
		// leader, interceptor and targetChosen are cleared even when a batter is already up.
		targetChosen = false;
		
		if(activeRunner != null)
		{
			return;
		}
		
		balls = 0;
		strikes = 0;
		
		//choose batter-runner
		Bat newBatter = null;
	
		for(int i=0; i<runners.length; i++)
		{
			byte runnerState = runners[i].getState();
			
			if(runnerState == 5)
			{
				//exit
				return;
			}
			else if(runnerState == 1)
			{
				// The last runner in state 1, in array order, becomes the batter. No one is chosen
				// if any runner is still in state 5.
				newBatter = runners[i];
			}
		}
		if(newBatter != null)
		{
			activeRunner = newBatter;
			activeRunner.resetFacing(!topHalf);
			activeRunner.reset();
		}
	}

	/**
	 * chooseClosestFielder
	 */
	public void chooseClosestFielder()
	{	
		byte hitDistance = GameConstants.ball.getHitDistance();
		GameConstants.ball.getHitDirection();
		
		short targetX = GameConstants.ball.getTargetX();
		short targetY = GameConstants.ball.getTargetY();
	
		//first check for interception
		{
			// The interception roll applies only for difficulty 1 to 3 and only when the hit
			// distance is 0. It may set Piece.interceptor.
			int percent = (GameConstants.nextRandom() % 100);
			if
			(
					(difficulty == 1 && percent < GameConfig.dpProbInterceptionEasy) ||
					(difficulty == 2 && percent < GameConfig.dpProbInterceptionNormal) ||
					(difficulty == 3 && percent < GameConfig.dpProbInterceptionHard) 
			)
			{
				if(hitDistance == 0)
				{
					chooseInterceptor();
				}							
			}
		}
		
		//check for leader
		{
			int difX = 0;
			int difY = 0;
			int minDist = 100000000;
			int minDist2 = 100000000;
			
			Piece leader = null;
			Piece leader2 = null;
			
			for(int i=0; i<fielders.length; i++)
			{
				difX = fielders[i].getX() - targetX;
				difY = fielders[i].getY() - targetY;
				
				// Squared distance avoids a square root: dx 3 and dy 4 give 25. The second-nearest
				// fielder is kept for the error roll.
				int dist = (difX * difX) + (difY * difY);
				if(dist < minDist)
				{
					minDist2 = minDist;
					minDist = dist;
					
					leader2 = leader;
					leader = fielders[i];					
				}
				else if(dist < minDist2)
				{
					minDist2 = dist;
					leader2 = fielders[i];
				}
			}
			
			Piece.leader = leader;
			
			//random error
			{
				int percent = (GameConstants.nextRandom() % 100);
				if
				(
						(difficulty == 1 && percent < GameConfig.dpProbFieldingErrorEasy) ||
						(difficulty == 2 && percent < GameConfig.dpProbFieldingErrorNormal) ||
						(difficulty == 3 && percent < GameConfig.dpProbFieldingErrorHard) 
				)
				{
					// On a fielding error, half the time the second-nearest fielder leads instead;
					// otherwise the nearest one misplays.
					percent = (GameConstants.nextRandom() % 100);
					if(percent < 50)
					{
						Piece.leader = leader2;
					}
					else
					{
						Piece.leader.block();
					}
				}
			}						
		}		
		
		//apply leader
		if(Piece.interceptor != null)
		{
			// An interceptor, when one was chosen, takes the selection and the leader is
			// deselected; the leader is deselected first, so an interceptor that is also the
			// leader stays selected.
			Piece.leader.selected = false;
			Piece.interceptor.selected = true;
		}			
		else if(Piece.leader != null)
		{
			Piece.leader.selected = true;
		}
		
		targetChosen = true;
	}		
	
	public void chooseInterceptor()
	{
		int difX = 0;
		int difY = 0;
		int minDist = 100000000;
		Piece interceptor = null;
		
		short ballX = GameConstants.ball.getX();
		short ballY = GameConstants.ball.getY();
		
		difX = GameConstants.ball.getTargetX() - ballX;
		difY = GameConstants.ball.getTargetY() - ballY;
		
		for(int i=0; i<fielders.length; i++)
		{
			/**
			 * only fielders above the ball
			 */
			if(fielders[i].getY() < ballY)
			{
				// Only fielders above the ball (smaller y) with kinds 4, 5, 6, 7 or 9 can
				// intercept. The lowest computed value wins, and interceptor stays null if none
				// qualify.
				byte pieceKind = fielders[i].getKind();
				
				if(
						pieceKind == 4 ||
						pieceKind == 5 ||
						pieceKind == 6 ||
						pieceKind == 7 ||
						pieceKind == 9
				)
				{
					/**
					 * distance of the fielder from the ball's path
					 */
					int difference = fielders[i].getX() - ballX;
					
					int dist = 0;
					// A zero horizontal path length is handled apart to avoid dividing by zero.
					if(difX == 0)
					{
						dist = difference;
					}
					else
					{		
						dist = ( (difference * difY) / difX) - fielders[i].getY();
					}
					
					if(dist < minDist)
					{
						interceptor = fielders[i];
						minDist = dist;
					}
				}
			}			
		}
		
		Piece.interceptor = interceptor;
	}
	
	/**
	 * aimThrowAtBase
	 */
	public void aimThrowAtBase()
	{
		// Forced-out logic runs only in the bottom half during phase 2, with a holder that is not
		// in state 9.
		if(topHalf)
		{
			return;
		}
		
		if(phase != 2)
		{
			return;
		}
		
		Bat[] bases = getRunnersByBase();
		Piece target = GameConstants.ball.getHolder();
		
		if(target == null)
		{
			return;
		}
		if(target.getState() == 9)
		{
			return;
		}
		
		/**
		 * check forced outs
		 */
			//highest base a running runner is heading for
			byte highestSide = -1;
		
			// Bases are scanned in the order 2, 1, 0 and then 3 (i = -1 maps to 3). The first
			// runner the ball can beat decides the play and returns, so this order sets which
			// forced runner is chased first.
			for(int i=2; i>=-1; i--)
			{		
				int base = i;
				if(i < 0)
				{
					base = 3;
				}
				
				//the base is occupied by a running runner
				if(bases[base] != null && bases[base].getState() == 5 && !bases[base].isKnockedDown())
				{
					byte blockSide = bases[base].getSide();
					byte baseX = GameConstants.getBaseX(blockSide);
					byte baseY = GameConstants.getBaseY(blockSide);
					if(blockSide > highestSide)
					{
						highestSide = blockSide;
					}
					byte runnerDistance = bases[base].getRouteProgress();
					int fielderMagnitude = GameConstants.shiftToFit(target.getX(), target.getY(), baseX, baseY, 9);
					int throwMagnitude = GameConstants.shiftToFit(GameConstants.ball.getX(), GameConstants.ball.getY(), baseX, baseY, GameConfig.maxBallThrowMagnitude);
					
					//the ball holder runs to the base
					if(fielderMagnitude < runnerDistance)
					{
						target.setTarget((short) baseX, (short) baseY);
						return;
					}
					//the ball is thrown to the fielder at the base
					if(throwMagnitude < runnerDistance)
					{
						// Otherwise the ball is thrown when its magnitude, capped by
						// GameConfig.maxBallThrowMagnitude, beats the runner. Side 3 is covered by
						// fielders[1] and sides 0, 1 and 2 by fielders[2], [3] and [4]. A holder
						// already at that station falls through to the next base.
						if(blockSide == 3 && target != fielders[1])
						{
							target.passTo(fielders[1]);
							return;
						}
						if(blockSide == 0 && target != fielders[2])
						{
							target.passTo(fielders[2]);
							return;
						}
						if(blockSide == 1 && target != fielders[3])
						{
							target.passTo(fielders[3]);
							return;
						}
						if(blockSide == 2 && target != fielders[4])
						{
							target.passTo(fielders[4]);
							return;
						}
					}
				}
			}
		
			/**
			 * if no forced outs already, cover the highest base per highestSide
			 */
			if(highestSide > -1)
			{
				// With no play possible, the ball goes to the fielder for the highest side any
				// running runner holds, using the same side-to-fielder map. If the holder is that
				// fielder, it walks back to its slot. Nothing happens when no runner is running.
				Piece newFielder;
				
				if(highestSide == 3)
				{
					newFielder = fielders[1];
				}
				else if(highestSide == 0)
				{
					newFielder = fielders[2];
				}
				else if(highestSide == 1)
				{
					newFielder = fielders[3];
				}
				else // highestSide == 2
				{
					newFielder = fielders[4];
				}
				
				if(newFielder == target)
				{
					target.setTarget(target.getSlotX(), target.getSlotY());
				}
				else
				{
					target.passTo(newFielder);
				}
			}						
	}
	
	/**
	 * getFielderById
	 * 
	 * @param kind
	 * @return
	 */
	public Piece getFielderById(byte kind)
	{
		// Maps a piece kind to its slot, matching the constructor. Kinds 5, 6, 7, 4, 1, 2, 3 sit
		// in slots 2 to 8, kind 8 in slot 1 and kind 9 in slot 0. Any other kind, including -1,
		// gives null.
		if(kind == 1)
		{
			return fielders[6];
		}
		else if(kind == 2)
		{
			return fielders[7];
		}
		else if(kind == 3)
		{
			return fielders[8];
		}
		else if(kind == 4)
		{
			return fielders[5];
		}
		else if(kind == 5)
		{
			return fielders[2];
		}
		else if(kind == 6)
		{
			return fielders[3];
		}
		else if(kind == 7)
		{
			return fielders[4];
		}
		else if(kind == 8)
		{
			return fielders[1];
		}
		else if(kind == 9)
		{
			return fielders[0];
		}
		return null;
	}
	
	/**
	 * getRunners
	 * 
	 * @return runners
	 */
	public Bat[] getRunners()
	{
		return runners;
	}
	
	/**
	 * drawLabel
	 * 
	 * @param g
	 * @param labelId
	 * @param x
	 * @param y
	 */
	private void drawLabel(Graphics g, byte labelId, int x, int y)
	{
		// Same strip technique as drawDigit. Label 2, for example, shows columns 112 to 155 of the
		// sheet. labelId must be 0 to 8.
		short srcX = labelBounds[labelId][0];
		short width = labelBounds[labelId][1];
		
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		
		g.setClip(x, y, width, labels.getHeight());
		
	
		g.drawImage(labels, x - srcX, y, Graphics.TOP | Graphics.LEFT);												
	
		g.setClip(clipX, clipY, clipWidth, clipHeight);
			
	}	
}//eof:class
