package com.cyvefen.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Root class of all game-loop units.
 */
public abstract class Sprite
{

	// Status flags:
	public short m_x;
	public short m_y;
	protected short m_animationCounter;

	// used by player sprite directly:
	public final static int GFX_TOP_LEFT = Graphics.LEFT | Graphics.TOP;

	// line colors used when drawing players
	private final static int[][] PLAYER_COLOR = {{0x0, 0x0},
													{0xFF0000, 0x545454}};

	private static Image IMG_STAND;
	private static Image IMG_THROW_IN;

	// animation states passed to drawPlayer
	private final static byte RUN_Y_1 = 1;
	private final static byte RUN_Y_2 = 2;
	private final static byte RUN_LEFT_1 = 3;
	private final static byte RUN_LEFT_2 = 4;
	private final static byte RUN_LEFT_3 = 5;
	private final static byte RUN_RIGHT_1 = 6;
	private final static byte RUN_RIGHT_2 = 7;
	private final static byte RUN_RIGHT_3 = 8;

	// these are things that don't need looping:
	public final static byte STAND_RIGHT = 9;
	/**
	 * STAND_LEFT and THROW_IN follow STAND_RIGHT as 10 and 11; all states must stay distinct
	 * because drawPlayer switches on them, and drawRun relies on the run states being 3..8.
	 */
	public final static byte STAND_LEFT = STAND_RIGHT+1;
	public final static byte THROW_IN = STAND_RIGHT+2;

	/**
	 * The frames of each run cycle in play order; the vertical run alternates two frames, the
	 * sideways runs cycle through three.
	 */
	public final static byte[] ANIM_RUN_Y = {RUN_Y_1, RUN_Y_2};
	public final static byte[] ANIM_RUN_LEFT = {RUN_LEFT_1, RUN_LEFT_2, RUN_LEFT_3};
	public final static byte[] ANIM_RUN_RIGHT = {RUN_RIGHT_1, RUN_RIGHT_2, RUN_RIGHT_3};

	private static Image gImgAnimRun;
	// each row is one body part of a frame: source x/y for the home team,
	// source x/y for the visitors, clip width, clip height
	private static final short [][] ARR2_IMG_L_RUN_OFFSETS = {
			{0, 0, 6, 9, 3, 2},
			{0, 2, 12, 2, 4, 6},
			{3, 0, 9, 9, 7, 2},
			{0, 8, 16, 8, 2, 3},
			{4, 2, 16, 2, 4, 6},
			{10, 0, 17, 0, 7, 2},
			{4, 8, 18, 9, 2, 2},
			{8, 2, 20, 2, 4, 7},
			{2, 8, 24, 8, 2, 3}
			};	
	private static final short [][] ARR2_IMG_R_RUN_OFFSETS = {
			{24, 0, 36, 0, 3, 2},
			{24, 2, 36, 2, 4, 6},
			{27, 0, 39, 0, 7, 2},
			{26, 8, 38, 8, 2, 3},
			{28, 2, 40, 2, 4, 6},
			{28, 9, 40, 9, 7, 2},
			{34, 0, 46, 0, 2, 2},
			{32, 2, 44, 2, 4, 7},
			{36, 8, 48, 8, 2, 3}
			};	
	private static final short [][] ARR2_IMG_RUN_Y_OFFSETS = {
			{48, 0, 54, 0, 1, 4},
			{49, 0, 55, 0, 5, 5},
			{50, 5, 55, 5, 5, 5},
			};	
	/**
	 * For each sideways run frame, in RUN_LEFT_1..RUN_RIGHT_3 order, the (dx, dy) of its three
	 * parts relative to the player position.
	 */
	private final static int[][][] gArr3RunOffsets = {{{1, -3},{-3, -5}, {-4, 1}}, // run left 1
														{{1, -3}, {-3, -5}, {-3, 1}},// run left 2
														{{2, 1}, {-2, -5}, {-3, 2}}, // run left 3
														{{-3, -3}, {-1, -5}, {-3, 1}}, // run right 1
														{{-3, -3}, {-1, -5}, {-4, 1}}, // run right 2
														{{-4, 1}, {-2, -5}, {1, 2}}}; // run right 3

