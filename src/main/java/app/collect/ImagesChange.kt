package app.collect

/**
 * Every change carries the full list after the change, so a listener can redraw from allImages
 * alone.
 */
sealed class ImagesChange(open val allImages: List<CollectImage>) {

    data class ImagesChanged(override val allImages: List<CollectImage>) : ImagesChange(allImages)

    /**
     * The image here may be null, unlike the other events; isUndoDelete marks a re-add after a
     * delete.
     */
    data class ImageAdded(
        val image: CollectImage?,
        val position: Int,
        val isUndoDelete: Boolean,
        override val allImages: List<CollectImage>,
    ) : ImagesChange(allImages)

    /**
     * changedFields names which image fields changed, allowing partial refreshes.
     */
    data class ImageUpdated(
        val image: CollectImage,
        val position: Int,
        val changedFields: Set<CollectImage.Key<*>>,
        override val allImages: List<CollectImage>,
    ) : ImagesChange(allImages)

    data class ImageDeleted(
        val image: CollectImage,
        val position: Int,
        override val allImages: List<CollectImage>,
    ) : ImagesChange(allImages)
}
