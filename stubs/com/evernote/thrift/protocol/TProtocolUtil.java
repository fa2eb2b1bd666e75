// Stand-in for the vendor's Thrift runtime: skips a value of a given wire type, so readers can
// pass over fields they do not know.
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;

public final class TProtocolUtil {

    private TProtocolUtil() {
    }

    /** Reads and drops one value of the given type, nesting at most maxDepth levels deep. */
    public static void skip(TProtocol prot, byte type, int maxDepth) throws TException {
        if (maxDepth <= 0) {
            throw new TProtocolException(TProtocolException.DEPTH_LIMIT, "Maximum skip depth exceeded");
        }
        switch (type) {
            case TType.BOOL:
                prot.readBool();
                break;
            case TType.BYTE:
                prot.readByte();
                break;
            case TType.I16:
                prot.readI16();
                break;
            case TType.I32:
                prot.readI32();
                break;
            case TType.I64:
                prot.readI64();
                break;
            case TType.DOUBLE:
                prot.readDouble();
                break;
            case TType.STRING:
                prot.readBinary();
                break;
            case TType.STRUCT:
                // Apache Thrift wraps this field loop in readStructBegin and readStructEnd; this
                // stub reads the fields directly, so a protocol that frames structs would have
                // that framing left unread here.
                while (true) {
                    TField field = prot.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    skip(prot, field.type, maxDepth - 1);
                    prot.readFieldEnd();
                }
                break;
            case TType.MAP: {
                TMap map = prot.readMapBegin();
                for (int i = 0; i < map.size; i++) {
                    skip(prot, map.keyType, maxDepth - 1);
                    skip(prot, map.valueType, maxDepth - 1);
                }
                prot.readMapEnd();
                break;
            }
            case TType.SET: {
                TSet set = prot.readSetBegin();
                for (int i = 0; i < set.size; i++) {
                    skip(prot, set.elemType, maxDepth - 1);
                }
                prot.readSetEnd();
                break;
            }
            case TType.LIST: {
                TList list = prot.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    skip(prot, list.elemType, maxDepth - 1);
                }
                prot.readListEnd();
                break;
            }
            default:
                throw new TProtocolException(TProtocolException.INVALID_DATA, "Unrecognized type " + type);
        }
    }
}
