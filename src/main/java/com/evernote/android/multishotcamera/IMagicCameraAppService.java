/*
 * Carries the calls of this interface across a process boundary over Binder. A caller gets an
 * implementation from Stub.asInterface. In the app's own process that is the Stub subclass itself,
 * called directly. From another process it is a Proxy, which writes the interface token and the
 * arguments into a Parcel, sends it under the method's transaction code, and reads back an
 * exception status and the result. Stub.onTransact does the reverse on the app side: it checks the
 * token, reads the arguments, calls the app's implementation, and writes the status and then the
 * result.
 */
package com.evernote.android.multishotcamera;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the camera (in its own process) asks the app for settings and hands it tracking
 * events; the plain form of what the AIDL compiler makes. Argument order and types must stay identical in Proxy
 * and onTransact.
 */
public interface IMagicCameraAppService extends IInterface {
    /**
     * Proxy writes this token first in every request, onTransact checks it with enforceInterface,
     * and asInterface uses it to look for an implementation in the same process.
     */
    String DESCRIPTOR = "com.evernote.android.multishotcamera.IMagicCameraAppService";

    /**
     * Through a Proxy, each method below can throw RemoteException, for example when the other
     * process has died or the transaction fails.
     */
    long getMaxNoteSize() throws RemoteException;

    int getPreferredResultTypeValue() throws RemoteException;

    int getServiceLevelValue() throws RemoteException;

    Bundle getSmartTagNames() throws RemoteException;

    boolean hideLinkedIn() throws RemoteException;

    boolean isAutoCaptureEnabled() throws RemoteException;

    boolean isLinkedInSignedIn() throws RemoteException;

    boolean isLinkedInTrialActive() throws RemoteException;

    boolean isPdfCreationAllowed() throws RemoteException;

    boolean isSaveToGalleryEnabled() throws RemoteException;

    /**
     * Only the lens name crosses the process boundary; a null name is written and read back as
     * null.
     */
    void pinLockOnStart(String lensName) throws RemoteException;

    void pinLockOnStop(String lensName) throws RemoteException;

    void setPreferredResultType(int preferredResultType) throws RemoteException;

    boolean showIncentive() throws RemoteException;

    void trackDataWarehouseEvent(String lensName, String event, String eventMetadata) throws RemoteException;

    /**
     * The long is sent after the three strings as an 8-byte value.
     */
    void trackEvent(String category, String action, String label, long value) throws RemoteException;

    void trackPageView(String lensName) throws RemoteException;

    /**
     * The app subclasses Stub and implements the methods; Stub maps each incoming transaction code
     * to one of those methods.
     */
    abstract class Stub extends Binder implements IMagicCameraAppService {
        /**
         * Codes start at FIRST_CALL_TRANSACTION and go up by one per method. Because
         * FIRST_CALL_TRANSACTION is 1, trackPageView travels as code 17. Both processes must map
         * each code to the same method, or a call runs the wrong handler and reads a parcel shaped
         * for another method.
         */
        static final int TRANSACTION_getMaxNoteSize = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getPreferredResultTypeValue = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getServiceLevelValue = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getSmartTagNames = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_hideLinkedIn = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isAutoCaptureEnabled = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isLinkedInSignedIn = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_isLinkedInTrialActive = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isPdfCreationAllowed = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_isSaveToGalleryEnabled = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_pinLockOnStart = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_pinLockOnStop = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setPreferredResultType = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_showIncentive = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_trackDataWarehouseEvent = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_trackEvent = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_trackPageView = IBinder.FIRST_CALL_TRANSACTION + 16;

