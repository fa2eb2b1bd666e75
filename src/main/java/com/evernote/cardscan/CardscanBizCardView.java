/*
 * A FrameLayout that shows a scanned business card note, either read-only (viewing mode) or as an
 * editor. setRichText parses the note's ENML into ContactNoteData and feeds it to the shared
 * ContactFieldManager. populateFields then builds one row per field, and setImages shows the
 * profile picture and the card's front and back. saveState and restoreState carry the content as
 * ENML, plus the image URIs and the viewing flag, through a Bundle. setViewingMode and
 * setContainingFragment should be called before setRichText, because row layouts, action buttons
 * and text watchers are chosen from them when the rows are built.
 */
package com.evernote.cardscan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.NoteViewFragment;
import com.evernote.util.ContactIntentHelper;
import com.evernote.util.SystemServices;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;
import app.support.ThumbnailLoader;
import logging.Logger2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class CardscanBizCardView extends FrameLayout {
    protected static Logger2 LOG = new Logger2("CardscanBizCardView", null);
    private ContactNoteData contactNoteData;
    private ContactFieldManager fieldHelper;
    CardScanNoteBuilder cardScanManager;
    private boolean viewingMode;
    /**
     * Starts below any real height, so the first changed layout always differs from it and applies
     * the minimum height.
     */
    protected int lastLayoutHeight = -10;
    protected EvernoteFragment containingFragment;
    protected Uri cardUri;
    protected Uri cardBackUri;
    private Uri profileUri;
    private String linkedNotebookGuid;
    /**
     * Shared by every editable row and the notes field; each edit refreshes the last activity of a
     * containing CardscanNoteFragment.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (CardscanBizCardView.this.containingFragment instanceof CardscanNoteFragment) {
                ((CardscanNoteFragment)CardscanBizCardView.this.containingFragment).refreshLastActivity();
            }

        }
    };

    public CardscanBizCardView(Context context) {
        super(context);
        this.init();
    }

    public CardscanBizCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public CardscanBizCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    /**
     * Does nothing inside a NoteViewFragment or for a null row. Otherwise it looks for the row's
     * text field and falls back to the notes id; since findViewById also matches the view itself,
     * passing the notes field works.
     */
    private void attachTextWatcher(View field) {
        if (!(this.containingFragment instanceof NoteViewFragment)) {
            if (field == null) {
                return;
            }

            EditText textView = (EditText)field.findViewById(R.id.cardscan_viewer_text);
            if (textView == null) {
                textView = (EditText)field.findViewById(R.id.cardscan_viewer_notes_special);
                if (textView == null) {
                    LOG.error("couldn't add textwatcher for field", (Throwable)null);
                    return;
                }
            }

            textView.addTextChangedListener(this.textWatcher);
        }

    }

    /**
     * Appends a 1-pixel divider and then an icon button to the row's extra-button holder, so
     * buttons appear left to right in call order, each preceded by a divider.
     */
    private void addExtraButton(View v, int drawableResId, View.OnClickListener listener) {
        LinearLayout buttonHolder = (LinearLayout)v.findViewById(R.id.cardscan_item_extra_buttons);
        // -2 is WRAP_CONTENT for the width and -1 is MATCH_PARENT for the height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
        ImageView button = new ImageView(this.getContext());
        int padding = (int)this.getResources().getDimension(R.dimen.cardscan_item_padding);
        button.setImageResource(drawableResId);
        button.setLayoutParams(params);
        button.setPadding(padding, 0, padding, 0);
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams bar_params = new LinearLayout.LayoutParams(1, -1);
        // 80 is Gravity.BOTTOM.
        bar_params.gravity = 80;
        View divider = new View(this.getContext());
        divider.setLayoutParams(bar_params);
        divider.setBackgroundColor(this.getResources().getColor(R.color.cardscan_gray_text));
        buttonHolder.addView(divider);
        buttonHolder.addView(button);
    }

    private boolean hasText(String text) {
        return text != null && !TextUtils.isEmpty(text);
    }

    /**
     * The comma between title and company shows only when both header views hold text; for
     * example, title "CTO" with an empty company hides it.
     */
    private void updateCommaVisibility() {
        if (!this.isViewEmpty(R.id.cardscan_viewer_title_special) && !this.isViewEmpty(R.id.cardscan_viewer_company_special)) {
            this.findViewById(R.id.cardscan_viewer_comma_special).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.cardscan_viewer_comma_special).setVisibility(View.GONE);
        }

    }

    /**
     * Attachment keys are lowercase hashes, so the hash is lowercased before lookup. A null hash
     * or a missing entry yields null, which setImages treats as "no image".
     */
    private Uri findAttachmentUri(Map<String, Attachment> attachmentMap, String hash) {
        if (hash != null) {
            DraftResource r = (DraftResource)attachmentMap.get(hash.toLowerCase());
            if (r != null) {
                return r.getUri();
            }
        }

        return null;
    }

    /**
     * Inflates the editor layout without a parent and adds it as the only child, then creates the
     * builder for the account resolved from this view.
     */
    private void init() {
        this.addView(SystemServices.getLayoutInflater(this.getContext()).inflate(R.layout.cardscan_editor, (ViewGroup)null));
        this.cardScanManager = CardscanManagerHelper.create(this.getContext(), ViewUtils.resolveAccount(this, this.getContext()));
    }

    /**
     * Rebuilds the row list from scratch on each call, so calling it again does not duplicate
     * rows.
     */
    private void populateFields(ContactNoteData data) {
        LayoutInflater inflater = SystemServices.getLayoutInflater(this.getContext());
        LinearLayout list = (LinearLayout)this.findViewById(R.id.cardscan_viewer_layout);
        list.removeAllViews();

        for (ContactNoteDataField field : data.getFields()) {
            // In viewing mode a field whose value is an empty string is skipped; a null value is
            // not skipped by this check.
            if (this.viewingMode && field != null && field.getValue() != null && TextUtils.isEmpty(field.getValue())) {
                continue;
            }

            ContactFieldManager helper = this.getFieldHelper();
            ContactNoteDataField.ContactNoteDataFieldType type = field.getType();
            Integer layout;
            // Name, title, company and note have no row in viewing mode because they are shown in
            // the fixed header and notes views. LinkedIn gets its own row layout.
            if (this.viewingMode) {
                switch(type) {
                    case NAME:
                    case TITLE:
                    case COMPANY:
                    case NOTE:
                        layout = null;
                        break;
                    case LINKEDIN:
                        layout = R.layout.cardscan_viewer_item_linkedin;
                        break;
                    default:
                        layout = R.layout.cardscan_viewer_item;
                }
            } else {
                // When editing, note uses the fixed notes field and LinkedIn has no row; every
                // other type gets an editable row.
                switch(type) {
                    case NOTE:
                    case LINKEDIN:
                        layout = null;
                        break;
                    default:
                        layout = R.layout.cardscan_editor_item;
                }
            }

            // The row may be null, so later steps check for it before adding it.
            View fieldView = helper.createRow(inflater, field, layout, R.id.cardscan_viewer_label, R.id.cardscan_viewer_text);
            ContactIntentHelper intentHelper = new ContactIntentHelper(this.getContext());
            if (this.viewingMode) {
                switch(field.getType()) {
                    case NAME:
                        // The header appears for a name only when it has text, while title and
                        // company below show it even with an empty value.
                        if (this.hasText(field.getValue())) {
                            this.showNameField();
                            ((TextView)this.findViewById(R.id.cardscan_viewer_name_special)).setText(field.getValue());
                        }
                        break;
                    case TITLE:
                        this.showNameField();
                        ((TextView)this.findViewById(R.id.cardscan_viewer_title_special)).setText(field.getValue());
                        this.updateCommaVisibility();
                        break;
                    case COMPANY:
                        this.showNameField();
                        ((TextView)this.findViewById(R.id.cardscan_viewer_company_special)).setText(field.getValue());
                        this.updateCommaVisibility();
                        break;
                    case NOTE: {
                        // Notes are filled but disabled in viewing mode; the enabled and focus
                        // flags are set again after the loop.
                        TextView notes = (TextView)this.findViewById(R.id.cardscan_viewer_notes_special);
                        notes.setText(field.getValue());
                        notes.setEnabled(false);
                        this.attachTextWatcher(notes);
                        break;
                    }
                    case ADDRESS:
                        if (this.hasText(field.getValue())) {
                            this.addExtraButton(fieldView, R.drawable.vd_gps_ic, intentHelper.createMapListener(field.getValue()));
                        }
                        break;
                    case EMAIL:
                        if (this.hasText(field.getValue())) {
                            this.addExtraButton(fieldView, R.drawable.vd_email_ic, intentHelper.createEmailListener(field.getValue()));
                        }
                        break;
                    case PHONE:
                    case FAX:
                    case MOBILE:
                        // Phone and mobile get both dial and SMS buttons, while fax gets only a
                        // dial button.
                        if (this.hasText(field.getValue())) {
                            this.addExtraButton(fieldView, R.drawable.vd_phone_ic, intentHelper.createDialListener(field.getValue()));
                            if (field.getType() != ContactNoteDataField.ContactNoteDataFieldType.FAX) {
                                this.addExtraButton(fieldView, R.drawable.vd_sms_ic, intentHelper.createSmsListener(field.getValue()));
                            }
                        }
                        break;
                    case LINKEDIN:
                        if (this.hasText(field.getValue())) {
                            String profileId = field.getValue();
                            // The row stays hidden while the profile is fetched; the row and
                            // profile id are handed to the callback of that asynchronous fetch.
                            fieldView.setVisibility(View.GONE);
                            this.cardScanManager.getSocialSearchManager().fetchProfileAsync(profileId, new LinkedInProfileCallback(this, fieldView, profileId));
                        }
                        break;
                    case TWITTER:
                        if (this.hasText(field.getValue())) {
                            this.addExtraButton(fieldView, R.drawable.vd_location_ic, intentHelper.createTwitterListener(field.getValue()));
                        }
                        break;
                    default:
                        break;
                }
            } else {
                switch(field.getType()) {
                    case NAME:
                        // When editing, the header name block is hidden because the name is edited
                        // in its own row.
                        this.findViewById(R.id.cardscan_viewer_namefield_special).setVisibility(View.GONE);
                        break;
                    case NOTE: {
                        TextView notes = (TextView)this.findViewById(R.id.cardscan_viewer_notes_special);
                        notes.setText(field.getValue());
                        notes.setEnabled(true);
                        List<ContactFieldManager.FieldEntry> entries = this.getFieldHelper().getEntries(ContactNoteDataField.ContactNoteDataFieldType.NOTE);
                        // The watcher is tied to the first NOTE entry in the field helper, or to
                        // null when there is none.
                        ContactFieldManager.FieldEntry firstEntry = entries != null && !entries.isEmpty() ? entries.get(0) : null;
                        FieldTextWatcher noteWatcher = new FieldTextWatcher(this.getFieldHelper(), field, firstEntry);
                        notes.addTextChangedListener(noteWatcher);
                        this.attachTextWatcher(notes);
                        break;
                    }
                    default:
                        break;
                }
            }

            // Every row, including null ones, goes through attachTextWatcher, which skips nulls
            // itself.
            this.attachTextWatcher(fieldView);
            if (fieldView != null) {
                list.addView(fieldView);
            }
        }

        // Runs after the loop, so the notes field's enabled and focus state follows the mode even
        // when the data has no NOTE field.
        boolean viewingMode = this.viewingMode;
        TextView notes = (TextView)this.findViewById(R.id.cardscan_viewer_notes_special);
        boolean notesEnabled = !viewingMode;
        notes.setEnabled(notesEnabled);
        notes.setFocusable(notesEnabled);
        notes.setFocusableInTouchMode(notesEnabled);
    }

    private void setImages(Uri profilePicture, Uri cardImage, Uri cardImageBack) {
        ImageView profileView = (ImageView)this.findViewById(R.id.cardscan_profile_picture);
        // A null profile picture keeps the previous image and URI. A null front or back image
        // hides that card view, but its stored URI is left as it was.
        if (profilePicture != null) {
            this.profileUri = profilePicture;
            profileView.setImageURI(profilePicture);
        }

        ImageView cardView = (ImageView)this.findViewById(R.id.cardscan_bizcard_view);
        if (cardImage != null) {
            this.cardUri = cardImage;
            cardView.setImageURI(cardImage);
            Uri uri = this.cardUri;
            ViewTreeObserver observer = cardView.getViewTreeObserver();
            // The listener gets the URI so it can size the view to the image once layout has
            // happened.
            observer.addOnGlobalLayoutListener(new ImageAspectLayoutListener(cardView, uri));
            cardView.setOnClickListener(new BizCardLinkListener(this));
            // Render in software when the image is too large for a hardware texture
            if (ThumbnailLoader.isTooLargeForTexture(this.getContext(), this.cardUri)) {
                // 1 is View.LAYER_TYPE_SOFTWARE.
                cardView.setLayerType(1, (Paint)null);
            }

            cardView.setVisibility(View.VISIBLE);
        } else {
            cardView.setVisibility(View.GONE);
        }

        cardView = (ImageView)this.findViewById(R.id.cardscan_bizcard_back_view);
        if (cardImageBack != null) {
            this.cardBackUri = cardImageBack;
            cardView.setImageURI(cardImageBack);
            // The parameter is reused here to hold the back image URI.
            cardImage = this.cardBackUri;
            ViewTreeObserver observer = cardView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ImageAspectLayoutListener(cardView, cardImage));
            cardView.setOnClickListener(new BizCardLinkListener(this));
            if (ThumbnailLoader.isTooLargeForTexture(this.getContext(), this.cardBackUri)) {
                cardView.setLayerType(1, (Paint)null);
            }

            cardView.setVisibility(View.VISIBLE);
        } else {
            cardView.setVisibility(View.GONE);
        }

    }

    private void showNameField() {
        this.findViewById(R.id.cardscan_viewer_namefield_special).setVisibility(View.VISIBLE);
    }

    /**
     * Returns a contact-insert intent built from the current data, or null before any ENML has
     * been parsed successfully.
     */
    public Intent getIntent() {
        if (this.contactNoteData != null) {
            ContactIntentHelper helper = new ContactIntentHelper(this.getContext());
            return helper.createInsertIntent(this.contactNoteData);
        } else {
            return null;
        }
    }

    /**
     * Returns null both when no data is loaded and when toEnml throws FileNotFoundException, so
     * callers cannot tell the two cases apart.
     */
    public String getEnml() {
        if (this.contactNoteData == null) {
            return null;
        } else {
            try {
                return this.cardScanManager.toEnml(this.contactNoteData);
            } catch (FileNotFoundException e) {
                LOG.error("getENML()", e);
                return null;
            }
        }
    }

    /**
     * Writes the card's ENML into the note's content file on a background thread (the note's
     * guid names the write in the log).
     */
    public void saveEnml(final String noteGuid, final File contentFile, final String enml) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File parent = contentFile.getParentFile();
                // The parent directory is created first; if that fails, the error is logged and
                // nothing is written.
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    LOG.error("saveEnml(): can't create " + parent + " for note " + noteGuid, null);
                    return;
                }
                // Try-with-resources closes the stream even when the write fails.
                try (FileOutputStream out = new FileOutputStream(contentFile)) {
                    out.write(enml.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    LOG.error("saveEnml(): note " + noteGuid, e);
                }
            }
        }, "CardscanSaveEnml").start();
    }

    /**
     * Built lazily from whatever contactNoteData holds at first use. It is rebuilt only after
     * setRichText is called with reset set to true, which clears it.
     */
    protected ContactFieldManager getFieldHelper() {
        if (this.fieldHelper == null) {
            this.fieldHelper = new ContactFieldManager(this.getContext(), this.contactNoteData);
        }

        return this.fieldHelper;
    }

    /**
     * Reads the keys that saveState writes. The viewing flag is applied before setRichText so the
     * rows are built for the right mode. Null attachments make setRichText fall back to the
     * restored URIs.
     */
    public void restoreState(Bundle outState, CardscanNoteFragment cardscanNoteFragment) {
        String cardUriString = outState.getString("carduri");
        if (cardUriString != null) {
            this.cardUri = Uri.parse(cardUriString);
        }

        if (outState.containsKey("cardbackuri")) {
            this.cardBackUri = Uri.parse(outState.getString("cardbackuri"));
        }

        if (outState.containsKey("profileuri")) {
            this.profileUri = Uri.parse(outState.getString("profileuri"));
        }

        this.setViewingMode(outState.getBoolean("cardscanviewing"));
        this.setRichText(outState.getString("cardscanContent"), (Map)null, cardscanNoteFragment);
    }

    /**
     * A missing view counts as empty.
     */
    public boolean isViewEmpty(int parentId) {
        TextView view = (TextView)this.findViewById(parentId);
        if (view == null) {
            return true;
        } else {
            return TextUtils.isEmpty(view.getText());
        }
    }

    /**
     * Always returns null and only fills the bundle.
     */
    protected Parcelable saveState(Bundle state) {
        try {
            // toEnml runs first, so if it throws, none of the keys are written, including the
            // viewing flag and the URIs.
            state.putString("cardscanContent", this.cardScanManager.toEnml(this.contactNoteData));
            state.putBoolean("cardscanviewing", this.viewingMode);
            if (this.cardUri != null) {
                state.putString("carduri", this.cardUri.toString());
            }

            if (this.cardBackUri != null) {
                state.putString("cardbackuri", this.cardBackUri.toString());
            }

            if (this.profileUri != null) {
                state.putString("profileuri", this.profileUri.toString());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Whenever the layout changes outside a NewNoteFragment, the content container's minimum
     * height is matched to the parent's height, so the card fills at least the visible area.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && !(this.containingFragment instanceof NewNoteFragment)) {
            final int parentHeight = ((View)this.getParent()).getHeight();
            if (this.lastLayoutHeight != parentHeight) {
                // Deferred with post so the height change happens after the current layout pass
                // instead of inside it.
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized(CardscanBizCardView.this) {
                            // Checked again because several runnables can be queued before the
                            // first runs. For example, two layouts at parent height 1200 queue two
                            // runnables, but only the first sets the minimum height.
                            if (CardscanBizCardView.this.lastLayoutHeight != parentHeight) {
                                CardscanBizCardView.this.lastLayoutHeight = parentHeight;
                                CardscanBizCardView.this.findViewById(R.id.biz_card_content_container).setMinimumHeight(parentHeight);
                                CardscanBizCardView.LOG.debug("onLayout(): setMinimumHeight to " + parentHeight, (Throwable)null);
                            }

                        }
                    }
                });
            }
        }

    }

    /** The linked notebook of the shown card's note (null: an own notebook). */
    public void setLinkedNotebookGuid(String linkedNotebookGuid) {
        this.linkedNotebookGuid = linkedNotebookGuid;
    }

    public void setContainingFragment(EvernoteFragment containingFragment) {
        this.containingFragment = containingFragment;
    }

    public void setRichText(CharSequence data, Map<String, Attachment> images, RichTextComposer.ContentListener listener) {
        this.setRichText(data, images, listener, false);
    }

    public void setViewingMode(boolean viewingMode) {
        this.viewingMode = viewingMode;
    }

    /**
     * Parses with a newly created builder, removes duplicate fields and fills the field helper,
     * then rebuilds the rows, and finally chooses the image sources.
     */
    public void setRichText(CharSequence data, Map<String, Attachment> images, RichTextComposer.ContentListener listener, boolean reset) {
        try {
            this.contactNoteData = CardscanManagerHelper.create(this.getContext(), ViewUtils.resolveAccount(this, this.getContext())).parseEnml(data.toString());
            // Reset drops the old field helper so getFieldHelper builds a new one from the data
            // just parsed.
            if (reset) {
                this.fieldHelper = null;
            }

            this.getFieldHelper().removeDuplicates(this.contactNoteData);
            this.getFieldHelper().populate(this.getContext(), this.contactNoteData);
            this.populateFields(this.contactNoteData);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        // The listener is told of success even when parsing failed.
        if (listener != null) {
            listener.onRichTextSuccess();
        }

        // If parsing failed on first use, contactNoteData is still null here and the stored
        // URIs are used.
        if (images != null && this.contactNoteData != null && !this.contactNoteData.getCardImageResourceHashes().isEmpty()) {
            // The first hash is the front of the card, the optional second one the back
            Iterator<String> hash = this.contactNoteData.getCardImageResourceHashes().iterator();
            String frontHash = hash.next();
            String backHash = hash.hasNext() ? hash.next() : null;

            Uri profilePicture = this.findAttachmentUri(images, this.contactNoteData.getProfileImageResourceHash());
            Uri cardImage = this.findAttachmentUri(images, frontHash);
            Uri cardImageBack = this.findAttachmentUri(images, backHash);
            this.setImages(profilePicture, cardImage, cardImageBack);
        } else {
            this.setImages(this.profileUri, this.cardUri, this.cardBackUri);
        }

    }
}
