package identity;

import java.io.Serializable;

import app.auth.IdentityType;
import identity.IdentityStatus;

/**
 * One identity a sign-in name resolved to: its text (e-mail address, phone number or user name),
 * what kind of identity it is, and what the service found for it.
 */
public class Identity implements Serializable {
    private String content;
    private IdentityType type;
    private IdentityStatus status;

    public Identity() {
    }

    public Identity(String content, IdentityType type, IdentityStatus status) {
        this.content = content;
        this.type = type;
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public IdentityType getType() {
        return type;
    }

    public void setType(IdentityType type) {
        this.type = type;
    }

    public IdentityStatus getStatus() {
        return status;
    }

    public void setStatus(IdentityStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "Identity(content:" + content + ", type:" + type + ", status:" + status + ")";
    }
}
