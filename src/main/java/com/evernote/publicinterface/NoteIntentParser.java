/*
 * Turns an incoming Intent into a NoteIntentData that describes a note to create or update, and
 * then checks whether that note may be saved. parseIntent copies the intent extras and resolves
 * the target notebook from the current account. It also derives a source URL, converts the text
 * body to rich text, and collects attached stream URIs while adding to an estimated size.
 * validateNote then reads the isLinkedNotebook, notebookGuid, noteGuid, resources, content and
 * estimatedSize fields set there and returns a status code, which is 0 when every check passes.
 * The account is read once in the constructor and both methods use it.
 */
package com.evernote.publicinterface;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteDraft;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.AppComponents;
import com.evernote.util.FileUtils2;
import com.evernote.util.MemoryUtils;

import logging.Logger2;

import app.space.NoteIntentData;

import app.auth.NotebookRestrictions;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class NoteIntentParser {
  protected static final Logger2 LOG = Logger2.getLogger(NoteIntentParser.class);

  /**
   * Current account, captured once at construction; it is null when no one is signed in, which
   * parseIntent and getAccountStatus check.
   */
  protected BaseAccount account;
  protected Context context;

  private static final Pattern VALID_TITLE_PATTERN = Pattern.compile(
      "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

  public NoteIntentParser(Context context) {
    this.context = context;
    this.account = AppComponents.accountManager().getAccount();
  }

  /**
   * Fills the data in a fixed order: plain extras first, then, only when an account exists,
   * notebook, source, body, reminders and attachments. Without an account it returns after the
   * first block, and the later fields keep their NoteIntentData defaults.
   */
  public NoteIntentData parseIntent(Intent batonIntent) {
    NoteIntentData data = new NoteIntentData();

    data.action = batonIntent.getAction();
    data.noteGuid = batonIntent.getStringExtra("note_guid");
    // The guid read from the intent is passed through getUpdatedGuid for this account before it is
    // kept.
    data.noteGuid = EvernoteService.getUpdatedGuid(account, data.noteGuid, 0);
    data.contentClass = batonIntent.getStringExtra("CONTENT_CLASS");
    data.appDataKey = batonIntent.getStringExtra("NOTEAPPDATA_KEY");
    data.appDataValue = batonIntent.getStringExtra("NOTEAPPDATA_VALUE");
    data.enmlUri = batonIntent.getParcelableExtra("EXTRA_ENML");
    data.sourceApp = batonIntent.getStringExtra("SOURCE_APP");
    data.author = batonIntent.getStringExtra("AUTHOR");
    // Missing coordinates default to 0.0.
    data.latitude = batonIntent.getDoubleExtra("LATITUDE", 0.0);
    data.longitude = batonIntent.getDoubleExtra("LONGITUDE", 0.0);
    data.tagNames = batonIntent.getStringArrayListExtra("TAG_NAME_LIST");

    if (account == null) {
      return data;
    }

    // A note counts as linked only when a non-empty linked notebook guid is present, under either
    // of the two key spellings.
    boolean linked = data.isLinkedNotebook = hasLinkedNotebook(batonIntent);
    String notebookGuid = batonIntent.getStringExtra("LINKED_NOTEBOOK_GUID");
    if (TextUtils.isEmpty(notebookGuid)) {
      notebookGuid = batonIntent.getStringExtra("linked_notebook_guid");
    }
    String personalNotebookGuid = batonIntent.getStringExtra("NOTEBOOK_GUID");
    // Outside a linked notebook, use the given notebook or else the account's default one
    if (!linked) {
      if (!TextUtils.isEmpty(personalNotebookGuid)) {
        notebookGuid = personalNotebookGuid;
      } else if (account.hasDefaultNotebook()) {
        // Example: with no NOTEBOOK_GUID extra and a default notebook, an account that uses a
        // business notebook gets the default business notebook guid, and other accounts get the
        // personal default.
        notebookGuid = account.useBusinessNotebook() ? account.getInfo().getDefaultBusinessNotebook()
            : account.getInfo().getDefaultNotebook();
      } else {
        notebookGuid = null;
      }
    }
    data.notebookGuid = notebookGuid;

    String source = batonIntent.getStringExtra("SOURCE_URL");
    if (TextUtils.isEmpty(source)) {
      source = batonIntent.getDataString();
    }

    // Last fallback for the source: EXTRA_TEXT of at most 256 characters is used if URI.create
    // accepts it. Longer or unparseable text leaves the source empty or null.
    if (TextUtils.isEmpty(source)) {
      CharSequence extraChars = batonIntent.getCharSequenceExtra(Intent.EXTRA_TEXT);
      if (!TextUtils.isEmpty(extraChars) && extraChars.length() <= 256) {
        try {
          source = URI.create(extraChars.toString()).toString();
        } catch (Exception e) {
          //noop
        }
      }
    }
    data.sourceUrl = source;
    data.title = batonIntent.getStringExtra(Intent.EXTRA_TITLE);

    boolean useLinkedNotebook = data.isLinkedNotebook;

    String targetNotebookGuid = data.notebookGuid;

    // Only a non-null notebook is prepared, and the linked flag tells the notebook helper which
    // kind it is.
    if (targetNotebookGuid != null) {
      account.getNotebookHelper().prepareNotebook(targetNotebookGuid, useLinkedNotebook);
    }

    // The same EXTRA_TEXT becomes the body even when it was also taken as the source URL; a
    // missing text becomes an empty body.
    CharSequence body = batonIntent.getCharSequenceExtra(Intent.EXTRA_TEXT);
    if (body == null) {
      body = "";
    }
    data.content = RichTextComposer.toRichText(body.toString());
    // Adds the rich-text length to the running size estimate, which the attachments below extend.
    data.estimatedSize += data.content.length();

    // Each reminder extra is in epoch milliseconds; 0 or a missing extra means no date, so the
    // field is set to null.
    long reminderOrder = batonIntent.getLongExtra("REMINDER_ORDER", 0);
    if (reminderOrder != 0) {
      data.orderDate = new Date(reminderOrder);
    } else {
      data.orderDate = null;
    }

    long reminderTime = batonIntent.getLongExtra("REMINDER_TIME", 0);
    if (reminderTime != 0) {
      data.targetDate = new Date(reminderTime);
    } else {
      data.targetDate = null;
    }

    long reminderComplete = batonIntent.getLongExtra("REMINDER_COMPLETE", 0);
    if (reminderComplete != 0) {
      data.reminderDoneTime = new Date(reminderComplete);
    } else {
      data.reminderDoneTime = null;
    }

    Bundle extras = batonIntent.getExtras();

    // Stays null when the intent has no EXTRA_STREAM key, but becomes a list, possibly empty, when
    // the key exists. validateNote treats null resources differently from a list.
    ArrayList<DraftResource> resources = null;
    if (null != extras && extras.containsKey(Intent.EXTRA_STREAM)) {

      // Initialize attachment array.
      resources = new ArrayList<DraftResource>();

      // Check to see if there is an attachment (just one).
      LOG.info("Looking for attachments, which may generate warnings in the log; they can be safely ignored",
          null);

      // When the extra holds a list rather than one Uri, this lookup logs a type warning and
      // returns null, which is what the log line above refers to.
      Uri resourceUri = extras.getParcelable(Intent.EXTRA_STREAM);
      if (resourceUri != null) {
        // If reading the URI needs storage permission, the explanation screen is started, but
        // parsing carries on without waiting for the outcome.
        if (PermissionHelper.needsPermission(context, resourceUri, 1)) {
          PermissionExplanationActivity.requestWithExplanation(context, Permission.STORAGE,
              PermissionExplanationActivity.ExplanationType.STORAGE_ATTACHMENT);
        }
        long resourceSize = FileUtils2.getFileSize(context, resourceUri);
        // Each attachment adds its file size plus 4096 bytes; for example, a 10000-byte file
        // raises the estimate by 14096.
        data.estimatedSize += (resourceSize + 4096L);
        resources.add(new DraftResource(resourceUri, null, null));
      }

      // Attachment array only executes if there was no single attachment
      // passed in.
      if (resources.size() == 0) {
        ArrayList<Parcelable> list = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
        if (list != null) {
          for (Parcelable p : list) {
            // Each list entry is cast to Uri, and null entries are skipped.
            Uri listedUri = (Uri) p;
            if (listedUri != null) {
              long resourceSize = FileUtils2.getFileSize(context, listedUri);
              data.estimatedSize += (resourceSize + 4096L);
              resources.add(new DraftResource(listedUri, null, null));
            }
          }
        }
      }

    }

    data.resources = resources;

    return data;
  }

  public boolean hasLinkedNotebook(Intent batonIntent) {
    String notebookGuid = batonIntent.getStringExtra("LINKED_NOTEBOOK_GUID");
    if (TextUtils.isEmpty(notebookGuid)) {
      notebookGuid = batonIntent.getStringExtra("linked_notebook_guid");
    }
    return !TextUtils.isEmpty(notebookGuid);
  }

  /**
   * Returns 1 when no account is signed in and 0 otherwise.
   */
  public int getAccountStatus() {
    int accountStatus = 0;
    if (account == null) {
      accountStatus = 1;
    }
    return accountStatus;
  }

  /**
   * Returns the code of the first failing check. It returns 4 if linked-notebook permissions can't
   * be fetched and 8 if content updates are forbidden. It returns 5 if the note would exceed the
   * account's maximum note size and 6 if external space can't hold the estimate. Otherwise it
   * returns 0. It reads account info, so it expects a signed-in account.
   */
  public int validateNote(NoteIntentData data, NoteDraft draft) {
    // Perform note checks
    long maxNoteSize = account.getInfo().getNoteSizeMax();

    // for a linked notebook, check that it can be written to
    if (data.isLinkedNotebook) {
      boolean readOnly;
      // A new note, with no draft, is checked against the notebook's restrictions; an existing
      // draft is checked against the note's own permissions.
      if (draft == null) {
        try {
          // blockingGet waits for the result, so this call blocks the calling thread.
          NotebookRestrictions nb = (NotebookRestrictions) NotePermissionHelper
              .getNotebookRestrictions(account, data.notebookGuid).blockingGet();

          readOnly = NotePermissionHelper.buildPermissions(null, nb, data.isLinkedNotebook).noUpdateContent;
        } catch (Exception e) {
          return 4;
        }
      } else {
        try {
          readOnly = NotePermissionHelper.getPermissions2(account, data.noteGuid).noUpdateContent;
        } catch (Exception e) {
          return 4;
        }
      }

      if (readOnly) {
        return 8;
      }
    }
    // Check if note is too big
    if (data.estimatedSize > maxNoteSize) {
      return 5;
    }

    if (draft != null) {
      //check if the new note will > max notesize after being saved.
      if (data.resources == null && data.content != null) {
        try {
          long newResourceEnclosedTotal = draft.getTotalResourceSize();
          long oldResourceEnclosedTotal = draft.getNote().getSize(); // the stored note size (resources included)
          // Example: draft resources of 8000, a stored size of 5000 and an estimate of 2000 give
          // 8000 - 5000 + 2000 = 5000, which is compared with the maximum.
          long newNoteTotal = (newResourceEnclosedTotal - oldResourceEnclosedTotal) + data.estimatedSize;
          if (newNoteTotal > maxNoteSize) {
            return 5;
          }
        } catch (Exception e) {
          // A failure here is only logged, and validation goes on to the space check.
          LOG.error("Error while validating updated note size!", e);
        }
      }
    }

    // Check if there is enough space
    double availableSpace = MemoryUtils.getExternalAvailableSpace();
    // Fails when free space is equal to or below the estimate; for example, 1000 bytes free and a
    // 1000-byte estimate returns 6.
    if (availableSpace - data.estimatedSize <= 0) {
      return 6;
    }
    return 0;
  }
}
