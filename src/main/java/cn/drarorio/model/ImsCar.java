/*
 * Holds one vehicle dispatch record as public fields: the car and its driver, the dispatch plan it
 * belongs to (days, head count, dates, places, kilometre readings, status, cancel time) and the
 * plan's creator and feedback flag. Instances start from the empty constructor and are filled
 * field by field, or are rebuilt from a Parcel through CREATOR. writeToParcel and the Parcel
 * constructor form one pair that writes and reads the same 26 values in the same order. The layout
 * is purely positional, so any field that is added, removed or moved must change in both together.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsCar implements Parcelable {
    public String m_szCarID;			//车标识
    public String m_szCarNumber;		//车牌号
    public String m_szCarType;			//车型
    /**
     * Written and read as a long, not a string, and takes the fourth slot in the parcel.
     */
    public long m_ulCarPersons;		//载客量
    public String m_szDriverID;		//司机标识

    public String m_szCarStartPlace;	//司机所在地

    public String m_szCarDriverName;	//司机姓名
    public String m_szCarDriverReqTimes;	//该司机被请求派车的次数
    /**
     * Despite its ul prefix this is a String, and it travels through writeString and readString.
     */
    public String m_ulDriverPhoneNum;	//司机电话

    public String m_szPlanID;			//调度计划标识
    public String m_szPlanDays;		//天数
    public long m_ulPlanPersons;         //人数
    public String m_szPlanStartDate;   //出发日期
    public String m_szPlanEndTime;     //返回日期
    public String m_szPlanStartPlace; //出发地
    public String m_szPlanEndPlace;    //目的地
    public String m_szPlanDriver;      //接车人
    public String m_szPlanRemark;  //备注
    public String m_szStartKilometer;  //出发时公里数
    public String m_szEndKilometer;  //返回时公里数
    public String m_szPlanCreateTime; //派车时间
    public String m_szPlanStatus;      //派车状态
    public String m_szPlanCancelTime; //调度计划取消时间
    public String m_szPlanEnder;      //是否结束

    public String m_szUserName;		//调度计划创建人
    public String m_szIsFeedBack;	//问题反馈

    /**
     * Android calls this to rebuild an ImsCar: createFromParcel hands the parcel to the protected
     * Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<ImsCar> CREATOR = new Creator<ImsCar>() {
        @Override
        public ImsCar createFromParcel(Parcel in) {
            return new ImsCar(in);
        }

        @Override
        public ImsCar[] newArray(int size) {
            return new ImsCar[size];
        }
    };

    public static final String PAR_KEY = "cn.drarorio.model.ImsCar";

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in declaration order, with the two passenger counts as longs at slots four
     * and twelve. writeString accepts null and readString returns it as null, so no string field
     * needs a value before sending.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_szCarID);
        dest.writeString(m_szCarNumber);
        dest.writeString(m_szCarType);
        dest.writeLong(m_ulCarPersons);
        dest.writeString(m_szDriverID);
        dest.writeString(m_szCarStartPlace);
        dest.writeString(m_szCarDriverName);
        dest.writeString(m_szCarDriverReqTimes);
        dest.writeString(m_ulDriverPhoneNum);
        dest.writeString(m_szPlanID);
        dest.writeString(m_szPlanDays);
        dest.writeLong(m_ulPlanPersons);
        dest.writeString(m_szPlanStartDate);
        dest.writeString(m_szPlanEndTime);
        dest.writeString(m_szPlanStartPlace);
        dest.writeString(m_szPlanEndPlace);
        dest.writeString(m_szPlanDriver);
        dest.writeString(m_szPlanRemark);
        dest.writeString(m_szStartKilometer);
        dest.writeString(m_szEndKilometer);
        dest.writeString(m_szPlanCreateTime);
        dest.writeString(m_szPlanStatus);
        dest.writeString(m_szPlanCancelTime);
        dest.writeString(m_szPlanEnder);
        dest.writeString(m_szUserName);
        dest.writeString(m_szIsFeedBack);
    }

    /**
     * Leaves every string null and both longs zero; callers fill the public fields directly.
     */
    public ImsCar() {

    }

    /**
     * Reads exactly what writeToParcel wrote, one value per field in the same order. Reading a
     * long where a string was written, or skipping one value, would shift every later field.
     */
    protected ImsCar(Parcel in) {

        m_szCarID = in.readString();
        m_szCarNumber = in.readString();
        m_szCarType = in.readString();
        m_ulCarPersons = in.readLong();
        m_szDriverID = in.readString();
        m_szCarStartPlace = in.readString();
        m_szCarDriverName = in.readString();
        m_szCarDriverReqTimes = in.readString();
        m_ulDriverPhoneNum = in.readString();
        m_szPlanID = in.readString();
        m_szPlanDays = in.readString();
        m_ulPlanPersons = in.readLong();
        m_szPlanStartDate = in.readString();
        m_szPlanEndTime = in.readString();
        m_szPlanStartPlace = in.readString();
        m_szPlanEndPlace = in.readString();
        m_szPlanDriver = in.readString();
        m_szPlanRemark = in.readString();
        m_szStartKilometer = in.readString();
        m_szEndKilometer = in.readString();
        m_szPlanCreateTime = in.readString();
        m_szPlanStatus = in.readString();
        m_szPlanCancelTime = in.readString();
        m_szPlanEnder = in.readString();
        m_szUserName = in.readString();
        m_szIsFeedBack = in.readString();
    }
}
