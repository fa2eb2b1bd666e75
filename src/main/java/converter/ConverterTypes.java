package converter;

import android.content.Context;
import android.util.TypedValue;

import com.evernote.Evernote;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

/**
 * Conversions shared by the space, payment and transcription screens: dp sizes, resource hashes
 * as text, numbers as text, and the user message for a failed space request.
 */
public final class ConverterTypes {

    /** Code of a request refused because the app is showing a shared note only. */
    public static final int CODE_SHARE_NOTE_MODE = 1002;

    private ConverterTypes() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Lower-case hex of a resource hash; empty for none. */
    public static String hashToString(byte[] hash) {
        if (hash == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    public static String toText(int value) {
        return Integer.toString(value);
    }

    /** The badge configuration used when the server sends none: no discount badges. */
    public static String defaultDiscountBadgeJson() {
        return "{\"discountInfo\":[]}";
    }

    /**
     * Tells the user that a space request failed: offline, or a general failure. Always true: every
     * code is handled here (the share-note-mode code silently), so callers need not show the raw
     * code.
     */
    public static boolean handleErrorCode(int code) {
        if (code == CODE_SHARE_NOTE_MODE) {
            return true;
        }
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ToastUtils.showShortMessage(R.string.network_is_unreachable);
        } else {
            ToastUtils.showShortMessage(R.string.operation_failed);
        }
        return true;
    }

    /**
     * True for space error codes that have their own handling (share-note mode, name already
     * taken, space limit reached), so callers skip their generic failure message.
     */
    public static boolean isKnownErrorCode(int code) {
        return code == CODE_SHARE_NOTE_MODE || code == 11029 || code == 11035;
    }

    /**
     * The message resource for a failed space request's status, or -1 when there is no specific
     * message (callers then use their own generic text).
     */
    public static int toMessageRes(int status) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            return R.string.network_is_unreachable;
        }
        return -1;
    }
}
