/*
 * Shows one image centred on a solid background colour; the canvas does nothing but paint.
 */
package com.cyvefen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas
{
	private Image m_img;
	private short m_paintableScreenHeight;
	private int m_bgColor;
	
	/**
	 * Takes an image that is already loaded; a null image leaves only the background.
	 */
	public SplashCanvas(Image img, int bgColor)
	{
		super();
		m_img=img;
		m_bgColor=bgColor;
		m_paintableScreenHeight= GlobalsPlatform.getPaintableScreenHeight( GlobalsPlatform.getPlatformType( this.getWidth(), this.getHeight() ) );
	}
	/**
	 * If loading fails, the exception is swallowed and m_img stays null; paint then shows only the
	 * background.
	 */
	public SplashCanvas(String sImgPath, int bgColor)
	{
		super();
		try{
		m_img=Image.createImage(sImgPath);
		}catch(Exception e){};
		m_bgColor=bgColor;
		m_paintableScreenHeight= GlobalsPlatform.getPaintableScreenHeight( GlobalsPlatform.getPlatformType( this.getWidth(), this.getHeight() ) );
	}
	public void paint(Graphics g)
	{
		g.setColor(m_bgColor);
		// The fill uses a fixed height of 500 rather than the paintable height, which covers any
		// canvas up to that height.
		g.fillRect(0,0,this.getWidth(),500);
		if(m_img!=null)
			g.drawImage(m_img,this.getWidth()/2,this.getHeight()/2, Graphics.HCENTER|Graphics.VCENTER);
	}
}
