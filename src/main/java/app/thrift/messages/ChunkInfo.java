/*
 * Decodes a result struct from a Thrift protocol into an int member and up to three exception
 * structs. read walks the fields until one has a b of 0, dispatching on c. A member is filled only
 * when b holds the expected value; any other field is skipped, so unknown or mistyped fields are
 * dropped rather than raising an error. isValueSet reports whether the int arrived, because an int
 * has no null to mark that it is absent.
 */
package app.thrift.messages;

import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import java.util.Objects;

class ChunkInfo {
    int numericValue;
    ServiceException fieldOneValue;
    AuthException fieldTwoValue;
    AlreadyLinkedException fieldThreeValue;
    /**
     * This is the only presence flag, and it belongs to numericValue. The exception members need
     * none, since null already means absent.
     */
    private boolean[] __isset_bit_vector = new boolean[1];

    ChunkInfo(ReaderContext readerContext) {}

    public boolean isValueSet() {
        return this.__isset_bit_vector[0];
    }

    /**
     * Members are overwritten but never cleared. A reused instance therefore keeps values from an
     * earlier read when a later stream lacks those fields.
     */
    public void read(TProtocol tProtocol) throws TException {
        Objects.requireNonNull(tProtocol);
        while (true) {
            TField field = tProtocol.f();
            if (field.b == (byte) 0) {
                return;
            }
            switch (field.c) {
                case (short) 0:
                    if (field.b == (byte) 8) {
                        this.numericValue = tProtocol.h();
                        this.__isset_bit_vector[0] = true;
                        break;
                    }
                    // Integer.MAX_VALUE as the skip depth means a mismatched value of any nesting
                    // depth is consumed whole, so the next field starts at the right position.
                    TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                    break;
                case (short) 1:
                    if (field.b == (byte) 12) {
                        this.fieldOneValue = new ServiceException();
                        this.fieldOneValue.read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                    break;
                case (short) 2:
                    if (field.b == (byte) 12) {
                        this.fieldTwoValue = new AuthException();
                        this.fieldTwoValue.read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                    break;
                case (short) 3:
                    if (field.b != (byte) 12) {
                        TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.fieldThreeValue = new AlreadyLinkedException();
                        this.fieldThreeValue.read(tProtocol);
                        break;
                    }
                default:
                    TProtocolUtil.skip(tProtocol, field.b, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
