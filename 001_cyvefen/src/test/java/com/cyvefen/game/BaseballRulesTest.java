/*
 * Checks baseball rules on the one BaseballGame that GameMidlet builds, stepping it frame by
 * frame. Before all tests the Normal AI swing chances are set to zero and the pitch wait to its
 * largest value, and afterwards they are put back, so only the test's own calls move the play.
 * Each test starts a fresh Normal game and waits for a batter at the plate. It then drives the
 * count, bases and innings with calls such as pitch, addBall, strike, addOut and handleKey. The
 * frames helpers step the game until a condition holds, and the reflection helpers read private
 * score and flag fields.
 */
package com.cyvefen.game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvefen.ImageCanvas;
import com.cyvefen.MainMenuCanvas;
import com.cyvefen.test.MidpHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules of play, on the BaseballGame a real GameMidlet builds; its game thread is never started and
 * the test steps update() itself. The AI batter never swings on Normal and the AI pitcher never throws on its own,
 * so every outcome is fixed.
 */
class BaseballRulesTest {
    /**
     * Byte codes the tests compare against: EASY and NORMAL are startGame levels, PATH is the ball
     * state waited for after pitch(), and RUNNING, ON_BASE, WALKING_OFF and AT_PLATE are Bat
     * states.
     */
    private static final byte EASY = 1, NORMAL = 2, PATH = 4, RUNNING = 5, ON_BASE = 6, WALKING_OFF = 3, AT_PLATE = 4;
    private static BaseballGame game;
    /**
     * Kept so restoreSettings can put back the static GameConfig values, which every test in the
     * JVM shares.
     */
    private static byte goodSwing, badSwing;
    private static short pitchWait;

    @BeforeAll
    static void buildGame() throws Exception {
        MidpHost.setUp("target/001_cyvefen.jad");
        GameMidlet m = MidpHost.start(GameMidlet::new);
        // Either screen means start-up has gone far enough for the test to take
        // GameConstants.game.
        assertTrue(MidpHost.waitFor(10000, () -> MidpHost.current(m) instanceof ImageCanvas || MidpHost.current(m) instanceof MainMenuCanvas));
        game = GameConstants.game;
        goodSwing = GameConfig.opProbSwingGoodPitchNormal;
        badSwing = GameConfig.opProbSwingBadPitchNormal;
        pitchWait = GameConfig.pitchWaitDuration;
        // With zero swing chances the Normal AI batter never swings, so Catcher.resolvePlay judges
        // every pitch by its path kind alone; the largest short wait keeps the AI pitcher from
        // pitching within any test's frames.
        GameConfig.opProbSwingGoodPitchNormal = GameConfig.opProbSwingBadPitchNormal = 0;
        GameConfig.pitchWaitDuration = Short.MAX_VALUE;
    }

    @AfterAll
    static void restoreSettings() {
        GameConfig.opProbSwingGoodPitchNormal = goodSwing;
        GameConfig.opProbSwingBadPitchNormal = badSwing;
        GameConfig.pitchWaitDuration = pitchWait;
    }

    @BeforeEach
    void newGame() {
        // startGame resets the shared game for each test, and untilReady then steps it until the
        // first batter stands at the plate.
        game.startGame(NORMAL);
        untilReady();
    }

    @Test
    void aPitchReachingTheCatcherIsAStrikeForAStrikeKindAndABallOtherwise() {
        // Path 17 is a strike kind, so with no swing the catcher calls a strike; path 10 below is
        // not, so it adds a ball and the count becomes one ball and one strike.
        game.pitch(17);
        frames(() -> game.getStrikes() + game.getBalls() > 0);
        assertEquals(1, game.getStrikes());
        assertEquals(0, game.getBalls());

        // The catcher has to return the ball before the next pitch can be made.
        backToPitcher();
        game.pitch(10);
        frames(() -> game.getBalls() > 0);
        assertEquals(1, game.getStrikes());
        assertEquals(1, game.getBalls());
    }

