package com.cyvefen.game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvefen.MainMenuCanvas;
import com.cyvefen.test.MidpHost;

import static com.cyvefen.test.MidpHost.get;

import java.util.Random;
import java.util.function.Supplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The playing jobs, from the real GameMidlet's menu (New Game, Normal). Once the game shows, its
 * thread is stopped and the test runs the same update and render ticks itself, with the AI's dice
 * held to a chosen roll, so every play comes out the same.
 */
class BaseballPlayTest {
    private static final short PITCH_WAIT = GameConfig.pitchWaitDuration;
    private static GameMidlet m;
    private static Image screen;
    private BaseballGame game;
    private Ball ball;
    private Piece[] fielders;

    @BeforeAll
    static void boot() throws Exception {
        MidpHost.setUp("target/001_cyvefen.jad");
        MidpHost.clearStores();
        m = MidpHost.start(GameMidlet::new);
        assertTrue(MidpHost.waitFor(10000, () -> MidpHost.current(m) instanceof MainMenuCanvas));
        screen = Image.createImage(176, 176);
    }

    @AfterAll
    static void shutDown() throws Exception {
        m.destroyApp(true);
    }

    @BeforeEach
    void newGame() throws Exception {
        assertTrue(MidpHost.waitFor(2000, () -> MidpHost.current(m) instanceof MainMenuCanvas));
        MidpHost.command(m, "SELECT");
        MidpHost.command(m, "SELECT");
        assertTrue(MidpHost.waitFor(5000, () -> MidpHost.current(m) instanceof GameCanvas));
        GameCanvas canvas = (GameCanvas) MidpHost.current(m);
        canvas.stop();
        ((Thread) get(canvas, "gameThread")).join(2000);
        game = GameConstants.game;
        ball = GameConstants.ball;
        fielders = (Piece[]) get(game, "fielders");
        rolls(99);
        tick(game::canSwing);
    }

    @AfterEach
    void backToMenu() {
        GameConstants.random = new Random();
        GameConfig.pitchWaitDuration = PITCH_WAIT;
        m.showSelector();
    }


    void set(String name, int value) throws Exception {
        MidpHost.set(game, name, (byte) value);
    }

