/*
 * Shows details of one note whose guid arrives in the launching intent. onCreate turns that guid
 * into a provider URI, choosing the linked-notes or the notes base by "IS_LINKED". onCreateView
 * finds the row views, mounts the header view and starts the background load, or closes the
 * activity when there is no URI. EncodeLocationTask geocodes the fields position and address into
 * a place name off the main thread, then calls refreshLocationViews. refreshLocationViews reads
 * position, address and hasLocation to fill or hide the location row.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NotePermissions;
import com.obnevio.evertask.R;

import java.util.List;
import java.util.Locale;

import logging.Logger2;

/**
 * The note info screen (in RightDrawerNoteInfoActivity): the note's notebook, tags and sharing
 * (NoteInfoHeaderView), its title, created and updated dates, author attribute, location (tap:
 * map) and source url, and the way to its version history. The note's row is read off the main
 * thread ({@link NoteInfoLoadCallback}); started with "GUID" (or "NOTE_GUID"), optional
 * "NOTEBOOK_GUID", "IS_LINKED", "PERMISSIONS", "EXTRA_READ_ONLY", and with "NOTE_TITLE"/"POSITION"/
 * "ADDRESS" ("USE_INTENT_DATA") for a note not saved yet.
 */
public class NoteInfoFragment extends EvernoteFragment {

    public static final Logger2 LOGGER = new Logger2(NoteInfoFragment.class.getSimpleName(), null);

    /** Looks up the city, state and country of the note's position, then shows them. */
    static class EncodeLocationTask extends AsyncTask<Void, Void, Address> {
        /**
         * A strong reference to the fragment; onPostExecute checks attachment before writing back
         * to it.
         */
        final NoteInfoFragment fragment;

