/*
 * Runs the game's screen flow as a MIDlet and routes all commands through one listener. The
 * constructor splits a combined image into two halves and shows a loading form, and startApp
 * launches a background thread that builds the commands and the game canvas. That thread then
 * shows the intro splash and uses a Timer to send playCommand later. A byte state field decides
 * what startApp and commandAction do: the main menu leads to a pregame splash, then either a saved
 * game loaded from the record store "GameFilename" or a new game at the chosen difficulty.
 * Quitting saves one record and game over deletes the store, while a ready flag with wait/notify
 * lets pauseApp hold the loading thread and destroyApp stop it.
 */
package com.cyvefen.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import com.cyvefen.GameListener;
import com.cyvefen.ImageCanvas;
import com.cyvefen.MainMenuCanvas;
import com.cyvefen.QuitConfirmCanvas;
import com.cyvefen.MessageCanvas;

/**
 * GameMidlet is the base class for the main game. It handles
 * creation and toggling of the main menu, help, credits
 * and game canvas screens.
 */
public class GameMidlet extends MIDlet implements CommandListener,
            GameListener, Runnable
{
    /**
     * Values held in currentState; startApp and commandAction switch on them, and states with no
     * case there leave the current screen as it is.
     */
    private static final byte
        STATE_INTRO = 0,
        STATE_LOADING = 1,
        STATE_SELECTOR = 2,
        STATE_HELP = 3,
        STATE_ABOUT = 4,
        STATE_GAME = 5,
        STATE_GAME_OVER = 9,
        STATE_QUIT = 8,
        STATE_OPTIONS = 10;

    /**
     * The two colours are the pregame splash background, light when GameCanvas.screenWide is set
     * and dark otherwise. Exit gets priority 12 and the other commands 1, and in MIDP a lower
     * number means a more important command.
     */
    private static final int LIGHT_COLOR = 0x335F27, DARK_COLOR = 0x555555,
        MENU_PRIORITY = 12, DEFAULT_PRIORITY = 1;
    
    private static final String INTRO_SPLASH_PATH =
        "/intro_splash.png";
        
    /**
     * Obtained once while the MIDlet is constructed; every screen change in this class goes
     * through it.
     */
    private Display display = Display.getDisplay(this);
    
    /**
     * Built on the loading thread by createGameCanvas and cleared by destroyApp, so resumeGame
     * checks it for null first.
     */
    private GameCanvas gameCanvas;
    
    private Command
        playCommand, backCommand, quitCommand,
        pauseCommand, resumeCommand, exitCommand, closeCommand;
    
    private byte currentState;
    
    /**
     * Created by run after loading and replaced by pauseApp, because a cancelled Timer cannot
     * schedule again. destroyApp cancels it and sets it to null, after which scheduleCommand does
     * nothing.
     */
    private Timer timer;
    /**
     * firstStartDone makes the first startApp only start the loader. gamePaused records a pause
     * the user chose. pendingResume marks a pause made by pauseApp, so the next startApp resumes
     * it. exitRequested lets exitGame run only once.
     */
    private boolean firstStartDone, gamePaused, pendingResume, exitRequested;
    
    /**
     * False means menu item 1 (load the saved game); true means difficulty holds the menu
     * selection, 4 to 6.
     */
    private boolean difficultyChosen;
    private byte difficulty; // used if difficultyChosen is true
    
    /**
     * Top half backs the main menu; bottom half is the pregame splash shown when showScreen gets a
     * null path.
     */
    private Image topHalfImage, bottomHalfImage;
    
    private MainMenuCanvas selectorScreen;
    
    //
    // These members are used while loading to show progress.
    //
    private boolean ready;
    private Form loadingForm;
    /**
     * Non-null only while loading. startApp and pauseApp read it to tell loading from normal
     * running, destroyApp sets it to null to tell the loader to stop, and run clears it once
     * loading is done.
     */
    private Thread gameThread;
    private Gauge loadingGauge;
    /**
     * Set to null in createGameCanvas before it is passed to the canvas.
     */
    private MenuCanvas overlay;
    
    
    public GameMidlet()
    {
        // The locale is loaded before any GameText string is read for a command label.
        GameText.loadLocale();
        exitCommand = new Command(GameText.exitText, Command.EXIT, MENU_PRIORITY);
        closeCommand = new Command("", Command.SCREEN, DEFAULT_PRIORITY);
        
        try
        {
            Image image = Image.createImage("/mainmenu_and_splash.png");
            
            // Integer division, so an odd last row is dropped. Example: a 320-pixel-tall image
            // gives two halves 160 pixels tall.
            int height = image.getHeight() / 2;
            
            topHalfImage = Image.createImage(image.getWidth(), height);
            bottomHalfImage = Image.createImage(image.getWidth(), height);
            
            Graphics g = topHalfImage.getGraphics();
            g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            
            g = bottomHalfImage.getGraphics();
            // Drawing at y = -height moves the lower half up, so source row 160 lands on row 0 of
            // bottomHalfImage.
            g.drawImage(image, 0, -height, Graphics.TOP | Graphics.LEFT);
            System.out.println("");
        }
        catch(Exception e){e.printStackTrace();}
        //
        // Create the loading screen.
        //
        String name;
        // The title comes from the MIDlet-Name application property; when it is absent, an empty
        // title is used.
        name = getAppProperty("MIDlet-Name");
        if (name == null)
        {
            name = "";
        }
        loadingForm = new Form(name);
        // Non-interactive gauge with maximum 10. run adds 1 and then 10, and Gauge.setValue clamps
        // 11 down to 10, so the bar ends full.
        loadingGauge = new Gauge(GameText.loadingText, false, 10, 0);
        loadingForm.append("\n");
        loadingForm.append(loadingGauge);
        loadingForm.addCommand(exitCommand);
        loadingForm.addCommand(closeCommand);
        loadingForm.setCommandListener(this);
        display.setCurrent(loadingForm);
        //
        // Set up the loading thread.
        //
        gameThread = new Thread(this);
        // Starts true so the loader blocks only after pauseApp clears the flag.
        setReady(true);
    }
    
    
    /**
     * Runs on gameThread. Each updateGauge call is a checkpoint where a paused MIDlet blocks and a
     * destroyed one makes loading stop.
     */
    public void run()
    {
        //
        // Initialize commands and canvases.
        //
        createCommands();
        // If destroyApp came during command creation, the loader returns before building the
        // canvas.
        if (updateGauge(1) == false)
        {
            return;
        }
        createGameCanvas();
        //
        // Create timer and show intro splash.
        //
        timer = new Timer();
        if (updateGauge(10) == false)
        {
            // destroyApp() came while loading and may have come before the timer above was
            // made, so it is cancelled here too (read once, as destroyApp() clears the field).
            Timer made = timer;
            if (made != null)
            {
                made.cancel();
            }
            return;
        }
        
        // After introSplashDuration, playCommand reaches commandAction in STATE_INTRO, which shows
        // the main menu.
        Displayable screen = showScreen(INTRO_SPLASH_PATH, STATE_INTRO, null,
            null, false, 0xFFFFFF);
        scheduleCommand(playCommand, screen, GameConfig.introSplashDuration);
        //
        // Clear the gauge.
        //
        gameThread = null;
        loadingGauge = null;
        loadingForm = null;
        System.gc();
    }
    
    
    /**
     * Adds value to the bar, then blocks while pauseApp holds ready false. It returns false once
     * destroyApp has cleared gameThread; destroyApp also sets ready true, so a blocked loader
     * wakes to see this.
     */
    public boolean updateGauge(int value)
    {
        loadingGauge.setValue(loadingGauge.getValue() + value);
        waitUntilReady(true);
        if (gameThread == null)
        {
            //
            // A destroyApp() call has come while loading the game.
            //
            return false;
        }
        return true;
    }
    
    
    /**
     * notifyAll wakes a loader waiting in waitUntilReady; both methods lock this MIDlet.
     */
    private synchronized void setReady(boolean b)
    {
        ready = b;
        notifyAll();
    }
    
    
    /**
     * The loop re-checks after each wake, so an interrupt or spurious wake-up just keeps waiting.
     */
    private synchronized void waitUntilReady(boolean b)
    {
        if (ready == b)
        {
            return;
        }
        do
        {
            try
            {
                wait();
            }
            catch (InterruptedException ex)
            {
            }
        }
        while (ready != b);
    }
    
    
    /**
     * Builds the menu canvas lazily; resumeGame and showSelectionList drop it, so the next call
     * builds a fresh one.
     */
    protected void showSelector()
    {
        if (display == null)
        {
            //
            // Ignore this command if the MIDlet has been destroyed.
            //
            return;
        }
        
        if (selectorScreen == null)
        {
            selectorScreen = new MainMenuCanvas(this, topHalfImage,
                "/selector.png", 0xFFFFFF, 0x00, 17, 23);
        }
        currentState = STATE_SELECTOR;
        display.setCurrent(selectorScreen);
    }
    
    
    protected void showQuitScreen()
    {
        currentState = STATE_QUIT;
        display.setCurrent(new QuitConfirmCanvas(this));
    }
    
    
    /**
     * When simple, it builds a Form titled with the credits label for STATE_ABOUT and the help
     * label otherwise, and a failed image load leaves the form empty. Otherwise it builds an
     * ImageCanvas from the bottom half when path is null, or from the resource path. Either
     * command may be null, and the screen is returned so callers can aim scheduleCommand at it.
     */
    protected Displayable showScreen(String path, byte state, Command first,
        Command second, boolean simple, int backgroundColor)
    {
        Displayable screen;
        
        currentState = state;
        
        if (simple)
        {
            Form form = new Form(state == STATE_ABOUT ?
                GameText.creditsLabelText : GameText.helpLabelText);
            screen = form;
            try
            {
                Image image = Image.createImage(path);
                ImageItem item = new ImageItem(null, image,
                    Item.LAYOUT_CENTER, "Image can't be shown");
                
                form.append(item);
            }
            catch (Exception ex)
            {
            }
        }
        else
        {
            if (path == null)
            {
                screen = new ImageCanvas(bottomHalfImage, backgroundColor);
            }
            else
            {
                screen = new ImageCanvas(path, backgroundColor);
            }
        }
        if (first != null)
        {
            screen.addCommand(first);
        }
        if (second != null)
        {
            screen.addCommand(second);
        }
        screen.setCommandListener(this);
        display.setCurrent(screen);
        
        return screen;
    }
    
    
    /**
     * Shown when a saved game cannot be loaded. Its playCommand arrives in STATE_OPTIONS, which
     * leads back to the main menu.
     */
    protected void showSelectionList()
    {
        currentState = STATE_OPTIONS;
        selectorScreen = null; // rebuilt, so Resume Game shows only while a store is left
        
        Displayable d = null;
        String[] text = { GameText.savedGameErrorText,
            GameText.resumeErrorText, GameText.startNewGameText };
        d = new MessageCanvas(text);
        display.setCurrent(d);
        d.setCommandListener(this);
        d.addCommand(playCommand);
    }
    
    
    //
    // Overridden MIDlet methods.
    //
    
    
    public void startApp()
    {
        // Only true while loading. A second startApp after a pause during loading makes start()
        // throw IllegalThreadStateException, which is ignored, and setReady(true) then releases
        // the loader that pauseApp held.
        if (gameThread != null)
        {
            try
            {
                gameThread.start();
            }
            catch (IllegalThreadStateException ex)
            {
            }
            setReady(true);
        }
        if (firstStartDone == false)
        {
            //
            // this is the first startApp call, so we don't need to do anything.
            //
            firstStartDone = true;
            return;
        }
        
        Displayable screen;
        
        // Splash states are shown again with a new delayed play command, since pauseApp cancelled
        // the old timer and any pending task. STATE_GAME resumes only a pause made by pauseApp, so
        // a pause the user chose stays in place.
        switch (currentState)
        {
            case STATE_INTRO:
                screen = showScreen(INTRO_SPLASH_PATH, STATE_INTRO, null, null, false, 0xFFFFFF);
                scheduleCommand(playCommand, screen, GameConfig.introSplashDuration);
                break;
            case STATE_LOADING:
                screen = showScreen(null, STATE_LOADING, null, null, false,
                    GameCanvas.screenWide ? LIGHT_COLOR : DARK_COLOR);
                scheduleCommand(playCommand, screen, GameConfig.pregameSplashDuration);
                break;
            case STATE_GAME:
                if (pendingResume == true)
                {
                    pendingResume = false;
                    resumeGame();
                }
                break;
            case STATE_GAME_OVER:
                // A finished game is shown again, not resumed, so QUIT still goes to the menu.
                display.setCurrent(gameCanvas);
                break;
        }
        
    }
    
    
    /**
     * While loading, pausing only holds the loader at its next gauge update. Afterwards the timer
     * is cancelled, which drops pending splash commands, and a fresh one is made for later
     * scheduling.
     */
    public void pauseApp()
    {
        if (gameThread != null)
        {
            //
            // The MIDlet is still loading.
            //
            setReady(false);
            return;
        }
        
        if (timer != null)
        {
            timer.cancel();
        }
        timer = new Timer();
        
        // Only a game that is running is paused here and flagged for startApp; a game the user
        // paused is left for the user to resume.
        if (currentState == STATE_GAME && gamePaused == false)
        {
            if (gameCanvas != null)
            {
                gameCanvas.pause();
            }
            pendingResume = true;
        }
    }
    
    
    /**
     * Clearing gameThread and setting ready wakes a loader blocked in updateGauge, so it returns
     * false and stops. The timer and canvas are then shut down.
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        if (gameThread != null)
        {
            //
            // MIDlet is being destroyed while loading the game.
            //
            gameThread = null;
            setReady(true);
        }
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (gameCanvas != null)
        {
            gameCanvas.stop();
            gameCanvas = null;
        }
    }
    
    
    //
    // Overridden CommandListener methods.
    //
    
    
    public void commandAction(Command com, Displayable disp)
    {
        int diff; // difficulty of game
        // Holds the progress message shown while a game is loaded or initialised.
        MessageCanvas text_cmd = null;
        
        // quit game command
        if (com == quitCommand)
        {
            // After game over, Quit goes straight back to the menu with no save prompt; otherwise
            // the player is asked to confirm.
            if (currentState == STATE_GAME_OVER)
            {
                gameCanvas.stop();
                showSelector();
            }
            else
            {
                verifyQuitGame();
            }
        }
        else if (com == pauseCommand)// pause the game
        {
            // Shares this MIDlet's lock with the resume and exit branches, so a pause and a resume
            // cannot interleave.
            synchronized (this)
            {
                gamePaused = true;
                if (gameCanvas != null)
                {
                    gameCanvas.pause();
                }
            }
        }
        else if (com == resumeCommand)// resume game
        {
            synchronized (this)
            {
                resumeGame();
            }
        }
        else if (com == playCommand)// command next (executes)
        {
            // The same play command means "continue" in every state; delayed splash tasks also
            // send it from the timer thread.
            switch (currentState)
            {
                case STATE_INTRO:
                case STATE_OPTIONS:
                    showSelector();
                    break;
                case STATE_LOADING:
                    
                    //
                    // figure out which game are we creating:
                    //
                    
                    if (difficultyChosen == false)
                    {
                        // next load old game
                        RecordStore rs = null;
                        try
                        {
                            // A missing store makes openRecordStore throw; the catch below then
                            // reports that the saved game could not be resumed.
                            rs = RecordStore.openRecordStore("GameFilename", false);
                            // A store with no records skips loading, and the game resumes with the
                            // canvas state as it is.
                            if (rs.getNumRecords() > 0)
                            {
                                // Record IDs start at 1, and only record 1 is used, the same
                                // record that quitGame writes.
                                byte[] data = rs.getRecord(1);
                                if (data != null)
                                {
                                    DataInputStream dstr = new DataInputStream(new ByteArrayInputStream(data));
                                    String[] text = { GameText.loadingGameText, GameText.waitLoadText };
                                    text_cmd = new MessageCanvas(text);
                                    display.setCurrent(text_cmd);
                                    boolean loadSucceeded = gameCanvas.loadState(dstr);
                                    //
                                    // The saved game is corrupt.
                                    //
                                    if (loadSucceeded == false)
                                    {
                                        // The store is closed before deleting, so the next menu no
                                        // longer sees a saved game.
                                        try
                                        {
                                            rs.closeRecordStore();
                                            rs = null;
                                            RecordStore.deleteRecordStore("GameFilename");
                                        }
                                        catch (Exception e2)
                                        {
                                            System.out.println(e2);
                                        }
                                        showSelectionList();
                                        return;
                                    }
                                }
                            }
                            rs.closeRecordStore();
                            rs = null;
                        }
                        catch (Exception e)
                        {
                            // The store is closed so that it can still be deleted later.
                            if (rs != null)
                            {
                                try
                                {
                                    rs.closeRecordStore();
                                }
                                catch (Exception e2)
                                {
                                }
                            }
                            showSelectionList();
                            return;
                        }
                    }
                    else
                    {
                        // Maps the menu selection to a level. Example: selection 5 gives
                        // difficulty 5, then diff 2; any value other than 4 to 6 keeps the default
                        // 2.
                        diff = 2;
                        switch (difficulty)
                        {
                            case 4:
                                diff = 1;
                                break;
                            case 5:
                                diff = 2;
                                break;
                            case 6:
                                diff = 3;
                                break;
                            default:
                                break;
                        }
                        String[] text = { GameText.initializingText, GameText.waitInitText };
                        text_cmd = new MessageCanvas(text);
                        display.setCurrent(text_cmd);
                        gameCanvas.startGame((byte) diff);
                    }
                    // Both branches end here: the canvas becomes current, is resumed, and the
                    // state becomes STATE_GAME.
                    resumeGame();
                    break;
            }
        }
        else if (com == backCommand)// back command
        {
            // Back is handled only from the help and credits forms; in other states it does
            // nothing.
            switch (currentState)
            {
                case STATE_HELP:
                case STATE_ABOUT:
                    showSelector();
                    break;
            }
        }
        else if (com == exitCommand)
        {
            //
            // Synchronize on 'this', to avoid calling exitGame() multiple times. 
            //
            synchronized (this)
            {
                // The flag is tested and set under the lock, so a second Exit press cannot start a
                // second shutdown.
                if (exitRequested == false)
                {
                    exitRequested = true;
                    exitGame();
                }
            }
        }
    }
    
    
    //
    // command creation
    //
    
    
    protected void createCommands()
    {
        // Until this runs on the loading thread, these fields are null, so commandAction's
        // identity checks against them simply fail.
        playCommand = new Command(GameText.nextText, Command.SCREEN, DEFAULT_PRIORITY);
        backCommand = new Command(GameText.backText, Command.SCREEN, DEFAULT_PRIORITY);
        //
        // Create game-specific commands
        //
        quitCommand = new Command(GameText.quitText, Command.SCREEN, DEFAULT_PRIORITY);
        pauseCommand = new Command(GameText.pauseText, Command.SCREEN, DEFAULT_PRIORITY);
        resumeCommand = new Command(GameText.resumeText, Command.SCREEN, DEFAULT_PRIORITY);
    }
    
    
    protected void createGameCanvas()
    {
        overlay = null;
        // The canvas is given the commands it attaches, and its listener is this MIDlet, so its
        // commands come back to commandAction.
        gameCanvas = new GameCanvas(display, this, quitCommand, pauseCommand,
            resumeCommand, playCommand, closeCommand, overlay);
        gameCanvas.setCommandListener(this);
    }
    
    
    protected void resumeGame()
    {
        // Returns early before createGameCanvas has run and after destroyApp has cleared the
        // canvas.
        if (display == null || gameCanvas == null)
        {
            //
            // Nothing to resume if the MIDlet has been destroyed or is not loaded yet.
            //
            return;
        }
        
        selectorScreen = null; // clear the selector to reduce memory usage
        System.gc(); // collect the unreferenced object
        
        currentState = STATE_GAME;
        display.setCurrent(gameCanvas);
        gameCanvas.resume();
        gamePaused = false;
    }
    
    
    //
    // public methods
    //
    
    
    public boolean hasSavedGameData()
    {
        // Only the store's existence is tested: opening with create false throws when it is
        // missing. A store with no records still counts.
        try
        {
            RecordStore rs;
            rs = RecordStore.openRecordStore("GameFilename", false);
            rs.closeRecordStore();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
    
    
    //
    // methods of GameListener
    //
    
    
    public void handleMainMenuSelection(byte selection)
    {
        Displayable screen;
        Form helpForm;
        switch (selection)
        {
            //
            // 1 resumes the saved game; 4 to 6 start a new game with that difficulty.
            //
            case 1:
            case 4:
            case 5:
            case 6:
                // Example: selection 5 sets difficultyChosen true and difficulty 5. Selection 1
                // leaves difficulty at its last value, and that value is not read.
                difficultyChosen = selection != 1;
                //
                // difficulty only matters if resume game option was not chosen.
                //
                if (difficultyChosen)
                {
                    difficulty = selection;
                }
                // The pregame splash sends playCommand after pregameSplashDuration, and
                // commandAction handles it in STATE_LOADING.
                screen = showScreen(null, STATE_LOADING, null, null, false, GameCanvas.screenWide ? LIGHT_COLOR : DARK_COLOR);
                scheduleCommand(playCommand, screen, GameConfig.pregameSplashDuration);
                break;
            case 2:
                helpForm = new Form(GameText.instructionsText);
                helpForm.append(GameText.controlsText);
                // commandAction has no branch for closeCommand, so only Back leaves this form.
                helpForm.addCommand(closeCommand);
                helpForm.addCommand(backCommand);
                currentState = STATE_HELP;
                helpForm.setCommandListener(this);
                display.setCurrent(helpForm);
                break;
            case 3:
                helpForm = new Form(GameText.creditsLabelText);
                helpForm.append(GameText.creditsBodyText);
                helpForm.addCommand(closeCommand);
                helpForm.addCommand(backCommand);
                currentState = STATE_ABOUT;
                helpForm.setCommandListener(this);
                display.setCurrent(helpForm);
                break;
        }
    }
    
    
    /**
     * Setting gamePaused makes dontQuitGame return to the paused canvas instead of resuming play.
     */
    public void verifyQuitGame()
    {
        currentState = STATE_QUIT;
        gamePaused = true;
        gameCanvas.pauseGame(false);
        showQuitScreen();
    }
    
    
    public void notifyGameOver()
    {
        // After this, Quit returns to the menu (see commandAction). The deleted store removes
        // Resume from the menu, and a missing store only makes the delete throw, which is ignored.
        currentState = STATE_GAME_OVER; //this is only used to distinguish between main menu and
        //"game over" case. The quit command will act as main menu command when this
        //state is active.
        //
        // At this point, the user should not have the option to resume the game.
        //
        try
        {
            RecordStore.deleteRecordStore("GameFilename");
        }
        catch (Exception e)
        {
        }
    }
    
    
    /**
     * The message canvas stays visible while the state is written. An existing record 1 is
     * overwritten; in an empty store addRecord adds the first record, which gets ID 1.
     */
    public void quitGame()
    {
        // quit game
        String[] text = { GameText.savingGameText, GameText.waitSaveText };
        MessageCanvas txt_scr = new MessageCanvas(text);
        display.setCurrent(txt_scr);
        byte[] data;
        {
            ByteArrayOutputStream dbos = new ByteArrayOutputStream();
            DataOutputStream dstr = new DataOutputStream(dbos);
            // The state is serialised before the record store is opened; a failure while storing
            // keeps the game instead of showing the menu.
            gameCanvas.saveState(dstr);
            data = dbos.toByteArray();
            dbos = null;
            dstr = null;
        }
        RecordStore rs = null;
        boolean saved = false;
        try
        {
            rs = RecordStore.openRecordStore("GameFilename", true);
            if (rs.getNumRecords() > 0)
            {
                rs.setRecord(1, data, 0, data.length);
            }
            else
            {
                rs.addRecord(data, 0, data.length);
            }
            saved = true;
        }
        catch (Exception e)
        {
        }
        // The store is closed whether or not the write succeeded.
        if (rs != null)
        {
            try
            {
                rs.closeRecordStore();
                rs = null;
            }
            catch (Exception e)
            {
            }
        }
        if (saved == false)
        {
            // Nothing was saved, so the game is not ended: it is shown again, paused.
            dontQuitGame();
            return;
        }
        gameCanvas.stop();
        showSelector();
    }
    
    
    /**
     * After verifyQuitGame, gamePaused is true, so the canvas is shown again still paused and
     * repainted; otherwise the game is fully resumed.
     */
    public void dontQuitGame()
    {
        if (gamePaused == true)
        {
            currentState = STATE_GAME;
            display.setCurrent(gameCanvas);
            gameCanvas.forceRepaint();
        }
        else
        {
            resumeGame();
        }
    }
    
    
    /**
     * destroyApp(true) cleans up before notifyDestroyed tells the platform the MIDlet has ended.
     * Its body throws nothing, so the catch only meets the declared signature.
     */
    public void exitGame()
    {
        try
        {
            destroyApp(true);
            notifyDestroyed();
        }
        catch (MIDletStateChangeException err)
        {
        }
    }
    
    
    public MIDlet getMidlet()
    {
        return this;
    }
    
    
    //
    // private methods
    //
    
    
    /**
     * scheduleCommand() sends a command after a certain delay to a displayable.
     * It uses the Timer class.
     * @param command
     * @param source
     * @param delay
     */
    protected void scheduleCommand(Command command, Displayable source, long delay)
    {
        if (timer != null)
        {
            timer.schedule(new CommandTask(this, command, source), delay);
        }
    }
    
    
    /**
     * CommandTask is used to send a command to the MIDlet
     *
     */
    protected static class CommandTask extends TimerTask
    {
        /**
         * A static nested class, so the MIDlet is held explicitly to receive the command.
         */
        private final GameMidlet owner;
        
        private Command command;
        private Displayable displayable;
        
        public CommandTask(GameMidlet midlet, Command command, Displayable displayable)
        {
            owner = midlet;
            this.command = command;
            this.displayable = displayable;
        }
        
        
        /**
         * Delivers the command as if the user had chosen it on the given screen.
         */
        public void run()
        {
            owner.commandAction(command, displayable);
        }
    }
}
