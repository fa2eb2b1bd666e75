package app.callback;

import app.recipient.RecipientProvider;
import com.evernote.messaging.recipient.RecipientItem;

import java.util.List;

/**
 * Receives the recipients a provider found for a query.
 */
public interface RecipientCallback {
    void onRecipientsFetched(RecipientProvider provider, String query, List<RecipientItem> items);
}
