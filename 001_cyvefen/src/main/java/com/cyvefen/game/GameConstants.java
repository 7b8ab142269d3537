/*
 * Collects values the rest of the game package shares. These are fixed numbers for field geometry,
 * pitch paths and hit zones, and mutable static state that any class can read or assign: the
 * random source, the game and ball references, screen and field bounds, and loaded images. The
 * helper methods are pure functions of their arguments, except nextRandom, which advances the one
 * shared generator. getBaseX and getBaseY form a pair that maps a base index to a field point.
 * pointInRect tests a point against the {x, y, width, height} rows used in hitZones, and
 * shiftToFit finds a power-of-two divisor that shrinks a vector to a squared-length limit.
 */
package com.cyvefen.game;

import java.util.Random;

import javax.microedition.lcdui.Image;

public class GameConstants {
    public static final boolean debugMode = false;
    public static final String productCode = "7-19575-70053-5";
    public static final byte pitchSpeed = 6;
    public static final byte pitchSpeedAlt = 8;
    public static final String pitchMenuImagePath = "/baseball-pitch-menu.png";
    public static final String arrowImagePath = "/arrow.png";
    public static final byte POSITION_LEFT = 1;
    public static final byte POSITION_CENTER = 2;
    public static final byte POSITION_RIGHT = 3;
    public static final byte LEFT_EDGE_X = 55;
    public static final byte LEFT_EDGE_Y = 80;
    public static final byte FIELD_WIDTH_LIMIT = 102;
    public static final byte ZONE_Y_A = 56;
    public static final byte ZONE_Y_B = 47;
    public static final byte ZONE_HEIGHT_A = 24;
    public static final byte PITCH_SPEED_LOW = 54;
    public static final byte PITCH_SPEED_MID = 80;
    public static final byte MAX_RUNNERS = 7;
    public static final byte ZONE_X_A = 56;
    public static final byte NEG_OFFSET = -47;
    public static final byte OFFSET_A = 24;
    /**
     * Indices 0 to 3 are the range that getBaseX and getBaseY map to points; any other value gives
     * the point (0, 0).
     */
    public static final byte BASE_HOME = 0;
    public static final byte BASE_FIRST = 1;
    public static final byte BASE_SECOND = 2;
    public static final byte BASE_THIRD = 3;
    public static final byte PITCH_KIND_FOUR = 4;
    public static final byte STANCE_OTHER = 4;
    public static final byte HIT_REACH_A = 54;
    public static final byte HIT_REACH_B = 80;
    /**
     * These points repeat numbers hard-coded in Sprite.hitsZone, getBaseX and getBaseY.
     * Those methods do not read these constants, so changing them here does not move the zones.
     */
    public static final byte HIT_X_A = 98;
    public static final byte HIT_Y_A = 56;
    public static final byte HIT_X_B = 54;
    public static final byte HIT_Y_B = 35;
    public static final byte HIT_X_C = 11;
    public static final byte HIT_Y_C = 56;
    public static final byte HIT_X_D = 11;
    public static final byte CATCH_RANGE = 12;
    public static final byte ZONE_CODE_B = 2;
    public static final byte ZONE_CODE_C = 3;
    public static final byte ZONE_CODE_D = 4;
    public static final byte ZONE_CODE_E = 5;
    public static final byte ZONE_CODE_F = 6;
    public static final byte ZONE_CODE_G = 7;
    public static final byte ZONE_CODE_H = 8;
    public static final byte SPEED_ZERO = 0;
    public static final byte SPEED_ONE = 1;
    public static final byte SPEED_TWO = 2;
    public static final byte MODE_ZERO = 0;
    public static final byte MODE_ONE = 1;
    public static final byte MODE_TWO = 2;
    /**
     * Three rows of three rectangles, each {x, y, width, height} as pointInRect reads them.
     * Columns span x -10..34, 35..74 and 75..119, so neighbours touch without overlap. Rows span y
     * -10..23 and 24..44. In the last row the side cells reach y 79, while the middle cell, with
     * height 24, stops at y 68.
     */
    public static final short[][][] hitZones = new short[][][]{new short[][]{new short[]{-10, -10, 45, 34}, new short[]{35, -10, 40, 34}, new short[]{75, -10, 45, 34}}, new short[][]{new short[]{-10, 24, 45, 21}, new short[]{35, 24, 40, 21}, new short[]{75, 24, 45, 21}}, new short[][]{new short[]{-10, 45, 45, 35}, new short[]{35, 45, 40, 24}, new short[]{75, 45, 45, 35}}};
    public static final byte DIR_UP = 1;
    public static final byte DIR_DOWN = 2;
    public static final byte DIR_LEFT = 3;
    public static final byte DIR_RIGHT = 4;
    public static final byte DIR_OTHER_A = 5;
    public static final byte DIR_OTHER_B = 6;
    public static final byte DIR_OTHER_C = 7;
    public static final byte DIR_OTHER_D = 8;
    public static final byte DIR_OTHER_E = 9;
    public static final byte FLAG_A = 1;
    public static final byte FLAG_B = 2;
    public static final byte FLAG_C = 3;
    public static final byte FLAG_D = 4;
    public static final byte FLAG_E = 5;
    public static final byte FLAG_F = 6;
    public static final byte FLAG_G = 9;
    public static final byte FLAG_H = 10;
    public static final byte FLAG_I = 11;
    public static final short FIELD_DEPTH = 94;
    public static final short FIELD_SIZE = 80;
    public static final short CELL_SIZE = 16;
    public static final short FIELD_HEIGHT = 80;
    public static final short GRID_COUNT = 3;
    public static final short GRID_ROWS = 9;
    public static final short BASE_OFFSET_X = 55;
    public static final short BASE_OFFSET_Y = 50;
    public static final short FENCE_X = 62;
    public static final short FENCE_Y = 52;
    public static final short WALL_X = 58;
    public static final short WALL_Y = 85;
    public static final short RUN_SPEED = 97;
    public static final short CATCH_X = 47;
    public static final short CATCH_Y = 67;
    public static final short SIDE_X = 32;
    public static final short SIDE_Y = 15;
    public static final short SHADOW_X = 47;
    public static final short SHADOW_Y = 42;
    public static final short GLOW_X = 32;
    public static final short GLOW_Y = 14;
    public static final short BAT_X = 23;
    public static final short BAT_Y = 55;
    public static final short BAT_H = 14;
    public static final short BAT_W = 94;
    public static final short BAT_SPAN = 23;
    public static final byte ANIM_IDLE = 0;
    public static final byte ANIM_RUN = 1;
    public static final byte ANIM_SLIDE = 2;
    public static final byte ANIM_CATCH = 3;
    public static final byte ANIM_THROW = 4;
    /**
     * Single-bit masks that can be OR-ed together; BIT_A and BIT_E are the two bits isStrikePitch
     * tests.
     */
    public static final byte BIT_A = 1;
    public static final byte BIT_B = 2;
    public static final byte BIT_C = 4;
    public static final byte BIT_D = 8;
    public static final byte BIT_E = 16;
    public static final byte BIT_F = 32;
    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_ONE = 1;
    public static final byte TYPE_TWO = 2;
    public static final short LABEL_X = 76;
    public static final short LABEL_Y = 80;
    public static final short ARROW_X = 34;
    public static final short ARROW_Y = 80;
    public static final short ARROW_W = 51;
    public static final short ARROW_H = 80;
    public static final short ARROW_STEP = 6;
    public static final short ARROW_STEP_B = 6;
    public static final short START_ROW = 1;
    public static final short START_COL = 1;
    public static final byte STATE_ONE = 1;
    public static final byte STATE_TWO = 2;
    public static final byte STATE_THREE = 3;
    public static final byte STATE_FOUR = 4;
    public static final byte STATE_FIVE = 5;
    public static final byte STATE_SIX = 6;
    public static final byte LEVEL_ONE = 1;
    public static final byte LEVEL_TWO = 2;
    public static final byte LEVEL_THREE = 3;
    public static final byte LEVEL_FOUR = 4;
    public static final byte LEVEL_FIVE = 5;
    public static final byte DIAL_X = 49;
    public static final byte DIAL_Y = 73;
    public static final byte DIAL_STEP = 11;
    public static final byte DIAL_STEP_B = 11;
    /**
     * Each path is a list of three-value steps. Left and right versions of a family differ only in
     * the sign of the first value, and every straight version is one step whose first value is 0.
     * The second value is 6 in every fast step, 4 in every medium step and 2 in every slow step.
     */
    public static final short[][] PATH_FAST_LEFT = new short[][]{new short[]{0, 6, 3}, new short[]{-1, 6, 0}};
    public static final short[][] PATH_FAST_STRAIGHT = new short[][]{new short[]{0, 6, 0}};
    public static final short[][] PATH_FAST_RIGHT = new short[][]{new short[]{0, 6, 3}, new short[]{1, 6, 0}};
    public static final short[][] PATH_MEDIUM_LEFT = new short[][]{new short[]{-1, 4, 0}};
    public static final short[][] PATH_MEDIUM_STRAIGHT = new short[][]{new short[]{0, 4, 0}};
    public static final short[][] PATH_MEDIUM_RIGHT = new short[][]{new short[]{1, 4, 0}};
    public static final short[][] PATH_SLOW_LEFT = new short[][]{new short[]{0, 2, 3}, new short[]{-1, 2, 1}, new short[]{0, 2, 1}, new short[]{-1, 2, 1}, new short[]{0, 2, 1}, new short[]{-1, 2, 0}};
    public static final short[][] PATH_SLOW_STRAIGHT = new short[][]{new short[]{0, 2, 0}};
    public static final short[][] PATH_SLOW_RIGHT = new short[][]{new short[]{0, 2, 3}, new short[]{1, 2, 1}, new short[]{0, 2, 1}, new short[]{1, 2, 1}, new short[]{0, 2, 1}, new short[]{1, 2, 0}};
    public static final short MAX_DISTANCE = 1024;
    public static final byte MAX_LEVEL = 7;
    public static final byte MAX_FRAMES = 6;
    public static final byte MAX_COUNT = 4;
    public static final byte MAX_COUNT_B = 5;
    /**
     * Seeded from the clock when the class loads, so each run gives a different sequence;
     * nextRandom draws from this one instance.
     */
    public static Random random = new Random(System.currentTimeMillis());
    /**
     * Shared references with no initial value; they are null until some code assigns them, so
     * nothing may use them before that.
     */
    public static BaseballGame game;
    public static Ball ball;
    /**
     * Screen and field bounds all start at 0 and carry no real size until set at run time.
     */
    public static int screenWidth;
    public static int screenHeight = 0;
    public static int fieldTop = 0;
    public static int fieldBottom = 0;
    public static int fieldLeft = 0;
    public static int fieldRight = 0;
    /**
     * Image slots start null; this class loads none of them.
     */
    public static Image selectionArrowImage;
    public static Image homeDefenderImage;
    public static Image homeOutfielderImage;
    public static Image visitorDefenderImage;
    public static Image visitorOutfielderImage;
    public static Image scoreImage;
    public static Image selectionNumbersImage;

