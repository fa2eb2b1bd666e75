/*
 * Shows a discovery home screen: a horizontal row of hot tags above a vertical, paged feed of
 * notes and card holders, with pull-to-refresh, a retry view and a one-time interest survey.
 * loadFeeds posts to the homepage endpoint on an io thread through RxJava, and its observer, on
 * the main thread, hands each page to NoteFeedsAdapter and stores the cursors (pageBreak,
 * lastNoteGuid, lastCardHolderId, hasMoreCardHolder) that the next request sends back. onCreate
 * must run first, because it derives the static page sizes that every request carries. Scrolling
 * to the last item, a refresh, the retry button or the survey triggers the next load or a full
 * reload.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.util.AppComponents;
import com.evernote.util.DisplayUtil;
import com.google.gson.Gson;
import com.obnevio.base.BaseActivity;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;
import com.obnevio.discoveryinxiang.model.PopTagList;
import com.obnevio.discoveryinxiang.ui.EverhubResumeHandler;
import com.obnevio.discoveryinxiang.ui.EverhubUserSurveyDialog;
import com.obnevio.discoveryinxiang.ui.adapter.NoteFeedsAdapter;
import com.obnevio.discoveryinxiang.ui.adapter.TagsAdapter;
import com.obnevio.evertask.R;
import app.config2.ConfigManager;
import httpcallback.JsonCallback;
import httpclient.HttpClient;
import httprequest.PostRequestBuilder;
import httprequest.RequestBuilder;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Views are bound in onActivityCreated, not onCreateView, so the feed adapter, layout manager and
 * scroll listener exist only from then on; only swipeRefreshLayout and rootView are set earlier.
 */
public class EverHubFragment extends BaseFragment {

    private RecyclerView tagsRecyclerView;
    private LinearLayoutManager layoutManager;
    private NoteFeedsAdapter feedsAdapter;
    /**
     * Together with firstVisiblePosition, the visible range seen on the last onScrolled call,
     * compared with the new range to tell scroll direction.
     */
    private int lastVisiblePosition;
    private int firstVisiblePosition;
    private RecyclerView feedsRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Group netErrorLayout;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Deepest completely visible feed position reached, reported once in onDestroyView.
     */
    private int maxVisiblePosition = 0;

    /**
     * Static fields are written in onCreate and read when each request is built, so they hold the
     * values of the most recently created instance.
     */
    public static int cardHolderInterval = 0;
    /**
     * Once a page reports no more card holders this stays false and requests stop asking for them;
     * only reloadFeeds sets it back to true.
     */
    private boolean hasMoreCardHolder = true;
    public static int cardHolderPageMultiplier = 0;
    public static int notePageSize = 0;

    /**
     * Server cursor for the next note page; empty means the request omits it and the server starts
     * from the top.
     */
    private String pageBreak;
    private String lastNoteGuid;
    private String lastCardHolderId;
    /**
     * Lets onResume skip the resume that directly follows creation.
     */
    private boolean isFirstResume = true;
    TagsAdapter tagsAdapter;
    Group tagsGroup;
    private boolean isLoading = false;

    private EverhubUserSurveyDialog surveyDialog;
    private View rootView;

