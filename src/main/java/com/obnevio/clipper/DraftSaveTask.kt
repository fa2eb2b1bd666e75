/*
 * Ignores the Boolean it receives and runs draft.finalizeClip on an IO thread, discarding the
 * result and printing any error's stack trace.
 */
package com.obnevio.clipper

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * 异步保存笔记
 */
internal class DraftSaveTask(val draft: ClipDraftManager, val callback: ClipDraftManager.FinalizeCallback) : Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        Observable.fromCallable {
            draft.finalizeClip(null, callback)
        }.subscribeOn(Schedulers.io()).subscribe({ }, { it.printStackTrace() })
    }
}
