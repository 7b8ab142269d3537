/*
 * Holds the compile-time constants that the game code shares: difficulty, team and direction
 * codes; tables that turn key input into a direction, rotate a direction by one step or give its
 * velocity; field geometry in pixels; sprite sizes; image resource paths; key-state codes; and
 * faceoff positions. Several tables are indexed by the codes declared beside them, so changing a
 * code's value or order breaks those lookups. A few fields are static but not final and can be
 * changed at run time, and gGameModel is a static slot for a single model.
 */
package com.cyvefen.game;

import javax.microedition.lcdui.Graphics;

public class GlobalsFinal {
	
	/**
	 * When true, GameScreen draws its demo overlay on every paint.
	 */
	public static final boolean IS_DEMO = false;
	public static final int DEMO_MAX_GOAL = 1;
	
	/**
	 * Three difficulty values, 0 to 2; GlobalsMutable reads each of its tuning arrays with exactly
	 * three entries.
	 */
	public static final byte GM_GAME_DIFFICULTY_EZ = 0;
	public static final byte GM_GAME_DIFFICULTY_NM = 1;
	public static final byte GM_GAME_DIFFICULTY_HD = 2;
	
	public static final byte 
		GM_TEAM_HOME 					= 0, 
		GM_TEAM_VISIT 					= 1, 
		GM_TEAM_NONE					= 2;
		
	/**
	 * Codes 0 to 7 are used as indexes into SPRITE_ARR2_VELOCITY_LIST and
	 * GM_ARR2_DIRECTION_ROTATION_TABLE. NONE and THROW_IN lie beyond both tables and cannot index
	 * them.
	 */
	public static final byte 
		GM_DIRECTION_UPPER_LEFT 		= 0, 
		GM_DIRECTION_MIDDLE_LEFT 		= 1, 
		GM_DIRECTION_LOWER_LEFT 		= 2, 
		GM_DIRECTION_UPPER_RIGHT 		= 3, 
		GM_DIRECTION_MIDDLE_RIGHT 		= 4, 
		GM_DIRECTION_LOWER_RIGHT 		= 5, 
		GM_DIRECTION_UP 				= 6, 
		GM_DIRECTION_DOWN 				= 7, 
		GM_DIRECTION_NONE 				= 8,
		GM_DIRECTION_THROW_IN			= 9;
	
	
	/**
	 * PLAYER_DIR (POSITIVE|NEGATIVE) are the 2 different ways that a 
	 * playable key will set velocity.
	 */
	public static final byte 
		PLAYER_DIR_NEGATIVE 	= 0, 
		PLAYER_DIR_NONE 		= 1, 
		PLAYER_DIR_POSITIVE 	= 2;
	
	/**
	 * Indexed first by the vertical and then by the horizontal PLAYER_DIR value. Vertical NEGATIVE
	 * (0) with horizontal POSITIVE (2) gives UPPER_RIGHT, and NONE (1) on both axes gives
	 * GM_DIRECTION_NONE.
	 */
	public static final byte [][] PLAYER_ARR2_DIRECTION_TRANSLATION_TABLE = {
		//[y][x]
		//mapped to key presses
		{GM_DIRECTION_UPPER_LEFT,  GM_DIRECTION_UP, 	GM_DIRECTION_UPPER_RIGHT},
		{GM_DIRECTION_MIDDLE_LEFT, GM_DIRECTION_NONE, 	GM_DIRECTION_MIDDLE_RIGHT},
		{GM_DIRECTION_LOWER_LEFT,  GM_DIRECTION_DOWN, 	GM_DIRECTION_LOWER_RIGHT}};
	
	/**
	 * Row n holds the two directions 45 degrees away from direction n, clockwise first and
	 * counter-clockwise second on a screen whose y grows downward. For example, UPPER_LEFT (row 0)
	 * turns to UP or to MIDDLE_LEFT.
	 */
	public static final byte [][] GM_ARR2_DIRECTION_ROTATION_TABLE = {
		{GM_DIRECTION_UP, GM_DIRECTION_MIDDLE_LEFT},
		{GM_DIRECTION_UPPER_LEFT, GM_DIRECTION_LOWER_LEFT},
		{GM_DIRECTION_MIDDLE_LEFT, GM_DIRECTION_DOWN},	
		{GM_DIRECTION_MIDDLE_RIGHT, GM_DIRECTION_UP},
		{GM_DIRECTION_LOWER_RIGHT, GM_DIRECTION_UPPER_RIGHT},
		{GM_DIRECTION_DOWN, GM_DIRECTION_MIDDLE_RIGHT},	
		{GM_DIRECTION_UPPER_RIGHT, GM_DIRECTION_UPPER_LEFT},
		{GM_DIRECTION_LOWER_LEFT, GM_DIRECTION_LOWER_RIGHT}
	};
	
