/*
 * Searches a cooperation space, or one notebook in it, as the user types, and shows the hits
 * grouped under note and notebook headers. afterTextChanged starts a query on each edit and keeps
 * only the newest one through searchDisposable. Each result batch goes to updateSearchResults,
 * which rebuilds the shared items list the adapter renders, and onComplete redraws. Tapping a
 * result opens the note or the notebook's notes screen. The keyboard's search action shows a
 * no-result view when the list is empty, and the clear button empties the field, which resets the
 * list through the same text watcher.
 */
package com.evernote.ui.cooperation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cooperation.SearchHeaderAdapter;
import app.cooperation.SearchResultAdapter;
import app.velvitra.VelviTraNoteStore;
import app.share3.SearchInfo;
import app.util.CommonUtils;

import com.evernote.messaging.MessageThreadAdapter;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.velvitra.dbhelperwrapper.VelviTraSearch;
import com.obnevio.evertask.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.space.LinkUtils;
import model.SearchHeader;

public class CooperationSearchFragment extends EvernoteFragment implements TextWatcher, TextView.OnEditorActionListener {
    public static final int DEFAULT_FILTER = 0;
    private ViewStub noResultStub;
    private View noResultView;
    private EditText searchEditText;
    private ImageView clearButton;
    private RecyclerView resultRecyclerView;

    /**
     * The same list is handed to searchAdapter in onCreateView and afterwards only changed in
     * place, so notifyDataSetChanged is what makes changes visible.
     */
    private Items items = new Items();
    private MultiTypeAdapter searchAdapter;
    private SearchResultAdapter searchHelper;

    private String spaceId;
    private String spaceName;
    private String notebookGuid;
    private String searchHint;
    /**
     * Setting a new Disposable disposes the one held before, so only the latest query keeps
     * delivering; set(null) cancels without starting another.
     */
    private final SerialDisposable searchDisposable = new SerialDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all four fields stay null, and a null notebookGuid then selects the
        // space-wide search.
        if (getArguments() != null) {
            spaceId = getArguments().getString("co_space_id");
            spaceName = getArguments().getString("co_space_name");
            notebookGuid = getArguments().getString("co_notebook_guid");
            // The fallback applies when the key is absent or holds null, which happens when the
            // launching intent carried no hint.
            searchHint = getArguments().getString("co_space_search_hint", "搜索");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated from the themed context rather than the inflater passed in.
        Context wcontext = this.createThemedContext();
        LayoutInflater layoutInflater = (LayoutInflater)wcontext.getSystemService("layout_inflater");
        ViewGroup root = (ViewGroup) layoutInflater.inflate(R.layout.cooperation_space_search, container, false);
        Toolbar toolbar = (Toolbar)root.findViewById(R.id.toolbar);
        this.setToolbar(toolbar);

        this.resultRecyclerView = (RecyclerView)root.findViewById(R.id.search_rlt_rv);
        this.resultRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.noResultStub = (ViewStub) root.findViewById(R.id.no_search_result_stub);

        this.searchAdapter = new MultiTypeAdapter();
        this.searchAdapter.register(SearchHeader.class, new SearchHeaderAdapter());
        this.searchHelper = new SearchResultAdapter();
        // Type codes match updateSearchResults. Type 1 opens the note through NoteOpener on a
        // main-thread handler, and type 0 launches the notebook's notes screen in this space with
        // the tapped title. Other types do nothing.
        this.searchHelper.setListener(new SearchResultAdapter.SearchResultListener() {
            @Override
            public void onResultClick(int type, String objectId, String title) {
                if (type == 1) {//跳转到笔记
                    MessageThreadAdapter.NoteOpener noteOpener = new MessageThreadAdapter.NoteOpener(CooperationSearchFragment.this.getAccount(), CooperationSearchFragment.this, new Handler(Looper.getMainLooper()), true);
                    LinkUtils.NoteLocator noteLocator = new LinkUtils.NoteLocator(objectId, (String)null, (String) null, CooperationSearchFragment.this.getAccount().getUserId());
                    noteOpener.viewNote(noteLocator, 0L);
                } else if (type == 0) {//跳转到笔记本
                    CooperationSpaceNotesActivity.launch(CooperationSearchFragment.this.getContext(), spaceId, spaceName, objectId, title, false);
                }
            }
        });

        // SearchHeader rows and SearchInfo rows are bound by separate registered binders, so items
        // can mix both kinds.
        this.searchAdapter.register(SearchInfo.class, this.searchHelper);
        this.searchAdapter.setItems(this.items);
        this.resultRecyclerView.setAdapter(this.searchAdapter);

        this.searchEditText = (EditText)root.findViewById(R.id.search);
        this.searchEditText.setHint(searchHint);
        this.searchEditText.addTextChangedListener(this);
        this.searchEditText.setOnEditorActionListener(this);
        this.searchEditText.requestFocus();

        this.clearButton = (ImageView)root.findViewById(R.id.clear);
        // Taps go to onClick below, which empties the field.
        this.clearButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the watcher so edits after the view is gone do not start searches, and cancels
        // a search still running.
        this.searchEditText.removeTextChangedListener(this);
        this.searchDisposable.set(null);
    }

