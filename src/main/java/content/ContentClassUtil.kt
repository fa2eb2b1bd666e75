package content

/**
 * Content-class values (the notes table's content_class text) of the web clips the clipper
 * post-processes; the POST_ and AUTO_ values equal the matching ContentClass constants.
 */
object ContentClassUtil {
    /** A WeChat article clip still waiting for its images and abstract. */
    const val WECHAT_WEB_CLIP = "obnevio.wechat.pending"
    /** The same, with the automatic abstract turned off. */
    const val WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED = "obnevio.wechat.pending.noabstract"
    /** A plain web clip (made from a shared link). */
    const val WEB_CLIP_CONTENT_CLASS = "obnevio.webclip"
    /** A WeChat clip whose page was clipped; its images are still to be downloaded. */
    const val POST_WECHAT_WEB_CLIP = "obnevio.wechat.webclip"
    const val POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED = "obnevio.wechat.webclip.noabstract"
    /** A clip whose abstract is still to be generated. */
    const val AUTO_GENERATE_ABSTRACT = "obnevio.webclip.autoabstract"
}
