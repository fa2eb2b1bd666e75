/*
 * Defines a stamp that only passes its fixed NAME to the SkitchDomStampImpl constructor as its
 * identity.
 */
package stamps;

import com.evernote.skitchkit.models.SkitchDomStampImpl;

/**
 * The built-in "approved" stamp.
 */
public class ApprovedStamp extends SkitchDomStampImpl {

    public static final String NAME = "com.evernote.daltetro.approved";

    public ApprovedStamp() {
        super(NAME);
    }
}
