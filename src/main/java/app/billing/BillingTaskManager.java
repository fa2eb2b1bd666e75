/*
 * Runs billing work on a small background thread pool and reports each outcome through a callback.
 * submitTask checks the task type, then queues a Runnable that calls executeTask on a pool thread.
 * executeTask reads its inputs from a positional Object array whose layout depends on the type,
 * calls the purchase API for the account of the user named in that input, and ends in onSuccess.
 * Anything executeTask throws is caught by the Runnable and turned into onError. Tasks share no
 * state apart from the executor and the thread-name counter.
 */
package app.billing;

import billing.PurchaseApi;
import billing.PurchaseException;

import billing2.BillingSubscription;
import billing2.ImageRecycler;

import logging.Logger2;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import providers.BillingConsumer;

import org.json.JSONObject;

import util.ApiHelpers;

import buildinfo.BuildInfo;

public final class BillingTaskManager {
    protected static final Logger2 LOG = new Logger2(BillingTaskManager.class.getSimpleName(), null);
    /**
     * With zero core threads the pool queues work first. One worker takes tasks in fair FIFO order
     * until 100 are waiting; only then can it grow to three threads. A submission beyond that is
     * rejected and reported through the callback, and idle workers exit after 60 seconds.
     */
    private ThreadPoolExecutor executor;
    /**
     * Used only to number thread names; the factory bumps it each time it makes a thread, so names
     * run TaskManagerPool-0, TaskManagerPool-1 and so on.
     */
    protected long threadCounter;

    /**
     * Ids are not contiguous (-1, 1, 2, 3, 7). submitTask refuses INVALID.
     * INITIALIZE_BILLING_PROVIDER has no case in executeTask, so it lands in the default branch
     * and reaches the callback as an error.
     */
    public enum TaskType {
        INVALID(-1),
        GET_EVERNOTE_BILLING_TRANSACTION_ID(1),
        COMPLETE_GOOGLE_PURCHASE(2),
        COMPLETE_AMAZON_PURCHASE(3),
        INITIALIZE_BILLING_PROVIDER(7);
        
        private int mTaskId;

        /**
         * Linear search over all constants: fromInt(7) returns INITIALIZE_BILLING_PROVIDER, while
         * an id with no constant, such as 4, throws an unchecked RuntimeException instead of
         * returning INVALID.
         */
        public static TaskType fromInt(int id) {
            for (TaskType v : values()) {
                if (v.getValue() == id) {
                    return v;
                }
            }
            throw new RuntimeException("invalid task id");
        }

        private TaskType(int id) {
            this.mTaskId = id;
        }

        public int getValue() {
            return this.mTaskId;
        }
    }

    /**
     * Called from a pool thread, except when queuing itself fails; then onError runs on the thread
     * that called submitTask.
     */
    public interface TaskCallback {
        void onError(Exception exception);

        void onSuccess(Object[] results);
    }

    /**
     * Holder idiom: the JVM builds the shared instance once, at the first getInstance call,
     * because class initialization is lazy and synchronized.
     */
    private static class InstanceHolder {
        static final BillingTaskManager instance = new BillingTaskManager();

        private InstanceHolder() {
        }
    }

    public static BillingTaskManager getInstance() {
        return InstanceHolder.instance;
    }

