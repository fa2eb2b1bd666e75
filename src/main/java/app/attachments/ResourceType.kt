/*
 * Two resource kinds, thumbnail or raw, each with an integer id.
 */
package app.attachments

enum class ResourceType(val id :Int){
    THUMBNAIL(1),
    RAW_RESOURCE(2)
}
