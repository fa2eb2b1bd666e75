/*
 * Tracks requests waiting for locally created notebooks to reach the server, and tells each
 * request's owner how it ended. enqueue checks a request under the manager lock and, when the
 * notebook has no server USN yet, starts at most one regular and one linked UploadThread and parks
 * the request in a list. scheduleNextCheck scans that list, finishing requests that have uploaded
 * or passed their deadline. It then posts a handler message for the earliest remaining deadline,
 * and that message runs the scan again on a new thread. Each UploadThread also runs the scan when
 * it ends.
 */
package com.evernote.ui.helper;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.util.UpdateGuidLocks;

import java.util.ArrayList;
import java.util.List;

public class NotebookUploadManager {
	/**
	 * Lazy holder: the singleton, and with it the Handler, is created on the first call to
	 * getInstance.
	 */
	private static class InstanceHolder {
		protected static final NotebookUploadManager INSTANCE = new NotebookUploadManager();
	}

	public static interface UploadCallback {
		/** The request ended (uploaded, failed or timed out); may be called off the main thread. */
		void onUploadRequestClosed(UploadRequest request);
	}

	/**
	 * Request states are set by the manager: 1 on creation, 2 while waiting in the list, 3 when
	 * uploaded, 4 when rejected or failed during enqueue, and 5 when timed out or when the check
	 * failed.
	 */
	public class UploadRequest {
		public BaseAccount account;
		public String guid;
		public boolean linked;
		public String name;
		Object result;
		public int retryCount;
		UploadCallback owner;
		public boolean sync;
		int state;
		long dueTime;
		/** Whether the notebook is a business notebook, and its permission flags (for the owner). */
		public boolean business;
		public int permissions;

		public UploadRequest(BaseAccount account, String guid, boolean linked, boolean sync, String name, int retryCount, long uploadTimeout, UploadCallback owner) {
			this.state = 1;
			this.account = account;
			this.guid = guid;
			this.linked = linked;
			this.sync = sync;
			this.name = name;
			this.retryCount = retryCount;
			// The deadline is on the uptime clock. A timeout of 0 or less still sets a dueTime,
			// and it counts as a deadline only when it is positive.
			this.dueTime = SystemClock.uptimeMillis() + uploadTimeout;
			this.owner = owner;
		}

		/**
		 * A positive USN means uploaded and zero means not yet. A negative USN is accepted only if
		 * the GUID was replaced by a different one; otherwise it throws.
		 */
		boolean checkIfUploaded() throws Exception {
			int usn = account.notebooks().getUsn(guid, linked);
			if (usn < 0) {
				String newGuid = UpdateGuidLocks.getInstance().getUpdateGuid(account, guid);
				if (newGuid == null || newGuid.equals(guid)) {
					LOG.error("checkIfUploaded(): usn < 0 and newGuid not found", null);
					throw new Exception("checkIfUploaded(): usn < 0 and newGuid not found");
				} else
					return true;
			}
			return usn > 0;
		}

		/**
		 * Only waiting requests (state 2) can finish here. Success is checked before the deadline,
		 * so a notebook that uploaded just in time still reports 3.
		 */
		boolean checkTimeout(long time) {
			if (state == 2) {
				try {
					if (checkIfUploaded()) {
						state = 3;
						finishRequest(this, 3, null);
						return true;
					}
					// There is a 100 ms margin. For example, with dueTime 5000 and time 4950, 4950
					// + 100 = 5050 > 5000, so the request times out now and not on a later check.
					if (dueTime > 0L && time + 100L > dueTime) {
						state = 5;
						finishRequest(this, 5, null);
						return true;
					}
				} catch (Throwable e) {
					// Any error from the USN check also ends the request with state 5, and the
					// throwable is kept as its result.
					finishRequest(this, 5, e);
					return true;
				}
			}
			return false;
		}

		public Object getResult() {
			return result;
		}

		public int getState() {
			return state;
		}

		public boolean isLinked() {
			return linked;
		}

		public boolean isBusiness() {
			return business;
		}

		public String getTitle() {
			return name;
		}

		public int getPermissions() {
			return permissions;
		}

		/** Why the request ended, as text: the failure or message, null when uploaded. */
		public String getReason() {
			return result == null ? null : String.valueOf(result);
		}
	}

	class UploadThread extends Thread {
		AppAccountInfo session;
		BaseSession linkedSession;
		EvernoteSession noteStore;
		boolean linked;

		/**
		 * The guid argument is not stored; the thread uploads all pending notebooks of its kind
		 * for the account.
		 */
		public UploadThread(AppAccountInfo appAccountInfo, EvernoteSession evernoteSession, BaseSession baseSession, String guid, boolean isLinked) {
			this.session = appAccountInfo;
			this.noteStore = evernoteSession;
			this.linkedSession = baseSession;
			this.linked = isLinked;
		}