        public Stub() {
            // Registers this object under DESCRIPTOR, which lets queryLocalInterface return it to
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. When the binder lives in this process, queryLocalInterface
         * returns the registered Stub and calls skip parceling entirely. For a binder from another
         * process it returns null, and the calls go through a new Proxy around it.
         */
        public static IMagicCameraAppService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMagicCameraAppService) {
                return (IMagicCameraAppService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder; a Proxy returns the remote handle instead.
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The system's query for the interface name gets DESCRIPTOR back before any method
            // dispatch happens.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getMaxNoteSize: {
                    // enforceInterface reads the token the Proxy wrote and throws
                    // SecurityException if it is not DESCRIPTOR, so a parcel meant for another
                    // interface is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    long result = getMaxNoteSize();
                    // The status is written before the result because the Proxy calls
                    // readException first. The reply here is the no-exception marker followed by 8
                    // bytes of the long.
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                // An int result goes out as 4 bytes after the status and is read back with
                // readInt.
                case TRANSACTION_getPreferredResultTypeValue: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPreferredResultTypeValue();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getServiceLevelValue: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getServiceLevelValue();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSmartTagNames: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle result = getSmartTagNames();
                    reply.writeNoException();
                    // A Bundle is preceded by an int flag: 1 followed by the bundle's contents, or
                    // 0 alone for null. The Proxy reads this flag before it decides whether to
                    // build a Bundle.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_hideLinkedIn: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = hideLinkedIn();
                    reply.writeNoException();
                    // A boolean travels as an int, 1 for true and 0 for false; the Proxy treats
                    // any non-zero int as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isAutoCaptureEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isAutoCaptureEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isLinkedInSignedIn: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isLinkedInSignedIn();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isLinkedInTrialActive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isLinkedInTrialActive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isPdfCreationAllowed: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isPdfCreationAllowed();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isSaveToGalleryEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isSaveToGalleryEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_pinLockOnStart: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the same order the Proxy wrote them. A void method
                    // still writes the status, so the Proxy can rethrow an exception reported from
                    // here.
                    String lensName = data.readString();
                    pinLockOnStart(lensName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pinLockOnStop: {
                    data.enforceInterface(DESCRIPTOR);
                    String lensName = data.readString();
                    pinLockOnStop(lensName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPreferredResultType: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int is read in the same position where the Proxy wrote it, right after
                    // the token.
                    int preferredResultType = data.readInt();
                    setPreferredResultType(preferredResultType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showIncentive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = showIncentive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_trackDataWarehouseEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // A parcel carries no argument names, so swapping two of these readString
                    // calls would silently swap the values rather than fail.
                    String lensName = data.readString();
                    String event = data.readString();
                    String eventMetadata = data.readString();
                    trackDataWarehouseEvent(lensName, event, eventMetadata);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String category = data.readString();
                    String action = data.readString();
                    String label = data.readString();
                    // The long comes last; reading it with readInt or before the strings would
                    // misalign everything that follows.
                    long value = data.readLong();
                    trackEvent(category, action, label, value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackPageView: {
                    data.enforceInterface(DESCRIPTOR);
                    String lensName = data.readString();
                    trackPageView(lensName);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes that no case here knows fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Holds the handle to the remote binder. Each method obtains two pooled Parcels and
         * recycles them in finally, so they return to the pool even when transact or readException
         * throws.
         */
        private static class Proxy implements IMagicCameraAppService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public long getMaxNoteSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make the call synchronous: transact blocks until the app side has
                    // written its reply.
                    mRemote.transact(TRANSACTION_getMaxNoteSize, data, reply, 0);
                    // readException rethrows here an exception the other side reported. With no
                    // exception it only consumes the status, so the result is the next value in
                    // the reply.
                    reply.readException();
                    // Mirrors the writeLong in onTransact.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getPreferredResultTypeValue() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPreferredResultTypeValue, data, reply, 0);
                    reply.readException();
                    // Reads the 4-byte int that follows the status.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getServiceLevelValue() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getServiceLevelValue, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getSmartTagNames() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSmartTagNames, data, reply, 0);
                    reply.readException();
                    // A flag of 0 means the app returned null; any other value means a Bundle
                    // follows and is rebuilt through Bundle.CREATOR.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hideLinkedIn() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_hideLinkedIn, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true, matching the 1 or 0 that onTransact writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAutoCaptureEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isAutoCaptureEnabled, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLinkedInSignedIn() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isLinkedInSignedIn, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLinkedInTrialActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isLinkedInTrialActive, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPdfCreationAllowed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isPdfCreationAllowed, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSaveToGalleryEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isSaveToGalleryEnabled, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pinLockOnStart(String lensName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The name follows the token, which is where onTransact's readString expects
                    // it.
                    data.writeString(lensName);
                    mRemote.transact(TRANSACTION_pinLockOnStart, data, reply, 0);
                    // A void call still waits for the reply and reads the status, so exceptions
                    // from the app side reach the caller.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pinLockOnStop(String lensName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(lensName);
                    mRemote.transact(TRANSACTION_pinLockOnStop, data, reply, 0);
                    // Same wire shape as pinLockOnStart but under its own code, which onTransact
                    // dispatches to pinLockOnStop.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPreferredResultType(int preferredResultType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The result type is written as a plain int; onTransact passes it on without
                    // checking its range.
                    data.writeInt(preferredResultType);
                    mRemote.transact(TRANSACTION_setPreferredResultType, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean showIncentive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_showIncentive, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void trackDataWarehouseEvent(String lensName, String event, String eventMetadata) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(lensName);
                    // The order lensName, event, eventMetadata must stay the same as the three
                    // readString calls in onTransact.
                    data.writeString(event);
                    data.writeString(eventMetadata);
                    mRemote.transact(TRANSACTION_trackDataWarehouseEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void trackEvent(String category, String action, String label, long value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(category);
                    data.writeString(action);
                    data.writeString(label);
                    // The value is written last, after the three strings, matching onTransact's
                    // readLong.
                    data.writeLong(value);
                    mRemote.transact(TRANSACTION_trackEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void trackPageView(String lensName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(lensName);
                    // This is the last transaction code, FIRST_CALL_TRANSACTION + 16; the request
                    // carries only the token and the name.
                    mRemote.transact(TRANSACTION_trackPageView, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
