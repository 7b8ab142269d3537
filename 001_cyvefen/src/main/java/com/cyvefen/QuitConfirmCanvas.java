/*
 * Asks for confirmation with two lines of prompt text on a white panel, and reports the Yes or No
 * soft key to the GameListener as quitGame or dontQuitGame. The canvas registers itself as its own
 * command listener in the constructor.
 */
package com.cyvefen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class QuitConfirmCanvas extends Canvas implements CommandListener {
    private Command yesCommand;
    private Command noCommand;
    private GameListener gameListener;
    private short panelHeight;

    public QuitConfirmCanvas(GameListener listener) {
        this.gameListener = listener;
        // Type 1 is Command.SCREEN, and both commands share priority 12.
        this.yesCommand = new Command(com.cyvefen.game.GameText.yesText, 1, 12);
        this.noCommand = new Command(com.cyvefen.game.GameText.noText, 1, 12);
        this.addCommand(this.yesCommand);
        this.addCommand(this.noCommand);
        this.setCommandListener(this);
        byte sizeType = ScreenSize.sizeTypeFor(this.getWidth(), this.getHeight());
        this.panelHeight = ScreenSize.heightForSizeType(sizeType);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Commands fired for any other Displayable are ignored.
        if (displayable != this) {
            return;
        }

        if (command == this.yesCommand) {
            this.gameListener.quitGame();
        } else if (command == this.noCommand) {
            this.gameListener.dontQuitGame();
        }

    }

    public void paint(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.getWidth(), this.panelHeight);
        graphics.setColor(0);
        Font font = Font.getDefaultFont();
        graphics.setFont(font);
        // The two lines sit just above and at the panel's vertical middle, centred by HCENTER|TOP
        // (1|16). With panelHeight 90 and a 15-pixel font, they start at y 30 and 45.
        graphics.drawString(com.cyvefen.game.GameText.quitConfirmLine1Text, this.getWidth() / 2, this.panelHeight / 2 - font.getHeight(), 1 | 16);
        graphics.drawString(com.cyvefen.game.GameText.quitConfirmLine2Text, this.getWidth() / 2, this.panelHeight / 2, 1 | 16);
    }
}
