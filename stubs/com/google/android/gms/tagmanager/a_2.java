// Stand-in for the Google Tag Manager container under the name the app uses (a_2): c(key) reads a
// number, e() tells whether it is the default container. No container is ever loaded here.
package com.google.android.gms.tagmanager;

public abstract class a_2 extends Container {
    public abstract long c(String key);

    public boolean e() {
        return isDefault();
    }
}
