package com.evernote.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evernote.ui.search.SearchResult;
import com.obnevio.evertask.R;

/**
 * The search screen: runs the query the intent carries (the system search's
 * {@link SearchManager#QUERY}) and lists what it finds under the query's title. In refine mode
 * the search is being narrowed in a refine fragment.
 */
public class SearchActivity extends EvernoteFragmentActivity {

    static final String EXTRA_REFINE_MODE = "EXTRA_REFINE_MODE";
    static final String EXTRA_SEARCH_SCOPE = "EXTRA_SEARCH_SCOPE";
    static final String EXTRA_IS_BUSINESS = "EXTRA_IS_BUSINESS";

    /**
     * A place to search around: the centre (longitude, latitude) and how far around it, as text.
     */
    public static class LocationParam {
        public final double longitude;
        public final double latitude;
        public final String precision;

        public LocationParam(double longitude, double latitude, String precision) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.precision = precision;
        }
    }

    /**
     * Whether the user is narrowing the search down (then the refine fragment is in front).
     */
    public boolean refineMode = false;

    private ArrayAdapter<SearchResult> resultsAdapter;

    /** The thread loading the latest query's results; touched on the UI thread only. */
    private Thread searchLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        refineMode = intent != null && intent.getBooleanExtra(EXTRA_REFINE_MODE, false);

        resultsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(resultsAdapter);
        android.view.ViewGroup container = findViewById(R.id.fragment_container);
        if (container != null && getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            container.addView(list);
        }

        // The query box: its search action runs the typed query as the intent's query would.
        final EditText queryText = findViewById(R.id.search_text);
        queryText.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString().trim());
            return true;
        });
        String query = intent == null ? null : intent.getStringExtra(SearchManager.QUERY);
        if (!TextUtils.isEmpty(query)) {
            queryText.setText(query);
            search(query);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_activity;
    }

    /** Lists the notes that the query finds, in place of any earlier results. */
    void search(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        resultsAdapter.clear();
        Intent intent = getIntent();
        String scope = intent == null ? null : intent.getStringExtra(EXTRA_SEARCH_SCOPE);
        boolean isBusiness = intent != null && intent.getBooleanExtra(EXTRA_IS_BUSINESS, false);
        Thread loader = new Thread(new SearchLoadTask(this, query, scope, isBusiness), "SearchLoadTask");
        searchLoader = loader;
        loader.start();
    }

    /**
     * The fragment in front, if any.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The title above the results; may be called from any thread.
     */
    public void setHeader(final CharSequence title) {
        runOnUiThread(() -> setTitle(title));
    }

    /**
     * Adds one result; may be called from any thread.
     */
    public void addResult(final SearchResult result, final String scope, final boolean isBusiness) {
        final Thread caller = Thread.currentThread();
        runOnUiThread(() -> {
            if (!isFinishing() && resultsAdapter != null
                    && (caller == searchLoader || caller == getMainLooper().getThread())) {
                resultsAdapter.add(result);
            }
        });
    }
}
