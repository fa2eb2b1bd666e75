package com.obnevio.clipper

import com.evernote.clipper.ClipInfo
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ClipScheduler {
    @JvmStatic
    fun scheduleClip(clipInfo : ClipInfo,index : Int) {
            // The task runs on a new thread and its result and errors are ignored, as subscribe
            // has empty consumers.
            Single
                .fromCallable(ClipTask(clipInfo,index))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ }, { })
    }
}
