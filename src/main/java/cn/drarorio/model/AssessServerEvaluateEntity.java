/*
 * Holds one annual review evaluation: its result, opinion text, evaluation time and submission
 * time. Instances are built from CmdPacket attributes, in bulk by parse over a list of packet
 * strings, or restored from a Parcel. The writeToParcel order and the Parcel constructor order
 * must stay identical, because Parcel reads are positional.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：年度评审评价信息
 */
public class AssessServerEvaluateEntity implements Parcelable{
    public static final String PAR_KEY="cn.drarorio.model.AssessServerEvaluateEntity";
    public long m_ulId;
    //评价结果
    public long m_ulEvaluateresult;
    //评价内容
    public String m_szEvaluateopinion;
    //评价时间
    public long m_ulEvaluatedate;
    //提交时间
    public long m_ulSubmitTime;

    /**
     * Four numeric values come from GetAttribUL, and only evaluateopinion is read as text through
     * GetAttrib.
     */
    public AssessServerEvaluateEntity(CmdPacket cmdPacket, boolean isInterpretation)
    {
        m_ulId = cmdPacket.GetAttribUL("id");
        m_ulEvaluateresult = cmdPacket.GetAttribUL("evaluateresult");
        m_szEvaluateopinion = cmdPacket.GetAttrib("evaluateopinion");
        m_ulEvaluatedate = cmdPacket.GetAttribUL("evaluatedate");
        m_ulSubmitTime = cmdPacket.GetAttribUL("submittime");
    }

    public AssessServerEvaluateEntity()
    {

    }

    /**
     * 集合字符串到JAVABEAN对象
     * @param jsonArray
     * @return
     */
    public static List<AssessServerEvaluateEntity> parse(ArrayList jsonArray) {
        // Walks the input by index. It casts each element to String and loads it into a new
        // CmdPacket before building the entity, so the output has the same size and order as the
        // input.
        List<AssessServerEvaluateEntity> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            AssessServerEvaluateEntity AssessServerEntity = new AssessServerEvaluateEntity(cmdPacket, false);
            list.add(AssessServerEntity);
        }
        return list;
    }

    public static final Creator<AssessServerEvaluateEntity> CREATOR = new Creator<AssessServerEvaluateEntity>() {
        @Override
        public AssessServerEvaluateEntity createFromParcel(Parcel source)
        {
            return new AssessServerEvaluateEntity(source);
        }

        @Override
        public AssessServerEvaluateEntity[] newArray(int size)
        {
            return new AssessServerEvaluateEntity[size];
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
        // Writes id, result, opinion, evaluation date and submit time in that order. The Parcel
        // constructor reads back in exactly this sequence.
        dest.writeLong(m_ulId);
        dest.writeLong(m_ulEvaluateresult);
        dest.writeString(m_szEvaluateopinion);
        dest.writeLong(m_ulEvaluatedate);
        dest.writeLong(m_ulSubmitTime);
    }

    protected AssessServerEvaluateEntity(Parcel in)
    {
        m_ulId = in.readLong();
        m_ulEvaluateresult = in.readLong();
        m_szEvaluateopinion = in.readString();
        m_ulEvaluatedate = in.readLong();
        m_ulSubmitTime = in.readLong();
    }
}
