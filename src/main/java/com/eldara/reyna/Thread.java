/*
 * Lets callers sleep through an instance whose method can be overridden, instead of calling the
 * static method directly.
 */
package com.eldara.reyna;

/**
 * A thin wrapper for java.lang.Thread.
 */
public class Thread {

	/**
	 * Sleeps the thread for the specified time.
	 * 
	 * @param milliseconds
	 *            the wait time
	 * @throws InterruptedException
	 *             when the thread is interrupted
	 */
	public void sleep(long milliseconds) throws InterruptedException {
		// The full name is required because this class's own name hides java.lang.Thread.
		java.lang.Thread.sleep(milliseconds);
	}
}
