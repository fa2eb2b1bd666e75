// Stand-in for the Sony camera add-on (com.sonymobile.camera.addon): the capturing-mode selector of
// Sony's camera app. The add-on is absent here, so the selector never opens and never calls back.
package com.sonymobile.camera.addon.capturingmode;

import android.content.Context;
import android.view.ViewGroup;

public class CapturingModeSelector {

    public interface OnModeSelectListener {
        void onModeSelect(String modeName);
    }

    public interface OnModeFinishListener {
        void onModeFinish();
    }

    public CapturingModeSelector(Context context, ViewGroup container) {
    }

    public void setOnModeSelectListener(OnModeSelectListener listener) {
    }

    public void setOnModeFinishListener(OnModeFinishListener listener) {
    }

    public void open(String modeName) {
    }

    public void close() {
    }

    public boolean isOpened() {
        return false;
    }

    public void release() {
    }
}
