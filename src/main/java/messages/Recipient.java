package messages;

import app.auth.NotePrivilege;

/**
 * Someone a note or notebook is shared with, as the sharing screens list them: a display name,
 * the privilege granted, and the recipient's identity id (0 when it has none).
 */
public abstract class Recipient {

    public abstract String getDisplayName();

    public abstract NotePrivilege getPrivilege();

    public abstract long getRecipientIdentityId();
}
