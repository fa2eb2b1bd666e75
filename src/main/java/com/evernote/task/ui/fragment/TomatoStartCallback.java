package com.evernote.task.ui.fragment;

import com.obnevio.task.tomato.bean.TomatoConfig;
import com.obnevio.task.tomato.focus.FocusActivity;
import com.obnevio.task.tomato.http.TomatoCallback;

import logging.Logger2;
import tomatostate.TomatoState;

/**
 * Answer of the focus-length setting update that {@link TomatoStartAction} sends: once the new
 * length is saved, the focus screen opens ready to start for the task; a failure is only logged.
 */
class TomatoStartCallback implements TomatoCallback<String> {
    private static final Logger2 LOG = Logger2.forClass(TomatoStartCallback.class);

    final TomatoStartAction action;
    final TomatoConfig config;

    TomatoStartCallback(TomatoStartAction action, TomatoConfig config) {
        this.action = action;
        this.config = config;
    }

    @Override
    public void onSuccess(String data) {
        TaskDetailFragment fragment = action.listener.fragment;
        if (fragment.getContext() == null) {
            return;
        }
        FocusActivity.Companion.start(fragment.getContext(), TomatoState.TOMATO_READY, fragment.task);
    }

    @Override
    public void onError(String message) {
        LOG.error("Focus length not saved: " + message, null);
    }
}