	//[vx, vy] for each direction
	public static final byte [][] SPRITE_ARR2_VELOCITY_LIST = {
	{-1,-1},  {-1, 0},  {-1, 1},
	 {1,-1},   { 1, 0},  { 1, 1},
	 {0,-1},
	 //middle:   skipped 
	 //(not possible)
	 {0, 1}	 
	};
	
	//wall collision types
	public static final byte
		BALL_WALL_NONE 						= 0,
		BALL_WALL_UPPER_LEFT				= 1,
		BALL_WALL_UPPER_RIGHT 				= 2,
		BALL_WALL_VERTICAL 					= 3,
		BALL_WALL_HORIZONTAL 				= 4,
		BALL_WALL_LOWER_LEFT 				= 5,
		BALL_WALL_LOWER_RIGHT 				= 6,
		BALL_WALL_GOAL_LEFT_SMALL_REGION 	= 7,
		BALL_WALL_GOAL_LEFT_LARGE_REGION 	= 8,
		BALL_WALL_GOAL_RIGHT_SMALL_REGION	= 9,
		BALL_WALL_GOAL_RIGHT_LARGE_REGION	= 10;
	
	/**
	 * Three speed levels, 0 to 2, the same range as the three entries read for the ball speed
	 * arrays.
	 */
	public static final byte
		BALL_SPEED_FAST							= 2,
		BALL_SPEED_MEDI							= 1,
		BALL_SPEED_SLOW							= 0;
	
	public static final byte 
		BALL_NOT_RECEIVABLE_AFTER_THROWIN_FRAMES = 6,
		BALL_GOAL_KICK_SPEED = 4;
	
	/**
	 * The starting x equals GM_PA_HALF_FIELD_LINE_X, 31 + 107 = 138.
	 */
	public static final short
		GM_BALL_INITIAL_X			= 138,
		GM_BALL_INITIAL_Y			= 44;
	
	//rgb colors for the default palette!
	public static final int 
		GM_CLR_HOME_TEAM		= 0x000000,
		GM_CLR_VISIT_TEAM		= 0x888888,
		BALL_CLR_BALL			= 0x000000;

	/**
	 * Playing-area geometry in pixels, all small enough to fit a byte. GM_PA_FIELD_HEIGHT equals
	 * the gap between the bottom and top lines, 85 - 22 = 63.
	 */
	public static final byte
		GM_PA_HEIGHT 			= 90,
		GM_PA_OFFSET_X 			= 4,
		GM_PA_OFFSET_Y 			= 17,

		GM_PA_TOP_LINE_X1 		= 31, 
		GM_PA_TOP_LINE_Y 		= 22,
		
		GM_PA_BOT_LINE_X1		= 7,
		GM_PA_BOT_LINE_Y		= 85,
		
		GM_PA_FIELD_HEIGHT 				= 63;

	/**
	 * Integer division, 63 / 3 = 21.
	 */
	public static final int
		GM_PA_FIELD_HEIGHT_THIRDS 		= GM_PA_FIELD_HEIGHT / 3;


	
	/**
	 * These sums exceed the byte range, hence short. The bottom line spans 275 pixels against 228
	 * for the top, so the field is wider at the bottom.
	 */
	public static final short 
		GM_PA_TOP_LINE_X2		= GM_PA_TOP_LINE_X1 + 228,//259, 
		GM_PA_BOT_LINE_X2		= GM_PA_BOT_LINE_X1 + 275,//282,
		GM_PA_HALF_FIELD_LINE_X = GM_PA_TOP_LINE_X1 + 107;//138;

	

	public static final byte 
		GM_PA_GOAL_TOP_Y 		= 39,
		GM_PA_GOAL_BOT_Y 		= 62, 
		GM_PA_GOAL_MID_Y 		= 55,
		GM_PA_LEFT_GOAL_FRONT_X = 21,
		GM_PA_LEFT_GOAL_MID_X 	= 17, 
		GM_PA_LEFT_GOAL_BACK_X 	= 13;

