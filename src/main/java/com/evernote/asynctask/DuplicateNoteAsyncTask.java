/*
 * Copies a note in the background while a progress dialog is shown, then hands the copy's guid, or
 * the recorded exception, to a TaskCallback. doBackgroundWork first decides whether the
 * server-side copyNote call may be used. If that call is not allowed or fails, it rebuilds the
 * note from local provider rows, copies its note file and resources under fresh guids, writes them
 * back marked dirty and cached, and requests a sync. When mSpaceId is set, the copy goes to the
 * space notebook, loses its reminder fields and gets a row in VelviTraNoteStore. mSucceeded and
 * mException carry the outcome from the worker thread to onPostExecute.
 */
package com.evernote.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Window;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.NoteSyncHelper;
import com.evernote.client.SyncService;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.AppComponents;
import com.evernote.util.FileUtils2;
import com.evernote.util.NullSafeStrings;
import com.obnevio.evertask.R;

import app.auth.Note;
import app.auth.NoteAttributes;
import app.auth.NotebookRestrictions;
import app.auth.Resource2;
import app.auth.ServiceLevel;

import app.broadcast.ContextDeviceKt;
import app.velvitra.SpaceNotebookDao;
import app.velvitra.VelviTraNoteStore;
import app.velvitra.VelviTraStore;
import app.share3.VelviTraNote;
import intents.BroadcastIntentBuilder;
import com.obnevio.supernote.paywall.apiservice.PaywallInfoStore;
import note.editing.EditSessionManager;
import usage.UsageState;
import util.ApiHelpers;
import content.ContentClass;
import contentclass.ContentClassAppHelper;
import snote.SNoteConstants;

import logging.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The no-argument AsyncTask parameters mean the task is started with no inputs; everything it
 * needs is captured by one of the two constructors.
 */
public class DuplicateNoteAsyncTask extends AsyncTask<Void, Void, Note> {

	protected static final Logger2 LOG = new Logger2(DuplicateNoteAsyncTask.class.getSimpleName(), null);

	/**
	 * Resolved once at construction, from the fragment in one constructor and from the default
	 * account in the other, and used for every query and write.
	 */
	private final BaseAccount mAccount;

	/**
	 * Set only by the fragment constructor; when null, mActivity supplies the dialog context and
	 * onPostExecute skips its attachment check.
	 */
	private EvernoteFragment mFragment;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Filled only on the manual duplication path, when reading or writing the copy throws; passed
	 * to the callback when the result is null.
	 */
	private Exception mException;
	
	private final String mNoteGuid;
	
	private String mLinkedNotebookGuid;
	
	private boolean mFromLinkedNotebook;

	/**
	 * Target notebook; for a business copy, doBackgroundWork looks up its row and uses that row's
	 * notebookGuid and permissions.
	 */
	private String mNotebookGuid;

	private boolean mInBusiness;

	/**
	 * Written once at the end of doBackgroundWork and read through
	 * backgroundWorkCompletedSuccessfully.
	 */
	private boolean mSucceeded;

	private String mSpaceId;

	/**
	 * Not final because doBackgroundWork fills it with the space's own notebook when the caller
	 * passed none.
	 */
	private String mSpaceNotebookGuid;

	private TaskCallback mCallback;

	private Activity mActivity;
	
	public DuplicateNoteAsyncTask(EvernoteFragment fragment, final String noteGuid, final String linkedNotebookGuid, final boolean fromLinkedNotebook,
								  final String notebookGuid, final boolean inBusiness, String spaceId, String spaceNotebookGuid, TaskCallback callback) {
		this.mFragment = fragment;
		this.mAccount = fragment.getAccount();
		this.mNoteGuid = noteGuid;
		this.mFromLinkedNotebook = fromLinkedNotebook;
		this.mLinkedNotebookGuid = linkedNotebookGuid;   
		this.mNotebookGuid = notebookGuid;
		this.mInBusiness = inBusiness;
		this.mSpaceId = spaceId;
		this.mSpaceNotebookGuid = spaceNotebookGuid;
		this.mCallback = callback;
	}

