/*
 * Holds tuning values that readAppProperties fills from the application's properties through
 * PropertyReader, so game code reads them as static fields. readAppProperties builds its reader
 * from GameScreen.gMidlet, so it must run after a GameScreen has been constructed. Until it runs,
 * fields keep their declared defaults.
 */
package com.cyvefen.game;

import com.cyvefen.PropertyReader;

/**
 * Tuning values loaded at run time; every field is zero or null until readAppProperties runs.
 */
public class GlobalsMutable {

	public static int
		INTRO_SPLASH_DURATION,
		PREGAME_SPLASH_DURATION;


	public static int 
		GM_VIRTUAL_TO_TIME_RATIO_GAME_SECONDS,								
		GM_VIRTUAL_TO_TIME_RATIO_REAL_SECONDS;
	public static long 
		GM_VIRTUAL_MILLISECONDS_PER_PERIOD;


	public static int[] PLAYER_ARR_POSESSION_PENALTY;
	public static byte
		PLAYER_MOVE_TARGET_VEL,
		PLAYER_MAX_VELOCITY;

	public static int[] AI_PLAYER_ARR_POSESSION_PENALTY;
	public static int[] AI_PLAYER_ARR_BALL_TRACKING_RATE;
	public static int[] AI_PLAYER_ARR_BALL_TRACKING_ERROR;
	public static int[] AI_PLAYER_ARR_BAD_SHOT_LIKELIHOOD;
	public static int[] AI_PLAYER_ARR_BAD_PASS_LIKELIHOOD;
	public static short AI_PLAYER_SHOT_DELAY,
		AI_PLAYER_DIST_FROM_EDGE_CAN_TRAVEL,
		AI_PLAYER_REACT_TO_GOAL_DEFENSE_X;
	
	public static int[] AI_GOALIE_ARR_SPEED;
	public static int[] GOALIE_ARR_SPEED;
	
	public static int[] AI_GOALIE_ARR_TRACKING_RATE;
	
	/**
	 * The only field here with a non-zero default; readAppProperties overwrites it.
	 */
	public static byte GM_AFTER_GOAL_KICK_DELAY = 12;

	public static byte
		BALL_DRAG_CONSTANT;

	public static byte
		BALL_CANT_STEAL_DURATION, 				//after a steal, how long until someone else is allowed to steal				
		BALL_CANT_STEAL_DURATION_GOALIE_PASS;	//after a pass by a goalie, how long until someone else is allowed to steal

	
		
	public static int[] BALL_ARR_SPEED_DIAGONAL;
	public static int[] BALL_ARR_SPEED_STRAIGHT;
	
	/**
	 * Each integer property is narrowed by a plain cast, so a value outside the target type wraps:
	 * 200 read into a byte field becomes -56, and short fields wrap past 32767.
	 */
	public static void readAppProperties() {
		PropertyReader pr = new PropertyReader(GameScreen.gMidlet.getMidlet());

		// The properties give seconds; multiplying by 1000 stores milliseconds, so 3 becomes 3000.
		INTRO_SPLASH_DURATION = 1000 * pr.getPropertyInt("INTRO_SPLASH_DURATION");
		PREGAME_SPLASH_DURATION = 1000 * pr.getPropertyInt("PREGAME_SPLASH_DURATION");

		GM_VIRTUAL_TO_TIME_RATIO_GAME_SECONDS = pr.getPropertyInt("TIME_RATIO_GAME_TIME");								
		GM_VIRTUAL_TO_TIME_RATIO_REAL_SECONDS = pr.getPropertyInt("TIME_RATIO_REAL_TIME");
		// Also converted from seconds to milliseconds; the int product is widened to long only
		// when it is stored.
		GM_VIRTUAL_MILLISECONDS_PER_PERIOD = 1000 * pr.getPropertyInt("VIRTUAL_TIME_SECONDS_PER_PERIOD");


		// Every array property is fetched with a count of three, the same as the number of
		// difficulty codes.
		PLAYER_ARR_POSESSION_PENALTY = pr.getPropertyIntArray("PLAYER_POSESSION_PENALTY", 3);

		PLAYER_MAX_VELOCITY = (byte)pr.getPropertyInt("PLAYER_MAX_VELOCITY");
		PLAYER_MOVE_TARGET_VEL = (byte)pr.getPropertyInt("PLAYER_MOVE_TARGET_VEL");
		
		AI_PLAYER_ARR_POSESSION_PENALTY = pr.getPropertyIntArray("AI_PLAYER_POSESSION_PENALTY", 3);
		AI_PLAYER_ARR_BALL_TRACKING_RATE = pr.getPropertyIntArray("AI_PLAYER_BALL_TRACKING_RATE", 3);
		AI_PLAYER_ARR_BALL_TRACKING_ERROR = pr.getPropertyIntArray("AI_PLAYER_BALL_TRACKING_ERROR", 3);
		AI_PLAYER_ARR_BAD_SHOT_LIKELIHOOD = pr.getPropertyIntArray("AI_PLAYER_BAD_SHOT_LIKELIHOOD", 3);
		AI_PLAYER_ARR_BAD_PASS_LIKELIHOOD = pr.getPropertyIntArray("AI_PLAYER_BAD_PASS_LIKELIHOOD", 3);
		AI_PLAYER_SHOT_DELAY = (short)pr.getPropertyInt("AI_PLAYER_SHOT_DELAY");
		AI_PLAYER_DIST_FROM_EDGE_CAN_TRAVEL = (short)pr.getPropertyInt("AI_PLAYER_DIST_FROM_EDGE_CAN_TRAVEL");
		AI_PLAYER_REACT_TO_GOAL_DEFENSE_X = (short)pr.getPropertyInt("AI_PLAYER_REACT_TO_GOAL_DEFENSE_X");
		
		AI_GOALIE_ARR_SPEED = pr.getPropertyIntArray("AI_GOALIE_SPEED", 3);
		GOALIE_ARR_SPEED = pr.getPropertyIntArray("GOALIE_SPEED", 3);
		
		AI_GOALIE_ARR_TRACKING_RATE = pr.getPropertyIntArray("AI_GOALIE_TRACKING_RATE", 3);
		
		// Replaces the default of 12 with the property value.
		GM_AFTER_GOAL_KICK_DELAY = (byte)pr.getPropertyInt("GM_AFTER_GOAL_KICK_DELAY");

		BALL_DRAG_CONSTANT = (byte)pr.getPropertyInt("BALL_DRAG_CONSTANT");

		BALL_CANT_STEAL_DURATION = (byte)pr.getPropertyInt("BALL_CANT_STEAL_DURATION");
		BALL_CANT_STEAL_DURATION_GOALIE_PASS = (byte)pr.getPropertyInt("BALL_CANT_STEAL_DURATION_GOALIE_PASS");
		
		BALL_ARR_SPEED_DIAGONAL = pr.getPropertyIntArray("BALL_SPEED_DIAGONAL", 3);
		BALL_ARR_SPEED_STRAIGHT = pr.getPropertyIntArray("BALL_SPEED_STRAIGHT", 3);

	}
}
