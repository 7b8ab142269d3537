/*
 * Draws a two-level menu over a background image and reports choices to an IGameMidlet. The main
 * level lists Resume Game only when the MIDlet reports saved data. Choosing New Game switches
 * m_mode to the difficulty level and swaps the EXIT command for BACK, without calling the MIDlet.
 * Up and down keys move the index of whichever level is shown. SELECT maps that index to a
 * selection constant and passes it to handleMainMenuSelection, so the MIDlet receives LOAD_GAME,
 * INSTRUCTIONS, CREDITS or one of the three difficulty codes.
 */
package com.cyvefen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuScreen extends Canvas implements CommandListener
{
	/**
	 * Indexed by the selection constants below, so text order and constant values must stay
	 * aligned; for example NEW_GAME_HARD, 6, reads "Hard".
	 */
	private static final String[] ARR_SEL_TEXTS=
	{
		"New Game","Resume Game","Help","Credits",				// see constant definitions below
			"Easy","Normal","Hard"
	};
	public static final byte
		NEW_GAME=0,
		LOAD_GAME=1,
		INSTRUCTIONS=2,
		CREDITS=3,
		NEW_GAME_EASY=4,
		NEW_GAME_NORMAL=5,
		NEW_GAME_HARD=6;
	private static final byte
		MMS_MODE_MAIN_MENU=1,
		MMS_MODE_DIFFICULTY_MENU=2;
	//
	private Command m_cmdSelect, m_cmdExit, m_cmdBack;
	private Image m_pImgBackground, m_imgPointer;
	private int m_fgColor,m_bgColor,m_menuTopLeftX,m_menuTopLeftY;
	private byte[] m_selections;
	private byte m_selIndex,m_mode;
	private static final byte[] gDifficultySelections={ NEW_GAME_EASY, NEW_GAME_NORMAL, NEW_GAME_HARD};
	private IGameMidlet m_pMidlet;
	// calculated in constructor
	private short m_paintableScreenHeight;
	/**
	 * Starts the difficulty pointer on Normal. The value is kept when BACK returns to the main
	 * menu, so reopening the difficulty level shows the last choice.
	 */
	private byte m_diffSelIndex=1;

	public MainMenuScreen(IGameMidlet pMidlet, Image pImgBackground, String sImgPointerName,int fgColor,int bgColor,int menuTopLeftX, int menuTopLeftY)
	{
		m_mode=MMS_MODE_MAIN_MENU;
		//
		m_pImgBackground= pImgBackground;		// Limitation: only one background for both screens
		try{
			if(sImgPointerName!=null)
				m_imgPointer = Image.createImage(sImgPointerName);
		} catch(Exception e){}
		m_fgColor=fgColor;
		m_bgColor=bgColor;
		m_menuTopLeftX=menuTopLeftX;
		m_menuTopLeftY=menuTopLeftY;
		//
		m_pMidlet=pMidlet;
		//
		m_cmdSelect=new Command("SELECT", Command.SCREEN, 12);
		m_cmdExit=new Command("EXIT", Command.SCREEN, 12);
		m_cmdBack=new Command("BACK", Command.SCREEN, 12);
		this.addCommand(m_cmdSelect);
		this.addCommand(m_cmdExit);
		this.setCommandListener(this);
		//
		m_selIndex=0;
		// Populate valid selections based on saved file & stuff
		if(m_pMidlet.hasSavedGameData())
		{
			m_selections=new byte[4];
			m_selections[0]=LOAD_GAME;
			m_selections[1]=NEW_GAME;
			m_selections[2]=INSTRUCTIONS;
			m_selections[3]=CREDITS;
		}else
		{
			m_selections=new byte[3];
			m_selections[0]=NEW_GAME;
			m_selections[1]=INSTRUCTIONS;
			m_selections[2]=CREDITS;
		}
		//
		m_paintableScreenHeight= GlobalsPlatform.getPaintableScreenHeight( GlobalsPlatform.getPlatformType( this.getWidth(), this.getHeight() ) );
	}

	public void paint(Graphics g)
	{
		Font thisFont;
		byte[] pSelToDispArray;
		g.setColor(m_bgColor);
		g.fillRect(0,0,this.getWidth(),m_paintableScreenHeight);
		if(m_pImgBackground!=null)
			g.drawImage(m_pImgBackground,this.getWidth()/2,m_paintableScreenHeight/2, Graphics.HCENTER|Graphics.VCENTER  );
		//
		thisFont= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setColor(m_fgColor);
		g.setFont(thisFont);
		int x,y;
		x=m_menuTopLeftX;
		y=m_menuTopLeftY;
		int selIndex;
		String sel;
		// -------------- PAINT MENU OPTIONS --------------------------------
		pSelToDispArray=null;
		selIndex=0;
		if(m_mode==MMS_MODE_DIFFICULTY_MENU)
		{
			pSelToDispArray=gDifficultySelections;
			selIndex=m_diffSelIndex;
		}
		else
		{
			pSelToDispArray=m_selections;
			selIndex=m_selIndex;
		}
		for(int i=0;i< pSelToDispArray.length;i++)
		{
			sel=null;
			sel= ARR_SEL_TEXTS[ pSelToDispArray[i] ];
			if(sel!=null)
			{
				// Display this menu item
				int xOffset=0,yOffset=0;
				// On wider screens, position the menu relative to the centred background image
				if(this.getWidth()>100)
				{
					if(m_pImgBackground!=null)
					{
						xOffset=(this.getWidth()-m_pImgBackground.getWidth())/2;
						yOffset=(m_paintableScreenHeight-m_pImgBackground.getHeight())/2;
					}
				}
				//
				g.translate(x+xOffset,y+ yOffset);
				// Paint selection pointer if this is the active selection
				if(selIndex==i)
				{
					if(m_imgPointer!=null)
						g.drawImage(m_imgPointer,-m_imgPointer.getWidth()-5,thisFont.getHeight()/2 ,Graphics.LEFT|Graphics.VCENTER  );
					else
						g.fillRect(-10,0,5,5);
				}
				// Drawing the text first in the background colour, one pixel down and right, then
				// in the foreground colour gives it a shadow against the image.
				g.setColor(m_bgColor);
				g.drawString(sel,1,1,Graphics.LEFT | Graphics.TOP);
				g.setColor(m_fgColor);
				// draw menu option descriptor (eg 'new game')
				g.drawString(sel,0,0,Graphics.LEFT | Graphics.TOP);
				// Undoing the translation keeps the coordinates of later items absolute.
				g.translate(-(x+xOffset),-(y+yOffset));
			}

			y+= thisFont.getHeight();
		}
	}
	protected void keyReleased(int keyCode)
	{
		switch(this.getGameAction(keyCode))
		{
		case Canvas.UP:
			// The index stops at the ends of the list rather than wrapping.
			if(m_mode==MMS_MODE_DIFFICULTY_MENU)
			{
				if(m_diffSelIndex>0)
					m_diffSelIndex--;
			}else
				if(m_selIndex>0)
					m_selIndex--;
			// Force immediate redisplay
			this.repaint();
			this.serviceRepaints();
			break;
		case Canvas.DOWN:
			if(m_mode==MMS_MODE_DIFFICULTY_MENU)
			{
				if(m_diffSelIndex<(gDifficultySelections.length-1))
					m_diffSelIndex++;
			}else
				if(m_selIndex<(m_selections.length-1))
					m_selIndex++;
			// Force immediate redisplay
			this.repaint();
			this.serviceRepaints();
			break;
		default:
			break;
		}
	}
	public void commandAction(Command c, Displayable d)
	{
		byte sel;
		if(c==m_cmdSelect)
		{
			// Map main menu selection using m_selections and m_selIndex
			if(m_mode==MMS_MODE_DIFFICULTY_MENU)
				sel=gDifficultySelections[m_diffSelIndex];
			else
				sel=m_selections[m_selIndex];
			// New Game only opens the difficulty level; the MIDlet learns of a new game through
			// one of the NEW_GAME_ difficulty codes.
			if(sel==NEW_GAME)
			{
				// Display the difficulty menu
				m_mode=MMS_MODE_DIFFICULTY_MENU;
				//
				this.removeCommand(m_cmdExit);
				this.addCommand(m_cmdBack);
				//
				this.repaint();
				this.serviceRepaints();
			}
			else
			{
				m_pMidlet.handleMainMenuSelection(sel);
			}
		}else if(c==m_cmdExit)
		{
			// EXIT is attached only while the main level is shown, so it cannot fire from the
			// difficulty menu.
			m_pMidlet.exitGame();
			return;
		}else if(c==m_cmdBack)
		{
			m_mode=MMS_MODE_MAIN_MENU;
			//
			this.removeCommand(m_cmdBack);
			this.addCommand(m_cmdExit);
			//
			this.repaint();
			this.serviceRepaints();
		}
	}
}