	/**
	 * sets our sprite location on the field.
	 */
	public void setLocation(int x, int y)
	{
		m_x = (short) x;
		m_y = (short) y;
	}

	/**
	 * Because some of these sprites are players and some arent, we rely on
	 * subclasses to implement thier own movement.
	 */
	abstract void handleSelf();

	/**
	 * We leave this for the subclasses because they can handle what kind
	 * of drawing and with what frequency.
	 */
	abstract void drawSelf(Graphics theG);

	// read/write to data stream
	public void writeToStream(DataOutputStream theDataOut) throws IOException
	{
	}
	public void readFromStream(DataInputStream theDataIn) throws IOException
	{
	}

	// draw order follows the y position
	public int getZOrder()
	{
		// A larger y, further down the field, gives a larger value.
		return m_y;
	}

	/**
	 * An exception aborts the rest of the block: if the run sheet fails to load, the standing and
	 * throw-in images and the gauge step are skipped too, and the error is only printed.
	 */
	public static void loadImages(boolean isRefresh)
	{

		try
		{
			gImgAnimRun = Image.createImage("/animRun.png");
			IMG_STAND = Image.createImage("/standing/standing.png");

			// advance the loading gauge
			GameScreen.gMidlet.updateGauge(2);
			IMG_THROW_IN = Image.createImage("/throwin/throwin.png");
			}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * theAnimIndex must be a sideways run state, 3..8; theAnimRuns is indexed [part
	 * 0..2][color][state].
	 */
	private static void drawRun(Graphics theG, Image[][][] theAnimRuns,
								int theColor, int theState, int theX, int theY, int theAnimIndex)
	{
		theAnimIndex -= 3; // offsets table starts at RUN_LEFT_1
		int f;
		for (f = 0; f < 3; ++f)
		{
			theG.drawImage(theAnimRuns[f][theColor][theState],
						   theX + gArr3RunOffsets[theAnimIndex][f][0],
						   theY + gArr3RunOffsets[theAnimIndex][f][1],
						   GFX_TOP_LEFT);
		}
	}

	/**
	 *
	 * @param theG
	 * @param theState - which of above states (RUN_LEFT etc) that this player is in
	 * @param theX - our actual x
	 * @param theY - actual y
	 * @param theHomeTeam - selects the image set and line color
	 */
	public static void drawPlayer(Graphics theG, byte theState, int theX,
			int theY, boolean theHomeTeam)
	{
		// finds correct index of settings from the charts up top

		int color = GameScreen.gBIsColor ? 0 : 1;

		// For the home team, source columns 0/1 and line color row 0 are used; for the visitors,
		// columns 2/3 and row 1.
		int teamIndex = theHomeTeam ? 0 : 1;
		int runIndex = theHomeTeam ? 0 : 2;
		int runIndex2 = theHomeTeam ? 1 : 3;


		// Row 0 is black in both display modes; row 1 is red on color screens and grey otherwise.
		// The graphics color is not restored on return.
		theG.setColor(PLAYER_COLOR[teamIndex][color]);
		// The caller's clip is saved so it can be restored; each part below narrows the clip to
		// one source rectangle.
		final int clip[]={theG.getClipX(), theG.getClipY(), theG.getClipWidth(),
			theG.getClipHeight()};

		switch (theState)
		{
			case RUN_Y_1:
			{
				// Each part draws the whole sheet shifted so the wanted source rectangle lands
				// inside the clip window. Here, for the visitors, source (54, 0) lands at (theX-3,
				// theY-2) in a 1x4 window; for the home team it is source (48, 0).
				int x = theX - 3 - ARR2_IMG_RUN_Y_OFFSETS[0][runIndex];
				int y = theY - 2 - ARR2_IMG_RUN_Y_OFFSETS[0][runIndex2];
				theG.setClip(theX - 3, theY - 2, ARR2_IMG_RUN_Y_OFFSETS[0][4], ARR2_IMG_RUN_Y_OFFSETS[0][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				x = theX - 2 - ARR2_IMG_RUN_Y_OFFSETS[1][runIndex];
				y = theY - 3 - ARR2_IMG_RUN_Y_OFFSETS[1][runIndex2];
				theG.setClip(theX - 2, theY - 3, ARR2_IMG_RUN_Y_OFFSETS[1][4], ARR2_IMG_RUN_Y_OFFSETS[1][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				// The clip is restored before the detail lines so they are not cut to the last
				// part's window.
				theG.setClip(clip[0], clip[1],clip[2], clip[3]);

				// detail lines drawn in the line color
				int x1 = theX - 1, y1 = theY - 5;
				int x2 = theX, y2 = theY - 5;
				theG.drawLine(x1, y1, x2, y2);

				int x3 = theX, y3 = theY + 2;
				int x4 = x3, y4 = y3+2;
				theG.drawLine(x3, y3, x4, y4);
			}
			break;

			case RUN_Y_2:
			{
				int x = theX + 2 - ARR2_IMG_RUN_Y_OFFSETS[0][runIndex];
				int y = theY - 2 - ARR2_IMG_RUN_Y_OFFSETS[0][runIndex2];
				theG.setClip(theX + 2, theY - 2, ARR2_IMG_RUN_Y_OFFSETS[0][4], ARR2_IMG_RUN_Y_OFFSETS[0][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				x = theX - 3 - ARR2_IMG_RUN_Y_OFFSETS[2][runIndex];
				y = theY - 3 - ARR2_IMG_RUN_Y_OFFSETS[2][runIndex2];
				theG.setClip(theX - 3, theY - 3, ARR2_IMG_RUN_Y_OFFSETS[2][4], ARR2_IMG_RUN_Y_OFFSETS[2][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				theG.setClip(clip[0], clip[1],clip[2], clip[3]);

				// detail lines drawn in the line color
				int x1 = theX - 1, y1 = theY - 5;
				int x2 = theX, y2 = theY - 5;
				theG.drawLine(x1, y1, x2, y2);

				int x3 = theX - 1, y3 = theY + 2;
				int x4 = x3, y4 = y3+2;
				theG.drawLine(x3, y3, x4, y4);
			}
			break;

			case RUN_LEFT_1:
			{
				// Same shift-and-clip scheme with three parts; part 0 of the home team copies source
				// (0, 0) into a 3x2 window at (theX+1, theY-3).
				int x = theX + 1 - ARR2_IMG_L_RUN_OFFSETS[0][runIndex];
				int y = theY - 3 - ARR2_IMG_L_RUN_OFFSETS[0][runIndex2];
				theG.setClip(theX + 1, theY - 3, ARR2_IMG_L_RUN_OFFSETS[0][4], ARR2_IMG_L_RUN_OFFSETS[0][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				x = theX - 3 - ARR2_IMG_L_RUN_OFFSETS[1][runIndex];
				y = theY - 5 - ARR2_IMG_L_RUN_OFFSETS[1][runIndex2];
				theG.setClip(theX - 3, theY - 5, ARR2_IMG_L_RUN_OFFSETS[1][4] , ARR2_IMG_L_RUN_OFFSETS[1][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				x = theX - 4 - ARR2_IMG_L_RUN_OFFSETS[2][runIndex];
				y = theY + 1 - ARR2_IMG_L_RUN_OFFSETS[2][runIndex2];
				theG.setClip(theX - 4, theY + 1, ARR2_IMG_L_RUN_OFFSETS[2][4], ARR2_IMG_L_RUN_OFFSETS[2][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				theG.setClip(clip[0], clip[1],clip[2], clip[3]);

				// detail pixel drawn in the line color
				int x3 = theX + 3, y3 = theY + 3;
				int x4 = x3, y4 = y3;
				theG.drawLine(x3, y3, x4, y4);
			}
			break;

			case RUN_LEFT_2:
			{
				int x = theX + 1 - ARR2_IMG_L_RUN_OFFSETS[3][runIndex];
				int y = theY - 3 - ARR2_IMG_L_RUN_OFFSETS[3][runIndex2];
				theG.setClip(theX + 1, theY - 3, ARR2_IMG_L_RUN_OFFSETS[3][4], ARR2_IMG_L_RUN_OFFSETS[3][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				x = theX - 3 - ARR2_IMG_L_RUN_OFFSETS[4][runIndex];
				y = theY - 5 - ARR2_IMG_L_RUN_OFFSETS[4][runIndex2];
				theG.setClip(theX - 3, theY - 5, ARR2_IMG_L_RUN_OFFSETS[4][4] , ARR2_IMG_L_RUN_OFFSETS[4][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				x = theX - 3 - ARR2_IMG_L_RUN_OFFSETS[5][runIndex];
				y = theY + 1 - ARR2_IMG_L_RUN_OFFSETS[5][runIndex2];
				theG.setClip(theX - 3, theY + 1, ARR2_IMG_L_RUN_OFFSETS[5][4], ARR2_IMG_L_RUN_OFFSETS[5][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				theG.setClip(clip[0], clip[1],clip[2], clip[3]);

				// detail pixel drawn in the line color
				int x3 = theX - 4, y3 = theY + 3;
				int x4 = x3, y4 = y3;
				theG.drawLine(x3, y3, x4, y4);
			}
			break;

			case RUN_LEFT_3:
			{
				int x = theX + 2 - ARR2_IMG_L_RUN_OFFSETS[6][runIndex];
				int y = theY + 1 - ARR2_IMG_L_RUN_OFFSETS[6][runIndex2];
				theG.setClip(theX + 2, theY + 1, ARR2_IMG_L_RUN_OFFSETS[6][4], ARR2_IMG_L_RUN_OFFSETS[6][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				x = theX - 2 - ARR2_IMG_L_RUN_OFFSETS[7][runIndex];
				y = theY - 5 - ARR2_IMG_L_RUN_OFFSETS[7][runIndex2];
				theG.setClip(theX - 2, theY - 5, ARR2_IMG_L_RUN_OFFSETS[7][4] , ARR2_IMG_L_RUN_OFFSETS[7][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				x = theX - 3 - ARR2_IMG_L_RUN_OFFSETS[8][runIndex];
				y = theY + 2 - ARR2_IMG_L_RUN_OFFSETS[8][runIndex2];
				theG.setClip(theX - 3, theY + 2, ARR2_IMG_L_RUN_OFFSETS[8][4], ARR2_IMG_L_RUN_OFFSETS[8][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				theG.setClip(clip[0], clip[1],clip[2], clip[3]);
			}
			break;

			case RUN_RIGHT_1:
			{
				int x = theX - 3 - ARR2_IMG_R_RUN_OFFSETS[0][runIndex];
				int y = theY - 3 - ARR2_IMG_R_RUN_OFFSETS[0][runIndex2];
				theG.setClip(theX - 3, theY - 3, ARR2_IMG_R_RUN_OFFSETS[0][4], ARR2_IMG_R_RUN_OFFSETS[0][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				x = theX - 1 - ARR2_IMG_R_RUN_OFFSETS[1][runIndex];
				y = theY - 5 - ARR2_IMG_R_RUN_OFFSETS[1][runIndex2];
				theG.setClip(theX - 1, theY - 5, ARR2_IMG_R_RUN_OFFSETS[1][4] , ARR2_IMG_R_RUN_OFFSETS[1][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				x = theX - 3 - ARR2_IMG_R_RUN_OFFSETS[2][runIndex];
				y = theY + 1 - ARR2_IMG_R_RUN_OFFSETS[2][runIndex2];
				theG.setClip(theX - 3, theY + 1, ARR2_IMG_R_RUN_OFFSETS[2][4], ARR2_IMG_R_RUN_OFFSETS[2][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				theG.setClip(clip[0], clip[1],clip[2], clip[3]);

				// detail pixel drawn in the line color
				int x3 = theX - 4, y3 = theY + 3;
				int x4 = x3, y4 = y3;
				theG.drawLine(x3, y3, x4, y4);
			}
			break;

			case RUN_RIGHT_2:
			{
				int x = theX - 3 - ARR2_IMG_R_RUN_OFFSETS[3][runIndex];
				int y = theY - 3 - ARR2_IMG_R_RUN_OFFSETS[3][runIndex2];
				theG.setClip(theX - 3, theY - 3, ARR2_IMG_R_RUN_OFFSETS[3][4], ARR2_IMG_R_RUN_OFFSETS[3][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				x = theX - 1 - ARR2_IMG_R_RUN_OFFSETS[4][runIndex];
				y = theY - 5 - ARR2_IMG_R_RUN_OFFSETS[4][runIndex2];
				theG.setClip(theX - 1, theY - 5, ARR2_IMG_R_RUN_OFFSETS[4][4] , ARR2_IMG_R_RUN_OFFSETS[4][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				x = theX - 4 - ARR2_IMG_R_RUN_OFFSETS[5][runIndex];
				y = theY + 1 - ARR2_IMG_R_RUN_OFFSETS[5][runIndex2];
				theG.setClip(theX - 4, theY + 1, ARR2_IMG_R_RUN_OFFSETS[5][4], ARR2_IMG_R_RUN_OFFSETS[5][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				theG.setClip(clip[0], clip[1],clip[2], clip[3]);

				// detail pixel drawn in the line color
				int x3 = theX + 3, y3 = theY + 3;
				int x4 = x3, y4 = y3;
				theG.drawLine(x3, y3, x4, y4);
			}
			break;

			case RUN_RIGHT_3:
			{
				int x = theX - 4 - ARR2_IMG_R_RUN_OFFSETS[6][runIndex];
				int y = theY + 1 - ARR2_IMG_R_RUN_OFFSETS[6][runIndex2];
				theG.setClip(theX - 4, theY + 1, ARR2_IMG_R_RUN_OFFSETS[6][4], ARR2_IMG_R_RUN_OFFSETS[6][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				x = theX - 2 - ARR2_IMG_R_RUN_OFFSETS[7][runIndex];
				y = theY - 5 - ARR2_IMG_R_RUN_OFFSETS[7][runIndex2];
				theG.setClip(theX - 2, theY - 5, ARR2_IMG_R_RUN_OFFSETS[7][4] , ARR2_IMG_R_RUN_OFFSETS[7][5]);
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
				x = theX + 1 - ARR2_IMG_R_RUN_OFFSETS[8][runIndex];
				y = theY + 2 - ARR2_IMG_R_RUN_OFFSETS[8][runIndex2];
				theG.setClip(theX + 1, theY + 2, ARR2_IMG_R_RUN_OFFSETS[8][4], ARR2_IMG_R_RUN_OFFSETS[8][5]);
				// RUN_RIGHT_3 has no detail pixel and no restore here; the restore after the
				// switch covers it.
				theG.drawImage(gImgAnimRun, x, y, GFX_TOP_LEFT);
			}
			break;

			case STAND_LEFT:
			case STAND_RIGHT:
			{

				// for the visitors the image is taken from its second half
				int srcOffsetX = teamIndex == 0 ? 0 : IMG_STAND.getWidth() / 2;
				int x1 = theX - 1, y1 = theY - 5;
				int x2 = theX, y2 = theY - 5;
				theG.drawLine(x1, y1, x2, y2);
				// The pose is drawn three times through different windows: a 6x4 upper body, a 4x4
				// lower body, then a one-pixel row at theY+4, shifted left by one when facing
				// left.
				theG.setClip(theX - 3, theY - 3, 6, 4 );
				theG.drawImage(IMG_STAND, theX - 3 - srcOffsetX, theY - 3, Graphics.TOP | Graphics.LEFT );
				theG.setClip( theX-2, theY, 4, 4);
				theG.drawImage(IMG_STAND, theX - 3 - srcOffsetX, theY - 3, Graphics.TOP | Graphics.LEFT );
				int shift = theState == STAND_RIGHT ? 0 : -1;
				theG.setClip(theX-3+shift, theY+4, 6, 1);
				theG.drawImage(IMG_STAND, theX - 3 + shift - srcOffsetX, theY - 3, Graphics.TOP | Graphics.LEFT );
			}
			break;

			case THROW_IN:
			{
				// The clip width is half the image, so only one of its two poses shows; srcOffsetX
				// selects the right half for the visitors.
				theG.setClip(theX - 3, theY - 6, IMG_THROW_IN.getWidth() / 2, 50);
				int srcOffsetX = teamIndex == 0 ? 0 : IMG_THROW_IN.getWidth() / 2;
				theG.drawImage(IMG_THROW_IN, theX - 3 - srcOffsetX, theY - 6, Graphics.TOP | Graphics.LEFT);
			}
			break;




		}

		// This final restore also covers the standing, throw-in and RUN_RIGHT_3 cases, which leave
		// a narrowed clip; an unknown state draws nothing but still changes the color.
		theG.setClip(clip[0], clip[1],clip[2], clip[3]);
	}
}
