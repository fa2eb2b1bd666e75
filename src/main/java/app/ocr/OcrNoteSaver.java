/*
 * Turns OCR results into a note and saves it. The constructor copies either the scanned images or,
 * when there are none, a fallback text. Each image becomes an attachment plus a media entry with
 * its hash and MIME type. buildContent renders these into an ENML document. saveNote hands the
 * saver to a NoteSaveCallback and a DraftNewNote and, for an existing note id, also writes the
 * content to VelviTraNoteStore. saveAndOpen runs saveNote off the main thread, then on the main
 * thread opens the saved note or shows a failure toast.
 */
package app.ocr;

import app.util.CommonUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.tortavex.EnmlConverter;

import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.util.AppComponents;
import com.evernote.util.NullSafeStrings;
import com.evernote.util.MimeUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.ui.OcrIdentifyListActivity;

import app.share3.VelviTraNote;

import app.velvitra.VelviTraNoteStore;

import encoding.ConverterTypes;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleCreate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

public class OcrNoteSaver {
    protected static final Logger2 LOG = Logger2.forClass(OcrNoteSaver.class);

    /**
     * Kept in the same order as noteResources, because buildContent pairs the two lists by index.
     */
    private List<OcrImage> images = null;
    private String fallbackText;
    private String noteTitle;

    /**
     * Package-visible so NoteSaveCallback can hand it over as the note's resources; stays null
     * when no images were given.
     */
    List<DraftResource> resources = null;
    private List<EnmlConverter.MediaResource> noteResources = null;

    private String noteGuid;//笔记guid
    private String notebookGuid;//笔记本guid

    private boolean buildFailed;

