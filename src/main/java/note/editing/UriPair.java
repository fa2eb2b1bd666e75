/*
 * Holds a primary and a secondary URI in public, mutable fields.
 */
package note.editing;

import android.net.Uri;

public class UriPair {
    public Uri primaryUri;
    public Uri secondaryUri;

    public UriPair(Uri primary, Uri secondary) {
        primaryUri = primary;
        secondaryUri = secondary;
    }
}