        EncodeLocationTask(NoteInfoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Address doInBackground(Void... params) {
            Position position = fragment.position;
            // A null result makes onPostExecute do nothing, so the row keeps whatever it already
            // shows.
            if (position == null || !position.isValid() || !Geocoder.isPresent()) {
                return null;
            }
            try {
                // Geocoder lookups block, which is why they run in doInBackground; the 1 asks for
                // at most one match.
                List<android.location.Address> found = new Geocoder(fragment.appContext, Locale.getDefault())
                        .getFromLocation(position.getLatitude(), position.getLongitude(), 1);
                if (found == null || found.isEmpty()) {
                    return null;
                }
                android.location.Address a = found.get(0);
                // Any of these three parts may be null; refreshLocationViews skips empty ones.
                return new Address(a.getLocality(), a.getAdminArea(), a.getCountryName());
            } catch (Exception e) {
                // Every failure, including I/O errors from the geocoder, is logged and treated
                // like "no match".
                LOGGER.warn("can't look up the address", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Address address) {
            // The task can finish after the fragment has left its activity, and then its views
            // must not be touched.
            if (address != null && fragment.isAttachedToActivity()) {
                fragment.address = address;
                fragment.refreshLocationViews();
            }
        }
    }

    /**
     * The application context outlives the activity and is what the Geocoder is given.
     */
    android.content.Context appContext;
    Intent launchIntent;
    Uri noteUri;
    String noteGuid;
    String notebookGuid;
    String noteTitle;
    String sourceUrl;
    NoteListCursor noteCursor;
    NotePermissions permissions;
    NoteInfoHeaderView detailsController;
    /**
     * These start as EMPTY rather than null, although refreshLocationViews still checks both for
     * null.
     */
    Position position = Position.EMPTY;
    Address address = Address.EMPTY;
    /** The position the map opens (set once a valid position is known). */
    Position location;
    /**
     * Recomputed by every refreshLocationViews call from hasLocation and the validity of position.
     */
    boolean locationSet;
    boolean hasLocation;
    boolean locationChanged;
    boolean canEdit;
    boolean useIntentData;

    TextView titleRow;
    TextView primaryDateView;
    TextView secondaryDateView;
    View attributeRow;
    View attributeDivider;
    TextView attributeText;
    View locationRow;
    TextView locationText;
    View sourceUrlRow;
    View sourceUrlDivider;
    TextView sourceUrlText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = requireContext().getApplicationContext();
        // Copies the activity's intent so later edits don't change it. Without an activity, the
        // empty intent makes every extra read null or false.
        launchIntent = getActivity() == null ? new Intent() : new Intent(getActivity().getIntent());
        noteGuid = launchIntent.getStringExtra("GUID");
        // "GUID" takes precedence, and "NOTE_GUID" is read only when it is absent.
        if (noteGuid == null) {
            noteGuid = launchIntent.getStringExtra("NOTE_GUID");
        }
        notebookGuid = launchIntent.getStringExtra("NOTEBOOK_GUID");
        useIntentData = launchIntent.getBooleanExtra("USE_INTENT_DATA", false);
        boolean linked = launchIntent.getBooleanExtra("IS_LINKED", false);
        // Without a guid, noteUri stays null and onCreateView finishes the activity. Example: guid
        // "abc" and not linked gives NOTES_URI with "/abc" appended unencoded.
        if (noteGuid != null) {
            noteUri = (linked ? ProviderContract.LinkedNotesUris.LINKED_NOTES_URI : ProviderContract.NoteUris.NOTES_URI)
                    .buildUpon().appendEncodedPath(noteGuid).build();
        }
        // Keeps a result intent set earlier; onActivityResult passes it to the header.
        if (resultIntent == null) {
            resultIntent = new Intent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.note_info_fragment, container, false);
        // A new header is built on each view creation, wired back to this fragment.
        detailsController = new NoteInfoHeaderView(requireActivity(), getAccount());
        detailsController.setFragment(this);
        ((ViewGroup) root.findViewById(R.id.note_info_header)).addView(detailsController);
        titleRow = root.findViewById(R.id.note_info_title);
        primaryDateView = root.findViewById(R.id.note_info_created);
        secondaryDateView = root.findViewById(R.id.note_info_updated);
        attributeRow = root.findViewById(R.id.note_info_attribute_row);
        attributeDivider = root.findViewById(R.id.note_info_attribute_divider);
        attributeText = root.findViewById(R.id.note_info_attribute);
        locationRow = root.findViewById(R.id.note_info_location_row);
        locationText = root.findViewById(R.id.note_info_location);
        sourceUrlRow = root.findViewById(R.id.note_info_source_row);
        sourceUrlDivider = root.findViewById(R.id.note_info_source_divider);
        sourceUrlText = root.findViewById(R.id.note_info_source);
        root.findViewById(R.id.note_info_history).setOnClickListener(new HistoryOrTopicClickListener(this, 0));
        // The inflated root is still returned even though the activity is finishing.
        if (noteUri == null) {
            LOGGER.error("no note given", null);
            requireActivity().finish();
        } else {
            new GenericAsyncTask<>(new NoteInfoLoadCallback(this)).execute(null);
        }
        return root;
    }

    /** Shows the note's title, and the place of its position (or hides the location row). */
    void refreshLocationViews() {
        if (titleRow != null) {
            titleRow.setText(TextUtils.isEmpty(noteTitle) ? getString(R.string.untitled_note) : noteTitle);
        }
        // Both flags are set even before the views exist, so location is ready for the map tap.
        locationSet = hasLocation && position != null && position.isValid();
        location = locationSet ? position : null;
        // Before onCreateView the row views are null, so only the fields are updated.
        if (locationRow == null) {
            return;
        }
        if (!locationSet) {
            locationRow.setVisibility(View.GONE);
            return;
        }
        locationRow.setVisibility(View.VISIBLE);
        StringBuilder place = new StringBuilder();
        if (address != null && address.isValid()) {
            // Joins the non-empty parts with ", ". For example, city "Paris", an empty state and
            // country "France" give "Paris, France".
            for (String part : new String[]{address.getCity(), address.getState(), address.getCountry()}) {
                if (!TextUtils.isEmpty(part)) {
                    if (place.length() > 0) {
                        place.append(", ");
                    }
                    place.append(part);
                }
            }
        }
        // No usable address falls back to raw coordinates, e.g. "48.85, 2.35".
        if (place.length() == 0) {
            place.append(position.getLatitude()).append(", ").append(position.getLongitude());
        }
        locationText.setText(place);
    }

    /** The activity that shows this screen (the history list opens from it). */
    public Activity getOwnerActivity() {
        return getActivity();
    }

    /** The notebook picker that the notebook row opened (request 3) answers the header. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the notebook picker's reply (request 3) is forwarded to the header; every request
        // still reaches the superclass.
        if (requestCode == 3) {
            detailsController.handleNotebookPickerResult(resultCode, data, resultIntent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Releases the note cursor once and nulls it so a later pass doesn't release it twice.
        if (noteCursor != null) {
            noteCursor.releaseResources();
            noteCursor = null;
        }
        super.onDestroy();
    }
}
