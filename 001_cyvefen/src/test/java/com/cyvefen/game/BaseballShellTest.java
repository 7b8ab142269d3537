/*
 * Drives the whole program as a phone would, starting GameMidlet under the MIDP host and moving
 * through its screens by commands and key presses. Each test starts with empty record stores, and
 * the midlet is destroyed afterwards if it is still alive. The splash durations are cut to 400 ms
 * for the class and put back at the end. The tests cover start-up in three languages, new games at
 * each level, game over, quitting with a save and resuming, a corrupt save, the help and credits
 * forms, exit, and system pauses. Private fields such as the menu items, the scoreboard and the
 * canvas pause flag are read and set through reflection.
 */
package com.cyvefen.game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvefen.ImageCanvas;
import com.cyvefen.MainMenuCanvas;
import com.cyvefen.MessageCanvas;
import com.cyvefen.QuitConfirmCanvas;
import com.cyvefen.test.MidpHost;

import static com.cyvefen.test.MidpHost.get;
import static com.cyvefen.test.MidpHost.set;

import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The shell jobs, each from the start through GameMidlet, GameCanvas and BaseballGame. */
class BaseballShellTest {
    /**
     * Codes from MainMenuCanvas.mainMenuItems; a saved game puts item 1 in front of the usual
     * three.
     */
    private static final byte[] MENU = {0, 2, 3}, MENU_WITH_RESUME = {1, 0, 2, 3};
    /** The phone's locale as GameText.loadLocale reads it (the test JVM does not rewrite System.getProperty). */
    private static final String LOCALE = "microedition.locale";
    private static int introMs, pregameMs;
    private GameMidlet m;

    @BeforeAll
    static void host() throws Exception {
        MidpHost.setUp("target/001_cyvefen.jad");
        // Shorter splashes keep each start well inside the tests' waits, and restore puts the
        // previous values back.
        introMs = GameConfig.introSplashDuration;
        pregameMs = GameConfig.pregameSplashDuration;
        GameConfig.introSplashDuration = 400;
        GameConfig.pregameSplashDuration = 400;
    }

    @AfterAll
    static void restore() {
        GameConfig.introSplashDuration = introMs;
        GameConfig.pregameSplashDuration = pregameMs;
    }

    @BeforeEach
    void noSave() {
        MidpHost.clearStores();
    }

    @AfterEach
    void end() throws Exception {
        // Skipped when the test has already exited the midlet and it has no context left.
        if (m != null && MIDletBridge.getMIDletContext(m) != null) {
            MIDletBridge.getMIDletAccess(m).destroyApp(true);
        }
    }

    @Test
    void startShowsGaugeSplashAndMenuInEachLanguageWithResumeOnlyWhenSaved() throws Exception {
        String[][] texts = {{"en-US", "Loading...", "SELECT", "EXIT"}, {"fr-FR", "CHARGEMENT...", "SELECT", "QUIT."},
            {"zh-CN", "载入中...", "选择", "离开游戏"}};
        // Kept so that the finally block can restore or clear the property.
        String before = System.getProperty(LOCALE);
        try {
            for (String[] t : texts) {
                MidpHost.clearStores();
                // Only the French run writes a save record, so the same loop checks the menu both
                // with and without the resume item.
                boolean saved = t[0].startsWith("fr");
                if (saved) {
                    MidpHost.writeRecord("GameFilename", new byte[] {0});
                }
                System.setProperty(LOCALE, t[0]);
                // construct builds the midlet without starting it, so the loading form shows its
                // gauge at zero before startApp.
                m = MidpHost.construct(GameMidlet::new);
                Form loading = (Form) MidpHost.current(m);
                Gauge gauge = (Gauge) loading.get(1);
                assertEquals(t[1], gauge.getLabel());
                assertEquals(0, gauge.getValue());
                MIDletBridge.getMIDletAccess(m).startApp();
                assertTrue(MidpHost.waitFor(5000, () -> MidpHost.current(m) instanceof ImageCanvas), t[0]);
                // By the time the splash shows, loading has filled the gauge.
                assertEquals(gauge.getMaxValue(), gauge.getValue());
                menu();
                assertEquals(Arrays.asList(t[2], t[3]), MidpHost.commands(m), t[0]);
                assertArrayEquals(saved ? MENU_WITH_RESUME : MENU, menuItems(), t[0]);
                // Each language gets its own midlet, so the current one is destroyed before the
                // next is built.
                end();
            }
        } finally {
            if (before == null) {
                System.clearProperty(LOCALE);
            } else {
                System.setProperty(LOCALE, before);
            }
            // GameText keeps the texts it loaded, so it is reloaded under the restored locale.
            GameText.loadLocale();
        }
    }

