package content;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import contentclass.ContentClassAppHelper;

import java.io.Serializable;

/**
 * A note's content class: the string in NoteAttributes.contentClass (column "content_class") that
 * says which app or feature made the note. Passed between screens as the "CONTENT_CLASS" extra.
 * Two instances are equal when their values are equal, so a value read back from the database
 * matches the constant it was written from.
 */
public final class ContentClass implements Serializable {

    /** The extra / bundle key a content class travels under. */
    public static final String EXTRA_KEY = "CONTENT_CLASS";

    public static final ContentClass DEFAULT = new ContentClass("");
    public static final ContentClass DEFAULT_CONTENT_CLASS = DEFAULT;
    public static final ContentClass UNKNOWN = new ContentClass("unknown");

    public static final ContentClass SUPER_NOTE = new ContentClass("obnevio.supernote");
    public static final ContentClass RTE = new ContentClass("obnevio.rte");
    public static final ContentClass RTE_NOTE = RTE;
    public static final ContentClass MINDMAP = new ContentClass("obnevio.mindmap");
    public static final ContentClass MIND_MAP = MINDMAP;
    public static final ContentClass PERSONAL_TEMPLATE = new ContentClass("evernote.personal");
    public static final ContentClass BUSINESS_CARD = new ContentClass("evernote.business");
    public static final ContentClass BIZ_CARD = new ContentClass("evernote.business.notebook");
    public static final ContentClass DALTETRO = new ContentClass("evernote.daltetro.pdf");
    public static final ContentClass DALTETRO_OTHER = new ContentClass("evernote.markup");
    public static final ContentClass SNOTE = new ContentClass("evernote.ink");
    public static final ContentClass LOCAL_THUMBNAIL = SNOTE;
    public static final ContentClass DEFERRED = new ContentClass("obnevio.deferred");
    /** Ink notes (the same class as {@link #SNOTE}). */
    public static final ContentClass INK = SNOTE;
    /** Notes made by the LG QuickMemo integration. */
    public static final ContentClass QMEMO = new ContentClass("evernote.qmemo");
    /** Notes shared as a WeChat mini-program page. */
    public static final ContentClass MINI_PROGRAM = new ContentClass("obnevio.miniprogram");
    /** The namespace the app's own content classes start with. */
    public static final ContentClass PREFIX = new ContentClass("obnevio");

    public static final ContentClass CLIPPER = new ContentClass("obnevio.clipper");
    public static final ContentClass WEB_CLIP = new ContentClass("obnevio.webclip");
    public static final ContentClass WITH_ABSTRACT = new ContentClass("obnevio.webclip.abstract");
    public static final ContentClass WITHOUT_ABSTRACT = WEB_CLIP;
    public static final ContentClass AUTO_GENERATE_ABSTRACT = new ContentClass("obnevio.webclip.autoabstract");
    public static final ContentClass AUTO_ABSTRACT = AUTO_GENERATE_ABSTRACT;
    public static final ContentClass NOTE_ABSTRACT = new ContentClass("obnevio.note.abstract");
    public static final ContentClass POST_WECHAT_WEB_CLIP = new ContentClass("obnevio.wechat.webclip");
    public static final ContentClass POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED =
            new ContentClass("obnevio.wechat.webclip.noabstract");

    /** Where a note opened from: the four classes the viewer takes instead of the composer. */
    public static final ContentClass PRIMARY = new ContentClass("obnevio.view.primary");
    public static final ContentClass SECONDARY = new ContentClass("obnevio.view.secondary");
    public static final ContentClass TERTIARY = new ContentClass("obnevio.view.tertiary");
    public static final ContentClass QUATERNARY = new ContentClass("obnevio.view.quaternary");

    public static final ContentClass SHARED = new ContentClass("shared");
    public static final ContentClass LINKED = new ContentClass("linked");
    public static final ContentClass IN_APP_EDITABLE = new ContentClass("obnevio.inapp.editable");
    public static final ContentClass EDITABLE = new ContentClass("editable");
    public static final ContentClass EDITOR = new ContentClass("editor");
    public static final ContentClass COMMON = new ContentClass("common");
    public static final ContentClass NO_SMART_UPDATE = new ContentClass("obnevio.nosmartupdate");

    /** Keys of the note's application data that belong to the content class. */
    public static final ContentClass APP_DATA_KEY = new ContentClass("obnevio.contentclass");
    public static final ContentClass SANITIZED_KEY = new ContentClass("obnevio.sanitized");

    /** Notes published to the discovery homepage (and its sub-classes). */
    public static final ContentClass PUBLIC = new ContentClass("obnevio.public");
    /** Notes the apps keep read-only. */
    public static final ContentClass READ_ONLY = new ContentClass("obnevio.readonly");
    /** Notes that get no thumbnail. */
    public static final ContentClass NO_THUMBNAIL = new ContentClass("obnevio.nothumbnail");
    /** Notes whose PDF attachments are not used as the thumbnail. */
    public static final ContentClass NO_PDF_THUMBNAIL = new ContentClass("obnevio.nopdfthumbnail");

