/*
 * Checks for app updates in stages. Three channel-configuration versions, from the server, a
 * bundled asset and shared preferences, are zipped. When the server is newest, a
 * ChannelListDownloader Single runs; otherwise the channel's store is looked up from the asset or
 * the preferences. That store picks an update-description URL built from a signature tag and a
 * channel name, which UpdateRedirectTask loads before sending the user to a store page or a
 * download URI. Each public entry point builds a fresh instance and sets source, packageName and a
 * listener or callback, and a timestamp in shared preferences lets the check-due entry points skip
 * the comparison within 24 hours.
 */
package com.evernote.util;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.WorkerThread;

import buildinfo.BuildInfo;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.obnevio.evertask.R;
import logging.Logger2;
import app.update.AutoUpdateInfo;
import update.UpdateInfoLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

/**
 * 依据服务端配置的渠道信息与更新描述文件检查应用更新，
 * 更新检查的时间间隔为24小时。
 */
public class ResponseModel {
    static final Logger2 logger = Logger2.forClass(ResponseModel.class);
    /* 渠道信息保存的共享配置文件名称 */
    private static final String UPDATE_CHANNEL = "update_channel_info";
    /* 更新检查的时间间隔配置 */
    private static final long CHECK_DUE_TIME = 24 * 3600 * 1000;
    /* 应用升级包信息描述文件的查询路径 */
    private static final String UPDATE_URL = "https://update.vendor.example/public/android_task/%s/updateInfo/update_%s.xml";
    /* 共享配置文件的关键字段 */
    private static final String KEY_CHANNEL_VERSION = "channel_version_key";
    /**
     * Holds the time of the last recorded check; isCheckDue compares it with the current time.
     */
    private static final String KEY_UPDATE_TIMESTAMPS = "update_timestamps_key";
    /* 当前应用的渠道名称 */
    String channelName = BuildInfo.of(Evernote.getAppContext()).getChannel();
    /* 当前应用保存的渠道配置版本 */
    int channelVersion = 0;
    /* 更新检查事件埋点使用的来源信息 */
    int source = 1;
    /* 保存当前应用渠道信息 */
    private ChannelInfo channelInfo;
    /**
     * Result of the "other" lookup in hasValidChannel, consulted when the app's own channel names
     * no store.
     */
    private ChannelInfo otherChannelInfo;
    /* 当前应用的包名 */
    private String packageName;
    /* 服务端下发的渠道列表 */
    List<ChannelInfo> channelList;
    /* 上下文引用（用于更新检查触发时设置） */
    private WeakReference<Context> contextRef;
    /* 更新检查结果的回调处理接口（用于手动更新触发时设置） */
    UpdateListener listener;
    /* 静默检查结果的回调处理接口 */
    UpdateCallback callback;

    private ResponseModel() {
    }

