/*
 * A named parameter of a callable, used as a key in callBy.
 */
package reflect

interface Parameter : Named
