package com.evernote.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import logging.Logger2;

public class ShareIntentUtils {
    public static final int DEFAULT_VALUE = 0;
    protected static final Logger2 LOG = new Logger2(ShareIntentUtils.class.getSimpleName(), null);

    @NonNull
    public static <T extends Parcelable> T getParcelableExtraOrDefault(Intent intent, String name, @NonNull T defaultValue) {
        // Returns the default if the intent has no extras.
        final Bundle extras = intent.getExtras();
        return extras == null ? defaultValue : getParcelableOrDefault(extras, name, defaultValue);
    }

    @NonNull
    public static <T extends Parcelable> T getParcelableOrDefault(Bundle intentExtra, String name, @NonNull T defaultValue) {
        // The cast to T is unchecked; a parcelable of a different type fails only where the caller
        // uses it.
        T value = intentExtra.getParcelable(name);
        if (value == null) {
            // Falls back to the default; a null default throws here instead of being returned.
            return Objects.requireNonNull(defaultValue);
        }
        return value;
    }

    /**
     * Collects shared files in order of preference: clip data, stream list, intent data, then a
     * single stream extra. Each stage runs only if the ones before found nothing.
     */
    public static List<SharedFile> getSharedFiles(Intent intent) {
        final Context context = Evernote.getAppContext();

        final List<SharedFile> sharedFileList = new ArrayList<>();

        // Attempt to get the URIs from the clip data; if clip data doesn't exist, sharedFileList.isEmpty() will return true
        if (intent != null && context != null) {
            appendUrisFromClipData(intent, context, sharedFileList);
        }

        // Get the URIs from the intent stream extra
        if (sharedFileList.isEmpty() && intent != null && context != null) {

            String action = intent.getAction();
            if (intent.hasExtra(Intent.EXTRA_STREAM)
                    && (Intent.ACTION_SEND_MULTIPLE.equals(action) || "com.obnevio.action.CREATE_NEW_NOTE".equals(action))) {
                // Yields null if the extra is present but does not hold a list.
                ArrayList<Uri> all = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                for (Uri one : all != null ? all : new ArrayList<Uri>()) {
                    SharedFile file = new SharedFile();
                    file.uri = one;
                    file.mimeType = MimeUtils.resolveMimeTypeWithDefault(null, intent.getType(), one, context);
                    sharedFileList.add(file);
                }
            }

        }

        // If the lists did not provide any URIs, attempt to get it from the intent data
        if (sharedFileList.isEmpty()) {

            // From here on the context may be null; addUriAndMimeType then adds nothing.
            LOG.info("****** getUriAndMimes(): No files attached from lists.", null);

            if (intent != null) {
                Uri uri = intent.getData();
                addUriAndMimeType(context, sharedFileList, intent.getType(), uri);
            }
        }

        // If still nothing was found, attempt to extract a single URI from the stream extra
        if (sharedFileList.isEmpty()) {
            LOG.info("****** getUriAndMimes(): Intent.getData() is null, extracting from stream.", null);

            if (intent != null && context != null) {
                Uri streamUri = null;

                // Only read the single stream extra for a SEND intent
                if (Intent.ACTION_SEND.equals(intent.getAction())) {
                    streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                }

                addUriAndMimeType(context, sharedFileList, intent.getType(), streamUri);
            }
        }
        return sharedFileList;
    }

    /**
     * Appends the clip data from the intent to the list of shared Uris, if possible.
     *
     * @param sharedFileList The list of Uris
     */
    private static void appendUrisFromClipData(Intent intent, final Context context, final List<SharedFile> sharedFileList) {

        final ClipData clipData = intent.getClipData();

        if (clipData != null && clipData.getItemCount() > 0) {
            LOG.debug("appendUrisFromClipData(): Extracted clip data with item count:" + clipData.getItemCount(), null);

            final ClipDescription description = clipData.getDescription();

            for (int i = 0; i < clipData.getItemCount(); i++) {
                final SharedFile sharedFile = new SharedFile();
                // An item that holds only text gives a null uri, and it is skipped.
                sharedFile.uri = clipData.getItemAt(i).getUri();
                if (sharedFile.uri == null) {
                    continue;
                }

                // mimeType is always null at this point, so the type comes from the intent type or
                // the uri.
                sharedFile.mimeType = MimeUtils.resolveMimeTypeWithDefault(sharedFile.mimeType, intent.getType(), sharedFile.uri, context);
                // The description's type at the same index is used only when nothing else resolved
                // a type.
                if (TextUtils.isEmpty(sharedFile.mimeType) && description != null && i < description.getMimeTypeCount()) {
                    sharedFile.mimeType = description.getMimeType(i);
                }

                sharedFileList.add(sharedFile);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private static void addUriAndMimeType(Context context, List<SharedFile> intentSharedFileList, String mimeType, Uri uri) {
        if (uri == null || context == null || intentSharedFileList == null) {
            return;
        }

        LOG.info("****** getUriAndMimes(): Intent received to share uri: " + uri, null);

        final SharedFile model = new SharedFile();
        model.uri = uri;

        // Always true for a new model; the value read here is overwritten on the next line.
        if (model.mimeType == null) {
            model.mimeType = Evernote.getAppContext().getContentResolver().getType(uri);

        }

        model.mimeType = MimeUtils.resolveMimeType(mimeType, uri, context);

        intentSharedFileList.add(model);
    }

    public static boolean isIntentForClass(Intent intent, Class clazz) {
        if (intent == null) {
            LOG.warn("isIntentClassEqualToClass - the intent param is null; returning false", null);
            return false;
        }

        ComponentName intentComponent = intent.getComponent();
        if (intentComponent == null) {
            LOG.warn("isIntentClassEqualToClass - intent.getComponent() returned null; returning false", null);
            return false;
        }
        // Compares fully qualified class names, so only an explicit component intent can match.
        return TextUtils.equals(intentComponent.getClassName(), clazz.getName());
    }

    public static class SharedFile {
        public String mimeType;
        public Uri uri;
    }
}
