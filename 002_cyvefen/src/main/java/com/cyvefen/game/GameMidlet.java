package com.cyvefen.game;

import com.cyvefen.GlobalsPlatform;
import com.cyvefen.IGameMidlet;
import com.cyvefen.MainMenuScreen;
import com.cyvefen.MessageScreen;
import com.cyvefen.QuitConfirmationScreen;
import com.cyvefen.SplashCanvas;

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
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * This class is the controlling class from which the MIDlet runs.  It handles user
 * system-level events and initiates gameplay via displaying the necessary Screen
 * objects, descended from Displayable.
 */
public class GameMidlet extends MIDlet implements CommandListener, IGameMidlet, Runnable {
    /////////////////////////////////////////////////////////////////////////////
    // mode enums
    /////////////////////////////////////////////////////////////////////////////

    /** Mode enum corresponds to the MIDlet showing the introduction splash screen. (=0) */
    private static final byte MIDLET_MODE_INTRO_SPLASH          = 0 ;

    /** Mode enum corresponds to the MIDlet showing the pregame splash screen. (=1) */
    private static final byte MIDLET_MODE_PREGAME_SPLASH        = 1 ;

    /** Mode enum corresponds to the MIDlet showing the main menu screen. (=2) */
    private static final byte MIDLET_MODE_MAIN_MENU             = 2 ;

    /** Mode enum corresponds to the MIDlet showing the instructions form. (=3) */
    private static final byte MIDLET_MODE_INSTRUCTIONS          = 3 ;

    /** Mode enum corresponds to the MIDlet showing the credits form. (=4) */
    private static final byte MIDLET_MODE_CREDITS               = 4 ;

    /** Mode enum corresponds to the MIDlet playing a game of soccer. (=5) */
    private static final byte MIDLET_MODE_GAME_PLAYING          = 5 ;


    /** Mode enum corresponds to the MIDlet showing the "quit confirmation" screen. (=8) */
    private static final byte MIDLET_MODE_QUIT_CONFIRMATION     = 8 ;

    /** Mode enum corresponds to the MIDlet showing the "game over" message screen. (=9) */
    private static final byte MIDLET_MODE_GAMEOVER              = 9 ;

    /** Mode enum corresponds to the MIDlet showing the "error in loading saved game data" message screen. (=10) */
    private static final byte MIDLET_MODE_LOADGAME_ERROR        = 10;

////////////////////////////////////////////////////////////////////////////////////////
    // constants
    ///////////////////////////////////////////////////////////////////////////////////////////
    /** This is the RGB color of the standard Intellivision green. */
    private static final int CLR_INTELLIVSION_GREEN           = 0x335F27;

    /** This is the RGB color of the standard Intellivision gray. */
    private static final int CLR_INTELLIVISION_GRAY           = 0x555555;

    /** label to be used for the "Quit" Command */
    private static final String QUIT_LABEL                      = "QUIT";

    /** label to be used for the "Pause" Command */
    private static final String PAUSE_LABEL                      = "PAUSE";

    /** label to be used for the "Resume" Command */
    private static final String RESUME_LABEL                      = "RESUME";

    /** label to be used for the "Next" Command */
    private static final String NEXT_LABEL                      = "NEXT";

    /** label to be used for the "Back" Command */
    private static final String BACK_LABEL                      = "BACK";

    /** lowest and highest Command priorities */
    private static final int LOWESTPRIORITY = 12;
    /**
     * MIDP treats a lower priority value as more important, so 1 is the highest and 12 the lowest
     * here.
     */
    private static final int HIGHESTPRIORITY = 1;
    
    /** the filename where the intro splash screen image can be found */
    private static final String INTRO_SPLASH_FILENAME           = "/intro_splash.png";

///////////////////////////////////////////////////////////////////////////////////////////
    // members
    ///////////////////////////////////////////////////////////////////////////////////////////
    /** The Display object associated with the GameMidlet. */
    private Display   m_display                 = Display.getDisplay(this)  ;

    /** The GameScreen object to which game play events are dispatched. */
    private GameScreen  m_pGameScreen           ;

    /** The "Next" Command object. */
    private Command   m_cmdNext                 ;

    /** The "Back" Command object. */
    private Command   m_cmdBack                 ;


    private Command   m_cmdQuit                 ;
    private Command   m_cmdPause                 ;
    private Command   m_cmdResume                 ;
    
    /** The "Exit" Command object, which is only used for the loading screen. */
    private Command   m_cmdExit                 =
        new Command("EXIT"  , Command.EXIT    , LOWESTPRIORITY);
    