    /**
     * 合并服务端、本地资源及共享配置中的渠道配置版本，服务端版本较新时重新获取渠道信息，
     * 否则按需检查升级。
     */
    @WorkerThread
    private void checkForUpdate(final boolean forceCheck) {
        // Each source maps its own failure to a fallback value instead of failing the zip, so one
        // broken source does not stop the check.
        Single serverRef = Single.fromCallable(new ChannelVersionDownloader(this))
                .onErrorReturn(new ChannelVersionErrorHandler(this));
        // A failed asset read counts as version -1.
        Single assetRef = Single.fromCallable(new LocalChannelVersionReader(this))
                .onErrorReturn(new CollectionUtils(this));
        Single prefRef = Single.fromCallable(new ChannelVersionCallable(this))
                .onErrorReturn(new Base64Util(this));

        io.reactivex.functions.Function3 versionZipper = new io.reactivex.functions.Function3() {
            @Override
            public Object apply(Object serverValue, Object assetValue, Object prefValue) throws Exception {
                // Values arrive in source order: server, bundled asset, shared preferences.
                Integer severVersion = (Integer) serverValue;
                Integer assetVersion = (Integer) assetValue;
                Integer prefVersion = (Integer) prefValue;
                logger.info("ServerVersion is : " + severVersion + ", assetVersion is : " + assetVersion + ", sharedPrefVersion is : " + prefVersion + ".", null);

                // The server must be strictly newer than both local copies. Example: server 3,
                // asset 2, prefs 1 runs the download with isLocal 1; server 2, asset 2, prefs 1
                // takes the else branch.
                if (severVersion > assetVersion && severVersion > prefVersion) {
                    // In findChannelInfo, 1 selects the bundled asset and 0 the preferences, so
                    // whichever local copy is newer is the one consulted.
                    int isLocal = assetVersion > prefVersion ? 1 : 0;
                    Single.fromCallable(new ChannelListDownloader(ResponseModel.this))
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ListResultConsumer(ResponseModel.this, isLocal, forceCheck),
                                    new ChannelListErrorConsumer(ResponseModel.this));
                } else {
                    boolean needUpdate = assetVersion > prefVersion;
                    // With forceCheck true, as in the silent and periodic checks, no update URL is
                    // opened; only the timestamp and the callback are handled.
                    if (!forceCheck) {
                        checkUpdateUrl(needUpdate ? 1 : 0);
                    }
                    // Recording the time here restarts the 24-hour window even though no channel
                    // list was saved.
                    saveUpdateTimestamp(ResponseModel.this);
                    if (callback != null) {
                        // A server version of -1 is reported as unavailable rather than as a
                        // result.
                        if (severVersion != -1) {
                            callback.onResult(hasValidChannel(ResponseModel.this, needUpdate ? 1 : 0));
                        } else {
                            callback.onUnavailable();
                        }
                    }
                }
                // The zipped value itself is not used; the subscribe below passes no consumer.
                return true;
            }
        };
        Objects.requireNonNull(serverRef, "source1 is null");
        Objects.requireNonNull(assetRef, "source2 is null");
        Objects.requireNonNull(prefRef, "source3 is null");
        // Each source is moved to the main thread before zipping, so the zipper and everything it
        // calls, including preference writes and callbacks, run on the main thread.
        Single.zip(serverRef.observeOn(AndroidSchedulers.mainThread()), assetRef.observeOn(AndroidSchedulers.mainThread()),
                prefRef.observeOn(AndroidSchedulers.mainThread()), versionZipper)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * 通过服务端更新描述文件获取当前应用版本的升级包下载地址，若存在则发送该信息到浏览器跳转下载。
     */
    public static void checkChannelUpdate(Context context, String pack, int source) {
        // A full check runs only when due; otherwise the URL is chosen straight from stored
        // preferences (isLocal 0), with no version comparison.
        ResponseModel responseModel = new ResponseModel(context);
        // Passed as the value of every tracker event this instance sends; entry points without a
        // source keep the default of 1.
        responseModel.source = source;
        responseModel.packageName = pack;
        if (responseModel.isCheckDue()) {
            responseModel.checkForUpdate(false);
        } else {
            responseModel.checkUpdateUrl(0);
        }
    }

    /**
     * 带结果回调的手动更新检查接口。
     */
    public static void checkUpdateWithListener(Context context, UpdateListener listener, int source) {
        ResponseModel responseModel = new ResponseModel(context, listener);
        responseModel.source = source;
        // Always this app's own package, unlike checkChannelUpdate, which takes any package name.
        responseModel.packageName = Evernote.getAppContext().getPackageName();
        if (responseModel.isCheckDue()) {
            responseModel.checkForUpdate(false);
        } else {
            responseModel.checkUpdateUrl(0);
        }
    }

