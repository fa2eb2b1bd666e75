/*
 * Loads the data for the tag edit dialog. With a guid, it reads the linked notebook's share name,
 * permissions and business id, and decides whether the notebook belongs to the toolbar account's
 * business. It then posts an underlined header. Next it loads all tags for that business choice,
 * builds the tag and name-suggest adapters, and posts them to the list views. Both posted tasks
 * check that the fragment is still attached before touching views.
 */
package com.evernote.ui;

import android.database.Cursor;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import com.evernote.database.dao.DimensionUtil;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.NameSuggestAdapter;
import com.obnevio.evertask.R;

class TagLoadTask implements Runnable {
    TagLoadTask(TagEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        boolean isBusiness = false;
        // With no guid there is no notebook lookup and no header, and tags load as non-business.
        if (fragment.guid != null) {
            Cursor cursor = null;
            int businessId = 0;
            try {
                cursor = fragment.getAccount().getLocalStorage().query(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI,
                        new String[] {"share_name", "permissions", "business_id"},
                        "guid = ?", new String[] {fragment.guid}, null);
                // With no matching row, businessId stays 0 and linkedNotebookName keeps its
                // previous value.
                if (cursor != null && cursor.moveToFirst()) {
                    fragment.linkedNotebookName = cursor.getString(0);
                    fragment.permissions = DimensionUtil.fromFlags(cursor.getInt(1));
                    businessId = cursor.getInt(2);
                    // Example: a row with business id 12 counts as business only if the toolbar
                    // account's business id is also 12; a different id, or a null toolbar, resets
                    // it to 0.
                    if (fragment.toolbar == null || fragment.toolbar.getAccount().getInfo().getBusinessId() != businessId) {
                        businessId = 0;
                    }
                }
            } catch (Exception e) {
                TagEditDialogFragment.LOG.error("Failed to get linked notebook name and permissions.", e);
                // A failed query ends the task before any tags load or adapters are set.
                return;
            } finally {
                // Closed on every path, including the early return above.
                if (cursor != null) {
                    cursor.close();
                }
            }
            isBusiness = businessId > 0;

            // Copied into a final local because isBusiness is reassigned and the posted runnable
            // needs an unchanging value.
            final boolean isBusinessCopy = isBusiness;
            fragment.handler.post(new Runnable() {
                private void setUnderlinedText(String text) {
                    // If building the span fails, the plain text is shown instead.
                    try {
                        SpannableString spannable = new SpannableString(text);
                        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
                        fragment.header.setText(spannable);
                    } catch (Exception e) {
                        fragment.header.setText(text);
                    }
                }

                @Override
                public void run() {
                    // If the fragment is detached or has no header when this runs, the header is
                    // left as is.
                    if (fragment.isAttachedToActivity() && fragment.header != null) {
                        if (isBusinessCopy) {
                            setUnderlinedText(fragment.toolbar.getString(R.string.select_business_tags));
                        } else {
                            setUnderlinedText(fragment.toolbar.getString(R.string.select_tags_in_notebook, fragment.linkedNotebookName));
                        }
                    }
                }
            });
        }

        try {
            // A failure here ends the task, so neither adapter is created or attached.
            fragment.tags = fragment.loadAllTags(isBusiness);
        } catch (Exception e) {
            TagEditDialogFragment.LOG.error("Query of all tags failed.", e);
            return;
        }

        // The tag adapter is built and stored in the fragment on this thread, but it is attached
        // to the view only in the posted task.
        fragment.tagAdapter = new TagSelectAdapter(fragment.toolbar, fragment.tags, fragment.selector);

        final NameSuggestAdapter adapter = new NameSuggestAdapter(fragment.toolbar, fragment.toolbar.getAccount(),
                fragment.guid, isBusiness);
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                // Adapters are attached only if the fragment is still attached when the message
                // runs.
                if (fragment.isAttachedToActivity()) {
                    fragment.listView.setAdapter(adapter);
                    fragment.tagListView.setAdapter(fragment.tagAdapter);
                }
            }
        });
    }

    final TagEditDialogFragment fragment;
}
