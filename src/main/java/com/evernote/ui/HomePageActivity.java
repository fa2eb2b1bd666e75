/*
 * Shows one user's public page. The static launch methods decide EXTRA_IS_SELF, and onCreate reads
 * the extras and asks for the first page. loadPage sends one request at a time, with the `loading`
 * flag as the guard and lastNoteGuid as the paging cursor. onPageLoaded parses the reply on the
 * callback's thread and applies it on the UI thread, where the scroll listener asks for more once
 * the end is reached. HomePageAdapter draws rows straight from blogUser, notes, isSelf and
 * permission, and header taps come back through onProxyClick. The wallpaper chooser shares
 * package-private fields with HomeAnimatorListener and HomePageBackgroundSubscriber.
 */
package com.evernote.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.EverHubFollowActivity;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.BlogUser;
import com.obnevio.discoveryinxiang.model.CommonUserInfo;
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest;
import com.obnevio.discoveryinxiang.ui.item.HomePageHeaderHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.discoveryinxiang.util.UserProfileManager;
import com.obnevio.evertask.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import httpcallback.JsonCallback;
import httpclient.HttpClient;
import httprequest.HttpRequestBuilder;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import noteclick.NoteItemClickListener;

/**
 * A user's public (discovery) home page: the header row (background, avatar, nickname,
 * introduction, following/followers/likes counters, follow or edit action) followed by the user's
 * public notes, loaded page by page from the discovery "blog-user/homepage" service. On the
 * user's own page the background can be changed from the official wallpapers, the notes can be
 * unpublished, and the page can be shared.
 */
public class HomePageActivity extends EvernoteActivity implements HomePageHeaderHolder.ProxyClickListener {

    /** The encrypted id of the user whose page is shown (empty on the own page). */
    public static final String EXTRA_ENCRYPTED_USER_ID = "extra_encrypted_user_id";
    /** Where the page was opened from (tracking only). */
    public static final String EXTRA_FROM = "extra_from";
    /** The caller's source label (tracking only). */
    public static final String EXTRA_SOURCE = "extra_source";
    /** Shows the signed-in user's own page. */
    public static final String EXTRA_IS_SELF = "extra_is_self";

    /** The "from" value for the own page. */
    public static final int FROM_OWN_PAGE = 1;
    /** EverHubNoteDetailWebActivity's tracking origin for notes opened here. */
    private static final int NOTE_FROM_HOME_PAGE = 2;
    /** Follow page types of EverHubFollowActivity: fans / followings, own or another user's. */
    private static final int FOLLOW_PAGE_MY_FANS = 1;
    /**
     * Own pages use the MY_ types and other users' pages the OTHER_ types (see onProxyClick).
     */
    private static final int FOLLOW_PAGE_OTHER_FANS = 2;
    private static final int FOLLOW_PAGE_MY_FOLLOWING = 3;
    private static final int FOLLOW_PAGE_OTHER_FOLLOWING = 4;
    /** The share type that ShareDialogFragment routes to the user home page card. */
    private static final int SHARE_TYPE_HOME_PAGE = 3;

    /**
     * Notes asked for per request. A reply with fewer than this ends paging.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Appended to the account's service URL. The share link reuses it with the encrypted id as a
     * query parameter.
     */
    private static final String HOME_PAGE_PATH = "/third/discovery/client/restful/public/blog-user/homepage";
    /**
     * The profile update that applySelectedWallpaper posts the chosen background to.
     */
    private static final String PROFILE_PATH = "/third/profile/public/restful/public-user-profile";

    // Read by HomeAnimatorListener / HomePageBackgroundSubscriber.
    LinearLayoutManager layoutManager;
    /**
     * Set true when the slide starts. showBackgroundChooser ignores calls while it is true.
     */
    boolean bgChooseAnimating;
    /**
     * The chooser panel. While it is visible, back closes it instead of the page.
     */
    View bgChooseLayout;
    HomePageWallpaperAdapter wallpaperAdapter;

    private RecyclerView listView;
    private View progressView;
    private HomePageAdapter adapter;

