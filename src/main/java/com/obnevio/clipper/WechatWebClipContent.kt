/*
 * Content-class descriptor for WeChat web clips, exposed through one shared instance and reporting
 * type id 5.
 */
package com.obnevio.clipper

import content.ContentClass
import content.ContentClassBase

class WechatWebClipContent : ContentClassBase() {
    override fun getContentClass(): ContentClass {
        return ContentClass.POST_WECHAT_WEB_CLIP
    }

    override fun getTypeId(): Int {
        return 5
    }

    companion object {
        @JvmStatic
        val instance: WechatWebClipContent = WechatWebClipContent()
    }

}