    public OcrNoteSaver(String title, List<OcrImage> ocrImages, String text, String noteId, String notebookId) {
        // Any exception is printed and marks the saver as failed, so saveNote refuses to save it.
        try {
            this.noteGuid = noteId;
            this.notebookGuid = notebookId;
            this.noteTitle = title;

            // Images take precedence: when the list is non-empty, the text argument is ignored,
            // and fallbackText is set only when there are no images.
            if (ocrImages != null && ocrImages.size() > 0) {
                if (this.images == null) {
                    this.images = new ArrayList<>();
                }
                this.images.clear();
                this.images.addAll(ocrImages);

                if (this.resources == null) {
                    this.resources = new ArrayList<>();
                }
                this.resources.clear();
                if (this.noteResources == null) {
                    this.noteResources = new ArrayList<>();
                }
                this.noteResources.clear();
                Context context = Evernote.getAppContext();

                for (OcrImage ocrImage : ocrImages) {
                    // The path is used twice. It is parsed as a Uri only to look up the MIME type,
                    // and wrapped in a File for the attachment itself.
                    Uri uri = Uri.parse(ocrImage.getImagePath());
                    String mimeType = MimeUtils.getMimeType(uri, context);

                    File file = new File(ocrImage.getImagePath());
                    Resource resource = new Attachment(context, Uri.fromFile(file), null);
                    ((List) this.resources).add(resource);
                    // The hash taken from the attachment is what the en-media element written in
                    // buildContent refers to.
                    EnmlConverter.MediaResource mediaResource = new EnmlConverter.MediaResource(resource.mResourceHash, mimeType);
                    this.noteResources.add(mediaResource);
                }
            } else {
                this.fallbackText = text;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.buildFailed = true;
        }
    }

    /**
     * Returns an empty string when there are neither media entries nor fallback text. Example:
     * with two images where only the first has OCR text, a text div follows the first en-media
     * element only. No closing blank div is added, because that extra div is written only after
     * the text of the last image.
     */
    static String buildContent(OcrNoteSaver ocrNoteSaver) {
        StringBuilder buffer = new StringBuilder();
        List<EnmlConverter.MediaResource> mediaResources = ocrNoteSaver.noteResources;

        if (mediaResources != null && mediaResources.size() > 0) {
            buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");

            for (int i = 0; i < ocrNoteSaver.noteResources.size(); i++) {
                EnmlConverter.MediaResource media = ocrNoteSaver.noteResources.get(i);
                // Safe to index because the constructor adds exactly one media entry per image, so
                // both lists have the same size.
                OcrImage ocrImage = ocrNoteSaver.images.get(i);

                String ocrText = null;
                if (ocrImage != null) {
                    ocrText = ocrImage.getText();
                }

                CommonUtils.appendFour(buffer, "<div><br/></div>", "<", "en-media", " type=\"");
                buffer.append(media.mimeType);
                buffer.append("\" hash=\"");
                buffer.append(ConverterTypes.toHex(media.hash));
                buffer.append("\"/>");

                if (!NullSafeStrings.isEmptyText(ocrText)) {
                    buffer.append("<div>");
                    String scannerText = EnmlConverter.textToHtml(ocrText, true);
                    buffer.append(scannerText);
                    buffer.append("</div>");

                    if (i == ocrNoteSaver.noteResources.size() - 1) {
                        buffer.append("<div><br/></div>");
                    }
                }
            }
            buffer.append("</en-note>");
        } else if (!NullSafeStrings.isEmptyText(ocrNoteSaver.fallbackText)) {
            buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
            buffer.append("<div>");
            String scannerText = EnmlConverter.textToHtml(ocrNoteSaver.fallbackText, true);
            buffer.append(scannerText);
            buffer.append("</div>");
            buffer.append("</en-note>");
        }
        return buffer.toString();
    }

    /**
     * The result is not returned. It reaches listener only through NoteSaveCallback.setAttributes,
     * while failures to prepare or start the save surface as exceptions.
     */
    static void saveNote(OcrNoteSaver ocrNoteSaver, ActivityTrace listener) throws Exception {
        if (ocrNoteSaver.buildFailed) {
            throw new Exception("OCR note content could not be prepared");
        }
        Context context = Evernote.getAppContext();
        BaseAccount account = AppComponents.accountManager().getAccount();
        String notebookGuid = ocrNoteSaver.notebookGuid;
        // Falls back to the account's default notebook when no notebook was chosen.
        if (NullSafeStrings.isEmptyText(notebookGuid)) {
            notebookGuid = account.getInfo().getDefaultNotebook();
        }
        NoteSaveCallback callback = new NoteSaveCallback(ocrNoteSaver, context, listener, account);
        // The draft gets the callback as its source, plus the saver's noteGuid, which is null when
        // none was given.
        Draft draftNewNote = new DraftNewNote(context, null, notebookGuid, false, true, callback, account, ocrNoteSaver.noteGuid);

        // For an existing note id, the content is also stored through VelviTraNoteStore. The store
        // gets the notebook id exactly as passed to the constructor, not the default-notebook
        // fallback. Failures there are only printed and do not stop the draft save.
        if (!TextUtils.isEmpty(ocrNoteSaver.noteGuid)) {
            //转为存储对象
            String content = buildContent(ocrNoteSaver);
            VelviTraNote velviTraNote = new VelviTraNote(content, ocrNoteSaver.notebookGuid, ocrNoteSaver.noteGuid, false, 0, true);
            VelviTraNoteStore velviTraNoteStore = new VelviTraNoteStore();
            velviTraNoteStore.save(velviTraNote).subscribe(
                    functionutils.RxDefaults.emptyConsumer(),
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        }

        draftNewNote.saveNow();
    }

    /**
     * saveNote runs on an io thread. An exception it throws reaches the error consumer through the
     * Single, and a guid passed to onSuccess reaches the success consumer on the main thread.
     * openAfterSave matters only for a non-empty guid: the note is then opened from the visible
     * activity, if there is one.
     */
    public void saveAndOpen(final boolean openAfterSave) {
        SingleOnSubscribe<String> singleSource = new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> singleEmitter) throws Exception {
                // hands the saved note's guid on to the single
                final ActivityTrace saveAndOpen = new ActivityTrace() {
                    @Override
                    public void onSuccess(String guid) {
                        // Only this emits success, so the Single completes when NoteSaveCallback
                        // reports the save result.
                        singleEmitter.onSuccess(guid);
                    }
                };
                OcrNoteSaver.saveNote(OcrNoteSaver.this, saveAndOpen);
            }
        };
        RxJavaPlugins.onAssembly(new SingleCreate<>(singleSource))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<String>() {
                            @Override
                            public void accept(String guid) throws Exception {
                                // An empty guid is what NoteSaveCallback passes for a failed or
                                // unfinished save, so it gets the same toast as an error.
                                if (!NullSafeStrings.isEmptyText(guid)) {
                                    if (openAfterSave) {
                                        Activity activity = AppComponents.visibility().getVisibleActivity();
                                        if (activity != null) {
                                            BaseAccount account2 = AppComponents.accountManager().getAccount();
                                            Intent intent = account2.notes().getViewNoteIntent(guid, true, false);
                                            // When the account gives no view intent, a VIEW_NOTE
                                            // intent aimed at the router's note activity class
                                            // carries the guid as the note_guid extra.
                                            if (intent == null) {
                                                intent = new Intent("com.obnevio.action.VIEW_NOTE");
                                                intent.setClass(activity, navigation.ActivityIntents.ActivityRouter.getNoteActivityClass());
                                                intent.putExtra("note_guid", guid);
                                            }
                                            activity.startActivity(intent);
                                            // Closes the OCR result list once the note has been
                                            // opened from it.
                                            if (activity instanceof OcrIdentifyListActivity) {
                                                ((OcrIdentifyListActivity) activity).finish();
                                            }
                                        }
                                    }
                                } else {
                                    ToastUtils.showShortMessage(R.string.ocr_toast_save_note_fail);
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Covers a failed constructor and any other exception thrown by
                                // saveNote.
                                ToastUtils.showShortMessage(R.string.ocr_toast_save_note_fail);
                            }
                        }
                );
    }
}
