/*
 * Connects an activity to the in-app camera service through a bound AIDL interface and answers
 * camera-setting queries from it. When the service is not bound, or a remote call throws, it falls
 * back to a parcelable snapshot. The constructor restores that snapshot and the service level from
 * saved state or from a process-wide static copy. It then registers activity lifecycle callbacks
 * and a broadcast receiver for service-level changes, and starts binding. Binding follows the
 * activity's start and stop, and two flags handle an unbind that arrives before the connection
 * completes. Each connection takes a fresh snapshot and reports level changes to the optional
 * callback on the UI thread.
 */
package com.evernote.android.multishotcamera.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger2;
import com.evernote.android.multishotcamera.IMagicCameraAppService;
import com.evernote.android.multishotcamera.MagicCameraAppService;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.ServiceLevelReceiver;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.AccountUtils;
import com.evernote.util.IntentNavigator;

import app.auth.ServiceLevel;

import java.util.Objects;

import navigation.Injector2;

public class EvernoteAppHelper
{

    /**
     * Optional listener passed to the constructor. Level changes are posted through runOnUiThread,
     * while connection changes are called directly from the ServiceConnection methods.
     */
    public interface Callback
    {
        void onServiceLevelChanged(@NonNull ServiceLevel newServiceLevel, @Nullable ServiceLevel oldServiceLevel);

        void onServiceConnectionChanged(boolean serviceConnected);
    }

    /**
     * Immutable snapshot of all settings, read from the service in one pass. Getters use it while
     * disconnected, and onSaveInstanceState uses it to carry the settings across activity
     * recreation.
     */
    private static class PrefetchedCache implements Parcelable
    {

        public static final Creator<PrefetchedCache> CREATOR = new Creator<PrefetchedCache>()
        {
            @Override
            public PrefetchedCache createFromParcel(Parcel in)
            {
                return new PrefetchedCache(in);
            }

            @Override
            public PrefetchedCache[] newArray(int size)
            {
                return new PrefetchedCache[size];
            }
        };

        /**
         * Used when ServiceLevel.findByValue returns null for the service's value, and when a
         * parcel carries no level.
         */
        private static final ServiceLevel DEFAULT_SERVICE_LEVEL = ServiceLevel.BASIC;

        private final ServiceLevel mServiceLevel;
        private final boolean mLinkedInTrialActive;
        private final boolean mLinkedInSignedIn;
        private final Bundle mSmartTagNames;
        private final boolean mSaveToGalleryEnabled;
        private final long mMaxNoteSize;
        private final boolean mAutoCaptureEnabled;
        private final ResultType mResultType;
        private final boolean mPdfCreationAllowed;
        private final boolean mHideLinkedIn;
        private final boolean mShowIncentive;

        /**
         * Makes one remote call per field. A RemoteException aborts construction and propagates to
         * onServiceConnected, which then keeps the previous cache unchanged.
         */
        public PrefetchedCache(IMagicCameraAppService service) throws RemoteException
        {
            ServiceLevel serviceLevel = ServiceLevel.findByValue(service.getServiceLevelValue());
            mServiceLevel = serviceLevel == null ? DEFAULT_SERVICE_LEVEL : serviceLevel;

            mLinkedInTrialActive = service.isLinkedInTrialActive();
            mLinkedInSignedIn = service.isLinkedInSignedIn();

            Bundle smartTagNames = service.getSmartTagNames();
            // A null bundle from the service becomes an empty one, so a snapshot built here never
            // holds null tag names.
            mSmartTagNames = smartTagNames == null ? new Bundle() : smartTagNames;

            mSaveToGalleryEnabled = service.isSaveToGalleryEnabled();
            mMaxNoteSize = service.getMaxNoteSize();
            mAutoCaptureEnabled = service.isAutoCaptureEnabled();
            mResultType = ResultType.fromId(service.getPreferredResultTypeValue());
            mPdfCreationAllowed = service.isPdfCreationAllowed();
            mHideLinkedIn = service.hideLinkedIn();
            mShowIncentive = service.showIncentive();
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, and each boolean uses the
         * same width as its write (byte for PDF creation, int for the rest). Changing one method
         * without the other shifts every later field.
         */
        private PrefetchedCache(Parcel in)
        {
            if (in.readByte() == 1)
            {
                mServiceLevel = ServiceLevel.findByValue(in.readInt());
            } else
            {
                mServiceLevel = DEFAULT_SERVICE_LEVEL;
            }

            mLinkedInTrialActive = in.readInt() == 1;
            mLinkedInSignedIn = in.readInt() == 1;

            if (in.readByte() == 1)
            {
                // Passes this class's loader so the bundle can unparcel the values it contains.
                mSmartTagNames = in.readBundle(getClass().getClassLoader());
            } else
            {
                mSmartTagNames = new Bundle();
            }

            mSaveToGalleryEnabled = in.readInt() == 1;
            mMaxNoteSize = in.readLong();
            mAutoCaptureEnabled = in.readInt() == 1;
            mResultType = ResultType.fromId(in.readInt());
            mPdfCreationAllowed = in.readByte() == 1;
            mHideLinkedIn = in.readInt() == 1;
            mShowIncentive = in.readInt() == 1;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Nullable fields are written as a marker byte, 1 followed by the value or 0 alone.
            // The Parcel constructor checks the same marker before reading.
            if (mServiceLevel != null)
            {
                dest.writeByte((byte) 1);
                dest.writeInt(mServiceLevel.getValue());
            } else
            {
                dest.writeByte((byte) 0);
            }

            dest.writeInt(mLinkedInTrialActive ? 1 : 0);
            dest.writeInt(mLinkedInSignedIn ? 1 : 0);

            if (mSmartTagNames != null)
            {
                dest.writeByte((byte) 1);
                dest.writeBundle(mSmartTagNames);
            } else
            {
                dest.writeByte((byte) 0);
            }

            dest.writeInt(mSaveToGalleryEnabled ? 1 : 0);
            dest.writeLong(mMaxNoteSize);
            dest.writeInt(mAutoCaptureEnabled ? 1 : 0);
            dest.writeInt(mResultType.ordinal());
            dest.writeByte((byte) (mPdfCreationAllowed ? 1 : 0));
            dest.writeInt(mHideLinkedIn ? 1 : 0);
            dest.writeInt(mShowIncentive ? 1 : 0);
        }

    }

