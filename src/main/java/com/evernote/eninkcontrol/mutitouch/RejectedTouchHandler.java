/*
 * Registers a trace of type TypeRejected whose handleTouch ignores every touch.
 */
package com.evernote.eninkcontrol.mutitouch;

public class RejectedTouchHandler extends ActivityTrace {
    public RejectedTouchHandler(TouchContext context) {
        super(context, Type.TypeRejected);
    }

    @Override
    void handleTouch(TouchPoint touch) {
    }
}
