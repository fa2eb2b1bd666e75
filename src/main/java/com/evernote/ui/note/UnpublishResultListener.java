package com.evernote.ui.note;

import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import kotlin.jvm.functions.Function0;

/** The published note was taken down: the screen shows it as unpublished again. */
final class UnpublishResultListener implements Function0<String> {
    private final CeNoteFragment fragment;

    UnpublishResultListener(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String invoke() {
        fragment.setNotePublished(false);
        ToastUtils.show(R.string.unpublish_suc_toast);
        fragment.refreshView();
        return "";
    }
}
