/*
 * The named return type of a callable, as given by Callable2.
 */
package reflect

interface ReturnType : Named
