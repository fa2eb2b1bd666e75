/*
 * Lists device contacts that have email addresses, filters them as the user types, and hands the
 * chosen contact back to the host as a result. onCreateView builds the list, shows progress dialog
 * 1351 and calls loadContacts with an empty query. After that, each text change in the built-in
 * search field, or in an external one set beforehand, calls loadContacts again. Each load queries
 * the contacts provider on a new thread and gives the cursor to ContactAdapter on the UI thread,
 * where the loadGeneration counter throws away any result that a newer load or onDestroy has
 * superseded. Tapping a row toggles it in selectedContacts, and while that list is non-empty the
 * fragment sets its result and asks the host to finish it.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.util.DisplayUtil;
import com.evernote.util.KeyboardUtils;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;

import app.support.ContactsHelper;
import logging.Logger2;

/**
 * Registers itself as the base layout's touch interceptor so that a touch on the list can hide the
 * keyboard.
 */
public class EmailPickerFragment extends EvernoteFragment implements TouchInterceptor {
    protected static final Logger2 LOGGER = Logger2.of(EmailPickerFragment.class);
    private ViewGroup rootView = null;
    private InterceptableRelativeLayout baseLayout = null;
    private ListView listView = null;
    protected ContactAdapter adapter = null;
    private EditText searchField = null;
    /**
     * Applied to searchField only in onCreateView, so setSearchFieldVisibility has an effect only
     * if it is called before the view is created.
     */
    private int searchFieldVisibility = View.VISIBLE;
    private ViewGroup buttonContainer = null;

    /**
     * When set before onCreateView, this field drives the same searchWatcher as the built-in
     * field, so typing in either one reloads the list.
     */
    private EditText externalSearchField = null;

    /**
     * Called on the UI thread after each accepted load has been swapped into the adapter.
     */
    protected List<ContactsLoadListener> listeners = new ArrayList<>();

    /**
     * Bumped by each loadContacts call and by onDestroy. A background load keeps the value it
     * started with, and its cursor is shown only if that value is still current. Example: queries
     * "a" and then "ab" get generations 1 and 2, so if "a" finishes last its cursor is closed, not
     * shown.
     */
    private int loadGeneration = 0;

