package payment;

import android.graphics.Color;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text for the wallet and order screens: pay kinds, prices (in fen), minutes of transcription time
 * and the state of a transcription.
 */
public final class PayTypeFormatter {

    /** Transcription states, as ConvertStatus codes them. */
    private static final int CONVERTING = 0;
    private static final int CONVERT_SUCCESS = 1;
    private static final int CONVERT_FAILED = 2;

    private PayTypeFormatter() {
    }

    public static String format(PayType payType) {
        if (payType == null) {
            return "";
        }
        switch (payType) {
            case ALIPAY_APP:
            case ALIPAY_APP_RECURRING:
            case FREE_WITH_ALIPAY_SIGN:
                return "Alipay";
            case WXPAY_APP:
            case WXPAY_APP_RECURRING:
                return "WeChat Pay";
            case BALANCE_PAY_WITH_ALIPAY_APP_SIGN:
            case BALANCE_NON_ITUNES:
                return "Balance";
            default:
                return payType.name();
        }
    }

    /** Seconds of transcription time as "h:mm:ss" (or "m:ss" under an hour); negative is unknown. */
    public static String format(int seconds) {
        if (seconds < 0) {
            return "--";
        }
        return formatDuration(seconds);
    }

    /** A price in fen as yuan with two decimals. */
    public static String formatPrice(int fen) {
        return String.format(Locale.US, "¥%d.%02d", fen / 100, Math.abs(fen % 100));
    }

    public static String formatDuration(int seconds) {
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    public static String getStatusText(int convertStatus) {
        switch (convertStatus) {
            case CONVERTING:
                return "Transcribing";
            case CONVERT_SUCCESS:
                return "Done";
            case CONVERT_FAILED:
                return "Failed";
            default:
                return "";
        }
    }

    public static int getStatusColor(int convertStatus) {
        switch (convertStatus) {
            case CONVERTING:
                return Color.parseColor("#F5A623");
            case CONVERT_FAILED:
                return Color.parseColor("#E02020");
            default:
                return Color.parseColor("#333333");
        }
    }
}
