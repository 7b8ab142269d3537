/*
 * Draws the title menu and turns Up/Down key releases and soft-key commands into menu navigation.
 * The main list is built once in the constructor, with the MENU_ITEM_1 entry first only when the
 * listener reports saved data. Choosing MENU_ITEM_0 switches the canvas to a fixed sub list of
 * items 4 to 6 and swaps Exit for Back. Any other choice from either list goes to the GameListener
 * as its item id. mainSelection and subSelection hold positions within the shown list, not item
 * ids, and paint, keyReleased and commandAction all read them that way.
 */
package com.cyvefen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuCanvas extends Canvas implements CommandListener {

    // Menu item ids, indices into menuLabels
    public static final byte MENU_ITEM_0 = 0;
    public static final byte MENU_ITEM_1 = 1;
    public static final byte MENU_ITEM_2 = 2;
    public static final byte MENU_ITEM_3 = 3;
    public static final byte MENU_ITEM_4 = 4;
    public static final byte MENU_ITEM_5 = 5;
    public static final byte MENU_ITEM_6 = 6;

    /**
     * Label table indexed by item id, so its order must match MENU_ITEM_0 to MENU_ITEM_6. Paint
     * skips a null entry but still advances a row.
     */
    private static final String[] menuLabels = {
        com.cyvefen.game.GameText.newGameText,
        com.cyvefen.game.GameText.resumeGameText,
        com.cyvefen.game.GameText.helpText,
        com.cyvefen.game.GameText.creditsText,
        com.cyvefen.game.GameText.easyText,
        com.cyvefen.game.GameText.normalText,
        com.cyvefen.game.GameText.hardText
    };

    /**
     * menuMode values: MODE_MAIN shows mainMenuItems and MODE_SUB shows subMenuItems.
     */
    private static final byte MODE_MAIN = 1;

    private static final byte MODE_SUB = 2;
    private Command continueCommand;
    private Command exitCommand;
    private Command backCommand;
    private Image logoImage;
    private Image cursorImage;
    private int textColor;
    private int shadowColor;
    private int originX;
    private int originY;
    /**
     * Item ids in display order. Its length, 3 or 4, bounds mainSelection.
     */
    private byte[] mainMenuItems;
    private byte mainSelection;
    /**
     * Second-level list, entered only by choosing MENU_ITEM_0.
     */
    private static final byte[] subMenuItems = {
        MENU_ITEM_4,
        MENU_ITEM_5,
        MENU_ITEM_6
    };
    /**
     * This is an index into subMenuItems, so starting at 1 preselects the middle entry,
     * MENU_ITEM_5. Back does not reset it, so reopening the sub list keeps the last position.
     */
    private byte subSelection = MENU_ITEM_1;
    private byte menuMode = MODE_MAIN;
    private GameListener gameListener;
    private short panelHeight;

    public MainMenuCanvas(GameListener listener, Image logo, String cursorImagePath, int textColor, int shadowColor, int originX, int originY) {
        this.logoImage = logo;

        try {
            if (cursorImagePath != null) {
                this.cursorImage = Image.createImage(cursorImagePath);
            }
        } catch (Exception e) {
        }

        this.textColor = textColor;
        this.shadowColor = shadowColor;
        this.originX = originX;
        this.originY = originY;
        this.gameListener = listener;
        this.continueCommand = new Command(com.cyvefen.game.GameText.selectText, 1, 12);
        this.exitCommand = new Command(com.cyvefen.game.GameText.exitText, 1, 12);
        this.backCommand = new Command(com.cyvefen.game.GameText.backText, 1, 12);
        this.addCommand(this.continueCommand);
        this.addCommand(this.exitCommand);
        this.setCommandListener(this);
        // Position 0 is preselected, which holds MENU_ITEM_1 when a save exists and MENU_ITEM_0
        // otherwise.
        this.mainSelection = MENU_ITEM_0;
        // Without saved data, MENU_ITEM_1 is left out of the list entirely rather than shown
        // disabled.
        if (this.gameListener.hasSavedGameData()) {
            this.mainMenuItems = new byte[4];
            this.mainMenuItems[0] = MENU_ITEM_1;
            this.mainMenuItems[1] = MENU_ITEM_0;
            this.mainMenuItems[2] = MENU_ITEM_2;
            this.mainMenuItems[3] = MENU_ITEM_3;
        } else {
            this.mainMenuItems = new byte[3];
            this.mainMenuItems[0] = MENU_ITEM_0;
            this.mainMenuItems[1] = MENU_ITEM_2;
            this.mainMenuItems[2] = MENU_ITEM_3;
        }

        byte sizeType = ScreenSize.sizeTypeFor(this.getWidth(), this.getHeight());
        this.panelHeight = ScreenSize.heightForSizeType(sizeType);
    }

    public void paint(Graphics graphics) {
        graphics.setColor(this.shadowColor);
        graphics.fillRect(0, 0, this.getWidth(), this.panelHeight);
        if (this.logoImage != null) {
            graphics.drawImage(this.logoImage, this.getWidth() / 2, this.panelHeight / 2, 3);
        }

        // FACE_SYSTEM, STYLE_BOLD, SIZE_SMALL.
        Font font = Font.getFont(0, 1, 8);
        graphics.setColor(this.textColor);
        graphics.setFont(font);
        int x = this.originX;
        int y = this.originY;
        byte[] items;
        byte selection;
        if (this.menuMode == MODE_SUB) {
            items = subMenuItems;
            selection = this.subSelection;
        } else {
            items = this.mainMenuItems;
            selection = this.mainSelection;
        }

        for (int i = 0; i < items.length; ++i) {
            String label = menuLabels[items[i]];
            if (label != null) {
                int offsetX = 0;
                int offsetY = 0;
                // On screens wider than 100 pixels, the menu is shifted by the margins around a
                // centred logo, so originX and originY become relative to the logo's top-left
                // corner. Example: width 176, logo 120x60 and panelHeight 90 give an offset of
                // (28, 15).
                if (this.getWidth() > 100 && this.logoImage != null) {
                    offsetX = (this.getWidth() - this.logoImage.getWidth()) / 2;
                    offsetY = (this.panelHeight - this.logoImage.getHeight()) / 2;
                }

                // Moving the origin to the row lets the cursor and text use fixed local
                // coordinates. The reverse translate below must run before the next row, or the
                // offsets would accumulate.
                graphics.translate(offsetX + x, offsetY + y);
                // selection is a list position, so it is compared with i and not with the item id.
                if (selection == i) {
                    if (this.cursorImage != null) {
                        // Anchor 6 is VCENTER|RIGHT, so the cursor ends 5 pixels left of the text,
                        // centred at half the font height.
                        graphics.drawImage(this.cursorImage, -this.cursorImage.getWidth() - 5, font.getHeight() / 2, 6);
                    } else {
                        // Without a cursor image, a 5x5 square marks the selected row instead.
                        graphics.fillRect(-10, 0, 5, 5);
                    }
                }

                // The shadow is drawn first, one pixel down and right, so the text drawn at
                // TOP|LEFT (20) sits on top of it.
                graphics.setColor(this.shadowColor);
                graphics.drawString(label, 1, 1, 20);
                graphics.setColor(this.textColor);
                graphics.drawString(label, 0, 0, 20);
                graphics.translate(-(x + offsetX), -(y + offsetY));
            }

            // The row advance also runs for null labels, which leaves a blank gap.
            y += font.getHeight();
        }

    }

    protected void keyReleased(int keyCode) {
        switch (this.getGameAction(keyCode)) {
            // Game action 1 is UP and 6 is DOWN. Other keys are ignored. The selection stops at
            // either end rather than wrapping.
            case 1:
                if (this.menuMode == MODE_SUB) {
                    if (this.subSelection > MENU_ITEM_0) {
                        --this.subSelection;
                    }
                } else if (this.mainSelection > MENU_ITEM_0) {
                    --this.mainSelection;
                }

                // serviceRepaints makes the new selection appear before the handler returns.
                this.repaint();
                this.serviceRepaints();
                break;

            case 6:
                if (this.menuMode == MODE_SUB) {
                    if (this.subSelection < (byte) MainMenuCanvas.subMenuItems.length - 1) {
                        ++this.subSelection;
                    }
                } else if (this.mainSelection < (byte) this.mainMenuItems.length - 1) {
                    ++this.mainSelection;
                }

                this.repaint();
                this.serviceRepaints();
        }

    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == this.continueCommand) {
            byte item;
            if (this.menuMode == MODE_SUB) {
                item = subMenuItems[this.subSelection];
            } else {
                item = this.mainMenuItems[this.mainSelection];
            }

            // MENU_ITEM_0 never reaches the listener. It only opens the sub list, where Back
            // replaces Exit as the way out.
            if (item == MENU_ITEM_0) {
                this.menuMode = MODE_SUB;
                this.removeCommand(this.exitCommand);
                this.addCommand(this.backCommand);
                this.repaint();
                this.serviceRepaints();
            } else {
                // Items 1 to 3 from the main list and 4 to 6 from the sub list are passed on
                // unchanged.
                this.gameListener.handleMainMenuSelection(item);
            }
        } else if (command == this.exitCommand) {
            this.gameListener.exitGame();
        } else if (command == this.backCommand) {
            // Back returns to the main list and leaves both selections as they were.
            this.menuMode = MODE_MAIN;
            this.removeCommand(this.backCommand);
            this.addCommand(this.exitCommand);
            this.repaint();
            this.serviceRepaints();
        }

    }
}
