/* Stand-in for the AIDL interface of the Jiangsu Telecom billing plugin service (bound by the
 * action com.ott.plugin.service.IMyService; not served by any registry): Authentication and
 * ValueAddedOrder take and answer JSON. The service itself lives in the other app; Stub is its
 * base, and asInterface hands back the service when the binder is local. */
package com.ott.plugin.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMyService extends IInterface {

    String Authentication(String json) throws RemoteException;

    String ValueAddedOrder(String json) throws RemoteException;

    abstract class Stub extends Binder implements IMyService {

        private static final String DESCRIPTOR = "com.ott.plugin.service.IMyService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind the binder, or null when it is not in this process.
         */
        public static IMyService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from another process gives null in this stub, unlike AIDL-generated code,
            // which wraps it in a forwarding proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMyService) {
                return (IMyService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
