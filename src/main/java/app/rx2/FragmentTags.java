/*
 * Builds a string for a fragment in the form path/id/tag. The path is the fragment's index among
 * its manager's fragments, prefixed by its parent's path and a dash.
 */
package app.rx2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/** Builds a textual path for a fragment from its parents, its position, its id and its tag. */
final class FragmentTags {
    public static String describe(Fragment frag) {
        String tag = buildPath(frag);
        int id = frag.getId();
        String tagName = frag.getTag();
        // A missing tag is written as the literal text null.
        if (tagName == null) {
            tagName = "null";
        }
        return tag + "/" + id + "/" + tagName;
    }

    private static String buildPath(Fragment frag) {
        String tag = "";

        if (frag.getParentFragment() != null) {
            tag = buildPath(frag.getParentFragment()) + "-";
        }

        FragmentManager fm = frag.getFragmentManager();
        if (fm != null) {
            List<Fragment> frags = fm.getFragments();
            if (frags != null && !frags.isEmpty()) {
                // A fragment at index 1 whose parent sits at index 0 gets the path 0-1. With id 5
                // and tag t, describe returns 0-1/5/t.
                for (int i = 0, len = frags.size(); i < len; i++) {
                    if (frag.equals(frags.get(i))) {
                        return tag + i;
                    }
                }
            }
        }
        // When there is no manager or no match, only the parent prefix is returned. That prefix is
        // either empty or ends in a dash.
        return tag;
    }
}
