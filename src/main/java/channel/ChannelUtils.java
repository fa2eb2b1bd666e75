package channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The distribution channel the app was built for (app store name such as "huawei-cn-task"). It is
 * read from the manifest meta-data "CHANNEL" (or "UMENG_CHANNEL"); the caller's default is
 * returned when neither is set.
 */
public final class ChannelUtils {
    private static volatile String cached;

    private ChannelUtils() {
    }

    public static String getChannel(Context context, String defaultChannel) {
        String channel = cached;
        if (channel == null && context != null) {
            channel = readMetaData(context, "CHANNEL");
            if (TextUtils.isEmpty(channel)) {
                channel = readMetaData(context, "UMENG_CHANNEL");
            }
            if (!TextUtils.isEmpty(channel)) {
                cached = channel;
            }
        }
        return TextUtils.isEmpty(channel) ? defaultChannel : channel;
    }

    public static String getChannel(Context context) {
        return getChannel(context, null);
    }

    private static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null) {
                return null;
            }
            Object value = meta.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }
}
