/*
 * Runs the whole MIDlet under MidpHost as a user would: it sends commands by label, presses keys,
 * and reads screens by painting them and collecting each drawString. Each test starts with empty
 * record stores and destroys its MIDlet afterwards. Game state is read from saveGameData bytes,
 * with the clock and scores taken at fixed offsets. toMenu, toGame, kickOffReady and playing wait
 * through the start-up stages in order and return the global GameModel. The tests cover start-up,
 * choosing a difficulty, play and game over, pause and quit with saving, a corrupt save, help,
 * credits and exit.
 */
package com.cyvefen.game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvefen.MainMenuScreen;
import com.cyvefen.MessageScreen;
import com.cyvefen.QuitConfirmationScreen;
import com.cyvefen.SplashCanvas;
import com.cyvefen.test.MidpHost;

import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Supplier;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** Each job of issue 5 run from the start through GameMidlet, GameScreen and GameModel. */
class SoccerJobsTest {
    /**
     * The menu as drawn when no saved game exists; a save adds "Resume Game" at the top.
     */
    private static final List<String> NO_SAVE_MENU = Arrays.asList("New Game", "Help", "Credits");
    private GameMidlet m;

    @BeforeAll
    static void host() throws Exception {
        MidpHost.setUp("target/002_cyvefen.jad");
    }

    @BeforeEach
    void noSave() {
        // An empty store means each test starts without a saved game.
        MidpHost.clearStores();
    }

    @AfterEach
    void stop() throws Exception {
        if (m != null) {
            m.destroyApp(true);
        }
    }

    @Test
    void startShowsLoadingIntroSplashAndMenuWithResumeOnlyWhenSaved() throws Exception {
        // Constructed but not started, so the loading Form is showing; its second item is the
        // Gauge.
        m = MidpHost.construct(GameMidlet::new);
        Form load = (Form) MidpHost.current(m);
        Gauge gauge = (Gauge) load.get(1);
        assertEquals("Loading...", gauge.getLabel());
        assertTrue(MidpHost.commands(m).contains("EXIT"));
        // Starting the app runs the loading, which has filled the gauge by the time the splash
        // appears.
        MIDletBridge.getMIDletAccess(m).startApp();
        assertTrue(MidpHost.waitFor(3000, () -> MidpHost.current(m) instanceof SplashCanvas));
        assertEquals(gauge.getMaxValue(), gauge.getValue());
        toMenu();
        assertEquals(Arrays.asList("SELECT", "EXIT"), MidpHost.commands(m));
        assertEquals(NO_SAVE_MENU, menu());
    }

    @Test
    void newGameAtEasyNormalAndHardReachesModelAndSprites() throws Exception {
        m = MidpHost.start(GameMidlet::new);
        toMenu();
        // Normal is highlighted at first, so UP picks Easy, no key keeps Normal, and DOWN picks
        // Hard. This matches level 0, 1, 2.
        int[] key = {MidpHost.UP, 0, MidpHost.DOWN};
        for (int level = 0; level < 3; level++) {
            if (level > 0) {
                // Quitting with YES saves the game, so the menu gains "Resume Game" on top and
                // DOWN is needed to reach "New Game".
                MidpHost.command(m, "QUIT");
                MidpHost.command(m, "YES");
                toMenu();
                MidpHost.press(m, MidpHost.DOWN);
            }
            MidpHost.command(m, "SELECT");
            assertEquals(Arrays.asList("Easy", "Normal", "Hard"), menu());
            if (key[level] != 0) {
                MidpHost.press(m, key[level]);
            }
            MidpHost.command(m, "SELECT");
            GameModel gm = toGame();
            // The first byte of the save data is the difficulty, equal to the chosen level.
            assertEquals(level, state(gm)[0]);
            // The chosen difficulty must also reach PlayerSprite's statics, with speed with the
            // ball being max velocity minus the level's penalty.
            assertEquals(GlobalsMutable.AI_PLAYER_ARR_BALL_TRACKING_RATE[level], PlayerSprite.gAITrackingRate);
            assertEquals(GlobalsMutable.AI_GOALIE_ARR_SPEED[level], PlayerSprite.gAIGoalieSpeed);
            assertEquals(GlobalsMutable.PLAYER_MAX_VELOCITY - GlobalsMutable.PLAYER_ARR_POSESSION_PENALTY[level],
                    PlayerSprite.gPlayerMaxSpeedWithBall);
        }
    }

