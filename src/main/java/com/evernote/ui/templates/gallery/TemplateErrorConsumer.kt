/*
 * Logs a throwable at level 6 and reports failure to SpaceApplyCallback, with the
 * apply_template_failed string unless the context is null.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import com.evernote.ui.templates.gallery.TemplateApplyHelper.SpaceApplyCallback
import com.obnevio.evertask.R
import io.reactivex.functions.Consumer
import logging.Logger2

internal class TemplateErrorConsumer constructor(private val listener: SpaceApplyCallback, private val context: Context?) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger2.instance.log(6, null, t, null)
        listener.onSpaceApplyResult(false, if ((context == null)) null else context.getString(R.string.apply_template_failed))
    }
}
