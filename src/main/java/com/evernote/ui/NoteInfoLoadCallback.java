/*
 * Loads a note's row and fills the note info screen from it. compute stores the cursor on the
 * fragment, and onFailure reads that cursor at row 0 to set permissions, title, attribute, two
 * dates, location, address and source URL. When the fragment uses intent data, values from the
 * launch intent take priority. Permissions built here are written back into the launch intent, and
 * the hasExtra check finds them there on a later run. If no cursor was loaded or the fragment is
 * detached, the activity is finished instead.
 */
package com.evernote.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

import com.evernote.asynctask.Task;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.util.ShareIntentUtils;
import com.evernote.util.TimeUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

class NoteInfoLoadCallback implements Task {
    final NoteInfoFragment fragment;

    NoteInfoLoadCallback(NoteInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object compute() throws Exception {
        // compute only stores the cursor and returns null, so result carries nothing and every
        // later step reads fragment.noteCursor.
        this.fragment.noteCursor = NoteListCursor.forUri(this.fragment.getAccount(), this.fragment.noteUri);
        return null;
    }

    @Override
    public void onFailure(Exception error, Object result) {
        if (this.fragment.noteCursor != null && this.fragment.isAttachedToActivity()) {
            NoteInfoFragment current = this.fragment;
            // A notebook guid already set on the fragment is kept; only a missing one is read from
            // the cursor.
            if (current.notebookGuid == null) {
                current.notebookGuid = current.noteCursor.getNotebookGuid(0);
            }

            if (current.launchIntent.hasExtra("PERMISSIONS")) {
                current.permissions = NotePermissions.fromBundle(current.launchIntent.getBundleExtra("PERMISSIONS"));
            }

            // Permissions fall back in order: the intent bundle, then a lookup by notebook guid,
            // then unrestricted permissions when there is no guid or the lookup throws.
            if (current.permissions == null) {
                String notebookGuid = current.notebookGuid;

                try {
                    if (notebookGuid == null) {
                        current.permissions = NotePermissionHelper.buildUnrestrictedPermissions();
                    } else {
                        current.permissions = NotePermissionHelper.getPermissions2(current.mActivity.getAccount(), notebookGuid);
                    }
                } catch (Exception e) {
                    current.permissions = NotePermissionHelper.buildUnrestrictedPermissions();
                }

                if (current.permissions != null) {
                    current.launchIntent.putExtra("PERMISSIONS", NotePermissions.toBundle(current.permissions));
                }
            }

            if (current.permissions != null) {
                // canEdit follows the permissions when present. The cursor's content flag is used
                // only when no permissions could be built.
                current.canEdit = !current.permissions.noSetNoteAttributes;
            } else {
                current.canEdit = current.noteCursor.canUpdateContent(0);
            }

            // A read-only launch overrides everything above and forces canEdit off.
            if (current.launchIntent != null && current.launchIntent.getBooleanExtra("EXTRA_READ_ONLY", false)) {
                current.detailsController.setReadOnly(true);
                current.canEdit = false;
            }

            if (current.useIntentData) {
                current.noteTitle = current.launchIntent.getStringExtra("NOTE_TITLE");
            } else {
                current.noteTitle = current.noteCursor.getSectionFooter(0);
            }

            String attribute;
            // Column 8 holds the attribute text; an empty or null value hides its row and divider
            // (8 is View.GONE, 0 is View.VISIBLE).
            if (TextUtils.isEmpty(attribute = current.noteCursor.getString(0, 8))) {
                current.attributeRow.setVisibility(8);
                current.attributeDivider.setVisibility(8);
            } else {
                current.attributeRow.setVisibility(0);
                current.attributeDivider.setVisibility(0);
                current.attributeText.setText(attribute);
            }

            long timestamp;
            // A timestamp of 0 means no date, so the view is hidden. Otherwise the date is shown
            // in medium date and time style for the default locale. The same rule applies to
            // column 2 below.
            if ((timestamp = current.noteCursor.getLongValue(0, 3)) == 0L) {
                current.primaryDateView.setVisibility(8);
            } else {
                Date date = new Date(timestamp);
                TextView dateView = current.primaryDateView;
                int flag = TimeUtils.UNSET_FLAG;
                dateView.setText(DateFormat.getDateTimeInstance(2, 2, Locale.getDefault()).format(date));
                current.primaryDateView.setVisibility(0);
            }

            if ((timestamp = current.noteCursor.getLongValue(0, 2)) == 0L) {
                current.secondaryDateView.setVisibility(8);
            } else {
                Date date = new Date(timestamp);
                TextView dateView = current.secondaryDateView;
                int flag = TimeUtils.UNSET_FLAG;
                dateView.setText(DateFormat.getDateTimeInstance(2, 2, Locale.getDefault()).format(date));
                current.secondaryDateView.setVisibility(0);
            }

            // Intent data supplies position and address, falling back to the EMPTY values when
            // those extras are absent.
            if (current.useIntentData) {
                current.position = ShareIntentUtils.getParcelableExtraOrDefault(current.launchIntent, "POSITION", Position.EMPTY);
                current.address = ShareIntentUtils.getParcelableExtraOrDefault(current.launchIntent, "ADDRESS", Address.EMPTY);
            } else {
                NoteListCursor cursor = current.noteCursor;
                Double latitude = cursor.getNullableDouble2(0, 4);
                Double longitude = cursor.getNullableDouble2(0, 5);
                Double altitude = cursor.getNullableDouble2(0, 6);
                // A position needs both latitude and longitude, while altitude may stay null. If
                // either coordinate is missing, the result is Position.EMPTY.
                if (latitude != null && longitude != null) {
                    current.position = new Position(latitude.doubleValue(), longitude.doubleValue(), altitude);
                } else {
                    current.position = Position.EMPTY;
                }

                NoteListCursor addressCursor;
                Objects.requireNonNull(addressCursor = current.noteCursor);
                current.address = new Address(addressCursor.getString(0, 9), addressCursor.getString(0, 13), addressCursor.getString(0, 10));
            }

            // A valid position with no valid address starts an address lookup on the thread pool
            // executor. An invalid position marks the note as having no location.
            if (!current.position.isValid()) {
                current.hasLocation = false;
            } else {
                current.hasLocation = true;
                // Look up the address for the stored coordinates when it is missing
                if (!current.address.isValid()) {
                    (new NoteInfoFragment.EncodeLocationTask(current)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }

            // When the location changed, position and address go into the result intent with
            // RESULT_OK (-1), as long as the activity is still present.
            if (current.locationChanged) {
                current.locationChanged = true;
                current.resultIntent.putExtra("LOCATION_CHANGED", true);
                current.resultIntent.putExtra("POSITION", current.position);
                current.resultIntent.putExtra("ADDRESS", current.address);
                BetterFragmentActivity activity = current.mActivity;
                if (activity != null) {
                    ((EvernoteFragmentActivity)activity).setResult(-1, current.resultIntent);
                }
            }

            current.refreshLocationViews();
            current.sourceUrl = current.noteCursor.getSourceUrl(0);
            // The source URL row shows only for a non-null value that matches Patterns.WEB_URL. A
            // string that is not a web URL is hidden like a missing one.
            if (current.sourceUrl != null && Patterns.WEB_URL.matcher(current.sourceUrl).matches()) {
                current.sourceUrlRow.setVisibility(0);
                current.sourceUrlDivider.setVisibility(0);
                current.sourceUrlText.setText(current.sourceUrl);
            } else {
                current.sourceUrlDivider.setVisibility(8);
                current.sourceUrlRow.setVisibility(8);
            }

            // The title row gets no click handler, and it is made unclickable when editing is not
            // allowed.
            current.titleRow.setOnClickListener(null);
            if (!current.canEdit) {
                current.titleRow.setClickable(false);
            }

            current.locationRow.setOnClickListener(new MapLocationClickListener(current));
            // Runs after setReadOnly may already have been applied above, and receives both the
            // launch intent and the result intent.
            current.detailsController.initFromIntent(current.noteCursor, current.launchIntent, current.resultIntent);
        } else {
            // Reached when the cursor is null or the fragment is no longer attached; the hosting
            // activity is closed.
            NoteInfoFragment.LOGGER.error("createEntityHelper()::Some problem in DB creation", (Throwable)null);
            this.fragment.mActivity.finish();
        }
    }

    @Override
    public void onStart() {
    }
}
