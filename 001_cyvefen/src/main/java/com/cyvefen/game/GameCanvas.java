/*
 * Hosts the game on a Canvas and drives it from its own thread: every 100 ms while not paused it
 * updates BaseballGame, reports the game-over transition once, and repaints when markDirty has
 * asked. Pause, resume and game over swap the soft-key commands, always re-adding quit last.
 * saveState writes the paused flag before the field state. loadState reads that flag into
 * resumable, which makes the next resume() open on the paused screen. The static fields share
 * screen layout and the listener with other classes once the constructor has run.
 */
package com.cyvefen.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.cyvefen.GameListener;
import com.cyvefen.ScreenSize;

public class GameCanvas extends Canvas implements Runnable {

public static byte screenCode;
public static short panelHeight;
public static boolean screenWide;
public static GameListener controller;

public volatile boolean running;

private volatile boolean paused;
/**
 * Set by markDirty, forceRepaint and resume; the loop and paint redraw only while it is set;
 * pauseGame(false) clears it.
 */
private boolean repaintPending;
/**
 * Starts true so the first paint draws the whole field.
 */
private boolean needsRedraw;
/**
 * Set from the loaded paused flag and consumed by the next resume() or by startGame.
 */
private boolean resumable;
/**
 * Volatile so the loop sees a replacement thread and exits.
 */
private volatile Thread gameThread;

private Display display;
private BaseballGame field;
private Font font;
private Command quitCommand;
private Command pauseCommand;
private Command resumeCommand;
private Command gameOverCommand;
private Command nextCommand;
private MenuCanvas menu;

public GameCanvas(Display display, GameListener controller, Command quitCommand, Command pauseCommand, Command resumeCommand, Command nextCommand, Command gameOverCommand, MenuCanvas menu) {
	super();

	this.display = display;

	// The size code must come first: panelHeight is derived from it, and the field is built with
	// panelHeight.
	screenCode = ScreenSize.sizeTypeFor(getWidth(), getHeight());
	screenWide = ScreenSize.usesLargeLayout(screenCode);
	this.quitCommand = quitCommand;
	this.pauseCommand = pauseCommand;
	this.resumeCommand = resumeCommand;
	this.nextCommand = nextCommand;
	this.gameOverCommand = gameOverCommand;

	needsRedraw = true;
	GameCanvas.controller = controller;
	panelHeight = ScreenSize.heightForSizeType(screenCode);
	font = Font.getFont(0, 0, 0);
	field = new BaseballGame(getWidth(), panelHeight);
	this.menu = menu;
}

public void forceRepaint() {
	repaintPending = true;
	needsRedraw = true;
	repaint();
	serviceRepaints();
}

protected void paint(Graphics g) {
	if (needsRedraw) {
		field.render(g);
		needsRedraw = false;
	}
	if (repaintPending) {
		if (paused) {
			// While paused, only a white band of height panelHeight across the top is redrawn, with
			// the paused text centred in it in black.
			g.setColor(16777215);
			g.fillRect(0, 0, getWidth(), panelHeight);

			g.setColor(0);
			g.setFont(font);
			g.drawString(GameText.pausedText, getWidth() / 2, panelHeight / 2, Graphics.TOP | Graphics.HCENTER);
		}
		else {
			field.render(g);
		}
	}
}

public void run() {
	try{
		long startTime = System.currentTimeMillis();
		long currentTime = startTime;
		while (running && gameThread == Thread.currentThread()) {
			// While paused the loop keeps cycling without updating. The thread ends when stop()
			// clears running, or when a resume() after it has started a newer thread.
			if (paused) {
				continue;
			}
			currentTime = System.currentTimeMillis();
			// startTime moves to the tick that ran, so a tick handled late shifts later ones; a
			// tick at 130 ms puts the next at 230 ms or later.
			if (currentTime - startTime >= 100) {
				boolean wasOver = field.gameOver;
				field.update();
				// This fires only when gameOver turns from false to true, so gameOver() runs once
				// rather than on every tick.
				if (!wasOver && field.gameOver) {
					gameOver();
				}
				if (repaintPending) {
					repaint();
					serviceRepaints();
				}
				startTime = currentTime;
			}
		}
	}
	catch(Exception e){System.out.println(e.getMessage());e.printStackTrace();}
}

public void markDirty() {
	repaintPending = true;
}

/**
 * With forceRepaint the paused band is drawn now; without it repaintPending is cleared, so paint
 * draws nothing until needsRedraw is set again.
 */
public void pauseGame(boolean forceRepaint) {
	paused = true;
	field.onIdle();
	if (forceRepaint) {
		repaint();
		serviceRepaints();
	}
	else {
		repaintPending = false;
	}
	// Removing and re-adding quit keeps it after the resume command in add order.
	removeCommand(quitCommand);
	removeCommand(pauseCommand);
	addCommand(resumeCommand);
	addCommand(quitCommand);
	System.gc();
}

public void pause() {
	pauseGame(true);
}

public void stop() {
	running = false;
}

public void saveState(DataOutputStream os) {
	try {
		// If the flag cannot be written the field state is skipped, so the stream never holds
		// field data without its leading flag.
		os.writeBoolean(paused);
	}
	catch (Exception e) {
		return;
	}
	field.saveState(os);
}

public void startGame(byte key) {
	field.startGame(key);
	paused = false;
	resumable = false;
}

public boolean loadState(DataInputStream is) {
	try {
		// This must be read first, matching the order in saveState.
		resumable = is.readBoolean();
	}
	catch (Exception e) {
		return false;
	}
	return field.loadState(is);
}

public void resume() {
	removeCommand(quitCommand);
	removeCommand(pauseCommand);
	removeCommand(resumeCommand);
	removeCommand(nextCommand);
	removeCommand(gameOverCommand);
	repaintPending = true;
	// A loaded game opens paused with only resume and quit; the thread is not started until a
	// second resume().
	if (resumable) {
		resumable = false;
		paused = true;
		addCommand(resumeCommand);
		repaint();
		serviceRepaints();
	}
	else {
		if (paused) {
			field.onPause();
		}
		paused = false;
		addCommand(pauseCommand);
		// A thread is started only when none is running; setting gameThread makes any older loop
		// still alive exit.
		if (!running) {
			running = true;
			gameThread = new Thread(this);
			gameThread.start();
		}
	}
	addCommand(quitCommand);
}

/**
 * Runs on the game thread, from the update tick where gameOver turned true.
 */
protected void gameOver() {
	removeCommand(quitCommand);
	removeCommand(pauseCommand);
	removeCommand(resumeCommand);
	addCommand(gameOverCommand);
	addCommand(quitCommand);

	controller.notifyGameOver();
}

// Number, star and pound keys are passed through as raw key codes
public int getGameAction(int keyCode) {
	switch(keyCode) {
		case KEY_NUM1:
		case KEY_NUM2:
		case KEY_NUM3:
		case KEY_NUM4:
		case KEY_NUM5:
		case KEY_NUM6:
		case KEY_NUM7:
		case KEY_NUM8:
		case KEY_NUM9:
		case KEY_NUM0:
		case KEY_STAR:
		case KEY_POUND:
			return keyCode;
		default:
			return super.getGameAction(keyCode);
	}
}

/**
 * Held keys send nothing; each press and release is handled once.
 */
protected void keyRepeated(int keyCode) {
}

/**
 * Press and release both pass through getGameAction, and both are dropped while paused; exceptions
 * are printed instead of reaching the caller.
 */
protected void keyReleased(int keyCode) {
	try {
		if (!paused) field.queueKey(getGameAction(keyCode));
	}
	catch (Exception e) {
		e.printStackTrace();
	}
}

protected void keyPressed(int keyCode) {
	try {
		if (!paused) field.handleKey(getGameAction(keyCode));
	}
	catch (Exception e) {
		e.printStackTrace();
	}
}

}
