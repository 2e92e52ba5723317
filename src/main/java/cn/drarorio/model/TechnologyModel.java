/*
 * Carries one technology supply or demand entry between the server, list screens and editors. The
 * packet constructor fills the server fields and leaves the *Json fields and m_ulDeadlineTime at
 * their "" initial values; parse builds one model per packet string. As a Parcelable the model can
 * be passed between Android components. writeToParcel and the Parcel constructor move all sixteen
 * fields in one fixed order, and CREATOR is the hook the framework uses to rebuild it.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的技术供需（我有/我找 专利、技术、服务）。From a packet: id, type (the label), title,
 * infotype, industry, cooperationtype, maturitytype, tradetype, patentnum, investment, content,
 * publishtype and deadlinedate (milliseconds). The *Json fields and m_ulDeadlineTime are only
 * filled by the editors for submitting.
 */
public class TechnologyModel implements Parcelable {
    /**
     * Every string field starts as "", so a model made with the no-arg constructor has no null
     * text.
     */
    public String m_szID = "";                 // 编号
    public String m_szType = "";               // 类别：我有专利|我有技术|我有服务|我找专利|我找技术|我找服务
    public String m_szTitle = "";              // 名称
    public String m_szInfoType = "";           // 信息类型
    public String m_szIndustry = "";           // 行业（逗号分隔）
    public String m_szIndustryJson = "";       // 行业（提交用 JSON）
    public String m_szCooperationType = "";    // 合作方式（逗号分隔）
    public String m_szCooperationTypeJson = ""; // 合作方式（提交用 JSON）
    public String m_szMaturitytype = "";       // 成熟度
    public String m_szTradeType = "";          // 交易方式
    public String m_szPatentnum = "";          // 专利号
    public String m_szInvestment = "";         // 投资额
    public String m_szContent = "";            // 详细描述
    public String m_szPublishType = "";        // 01草稿 02审核中 03已发布 04退回
    public String m_ulDeadlineTime = "";       // 截止日期 yyyy-MM-dd（提交用）
    public long   m_ulDeadlinedate;            // 截止日期（毫秒）

    /**
     * Leaves every string at "" and the millisecond deadline at 0.
     */
    public TechnologyModel() {
    }

    public TechnologyModel(CmdPacket cmdPacket) {
        m_szID = cmdPacket.GetAttrib("id");
        m_szType = cmdPacket.GetAttrib("type");
        m_szTitle = cmdPacket.GetAttrib("title");
        m_szInfoType = cmdPacket.GetAttrib("infotype");
        m_szIndustry = cmdPacket.GetAttrib("industry");
        m_szCooperationType = cmdPacket.GetAttrib("cooperationtype");
        m_szMaturitytype = cmdPacket.GetAttrib("maturitytype");
        m_szTradeType = cmdPacket.GetAttrib("tradetype");
        m_szPatentnum = cmdPacket.GetAttrib("patentnum");
        m_szInvestment = cmdPacket.GetAttrib("investment");
        m_szContent = cmdPacket.GetAttrib("content");
        m_szPublishType = cmdPacket.GetAttrib("publishtype");
        m_ulDeadlinedate = cmdPacket.GetAttribUL("deadlinedate");
    }

    /**
     * Each element is cast to String, so a non-String element throws, and is parsed through its
     * own CmdPacket. Order is kept, and an empty input gives an empty list.
     */
    public static List<TechnologyModel> parse(ArrayList jsonArray) {
        List<TechnologyModel> list = new ArrayList<TechnologyModel>();
        for (int i = 0; i < jsonArray.size(); i++) {
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString((String) jsonArray.get(i));
            list.add(new TechnologyModel(cmdPacket));
        }
        return list;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and a long, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in the Parcel constructor field for field; a
        // new field has to be added at the same position in both.
        dest.writeString(m_szID);
        dest.writeString(m_szType);
        dest.writeString(m_szTitle);
        dest.writeString(m_szInfoType);
        dest.writeString(m_szIndustry);
        dest.writeString(m_szIndustryJson);
        dest.writeString(m_szCooperationType);
        dest.writeString(m_szCooperationTypeJson);
        dest.writeString(m_szMaturitytype);
        dest.writeString(m_szTradeType);
        dest.writeString(m_szPatentnum);
        dest.writeString(m_szInvestment);
        dest.writeString(m_szContent);
        dest.writeString(m_szPublishType);
        dest.writeString(m_ulDeadlineTime);
        dest.writeLong(m_ulDeadlinedate);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote: fifteen strings, then the millisecond
     * deadline.
     */
    protected TechnologyModel(Parcel in) {
        m_szID = in.readString();
        m_szType = in.readString();
        m_szTitle = in.readString();
        m_szInfoType = in.readString();
        m_szIndustry = in.readString();
        m_szIndustryJson = in.readString();
        m_szCooperationType = in.readString();
        m_szCooperationTypeJson = in.readString();
        m_szMaturitytype = in.readString();
        m_szTradeType = in.readString();
        m_szPatentnum = in.readString();
        m_szInvestment = in.readString();
        m_szContent = in.readString();
        m_szPublishType = in.readString();
        m_ulDeadlineTime = in.readString();
        m_ulDeadlinedate = in.readLong();
    }

    /**
     * The framework looks up this static field by the name CREATOR to rebuild models from a
     * parcel; newArray only allocates an empty array of the given size.
     */
    public static final Creator<TechnologyModel> CREATOR = new Creator<TechnologyModel>() {
        @Override
        public TechnologyModel createFromParcel(Parcel source) {
            return new TechnologyModel(source);
        }

        @Override
        public TechnologyModel[] newArray(int size) {
            return new TechnologyModel[size];
        }
    };
}
