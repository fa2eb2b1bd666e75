package app.core;

import java.io.IOException;
import java.io.InputStream;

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
	
}
