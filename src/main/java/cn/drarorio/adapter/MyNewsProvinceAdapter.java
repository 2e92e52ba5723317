/*
 * Lists provinces that are loaded once in the constructor from PoliticalMap, with "全部" inserted
 * first. One row is highlighted, starting at position 0. Callers move the highlight with
 * setSelectedPos and read it with getSelectedPos. No method here changes the province list after
 * construction.
 */
package cn.drarorio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.model.PoliticalMap;

import java.util.List;

public class MyNewsProvinceAdapter extends BaseAdapter
{
	private List<String> m_listProvince;
	Activity m_activity;
	/**
	 * 0 highlights the "全部" entry by default.
	 */
	private int m_nSelectedPos = 0;
	
	public MyNewsProvinceAdapter(Activity activity)
	{
		m_activity = activity;
		m_listProvince = PoliticalMap.getProvinceList(activity.getResources());
		// Inserting at 0 shifts every province by one: province k is at position k+1, and position
		// 0 is the "全部" entry.
		m_listProvince.add(0, "全部");
	}
	
	public void setSelectedPos(int nPos)
	{
		m_nSelectedPos = nPos;
	}
	
	public int getSelectedPos()
	{
		return m_nSelectedPos;
	}

	@Override
	public int getCount()
	{
		return m_listProvince.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_listProvince.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = m_activity.getLayoutInflater().inflate(R.layout.index_news_place_list, null);
			holder.m_textPlace = (TextView)convertView.findViewById(R.id.text_place);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.m_textPlace.setText(m_listProvince.get(position));
		// The selected row gets a plain background_color and the others get the bg_place_list
		// drawable. Both branches set a background, so a recycled row does not keep an old
		// highlight. The text color is never changed here.
		if (position == m_nSelectedPos)
		{
			holder.m_textPlace.setBackgroundColor(m_activity.getResources().getColor(R.color.background_color));
		}else
		{
			holder.m_textPlace.setBackgroundResource(R.drawable.bg_place_list);
		}
		return convertView;
	}
	
	public final class ViewHolder 
	{
		public TextView m_textPlace;
	}

}
