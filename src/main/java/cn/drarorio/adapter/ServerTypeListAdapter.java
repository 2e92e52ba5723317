/*
 * Shows a list of type labels whose selected entries are painted red and the rest in the tvc3
 * colour. changeState clears the entity it chose last, toggles the tapped one and redraws, and
 * getView repaints from each entity's flag. The divider image is hidden on every fourth row.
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
import cn.drarorio.model.ServerTypeListEntity;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

public class ServerTypeListAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer;           //视图容器
    private Context m_Context;
    private List<ServerTypeListEntity> m_listItems;
    private int m_itemViewResource; //自定义项视图源

    public ServerTypeListAdapter(Context mContext, List<ServerTypeListEntity> data , int resource) {
        m_Context = mContext;
        m_listContainer = LayoutInflater.from(mContext);    //创建视图容器
        m_itemViewResource = resource;
        m_listItems = data;

    }

    public int getCount() {
        return m_listItems.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // 自定义视图
        if(convertView == null){
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        //定义要修改的项
        final ServerTypeListEntity result = m_listItems.get(position);
        final TextView text_tip = (TextView) ViewHolder.get(convertView , R.id.text_tip);
        final ImageView image_line = (ImageView) ViewHolder.get(convertView , R.id.image_line);
        text_tip.setText(result.m_szUserid);

        // Hides the divider on positions 3, 7, 11 and so on: position 3 gives (3+1)%4 == 0 and
        // hides it, position 4 gives 1 and shows it. Both branches are needed because recycled
        // rows keep the previous visibility.
        if((position+1)%4 == 0){
            image_line.setVisibility(View.GONE);
        }else {
            image_line.setVisibility(View.VISIBLE);
        }

        // The colour is set in both branches so a recycled row doesn't keep the last item's red.
        if(result.m_szIsSelect){
            text_tip.setTextColor(m_Context.getResources().getColor(R.color.red));
        }else{
            text_tip.setTextColor(m_Context.getResources().getColor(R.color.tvc3));
        }

        return convertView;
    }

    /**
     * Holds the entity changed last, not a position, so the next changeState can unselect it.
     */
    private ServerTypeListEntity lastItemInfo = null;

    /**
     * Tapping a new label unselects the old one and selects the new; tapping the same label twice
     * keeps it selected, because the first step sets it false and the toggle then sets it back to
     * true.
     */
    public void changeState(ServerTypeListEntity itemInfo) {
        //更新上一个item的位置
        if (lastItemInfo != null)
            lastItemInfo.m_szIsSelect = false;
        //取反是状态
        itemInfo.m_szIsSelect = !itemInfo.m_szIsSelect;
        lastItemInfo = itemInfo;
        notifyDataSetChanged();
    }
}