    @Test
    void newGameAtEachLevelReachesTheField() throws Exception {
        // Keys for levels 1 to 3: UP for Easy, none for Normal and DOWN for Hard, as newGame takes
        // them.
        int[] keys = {MidpHost.UP, 0, MidpHost.DOWN};
        for (int level = 1; level <= 3; level++) {
            m = MidpHost.start(GameMidlet::new);
            BaseballGame game = newGame(keys[level - 1]);
            assertEquals(level, game.getDifficulty());
            assertEquals(1, (byte) get(game, "inning"));
            assertTrue(game.isTopHalf());
            end();
        }
    }

    @Test
    void gameOverAfterTheNinthShowsTheResultDeletesTheSaveAndQuitsToTheMenu() throws Exception {
        m = MidpHost.start(GameMidlet::new);
        BaseballGame game = newGame(0);
        MidpHost.writeRecord("GameFilename", new byte[] {0});
        // Pausing first keeps the game thread from acting while the test sets the top of the ninth
        // with the visitors up 1-0.
        pause();
        set(game, "inning", (byte) 9);
        set(game, "visitorScore", (byte) 1);
        // Three outs end the top of the ninth, but the home side trails and still bats, so the
        // game goes on.
        for (int i = 0; i < 3; i++) {
            game.addOut();
        }
        assertFalse(game.gameOver);
        set(game, "outs", (byte) 2);
        MidpHost.command(m, "RESUME");
        assertTrue(MidpHost.waitFor(15000, () -> !game.isTopHalf() && game.canSwing()));
        pause();
        set(game, "strikes", (byte) 2);
        ((Pitcher) piece(game, 0)).startPitch(17);
        MidpHost.command(m, "RESUME");
        // gameOver() deletes the save after it has set the commands
        assertTrue(MidpHost.waitFor(10000, () -> MidpHost.commands(m).equals(Arrays.asList("", "QUIT"))
            && RecordStore.listRecordStores() == null));
        assertTrue(game.gameOver);
        assertEquals(9, (byte) get(game, "inning"));
        assertFalse(m.hasSavedGameData());
        // The result label drawn after the game ends measures 53 pixels across the centre row.
        assertEquals(53, labelWidth());
        MidpHost.command(m, "QUIT");
        assertTrue(MidpHost.current(m) instanceof MainMenuCanvas);
        assertArrayEquals(MENU, menuItems());
        // Quitting from the game-over screen stops the canvas loop and leaves a menu with no
        // resume item.
        assertFalse(canvas().running);
    }

