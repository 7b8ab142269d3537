package com.cyvefen.game;

import com.cyvefen.PropertyReader;

/**
 * Game configuration values, loaded from a config file.
 */
public class GameConfig {

    /*! Milliseconds to show the intro splash screen. */
    public static int introSplashDuration = 0;
    /*! Milliseconds to show the pregame splash screen. */
    public static int pregameSplashDuration = 0;
    /**
     * Resource names with a leading slash resolve from the root of the application archive. These
     * four names are fixed and are not read from the config file.
     */
    public static final String introSplashImage = "/intro_splash.png";
    public static final String pregameSplashImage = "/pregame_splash.png";
    public static final String creditsImage = "/credits.png";
    public static final String helpImage = "/help.png";

    //! Maximum magnitude for any throw of the ball by a fielder
    public static int maxBallThrowMagnitude = 16;
    //! Minimum magnitude for a hit ball
    public static int minBallHitMagnitude = 8;
    //! Minimum magnitude for a bunt
    public static int minBallBuntMagnitude = 4;
    //! Milliseconds to wait before throwing the next pitch
    public static short pitchWaitDuration = 100 * 20;
    //! Strike Probability for full count
    public static byte strikeProbFullCount = 75;
    //! Strike Probability for base case (ie. no full count)
    public static byte strikeProbNormal = 66;
    /*! Probability distribution for AI-controlled pitcher, for determining
        which type of pitch to throw, when the pitch is a strike. */
    public static int[] bfcDistributionEasy = {50, 50, 0};
    /*! Probability distribution for AI-controlled pitcher, for determining
        which type of pitch to throw, when the pitch is a strike. */
    public static int[] bfcDistributionNormal = {33, 34, 33};
    /*! Probability distribution for AI-controlled pitcher, for determining
        which type of pitch to throw, when the pitch is a strike. */
    public static int[] bfcDistributionHard = {25, 25, 50};
    /**
     * Per-difficulty defaults, named to match the _EZ, _NM and _HD keys in the config file. Like
     * every field here, they are overwritten by the static block.
     */
    public static byte dpProbInterceptionEasy = 0;
    public static byte dpProbInterceptionNormal = 50;
    public static byte dpProbInterceptionHard = 90;
    public static byte dpProbFieldingErrorEasy = 15;
    public static byte dpProbFieldingErrorNormal = 10;
    public static byte dpProbFieldingErrorHard = 5;
    public static byte dpWaitToFieldHitBallValue = 60;
    /**
     * These have no initializer. They stay 0 only until the static block assigns them, which
     * finishes before any other class can read GameConfig.
     */
    public static byte dpAiMoveMagnitudeEasy;
    public static byte dpAiMoveMagnitudeNormal;
    public static byte dpAiMoveMagnitudeHard;

    /// Homerun potential out of 100.
    public static byte opHomerunPotentialEasy = 10;
    /// Homerun potential out of 100.
    public static byte opHomerunPotentialNormal = 20;
    /// Homerun potential out of 100.
    public static byte opHomerunPotentialHard = 30;

    /// Probability out of 100 for the AI to swing at a bad pitch
    public static byte opProbSwingBadPitchEasy = 35;
    /// Probability out of 100 for the AI to swing at a bad pitch
    public static byte opProbSwingBadPitchNormal = 20;
    /// Probability out of 100 for the AI to swing at a bad pitch
    public static byte opProbSwingBadPitchHard = 5;
    /// Probability out of 100 for the AI to swing at a good pitch
    public static byte opProbSwingGoodPitchEasy = 65;
    /// Probability out of 100 for the AI to swing at a good pitch
    public static byte opProbSwingGoodPitchNormal = 75;
    /// Probability out of 100 for the AI to swing at a good pitch
    public static byte opProbSwingGoodPitchHard = 90;
    /// Probability out of 100 for the AI to miss when it swings
    public static byte opProbSwingMissEasy = 50;
    /// Probability out of 100 for the AI to miss when it swings
    public static byte opProbSwingMissNormal = 35;
    /// Probability out of 100 for the AI to miss when it swings
    public static byte opProbSwingMissHard = 10;

    /// Distribution of bunt directions.
    public static int[] opBuntDirDistribution = { 70, 15, 15 };

