/*
 * Wraps one optional string, field 1 with type 11, and reads or writes it as a Thrift struct, with
 * null meaning absent. equals, isSetSuggestionText, read and write all use that one null test. A
 * suggestion made with the no-argument constructor is therefore absent on the wire and equals only
 * another absent one.
 */
package app.thrift.messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.Objects;

public class TypeAheadSuggestion implements TBase<TypeAheadSuggestion> {
    private static final TField suggestionTextField = new TField("suggestionText", (byte) 11, (short) 1);
    private String suggestionText;

    /**
     * Passing null gives the same result as the no-argument constructor: the text is absent.
     */
    public TypeAheadSuggestion(String str) {
        this();
        this.suggestionText = str;
    }

    public TypeAheadSuggestion() {
    }

    @Override
    public boolean equals(Object spo) {
        if (!(spo instanceof TypeAheadSuggestion)) {
            return false;
        }
        if (this == spo) {
            return true;
        }
        TypeAheadSuggestion suggestion = (TypeAheadSuggestion) spo;
        boolean isSetSuggestionText = isSetSuggestionText();
        boolean otherIsSetSuggestionText = suggestion.isSetSuggestionText();
        // Two suggestions differ when exactly one has text, or when both have text that
        // String.equals rejects. Two absent texts compare equal.
        if ((isSetSuggestionText || otherIsSetSuggestionText) && (!isSetSuggestionText || !otherIsSetSuggestionText || !this.suggestionText.equals(suggestion.suggestionText))) {
            return false;
        }
        return true;
    }

    /**
     * A constant 0 for every instance is consistent with equals, since equal suggestions always
     * share a hash.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public String getSuggestionText() {
        return this.suggestionText;
    }

    public boolean isSetSuggestionText() {
        return this.suggestionText != null;
    }

    /**
     * Only c 1 with a b of 11 sets the text. Every other field is skipped, including c 1 with
     * another b. A repeated c 1 keeps the last text read, and an empty stream leaves the old text
     * in place.
     */
    @Override
    public void read(TProtocol tProtocol) throws TException {
        Objects.requireNonNull(tProtocol);
        while (true) {
            TField field = tProtocol.f();
            if (field.b == (byte) 0) {
                return;
            }
            if (field.c != (short) 1) {
                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
            } else if (field.b == (byte) 11) {
                this.suggestionText = tProtocol.o();
            } else {
                TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
            }
        }
    }

    public void setSuggestionText(String str) {
        this.suggestionText = str;
    }

    /**
     * Only false acts, by clearing the text. True cannot make the text present.
     */
    public void setSuggestionTextIsSet(boolean z) {
        if (!z) {
            this.suggestionText = null;
        }
    }

    /**
     * An empty string is still written, because only null counts as absent.
     */
    @Override
    public void write(TProtocol tProtocol) throws TException {
        Objects.requireNonNull(tProtocol);
        if (this.suggestionText != null) {
            tProtocol.writeFieldBegin(suggestionTextField);
            tProtocol.writeString(this.suggestionText);
        }
        // field stop marker
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