    @Test
    void quitNoYesThenResumeGameRestoresThePlayAndPauseResumeStopsAndGoesOn() throws Exception {
        m = MidpHost.start(GameMidlet::new);
        BaseballGame game = newGame(0);
        assertTrue(MidpHost.waitFor(10000, game::canSwing));
        // QUIT pauses play and asks first; NO returns to the same canvas, still paused.
        MidpHost.command(m, "QUIT");
        assertTrue(MidpHost.current(m) instanceof QuitConfirmCanvas);
        MidpHost.command(m, "NO");
        assertSame(canvas(), MidpHost.current(m));
        assertEquals(Arrays.asList("RESUME", "QUIT"), MidpHost.commands(m));
        String[] names = {"inning", "homeScore", "visitorScore", "strikes", "balls", "outs"};
        // Distinctive values are set on the paused game, so that saving and resuming must bring
        // back exactly these fields.
        Object[] state = {(byte) 4, (byte) 2, (byte) 3, (byte) 1, (byte) 2, (byte) 1};
        for (int i = 0; i < names.length; i++) {
            set(game, names[i], state[i]);
        }
        String runners = runners(game);
        MidpHost.command(m, "QUIT");
        // YES saves and leaves for the menu, which now offers resume.
        MidpHost.command(m, "YES");
        assertTrue(MidpHost.current(m) instanceof MainMenuCanvas);
        assertArrayEquals(MENU_WITH_RESUME, menuItems());
        assertFalse(canvas().running);

        // Restarting at level 3 changes the live game, so the checks below can pass only if
        // resuming loads the save.
        game.startGame((byte) 3);
        // Resume is the first menu item, so SELECT resumes, and the game comes back paused.
        MidpHost.command(m, "SELECT");
        assertTrue(MidpHost.waitFor(5000, () -> MidpHost.current(m) instanceof GameCanvas
            && MidpHost.commands(m).equals(Arrays.asList("RESUME", "QUIT"))));
        for (int i = 0; i < names.length; i++) {
            assertEquals(state[i], get(game, names[i]), names[i]);
        }
        assertEquals(runners, runners(game));
        assertEquals(2, game.getDifficulty());
        MidpHost.command(m, "RESUME");
        assertEquals(Arrays.asList("PAUSE", "QUIT"), MidpHost.commands(m));

        assertTrue(MidpHost.waitFor(5000, game::canSwing));
        // Key 6 opens the pitch menu and key 2 throws; ball state 4 is the pitch in flight.
        MidpHost.press(m, '6');
        MidpHost.press(m, '2');
        assertTrue(MidpHost.waitFor(3000, () -> GameConstants.ball.getState() == 4));
        pause();
        assertEquals(Arrays.asList("RESUME", "QUIT"), MidpHost.commands(m));
        // While paused the ball's y must stay the same over 300 ms, and after RESUME it must move
        // again.
        short y = GameConstants.ball.getY();
        Thread.sleep(300);
        assertEquals(y, GameConstants.ball.getY());
        MidpHost.command(m, "RESUME");
        assertEquals(Arrays.asList("PAUSE", "QUIT"), MidpHost.commands(m));
        assertTrue(MidpHost.waitFor(3000, () -> GameConstants.ball.getY() != y));
    }

    @Test
    void corruptSaveShowsTheMessageAndNextGivesAMenuWithoutResume() throws Exception {
        // The menu offers resume for this record too; only the load attempt finds it unusable.
        MidpHost.writeRecord("GameFilename", new byte[] {1, 2, 3});
        m = MidpHost.start(GameMidlet::new);
        menu();
        assertArrayEquals(MENU_WITH_RESUME, menuItems());
        MidpHost.command(m, "SELECT");
        assertTrue(MidpHost.waitFor(5000, () -> MidpHost.current(m) instanceof MessageCanvas
            && MidpHost.commands(m).contains("NEXT")));
        assertArrayEquals(new String[] {"Saved game could not", "be resumed.  Please", "start a new Game."},
            (String[]) get(MidpHost.current(m), "lines"));
        // The failed resume also deletes the bad save.
        assertFalse(m.hasSavedGameData());
        MidpHost.command(m, "NEXT");
        assertTrue(MidpHost.current(m) instanceof MainMenuCanvas);
        assertArrayEquals(MENU, menuItems());
    }

    @Test
    void helpAndCreditsGoBackAndExitEndsFromTheMenuAndTheLoadingForm() throws Exception {
        m = MidpHost.start(GameMidlet::new);
        menu();
        Displayable menu = MidpHost.current(m);
        String[][] forms = {{"Instructions", GameText.controlsText}, {"Credits", GameText.creditsBodyText}};
        for (String[] f : forms) {
            // After BACK the menu keeps its selection, so a single DOWN from Instructions reaches
            // Credits.
            MidpHost.press(m, MidpHost.DOWN);
            MidpHost.command(m, "SELECT");
            Form form = (Form) MidpHost.current(m);
            assertEquals(f[0], form.getTitle());
            assertEquals(f[1], ((StringItem) form.get(0)).getText());
            MidpHost.command(m, "BACK");
            assertSame(menu, MidpHost.current(m));
        }
        MidpHost.exit(m);

        // EXIT also works from the loading form before startApp.
        m = MidpHost.construct(GameMidlet::new);
        assertTrue(MidpHost.current(m) instanceof Form);
        MidpHost.exit(m);

        m = MidpHost.construct(GameMidlet::new);
        DisplayAccess phone = MidpHost.display(m);
        // A null result means the loader did not go on after EXIT; the midlet's timer is gone and
        // the display still shows the form.
        assertNull(MidpHost.exitWhileLoading(m, "gameThread"), "the loader went on after EXIT");
        assertNull(get(m, "timer"));
        assertTrue(phone.getCurrent() instanceof Form);
    }

