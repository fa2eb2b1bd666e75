/*
 * Reads the file at the Uri's path and returns what BytesConverter produces from its bytes; read
 * and conversion errors propagate from call.
 */
package com.evernote.cardscan;

import android.net.Uri;

import com.evernote.android.multishotcamera.util.FileUtils;

import imaging.BytesConverter;

import java.io.File;
import java.util.concurrent.Callable;

class ReadFileCallable implements Callable {
	final Uri uri;
	
	ReadFileCallable(Uri uri2) {
		this.uri = uri2;
	}
	
	 @Override
	 public Object call() throws Exception {
	      return BytesConverter.fromBytes(FileUtils.readFile(new File(uri.getPath()))).convert();
	 }

}
