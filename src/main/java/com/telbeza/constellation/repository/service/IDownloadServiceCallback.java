package com.telbeza.constellation.repository.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The callback IDownloadService registers; it is passed across as a binder.
 */
public interface IDownloadServiceCallback extends IInterface {

    String DESCRIPTOR = "com.telbeza.constellation.repository.service.IDownloadServiceCallback";

    public abstract static class Stub extends Binder implements IDownloadServiceCallback {

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object in the same process, else a Proxy.
         */
        public static IDownloadServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IDownloadServiceCallback ? (IDownloadServiceCallback) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDownloadServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }
        }
    }
}