    public BillingTaskManager() {
        ArrayBlockingQueue<Runnable> queueImpl = new ArrayBlockingQueue(100, true);
        this.executor = new ThreadPoolExecutor(0, 3, 60, TimeUnit.SECONDS, queueImpl, new ThreadFactory() {
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = new Thread(r);
                // Daemon threads do not keep the process alive on exit.
                thread.setDaemon(true);
                thread.setName(ApiHelpers.newBuilderWith("TaskManagerPool-").append(BillingTaskManager.this.threadCounter++).toString());
                return thread;
            }
        });
    }

    /**
     * Each branch either calls onSuccess once and returns, or throws and leaves the exception for
     * submitTask's Runnable to route into onError. Call time is logged in milliseconds: for
     * example, 250,000,000 ns divided by 1,000,000 gives 250.
     */
    protected void executeTask(TaskType t, Object[] params, TaskCallback callback) throws Exception {
        String result;
        long startTime;
        long endTime;
        Context ctx = Evernote.getAppContext();
        switch (t) {
            case COMPLETE_GOOGLE_PURCHASE /*2*/:
                LOG.debug("MarketTaskManager:calling " + t, null);
                // Expected params: [0] the signed purchase data, [1] its signature, [2] the
                // BillingSubscription whose user id selects the account.
                String signedData = (String) params[0];
                String signature = (String) params[1];
                BillingSubscription billingSubscription = (BillingSubscription) params[2];
                int currentEvernoteUserId = billingSubscription.getUserId();
                BaseAccount account = AppComponents.accountManager().getAccount(currentEvernoteUserId);
                String providerSku = billingSubscription.getProviderSku();
                HashMap<String, String> extras = billingSubscription.getExtras();
                // A missing extras map means no consumption is needed. When the flag is set, the
                // purchase is consumed before anything else. On success the flag is removed and
                // the subscription saved, so a retry skips consumption; on failure the thrown
                // exception stops the task before the receipt is sent.
                if (extras != null ? extras.containsKey("GOOGLE_INAPP_CONSUMPTION_REQUIRED") : false) {
                    LOG.debug("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: consuming sku:" + providerSku, null);
                    if (((BillingConsumer) account.billing().getBillingProvider()).consumePurchase(providerSku, signedData, billingSubscription)) {
                        extras.remove("GOOGLE_INAPP_CONSUMPTION_REQUIRED");
                        ImageRecycler.getInstance().save(billingSubscription);
                        LOG.debug("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: consumed sku: " + providerSku, null);
                    } else {
                        LOG.debug("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: sku: " + providerSku + " not consumed", null);
                        throw new Exception("try consuming sku later");
                    }
                }
                // Test builds stop here when the marker file exists
                if ((BuildInfo.getInstance(Evernote.getAppContext()).isDevBuild() || BuildInfo.getInstance(Evernote.getAppContext()).isBetaBuild()) && new java.io.File(AppComponents.file().getRootPath() + "/stopafterpurchase").exists()) {
                    LOG.warn("ENAndroidBilling:completePurchase:stopping after successful google purchase, kill the app or make wifi offine,or just wait", null);
                    throw new Exception("EDGE CASE TESTING: NOT SENDING SUCCESSFUL BILLING INFO TO EVERNOTE");
                } else if (account == null) {
                    LOG.error("Account is null, user may be logged out, let's try again later", null);
                    throw new PurchaseException(PurchaseApi.ResponseCode.SYSTEM_ERROR);
                } else {
                    startTime = System.nanoTime();
                    JSONObject response = PurchaseApi.processGoogleReceipt(ctx, account.getInfo(), signedData, signature);
                    endTime = System.nanoTime();
                    LOG.debug("MarketTaskManager:called " + t + " time =" + ((endTime - startTime) / 1000000), null);
                    // org.json's optString returns an empty string, not null, when responseCode is
                    // absent; the caller receives that string as results[0].
                    result = response.optString("responseCode");
                    LOG.debug(ApiHelpers.newBuilderWith("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: responseCode = ").append(result != null ? result : "null").toString(), null);
                    callback.onSuccess(new Object[]{result});
                    return;
                }
            // Nothing falls through into this case, since every path of the previous case returns
            // or throws.
            case COMPLETE_AMAZON_PURCHASE /*3*/:
                LOG.debug("MarketTaskManager:calling " + t, null);
                if ((BuildInfo.getInstance(Evernote.getAppContext()).isDevBuild() || BuildInfo.getInstance(Evernote.getAppContext()).isBetaBuild()) && new java.io.File(AppComponents.file().getRootPath() + "/stopafterpurchase").exists()) {
                    LOG.warn("ENAndroidBilling:completePurchase:stopping after successful amazon purchase, kill the app or make wifi offine,or just wait", null);
                    throw new Exception("EDGE CASE TESTING: NOT SENDING SUCCESSFUL BILLING INFO TO EVERNOTE");
                }
                // This case does not read params[0]; [1] is the signed receipt and [2] the
                // subscription. The test-marker check runs before any account lookup.
                String signedReceiptString = (String) params[1];
                BillingSubscription billingSubscriptionAmazon = (BillingSubscription) params[2];
                LOG.debug(ApiHelpers.newBuilderWith("ENAndroidBilling:PROCESS_AMAZON_RECEIPT: processing amazon receipt for ").append(billingSubscriptionAmazon.toString()).toString(), null);
                startTime = System.nanoTime();
                BaseAccount amazonUserAccount = AppComponents.accountManager().getAccount(billingSubscriptionAmazon.getUserId());
                if (amazonUserAccount == null) {
                    LOG.error("Account is null, user may be logged out, let's try again later", null);
                    throw new PurchaseException(PurchaseApi.ResponseCode.SYSTEM_ERROR);
                }
                PurchaseApi.processAmazonReceipt(ctx, amazonUserAccount.getInfo(), signedReceiptString);
                endTime = System.nanoTime();
                LOG.debug("MarketTaskManager:called " + t + " time =" + ((endTime - startTime) / 1000000), null);
                // Unlike the other cases, this one passes null to onSuccess, not an array.
                callback.onSuccess(null);
                return;
            case GET_EVERNOTE_BILLING_TRANSACTION_ID /*1*/:
                LOG.debug("MarketTaskManager:calling " + t, null);
                // params[0] is a String passed to getPendingPurchase and then replaced by its
                // result. params[1] is unboxed as the user id, so it must be a non-null Integer.
                result = (String) params[0];
                int appUserId = (Integer) params[1];
                startTime = System.nanoTime();
                result = PurchaseApi.getPendingPurchase(ctx, AppComponents.accountManager().getAccount(appUserId).getInfo(), result);
                endTime = System.nanoTime();
                LOG.debug("MarketTaskManager:called " + t + " result = " + result + " time =" + ((endTime - startTime) / 1000000), null);
                callback.onSuccess(new Object[]{result});
                return;
            default:
                throw new Exception("could not find task:" + t);
        }
    }

    /**
     * INVALID is refused synchronously with IllegalArgumentException before anything is queued.
     * Every other type goes to the pool, including types executeTask does not handle.
     */
    public void submitTask(TaskType taskType, Object[] args, TaskCallback cb) {
        if (taskType == TaskType.INVALID) {
            throw new IllegalArgumentException("invalid param");
        }
        try {
            final TaskType task = taskType;
            final Object[] taskArgs = args;
            final TaskCallback taskCallback = cb;
            LOG.debug("MarketTaskManager:calling task " + taskType, null);
            this.executor.submit(new Runnable() {
                public void run() {
                    try {
                        BillingTaskManager.this.executeTask(task, taskArgs, taskCallback);
                    } catch (Throwable e) {
                        BillingTaskManager.LOG.error(ApiHelpers.newBuilderWith("MarketTaskManager:exception calling task ").append(task).toString(), e);
                        try {
                            if (e instanceof Exception) {
                                taskCallback.onError((Exception) e);
                            } else {
                                taskCallback.onError(new Exception(e));
                            }
                        } catch (Exception e1) {
                            BillingTaskManager.LOG.error("MarketTaskManager:", e1);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LOG.error("MarketTaskManager:exception submitting", e);
            try {
                cb.onError(e);
            } catch (Exception e1) {
                LOG.error("MarketTaskManager:", e1);
            }
        }
    }
}
