package identity;

import java.io.Serializable;
import java.util.List;

/**
 * The identity a sign-in name resolved to, and all identities found for it.
 */
public class IdentityInfo implements Serializable {
    private Identity identity;
    private List<Identity> identities;

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public List<Identity> getIdentities() {
        return identities;
    }

    public void setIdentities(List<Identity> identities) {
        this.identities = identities;
    }
}