    /**
     * Toggled by row taps. Matching uses equals on name and email, so a fresh EmailContact built
     * for the same row still matches the stored one.
     */
    protected ArrayList<EmailContact> selectedContacts = new ArrayList<>();
    /**
     * The contact most recently added, sent as the single-contact extra. It is not cleared when a
     * contact is removed.
     */
    protected EmailContact lastSelectedContact = null;

    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke starts a new background query; only the result of the latest query
            // is shown.
            loadContacts(s.toString());

        }
    };

    @Override
    protected String getFragmentName() {
        return "EmailPickerFragment";
    }

    @Override
    public String getSubtitle() {
        return "EmailPkrFrag";
    }

    @Override
    public boolean onInterceptTouch(MotionEvent ev) {

        // Hides the soft keyboard when a touch lands on the visible part of the list.
        Rect rectangle = new Rect();

        int[] baseLoc = new int[2];
        baseLayout.getLocationInWindow(baseLoc);

        listView.getGlobalVisibleRect(rectangle);
        // getGlobalVisibleRect gives window coordinates, so the rectangle is moved up by the base
        // layout's window y before it is compared with the event. Only the vertical offset is
        // adjusted.
        rectangle.offset(0, -baseLoc[1]);

        if (rectangle.contains((int) ev.getX(), (int) ev.getY())) {
            KeyboardUtils.hideKeyboardWithToken2(mActivity, searchField.getApplicationWindowToken(),
                    0);
        }
        // Returning false never consumes the event, so the list still gets the touch.
        return false;
    }

    /**
     * Fired after a load result is in the adapter, for example so a host can then read
     * getContactCount.
     */
    public interface ContactsLoadListener {
        public void onContactsLoaded();
    }

    /**
     * Listeners only accumulate, and they are called in the order they were added.
     */
    public void addListener(ContactsLoadListener listener) {
        listeners.add(listener);
    }

    /**
     * Caches a row's two text views so getView can skip findViewById when it reuses a view.
     */
    private static class RowHolder {
        TextView nameView;
        TextView emailView;
    }

    /**
     * Maps the current contacts cursor onto rows. The adapter owns that cursor and closes it when
     * it is replaced or when closeCursor is called.
     */
    private static class ContactAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Cursor cursor = null;

        private int nameColumn = 0;
        private int emailColumn = 0;

        public ContactAdapter(Context context) {

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            context.getResources().getColor(android.R.color.black);

            // Positions in ContactsHelper.getContactProjection: column 1 is read as the name and
            // column 2 as the email.
            nameColumn = 1;
            emailColumn = 2;

        }

        /**
         * Closes the cursor but keeps the reference, so later getItem and getView calls see
         * isClosed and return null.
         */
        public void closeCursor() {
            if (cursor != null) {
                cursor.close();
            }
        }

        /**
         * Closes the previous cursor before taking the new one, so the replaced cursor is never
         * left open, then redraws the list.
         */
        synchronized public void swapCursor(Cursor cursor) {

            LOGGER.debug("notifyDataSetChanged", null);
            if (this.cursor != null) {
                this.cursor.close();
            }

            this.cursor = cursor;

            notifyDataSetChanged();
        }

        /**
         * Zero until the first load has been swapped in.
         */
        @Override
        public int getCount() {
            if (cursor == null) {
                LOGGER.debug("getCount() 0", null);
                return 0;
            } else {
                LOGGER.debug("getCount() " + cursor.getCount(), null);
                return cursor.getCount();
            }
        }

        /**
         * Builds a new EmailContact from the row on every call, which is why callers compare
         * contacts with equals. Returns null for an out-of-range position or when there is no open
         * cursor.
         */
        @Override
        public Object getItem(int position) {
            if (cursor == null || cursor.isClosed() || position < 0 || position >= cursor.getCount()) {
                return null;
            }

            cursor.moveToPosition(position);
            return new EmailContact(cursor.getString(nameColumn), cursor.getString(emailColumn));
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (cursor == null || cursor.isClosed() || position < 0 || position >= cursor.getCount()) {
                return null;
            }

            View view = convertView;
            RowHolder holder = null;
            // Inflates and tags a new row only when no recycled view is offered.
            if (view == null) {
                view = inflater.inflate(R.layout.email_picker_item, null);
                holder = new RowHolder();
                holder.nameView = (TextView) view.findViewById(android.R.id.text1);
                holder.emailView = (TextView) view.findViewById(android.R.id.text2);
                view.setTag(holder);
            } else {
                holder = (RowHolder) view.getTag();
            }

            // The cursor position is shared with getItem, so it is moved on every call before the
            // row is read.
            cursor.moveToPosition(position);
            holder.nameView.setText(cursor.getString(nameColumn));
            holder.emailView.setText(cursor.getString(emailColumn));

            return view;
        }

    }

    /**
     * Value type for a picked contact that can travel in Intent extras. equals and hashCode both
     * use name and email.
     */
    public static class EmailContact implements Comparable, Parcelable {

        public String name;
        public String email;

        public EmailContact(String name, String email) {
            this.name = name;
            this.email = email;
        }

        /**
         * Orders by name, then by email when the names are equal. Returns 0 when this name is
         * null, or when the names match and this email is null. Example: ("Ann","b@x") against
         * ("Ann","a@x") compares the emails and gives a positive result.
         */
        @Override
        public int compareTo(Object loc) {
            EmailContact another = (EmailContact) loc;

            if (this.name != null) {
                if (!this.name.equals(another.name)) {
                    return this.name.compareTo(another.name);
                } else if (this.email != null) {
                    return this.email.compareTo(another.email);
                }
            }
            return 0;
        }

        /**
         * Handles null in both fields, so two contacts with null names and equal emails are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            EmailContact other = (EmailContact) obj;
            if (email == null) {
                if (other.email != null)
                    return false;
            } else if (!email.equals(other.email))
                return false;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Folds in email and then name with factor 31, matching equals so equal contacts hash
            // alike. A null field adds 0.
            result = prime * result + ((email == null) ? 0 : email.hashCode());
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            sb.append("EmailContact: ");
            sb.append(name);
            sb.append(", ");
            sb.append(email);

            return sb.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes name then email. The Parcel constructor reads them back in the same order, so
            // the two must be changed together.
            dest.writeString(name);
            dest.writeString(email);
        }

        public EmailContact(Parcel in) {
            name = in.readString();
            email = in.readString();
        }

        /**
         * The Parcelable creator used to rebuild contacts read from Intent extras such as
         * EMAIL_CONTACTS and EMAIL_CONTACT.
         */
        public static final Parcelable.Creator<EmailContact> CREATOR = new Parcelable.Creator<EmailContact>() {
            public EmailContact createFromParcel(Parcel in) {
                return new EmailContact(in);
            }

            public EmailContact[] newArray(int size) {
                return new EmailContact[size];
            }
        };

    }

    /**
     * Called on the UI thread, where it bumps loadGeneration. The result is applied in a
     * runOnUiThread callback that checks the value against that counter.
     */
    protected void loadContacts(final String query) {

        LOGGER.debug("updateAdapter: " + query, null);
        // Captured per call so the callback can tell whether this load is still the newest.
        final int generation = ++loadGeneration;

        Thread loadContactsThread = new Thread(new Runnable() {

            @Override
            public void run() {

                Cursor cursor = null;
                try {
                    String whereClause = null;

                    // The where clause is used only for the unfiltered list. A non-empty query is
                    // passed through ContactsHelper.getEmailUri instead.
                    if (TextUtils.isEmpty(query)) {
                        // Groups the rows by display name and email (data1) so each pair is listed once
                        whereClause = "data1 NOT NULL) GROUP BY display_name, (data1";
                    }

                    Cursor queried;
                    // If this query throws, the same query is retried with no where clause, and so
                    // without the grouping.
                    try {
                        queried = mActivity.getContentResolver().query(
                                ContactsHelper.getEmailUri(query),
                                ContactsHelper.getContactProjection(),
                                whereClause, null,
                                "display_name COLLATE LOCALIZED ASC");
                    } catch (Exception e) {
                        LOGGER.debug("firstQuery failed, let's try the backup", null);
                        queried = mActivity.getContentResolver().query(
                                ContactsHelper.getEmailUri(query),
                                ContactsHelper.getContactProjection(),
                                null, null,
                                "display_name COLLATE LOCALIZED ASC");
                    }

                    // With a null cursor, cursor stays null and the UI callback only dismisses the
                    // dialog.
                    if (queried != null) {

                        LOGGER.debug("number of contacts in cursor=" + queried.getCount(), null);
                        cursor = queried;
                    } else {
                        LOGGER.debug("contacts cursor is null!!!!", null);
                    }

                } catch (Exception e) {
                    // A failure anywhere, including in the retry, is logged and the load ends with
                    // no cursor.
                    LOGGER.error("Exception: ", e);

                }

                final Cursor loadedCursor = cursor;

                // The adapter, the listeners and loadGeneration are touched only inside this
                // UI-thread callback.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale result is closed instead of shown. This also covers loads that
                        // were still running when onDestroy bumped the generation.
                        if (loadedCursor != null && generation != loadGeneration) {
                            loadedCursor.close();
                        } else if (loadedCursor != null) {

                            if (adapter != null) {
                                // The adapter takes ownership of the cursor and closes the one it
                                // held before.
                                adapter.swapCursor(loadedCursor);
                            }

                            if (listeners != null || listeners.size() != 0) {
                                for (ContactsLoadListener listener : listeners) {
                                    listener.onContactsLoaded();
                                }
                            }

                        }

                        // The progress dialog is dismissed after every load, including stale and
                        // failed ones, even though it is shown only in onCreateView.
                        mActivity.betterRemoveDialog(1351);
                    }
                });
            }
        });

        // Each call starts its own thread, and older threads keep running. Only the generation
        // check discards their results.
        loadContactsThread.start();

    }

    /**
     * Counts the rows currently in the adapter, so the value is up to date from inside
     * onContactsLoaded.
     */
    public int getContactCount() {
        if (adapter != null) {
            return adapter.getCount();
        }
        return 0;

    }

    /**
     * Builds progress dialog 1351, which can be cancelled. Cancelling it finishes the fragment.
     * Any other id returns null.
     */
    @Override
    public Dialog buildDialog(int id) {
        Dialog result = null;

        switch (id) {
            case 1351:
                LOGGER.debug("Showing PROGRESS dialog", null);
                result = new ProgressDialog(mActivity);
                ((ProgressDialog) result).setMessage(mActivity.getString(R.string.loading_contacts));
                ((ProgressDialog) result).setIndeterminate(true);
                ((ProgressDialog) result).setCancelable(true);
                result.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LOGGER.debug("Dialog cancelled, so exit", null);
                        mActivity.handleFragmentAction(EmailPickerFragment.this,
                                new Intent("ACTION_FRAGMENT_FINISHED"));
                    }

                });
                break;

        }
        return result;
    }

    /**
     * Must be set before onCreateView, which is where the watcher is attached to it.
     */
    public void setExternalSearchField(EditText externalSearchField) {
        this.externalSearchField = externalSearchField;
    }

    public void setSearchFieldVisibility(int visibility) {
        searchFieldVisibility = visibility;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOGGER.debug("onCreateView() start", null);

        rootView = (ViewGroup) inflater.inflate(R.layout.email_picker_layout, container, false);

        baseLayout = (InterceptableRelativeLayout) rootView.findViewById(R.id.base_layout);
        baseLayout.setTouchInterceptor(EmailPickerFragment.this);

        searchField = (EditText) rootView.findViewById(R.id.search_field);
        searchField.setVisibility(searchFieldVisibility);
        searchField.addTextChangedListener(searchWatcher);

        if (externalSearchField != null) {
            externalSearchField.addTextChangedListener(searchWatcher);
        }

        listView = (ListView) rootView.findViewById(R.id.list_view_email_picker);
        buttonContainer = (ViewGroup) rootView.findViewById(R.id.btns);
        // Only tablets show the cancel button row. Elsewhere the container is hidden.
        if (DisplayUtil.isTablet2()) {
            buttonContainer.setVisibility(View.VISIBLE);
            Button cancel = (Button) rootView.findViewById(R.id.btn_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mActivity.handleFragmentAction(EmailPickerFragment.this,
                            new Intent("ACTION_FRAGMENT_FINISHED"));
                }
            });
        } else {
            buttonContainer.setVisibility(View.GONE);
        }

        // A tap that adds a contact finishes the picker at once, returning both the whole
        // selection and the latest contact.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LOGGER.debug("position " + position + " clicked", null);

                EmailContact contact = (EmailContact) adapter.getItem(position);
                if (contact != null) {
                    // Tapping a selected contact removes it. If that empties the list, no result
                    // is set and the picker stays open.
                    if (selectedContacts.contains(contact)) {
                        selectedContacts.remove(contact);
                    } else {
                        selectedContacts.add(contact);
                        lastSelectedContact = contact;
                    }
                    if (selectedContacts.size() > 0) {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("EMAIL_CONTACTS", selectedContacts);
                        intent.putExtra("EMAIL_CONTACT", lastSelectedContact);

                        setResult(Activity.RESULT_OK, intent);

                        mActivity.handleFragmentAction(EmailPickerFragment.this,
                                new Intent("ACTION_FRAGMENT_FINISHED"));
                    }
                }

            }
        });

        // Created before the first load so that load's cursor can be swapped in.
        adapter = new ContactAdapter(mActivity);
        listView.setAdapter(adapter);

        mActivity.betterShowDialog(1351);

        // The empty query loads every contact that has an email, grouped by name and email.
        loadContacts("");

        LOGGER.debug("onCreateView() end", null);

        return rootView;

    }

    @Override
    public int getDialogId() {
        return 1350;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bumping the generation makes any load still running close its cursor instead of showing
        // it.
        loadGeneration++;

        if (adapter != null) {
            // Closes the adapter's current cursor, which the adapter still references afterwards.
            adapter.closeCursor();
        }

    }

}
