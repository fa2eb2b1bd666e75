package app.callback2;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * view state listener
 */
public interface ViewStateListener {

    /**
     * view state changed
     */
    void onViewStateChanged(@NonNull View changedView, boolean isVisible, int status);
}
