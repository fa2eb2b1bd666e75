/*
 * Renames a message thread on the server in the background and reports the outcome as a
 * RenameResult. doInBackground checks login, network, thread id and name, in that order, before
 * any remote call. It then trims and validates the name, replaces certain punctuation with
 * underscores, and calls the message store client with the account's auth token. Failures are
 * mapped to result codes, the exception is kept, and onPostExecute hands both to the callback.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import errors.ErrorCode;
import errors.ServiceException;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.ClientHolder;
import com.evernote.client.EvernoteService;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.helper.DisplayUtils;

import logging.Logger2;

import messages.MessageClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenameThreadAsyncTask extends AsyncTask<Void, Void, RenameThreadAsyncTask.RenameResult> {

    protected static final Logger2 logger = Logger2.forClass(RenameThreadAsyncTask.class);

    /**
     * The first and last characters may be neither control characters nor any separator. The 0 to
     * 62 characters in between may include spaces, but not control characters or line or paragraph
     * separators. For example, "a b" matches, while a name with a leading space does not.
     */
    private static final Pattern validNamePattern = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,62}[^\\p{Cc}\\p{Z}])?$");

    /**
     * Matches square brackets, single and double quotes, backslash and angle brackets. These
     * characters are replaced with an underscore rather than rejected.
     */
    private static final Pattern invalidCharsPattern = Pattern.compile("[\\['\"\\\\\\<\\>\\]]");

    private TaskCallback<RenameResult> callback;

    private Context context;

    private long threadId;

    private String threadName;

    private Exception exception;


    public enum RenameResult {
        SUCCESS,
        REPLACED_INVALID_CHARS,
        ERROR_NOT_LOGGED_IN,
        ERROR_INVALID_NAME,
        ERROR_NO_NETWORK,
        ERROR_INVALID_THREAD,
        ERROR_UNKNOWN,
        ERROR_NO_NAME
    }

    BaseAccount account;

    public RenameThreadAsyncTask (BaseAccount account, long threadId, String threadName, TaskCallback<RenameResult> callback) {
        this.threadId = threadId;
        this.threadName = threadName;
        this.context = Evernote.getAppContext();
        this.callback = callback;
        this.account = account;
    }


    private boolean isValid(String name) {
        if (name == null)
            return false;
        // Counts code points rather than UTF-16 units, so a name made of supplementary characters
        // is measured by characters, not by String length.
        int len = name.codePointCount(0, name.length());

        return (len >= 1 && len <= 64
                && validNamePattern.matcher(name).matches());
    }

    @Override
    protected RenameResult doInBackground(Void[] params) {
        if (!account.isLoggedIn()) {
            return RenameResult.ERROR_NOT_LOGGED_IN;
        }
        if (DisplayUtils.isNetworkUnavailable(context)) {
            return RenameResult.ERROR_NO_NETWORK;
        }
        if (threadId < 0) {
            return RenameResult.ERROR_INVALID_THREAD;
        }
        if (threadName == null) {
            return RenameResult.ERROR_NO_NAME;
        }

        // Trimming comes before validation, so leading or trailing whitespace never causes
        // ERROR_INVALID_NAME, and a name made only of whitespace yields ERROR_NO_NAME.
        threadName = threadName.trim();
        if (threadName.isEmpty()) {
            return RenameResult.ERROR_NO_NAME;
        }
        if (!isValid(threadName)) {
            return RenameResult.ERROR_INVALID_NAME;
        }

        RenameResult retValue = RenameResult.SUCCESS;
        Matcher m = invalidCharsPattern.matcher(threadName);
        // For example, a<b becomes a_b and the result becomes REPLACED_INVALID_CHARS, but the
        // rename still goes ahead.
        if (m.find()) {
            threadName = m.replaceAll("_");
            retValue = RenameResult.REPLACED_INVALID_CHARS;
        }

        ClientHolder<MessageClient> messageClientGuard = null;
        try {
            messageClientGuard = EvernoteService.forAccount(account).getMessageStoreSyncConnection();
            MessageClient messageClient = messageClientGuard.getClient();
            messageClient.renameThread(account.getInfo().getAuthToken(), this.threadId, threadName);
            return retValue;
        } catch (Exception e) {
            RenameResult result = RenameResult.ERROR_UNKNOWN;
            logger.error("Failed to rename thread", e);
            exception = e;

            // A server BAD_DATA_FORMAT error that names the threadName parameter maps to
            // ERROR_INVALID_NAME. A Thrift error while the network is unavailable maps to
            // ERROR_NO_NETWORK. Anything else stays ERROR_UNKNOWN.
            if (e instanceof ServiceException
                    && ((ServiceException) e).getErrorCode() == ErrorCode.BAD_DATA_FORMAT
                    && "threadName".equals(((ServiceException) e).getParameter())) {
                result = RenameResult.ERROR_INVALID_NAME;
            } else if (e instanceof ThriftException && DisplayUtils.isNetworkUnavailable(Evernote.getAppContext())) {
                result = RenameResult.ERROR_NO_NETWORK;
            }

            return result;
        } finally {
            // The connection holder is released after both success and failure; it stays null if
            // obtaining it threw.
            if (messageClientGuard != null) {
                messageClientGuard.release();
            }
        }

    }

    @Override
    protected void onPostExecute(RenameResult renameResult) {
        if (callback == null) {
            return;
        }

        // Called for every outcome, including success and the early returns, where the exception
        // field is still null.
        callback.onFailure(exception, renameResult);
    }

}
