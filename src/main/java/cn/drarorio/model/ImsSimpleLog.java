/*
 * Holds one log record of an enterprise plan as plain strings, passed between Android components
 * through a Parcel. writeToParcel and the Parcel constructor share one field order that differs
 * from the declaration order, so both sides must change together.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 核心企业日志信息
 */
public class ImsSimpleLog implements Parcelable {
    public String m_szID;        // ID
    public String m_szPWDID;        // PWDID
    public String m_szLogSummary;        // 摘要
    public String m_szPlanTitle;        // 计划PlanTitle
    public String m_szPlanContent;        // 计划PlanContent
    public String m_szPlanLoad;        // 计划PlanLoad
    public String m_szPlanStatus;        // 计划PlanStatus
    public String m_szRealLoad;        // 计划执行情况
    public String m_szTotalLoad;        // 累计完成量
    public String m_szSubType;    // 子类别名
    public String m_szCreatTime;        // 创建时间

    /**
     * Holds the fully qualified class name as a fixed string.
     */
    public static final String PAR_KEY = "cn.drarorio.model.ImsSimpleLog";

    /**
     * The Parcel framework calls this to rebuild logs through the protected constructor and to
     * allocate typed arrays.
     */
    public static final Creator<ImsSimpleLog> CREATOR = new Creator<ImsSimpleLog>() {
        @Override
        public ImsSimpleLog createFromParcel(Parcel source) {
            return new ImsSimpleLog(source);
        }

        @Override
        public ImsSimpleLog[] newArray(int size) {
            return new ImsSimpleLog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_szID);
        // The summary is written before PWDID, the reverse of how they are declared. The Parcel
        // constructor reads them in this same swapped order, which keeps the round trip correct.
        dest.writeString(m_szLogSummary);
        dest.writeString(m_szPWDID);
        dest.writeString(m_szPlanTitle);
        dest.writeString(m_szPlanContent);
        dest.writeString(m_szPlanLoad);
        dest.writeString(m_szPlanStatus);
        dest.writeString(m_szRealLoad);
        dest.writeString(m_szTotalLoad);
        dest.writeString(m_szSubType);
        dest.writeString(m_szCreatTime);
    }

    /**
     * Leaves every field null; callers assign them directly.
     */
    public ImsSimpleLog() {
    }

    /**
     * Reads eleven strings back in the order writeToParcel used, summary before PWDID. Any
     * reordering on one side alone would silently swap field values.
     */
    protected ImsSimpleLog(Parcel in) {
        m_szID = in.readString();
        m_szLogSummary = in.readString();
        m_szPWDID = in.readString();
        m_szPlanTitle = in.readString();
        m_szPlanContent = in.readString();
        m_szPlanLoad = in.readString();
        m_szPlanStatus = in.readString();
        m_szRealLoad = in.readString();
        m_szTotalLoad = in.readString();
        m_szSubType = in.readString();
        m_szCreatTime = in.readString();
    }
}
