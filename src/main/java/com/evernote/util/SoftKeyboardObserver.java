package com.evernote.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.obnevio.evertask.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Observer that notifies listeners that the keyboard has been shown/hidden.
 * Allows multiple listeners to be notified at a time, instead of the call back pass though only being able to notify
 * 1 listener.
 */
public class SoftKeyboardObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View rootView;
    private final List<OnSoftKeyboardStateListener> listeners = new LinkedList<OnSoftKeyboardStateListener>();

    public interface OnSoftKeyboardStateListener {
        /**
         * Passes back the state changed soft keyboard.
         *
         * @param isKeyboardShown True if the keyboard is shown.
         */
        void onSoftKeyboardStateChanged(boolean isKeyboardShown);
    }

    /**
     * Watches the first child of the content frame. If there is none, no layout listener is
     * attached and keyboardMinHeight stays 0.
     */
    public SoftKeyboardObserver(final Activity activity) {
        rootView = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
        keyboardVisible = false;
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

            final Resources resources = rootView.getContext().getResources();
            keyboardMinHeight = resources.getDimensionPixelSize(R.dimen.keyboard_min_height);
        }
    }

    private void notifyListeners(boolean isKeyboardShown) {
        for (OnSoftKeyboardStateListener listener : listeners) {
            if (listener != null) {
                listener.onSoftKeyboardStateChanged(isKeyboardShown);
            }
        }
    }

    public void addListener(OnSoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    /**
     * Needs a non-null rootView. The NullPointerException from a missing root is also swallowed
     * here.
     */
    public void removeLayoutListener() {
        try {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } catch (Exception e) {
            // Ignored: the listener may not be attached.
        }
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public void removeListener(OnSoftKeyboardStateListener listener) {
        listeners.remove(listener);
    }

    private int keyboardMinHeight;
    private Boolean keyboardVisible;
    final Rect visibleFrame = new Rect();

    /**
     * The keyboard counts as shown when the window height minus the visible frame height exceeds
     * keyboard_min_height. For example, 1920 - 1100 = 820 is above a 150 threshold. Listeners are
     * notified only on a change, and a difference equal to the threshold changes nothing.
     */
    @Override
    public void onGlobalLayout() {
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        final int heightDiff = rootView.getRootView().getHeight() - visibleFrame.height();
        if (!keyboardVisible && heightDiff > keyboardMinHeight) {
            keyboardVisible = true;
            notifyListeners(true);
        } else if (keyboardVisible && heightDiff < keyboardMinHeight) {
            keyboardVisible = false;
            notifyListeners(false);
        }
    }
}