    /**
     * Bundle keys shared by onSaveInstanceState and the constructor.
     */
    private static final String KEY_CACHE = "KEY_CACHE";
    private static final String KEY_SERVICE_LEVEL = "KEY_SERVICE_LEVEL";
    private static final String KEY_LINKED_IN_TRIAL_ACTIVE = "KEY_LINKED_IN_TRIAL_ACTIVE";

    /**
     * Latest snapshot taken by any helper in the process. A new helper without saved state adopts
     * it, so its getters have values before its own connection completes.
     */
    private static PrefetchedCache prefetchedCache;

    protected final Activity mActivity;
    protected final Callback mCallback;

    /**
     * Non-null once any snapshot exists; isInitialized reports exactly this.
     */
    private PrefetchedCache mCache;

    protected ServiceLevelReceiver mServiceLevelReceiver;
    protected ServiceLevel mServiceLevel;

    protected final ServiceConnection mEvernoteAppServiceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            Logger2.log("Service connected");

            // Cleared first because unbindService treats a pending connection differently from a
            // live one.
            mEvernoteAppServiceConnecting = false;
            mEvernoteAppService = IMagicCameraAppService.Stub.asInterface(service);

            // Gives TrackingHelper the live service before getTrackingHelper is used below.
            TrackingHelper.instance(EvernoteAppHelper.this, mEvernoteAppService);
            try
            {
                // Widget launches skip the pin lock here, and unbindService skips pinLockOnStop
                // under the same flag, so the two calls stay paired.
                if (!mIsFromWidget) {
                    mEvernoteAppService.pinLockOnStart(mActivity.getLocalClassName());
                }
            } catch (RemoteException e)
            {
                Logger2.instance.log(6, null, e, null);
            }
            PermissionManager.getInstance().registerTracker(getTrackingHelper().mPermissionTracker);

            // An unbindService made while the bind was pending only set this flag. Resetting it
            // before calling unbindService lets that method pass its guard and really unbind, now
            // that the service field is set.
            if (mEvernoteAppServiceDisconnecting)
            {
                mEvernoteAppServiceDisconnecting = false;
                unbindService();
            } else
            {
                try
                {
                    // If any remote read throws, the cache and level stay unchanged and the
                    // callback is not told about the connection.
                    mCache = new PrefetchedCache(mEvernoteAppService);
                    prefetchedCache = mCache;

                    // Passes the level held before connecting as the old value, so the callback
                    // sees the transition.
                    onNewServiceLevel(mCache.mServiceLevel, mServiceLevel);
                    getTrackingHelper().consumeEvents(mEvernoteAppService);

                    if (mCallback != null)
                    {
                        mCallback.onServiceConnectionChanged(true);
                    }
                } catch (RemoteException e)
                {
                    Logger2.instance.log(6, null, e, null);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // mEvernoteAppService is not cleared here, only in unbindService. Until then
            // bindService will not start a new bind, and getters keep trying the old binder before
            // falling back to the cache.
            Logger2.log("Service disconnected");

            if (mCallback != null)
            {
                mCallback.onServiceConnectionChanged(false);
            }
        }
    };

