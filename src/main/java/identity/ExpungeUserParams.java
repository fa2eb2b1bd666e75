package identity;

import java.io.Serializable;

/**
 * What the account-expunging screens pass on: the identity to expunge (its content) and the name
 * of its type.
 */
public class ExpungeUserParams implements Serializable {
    private String identity;
    private String identityType;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getIdentityType() {
        return identityType;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }
}
