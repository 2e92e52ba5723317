/*
 * Lists a fixed set of ten category labels and highlights one selected row with a white
 * background, while the other rows use a selector drawable. The selected index starts at 0, the
 * first entry, and the owner changes it through setSelectedPos.
 */
package cn.drarorio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drarorio.R;

public class MyExpertRegionAdapter extends BaseAdapter {
    String m_arrayType[] = new String[]{"全部", "电子信息技术", "生物与新医药技术", "航空航天技术", "新材料技术", "高技术服务业", "新能源及节能技术", "资源与环境技术", "高新技术改造传统产业", "企业管理"};
    Activity m_activity;
    private int m_nSelectedPos = 0;

    public MyExpertRegionAdapter(Activity activity) {
        m_activity=activity;
    }

    /**
     * This only stores the index. The owner must call notifyDataSetChanged for the highlight to
     * move.
     */
    public void setSelectedPos(int nPos) {
        m_nSelectedPos = nPos;
    }

    public int getSelectedPos() {
        return m_nSelectedPos;
    }


    @Override
    public int getCount() {
        return m_arrayType.length;
    }

    @Override
    public Object getItem(int position) {
        return m_arrayType[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row brings its holder along, so the TextView lookup happens only once per
        // inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = m_activity.getLayoutInflater().inflate(R.layout.index_news_place_list, null);
            holder.m_textType = (TextView) convertView.findViewById(R.id.text_place);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.m_textType.setText(m_arrayType[position]);
        // Both branches set a background because a recycled row may still carry the highlight from
        // another position.
        if (position == m_nSelectedPos) {
            holder.m_textType.setBackgroundResource(R.color.white);
        } else {
            holder.m_textType.setBackgroundResource(R.drawable.selector_shape_round_sharp_no_border);
        }

        return convertView;
    }

    public final class ViewHolder {
        public TextView m_textType;
    }
}
