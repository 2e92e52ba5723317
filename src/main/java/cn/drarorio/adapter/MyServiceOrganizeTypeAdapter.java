/*
 * Supplies a fixed list of service-organization type labels to a list view, with the first entry
 * standing for all types. The one row whose position matches the stored selection is painted with
 * a highlighted background. The owner calls setSelectedPos and must then refresh the list before
 * the change shows, because getView reads the position only when a row is bound.
 */
package cn.drarorio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drarorio.R;

public class MyServiceOrganizeTypeAdapter extends BaseAdapter {

    /**
     * Used only to reach the layout inflater in getView.
     */
    Activity m_activity;
    /* 查询内容 */
    String []m_arrayType = { "全部", "科技查新机构", "金融服务机构", "法律服务机构", "科技服务机构", "财税服务机构", "知识产权服务机构",
            "管理服务机构", "检验检测机构" };

    /* 当前选中位置 */
    private int m_nSelectedPos = 0;

    /* 初始化所需要的参数 */
    public MyServiceOrganizeTypeAdapter(Activity activity) {
        super();
        m_activity = activity;
    }

    /**
     * Stores the position with no range check and no redraw; a value outside 0..8 leaves no row
     * highlighted.
     */
    public void setSelectedPos(int nPos)
    {
        m_nSelectedPos = nPos;
    }

    /* 获取当前选择类型 */
    public int getSelectedPos() {
        return m_nSelectedPos;
    }

    /* 获取item个数 */
    @Override
    public int getCount() {
        return m_arrayType.length;
    }

    /* 获取子项实例对象 */
    @Override
    public Object getItem(int position) {
        return m_arrayType[position];
    }

    /* 获取子项位置 */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = m_activity.getLayoutInflater().inflate(
                    R.layout.index_news_place_list, null);
            holder.m_textType = (TextView) convertView
                    .findViewById(R.id.text_place);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.m_textType.setText(m_arrayType[position]);
        // Both branches set a background because a recycled row keeps the one from its previous
        // position.
        if (position == m_nSelectedPos)
            holder.m_textType.setBackgroundResource(R.mipmap.bg_liston);
        else
            holder.m_textType.setBackgroundResource(R.drawable.bg_place_list);
        return convertView;
    }

    public final class ViewHolder {
        public TextView m_textType;
    }
}
