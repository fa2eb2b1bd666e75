/*
 * Shows a list of email addresses passed in through the launching intent and returns the user's
 * pick to the caller as an activity result. onCreate builds emailOptions from the "EMAILS_EXTRA"
 * array plus one trailing entry, the click listener maps a tapped position back to that list, and
 * the inner adapter renders each string as a row. A tap returns RESULT_OK with either
 * "SELECTED_EMAIL_EXTRA" holding the address or "SELECT_OWN_EMAIL_EXTRA" set to true for the last
 * row.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.ui.ENActivity;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger2;
public class EmailSelectActivity extends ENActivity {

    static {
        new Logger2("EmailSelectActivity", null);
    }

    /**
     * Holds the caller's addresses in order, followed by one localized entry; the click listener
     * and the adapter read this same list, so positions line up.
     */
    protected List<String> emailOptions;

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a shrink-and-fade on every finish, including
        // the one after a selection.
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.email_list_dialog);

        String[] emails = getIntent().getStringArrayExtra("EMAILS_EXTRA");
        if (emails != null) {
            // Sized one larger than the input to leave room for the trailing entry; a missing
            // extra yields a list holding only that entry.
            emailOptions = new ArrayList<>(1 + emails.length);
            Collections.addAll(emailOptions, emails);
        }               else {
            emailOptions = new ArrayList<>(1);
        }
        // the last entry lets the user type an address of their own
        emailOptions.add(getResources().getString(R.string.enter_your_own_email));

        ListView listview = (ListView)findViewById(R.id.list);
        listview.setDivider(new ColorDrawable(getResources().getColor(R.color.en_light_grey)));
        listview.setDividerHeight(1);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The last position is the added entry. With two addresses passed in, the list has
                // three items, and a tap on position 2 sends SELECT_OWN_EMAIL_EXTRA instead of an
                // address.
                if (position == emailOptions.size() - 1) {
                    intent.putExtra("SELECT_OWN_EMAIL_EXTRA", true);
                }               else {
                    intent.putExtra("SELECTED_EMAIL_EXTRA", emailOptions.get(position));
                }

                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listview.setAdapter(new EmailOptionAdapter(this, emailOptions));
    }

    /**
     * Reuses the recycled row view when one is given, inflates a new row otherwise, then writes
     * the item's string into its text view.
     */
    private class EmailOptionAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;

        public EmailOptionAdapter(Context context, List<String> list) {
            // Resource id 0 is passed because getView inflates the row layout itself.
            super(context, 0, list);
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.sort_option_list_item, parent, false);
            }

            String option = getItem(position);
            TextView text = (TextView)convertView.findViewById(R.id.text);

            text.setText(option);

            return convertView;
        }
    }
}
