/*
 * Holds one review application record: its status, product name, opinion and four time values. It
 * is built from the attributes of a CmdPacket, in bulk through parse, or rebuilt from a Parcel.
 * The eight fields go through the Parcel in a fixed order, and writeToParcel and the Parcel
 * constructor must match it exactly.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：安评局
 */
public class AssessServerEntity implements Parcelable{
    public static final String PAR_KEY="cn.drarorio.model.AssessServerEntity";
    public long m_ulId;
    //审查状态
    public long m_ulRevstatus;
    //产品名称
    public String m_szProdname;
    //审查意见
    public String m_szAssopinion;
    //申请时间
    public long m_ulSubtime;
    //有效截至日期
    public long m_ulExpirationDate;
    //审查完成日期
    public long m_ulRevDate;
    //批文下发日期
    public long m_ulIssuingDate;

    /**
     * Reads six numeric attributes through GetAttribUL and the two text attributes, prodname and
     * assopinion, through GetAttrib. The attribute keys are all lower case, for example
     * expirationdate for m_ulExpirationDate.
     */
    public AssessServerEntity(CmdPacket cmdPacket, boolean isInterpretation)
    {
        m_ulId = cmdPacket.GetAttribUL("id");
        m_ulRevstatus = cmdPacket.GetAttribUL("revstatus");
        m_szProdname = cmdPacket.GetAttrib("prodname");
        m_szAssopinion = cmdPacket.GetAttrib("assopinion");
        m_ulSubtime = cmdPacket.GetAttribUL("subtime");
        m_ulExpirationDate = cmdPacket.GetAttribUL("expirationdate");
        m_ulRevDate = cmdPacket.GetAttribUL("revdate");
        m_ulIssuingDate = cmdPacket.GetAttribUL("issuingdate");
    }

    public AssessServerEntity()
    {

    }

    /**
     * 集合字符串到JAVABEAN对象
     * @param jsonArray
     * @return
     */
    public static List<AssessServerEntity> parse(ArrayList jsonArray) {
        // Each element is cast to String and loaded into its own CmdPacket, so no packet state
        // carries over between elements. A non-String element throws ClassCastException, and an
        // empty input returns an empty list.
        List<AssessServerEntity> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            AssessServerEntity AssessServerEntity = new AssessServerEntity(cmdPacket, false);
            list.add(AssessServerEntity);
        }
        return list;
    }

    public static final Creator<AssessServerEntity> CREATOR = new Creator<AssessServerEntity>() {
        @Override
        public AssessServerEntity createFromParcel(Parcel source)
        {
            return new AssessServerEntity(source);
        }

        @Override
        public AssessServerEntity[] newArray(int size)
        {
            return new AssessServerEntity[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order: id, revstatus, prodname, assopinion, subtime, expiration, review and issuing
        // dates. The Parcel constructor below reads in this same sequence, so any field added must
        // go in the same place in both.
        dest.writeLong(m_ulId);
        dest.writeLong(m_ulRevstatus);
        dest.writeString(m_szProdname);
        dest.writeString(m_szAssopinion);
        dest.writeLong(m_ulSubtime);
        dest.writeLong(m_ulExpirationDate);
        dest.writeLong(m_ulRevDate);
        dest.writeLong(m_ulIssuingDate);
    }

    /**
     * Mirrors writeToParcel field for field. A mismatch would shift every following read, for
     * example a long being read where a string was written.
     */
    protected AssessServerEntity(Parcel in)
    {
        m_ulId = in.readLong();
        m_ulRevstatus = in.readLong();
        m_szProdname = in.readString();
        m_szAssopinion = in.readString();
        m_ulSubtime = in.readLong();
        m_ulExpirationDate = in.readLong();
        m_ulRevDate = in.readLong();
        m_ulIssuingDate = in.readLong();
    }
}
