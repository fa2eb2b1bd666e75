/*
 * Defines a stamp that only passes its fixed NAME to the SkitchDomStampImpl constructor as its
 * identity.
 */
package stamps;

import com.evernote.skitchkit.models.SkitchDomStampImpl;

/**
 * The built-in "rejected" stamp.
 */
public class RejectedStamp extends SkitchDomStampImpl {

    public static final String NAME = "com.evernote.daltetro.rejected";

    public RejectedStamp() {
        super(NAME);
    }
}
