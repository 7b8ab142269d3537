/*
 * Callbacks through which the menu and quit-confirmation screens hand user choices back to the
 * hosting MIDlet.
 */
package com.cyvefen;

import javax.microedition.midlet.MIDlet;

public interface IGameMidlet 
{
	boolean hasSavedGameData();
	void handleMainMenuSelection(byte selection);
	void verifyQuitGame();
	void notifyGameOver();
	void quitGame();
	void dontQuitGame();
	void exitGame();
	boolean updateGauge(int increment);
	public MIDlet getMidlet();
}
