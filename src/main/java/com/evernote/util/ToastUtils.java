/*
 * Shows toasts on the main thread and can cancel recently shown ones. Every show call builds a
 * ToastBuilder and posts it to a handler on the main looper, which creates and shows the toast
 * and, unless tracking is off, keeps a weak reference in a list of at most ten. flushToasts posts
 * a message that cancels every toast still in that list and empties it; because both messages
 * share one queue, a flush cancels toasts posted before it. The receiver also shows a text sent by
 * broadcast.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.evernote.Evernote;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import logging.Logger2;
/**
 * Helper class for displaying and flushing Toasts
 */
public class ToastUtils extends BroadcastReceiver {

    protected static final Logger2 LOG = Logger2.forClass(ToastUtils.class);
    /**
     * Within this class the list is read and changed only in handleMessage, on the main thread;
     * weak references let a finished toast be collected, and a cleared reference is skipped at
     * flush.
     */
    protected static final LinkedList<WeakReference<Toast>> toasts = new LinkedList<>();
    protected static final Handler handler = new ToastHandler();

    public static void flushToasts() {
        // The flush is queued, not immediate: toasts posted earlier are shown first, then
        // cancelled.
        Message.obtain(handler, ToastHandler.MSG_FLUSH).sendToTarget();
    }

    /**
     * Class which encapsulates the properties of a Toast
     */
    public static class ToastBuilder {

        CharSequence message;
        int duration;
        /**
         * 0 means setGravity is never called, so the default position is kept and the offsets are
         * ignored.
         */
        int gravity = 0;
        boolean track = true;
        int xOffset = 0;
        int yOffset = 0;

        public ToastBuilder(@StringRes int resId, int duration) {
            // The string is resolved now, at construction, from the application context.
            this.message = Evernote.getAppContext().getResources().getString(resId);
            this.duration = duration;
        }

        public ToastBuilder(CharSequence message, int duration) {
            this.message = message;
            this.duration = duration;
        }

        public ToastBuilder(int duration, int gravity, boolean track, CharSequence message, int xOffset, int yOffset) {
            this.duration = duration;
            this.gravity = gravity;
            this.track = track;
            this.message = message;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }

        /**
         * An untracked toast is never added to the list, so flushToasts cannot cancel it.
         */
        public ToastBuilder disableTracking() {
            track = false;
            return this;
        }

        public Toast build() {
            Toast toast = Toast.makeText(Evernote.getAppContext(), message, duration);

            if (gravity != 0) {
                toast.setGravity(gravity, xOffset, yOffset);
            }

            return toast;
        }

        public ToastBuilder setGravity(int gravity) {
            this.gravity = gravity;

            return this;
        }

        public ToastBuilder setOffset(int xOffset, int yOffset) {
            this.xOffset = xOffset;
            this.yOffset = yOffset;

            return this;
        }

        public void show() {
            // Messages that are null or contain "com." or "exception" are dropped without notice;
            // the check is case-sensitive, so "Open com.x" is dropped but "IOException" passes.
            if (message != null &&
                    !message.toString().contains("com.") &&
                    !message.toString().contains("exception")) {
                // The builder itself is the payload; the toast is built later by the handler on
                // the main thread.
                Message.obtain(handler, ToastHandler.MSG_TOAST, this).sendToTarget();
            }
        }
    }

    /**
     * Handler which shows and flushes the toasts on the main thread
     */
    private static class ToastHandler extends Handler {

        public static final int MSG_TOAST = 1;
        public static final int MSG_FLUSH = 2;

