/*
 * Holds a policy ID and title and passes them between components as a Parcelable.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsPolicy implements Parcelable
{
	public long   m_ulPolicyID;	// 编号
	public String m_szTitle;	// 标题
	
	public ImsPolicy()
	{
		
	}
	
	/**
	 * Returns 0 because the object carries no file descriptors.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(m_ulPolicyID);
		dest.writeString(m_szTitle);
	}

	/**
	 * Reads the ID before the title, the same order in which writeToParcel writes them.
	 */
	protected ImsPolicy(Parcel in)
	{
		m_ulPolicyID = in.readLong();
		m_szTitle = in.readString();
	}

	public static final Parcelable.Creator<ImsPolicy> CREATOR = new Parcelable.Creator<ImsPolicy>() {
		public ImsPolicy createFromParcel(Parcel source)
		{
			return new ImsPolicy(source);
		}

		public ImsPolicy[] newArray(int size) {
			return new ImsPolicy[size];
		}
	};
}
