package com.evernote.crypto;

/**
 * A pending request to decrypt an encrypted block of a note, kept while the password dialog is
 * shown: the encrypted text, the cipher it was encrypted with, and the hint shown with the
 * password prompt.
 */
public class DecryptionRequest {

    private final String encryptedText;
    private final String cipher;
    private final String hint;

    public DecryptionRequest(String encryptedText, String cipher, String hint) {
        this.encryptedText = encryptedText;
        this.cipher = cipher;
        this.hint = hint;
    }

    public String getEncryptedText() {
        return encryptedText;
    }

    public String getCipher() {
        return cipher;
    }

    public String getHint() {
        return hint;
    }
}