	public DuplicateNoteAsyncTask(Activity activity, String noteGuid, String linkedNotebookGuid, boolean fromLinkedNotebook,
								  String notebookGuid, boolean inBusiness, String spaceId, String spaceNotebookGuid, TaskCallback callback) {
		this.mActivity = activity;
		this.mAccount = AppComponents.defaultAccount();
		this.mNoteGuid = noteGuid;
		this.mFromLinkedNotebook = fromLinkedNotebook;
		this.mLinkedNotebookGuid = linkedNotebookGuid;
		this.mNotebookGuid = notebookGuid;
		this.mInBusiness = inBusiness;
		this.mSpaceId = spaceId;
		this.mSpaceNotebookGuid = spaceNotebookGuid;
		this.mCallback = callback;
	}

	private ProgressDialog createProgressDialog(Context context)
	{
		ProgressDialog d = new ProgressDialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setMessage(context.getString(R.string.processing));
		return d;
	}

	/**
	 * Records the copy in VelviTraNoteStore only when the copy lands in a space. blockingFirst
	 * waits for the store's first emission, so this must run off the main thread, as it does
	 * inside doBackgroundWork.
	 */
	private void insertDataToVelviTraNoteTable(String newNoteGuid) {
		if (!NullSafeStrings.isEmptyText(mSpaceId)) {
			new VelviTraNoteStore().save(new VelviTraNote(newNoteGuid, mSpaceNotebookGuid, mSpaceId, false, 0, true, false)).blockingFirst();
		}
	}

