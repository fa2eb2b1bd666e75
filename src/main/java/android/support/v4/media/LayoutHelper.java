package android.support.v4.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Inflates a layout with the inflater of the parent's context. */
public final class LayoutHelper {

    private LayoutHelper() {
    }

    public static View inflate(ViewGroup parent, int layoutResId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, root, attachToRoot);
    }
}
