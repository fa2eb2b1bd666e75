/*
 * Supplies a business-card note to the draft code: the scanned card image, plus a second image
 * from the source Uri when one is given, as resources; the contact rendered as ENML and written to
 * a file as the note content; a fixed title; tags; and the BIZ_CARD content class. Files are read
 * when the constructor runs and again on every getResources2 call. getContentUri rewrites the same
 * bizcard.xml file each time it is called. Most editor-state hooks do nothing.
 */
package com.evernote.cardscan;

import android.content.Context;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.android.edam.EdamClients;
import com.evernote.client.BaseAccount;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.util.AppComponents;
import com.evernote.util.FileUtils2;

import content.ContentClass;
import note.editing.DefaultDraftSource;
import app.auth.Note;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class BizCardDraft extends DefaultDraftSource {

  private final BaseAccount account;
  private final ContactNoteData contactData;
  private final File imageFile;
  private final Uri imageUri;
  private final String mimeType;
  private final Uri sourceUri;
  private File bizcardFile = null;

  private final String title;

  private final List<String> tags;

  private final android.content.Context context;

  /**
   * SneakyThrows lets an IOException from reading the source file escape unchecked. The MIME type
   * comes from the text after the last dot, lowercased: "/x/card.PNG" gives "png" and so
   * image/png, while any other suffix, or none, gives image/jpeg.
   */
  @SneakyThrows(IOException.class)
  public BizCardDraft(BaseAccount account, ContactNoteData contactData,
      File imageFile, Uri bizcardSourceUri, String title, List<String> tags) {
    this.account = account;
    this.contactData = contactData;
    this.imageFile = imageFile;
    this.imageUri = Uri.fromFile(imageFile);

    String filepath = imageFile.getAbsolutePath();
    String extension = filepath.contains(".") ? filepath.substring(filepath.lastIndexOf('.') + 1).toLowerCase() : null;
    boolean isPng = "png".equals(extension);
    this.mimeType = isPng ? "image/png" : "image/jpeg";

    this.context = Evernote.getAppContext();

    this.title = title;
    this.tags = tags;
    this.sourceUri = bizcardSourceUri;
    if (sourceUri != null) {
        this.bizcardFile = new File(sourceUri.getPath());
        // The profile image hash is filled only when the contact has none, so a hash set earlier
        // is kept. The source file is read here only for that purpose.
        if (contactData.getProfileImageResourceHash() == null) {
            contactData.setProfileImageResourceHash(EdamClients.encode((byte[]) FileUtils2.readFile(bizcardFile).getData()));
        }
    }
  }

  @Override
  public List<String> getTags() {
    return tags;
  }

  @Override
  @SneakyThrows(IOException.class)
  public List<DraftResource> getResources2() {
    // The card image is always the first resource. The source-file resource follows only when a
    // source Uri was given, and it uses the same bizcardFile the constructor read.
    List<DraftResource> ret = new ArrayList<DraftResource>();
    ret.add(new DraftResource(imageUri, ((byte[])FileUtils2.readFile(imageFile).getData()), mimeType,
        imageFile.length()));
    if (sourceUri != null) {
        ret.add(new DraftResource(Uri.fromFile(bizcardFile),
            contactData.getProfileImageResourceHash().getBytes(), "image/jpeg", bizcardFile.length()));
    }

    return ret;
  }

  @Override
  public void setDirty(boolean dirty) {
  }

  @Override
  public void addMetadata(MetaInfo metaInfo) {
    metaInfo.setTitle(title);
    metaInfo.setContentClass(ContentClass.BIZ_CARD).setTitleQuality(3);
  }

  @Override
  public String getSource() throws IOException {
    return null;
  }

  @Override
  public Uri getContentUri() throws IOException {
    new ContactFieldManager(context, contactData);
    // prepare business card XML
    String bizCardData = CardscanManagerHelper.create(context, account).toEnml(contactData);
    File cardFile = new File(AppComponents.file().getDirectory(), "bizcard.xml");
    FileUtils2.writeFile(cardFile
        .getAbsolutePath(), bizCardData);
    return Uri.fromFile(cardFile);
  }

  @Override
  public void bindMetadata(MetaInfo meta) {
  }

  @Override
  public void reset() {
  }

  @Override
  public int getSyncPriority(Note note) {
    return 1;
  }

  @Override
  public void setAttributes(String authorAuthToken, String editor, boolean inlineImage) {
  }

}
