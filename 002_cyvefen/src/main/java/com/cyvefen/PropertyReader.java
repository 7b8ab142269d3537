/*
 * Reads MIDlet application properties as strings, as integers or as lists of integers separated by
 * blanks.
 */
package com.cyvefen;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class PropertyReader
{
	private Hashtable m_pHash;
	private MIDlet m_pMidlet;
	
	public PropertyReader(MIDlet midlet)
	{
		m_pHash=new Hashtable();
		m_pMidlet=midlet;
	}
	public String getPropertyString(String key)
	{
		return m_pMidlet.getAppProperty(key);
	}
	public int getPropertyInt(String key)
	{
		try{
			return Integer.parseInt( m_pMidlet.getAppProperty(key) );
		}catch(Exception e){};
		// -1 is returned for a missing or non-numeric property, as well as for a stored -1.
		return -1;
	}
	public int[] getPropertyIntArray(String key, int total)
	{
		int[] vals=null;
		try{
			vals=new int[total];
			int cnt=0;
			String value;
			int startPos,charPos;
			char ch;
			boolean bWrittenOut;
			value= m_pMidlet.getAppProperty(key);
			if(value==null)
				System.out.println("Prop Reader cannot find property '"+key+"'");
			//
			for(startPos=0;startPos<value.length();startPos++)
			{
				// Skip blanks
				ch=value.charAt(startPos);
				if(ch==' ')
					continue;
				bWrittenOut=false;
				// Find next blank
				for(charPos=startPos+1;charPos<value.length();charPos++)
				{
					ch= value.charAt(charPos);
					if(ch==' ')
					{
						// write out String range to value array
						vals[cnt++]= Integer.parseInt( value.substring(startPos,charPos) );
						// The outer loop's increment then steps past the blank that ended this
						// number.
						startPos=charPos;
						bWrittenOut=true;
						break;
					}
				}
				if(!bWrittenOut)
				{
					vals[cnt]= Integer.parseInt( value.substring(startPos) );
					break;
				}
			}	// end for over character positions
			//
		}catch(Exception e){e.printStackTrace(); return null;	};
		return vals;
	}
}
