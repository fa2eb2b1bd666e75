// Stand-in for the vendor's state saving library: puts a value of a type the Bundle cannot hold
// under a key, and gets it back.
package com.evernote.android.state;

import android.os.Bundle;

public interface Bundler<T> {

    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
