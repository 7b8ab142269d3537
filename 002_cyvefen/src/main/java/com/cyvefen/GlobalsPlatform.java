/*
 * Maps canvas dimensions to one of four platform codes, and gives each code a paintable height and
 * a colour flag. The screens use these to size their background fill.
 */
package com.cyvefen;

public class GlobalsPlatform
{
	public static final byte PLATFORM_85	= 1;
	public static final byte PLATFORM_280	= 2;
	public static final byte PLATFORM_90	= 3;
	public static final byte PLATFORM_720	= 4;
	public static final String GAMEDATA_FILENAME="GameFilename";
	
	public static byte getPlatformType(int canvasWidth, int canvasHeight)
	{
		if((canvasWidth == 120) && ((canvasHeight == 160) || (canvasHeight == 148)) )
			return PLATFORM_90;
		if( (canvasWidth == 128) && ((canvasHeight == 100) || (canvasHeight == 84)) )
			return PLATFORM_280;
		if( (canvasWidth == 120) && ((canvasHeight == 146) || (canvasHeight == 144)) )
			return PLATFORM_720;
		// Any size not matched above falls back to PLATFORM_85, whose paintable height is the
		// default 90.
		return PLATFORM_85;
	}
	public static short getPaintableScreenHeight(byte platformType)
	{
		switch(platformType)
		{
		case PLATFORM_280:
			return 84;
		case PLATFORM_720:
			return 146;
		case PLATFORM_90:
			return 148;
		}
		return 90;		// for all others
	}
	public static boolean isColor(byte platformType)
	{
		switch(platformType)
		{
		case PLATFORM_90: case PLATFORM_720:
			return true;
		}
		return false;
	}
}
