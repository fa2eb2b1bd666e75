/*
 * Creates instances of T, letting reflective instantiation failures propagate.
 */
package app.image;

public interface Factory<T> {

    T create() throws IllegalAccessException, InstantiationException;
}
