/*
 * Describes one audio item (title, source, time, file name, path, size and hot key) that is filled
 * from a CmdPacket or carried through a Parcel. Playback state sits beside the data: isPlaying and
 * m_progress are never read from the packet but do cross the parcel. Equality and hashing rest on
 * the title alone.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

public class ImsEverydayListen implements Parcelable{

    public long m_ulID;
    public String m_szTitle;
    public String m_szSourceForm;
    public String m_szCreatedTime;
    public String m_szFileName;
    public String m_szFilPath;
    public long m_ulFilSize;
    public String m_szHotKey;
    /**
     * Starts at -1 and keeps that value in packet-built objects, because the CmdPacket constructor
     * never sets it.
     */
    public int isPlaying = -1;
    public int m_progress;

    public ImsEverydayListen() {

    }

    /**
     * The created time is read from the key addtime; m_progress stays zero.
     */
    public ImsEverydayListen(CmdPacket cmdPacket) {
        m_ulID = cmdPacket.GetAttribUL("id");
        m_szTitle = cmdPacket.GetAttrib("title");
        m_szSourceForm = cmdPacket.GetAttrib("sourceForm");
        m_szCreatedTime = cmdPacket.GetAttrib("addtime");
        m_szFileName = cmdPacket.GetAttrib("fileName");
        m_szFilPath = cmdPacket.GetAttrib("filePath");
        m_ulFilSize = cmdPacket.GetAttribUL("fileSize");
        m_szHotKey = cmdPacket.GetAttrib("hotKey");
    }

    /**
     * Objects of the same class with equal titles are equal; the id, file fields and playback
     * state are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        ImsEverydayListen other = (ImsEverydayListen) o;
        if(!this.m_szTitle.equals(other.m_szTitle)){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the title's hash, or 0 for a null title, so that it stays in line with equals.
        return m_szTitle == null ? 0 : m_szTitle.hashCode();
    }

    /**
     * Must read in the order writeToParcel writes: the id and seven fields, then isPlaying and
     * m_progress as ints.
     */
    protected ImsEverydayListen(Parcel in) {
        m_ulID = in.readLong();
        m_szTitle = in.readString();
        m_szSourceForm = in.readString();
        m_szCreatedTime = in.readString();
        m_szFileName = in.readString();
        m_szFilPath = in.readString();
        m_ulFilSize = in.readLong();
        m_szHotKey = in.readString();
        isPlaying = in.readInt();
        m_progress = in.readInt();
    }

    public static final Creator<ImsEverydayListen> CREATOR = new Creator<ImsEverydayListen>() {
        @Override
        public ImsEverydayListen createFromParcel(Parcel in) {
            return new ImsEverydayListen(in);
        }

        @Override
        public ImsEverydayListen[] newArray(int size) {
            return new ImsEverydayListen[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor above, with the two playback ints last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(m_ulID);
        dest.writeString(m_szTitle);
        dest.writeString(m_szSourceForm);
        dest.writeString(m_szCreatedTime);
        dest.writeString(m_szFileName);
        dest.writeString(m_szFilPath);
        dest.writeLong(m_ulFilSize);
        dest.writeString(m_szHotKey);
        dest.writeInt(isPlaying);
        dest.writeInt(m_progress);
    }
}
