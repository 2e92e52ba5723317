/*
 * Backs a list of the cities in one province, with a leading "全部" entry and at most one
 * highlighted row. Callers change the data with setCity or setEmptyCity and mark a row with
 * setSelectedPos. getView reads both each time a row is drawn.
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

public class MyNewsCityAdapter extends BaseAdapter
{
	private Activity m_activity;
	private List<String> m_listCity;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPos is called.
	 */
	private int m_nSelectedPos = -1;
	
	public MyNewsCityAdapter(Activity activity)
	{
		m_activity = activity;
	}
	
	public void setSelectedPos(int nPos)
	{
		m_nSelectedPos = nPos;
	}
	
	public void setCity(String szProvince)
	{
		m_listCity = PoliticalMap.getCityList(m_activity.getResources(), szProvince);
		// Inserting at index 0 shifts every city down by one: position 0 is the "全部" entry and
		// city k sits at position k+1.
		m_listCity.add(0, "全部");
	}
	
	public void setEmptyCity()
	{
		// With a null list getCount reports 0, so the list shows no rows.
		m_listCity = null;
	}

	@Override
	public int getCount()
	{
		return m_listCity == null ? 0 : m_listCity.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_listCity.get(position);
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
		// A row is inflated and its TextView cached in the tag only when there is no view to
		// recycle. A recycled row reuses its tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = m_activity.getLayoutInflater().inflate(R.layout.index_news_place_list2, null);
			holder.m_textPlace = (TextView)convertView.findViewById(R.id.text_place);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.m_textPlace.setText(m_listCity.get(position));
		// Both branches reset the background and text color, because a recycled row may still show
		// the highlight of another position.
		if (position == m_nSelectedPos)
		{
			holder.m_textPlace.setBackgroundResource(R.drawable.bg_place_liston);
            holder.m_textPlace.setTextColor(m_activity.getResources().getColor(R.color.body_text_color));
		}else
		{
			holder.m_textPlace.setBackgroundResource(R.color.background_color);
            holder.m_textPlace.setTextColor(m_activity.getResources().getColor(R.color.body_text_color));
		}
		return convertView;
	}
	
	public final class ViewHolder 
	{
		public TextView m_textPlace;
	}

}
