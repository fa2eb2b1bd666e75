/*
 * Defines a stamp that only passes its fixed NAME to the SkitchDomStampImpl constructor as its
 * identity.
 */
package stamps;

import com.evernote.skitchkit.models.SkitchDomStampImpl;

/**
 * The built-in "question" stamp.
 */
public class QuestionStamp extends SkitchDomStampImpl {

    public static final String NAME = "com.evernote.daltetro.question";

    public QuestionStamp() {
        super(NAME);
    }
}
