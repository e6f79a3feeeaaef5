/*
 * Holds the input and output streams of one file transfer and counts the bytes moved through read
 * and write. openInput sets remoteFileName, which openOutput needs to build a local output path,
 * so for local output the input side must be opened first. When closing, streams the caller
 * supplied are left open unless force is set; streams this class opened from files are always
 * closed.
 */
package GarnoRio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/** 
 * Tracks the streams of a file transfer and the number of bytes moved.
 */
class StreamTransfer extends TransferBase 
{
	String name              = "";
	String path              = "";
	OutputStream outputStream = null;
	boolean isLocalOutput    = false;
	InputStream inputStream = null;
	boolean isLocalInput     = false;
	long bytesTransferred    = 0;
	String remoteFileName    = "";
	String lastModified      = "";
	int flags                = 0;
	int size = 0;
	boolean closed = false;
	
	StreamTransfer(int size2)
	{
		// Stored as given; nothing else in this class reads it.
		size = size2;
	}
	
	public void openOutput(String localFile, OutputStream os, boolean overwrite) throws CodedException2
	{
		if (os != null)
		{
			isLocalOutput = false;
			outputStream = os;
		}
		else if (localFile != null && localFile.length() > 0 && remoteFileName != null && remoteFileName.length() > 0)
		{
			isLocalOutput = true;
			
			// localFile is treated as a directory: "/tmp" with remote name report.txt becomes
			// "/tmp/report.txt".
			if (!localFile.endsWith("/"))
			{
				localFile += "/";
			}
			
			// Overwrite refusal is reported as code 613 before any file is opened.
			if (!overwrite && new File(localFile+remoteFileName).exists())
			{
				throw new CodedException2(613, "LocalFile exists and Overwrite is set to False.");
			}
			
			try
			{
				outputStream = new BufferedOutputStream(new FileOutputStream(localFile+remoteFileName));
			}
			catch (IOException e)
			{
				throw new CodedException2(e);
			}
		}
	}
	
	public void openInput(String localFile, InputStream is, String fileName) throws IOException
	{
		if (is != null)
		{
			isLocalInput = false;
			inputStream  = is;
			
			if (fileName != null && fileName.length() > 0)
			{
				remoteFileName = fileName;
			}
			else
			{
				// A supplied stream with no name gets the fixed name unnamedfile.
				remoteFileName = "unnamedfile";
			}
		}
		else if (localFile != null && localFile.length() > 0)
		{
			isLocalInput = true;
			
			inputStream = new BufferedInputStream(new FileInputStream(localFile));

			File source = new File(localFile);
			
			remoteFileName = source.getName();
			lastModified   = DateUtil.format(new Date(source.lastModified()),
										"yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'");
		}
		
		if(inputStream != null)
		{
			// available() is only the number of bytes readable without blocking, so for a supplied
			// stream the length may be less than its full content.
			setLength(inputStream.available());
		}
	}
	
	public void write(byte[] buffer) throws IOException
	{
		if (buffer != null && buffer.length > 0)
		{
			// Bytes are counted even when no output stream is open.
			bytesTransferred += buffer.length;
			
			if (outputStream != null)
			{
				outputStream.write(buffer);
			}
		}
	}
	
	public int read(byte[] buffer) throws IOException
	{
		// End of stream returns -1, which is passed through and not counted.
		int bytesReceived = inputStream.read(buffer);

		if (bytesReceived > 0)
		{
			bytesTransferred += bytesReceived;
		}

		return bytesReceived;
	}
	
	public void closeStreams(boolean force) throws IOException
	{
		if (outputStream != null && (isLocalOutput || force))
		{		 

			outputStream.close();			
	
		}
		
		// Reached even if the output close above threw, since that exception propagates first.
		if (inputStream != null && (isLocalInput || force)) 
		{
			inputStream.close();
		}
	}
	
	public void closeQuietly(boolean force) 
	{
		try 
		{
			// If closing the output throws, the input stream is not closed, because closeStreams
			// stops at the exception.
			closeStreams(force);
		} 
		catch (IOException e) 
		{ 
			/* Returning on exception */
			return; 
		}
	}
	
	public int getBytesTransferred()
	{
		// The long counter is narrowed through toInt for callers that expect an int.
		return toInt(bytesTransferred);
	}
}
