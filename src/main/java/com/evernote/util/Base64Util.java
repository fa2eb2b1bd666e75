/*
 * Offers a static Base64 encoder for strings, plus an RxJava Function whose apply returns -1
 * whatever it receives.
 */
package com.evernote.util;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.Charset;

public class Base64Util implements io.reactivex.functions.Function
{
	public Base64Util(ResponseModel updateChecker)
	{
	}

	@Override
	public Object apply(Object o) throws Exception
	{
		return -1;
	}

	@Nullable
	public static String encodeBase64(@Nullable final String val)
	{
		if(TextUtils.isEmpty(val))
			return null;
		// Flag 0 is Base64.DEFAULT, which pads and line-wraps the output; the input bytes use the
		// platform default charset.
		return new String(Base64.encode(val.getBytes(), 0), Charset.defaultCharset());
	}
}
