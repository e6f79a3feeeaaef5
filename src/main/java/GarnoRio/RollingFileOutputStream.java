package GarnoRio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class RollingFileOutputStream extends OutputStream
{
	OutputStream stream  = null;
	private boolean overwrite 		= false;
	private String fileName 		= "";
	private long maxFileSize    	= 0;
	private long bytesWritten    	= 0;
	private int fileIndex           = 0;
	
	public RollingFileOutputStream(String filename, long maxfilesize, boolean checkExist)
		throws CodedException2
	{
		maxFileSize = maxfilesize;	
		fileName = filename;
		overwrite = checkExist;
		openFile(filename);
	}
	
	private void openFile(String filename)
		throws CodedException2
	{
		try
		{
			if (stream != null)
			{
				stream.close();
			}
		}
		catch (IOException ex)
		{
			throw new CodedException2(304, "Error closing file \""+filename+"\".");
		}
		
		bytesWritten = 0;
		if (maxFileSize > 0)
		{
			if(filename.indexOf("?")>=0)
			{
				int qindx = filename.indexOf("?");
				int count = 0;
				for (int i = qindx; (i < filename.length()) && (filename.charAt(i)=='?'); i++)
				{
					count++;
				}

				String idx = ""+fileIndex;
				while (count > idx.length())
				{
					idx = "0"+idx;
				}
				
				filename = filename.substring(0, qindx) + idx + filename.substring(qindx+count);
				fileIndex++;
			}
		}
		
		boolean exist = (new File(filename)).exists();

		if (!overwrite && exist)
		{
			throw new CodedException2(8, "File \""+filename+"\" exists and Overwrite is set to false.");
		}

		try
		{
			stream = new BufferedOutputStream(new FileOutputStream(filename));
		}
		catch (IOException ex)
		{
			throw new CodedException2(3, "Cannot create file \""+filename+"\".");
		}
	}
	
	/**
	 * Writes all the bytes from the specified byte array to this output stream.
	 * 
	 * @param b byte array
	 * @exception IOException if an I/O error occurs.
	 * @exception NullPointerException if the specified byte array is <tt>null</tt>.
	 */
	@Override
	public void write(byte b[]) throws IOException 
	{
		write(b, 0, b.length);
	}
	
	/**
	 * Writes <code>length</code> bytes from the specified byte array starting 
	 * at <code>offset</code> to this output stream.
	 * 
	 * @param b byte array
	 * @param off the start offset in the array.
	 * @param len the number of bytes to write.
	 * @exception IOException if an I/O error occurs.
	 * @exception IndexOutOfBoundsException if <code>off</code> is negative, 
	 *      <code>length</code> is negative, or <code>off + length</code> is
	 *			greater than the length of the array.
	 * @exception NullPointerException if <code>b</code> is <tt>null</tt>.
	 */
	@Override
	public void write(byte b[], int off, int length) throws IOException 
	{
		if (b == null) 
		{
			throw new NullPointerException();
		} 
		if ((off < 0) || (off > b.length) || (length < 0) ||
			((off + length) > b.length) || ((off + length) < 0)) 
		{
			throw new IndexOutOfBoundsException();
		} 
		if (length == 0) 
		{
			return;
		}
		
		while (length > 0)
		{
			int len = length;
			if (maxFileSize > 0)
			{
				len = (int)Math.min(length, maxFileSize - bytesWritten);
			}
			stream.write(b, off, len);
			off+=len;
			length-=len;
			bytesWritten+=len;

			if ((maxFileSize > 0) && (bytesWritten >= maxFileSize))
			{
				openFile(fileName);
			}
		}
	}
	
	
	@Override
	public void flush() throws IOException
	{
		stream.flush();
	}
	
	@Override
	public void close() throws IOException 
	{
		stream.close();
	}

	@Override
	public void write(int b)
		throws CodedException2
	{
		if ((maxFileSize > 0) && (bytesWritten >= maxFileSize))
		{
			openFile(fileName);
		}
		try 
		{
			stream.write(b);
		} 
		catch (IOException ex) 
		{
			throw new CodedException2(3, "Cannot create file \"" + fileName + "\".");
		}
		bytesWritten++;
	}	
	
	public int getFileIndex()
	{
		return fileIndex;
	}
	
	
}
