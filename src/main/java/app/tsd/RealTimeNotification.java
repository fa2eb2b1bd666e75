/*
 * Decodes and encodes one frame of the real-time channel, which can carry an authentication
 * result, a pushed message notification, or both, each as a nested struct. read loops over tagged
 * fields until STOP and hands each nested struct's bytes to that type's own read; write emits each
 * non-null field in id order, then STOP. A caller checks isSetAuthenticationResult and
 * isSetMessageNotification to tell which kind of frame arrived, since nothing here requires
 * exactly one of them to be set.
 */
package app.tsd;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * One frame from the real-time channel: either the answer to the authentication or a pushed
 * message notification.
 */
public class RealTimeNotification implements TBase<RealTimeNotification> {

    private static final TField AUTHENTICATION_RESULT_FIELD = new TField("authenticationResult", TType.STRUCT, (short) 1);
    private static final TField MESSAGE_NOTIFICATION_FIELD = new TField("messageNotification", TType.STRUCT, (short) 2);

    private AuthenticationResult authenticationResult;
    private MessageNotification messageNotification;

    public RealTimeNotification() {
    }

    public AuthenticationResult getAuthenticationResult() { return this.authenticationResult; }
    public void setAuthenticationResult(AuthenticationResult value) { this.authenticationResult = value; }
    public boolean isSetAuthenticationResult() { return this.authenticationResult != null; }

    public MessageNotification getMessageNotification() { return this.messageNotification; }
    public void setMessageNotification(MessageNotification value) { this.messageNotification = value; }
    public boolean isSetMessageNotification() { return this.messageNotification != null; }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            // The nested struct reads up to its own STOP marker, so when it returns the outer loop
            // resumes at the next field of this frame.
            if (field.id == 1 && field.type == TType.STRUCT) {
                this.authenticationResult = new AuthenticationResult();
                this.authenticationResult.read(iprot);
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                this.messageNotification = new MessageNotification();
                this.messageNotification.read(iprot);
            } else {
                // Unknown ids and type mismatches are skipped in full, keeping the stream
                // positioned at the next field header.
                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.authenticationResult != null) {
            oprot.writeFieldBegin(AUTHENTICATION_RESULT_FIELD); this.authenticationResult.write(oprot); oprot.writeFieldEnd();
        }
        if (this.messageNotification != null) {
            oprot.writeFieldBegin(MESSAGE_NOTIFICATION_FIELD); this.messageNotification.write(oprot); oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
    }
}
