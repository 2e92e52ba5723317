/*
 * Lists coin records, each row showing a description, the coin amount with a leading plus sign,
 * and a time formatted through CMTool.getAllTimes. A row view handed back by the list is reused,
 * and all three text fields are overwritten on every bind.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.model.ImsMyCoin;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

public class MyCoinListAdapter extends BaseAdapter {
    private LayoutInflater m_listContainer;
    private int m_nItemViewResource;
    private List<ImsMyCoin> m_listItems;
    private Context m_context;

    public MyCoinListAdapter(Context context, List<ImsMyCoin> data, int resource) {
        m_context = context;
        m_listContainer = LayoutInflater.from(context);//创建视图容器并设置上下文
        m_nItemViewResource = resource;
        m_listItems = data;
    }

    @Override
    public int getCount()
    {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        // Entries are not exposed through getItem; callers read the list they passed in.
        return null;
    }

    @Override
    public long getItemId(int arg0)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        // Inflates only when no row is recycled, since every field below is rewritten anyway.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_nItemViewResource, null);
        }

        final ImsMyCoin result = m_listItems.get(position);
        TextView text_tip = ViewHolder.get(convertView, R.id.text_tip);
        TextView text_time = ViewHolder.get(convertView, R.id.text_time);
        TextView text_count = ViewHolder.get(convertView, R.id.text_count);

        text_tip.setText(result.getName());
        // String concatenation prefixes the amount, so a coin value of 5 shows as "+5".
        text_count.setText("+"+result.getCoin());
        // The "%s" format only stringifies the formatted time before it is set.
        String szTime = String.format("%s", CMTool.getAllTimes(result.getTime()));
        text_time.setText(szTime);

        return convertView;
    }
}
