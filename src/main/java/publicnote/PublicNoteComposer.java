/*
 * Turns a title, note XML and a set of base64-encoded resources into a saved new note draft.
 * startNoteCreation() stores the text and the host. setExpectedCount() and processResource() then
 * count resources as each one is decoded into a temp file and attached, with its old hash in the
 * XML replaced by the attachment's hash. When the processed count equals the expected count,
 * saveDraft() builds a DraftNewNote backed by PublicNoteDraft, which reads noteTitle, noteXml and
 * resources from this object. It then reports 1 to the host on success, or 0 after a cancel or
 * failure, casting the host to OfficialNotebookWebActivity to do so.
 */
package publicnote;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.NullSafeStrings;

import logging.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * this class has methods for creating temporary files, saving the draft and checking for errors while writing files.
 *
 *
 */
public class PublicNoteComposer {

    public interface ComposerHost {


    }

    protected static final Logger2 log = new Logger2(PublicNoteComposer.class.getSimpleName(), null);

    public String notebookGuid;
	private DraftNewNote draft;
	private ComposerHost host;
	String noteXml, noteTitle;


	/**
	 * Set by cancelCreateNote() or by a failed resource; it makes saveDraft() skip saving and
	 * report 0.
	 */
	private boolean cancelled;
    List<DraftResource> resources = new ArrayList<>();

	/**
	 * saveDraft() runs only when processedCount becomes exactly equal to expectedCount, so the
	 * expected count has to be set before the last resource is processed, or no draft is saved.
	 */
	private int processedCount, expectedCount;


	/**
	 * Derives the extension and name prefix for a new file in the app temp folder. For
	 * "a/b/photo.png?size=2", stripping the query gives "a/b/photo.png", the extension ".png" and
	 * the prefix "/photo", which becomes "_photo" after character replacement. When withExt is
	 * false, the extension is taken from the unstripped name. A name without a slash gets the
	 * prefix "tmp", and a null extension makes File.createTempFile use ".tmp".
	 */
	private File createTempFile(String fileName, boolean withExt) throws IOException {

		String tempfileName;
		if (withExt) {
			tempfileName = stripQuery(fileName);
		} else {
    	    tempfileName = fileName;
        }
		String fileExt = null;
		int lastDotIndex = tempfileName.lastIndexOf(".");
		if (lastDotIndex != -1) {
			fileExt = tempfileName.substring(lastDotIndex);
		}

		//strip the query string, then use the last path segment (from its slash) without its extension as the prefix
		fileName = stripQuery(fileName);
		String prefix = null;
		int lastIndexOfSlash = fileName.lastIndexOf("/");
		if (lastIndexOfSlash != -1) {
			prefix = fileName.substring(lastIndexOfSlash);
			lastDotIndex = prefix.lastIndexOf(".");
			if (lastDotIndex != -1) {
				prefix = prefix.substring(0, lastDotIndex);
			}
		}
		if (prefix != null) {
			// replace characters that are not allowed in file names
			prefix = prefix.replaceAll("[^a-zA-Z0-9.-]", "_");
		}

		// File.createTempFile needs a prefix of at least three characters, so a missing or
		// short prefix is extended.
		if (prefix == null || prefix.length() < 3) {
			// For example, the prefix "_a" becomes "_atmp".
			prefix = (prefix == null ? "" : prefix) + "tmp";
		}
		return File.createTempFile(prefix, fileExt, new File(AppComponents.file().getTempDirPath()));
	}



	/**
	 * Decodes the string with default Base64 flags and writes the bytes to the path. Decode or
	 * write failures are rethrown as RuntimeException, which processResource() catches, while a
	 * failed close is only logged.
	 */
	private void writeBase64ToFile(String valueStr, String filePath) {
		FileOutputStream fos = null;
		try {

			final byte[] bytes;
			bytes = Base64.decode(valueStr, 0);
			fos = new FileOutputStream(filePath);
			fos.write(bytes);
		} catch (Exception e) {

			log.error("" + e.getMessage(), null);
			throw new RuntimeException(e);
		}
		finally
		{
			if(!(fos == null)) {
				try {
					fos.close();
				} catch (IOException e) {
					log.error("" + e.getMessage(), null);
				}

            }
		}

	}