    /**
     * Registered on the Application, so it sees every activity; each method acts only for
     * mActivity.
     */
    protected final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks()
    {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
        }

        @Override
        public void onActivityStarted(Activity activity)
        {
            if (activity.equals(mActivity))
            {
                // registerReceiver returns early while a receiver is registered, so this only
                // matters after the receiver was removed.
                registerReceiver(mServiceLevel);
                bindService();
            }
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            if (activity.equals(mActivity))
            {
                // Paired with the bind in onActivityStarted, so the service is held only while the
                // activity is started.
                unbindService();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            if (activity.equals(mActivity))
            {
                unregisterReceiver();
                // Removes itself so the Application no longer references this helper after the
                // activity is destroyed.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    };

    private IMagicCameraAppService mEvernoteAppService;

    /**
     * True from the bind request in bindService until onServiceConnected runs.
     */
    private boolean mEvernoteAppServiceConnecting;
    /**
     * Set when an unbind is requested during a pending bind, consumed by onServiceConnected, and
     * cleared by bindService.
     */
    private boolean mEvernoteAppServiceDisconnecting;
    /**
     * Local override set through setLinkedInTrialActive or saved state. While true, both LinkedIn
     * getters return true without asking the service.
     */
    private boolean mLinkedInTrialActive;
    private boolean mIsFromWidget;

    /**
     * Defaults to no callback, BASIC level and not launched from a widget.
     */
    public EvernoteAppHelper(@NonNull Activity activity, Bundle savedInstanceState)
    {
        this(activity, null, ServiceLevel.BASIC, savedInstanceState);
    }

    public EvernoteAppHelper(@NonNull Activity activity, @Nullable Callback callback, @NonNull ServiceLevel serviceLevel,
                             @Nullable Bundle savedInstanceState)
    {
        this(activity, callback, serviceLevel, savedInstanceState, false);
    }

    public EvernoteAppHelper(@NonNull Activity activity, @Nullable Callback callback, @NonNull ServiceLevel serviceLevel,
                             @Nullable Bundle savedInstanceState, boolean isFromWidget)
    {

        mActivity = activity;
        mCallback = callback;
        mIsFromWidget = isFromWidget;

        // Saved state takes precedence: its level beats the serviceLevel argument, and its cache
        // beats the static copy.
        if (savedInstanceState != null)
        {
            mCache = savedInstanceState.getParcelable(KEY_CACHE);
            mServiceLevel = (ServiceLevel) savedInstanceState.getSerializable(KEY_SERVICE_LEVEL);
            mLinkedInTrialActive = savedInstanceState.getBoolean(KEY_LINKED_IN_TRIAL_ACTIVE, false);
        }

        if (mServiceLevel == null)
        {
            mServiceLevel = serviceLevel;
        }

        if (mCache == null)
        {
            mCache = prefetchedCache;
        }

        Logger2.log("Created with serviceLevel %s", mServiceLevel);

        // Binding starts here and again on each onActivityStarted; bindService ignores repeats
        // while connecting or connected.
        mActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        registerReceiver(mServiceLevel);
        bindService();
    }

    /**
     * Creates and registers a receiver only if none exists. The given level seeds the receiver,
     * and its change reports are routed to onNewServiceLevel.
     */
    protected void registerReceiver(ServiceLevel serviceLevel)
    {
        if (mServiceLevelReceiver == null)
        {
            mServiceLevelReceiver = new ServiceLevelReceiver(serviceLevel, new Callback()
            {
                @Override
                public void onServiceLevelChanged(@NonNull ServiceLevel newServiceLevel, @Nullable ServiceLevel oldServiceLevel)
                {
                    EvernoteAppHelper.this.onNewServiceLevel(newServiceLevel, oldServiceLevel);
                }

                @Override
                public void onServiceConnectionChanged(boolean serviceConnected)
                {
                    // do nothing
                }
            });
            mActivity.registerReceiver(mServiceLevelReceiver, new IntentFilter("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED"));

            Logger2.log("Receiver registered");
        }
    }

    protected void unregisterReceiver()
    {
        if (mServiceLevelReceiver != null)
        {
            mActivity.unregisterReceiver(mServiceLevelReceiver);
            mServiceLevelReceiver = null;

            Logger2.log("Receiver unregistered");
        }
    }

    /**
     * Clearing the disconnecting flag cancels a pending unbind. For example, if stop and then
     * start both happen before the connection arrives, start finds connecting true and skips a
     * second bind, and onServiceConnected then keeps the connection.
     */
    protected void bindService()
    {
        mEvernoteAppServiceDisconnecting = false;
        if (!mEvernoteAppServiceConnecting && mEvernoteAppService == null)
        {
            // The action is the service class name, and the target is restricted to this app's
            // package.
            Intent intent = new Intent(MagicCameraAppService.class.getName());
            intent.setPackage(mActivity.getPackageName());
            Injector2 injector = Injector2.get(mActivity);
            Intent sourceIntent = mActivity.getIntent();
            Objects.requireNonNull((IntentNavigator) injector);
            // Forwards account extras from the intent that launched the activity onto the bind
            // intent.
            AccountUtils.copyAccountExtras(sourceIntent, intent);
            mActivity.bindService(intent, mEvernoteAppServiceConnection, Context.BIND_AUTO_CREATE);

            mEvernoteAppServiceConnecting = true;
            Logger2.log("Service start connection");
        }
    }

    /**
     * While a bind is pending, only records the request so onServiceConnected can finish it. With
     * a live service, it releases the pin lock and the permission tracker, then unbinds. Otherwise
     * it does nothing.
     */
    protected void unbindService()
    {
        if (mEvernoteAppServiceConnecting)
        {
            mEvernoteAppServiceDisconnecting = true;
        } else if (!mEvernoteAppServiceDisconnecting && mEvernoteAppService != null)
        {
            try
            {
                if (!mIsFromWidget) {
                    mEvernoteAppService.pinLockOnStop(mActivity.getLocalClassName());
                }
            } catch (RemoteException e)
            {
                Logger2.instance.log(6, null, e, null);
            }
            PermissionManager.getInstance().unregisterTracker(getTrackingHelper().mPermissionTracker);
            mActivity.unbindService(mEvernoteAppServiceConnection);

            Logger2.log("Service stop connection");

            // Clearing the service makes getters fall back to the cache and lets a later
            // bindService bind again.
            mEvernoteAppService = null;
            TrackingHelper.instance(this, null);
        }
    }

    /**
     * The activity must call this for the cache, level and trial override to survive recreation;
     * the constructor reads them back.
     */
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        if (mCache != null)
        {
            savedInstanceState.putParcelable(KEY_CACHE, mCache);
        }
        if (mServiceLevel != null)
        {
            savedInstanceState.putSerializable(KEY_SERVICE_LEVEL, mServiceLevel);
        }

        savedInstanceState.putBoolean(KEY_LINKED_IN_TRIAL_ACTIVE, mLinkedInTrialActive);
    }

    /**
     * Called from the receiver and from onServiceConnected. The field is updated on the calling
     * thread, while the callback is posted to the UI thread.
     */
    protected void onNewServiceLevel(@NonNull final ServiceLevel newServiceLevel, @Nullable final ServiceLevel oldServiceLevel)
    {
        Logger2.log("onNewServiceLevel %s, old %s", newServiceLevel, oldServiceLevel);

        mServiceLevel = newServiceLevel;

        if (mCallback != null)
        {
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mCallback.onServiceLevelChanged(newServiceLevel, oldServiceLevel);
                }
            });
        }
    }

