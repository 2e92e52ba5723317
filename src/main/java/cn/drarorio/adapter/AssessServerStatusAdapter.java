/*
 * Renders a vertical status timeline from AssessStatusEntity records, each row showing a status
 * name, an opinion text and a time. Connector lines and circle markers are shown or hidden by the
 * row's position. The first row has no line above its marker. The last row is the highlighted,
 * current step: a highlight circle, highlight text color, a visible time and no line below. Every
 * earlier row shows a gray circle, palette colors and a hidden time. Rows are inflated fresh on
 * each call, so each branch sets every property it needs explicitly.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.AssessStatusEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

public class AssessServerStatusAdapter extends BaseAdapter {
    private LayoutInflater m_listContainer;
    private Context m_Context;
    private List<AssessStatusEntity> m_listItems;
    private MyApplication m_application;

    private int m_itemViewResource;

    private boolean m_flag;

    public AssessServerStatusAdapter(BaseActivity context, List<AssessStatusEntity> data, int resource, boolean flag) {
        m_Context = context;
        m_flag = flag;
        m_listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//创建视图容器
        m_listItems = data;
        m_application = (MyApplication)context.getApplication();
        m_itemViewResource = resource;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertViews = LayoutInflater.from(m_Context).inflate(m_itemViewResource, null);
        AssessStatusEntity itemData = m_listItems.get(position);
        LinearLayout m_layout = (LinearLayout)ViewHolder.get(convertViews, R.id.layout);
        ImageView m_imageLine = (ImageView)ViewHolder.get(convertViews, R.id.image_line);
        ImageView m_imageLineBottm = (ImageView)ViewHolder.get(convertViews, R.id.image_line_bottom);
        ImageView m_imageCircle = (ImageView)ViewHolder.get(convertViews, R.id.image_circle);
        ImageView m_imageCircleGray = (ImageView)ViewHolder.get(convertViews, R.id.image_circle_gray);
        TextView m_textStatus = (TextView)ViewHolder.get(convertViews, R.id.text_status);
        TextView m_textContent = (TextView)ViewHolder.get(convertViews, R.id.text_content);
        TextView m_textTime = (TextView)ViewHolder.get(convertViews, R.id.text_time);

        // INVISIBLE rather than GONE keeps the connector's space, so the first marker stays
        // aligned with the markers on rows that show the line.
        if(position==0){
            m_imageLine.setVisibility(View.INVISIBLE);
        }else{
            m_imageLine.setVisibility(View.VISIBLE);
        }

        // With three items, positions 0 and 1 take the else branch and position 2 takes this one.
        // With a single item, position 0 is both first and last, so it shows no connector above or
        // below.
        if(position==m_listItems.size()-1){
            m_imageCircle.setVisibility(View.VISIBLE);
            m_imageCircleGray.setVisibility(View.GONE);
            m_imageLineBottm.setVisibility(View.INVISIBLE);
            m_textTime.setVisibility(View.VISIBLE);

            // setTextColor takes a packed ARGB int, and this literal carries a full ff alpha byte
            // so the highlight is opaque.
            m_textStatus.setTextColor(0xfff87c2e);
            m_textContent.setTextColor(0xfff87c2e);
            m_textTime.setTextColor(0xfff87c2e);
        }else{
            m_imageCircle.setVisibility(View.GONE);
            m_imageCircleGray.setVisibility(View.VISIBLE);
            m_imageLineBottm.setVisibility(View.VISIBLE);
            // The time is hidden on earlier steps, but its text is still set below, so every row
            // carries a value.
            m_textTime.setVisibility(View.GONE);

            // Rows that are not the last one take their colors from the resource palette instead
            // of the fixed highlight literal.
            m_textStatus.setTextColor(this.m_Context.getResources().getColor(R.color.tvc3));
            m_textContent.setTextColor(this.m_Context.getResources().getColor(R.color.tvc9));
            m_textTime.setTextColor(this.m_Context.getResources().getColor(R.color.tvc9));
        }

        m_textStatus.setText(itemData.m_szName);
        m_textContent.setText(itemData.m_szOpinion);

        // The time is formatted through CMTool.getAllTimes1000 and then stringified by "%s".
        String szTime = String.format("%s", CMTool.getAllTimes1000(itemData.m_ulTime));
        m_textTime.setText(szTime);

        return convertViews;
    }
}
