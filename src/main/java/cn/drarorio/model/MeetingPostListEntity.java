/*
 * Carries the details of one meeting posting as twenty string fields, covering type, name and
 * place through host, ticket and signup data to content. Times, counts and prices are strings too.
 * There is no packet constructor: callers either fill the public fields after the empty
 * constructor or rebuild an instance from a Parcel. In the Parcel case, the protected constructor
 * reads the strings in the sequence writeToParcel wrote them.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingPostListEntity implements Parcelable {

    public String m_szType;                //会议类型
    public String m_szName;                //会议名称
    public String m_szLocation;            //会议地点
    public String m_szSpecific_location;    //具体地点
    public String m_szPoster;                //海报
    public String m_szStarttime;            //开始时间
    public String m_szEndtime;                //结束时间
    public String m_szHost;                //主办
    public String m_szUndertake;            //承办
    public String m_szSignup_telephone;    //报名电话
    public String m_szIsopen;                //是否开放
    public String m_szIsshow;                //是否显示
    public String m_szNumber;                //人数
    public String m_szTicketname;            //电子票名称
    public String m_szTiketprice;            //电子票价格
    public String m_szSelltikettime;        //开始售票时间
    public String m_szSignup_endtime;        //报名截止时间
    public String m_szNotice_telephone;    //通知电话
    public String m_szEmail;                //邮箱
    public String m_szMeetingcontent;      //会议内容


    /**
     * Delegates to the protected Parcel constructor, so all reading logic stays in one place
     * beside the field list.
     */
    public static final Creator<MeetingPostListEntity> CREATOR = new Creator<MeetingPostListEntity>() {
        @Override
        public MeetingPostListEntity createFromParcel(Parcel in) {
            return new MeetingPostListEntity(in);
        }

        @Override
        public MeetingPostListEntity[] newArray(int size) {
            return new MeetingPostListEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all twenty strings in declaration order, and the Parcel constructor reads them in the
     * same order. A new field must go in at the same position in both methods, or every later
     * value shifts by one.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(m_szType);
        parcel.writeString(m_szName);
        parcel.writeString(m_szLocation);
        parcel.writeString(m_szSpecific_location);
        parcel.writeString(m_szPoster);
        parcel.writeString(m_szStarttime);
        parcel.writeString(m_szEndtime);
        parcel.writeString(m_szHost);
        parcel.writeString(m_szUndertake);
        parcel.writeString(m_szSignup_telephone);
        parcel.writeString(m_szIsopen);
        parcel.writeString(m_szIsshow);
        parcel.writeString(m_szNumber);
        parcel.writeString(m_szTicketname);
        parcel.writeString(m_szTiketprice);
        parcel.writeString(m_szSelltikettime);
        parcel.writeString(m_szSignup_endtime);
        parcel.writeString(m_szNotice_telephone);
        parcel.writeString(m_szEmail);
        parcel.writeString(m_szMeetingcontent);
    }

    /**
     * Leaves all twenty fields null until the caller assigns them.
     */
    public MeetingPostListEntity()
    {

    }

    /**
     * Reads the strings back positionally. A null that writeToParcel wrote with writeString comes
     * back as null, so unset fields survive the round trip as null.
     */
    protected MeetingPostListEntity(Parcel in) {

        this.m_szType = in.readString();
        this.m_szName = in.readString();
        this.m_szLocation = in.readString();
        this.m_szSpecific_location = in.readString();
        this.m_szPoster = in.readString();
        this.m_szStarttime = in.readString();
        this.m_szEndtime = in.readString();
        this.m_szHost = in.readString();
        this.m_szUndertake = in.readString();
        this.m_szSignup_telephone = in.readString();
        this.m_szIsopen = in.readString();
        this.m_szIsshow = in.readString();
        this.m_szNumber = in.readString();
        this.m_szTicketname = in.readString();
        this.m_szTiketprice = in.readString();
        this.m_szSelltikettime = in.readString();
        this.m_szSignup_endtime = in.readString();
        this.m_szNotice_telephone = in.readString();
        this.m_szEmail = in.readString();
        this.m_szMeetingcontent = in.readString();
    }
}
