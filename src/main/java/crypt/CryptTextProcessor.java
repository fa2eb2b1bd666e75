package crypt;

import com.evernote.android.encryption.EvernoteEncryption;
import com.evernote.note.composer.richtext.script.CeJavascriptCommand.CeCommand;
import com.evernote.note.composer.richtext.script.CeJavascriptCommand.CommandBuilder;
import com.evernote.util.JsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds editor CRYPT commands and encrypts JSON entries. Call setCryptInfo or setEncryptionKey
 * first, as the method used requires.
 */
public class CryptTextProcessor {
    private JSONObject cryptInfo;
    private String encryptionKey;
    /** The editor's current content, as last reported by {@link #update(String)}. */
    private String text;

    public CryptTextProcessor() {
    }

    public CommandBuilder decryptWithCryptInfo(String encryptedText) throws JSONException {
        CommandBuilder decryptCommand = new CommandBuilder(CeCommand.CRYPT);
        // Wraps the text and the stored cryptInfo in a new object, leaving cryptInfo itself
        // unchanged.
        decryptCommand.setData(JsonBuilder.of("decrypt", JsonBuilder.of("plainText", encryptedText).put("cryptInfo", this.cryptInfo)));
        return decryptCommand;
    }

    public CommandBuilder decryptStoredText(String encryptedText) throws JSONException {
        // Unlike decryptWithCryptInfo, this mutates the shared cryptInfo object, so the text stays
        // in it for later calls. A null cryptInfo throws NullPointerException here.
        this.cryptInfo.put("plainText", encryptedText);
        CommandBuilder decryptCommand = new CommandBuilder(CeCommand.CRYPT);
        decryptCommand.setData(JsonBuilder.of("decrypt", this.cryptInfo));
        return decryptCommand;
    }

    /**
     * Changes the entries in place and returns the same array. Every entry must be an object with
     * a "plainText" string, or JSONException is thrown partway through, leaving earlier entries
     * already converted.
     */
    public JSONArray encryptArray(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); ++i) {
            JSONObject current = array.getJSONObject(i);
            String encryptedText = EvernoteEncryption.encrypt(current.getString("plainText"), this.encryptionKey);
            current.remove("plainText");
            current.put("cipherText", encryptedText).put("length", "128").put("cipher", "AES");
        }

        return array;
    }

    /**
     * The CRYPT command that hands the text of an encrypted block (entered password accepted) to
     * the Uno editor: the editor keeps its crypt info between commands, so the text goes into the
     * stored cryptInfo ({@link #decryptStoredText}).
     */
    public CommandBuilder encodeUno(String contentToParse) throws JSONException {
        return decryptStoredText(contentToParse);
    }

    /**
     * The CRYPT command that hands the text of an encrypted block to the CE editor: text and crypt
     * info in a new object, the stored cryptInfo unchanged ({@link #decryptWithCryptInfo}).
     */
    public CommandBuilder encodeCe(String contentToParse) throws JSONException {
        return decryptWithCryptInfo(contentToParse);
    }

    /** Keeps the processor in step with the editor content (onContentUpdated). */
    public void update(String text) {
        this.text = text;
    }

    /** The editor content last given to {@link #update(String)}, or null. */
    public String getText() {
        return text;
    }

    public void setCryptInfo(JSONObject cryptInfo) {
        this.cryptInfo = cryptInfo;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }
}
