/*
 * Search screen that prefills its field from the fragment arguments and shows a clear button only
 * while text is present. The keyboard search action sends a tracking event and passes the query to
 * a LibrarySearchPresenter, which reports back to this fragment as its MaterialListener. Results
 * finish the activity with RESULT_OK, carrying the query and the hits; the cancel button finishes
 * it with RESULT_CANCELED instead. Views and the presenter are created in onCreateView, so the
 * later callbacks depend on it and use safe calls.
 */
package com.obnevio.library.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.obnevio.evertask.R
import com.obnevio.library.bean.MaterialInfoBean

import app.library.search.LibrarySearchPresenter
import app.library.search.LibrarySearcher
import app.library.search.MaterialListener

class LibrarySearchFragment : EvernoteFragment(), MaterialListener, TextWatcher, TextView.OnEditorActionListener {

    private var searchPresenter: LibrarySearcher? = null

    private var searchEditText: EditText? = null
    private var clearButton: ImageView? = null
    private var cancelButton: TextView? = null

    /**
     * Initial query; stays null without arguments, and the field is then not prefilled.
     */
    private var searchContent: String? = null

    private var fromNewNote = false


    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String {
        return "javaClass"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.library_search_fragment, container, false)
        val bundle = arguments
        if (bundle != null) {
            // The default turns a missing key into "", so whenever a bundle exists the field gets
            // prefilled, even with empty text.
            searchContent = bundle.getString("search_content", "")
            fromNewNote = bundle.getBoolean("from_new_note", false)
        }
        
        searchPresenter = LibrarySearchPresenter(this)
        searchEditText = view?.findViewById(R.id.et_search)
        clearButton = view?.findViewById(R.id.iv_clear)
        cancelButton = view?.findViewById(R.id.tv_cancel)


        searchEditText?.apply {
            // Registered before setText below, so prefilling fires afterTextChanged and shows the
            // clear button for a non-empty query.
            addTextChangedListener(this@LibrarySearchFragment)
            setOnEditorActionListener(this@LibrarySearchFragment)
            if (searchContent != null) {
                setText(searchContent)
                // Puts the cursor after the prefilled text; for "abc" the selection goes to index
                // 3.
                setSelection(searchContent!!.length)
            }
        }

        clearButton?.setOnClickListener {
            // Emptying the field fires afterTextChanged, which hides this button again.
            searchEditText?.setText("")
        }

        cancelButton?.run {
            visibility = View.VISIBLE
            setOnClickListener {
                setResult(Activity.RESULT_CANCELED,null)
                finishActivity()
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Handles only the IME search action; any other action returns false so the editor's default
     * handling goes on.
     */
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (fromNewNote) {
                Tracker.trackEvent("note","note_editor_action","start_search",null)
            } else {
                Tracker.trackEvent("Library","start_search", " ", null)
            }

            searchPresenter?.search(searchEditText?.text.toString())
            return true
        }
        return false
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        clearButton?.run {
            // Visible for any length above zero; a null Editable counts as 0 and hides the button.
            visibility = if ((s?.length ?: 0) > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        searchEditText?.requestFocus()
    }

    /**
     * Returns the current query under "search_content" and the hits under "search_result" before
     * finishing.
     */
    override fun onMaterialsLoaded(searchResult: ArrayList<MaterialInfoBean>) {
        val data = Intent()
        data.putExtra("search_content", searchEditText?.text.toString())
        data.putParcelableArrayListExtra("search_result", searchResult)
        setResult(Activity.RESULT_OK, data)
        finishActivity()
    }

}
