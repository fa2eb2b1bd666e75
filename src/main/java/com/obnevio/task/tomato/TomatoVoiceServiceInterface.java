/*
 * Defines the Binder contract of a voice playback service, with both sides of each call. A client
 * passes the service's binder to Stub.asInterface. Within one process it gets the Stub itself;
 * otherwise it gets a Proxy2 that writes the descriptor token and arguments into a Parcel and
 * sends them synchronously under a fixed code. Stub.onTransact checks the token, reads the
 * arguments in the same order, calls the service's implementation, then writes an exception header
 * and any return value. The codes are 2 pause, 3 stop, 4 release, 5 isPlaying, 6 playText, 7
 * registerCallback and 8 unregisterCallback, and code 1 calls the Stub's abstract resume.
 */
package com.obnevio.task.tomato;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;


public interface TomatoVoiceServiceInterface extends IInterface {

    public static abstract class Stub extends Binder implements TomatoVoiceServiceInterface {

        /**
         * Client-side sender that holds the service's remote binder. Each method is one blocking
         * transact whose Parcels are recycled in finally, even when the call throws.
         */
        private static class Proxy2 implements TomatoVoiceServiceInterface {
            private IBinder binder;

            Proxy2(IBinder remote) {
                this.binder = remote;
            }

            public void playText(String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.obnevio.task.tomato.ITomatoVoiceService");
                    // The text is the only argument; the service reads it back with readString
                    // under code 6.
                    data.writeString(text);
                    if (!this.binder.transact(6, data, reply, FLAG_NONE)) {
                        int defaultFlag = Stub.FLAG_NONE;
                    }
                    // Rethrows any exception the service reported; otherwise the reply holds
                    // nothing more for this call.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.obnevio.task.tomato.ITomatoVoiceService");
                    if (!this.binder.transact(2, data, reply, FLAG_NONE)) {
                        int defaultFlag = Stub.FLAG_NONE;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.obnevio.task.tomato.ITomatoVoiceService");
                    if (!this.binder.transact(3, data, reply, FLAG_NONE)) {
                        int defaultFlag = Stub.FLAG_NONE;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.obnevio.task.tomato.ITomatoVoiceService");
                    if (!this.binder.transact(4, data, reply, FLAG_NONE)) {
                        int defaultFlag = Stub.FLAG_NONE;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isPlaying() throws RemoteException {
                boolean playing = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.obnevio.task.tomato.ITomatoVoiceService");
                    if (!this.binder.transact(5, data, reply, FLAG_NONE)) {
                        int defaultFlag = Stub.FLAG_NONE;
                    }
                    reply.readException();
                    // The service writes 1 for true and 0 for false after its exception header, so
                    // readException must consume the header before this readInt.
                    if (reply.readInt() != 0) {
                        playing = true;
                    }
                    return playing;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(TomatoVoiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.obnevio.task.tomato.ITomatoVoiceService");
                    // The callback is sent as a binder object, not as data. It must be a
                    // TomatoVoiceCallback.Stub, since any other implementation fails this cast
                    // with a ClassCastException, and null is sent as a null binder.
                    data.writeStrongBinder(callback != null ? (TomatoVoiceCallback.Stub) callback : null);
                    if (!this.binder.transact(7, data, reply, FLAG_NONE)) {
                        int defaultFlag = Stub.FLAG_NONE;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterCallback(TomatoVoiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.obnevio.task.tomato.ITomatoVoiceService");
                    // Encoded as in registerCallback; under code 8 the service rebuilds the
                    // callback from the binder in the same way as for registering.
                    data.writeStrongBinder(callback != null ? (TomatoVoiceCallback.Stub) callback : null);
                    if (!this.binder.transact(8, data, reply, FLAG_NONE)) {
                        int defaultFlag = Stub.FLAG_NONE;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return this.binder;
            }
        }

        /**
         * Zero flags make each transact synchronous, so a proxy call returns only after the
         * service has handled it.
         */
        public static final int FLAG_NONE = 0;

        public Stub() {
            // Registering this object under the descriptor lets asInterface return the Stub
            // directly in its own process, without Parcels.
            attachInterface(this, "com.obnevio.task.tomato.ITomatoVoiceService");
        }

        public static TomatoVoiceServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.obnevio.task.tomato.ITomatoVoiceService");
            // A binder without a matching local interface of this type is wrapped in a Proxy2 that
            // forwards every call through transact.
            if (iin == null || !(iin instanceof TomatoVoiceServiceInterface)) {
                return new Proxy2(binder);
            }
            return (TomatoVoiceServiceInterface) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /** Code 1: resumes playback on the service side (no proxy method sends it). */
        public abstract void resume();

        /**
         * Each case first checks the interface token written by the proxy, then dispatches to
         * the service's binder (this stub).
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface throws a SecurityException when the incoming token differs
                    // from this descriptor, so a mismatched caller is rejected before any method
                    // runs.
                    data.enforceInterface("com.obnevio.task.tomato.ITomatoVoiceService");
                    this.resume();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.obnevio.task.tomato.ITomatoVoiceService");
                    this.pause();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.obnevio.task.tomato.ITomatoVoiceService");
                    this.stop();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.obnevio.task.tomato.ITomatoVoiceService");
                    this.release();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.obnevio.task.tomato.ITomatoVoiceService");
                    boolean playing = this.isPlaying();
                    reply.writeNoException();
                    // Written after the exception header as 1 or 0, the order in which
                    // Proxy2.isPlaying reads them.
                    reply.writeInt(playing ? 1 : 0);
                    return true;
                case 6:
                    data.enforceInterface("com.obnevio.task.tomato.ITomatoVoiceService");
                    this.playText(data.readString());
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.obnevio.task.tomato.ITomatoVoiceService");
                    // asInterface turns the received binder back into a callback. It gives a
                    // Proxy2 when the callback lives in another process, the Stub itself when it
                    // lives in this one, and null when null was sent.
                    this.registerCallback(TomatoVoiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.obnevio.task.tomato.ITomatoVoiceService");
                    this.unregisterCallback(TomatoVoiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    // interface descriptor query
                    reply.writeString("com.obnevio.task.tomato.ITomatoVoiceService");
                    return true;
                default:
                    // Other codes go to Binder's default handling, which covers the framework's
                    // standard codes and returns false otherwise.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Sent with code 2 and no arguments.
     */
    void pause() throws RemoteException;

    /**
     * Sent with code 6, carrying the text as a string.
     */
    void playText(String str) throws RemoteException;

    /**
     * Sent with code 4 and no arguments.
     */
    void release() throws RemoteException;

    /**
     * Sent with code 3 and no arguments.
     */
    void stop() throws RemoteException;

    /**
     * Sent with code 5; the reply carries 1 for true or 0 for false.
     */
    boolean isPlaying() throws RemoteException;

    /**
     * Sent with code 7; the argument must be a TomatoVoiceCallback.Stub or null.
     */
    void registerCallback(TomatoVoiceCallback tomatoVoiceCallback) throws RemoteException;

    /**
     * Sent with code 8; the argument must be a TomatoVoiceCallback.Stub or null.
     */
    void unregisterCallback(TomatoVoiceCallback tomatoVoiceCallback) throws RemoteException;
}
