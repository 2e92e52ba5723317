/*
 * Adapts a list of ImsNews to rows showing each title. A row's "more" view opens the notice list,
 * and the row itself opens that notice's detail, passing its id and collection flag. The list is
 * held by reference, so changes to it appear only after the owner notifies the adapter.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.activity.homePage.associationnotice.AssociationNoticeDetailActivity;
import cn.drarorio.model.ImsNews;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

/**
 * 首页协会公告滚动条的行：每条公告一行标题，点击打开公告详情。
 * 编号为 0 的行（"暂无数据"）不响应点击。
 */
public class NoticeAdapter extends BaseAdapter {
    private Context m_Context;
    private List<ImsNews> m_listItems;
    private LayoutInflater m_listContainer;

    public NoticeAdapter(Context context, List<ImsNews> data) {
        m_Context = context;
        m_listContainer = LayoutInflater.from(context);
        m_listItems = data;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the news id, not the position.
        return m_listItems.get(position).m_ulNewsID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and listeners are set again on every bind, so a reused row never
        // keeps the previous item's news.
        if (convertView == null) {
            convertView = m_listContainer.inflate(R.layout.list_item_notice, null);
        }
        final ImsNews news = m_listItems.get(position);
        TextView textTitle = ViewHolder.get(convertView, R.id.text_title);
        textTitle.setText(news.m_szTitle);
        ViewHolder.get(convertView, R.id.text_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_Context.startActivity(new Intent(m_Context, cn.drarorio.activity.homePage.associationnotice.AssociationNoticeActivity.class));
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-positive id is ignored, not only zero.
                if (news.m_ulNewsID <= 0)
                    return;
                Intent intent = new Intent(m_Context, AssociationNoticeDetailActivity.class);
                intent.putExtra("newsid", news.m_ulNewsID);
                // The same type label is sent for every row.
                intent.putExtra("type", "申报快讯");
                intent.putExtra("isCollection", news.m_ulIsCollection);
                m_Context.startActivity(intent);
            }
        });
        return convertView;
    }
}
