/*
 * RxJava mapping function that turns a list of per-notebook sizes into a summary line: the
 * pluralized notebook count, a middle dot, and the formatted total size.
 */
package com.evernote.ui;

import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.evertask.R;

import io.reactivex.functions.Function;
import java.util.List;

class NotebookCountFormatter implements Function {
    final NotebooksPreferenceFragment fragment;

    NotebookCountFormatter(NotebooksPreferenceFragment notebooksPreferenceFragment) {
        this.fragment = notebooksPreferenceFragment;
    }

    @Override // functional.Function
    public Object apply(Object obj) throws Exception {
        List list = (List) obj;
        long totalSize = 0;
        // Sizes are summed into a long; for sizes 100, 200 and 300 the count is 3 and formatSize
        // receives 600.
        for (Long size : (List<Long>) list) {
            totalSize += size;
        }
        // The count comes from list.size(), so an empty list gives "0" and a total of 0.
        return this.fragment.pluralFormatter.format(R.string.plural_notebooks, "N", String.valueOf(list.size())) + " \u00b7 " + DisplayUtils.formatSize(totalSize);
    }
}
