/*
 * Saves a credential to Google Smart Lock, then runs onSaved once the save is settled. The feature
 * flag is checked first, and when the flag is off onSaved runs at once. A failure with a
 * resolution instead starts the resolution UI, and the activity receives the result under
 * resolutionReq. In that case onSaved is not run here.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import signin.GoogleAuthConstants;
import com.evernote.util.FeatureFlags.Feature;
import logging.Logger2;

public class SmartLockHelper {

	protected static final Logger2 LOG = Logger2.forClass(SmartLockHelper.class);

	public static void saveInSmartLock(final BaseAccount account, @NonNull final GoogleApiClient apiClient,
									@NonNull final Activity activity, final int resolutionReq,
									@NonNull Credential credential, @NonNull final Runnable onSaved) {
		if (!AppComponents.features().isFeatureEnabled(Feature.SMART_LOCK_SAVE, account)) {
			LOG.debug("saveInSmartLock(): SAVE: Save feature not available, just run runnable", null);
			onSaved.run();
			return;
		}

		GoogleAuthConstants.credentialsClient.save(apiClient, credential).setResultCallback(new ResultCallback<Result>() {
			@Override
			public void onResult(@NonNull Result result) {
				// The result of a credentials save is read as a Status.
				Status status = (Status) result;
				if (status.isSuccess()) {
					LOG.debug("saveInSmartLock(): SAVE: OK", null);
					onSaved.run();
				} else if (status.hasResolution()) {
					LOG.debug("saveInSmartLock(): SAVE: Attempt resolution " + status.getStatusMessage(), null);
					try {
						// On success, the outcome comes back to the activity, so continuing after
						// the resolution is the caller's job.
						status.startResolutionForResult(activity, resolutionReq);
					} catch (IntentSender.SendIntentException e) {
						// If the resolution cannot be sent, the flow goes on as if the save had
						// been skipped.
						LOG.error("saveInSmartLock(): SAVE: Failed to send resolution.", e);
						onSaved.run();
					}
				} else {
					LOG.debug("saveInSmartLock(): SAVE: No resolution for " + status.getStatusMessage(), null);
					onSaved.run();
				}
			}
		});
	}
}
