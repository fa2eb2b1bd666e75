/*
 * The four visibility levels a Callable2 can report through its visibility.
 */
package reflect

enum class Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE
}
