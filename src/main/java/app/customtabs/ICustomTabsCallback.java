/*
 * Receives incoming binder calls for a callback interface and turns each transaction code into a
 * call on one of its abstract methods. The stub a_3 registers itself under the descriptor g,
 * checks that token on calls in the user range, then reads each call's arguments in the exact
 * order the sender wrote them. Nullable bundles and URIs travel as an int presence flag followed
 * by the object, decoded and encoded by the helpers in b_2. Code 7 is the only case that sends a
 * value back.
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

public interface ICustomTabsCallback extends IInterface {
    /**
     * Interface descriptor: senders write it as the interface token and onTransact checks it, so
     * both ends must use the same string.
     */
    public static final String g = "android.support.customtabs.ICustomTabsCallback".replace('$','.');

    void K1(int first, int second, int third, int fourth, int fifth, Bundle extras);

    Bundle A2(String name, Bundle extras);

    void A3(Bundle extras);

    void p3(Bundle extras);

    void B5(String name, Bundle extras);

    void N5(int value, Uri uri, boolean flag, Bundle extras);

    void T4(int value, Bundle extras);

    void u4(String name, Bundle extras);

    void K5(Bundle extras);

    void W3(int first, int second, Bundle extras);

    void J4(Bundle extras);

    /**
     * Local binder object: the receiving process subclasses it and implements the callback methods
     * that onTransact dispatches to.
     */
    abstract class a_3 extends Binder implements ICustomTabsCallback  {
        public a_3() {
            super();
            // Registering under the descriptor lets queryLocalInterface hand back this object
            // directly when caller and callee share a process.
            this.attachInterface(this, ICustomTabsCallback.g);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel source, Parcel reply, int flags) throws RemoteException {
            String descriptor = ICustomTabsCallback.g;
            // Only codes from FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION carry a token;
            // system codes such as the interface query fall outside this range and skip the check.
            if((code >= 1) && (code <= 16777215)) {
                source.enforceInterface(descriptor);
            }

            boolean handled = true;
            switch(code) {
                case 2: {
                    // Each case reads its fields in the sender's write order: code 2 reads an int,
                    // then a flag-prefixed bundle. Reordering either side corrupts every later
                    // value.
                    T4(source.readInt(), (Bundle) b_2.readParcelable(source, Bundle.CREATOR));
                    return handled;
                }
                case 3: {
                    u4(source.readString(), (Bundle) b_2.readParcelable(source, Bundle.CREATOR));
                    return handled;
                }
                case 4: {
                    K5((Bundle) b_2.readParcelable(source, Bundle.CREATOR));
                    // Codes 4, 5 and 7 write a no-exception header into the reply; the other cases
                    // return with the reply left empty.
                    reply.writeNoException();
                    return handled;
                }
                case 5: {
                    B5(source.readString(), (Bundle)b_2.readParcelable(source, Bundle.CREATOR));
                    reply.writeNoException();
                    return handled;
                }
                case 6: {
                    int value = source.readInt();
                    Uri uri = (Uri) b_2.readParcelable(source, Uri.CREATOR);
                    boolean flag = source.readInt() != 0;
                    N5(value, uri, flag, (Bundle)b_2.readParcelable(source, Bundle.CREATOR));
                    return handled;
                }
                case 7: {
                    Bundle result = A2(source.readString(), (Bundle)b_2.readParcelable(source, Bundle.CREATOR));
                    reply.writeNoException();
                    // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE. A null result is written as a
                    // single 0.
                    b_2.writeParcelable(reply, result, 1);
                    return handled;
                }
                case 8: {
                    W3(source.readInt(), source.readInt(), (Bundle)b_2.readParcelable(source, Bundle.CREATOR));
                    return handled;
                }
                case 9: {
                    J4((Bundle)b_2.readParcelable(source, Bundle.CREATOR));
                    return handled;
                }
                case 10: {
                    K1(source.readInt(), source.readInt(), source.readInt(), source.readInt(), source.readInt(), (Bundle)b_2.readParcelable(source, Bundle.CREATOR));
                    return handled;
                }
                case 11: {
                    p3((Bundle) b_2.readParcelable(source, Bundle.CREATOR));
                    return handled;
                }
                case 12: {
                    A3((Bundle)b_2.readParcelable(source, Bundle.CREATOR));
                    return handled;
                }
                // INTERFACE_TRANSACTION: answers a descriptor query with the same string used for
                // the token check.
                case 1598968902: {
                    reply.writeString(descriptor);
                    return handled;
                }
                default: {
                    // Codes not listed here, such as 1, go to Binder's own handling.
                    return super.onTransact(code, source, reply, flags);
                }
            }
        }
    }

    abstract class b_2 {
        private static Object readParcelable(Parcel source, Parcelable.Creator creator) {
            // Reads the presence flag first: 0 gives null, and anything else builds the object
            // from the following bytes with the given creator.
            return (source.readInt()) != 0 ? creator.createFromParcel(source) : null;
        }

        private static void writeParcelable(Parcel dest, Parcelable v, int flags) {
            // Mirror of readParcelable: writes 1 and then the object's bytes, or a lone 0 for
            // null.
            if(v != null) {
                dest.writeInt(1);
                v.writeToParcel(dest, flags);
                return;
            }

            dest.writeInt(0);
        }
    }
}
