/*
 * Measures monotonic time since construction and reports it as whole milliseconds, truncated.
 */
package com.calvevo.download;

public final class ElapsedTimer
{
	private long	startNanos	= System.nanoTime();

	public final int elapsedMillis()
	{
		long elapsedNanos = System.nanoTime() - startNanos;
		return (int) (elapsedNanos / 1000L / 1000L);
	}
}