    @Override
    public void afterTextChanged(final Editable s) {
        if (this.noResultView != null) {
            this.noResultView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(s.toString())) {
            this.clearButton.setVisibility(View.VISIBLE);
            // The current keyword is handed to searchHelper, the binder for result rows, before
            // the query starts.
            this.searchHelper.setKeyword(s.toString());
            if (TextUtils.isEmpty(notebookGuid)) {//搜索笔记本和笔记列表
                // One query is started for each edit and the previous one is cancelled, so an older
                // query cannot overwrite newer results. Errors leave the list unchanged.
                VelviTraSearch.searchNotebooksAndNotes(spaceId, s.toString())
                        .map(result -> (List<SearchInfo>) result)
                        .subscribe(new Observer<List<SearchInfo>>(){

                            @Override
                            public void onComplete() {
                                searchAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onNext(List<SearchInfo> searchInfos) {
                                updateSearchResults(CooperationSearchFragment.this, searchInfos);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                searchDisposable.set(d);
                            }
                        });
            } else {
                // Runs on the io scheduler and delivers on the main thread; onNext fills items, and the adapter
                // is redrawn only in onComplete.
                new VelviTraNoteStore().searchNotesInNotebook(notebookGuid, s.toString())
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<SearchInfo>>(){
                            @Override
                            public void onComplete() {
                                searchAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onNext(List<SearchInfo> searchInfos) {
                                updateSearchResults(CooperationSearchFragment.this, searchInfos);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                searchDisposable.set(d);
                            }
                        });

            }
        } else {//搜索输入框为空
            this.clearButton.setVisibility(View.GONE);
            // Empty input cancels any running query and clears the list right away without a query.
            this.searchDisposable.set(null);
            this.items.clear();
            this.searchAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Rebuilds items from one result batch: notes (type 1) first under a notes header, then
     * notebooks (type 0) under a notebooks header. Each header appears only when its group is
     * non-empty, other types are dropped, and a null batch leaves items empty. Example: [notebook
     * A, note B, note C] becomes [notes header, B, C, notebooks header, A]. It does not notify the
     * adapter; the caller's onComplete does.
     */
    static void updateSearchResults(CooperationSearchFragment fragment, List<SearchInfo> searchInfos) {
        fragment.items.clear();
        if (searchInfos != null) {
            List<SearchInfo> noteInfos = new ArrayList<>();
            List<SearchInfo> notebookInfos = new ArrayList<>();

            for (SearchInfo searchInfo : searchInfos) {
                if (searchInfo.getType() == 1) {
                    noteInfos.add(searchInfo);
                } else if (searchInfo.getType() == 0){
                    notebookInfos.add(searchInfo);
                }
            }

            if (noteInfos.size() > 0) {
                SearchHeader searchHeader = new SearchHeader();
                searchHeader.iconResId = R.drawable.ic_cooperation_space_note_icon;
                searchHeader.title = fragment.getString(R.string.show_all_notes);
                fragment.items.add(searchHeader);
                fragment.items.addAll(noteInfos);
            }

            if (notebookInfos.size() > 0) {
                SearchHeader searchHeader = new SearchHeader();
                searchHeader.iconResId = R.drawable.ic_cooperation_space_notebook_icon;
                searchHeader.title = fragment.getString(R.string.notebooks);
                fragment.items.add(searchHeader);
                fragment.items.addAll(notebookInfos);
            }
        }
    }

    /**
     * Required by TextWatcher; all work happens in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public int getDialogId() {
        return 6300;
    }

    /**
     * On the keyboard's search action, hides the keyboard and, if the list is empty at that
     * moment, shows the no-result view; a query still running can fill the list afterwards.
     * Returns true to consume that action and false for any other.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (this.items.isEmpty()) {
                // A ViewStub has a parent until it is inflated, so the first press inflates it and
                // later presses only re-show the view that afterTextChanged hid.
                if (noResultStub.getParent() != null) {
                    this.noResultView = noResultStub.inflate();
                } else if (this.noResultView != null) {
                    this.noResultView.setVisibility(View.VISIBLE);
                }

            }
            return true;
        }

        return false;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clear) {
            // Setting empty text fires afterTextChanged, whose empty branch hides this button,
            // cancels the query and clears the list.
            this.searchEditText.setText("");
        }
    }

    @Override
    protected String getFragmentName() {
        return "CooperationSearchFragment";
    }

}
