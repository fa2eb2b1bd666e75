// Stand-in for the Tencent open SDK's request-code table.
package sdkutil;

/**
 * Maps the request codes of open-SDK screens to the actions their results belong to.
 */
public final class OpenSdkActions {

    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private OpenSdkActions() {
    }

    /** The action of the request code, or null for a code that is not the SDK's. */
    public static String getAction(int requestCode) {
        switch (requestCode) {
            case REQUEST_LOGIN:
                return "action_login";
            case REQUEST_QQ_SHARE:
            case REQUEST_QZONE_SHARE:
                return "action_share";
            default:
                return null;
        }
    }
}
