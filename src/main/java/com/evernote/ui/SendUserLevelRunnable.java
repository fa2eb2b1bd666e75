/*
 * Sends the current account's service level to the page loaded in the activity's WebView by
 * evaluating window.sendUserInfo through a javascript: URL; any failure is logged as a warning.
 */
package com.evernote.ui;

import com.evernote.util.AppComponents;

class SendUserLevelRunnable implements Runnable {
	SendUserLevelRunnable(final WebActivity activity) {
		super();
		this.activity = activity;
	}

	final WebActivity activity;

	@Override
	public void run(){
		try{
			// Example: a service level value of 3 loads javascript:window.sendUserInfo(3).
			activity.webView.loadUrl("javascript:window.sendUserInfo("+AppComponents.accountManager().getCurrentAccount().getInfo().getServiceLevel().getValue()+")");
		}catch(Exception e){
			WebActivity.LOGGER.warn("sendUserLevelToJs error: "+e.getMessage(), null);
			e.printStackTrace();
		}
	}
}