    /// Base distribution of ball directions for a bat swing.
    public static int[] opBallDirDistribution = { 33, 34, 33 };
    // Change of the ball direction distribution depending on the bat
    public static byte opBallDirDistributionChangeBat = 30;
    // Change of the ball direction distribution for a slow curve ball
    public static byte opBallDirDistributionChangeCurveBallSlow = 8;
    // Change of the ball direction distribution for a medium curve ball
    public static byte opBallDirDistributionChangeCurveBallMedium = 16;
    // Change of the ball direction distribution for a fast curve ball
    public static byte opBallDirDistributionChangeCurveBallFast = 24;
    // Change of the ball direction distribution for a pitch down the middle
    public static byte opBallDirDistributionChangePitchMiddle = 16;

    // Contact Probability distribution for baseline cases.
    public static int[] opBallDistanceDistributionEasy = { 20, 40, 40 };
    /**
     * Normal puts 34 in the middle, so its three shares total 100 like the other levels.
     */
    public static int[] opBallDistanceDistributionNormal = { 34, 33, 33 };
    public static int[] opBallDistanceDistributionHard = { 40, 40, 20 };
    // Change of the contact probability depending on the pitch location.
    public static byte opBallDistanceChange = 18;

    // Number of frames required to run to each base.
    public static byte opBaseRunNumFrames = 30;
    // Number of frames for the batter to become safe from a tag.
    public static byte opBatterSafeFromTagNumFrames = 5;


