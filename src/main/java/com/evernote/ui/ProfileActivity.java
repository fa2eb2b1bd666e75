package com.evernote.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.BaseAccount;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.evertask.R;

import java.util.HashMap;
import java.util.Map;

import logging.Logger2;
import services.ServiceLocator;

/**
 * The user's profile (opened from the work chat "complete your profile" card when the discovery
 * home page is off): the photo (tap: pick an image, cropped and scaled by {@link ProfilePhotoTask})
 * and the display name. Save writes the picked photo first ({@link #commitPendingChange()}), then
 * the name ({@link UsernameSaveTask}), and closes the screen.
 */
public class ProfileActivity extends EvernoteActivity {

    public static final Logger2 LOGGER = new Logger2(ProfileActivity.class.getSimpleName(), null);

    public static final Logger2 LOG = LOGGER;

    static final int REQUEST_PICK_PHOTO = 1;

    EditText usernameField;

    AvatarImageView avatarView;

    /** The photo picked and not yet saved. */
    Bitmap photoBitmap;

    /** The change waiting to be written before the name (the new photo). */
    Bitmap pendingChange;

    /** What else the profile update carries (e.g. where the change was made). */
    final Map<String, String> profileExtras = new HashMap<>();

    boolean hasChanges;

    /** Saves as soon as a photo was picked (set by callers that open the screen for the photo). */
    boolean saveImmediately;

    boolean stopped;

    ProgressDialog progressDialog;

    PluralFormatter pluralFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluralFormatter = ServiceLocator.ViewModelLocatorHolder.INSTANCE
                .getComponent(this, PluralFormatterProvider.class).getFormatter();
        String category = getIntent().getStringExtra("EXTRA_GA_TRACKER_CATEGORY");
        if (category != null) {
            profileExtras.put("source", category);
        }
        saveImmediately = getIntent().getBooleanExtra("EXTRA_SAVE_IMMEDIATELY", false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        avatarView = new AvatarImageView(this);
        avatarView.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO));
        int size = Math.round(96 * getResources().getDisplayMetrics().density);
        root.addView(avatarView, new LinearLayout.LayoutParams(size, size));
        usernameField = new EditText(this);
        usernameField.setSingleLine(true);
        BaseAccount account = getAccount();
        if (account != null) {
            usernameField.setText(account.info().getUsername());
        }
        usernameField.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!hasChanges) {
                    hasChanges = true;
                    refreshActionBar();
                }
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });
        root.addView(usernameField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Button save = new Button(this);
        save.setText(R.string.save);
        save.setOnClickListener(v -> save());
        root.addView(save, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_PHOTO) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                Uri uri = data.getData();
                new GenericAsyncTask<>(new ProfilePhotoTask(this, uri)).execute(null);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The picked photo (now in {@link #photoBitmap}) waits to be saved with the profile. */
    void onPhotoChanged() {
        pendingChange = photoBitmap;
    }

    /** Writes the picked photo as the account's profile photo. */
    void commitPendingChange() throws Exception {
        Bitmap photo = pendingChange;
        pendingChange = null;
        if (photo != null) {
            getAccount().profile().updatePhoto(photo);
        }
    }

    void save() {
        if (!hasChanges && pendingChange == null) {
            finish();
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new GenericAsyncTask<>(new UsernameSaveTask(this)).execute(null);
    }

    @Override
    public String getGAName() {
        return "ProfileActivity";
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
