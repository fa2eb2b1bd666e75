package app.deeplink;

import app.util.CommonUtils;
import app.util.LogHelper;

import logging.Logger2;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncService;
import com.evernote.util.AppComponents;
import com.evernote.util.UrlQueryUtils;

import activation.ActivationResult;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UrlHandler {

    /**
     * <p>Handles a linked URL: tries it as an action link, then as a deep link, and finally
     * passes it on to any app that can view it.</p>
     *
     * @param activity An activity on which to call startActivity()
     * @param url       The URL to handle.
     * @param account    The account being used for this data; the current account if null.
     * @param log       given logger
     * @return         True if the URL is handled in some respect, false otherwise.
     */
    public static boolean handleUrl(Activity activity, String url, @Nullable BaseAccount account, @NonNull int launchIntent, @NonNull Logger2 log) {
        // A null account falls back to the current account from the account manager.
        if (account == null) {
            account = AppComponents.accountManager().getAccount();
        }

        int modifier = DeepLinkHandler.NO_FLAGS;
        // The sync parameter starts a sync and is then stripped, so the later handlers never see
        // it.
        if (UrlQueryUtils.hasQueryParam(url, "sync")) {
            log.info("handleUrl - url contains sync query param so starting a sync and " +
                    "stripping query param out of url", null);
            SyncService.startSync(
                    activity,
                    null,
                    LogHelper.getName(launchIntent) + ":" + url);
            url = UrlQueryUtils.removeQueryParams(url, "sync");
        }

        // first, we'll see if the URL is an action URL, ie. does it dictate a processing action
        // to be performed from an activation action
        // action 1 finishes the activity; actions 2 to 4 are not supported here
        if (DeepLinkHandler.hasActionForLink(url, null, null, launchIntent)) {
            int action = DeepLinkHandler.getActionForLink(url, null, null, launchIntent);
            // Only action 1 ends handling; every other action, logged or not, falls through to the
            // deep-link and ACTION_VIEW steps.
            if (ActivationResult.ordinalOf(action) == ActivationResult.ordinalOf(1)) {
                log.info("handleUrl - FINISH_ACTIVITY received; finishing activity", null);
                activity.finish();
                return true;
            } else if (ActivationResult.ordinalOf(action) == ActivationResult.ordinalOf(2) ||
                    ActivationResult.ordinalOf(action) == ActivationResult.ordinalOf(3) ||
                    ActivationResult.ordinalOf(action) == ActivationResult.ordinalOf(4)) {
                log.info("handleUrl - unsupported action passed = " + CommonUtils.getActionName(action), null);
            }
        }

        if (DeepLinkHandler.isSupportedUrlForFlags(url, launchIntent)) {
            Intent intent = DeepLinkHandler.getIntentForDeepLink(account, activity, url);
            if (intent != null) {
                activity.startActivity(intent);
                return true;
            } else if (DeepLinkHandler.isUpdateLink(url)) {
                return true;
            }else{
                log.error("handleUrl - deep link branch returned a null intent", null);
            }
        }

        // here we're going to try just passing on what we have and see if some other app can handle it
        try {
            // The last resort; with no app able to view the URL, startActivity throws, which is
            // logged and gives false.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Exception e) {
            log.error("handleUrl - exception thrown starting activity for ACTION_VIEW", e);
        }

        return false;
    }
}