        /**
         * This empty-label command is added to the load form, instructions and credits, and is
         * also passed to GameScreen. commandAction has no branch for it.
         */
        private Command m_cmdBlank = new Command("", Command.SCREEN, HIGHESTPRIORITY+0);

    /** Flag indicating the MIDlet mode for soft-key purposes. */
    private byte      m_midletMode              ;

    /** Timer object that will dispatch the asynchronous events. */
    private Timer     m_timer                   ;

    private boolean   m_bAppStarted             ;
    /**
     * Set by PAUSE or the quit confirmation, and cleared by startGame. It tells pauseApp not to
     * record a forced pause.
     */
    private boolean m_bUserPaused=false;
    /**
     * Set only when the system pauses a running game that the user had not paused. startApp uses
     * it to resume automatically.
     */
    private boolean m_bForcePaused=false;

    /** A flag for whether user "EXIT" command already called exitGame(), default to false. */
    private boolean         m_bExitted              ;

    /** if true, then start a new game at next pregame splash screen */
    private boolean m_bStartNewGame             ;

    /** the game difficulty selected on the main menu */
    private byte m_gameDifficultySelected       ;

    private Image m_pImgMainMenu;
    private Image m_pImgPregameSplash;
    private MainMenuScreen m_mainMenuScreen;

    /*
    IMPLEMENTATION
    */

