/*
 * Computes average bytes per second since construction, counting only bytes moved past the start
 * offset.
 */
package com.calvevo.download;

/**
 * Average transfer speed since construction, counted from the offset the transfer started at.
 */
public final class SpeedMeter
{
	private final long			startOffset;
	private final ElapsedTimer	timer	= new ElapsedTimer();

	public SpeedMeter(long contentLength, long startOffset)
	{
		this.startOffset = startOffset;
	}

	public final long bytesPerSecond(long currentOffset)
	{
		// Elapsed time is floored at 1 ms to avoid division by zero, so 5000 bytes in 2000 ms
		// gives 2500.
		return (currentOffset - startOffset) * 1000L / Math.max(1, timer.elapsedMillis());
	}
}
