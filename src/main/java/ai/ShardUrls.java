/*
 * Builds service URLs for a shard. baseUrl picks a base from the account's custom-server setting
 * or from the bootstrap result, and the other methods append shard paths to it.
 */
package ai;

import android.text.TextUtils;

import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.AppComponents;

public class ShardUrls {
    public static String baseUrl() {
        String staging;
        if (AppComponents.accountManager().getAccount().isCustomServer()) {
            staging = androidx.appcompat.widget.a_2.serviceBaseUrl();
        } else {
            staging = BootstrapManager.getInstance().getServiceUrl();
        }
        // Without a bootstrap result (e.g. after a restart) the signed-in account's service URL.
        return TextUtils.isEmpty(staging) ? AppComponents.accountManager().getAccount().info().getServiceUrl() : staging;
    }

    public static String notestoreUrl(String shardId) {
        // For shard "s1" this gives base + "/shard/s1/notestore"; shardId is appended as is.
        return baseUrl() + "/shard/" + shardId + "/notestore";
    }

    public static String shardUrl(String shardId) {
        return baseUrl() + "/shard/" + shardId + "/";
    }
}