    /**
     * Constructs a GameMidlet object.
     */
    public GameMidlet() 
    {
        {
            try
            {
                // the image holds the main menu in its upper half and the pregame splash in its lower half
                Image i = Image.createImage("/mainmenu_and_splash.png");
                // Integer division, so an odd-height image drops its last row. For a 128x320 image
                // each half is 128x160.
                int iPregameSplashHeight = i.getHeight() / 2;
                m_pImgMainMenu = Image.createImage(i.getWidth(),iPregameSplashHeight);
                m_pImgPregameSplash = Image.createImage(i.getWidth(),iPregameSplashHeight);
                Graphics g = m_pImgMainMenu.getGraphics();
                g.drawImage(i,0,0,Graphics.TOP|Graphics.LEFT);
                g = m_pImgPregameSplash.getGraphics();
                // Drawing at y = -160 (for the 128x320 example) moves source row 160 to row 0 of
                // the 128x160 buffer, so only the lower half is kept.
                g.drawImage(i,0,-iPregameSplashHeight,Graphics.TOP|Graphics.LEFT);
                System.out.println("");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // ///////////////////////////////////////////////////////////////////////////////////////////////////////
        // construct a fake load screen
        // ///////////////////////////////////////////////////////////////////////////////////////////////////////
        {
            String appName = getAppProperty("MIDlet-Name");
            if(appName==null)
                appName="";
            // MIDlet-Name may be absent from the descriptor, which yields null; an empty title is
            // used instead.
            m_loadForm = new Form(appName);
            
            // The maximum is 10 and updateGauge adds to the current value. The loader adds 1 and
            // then 10, and MIDP clamps the total of 11 to the maximum of 10.
            m_loadGauge = new Gauge("Loading...",false,10,0);
            m_loadForm.append("\n");
            m_loadForm.append(m_loadGauge);
            m_loadForm.addCommand(m_cmdExit);
            m_loadForm.addCommand(m_cmdBlank);
            m_loadForm.setCommandListener(this);
            m_display.setCurrent(m_loadForm);
            // The thread is created here but not started; startApp starts it once the MIDlet
            // becomes active.
            m_loadThread = new Thread(this);
            // Set to true so loading can run. pauseApp clears it to hold the loader in
            // waitLoadFlag.
            setLoadFlag(true);
        }
    }


    /**
     * Loads the MIDlet in a separate thread, advancing the loading gauge, and then
     * shows the intro splash screen.
     */
    public void run()
    {
        createCommands();
        if(!updateGauge(1))
            return;
        setupGameScreen();

        m_timer = new Timer();

        if(!updateGauge(10))
        {
            // destroyApp came while loading and may have come before the Timer above was made,
            // so it is cancelled here too (read once, as destroyApp clears the field).
            Timer made=m_timer;
            if(made!=null)
                made.cancel();
            return;
        }

        // The intro splash advances to the main menu through a timed NEXT rather than a visible
        // command.
        Displayable currentDisplayable = displaySplashScreen(INTRO_SPLASH_FILENAME  , MIDLET_MODE_INTRO_SPLASH         ,null,null, false,0xFFFFFF);
        scheduleCommand(m_cmdNext,currentDisplayable,GlobalsMutable.INTRO_SPLASH_DURATION);
        
        // A null m_loadThread tells startApp, pauseApp and destroyApp that loading has finished.
        // It also lets the load form and gauge be collected.
        m_loadThread = null;
        m_loadGauge = null;
        m_loadForm = null;
        System.gc();
    }

    //METHODS

    /* (non-Javadoc)
     * @see com.cyvefen.IGameMidlet#updateGauge(int)
     */
    public boolean updateGauge(int iGaugeIncrement)
    {
        // Adds to the gauge rather than setting it, then blocks while the MIDlet is paused during
        // loading. This is only usable while loading, because run() nulls m_loadGauge when it
        // finishes.
        m_loadGauge.setValue(m_loadGauge.getValue()+iGaugeIncrement);
        waitLoadFlag(true);
        // destroyApp nulls m_loadThread, so a false result tells the loader it should stop.
        return m_loadThread!=null;
    }


    private boolean m_bLoadFlag;
    private Form    m_loadForm;
    private Thread  m_loadThread;
    private Gauge m_loadGauge;
    private DemoScreen m_demoScreen;

    /**
     * The monitor behind the pause and resume handshake during loading: pauseApp sets false, and
     * startApp and destroyApp set true.
     */
    private synchronized void setLoadFlag(boolean b)
    {
        m_bLoadFlag=b;
        notifyAll();
    }
    private synchronized void waitLoadFlag(boolean b)
    {
        if(m_bLoadFlag==b)
            return;
        // Loops rather than waiting once, so a spurious wakeup, an interrupt or a notify for the
        // other value does not release the caller early.
        for(;;)
        {
            try
            {
                wait();
            }
            catch(InterruptedException e)
            {
            }
            if(m_bLoadFlag==b)
                break;
        }
    }

    /**
     * Causes the main menu screen to be displayed.
     */
    protected void displayMainMenuScreen()
    {
        if(m_display==null)
            return;
        
        // Built lazily, because startGame discards it to free memory.
        if(m_mainMenuScreen==null)
        {
            m_mainMenuScreen = new MainMenuScreen(this,m_pImgMainMenu,"/selector.png",0xFFFFFF,0,17,23);
        }
        
        m_midletMode   = MIDLET_MODE_MAIN_MENU   ;
        m_display.setCurrent(m_mainMenuScreen);
    }


    /**
     * Causes the quit confirmation screen to be displayed.
     */
    protected void displayQuitConfirmationScreen()
    {
        m_midletMode   = MIDLET_MODE_QUIT_CONFIRMATION   ;
        m_display.setCurrent(new QuitConfirmationScreen(this));
    }

    /**
     * Displays a splash screen corresponding to the <code>strSplashFilename</code>.
     *
     * @param strSplashFilename the filename of the splash screen to be displayed
     * @return the Displayable that is then shown to the user.
     */
    protected Displayable displaySplashScreen(String strSplashFilename,
                                           byte midletModeValue,
                                           Command screenCommand1,
                                           Command screenCommand2,
                                           boolean bShowFormScreen,int iColor)
    {
        m_midletMode = midletModeValue       ;

        Displayable pForm   ;
        
        // Only the Form path uses the mode to choose a title; every other mode gets "Help".
        if(bShowFormScreen)
        {

            // Splash Screen is actually a Form, titled either as Credits or Help,
            // hence the ternary operator.
            Form pFormScreen = new Form((MIDLET_MODE_CREDITS == midletModeValue)
                                           ? "Credits"
                                           : "Help");
            pForm = pFormScreen;

            try
            {
                Image pSplashImage = Image.createImage(strSplashFilename);
                ImageItem pImageItem  = new ImageItem(
                                               null                                ,
                                               pSplashImage                        ,
                                               ImageItem.LAYOUT_CENTER             ,
                                               "Image can't be shown");

                pFormScreen.append(pImageItem);
            }
            catch (Exception e)
            {
                // Image can't be created, show the form without it.
            }
        }
        else if (strSplashFilename==null)
        {
            // A null filename selects the pregame half cut out in the constructor instead of
            // loading a file.
            pForm = new SplashCanvas(m_pImgPregameSplash,iColor);
        }
        else
        {
            // create a SplashCanvas, which will use the filename to grab its image data.
            pForm = new SplashCanvas(strSplashFilename,iColor);
        }

        // attach the optional commands, if any.
        if (screenCommand1 != null)
        {
            pForm.addCommand(screenCommand1);
        }

        if (screenCommand2 != null)
        {
            pForm.addCommand(screenCommand2);
        }

        pForm.setCommandListener(this);
        m_display.setCurrent(pForm);
        return pForm;
    }

    /**
     * Displays an error when the saved game data could not be resumed.
     */
    protected void displayLoadGameErrorScreen()
    {
        m_midletMode = MIDLET_MODE_LOADGAME_ERROR   ;
        m_mainMenuScreen = null;

        String[] astrMessages = { "Saved game could not",
                                  "be resumed.  Please",
                                  "start a new Game." };

        MessageScreen pMessageScreen = new MessageScreen(astrMessages);
        m_display.setCurrent(pMessageScreen);
        pMessageScreen.setCommandListener(this);

        pMessageScreen.addCommand(m_cmdNext);
    }

    /**
     * The MIDlet is put into the active state upon return from this method.
     */
    public void startApp()
    {
        // Only non-null while loading is still in progress; run() clears it at the end.
        if(m_loadThread!=null)
        {
            try {
            // startApp runs again after each pause. A second start() on the same thread throws
            // IllegalThreadStateException, which is ignored here.
            m_loadThread.start();
            } catch(IllegalThreadStateException ise) {
            }
            // Wakes a loader blocked in waitLoadFlag after a pause.
            setLoadFlag(true);
        }
        // On the first entry, the load thread shows the intro splash. Later entries rebuild the
        // screen here, because pauseApp replaced the Timer and any scheduled NEXT was lost.
        if(!m_bAppStarted)
        {
            // Entering for the first time
            m_bAppStarted = true            ;
            
        }
        else
        {
            // Startup the game based on the existing mode of the MIDlet.
            switch (m_midletMode)
            {
            case MIDLET_MODE_INTRO_SPLASH       :
                {
                    Displayable currentDisplayable = displaySplashScreen(INTRO_SPLASH_FILENAME  , MIDLET_MODE_INTRO_SPLASH         ,null,null, false,0xFFFFFF);
                    scheduleCommand(m_cmdNext,currentDisplayable,GlobalsMutable.INTRO_SPLASH_DURATION);
                }
                break;

            case MIDLET_MODE_PREGAME_SPLASH     :
                {
                    Displayable currentDisplayable = displaySplashScreen(null          , MIDLET_MODE_PREGAME_SPLASH       ,null,null, false,GameScreen.gBIsColor?CLR_INTELLIVSION_GREEN:CLR_INTELLIVISION_GRAY);
                    scheduleCommand(m_cmdNext,currentDisplayable,GlobalsMutable.PREGAME_SPLASH_DURATION);
                }
                break;

            // Restarts only if the system paused the game. A game the user paused stays paused
            // until RESUME.
            case MIDLET_MODE_GAME_PLAYING       :
                if(m_bForcePaused)
                {
                    m_bForcePaused=false;
                    startGame();
                }
                break;
            case MIDLET_MODE_GAMEOVER           :
                // A finished game is shown again, not restarted, so QUIT still goes to the menu.
                m_display.setCurrent(m_pGameScreen);
                break;
            }
        }
    }

    /**
     * This method should release any resources, cancel any Timers, etc.
     */
    public void pauseApp()
    {
        if(m_loadThread!=null)
        {
            setLoadFlag(false);
        }
        else
        {
            if (m_timer != null)
            {
                // A cancelled Timer cannot be reused, so a fresh one replaces it. This drops
                // pending splash advances, which startApp reschedules.
                m_timer.cancel();
            }
            m_timer = new Timer();
            if(m_midletMode==MIDLET_MODE_GAME_PLAYING)
            {
                // A user pause is left as is. Only a system pause of a running game sets
                // m_bForcePaused, so startApp resumes it automatically.
                if(!m_bUserPaused)
                {
                    if (m_pGameScreen  != null)
                    {
                        m_pGameScreen.pause()          ;
                    }
                    m_bForcePaused=true;
                }
            }
        }
    }

    /**
     * The MIDlet is put into a Destroyed state after this method is called.
     */
    public void destroyApp(boolean unconditional)
        throws MIDletStateChangeException
    {
        if(m_loadThread!=null)
        {
            // Nulling the thread and then setting the flag wakes a loader blocked in waitLoadFlag.
            // updateGauge then returns false.
            m_loadThread=null;
            setLoadFlag(true);
        }
        if (m_timer != null)
        {
            m_timer.cancel()    ;
            // With m_timer null, scheduleCommand schedules nothing after destruction.
            m_timer = null      ;
        }

        if (m_pGameScreen != null)
        {
            // shut down the GameScreen object.
            m_pGameScreen.exit()  ;
            m_pGameScreen = null     ;
        }
    }

    /**
     * Called by a Displayable to notify the application of a command action that occurs on
     * that Displayable.
     */
    public void commandAction(Command c, Displayable s)
    {
        if (c == m_cmdQuit)
        {
            // Once the game is over there is nothing to save, so QUIT skips the confirmation and
            // returns straight to the menu.
            if (m_midletMode == MIDLET_MODE_GAMEOVER)
            {
                // Game is already over, so quit now!
                System.out.println("quit pressed!");
                m_pGameScreen.exit();
                displayMainMenuScreen();
            }
            else
            {
                verifyQuitGame();
            }
        }
        else if (c == m_cmdPause)
        {
            // commandAction also runs on the Timer thread through CommandTimerTask. Pause, resume
            // and exit therefore synchronize on this, the same monitor as the load flag.
            synchronized(this)
            {
                m_bUserPaused=true;
                if (m_pGameScreen  != null)
                {
                    m_pGameScreen.pause()          ;
                }
            }
        }
        else if (c == m_cmdResume)
        {
            synchronized(this)
            {
                startGame();
            }
        }
        else if (c == m_cmdNext)
        {
            // NEXT is dispatched by mode. A timed NEXT that fires after the user has moved to
            // another mode falls into default and does nothing.
            switch (m_midletMode)
            {
            default:
                break;
                    
            case MIDLET_MODE_INTRO_SPLASH       :
            case MIDLET_MODE_LOADGAME_ERROR     :
                displayMainMenuScreen();
                break;

            case MIDLET_MODE_PREGAME_SPLASH     :
                if(m_bStartNewGame)
                {
                    // map the selected menu button (4-6) to the difficulty passed to the game
                    int iDifficulty = GlobalsFinal.GM_GAME_DIFFICULTY_NM;
                    // Any value other than 4, 5 or 6 keeps the default difficulty of 1.
                    switch(m_gameDifficultySelected)
                    {
                    case MainMenuScreen.NEW_GAME_EASY:
                        iDifficulty = GlobalsFinal.GM_GAME_DIFFICULTY_EZ;
                        break;
                        
                    case MainMenuScreen.NEW_GAME_NORMAL:
                        iDifficulty = GlobalsFinal.GM_GAME_DIFFICULTY_NM;
                        break;
                        
                    case MainMenuScreen.NEW_GAME_HARD:
                        iDifficulty = GlobalsFinal.GM_GAME_DIFFICULTY_HD;
                        break;
                    }
                    String[] strArray = new String[] { "Initializing game",
                                            "Please wait"  };

                    MessageScreen pMessageScreen = new MessageScreen(strArray);
                    // The message is shown before initNewGame so that something is visible while
                    // the game initializes.
                    m_display.setCurrent(pMessageScreen);
                    
                    m_pGameScreen.initNewGame((byte)iDifficulty);
                }
                else
                {
                    RecordStore pRecord = null;
                    try
                    {
                        // Opening with false throws if no store exists. The catch below then
                        // shows the load error instead of a game without loaded data.
                        pRecord = RecordStore.openRecordStore(GlobalsPlatform.GAMEDATA_FILENAME, false);
                        if(pRecord.getNumRecords()>0)
                        {
                            // Record id 1 is the single record written by quitGame; in a fresh
                            // store the first addRecord receives id 1.
                            byte[] data = pRecord.getRecord(1);
    						if (data != null)
    						{
        						DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        						    String[] strArray = new String[] { "Loading game",
                                            "Please wait"  };

                            MessageScreen pMessageScreen = new MessageScreen(strArray);
                            m_display.setCurrent(pMessageScreen);

                            
            				    if (!m_pGameScreen.loadGameData(in)) 	
        						{ //there is an error in trying to load game data.
        							// delete the record store, show message, and return again.
        							try 
        							{
        								// The store must be closed before deleteRecordStore, which
        								// fails on a store that is still open.
        								pRecord.closeRecordStore();
        								pRecord = null;
        								// Deleting the store makes hasSavedGameData report false,
        								// so the bad data is not offered again.
        								RecordStore.deleteRecordStore(GlobalsPlatform.GAMEDATA_FILENAME);
        							} catch (Exception e)
        							{
        								System.out.println(e);
        							}
        							
        							displayLoadGameErrorScreen();
        							// Returns so that startGame is skipped; the error screen's
        							// NEXT leads back to the main menu.
        							return;
        						}
        						
        						in = null;
        					}
                        }
                        pRecord.closeRecordStore();
                        pRecord = null;
                    }
                    catch (Exception eRecord)
                    {
                        // The store is closed so that deleteRecordStore can still remove it later.
                        if(pRecord!=null)
                        {
                            try
                            {
                                pRecord.closeRecordStore();
                            }
                            catch(Exception e)
                            {
                            }
                        }
                        displayLoadGameErrorScreen();
                        return;
                    }
                }
                // Also reached when the record store is empty.
                startGame();
                break;
            }
        }
        else if (c == m_cmdBack)
        {
            switch (m_midletMode)
            {
            case MIDLET_MODE_CREDITS            :
            case MIDLET_MODE_INSTRUCTIONS       :
                displayMainMenuScreen();
                break;
            }
        }
        else if(c==m_cmdExit)
        {
            synchronized(this)
            {
                // The flag makes exitGame run only once, even if EXIT is pressed twice or arrives
                // from two threads.
                if(!m_bExitted)
                {
                    m_bExitted=true;
                    exitGame();
                }
            }
        }
    }

    /**
     * Creates the Command objects used by GameMidlet (NEXT, BACK, QUIT, PAUSE, RESUME).
     */
    protected void createCommands()
    {
        m_cmdNext      = new Command(NEXT_LABEL , Command.SCREEN, HIGHESTPRIORITY+0);
        m_cmdBack      = new Command(BACK_LABEL , Command.SCREEN, HIGHESTPRIORITY+0);
        m_cmdQuit      = new Command(QUIT_LABEL , Command.SCREEN, HIGHESTPRIORITY+0);
        m_cmdPause     = new Command(PAUSE_LABEL , Command.SCREEN, HIGHESTPRIORITY+0);
        m_cmdResume      = new Command(RESUME_LABEL , Command.SCREEN, HIGHESTPRIORITY+0);
    }

    /**
     * Constructs the m_pGameScreen object.
     */
    protected void setupGameScreen()
    {
        // no demo is loaded
        m_demoScreen = null;

        // createCommands must run before this, because GameScreen receives these Command
        // references and commandAction compares against them by identity.
        m_pGameScreen   = new GameScreen(m_display, this,m_cmdQuit,m_cmdPause,m_cmdResume,m_cmdNext,m_cmdBlank,m_demoScreen);
        m_pGameScreen.setCommandListener(this);
    }

    /**
     * Causes the display to show the GameScreen, and resumes the game at the state
     * when the game was stopped.
     */
    protected void startGame()
    {
        // release the main menu screen while the game runs.
        if(m_display==null || m_pGameScreen==null)
            return;
        // The menu is dropped to free memory while playing; displayMainMenuScreen rebuilds it when
        // it is next needed.
        m_mainMenuScreen = null;
        System.gc();
        m_midletMode = MIDLET_MODE_GAME_PLAYING;
        m_display.setCurrent(m_pGameScreen);

        m_pGameScreen.start();
        // Cleared after start, so a later system pause counts as forced and startApp resumes it.
        m_bUserPaused=false;
    }

    /**
     * Returns <code>true</code> if there is game data in the RMS store, <code>false</code> otherwise.
     * @return <code>true</code> if there is game data in the RMS store, <code>false</code> otherwise.
     */
    public boolean hasSavedGameData()
    {
        try
        {
            // Only checks that the store exists, not that it holds a record; notifyGameOver and a
            // failed load delete the whole store to keep the two in step.
            RecordStore rs = RecordStore.openRecordStore(GlobalsPlatform.GAMEDATA_FILENAME,false);
            rs.closeRecordStore();
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }
    

    /**
     * Processes the selection from the main menu that the user has made, and then
     * displays the appropriate next activity.  Instructions and Credits show immediately,
     * and resuming or any game-difficulty shows the pregame splash screen.
     *
     * @param ibMainMenuSelectionValue a value representing the user's selection from the main menu
     * <ul>
     * <li>ibMainMenuSelectionValue = 1: goes to pregame splash, resuming the saved game
     * <li>ibMainMenuSelectionValue = 2: goes to instructions screen
     * <li>ibMainMenuSelectionValue = 3: goes to credits screen
     * <li>ibMainMenuSelectionValue = 4, 5 or 6: goes to pregame splash, new game at the selected difficulty
     * </ul>
     */
    public void handleMainMenuSelection(byte ibMainMenuSelectionValue)
    {
        switch(ibMainMenuSelectionValue)
        {
        case MainMenuScreen.NEW_GAME_EASY:
        case MainMenuScreen.NEW_GAME_NORMAL:
        case MainMenuScreen.NEW_GAME_HARD:
        case MainMenuScreen.LOAD_GAME:
            // A selection of 1 resumes the saved game and leaves the previous difficulty
            // untouched. Values that are not listed do nothing.
            m_bStartNewGame = ibMainMenuSelectionValue!=MainMenuScreen.LOAD_GAME;
            if(m_bStartNewGame)
                m_gameDifficultySelected = ibMainMenuSelectionValue;
            // This is the same pregame splash and timed NEXT that startApp rebuilds after a pause.
            Displayable currentDisplayable = displaySplashScreen(null          , MIDLET_MODE_PREGAME_SPLASH       ,null,null, false,GameScreen.gBIsColor?CLR_INTELLIVSION_GREEN:CLR_INTELLIVISION_GRAY);
            scheduleCommand(m_cmdNext,currentDisplayable,GlobalsMutable.PREGAME_SPLASH_DURATION);
            break;
            
        case MainMenuScreen.INSTRUCTIONS:
            Form pInstructionsForm  = new Form("Instructions")   ;

            pInstructionsForm.append("Basic Controls\n" + 
              "Use the Navigation\n" + 
              "keys to move the\n" + 
              "active player.\n\n" +
              "Pass/Shoot Controls\n" + 
              "Use the Alphanumeric\n" + 
              "keys to pass/shoot\n" + 
              "the ball in that\n" + 
              "direction\n" + 
              "1 - Upper Left\n" + 
              "2 - Up\n" + 
              "3 - Upper Right\n" + 
              "4 - Left\n" + 
              "6 - Right\n" + 
              "7 - Lower Left\n" + 
              "8 - Down\n" + 
                         "9 - Lower Right\n\n");

            // Instructions and credits are Forms whose only way out is BACK, handled by mode in
            // commandAction.
            pInstructionsForm.addCommand(m_cmdBlank);
            pInstructionsForm.addCommand(m_cmdBack);
            m_midletMode    = MIDLET_MODE_INSTRUCTIONS   ;
            pInstructionsForm.setCommandListener(this);
            m_display.setCurrent(pInstructionsForm);
            break;
            
        case MainMenuScreen.CREDITS:
        {
            Form pCreditsForm  = new Form("Credits");
            pCreditsForm.append("THQ Credits:\n" +
          "Producer\n" +
          "   Alan Brooks\n" + 
          "VP Marketing\n" + 
          "   Mark Fenton\n" + 
          "Director of Creative Services\n" + 
          "   Gordon Hale\n" + 
          "Product Manager\n" + 
          "   Nina Vale\n" + 
          "Director of QA\n" + 
          "   Paul R. Meyers\n" + 
          "Senior Tester\n" + 
          "   Eric Toller\n" + 
          "Testers\n" + 
          "   Sam T. Wold\n" + 
          "   Dan Pruitt\n" + 
          "   Ray Olsen\n" +
          "   Victor\n" + 
          "   Kowalczyk\n" +
          "   \nIntellivision\n" +
            "Productions Inc.\n" +
            "President\n" +
            "   Frank Doyle\n" +
            "Vice President\n" +
            "   Walter Keel\n" +
            "Projects Coordinator\n" +
            "   Helen Marsh\n\n" +
            "Cyvefen Credits:\n"+
            "Producer\n"+
            "   Owen Pratt\n"+
            "Coding\n"+
            "   Leo Tran\n"+
            "   Carl Yu\n"+
            "   Ivan Lo\n"+
            "   Neil Garner\n"+
            "   Felix Han\n"+
            "   Glen Baxter\n"+
            "   Ramesh Subramanyan\n"+
            "   Dean Wu\n"+
            "Artwork\n"+
            "   Troy Lam\n\n\n"+
            "Intellivision is a trademark of Intellivision Productions,"+
            "Inc. Soccer Game Copyright 1980 Intellivision Productions, Inc. Used under exclusive "+
            "license. Developed by Cyvefen Engineering, Inc. Game Implementation and \nSoftware "+
            "copyright 2002 \nTHQ Inc. THQ Inc and its logo are TM of THQ Inc.\nAll Rights Reserved.\n7-19575-70053-5\n"+
            "");
            pCreditsForm.addCommand(m_cmdBlank);
            pCreditsForm.addCommand(m_cmdBack);
            m_midletMode    = MIDLET_MODE_CREDITS   ;
            pCreditsForm.setCommandListener(this);
            m_display.setCurrent(pCreditsForm);
        }
        break;
        }
    }

    /**
     * Causes the MIDlet to go into the quit confirmation screen.
     */
    public void verifyQuitGame()
    {
        // m_bUserPaused is set so that dontQuitGame shows the paused game instead of restarting
        // it, and so that pauseApp leaves it alone.
        m_midletMode   = MIDLET_MODE_QUIT_CONFIRMATION;
        m_bUserPaused   = true ;
        m_pGameScreen.pause(false)      ;
        displayQuitConfirmationScreen();
    }
    
    /**
     * The GameScreen calls this method, signaling to the MIDlet that the game is over. This method
     * switches to the game over mode and deletes the saved game record.
     */
    public void notifyGameOver()
    {
        m_midletMode = MIDLET_MODE_GAMEOVER;

        // ///////////////////////////////////////////
        // Now, delete the RMS game record, if it exists
        // ///////////////////////////////////////////
        try
        {
            // Throws when there is no store, which is ignored; either way hasSavedGameData returns
            // false afterwards.
            RecordStore.deleteRecordStore(GlobalsPlatform.GAMEDATA_FILENAME);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Called from the QuitConfirmationScreen, this method saves all necessary
     * game data, and then causes the display to show the main menu screen.
     */
    public void quitGame()
    {
        String[] strArray = new String[] { "Saving game",
                                            "Please wait"  };

        MessageScreen pMessageScreen = new MessageScreen(strArray);
        m_display.setCurrent(pMessageScreen);
        
        // get the game data and record into byte arrays.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteOut);
        // The game is serialized fully into memory before the record store is touched.
        m_pGameScreen.saveGameData(out);
        byte[] baGameData = byteOut.toByteArray();
         
        // save the current data into the RMS record store.
        // //////////////////////////////////////////////////////////////////////////// 
        {
	        RecordStore rs=null;
	        boolean bSaved=false;
	        try
	        {
	            rs = RecordStore.openRecordStore(GlobalsPlatform.GAMEDATA_FILENAME,true);
	            // Keeps a single record: overwrite id 1 if present, otherwise add it, so the
	            // loader can always read id 1.
	            if(rs.getNumRecords()>0)
	            {
	                rs.setRecord(1,baGameData,0,baGameData.length);
	            }
	            else
	            {
	                rs.addRecord(baGameData,0,baGameData.length);
	            }
	            bSaved=true;
	        }
	        catch(Exception e)
	        {
	        }
	        // The store is closed even when writing failed, because RMS keeps an open count per
	        // store.
	        if(rs!=null)
	        {
	            try
	            {
	                rs.closeRecordStore();
	            }
	            catch(Exception e)
	            {
	            }
	        }
	        if(!bSaved)
	        {
	            // Nothing was saved, so the game is not ended: it is shown again, paused.
	            dontQuitGame();
	            return;
	        }
        }

        // The game screen is shut down only after its data has been captured, because saveGameData
        // reads from it.
        m_pGameScreen.exit()                ;
        
        displayMainMenuScreen()     ;
    }

    /**
     * Called from the QuitConfirmationScreen, this method switches the
     * display back to the GameScreen, resuming gameplay at the state
     * it was left at.
     */
    public void dontQuitGame()
    {
        // The game was paused by verifyQuitGame, so it is shown paused and repainted rather than
        // restarted. The user resumes with RESUME.
        if(m_bUserPaused)
        {
            m_midletMode = MIDLET_MODE_GAME_PLAYING;
            m_display.setCurrent(m_pGameScreen);
            m_pGameScreen.forceRepaint();
        }
        else
            startGame();
    }

    public void exitGame()
    {
        try
        {
            // This passes true and the destroyApp shown here never throws, so the catch cannot be
            // reached. notifyDestroyed tells the platform the MIDlet is done.
            destroyApp(true);
            notifyDestroyed();
        }
        catch(MIDletStateChangeException eCantOccur)
        {
        }
    }

    public MIDlet getMidlet()
    {
        return this;
    }
    
    protected void scheduleCommand(Command command,Displayable displayable,long iDelay)
    {
        if (m_timer!=null)
        {
            // Timer.schedule throws on a cancelled Timer; pauseApp swaps in a new one, and
            // destroyApp nulls it, which this check covers.
            m_timer.schedule(new CommandTimerTask(this,command,displayable),iDelay);
        }
    }
    
    protected static class CommandTimerTask extends TimerTask {
        private Command m_command;
        private Displayable m_displayable;
        private final GameMidlet midlet;
        public CommandTimerTask(GameMidlet midlet, Command command,Displayable displayable)
        {
            this.midlet = midlet;
            m_command = command;
            m_displayable = displayable;
        }
        public void run()
        {
            // Runs on the Timer thread, not the UI thread, so commandAction must tolerate being
            // called from either.
            midlet.commandAction(m_command,m_displayable);
        }
    }
}