	/**
	 * Does nothing outside a space; otherwise clears reminder time, reminder done time and
	 * reminder order, with their is-set flags, on the given note in place. It is called after each
	 * way the copy is obtained, so both the server copy and the locally rebuilt note lose their
	 * reminders.
	 */
	private void removeAttrInfosInSpace(Note note) {
		if (TextUtils.isEmpty(mSpaceId)) {
			return;
		}
		// 删除提醒信息
		NoteAttributes attrs = note.getAttributes();
		attrs.setReminderTimeIsSet(false);
		attrs.setReminderTime(0L);
		attrs.setReminderDoneTimeIsSet(false);
		attrs.setReminderDoneTime(0L);
		attrs.setReminderOrder(0L);
		attrs.setReminderOrderIsSet(false);
	}
	/**
	 * True only when doBackgroundWork ended with a non-null note; false before the task runs.
	 */
	public boolean backgroundWorkCompletedSuccessfully()
	{
		return mSucceeded;
	}

	
	/**
	 * Returns the new note, or null when every attempt failed. The server copy is tried first, and
	 * the local copy runs whenever the server path is not allowed or does not produce a note.
	 */
	public Note doBackgroundWork(Void... params)
	{
		
	    boolean attemptCopyNoteApi = false;
	    
	    Note newNote = null;
	    
	    final Context context = Evernote.getAppContext();
	    
	    // Stays UNKNOWN if the lookup below throws, which leaves attemptCopyNoteApi false and
	    // forces the manual path.
	    NoteListCursor.NoteSourceType noteSrc = NoteListCursor.NoteSourceType.UNKNOWN;

	    // A copy to the space's own row (no notebook picked) goes to the notebook the space was
	    // made with.
	    if (!TextUtils.isEmpty(mSpaceId) && TextUtils.isEmpty(mSpaceNotebookGuid)) {
	        // If the space has no stored own notebook, mSpaceNotebookGuid stays empty.
	        String own = new SpaceNotebookDao().loadOwnNotebookGuid(mSpaceId);
	        if (own != null) {
	            mSpaceNotebookGuid = own;
	        }
	    }
	    
	    try
	    {
	        
	        noteSrc = mAccount.notes().getNoteAccessType(mNoteGuid);

	        // Example: a business note copied into a business notebook gives true, and so does a
	        // personal note copied while not in business. A personal note copied into a business
	        // notebook gives false and falls through to the manual copy.
	        attemptCopyNoteApi = 
	                ( (mAccount.getNotebookUtil().isBusinessNotebook(mNotebookGuid) && noteSrc == NoteListCursor.NoteSourceType.BUSINESS) ||
	                  (!mInBusiness && noteSrc == NoteListCursor.NoteSourceType.PERSONAL));

		    if (attemptCopyNoteApi && TextUtils.equals(mAccount.notes().getContentClass(mNoteGuid, mFromLinkedNotebook), ContentClass.SUPER_NOTE.getValue())) {
		    	// 如果copy笔记的笔记类型为超级笔记，则不使用API copy
			    attemptCopyNoteApi = false;
		    }

	    } catch (Exception ex) {
	        
	        LOG.error("doInBackground - exception thrown determining if copyNote API usage is allowed: ", ex);
	        
	    }
	    
	    if (attemptCopyNoteApi) {
	        
	        // The server copy is used only when the local row exists and is not dirty, because a
	        // dirty row holds local changes that a server-side copy would not include.
	        NoteListCursor noteCursor = NoteListCursor.forSharedNotebook(mAccount, mNoteGuid, mFromLinkedNotebook);
	    
	        if (noteCursor.getCount() > 0 && !noteCursor.isDirty(0)) {
	            
	            LOG.info("doInBackground - note is not dirty");
	            
                NoteStoreConnection conn = null;
	            
                try {
                    
	                EvernoteSession session = EvernoteService.getSession2(context, mAccount.getInfo());
	                
	                BaseSession targetSession = session;
	                
	                // Business notes are copied through the business session; every other source
	                // uses the personal session.
	                if (noteSrc == NoteListCursor.NoteSourceType.BUSINESS) {
	                    
	                    LOG.info("doInBackground - calling copyNote() on business session");
	                    
	                    targetSession = session.getBusinessSession(context);
	                    
	                }
	                
	                else {
	                    
	                    LOG.info("doInBackground - calling copyNote() on personal Evernote session");
	                    
	                }
	                
	                conn = targetSession.getSyncConnection();
	                
	                // A copy into a space goes to the space's notebook.
	                Note resultNote = targetSession.copyNote(conn, mNoteGuid, TextUtils.isEmpty(mSpaceId) ? mNotebookGuid : mSpaceNotebookGuid);
	                
	                if (resultNote != null) {
	                    
	                    newNote = resultNote;
	                    
	                    LOG.info("doInBackground - duplicated note via copyNote API successfully");

	                    removeAttrInfosInSpace(newNote);
	                    insertDataToVelviTraNoteTable(newNote.getGuid());
	                    // Sync brings the server-created copy into the local database, since this
	                    // path writes no note rows itself.
	                    SyncService.requestSync(Evernote.getAppContext(), null, "DuplicateNoteAsyncTask::doInBackground");

	                } else {
	                    
	                    // A null result clears the flag so the manual copy below runs instead.
	                    attemptCopyNoteApi = false;
	                    
	                    LOG.warning("doInBackground - calling copyNote() returned a null Note object");
	                    
	                }
	                    
	            } catch (Exception ex) {
	                
                    LOG.error("doInBackground - exception thrown during copyNote API call attempt: ", ex);
	                
                    attemptCopyNoteApi = false;
	                
	            } finally {
	               
	                // Runs on success and failure alike, so the connection and cursor are always
	                // released.
	                if (conn != null) {
	                    
	                    conn.shutdown();
	                    
	                }
	                
	                noteCursor.releaseResources();
	                
	            }
	    
	        } else {
	            // Releases the cursor when the note is missing or dirty and the API is skipped.
	            noteCursor.releaseResources();
	        }
	        
	    }
	    
	    // Both must hold: the flag alone can be true while copyNote was never reached because the
	    // note was dirty.
	    if (attemptCopyNoteApi && newNote != null) {
	        
	        mSucceeded = true;
	        
	    } else {
	        
	        // Fall back to duplicating the note data manually
	        
	        LOG.info("doInBackground - duplicating note via manual duplication of note");
	        
            // Guid for the copy; resources later get their own fresh guids.
            String copyNoteGuid = Evernote.randomUuid();
            
            // Maps resource guid to ink signature, filled from the source's resource rows and
            // re-keyed to the copied resource guids before being written back.
            HashMap<String, String> inkSignatureMap = new HashMap<String, String>();
            
            String noteFilePath;
            String copyNoteFilePath;
            
            Cursor cursor = null;
            
            try {
            	
		        // The source cache is invalidated and editing on the source is locked while its
		        // rows are read; the finally below unlocks it on every outcome.
		        mAccount.getCacheManager().invalidateNoteCache(mNoteGuid, mLinkedNotebookGuid, mFromLinkedNotebook);
                EditSessionManager.getInstance().lockEditing(mNoteGuid);

	            // Linked notes live in a separate table and are matched on both the linked
	            // notebook guid and the note guid.
	            if(!mFromLinkedNotebook) {
	                cursor = mAccount.getNoteQueryHelper().query(ProviderContract.NoteUris.NOTES_URI, null,
	                        "guid = ?", new String[] { mNoteGuid }, null);
	                if (cursor != null && cursor.moveToFirst()) {
	                    newNote = SyncService.noteFromCursor(mAccount, cursor, true);
	                }
	            }
	            else {
	                cursor = mAccount.getNoteQueryHelper().query(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, null,
	                        "linked_notebook_guid=? AND guid=?",
	                        new String[] { mLinkedNotebookGuid, mNoteGuid }, null);
	                if (cursor != null && cursor.moveToFirst()) {
	                    newNote = SyncService.linkedNoteFromCursor(mAccount, cursor, true);
	                }                
	            }

	            removeAttrInfosInSpace(newNote);
	            try {
		            // Applies only to notes whose source is a super-note. Example: the account's
		            // level is used, or PRO while a free trial is in use; it drops to BASIC when
		            // copying into a space the user does not own or into business. A failed owner
		            // lookup counts as not owned, and any error here is only logged, so the copy
		            // goes on.
		            if (TextUtils.equals(newNote.getAttributes().getSource(), SNoteConstants.SOURCE_SUPERNOTE)) {
		            	// 修复笔记的former service level
			            int serviceLevel = mAccount.getInfo().getServiceLevel().getValue();
			            if (PaywallInfoStore.getDefault().loadInfo().getFreeTrialStatus() == UsageState.USING.getCode()) {
				            serviceLevel = ServiceLevel.PRO.getValue();
			            }
			            if (!TextUtils.isEmpty(mSpaceId)) {
				            Boolean isOwn = new VelviTraStore().isSpaceOwner(mSpaceId).onErrorReturnItem(false).blockingFirst(false);
				            if (!isOwn) {
					            // 如果不是自己的，将serviceLevel降级处理
					            serviceLevel = ServiceLevel.BASIC.getValue();
				            }
			            } else if (mInBusiness) {
				            // 如果复制到业务空间，将serviceLevel降级处理
				            serviceLevel = ServiceLevel.BASIC.getValue();
			            }
			            newNote.getAttributes().setFormerServiceLevel(serviceLevel);
		            }
	            } catch (Exception ex) {
		            LOG.info("Copy note set former service level got an error: " + ex);
	            }
	            // The source path depends on where the note was read from; the copy's path is
	            // built from the new guid and mInBusiness. The whole note file is copied before
	            // the rows are written.
	            noteFilePath = mAccount.fileHelper().getNotePath2(mNoteGuid, mFromLinkedNotebook, false);
	            copyNoteFilePath = mAccount.fileHelper().getNotePath2(
	                    copyNoteGuid, mInBusiness, true);
	            FileUtils2.copy(new File(noteFilePath), new File(copyNoteFilePath));

                String resourceGuid;
                Cursor resCursor = null;
                try{
                    if(!mFromLinkedNotebook){
                        resCursor = mAccount.getNoteQueryHelper().query(
                                ProviderContract.ResourcesUris.RESOURCES_URI,
                                new String[] { "guid", "ink_signature" },
                                "note_guid=?", new String[] { mNoteGuid }, null);
                    }
                    else{
                        resCursor = mAccount.getNoteQueryHelper().query(
	                            ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI,
                                new String[] { "guid", "ink_signature" },
                                "note_guid=?", new String[] { mNoteGuid }, null);
                    }
                    // Collects every resource's ink signature so it can be restored after the rows
                    // are re-added under new guids.
                    if (resCursor != null && resCursor.moveToFirst()) {
                        do {
                            resourceGuid = resCursor.getString(0);
                            String inkSignature = resCursor.getString(1);
                            inkSignatureMap.put(resourceGuid, inkSignature);
                        } while (resCursor.moveToNext());
                    }
                }
                finally{
                    if(resCursor != null){
                        resCursor.close();
                    }   
                }

            }catch (Exception ex) {
                // Any failure reading the source or copying its file leaves newNote null, so the
                // write phase below is skipped and mException reaches the callback.
                this.mException = ex;
                LOG.error("exception while copying note", ex);
                newNote = null;
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            	try {
            		EditSessionManager.getInstance().unlockEditing2(mNoteGuid);
            	} catch (Exception e) {
            		LOG.warn("exception while unlocking note", e);
            	}
            }
            
            String notebookGuid = mNotebookGuid;
            NotebookRestrictions restrictions = null;
            
            // For a business target, the row's notebook guid and permissions replace the plain
            // guid; the permissions are passed to addLinkedNotes2.
            if (mInBusiness) {
                NotebookUtil.NotebookRow nRow = mAccount.getNotebookUtil().getNotebookRow(mNotebookGuid);
                notebookGuid = nRow.notebookGuid;
                restrictions = nRow.permissions;
            }
            
            boolean duplicateSucceeded = true;
            
            if (newNote != null) {

                removeAttrInfosInSpace(newNote);
                // The copy gets the new guid, an update sequence number of 0 and the current time
                // for both created and updated, so it is stored as a new note rather than
                // overwriting the source.
                newNote.setGuid(copyNoteGuid);
                // Inside a space, the copy's notebook guid is taken from mSpaceNotebookGuid
                // instead of the target notebook.
                if (TextUtils.isEmpty(mSpaceId)) {
                    newNote.setNotebookGuid(notebookGuid);
                } else {
                    newNote.setNotebookGuid(mSpaceNotebookGuid);
                }
                newNote.setUpdateSequenceNum(0);
                long newTime = System.currentTimeMillis();
                newNote.setCreated(newTime);
                newNote.setUpdated(newTime);

                // Each resource moves to the copy with a fresh guid, and its ink signature moves
                // to the new key. Example: resource A with signature S turns the map entry A→S
                // into A'→S; an empty signature is dropped and not re-added.
                for (Resource2 r : newNote.getResources()) {
                    r.setNoteGuid(copyNoteGuid);
                    String originalResGuid = r.getGuid();
                    String copyResGuid = Evernote.randomUuid();
                    String inkSig = inkSignatureMap.get(originalResGuid);
                    inkSignatureMap.remove(originalResGuid);
                    if(!TextUtils.isEmpty(inkSig)){
                    	inkSignatureMap.put(copyResGuid, inkSig);
                    }
                    r.setGuid(copyResGuid);
                }
                
	            List<Note> notes = new ArrayList<Note>();
	            notes.add(newNote);

	            // A super-note copy is stored with the default content class.
	            if (ContentClass.fromAttributes(newNote.getAttributes()) == ContentClass.SUPER_NOTE) {
		            newNote.getAttributes().setContentClass(ContentClass.DEFAULT.getValue());
	            }

			    try
			    {

	            	// stays false until the note rows are written, so a failure here removes the partial copy
	            	duplicateSucceeded = false;

	            	EditSessionManager.getInstance().lockEditing(copyNoteGuid);

	                if (!mInBusiness)
	                {
	                    // After the rows are added, the restored ink signatures are written and
	                    // the note and its resources are flagged dirty and cached, the same flags
	                    // as in the linked-table branch.
	                    NoteSyncHelper.addNotes2(mAccount, notes, null, null, true);
	                    ContentValues resCv = new ContentValues();
	                    for (String key : inkSignatureMap.keySet()) {
	                        resCv.clear();
	                        resCv.put("ink_signature", inkSignatureMap.get(key));
	                        mAccount.getWriter().update(ProviderContract.ResourcesUris.RESOURCES_URI, resCv,
	                                "guid=?", new String[] {key});
	                    }
	                    
	                    resCv.clear();
	                    
	                    resCv.put("dirty", Integer.valueOf(1));
	                    resCv.put("cached", Integer.valueOf(1));
	                    
	                    mAccount.getWriter().update(
	                        ProviderContract.NoteUris.NOTES_URI, 
	                        resCv, 
	                        "notes.guid=?",
	                        new String[] { copyNoteGuid });
	                    
	                    resCv.clear();
	                    
	                    resCv.put("dirty", Integer.valueOf(1));
	                    resCv.put("cached", Integer.valueOf(1));
	                    
	                    mAccount.getWriter().update(
	                        ProviderContract.ResourcesUris.RESOURCES_URI, 
	                        resCv, 
	                        "resources.note_guid = ?",
	                        new String[] { copyNoteGuid });
	                    
	                } else {
	                    NoteSyncHelper.addLinkedNotes2(mAccount, notes, mNotebookGuid, null, restrictions, true);
	                    ContentValues resCv = new ContentValues();
	                    for (String key : inkSignatureMap.keySet()) {
	                        resCv.clear();
	                        resCv.put("ink_signature", inkSignatureMap.get(key));
	                        mAccount.getWriter().update(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, resCv,
	                                "guid=?", new String[] {key});
	                    }
	                    
	                    resCv.clear();
					    
					    resCv.put("dirty", Integer.valueOf(1));
					    resCv.put("cached", Integer.valueOf(1));
					    
					    mAccount.getWriter().update(
					    	ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, 
					    	resCv, 
					    	"linked_notes.guid=?",
					    	new String[] { copyNoteGuid });
					    
					    resCv.clear();
					    
					    resCv.put("dirty", Integer.valueOf(1));
					    resCv.put("cached", Integer.valueOf(1));
					    
					    mAccount.getWriter().update(
					    	ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, 
					    	resCv, 
					    	"linked_resources.note_guid = ?",
					    	new String[] { copyNoteGuid });	          	                    
	                }

	                // Set once the note and resource rows are written, so a later failure with
	                // tags, thumbnail or snippet keeps the copy.
	                duplicateSucceeded = true;

	                insertDataToVelviTraNoteTable(newNote.getGuid());

				    List<String> emptyTags = new ArrayList<>();
	            	// Business copies pass the target notebook for tags; space copies get no tags,
	            	// and other copies keep the source's tag names.
	            	String notebookGuid2 = mInBusiness ? mNotebookGuid : null;
	            	List<String> tagNames = TextUtils.isEmpty(mSpaceId) ? newNote.getTagNames() : new ArrayList<>();
			        EvernoteService.updateNoteTags2(mAccount, copyNoteGuid, notebookGuid2, emptyTags, tagNames);
	                
	                // The thumbnail is copied only if the source has one.
	                Bitmap thumbnail = ProviderUtils.getThumbnailBitmap(mNoteGuid, mAccount);
	                if (thumbnail != null) {
	                    ProviderUtils.putThumbnailBitmap(copyNoteGuid, thumbnail, mAccount);
	                }

	                // also copy snippet text if present
	                String snippetText = null;
	                // The variable is reused; the cursor it held earlier was already closed in the
	                // earlier finally.
	                cursor = null;
	                try {
	                    cursor = mAccount.getNoteQueryHelper().query(
	                            ProviderContract.SnippetsUris.SNIPPETS_URI,
	                            new String[] { "snippet" },
	                            "snippets_table.note_guid = ?",
	                            new String[] { mNoteGuid },
	                            null);
	                    if (cursor != null && cursor.moveToFirst()) {
	                        snippetText = cursor.getString(0);
	                    }
	                } finally {
	                    if (cursor != null) {
	                        cursor.close();
	                    }
	                }
	                
	                // The copy's snippet row is updated only when the source snippet is non-empty.
	                if (!TextUtils.isEmpty(snippetText)) {
	                    ContentValues snippetCv = new ContentValues();
	                    snippetCv.put("snippet", snippetText);
	                    mAccount.getWriter().update(
	                    	ProviderContract.SnippetsUris.SNIPPETS_URI, 
	                    	snippetCv, 
	                    	"snippets_table.note_guid=?", 
	                    	new String[] { copyNoteGuid });
	                }
	                
			    }

			    catch (Exception ex) {
	                
					this.mException = ex;
					
					LOG.warn("exception while copying note", ex);
					
					newNote = null;
	                
			    } finally {
			    	
				    try {
					    EditSessionManager.getInstance().unlockEditing2(copyNoteGuid);
				    } catch (Exception ex) {
					    LOG.info("could not unlock editing...");
				    }
	                
			    }

			    if (!duplicateSucceeded) {
			        
			        try {
			            
			            // Removes the partial copy from the same table it was written to, chosen
			            // again by mInBusiness; a failed delete is only logged.
			            mAccount.notes().deleteNoteFromUri(copyNoteGuid, mInBusiness ? ProviderContract.LinkedNotesUris.LINKED_NOTES_URI : ProviderContract.NoteUris.NOTES_URI);
			            
			        } catch (Exception ex) {
			            
			            LOG.warn("unable to cleanup failed note copy", ex);
			            
			        }
			        
	                newNote = null;
			    }
			    
			    if (newNote != null) {

		            // A content class with an app helper gets its meta info applied; other notes
		            // announce the copy by broadcast.
		            final ContentClass contentClass = ContentClass.fromAttributes(newNote.getAttributes());

	                final ContentClassAppHelper appHelper = contentClass.getAppHelper();
	                
	                if (appHelper != null) {
	                    
	                    MetaInfo metaInfo = new MetaInfo();
	                    
	                    metaInfo.setGuid(newNote.getGuid());
	                    metaInfo.setUser(mAccount);
	                    metaInfo = metaInfo.setContentClass(contentClass);
	                    metaInfo = metaInfo.setUpdated(newNote.getUpdated());
	                    
	                    removeAttrInfosInSpace(newNote);
	                    if (newNote.getAttributes() != null && newNote.getAttributes().isSetApplicationData()) {
	                        metaInfo.putAllAppData(newNote.getAttributes().getApplicationData().getFullMap());
	                    }

	                    appHelper.apply(metaInfo, 1);
	                    
	                } else {
	                	NoteAttributes attributes = newNote.getAttributes();
	                    // The broadcast flag is true if any reminder field is still set on the
	                    // copy.
	                    boolean extraValue = attributes.isSetReminderDoneTime() || attributes.isSetReminderOrder() || attributes.isSetReminderTime();
						BroadcastIntentBuilder spaceBuilder = new BroadcastIntentBuilder();
						spaceBuilder.setNoteGuid(copyNoteGuid);
						spaceBuilder.setMode(1);
						spaceBuilder.setFlag(extraValue);
						spaceBuilder.setAccount(mAccount);
	                    ContextDeviceKt.sendEvernoteBroadcast(context, spaceBuilder.build());
	                }
	                
	                // Sync uploads the dirty copy made on this path.
	                SyncService.requestSync(Evernote.getAppContext(), new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP), ApiHelpers.newBuilderWith("duplicate note,").append(getClass().getName()).toString());
	        
	            }
			    
	        }
	        
	        // The server path set mSucceeded earlier; on this path success means a note survived
	        // every step.
	        mSucceeded = newNote != null;

	    }
	    
