/*
 * Common contract for recipient sources: fetch looks up items for a query and reports them through
 * the callback, and getName identifies the source.
 */
package app.recipient;

import android.content.Context;

import com.evernote.client.BaseAccount;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;

import app.callback.RecipientCallback;

public interface RecipientProvider {
  public void fetch(Context context, BaseAccount account, String query, RecipientCallback callback);

  public boolean isDuplicate(RecipientItem item, RecipientField.Mode mode);

  public boolean isSuggested(RecipientItem item);

  public String getName();
}
