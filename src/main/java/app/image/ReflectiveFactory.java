/*
 * Builds each instance through Class.newInstance, so the type needs an accessible no-argument
 * constructor; access or instantiation failures surface as checked exceptions.
 */
package app.image;

import androidx.annotation.NonNull;

public class ReflectiveFactory<T> implements Factory<T> {

    private Class<? extends T> type;

    public ReflectiveFactory(@NonNull Class<? extends T> type) {
        this.type = type;
    }

    @Override
    public T create() throws IllegalAccessException, InstantiationException {
        return type.newInstance();
    }
}