	    return newNote;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Exactly one constructor sets a context source, so this chooses the fragment's activity
		// or the given activity.
		Context context = mFragment == null ? mActivity : mFragment.mActivity;

		mProgressDialog = createProgressDialog(context);
		
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only logs; dismissing the dialog has no other effect on the task.
				LOG.warn("onPreExecute/onDismiss - called", null);
			}
			
		});

		mProgressDialog.show();
	}

	@Override
	protected Note doInBackground(Void... params) {
		// Runs on the AsyncTask worker thread; all database and network work happens inside
		// doBackgroundWork.
		return doBackgroundWork();
	}
	
	@Override
	protected void onCancelled(Note result) {

		LOG.warn("onCancelled - called", null);
		
		super.onCancelled();

	}

	@Override
	protected void onPostExecute(Note result) {
		super.onPostExecute(result);

		// If the fragment has detached, this returns before dismissing the dialog and before
		// calling the callback.
		if(mFragment != null && !mFragment.isAttachedToActivity()){
			return;
		}

		mProgressDialog.dismiss();

		if(mCallback != null){
			if(result != null){
				// The array has one slot for a personal copy and two for a business copy. Example:
				// a business copy gives [copy guid, mNotebookGuid] and a personal one gives [copy
				// guid].
				int noteFileGuid = mInBusiness ? 2 : 1;
				String[] noteFileGuids = new String[noteFileGuid];
				noteFileGuids[0] = result.getGuid();
				if(mInBusiness){
					noteFileGuids[1] = mNotebookGuid;
				}
				// The result is delivered through onFailure with a null exception and the guid
				// array; a null result delivers mException and no array.
				mCallback.onFailure(null, noteFileGuids);
			}else {
				mCallback.onFailure(mException, null);
			}
		}
	}
}
