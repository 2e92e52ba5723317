/*
 * Shows a list of plans, with each row giving the title, date range, estimated and real hours,
 * content and status. Rows use a layout id passed in by the caller, which must contain text_name,
 * text_type, text_time, text_content and text_status. Those views are looked up with
 * ViewHolder.get every time a row is bound.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.model.ImsSimplePlan;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

public class MyPlanAdapter extends BaseAdapter
{
	private LayoutInflater m_listContainer;
	private Context m_context;
	/**
	 * The caller's list is held by reference, so getCount and getView read its current contents.
	 */
	private List<ImsSimplePlan> m_listItems;
	private int m_itemViewResource;
	
	public MyPlanAdapter(Context context, List<ImsSimplePlan> data, int resource)
	{
		m_context = context;
		m_listContainer = LayoutInflater.from(context);
		m_itemViewResource = resource;
		m_listItems = data;
	}

	@Override
	public int getCount()
	{
		return m_listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_listItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A row is inflated only when none is offered for reuse. A recycled row is rebound below,
		// and all five texts are overwritten with this position's data.
		if (convertView == null)
		{
			convertView = m_listContainer.inflate(m_itemViewResource, null);
		}

		ImsSimplePlan planItem = m_listItems.get(position);

		TextView m_textTitle = (TextView) ViewHolder.get(convertView, R.id.text_name);
		TextView m_textInfo = (TextView) ViewHolder.get(convertView, R.id.text_type);
		TextView m_textTime = (TextView) ViewHolder.get(convertView, R.id.text_time);
		TextView m_textContent = (TextView) ViewHolder.get(convertView, R.id.text_content);
		TextView m_textStatus = (TextView) ViewHolder.get(convertView, R.id.text_status);
		m_textTitle.setText(planItem.m_szTitle);
		// Both dates are inserted as given, with no parsing. A null field prints as "null".
		m_textInfo.setText(String.format("计划时间：%s至%s", planItem.m_szStartDate, planItem.m_szEndDate));
		// For a plan load of "8" and a real load of "5", the text reads "预估8时  已投入5时".
		m_textTime.setText(String.format("预估%s时  已投入%s时", planItem.m_szPlanLoad, planItem.m_szRealLoad));
		m_textContent.setText(planItem.m_szContent);
		m_textStatus.setText(String.format("计划状态：%s", planItem.m_szStatus));
		return convertView;
	}

}