    /** Every dice roll of the AI comes out as this value. */
    static void rolls(int value) {
        GameConstants.random = new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    /** Runs the game's ticks (about 1 ms apart, for the AI's timed waits) until the condition holds. */
    void tick(Supplier<Boolean> until) throws InterruptedException {
        for (int i = 0; i < 2000 && !until.get(); i++) {
            game.update();
            game.render(screen.getGraphics());
            Thread.sleep(1);
        }
        assertTrue(until.get(), "not reached; phase " + game.getPhase());
    }

    void ticks(int n) throws InterruptedException {
        int[] left = {n};
        tick(() -> left[0]-- <= 0);
    }

    void press(int key) throws InterruptedException {
        MidpHost.press(m, key);
    }

    /** Holds a key down for some ticks. */
    void hold(int key, int n) throws InterruptedException {
        MidpHost.display(m).keyPressed(key);
        MidpHost.sync(m);
        ticks(n);
        MidpHost.display(m).keyReleased(key);
        MidpHost.sync(m);
    }

    static int arrow(int gameAction) {
        return ((Canvas) MidpHost.current(m)).getKeyCode(gameAction);
    }

    /** Pitches with the pitch-menu key and waits until the batter has hit the ball. */
    void pitchAndHit(int key) throws InterruptedException {
        press('6');
        press(key);
        tick(() -> ball.getState() == 2);
    }

    void throwTo(int key, Piece receiver) throws InterruptedException {
        press(key);
        tick(() -> ball.getHolder() == receiver);
    }

    @Test
    void fieldingPitchMenuThrowsEachKeysPitchAndTheCountMoves() throws Exception {
        // rolls 99: the AI batter lets every pitch go by; the catcher throws back to the pitcher (8)
        for (int cancel : new int[] {'0', '*', '#'}) {
            press('6');
            assertEquals(3, game.getPhase());
            press(cancel);
            assertEquals(2, game.getPhase());
        }
        int[] kinds = new int[9];
        for (int k = 1; k <= 9; k++) {
            press('6');
            press('0' + k);
            tick(() -> ball.getState() == 4);
            kinds[k - 1] = ball.getPathId();
            tick(() -> ball.getHolder() == fielders[1]);
            tick(() -> fielders[0].isAtHome());
            throwTo('8', fielders[0]);
            tick(game::canSwing);
        }
        assertArrayEquals(new int[] {9, 17, 33, 10, 18, 34, 12, 20, 36}, kinds);
        // three strikes made an out; the ninth pitch was ball four and the batter walked to first
        assertEquals(1, game.getOuts());
        assertEquals(6, game.getRunnersByBase()[0].getState());
    }

    @Test
    void fieldingFoulThrowsAForceOutATagOutAndAHomeRun() throws Exception {
        // rolls 65: the AI batter fouls the pitch off; the catcher throws to the first baseman on first
        rolls(65);
        pitchAndHit('3');
        tick(() -> game.getPhase() == 4);
        tick(() -> game.getPhase() == 2);
        assertEquals(1, game.getStrikes());
        assertSame(fielders[1], ball.getHolder());
        throwTo('9', fielders[2]);
        assertEquals(98, fielders[2].getX());
        assertEquals(56, fielders[2].getY());
        throwTo('8', fielders[0]);
        tick(game::canSwing);

        // rolls 70: a ground ball to the first baseman (9), who steps on first before the runner
        rolls(70);
        Bat runner = game.getActiveRunner();
        pitchAndHit('5');
        press('9');
        tick(() -> ball.getHolder() == fielders[2]);
        hold(arrow(Canvas.DOWN), 3);
        assertTrue(fielders[2].hitsZone((byte) 0));
        tick(() -> game.getOuts() == 1);
        assertEquals(3, runner.getState());
        throwTo('8', fielders[0]);
        tick(game::canSwing);

        // the same ball; now the first baseman runs into the runner between the bases
        runner = game.getActiveRunner();
        pitchAndHit('5');
        press('9');
        tick(() -> ball.getHolder() == fielders[2]);
        hold(arrow(Canvas.DOWN), 5);
        hold(arrow(Canvas.LEFT), 4);
        assertEquals(2, game.getOuts());
        assertEquals(3, runner.getState());
        assertTrue(fielders[2].getX() < 90);
        throwTo('8', fielders[0]);
        tick(game::canSwing);

        // rolls 0: a home run; the batter rounds the bases and scores
        rolls(0);
        pitchAndHit('2');
        tick(() -> game.getPhase() == 5);
        tick(() -> game.getPhase() == 2);
        assertEquals((byte) 1, get(game, "visitorScore"));
    }

    @Test
    void battingKeysRunReturnBuntAndSwingForAHomeRunThenAStrikeOutChangesSides() throws Exception {
        // three outs change sides; ball four (rolls 99: the AI pitcher misses) walks the batter
        game.addOut();
        game.addOut();
        game.addOut();
        tick(() -> !game.isTopHalf() && game.getPhase() == 2 && game.canSwing());
        GameConfig.pitchWaitDuration = 0;
        set("balls", 3);
        tick(() -> game.getRunnersByBase()[0] != null && game.getRunnersByBase()[0].getState() == 6);
        Bat lead = game.getRunnersByBase()[0];
        // 3 sends the lead runner on to second, 6 brings him back to first
        hold('3', 6);
        assertEquals(5, lead.getState());
        assertEquals(1, lead.getSide());
        press('6');
        tick(() -> lead.getState() == 6);
        assertEquals(0, lead.getHomeSide());

        // rolls 0: the AI pitcher throws strikes; 2 bunts (the runner is forced on), 1 swings for a home run
        tick(game::canSwing);
        rolls(0);
        tick(() -> ball.getState() == 4 && ball.getY() >= 70);
        press('2');
        tick(game::canSwing);
        assertEquals(2, game.getPhase());
        assertEquals((byte) 0, get(game, "homeScore"));
        assertSame(lead, game.getRunnersByBase()[1]);

        tick(() -> ball.getState() == 4 && ball.getY() >= 70);
        press('1');
        tick(() -> game.getPhase() == 5);
        tick(() -> game.getPhase() == 2);
        assertEquals((byte) 2, get(game, "homeScore"));

        // a called third strike is the third out: the sides change for the second inning
        tick(game::canSwing);
        set("strikes", 2);
        set("outs", 2);
        tick(() -> game.isTopHalf() && game.getPhase() == 2);
        assertEquals((byte) 2, get(game, "inning"));
    }
}
