/*
 * Formats a device and app record as one comma-separated line of eight fields: a millisecond
 * timestamp, the device model, the app id, two fixed literal fields and three extra values.
 */
package logging;

import android.os.Build;

import app.util2.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DeviceInfo {

    private String appId;
    private String extraOne;
    private String extraTwo;
    private String extraThree;

    public DeviceInfo(String productCode, String appId, String featureVersion, String badcaseVersion, String extraOne, String extraTwo, String extraThree) {
        this.appId = appId;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.extraThree = extraThree;
    }

    public final String toString() {
        // A new formatter is made on each call because SimpleDateFormat keeps internal state and
        // is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // Each extra longer than 20 characters is cut to its first 20, so a 25-character value
        // keeps 20 and a 20-character value stays whole; a blank value is appended unchanged.
        StringBuffer buffer = new StringBuffer(dateFormat.format(Calendar.getInstance().getTime())).append("," + Build.MODEL).append("," + this.appId).append(",APPSecuritySDK-ALIPAY").append(",3.2.2-20180331").append("," +
                (Utils.isBlank(this.extraOne) ? this.extraOne : (this.extraOne.length() >= 20 ? this.extraOne.substring(0, 20) : this.extraOne))).append("," +
                (Utils.isBlank(this.extraTwo) ? this.extraTwo : (this.extraTwo.length() >= 20 ? this.extraTwo.substring(0, 20) : this.extraTwo))).append("," +
                (Utils.isBlank(this.extraThree) ? this.extraThree : (this.extraThree.length() >= 20 ? this.extraThree.substring(0, 20) : this.extraThree)));
        return buffer.toString();
    }
}
