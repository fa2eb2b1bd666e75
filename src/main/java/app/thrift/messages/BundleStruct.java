/*
 * Reads a reply struct from a TProtocol into three exception slots: a ServiceException, an
 * AuthException and an AlreadyLinkedException, each parsed by that type's own read method. Cases
 * 1, 2 and 3 fill the slots in that order. Slots with no matching field stay null, so a caller
 * finds the reported error by checking which slot is non-null.
 */
package app.thrift.messages;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;

class BundleStruct {
    ServiceException firstValue;
    AuthException secondValue;
    AlreadyLinkedException thirdValue;

    /**
     * The context argument is neither stored nor used; all three slots start out null.
     */
    BundleStruct(ReaderContext context) { }

    /**
     * A repeated case replaces the earlier exception in its slot, and read3 never clears a slot,
     * so calling it twice keeps values from the first pass.
     */
    public void read3(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.f();
            if (field.b == TType.STOP) {
                break;
            }

            switch (field.c) {
                case 1: // FIRST_VALUE
                    if (field.b == TType.STRUCT) {
                        firstValue = new ServiceException();
                        firstValue.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.b, Integer.MAX_VALUE);
                    }
                    break;
                case 2: // SECOND_VALUE
                    if (field.b == TType.STRUCT) {
                        secondValue = new AuthException();
                        secondValue.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.b, Integer.MAX_VALUE);
                    }
                    break;
                case 3: // THIRD_VALUE
                    if (field.b == TType.STRUCT) {
                        thirdValue = new AlreadyLinkedException();
                        thirdValue.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.b, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.b, Integer.MAX_VALUE);
                    break;
            }
        }
    }
}
