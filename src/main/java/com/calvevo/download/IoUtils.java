/*
 * Closes a possibly null RandomAccessFile and swallows IOException, so cleanup in a finally block
 * never throws.
 */
package com.calvevo.download;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class IoUtils
{
	public static void closeQuietly(RandomAccessFile file)
	{
		if (file != null)
		{
			try
			{
				file.close();
			}
			catch (IOException ignored)
			{
			}
		}
	}
}
