/*
 * Counts down from a minutes-and-seconds total in scaled game time, with pause and resume. Callers
 * poll hasChanged, which turns scaled elapsed milliseconds into whole seconds and refreshes
 * m_secondsLeft. isOver only reads that field, so it reflects the last hasChanged call. The stream
 * methods save the remaining seconds and the scale, and a restored timer starts out paused.
 */
package com.cyvefen;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CountdownTimer
{
	private long m_longElapsedTimeMS,m_longStartTimeMS,m_longCachedTimeSeconds,m_longCachedLastSecond;
	public int m_secondsLeft;
	private boolean m_bPaused;
	private int m_originalSeconds,m_conversionNumerator,m_conversionDenominator=1;
	
	public CountdownTimer()
	{
		return;
	}

	// Conversion = (1) real time, (2) 2x game mode, (3) 3x game mode, etc
	public void startTimer(byte minutes, byte seconds, int conversionFactorNumerator, int conversionFactorDenominator)
	{
		m_originalSeconds=(short) ((minutes*60) + seconds);
		m_longStartTimeMS = System.currentTimeMillis();
		// Setting -1 forces the next hasChanged call to report a change and recompute
		// m_secondsLeft.
		m_longCachedLastSecond=-1;
		m_conversionNumerator=conversionFactorNumerator;
		m_conversionDenominator=conversionFactorDenominator;
		m_secondsLeft=(short) ((minutes*60) + seconds);
		m_bPaused=false;
	}
	public void pauseTimer()
	{
		// A second call keeps the elapsed time taken at the first pause.
		if(m_bPaused)
			return;
		else
			m_longElapsedTimeMS=System.currentTimeMillis()-m_longStartTimeMS;
		m_longCachedLastSecond=-1;
		m_bPaused=true;
	}
	public void restartTimer()
	{
		// Moving the start back by the paused elapsed time lets counting resume where it stopped.
		m_longStartTimeMS=System.currentTimeMillis()-m_longElapsedTimeMS;
		m_bPaused=false;
	}
	public long elapsedTimeMS()
	{
		// Real time is scaled by numerator/denominator; with 2/1, 1500 real ms count as 3000. The
		// denominator must not be zero. While paused, the time counted up to pauseTimer holds.
		return ((m_bPaused ? m_longElapsedTimeMS : System.currentTimeMillis()-m_longStartTimeMS)*m_conversionNumerator)/m_conversionDenominator;
	}
	public boolean hasChanged()
	{
		m_longCachedTimeSeconds = elapsedTimeMS()/1000;
		if(m_longCachedLastSecond!=m_longCachedTimeSeconds)
		{
			m_longCachedLastSecond=m_longCachedTimeSeconds;
			// Example: 90 seconds at 2/1 after 15 real seconds gives 30 scaled seconds, so 60 are
			// left; the result stays at 0 once time passes the total.
			m_secondsLeft=Math.max(0,(int) (m_originalSeconds-m_longCachedTimeSeconds));
			return true;
		}
		return false;
	}
	public boolean isOver()
	{
		return (m_secondsLeft<=0);
	}
	public void writeToStream(DataOutputStream stream)
	{
		try
		{
			stream.writeShort(m_secondsLeft);
			stream.writeInt(m_conversionNumerator);
			stream.writeInt(m_conversionDenominator);
			stream.writeBoolean(m_bPaused);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public void readFromStream(DataInputStream stream)
	{
		try
		{
			short secondsLeft=stream.readShort();
			int conversionNumerator=stream.readInt();
			int conversionDenominator=stream.readInt();
			m_bPaused=stream.readBoolean();
			// The remaining seconds become the new starting total, so 75 splits into 1 minute and
			// 15 seconds. pauseTimer then freezes it with about zero elapsed, and restartTimer
			// resumes it.
			startTimer((byte)(secondsLeft/60), (byte)(secondsLeft%60), conversionNumerator, conversionDenominator);
			pauseTimer();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
