package app.recipient2;

import android.widget.ListAdapter;

import com.evernote.messaging.recipient.RecipientItem;

import java.util.List;

/**
 * Filters a list of recipients given a search query. This interface should be implemented
 * by adapters that have the ability to filter their recipients.
 *
 */
public interface RecipientFilterAdapter extends ListAdapter {

    /**
     * Request the given adapter to filter the list of results that match the query being
     * typed into the add recipient dialog box. This method should return true once the filtering
     * was finished and false if it requires more time to process the filter results.
     * @param query Filter query
     * @return true if filtering has finished and false if further logic is required outside of the adapter.
     */
    public boolean filter(String query, boolean force, List<RecipientItem> previousRecipients);

    /**
     * Request that the filtered results be re-displayed to the user.
     *
     * If e.g. just a search query change occurs, you should use #filter as it will also run a search.
     * @param force Will force a call to notifyDataSetChange
     */
    public void updateResults(boolean force);
}
