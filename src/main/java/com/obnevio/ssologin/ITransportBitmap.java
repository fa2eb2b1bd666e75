/*
 * Binder contract with a single call, getBitmap. Stub is the serving side and Proxy is the calling
 * side, and both must agree on the transaction code and the parcel layout. The request carries
 * only the interface token. The reply carries the exception header, then an int flag (1 or 0),
 * then the bitmap when the flag is 1.
 */
package com.obnevio.ssologin;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that hands the app's icon bitmap to the note app during single sign-on (the
 * bitmap is too large for an intent extra). Written in the form the AIDL tool produces.
 */
public interface ITransportBitmap extends IInterface {

    String DESCRIPTOR = "com.obnevio.ssologin.ITransportBitmap";

    Bitmap getBitmap() throws RemoteException;

    abstract class Stub extends Binder implements ITransportBitmap {

        static final int TRANSACTION_getBitmap = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface can find it in the
            // same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITransportBitmap asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the Stub is returned as is, so calls skip parceling. Any other
            // binder is wrapped in a Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITransportBitmap) {
                return (ITransportBitmap) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the interface-descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getBitmap: {
                    // Rejects a parcel whose token does not match the one the Proxy writes first.
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap bitmap = getBitmap();
                    reply.writeNoException();
                    if (bitmap != null) {
                        reply.writeInt(1);
                        bitmap.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITransportBitmap {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bitmap getBitmap() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getBitmap, data, reply, 0);
                    // Rethrows any exception the serving side wrote into the reply. It must be
                    // read before the flag and the bitmap, to match the order the Stub writes.
                    reply.readException();
                    return reply.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
