/*
 * Shows GridItemTool entries as named checkbox rows and writes each checkbox change back into the
 * item's check flag. The class extends ArrayAdapter, so the base class also holds the list with
 * R.id.text_name as its text field. Row binding, count and id come from the overrides here. After
 * each toggle the adapter calls notifyDataSetChanged so the visible rows rebind from the updated
 * flags.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.model.GridItemTool;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

public class MainPageSortListAdapter extends ArrayAdapter {

    private LayoutInflater m_listContainer;
    private int m_nItemViewResource;
    private List<GridItemTool> m_listItems;
    private Context m_context;

    public MainPageSortListAdapter(Context context, List<GridItemTool> data, int resource) {
        // ArrayAdapter receives the same list object, and since getItem is not overridden, it
        // returns entries from that list.
        super(context, resource, R.id.text_name, data);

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
    public long getItemId(int arg0)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = m_listContainer.inflate(m_nItemViewResource, null);

        final GridItemTool result = m_listItems.get(position);
        TextView text_name = ViewHolder.get(convertView, R.id.text_name);
        CheckBox checkbox = ViewHolder.get(convertView, R.id.checkbox);
        // Detach the previous listener so setting the recycled state below does not fire it
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
            }
        });

        // A recycled checkbox still shows the previous item's state, so it is reset from the model
        // on every bind.
        if(result.isM_IsCheck())
        {
            checkbox.setChecked(true);
        }
        else
        {
            checkbox.setChecked(false);
        }

        text_name.setText(result.getName());

        // The new listener captures this row's item, so a toggle updates the entry currently shown
        // rather than the one the view was first bound to.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                result.setM_IsCheck(isChecked);
                // The rebind this triggers calls setChecked on visible rows. The no-op listener
                // set beforehand keeps that from writing back into the models.
                MainPageSortListAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
