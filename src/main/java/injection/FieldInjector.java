package injection;

/**
 * Marks a class that sets the injected fields of T (its static inject* methods take the instance
 * and the value), the way the dependency-injection code of the app fills views it does not create.
 */
public interface FieldInjector<T> {
}
