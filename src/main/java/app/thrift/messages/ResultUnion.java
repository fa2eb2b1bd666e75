/*
 * Reads a reply struct from a TProtocol whose field layout is fixed at construction: the
 * constructor maps an id to setField, and read2 picks one of three parsing loops from it. Every
 * layout stores a NoteRefStruct result (or, in layout 2, a list of them) in unionValue, and puts
 * exception fields in otherValue and spec. Fields of an unexpected kind or an unknown case go to
 * TProtocolUtil.skip so the stream stays aligned.
 */
package app.thrift.messages;

import app.auth.NoteRefStruct;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;
import java.util.ArrayList;
import java.util.List;

class ResultUnion {
    // Picks the field layout used by read2; anything other than 1 or 2 means layout 0
    public ResultUnion(ReaderContext context, int id) {
        switch (id) {
            case 1:
                setField = 1;
                break;
            case 2:
                setField = 2;
                break;
            default:
                setField = 0;
        }
    }
    /**
     * Public and mutable, so changing it after construction changes which layout read2 uses; the
     * constructor only ever produces 0, 1 or 2.
     */
    public int setField;

    // field 0: a single NoteRefStruct, or a list of them in layout 2
    Object unionValue;

    // ServiceException in layouts 0 and 2, AlreadyLinkedException in layout 1
    Object otherValue;

    /**
     * Filled from case 2 in layouts 0 and 2 but from case 1 in layout 1, so the same case number
     * means a different exception depending on setField.
     */
    AuthException spec;

    /**
     * Example: new ResultUnion(ctx, 2) sets setField to 2, which matches no case label here, so
     * read2 runs the default loop and expects case 0 as a LIST; an id of 7 gives setField 0 and
     * the first loop, which expects a single struct.
     */
    public void read2(TProtocol protocol) throws TException {
        switch (setField) {
            // Each loop below exits only through return on a STOP field or by an exception, so the
            // missing break between cases never lets one layout fall into the next.
            case 0:
                while (true) {
                    TField field = protocol.f();
                    if (field.b == TType.STOP) {
                        return;
                    }
                    // A field repeated in the stream overwrites the earlier value, and fields
                    // absent from the stream keep whatever a previous read2 call left.
                    switch (field.c) {
                        case 0:
                            if (field.b == TType.STRUCT) {
                                NoteRefStruct result = new NoteRefStruct();
                                // unionValue is assigned before result.read runs, so if read
                                // throws, unionValue still points at the partly filled struct.
                                unionValue = result;
                                result.read(protocol);
                            } else {
                                TProtocolUtil.skip(protocol, field.b, Integer.MAX_VALUE);
                            }
                            break;
                        case 1:
                            if (field.b == TType.STRUCT) {
                                otherValue = new ServiceException();
                                ((ServiceException) otherValue).read(protocol);
                            } else {
                                TProtocolUtil.skip(protocol, field.b, Integer.MAX_VALUE);
                            }
                            break;
                        case 2:
                            if (field.b == TType.STRUCT) {
                                spec = new AuthException();
                                spec.read(protocol);
                            } else {
                                TProtocolUtil.skip(protocol, field.b, Integer.MAX_VALUE);
                            }
                            break;
                        default:
                            TProtocolUtil.skip(protocol, field.b, Integer.MAX_VALUE);
                    }
                }
            case 1:
                while (true) {
                    TField field = protocol.f();
                    if (field.b == TType.STOP) {
                        return;
                    }
                    switch (field.c) {
                        case 0:
                            if (field.b == TType.STRUCT) {
                                NoteRefStruct result = new NoteRefStruct();
                                unionValue = result;
                                result.read(protocol);
                            } else {
                                TProtocolUtil.skip(protocol, field.b, Integer.MAX_VALUE);
                            }
                            break;
                        case 1:
                            if (field.b == TType.STRUCT) {
                                spec = new AuthException();
                                spec.read(protocol);
                            } else {
                                TProtocolUtil.skip(protocol, field.b, Integer.MAX_VALUE);
                            }
                            break;
                        case 2:
                            if (field.b == TType.STRUCT) {
                                otherValue = new AlreadyLinkedException();
                                ((AlreadyLinkedException) otherValue).read(protocol);
                            } else {
                                TProtocolUtil.skip(protocol, field.b, Integer.MAX_VALUE);
                            }
                            break;
                        default:
                            TProtocolUtil.skip(protocol, field.b, Integer.MAX_VALUE);
                    }
                }
            default:
                while (true) {
                    TField field = protocol.f();
                    if (field.b == TType.STOP) {
                        return;
                    }
                    switch (field.c) {
                        case 0:
                            if (field.b == TType.LIST) {
                                TList list = protocol.j();
                                // The ArrayList is sized with list.b and stored in unionValue
                                // before any element is read. A negative list.b makes the
                                // ArrayList constructor throw IllegalArgumentException, zero
                                // leaves an empty list, and a failing element read leaves the
                                // earlier elements in place.
                                List<NoteRefStruct> values = new ArrayList<>(list.b);
                                unionValue = values;
                                for (int i = 0; i < list.b; i++) {
                                    NoteRefStruct result = new NoteRefStruct();
                                    result.read(protocol);
                                    values.add(result);
                                }
                            } else {
                                TProtocolUtil.skip(protocol, field.b, Integer.MAX_VALUE);
                            }
                            break;
                        case 1:
                            if (field.b == TType.STRUCT) {
                                otherValue = new ServiceException();
                                ((ServiceException) otherValue).read(protocol);
                            } else {
                                TProtocolUtil.skip(protocol, field.b, Integer.MAX_VALUE);
                            }
                            break;
                        case 2:
                            if (field.b == TType.STRUCT) {
                                spec = new AuthException();
                                spec.read(protocol);
                            } else {
                                TProtocolUtil.skip(protocol, field.b, Integer.MAX_VALUE);
                            }
                            break;
                        default:
                            TProtocolUtil.skip(protocol, field.b, Integer.MAX_VALUE);
                    }
                }
        }
    }
}
