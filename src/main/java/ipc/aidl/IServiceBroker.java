/*
 * Declares a binder interface for registering a package's service with an authentication listener
 * and for fetching a service binder by package and service name. asInterface returns the local
 * object when the binder lives in this process and otherwise wraps the binder in a proxy. Each
 * proxy call writes the interface token and arguments into a pooled Parcel, sends a synchronous
 * transaction, and reads the exception status and result from the reply. When the transaction
 * returns false and a default implementation is set, the call is handed to that implementation
 * instead.
 */
package ipc.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceBroker extends IInterface {
    void register(String pkgName, String serviceName, IAuthenticationListener listener) throws RemoteException;
    IBinder getService(String pkgName, String serviceName) throws RemoteException;

    abstract class ServiceBrokerStub extends Binder implements IServiceBroker {
        /**
         * A null binder yields null. The instanceof check keeps a local object of another
         * interface type from being cast.
         */
        public static IServiceBroker asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.coloros.ocs.base.IServiceBroker");
            if (iin == null || !(iin instanceof IServiceBroker)) {
                return new ServiceBrokerProxy(obj);
            }
            return (IServiceBroker) iin;
        }

        /**
         * Null unless something assigns ServiceBrokerProxy.defaultImpl. The proxies use it only as
         * a fallback.
         */
        public static IServiceBroker getDefaultImpl() {
            return ServiceBrokerProxy.defaultImpl;
        }

        static class ServiceBrokerProxy implements IServiceBroker {
            public static IServiceBroker defaultImpl;
            private IBinder remote;

            ServiceBrokerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public void register(String packageName, String serviceName, IAuthenticationListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.ocs.base.IServiceBroker");
                    data.writeString(packageName);
                    data.writeString(serviceName);
                    // Sends the listener's binder so the remote side can call back into it. A null
                    // listener goes as a null binder.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Reads the reply when the transaction went through or no fallback exists.
                    // readException rethrows any exception the remote method wrote.
                    if (this.remote.transact(1, data, reply, 0) || ServiceBrokerStub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    ServiceBrokerStub.getDefaultImpl().register(packageName, serviceName, listener);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder getService(String packageName, String serviceName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.ocs.base.IServiceBroker");
                    data.writeString(packageName);
                    data.writeString(serviceName);
                    if (this.remote.transact(2, data, reply, 0) || ServiceBrokerStub.getDefaultImpl() == null) {
                        reply.readException();
                        // The result binder follows the exception status in the reply and may be
                        // null.
                        return reply.readStrongBinder();
                    }
                    return ServiceBrokerStub.getDefaultImpl().getService(packageName, serviceName);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
