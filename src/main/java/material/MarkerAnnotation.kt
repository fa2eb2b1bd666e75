/*
 * Declares a runtime-retained annotation with no parameters and an empty companion.
 */
package material

@Retention(AnnotationRetention.RUNTIME)
annotation class MarkerAnnotation {
    companion object
}
