package marker

/**
 * Common supertype of the function interfaces in package functional (Function0..Function12);
 * [R] is the result type of their invoke.
 */
interface FunctionMarker<out R>
