/*
 * Client side of a binder service interface. asInterface turns a raw IBinder into an
 * ICustomTabsService, returning the local object when one is registered in this process and
 * otherwise wrapping the binder in ServiceProxy. Each proxy method writes the descriptor token,
 * then its arguments in a fixed order, sends a numbered transaction and reads back an int result.
 * Callbacks are passed as strong binders so the remote side can call back through
 * ICustomTabsCallback. Nullable bundles and URIs go through b_3, which puts a presence flag before
 * each one.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ICustomTabsService extends IInterface {
    /**
     * Written as the interface token on every outgoing call. asInterface also uses it as the key
     * to look up a local implementation.
     */
    public static final String h = "android.support.customtabs.ICustomTabsService".replace('$','.');

    boolean E4(ICustomTabsCallback callback, Bundle extras) throws RemoteException;

    int B1(ICustomTabsCallback callback, String name, Bundle extras) throws RemoteException;

    boolean R3(ICustomTabsCallback callback, Uri uri) throws RemoteException;

    boolean h3(long value) throws RemoteException;

    boolean n1(ICustomTabsCallback callback, Uri uri, Bundle extras) throws RemoteException;

    boolean x3(ICustomTabsCallback callback) throws RemoteException;

    abstract class a_2 extends Binder implements ICustomTabsService {
        /**
         * Forwards each call over the remote binder it was built with and holds no other state.
         */
        private static class ServiceProxy implements ICustomTabsService {
            private IBinder remote;

            ServiceProxy(IBinder remote) {
                super();
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this, so anyone who passes the proxy along
                // sends the underlying remote object.
                return this.remote;
            }

            @Override
            public boolean E4(ICustomTabsCallback session, Bundle actionButtonBundle)
                    throws RemoteException {
                Parcel parcel;
                Parcel reply;
                boolean nonZero = false;
                boolean success;
                // Both parcels come from the platform pool and are recycled in finally, so they go
                // back to the pool even when transact or readException throws.
                parcel = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(ICustomTabsService.h);
                    // Writes the callback's binder so the service can keep a reference and call
                    // back across processes. A null callback is written as a null binder.
                    parcel.writeStrongInterface(session);
                    b_3.writeParcelable(parcel, actionButtonBundle, 0);
                    // Code 10 with flags 0 is a synchronous two-way call: this thread blocks until
                    // the service replies.
                    this.remote.transact(10, parcel, reply, 0);
                    // Must come before readInt, because the reply starts with an exception header;
                    // a remote failure is rethrown here instead of being read as a result.
                    reply.readException();
                    // The service's boolean comes back as an int: 1 gives true and 0 gives false.
                    if (reply.readInt() != 0) {
                        nonZero = true;
                    }
                    success = nonZero;
                }
                finally {
                    reply.recycle();
                    parcel.recycle();
                }
                return success;
            }

            @Override
            public int B1(ICustomTabsCallback client, String packageName, Bundle launchOptions) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(ICustomTabsService.h);
                    parcel.writeStrongInterface(client);
                    parcel.writeString(packageName);
                    b_3.writeParcelable(parcel, launchOptions, 0);
                    // Code 8. The int in the reply is returned as-is, with no mapping.
                    remote.transact(8, parcel, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean R3(ICustomTabsCallback session, Uri url) throws RemoteException {
                boolean success = false;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(ICustomTabsService.h);
                    parcel.writeStrongInterface(session);
                    b_3.writeParcelable(parcel, url, 0);
                    // Code 7 sends the callback and a flag-prefixed URI; a null URI goes as a lone
                    // 0.
                    remote.transact(7, parcel, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (result == 0) {
                        success = false;
                    } else {
                        success = true;
                    }
                    return success;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean h3(long flags) throws RemoteException {
                boolean success = false;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(ICustomTabsService.h);
                    // h3 sends no callback, only the long, under code 2.
                    parcel.writeLong(flags);
                    remote.transact(2, parcel, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (result == 0) {
                        success = false;
                    } else {
                        success = true;
                    }
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
                return success;
            }

            @Override
            public boolean n1(ICustomTabsCallback session, Uri originAsUri, Bundle extras) throws RemoteException {
                boolean success = false;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken(ICustomTabsService.h);
                    parcel.writeStrongInterface(session);
                    b_3.writeParcelable(parcel, originAsUri, 0);
                    // The URI goes first and the bundle second, each with its own presence flag;
                    // the receiving side has to read them in this order.
                    b_3.writeParcelable(parcel, extras, 0);
                    remote.transact(11, parcel, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (result == 0) {
                        success = false;
                    } else {
                        success = true;
                    }
                    return success;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean x3(ICustomTabsCallback callback) throws RemoteException {
                boolean success = false;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(ICustomTabsService.h);
                    parcel.writeStrongInterface(callback);
                    // Code 3 carries only the callback binder.
                    remote.transact(3, parcel, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (result == 0) {
                        success = false;
                    } else {
                        success = true;
                    }
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
                return success;
            }
        }

        public static ICustomTabsService asInterface(IBinder ibinder) {
            // A null binder gives null.
            if (ibinder == null) {
                return null;
            }
            IInterface iInterface= ibinder.queryLocalInterface(ICustomTabsService.h);
            // queryLocalInterface returns the object attached under this descriptor when the
            // service is in the same process, so calls skip marshalling. If there is no such
            // object, or it is not an ICustomTabsService, a ServiceProxy is built instead.
            return (iInterface == null || !(iInterface instanceof ICustomTabsService)) ? (ICustomTabsService)new ServiceProxy(ibinder) : (ICustomTabsService)iInterface;
        }
    }

    abstract class b_3 {
        private static void writeParcelable(Parcel dest, Parcelable v, int flags) {
            // Writes presence flag 1 and then the object's own bytes, or only 0 for null; the
            // reader must check the flag first.
            if (v != null) {
                dest.writeInt(1);
                v.writeToParcel(dest, flags);
            } else {
                dest.writeInt(0);
            }

        }
    }

}