    /** Notes whose content is encrypted: the note list shows no title snippet for them. */
    public static final ContentClass ENCRYPTED = new ContentClass("obnevio.encrypted");
    /** Notes picked as a background picture: the note picker hands back their first image. */
    public static final ContentClass BACKGROUND_PICK = new ContentClass("obnevio.backgroundpick");

    private final String value;

    private ContentClass(@NonNull String value) {
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    @NonNull
    public String value() {
        return value;
    }

    @NonNull
    public String getTypeName() {
        return value;
    }

    /**
     * The note-resource flags this class implies (notes.NoteResourceUtil): PESO_FLAG (1) for a
     * note made with the PESO editor (a value starting with "obnevio.peso"), else 0.
     */
    public int pesoFlag() {
        return value.toLowerCase(java.util.Locale.US).startsWith("obnevio.peso") ? 1 : 0;
    }

    /** Whether a PDF attachment may give the note's thumbnail. */
    public boolean allowsPdfThumbnail() {
        return !NO_PDF_THUMBNAIL.equals(this);
    }

    /** A plain note: no content class. */
    public boolean isNote() {
        return value.isEmpty();
    }

    /** Same as {@link #fromValue(String)}. */
    @NonNull
    public static ContentClass parse(@Nullable String value) {
        return fromValue(value);
    }

    /** Whether the in-app editor may edit notes of this class (plain notes and RTE notes). */
    public boolean isEditable() {
        return DEFAULT.equals(this) || RTE.equals(this) || SUPER_NOTE.equals(this)
                || IN_APP_EDITABLE.equals(this) || EDITABLE.equals(this);
    }

    /** True when this class is other, or a sub-class of it ("a.b" matches "a.b.c"). */
    public boolean matches(@Nullable ContentClass other) {
        if (other == null) {
            return false;
        }
        return value.equals(other.value) || (!other.value.isEmpty() && value.startsWith(other.value + "."));
    }

    /** The helper of the companion app that owns this class, or null. */
    @Nullable
    public ContentClassAppHelper getAppHelper() {
        return ContentClassAppHelper.Companion.forContentClass(value);
    }

    /** Puts this class on intent as the "CONTENT_CLASS" extra; DEFAULT removes it. */
    public void copyTo(@NonNull Intent intent) {
        if (value.isEmpty()) {
            intent.removeExtra(EXTRA_KEY);
        } else {
            intent.putExtra(EXTRA_KEY, value);
        }
    }

    @NonNull
    public static ContentClass fromValue(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return DEFAULT;
        }
        for (ContentClass known : KNOWN) {
            if (known.value.equals(value)) {
                return known;
            }
        }
        return new ContentClass(value);
    }

    @NonNull
    public static ContentClass fromString(@Nullable String value) {
        return fromValue(value);
    }

    @NonNull
    public static ContentClass fromAttributes(@Nullable app.auth.NoteAttributes attributes) {
        return attributes == null ? DEFAULT : fromValue(attributes.getContentClass());
    }

    @NonNull
    public static ContentClass fromIntent(@Nullable Intent intent) {
        return intent == null ? DEFAULT : fromValue(intent.getStringExtra(EXTRA_KEY));
    }

    @NonNull
    public static ContentClass from(@Nullable Intent intent) {
        return fromIntent(intent);
    }

    @NonNull
    public static ContentClass fromExtras(@Nullable Bundle extras) {
        return extras == null ? DEFAULT : fromValue(extras.getString(EXTRA_KEY));
    }

    @NonNull
    public static ContentClass fromBundle(@Nullable Bundle bundle) {
        return fromExtras(bundle);
    }

    private static final ContentClass[] KNOWN = {
            UNKNOWN, SUPER_NOTE, RTE, MINDMAP, PERSONAL_TEMPLATE, BUSINESS_CARD, BIZ_CARD, DALTETRO,
            DALTETRO_OTHER, SNOTE, DEFERRED, CLIPPER, WEB_CLIP, WITH_ABSTRACT, AUTO_GENERATE_ABSTRACT,
            NOTE_ABSTRACT, POST_WECHAT_WEB_CLIP, POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED,
            PRIMARY, SECONDARY, TERTIARY, QUATERNARY, SHARED, LINKED, IN_APP_EDITABLE, EDITABLE,
            EDITOR, COMMON, NO_SMART_UPDATE, APP_DATA_KEY, SANITIZED_KEY
    };

    @Override
    public boolean equals(Object o) {
        return o instanceof ContentClass && value.equals(((ContentClass) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return value;
    }
}
