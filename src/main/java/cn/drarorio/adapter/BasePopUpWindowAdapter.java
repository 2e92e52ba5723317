/*
 * Fills popup menu rows from BasePopUpWindowModel items, each row showing a title and an icon. A
 * row view handed back by the list is reused, and both fields are rewritten on every bind, so
 * reused rows never keep the old entry's text or image.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.model.BasePopUpWindowModel;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

public class BasePopUpWindowAdapter extends BaseAdapter {
    private LayoutInflater m_listContainer;
    private int m_nItemViewResource;
    private List<BasePopUpWindowModel> m_listItems;
    private Context m_Context;

    public BasePopUpWindowAdapter(Context context, List<BasePopUpWindowModel> data, int resource) {
        m_Context = context;
        m_listContainer = LayoutInflater.from(context);//创建视图容器并设置上下文
        m_nItemViewResource = resource;
        this.m_listItems = data;
    }

    @Override
    public int getCount() {
        return this.m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Entries are not exposed through getItem; callers index the list they supplied.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // A row is inflated only when the list has none to recycle. This is safe because title and
        // icon are both set unconditionally below.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_nItemViewResource, null);
        }

        final BasePopUpWindowModel item = this.m_listItems.get(position);
        TextView textTitle = ViewHolder.get(convertView, R.id.text_title);
        ImageView imageIcon = ViewHolder.get(convertView, R.id.image_icon);

        textTitle.setText(item.m_szName);
        // m_nId is passed as a drawable resource id, so it has to hold a resource id rather than a
        // position or key.
        imageIcon.setImageResource(item.m_nId);

        return convertView;
    }
}
