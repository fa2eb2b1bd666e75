/*
 * Reports a tapped search result's type, guid and name to the adapter's listener, which is read at
 * tap time. A tap with no listener set does nothing.
 */
package app.cooperation;

import android.view.View;

import app.share3.SearchInfo;

class SearchResultClickListener implements View.OnClickListener {
    final SearchResultAdapter owner;
    final SearchInfo result;
    SearchResultClickListener(SearchResultAdapter owner, SearchInfo result)
    {
        this.owner = owner;
        this.result = result;
    }
    @Override
    public void onClick(View view) {
        if (owner.listener != null) {
            owner.listener.onResultClick(result.getType(), result.getGuid(), result.getName());
        }
    }
}
