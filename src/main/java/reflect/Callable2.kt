/*
 * A reflective view of something callable: its name, signature, modifiers and visibility, and ways
 * to invoke it by position or by parameter.
 */
package reflect

interface Callable2<R> : Named {

    val name: String

    val returnType: ReturnType

    val parameters: List<Parameter>

    val typeParameters: List<Any>

    val isSuspend: Boolean

    val isAbstract: Boolean

    val isFinal: Boolean

    val isOpen: Boolean

    val visibility: Visibility

    fun call(vararg args: Any?): R

    fun callBy(args: Map<Parameter, Any?>): R
}
