/*
 * Downloads a URL over HTTP into a temporary file, resuming from the bytes already present through
 * a Range request, and renames the file to the target once the byte count reaches the expected
 * total. download builds the request with a client from HttpUtils, checks the status, works out
 * the start offset and total length, then passes the response to saveContent, which streams the
 * body into the file. Failures become DownloadException with a code: 0 for bad input or responses,
 * 1 for write errors, 2 for other I/O and 3 for not-found. A static downloadState flag, shared by
 * every call, lets the copy loop stop early.
 */
package com.calvevo.download;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.params.ConnRoutePNames;

public final class FileDownloader
{
	/**
	 * The copy loop continues only while this equals 1, and saveContent's finally block sets it
	 * back to 1 after every save, whether it finished or stopped.
	 */
	private static int	downloadState	= 1;
	
	/**
	 * offset tracks the absolute file position; e.g. with 1000 bytes on disk and "bytes
	 * 1000-4999/5000", 4000 bytes are written, offset reaches 5000 and the rename happens.
	 */
	private static void saveContent(File targetFile, File tmpFile, HttpResponse response,
			long contentLength, long startOffset) throws IOException, DownloadException
	{
		RandomAccessFile rf = null;
		long offset = startOffset;
		
		try
		{
			rf = new RandomAccessFile(tmpFile, "rw");
			// Seeking to the resume point appends new bytes after the existing part instead of
			// overwriting from position 0.
			rf.seek(startOffset);
			
			SpeedMeter speedMeter = new SpeedMeter(contentLength, startOffset);
			
			InputStream is = response.getEntity().getContent();
			byte[] buffer = new byte[1024 * 64];
			int readCount;
			// Stopping here leaves offset short of contentLength, so the rename is skipped and the
			// partial file stays for the next Range request.
			while (!Thread.currentThread().isInterrupted() && downloadState == 1)
			{
				readCount = is.read(buffer);
				if (readCount == -1)
				{
					break;
				}
				
				if (readCount != 0)
				{
					try
					{
						rf.write(buffer, 0, readCount);
					}
					catch (IOException e)
					{
						// Disk write failures get code 1, which separates them from network read
						// errors that download maps to code 2.
						throw new DownloadException(1, e);
					}
					
					offset += readCount;
				}
			}
			
			Logger.info("FileDownloader", speedMeter.bytesPerSecond(offset) + " bytes/s"
					+ ", Download " + targetFile.getName() + " completed and save at "
					+ targetFile.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			Log.e("FileDownloader", "-------------------------SDK finally download="+downloadState);
			downloadState =1;
			IoUtils.closeQuietly(rf);
			// the temporary file becomes the target only once every byte has arrived
			if (tmpFile != null && contentLength == offset)
			{
				tmpFile.renameTo(targetFile);
			}
		}
	}

	/**
	 * Downloads url into tmpFile, resuming from its current length, and renames it to targetFile
	 * when complete.
	 */
	@SuppressWarnings("deprecation")
	public static void download(File targetFile, File tmpFile, String url)
			throws DownloadException
	{
		HttpGet request = null;
		HttpClient httpClient = HttpUtils.createHttpClient();
		
		// start is the absolute offset of the first byte received; length stays -1 until the
		// response gives a total.
		long start = 0;
		long length = -1;
		
		ElapsedTimer timer = new ElapsedTimer();
		
		try
		{
			if (TextUtils.isEmpty(url))
			{
				Logger.debug("FileDownloader", "download url is empty!");
				throw new DownloadException(0, "");
			}
			
			Logger.debug("FileDownloader", "Ready to download " + url);
			
			request = new HttpGet(url);
			request.setHeader("Accept-Ranges", "bytes");
			
			// File.length() returns 0 for a file that does not exist, so a first download sends no
			// Range header and asks for the whole body.
			long downloadLength = tmpFile.length();
			if (downloadLength > 0)
			{
				request.setHeader("Range", "bytes=" + downloadLength + "-");
			}
			
			// NO_HOST as the default proxy makes the request connect directly and not through a
			// configured default proxy.
			request.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
			
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			Logger.debug("FileDownloader", "download status code:" + statusCode);
			// Only 200 and 206 go on; 404 maps to code 3 and every other status maps to code 0.
			if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT)
			{
				
				int code = 0;
				if (statusCode == HttpStatus.SC_NOT_FOUND)
				{
					code = 3;
				}
				throw new DownloadException(code, url);
			}
			
			// For a 200 response, Content-Length is the full size and start stays 0.
			length = response.getEntity().getContentLength();
			Map<String, String> headerMap = HttpUtils.headersToMap(response);
			if (statusCode == HttpStatus.SC_PARTIAL_CONTENT)
			{
				String rangeHeader = headerMap.get("Content-Range");
				if (rangeHeader == null || rangeHeader.length() == 0)
				{
					Logger.warn("FileDownloader",
							"Content-Range not found in a range download response, url = " + url);
					throw new DownloadException(0, url);
				}
				// For "bytes 1000-4999/5000" the prefix is stripped, start becomes 1000 and length
				// becomes 5000.
				rangeHeader = rangeHeader.replace("bytes ", "").trim();
				String rangeStartString;
				int splitIndex = rangeHeader.indexOf('-');
				if (splitIndex >= 0)
				{
					rangeStartString = rangeHeader.substring(0, splitIndex);
				}
				else
				{
					rangeStartString = rangeHeader;
				}
				
				// A value that is not numeric throws NumberFormatException, a RuntimeException
				// that download maps to code 0.
				start = Long.parseLong(rangeStartString);
				splitIndex = rangeHeader.indexOf('/');
				if (splitIndex >= 0)
				{
					length = Long.parseLong(rangeHeader.substring(splitIndex + 1));
				}
				else
				{
					// With no total after '/', the remaining Content-Length is added to start;
					// e.g. 4000 + 1000 gives 5000.
					length += start;
				}
			}
			// saveContent needs a known total to decide on the rename, so an unknown length is
			// rejected.
			if (length < 0)
			{
				throw new DownloadException(0, "");
			}
			
			Logger.debug("FileDownloader", "start:" + start + ", length=" + length + " <- " + url);
			saveContent(targetFile, tmpFile, response, length, start);
		}
		catch (FileNotFoundException e)
		{
			throw new DownloadException(3, e);
		}
		catch (IOException e)
		{
			throw new DownloadException(2, e);
		}
		catch (RuntimeException e)
		{
			throw new DownloadException(0, e);
		}
		finally
		{
			Logger.debug("FileDownloader", "download time spend: " + timer.elapsedMillis() + " ms");
			if (request != null)
			{
				// Aborting releases the connection even when the body was not fully read.
				request.abort();
			}
		}
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * getCode is final here, so subclasses cannot change how the code is reported.
	 */
	public static final class DownloadException extends CodedException
	{
		public DownloadException(int code, Throwable cause)
		{
			super(code, cause);
		}
		
		public DownloadException(int code, String message)
		{
			super(code, message);
		}
		
		@Override
		public final int getCode()
		{
			return super.getCode();
		}
	}
}
