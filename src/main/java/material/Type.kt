package material

/** Marks an int that holds one of the library sync event types (see com.obnevio.library.http.SyncEvent). */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
annotation class Type
