/*
 * Defines a binder contract for five calls without return values: two for the PIN lock with an
 * activity name, and three analytics calls. A caller wraps a service binder with Stub.asInterface.
 * In the same process it gets the Stub itself and calls it directly. Otherwise it gets a Proxy2,
 * which writes the interface token and then the arguments into a Parcel and transacts. The remote
 * Stub's onTransact checks the token, reads the arguments back in the same order and calls the
 * implementation. Each proxy method's write order must match the matching read order in
 * onTransact.
 */
package com.evernote.markup.appservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface the markup screens use to reach the app: the PIN lock bookkeeping and
 * analytics. Written in the form the AIDL tool produces (Stub, Proxy2).
 */
public interface IMarkupEvernoteAppService extends IInterface {

    /**
     * Written first into every request and checked by enforceInterface on the receiving side, so
     * both ends must hold the same string.
     */
    String DESCRIPTOR = "com.evernote.markup.appservice.IMarkupEvernoteAppService";

    void pinLockOnStart(String activityName) throws RemoteException;

    void pinLockOnStop(String activityName) throws RemoteException;

    void trackEvent(String category, String action, String label, long value) throws RemoteException;

    void trackPageView(String pageName) throws RemoteException;

    void trackDataWarehouseEvent(String category, String action, String label) throws RemoteException;

    abstract class Stub extends Binder implements IMarkupEvernoteAppService {

        /**
         * These codes identify the method across the binder; the proxy sends them and onTransact
         * switches on them. Starting at FIRST_CALL_TRANSACTION keeps them clear of framework codes
         * such as INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_pinLockOnStart = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_pinLockOnStop = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_trackEvent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_trackPageView = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_trackDataWarehouseEvent = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a same-process binder gives the stub itself with no parceling,
         * and any other binder is wrapped in a Proxy2.
         */
        public static IMarkupEvernoteAppService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMarkupEvernoteAppService) {
                return (IMarkupEvernoteAppService) local;
            }
            return new Proxy2(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query without reading a token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_pinLockOnStart:
                    // Throws SecurityException when the request's token is not DESCRIPTOR, before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    pinLockOnStart(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pinLockOnStop:
                    data.enforceInterface(DESCRIPTOR);
                    pinLockOnStop(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_trackEvent:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates the arguments left to right, so this reads three strings and
                    // then the long, the same order in which the proxy's trackEvent wrote them.
                    trackEvent(data.readString(), data.readString(), data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_trackPageView:
                    data.enforceInterface(DESCRIPTOR);
                    trackPageView(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_trackDataWarehouseEvent:
                    data.enforceInterface(DESCRIPTOR);
                    trackDataWarehouseEvent(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Calls a service in another process through its binder. */
        public static class Proxy2 implements IMarkupEvernoteAppService {

            private final IBinder mRemote;

            public Proxy2(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Flags 0 make the call synchronous, so the caller blocks until the service returns.
             * readException rethrows an exception that the stub side reported. Both parcels are
             * recycled even on failure, so data must not be touched after this call.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Every request starts with the interface token, because the stub checks it before
             * reading any argument.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void pinLockOnStart(String activityName) throws RemoteException {
                Parcel data = start();
                data.writeString(activityName);
                call(TRANSACTION_pinLockOnStart, data);
            }

            @Override
            public void pinLockOnStop(String activityName) throws RemoteException {
                Parcel data = start();
                data.writeString(activityName);
                call(TRANSACTION_pinLockOnStop, data);
            }

            @Override
            public void trackEvent(String category, String action, String label, long value) throws RemoteException {
                Parcel data = start();
                data.writeString(category);
                data.writeString(action);
                data.writeString(label);
                data.writeLong(value);
                call(TRANSACTION_trackEvent, data);
            }

            @Override
            public void trackPageView(String pageName) throws RemoteException {
                Parcel data = start();
                data.writeString(pageName);
                call(TRANSACTION_trackPageView, data);
            }

            @Override
            public void trackDataWarehouseEvent(String category, String action, String label) throws RemoteException {
                Parcel data = start();
                data.writeString(category);
                data.writeString(action);
                data.writeString(label);
                call(TRANSACTION_trackDataWarehouseEvent, data);
            }
        }
    }
}
