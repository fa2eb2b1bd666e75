package com.evernote.eninkcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ink control used with the pen-kit engine: the engine's view sits in {@code parentView}
 * (a {@link com.evernote.eninkcontrol.pageview.HuaWeiParentView}), and {@code flag} is set by
 * {@link SetHuaweiFlagTask} under this control's monitor.
 */
public class ENInkHuaWeiControl extends ENInkControl {

    public View parentView;

    boolean flag;

    public ENInkHuaWeiControl(Context context) {
        super(context);
    }

    public ENInkHuaWeiControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ENInkHuaWeiControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public synchronized boolean getFlag() {
        return flag;
    }
}