	/**
	 * The right goal's front, middle and back x values step by 4, as the left goal's 21, 17 and 13
	 * do in the other direction.
	 */
	public static final short
		GM_PA_RIGHT_GOAL_FRONT_X= 156, 
		GM_PA_RIGHT_GOAL_MID_X 	= GM_PA_RIGHT_GOAL_FRONT_X + 4, 
		GM_PA_RIGHT_GOAL_BACK_X = GM_PA_RIGHT_GOAL_FRONT_X + 8;
	public static final byte
		PLAYER_SIZE_WIDTH		= 6,
		PLAYER_SIZE_HEIGHT		= 5,
		GOALIE_SIZE_HEIGHT		= 8,
		GOALIE_OFFSET_Y			= -2;

	public static final short
		AI_PLAYER_GOAL_DISTANCE_SHOOTING_THRESHHOLD_X 		= 40;

	/**
	 * Not final, so code may change these at run time. They start at 21 + 40 = 61 and 156 - 40 =
	 * 116.
	 */
	public static short
		AI_PLAYER_LEFT_GOAL_SHOOTING_THRESHHOLD_X 			= GM_PA_LEFT_GOAL_FRONT_X + AI_PLAYER_GOAL_DISTANCE_SHOOTING_THRESHHOLD_X,
		
		AI_PLAYER_RIGHT_GOAL_SHOOTING_THRESHHOLD_X 			= GM_PA_RIGHT_GOAL_FRONT_X - AI_PLAYER_GOAL_DISTANCE_SHOOTING_THRESHHOLD_X,
		
		AI_PLAYER_DIST_FROM_EDGE_CAN_TRAVEL_VERT 	= 10;

	/**
	 * Not final; 450000 ms is 450 seconds.
	 */
	public static long
		GM_VIRTUAL_MILLISECONDS_OVERTIME = 450000L;
	
	
	public static final String GM_IMG_NAME_FIELD			= "/soccer-field.png",
								GM_IMG_NAME_LABELS		= "/labels.png",
								PLAYER_IMG_TEAM_INDICATOR = "/teamIndicator.png",
								PLAYER_IMG_NAME_ARROW	= "/arrow.png";
	
	public static final int
		GFX_TOPLEFT = Graphics.LEFT | Graphics.TOP,
		GFX_BOTLEFT = Graphics.LEFT | Graphics.BOTTOM;
	
	public static final byte 
	
		GM_GUI_KEY_NOT_PRESSED						= 0x0,
		GM_GUI_KEY_RELEASED 						= 0x1,
		GM_GUI_KEY_PRESSED 							= 0x2,
		GM_GUI_KEY_HANDLED 							= 0x3;
	
							

	/**
	 * The half width equals 24 / 2.
	 */
	public static final short
		GM_GUI_NO_SCROLL_WIDTH 						= 24,
		GM_GUI_NO_SCROLL_WIDTH_HALF 				= 12; 

	/**
	 * Not final, so code may move the clock position at run time.
	 */
	public static short 
		GM_GUI_TIME_LEFT_X							= 37,
		GM_GUI_TIME_LEFT_COLON_BUFFER_X				= 2; 
	
	//{x, y, team} for each player
	public static final short[][][] PLAYER_ARR3_LEFT_POSESS_FACEOFF_LOCATIONS = 
	{
		{ //left possession	
			{132, 55, GM_TEAM_VISIT}, //goal pusher
			{132, 38, GM_TEAM_VISIT}, //left up
			{132, 76, GM_TEAM_VISIT}, //left down
			{23, 55, GM_TEAM_VISIT} //goalie
		}, 
		{ //right possession
			{167, 55, GM_TEAM_HOME}, //goal pusher
			{155, 38, GM_TEAM_HOME}, //left up
			{155, 76, GM_TEAM_HOME}, //left down
			{262, 55, GM_TEAM_HOME} //goalie
		}
	};

	/**
	 * Indexed as [side][player][x, y, team]. Side 0 holds four VISIT players and side 1 holds four
	 * HOME players, with the goalie last at x 23 or 262. It differs from the table above only in
	 * the outfield players' x values.
	 */
	public static final short[][][] PLAYER_ARR3_RIGHT_POSESS_FACEOFF_LOCATIONS = 
	{
		{ //left possession	
			{122, 55, GM_TEAM_VISIT}, //goal pusher
			{128, 38, GM_TEAM_VISIT}, //left up
			{128, 76, GM_TEAM_VISIT}, //left down
			{23, 55, GM_TEAM_VISIT} //goalie
		}, 
		{ //right possession
			{151, 55, GM_TEAM_HOME}, //goal pusher
			{151, 38, GM_TEAM_HOME}, //left up
			{151, 76, GM_TEAM_HOME}, //left down
			{262, 55, GM_TEAM_HOME} //goalie
		}
	};
	
	/**
	 * A static reference to one model, reachable from any class.
	 */
	public static GameModel gGameModel;
	
}
