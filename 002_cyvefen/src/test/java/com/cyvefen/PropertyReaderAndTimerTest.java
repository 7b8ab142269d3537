/*
 * Starts the soccer MIDlet once under MidpHost and waits for the splash or main menu. It then
 * checks three things. PropertyReader must read the JAD attributes as ints and int arrays. The
 * GlobalsMutable tuning values must fall in the ranges these checks demand. CountdownTimer must
 * count down in scaled time, hold while paused and stop at zero. All the tests share the one
 * started midlet.
 */
package com.cyvefen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvefen.game.GameMidlet;
import com.cyvefen.game.GlobalsMutable;
import com.cyvefen.test.MidpHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** PropertyReader on the soccer MIDlet's own attributes, and CountdownTimer as the game clock. */
class PropertyReaderAndTimerTest {
    /**
     * Started once in startGame and handed to PropertyReader, which reads the MIDlet's attributes
     * through it.
     */
    private static GameMidlet midlet;

    @BeforeAll
    static void startGame() throws Exception {
        MidpHost.setUp("target/002_cyvefen.jad");
        midlet = MidpHost.start(GameMidlet::new);
        // The tests only run after this wait, and either screen means start-up has passed the
        // loading screen.
        assertTrue(MidpHost.waitFor(10000, () -> MidpHost.current(midlet) instanceof SplashCanvas || MidpHost.current(midlet) instanceof MainMenuScreen));
    }

    @Test
    void readsIntsAndThreeEntryArraysAndGivesMinusOneOrNullForAMissingKey() {
        PropertyReader pr = new PropertyReader(midlet);
        assertEquals(2700, pr.getPropertyInt("VIRTUAL_TIME_SECONDS_PER_PERIOD"));
        // The second argument is the entry count, and this key's three entries become a
        // three-element array.
        assertArrayEquals(new int[] {3, 4, 6}, pr.getPropertyIntArray("BALL_SPEED_STRAIGHT", 3));
        // A missing key gives -1 from the int reader and null from the array reader, so callers
        // must check for these.
        assertEquals(-1, pr.getPropertyInt("NO_SUCH_KEY"));
        assertNull(pr.getPropertyIntArray("NO_SUCH_KEY", 3));
    }

    @Test
    void everyTuningValueIsReadAndFitsHowTheCodeUsesIt() {
        assertTrue(GlobalsMutable.INTRO_SPLASH_DURATION > 0 && GlobalsMutable.PREGAME_SPLASH_DURATION > 0);
        assertTrue(GlobalsMutable.GM_VIRTUAL_TO_TIME_RATIO_GAME_SECONDS > 0 && GlobalsMutable.GM_VIRTUAL_TO_TIME_RATIO_REAL_SECONDS > 0);
        // Beyond being positive, the period's length in whole minutes must stay below 128. For
        // example, 2,700,000 ms is 45 minutes.
        assertTrue(GlobalsMutable.GM_VIRTUAL_MILLISECONDS_PER_PERIOD > 0 && GlobalsMutable.GM_VIRTUAL_MILLISECONDS_PER_PERIOD / 60000 < 128);
        assertTrue(GlobalsMutable.PLAYER_MOVE_TARGET_VEL >= 1);
        assertTrue(GlobalsMutable.AI_PLAYER_SHOT_DELAY >= 0 && GlobalsMutable.AI_PLAYER_DIST_FROM_EDGE_CAN_TRAVEL >= 0);
        assertTrue(GlobalsMutable.GM_AFTER_GOAL_KICK_DELAY >= 0 && GlobalsMutable.BALL_DRAG_CONSTANT >= 0);
        assertTrue(GlobalsMutable.BALL_CANT_STEAL_DURATION >= 0 && GlobalsMutable.BALL_CANT_STEAL_DURATION_GOALIE_PASS >= 0);
        // d runs over the three difficulty levels, which index every per-difficulty array read
        // below.
        for (int d = 0; d < 3; d++) {
            // Speed with the ball is max velocity minus this penalty, so a penalty at or above the
            // maximum would leave no positive speed.
            assertTrue(GlobalsMutable.PLAYER_MAX_VELOCITY > GlobalsMutable.PLAYER_ARR_POSESSION_PENALTY[d]);
            assertTrue(GlobalsMutable.PLAYER_MAX_VELOCITY > GlobalsMutable.AI_PLAYER_ARR_POSESSION_PENALTY[d]);
            assertTrue(GlobalsMutable.AI_PLAYER_ARR_BALL_TRACKING_RATE[d] >= 1 && GlobalsMutable.AI_PLAYER_ARR_BALL_TRACKING_ERROR[d] >= 1);
            assertTrue(GlobalsMutable.AI_PLAYER_ARR_BAD_SHOT_LIKELIHOOD[d] >= 1 && GlobalsMutable.AI_PLAYER_ARR_BAD_PASS_LIKELIHOOD[d] >= 1);
            assertTrue(GlobalsMutable.GOALIE_ARR_SPEED[d] >= 2 && GlobalsMutable.AI_GOALIE_ARR_SPEED[d] >= 1);
            assertTrue(GlobalsMutable.AI_GOALIE_ARR_TRACKING_RATE[d] >= 0);
            assertTrue(GlobalsMutable.BALL_ARR_SPEED_DIAGONAL[d] >= 1 && GlobalsMutable.BALL_ARR_SPEED_STRAIGHT[d] >= 1);
        }
    }

    @Test
    void countdownRunsInScaledTimeHoldsWhilePausedAndStopsAtZero() throws InterruptedException {
        CountdownTimer clock = new CountdownTimer();
        // Minutes 1 and seconds 40 give the 100 seconds asserted next.
        clock.startTimer((byte) 1, (byte) 40, 1000, 1);
        assertEquals(100, clock.m_secondsLeft);
        clock.pauseTimer();
        // hasChanged() is called before each read of m_secondsLeft, so the field reflects the time
        // elapsed so far.
        clock.hasChanged();
        int atPause = clock.m_secondsLeft;
        Thread.sleep(300);
        clock.hasChanged();
        // 300 ms pass while paused, and the count must not move.
        assertEquals(atPause, clock.m_secondsLeft, "the paused clock ran");
        clock.restartTimer();
        clock.hasChanged();
        // If the 300 ms spent paused had been counted after restart, the clock would already be
        // far lower.
        assertTrue(clock.m_secondsLeft > 50, "paused time was counted: " + clock.m_secondsLeft);
        Thread.sleep(200);
        // 200 ms of running is enough for the scaled clock to run through what is left. The count
        // then stays at 0 rather than going below.
        assertTrue(clock.hasChanged());
        assertEquals(0, clock.m_secondsLeft);
        assertTrue(clock.isOver());
    }
}
