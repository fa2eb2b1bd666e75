/*
 * Carries the suggestion list of a findSearchSuggestions answer across a Thrift protocol. read
 * takes field 1 as a list of TypeAheadSuggestion structs, each read by its own read method, and
 * skips every other field until STOP. write sends the list only when it is non-null, so an unset
 * list (field absent) and an empty one (zero elements) differ on the wire.
 */
package app.thrift.messages;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/** Answer of findSearchSuggestions: the type-ahead suggestions for the typed prefix. */
public class SearchSuggestionsResponse implements TBase<SearchSuggestionsResponse> {

    private static final TField TYPE_AHEAD_SUGGESTIONS_FIELD = new TField("typeAheadSuggestions", TType.LIST, (short) 1);

    private List<TypeAheadSuggestion> typeAheadSuggestions;

    public SearchSuggestionsResponse() {
    }

    public List<TypeAheadSuggestion> getTypeAheadSuggestions() { return this.typeAheadSuggestions; }
    public void setTypeAheadSuggestions(List<TypeAheadSuggestion> suggestions) { this.typeAheadSuggestions = suggestions; }
    /**
     * Returns true for an empty list too; only null counts as unset.
     */
    public boolean isSetTypeAheadSuggestions() { return this.typeAheadSuggestions != null; }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                // A list header with size 3 builds a list of capacity 3 and reads three structs in
                // order. A negative size gives capacity 0 and no iterations, and a repeated field
                // 1 replaces the earlier list.
                this.typeAheadSuggestions = new ArrayList<>(Math.max(list.size, 0));
                for (int i = 0; i < list.size; i++) {
                    TypeAheadSuggestion suggestion = new TypeAheadSuggestion();
                    suggestion.read(iprot);
                    this.typeAheadSuggestions.add(suggestion);
                }
                iprot.readListEnd();
            } else {
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.typeAheadSuggestions != null) {
            oprot.writeFieldBegin(TYPE_AHEAD_SUGGESTIONS_FIELD);
            // The element type STRUCT and the count go out before the elements; the count is the
            // size at this moment and the loop then writes every element.
            oprot.writeListBegin(new TList(TType.STRUCT, this.typeAheadSuggestions.size()));
            for (TypeAheadSuggestion suggestion : this.typeAheadSuggestions) {
                suggestion.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
    }
}
