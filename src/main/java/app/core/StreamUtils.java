package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Deprecated
public class StreamUtils
{

	/**
	 * Returns false if the stream ends before length bytes arrive. Each read is capped by the
	 * space left after offset in data.
	 */
	public static boolean readFully(InputStream inputStream, byte[] data, int offset, int length) throws IOException 
	{
		while (length > 0) 
		{                  
			int amountRead = inputStream.read(data, offset, Math.min(length, data.length - offset));              
			if (amountRead < 0) 
			{     
				return false; 
			}                            
			length -= amountRead;            
			offset += amountRead;    
		}  
		return true;
	}

	/**
	 * Copies length bytes (or everything up to the end when length is negative) from the input to
	 * the output through buffer. Returns false if the stream ends before length bytes arrive.
	 */
	public static boolean copy(InputStream inputStream, OutputStream outputStream, long length, byte[] buffer) throws IOException
	{
		while (length != 0)
		{
			int want = length < 0 ? buffer.length : (int) Math.min(length, buffer.length);
			int amountRead = inputStream.read(buffer, 0, want);
			if (amountRead < 0)
			{
				return length < 0;
			}
			outputStream.write(buffer, 0, amountRead);
			if (length > 0)
			{
				length -= amountRead;
			}
		}
		return true;
	}

	/**
	 * Reads past length bytes of the input, using buffer. Returns false if the stream ends first.
	 */
	public static boolean skip(InputStream inputStream, long length, byte[] buffer) throws IOException
	{
		while (length > 0)
		{
			int amountRead = inputStream.read(buffer, 0, (int) Math.min(length, buffer.length));
			if (amountRead < 0)
			{
				return false;
			}
			length -= amountRead;
		}
		return true;
	}
	
}