    private String encryptedUserId;
    private boolean isSelf;
    private int from;
    private BlogUser blogUser;
    /** The comment permission of the whole page; not sent by the home page service (switch hidden). */
    private SetReplyPermissionRequest.Permission permission;
    private final List<NoteFeedsItem> notes = new ArrayList<>();
    /**
     * Empty for the first page; afterwards it holds the guid of the last note received.
     */
    private String lastNoteGuid = "";
    /**
     * True from the start of a request until its reply, failure or parse error has been handled on
     * the UI thread.
     */
    private boolean loading;
    /**
     * Becomes false once a page arrives shorter than PAGE_SIZE, which stops the scroll listener
     * from asking again.
     */
    private boolean hasMore = true;
    /**
     * Set before the fetch completes, so the wallpapers are requested at most once per activity,
     * even if that request fails.
     */
    private boolean wallpapersLoaded;

    /** Opens the page of the user with the encrypted id; from is the caller's origin. */
    public static void launch(Context context, int from, String encryptedUserId) {
        // A null context is ignored silently.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, HomePageActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_ENCRYPTED_USER_ID, encryptedUserId);
        String ownId = UserProfileManager.getInstance().getEncryptedUserId();
        // Own page if opened from the own page, or if the given id is non-empty and equals the
        // signed-in user's id. Two empty ids do not count as equal here.
        boolean self = from == FROM_OWN_PAGE
                || (!TextUtils.isEmpty(encryptedUserId) && TextUtils.equals(encryptedUserId, ownId));
        intent.putExtra(EXTRA_IS_SELF, self);
        // Starting an activity from a context that is not an Activity needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the page of the author of a public note; source labels the caller. */
    public static void launchByEncryptedId(Context context, String encryptedUserId, String source) {
        // No page opens without an id. EXTRA_FROM is not set, so the activity reads 0.
        if (context == null || TextUtils.isEmpty(encryptedUserId)) {
            return;
        }
        Intent intent = new Intent(context, HomePageActivity.class);
        intent.putExtra(EXTRA_ENCRYPTED_USER_ID, encryptedUserId);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_IS_SELF,
                TextUtils.equals(encryptedUserId, UserProfileManager.getInstance().getEncryptedUserId()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the signed-in user's own page. */
    public static void launchOwnHomePage(Context context) {
        // FROM_OWN_PAGE makes the page the user's own even when the stored id is empty; loadPage
        // then queries by numeric user id.
        launch(context, FROM_OWN_PAGE, UserProfileManager.getInstance().getEncryptedUserId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);

        Intent intent = getIntent();
        // A missing id stays null, a missing self flag is false, and a missing origin is 0.
        encryptedUserId = intent.getStringExtra(EXTRA_ENCRYPTED_USER_ID);
        isSelf = intent.getBooleanExtra(EXTRA_IS_SELF, false);
        from = intent.getIntExtra(EXTRA_FROM, 0);

        listView = findViewById(R.id.home_page_list);
        progressView = findViewById(R.id.home_page_progress);
        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        adapter = new HomePageAdapter();
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for when the last row comes into view.
                if (dy > 0 && hasMore && !loading
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadPage();
                }
            }
        });

        bgChooseLayout = findViewById(R.id.home_page_bg_choose_layout);
        RecyclerView wallpaperList = findViewById(R.id.home_page_wallpaper_list);
        wallpaperList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        wallpaperAdapter = new HomePageWallpaperAdapter();
        wallpaperList.setAdapter(wallpaperAdapter);
        // Cancel only hides the panel; confirm saves the highlighted wallpaper.
        findViewById(R.id.home_page_bg_cancel).setOnClickListener(v -> hideBackgroundChooser());
        findViewById(R.id.home_page_bg_confirm).setOnClickListener(v -> applySelectedWallpaper());

        Tracker.trackEvent("discover", "homepage", isSelf ? "show_self" : "show_other");
        loadPage();
    }

    @Override
    public void onBackPressed() {
        // An open chooser takes the first back press.
        if (bgChooseLayout != null && bgChooseLayout.getVisibility() == View.VISIBLE) {
            hideBackgroundChooser();
            return;
        }
        super.onBackPressed();
    }

