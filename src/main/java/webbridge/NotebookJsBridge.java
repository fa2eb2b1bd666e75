package webbridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.officialnotebook.model.NoteInfo;
import com.evernote.officialnotebook.model.Resource;
import com.evernote.officialnotebook.model.ResourceAmount;
import com.evernote.officialnotebook.model.ShareIconVisibility;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.NullSafeStrings;
import com.google.gson.Gson;

import java.util.Objects;

import logging.Logger2;
import webmodel.NavigationIconType;

import org.json.JSONObject;

/**
 * This class serves as a Javascript interface to expose certain native APIs in the UI layer to the WebView that hosts
 * the Javascript-based user experience.
 */
public class NotebookJsBridge {

    private static final Logger2 logger = Logger2.forClass(NotebookJsBridge.class);

    private OfficialNotebookWebActivity activity;

    // Use GSON internally to convert between model's json representation with model instance.
    private Gson gson = new Gson();

    public NotebookJsBridge(OfficialNotebookWebActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns current login account info
     *
     * @return user info
     */
    @JavascriptInterface
    public String getUserInfo() {
        JSONObject userInfoJson = new JSONObject();
        try {
            String authToken = EvernoteService.getSession(Objects.requireNonNull(AppComponents.accountManager().getCurrentAccount())).getAuthenticationToken();
            String token = EvernoteService.getSession(Objects.requireNonNull(AppComponents.accountManager().getCurrentAccount())).getUserStoreClient().createSessionAuthenticationToken(authToken);
            String consumerKey = EvernoteSession.getConsumerKey();
            String deviceIdentifier = DisplayUtils.getDeviceId();
            userInfoJson.put("token", token);
            userInfoJson.put("consumerKey", consumerKey);
            userInfoJson.put("deviceIdentifier", deviceIdentifier);
        } catch (Exception e) {
            logger.debug("getUserInfo::exception: " + e, null);
        }

        return userInfoJson.toString();
    }

    /**
     * Call this method to do NOTE CREATION or NOTE SAVING.
     *
     * @param noteInfoJson note information in JSON
     */
    @JavascriptInterface
    public void saveNote(String noteInfoJson) {

        if (TextUtils.isEmpty(noteInfoJson)) {
            logger.debug("saveNote:: params is empty.", null);
            return;
        }

        try {
            NoteInfo noteInfo = gson.fromJson(noteInfoJson, NoteInfo.class);
            if (noteInfo != null && activity != null) {
                activity.saveNote(noteInfo);
            }
        } catch (Exception e) {
            logger.debug("saveNote::exception: " + e, null);
        }
    }

    /**
     * Call this method to set the navigation bar icon type for UI display.
     *
     * @param navigationIconTypeJson navigation type in JSON
     */
    @JavascriptInterface
    public void setNavigationIconType(String navigationIconTypeJson) {

        if (NullSafeStrings.isEmptyText(navigationIconTypeJson)) {
            logger.debug("setNavigationIconType:: params is empty.", null);
            return;
        }

        try {
            NavigationIconType navigationType = gson.fromJson(navigationIconTypeJson, NavigationIconType.class);
            if (navigationType != null && activity != null) {
                activity.updateNavigationIcon();
            }
        } catch (Exception e) {
            logger.debug("setNavigationIconType::exception: " + e, null);
        }
    }

    /**
     * Call this method to update note resource.
     *
     * @param noteResourceJson note resource in JSON
     */
    @JavascriptInterface
    public void setNoteResource(String noteResourceJson) {

        if (NullSafeStrings.isEmptyText(noteResourceJson)) {
            logger.debug("setNoteResource:: params is empty.", null);
            return;
        }

        try {
            Resource resource = gson.fromJson(noteResourceJson, Resource.class);
            if (resource != null && activity != null) {
                activity.setNoteResource(resource);
            }
        } catch (Exception e) {
            logger.debug("setNoteResource::exception: " + e, null);
        }
    }

    /**
     * Call this method to update note resource amount.
     *
     * @param resourceAmountJson note resource amount in JSON
     */
    @JavascriptInterface
    public void setNoteResourceAmount(String resourceAmountJson) {

        if (NullSafeStrings.isEmptyText(resourceAmountJson)) {
            logger.debug("setNoteResourceAmount:: params is empty.", null);
            return;
        }

        try {
            ResourceAmount resourceAmount = gson.fromJson(resourceAmountJson, ResourceAmount.class);
            if (resourceAmount != null && activity != null) {
                activity.setNoteResourceAmount(resourceAmount.resourceAmount);
            }
        } catch (Exception e) {
            logger.debug("setNoteResourceAmount::exception: " + e, null);
        }
    }

    /**
     * Call this method to hide or show the share icon.
     *
     * @param shareIconVisibilityJson share icon visibility in JSON
     */
    @JavascriptInterface
    public void setShareIconVisibility(String shareIconVisibilityJson) {

        if (NullSafeStrings.isEmptyText(shareIconVisibilityJson)) {
            logger.debug("setShareIconVisibility:: params is empty.", null);
            return;
        }

        try {
            ShareIconVisibility shareIconVisibility = gson.fromJson(shareIconVisibilityJson, ShareIconVisibility.class);
            if (shareIconVisibility != null && activity != null) {
                activity.setShareIconVisibility(shareIconVisibility.visibility);
            }
        } catch (Exception e) {
            logger.debug("setShareIconVisibility::exception: " + e, null);
        }
    }

    /**
     * Call this method to update share info.
     *
     * @param shareInfoJson share info in JSON
     */
    @JavascriptInterface
    public void setShareInfo(String shareInfoJson) {

        if (NullSafeStrings.isEmptyText(shareInfoJson)) {
            logger.debug("setShareInfo:: params is empty.", null);
            return;
        }

        try {
            ShareInfo shareInfo = gson.fromJson(shareInfoJson, ShareInfo.class);
            if (shareInfo != null && activity != null) {
                activity.setShareInfo(shareInfo);
            }
        } catch (Exception e) {
            logger.debug("setShareInfo::exception: " + e, null);
        }
    }

}
