/*
 * Builds one GameModel through a real GameMidlet and drives its handleSelf() tick by hand,
 * resetting the game with resetGameData before each test. The helpers set up each scene and
 * advance the game. freeBallAt leaves a still, loose ball with the players parked away from it.
 * tickUntil ticks until a condition holds or 300 ticks pass. runClockOut zeroes the timer in play
 * and ticks until the period or game changes. Private fields such as the scores, period and timer
 * are read by name through MidpHost.get. Tests cover goals, restarts from each line by period,
 * period changes and overtime, game end, save and load, and a few AI movement rules.
 */
package com.cyvefen.game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvefen.CountdownTimer;
import com.cyvefen.MainMenuScreen;
import com.cyvefen.SplashCanvas;
import com.cyvefen.test.MidpHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules of play, on the GameModel a real GameMidlet builds; its game thread is never started. */
class GameModelRulesTest {
    /**
     * Values compared with m_mode; the next line's are compared with m_putBallInPlayType.
     */
    private static final byte PLAYING = 2, FACE_OFF = 1, FACE_OFF_VISIT = 5, GAME_OVER = 3, PUT_BALL_IN_PLAY = 6;
    private static final byte THROW_IN = 10, GOAL_KICK = 11, CORNER_KICK = 12;
    /**
     * Taken from GlobalsFinal once the MIDlet has reached its splash or menu, and shared by every
     * test.
     */
    private static GameModel model;

    @BeforeAll
    static void buildModel() throws Exception {
        MidpHost.setUp("target/002_cyvefen.jad");
        GameMidlet m = MidpHost.start(GameMidlet::new);
        assertTrue(MidpHost.waitFor(10000, () -> MidpHost.current(m) instanceof SplashCanvas || MidpHost.current(m) instanceof MainMenuScreen));
        model = GlobalsFinal.gGameModel;
    }

    @BeforeEach
    void newGame() {
        // Normal difficulty, with scores, period and clock back at their starts. The assertHalf(1,
        // …) check depends on this.
        model.resetGameData(GlobalsFinal.GM_GAME_DIFFICULTY_NM);
    }

    @Test
    void goalCountsForTheAttackersAndTheConcedingSideKicksOff() throws Exception {
        // In period 1 the visitors attack the left goal, so a ball at x 15 on y 50 is a visitor
        // goal. The home side then kicks off with its controlled player.
        freeBallAt(15, 50);
        model.handleSelf();
        assertEquals(0, get("m_homeScore"));
        assertEquals(1, get("m_visitScore"));
        tickUntil(() -> model.m_mode == FACE_OFF);
        assertTrue(model.m_pControlledPlayer.m_bHasBall);

        // At x 275 on the same line is the right-hand goal, scored by home; the AI player then
        // holds the ball for the visitors' kick-off.
        freeBallAt(275, 50);
        model.handleSelf();
        assertEquals(1, get("m_homeScore"));
        assertEquals(1, get("m_visitScore"));
        tickUntil(() -> model.m_mode == FACE_OFF_VISIT);
        assertTrue(model.m_pAIPlayer.m_bHasBall);
    }

    @Test
    void ballOverATouchLineGivesTheOtherSideAThrowInFromThatLine() throws Exception {
        // y 90 is past the bottom touch line, and home touched it last, so a visiting outfield
        // player takes the throw. He walks to the ball's x and to y 87, just inside the line.
        freeBallAt(138, 90);
        model.m_lastTeamWithBall = 0;
        model.handleSelf();
        assertEquals(PUT_BALL_IN_PLAY, model.m_mode);
        assertEquals(THROW_IN, get("m_putBallInPlayType"));
        PlayerSprite thrower = (PlayerSprite) MidpHost.get(model, "m_pPutInPlayer");
        assertFalse(thrower.m_bHomeTeam);
        assertFalse(thrower.m_bGoalie);
        assertEquals(138, thrower.m_targetLocationX);
        assertEquals(87, thrower.m_targetLocationY);
    }

    @Test
    void ballOverAnEndLineGivesACornerOrAGoalKickByWhoDefendsThatEndInEachPeriod() throws Exception {
        // Period 3 is overtime. Home defends the left end in periods 1 and 3 and the right end in
        // period 2.
        for (int period = 1; period <= 3; period++) {
            if (period > 1) {
                runClockOut();
            }
            boolean homeDefendsLeft = period != 2;
            // y 25 misses the goal mouth used at y 50. With home last to touch, the ball over
            // home's own end gives the visitors a corner, and over the other end a goal kick.
            freeBallAt(10, 25);
            model.m_lastTeamWithBall = 0;
            model.handleSelf();
            assertEquals(homeDefendsLeft ? CORNER_KICK : GOAL_KICK, get("m_putBallInPlayType"), "left end, period " + period);
            freeBallAt(275, 25);
            model.m_lastTeamWithBall = 0;
            model.handleSelf();
            assertEquals(homeDefendsLeft ? GOAL_KICK : CORNER_KICK, get("m_putBallInPlayType"), "right end, period " + period);
        }
    }

