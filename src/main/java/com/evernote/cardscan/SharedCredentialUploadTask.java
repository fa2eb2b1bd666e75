/*
 * Uploads a credential for one service through the token store and saves the token that comes
 * back. The callback then receives that token, or the fallback credential if the upload returned
 * null. The service id is broadcast only after a successful upload.
 */
package com.evernote.cardscan;

import android.content.Intent;

class SharedCredentialUploadTask implements Runnable {
	final OAuthTokenStore owner;
	final short serviceId;
	final OAuthToken credential;
	final OAuthTokenStore.TokenCallback callback;
	final OAuthToken fallbackCredential;
	
	SharedCredentialUploadTask(OAuthTokenStore tokenStore, short serviceId2, 
			OAuthToken credential, OAuthTokenStore.TokenCallback callback2, OAuthToken fallback) {
		this.owner = tokenStore;
		this.serviceId = serviceId2;
		this.credential = credential;
		this.callback = callback2;
		this.fallbackCredential = fallback;
	}

	@Override
	public void run() {
	      OAuthToken token = owner.uploadToken(serviceId, credential);
	      if (token != null) {
	        // Saving happens before the callback is invoked, so the token is already stored by the
	        // time the callback runs.
	        owner.saveToken(serviceId, token);
	      }
	      if (callback != null) {
	        callback.onTokenReceived(token != null ? token : fallbackCredential);
	      }
	      if (token != null) {
	        Intent i = new Intent("com.evernote.cardscan.SharedCredentialManager.UPLOADED_SHARED_CREDENTIAL");
	        i.putExtra("UPLOADED_SHARED_CREDENTIAL_SERVICE_ID", serviceId);
	        owner.context.sendBroadcast(i, null);
	      }
	    }
}
