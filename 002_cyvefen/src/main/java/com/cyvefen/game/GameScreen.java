/*
 * Runs the match on an MIDP canvas. The constructor sizes a GameModel to the screen width and the
 * platform's paintable height. start spawns a game thread whose run loop advances the model and
 * repaints about every 100 ms, and the key handlers forward mapped key codes to the model. Pause
 * state lives in volatile flags that the loop, paint and the key handlers all read, and each state
 * change swaps the soft-key commands shown. Saving writes the pause flag before the model data,
 * and loading reads them back in that order, holding the flag until the next start.
 */
package com.cyvefen.game;

import com.cyvefen.GlobalsPlatform;
import com.cyvefen.IGameMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends Canvas implements Runnable{

	
	/**
	 * The thread that owns the run loop. run exits as soon as this no longer names its own thread,
	 * so replacing it retires an older loop.
	 */
	private volatile Thread m_gameThread;
	private Command  
		m_pauseCommand, m_resumeCommand, m_nextCommand, m_quitCommand, m_cmdBlank;
	private boolean 
		m_bFirstPaint, 
		m_bPainting;
	private Display m_display;
	/**
	 * Pause state read from a save; the next start applies it and clears it.
	 */
	private boolean m_bPauseAfterLoad;
	private GameModel m_pGameModel;
	
	/**
	 * Written on the UI thread and read by the game thread, hence volatile. While it is true the
	 * loop stops ticking and key events are dropped.
	 */
	private volatile boolean m_bPaused;
	public volatile boolean m_bRunning;
	
	private boolean m_bDemo = GlobalsFinal.IS_DEMO;
	private Font m_txtFont;
	private DemoScreen m_demoScreen;
	
	public static byte gPlatform;
	public static short gPaintableScreenHeight;
	public static boolean gBIsColor;
	public static IGameMidlet gMidlet;
	
	public GameScreen(Display display, IGameMidlet midlet,
		Command quitCmd, Command pauseCmd, Command resumeCmd, Command nextCmd, Command blankCmd, 
		DemoScreen demoScreen)
	{
		this.m_display 			= display;
		int width				= getWidth();
		int height				= getHeight();
		gPlatform				= GlobalsPlatform.getPlatformType(width, height);
		gBIsColor				= GlobalsPlatform.isColor(gPlatform);
		
		m_quitCommand = quitCmd;
		m_pauseCommand = pauseCmd; 
		m_resumeCommand = resumeCmd; 
		m_nextCommand = nextCmd;
		m_cmdBlank = blankCmd;
		
		m_bFirstPaint = true;
		
		// Must be set before GlobalsMutable.readAppProperties runs, since that method builds its
		// property reader from this midlet.
		gMidlet = midlet;
		
		gPaintableScreenHeight = GlobalsPlatform.getPaintableScreenHeight(gPlatform);
		
		m_txtFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		
		// The model gets the paintable height rather than the full canvas height.
		m_pGameModel = new GameModel(width, gPaintableScreenHeight);
		
		m_demoScreen = demoScreen;
	}
	
	
	/**
	 * Sets both flags so the next paint draws the model unconditionally and then draws it or the
	 * pause screen again; serviceRepaints blocks until that paint has finished.
	 */
	public void forceRepaint() {
		m_bPainting = true;
		m_bFirstPaint = true; 
		repaint();
		serviceRepaints();
	}
	
	protected void paint(Graphics g)
	{
		//always draw the game model on the first paint
		if(m_bFirstPaint) {
			// Drawn even when m_bPainting is false, so the first frame after construction or
			// forceRepaint is never skipped.
			m_pGameModel.drawSelf(g);
			m_bFirstPaint = false;
		}
		
		
		// After pause(false) this stays false, so only the demo overlay below can still be drawn.
		if(m_bPainting) {
			if(m_bPaused) {
				
				// Only the paintable height is cleared, leaving any area below it untouched.
				g.setColor(0xffffff);
				g.fillRect(0, 0, getWidth(), gPaintableScreenHeight);
				g.setColor(0);
				g.setFont(m_txtFont);
				g.drawString("Paused", getWidth() / 2, gPaintableScreenHeight / 2,
					Graphics.HCENTER | Graphics.TOP);
			} else {
				m_pGameModel.drawSelf(g);
			}
		}
		
		if(m_bDemo) {
			int width = getWidth();
			int fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
			// Centres four lines vertically using the small font's height. For a 208-pixel canvas
			// and a 16-pixel font, (208 - 64) / 2 = 72, so the lines start at 72, 88, 104 and 120.
			int height = (getHeight() - (fontHeight * 4)) / 2;
			g.setColor(0);
			// The overlay fills the whole canvas, so in demo builds it covers whatever was drawn
			// above.
			g.fillRect(0,0,width,getHeight());
			g.setColor(0xFFFFFF);
			g.drawString("Demo Over!",  width / 2, height, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Download",  width / 2, height + fontHeight, Graphics.HCENTER | Graphics.TOP);
			g.drawString("full version at",  width / 2, height + fontHeight * 2, Graphics.HCENTER | Graphics.TOP);
			g.drawString("www.fullgame.example",  width / 2, height + fontHeight * 3, Graphics.HCENTER | Graphics.TOP);
		}
	}
	
	public void run() {
		try {
			long 
				lTimeLast = System.currentTimeMillis(),
				lTimeCurrent,
				lTimeDiff;
			
			// Polls without sleeping; while paused the loop keeps spinning but skips ticks. It ends
			// on exit, or when a start after it has begun a newer thread.
			while(m_bRunning && m_gameThread == Thread.currentThread()) {
				
				if(m_bPaused) {
					//don't do anything
				} else {
					lTimeCurrent = System.currentTimeMillis();
					lTimeDiff 	 = lTimeCurrent - lTimeLast;
					
					
					// lTimeLast only advances on a tick, so after a pause the first check sees a
					// large gap and ticks at once. At most one tick runs per check, so missed
					// intervals are not replayed.
					if(lTimeDiff >= 100L) {
						// Sampled before handleSelf so that gameIsOver fires once, on the tick
						// where the model first sets game over.
						boolean bWasGameOver = m_pGameModel.m_bGameOver;					
						m_pGameModel.handleSelf();
						
						if(!bWasGameOver && m_pGameModel.m_bGameOver) {
							gameIsOver();
						}
						
						lTimeLast = lTimeCurrent;
						// Ticks keep advancing the model while painting is off; only the redraw is
						// skipped.
						if(m_bPainting) {
							
							repaint();
							serviceRepaints();
						}
					}
				}
				
			}
		} catch(Exception e){
			// Any exception from the model ends the loop and this thread.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	public void resumePainting() {
		m_bPainting = true;
	}
	
	public void pause(boolean repaint) {
		//display help or pause commands
		m_bPaused = true;
		m_pGameModel.notifyPause();
		
		// true shows the Paused screen now. false instead stops all painting until resumePainting
		// or start sets m_bPainting again.
		if(repaint) {
			repaint();
			serviceRepaints();
		}
		else {
			m_bPainting = false;
		}
		
		// Quit is removed and re-added after resume so that it is listed after resume.
		removeCommand(m_quitCommand);
		removeCommand(m_pauseCommand);
		
		addCommand(m_resumeCommand);
		addCommand(m_quitCommand);
		
		System.gc();
	}
	
	public void pause() {
		pause(true);
	}
	
	public void exit() {
		// The run loop sees this on its next check and returns; no thread is joined.
		m_bRunning = false;
	}
	
	public void saveGameData(DataOutputStream o) {
		try {
			// The pause flag goes first. If writing it fails, the model data is not written at
			// all.
			o.writeBoolean(m_bPaused);
		} catch(Exception e) {
			return;
		}
		
		m_pGameModel.saveGameData(o);
	}
	
	public void initNewGame(byte difficulty) {
		// Clears both pause flags so the next start runs unpaused and takes the thread-starting
		// branch.
		m_pGameModel.resetGameData(difficulty);
		m_bPaused = false;
		m_bPauseAfterLoad = false;
	}
	
	public boolean loadGameData(DataInputStream i) {
		try {
			// Kept until start applies it. A failed read returns false without touching the model.
			m_bPauseAfterLoad = i.readBoolean();
		} catch(Exception e) {
			return false;
		}
		
		return m_pGameModel.loadGameData(i);
		
	}
	
	public void start() {
		
		// Every command is removed first so each branch below adds exactly its own set, with quit
		// always added last.
		removeCommand(m_quitCommand);
		removeCommand(m_pauseCommand);
		removeCommand(m_resumeCommand);
		removeCommand(m_nextCommand);
		removeCommand(m_cmdBlank);
		
		m_bPainting = true;
		
		if(m_bPauseAfterLoad) {
			//restore the saved pause state without calling pause()
			m_bPauseAfterLoad = false;
			// Leaves the game paused without calling notifyPause or starting a thread. A later
			// start, with the flag now cleared, resumes play and starts the loop.
			m_bPaused = true;
			
			addCommand(m_resumeCommand);
			repaint();
			serviceRepaints();
		}
		else {
			//resume
			if(m_bPaused) {
				// Only a real transition from paused to running notifies the model.
				m_pGameModel.notifyResume();
			}
			
			m_bPaused = false;
			
			addCommand(m_pauseCommand);
			
			// A running loop simply sees the cleared pause flag; a new thread is made only when
			// none is running.
			if(!m_bRunning) {
				m_bRunning = true;
				m_gameThread = new Thread(this);
				m_gameThread.start();
			}
		}
		
		addCommand(m_quitCommand);
	}
	
	/**
	 * Called on the game thread from run. It swaps pause and resume for the blank command so that
	 * only blank and quit remain, then notifies the midlet.
	 */
	protected void gameIsOver() {	
		removeCommand(m_quitCommand);
		removeCommand(m_pauseCommand);
		removeCommand(m_resumeCommand);
		
		addCommand(m_cmdBlank);
		addCommand(m_quitCommand);
		
		gMidlet.notifyGameOver();
	}
	
	
	/**
	 * MIDP key codes for digits, star and pound are their character codes (48 to 57, 42 and 35).
	 * These do not overlap the small game-action constants, so the model can tell them apart from
	 * mapped actions such as UP or FIRE.
	 */
	public int getGameAction(int keyCode) {
		
		//number, star and pound keys are passed through as their key codes
		switch(keyCode)
		{
		case Canvas.KEY_POUND:
		case Canvas.KEY_STAR:
		case Canvas.KEY_NUM0:
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM5:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM7:
		case Canvas.KEY_NUM8:
		case Canvas.KEY_NUM9:
			return keyCode;
		}
		return super.getGameAction(keyCode);
	}
	
	/**
	 * Held keys produce no repeated events for the model.
	 */
	protected void keyRepeated(int keyCode) {
	}
	
	protected void keyReleased(int keyCode) {
		try {
			if(m_bPaused) {
				//ignore keys while paused
			} else {
				
				// Exceptions from the model are printed and not rethrown to the event thread.
				m_pGameModel.handleKeyReleased(getGameAction(keyCode));
				
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void keyPressed(int keyCode)
	{
		try {
			if(m_bPaused) {
				//ignore keys while paused
			} else {
				
				m_pGameModel.handleKeyPressed(getGameAction(keyCode));
				
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
