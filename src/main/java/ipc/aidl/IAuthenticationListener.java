/*
 * Declares a binder callback for authentication results and capability info, with a stub that
 * receives remote calls and unpacks their parcels. A subclass implements the two methods.
 * onTransact checks the caller's interface token, reads the arguments for code 1 or 2, dispatches
 * them, and writes an empty no-exception reply.
 */
package ipc.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.coloros.ocs.base.common.CapabilityInfo;

public interface IAuthenticationListener extends IInterface{
    void onAuthResult(int result);
    void onCapabilityInfo(CapabilityInfo capabilityInfo);

    abstract class AuthenticationListenerStub extends Binder implements IAuthenticationListener {

        /**
         * Registers this object under the descriptor so that queryLocalInterface with the same
         * string returns it to in-process callers.
         */
        public AuthenticationListenerStub() {
            attachInterface(this, "com.coloros.ocs.base.IAuthenticationListener");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1598968902:
                    reply.writeString("com.coloros.ocs.base.IAuthenticationListener");
                    return true;
                case 1:
                    data.enforceInterface("com.coloros.ocs.base.IAuthenticationListener");
                    CapabilityInfo capabilityInfo;
                    // A leading int marks presence: zero means the sender wrote null, and any
                    // other value means a CapabilityInfo follows.
                    if (data.readInt() != 0) {
                        capabilityInfo = CapabilityInfo.CREATOR.createFromParcel(data);
                    } else {
                        capabilityInfo = null;
                    }
                    onCapabilityInfo(capabilityInfo);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.coloros.ocs.base.IAuthenticationListener");
                    onAuthResult(data.readInt());
                    reply.writeNoException();
                    return true;
                // Unknown codes fall back to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
