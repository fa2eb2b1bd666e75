package base

/** A function value; [R] is its result type. */
interface Invocable<out R> {
    val isSuspend: Boolean
}