        public ToastHandler() {
            // Bound to the main looper, so toasts are created and shown there whatever thread
            // posted them.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            try {
                switch (msg.what) {

                    case MSG_TOAST:

                        ToastBuilder builder = (ToastBuilder) msg.obj;
                        Toast toast = builder.build();
                        toast.show();

                        if (builder.track) {

                            // Limiting usage in memory of this queue to just 10 elements
                            if (toasts.size() == 10) {
                                // At ten entries the oldest is dropped before the add, so the list
                                // never exceeds ten and older toasts can no longer be flushed.
                                toasts.removeFirst();
                            }
                            toasts.add(new WeakReference<>(toast));
                        }
                        break;

                    case MSG_FLUSH:

                        if (toasts.isEmpty()) {
                            return;
                        }

                        try {

                            for (WeakReference<Toast> toastWeakReference : toasts) {

                                Toast flushed = toastWeakReference.get();

                                if (flushed != null) {
                                    flushed.cancel();
                                }
                            }
                        } catch (Exception e) {
                            LOG.error("handleMessage - exception thrown: ", e);
                        }

                        // The list is cleared even when a cancel threw, so a bad entry is not
                        // tried again.
                        toasts.clear();
                        break;
                }
            } catch (Exception e) {
                LOG.error("handleMessage - exception thrown: ", e);
            }
        }
    }

    public static Toast makeToast(@StringRes int messageResId, int duration) {
        // Builds without showing: this toast bypasses the handler, the message filter and the
        // flush list.
        String successMessage = Evernote.getAppContext().getResources().getString(messageResId);
        return Toast.makeText(Evernote.getAppContext(), successMessage, duration);
    }

    public static void showShortMessage(@StringRes int resId) {
        // Shows for LENGTH_LONG at the default position.
        showMessageWithGravity(resId, Toast.LENGTH_LONG, 0);
    }

    /** Same as {@link #showMessageWithGravity(int, int, int)}. */
    public static void showMessage(@StringRes int resId, int duration, int gravity) {
        showMessageWithGravity(resId, duration, gravity);
    }

    public static void showMessage(@StringRes int resId, int duration) {
        showMessageWithGravity(resId, duration, 0);
    }

    public static void showMessageWithGravity(@StringRes int resId, int duration, int gravity) {
        ToastBuilder builder = new ToastBuilder(resId, duration);
        builder.setGravity(gravity);
        builder.show();
    }

    public static void showText(final CharSequence text, int duration) {
        ToastBuilder builder = new ToastBuilder(text, duration);
        builder.show();
    }

    /** A {@link ToastBuilder} for a text. */
    public static class Builder extends ToastBuilder {
        public Builder(CharSequence message, int duration) {
            super(message, duration);
        }

        public Builder(@StringRes int resId, int duration) {
            super(resId, duration);
        }

        /** Nothing to prepare: {@link #show()} builds and posts the toast. */
        public Builder prepare() {
            return this;
        }
    }

    /** Shows the string resource for LENGTH_SHORT. */
    public static void showToast(@StringRes int resId) {
        showMessage(resId, Toast.LENGTH_SHORT);
    }

    /** Shows the string resource for LENGTH_SHORT (the context is not needed). */
    public static void showToast(@StringRes int resId, Context context) {
        showMessage(resId, Toast.LENGTH_SHORT);
    }

    /** Same as {@link #showText(CharSequence, int)}. */
    public static void showToast(CharSequence text, int duration) {
        showText(text, duration);
    }

    /** Shows the text for LENGTH_SHORT. */
    public static void showToast(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    /** Shows the string resource for LENGTH_SHORT. */
    public static void showShort(@StringRes int resId) {
        showMessage(resId, Toast.LENGTH_SHORT);
    }

    /** Same as {@link #showMessageWithGravity(int, int, int)}. */
    public static void showWithGravity(@StringRes int resId, int duration, int gravity) {
        showMessageWithGravity(resId, duration, gravity);
    }

    /** Shows the string resource for LENGTH_SHORT. */
    public static void show(@StringRes int resId) {
        showMessage(resId, Toast.LENGTH_SHORT);
    }

    /** Same as {@link #showMessage(int, int)}. */
    public static void show(@StringRes int resId, int duration) {
        showMessage(resId, duration);
    }

    /** Same as {@link #showMessageWithGravity(int, int, int)} (gravity 0 keeps the default place). */
    public static void show(@StringRes int resId, int duration, int gravity) {
        showMessageWithGravity(resId, duration, gravity);
    }

    /** Shows the text for LENGTH_SHORT. */
    public static void show(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    /** Same as {@link #showText(CharSequence, int)}. */
    public static void show(CharSequence text, int duration) {
        showText(text, duration);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.evernote.util.TOAST".equals(intent.getAction())) {
            if (!TextUtils.isEmpty(intent.getStringExtra("EXTRA_MSG"))) {
                // Only the action com.evernote.util.TOAST with a non-empty EXTRA_MSG is shown;
                // EXTRA_DURATION defaults to LENGTH_LONG, and the text still passes the filter in
                // show() and is tracked.
                int duration = intent.getIntExtra("EXTRA_DURATION", Toast.LENGTH_LONG);
                showText(intent.getStringExtra("EXTRA_MSG"), duration);
            }
        }
    }
}
