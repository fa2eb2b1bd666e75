/*
 * Defines a Binder callback contract of five events, with both sides of each call across
 * processes. A sender obtains an object through Stub.asInterface. Within one process it gets the
 * Stub itself; otherwise it gets a Proxy2 that writes the descriptor token and arguments into a
 * Parcel and sends them under a fixed code. Stub.onTransact checks the token, reads the arguments
 * in the same order and calls the matching method. The codes are 1 onStart, 2 onRest, 3 onError, 4
 * onFinish and 5 onProgress, and both sides must keep them and the descriptor string identical.
 */
package com.obnevio.task.tomato;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;


public interface TomatoVoiceCallback extends IInterface {


    public static abstract class Stub extends Binder implements TomatoVoiceCallback {
        /**
         * Flags of 0 make transact synchronous: the caller waits until the receiver's onTransact
         * has returned and filled the reply.
         */
        public static final int FLAG_NONE = 0;


        /**
         * Sending side for a callback that lives in another process; it holds only the remote
         * binder.
         */
        private static class Proxy2 implements TomatoVoiceCallback {
            private IBinder binder;

            Proxy2(IBinder remote) {
                this.binder = remote;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            public void onProgress(int current, int total) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.obnevio.task.tomato.ITomatoVoiceServiceCallBack");
                    // current is written before total, matching the two readInt calls on the
                    // receiving side.
                    data.writeInt(current);
                    data.writeInt(total);
                    if (!this.binder.transact(5, data, reply, FLAG_NONE)) {
                        int defaultFlag = Stub.FLAG_NONE;
                    }
                    // Rethrows an exception that the receiver reported in the reply; after
                    // writeNoException on the other side it returns quietly.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onRest() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.obnevio.task.tomato.ITomatoVoiceServiceCallBack");
                    if (!this.binder.transact(2, data, reply, FLAG_NONE)) {
                        int defaultFlag = Stub.FLAG_NONE;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onError() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.obnevio.task.tomato.ITomatoVoiceServiceCallBack");
                    if (!this.binder.transact(3, data, reply, FLAG_NONE)) {
                        int defaultFlag = Stub.FLAG_NONE;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.obnevio.task.tomato.ITomatoVoiceServiceCallBack");
                    if (!this.binder.transact(1, data, reply, FLAG_NONE)) {
                        int defaultFlag = Stub.FLAG_NONE;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onFinish() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.obnevio.task.tomato.ITomatoVoiceServiceCallBack");
                    if (!this.binder.transact(4, data, reply, FLAG_NONE)) {
                        int defaultFlag = Stub.FLAG_NONE;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it.
            // asInterface then hands back the Stub directly within one process, and no Parcel is
            // used.
            attachInterface(this, "com.obnevio.task.tomato.ITomatoVoiceServiceCallBack");
        }

        /**
         * A null binder gives null. A binder whose local interface is missing or of another type
         * is wrapped in a Proxy2.
         */
        public static TomatoVoiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.obnevio.task.tomato.ITomatoVoiceServiceCallBack");
            if (iin == null || !(iin instanceof TomatoVoiceCallback)) {
                return new Proxy2(binder);
            }
            return (TomatoVoiceCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Every handled case calls the callback method of this stub (the client's dispatcher).
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface throws a SecurityException when the token written by the
                    // sender does not match this descriptor.
                    data.enforceInterface("com.obnevio.task.tomato.ITomatoVoiceServiceCallBack");
                    this.onStart();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.obnevio.task.tomato.ITomatoVoiceServiceCallBack");
                    this.onRest();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.obnevio.task.tomato.ITomatoVoiceServiceCallBack");
                    this.onError();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.obnevio.task.tomato.ITomatoVoiceServiceCallBack");
                    this.onFinish();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.obnevio.task.tomato.ITomatoVoiceServiceCallBack");
                    // Java evaluates arguments left to right, so the first readInt yields current
                    // and the second total, the order Proxy2.onProgress wrote them.
                    this.onProgress(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    // interface descriptor query
                    reply.writeString("com.obnevio.task.tomato.ITomatoVoiceServiceCallBack");
                    return true;
                default:
                    // Other codes go to Binder's default handling, which covers the framework's
                    // standard codes and returns false otherwise.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Sent with code 3 and no arguments.
     */
    void onError() throws RemoteException;

    /**
     * Sent with code 4 and no arguments.
     */
    void onFinish() throws RemoteException;

    /**
     * Sent with code 5, carrying current then total.
     */
    void onProgress(int current, int total) throws RemoteException;

    /**
     * Sent with code 2 and no arguments.
     */
    void onRest() throws RemoteException;

    /**
     * Sent with code 1 and no arguments.
     */
    void onStart() throws RemoteException;
}