    @Test
    void halvesSwapEndsAndKickOffAndATieGoesToShortOvertime() throws Exception {
        // Each half runs 2700 seconds with ends swapped at half time. A tie then goes to period 3,
        // which has only 450 seconds, and home going right again.
        assertHalf(1, true, 2700);
        runClockOut();
        assertHalf(2, false, 2700);
        runClockOut();
        assertHalf(3, true, 450);
        assertFalse(model.m_bGameOver);
    }

    @Test
    void gameEndsOnALeadAfterTheSecondHalfOnAGoldenGoalOrWhenOvertimeRunsOut() throws Exception {
        runClockOut();
        // Byte 1 gives the goal to the visitors and 0 to home. A 0-1 lead when the second half
        // runs out ends the game, with the period counter already at 3.
        model.startGoalMode((byte) 1);
        runClockOut();
        assertGameOver(3, 0, 1);

        newGame();
        runClockOut();
        runClockOut();
        // Tied after two halves, a home goal in overtime ends the game within the ticks that
        // follow, as a golden goal.
        freeBallAt(275, 50);
        model.handleSelf();
        tickUntil(() -> model.m_bGameOver);
        assertGameOver(3, 1, 0);

        newGame();
        runClockOut();
        runClockOut();
        // Overtime running out at 0-0 also ends the game, and the period then reads 4.
        runClockOut();
        assertGameOver(4, 0, 0);
    }

    @Test
    void saveAndLoadRestoreScoreClockPeriodAndPositions() throws Exception {
        // The saved game is hard difficulty, in period 2 with home going left, with home leading
        // 1-0 and a player and the ball at known spots.
        model.resetGameData(GlobalsFinal.GM_GAME_DIFFICULTY_HD);
        runClockOut();
        model.startGoalMode((byte) 0);
        freeBallAt(100, 60);
        model.m_arrPlayers[5].setLocation(77, 33);
        timer().m_secondsLeft = 1234;
        byte[] saved = save();

        // Difficulty, score and player 5's position are changed, so that each asserted value can
        // only come back from the load.
        model.resetGameData(GlobalsFinal.GM_GAME_DIFFICULTY_EZ);
        model.m_arrPlayers[5].setLocation(200, 70);
        assertTrue(model.loadGameData(new DataInputStream(new ByteArrayInputStream(saved))));
        assertEquals(2, get("m_period"));
        assertFalse(PlayerSprite.gHomeTeamGoingRight);
        assertEquals(GlobalsFinal.GM_GAME_DIFFICULTY_HD, get("m_difficulty"));
        assertEquals(1, get("m_homeScore"));
        assertEquals(1234, timer().m_secondsLeft);
        assertEquals(77, model.m_arrPlayers[5].m_x);
        assertEquals(100, PlayerSprite.gBallSprite.m_x);
        // Saving again must give the identical bytes, so that every saved field is restored, not
        // just those asserted.
        assertArrayEquals(saved, save());
    }

    @Test
    void aTruncatedSaveIsRejected() throws Exception {
        byte[] saved = save();
        // Every proper prefix, down to zero bytes, must make loadGameData return false rather than
        // accept a partial state.
        for (int length = 0; length < saved.length; length++) {
            byte[] cut = Arrays.copyOf(saved, length);
            assertFalse(model.loadGameData(new DataInputStream(new ByteArrayInputStream(cut))), "length " + length);
        }
    }

    @Test
    void aiCarrierGoingRightWithNoShotNeverPicksAnInvalidDirection() {
        // A visiting carrier going right near the top with the ball just ahead of it. The loop
        // runs two ticks past the AI shot delay, so the shot decision is reached.
        PlayerSprite carrier = aiCarrierAt(150, 30, true);
        PlayerSprite.gBallSprite.setLocation(157, 27);
        assertDoesNotThrow(() -> {
            for (int i = 0; i <= GlobalsMutable.AI_PLAYER_SHOT_DELAY + 2; i++) {
                carrier.handleSelf();
            }
        });
    }

    @Test
    void aiPlayerNearTheBottomTouchLineCanGoUpButNotDown() {
        PlayerSprite player = aiCarrierAt(138, 80, true);
        // Direction codes 6 and 7, which the test names treat as up and down. At y 80 only 6 is
        // free; at y 26 only 7 is.
        assertTrue(player.isDirectionFree((byte) 6));
        assertFalse(player.isDirectionFree((byte) 7));
        player.setLocation(138, 26);
        assertFalse(player.isDirectionFree((byte) 6));
        assertTrue(player.isDirectionFree((byte) 7));
    }

