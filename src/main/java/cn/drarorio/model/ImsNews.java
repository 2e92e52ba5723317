/*
 * Holds one news or policy item with its title, content, place, region, industry, picture, type,
 * counts and policy reading fields. Instances are built from a CmdPacket, either directly or
 * through parse from a list of strings, and are passed between components as a Parcelable. The
 * Parcel form carries every field except m_ulIsCollection and m_ulAddTime, so those two come back
 * as 0 after a round trip.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsNews implements Parcelable
{
	public long   m_ulNewsID;	// 编号
	public String m_szTitle;	// 标题
	public long   m_ulDate;		// 时间
	public long   m_ulViewCount;// 浏览量
	public String m_szContent;	// 内容
	public String m_szPlace;
	public String m_szDepartment;// 来源
	
	public String m_szProvince;	// 省
	public String m_szCity;		// 市
	public String m_szDistrict;	// 区
	
	public String m_szIndustry;	// 行业
	public String m_szField;	// 领域
	public String m_szScale;	// 规模
	
	public String m_szPic;		// 图片路径
	public String m_szType;		// 资讯类别
	
	/**
	 * Not set by the CmdPacket constructor, so it is filled only by the caller or from a Parcel.
	 */
	public long   m_ulReadDate;	// 阅读时间
	
	public long   m_ulWebNewsID;// 网站编号
	
	public long   m_ulCommentCount;	// 评论数量
	
	public String m_szDetail;	// 政策解读
	public String m_szPolicypic;// 解读图片
	
	public long	  m_ulIsCollection;
	public long	  m_ulAddTime;
	
	public ImsNews()
	{
		
	}
	
	
	/**
	 * isInterpretation selects the policy reading view, which takes its title and content from the
	 * policy attributes instead of the plain ones.
	 */
	public ImsNews(CmdPacket cmdPacket, boolean isInterpretation)
	{
		m_ulNewsID = cmdPacket.GetAttribUL("newsid");
		m_ulWebNewsID = cmdPacket.GetAttribUL("web_newsid");
		
		if (isInterpretation) 
		{
			// Falls back to the plain title when policytitle is null or empty; for example,
			// policytitle "" with title "A" gives "A", while policytitle "B" gives "B".
			m_szTitle = ((cmdPacket.GetAttrib("policytitle")!=null) && (cmdPacket.GetAttrib("policytitle").length()!=0)) ?
					cmdPacket.GetAttrib("policytitle") : cmdPacket.GetAttrib("title");
			m_szContent = cmdPacket.GetAttrib("policydetail");
			
		}else {
			m_szTitle = cmdPacket.GetAttrib("title");
			m_szContent = cmdPacket.GetAttrib("content");
		}
		
		
		m_ulDate = cmdPacket.GetAttribUL("date");
		m_ulViewCount = cmdPacket.GetAttribUL("viewcount");
		m_szPlace = cmdPacket.GetAttrib("place");
		m_szDepartment = cmdPacket.GetAttrib("department");
		
		
		m_szProvince = cmdPacket.GetAttrib("province");
		m_szCity = cmdPacket.GetAttrib("city");
		m_szDistrict = cmdPacket.GetAttrib("district");
				
		m_szIndustry = cmdPacket.GetAttrib("industry");
		m_szField = cmdPacket.GetAttrib("field");
		m_szScale = cmdPacket.GetAttrib("scale");
		
		m_szPic = cmdPacket.GetAttrib("pic");
		m_szType = cmdPacket.GetAttrib("type");
		
		m_ulCommentCount = cmdPacket.GetAttribUL("commentcount");
		// m_szDetail is read from policydetail in both modes, so with isInterpretation true it
		// holds the same text as m_szContent.
		m_szDetail = cmdPacket.GetAttrib("policydetail");
		m_szPolicypic = cmdPacket.GetAttrib("policypic");
		
		m_ulIsCollection = cmdPacket.GetAttribUL("iscollection");
		m_ulAddTime = cmdPacket.GetAttribUL("addtime");
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * Turns each element into a CmdPacket through SetString and builds the item in plain mode;
	 * elements must be Strings or the cast throws ClassCastException, and an empty list gives an
	 * empty result.
	 */
	public static List<ImsNews> parse(ArrayList jsonArray)
	{
		List<ImsNews> list;
		list = new ArrayList<>();

		for(int i = 0;i<jsonArray.size();i++)
		{
			String strJson = (String)jsonArray.get(i);
		
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			
			ImsNews entity = new ImsNews(cmdPacket, false);
			
			list.add(entity);
		}
		return list;
	}

	/**
	 * Field order here must match the Parcel constructor exactly; m_ulReadDate is carried, but
	 * m_ulIsCollection and m_ulAddTime are not.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(m_ulNewsID);
		dest.writeString(m_szTitle);
		dest.writeLong(m_ulDate);
		dest.writeLong(m_ulViewCount);
		dest.writeString(m_szContent);
		dest.writeString(m_szPlace);
		dest.writeString(m_szDepartment);
		
		dest.writeString(m_szProvince);
		dest.writeString(m_szCity);
		dest.writeString(m_szDistrict);
		
		dest.writeString(m_szIndustry);
		dest.writeString(m_szField);
		dest.writeString(m_szScale);
		
		dest.writeString(m_szPic);
		dest.writeString(m_szType);
		
		dest.writeLong(m_ulReadDate);
		dest.writeLong(m_ulWebNewsID);
		dest.writeLong(m_ulCommentCount);
		dest.writeString(m_szDetail);
		dest.writeString(m_szPolicypic);
	}

	protected ImsNews(Parcel in)
	{
		m_ulNewsID = in.readLong();
		m_szTitle = in.readString();
		m_ulDate = in.readLong();
		m_ulViewCount = in.readLong();
		m_szContent = in.readString();
		m_szPlace = in.readString();
		m_szDepartment = in.readString();
		m_szProvince = in.readString();
		m_szCity = in.readString();
		m_szDistrict = in.readString();
		m_szIndustry = in.readString();
		m_szField = in.readString();
		m_szScale = in.readString();
		m_szPic = in.readString();
		m_szType = in.readString();
		
		m_ulReadDate = in.readLong();
		m_ulWebNewsID = in.readLong();
		m_ulCommentCount = in.readLong();
		m_szDetail = in.readString();
		m_szPolicypic = in.readString();
	}

	public static final Parcelable.Creator<ImsNews> CREATOR = new Parcelable.Creator<ImsNews>() {
		public ImsNews createFromParcel(Parcel source)
		{
			return new ImsNews(source);
		}

		public ImsNews[] newArray(int size) {
			return new ImsNews[size];
		}
	};
	
	public static final String PAR_KEY = "cn.drarorio.model.ImsNews";
}