    /**
     * Requests one page from the current cursors; isPullToRefresh only decides whether the adapter
     * is told to scroll to the top when the pull-to-refresh load-more config is on.
     */
    private void loadFeeds(final boolean isPullToRefresh) {
        // Drops overlapping requests; scroll events can fire many times while one page is in
        // flight. The flag is cleared in onError and in onComplete, and any new exit path must
        // clear it too, or every later load is ignored.
        if (isLoading) {
            return;
        }
        isLoading = true;
        ObservableOnSubscribe<NoteFeedsModel> source=new ObservableOnSubscribe<NoteFeedsModel>() {
            @Override
            public void subscribe(ObservableEmitter<NoteFeedsModel> emitter) throws Exception {
                String url = androidx.appcompat.widget.a_2.serviceBaseUrl();
                LOG.info("serverUrl is " + url, null);
                // If the token lookup throws, the request still goes out with an empty auth
                // cookie.
                String token = "";
                try {
                    token = AppComponents.accountManager()
                            .getAccount().getAccountInfo().getAuthToken();
                } catch (Exception exception) {
                    LOG.error("Got Exception in doPost while building request", exception);
                }

                RequestBuilder builder = HttpClient.getInstance().post();
                builder.url(url + "/third/discovery/client/restful/public/v2/discovery/homepage");
                builder.addHeader("with-clipper", "true");
                builder.addHeader("Cookie", "auth=" + token);
                builder.addParam("notePageSize", String.valueOf(notePageSize));
                builder.addParam("notePagination.pageSize", String.valueOf(notePageSize));
                builder.addParam("clientType", String.valueOf(4));

                // Stays 0 when the package lookup fails; from API 28 the long version code is used
                // because the int field is deprecated there.
                long versionCode = 0;
                try {
                    PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(Evernote.getAppContext().getPackageName(), 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        versionCode = packageInfo.getLongVersionCode();
                    } else {
                        versionCode = packageInfo.versionCode;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                builder.addParam("versionNumber", String.valueOf(versionCode));
                // Each cursor is sent only when set, so the first request after a reset carries
                // none of them.
                if (!TextUtils.isEmpty(pageBreak)) {
                    builder.addParam("notePagination.pageBreak", String.valueOf(pageBreak));
                }

                if (!TextUtils.isEmpty(lastNoteGuid)) {
                    builder.addParam("lastNoteGuid", lastNoteGuid);
                }
                if (!TextUtils.isEmpty(lastCardHolderId)) {
                    builder.addParam("lastCardHolderId", lastCardHolderId);
                }
                builder.addParam("withCardHolder", String.valueOf(hasMoreCardHolder));
                // cardHolderPageSize carries the multiplier, not the interval; with an interval of
                // 3 it is 4.
                builder.addParam("cardHolderPageSize", String.valueOf(cardHolderPageMultiplier));

                builder.execute(new JsonCallback() {


                    @Override
                    public void onFailure(int code, String body) {
                        LOG.info("everhub_list_data 请求异常：" + body, null);
                        // The emitter error reaches the observer's onError, which is what clears
                        // isLoading on a failed request.
                        emitter.onError(new Throwable());
                        netErrorLayout.setVisibility(View.VISIBLE);
                        feedsRecyclerView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onSuccess(int code, String body) {
                        LOG.info("everhub_list_data 请求结束：" + body, null);
                        netErrorLayout.setVisibility(View.GONE);
                        feedsRecyclerView.setVisibility(View.VISIBLE);

                        // The page is parsed here and its fields are checked for null only in
                        // onNext.
                        NoteFeedsModel noteFeedsModel = new Gson().fromJson(body, NoteFeedsModel.class);
                        emitter.onNext(noteFeedsModel);
                        emitter.onComplete();
                    }
                });
            }
        };
        // The request runs on an io thread and the observer on the main thread, so onNext may
        // touch views; if no page arrives within 60 seconds, timeout signals onError, which also
        // releases isLoading.
        Observable.create(source)
                .subscribeOn(Schedulers.io())
                .timeout(60000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NoteFeedsModel>() {
                    // Per-subscription flag, so a login change seen by one load only schedules the
                    // reload for that load.
                    private boolean reloadPending;

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(NoteFeedsModel noteFeedsModel) {
                        // A changed login invalidates every cursor. The reload waits for
                        // onComplete, which clears isLoading first, because reloadFeeds calls
                        // loadFeeds, which would otherwise return at once while this load is
                        // still marked active.
                        if (noteFeedsModel.commonResponse!= null&&!TextUtils.isEmpty(noteFeedsModel.commonResponse.commonCode)&&noteFeedsModel.commonResponse.commonCode.equals("LOGIN_STATUS_CHANGED")) {
                            pageBreak = "";
                            reloadPending = true;
                        } else if (noteFeedsModel.quateLin == null || noteFeedsModel.cardHolder == null) {
                            LOG.info("obnevio_feeds onNext ：" +
                                    "userHomePageInfo is null", null);
                        } else {
                            if (noteFeedsModel.notePagination != null) {
                                pageBreak = noteFeedsModel.notePagination.pageBreak;
                            }

                            // True only for a pull-to-refresh with the load-more config on; scroll
                            // and retry loads always append without scrolling.
                            boolean isScrollToTop = isPullToRefresh && ConfigManager.getInstance().getConfig("discovery_home_list_pull_loadMore_enabled", Boolean.FALSE);
                            feedsAdapter.addFeeds(isScrollToTop, noteFeedsModel);
                            // Only a change from true to false is taken, so a later page cannot
                            // turn card holders back on.
                            if (hasMoreCardHolder) {
                                hasMoreCardHolder = noteFeedsModel.hasMoreCardHolder;
                            }

                            LOG.info("everhub_request suc ：noteFeedsModel.quateLin : " + noteFeedsModel.quateLin.size(), null);
                            LOG.info("everhub_request suc ：noteFeedsModel.cardGroupInfo : " + noteFeedsModel.cardHolder.size(), null);

                            // The next request continues after the last note of this page; for a
                            // page of notes A, B, C, lastNoteGuid becomes C.
                            if (noteFeedsModel.quateLin != null && noteFeedsModel.quateLin.size() != 0) {
                                lastNoteGuid = noteFeedsModel.quateLin.get(noteFeedsModel.quateLin.size() - 1).noteGuid;
                            }

                            if (noteFeedsModel.cardHolder != null && noteFeedsModel.cardHolder.size() != 0) {
                                lastCardHolderId = String.valueOf(noteFeedsModel.cardHolder.get(noteFeedsModel.cardHolder.size() - 1).CardHolderId);
                            }


                            // With the load-more config on, reaching the end clears the cursors so
                            // the next pull starts over from the top; with it off, the end instead
                            // hides the adapter's load-more state and removes the scroll listener.
                            if (ConfigManager.getInstance().getConfig("discovery_home_list_pull_loadMore_enabled", Boolean.FALSE)) {
                                // pageBreak was already set from this same pagination, so an empty
                                // break here means both the break and the note cursor are now
                                // empty.
                                if (noteFeedsModel.notePagination != null && TextUtils.isEmpty(noteFeedsModel.notePagination.pageBreak)) {
                                    lastNoteGuid = "";
                                }
                                if (!noteFeedsModel.hasMoreCardHolder) {
                                    lastCardHolderId = "";
                                }

                            } else {
                                feedsAdapter.setHasMore(noteFeedsModel.notePagination != null && !TextUtils.isEmpty(noteFeedsModel.notePagination.pageBreak));
                                if (noteFeedsModel.notePagination != null && TextUtils.isEmpty(noteFeedsModel.notePagination.pageBreak)) {
                                    // Without the listener, no further scroll loads happen until
                                    // reloadFeeds adds it back.
                                    feedsRecyclerView.removeOnScrollListener(scrollListener);
                                }
                            }
                            LOG.info("obnevio_feeds onNext ：" + noteFeedsModel.toString(), null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOG.info("obnevio_feeds 请求结束 onError ：" + e.getMessage(), null);
                        // Both terminal paths stop the spinner and clear isLoading; onNext cannot
                        // do it because a failed page never reaches onNext.
                        swipeRefreshLayout.setRefreshing(false);
                        isLoading = false;
                    }

                    @Override
                    public void onComplete() {
                        swipeRefreshLayout.setRefreshing(false);
                        isLoading = false;
                        if (reloadPending) {
                            reloadFeeds();
                        }
                    }
                });
    }

    /**
     * Starts the feed over: remove-then-add keeps exactly one copy of the listener whether or not
     * the end of the feed had removed it. pageBreak is left as is; the login-change and survey
     * paths clear it before calling.
     */
    private void reloadFeeds() {
        feedsRecyclerView.removeOnScrollListener(scrollListener);
        feedsRecyclerView.addOnScrollListener(scrollListener);
        this.lastNoteGuid = "";
        this.lastCardHolderId = "";
        feedsAdapter.clear();
        hasMoreCardHolder = true;
        loadFeeds(false);
    }

    /**
     * The spinner is shown at once because the first load starts in onActivityCreated right after
     * this.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.everhub_homepage, container, false);
        ConstraintLayout homePageLayout = rootView.findViewById(R.id.everhub_home_page);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.pull_to_refresh);
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Tracker.trackEvent("discover", "shitang", "refresh", null);
                swipeRefreshLayout.setRefreshing(true);
                // With the load-more config on, a pull fetches the next page on top of the current
                // items; otherwise it clears everything and reloads.
                if (ConfigManager.getInstance().getConfig("discovery_home_list_pull_loadMore_enabled", Boolean.FALSE)) {
                    loadFeeds(true);
                    Tracker.trackEvent("discover", "do_refresh", "", null);
                } else {
                    reloadFeeds();
                }
            }
        });

        return rootView;
    }


    /**
     * The adapter and scroll listener are created before the first loadFeeds, because the load's
     * onNext uses both.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootView.findViewById(androidx.appcompat.R.id.search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getHostActivity();
                context.startActivity(new Intent(context, EverHubNoteSearchActivity.class));
                ((BaseActivity) context).overridePendingTransition(0, 0);
                Tracker.trackEvent("discover","shitang","click_search", null);
            }
        });

        feedsRecyclerView = (RecyclerView) rootView.findViewById(R.id.feeds_rv);
        netErrorLayout = (Group) rootView.findViewById(R.id.net_error_layout);
        // Retry keeps the current cursors, so it asks again for the page that failed.
        rootView.findViewById(R.id.net_error_btn).setOnClickListener(v -> {
            loadFeeds(false);
        });

        layoutManager = new LinearLayoutManager(getContext());

        feedsAdapter = new NoteFeedsAdapter(layoutManager);
        feedsRecyclerView.setLayoutManager(layoutManager);
        feedsRecyclerView.setAdapter(feedsAdapter);
        ImageView  tags_header= (ImageView) rootView.findViewById(R.id.tags_header);
        tags_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                context.startActivity(new Intent(context, EverhubTagsActivity.class));
                HashMap<String,String> map=new HashMap<>();
                map.put("source","hometop");
                Tracker.trackEventWithExtras("discover", "shitang_tag", "show_tagpage", null, map);
            }
        });


        tagsGroup = (Group) rootView.findViewById(R.id.tags_group);
        tagsRecyclerView = (RecyclerView) rootView.findViewById(R.id.tags);
        tagsAdapter = new TagsAdapter();
        // HotTagCallback hops to the main thread itself, so the fetch may answer on any thread.
        PopTagRepository.getInstance().fetchPopTags(new HotTagCallback());
        tagsRecyclerView.setAdapter(tagsAdapter);
        tagsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first tag gets 20dp on the left and every tag 10dp on the right, padding the
                // row's start.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(DimensionUtil.dpToPx(getContext(), 20f), 0, DimensionUtil.dpToPx(getContext(), 10f), 0);
                } else {
                    outRect.set(0, 0, DimensionUtil.dpToPx(getContext(), 10f), 0);
                }

            }
        });
        tagsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Loads the next page when scrolling changes state while the last item is completely
        // visible; with 12 items, index 11 fully shown triggers it. isLoading in loadFeeds absorbs
        // repeated triggers.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LOG.info("NoteFeedsFragment " + layoutManager.findLastCompletelyVisibleItemPosition() + "  " + feedsAdapter.getItemCount(), null);
                if (layoutManager.findLastCompletelyVisibleItemPosition() == feedsAdapter.getItemCount() - 1) {
                    loadFeeds(false);
                }

                maxVisiblePosition = Math.max(maxVisiblePosition, layoutManager.findLastCompletelyVisibleItemPosition());
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                feedsAdapter.onListScrolled();
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                int lastPos = layoutManager.findLastVisibleItemPosition();
                // Positions are -1 when nothing is laid out, so the range is compared only when
                // both are valid and it has changed.
                if (firstPos != -1 && lastPos != -1
                        && (firstPos != firstVisiblePosition || lastPos != lastVisiblePosition)) {
                    // When the first position moved forward the list scrolled down and the new top
                    // item is reported; otherwise the new bottom item is.
                    if (firstVisiblePosition < firstPos) {
                        feedsAdapter.handleVisibleItem(firstPos, false);
                    } else {
                        feedsAdapter.handleVisibleItem(lastPos, false);
                    }
                    firstVisiblePosition = firstPos;
                    lastVisiblePosition = lastPos;
                }
            }
        };
        feedsRecyclerView.addOnScrollListener(scrollListener);

        loadFeeds(false);
        // The tags-of-interest survey is requested only once per user
        if (!AppPreferences2.getPreferencesByName(String.valueOf(AppComponents.accountManager().getAccount().getAccountInfo().getUserId()))
                .getBoolean("pref_user_survey" + getAccount().getAccountInfo().getUserId(), false)) {
            String token = "";
            try {
                token = AppComponents.accountManager()
                        .getAccount().getAccountInfo().getAuthToken();
            } catch (Exception exception) {

            }
            PostRequestBuilder builder = HttpClient.getInstance().post();
            // This endpoint takes the token in an auth header, unlike the feed request, which
            // sends it as a cookie.
            builder.addHeader("auth", token);
            builder.url(AppComponents.accountManager().getAccount().getAccountInfo().getServiceUrl() +
                    "/third/discovery/client/restful/public/blog-user/tags-of-interest");
            builder.execute(new SurveyDataCallback(this));
            // The flag is stored as soon as the request is issued, not when it answers, so later
            // views skip the request whatever its outcome.
            AppPreferences2.getPreferencesByName(String.valueOf(AppComponents.accountManager().getAccount().getAccountInfo().getUserId())).edit()
                    .putBoolean("pref_user_survey" + getAccount().getAccountInfo().getUserId(), true).apply();
        }
    }


    /**
     * The survey dialog follows every rotation; the feed layout changes only on phones.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(surveyDialog != null){
            surveyDialog.applyOrientation(newConfig.orientation);
        }
        if (DisplayUtil.isTablet2()) {
            return;
        }
        // Landscape always uses full-width cards; portrait uses them only while the adapter holds
        // fewer than two items, e.g. full width for 1 item, not for 5.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            feedsAdapter.setFullWidth(true);
            feedsAdapter.notifyDataSetChanged();
        } else {
            feedsAdapter.setFullWidth(feedsAdapter.getDataSize() < 2);
            feedsAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public int getDialogId() {
        return 6375;
    }

    @Nullable
    @Override
    protected String getFragmentName() {
        return "NoteFeedsFragment";
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Includes the final on-screen position, which a scroll that never changed state would not
        // have recorded.
        maxVisiblePosition = Math.max(maxVisiblePosition, layoutManager.findLastCompletelyVisibleItemPosition());//滚动触发的最底部也要纳入统计
        Tracker.trackEventWithValue("discover", "shitang", "show_notecard", maxVisiblePosition);
    }

    /**
     * Derives the page sizes from the card holder interval: interval 3 gives multiplier 10/3+1 = 4
     * and notePageSize 12; interval 10 gives 2 and 20; interval 15 gives 1 and 15.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardHolderInterval = EverhubConfigManager.getInstance().getConfig().cardHolderInterval;
        if (cardHolderInterval <= 10) {
            cardHolderPageMultiplier = 10 / cardHolderInterval + 1;
        } else {
            cardHolderPageMultiplier = 1;
        }
        notePageSize = cardHolderPageMultiplier * cardHolderInterval;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only later returns to a visible fragment reach the resume handler.
        if (!isFirstResume && isVisible()) {
            EverhubResumeHandler.INSTANCE.handleResume(getHostActivity());
        }
        isFirstResume = false;
    }

    /**
     * Receives the hot tags for the row above the feed (PopTagRepository casts its callback to this
     * type); no tags hide the row.
     */
    public class HotTagCallback implements PopTagRepository.TagListCallback {
        public void fillData(final PopTagList popTagList) {
            // Views not yet bound, so the tags are dropped.
            if (tagsAdapter == null || tagsGroup == null) {
                return;
            }
            if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                // Network callbacks may arrive on a worker thread; views are touched on the main one.
                tagsGroup.post(() -> fillData(popTagList));
                return;
            }
            // A missing or empty list hides the whole tag row instead of showing an empty strip.
            if (popTagList == null || popTagList.hotTagDetail == null || popTagList.hotTagDetail.isEmpty()) {
                tagsGroup.setVisibility(View.GONE);
                return;
            }
            tagsAdapter.setTags(popTagList.hotTagDetail);
            tagsGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the survey from its ViewStub only when the config lists interest options; a stub
     * can be inflated once, so this works once per view hierarchy.
     */
    public void showUserSurvey(){
        if (EverhubConfigManager.getInstance().getConfig().tagOfInterestOption != null && EverhubConfigManager.getInstance().getConfig().tagOfInterestOption.size() != 0){

            ViewStub stub =  rootView.findViewById(R.id.everhub_user_survey_view_stub);
            View inflated = stub.inflate();
            surveyDialog =    inflated.findViewById(R.id.survey_dialog);
            surveyDialog.setOnDialogClickListener(new EverhubUserSurveyDialog.RefreshListener() {
                @Override
                public void onRefresh() {
                    // Clearing pageBreak as well makes the reload, which clears only the other
                    // cursors, start from the first page.
                    pageBreak = "";
                    reloadFeeds();
                }
            });
        }
    }
}
