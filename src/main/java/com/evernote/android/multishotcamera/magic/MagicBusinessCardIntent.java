/*
 * Keeps every value in one Bundle: setters write into it and return this for chaining, and getters
 * read the same keys back. The same class therefore serves both the caller that builds the start
 * extras and the screen that reads them. wrap takes the received intent's extras, or an empty
 * bundle when the intent or its extras are missing, so every getter then returns null. Notebook
 * data is stored and read through NotebookMetaData's own bundle helpers rather than a key of this
 * class.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.data.NotebookMetaData;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;

import java.util.ArrayList;
import java.util.List;

/**
 * What the business card screen is started with: the card image and where the note goes (note,
 * space, notebook, tags). Travels as intent extras.
 */
public class MagicBusinessCardIntent {

    /**
     * The sending and receiving sides must use the same key strings, so a change here has to reach
     * both of them.
     */
    private static final String EXTRA_IMAGE_RESULT = "MAGIC_IMAGE_RESULT";
    private static final String EXTRA_NOTE_GUID = "EXTRA_BC_NOTE_GUID";
    private static final String EXTRA_COOPERATION_SPACE_GUID = "EXTRA_BC_COOPERATION_SPACE_GUID";
    private static final String EXTRA_TAGS = "EXTRA_BC_TAGS";

    private final Bundle mBundle;

    private MagicBusinessCardIntent(@NonNull Bundle bundle) {
        mBundle = bundle;
    }

    /** Reads the extras of the intent the business card screen was started with. */
    @NonNull
    public static MagicBusinessCardIntent wrap(@Nullable Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // Falling back to an empty bundle means the getters return null instead of throwing when
        // started without extras.
        return new MagicBusinessCardIntent(extras == null ? new Bundle() : extras);
    }

    /** Starts from the camera's configuration, which stays in the extras. */
    @NonNull
    public static MagicBusinessCardIntent fromMagicIntent(@Nullable MagicIntent magicIntent) {
        // The configuration is stored under MagicIntent's own key, so once this bundle is put into
        // the intent's extras, the receiving screen can still read it with MagicIntent.fromIntent.
        Bundle bundle = new Bundle();
        if (magicIntent != null) {
            bundle.putParcelable(MagicIntent.EXTRA_MAGIC_INTENT, magicIntent);
        }
        return new MagicBusinessCardIntent(bundle);
    }

    public MagicBusinessCardIntent setImageResult(@Nullable MagicImageResult imageResult) {
        // Passing null stores a null mapping, which the getter then returns as null.
        mBundle.putParcelable(EXTRA_IMAGE_RESULT, imageResult);
        return this;
    }

    public MagicBusinessCardIntent setNoteGuid(@Nullable String noteGuid) {
        mBundle.putString(EXTRA_NOTE_GUID, noteGuid);
        return this;
    }

    public MagicBusinessCardIntent setCooperationSpaceGuid(@Nullable String guid) {
        mBundle.putString(EXTRA_COOPERATION_SPACE_GUID, guid);
        return this;
    }

    public MagicBusinessCardIntent setNotebookMetaData(@Nullable NotebookMetaData metaData) {
        NotebookMetaData.putInBundle(mBundle, metaData);
        return this;
    }

    public MagicBusinessCardIntent setTags(@Nullable List<String> tags) {
        // The list is copied into an ArrayList because the Bundle stores only that type; later
        // changes to the caller's list do not reach the stored copy.
        mBundle.putStringArrayList(EXTRA_TAGS, tags == null ? null : new ArrayList<>(tags));
        return this;
    }

    /** The extras to put into the intent that starts the business card screen. */
    @NonNull
    public Bundle getBundle() {
        // Returns the live bundle rather than a copy, so any setter called afterwards still
        // changes what the caller holds.
        return mBundle;
    }

    @Nullable
    public MagicImageResult getImageResult() {
        return mBundle.getParcelable(EXTRA_IMAGE_RESULT);
    }

    @Nullable
    public String getNoteGuid() {
        return mBundle.getString(EXTRA_NOTE_GUID);
    }

    @Nullable
    public String getCooperationSpaceGuid() {
        return mBundle.getString(EXTRA_COOPERATION_SPACE_GUID);
    }

    @Nullable
    public NotebookMetaData getNotebookMetaData() {
        return NotebookMetaData.fromBundle(mBundle);
    }

    @Nullable
    public List<String> getTags() {
        // Returns the stored list itself; changes to it also change the bundle's value.
        return mBundle.getStringArrayList(EXTRA_TAGS);
    }
}
