/*
 * Defines a Binder callback with one method, onPlayStateChanged, which carries a single string
 * across processes. Stub is the receiving side: onTransact unpacks an incoming call and invokes
 * the local implementation. Proxy is the sending side: it writes the interface token and the
 * string into a Parcel and transacts on the remote binder. asInterface chooses between a
 * same-process object and a new Proxy.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback notified when the audio playback state changes.
 */
public interface AudioPlayStateCallback extends IInterface {

    void onPlayStateChanged(String audioUrl) throws RemoteException;

    abstract class Stub extends Binder implements AudioPlayStateCallback {
        private static final String DESCRIPTOR = "com.dalritec.core.media.IAudioPlayStateCallback";
        /**
         * Transaction code shared by Proxy and onTransact, so both sides must agree on it; it is
         * the first user code after FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onPlayStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static AudioPlayStateCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the object that the Stub constructor registered with
            // attachInterface, so a same-process caller gets the implementation directly and no
            // parceling happens.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof AudioPlayStateCallback) {
                return ((AudioPlayStateCallback) iin);
            }
            return new AudioPlayStateCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPlayStateChanged: {
                    // The read order here (interface token, then one string) must match the write
                    // order in Proxy.onPlayStateChanged, or the wrong data is read.
                    data.enforceInterface(DESCRIPTOR);
                    String audioUrl;
                    audioUrl = data.readString();
                    this.onPlayStateChanged(audioUrl);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements AudioPlayStateCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPlayStateChanged(String audioUrl) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(audioUrl);
                    // Flags 0 makes this a synchronous call, so it blocks until the other side's
                    // onTransact returns.
                    boolean transacted = remote.transact(Stub.TRANSACTION_onPlayStateChanged, data, reply, 0);
                    // When transact returns false and a default implementation has been set, the
                    // call is handled locally and the reply is never read.
                    if (!transacted && AudioPlayStateCallback.Stub.getDefaultImpl() != null) {
                        AudioPlayStateCallback.Stub.getDefaultImpl().onPlayStateChanged(audioUrl);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public static AudioPlayStateCallback sDefaultImpl;
        }

        public static AudioPlayStateCallback getDefaultImpl() {
            return AudioPlayStateCallback.Stub.Proxy.sDefaultImpl;
        }
    }
}
