package noteresources;

import content.ContentClass;

/**
 * Rules for a note's resources when its content is written.
 */
public final class NoteResourceUtil {

    private NoteResourceUtil() {
    }

    /**
     * True for notes of a content class that has its own app helper: their content does not
     * reference every resource, so resources missing from the written content are kept.
     */
    public static boolean shouldSimplify(ContentClass contentClass) {
        return contentClass != null && contentClass.getAppHelper() != null;
    }
}