    @Test
    void theAiBatterTakesABallAndThenSwingsAtTheNextPitchAStrike() throws Exception {
        byte good = GameConfig.opProbSwingGoodPitchEasy, bad = GameConfig.opProbSwingBadPitchEasy;
        // On Easy the batter now always swings at a pitch in the zone and never at one outside it;
        // the finally block restores both chances.
        GameConfig.opProbSwingGoodPitchEasy = 100;
        GameConfig.opProbSwingBadPitchEasy = 0;
        try {
            game.startGame(EASY);
            untilReady();
            Bat batter = game.getActiveRunner();
            game.pitch(10); // pitch key 4, outside the zone
            frames(() -> game.getBalls() > 0);
            assertEquals(0, game.getStrikes());

            backToPitcher();
            game.pitch(18); // pitch key 5, inside the zone
            // Stops at the swing itself and not only at the count, since a swing may also end as a
            // strike.
            frames(() -> swinging(batter) || game.getStrikes() > 0);
            assertTrue(swinging(batter));
        } finally {
            GameConfig.opProbSwingGoodPitchEasy = good;
            GameConfig.opProbSwingBadPitchEasy = bad;
        }
    }

    @Test
    void aFoulIsAStrikeUpToTwoAndTheThirdStrikeIsAnOutWithANewBatterAtNoCount() {
        Bat batter = game.getActiveRunner();
        // Two balls first, so the check after the out also shows that the new batter's balls are
        // reset.
        game.addBall();
        game.addBall();
        // The third foul leaves the count at two strikes: a foul never makes the third strike or
        // an out.
        for (int expected : new int[] {1, 2, 2}) {
            game.foulBall();
            assertEquals(expected, game.getStrikes());
            backToPitcher();
        }
        assertEquals(0, game.getOuts());
        assertSame(batter, game.getActiveRunner());

        // A called strike with two already is the third: one out, the batter walks off, and no
        // batter is active until the next one steps up.
        game.strike();
        assertEquals(1, game.getOuts());
        assertNull(game.getActiveRunner());
        assertEquals(WALKING_OFF, batter.getState());
        untilReady();
        assertNotSame(batter, game.getActiveRunner());
        assertEquals(0, game.getStrikes());
        assertEquals(0, game.getBalls());
    }

    @Test
    void ballFourWalksTheBatterAndPushesOnlyTheRunnersHeForces() {
        Bat first = game.getActiveRunner();
        // The batter singles and stands on first.
        single();
        first.advance(); // on to second, first base left empty
        untilReady();
        assertSame(first, game.getRunnersByBase()[1]);
        Bat second = game.getActiveRunner();

        for (int i = 1; i <= 3; i++) {
            game.addBall();
            assertEquals(i, game.getBalls());
        }
        // Ball four clears the count; only the batter runs, because with first empty the runner on
        // second is not forced.
        game.addBall();
        assertEquals(0, game.getBalls());
        assertNull(game.getActiveRunner());
        assertEquals(RUNNING, second.getState());
        assertEquals(ON_BASE, first.getState());
        untilReady();
        assertBases(second, first, null);

        Bat third = game.getActiveRunner();
        // A walk with runners on first and second forces both up one base and loads the bases.
        walk();
        assertBases(third, second, first);
    }

    @Test
    void aRunScoresForTheSideAtBat() throws Exception {
        // Each half loads the bases with three walks, which score nothing, and then the fourth
        // walk forces in a run for the side at bat: visitors in the top, home in the bottom. In
        // the second half the total already starts at 1.
        for (int half = 0; half < 2; half++) {
            for (int i = 0; i < 3; i++) {
                walk();
            }
            assertEquals(half, get("visitorScore") + get("homeScore"));
            walk();
            assertEquals(1, get(half == 0 ? "visitorScore" : "homeScore"));
            assertEquals(half, get(half == 0 ? "homeScore" : "visitorScore"));
            endHalf();
        }
    }

    @Test
    void aRunnerIsOutReachingTheBaseWhereTheBallIsHeld() {
        Piece firstBaseman = fielder((byte) 5);
        Bat runner = game.getActiveRunner();
        // The hit sends the runner toward first, while key 9 throws the ball to firstBaseman.
        game.onBallHit((byte) 2, (byte) 1, false);
        game.handleKey(Canvas.KEY_NUM9);
        frames(() -> GameConstants.ball.getHolder() == firstBaseman);
        step(Canvas.RIGHT); // on the bag's far corner, off the runner's way in
        step(Canvas.UP);
        assertTrue(firstBaseman.hitsZone((byte) 0));
        boolean touched = false;
        // Up to 50 frames; touched records any contact, so the out has to come from the runner
        // reaching the held base and not from a tag.
        for (int i = 0; i < 50 && game.getOuts() == 0; i++) {
            touched |= firstBaseman.collidesWith(runner);
            game.update();
        }
        assertEquals(1, game.getOuts());
        assertFalse(touched, "out on reaching the base, not by a tag");
        assertEquals(WALKING_OFF, runner.getState());
    }