    @Test
    void systemPauseDuringPlayPausesAndResumesButKeepsAUserPause() throws Exception {
        m = MidpHost.start(GameMidlet::new);
        newGame(0);
        // A system pauseApp pauses the canvas just as the PAUSE command does, and startApp undoes
        // it.
        MIDletBridge.getMIDletAccess(m).pauseApp();
        assertTrue((boolean) get(canvas(), "paused"));
        assertEquals(Arrays.asList("RESUME", "QUIT"), MidpHost.commands(m));
        MIDletBridge.getMIDletAccess(m).startApp();
        MidpHost.sync(m);
        assertFalse((boolean) get(canvas(), "paused"));
        assertEquals(Arrays.asList("PAUSE", "QUIT"), MidpHost.commands(m));
        assertTrue(canvas().running);

        // A pause the user chose stays through a system pause and resume.
        MidpHost.command(m, "PAUSE");
        MIDletBridge.getMIDletAccess(m).pauseApp();
        MIDletBridge.getMIDletAccess(m).startApp();
        assertTrue((boolean) get(canvas(), "paused"));
    }



    private void menu() throws Exception {
        assertTrue(MidpHost.waitFor(5000, () -> MidpHost.current(m) instanceof MainMenuCanvas));
    }

    private byte[] menuItems() throws Exception {
        return (byte[]) get(MidpHost.current(m), "mainMenuItems");
    }

    /** From the menu with no save: New Game, then the level (UP Easy, none Normal, DOWN Hard). */
    private BaseballGame newGame(int levelKey) throws Exception {
        menu();
        MidpHost.command(m, "SELECT");
        // No key means Normal, the level already selected.
        if (levelKey != 0) {
            MidpHost.press(m, levelKey);
        }
        MidpHost.command(m, "SELECT");
        // PAUSE and QUIT as the commands mean the game is running, not paused.
        assertTrue(MidpHost.waitFor(5000, () -> MidpHost.current(m) instanceof GameCanvas
            && MidpHost.commands(m).equals(Arrays.asList("PAUSE", "QUIT"))));
        return (BaseballGame) get(canvas(), "field");
    }

    private void pause() throws Exception {
        MidpHost.command(m, "PAUSE");
        // Gives the game thread time to act on the pause before the test edits the game's fields.
        Thread.sleep(150);
    }

    private GameCanvas canvas() throws Exception {
        return (GameCanvas) get(m, "gameCanvas");
    }

    private static Piece piece(BaseballGame game, int i) throws Exception {
        return ((Piece[]) get(game, "fielders"))[i];
    }

    /**
     * One entry per runner with state, sides and position, so the strings compare the whole lineup
     * before the save and after the resume.
     */
    private static String runners(BaseballGame game) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Bat b : (Bat[]) get(game, "runners")) {
            s.append(b.getState()).append(b.getHomeSide()).append(b.getSide()).append(',').append(b.getX()).append(',').append(b.getY()).append(';');
        }
        return s.toString();
    }

    /** The width of the result label drawn across the field's centre (labels.png is one flat yellow). */
    private int labelWidth() throws Exception {
        Image image = Image.createImage(canvas().getWidth(), canvas().getHeight());
        MidpHost.display(m).paint(image.getGraphics());
        int w = image.getWidth(), row[] = new int[w], n = 0;
        // Row 57 crosses the label, and the alpha byte is masked off before comparing with pure
        // yellow.
        image.getRGB(row, 0, w, 0, 57, w, 1);
        // Counts only the unbroken yellow run through the centre, rightward from w/2 and leftward
        // from w/2-1, so the two loops never count the same pixel.
        for (int x = w / 2; x < w && (row[x] & 0xFFFFFF) == 0xFFFF00; x++) {
            n++;
        }
        for (int x = w / 2 - 1; x >= 0 && (row[x] & 0xFFFFFF) == 0xFFFF00; x--) {
            n++;
        }
        return n;
    }



}