    @Test
    void matchKeysMoveThePlayersAPassHandsOverControlAndGameOverQuitsToMenu() throws Exception {
        m = MidpHost.start(GameMidlet::new);
        // Any record under this name makes the menu offer "Resume Game". DOWN then selects "New
        // Game", so the record is never loaded.
        MidpHost.writeRecord("GameFilename", new byte[] {1});
        toMenu();
        assertEquals(Arrays.asList("Resume Game", "New Game", "Help", "Credits"), menu());
        MidpHost.press(m, MidpHost.DOWN);
        MidpHost.command(m, "SELECT");
        MidpHost.command(m, "SELECT");
        GameModel gm = kickOffReady();
        BallSprite ball = (BallSprite) gm.m_arrAllSprites[0];
        PlayerSprite mate = gm.m_arrHomePlayers[1];
        // below the ball, where a fast pass down (two steps) meets it even if the mate steps 3 away
        mate.setLocation(ball.m_x - 3, ball.m_y + 2 * GlobalsMutable.BALL_ARR_SPEED_STRAIGHT[2] + 4);
        // Key 8 passes, and the pass must land with the mate, who then becomes the controlled
        // player.
        MidpHost.press(m, '8');
        assertTrue(MidpHost.waitFor(2000, () -> gm.m_pControlledPlayer == mate && mate.m_bHasBall));

        Supplier<Boolean> down = movedBy(gm, 0, 6);
        // The controlled player must move 6 down and the home goalie reach y 66; moving up takes
        // it to y 43.
        hold(MidpHost.DOWN, () -> down.get() && gm.m_pHomeGoalie.m_y == 66);
        Supplier<Boolean> up = movedBy(gm, 0, -6);
        hold(MidpHost.UP, () -> up.get() && gm.m_pHomeGoalie.m_y == 43);
        hold(MidpHost.LEFT, movedBy(gm, -6, 0));
        hold(MidpHost.RIGHT, movedBy(gm, 6, 0));
        // The clock has dropped below 2700, so the match ran while the keys were held.
        assertTrue(clock(state(gm)) < 2700);

        MidpHost.command(m, "PAUSE");
        Thread.sleep(200);
        // While the game is paused, two period changes take the model to overtime, and a home goal
        // there ends the game once play resumes.
        gm.startPeriodChangeMode();
        gm.startPeriodChangeMode();
        gm.startGoalMode((byte) 0);
        MidpHost.command(m, "RESUME");
        // gameIsOver() deletes the save after it has set the commands
        assertTrue(MidpHost.waitFor(2000, () -> gm.m_bGameOver && !MidpHost.commands(m).contains("PAUSE")
            && RecordStore.listRecordStores() == null));
        // With the save deleted the MIDlet reports no saved game, and the menu drops "Resume
        // Game".
        assertFalse(m.hasSavedGameData());
        MidpHost.command(m, "QUIT");
        assertTrue(MidpHost.current(m) instanceof MainMenuScreen);
        assertEquals(NO_SAVE_MENU, menu());
    }

