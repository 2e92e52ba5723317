/*
 * Binds a list of AssessServerEntity records to list rows, showing each record's product name and
 * its submit time as formatted by CMTool. The constructor takes the layout inflater and the
 * MyApplication instance from the activity passed in. It keeps a reference to the caller's list,
 * so later changes to that list appear once the list view is told to refresh.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.AssessServerEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

public class AssessServerListAdapter extends BaseAdapter {
    private LayoutInflater m_listContainer;
    private Context m_Context;
    private List<AssessServerEntity> m_listItems;
    private MyApplication m_application;

    private int m_itemViewResource;

    private boolean m_flag;

    public AssessServerListAdapter(BaseActivity context, List<AssessServerEntity> data, int resource, boolean flag) {
        m_Context = context;
        m_flag = flag;
        m_listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//创建视图容器
        m_listItems = data;
        m_application = (MyApplication)context.getApplication();
        m_itemViewResource = resource;
    }

    @Override
    public int getCount() {
        // The row count follows the list held by reference, so items the caller adds or removes
        // change the count on the next layout pass.
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem; callers read entries straight from the list they
        // passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call, so no text from a
        // previously bound row can carry over.
        View convertViews = LayoutInflater.from(m_Context).inflate(m_itemViewResource, null);
        AssessServerEntity itemData = m_listItems.get(position);
        TextView m_textName = (TextView)ViewHolder.get(convertViews, R.id.text_name);
        TextView m_textReleastTime = (TextView)ViewHolder.get(convertViews, R.id.text_release_time);

        m_textName.setText(itemData.m_szProdname);
        // The "%s" format only turns the formatted time into a String before it is set on the row.
        String szTime = String.format("%s", CMTool.getNewsFormatedTime(itemData.m_ulSubtime));
        m_textReleastTime.setText(szTime);

        return convertViews;
    }
}
