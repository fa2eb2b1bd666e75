/*
 * Sends the user to this app's page in a phone's app market. openAppStoreDetail builds a
 * market-scheme view intent and asks resolveMarketActivity for a market detail activity to pin it
 * to; that method probes a fixed list of packages through hasActivitiesForPackage. The intent is
 * opened only if the package manager can resolve it, and a toast is shown otherwise. Samsung
 * devices go to openSamsungStoreDetail instead. getLaunchActivityName stands apart and reads this
 * app's launcher activity class.
 */
package push;

import logging.Logger2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import java.util.List;

public class AppMarketHelper
{
    protected static final Logger2 log = Logger2.getLogger(AppMarketHelper.class);

    public static String appStorePackage = "";

    /**
     * Package names probed by resolveMarketActivity, in the fixed order of its if-else chain.
     */
    private static final String MI_APP_STORE = "com.xiaomi.market";
    private static final String BBK_APP_STORE = "com.bbk.appstore";
    private static final String OPPO_APP_STORE = "com.oppo.market";
    private static final String HUAWEI_APP_STORE = "com.huawei.appmarket";
    private static final String ZTE_APP_STORE = "zte.com.market";
    private static final String COOL_APP_STORE = "com.coolapk.market";
    private static final String QIHOO_APP_STORE = "com.qihoo.appstore";
    private static final String MEIZU_APP_STORE = "com.meizu.mstore";
    private static final String TENCENT_APP_STORE = "com.tencent.android.qqdownloader";
    private static final String QUNIU_APP_STORE = "com.pp.assistant";
    private static final String DOUJIA_APP_STORE = "com.wandoujia.phoenix2";
    private static final String UC_APP_STORE = "com.UCMobile";
    private static final String SAMSUNG_APP_STORE = "com.sec.android.app.samsungapps";

    /**
     * Logs and returns the device brand.
     */
    public static String getDeviceBrand()
    {
        log.info("\u624b\u673a\u578b\u53f7\uff1a" + Build.BRAND, null);
        return Build.BRAND;
    }

    /**
     * Finds the first installed app market and its detail activity.
     *
     * @return package and activity class name, or null if no known market is installed
     */
    private static String[] resolveMarketActivity(Context context)
    {
        // Both slots start null, and the chain fills them from the first package found, so the
        // order sets the priority when several markets are installed.
        String[] intentInfo = new String[2];
        if (hasActivitiesForPackage(context, MI_APP_STORE)) {
            intentInfo[0] = MI_APP_STORE;
            intentInfo[1] = "com.xiaomi.market.ui.AppDetailActivity";
        } else if (hasActivitiesForPackage(context, BBK_APP_STORE)) {
            intentInfo[0] = BBK_APP_STORE;
            intentInfo[1] = "com.bbk.appstore.ui.AppStoreTabActivity";
        }else if (hasActivitiesForPackage(context, OPPO_APP_STORE)) {
            intentInfo[0] = OPPO_APP_STORE;
            intentInfo[1] = "a.a.a.aoz";
        }else if (hasActivitiesForPackage(context, HUAWEI_APP_STORE)) {
            intentInfo[0] = HUAWEI_APP_STORE;
            intentInfo[1] = "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity";
        }else if (hasActivitiesForPackage(context, ZTE_APP_STORE)) {
            intentInfo[0] = ZTE_APP_STORE;
            intentInfo[1] = "zte.com.market.view.zte.drain.ZtDrainTrafficActivity";
        } else if (hasActivitiesForPackage(context, COOL_APP_STORE)) {
            intentInfo[0] = COOL_APP_STORE;
            intentInfo[1] = "com.coolapk.market.activity.AppViewActivity";
        } else if (hasActivitiesForPackage(context, QIHOO_APP_STORE)) {
            intentInfo[0] = QIHOO_APP_STORE;
            intentInfo[1] = "com.qihoo.appstore.distribute.SearchDistributionActivity";
        } else if (hasActivitiesForPackage(context, MEIZU_APP_STORE)) {
            intentInfo[0] = MEIZU_APP_STORE;
            intentInfo[1] = "com.meizu.flyme.appcenter.activitys.AppMainActivity";
        } else if (hasActivitiesForPackage(context, TENCENT_APP_STORE)) {
            intentInfo[0] = TENCENT_APP_STORE;
            intentInfo[1] = "com.tencent.pangu.link.LinkProxyActivity";
        } else if (hasActivitiesForPackage(context, QUNIU_APP_STORE)) {
            intentInfo[0] = QUNIU_APP_STORE;
            intentInfo[1] = "com.pp.assistant.activity.MainActivity";
        } else if (hasActivitiesForPackage(context, DOUJIA_APP_STORE)) {
            intentInfo[0] = DOUJIA_APP_STORE;
            intentInfo[1] = "com.pp.assistant.activity.PPMainActivity";
        } else if (hasActivitiesForPackage(context, UC_APP_STORE)) {
            intentInfo[0] = UC_APP_STORE;
            intentInfo[1] = "com.pp.assistant.activity.PPMainActivity";
        } else if (hasActivitiesForPackage(context, SAMSUNG_APP_STORE)) {
            intentInfo[0] = SAMSUNG_APP_STORE;
            intentInfo[1] = "com.sec.android.app.samsungapps.Main";
        }
        // isEmpty treats null as empty, so when no package matched the method returns null rather
        // than an array of nulls.
        if (TextUtils.isEmpty(intentInfo[0])) {
            return null;
        } else {
            return intentInfo;
        }
    }

