/*
 * Renders each ServerEvaluationListEntity as a review row with the reviewer's name, two rating
 * bars for quality and attitude, the review text and a date. The scores go straight to
 * RatingBar.setRating, and the date comes from StringUtils.toDate applied to
 * m_ulEvaluationcreatetime. Every field is set on each bind, so recycled rows never keep an
 * earlier review's values.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.model.ServerEvaluationListEntity;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

/**
 * @ClassName: ServerEvaluationListAdapter
 * @Description: 服务评论列表
 */
public class ServerEvaluationListAdapter extends BaseAdapter {
    private Context m_Context;
    private List<ServerEvaluationListEntity> m_listItems;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;

    public ServerEvaluationListAdapter(Context mContext,
                                       List<ServerEvaluationListEntity> data, int resource) {
        this.m_Context = mContext;
        m_listContainer = LayoutInflater.from(m_Context);
        m_itemViewResource = resource;
        m_listItems = data;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //获取list_item布局文件的视图
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        // Assumes the position lies within m_listItems. getCount reports the size of the same
        // list, so positions stay valid as long as the list isn't changed without a redraw.
        ServerEvaluationListEntity evaluation = m_listItems.get(position);

        /**获取布局文件的视图*/
        TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
        RatingBar m_retingbarQuality = ViewHolder.get(convertView, R.id.retingbar_quality);
        RatingBar m_retingbarAttitude = ViewHolder.get(convertView, R.id.retingbar_attitude);
        TextView m_textContent = ViewHolder.get(convertView, R.id.text_content);
        TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);

        /**设置文字和图片的值*/
        m_textName.setText(evaluation.m_szUsername);
        // setRating takes a float, so the score is widened to float. How many stars it fills
        // depends on the bar's numStars and step size.
        m_retingbarQuality.setRating(evaluation.m_ulQuality);
        m_retingbarAttitude.setRating(evaluation.m_ulAttitude);
        m_textContent.setText(evaluation.m_szEvaluationcontent);
        // The date text is produced entirely by StringUtils.toDate from the stored value.
        m_textTime.setText(StringUtils.toDate(evaluation.m_ulEvaluationcreatetime));

        return convertView;
    }
}
