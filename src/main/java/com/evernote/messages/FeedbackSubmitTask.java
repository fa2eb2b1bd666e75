/*
 * Gathers device and app details, the user's written feedback and six ratings from the ratings
 * dialog, and sends them to the service as one app-feedback record for the default account. Meant
 * to run off the UI thread as a Runnable; every failure is caught and logged, and nothing is
 * retried.
 */
package com.evernote.messages;

import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.evernote.util.AppComponents;

import model.AppFeedback;
import app.tsd.ReportRequest;

class FeedbackSubmitTask implements Runnable {
    /**
     * Source of the feedback text and ratings; they are read when run() executes, not when the
     * task is built.
     */
    final RatingsFullscreenDialogActivity activity;

    FeedbackSubmitTask(RatingsFullscreenDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            ReportRequest request = new ReportRequest();
            // getPackageInfo can throw a checked exception if the package is not found; the
            // catch-all below handles it.
            String appVersion = Evernote.getAppContext().getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName;
            request.setApplicationVersion(appVersion);
            String osVersion = Build.VERSION.RELEASE;
            request.setOsInfo(osVersion);
            request.setDeviceInfo(Build.DEVICE);
            // "phone" is the value of Context.TELEPHONY_SERVICE.
            TelephonyManager tm = (TelephonyManager) this.activity.getSystemService("phone");
            String carrier = tm.getNetworkOperatorName();
            // The carrier is left unset when the operator name is empty, for example on a device
            // with no network operator.
            if (!TextUtils.isEmpty(carrier)) {
                request.setCarrierInfo(carrier);
            }

            request.setSubject("App feedback");
            request.setIssueDescription(this.activity.feedbackInput.getText().toString());
            AppFeedback feedback = new AppFeedback();
            feedback.setFeedback(request);
            // Rating slots 0 through 5 map in order to overall, ease of use, features,
            // performance, stability and translation; changing the dialog's order changes which
            // field each value fills.
            feedback.setRating(this.activity.getRatingAt(0));
            feedback.setRatingEaseOfUse(this.activity.getRatingAt(1));
            feedback.setRatingFeatures(this.activity.getRatingAt(2));
            feedback.setRatingPerformance(this.activity.getRatingAt(3));
            feedback.setRatingStability(this.activity.getRatingAt(4));
            feedback.setRatingTranslation(this.activity.getRatingAt(5));
            EvernoteService.getSession(this.activity, AppComponents.defaultAccount().getInfo()).sendAppFeedback(feedback);
        } catch (Exception e) {
            // Errors are only logged through the dialog's logger; the user sees no failure from
            // this task.
            RatingsFullscreenDialogActivity.logger.error("reportResultToServer() error:", e);
        }

    }
}