    @Test
    void aRunnerIsSafeOnHisBaseButOutWhenTaggedOffIt() {
        Bat runner = game.getActiveRunner();
        single();
        Piece firstBaseman = fielder((byte) 5);
        game.handleKey(Canvas.KEY_NUM9);
        frames(() -> GameConstants.ball.getHolder() == firstBaseman);
        // Twenty more frames bring the first baseman onto the runner, yet no out is made while the
        // runner stands on his base.
        frames(20, () -> false);
        assertTrue(firstBaseman.collidesWith(runner));
        assertEquals(0, game.getOuts());

        runner.advance(); // leaves first for second
        // One frame after the runner leaves the base, the touching fielder tags him out.
        frames(1, () -> false);
        assertEquals(1, game.getOuts());
        assertEquals(WALKING_OFF, runner.getState());
    }

    @Test
    void aRunnerBackOnHisBaseJustAsTheBatterGetsThereStaysAndTheBatterIsOut() {
        walk();
        Bat runner = game.getRunnersByBase()[0];
        Bat batter = game.getActiveRunner();
        runner.advance();
        runner.moveAlongRoute(false); // turns back, one step from first
        // The batter is set straight onto first instead of running there, so the runner's two
        // updates alone decide who holds the base.
        batter.advance();
        batter.posX = 98; // reaching first on the frame the runner gets back
        batter.posY = 56;
        // The runner regains first and keeps his slot in runnersByBase, and the batter arriving on
        // that same frame is the one put out.
        runner.update();
        runner.update();
        assertEquals(ON_BASE, runner.getState());
        assertSame(runner, game.getRunnersByBase()[0]);
        assertEquals(WALKING_OFF, batter.getState());
        assertEquals(1, game.getOuts());
    }

    @Test
    void aFielderWhoBothInterceptsAndIsNearestTheBallChasesIt() {
        byte intercept = GameConfig.dpProbInterceptionNormal, error = GameConfig.dpProbFieldingErrorNormal;
        // Interception is made certain and fielding errors impossible on Normal, then both are
        // restored in finally.
        GameConfig.dpProbInterceptionNormal = 100;
        GameConfig.dpProbFieldingErrorNormal = 0;
        try {
            Piece firstBaseman = fielder((byte) 5);
            GameConstants.ball.attachTo(fielder((byte) 8));
            // The ball is launched from the catcher toward the first baseman's own position, so he
            // is also the nearest fielder.
            GameConstants.ball.launch(true, firstBaseman.getX(), firstBaseman.getY(), 16, (byte) 0, (byte) 1);
            game.chooseClosestFielder();
            assertSame(firstBaseman, Piece.interceptor);
            assertSame(firstBaseman, Piece.leader);
            assertTrue(firstBaseman.selected);
        } finally {
            GameConfig.dpProbInterceptionNormal = intercept;
            GameConfig.dpProbFieldingErrorNormal = error;
        }
    }

    @Test
    void theAiPitcherRefusedForWantOfTheBallWaitsAgainOnceHeHasIt() throws Exception {
        // After the first half the user bats, so the AI pitcher, fielder kind 9, waits before each
        // pitch.
        endHalf();
        Pitcher pitcher = (Pitcher) fielder((byte) 9);
        frames(() -> waiting(pitcher));
        MidpHost.set(pitcher, "waitStartMillis", 0L); // the wait is over
        GameConstants.ball.throwTo(pitcher); // as the ball is thrown back to him
        // This update finds the wait over while the ball is still in the air, so the pitcher is
        // refused for want of the ball and stops waiting.
        game.update();
        assertFalse(waiting(pitcher));

        // Once he holds the ball, up to 20 frames must show a new wait and no pitch; with the wait
        // at its largest value, that wait cannot end within the test.
        frames(() -> GameConstants.ball.getHolder() == pitcher);
        frames(20, () -> GameConstants.ball.getState() == PATH);
        assertTrue(waiting(pitcher));
        assertNotEquals(PATH, GameConstants.ball.getState(), "pitched without a new wait");
    }

