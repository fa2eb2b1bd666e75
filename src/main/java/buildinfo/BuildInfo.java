package buildinfo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * What this build is: its type and revision, its channel, and the store URLs of the apps it
 * links to. Read once from the raw build properties resource (set by
 * {@link #setBuildPropResource(int)}); "FLAVOR.APP.KEY" entries override plain "KEY" entries.
 */
public class BuildInfo {
    private static final String TAG = "BuildInfo";

    private static volatile int buildPropResource;
    private static volatile BuildInfo instance;

    /** Values of the build itself. */
    public enum BuildInfoKey {
        REVISION, BUILD_TYPE, BUILD, BASE_SEARCH_URI, CHANNEL, DEFAULT_URL
    }

    /** Short names some callers use for the build values. */
    public enum Key {
        REVISION(BuildInfoKey.REVISION), BUILD_TYPE(BuildInfoKey.BUILD_TYPE);

        final BuildInfoKey key;

        Key(BuildInfoKey key) {
            this.key = key;
        }
    }

    /** Per-app store properties. */
    public enum PropKey {
        PRODUCT_URI, RATE_URI, DIRECT_DOWNLOAD_LOOKUP_URL;

        public String getPropString() {
            return name();
        }
    }

    /** Apps whose store properties a build may carry. */
    public enum PropApp {
        EVERNOTE, EVERNOTE_WIDGET, FOOD, HELLO, DALTETRO, SKITCHDEV, SKITCHBETA, SKITCHWORLD, OFFICE_SUITE
    }

    /** Property sets: release values first, base values as the fallback. */
    public enum Flavor {
        BASE, RELEASE
    }

    /** The properties of one app in one flavor. */
    public static class BuildEntry {
        public final Properties properties;

        BuildEntry(Properties properties) {
            this.properties = properties;
        }
    }

    private final Context context;
    private Properties properties = new Properties();
    /** The app this build is. */
    public PropApp app = PropApp.EVERNOTE;

    private BuildInfo(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        update();
    }

    // ----------------------------- instance -----------------------------

    public static void setBuildPropResource(int rawResId) {
        buildPropResource = rawResId;
        if (instance != null) {
            instance.update();
        }
    }

    public static BuildInfo init(Context context) {
        return getInstance(context);
    }

    public static BuildInfo init(Context context, Object unused) {
        return getInstance(context);
    }

    public static BuildInfo getInstance(Context context) {
        BuildInfo result = instance;
        if (result == null) {
            synchronized (BuildInfo.class) {
                result = instance;
                if (result == null) {
                    result = new BuildInfo(context);
                    instance = result;
                }
            }
        }
        return result;
    }

    public static BuildInfo from(Context context) {
        return getInstance(context);
    }

    public static BuildInfo of(Context context) {
        return getInstance(context);
    }

    /** Reads the build properties again. */
    public synchronized void update() {
        Properties loaded = new Properties();
        int res = buildPropResource;
        if (res != 0) {
            try (InputStream in = context.getResources().openRawResource(res)) {
                loaded.load(in);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "update: cannot read build properties", e);
            }
        }
        properties = loaded;
    }

    // ----------------------------- values -----------------------------

    /** A raw build property, or null. */
    public synchronized String getProperty(String name) {
        String value = properties.getProperty(name);
        return TextUtils.isEmpty(value) ? null : value.trim();
    }

    public String getValue(BuildInfoKey key) {
        String value = getProperty(key.name());
        if (value == null && key == BuildInfoKey.BUILD) {
            value = getProperty(BuildInfoKey.BUILD_TYPE.name());
        }
        return value;
    }

    public String get(BuildInfoKey key) {
        return getValue(key);
    }

    public String getValue(Key key) {
        return getValue(key.key);
    }

    /** The build value for the flavor ("RELEASE.KEY"), or the plain one for BASE. */
    public String getKeyValue(Flavor flavor, BuildInfoKey key) {
        String value = getProperty(flavor.name() + "." + key.name());
        return value != null || flavor != Flavor.BASE ? value : getValue(key);
    }

    /** The entry of the app in the flavor, or null when the build has none for it. */
    public synchronized BuildEntry findEntry(Flavor flavor, PropApp propApp) {
        String prefix = flavor.name() + "." + propApp.name() + ".";
        Properties entry = new Properties();
        for (String name : properties.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                entry.setProperty(name.substring(prefix.length()), properties.getProperty(name));
            }
        }
        if (entry.isEmpty() && flavor == Flavor.BASE && propApp == app) {
            for (PropKey key : PropKey.values()) {
                String value = properties.getProperty(key.name());
                if (value != null) {
                    entry.setProperty(key.name(), value);
                }
            }
        }
        return entry.isEmpty() ? null : new BuildEntry(entry);
    }

    public String getPropertyValue(Flavor flavor, PropApp propApp, PropKey key) {
        BuildEntry entry = findEntry(flavor, propApp);
        if (entry == null) {
            return null;
        }
        String value = entry.properties.getProperty(key.getPropString());
        return TextUtils.isEmpty(value) ? null : value;
    }

    /** The distribution channel of this build. */
    public String getChannel() {
        String channel = getValue(BuildInfoKey.CHANNEL);
        return channel != null ? channel : "default";
    }

    /** The service URL this build talks to by default. */
    public String getDefaultUrl() {
        String url = getValue(BuildInfoKey.DEFAULT_URL);
        return url != null ? url : "https://app.vendor.example";
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getPlatform() {
        return "Android " + Build.VERSION.RELEASE;
    }

    // ----------------------------- build type -----------------------------

    private String buildType() {
        String type = getValue(BuildInfoKey.BUILD_TYPE);
        return type == null ? "release" : type.toLowerCase(java.util.Locale.US);
    }

    public boolean isReleaseBuild() {
        return "release".equals(buildType()) || "public".equals(buildType());
    }

    public boolean isBetaBuild() {
        return "beta".equals(buildType()) || "prerelease".equals(buildType());
    }

    public boolean isPreviewBuild() {
        return "preview".equals(buildType()) || isBetaBuild();
    }

    public boolean isDebugBuild() {
        return "debug".equals(buildType());
    }

    public boolean isDevBuild() {
        return "dev".equals(buildType()) || "development".equals(buildType()) || isDebugBuild();
    }

    public boolean isTestBuild() {
        return "test".equals(buildType()) || "ci".equals(buildType()) || "automation".equals(buildType());
    }

    public boolean isStagingBuild() {
        return "staging".equals(buildType()) || "stage".equals(buildType());
    }

    public boolean isFlowBuild() {
        return "flow".equals(buildType());
    }

    public boolean isInternalBuild() {
        return !isReleaseBuild() && !isBetaBuild() && !isPreviewBuild();
    }
}
