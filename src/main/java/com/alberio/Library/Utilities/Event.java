package com.alberio.Library.Utilities;

import java.util.Date;

/**
 * 
 * A utility class to mimic event based methods (for synchronizing between threads)
 */
public final class Event {

	public static final byte WAIT_OBJECT_0 = 2;
	public static final byte WAIT_OBJECT_TIMEOUT = 1;
	
	Object m_cEventObject = new Object();
	Object m_cSignalCntSem = new Object();
	int m_cSignalCnt = 0;

	public Event(){ }
	
	/**
	 * Begin wait state and wake only on a signal, timeout is never checked.
	 */
	public void WaitForSingleObject()
	{
		synchronized(m_cEventObject)
		{			
			// A pending count lets a SetEvent made before the wait be consumed without blocking;
			// a wake without one (interrupt, resetEvent, spurious) waits again.
			while(m_cSignalCnt <= 0)
			{
				try {
					m_cEventObject.wait();
				} catch (InterruptedException e) { }
			}
			//Consume one signal.
			synchronized(m_cSignalCntSem)
			{
				//Decrement so that another thread will not pass.
				m_cSignalCnt--;
			}
		}
	}
	
	/**
	 * Begin wait state and wake only on a signal or timeout has been reached.
	 * pTime :The number of milliseconds to wait.
	 * @return WAIT_OBJECT_0 if the object is signaled, or WAIT_OBJECT_TIMEOUT if the timeout interval elapsed and the object is
	 * not signaled.
	 */
	public byte WaitForSingleObject(long pTime)
	{
		// Also returned without waiting after Dispose.
		byte lRetVal = WAIT_OBJECT_0;
		if (m_cEventObject != null)
		{
			synchronized(m_cEventObject)
			{
				if(m_cSignalCnt <= 0)
				{
					try {
						long lObjStartTime = (new Date()).getTime();
						m_cEventObject.wait(pTime);
						long lObjEndTime = (new Date()).getTime();
						// Elapsed time reports timeout: wait(0) blocks until notified, then
						// reports timeout. An early wake without a signal reports timeout below.
						if((lObjEndTime - lObjStartTime) >= pTime)
						{
							lRetVal = WAIT_OBJECT_TIMEOUT;
						}

					} catch (InterruptedException e) { }
				}
				//Consume one signal, if any.
				synchronized(m_cSignalCntSem)
				{
					//Decrement so that another thread will not pass.
					if(m_cSignalCnt > 0) 
					     m_cSignalCnt--;
					else
					     lRetVal = WAIT_OBJECT_TIMEOUT;
				}
			}
		}
		return lRetVal;
	}
	
	/**
	 * Sends signal to wake a thread waiting at a WaitForSingleObject method.
	 * Note- This does not notify all threads. The thread notified is not necessarily the one that was waiting for the longest time.
	 */
	public void SetEvent()
	{
		// The count is raised before notify so the woken thread finds the signal pending.
		synchronized(m_cSignalCntSem)
		{
			m_cSignalCnt++;						
		}
		synchronized(m_cEventObject)
		{
			m_cEventObject.notify();
		}
	}
	
	/**
	 * Releases the objects used by the event.
	 */
	public void Dispose()
	{
		// SetEvent, resetEvent and the untimed wait then throw NullPointerException on their null
		// locks.
		m_cEventObject = null;
		m_cSignalCntSem = null;
		m_cSignalCnt = 0;		
	}

	/**
	 * Allows re-use of the event object.
	 * Clears pending signals and notifies all waiting threads.
	 */
	public void resetEvent()
	{
		synchronized(m_cSignalCntSem)
		{
			m_cSignalCnt = 0;
		}
		synchronized(m_cEventObject)
		{
			// Woken waiters see a zero count and consume nothing: untimed ones wait again,
			// timed ones report a timeout.
			m_cEventObject.notifyAll();
		}		
	}
}
