/*
 * Lists government departments for a filter and highlights one selected row. A mode value chooses
 * between a central array and a local array. Mode 0 shows nothing, mode 1 shows the central array,
 * and any other value shows the local array in getCount and getItem. The owner sets the mode with
 * setCentralOrLocal and the highlight with setSelectedPos, and getView reads both when rows are
 * drawn.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drarorio.R;

public class MyNewsDepartmentAdapter extends BaseAdapter
{
	private String[] m_arrayCentral = {"全部", "国务院", "发改委", "科技部", "工信部", "财政部", "农业部", "商务部", "其他系统"};
	private String[] m_arrayLocal = {"全部", "发改系统", "科技系统", "经信系统", "财政系统", "农业系统", "商务系统", "其他系统"};
	private Context m_context;
	/**
	 * 0 means no list and 1 means the central list. Other values pick the local list in getCount
	 * and getItem, but getView only sets text for 1 and 2.
	 */
	private int m_nCentralOrLocal = 0;
	/**
	 * -1 matches no row, so nothing is highlighted by default.
	 */
	private int m_nSelectedPos = -1;
	
	public MyNewsDepartmentAdapter(Context context)
	{
		m_context = context;
	}
	
	public void setSelectedPos(int nPos)
	{
		m_nSelectedPos = nPos;
	}
	
	public void setCentralOrLocal(int nCentralOrLocal)
	{
		m_nCentralOrLocal = nCentralOrLocal;
	}

	@Override
	public int getCount()
	{
		return m_nCentralOrLocal == 0 ? 0 : m_nCentralOrLocal == 1 ? m_arrayCentral.length : m_arrayLocal.length ;
	}

	@Override
	public Object getItem(int position)
	{
		// In mode 0 an empty string is returned, so no array is indexed.
		return m_nCentralOrLocal == 0 ? "" : m_nCentralOrLocal == 1 ? m_arrayCentral[position] : m_arrayLocal[position];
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
			convertView = LayoutInflater.from(m_context).inflate(R.layout.index_news_place_list2, null);
			holder.m_textPlace = (TextView)convertView.findViewById(R.id.text_place);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// For example, mode 2 at position 3 shows m_arrayLocal[3], which is "经信系统".
		if(m_nCentralOrLocal == 1)
		{
			holder.m_textPlace.setText(m_arrayCentral[position]);
		}else if(m_nCentralOrLocal == 2)
		{
			holder.m_textPlace.setText(m_arrayLocal[position]);
		}
		
		// The selected row gets a red background with white text, and the others get white with
		// tvc3. Both are set so that a recycled row does not keep an old highlight.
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
