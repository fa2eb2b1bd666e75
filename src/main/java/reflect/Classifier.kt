/*
 * Something named that can be classified, typed by T.
 */
package reflect

interface Classifier<T> : Named, Classifiable
