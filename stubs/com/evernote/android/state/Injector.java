// Stand-in for the vendor's state saving library: base of the $$StateSaver classes that copy a
// class's @State fields into and out of a Bundle.
package com.evernote.android.state;

import android.os.Bundle;

public abstract class Injector {

    Injector() {
    }

    /** Saver of the @State fields of an ordinary object (activity, fragment, presenter...). */
    public abstract static class Object<T> extends Injector {

        public Object() {
        }

        public abstract void restore(T target, Bundle state);

        public abstract void save(T target, Bundle state);
    }
}
