// Stand-in for the RongCloud IM SDK: a grey notice line in a conversation (e.g. group changes).
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * Unlike the SDK's class, this one has no extra field and no JSON encode; its bytes are
 * MessageContent's marshalled Parcel.
 */
public class InformationNotificationMessage extends MessageContent {
    private String message;

    public static InformationNotificationMessage obtain(String message) {
        InformationNotificationMessage content = new InformationNotificationMessage();
        content.message = message;
        return content;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeParcelable(getUserInfo(), flags);
    }

    public static final Creator<InformationNotificationMessage> CREATOR = new Creator<InformationNotificationMessage>() {
        @Override
        public InformationNotificationMessage createFromParcel(Parcel in) {
            InformationNotificationMessage content = obtain(in.readString());
            content.setUserInfo((UserInfo) in.readParcelable(UserInfo.class.getClassLoader()));
            return content;
        }

        @Override
        public InformationNotificationMessage[] newArray(int size) {
            return new InformationNotificationMessage[size];
        }
    };
}
