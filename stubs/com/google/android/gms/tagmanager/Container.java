// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager): a container of configuration
// values. The Tag Manager service cannot be reached here, so no container is ever loaded.
package com.google.android.gms.tagmanager;

public abstract class Container {
    public abstract boolean isDefault();

    public abstract String getString(String key);
}
