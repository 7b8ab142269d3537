/*
 * Callbacks that the menu and confirmation canvases use to check for saved data, pass on the
 * player's choices and reach the MIDlet.
 */
package com.cyvefen;

import javax.microedition.midlet.MIDlet;

public interface GameListener {

    boolean hasSavedGameData();

    void handleMainMenuSelection(byte selection);

    void verifyQuitGame();

    void notifyGameOver();

    void quitGame();

    void dontQuitGame();

    void exitGame();

    boolean updateGauge(int progress);

    MIDlet getMidlet();
}