	private String stripQuery(final String src) {
		if (NullSafeStrings.isEmptyText(src)) {
			return "";
		}
		int index =  src.indexOf("?");
		if (index != -1) {
			return src.substring(0, index);
		}
		return src;
	}

	/**
	 * When cancelled, it only reports 0; otherwise it creates and saves the draft and reports 1.
	 * Any exception while saving also reports 0.
	 */
	private void saveDraft() {
		try {
			if (!cancelled) {

				draft = new DraftNewNote(Evernote.getAppContext(), null, notebookGuid, false, false
						, new PublicNoteDraft(PublicNoteComposer.this)
						, AppComponents.accountManager().getCurrentAccount());

				draft.saveNow();


				if (host != null) {
					((OfficialNotebookWebActivity) host).onNoteCreationFinished(1);

				}
			} else {
				//cancel clicked
				if (host != null) {
					((OfficialNotebookWebActivity) host).onNoteCreationFinished(0);

				}
			}
		} catch (Exception e) {
			log.error("saveDraft:: exception: " + e.getMessage(), null);
			if (host != null) {
				((OfficialNotebookWebActivity) host).onNoteCreationFinished(0);

			}
		}

	}

	/**
	 * Wraps the written file as an Attachment and replaces every occurrence of the old hash in the
	 * note XML with the attachment's hash, so the content refers to the new resource. It then adds
	 * the attachment to the list the draft reads.
	 */
	private void updateResources(File file, String oldHash) {
		try {
			Resource res = null;

			res = new Attachment(Evernote.getAppContext(), Uri.fromFile(file), null);

			String newHash = res.getHash();
			if (!TextUtils.isEmpty(noteXml)) {
				noteXml = noteXml.replaceAll(oldHash, newHash);
			}
			((List) resources).add(res);
		} catch (IOException e) {
			log.error("updateResources:: exception: " + e.getMessage(), null);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Marks creation as cancelled so a later saveDraft() takes the cancel branch, asks an existing
	 * draft to sync, and reports 0 to the host.
	 */
	public void cancelCreateNote() {
		cancelled = true;
		try {
			if (draft != null) {
				draft.requestSync();
			}


			if (host != null) {
                ((OfficialNotebookWebActivity) host).onNoteCreationFinished(0);
			}
		} catch (IOException e) {
			log.error("cancelCreateNote:: exception: " + e.getMessage(), null);
		}

	}

	/**
	 * Does nothing when res is empty. Otherwise an empty notebookGuid is replaced by the account's
	 * default notebook, and the title, XML, notebook and host are kept for the draft.
	 */
	public void startNoteCreation(String title, String notebookGuid, String res, ComposerHost host) {
		BaseAccount acct = AppComponents.accountManager().getCurrentAccount();
		if (!NullSafeStrings.isEmptyText(res)) {
			//given notebookGuid is empty, fall back to the default notebook
			if (NullSafeStrings.isEmptyText(notebookGuid)) {
				notebookGuid = acct.getInfo().getDefaultNotebookGuid();
			}
			this.noteTitle = title;
			this.noteXml = res;
			this.notebookGuid = notebookGuid;
			this.host = host;

			((OfficialNotebookWebActivity) host).betterShowDialog(830);

		}
	}

    public void processResource(com.evernote.officialnotebook.model.Resource res) {
        File tempFile = null;
        try {

            // On any exception the resource is still counted and the creation is marked as failed,
            // so once all resources are handled the host is told that no note was created.
            tempFile = createTempFile(res.src, true);
            if (tempFile != null) {
                writeBase64ToFile(res.value, tempFile.getAbsolutePath());
            }
            updateResources(tempFile, res.hash);
            processedCount++;
            if (processedCount == expectedCount) {
                //all the resources created. save draft.
                saveDraft();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            cancelled = true;
            processedCount++;
            if (processedCount == expectedCount) {
                saveDraft();
            }
        }

    }

    /**
     * A count of zero saves the draft at once, since no processResource() call will reach the
     * count.
     */
    public void setExpectedCount(int count) {
        this.expectedCount = count;
        if (count == 0) {
            saveDraft();
        }
    }
}
