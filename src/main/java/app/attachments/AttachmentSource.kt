/*
 * Six ways an attachment can be created, with no extra data.
 */
package app.attachments

enum class AttachmentSource{
    IMPORT_WECHAT,
    TAKE_VIDEO,
    TAKE_PHOTO,
    ATTACH_PHOTO,
    RECORD_AUDIO,
    ATTACH_FILE
}
