/*
 * Copies the fragment's two @State boolean flags into a Bundle and back, keyed by their field
 * names, through one shared InjectionHelper. The save method writes both flags and the restore
 * method reads both back.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class BobLandingFragment$$StateSaver<T extends BobLandingFragment> extends Injector.Object<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.landing.BobLandingFragment$$StateSaver", BUNDLERS);

    /**
     * Reads the same two keys that save writes, so both flags survive the fragment being
     * recreated.
     */
    @Override // com.evernote.android.state.Injector.Object
    public void restore(T t, Bundle bundle) {
        InjectionHelper injectionHelper = HELPER;
        t.mTrackedEmailEdit = injectionHelper.getBoolean(bundle, "mTrackedEmailEdit");
        t.mTrackedEmailType = injectionHelper.getBoolean(bundle, "mTrackedEmailType");
    }

    @Override // com.evernote.android.state.Injector.Object
    public void save(T t, Bundle bundle) {
        InjectionHelper injectionHelper = HELPER;
        injectionHelper.putBoolean(bundle, "mTrackedEmailEdit", t.mTrackedEmailEdit);
        injectionHelper.putBoolean(bundle, "mTrackedEmailType", t.mTrackedEmailType);
    }
}
