/*
 * Builds one cache signature per package from the installed app's version code, so cached images
 * are tied to the app version. The map is shared by all threads and lives as long as the process;
 * UiModeSignature uses the result as its base key.
 */
package cachekey;

import util.ApiHelpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.bumptech.glide.load.Key;

public final class AppVersionSignatures {
    private static final ConcurrentMap<String, Key> signatureCache = new ConcurrentHashMap();

    @NonNull
    public static Key getVersionSignature(@NonNull Context context) {
        String packageName = context.getPackageName();
        Key signature = (Key) signatureCache.get(packageName);
        if (null == signature) {
            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("AppVersionSignature", ApiHelpers.newBuilder("Cannot resolve info for").append(context.getPackageName()).toString(), e);
                packageInfo = null;
            }
            // without a version code the key is random, so nothing cached under it is reused
            String version = null != packageInfo ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
            signature = new ObjectKey(version);
            // putIfAbsent settles a race between threads that both missed. The first stored key
            // wins and every caller returns that same instance, so even a random fallback key
            // stays fixed for the rest of the process.
            Key existing = (Key) signatureCache.putIfAbsent(packageName, signature);
            if (null != existing)
                signature = existing;
        }
        return signature;
    }
}