    /*! Load the values from the difficulty config file. */
    static {
        // Runs once, on the first use of GameConfig. The field initializers above run first, so
        // every value read here replaces its default. An exception thrown by the reader aborts
        // class initialization.
        PropertyReader reader = new PropertyReader("/difficulty.txt");
        // The config gives splash times in whole seconds, and multiplying by 1000 yields
        // milliseconds. A value of 3 becomes 3000.
        introSplashDuration = reader.getIntProperty("INTRO_SPLASH_DURATION")*
                              1000;
        pregameSplashDuration = reader.
                                getIntProperty("PREGAME_SPLASH_DURATION") *
                                1000;

        // Apply the global settings
        pitchWaitDuration = (short) reader.
                getIntProperty("PS_PITCH_WAIT_DURATION");
        // The narrowing casts keep only the low bits. Byte settings must therefore stay within
        // -128..127, and the pitch wait, cast to short, within 32767 ms. Strike probabilities are
        // percentages compared with a random value modulo 100, so 75 means roughly 75 of every 100
        // pitches are strikes.
        strikeProbFullCount = (byte) reader.
                getIntProperty("PS_STRIKE_PROB_FULL_COUNT");
        strikeProbNormal = (byte) reader.
                getIntProperty("PS_STRIKE_PROB_NORMAL");
        // Each distribution is read with exactly three entries. Pitcher reads only the first two:
        // a draw below [0] picks pitch 18 or 20, a draw below [0]+[1] picks 17, and anything else
        // picks one of the two remaining strike kinds. So [2] effectively gets whatever the first
        // two leave of 100. With the easy default {50, 50, 0} the third kind is never chosen.
        bfcDistributionEasy = reader.
                getIntArrayProperty("PS_BFC_DISTRIBUTION_EZ", 3);
        bfcDistributionNormal = reader.
                getIntArrayProperty("PS_BFC_DISTRIBUTION_NM", 3);
        bfcDistributionHard = reader.
                getIntArrayProperty("PS_BFC_DISTRIBUTION_HD", 3);
        // Ball.throwTo compares this value against the squared per-frame velocity, so 16 caps a
        // throw at 4 pixels per frame. The byte cast applies here too, so values above 127 wrap.
        maxBallThrowMagnitude = (byte) reader.
                getIntProperty("MAX_BALL_THROW_MAGNITUDE");
        minBallHitMagnitude = (byte) reader.
                getIntProperty("MIN_BALL_HIT_MAGNITUDE");
        minBallBuntMagnitude = (byte) reader.
                getIntProperty("MIN_BALL_BUNT_MAGNITUDE");

        dpProbInterceptionEasy = (byte) reader.
                getIntProperty("DP_PROB_INTERCEPTION_EZ");
        dpProbInterceptionNormal = (byte) reader.
                getIntProperty("DP_PROB_INTERCEPTION_NM");
        dpProbInterceptionHard = (byte) reader.
                getIntProperty("DP_PROB_INTERCEPTION_HD");
        dpProbFieldingErrorEasy = (byte) reader.
                getIntProperty("DP_PROB_FIELDING_ERROR_EZ");
        dpProbFieldingErrorNormal = (byte) reader.
                getIntProperty("DP_PROB_FIELDING_ERROR_NM");
        dpProbFieldingErrorHard = (byte) reader.
                getIntProperty("DP_PROB_FIELDING_ERROR_HD");
        dpWaitToFieldHitBallValue = (byte) reader.
                getIntProperty("DP_WAIT_TO_FIELD_HIT_BALL_VALUE");
        dpAiMoveMagnitudeEasy = (byte) reader.
                getIntProperty("DP_AI_MOVE_MAGNITUDE_EZ");
        dpAiMoveMagnitudeNormal = (byte) reader.
                getIntProperty("DP_AI_MOVE_MAGNITUDE_NM");
        dpAiMoveMagnitudeHard = (byte) reader.
                getIntProperty("DP_AI_MOVE_MAGNITUDE_HD");

        opHomerunPotentialEasy = (byte) reader.
                getIntProperty("OP_HOMERUN_POTENTIAL_EASY");
        opHomerunPotentialNormal = (byte) reader.
                getIntProperty("OP_HOMERUN_POTENTIAL_NORMAL");
        opHomerunPotentialHard = (byte) reader.
                getIntProperty("OP_HOMERUN_POTENTIAL_HARD");
        opProbSwingBadPitchEasy = (byte) reader.
                getIntProperty("OP_PROB_SWING_BAD_PITCH_EZ");
        opProbSwingBadPitchNormal = (byte) reader.
                getIntProperty("OP_PROB_SWING_BAD_PITCH_NM");
        opProbSwingBadPitchHard = (byte) reader.
                getIntProperty("OP_PROB_SWING_BAD_PITCH_HD");
        opProbSwingGoodPitchEasy = (byte) reader.
                getIntProperty("OP_PROB_SWING_GOOD_PITCH_EZ");
        opProbSwingGoodPitchNormal = (byte) reader.
                getIntProperty("OP_PROB_SWING_GOOD_PITCH_NM");
        opProbSwingGoodPitchHard = (byte) reader.
                getIntProperty("OP_PROB_SWING_GOOD_PITCH_HD");
        opProbSwingMissEasy = (byte) reader.
                getIntProperty("OP_PROB_SWING_MISS_EZ");
        opProbSwingMissNormal = (byte) reader.
                getIntProperty("OP_PROB_SWING_MISS_NM");
        opProbSwingMissHard = (byte) reader.
                getIntProperty("OP_PROB_SWING_MISS_HD");
        // Every array property is requested with length 3, matching the three-way splits of the
        // defaults.
        opBuntDirDistribution = reader.
                getIntArrayProperty("OP_BUNT_DIR_DISTRIBUTION", 3);
        opBallDirDistribution = reader.
                getIntArrayProperty("OP_BALL_DIR_DISTRIBUTION", 3);
        opBallDirDistributionChangeBat = (byte) reader.
                getIntProperty("OP_BALL_DIR_DISTRIBUTION_CHANGE_BAT");
        opBallDirDistributionChangeCurveBallSlow =
                (byte) reader.getIntProperty(
                        "OP_BALL_DIR_DISTRIBUTION_CHANGE_CURVE_BALL_SLOW");
        opBallDirDistributionChangeCurveBallMedium =
                (byte) reader.getIntProperty(
                "OP_BALL_DIR_DISTRIBUTION_CHANGE_CURVE_BALL_MEDIUM");
        opBallDirDistributionChangeCurveBallFast =
                (byte) reader.getIntProperty(
                "OP_BALL_DIR_DISTRIBUTION_CHANGE_CURVE_BALL_FAST");
        opBallDirDistributionChangePitchMiddle =

                (byte) reader.getIntProperty(
                "OP_BALL_DIR_DISTRIBUTION_CHANGE_PITCH_MIDDLE");
        opBallDistanceDistributionEasy = reader.
                getIntArrayProperty("OP_BALL_DISTANCE_DISTRIBUTION_EASY", 3);
        opBallDistanceDistributionNormal = reader.
                getIntArrayProperty("OP_BALL_DISTANCE_DISTRIBUTION_NORMAL", 3);
        opBallDistanceDistributionHard = reader.
                getIntArrayProperty("OP_BALL_DISTANCE_DISTRIBUTION_HARD", 3);
        opBallDistanceChange = (byte) reader.
                getIntProperty("OP_BALL_DISTANCE_CHANGE");

        opBaseRunNumFrames = (byte) reader.
                getIntProperty("OP_BASE_RUN_NUM_FRAMES");
        opBatterSafeFromTagNumFrames = (byte) reader.
                getIntProperty("OP_BATTER_SAFE_FROM_TAG_NUM_FRAMES");
    }
}
