/*
 * Supplies the column list and content URI for looking up contacts' email entries, optionally
 * filtered by a search string.
 */
package app.support;

import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

public class ContactsHelper {

	public static class ContactInfo {
		public int contactId;
		public String displayName;
		public String email;
	}


	/**
	 * For the moment Email only
	 * @return projection for query
	 */
	public static String[] getContactProjection() {
		// The third column, data1, holds the email address for rows of the email data kind.
		return new String[] {
					          "_id",
							  "display_name",
							  "data1"
							  };
	}

	public static Uri getEmailUri(String filter) {
		Uri uri = null;
		// A null or empty filter selects all email rows; otherwise the URI-encoded filter is
		// appended to the filter URI as a path segment.
		if (TextUtils.isEmpty(filter)) {
			uri = android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		}
		else {
			uri = Uri.withAppendedPath(
					android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(filter));
		}
		Log.i("ContactsHelper", "getUri=" + uri);
		return uri;
	}
}
