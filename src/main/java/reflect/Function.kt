/*
 * A callable invocable that also exposes external, inline, operator and infix flags.
 */
package reflect

import base.Invocable

interface Function<R> : Invocable<R>, Callable2<R> {

    override val isSuspend: Boolean

    val isExternal: Boolean

    val isInline: Boolean

    val isOperator: Boolean

    val isInfix: Boolean
}
