/*
 * Shows paged search results for the host activity's keyword, asking for five notes per request
 * and appending pages as the user scrolls to the end of the list. reloadSearch starts a new search
 * by resetting the cursor (lastId, lastScore) and bumping searchGeneration. loadSearchResults
 * sends the request, and its callbacks advance the cursor and switch between the progress bar, the
 * list and the empty text. Callbacks from an older generation are dropped, so a slow reply to an
 * earlier search cannot overwrite newer results. Between onCreate and onDestroy the fragment also
 * takes note-count events from RxBus and passes them to the adapter.
 */
package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import httpclient.HttpClient;
import httprequest.RequestBuilder;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AppComponents;
import com.google.gson.Gson;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.EverhubSearchResultModel;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchResultAdapter;
import com.obnevio.discoveryinxiang.util.SearchHistory;
import com.obnevio.evertask.R;
import com.obnevio.rxbus.RxBusSubscribe;
import httpcallback.JsonCallback;
import com.obnevio.rxbus.RxBus;

import java.util.HashMap;

public class EverHubNoteSearchResultFragment extends BaseFragment {
    /**
     * Paging cursor: lastId and lastScore start at 0 and "0", go out with each request and are
     * replaced after each non-empty page. lastId == 0 also marks that no page has been shown yet
     * for the current search.
     */
    private int lastId = 0;
    private String lastScore = "0";
    /**
     * Guards against overlapping requests; it is set before the request and cleared in both
     * callbacks and by reloadSearch.
     */
    private boolean loading = false;
    /**
     * Incremented by reloadSearch. Each request keeps the value it was sent with, and its
     * callbacks return early if the value has changed since, leaving loading and all views
     * untouched.
     */
    private int searchGeneration = 0;
    private TextView emptyText;
    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EverhubSearchResultAdapter adapter;
    private View rootView;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Does nothing while a request is pending. Removing the scroll listener before adding it keeps
     * it registered once, and also brings it back after an earlier search ended with hasMore
     * false.
     */
    private void loadSearchResults() {
        if(loading == true)
            return;
        loading = true;
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        String dyServer = AppComponents.accountManager().getCurrentAccount().getAccountInfo().getServiceUrl();
        String searchUrl = dyServer + "/third/discovery/client/restful/public/search/blog-notes";
        RequestBuilder request = HttpClient.getInstance().newRequest();
        request.url(searchUrl);
        request.addHeader("with-clipper", "true");
        request.addParam("keyword", ((EverHubNoteSearchActivity) getHostActivity()).getKeyword());
        request.addParam("lastId", String.valueOf(lastId));
        request.addParam("lastScore", lastScore);
        // Five notes per page. Titles ask for one highlighted fragment of 60, content for three of
        // 20, and both use the same pre and post tags.
        request.addParam("pageSize", "5");
        request.addParam("searchTime", String.valueOf(System.currentTimeMillis()));
        request.addParam("highlightTitleConfig.numOfFragments", "1");
        request.addParam("highlightTitleConfig.fragmentSize", "60");
        request.addParam("highlightTitleConfig.preTags", "<font color='%230FB588'>");
        request.addParam("highlightTitleConfig.postTags", "</font>");
        request.addParam("highlightContentConfig.numOfFragments", "3");
        request.addParam("highlightContentConfig.fragmentSize", "20");
        request.addParam("highlightContentConfig.preTags", "<font color='%230FB588'>");
        request.addParam("highlightContentConfig.postTags", "</font>");
        request.tag(EverHubNoteSearchActivity.class);
        // Snapshot compared against searchGeneration in both callbacks below.
        final int generation = searchGeneration;
        request.execute(new JsonCallback() {
            @Override
            public void onFailure(int code, String msg) {
                if(generation != searchGeneration)
                    return;
                loading = false;
                progressBar.setVisibility(View.GONE);
                // Only a failed first page swaps the list for the empty text. A failed later page
                // keeps the shown results and only hides the spinner; because loading is cleared
                // and the cursor is unchanged, the next scroll to the end retries the same page.
                if(lastId == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int code, String body) {
                if(generation != searchGeneration)
                    return;
                EverhubSearchResultModel searchResult = (EverhubSearchResultModel)((new Gson()).fromJson(body, EverhubSearchResultModel.class));
                loading = false;
                ((EverHubNoteSearchActivity) getHostActivity()).searchInput.clearFocus();
                progressBar.setVisibility(View.GONE);
                // An empty first page hides the list. A later page with no hits keeps the results
                // that were already loaded.
                if((searchResult == null || searchResult.hitQuateLin == null) || (searchResult.hitQuateLin.size() <= 0)) {
                    if(lastId == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    return;
                }
                // lastId is passed before it is advanced, so the adapter gets 0 for a search's
                // first page and the previous cursor for later pages.
                adapter.updateResults(searchResult.hitQuateLin, searchResult.hasMore, lastId);
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // With no more pages the scroll listener is removed, so reaching the end sends no
                // request until the next loadSearchResults adds it back.
                if(searchResult.hasMore == false)
                    recyclerView.removeOnScrollListener(scrollListener);
                // The id and the score of the next cursor are read from the same entry of this
                // page, so the two stay paired.
                int s = searchResult.hitQuateLin.size();
                if( s-1>= 0) {
                    lastId = ((SearchResultNoteInfo) androidx.appcompat.view.menu.a_2.elementAtEndOffset(searchResult.hitQuateLin, -1)).id;
                    lastScore = "" + ((SearchResultNoteInfo) androidx.appcompat.view.menu.a_2.elementAtEndOffset(searchResult.hitQuateLin, -1)).score;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_preview_search_result, container, false);
        progressBar = rootView.findViewById(R.id.circle_progress);
        progressBar.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setVisibility(View.GONE);
        emptyText = rootView.findViewById(R.id.tv_empty_result);
        emptyText.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter override logs a show_note event each time a view is attached, posted so the
        // lookup runs on a later turn of the message loop. The note is looked up one slot back.
        // For example, a holder at adapter position 3 reads results.get(2), but only when position
        // 2 has view type 0. A holder at position 0 is never tracked.
        adapter = new EverhubSearchResultAdapter() {
            @Override
            public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
                super.onViewAttachedToWindow(holder);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(holder.getAdapterPosition() - 1 >= 0 && adapter.getItemViewType(holder.getAdapterPosition() - 1) == 0) {
                            SearchResultNoteInfo searchResultNoteInfo = (SearchResultNoteInfo) adapter.getResults().get(holder.getAdapterPosition() - 1);
                            if(searchResultNoteInfo != null) {
                                HashMap<String, String> trackProperties = new HashMap<>();
                                // WeChat clipper notes get the two article properties; note_id and
                                // user_id are added for every tracked note.
                                if(searchResultNoteInfo.isWechatClipperType()) {
                                    trackProperties.put("articletype", "clipper");
                                    trackProperties.put("articlefrom", "weixin");
                                }
                                trackProperties.put("note_id", searchResultNoteInfo.noteGuid);
                                trackProperties.put("user_id", "" + AppComponents.accountManager().getCurrentAccount().getAccountInfo().getUserId());
                                Tracker.trackEventWithParams("discover", "search_page", "show_note", null, trackProperties);
                            }
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Asks for the next page whenever the scroll state changes while the last item is
                // fully visible. The loading guard in loadSearchResults drops repeat requests
                // while one is pending.
                if(layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loadSearchResults();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Called only after the views and the adapter exist, since reloadSearch reads the adapter
        // and loadSearchResults changes the list and the spinner.
        reloadSearch();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @RxBusSubscribe
    @Keep
    public void refreshSavedCounts(EverhubNoteCountEvent evt) {
        // Events can arrive after registration in onCreate but before onCreateView has built the
        // adapter; those are ignored.
        if(adapter != null)
            adapter.updateNoteCount(evt);
    }

    public void reloadSearch() {
        // The spinner shows only when no results are on screen, so searching again keeps the
        // current results visible until the reply arrives.
        if(adapter != null && adapter.getResults().size() == 0)
            progressBar.setVisibility(View.VISIBLE);
        lastId = 0;
        lastScore = "0";
        searchGeneration++;
        // Clearing loading lets the new request go out even while the old one is pending; the
        // generation check discards the old request's late callbacks.
        loading = false;
        SearchHistory.addSearch(getHostActivity(), ((EverHubNoteSearchActivity)getHostActivity()).getKeyword());
        loadSearchResults();
    }
}
