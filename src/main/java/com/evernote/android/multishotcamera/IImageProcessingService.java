/*
 * Defines a Binder IPC contract with a single call, savePhotoNative, which takes two paths, an int
 * option and two flags and returns a boolean. Stub is the service-side base: its onTransact
 * unpacks transaction 1 and calls the implementation. asInterface gives callers either the Stub
 * itself when the binder is in the same process, or a Proxy that marshals the arguments into a
 * Parcel and transacts. Proxy and onTransact must write and read fields in the same order: two
 * strings, then three ints. A static default implementation can be registered once as a fallback
 * for unhandled transactions.
 */
package com.evernote.android.multishotcamera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImageProcessingService extends IInterface {
    /**
     * Proxy writes this as the interface token and onTransact checks it with enforceInterface, so
     * both sides must use the same string.
     */
    String DESCRIPTOR = "com.evernote.android.multishotcamera.IImageProcessingService";

    public static abstract class Stub extends Binder implements IImageProcessingService {
        /**
         * Code for savePhotoNative. Proxy.transact and onTransact both use the value 1 directly.
         */
        static final int TRANSACTION_savePhotoNative = 1;

        /** The service side is its own binder. */
        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IImageProcessingService {
            /**
             * Process-wide fallback, set at most once through setDefaultImpl and consulted only
             * when transact returns false.
             */
            public static IImageProcessingService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public boolean savePhotoNative(String sourcePath, String targetPath, int option, boolean firstFlag, boolean secondFlag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(sourcePath);
                    data.writeString(targetPath);
                    data.writeInt(option);
                    data.writeInt(firstFlag ? 1 : 0);
                    data.writeInt(secondFlag ? 1 : 0);
                    // When transact returns false the remote did not handle the call. A registered
                    // default implementation then answers instead, and the reply is never read.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().savePhotoNative(sourcePath, targetPath, option, firstFlag, secondFlag);
                    }
                    // Rethrows any exception the service side wrote into the reply before the
                    // result int is read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    // Parcels come from a pool, so both are recycled on every path, including the
                    // early fallback return.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. For a same-process binder the Stub itself is returned, so
         * calls are direct Java calls with no parcelling.
         */
        public static IImageProcessingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof IImageProcessingService)) ? new Proxy(binder) : (IImageProcessingService) localInterface;
        }

        public static IImageProcessingService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Once the fallback is set, any later call throws. Passing null while it is unset returns
         * false and leaves it unset.
         */
        public static boolean setDefaultImpl(IImageProcessingService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // For code 1598968902 the reply carries only the descriptor. Code 1 is the
            // savePhotoNative call, and any other code goes to Binder's default handling.
            if (code != 1598968902) {
                if (code == 1) {
                    // Throws a SecurityException if the caller's token doesn't match DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    String sourcePath = data.readString();
                    String targetPath = data.readString();
                    int option = data.readInt();
                    // Booleans travel as ints, with any nonzero value meaning true, matching
                    // Proxy's 1/0 writes.
                    boolean firstFlag = data.readInt() != 0;
                    boolean secondFlag = data.readInt() != 0;
                    boolean result = savePhotoNative(sourcePath, targetPath, option, firstFlag, secondFlag);
                    // writeNoException must come before the result so Proxy's readException and
                    // readInt line up.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
            } else {
                reply.writeString(descriptor);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * A fallback that does nothing: asBinder gives null and savePhotoNative reports false.
     */
    public static class Default implements IImageProcessingService {
        public IBinder asBinder() {
            return null;
        }

        public boolean savePhotoNative(String sourcePath, String targetPath, int option, boolean firstFlag, boolean secondFlag) throws RemoteException {
            return false;
        }
    }

    /**
     * Over IPC, a RemoteException signals a failure of the call itself rather than a false result.
     */
    boolean savePhotoNative(String sourcePath, String targetPath, int option, boolean firstFlag, boolean secondFlag) throws RemoteException;
}
