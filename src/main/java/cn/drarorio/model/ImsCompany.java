/*
 * Describes one company as public fields and converts it between forms. The CmdPacket constructor
 * unpacks one record by attribute key, parse turns a list of strings into a list of companies, and
 * writeToParcel with the Parcel constructor carry a company across Android components. Identity
 * rests only on m_ulCorpid: equals and hashCode ignore every other field, so two records with the
 * same id count as one in a set or as a map key. isCheck is local selection state that is never
 * read from a packet but does travel in the parcel.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsCompany implements Parcelable {
    public long m_ulCorpid;             //公司id
    public String m_strCorpname;         //公司名称
    public String m_strIndustry;         //所属行业
    public String m_strTechfield;        //高新技术领域
    public String m_strContactname;      //联系人姓名
    public String m_strTelephone;        //联系电话
    public String m_strMobile;           //手机
    public String m_strEmail;            //电子邮件
    public String m_strProvince;         //省
    public String m_strCity;             //市
    public String m_strRegion;           //区
    public String m_strRegAddress;       //注册地址
    public String m_strZipcode;          //邮政编码
    public String m_strRegcapital;       //注册资金
    public String m_strScope;            //公司规模
    public String m_strProduct;          //主营产品或服务
    public String m_strIntro;            //单位简介
    public long m_ulUserID;             //公司创建者用户id
    public long m_ulHightech;            //是否是高新企业 0=普通企业 1=省级高新 2=国家级高新
    public long m_ulEmployee;      //员工人数
    public long m_ulRegtime;  //注册时间
    public String m_strUserstatus;    //公司状态 normal公司正常 recy公司被删除

    /**
     * Starts false, including in packet-built objects, and travels as the last byte of the parcel.
     */
    public boolean isCheck = false;

    /**
     * Copies each attribute by key: the five numeric fields come through GetAttribUL and the rest
     * through GetAttrib. The order of reads here does not matter, unlike the parcel order below.
     */
    public ImsCompany(CmdPacket cmdPacket) {
        m_ulCorpid = cmdPacket.GetAttribUL("corpid");
        m_strCorpname = cmdPacket.GetAttrib("corpname");
        m_strIndustry = cmdPacket.GetAttrib("industry");
        m_strTechfield = cmdPacket.GetAttrib("techfield");
        m_strContactname = cmdPacket.GetAttrib("contactname");
        m_strTelephone = cmdPacket.GetAttrib("telephone");
        m_strMobile = cmdPacket.GetAttrib("mobile");
        m_strEmail = cmdPacket.GetAttrib("email");
        m_strProvince = cmdPacket.GetAttrib("province");
        m_strCity = cmdPacket.GetAttrib("city");
        m_strRegion = cmdPacket.GetAttrib("region");
        m_strRegAddress = cmdPacket.GetAttrib("regaddress");
        m_strZipcode = cmdPacket.GetAttrib("zipcode");
        m_ulRegtime = cmdPacket.GetAttribUL("regtime");
        m_strRegcapital = cmdPacket.GetAttrib("regcapital");
        m_strScope = cmdPacket.GetAttrib("scope");
        m_strProduct = cmdPacket.GetAttrib("product");
        m_strIntro = cmdPacket.GetAttrib("intro");
        m_ulUserID = cmdPacket.GetAttribUL("userid");
        m_ulEmployee = cmdPacket.GetAttribUL("employee");
        m_ulHightech = cmdPacket.GetAttribUL("hightech");
        m_strUserstatus = cmdPacket.GetAttrib("userstatus");
    }

    /**
     * Each element must be a String because it is cast before use, so a non-String element fails
     * at the cast. Each string goes into a fresh CmdPacket through SetString and becomes one
     * ImsCompany. The result keeps the input order and size, and an empty list gives an empty
     * result.
     */
    public static List<ImsCompany> parse(ArrayList jsonArray) {
        List<ImsCompany> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            ImsCompany entity = new ImsCompany(cmdPacket);
            list.add(entity);
        }
        return list;
    }

    public ImsCompany() {

    }

    /**
     * Two companies are equal when they are the same class and have the same m_ulCorpid. Because
     * getClass is compared, a subclass instance never equals a plain ImsCompany.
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
        ImsCompany other = (ImsCompany) o;
        if (this.m_ulCorpid != other.m_ulCorpid) {
            return false;
        }
        return true;
    }

    /**
     * Folds the 64-bit id into an int the way Long.hashCode does, keeping it consistent with
     * equals. An id of 5 hashes to 5. An id of 4294967296 has high word 1 and low word 0, so it
     * hashes to 1.
     */
    @Override
    public int hashCode() {
        return (int) (m_ulCorpid ^ (m_ulCorpid >>> 32));
    }

    /**
     * Reads in the order writeToParcel writes: the id, sixteen strings, four longs, the status
     * string, and then one byte that sets isCheck when it is non-zero.
     */
    protected ImsCompany(Parcel in) {
        m_ulCorpid = in.readLong();
        m_strCorpname = in.readString();
        m_strIndustry = in.readString();
        m_strTechfield = in.readString();
        m_strContactname = in.readString();
        m_strTelephone = in.readString();
        m_strMobile = in.readString();
        m_strEmail = in.readString();
        m_strProvince = in.readString();
        m_strCity = in.readString();
        m_strRegion = in.readString();
        m_strRegAddress = in.readString();
        m_strZipcode = in.readString();
        m_strRegcapital = in.readString();
        m_strScope = in.readString();
        m_strProduct = in.readString();
        m_strIntro = in.readString();
        m_ulUserID = in.readLong();
        m_ulHightech = in.readLong();
        m_ulEmployee = in.readLong();
        m_ulRegtime = in.readLong();
        m_strUserstatus = in.readString();
        isCheck = in.readByte() != 0;
    }

    public static final Creator<ImsCompany> CREATOR = new Creator<ImsCompany>() {
        @Override
        public ImsCompany createFromParcel(Parcel source) {
            return new ImsCompany(source);
        }

        @Override
        public ImsCompany[] newArray(int size) {
            return new ImsCompany[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The longs go in a different order here than they are declared: m_ulUserID, m_ulHightech,
     * m_ulEmployee, then m_ulRegtime. The Parcel constructor repeats this exact order, and isCheck
     * goes last as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(m_ulCorpid);
        dest.writeString(m_strCorpname);
        dest.writeString(m_strIndustry);
        dest.writeString(m_strTechfield);
        dest.writeString(m_strContactname);
        dest.writeString(m_strTelephone);
        dest.writeString(m_strMobile);
        dest.writeString(m_strEmail);
        dest.writeString(m_strProvince);
        dest.writeString(m_strCity);
        dest.writeString(m_strRegion);
        dest.writeString(m_strRegAddress);
        dest.writeString(m_strZipcode);
        dest.writeString(m_strRegcapital);
        dest.writeString(m_strScope);
        dest.writeString(m_strProduct);
        dest.writeString(m_strIntro);
        dest.writeLong(m_ulUserID);
        dest.writeLong(m_ulHightech);
        dest.writeLong(m_ulEmployee);
        dest.writeLong(m_ulRegtime);
        dest.writeString(m_strUserstatus);
        dest.writeByte((byte) (isCheck ? 1 : 0));
    }
}
