/*
 * Pairs a phone number and a name with an optional ImsUserInfo, and passes all three between
 * components through a Parcel.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MobileFriendModel implements Parcelable {

    public String m_szNumber;
    public String m_szName;
    public ImsUserInfo m_szUserInfo;

    public MobileFriendModel(String number, String name, ImsUserInfo szUserInfo) {
        m_szNumber = number;
        m_szName = name;
        m_szUserInfo = szUserInfo;
    }

    public static final Creator<MobileFriendModel> CREATOR = new Creator<MobileFriendModel>() {
        @Override
        public MobileFriendModel createFromParcel(Parcel in) {
            return new MobileFriendModel(in);
        }

        @Override
        public MobileFriendModel[] newArray(int size) {
            return new MobileFriendModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_szNumber);
        dest.writeString(m_szName);
        // writeParcelable records the nested object's class name and then that object's own
        // writeToParcel output. A null user info is written as a null marker rather than failing.
        dest.writeParcelable(m_szUserInfo, flags);
    }

    protected MobileFriendModel(Parcel in) {
        m_szNumber = in.readString();
        m_szName = in.readString();
        // The ImsUserInfo class loader lets readParcelable locate that class's CREATOR; a null
        // marker read here yields a null user info.
        m_szUserInfo = in.readParcelable(ImsUserInfo.class.getClassLoader());
    }
}
