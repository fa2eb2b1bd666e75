/*
 * Full-screen loading dialog that plays a looping video while a message sync runs, and stays up
 * until both the sync has finished and at least four seconds have passed. A broadcast receiver
 * sets syncDone, and a timer posts timerElapsed to the main thread; whichever arrives second
 * starts a WorkChatDismisser thread, which leads to finishLoading. Dismissing marks the loading
 * card category COMPLETE. Back presses are ignored, so only this path closes it. The nested
 * producer decides whether the dialog is offered and launches it.
 */
package com.evernote.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.client.BaseAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.evertask.R;

import java.util.Timer;
import java.util.TimerTask;

import logging.Logger2;

public class WorkChatLoadingActivity extends MaterialDialogActivity {

    protected static final Logger2 logger = Logger2.create(WorkChatLoadingActivity.class);
    /**
     * Debug logging is on only when billing is not enabled.
     */
    protected static final boolean debugLogging = !Evernote.isBillingEnabled();

    private BroadcastReceiver syncReceiver;

    /**
     * Both flags are written only on the main thread: the receiver runs there, and the timer posts
     * its update through mParentHandler.
     */
    protected boolean syncDone = false;
    protected boolean timerElapsed = false;

    /** Posts the timer's flag update to the main thread, where the sync receiver runs too. */
    private final Handler mParentHandler = new Handler(Looper.getMainLooper());

    /** Both the minimum splash time and the message sync are over (WorkChatDismisser). */
    void finishLoading() {
        // Skips the dismissal when the activity is already finishing, so a late call does nothing.
        if (!isFinishing()) {
            dismiss();
        }
    }

    @Override
    protected void dismiss() {
        // Marks the work-chat loading category COMPLETE after the base dismissal, with false as
        // the third argument.
        super.dismiss();
        MessageManager.getInstance().setCardState(MessageTypes.CardCategory.WORK_CHAT_LOADING, MessageTypes.CardState.COMPLETE, false);
    }

    @Override
    public MessageTypes.CardCategory getCardCategory() {
        return MessageTypes.CardCategory.WORK_CHAT_LOADING;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_chat_loading_activity);

        final VideoView videoView = (VideoView) findViewById(R.id.video_view);
        MediaPlayer.OnPreparedListener listener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the video playing however long the sync takes.
                mp.setLooping(true);
                videoView.start();
            }
        };
        videoView.setOnPreparedListener(listener);
        // Builds an android.resource URI from the package name and a fixed numeric resource id.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/2131820692"));
        videoView.requestFocus();
        syncReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (debugLogging) {
                    logger.debug("message sync done, dismissing", null);
                }
                syncDone = true;
                // Example: if the sync finishes after 1 second, nothing happens here; the timer at
                // 4 seconds sees syncDone and starts the dismisser instead.
                if (timerElapsed) {
                    new Thread(new WorkChatDismisser(WorkChatLoadingActivity.this)).start();
                }
            }

        };

        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // The flag update is posted to the main thread so it does not race the receiver,
                // which reads and writes the same flags.
                mParentHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        timerElapsed = true;
                        if (syncDone) {
                            new Thread(new WorkChatDismisser(WorkChatLoadingActivity.this)).start();
                        }
                    }

                });
            }

        };
        long splashTime = 4000L;
        // The Timer is not cancelled in onDestroy, so the task can still fire after the activity
        // is gone.
        new Timer().schedule(task, splashTime);
        IntentFilter filter = new IntentFilter("com.obnevio.action.MESSAGE_SYNC_DONE");
        // Registered before the sync starts, so the completion broadcast cannot arrive before
        // anything is listening for it.
        registerReceiver(syncReceiver, filter);
        MessageSyncService.startSync(getAccount().getInfo().getAccount());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate.
        unregisterReceiver(syncReceiver);
    }

    @Override
    public void onBackPressed() {
        //do nothing, user is not allowed to dismiss the dialog
    }

    /**
     * Producer for the loading dialog: it only answers for dialog triggers, and when asked to show
     * it starts the activity.
     */
    public static class WorkChatLoadingDialogProducer implements CardProducer {

        @Override
        public boolean wantToShow(Context context, BaseAccount account, CardTrigger trigger) {
            if (!DIALOG_TRIGGERS.contains(trigger)) {
                return false;
            }
            // The preference value is read but not used; this method returns false for every
            // trigger, so the dialog is never requested from here.
            AppPreferences.allowWorkChatLoadingScreen.getValue();
            return false;
        }

        @Override
        public void updateStatus(MessageManager messageManager, BaseAccount account, MessageTypes.CardIdentifier cardId, Context context) {

        }

        @Override
        public boolean showDialog(Context context, BaseAccount account, MessageTypes.CardCategory type) {
            // The dialog is started unconditionally, and true reports that it was shown.
            context.startActivity(new Intent(context, WorkChatLoadingActivity.class));
            return true;
        }

    }

}
