/*
 * Defines the binder contract for a download service: clients can register callbacks, list queued
 * downloads, check for or cancel one download, and cancel all of them. Stub is the service-side
 * base that unpacks each transaction code and calls the matching method. Proxy runs in the client,
 * packs each call into a parcel, sends it through the remote binder and unpacks the reply. Both
 * sides must agree on the transaction numbers, the interface token and the parcel layout written
 * by the _Parcel helpers. Default is a no-op implementation.
 */
package com.telbeza.constellation.repository.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface IDownloadService extends IInterface {

    /**
     * Interface token written by Proxy and checked by Stub; the literal strings below repeat this
     * value and must match it.
     */
    String DESCRIPTOR = "com.telbeza.constellation.repository.service.IDownloadService";

    void registerCallback(IDownloadServiceCallback callback) throws RemoteException;

    void unregisterCallback(IDownloadServiceCallback callback) throws RemoteException;

    List<DownloadEntity> getDownloadList() throws RemoteException;

    boolean isDownloadEntityExists(DownloadEntity entity) throws RemoteException;

    void cancelDownload(DownloadEntity entity) throws RemoteException;

    void cancelAllDownload() throws RemoteException;

    public abstract static class Stub extends Binder implements IDownloadService {
        /**
         * Transaction codes; Proxy sends the same numbers as literals 1 to 6, so renumbering here
         * means changing those calls too.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_getDownloadList = 3;
        static final int TRANSACTION_isDownloadEntityExists = 4;
        static final int TRANSACTION_cancelDownload = 5;
        static final int TRANSACTION_cancelAllDownload = 6;

        /**
         * Attaching itself under the descriptor lets queryLocalInterface find this object when the
         * caller is in the same process.
         */
        public Stub() {
            this.attachInterface(this, "com.telbeza.constellation.repository.service.IDownloadService");
        }

        /**
         * Returns null for a null binder, the local implementation itself when the binder lives in
         * this process, and otherwise a new Proxy that forwards calls across processes.
         */
        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.telbeza.constellation.repository.service.IDownloadService");
                return (IDownloadService) (iin != null && iin instanceof IDownloadService ? (IDownloadService) iin : new IDownloadService.Stub.Proxy(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user-defined call codes carry an interface token, so system codes such as
            // INTERFACE_TRANSACTION skip the check; a token that does not match makes
            // enforceInterface throw.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.telbeza.constellation.repository.service.IDownloadService");
            }
            switch (code) {
                case TRANSACTION_cancelAllDownload: {
                    this.cancelAllDownload();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelDownload: {
                    // A leading 0 flag yields a null entity, which is passed on to the
                    // implementation unchanged.
                    DownloadEntity _arg0 = _Parcel.readTypedObject(data, DownloadEntity.CREATOR);
                    this.cancelDownload(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isDownloadEntityExists: {
                    DownloadEntity _arg0 = _Parcel.readTypedObject(data, DownloadEntity.CREATOR);
                    boolean _result = this.isDownloadEntityExists(_arg0);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false, which Proxy turns
                    // back into a boolean with a nonzero test.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getDownloadList: {
                    List<DownloadEntity> _result = this.getDownloadList();
                    reply.writeNoException();
                    // Flag 1 marks the entities as return values; the list goes out as its size,
                    // followed by a presence flag and the fields of each entity.
                    _Parcel.writeTypedList(reply, _result, 1);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    // The callback arrives as a raw binder and is converted through the callback
                    // interface's own asInterface before it reaches the implementation.
                    IDownloadServiceCallback _arg0 = IDownloadServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    IDownloadServiceCallback _arg0 = IDownloadServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Answers descriptor queries from the framework with the interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.telbeza.constellation.repository.service.IDownloadService");
                    return true;
                default:
                    // Any other code falls through to Binder's default handling, which returns
                    // false for codes it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDownloadService {
            /**
             * Binder of the remote Stub; every call from this proxy is sent through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.telbeza.constellation.repository.service.IDownloadService";
            }

            public void registerCallback(IDownloadServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.telbeza.constellation.repository.service.IDownloadService");
                    _data.writeStrongInterface(callback);
                    // Flags of 0 make the call synchronous: transact waits for the reply, and
                    // readException rethrows any exception the service wrote into it.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool in finally, including when the call throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterCallback(IDownloadServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.telbeza.constellation.repository.service.IDownloadService");
                    _data.writeStrongInterface(callback);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public List<DownloadEntity> getDownloadList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                List<DownloadEntity> _result;
                try {
                    _data.writeInterfaceToken("com.telbeza.constellation.repository.service.IDownloadService");
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // Reads the size written by writeTypedList, then one presence flag and entity
                    // per item; a size of -1 gives a null list.
                    _result = _reply.createTypedArrayList(DownloadEntity.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public boolean isDownloadEntityExists(DownloadEntity item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.telbeza.constellation.repository.service.IDownloadService");
                    // A null item is sent as a single 0 flag, which the Stub reads back as null.
                    _Parcel.writeTypedObject(_data, item, 0);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public void cancelDownload(DownloadEntity item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.telbeza.constellation.repository.service.IDownloadService");
                    _Parcel.writeTypedObject(_data, item, 0);
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void cancelAllDownload() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.telbeza.constellation.repository.service.IDownloadService");
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * Helpers for the parcel layout shared by Stub and Proxy; each object is preceded by an int
     * flag, 1 when present and 0 for null.
     */
    class _Parcel {
        private _Parcel() {
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel out, T value, int parcelableFlags) {
            if (value != null) {
                out.writeInt(1);
                value.writeToParcel(out, parcelableFlags);
            } else {
                out.writeInt(0);
            }

        }

        private static <T> T readTypedObject(Parcel in, Parcelable.Creator<T> c) {
            return in.readInt() != 0 ? c.createFromParcel(in) : null;
        }

        /**
         * A null list is written as -1, otherwise as the count followed by each element, e.g. two
         * entities give 2, then 1 and the first entity's fields, then 1 and the second entity's
         * fields.
         */
        private static <T extends Parcelable> void writeTypedList(Parcel dest, List<T> list, int parcelableFlags) {
            if (list == null) {
                dest.writeInt(-1);
            } else {
                int _N = list.size();
                dest.writeInt(_N);
                if (_N > 0) {
                    for (int _i = 0; _i < _N; ++_i) {
                        writeTypedObject(dest, list.get(_i), parcelableFlags);
                    }
                }
            }

        }
    }

    /**
     * Does nothing and returns null or false from every method; asBinder also returns null, so it
     * is not tied to any binder.
     */
    public static class Default implements IDownloadService {
        public Default() {
        }

        @Override
        public void registerCallback(IDownloadServiceCallback callback) throws RemoteException {

        }

        @Override
        public void unregisterCallback(IDownloadServiceCallback callback) throws RemoteException {

        }

        @Override
        public List<DownloadEntity> getDownloadList() throws RemoteException {
            return null;
        }

        @Override
        public boolean isDownloadEntityExists(DownloadEntity item) throws RemoteException {
            return false;
        }

        @Override
        public void cancelDownload(DownloadEntity item) throws RemoteException {

        }

        @Override
        public void cancelAllDownload() throws RemoteException {

        }

        public IBinder asBinder() {
            return null;
        }
    }
}
