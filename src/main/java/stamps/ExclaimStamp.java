/*
 * Defines a stamp that only passes its fixed NAME to the SkitchDomStampImpl constructor as its
 * identity.
 */
package stamps;

import com.evernote.skitchkit.models.SkitchDomStampImpl;

/**
 * The built-in "exclaim" stamp.
 */
public class ExclaimStamp extends SkitchDomStampImpl {

    public static final String NAME = "com.evernote.daltetro.exclaim";

    public ExclaimStamp() {
        super(NAME);
    }
}