    /** Asks for the next page of the user's public notes (the first page also carries the user). */
    private void loadPage() {
        // Drops overlapping calls from the scroll listener and onCreate. Every outcome below
        // clears the flag again.
        if (loading) {
            return;
        }
        loading = true;
        BaseAccount account = getAccount();
        HttpRequestBuilder request = HttpClient.getInstance().newRequest();
        request.url(account.getInfo().getServiceUrl() + HOME_PAGE_PATH);
        request.addHeader("auth", account.getInfo().getAuthToken());
        // Own page without a known id: asks by the account's numeric user id. Otherwise it sends
        // the encrypted id, with null sent as an empty string.
        if (isSelf && TextUtils.isEmpty(encryptedUserId)) {
            request.addParam("userId", String.valueOf(account.getUserId()));
        } else {
            request.addParam("encryptedUserId", encryptedUserId == null ? "" : encryptedUserId);
        }
        // The cursor: empty for the first page, then the last guid received, so each request
        // continues after the previous page.
        request.addParam("lastNoteGuid", lastNoteGuid);
        request.addParam("notePageSize", String.valueOf(PAGE_SIZE));
        // Both outcomes move their state changes onto the UI thread with runOnUiThread, because
        // views and the adapter may only be touched there.
        request.execute(new JsonCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                onPageLoaded(body);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                LOGGER.warn("home page request failed: " + statusCode + " " + error, null);
                runOnUiThread(() -> {
                    loading = false;
                    progressView.setVisibility(View.GONE);
                    // The error toast appears only while nothing has been shown. A later page
                    // failing is silent, and hasMore stays true, so a further scroll tries again.
                    if (blogUser == null) {
                        ToastUtils.showMessage(R.string.net_error, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * Parsing runs on the thread the callback was called on; only the results are handed to the UI
     * thread.
     */
    private void onPageLoaded(String body) {
        BlogUser user = null;
        List<NoteFeedsItem> page = new ArrayList<>();
        try {
            // A null body becomes an empty string, which fails to parse and takes the error path
            // below.
            JSONObject json = new JSONObject(body == null ? "" : body);
            Gson gson = new Gson();
            JSONObject userJson = json.optJSONObject("blogUser");
            // The user is read from "blogUser", or from "userProfile" when that is absent; neither
            // leaves user null.
            if (userJson == null) {
                userJson = json.optJSONObject("userProfile");
            }
            if (userJson != null) {
                user = gson.fromJson(userJson.toString(), BlogUser.class);
            }
            JSONArray noteArray = json.optJSONArray("blogNote");
            if (noteArray != null) {
                for (int i = 0; i < noteArray.length(); i++) {
                    JSONObject noteJson = noteArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (noteJson != null) {
                        page.add(gson.fromJson(noteJson.toString(), NoteFeedsItem.class));
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("home page reply could not be read", e);
            runOnUiThread(() -> {
                loading = false;
                progressView.setVisibility(View.GONE);
                if (blogUser == null) {
                    ToastUtils.showMessage(R.string.net_error, Toast.LENGTH_SHORT);
                }
            });
            return;
        }
        final BlogUser loadedUser = user;
        runOnUiThread(() -> {
            // Cleared before the finishing check, so the flag never stays set.
            loading = false;
            if (isFinishing()) {
                return;
            }
            progressView.setVisibility(View.GONE);
            // A reply without a user keeps the one already shown.
            if (loadedUser != null) {
                blogUser = loadedUser;
                // An own page opened without an id learns it here, so later requests take the
                // encryptedUserId branch.
                if (TextUtils.isEmpty(encryptedUserId)) {
                    encryptedUserId = loadedUser.encryptedUserId;
                }
            }
            notes.addAll(page);
            if (!page.isEmpty()) {
                lastNoteGuid = page.get(page.size() - 1).noteGuid;
            }
            // For example, 20 notes keeps paging on and 7 ends it; an empty page also ends it.
            hasMore = page.size() >= PAGE_SIZE;
            // The header row appears with the first reply that carries a user, since the adapter
            // counts no rows until then.
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onProxyClick(View v) {
        int id = v.getId();
        // Only the owner can open the wallpaper chooser; the tap is ignored on other users' pages.
        if (id == R.id.background) {
            if (isSelf) {
                showBackgroundChooser();
            }
        } else if (id == R.id.edit) {
            startActivity(new Intent(this, NewProfileActivity.class));
        } else if (id == R.id.tv_focus_title || id == R.id.tv_focus_num) {
            // The "focus" views open the following list and the "fans" views open the followers
            // list, in the own or other variant.
            openFollowPage(isSelf ? FOLLOW_PAGE_MY_FOLLOWING : FOLLOW_PAGE_OTHER_FOLLOWING);
        } else if (id == R.id.tv_fans_title || id == R.id.tv_fans_num) {
            openFollowPage(isSelf ? FOLLOW_PAGE_MY_FANS : FOLLOW_PAGE_OTHER_FANS);
        }
    }

    private void openFollowPage(int pageType) {
        // Taps before the first page has arrived do nothing.
        if (blogUser == null) {
            return;
        }
        EverHubFollowActivity.Companion.startFollowPage(this, pageType,
                String.valueOf(blogUser.userId), blogUser.encryptedUserId);
    }

    /** The share item of the header toolbar: the page's card and link through the share dialog. */
    public void onShareMenuClick(MenuItem item) {
        if (blogUser == null) {
            return;
        }
        Tracker.trackEvent("discover", "homepage_share", "click_share");
        // The link is the service URL plus the home page path plus the user's encrypted id as a
        // query parameter.
        ShareInfo info = new ShareInfo(blogUser.nickname, blogUser.introduction,
                getAccount().getInfo().getServiceUrl() + HOME_PAGE_PATH + "?encryptedUserId=" + blogUser.encryptedUserId);
        info.image = blogUser.avatarUrl;
        info.setFromUserHomePage();
        info.setShareType(SHARE_TYPE_HOME_PAGE);

        CommonUserInfo userInfo = new CommonUserInfo();
        userInfo.userId = blogUser.userId;
        userInfo.encryptedUserId = blogUser.encryptedUserId;
        userInfo.nickname = blogUser.nickname;
        userInfo.avatarUrl = blogUser.avatarUrl;
        userInfo.backgroundImageUrl = blogUser.backgroundImageUrl;
        userInfo.introduction = blogUser.introduction;
        // Missing counters count as 0. The likes figure is liked plus saved, so liked null and
        // saved 3 gives 3.
        int likedCount = blogUser.likedCounter == null ? 0 : blogUser.likedCounter;
        EverHubShareUserInfo shareUserInfo = new EverHubShareUserInfo(userInfo,
                blogUser.followedCounter == null ? 0 : blogUser.followedCounter,
                blogUser.followingCounter == null ? 0 : blogUser.followingCounter,
                likedCount + blogUser.savedCounter,
                blogUser.publishCounter);
        ShareDialogFragment.show2(this, info, shareUserInfo, null, 0, false, null);
    }

    /** Slides the wallpaper chooser up; the official wallpapers are fetched the first time. */
    private void showBackgroundChooser() {
        // A second tap during the slide, or while the panel is showing, is ignored.
        if (bgChooseAnimating || bgChooseLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!wallpapersLoaded) {
            wallpapersLoaded = true;
            Observable.create(new FeedsBackgroundSubscriber(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new HomePageBackgroundSubscriber(this));
        }
        bgChooseAnimating = true;
        // The avatar's foreground ring would cover the sliding panel; HomeAnimatorListener shows
        // it again at the end.
        View header = layoutManager.findViewByPosition(0);
        // The header view exists only while row 0 is laid out; otherwise nothing is hidden.
        if (header != null && header.findViewById(R.id.avatar_foreground) != null) {
            header.findViewById(R.id.avatar_foreground).setVisibility(View.INVISIBLE);
        }
        // Posted so the panel has been measured. It starts below by the larger of its height and a
        // third of the list: a 300 px panel over a 1200 px list starts 400 px down and reaches 0
        // in 250 ms.
        bgChooseLayout.post(() -> {
            ObjectAnimator animator = ObjectAnimator.ofFloat(bgChooseLayout, View.TRANSLATION_Y,
                    Math.max(bgChooseLayout.getHeight(), listView.getHeight() / 3f), 0f);
            animator.setDuration(250);
            animator.addListener(new HomeAnimatorListener(this));
            animator.start();
        });
    }

    private void hideBackgroundChooser() {
        // Resets the translation too, so the next slide starts from the computed offset.
        bgChooseLayout.setVisibility(View.GONE);
        bgChooseLayout.setTranslationY(0f);
    }

    /** Saves the chosen wallpaper as the profile's background and shows it in the header. */
    private void applySelectedWallpaper() {
        // Read before hiding. With no selection, or before the user has loaded, nothing is sent
        // and nothing changes.
        final String url = wallpaperAdapter.getSelectedWallpaper();
        hideBackgroundChooser();
        if (TextUtils.isEmpty(url) || blogUser == null) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("backgroundImageUrl", url);
            // Of the four flags, only the background one is true; the nickname, introduction and
            // avatar flags are false.
            body.put("isBackgroundImageUrlSet", true);
            body.put("isNicknameSet", false);
            body.put("isIntroductionSet", false);
            body.put("isAvatarUrlSet", false);
            HttpRequestBuilder request = HttpClient.getInstance().newRequest();
            request.addHeader("auth", getAccount().getInfo().getAuthToken());
            request.url(getAccount().getInfo().getServiceUrl() + PROFILE_PATH);
            request.jsonBody(body);
            // The reply is handled by FeedsBackgroundCallback.
            request.execute(new FeedsBackgroundCallback(this));
        } catch (Exception e) {
            // If building or sending the request fails, a toast is shown and the local profile and
            // header are left as they were.
            LOGGER.error("background change not sent", e);
            ToastUtils.showMessage(R.string.home_page_background_failed, Toast.LENGTH_SHORT);
            return;
        }
        // The local copy and cached profile change right after sending, without waiting for the
        // reply. The cached profile also takes the page's encrypted id before it is saved.
        blogUser.backgroundImageUrl = url;
        CommonUserInfo cached = UserProfileManager.getInstance().getUserInfo();
        cached.backgroundImageUrl = url;
        cached.encryptedUserId = blogUser.encryptedUserId;
        UserProfileManager.getInstance().saveProfile(cached);
        // Only the header row is redrawn, to show the new background.
        adapter.notifyItemChanged(0);
    }

    /** Removes an unpublished note from the list and the header's count. */
    private void removeNote(NoteFeedsItem item) {
        int index = notes.indexOf(item);
        // A note already gone from the list is ignored.
        if (index < 0) {
            return;
        }
        notes.remove(index);
        // The published count never drops below 0.
        if (blogUser != null && blogUser.publishCounter > 0) {
            blogUser.publishCounter--;
        }
        // A full refresh, because every later row shifts by one.
        adapter.notifyDataSetChanged();
    }

    /** Row 0 is the header; the public notes follow. */
    private class HomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_NOTE = 1;

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : TYPE_NOTE;
        }

        @Override
        public int getItemCount() {
            // No rows at all until a user is loaded; then one header row plus one row per note.
            return blogUser == null ? 0 : notes.size() + 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_HEADER) {
                HomePageHeaderHolder holder = new HomePageHeaderHolder(
                        inflater.inflate(R.layout.home_page_header_item, parent, false));
                holder.setProxyClickListener(HomePageActivity.this);
                return holder;
            }
            PublicNoteViewHolder holder = new PublicNoteViewHolder(
                    inflater.inflate(R.layout.open_note_item, parent, false));
            // The page belongs to one user, so the author row of each card is left out.
            holder.hideUserInfo();
            holder.setActionListener(new NoteItemClickListener() {
                @Override
                public void onNoteClick(View view, String noteGuid) {
                    NoteFeedsItem item = findNote(noteGuid);
                    Context context = view.getContext();
                    // Clipper-type notes open with their source URL. A note no longer in the list
                    // falls back to the plain note page.
                    if (item != null && item.isWechatClipperType()) {
                        context.startActivity(EverHubNoteDetailWebActivity.newClipperIntent(
                                context, noteGuid, item.clipperSourceUrl, NOTE_FROM_HOME_PAGE));
                    } else {
                        context.startActivity(EverHubNoteDetailWebActivity.newNoteIntent(
                                context, noteGuid, NOTE_FROM_HOME_PAGE));
                    }
                }

                @Override
                public void onUserClick(View view, int userId, String userName) {
                    // Already on this user's page.
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HomePageHeaderHolder) {
                ((HomePageHeaderHolder) holder).bindUser(isSelf, blogUser, permission, notes.isEmpty());
                return;
            }
            // Minus one for the header at position 0.
            final NoteFeedsItem item = notes.get(position - 1);
            // Only the owner may swipe a card to unpublish it.
            ((PublicNoteViewHolder) holder).bind(item, isSelf, permission, () -> removeNote(item));
        }

        /**
         * A linear search by guid; returns null when no loaded note matches.
         */
        private NoteFeedsItem findNote(String noteGuid) {
            for (NoteFeedsItem item : notes) {
                if (TextUtils.equals(item.noteGuid, noteGuid)) {
                    return item;
                }
            }
            return null;
        }
    }
}
