/*
 * Allocates a bitmap and logs its allocated byte size, in readable decimal units, together with
 * the caller's name.
 */
package app.core;

import android.graphics.Bitmap;

import logging.Logger2;

import java.util.Locale;

public class BitmapLoader
{
	public static Bitmap allocateBitmap(String caller, int w, int h, Bitmap.Config config)
	{
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		int size;
		if (bitmap == null)
		{
			Logger2.log("getBitmapSize - bitmap is null; returning -1");
			size = -1;
		}
		else
		{
			size = bitmap.getAllocationByteCount();
		}
		// A null bitmap gives size -1, which falls into the first branch and logs "-1 B".
		long bytes = size;
		String formattedSize;
		if (bytes < 1000)
		{
			formattedSize = bytes + " B";
		}
		else
		{
			// decimal units, 1 kB = 1000 B
			double value = bytes;
			double unit = 1000;
			// exp is the floor of log base 1000 of bytes; 2,500,000 bytes gives exp 2, prefix 'M'
			// and "2.5 MB".
			int exp = (int) (Math.log(value) / Math.log(unit));
			String prefix = "" + "kMGTPE".charAt(exp - 1);
			formattedSize = String.format(Locale.US, "%.1f %sB", Double.valueOf(value / Math.pow(unit, exp)), prefix);
		}
		Logger2.log("loadBitmap - allocated bitmap from caller, " + caller + ", with size = " + formattedSize);
		return bitmap;
	}

}
