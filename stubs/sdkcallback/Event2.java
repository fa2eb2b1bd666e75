// Stand-in for the Tencent open SDK's UI error.
package sdkcallback;

/**
 * An open-SDK error: code, message and detail.
 */
public class Event2 {

    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public Event2(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "Event2(code=" + errorCode + ", message=" + errorMessage + ", detail=" + errorDetail + ")";
    }
}