    @Test
    void theHomeSideAheadAfterTheTopOfTheNinthWinsWithoutBatting() throws Exception {
        // The home side scores in the bottom of the first; halves 2 to 16 bring the count to 16
        // ended halves, which is the top of the ninth.
        endHalf();
        game.scoreRun();
        for (int half = 2; half < 17; half++) {
            endHalf();
        }
        assertEquals(9, get("inning"));
        assertTrue(game.isTopHalf());
        assertFalse(game.gameOver);
        // Ending the top of the ninth with the home side ahead 1-0 ends the game, and the inning
        // and half stay where they were.
        endHalf();
        assertTrue(game.gameOver);
        assertEquals(9, get("inning"));
        assertTrue(game.isTopHalf());
    }

    @Test
    void aTieAfterTheNinthGoesToExtraInningsUntilOneEndsNotTied() throws Exception {
        // Eighteen scoreless halves leave a 0-0 tie after nine, so play goes on to the top of the
        // tenth.
        for (int half = 0; half < 18; half++) {
            endHalf();
        }
        assertEquals(10, get("inning"));
        assertTrue(game.isTopHalf());
        assertFalse(game.gameOver);
        // The visitors lead 1-0 in the top of the tenth; the home side still bats, and the game
        // ends only after the bottom half.
        game.scoreRun();
        endHalf();
        assertFalse(game.gameOver);
        endHalf();
        assertTrue(game.gameOver);
        assertEquals(10, get("inning"));
        assertFalse(game.isTopHalf());
    }

    @Test
    void aRunThatPutsTheHomeSideAheadInTheBottomOfTheNinthEndsTheGameAtOnce() throws Exception {
        // Fifteen halves end at the bottom of the eighth, where a run gives the home side a 1-0
        // lead without ending the game.
        for (int half = 0; half < 15; half++) {
            endHalf();
        }
        game.scoreRun();
        assertFalse(game.gameOver, "the eighth");
        endHalf();
        // The visitors tie it 1-1 in the top of the ninth, and then three walks load the bases in
        // the bottom.
        game.scoreRun();
        endHalf();
        assertEquals(9, get("inning"));
        for (int i = 0; i < 3; i++) {
            walk();
        }
        assertFalse(game.gameOver);
        // Ball four forces in the winning run for 2-1, and the game ends with no out made.
        for (int i = 0; i < 4; i++) {
            game.addBall();
        }
        frames(() -> game.gameOver);
        assertEquals(2, get("homeScore"));
        assertEquals(1, get("visitorScore"));
        assertEquals(0, game.getOuts());
    }

    @Test
    void aGameSavedMidPitchLoadsItsScoreboardRunnersAndThePitchInFlight() throws Exception {
        // Sets up the bottom of the first with home ahead 1-0, a runner on first, one ball, one
        // strike and one out, then saves while pitch path 12 is in flight.
        endHalf();
        game.scoreRun();
        walk();
        game.strike();
        game.addBall();
        game.addOut();
        game.pitch(12);
        frames(() -> GameConstants.ball.getState() == PATH);
        byte[] saved = save();
        // flight steps the pitch until the catcher holds it and records its path; the catcher
        // calls it a ball, making two balls.
        List<String> flight = flight();
        assertEquals(2, game.getBalls());

        // A new game with a different pitch in flight gives loadState something to overwrite.
        game.startGame(NORMAL);
        untilReady();
        game.pitch(17);
        frames(() -> GameConstants.ball.getState() == PATH);
        assertTrue(game.loadState(new DataInputStream(new ByteArrayInputStream(saved))));
        // Saving right after loading gives the same bytes, and the loaded pitch then flies the
        // same recorded path and ends as the same ball.
        assertArrayEquals(saved, save());
        assertFalse(game.isTopHalf());
        assertEquals(1, get("homeScore"));
        assertEquals(1, game.getOuts());
        assertEquals(1, game.getStrikes());
        assertEquals(1, game.getBalls());
        assertEquals(ON_BASE, game.getRunnersByBase()[0].getState());
        assertEquals(flight, flight());
        assertEquals(2, game.getBalls());
    }