    @Test
    void pauseQuitNoQuitYesResumeAndCorruptSave() throws Exception {
        m = MidpHost.start(GameMidlet::new);
        toMenu();
        MidpHost.command(m, "SELECT");
        MidpHost.command(m, "SELECT");
        GameModel gm = playing();

        MidpHost.command(m, "PAUSE");
        assertPaused(gm);
        MidpHost.command(m, "RESUME");
        assertRunning(gm);

        // NO on the quit confirmation returns to the game and leaves it paused.
        MidpHost.command(m, "QUIT");
        assertTrue(MidpHost.current(m) instanceof QuitConfirmationScreen);
        MidpHost.command(m, "NO");
        assertTrue(MidpHost.current(m) instanceof GameScreen);
        assertPaused(gm);
        // The visitors score here so that the score restored later can be checked as 1.
        gm.startGoalMode((byte) 1);
        RecordStoreManager stores = MIDletBridge.getRecordStoreManager();
        Common phone = (Common) MIDletBridge.getMicroEmulator();
        phone.setRecordStoreManager(new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                return 0; // the phone's storage is full
            }
        });
        try {
            MidpHost.command(m, "QUIT");
            MidpHost.command(m, "YES");
        } finally {
            phone.setRecordStoreManager(stores);
        }
        assertTrue(MidpHost.current(m) instanceof GameScreen);
        assertPaused(gm);
        MidpHost.command(m, "QUIT");
        MidpHost.command(m, "YES");
        assertTrue(MidpHost.current(m) instanceof MainMenuScreen);
        assertEquals("Resume Game", menu().get(0));
        byte[] saved = MidpHost.readRecord("GameFilename");

        MidpHost.command(m, "SELECT");
        toGame();
        assertTrue(MidpHost.commands(m).contains("RESUME"));
        byte[] restored = state(gm);
        // The record holds one leading byte and then the game's save data. The data from index 1
        // on must equal the restored state.
        assertArrayEquals(Arrays.copyOfRange(saved, 1, saved.length), restored);
        assertEquals(1, score(restored, 1));
        assertTrue(clock(restored) < 2700);
        MidpHost.command(m, "RESUME");
        // A resumed game reaches mode 1 with home player 0 holding the ball.
        assertTrue(MidpHost.waitFor(3000, () -> gm.m_mode == 1 && ((BallSprite) gm.m_arrAllSprites[0]).m_pPosesser == gm.m_arrHomePlayers[0]));

        MidpHost.command(m, "QUIT");
        MidpHost.command(m, "YES");
        // A record cut to 5 bytes cannot be loaded. Resume then shows a MessageScreen with NEXT
        // and deletes the save, so the menu goes back to having no "Resume Game".
        MidpHost.writeRecord("GameFilename", Arrays.copyOf(MidpHost.readRecord("GameFilename"), 5));
        MidpHost.command(m, "SELECT");
        assertTrue(MidpHost.waitFor(4000, () -> MidpHost.current(m) instanceof MessageScreen && MidpHost.commands(m).contains("NEXT")));
        assertTrue(texts().contains("Saved game could not"));
        assertFalse(m.hasSavedGameData());
        MidpHost.command(m, "NEXT");
        assertTrue(MidpHost.current(m) instanceof MainMenuScreen);
        assertEquals(NO_SAVE_MENU, menu());
    }

    @Test
    void helpCreditsBackExitFromLoadingAndMenuAndSystemPause() throws Exception {
        // EXIT must also work from the loading screen, before the app is started.
        m = MidpHost.construct(GameMidlet::new);
        MidpHost.exit(m);

        m = MidpHost.start(GameMidlet::new);
        toMenu();
        String[] forms = {"Instructions", "Credits"};
        // With no save, each DOWN moves one entry further, to Help and then to Credits, which open
        // the "Instructions" and "Credits" forms.
        for (String title : forms) {
            MidpHost.press(m, MidpHost.DOWN);
            MidpHost.command(m, "SELECT");
            assertEquals(title, ((Form) MidpHost.current(m)).getTitle());
            MidpHost.command(m, "BACK");
            assertTrue(MidpHost.current(m) instanceof MainMenuScreen);
        }
        // Two UPs go from Credits back to New Game.
        MidpHost.press(m, MidpHost.UP);
        MidpHost.press(m, MidpHost.UP);
        MidpHost.command(m, "SELECT");
        MidpHost.command(m, "SELECT");
        GameModel gm = playing();
        // A system pause pauses the match as the PAUSE command does, and startApp followed by a
        // sync sets the clock running again.
        MIDletBridge.getMIDletAccess(m).pauseApp();
        assertPaused(gm);
        MIDletBridge.getMIDletAccess(m).startApp();
        MidpHost.sync(m);
        assertRunning(gm);

        MidpHost.command(m, "QUIT");
        MidpHost.command(m, "YES");
        // Quitting a game returns to the menu without destroying the MIDlet; only EXIT ends it.
        assertFalse(MidpHost.destroyed(m));
        MidpHost.exit(m);
    }


    private void toMenu() throws InterruptedException {
        assertTrue(MidpHost.waitFor(5000, () -> MidpHost.current(m) instanceof MainMenuScreen));
        // MidpHost.sync is called before the caller goes on to send keys or commands.
        MidpHost.sync(m);
    }

    private GameModel toGame() throws InterruptedException {
        // start() runs on the timer thread after the screen is shown, and adds QUIT last
        assertTrue(MidpHost.waitFor(4000, () -> MidpHost.current(m) instanceof GameScreen && MidpHost.commands(m).contains("QUIT")));
        MidpHost.sync(m);
        return GlobalsFinal.gGameModel;
    }

    /** Waits for the players to run in and the home kick-off. */
    private GameModel kickOffReady() throws InterruptedException {
        GameModel gm = toGame();
        // Mode 1 is the face-off, reached once the players have run in.
        assertTrue(MidpHost.waitFor(5000, () -> gm.m_mode == 1));
        return gm;
    }

    /** Kicks off and waits for the clock to run. */
    private GameModel playing() throws Exception {
        GameModel gm = kickOffReady();
        // Key 8 takes the kick-off, after which the clock must fall below 2700.
        MidpHost.press(m, '8');
        assertTrue(MidpHost.waitFor(3000, () -> clock(state(gm)) < 2700));
        return gm;
    }

    private void assertPaused(GameModel gm) throws Exception {
        assertTrue(MidpHost.commands(m).contains("RESUME"));
        assertFalse(MidpHost.commands(m).contains("PAUSE"));
        assertTrue(texts().contains("Paused"));
        Thread.sleep(150); // a tick that began before PAUSE may still be finishing
        // Two snapshots taken 300 ms apart must match, which shows that nothing moves and the
        // clock does not run while paused.
        byte[] before = state(gm);
        Thread.sleep(300);
        assertArrayEquals(before, state(gm));
    }

    private void assertRunning(GameModel gm) throws Exception {
        assertTrue(MidpHost.commands(m).contains("PAUSE"));
        int before = clock(state(gm));
        // Running means the clock falls within 2 seconds of the check.
        assertTrue(MidpHost.waitFor(2000, () -> clock(state(gm)) < before));
    }

    /** Holds a key down (pressing it again each poll) until the condition holds. */
    private void hold(int key, Supplier<Boolean> condition) throws InterruptedException {
        boolean done = false;
        // At most 100 presses 40 ms apart, about 4 seconds. The key is released either way before
        // the assert.
        for (int presses = 0; !done && presses < 100; presses++) {
            MidpHost.display(m).keyPressed(key);
            Thread.sleep(40);
            done = condition.get();
        }
        MidpHost.display(m).keyReleased(key);
        assertTrue(done, "key " + key);
    }

    /** True once the controlled player has gone dx (or dy) from where it was when first asked. */
    private static Supplier<Boolean> movedBy(GameModel gm, int dx, int dy) {
        // One-element arrays hold mutable state for the lambda. The start point resets whenever
        // control passes to another player, so only the current player's own movement is measured.
        PlayerSprite[] who = {null};
        int[] from = {0};
        return () -> {
            PlayerSprite p = gm.m_pControlledPlayer;
            int at = dx != 0 ? p.m_x : p.m_y;
            if (p != who[0]) {
                who[0] = p;
                from[0] = at;
            }
            // Only one of dx and dy is non-zero, so d is that offset. For example, dy -6 from y 50
            // holds once y is 44 or less.
            int d = dx + dy;
            return d < 0 ? at <= from[0] + d : at >= from[0] + d;
        };
    }

    /** The game's own save data, the view of score, clock and positions used here. */
    private static byte[] state(GameModel gm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        gm.saveGameData(new DataOutputStream(out));
        return out.toByteArray();
    }

    /** The clock (seconds left), read from the save data after the ten status bytes. */
    private static int clock(byte[] state) {
        // A big-endian signed short, the form DataOutputStream writes. For example, bytes 0x0A and
        // 0x8C give 2700.
        return (short) ((state[10] << 8) | (state[11] & 0xff));
    }

    /** A team's score (0 home, 1 visitors), read from the save data after the timer. */
    private static int score(byte[] state, int team) {
        // Team 0's score sits in bytes 21 and 22, and team 1's in bytes 23 and 24.
        return (short) ((state[21 + 2 * team] << 8) | (state[22 + 2 * team] & 0xff));
    }

    /** The strings the current screen draws. */
    private List<String> texts() {
        List<String> drawn = new ArrayList<>();
        // The display paints into a 176 by 176 image. The overridden drawString collects each
        // string in drawing order instead of drawing it.
        J2SEMutableImage img = new J2SEMutableImage(176, 176);
        Graphics2D g = (Graphics2D) img.getImage().getGraphics();
        g.setClip(0, 0, 176, 176);
        MidpHost.display(m).paint(new J2SEDisplayGraphics(g, img) {
            public void drawString(String s, int x, int y, int anchor) {
                drawn.add(s);
            }
        });
        return drawn;
    }

    private List<String> menu() {
        // The LinkedHashSet drops repeated strings and keeps the order in which each was first
        // drawn.
        return new ArrayList<>(new LinkedHashSet<>(texts()));
    }




}
