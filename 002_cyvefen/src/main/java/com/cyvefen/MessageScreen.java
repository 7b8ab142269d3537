/*
 * Shows a fixed list of text lines, centred both ways, in black on a white fill of the paintable
 * height.
 */
package com.cyvefen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessageScreen extends Canvas
{
	private String[] m_arrStrings;
	private short m_paintableScreenHeight;
	
	public MessageScreen(String[] arrStrings)
	{
		super();
		m_arrStrings=arrStrings;
		m_paintableScreenHeight= GlobalsPlatform.getPaintableScreenHeight( GlobalsPlatform.getPlatformType( this.getWidth(), this.getHeight() ) );
	}
	public void paint(Graphics g)
	{
		Font f=Font.getDefaultFont();
		g.setFont(f);
		g.setColor(0xFFFFFF);
		g.fillRect(0,0,this.getWidth(), m_paintableScreenHeight);
		g.setColor(0x000000);
		
		int displayHeight= m_arrStrings.length * f.getHeight();
		// Example: three lines of height 12 in a paintable height of 90 start at y = (90 - 36) / 2
		// = 27.
		int y=(m_paintableScreenHeight-displayHeight)/2;
		
		for(int i=0;i<m_arrStrings.length;i++)
		{
			g.drawString(m_arrStrings[i],this.getWidth()/2, y, Graphics.HCENTER|Graphics.TOP);
			y+= f.getHeight();
		}
	}
}
