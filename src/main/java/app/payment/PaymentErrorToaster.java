/*
 * Turns a payment error code into a short toast when it is one of two known codes.
 */
package app.payment;

import android.text.TextUtils;

import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import logging.Logger2;

public class PaymentErrorToaster {
    static {
        Logger2.forClass(PaymentErrorToaster.class);
    }

    /**
     * TextUtils.equals accepts null, so a null or unknown code shows nothing and returns false.
     * Codes 1005 and 1001 each pick their own string resource and return true.
     */
    public static boolean showPaymentError(String errorCode) {
        int toast = -1;
        if (TextUtils.equals(errorCode, "1005")) {
            toast = R.string.yx_payment_alipay_not_installed;
        } else if (TextUtils.equals(errorCode, "1001")) {
            toast = R.string.yx_payment_wechat_not_installed;
        }
        if (toast == -1) {
            return false;
        }
        ToastUtils.showShortMessage(toast);
        return true;
    }
}