		public void run() {
			try {
				if (linked) {
					SyncService.uploadLinkedNotebooks(session.getAccount(), true, true, noteStore, linkedSession.getSyncConnection());
				} else {
					// Any upload error is only logged. Waiting requests still wait for their USN
					// or their deadline.
					SyncService.uploadNotebooks(session.getAccount(), true, noteStore, linkedSession.getSyncConnection());
				}
			} catch (Exception e) {
				LOG.warn("UploadThread: exception:", e);
			}

			synchronized (NotebookUploadManager.this) {
				// A thread that is not the regular upload thread is taken to be the linked one,
				// which frees its slot so a later enqueue can start a new thread.
				if (this == uploadThread) {
					uploadThread = null;
				} else {
					linkedUploadThread = null;
				}

				// Rechecking right after the upload lets waiting requests finish without waiting
				// for their deadline message.
				scheduleNextCheck();
			}
		}
	}

	protected static final logging.Logger2 LOG = logging.Logger2.forClass(NotebookUploadManager.class);
	UploadThread linkedUploadThread;
	/**
	 * The no-argument Handler binds to the looper of the thread that first calls getInstance.
	 * Message 1 means "recheck the requests", and the check runs on a fresh thread, not on that
	 * looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what != 1) {
				super.handleMessage(message);
				return;
			}
			new Thread(new UploadCheckRunnable(NotebookUploadManager.this)).start();
		}
	};
	List<UploadRequest> requests = new ArrayList<>();
	UploadThread uploadThread;

	public NotebookUploadManager() {
		int i = Evernote.svgCrashCount;
	}

	public static NotebookUploadManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	protected synchronized void scheduleNextCheck() {
		long time = SystemClock.uptimeMillis();
		long dueTime = 0;
		int i = requests.size() - 1;
		// Finish completed or expired requests and find the earliest remaining deadline
		while (i >= 0) {
			UploadRequest request = requests.get(i);
			if (!request.checkTimeout(time)) {
				// Only requests that are still waiting and have a positive deadline count toward
				// the next wake-up; 0 means no deadline found yet.
				if (request.dueTime > 0 && (dueTime == 0 || dueTime > request.dueTime)) {
					dueTime = request.dueTime;
				}
			}
			i--;
		}
		// Any pending recheck is replaced by one timed for the earliest deadline. If no deadline
		// is left, or the earliest one has passed, no message is posted.
		if (dueTime > time) {
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, dueTime - time);
		}
	}

	/**
	 * Must run under the manager lock; the owner, if any, is told the outcome.
	 */
	protected synchronized void finishRequest(UploadRequest request, int state, Object result) {
		// The request may not be in the list when enqueue finishes it early; removal then does
		// nothing.
		requests.remove(request);
		request.state = state;
		request.result = result;
		if (request.owner != null) {
			request.owner.onUploadRequestClosed(request);
		}
	}

	public void enqueueUpload(final BaseAccount account, final String guid, final boolean linked, final boolean sync, final String name, final int retryCount, final long uploadTimeout, final UploadCallback owner) {
		enqueue(new UploadRequest(account, guid, linked, sync, name, retryCount, uploadTimeout, owner));
	}

	/**
	 * Waits up to maxWaitMs for a new notebook to reach the server, uploading it; the owner is told
	 * the outcome with the notebook's business flag, title and permissions.
	 */
	public void waitForUpload(BaseAccount account, String guid, boolean isLinked, boolean isBusiness, String title, int permissions, long maxWaitMs, UploadCallback owner) {
		UploadRequest request = new UploadRequest(account, guid, isLinked, true, title, 0, maxWaitMs, owner);
		request.business = isBusiness;
		request.permissions = permissions;
		enqueue(request);
	}

	/**
	 * The whole check runs on a new thread under the manager lock, so USN lookups and session
	 * creation stay off the caller's thread, and the list and thread slots are changed by one
	 * thread at a time.
	 */
	private void enqueue(final UploadRequest request) {
		new Thread(new Runnable() {
			public void run() {
				synchronized (NotebookUploadManager.this) {
					// A request can be submitted only once; a request that has already left state
					// 1 ends with state 4.
					if (request.state != 1) {
						finishRequest(request, 4, "putNotebookUploadRequest():  request.mRequestState != RequestState.STATE_NONE");
					} else {
						try {
							if (request.checkIfUploaded()) {
								finishRequest(request, 3, null);
							} else {
								AppAccountInfo appAccountInfo = request.account.getInfo();
								EvernoteSession evernoteSession = EvernoteService.getSession2(Evernote.getAppContext(), appAccountInfo);
								// Linked notebooks upload through the linked-notebook session for
								// that GUID, and the rest use the account's main session.
								BaseSession sessionToUse = request.linked ? evernoteSession.getLinkedNotebookSession(request.guid) : evernoteSession;
								UploadThread uploadThread = request.linked ? linkedUploadThread : NotebookUploadManager.this.uploadThread;
								// If an upload of the same kind is already running, the request
								// only joins the wait, and that thread's end-of-run check will see
								// its notebook.
								if (uploadThread == null) {
									uploadThread = new UploadThread(appAccountInfo, evernoteSession, sessionToUse, request.guid, request.linked);
									if (request.linked) {
										linkedUploadThread = uploadThread;
									} else {
										NotebookUploadManager.this.uploadThread = uploadThread;
									}
									uploadThread.start();
								}
								request.state = 2;
								requests.add(request);
								// Runs the scan right away; it also schedules the deadline message
								// for this request.
								scheduleNextCheck();
							}
						} catch (Exception e) {
							finishRequest(request, 4, e);
						}
					}
				}
			}
		}).start();
	}
}