    @Test
    void aComputerTeamMateLeavesALooseBallInFrontOfTheGoalItAttacks() throws Exception {
        freeBallAt(20, 55); // the visitors attack the left goal in period 1
        PlayerSprite mate = model.m_arrVisitPlayers[1];
        // In computer-controlled offence a positive m_cc_counter means the mate chose a spot, as
        // the failure message says, instead of running at the ball.
        mate.setCCOffenseMode();
        mate.setLocation(35, 55);
        mate.handleSelf();
        assertTrue(((Number) MidpHost.get(mate, "m_cc_counter")).intValue() > 0, "chased the ball instead of picking a spot");
    }

    private interface Condition { boolean holds(); }

    /**
     * At most 300 ticks, stopping as soon as the condition holds. The check after the loop fails
     * the test if it never did.
     */
    private static void tickUntil(Condition done) {
        for (int i = 0; i < 300 && !done.holds(); i++) {
            model.handleSelf();
        }
        assertTrue(done.holds(), "not reached in 300 ticks");
    }

    /** Lets the clock of the current period run out in play, then lets the players walk off. */
    private static void runClockOut() throws Exception {
        // The period is captured before ticking, so the condition can see it change. getQuietly is
        // used because Condition.holds() cannot throw checked exceptions.
        int period = get("m_period");
        // Forcing play mode with zero seconds left makes the next tick end the period however the
        // previous test left the model.
        model.m_mode = PLAYING;
        timer().m_secondsLeft = 0;
        tickUntil(() -> model.m_bGameOver || getQuietly("m_period") != period);
    }

    /** A still, loose ball at x, y, with every player parked at the centre spot, away from it. */
    private static void freeBallAt(int x, int y) {
        BallSprite ball = PlayerSprite.gBallSprite;
        // The ball is stopped and reset before it is moved, so no earlier velocity or owner
        // carries over.
        ball.stopBall();
        ball.resetBall();
        ball.setLocation(x, y);
        ball.m_bVisible = true;
        for (PlayerSprite p : model.m_arrPlayers) {
            // Every player drops the ball and stands at 138, 50, so no one holds or reaches it on
            // the next tick.
            p.setBallPosession(false);
            p.setLocation(138, 50);
        }
        model.m_mode = PLAYING;
    }

    private static PlayerSprite aiCarrierAt(int x, int y, boolean goingRight) {
        freeBallAt(x, y);
        // Home players are moved to x 40, well left of where these tests place the carrier.
        for (PlayerSprite p : model.m_arrHomePlayers) {
            p.setLocation(40, 50);
        }
        PlayerSprite carrier = model.m_arrVisitPlayers[0];
        carrier.setAIMode();
        carrier.m_bGoingRight = goingRight;
        carrier.setLocation(x, y);
        carrier.setBallPosession(true);
        // Both the player's flag and the ball's possessor are set, so the two sides agree on who
        // holds it.
        PlayerSprite.gBallSprite.posessBallPlayer(carrier);
        return carrier;
    }

    private void assertHalf(int period, boolean homeGoingRight, int seconds) throws Exception {
        assertEquals(period, get("m_period"));
        for (PlayerSprite p : model.m_arrPlayers) {
            // Home players go right exactly when homeGoingRight is true, and visitors go the other
            // way.
            assertEquals(homeGoingRight == p.m_bHomeTeam, p.m_bGoingRight, "period " + period);
        }
        assertEquals(seconds, timer().m_secondsLeft);
        // The side that kicks off holds the ball. That is the home controlled player when home
        // goes right, and the AI player otherwise.
        assertSame(homeGoingRight ? model.m_pControlledPlayer : model.m_pAIPlayer, PlayerSprite.gBallSprite.m_pPosesser);
    }

    private static void assertGameOver(int period, int home, int visit) throws Exception {
        assertTrue(model.m_bGameOver);
        assertEquals(GAME_OVER, model.m_mode);
        assertEquals(period, get("m_period"));
        assertEquals(home, get("m_homeScore"));
        assertEquals(visit, get("m_visitScore"));
    }

    private static byte[] save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        model.saveGameData(new DataOutputStream(bytes));
        // An empty save would make the load tests pass without testing anything.
        assertNotEquals(0, bytes.size());
        return bytes.toByteArray();
    }

    private static CountdownTimer timer() throws Exception {
        return (CountdownTimer) MidpHost.get(model, "m_pTimer");
    }

    private static int get(String name) throws Exception {
        // Through Number, so byte, short and int fields all read the same way.
        return ((Number) MidpHost.get(model, name)).intValue();
    }

    private static int getQuietly(String name) {
        try {
            return get(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