    /**
     * Every call advances the single shared generator, so draws from different callers interleave
     * in one sequence.
     */
    public static int nextRandom() {
        return Math.abs(random.nextInt());
    }

    /**
     * True when bit 0x01 or bit 0x10 is set, whatever the other bits are: flags 0x11 and 0x10 both
     * give true, and 0x02 gives false.
     */
    public static boolean isStrikePitch(int flags) {
        return (flags & 0x10) > 0 || (flags & 0x01) > 0;
    }

    /**
     * Both ends are inclusive, so the far edge is x + width - 1. With rect {35, -10, 40, 34}, x
     * runs 35..74 and y runs -10..23, so (74, 23) is inside and (75, 23) is not. A width or height
     * of 0 or less matches no point.
     */
    public static boolean pointInRect(int px, int py, short[] rect) {
        return px >= rect[0] && px <= rect[0] + rect[2] - 1 && py >= rect[1] && py <= rect[1] + rect[3] - 1;
    }

    /**
     * Bases 0 to 3 map to x 98, 54, 11 and 54, and any other base gives 0. All of these values fit
     * in a signed byte.
     */
    public static byte getBaseX(byte base) {
        // Each branch tests equality with a single base, so the test order changes no result.
        if (base == 3) {
            return 54;
        } else if (base == 0) {
            return 98;
        } else if (base == 1) {
            return 54;
        } else {
            // The casts are needed because the conditional expression has type int, which cannot
            // be returned as byte without narrowing.
            return base == 2 ? (byte) 11 : (byte) 0;
        }
    }

    /**
     * Bases 0 to 3 map to y 56, 35, 56 and 80, and any other base gives 0. These pair with
     * getBaseX.
     */
    public static byte getBaseY(byte base) {
        if (base == 3) {
            return 80;
        } else if (base == 0) {
            return 56;
        } else if (base == 1) {
            return 35;
        } else {
            return base == 2 ? (byte) 56 : (byte) 0;
        }
    }

    // Halves the vector until its squared length fits maxDist; returns the total divisor
    public static int shiftToFit(int x1, int y1, int x2, int y2, int maxDist) {
        // Only the squares of the differences matter, so swapping the two points gives the same
        // divisor.
        int dx = x2 - x1;
        int dy = y2 - y1;
        int result = 1;
        // Each pass doubles the divisor and halves both deltas, with int division rounding toward
        // zero. Example: dx 100, dy 0 and limit 1024 give 10000, then 2500 at divisor 2, then 625
        // at divisor 4, so 4 is returned. The limit must be 0 or more, because the deltas shrink
        // to 0 and a negative limit would never be met.
        while (dx * dx + dy * dy > maxDist) {
            result <<= 1;
            dx /= 2;
            dy /= 2;
        }
        return result;
    }
}
