/*
 * Holds one expert's profile as public fields: name, two field entries, contacts, two employers
 * and posts, adviser type, title, postal code, introduction, and the user, avatar and collection
 * numbers. It is filled by key from a CmdPacket or rebuilt from a Parcel. isCheck is a local
 * selection flag that only the parcel carries. writeToParcel and the Parcel constructor share one
 * order that differs from declaration order, so they must change together.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

public class ImsExpertInfo implements Parcelable {
    public long m_ulExpertID;           //专家id
    public String m_strExpertName;       //专家名称
    public String m_strField1;           //一
    public String m_strField2;           //二
    public String m_strTelephone;        //电话
    public String m_strMobile;           //手机
    public String m_strEmail;            //邮箱
    public String m_strAddress;          //住址
    public String m_strFirstCompany;     //单位1
    public String m_strFirstJob;         //职务1
    public String m_strSecondCompany;    //单位2
    public String m_strSecondJob;        //职务2
    public String m_strExpertType;       //咨询团类型
    public String m_strProfessionalTitle;//专业技术职称
    public String m_strPostalCode;       //邮政编码
    public String m_strIntro;            //个人简介
    public long m_ulUserID;             //用户自增序列号
    public long m_ulUserHeader;         //用户头像外链辅助
    public long m_ulHeaderPhoto;        //用户头像照片
    public long m_ulIsCollection;       //是否被收藏过

    /**
     * False after either CmdPacket or empty construction, and restored from the final parcel byte.
     */
    public boolean isCheck = false;


    /**
     * Strings come through GetAttrib and the five numeric fields through GetAttribUL. experttype
     * is read last, and the second employer and post use the keys seccompany and secjob.
     */
    public ImsExpertInfo(CmdPacket cmdPacket) {
        m_ulExpertID = cmdPacket.GetAttribUL("expertid");
        m_strExpertName = cmdPacket.GetAttrib("expertname");
        m_strField1 = cmdPacket.GetAttrib("field1");
        m_strField2 = cmdPacket.GetAttrib("field2");
        m_strTelephone = cmdPacket.GetAttrib("telephone");
        m_strMobile = cmdPacket.GetAttrib("mobile");
        m_strEmail = cmdPacket.GetAttrib("email");
        m_strAddress = cmdPacket.GetAttrib("address");
        m_strFirstCompany = cmdPacket.GetAttrib("firstcompany");
        m_strFirstJob = cmdPacket.GetAttrib("firstjob");
        m_strSecondCompany = cmdPacket.GetAttrib("seccompany");
        m_strSecondJob = cmdPacket.GetAttrib("secjob");
        m_strProfessionalTitle = cmdPacket.GetAttrib("professionaltitle");
        m_strPostalCode = cmdPacket.GetAttrib("postalcode");
        m_strIntro = cmdPacket.GetAttrib("intro");
        m_ulUserID = cmdPacket.GetAttribUL("userid");
        m_ulUserHeader = cmdPacket.GetAttribUL("userheader");
        m_ulHeaderPhoto = cmdPacket.GetAttribUL("headerphoto");
        m_ulIsCollection = cmdPacket.GetAttribUL("iscollection");
        m_strExpertType = cmdPacket.GetAttrib("experttype");
    }

    public ImsExpertInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The expert type is declared before the professional title but is written after it, ahead of
     * the postal code. The Parcel constructor reads it at that same slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(m_ulExpertID);
        dest.writeString(m_strExpertName);
        dest.writeString(m_strField1);
        dest.writeString(m_strField2);
        dest.writeString(m_strTelephone);
        dest.writeString(m_strMobile);
        dest.writeString(m_strEmail);
        dest.writeString(m_strAddress);
        dest.writeString(m_strFirstCompany);
        dest.writeString(m_strFirstJob);
        dest.writeString(m_strSecondCompany);
        dest.writeString(m_strSecondJob);
        dest.writeString(m_strProfessionalTitle);
        dest.writeString(m_strExpertType);
        dest.writeString(m_strPostalCode);
        dest.writeString(m_strIntro);
        dest.writeLong(m_ulUserID);
        dest.writeLong(m_ulUserHeader);
        dest.writeLong(m_ulHeaderPhoto);
        dest.writeLong(m_ulIsCollection);
        // isCheck is packed as a single byte, 1 or 0.
        dest.writeByte((byte) (isCheck ? 1 : 0));
    }

    /**
     * Mirrors writeToParcel slot by slot: one long, fifteen strings, four longs, then the byte
     * that sets isCheck when it is non-zero.
     */
    protected ImsExpertInfo(Parcel in) {
        m_ulExpertID = in.readLong();
        m_strExpertName = in.readString();
        m_strField1 = in.readString();
        m_strField2 = in.readString();
        m_strTelephone = in.readString();
        m_strMobile = in.readString();
        m_strEmail = in.readString();
        m_strAddress = in.readString();
        m_strFirstCompany = in.readString();
        m_strFirstJob = in.readString();
        m_strSecondCompany = in.readString();
        m_strSecondJob = in.readString();
        m_strProfessionalTitle = in.readString();
        m_strExpertType = in.readString();
        m_strPostalCode = in.readString();
        m_strIntro = in.readString();
        m_ulUserID = in.readLong();
        m_ulUserHeader = in.readLong();
        m_ulHeaderPhoto = in.readLong();
        m_ulIsCollection = in.readLong();
        isCheck = in.readByte() != 0;
    }

    /**
     * Hands each parcel to the protected constructor; newArray returns an array of nulls.
     */
    public static final Creator<ImsExpertInfo> CREATOR = new Creator<ImsExpertInfo>() {
        @Override
        public ImsExpertInfo createFromParcel(Parcel source) {
            return new ImsExpertInfo(source);
        }

        @Override
        public ImsExpertInfo[] newArray(int size) {
            return new ImsExpertInfo[size];
        }
    };
}
