/*
 * Group chat message that adds a group id and sender name to ImsMessage, with a field-by-field
 * clone and a Parcelable round trip. The base fields are written and read through the superclass.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群消息：ImsMessage 的字段（不用 m_ulToUserID）加上群ID与发送者名称。
 * The parcel holds ImsMessage's fields in its order, then the group id and the sender name.
 */
public class ImsGroupMessage extends ImsMessage
{
    public long   m_ulGroupID;          //群ID
    public String m_szFromUserName;     //发送者名称

    public ImsGroupMessage()
    {
    }

    /**
     * Builds a new object and assigns the fields listed here instead of calling super.clone, so
     * only these fields carry over; strings are shared, which is harmless because they are
     * immutable.
     */
    @Override
    public ImsGroupMessage clone()
    {
        ImsGroupMessage newMsg = new ImsGroupMessage();
        newMsg.m_ulGroupID = m_ulGroupID;
        newMsg.m_szFromUserName = m_szFromUserName;
        newMsg.m_ulToUserID = m_ulToUserID;
        newMsg.m_ulFromUserID = m_ulFromUserID;
        newMsg.m_ulTime = m_ulTime;
        newMsg.m_szMessage = m_szMessage;

        newMsg.m_ulFontSize = m_ulFontSize;
        newMsg.m_ulFontColor = m_ulFontColor;
        newMsg.m_ulFontFlag = m_ulFontFlag;
        newMsg.m_szFontFace = m_szFontFace;

        newMsg.m_ulAudioCount = m_ulAudioCount;
        newMsg.m_ulBmpCount = m_ulBmpCount;
        newMsg.m_ulBmpNum = m_ulBmpNum;

        newMsg.m_ulRowID = m_ulRowID;
        newMsg.m_szUID = m_szUID;

        newMsg.m_szResources = m_szResources;
        newMsg.m_szHttpData = m_szHttpData;

        newMsg.m_bUpload = m_bUpload;
        newMsg.m_ulUserId = m_ulUserId;
        newMsg.m_ulVoiceStartTime = m_ulVoiceStartTime;

        newMsg.m_ulMessageStatus = m_ulMessageStatus;

        newMsg.m_szImageHeight = m_szImageHeight;
        newMsg.m_szImageWidth = m_szImageWidth;
        // Set to null so a clone never shares m_data with the original.
        newMsg.m_data = null;
        return newMsg;
    }

    /**
     * super.writeToParcel must run first, because the reading constructor calls super(in) before
     * it reads the group id and name. Any change to one order must be made to the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeLong(m_ulGroupID);
        dest.writeString(m_szFromUserName);
    }

    protected ImsGroupMessage(Parcel in)
    {
        super(in);
        m_ulGroupID = in.readLong();
        m_szFromUserName = in.readString();
    }

    /**
     * Android's Parcel code finds this static field by the name CREATOR; it rebuilds a message
     * through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ImsGroupMessage> CREATOR = new Parcelable.Creator<ImsGroupMessage>() {
        public ImsGroupMessage createFromParcel(Parcel source) {
            return new ImsGroupMessage(source);
        }

        public ImsGroupMessage[] newArray(int size) {
            return new ImsGroupMessage[size];
        }
    };
}