    /**
     * True once a snapshot came from saved state, from the static copy, or from a connection.
     */
    public boolean isInitialized()
    {
        return mCache != null;
    }

    public ServiceLevel getServiceLevel()
    {
        return mServiceLevel;
    }

    /**
     * PREMIUM, BUSINESS and PRO count as premium; BASIC and a null level do not.
     */
    public boolean isPremium()
    {
        return ServiceLevel.PREMIUM == mServiceLevel || ServiceLevel.BUSINESS == mServiceLevel
                || ServiceLevel.PRO == mServiceLevel;
    }

    public boolean isBusinessCardAllowed()
    {
        return isPremium() || isLinkedInTrialActive();
    }

    /**
     * Checks in order: the local override, the live service, then the cache, and returns false if
     * there is no cache. A RemoteException falls through to the cache.
     */
    public boolean isLinkedInSignedIn()
    {
        if (mLinkedInTrialActive)
        {
            return true;
        }

        if (mEvernoteAppService != null)
        {
            try
            {
                return mEvernoteAppService.isLinkedInSignedIn();
            } catch (RemoteException e)
            {
                Logger2.instance.log(6, null, e, null);
                // continue with code below
            }
        }

        return mCache != null && mCache.mLinkedInSignedIn;
    }

    public boolean isLinkedInTrialActive()
    {
        if (mLinkedInTrialActive)
        {
            return true;
        }

        if (mEvernoteAppService != null)
        {
            try
            {
                return mEvernoteAppService.isLinkedInTrialActive();
            } catch (RemoteException e)
            {
                Logger2.instance.log(6, null, e, null);
                // continue with code below
            }
        }

        return mCache != null && mCache.mLinkedInTrialActive;
    }