    public static String getLaunchActivityName(Context context) {
        // getLaunchIntentForPackage returns null when the app has no launcher activity; that case
        // and an intent without a component both yield an empty string.
        Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launchActivity = startIntent != null ? startIntent.getComponent() : null;
        if (launchActivity == null) {
            return "";
        }
        return launchActivity.getClassName();
    }

    public static void openSamsungStoreDetail() {
        Context context = Evernote.getAppContext();
        // The Samsung store is reached by explicit class name with an http query URL carrying this
        // app's package name, not through the market scheme.
        String queryUrl = "http://www.samsungapps.com/appquery/appDetail.as?appId="
                + context.getPackageName();
        Uri storeUrl = Uri.parse(queryUrl);

        final Intent intent = new Intent();
        // NEW_TASK lets the activity start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.sec.android.app.samsungapps",
                "com.sec.android.app.samsungapps.Main");
        intent.setData(storeUrl);
        // A failed start is only printed, so the caller gets no signal.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens this app's detail page in an installed app market.
     */
    public static void openAppStoreDetail()
    {
        try {
            Context context = Evernote.getAppContext();
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // If no known market is found, the intent stays implicit and any handler of the market
            // scheme may open it.
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String[] marketInfo = resolveMarketActivity(context);
            boolean isHandle = false;
            if (marketInfo != null) {
                // Pins the intent to the chosen market's package and activity, so the query below
                // checks that exact component.
                intent.setPackage(marketInfo[0]);
                intent.setClassName(marketInfo[0], marketInfo[1]);
            }
            // The result decides between opening the page and showing a toast; an empty list means
            // nothing can handle the intent as built.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.GET_ACTIVITIES);
            if (list.size() > 0) {
                isHandle = true;
            }
            if (isHandle) {
                // The return value is unused; the call only logs the brand.
                getDeviceBrand();
                // On Samsung devices the Samsung store opens even if another market was resolved
                // above, and only after the query found a handler.
                if ("SAMSUNG".equalsIgnoreCase(Build.BRAND)) {
                    openSamsungStoreDetail();
                } else {
                    context.startActivity(intent);
                }
            } else {
                ToastUtils.showShortMessage(R.string.toast_no_app_store);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean hasActivitiesForPackage(Context context, String packageName)
    {
        // The query is limited to one package, so any result means that package is installed with
        // a matching activity; a null or empty list gives false.
        Intent intent = new Intent();
        intent.setPackage(packageName);
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_RESOLVED_FILTER);
        if (appList == null || appList.size() < 1) {
            return false;
        } else {
            return true;
        }
    }
}
