/*
 * Holds one coin record for a user: its type, time, amount, the project it belongs to and a sum
 * value. It is filled from constructor arguments, from a CmdPacket's attributes, or from a Parcel,
 * and the name accessors read and write the project field.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

public class ImsMyCoin implements Parcelable {

    public long m_ulUserId;
    
    public  String m_strType;
    public  long   m_ulTime;
    public  long   m_ulCoin;
    
    public  String m_strProject;
    
    public  long    m_ulSumvalue;
    
    /**
     * Name and project are the same field, m_strProject.
     */
    public void setName(String name) {
    	m_strProject = name;
    }

    public void setCoin(long coin) {
        this.m_ulCoin = coin;
    }

    public void setTime(long time) {
        this.m_ulTime = time;
    }

    public String getName() {
        return m_strProject;
    }

    public long getCoin() {
        return m_ulCoin;
    }

    public long getTime() {
        return m_ulTime;
    }

    
	public ImsMyCoin(long userid, String type, long coin, String project, long time, long sumvalue)
	{
		m_ulUserId = userid;
		m_strType = type;
		m_ulTime = time;
		m_ulCoin = coin;
		
		
		m_strProject = project;
		m_ulSumvalue = sumvalue ;
	}
	
	public ImsMyCoin(CmdPacket cmdPacket)
	{
		// The amount comes from the value attribute and the project name from project; numeric
		// attributes go through GetAttribUL and text ones through GetAttrib.
		m_ulUserId = cmdPacket.GetAttribUL("userid");
		
		m_strProject = cmdPacket.GetAttrib("project");
		
		m_strType = cmdPacket.GetAttrib("type");
		m_ulTime = cmdPacket.GetAttribUL("time");
		
		m_ulCoin = cmdPacket.GetAttribUL("value");
		
		m_ulSumvalue = cmdPacket.GetAttribUL("sumvalue");
	}
	
	
    /**
     * Reads fields in exactly the order writeToParcel writes them: user ID, type, time, coin,
     * project, sum value.
     */
    protected ImsMyCoin(Parcel in) {
    	m_ulUserId = in.readLong();
    	m_strType = in.readString();
		m_ulTime = in.readLong();
		m_ulCoin = in.readLong();
		m_strProject = in.readString();
		m_ulSumvalue = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
	{
    	dest.writeLong(m_ulUserId);
    	dest.writeString(m_strType);
		dest.writeLong(m_ulTime);
		dest.writeLong(m_ulCoin);
		dest.writeString(m_strProject);
		dest.writeLong(m_ulSumvalue);
	}

    public static final Creator<ImsMyCoin> CREATOR = new Creator<ImsMyCoin>() {
        @Override
        public ImsMyCoin createFromParcel(Parcel in) {
            return new ImsMyCoin(in);
        }

        @Override
        public ImsMyCoin[] newArray(int size) {
            return new ImsMyCoin[size];
        }
    };
}
