/*
 * Receiving side of the register callback. It unpacks transaction code 1 into a Status, a string
 * and ApiMetadata, then calls onRegistered. It throws instead when bytes remain unread.
 */
package app.cloudmessaging.client;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.Status;

public abstract class RegisterCallbackStub extends BinderStub implements RegisterCallback {
    @Override
    protected final boolean dispatchTransaction(int code, android.os.Parcel data, android.os.Parcel reply, int flags) {
        // Only code 1 is handled. Any other code returns false, so onTransact reports it as not
        // handled.
        if (code == 1) {
            // Fields are read in the order the sender wrote them, each parcelable through its own
            // CREATOR.
            Status status = (Status) ParcelUtils.createParcelable(data, Status.CREATOR);
            String result = data.readString();
            ApiMetadata apiMetadata = (ApiMetadata) ParcelUtils.createParcelable(data, ApiMetadata.CREATOR);
            int unreadSize = data.dataAvail();
            // Leftover bytes mean the layout differs from the one expected, so onRegistered is
            // never called. For example, 8 unread bytes throw with the message ending "unread
            // size: 8".
            if (unreadSize <= 0) {
                onRegistered(status, result, apiMetadata);
                return true;
            }
            int length = java.lang.String.valueOf(unreadSize).length();
            // 45 is the length of the fixed prefix "Parcel data not fully consumed, unread size:
            // ", so the builder starts with room for the whole message.
            StringBuilder sb = new StringBuilder(length + 45);
            sb.append("Parcel data not fully consumed, unread size: ");
            sb.append(unreadSize);
            throw new android.os.BadParcelableException(sb.toString());
        }
        return false;
    }

    public RegisterCallbackStub() {
        super("com.google.android.gms.cloudmessaging.internal.IRegisterCallback");
    }
}