    /**
     * 到达检查时间间隔时自动检查更新
     */
    public static void checkUpdateIfDue(Context context) {
        ResponseModel responseModel = new ResponseModel(context);
        // There is no fallback here: within 24 hours of the last recorded check this does nothing.
        if (responseModel.isCheckDue()) {
            responseModel.checkForUpdate(true);
        }
    }

    /**
     * 使用外部应用打开升级包下载地址。
     */
    static void openUri(ResponseModel responseModel, Context context, Uri downloadUri) {
        // A null context or URI ends silently; NEW_TASK lets a non-activity context start the
        // viewer.
        if (context == null || downloadUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, downloadUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 保存各项更新检查动作的时间戳
     */
    static void saveUpdateTimestamp(ResponseModel responseModel) {
        // Only the timestamp key changes; channel entries and the version key are kept.
        SharedPreferences.Editor editor = responseModel.prefsEditor();
        editor.putLong(KEY_UPDATE_TIMESTAMPS, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * 通过应用渠道及其归属商店，检查渠道是否支持商店更新。
     * 包括：应用渠道信息自有与其它商店的两种情况。
     */
    static boolean hasValidChannel(ResponseModel responseModel, int source) {
        // Both lookups are stored on the instance as a side effect. With source 0 the result is
        // never null, but its store may be null and its goldfish -1 when nothing was saved.
        responseModel.channelInfo = responseModel.findChannelInfo(source, responseModel.channelName);
        responseModel.otherChannelInfo = responseModel.findChannelInfo(source, "other");

        // True if the app's own channel names a store and has goldfish 1, or, when it names no
        // store, if the "other" entry has goldfish 1. A named store with any other flag gives
        // false without consulting "other".
        return (responseModel.channelInfo != null && !TextUtils.isEmpty(responseModel.channelInfo.store)
                && responseModel.channelInfo.goldfishVersion == 1)
                || ((responseModel.channelInfo == null || TextUtils.isEmpty(responseModel.channelInfo.store))
                && responseModel.otherChannelInfo != null && responseModel.otherChannelInfo.goldfishVersion == 1);
    }

    /**
     * 保存解析后的渠道信息，同时保存渠道配置版本及更新检查时间戳。
     */
    static boolean saveChannelList(ResponseModel responseModel, List<ChannelInfo> channelList) {
        boolean saved = false;
        // A null or empty list changes nothing and returns false, so the previous configuration
        // stays.
        if (channelList != null && channelList.size() > 0) {
            SharedPreferences.Editor editor = responseModel.prefsEditor();
            // Clearing first drops channels missing from the new list, and also the old version
            // and timestamp, which are written back below.
            editor.clear();
            editor.apply();

            editor = responseModel.prefsEditor();
            for (ChannelInfo info : channelList) {
                if (info != null) {
                    // Keys are the channel name plus "_store" and "_goldfish", the same keys
                    // findChannelInfo reads with isLocal 0; null entries are skipped.
                    editor.putString(info.channel + "_store", info.store);
                    editor.putInt(info.channel + "_goldfish", info.goldfishVersion);
                }
            }
            editor.apply();

            editor = responseModel.prefsEditor();
            editor.putInt(KEY_CHANNEL_VERSION, responseModel.channelVersion);
            editor.apply();

            editor = responseModel.prefsEditor();
            editor.putLong(KEY_UPDATE_TIMESTAMPS, System.currentTimeMillis());
            editor.apply();

            saved = true;
        }

        return saved;
    }

    static String getChannelStore(ResponseModel responseModel, int isLocal, String channel) {
        // Null when no entry matches; with isLocal 0 it is the stored store name, which may be
        // null.
        ChannelInfo info = responseModel.findChannelInfo(isLocal, channel);
        return info != null ? info.store : null;
    }

    static boolean openMarket(ResponseModel responseModel, String storeName) {
        boolean openResult = false;
        // When isEmptyText holds for the store name, nothing is opened and false is returned.
        if (!NullSafeStrings.isEmptyText(storeName)) {
            // Any package other than the two known ones is sent to the "com.obnevio" store page.
            if (!NullSafeStrings.contentEquals(responseModel.packageName, "com.obnevio") && !NullSafeStrings.contentEquals(responseModel.packageName, "com.evernote")) {
                // The rewrite persists on the instance, so later getSignatureTag calls also see
                // the replaced package.
                responseModel.packageName = "com.obnevio";
            }
            try {
                Uri uri = Uri.parse("market://details?id=" + responseModel.packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // setPackage restricts the market intent to the given store app, and
                // resolveActivity checks that the app has a matching activity before it is
                // started.
                intent.setPackage(storeName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PackageManager packageManager = Evernote.getAppContext().getPackageManager();
                if (intent.resolveActivity(packageManager) != null) {
                    Evernote.getAppContext().startActivity(intent);
                    openResult = true;
                } else {
                    boolean hasIntent = false;
                    // For this one store, when the implicit intent does not resolve, an explicit
                    // activity class is tried before giving up.
                    if (NullSafeStrings.contentEquals(storeName, "com.baidu.appsearch")) {
                        intent.setClassName(storeName, "com.baidu.appsearch.UrlHandlerActivity");
                        hasIntent = true;
                    }
                    if (hasIntent && intent.resolveActivity(packageManager) != null) {
                        Evernote.getAppContext().startActivity(intent);
                        openResult = true;
                    } else {
                        logger.info("No Intent available to handle action.", null);
                    }
                }

            } catch (Exception e) {
                // Any exception is reported and the result stays false, so the caller falls back
                // to the download URI.
                DebugReport.printDebugTrace(e);
            }
        }
        return openResult;
    }

    static void notifyNoUpdate(ResponseModel responseModel) {
        // A listener replaces the toast; the no-update event is tracked either way.
        if (responseModel.listener != null) {
            responseModel.listener.onNoUpdate();
        } else {
            ToastUtils.showMessageWithGravity(R.string.no_updates, Toast.LENGTH_SHORT, 0);
        }

        Tracker.trackEvent("update", "click_no_update",
                "update_no_update", responseModel.source);
    }

    private ChannelInfo findChannelInfo(int isLocal, String channelName) {
        ChannelInfo info = null;
        // isLocal selects the source: 0 reads shared preferences, 2 searches the downloaded
        // channelList, and any other value, such as 1, parses the bundled JSON asset.
        if (isLocal == 0) {
            SharedPreferences sharedPreferences = Evernote.getAppContext().getSharedPreferences(UPDATE_CHANNEL, Context.MODE_PRIVATE);
            // This branch always returns an object, even for a channel that was never saved.
            info = new ChannelInfo();
            info.channel = channelName;
            info.store = sharedPreferences.getString(channelName + "_store", null);
            info.goldfishVersion = sharedPreferences.getInt(channelName + "_goldfish", -1);
        } else if (isLocal == 2 && channelList != null && channelList.size() > 0) {
            for (ChannelInfo channel : channelList) {
                if (channel != null && !NullSafeStrings.isEmptyText(channel.channel) && channel.channel.equals(channelName)) {
                    info = channel;
                    break;
                }
            }
        } else {
            // The asset is reread and reparsed on every call; read or parse failures are reported
            // and yield null.
            try (InputStream is = Evernote.getAppContext().getResources().getAssets().open("update/channel_detail.json");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                StringBuilder resultBuilder = new StringBuilder();
                String channelContent;
                while ((channelContent = reader.readLine()) != null) {
                    resultBuilder.append(channelContent);
                }
                channelContent = resultBuilder.toString();

                Gson gson = new Gson();
                Type listType = new ListTypeToken(this).getType();
                List<ChannelInfo> channelList = gson.fromJson(channelContent, listType);
                // The first entry whose name equals the requested channel wins.
                for (ChannelInfo channel : channelList) {
                    if (channel != null && !NullSafeStrings.isEmptyText(channel.channel) && channel.channel.equals(channelName)) {
                        info = channel;
                        break;
                    }
                }
            } catch (Exception e) {
                DebugReport.printDebugTrace(e);
            }
        }
        return info;
    }

    private SharedPreferences.Editor prefsEditor() {
        return Evernote.getAppContext().getSharedPreferences(UPDATE_CHANNEL, Context.MODE_PRIVATE).edit();
    }

    /**
     * 根据包名返回更新描述文件路径中的签名目录。
     */
    final String getSignatureTag() {
        return NullSafeStrings.contentEquals(packageName, "com.evernote") ? "signedEvernote" : "signedObnevio";
    }

    private boolean isCheckDue() {
        long lastUpdateTime = Evernote.getAppContext().getSharedPreferences(UPDATE_CHANNEL, Context.MODE_PRIVATE).getLong(KEY_UPDATE_TIMESTAMPS, -1);
        // Due once more than 86,400,000 ms (24 hours) have passed since the saved time. With no
        // saved time, the default of -1 makes the first check due at once.
        return Long.compare(lastUpdateTime + CHECK_DUE_TIME, System.currentTimeMillis()) < 0;
    }

    /**
     * 发送查询远程升级包描述文件地址，并引导进入浏览器检查更新。
     */
    private void openUpdateUrl(String updateUrl) {
        // Returns quietly when the URL is empty or the context has been collected.
        if (TextUtils.isEmpty(updateUrl)) {
            return;
        }

        Context context = null;
        if (contextRef != null && contextRef.get() != null) {
            context = contextRef.get();
        }

        if (context == null) {
            return;
        }

        // run() only subscribes; the load itself happens on the io scheduler.
        new UpdateRedirectTask(this, context, updateUrl).run();
    }

    final void checkUpdateUrl(int isLocal) {
        ChannelInfo info = findChannelInfo(isLocal, channelName);
        String store = info != null ? info.store : null;
        // A channel with no store uses the generic website entry in the URL; the redirect handler
        // recognises that URL and sends the user to the download URI instead of a store.
        if (TextUtils.isEmpty(store)) {
            openUpdateUrl(String.format(UPDATE_URL, getSignatureTag(), "website-an-cn-task"));
        } else {
            openUpdateUrl(String.format(UPDATE_URL, getSignatureTag(), channelName));
        }
    }

    /**
     * 以静默方式检查渠道配置版本。
     */
    public static void startUpdateCheck(Context context) {
        // Silent check: no listener or callback, and forceCheck true, so no URL is opened.
        new ResponseModel(context).checkForUpdate(true);
    }

    /**
     * 静默检查的回调处理接口，用于向界面返回版本更新检查结果 {@code true/false}；
     */
    public static void startUpdateCheckWithCallback(Context context, UpdateCallback callback) {
        new ResponseModel(context, callback).checkForUpdate(true);
    }

    private ResponseModel(Context context) {
        // Held weakly, so a pending check does not keep the context alive; once it is collected,
        // openUpdateUrl does nothing.
        this.contextRef = new WeakReference<Context>(context);
    }

    private ResponseModel(Context context, UpdateListener listener) {
        this.contextRef = new WeakReference<Context>(context);
        this.listener = listener;
    }

    private ResponseModel(Context context, UpdateCallback callback) {
        this.contextRef = new WeakReference<Context>(context);
        this.callback = callback;
    }


    /**
     * 静默检查时的回调接口
     */
    public interface UpdateCallback {
        /**
         * 表示服务端配置信息获取失败（异常），无法得出是否有升级包。
         */
        void onUnavailable();

        /**
         * 渠道与商店信息是否以满足更新。
         */
        void onResult(boolean updatable);
    }

    /**
     * 手动更新检查结果的回调接口
     */
    public interface UpdateListener {
        void onRedirected();

        void onNoUpdate();
    }


    /** The channel configuration version file: {"version": "<digits>"}. */
    static class UtilityHolder {
        @SerializedName("version")
        String version;

        private UtilityHolder() {
        }
    }

    /**
     * 渠道的详细信息，包括：渠道名称、渠道所属应用商店及商店更新支持标记。
     */
    public static class ChannelInfo {
        /* 渠道名称 */
        @SerializedName("channel")
        public String channel;

        /* 渠道所属商店 */
        @SerializedName("store")
        public String store;

        /* 商店更新支持标记 */
        @SerializedName("goldfish")
        public int goldfishVersion;
    }


    /**
     * 应用升级包信息检查的异步实现类。
     */
    class UpdateRedirectTask implements Runnable {
        final ResponseModel responseModel;
        final Context context;
        final String url;

        UpdateRedirectTask(ResponseModel responseModel, Context context, String url) {
            this.responseModel = responseModel;
            this.context = context;
            this.url = url;
        }

        @Override
        public void run() {
            // Success and error both arrive on the main thread, where the handlers below choose
            // between a store, the download URI and the no-update notice.
            UpdateInfoLoader.load(context, url)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new RedirectSuccessHandler(this),
                    new RedirectErrorHandler(this));
        }


        class RedirectSuccessHandler implements io.reactivex.functions.Consumer {
            final UpdateRedirectTask task;

            RedirectSuccessHandler(UpdateRedirectTask task) {
                this.task = task;
            }

            @Override
            public void accept(Object Item) throws Exception {
                AutoUpdateInfo updateInfo = (AutoUpdateInfo) Item;

                // A null info counts as no update.
                if (updateInfo != null && updateInfo.isUpdateFound()) {
                    // 解析到有更新则跳转到下载链接，无则提示无更新
                    if (NullSafeStrings.contentEquals(
                            String.format(UPDATE_URL, task.responseModel.getSignatureTag(), "website-an-cn-task"), task.url)) {
                        // The generic website URL always goes to the download URI; any other URL
                        // first tries the channel's store app.
                        ResponseModel.openUri(task.responseModel, task.context, updateInfo.getDownloadUri());
                        Tracker.trackEvent("update", "click_redirect",
                                String.format("update_%s", "website-an-cn-task"), task.responseModel.source);
                    } else {
                        // The store lookup uses preferences (isLocal 0) regardless of which source
                        // checkUpdateUrl consulted; when the store cannot be opened, the download
                        // URI is used.
                        if (ResponseModel.openMarket(task.responseModel, ResponseModel.getChannelStore(task.responseModel, 0, task.responseModel.channelName))) {
                            Tracker.trackEvent("update", "click_redirect",
                                    String.format("update_%s", ResponseModel.getChannelStore(task.responseModel, 0, task.responseModel.channelName) + "_store"), task.responseModel.source);
                        } else {
                            ResponseModel.openUri(task.responseModel, task.context, updateInfo.getDownloadUri());
                            Tracker.trackEvent("update", "click_redirect",
                                    String.format("update_%s", ResponseModel.getChannelStore(task.responseModel, 0, task.responseModel.channelName)), task.responseModel.source);
                        }
                    }
                    // Called whenever an update was found, whichever path was taken and even if
                    // openUri returned early.
                    if (task.responseModel.listener != null)
                        task.responseModel.listener.onRedirected();
                } else {
                    ResponseModel.notifyNoUpdate(task.responseModel);
                }
            }
        }

        class RedirectErrorHandler implements io.reactivex.functions.Consumer {
            final UpdateRedirectTask task;

            RedirectErrorHandler(UpdateRedirectTask task) {
                this.task = task;
            }

            @Override
            public void accept(Object Item) throws Exception {
                Throwable throwable = (Throwable) Item;
                // Any load error is treated as no update, so the user sees the same notice.
                ResponseModel.notifyNoUpdate(task.responseModel);
            }
        }
    }
}
