/*
 * Asks the player to confirm quitting, forwarding YES to quitGame and NO to dontQuitGame on the
 * IGameMidlet. paint clears the paintable area and draws the question on two lines, the first one
 * font height above the vertical centre.
 */
package com.cyvefen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class QuitConfirmationScreen extends Canvas implements CommandListener
{
	private Command m_cmdYes, m_cmdNo;
	private IGameMidlet m_pMidlet;
	private short m_paintableScreenHeight;

	public QuitConfirmationScreen(IGameMidlet midlet)
	{
		super();
		m_pMidlet=midlet;
		m_cmdYes=new Command("YES", Command.SCREEN, 12);
		m_cmdNo=new Command("NO", Command.SCREEN, 12);
		this.addCommand(m_cmdYes);
		this.addCommand(m_cmdNo);
		this.setCommandListener(this);
		//
		m_paintableScreenHeight= GlobalsPlatform.getPaintableScreenHeight( GlobalsPlatform.getPlatformType( this.getWidth(), this.getHeight() ) );
	}

	public void commandAction(Command c, Displayable d)
	{
		// Commands arriving for any other Displayable are ignored.
		if(d!=this)
			return;
		if(c==m_cmdYes)
		{
			m_pMidlet.quitGame();
		}else
			if(c==m_cmdNo)
			{
				m_pMidlet.dontQuitGame();
			}
	}
	public void paint(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,this.getWidth(),m_paintableScreenHeight);
		g.setColor(0x000000);
		Font f=Font.getDefaultFont();
		g.setFont(f);
		// Example: a paintable height of 90 and a font height of 12 put the two lines at y 33 and
		// 45.
		g.drawString("Are you sure you", this.getWidth()/2, (m_paintableScreenHeight/2) -f.getHeight(), Graphics.HCENTER|Graphics.TOP);
		g.drawString("want to quit?", this.getWidth()/2, m_paintableScreenHeight/2, Graphics.HCENTER|Graphics.TOP);
	}
}
