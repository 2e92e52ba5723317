/*
 * Backs a fixed three-entry list of place scopes with one highlighted row, starting at position 0.
 * The owner moves the highlight with setSelectedPos and reads it back with getSelectedPos. getView
 * applies the highlight when rows are drawn.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drarorio.R;

public class MyNewsPlaceAdapter extends BaseAdapter
{
	/**
	 * Position 0 is the "全部" entry and positions 1 and 2 are the two scopes. Item ids equal these
	 * indexes.
	 */
	String[] m_arrayPlace = {"全部", "中央", "地方"};
	Context m_context;
	/**
	 * Starts at 0, so the first entry is highlighted before any selection is made.
	 */
	private int m_nSelectedPos = 0;
	
	public MyNewsPlaceAdapter(Context context)
	{
		m_context = context;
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
		return m_arrayPlace.length;
	}

	@Override
	public Object getItem(int position)
	{
		return m_arrayPlace[position];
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
		// A row is inflated only when there is no view to recycle, and its TextView is cached in
		// the tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(m_context).inflate(R.layout.index_news_place_list, null);
			holder.m_textPlace = (TextView)convertView.findViewById(R.id.text_place);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.m_textPlace.setText(m_arrayPlace[position]);
		// The selected row gets red with white text and the others get white with tvc3. Both
		// branches set both values, so a recycled row never keeps another position's highlight.
		if (position == m_nSelectedPos)
		{
			holder.m_textPlace.setBackgroundResource(R.color.red);
			holder.m_textPlace.setTextColor(m_context.getResources().getColor(R.color.white));
		}else
		{
			holder.m_textPlace.setBackgroundResource(R.color.white);
			holder.m_textPlace.setTextColor(m_context.getResources().getColor(R.color.tvc3));
		}
		return convertView;
	}
	
	public final class ViewHolder 
	{
		public TextView m_textPlace;
	}
}
