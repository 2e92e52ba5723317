/*
 * Holds one chat message: its text, font settings, attachment counts, optional raw bytes, and
 * upload and status values. It is passed between components as a Parcelable. It can be built
 * empty, copied from an ImsGroupMessage, or rebuilt from a Parcel, and clone gives a shallow copy
 * without the byte buffer. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order, so any new field has to go into both at the same position.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;

public class ImsMessage implements Parcelable, Cloneable
{
	public  long m_ulToUserID;
    public  long m_ulFromUserID;
    public  long m_ulTime;
    public  String m_szMessage;
  
    public  long m_ulFontSize;
    public  long m_ulFontColor;
    public  long m_ulFontFlag;
    public  String m_szFontFace;
    
    public  long m_ulUserId;
    public  long m_ulAudioCount;
    public  long m_ulBmpCount;
    public  long m_ulBmpNum;
    
    /**
     * Raw payload kept in write mode: the bytes that count run from index 0 up to the current
     * position, which is what writeToParcel sends and what the Parcel constructor restores.
     */
    public ByteBuffer  m_data; 
    
    public long m_ulRowID;
    public String m_szUID;
    
	public String m_szResources;
	
	public String m_szHttpData;
	public String m_szImageWidth;
	public String m_szImageHeight;
	
	public boolean m_bUpload;
	
	// 语音的开始时间
	public long m_ulVoiceStartTime;
	
	// 每条信息的状态
	public long m_ulMessageStatus;
	
	@Override
	public ImsMessage clone()
	{
		// Copies every field except m_data, which stays null, so the copy shares the immutable
		// strings but no buffer.
		ImsMessage newMsg = new ImsMessage();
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
	    
	    newMsg.m_ulRowID =  m_ulRowID;
	    newMsg.m_szUID  =  m_szUID;
	    
		newMsg.m_szResources =  m_szResources;
		newMsg.m_szHttpData =  m_szHttpData;
		
		newMsg.m_bUpload = m_bUpload;
		newMsg.m_ulUserId = m_ulUserId;
		newMsg.m_ulVoiceStartTime = m_ulVoiceStartTime;
		
		newMsg.m_ulMessageStatus = m_ulMessageStatus;
		
		newMsg.m_szImageHeight = m_szImageHeight;
		newMsg.m_szImageWidth = m_szImageWidth;
	    newMsg.m_data = null;
	    return newMsg;
	}
	
	/**
	 * Both user IDs are set to 0, and m_ulTime, m_ulRowID, m_ulUserId and m_ulMessageStatus are
	 * not assigned, so they keep Java's default of 0.
	 */
	public ImsMessage(ImsGroupMessage msg)
	{
		m_ulToUserID = 0;
		m_ulFromUserID = 0;
	    m_szMessage = msg.m_szMessage;
	  
	    m_ulFontSize = msg.m_ulFontSize;
	    m_ulFontColor = msg.m_ulFontColor;
	    m_ulFontFlag = msg.m_ulFontFlag;
	    m_szFontFace = msg.m_szFontFace;
	    
	    m_ulAudioCount = msg.m_ulAudioCount;
	    m_ulBmpCount = msg.m_ulBmpCount;
	    m_ulBmpNum = msg.m_ulBmpNum;
	    
	    m_szUID  =  msg.m_szUID;
	    
		m_szResources =  msg.m_szResources;
		m_szHttpData = msg.m_szHttpData;
		
		m_bUpload = msg.m_bUpload;
		
		m_ulVoiceStartTime = msg.m_ulVoiceStartTime;
		
		m_szImageHeight = msg.m_szImageHeight;
		m_szImageWidth = msg.m_szImageWidth;
	    m_data = null;
	}
	
	public ImsMessage()
	{
		m_ulToUserID = 0;
		m_ulFromUserID = 0;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(m_ulToUserID);
		dest.writeLong(m_ulFromUserID);
		dest.writeLong(m_ulTime);
		dest.writeString(m_szMessage);
		dest.writeLong(m_ulFontSize);
		dest.writeLong(m_ulFontColor);
		dest.writeLong(m_ulFontFlag);
		dest.writeString(m_szFontFace);
		dest.writeLong(m_ulUserId);
		dest.writeLong(m_ulAudioCount);
		dest.writeLong(m_ulBmpCount);
		dest.writeLong(m_ulBmpNum);
		// A null array is written so that the reader's createByteArray returns null and m_data
		// stays null.
		if (m_data == null) {
			dest.writeByteArray(null);
		} else {
			// duplicate shares the bytes but has its own position and limit, so flipping it leaves
			// m_data untouched; for example, capacity 16 with position 5 flips to limit 5 and
			// writes 5 bytes.
			ByteBuffer src = m_data.duplicate();
			src.flip();
			byte[] bytes = new byte[src.remaining()];
			src.get(bytes);
			dest.writeByteArray(bytes);
		}
		dest.writeLong(m_ulRowID);
		dest.writeString(m_szUID);
		dest.writeString(m_szResources);
		dest.writeString(m_szHttpData);
		// The boolean travels as one byte, 1 or 0, and is read back as true for any nonzero byte.
		dest.writeByte((byte) (m_bUpload ? 1 : 0));
		dest.writeLong(m_ulVoiceStartTime);
		dest.writeLong(m_ulMessageStatus);
		dest.writeString(m_szImageWidth);
		dest.writeString(m_szImageHeight);
	}

	protected ImsMessage(Parcel in)
	{
		m_ulToUserID = in.readLong();
		m_ulFromUserID = in.readLong();
		m_ulTime = in.readLong();
		m_szMessage = in.readString();
		m_ulFontSize = in.readLong();
		m_ulFontColor = in.readLong();
		m_ulFontFlag = in.readLong();
		m_szFontFace = in.readString();
		m_ulUserId = in.readLong();
		m_ulAudioCount = in.readLong();
		m_ulBmpCount = in.readLong();
		m_ulBmpNum = in.readLong();
		byte[] dataBytes = in.createByteArray();
		// After put the position equals the length, so the rebuilt buffer is again in write mode
		// and a later writeToParcel sends the same bytes.
		m_data = dataBytes == null ? null : ByteBuffer.allocate(dataBytes.length).put(dataBytes);
		m_ulRowID = in.readLong();
		m_szUID = in.readString();
		m_szResources = in.readString();
		m_szHttpData = in.readString();
		m_bUpload = in.readByte() != 0;
		m_ulVoiceStartTime = in.readLong();
		m_ulMessageStatus = in.readLong();
		m_szImageWidth = in.readString();
		m_szImageHeight = in.readString();
	}

	public static final Parcelable.Creator<ImsMessage> CREATOR = new Parcelable.Creator<ImsMessage>() {
		public ImsMessage createFromParcel(Parcel source) {
			return new ImsMessage(source);
		}

		public ImsMessage[] newArray(int size) {
			return new ImsMessage[size];
		}
	};
}
