/*
 * Holds one enterprise production plan, mostly as strings with a long plan ID, and moves it
 * between Android components through a Parcel. Writing and reading follow the declaration order,
 * with the long in second place.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 核心企业计划信息
 */
public class ImsSimplePlan implements Parcelable {
    public String m_szPWDID;        // 核心企业PWD
    public long m_ulPlanID;         // 生产计划ID
    public String m_szTitle;        // 计划标题
    public String m_szPlanLoad;     // 计划量
    public String m_szRealLoad;     // 实际量
    public String m_szContent;      // 计划内容
    public String m_szStartDate;    // 开始日期
    public String m_szEndDate;      // 结束日期
    public String m_szStatus;       // 完成状态
    public String m_szRemark;       // 相关备注
    public String m_szPlanName;     // 计划名称

    /**
     * Holds the fully qualified class name as a fixed string.
     */
    public static final String PAR_KEY = "cn.drarorio.model.ImsSimplePlan";

    /**
     * Used by the Parcel framework to rebuild plans through the protected constructor and to
     * allocate arrays of the requested size.
     */
    public static final Creator<ImsSimplePlan> CREATOR = new Creator<ImsSimplePlan>() {
        @Override
        public ImsSimplePlan createFromParcel(Parcel source) {
            return new ImsSimplePlan(source);
        }

        @Override
        public ImsSimplePlan[] newArray(int size) {
            return new ImsSimplePlan[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields by position only: a string, then the long plan ID, then nine strings. The
        // reader depends on exactly this sequence.
        dest.writeString(m_szPWDID);
        dest.writeLong(m_ulPlanID);
        dest.writeString(m_szTitle);
        dest.writeString(m_szPlanLoad);
        dest.writeString(m_szRealLoad);
        dest.writeString(m_szContent);
        dest.writeString(m_szStartDate);
        dest.writeString(m_szEndDate);
        dest.writeString(m_szStatus);
        dest.writeString(m_szRemark);
        dest.writeString(m_szPlanName);
    }

    /**
     * All strings start null and m_ulPlanID starts at 0 until callers assign them.
     */
    public ImsSimplePlan() {
    }

    /**
     * Mirrors writeToParcel: readLong must be the second read, or the plan ID and every later
     * string would be taken from the wrong bytes.
     */
    protected ImsSimplePlan(Parcel in) {
        m_szPWDID = in.readString();
        m_ulPlanID = in.readLong();
        m_szTitle = in.readString();
        m_szPlanLoad = in.readString();
        m_szRealLoad = in.readString();
        m_szContent = in.readString();
        m_szStartDate = in.readString();
        m_szEndDate = in.readString();
        m_szStatus = in.readString();
        m_szRemark = in.readString();
        m_szPlanName = in.readString();
    }
}
