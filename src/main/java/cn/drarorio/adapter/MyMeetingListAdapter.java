/*
 * Binds a list of ImsMeeting records into rows. Each row shows the meeting name, a short location
 * with the start time, the ticket deadline state and a banner thumbnail. Rows are recycled, so
 * each bind sets every text, colour and image again. The context must be a BaseActivity whose
 * application is a MyApplication, which builds the thumbnail URL.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ImsMeeting;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class MyMeetingListAdapter extends BaseAdapter {
    private List<ImsMeeting> m_listItems; //ListView每项内容的数组
    private LayoutInflater m_listContainer;           //视图容器
    private MyApplication m_application; // 引用
    private int m_itemViewResource;      //自定义项视图资源
    private Context m_context;


    public MyMeetingListAdapter(Context mContext, List<ImsMeeting> data, int resource) {
        m_context = mContext;
        m_listContainer = LayoutInflater.from(mContext);
        m_itemViewResource = resource;
        m_application = (MyApplication) ((BaseActivity) m_context).getApplication();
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
        return position;
    }

    @Override
    public View getView(final int position, View m_convertView, ViewGroup parent) {
        //获取list_item布局文件的视图
        if (m_convertView == null) {
            m_convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        TextView m_textMeetingName = ViewHolder.get(m_convertView, R.id.text_meeting_title);
        TextView m_textAddressTime = ViewHolder.get(m_convertView, R.id.text_address_time);
        TextView m_textDownTime = ViewHolder.get(m_convertView, R.id.text_downtime);
        ImageView m_imageMeeting = ViewHolder.get(m_convertView, R.id.image_meeting);

        ImsMeeting imsMeeting = m_listItems.get(position);
        m_textMeetingName.setText(imsMeeting.m_szName);
        // The province and city suffixes are removed before joining. For example, province "X省"
        // and city "Y市" give "XY ", followed by the formatted start time.
        m_textAddressTime.setText(imsMeeting.m_szProvince.replace("省","")+imsMeeting.m_szCity.replace("市","")+" " + CMTool.getUnyearTime(imsMeeting.m_ulStartTime));

        // When getCompareToTime returns true for the ticket deadline, the row shows the
        // registration-ended text in red; otherwise it shows the remaining time in blue. Both
        // branches set the colour because a recycled row may keep the other one.
        if (CMTool.getCompareToTime(imsMeeting.m_ulTicketOverTime)) {
            m_textDownTime.setTextColor(m_context.getResources().getColor(R.color.red));
            m_textDownTime.setText("报名结束");
        }else {
            m_textDownTime.setText(CMTool.getDifferDayTime(imsMeeting.m_ulTicketOverTime));
            m_textDownTime.setTextColor(m_context.getResources().getColor(R.color.blue));
        }

        // A blank or whitespace-only banner shows the placeholder image. Otherwise a 120 by 80
        // image URL is built from the banner and loaded.
        String szPic=imsMeeting.m_szBanner.trim();
        if(!"".equals(szPic)){
            String szSrcPic = m_application.GetUrlImage(szPic, 120, 80);
            ImageLoaderUtil.defaultImage(m_imageMeeting,szSrcPic);
        }else {
            m_imageMeeting.setImageResource(R.mipmap.image_load);
        }
        return m_convertView;
    }
}