    public void setLinkedInTrialActive(boolean linkedInTrialActive)
    {
        mLinkedInTrialActive = linkedInTrialActive;
    }

    public TrackingHelper getTrackingHelper()
    {
        return TrackingHelper.instance(this, mEvernoteAppService);
    }

    /**
     * Unlike the other boolean getters, this one returns true when there is no cache.
     */
    public boolean isAutoCaptureEnabled()
    {
        if (mEvernoteAppService != null)
        {
            try
            {
                return mEvernoteAppService.isAutoCaptureEnabled();
            } catch (RemoteException e)
            {
                Logger2.instance.log(6, null, e, null);
            }
        }

        return mCache == null || mCache.mAutoCaptureEnabled;
    }

    /**
     * Can return null when neither a service nor a cache exists. A null from the live service is
     * also passed through, since only the cache replaces null with an empty bundle.
     */
    public Bundle getSmartTagNames()
    {
        if (mEvernoteAppService != null)
        {
            try
            {
                return mEvernoteAppService.getSmartTagNames();
            } catch (RemoteException e)
            {
                Logger2.instance.log(6, null, e, null);
            }
        }

        return mCache != null ? mCache.mSmartTagNames : null;
    }

    public boolean isSaveToGalleryEnabled()
    {
        if (mEvernoteAppService != null)
        {
            try
            {
                return mEvernoteAppService.isSaveToGalleryEnabled();
            } catch (RemoteException e)
            {
                Logger2.instance.log(6, null, e, null);
            }
        }

        return mCache != null && mCache.mSaveToGalleryEnabled;
    }

    /**
     * Falls back to ResultType.DEFAULT when there is no cache.
     */
    public ResultType getPreferredResultType()
    {
        if (mEvernoteAppService != null)
        {
            try
            {
                return ResultType.fromId(mEvernoteAppService.getPreferredResultTypeValue());
            } catch (RemoteException e)
            {
                Logger2.instance.log(6, null, e, null);
            }
        }

        return mCache != null ? mCache.mResultType : ResultType.DEFAULT;
    }

    /**
     * Sends the ordinal, which the getter reads back through ResultType.fromId. The request is
     * dropped when disconnected or given null, and the cache is not updated, so cached reads keep
     * the old type.
     */
    public void setPreferredResultType(ResultType resultType)
    {
        if (resultType != null && mEvernoteAppService != null)
        {
            try
            {
                mEvernoteAppService.setPreferredResultType(resultType.ordinal());
            } catch (RemoteException e)
            {
                Logger2.instance.log(6, null, e, null);
            }
        }
    }

    public long getMaxNoteSize()
    {
        if (mEvernoteAppService != null)
        {
            try
            {
                return mEvernoteAppService.getMaxNoteSize();
            } catch (RemoteException e)
            {
                Logger2.instance.log(6, null, e, null);
            }
        }

        // Without a cache, the fixed literal below is returned instead of a service value.
        return mCache != null ? mCache.mMaxNoteSize : 4611686018427387903L;
    }

    public boolean isPdfCreationAllowed()
    {
        if (mEvernoteAppService != null)
        {
            try
            {
                return mEvernoteAppService.isPdfCreationAllowed();
            } catch (RemoteException e)
            {
                Logger2.instance.log(6, null, e, null);
            }
        }

        return mCache != null && mCache.mPdfCreationAllowed;
    }

    public boolean hideLinkedIn()
    {
        if (mEvernoteAppService != null)
        {
            try
            {
                return mEvernoteAppService.hideLinkedIn();
            } catch (RemoteException e)
            {
                Logger2.instance.log(6, null, e, null);
            }
        }

        return mCache != null && mCache.mHideLinkedIn;
    }

    public boolean showIncentive()
    {
        if (mEvernoteAppService != null)
        {
            try
            {
                return mEvernoteAppService.showIncentive();
            } catch (RemoteException e)
            {
                Logger2.instance.log(6, null, e, null);
            }
        }

        return mCache != null && mCache.mShowIncentive;
    }

}
