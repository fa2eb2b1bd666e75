package com.evernote.android.ce.crypto;

/**
 * Describes one encrypted block of a note (its id, cipher, key length and password hint), as the editor and the
 * ENML conversion exchange it. A plain Java class so that Moshi reads and writes it by its fields.
 */
public class CryptInfo {

    public String id;
    public String cipher;
    public String length;
    public String hint;

    public CryptInfo() {
    }

    public CryptInfo(String id, String cipher, String length, String hint) {
        this.id = id;
        this.cipher = cipher;
        this.length = length;
        this.hint = hint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CryptInfo)) {
            return false;
        }
        CryptInfo other = (CryptInfo) o;
        return java.util.Objects.equals(id, other.id) && java.util.Objects.equals(cipher, other.cipher)
                && java.util.Objects.equals(length, other.length) && java.util.Objects.equals(hint, other.hint);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, cipher, length, hint);
    }

    @Override
    public String toString() {
        return "CryptInfo(id=" + id + ", cipher=" + cipher + ", length=" + length + ", hint=" + hint + ")";
    }
}
