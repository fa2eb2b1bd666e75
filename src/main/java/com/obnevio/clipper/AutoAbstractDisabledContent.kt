/*
 * Content-class descriptor for WeChat web clips whose automatic summary is disabled. It is shared
 * through one instance and reports type id 5, the same as WechatWebClipContent.
 */
package com.obnevio.clipper

import content.ContentClass
import content.ContentClassBase

class AutoAbstractDisabledContent : ContentClassBase() {
    override fun getContentClass(): ContentClass {
        return ContentClass.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
    }

    override fun getTypeId(): Int {
        return 5
    }

    companion object {
        @JvmStatic
        val instance: AutoAbstractDisabledContent = AutoAbstractDisabledContent()
    }
}