    @Test
    void aTruncatedSaveIsRejected() {
        byte[] saved = save();
        // With its last byte dropped, the save makes loadState report failure.
        assertFalse(game.loadState(new DataInputStream(new ByteArrayInputStream(Arrays.copyOf(saved, saved.length - 1)))));
    }

    /** A hit as Bat.startAttack reports it (the ball stays with the pitcher): the batter and the runners he forces run. */
    private static void single() {
        game.onBallHit((byte) 2, (byte) 1, false);
        untilReady();
    }

    private static void walk() {
        for (int i = 0; i < 4; i++) {
            // Four balls make a walk.
            game.addBall();
        }
        untilReady();
    }

    private static void endHalf() {
        boolean top = game.isTopHalf();
        game.addOut();
        game.addOut();
        game.addOut();
        // Three outs must change the half unless they ended the game; no batter comes up after the
        // game ends, so untilReady is skipped then.
        assertTrue(top != game.isTopHalf() || game.gameOver);
        if (!game.gameOver) {
            untilReady();
        }
    }

    private static void untilReady() {
        frames(() -> game.canSwing() && game.getActiveRunner().getState() == AT_PLATE);
    }

    /** The catcher holding the ball after a pitch or a foul throws it to the pitcher (key 8). */
    private static void backToPitcher() {
        // The throw is made only once play is back in phase 2, the catcher holds the ball and the
        // pitcher is back on his home spot.
        frames(() -> game.getPhase() == 2 && GameConstants.ball.getHolder() == fielder((byte) 8) && fielder((byte) 9).isAtHome());
        game.handleKey(Canvas.KEY_NUM8);
        untilReady();
    }

    /** Steers the selected fielder one step with an arrow key. */
    private static void step(int key) {
        Piece p = GameConstants.ball.getHolder();
        int x = p.getX(), y = p.getY();
        game.handleKey(key);
        // Allows up to five frames for the fielder to leave his spot.
        frames(5, () -> p.getX() != x || p.getY() != y);
        game.queueKey(key);
    }

    private static void frames(BooleanSupplier until) {
        // Unlike the bounded version below, this one fails the test if the condition is still
        // false after 2000 frames.
        frames(2000, until);
        assertTrue(until.getAsBoolean(), "not reached in 2000 frames");
    }

    /**
     * Runs at most the given number of frames without asserting; with a condition that is always
     * false, it runs exactly that many.
     */
    private static void frames(int most, BooleanSupplier until) {
        for (int i = 0; i < most && !until.getAsBoolean(); i++) {
            game.update();
        }
    }

    /** The ball's positions until the catcher holds it. */
    private static List<String> flight() {
        List<String> at = new ArrayList<>();
        Piece catcher = fielder((byte) 8);
        // Capped at 100 frames; each entry is the ball's x,y after one update, so two flights can
        // be compared as string lists.
        for (int i = 0; i < 100 && GameConstants.ball.getHolder() != catcher; i++) {
            game.update();
            at.add(GameConstants.ball.getX() + "," + GameConstants.ball.getY());
        }
        return at;
    }

    private static void assertBases(Bat first, Bat second, Bat third) {
        Bat[] bases = game.getRunnersByBase();
        assertSame(first, bases[0], "first");
        assertSame(second, bases[1], "second");
        assertSame(third, bases[2], "third");
    }

    private static Piece fielder(byte kind) {
        return game.getFielderById(kind);
    }

    private static byte[] save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        game.saveState(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    private static boolean waiting(Pitcher pitcher) {
        return flag(pitcher, "waitingToPitch");
    }

    private static boolean swinging(Bat batter) {
        return flag(batter, "attackingHigh");
    }

    /**
     * Wraps the reflective exception in an AssertionError, so that the BooleanSupplier lambdas can
     * call it without a checked exception.
     */
    private static boolean flag(Object owner, String name) {
        try {
            return (Boolean) MidpHost.get(owner, name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int get(String name) throws Exception {
        // Fields are read as Number, so byte fields compare with int expectations.
        return ((Number) MidpHost.get(game, name)).intValue();
    }
}
