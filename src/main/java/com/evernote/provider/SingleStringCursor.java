/*
 * One-row cursor over the search projection: column 0 returns the given category string and every
 * other column returns null. The query helper argument is not used.
 */
package com.evernote.provider;

import app.data.AbstractEmptyCursor;
import com.evernote.publicinterface.ProviderContract;

class SingleStringCursor extends AbstractEmptyCursor {

    final String value;

    SingleStringCursor(NoteQueryHelper.AccountQueryHelper queryHelper, String category) {
        this.value = category;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public String[] getColumnNames() {
        return ProviderContract.SearchProjectionColumns.SEARCH_PROJECTION;
    }


    @Override
    public String getString(final int columnIndex) {
        if (columnIndex == 0) {
            return value;
        }
        return null;
    }

}
