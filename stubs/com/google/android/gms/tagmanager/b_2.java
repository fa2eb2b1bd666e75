// Stand-in for the Google Tag Manager data layer under the name the app uses (b_2): c(key, value)
// pushes a value. With no Tag Manager service the values stay in this process.
package com.google.android.gms.tagmanager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class b_2 {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public void c(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
