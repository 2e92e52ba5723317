/*
 * Lists the user's own supply entries, showing each entry's title, info type, an optional
 * cooperation type and a deadline day. Each row can open a slide-in action panel whose "修改" (edit)
 * action reopens the matching post screen with the entry as a draft. Only one panel is tracked, in
 * m_Content, and any HidePopEntity posted on EventBus closes it. The adapter posts one before
 * opening a new panel, after binding each row, and on each panel tap. Its EventBus subscription
 * follows its observer registration, so it gets those events while a list view observes it.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.activity.mine.mytechnology.PostPatentActivity;
import cn.drarorio.activity.mine.mytechnology.PostServiceActivity;
import cn.drarorio.activity.mine.mytechnology.PostTechnologyActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.TechnologyModel;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TechMySupplyReturnAdapter extends BaseAdapter {
    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    /**
     * The panel most recently opened by showMore, or null before the first one; hide events act
     * only on this view.
     */
    private View       m_Content;
    private List<TechnologyModel> m_listItems;
    public TechMySupplyReturnAdapter(Context mContext, List<TechnologyModel> data,
                                     int resource) {
        m_Context = mContext;
        m_listContainer = LayoutInflater.from(m_Context);
        m_itemViewResource = resource;
        m_listItems = data;
        // Subscribes at once so hide events work before any observer attaches; the isRegistered
        // checks below are needed because EventBus throws when the same subscriber registers
        // twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Dropping an observer unsubscribes, so a detached adapter stops reacting to hide events;
        // attaching again re-registers above.
        super.unregisterDataSetObserver(observer);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Subscribe
    public void onEventMainThread(final HidePopEntity model){
        if (m_Content != null && m_Content.getParent() != null) {
            if ("-1".equals(model.getId())){
                CMTool.hideToolsFast(m_Context,m_Content);
            }else{
                CMTool.hideTools(m_Context,m_Content);
            }
        }
    }
    @Override
    public int getCount() {
        // Counts the shared list directly, so callers must call notifyDataSetChanged after
        // changing it.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        final TechnologyModel result = m_listItems.get(position);
        TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
        TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
        TextView m_textTrading = ViewHolder.get(convertView, R.id.text_trading);
        TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);
        ImageView m_imgMore = ViewHolder.get(convertView, R.id.image_more);

        m_textName.setText(result.m_szTitle);
        m_textType.setText(result.m_szInfoType);
        // An empty cooperation type hides the label instead of leaving a blank; the field must be
        // non-null or length() throws.
        if (result.m_szCooperationType.length() > 0) {
            m_textTrading.setText(result.m_szCooperationType);
            m_textTrading.setVisibility(View.VISIBLE);
        } else {
            m_textTrading.setVisibility(View.GONE);
        }
        m_textTime.setText(CMTool.getDayTimes(result.m_ulDeadlinedate));
        // Binding any row posts a hide event, so scrolling or refreshing the list closes an open
        // panel.
        EventBus.getDefault().post(new HidePopEntity());
        // Kept as a final copy so the click listener adds the panel into this exact row.
        final View finalConvertView = convertView;
        m_imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView,result,position);
            }
        });
        return convertView;
    }
    /**
     * Closes the open panel, then inflates a fresh panel and adds it to the row's root view, which
     * must be a ViewGroup. Its width is the screen width less 90 dp, so if 90 dp is 270 px on a
     * 1080 px screen the panel is 810 px wide. It matches the row's height and is then animated
     * in.
     */
    private void showMore(View convertView, final TechnologyModel result, int position){
        // EventBus delivers this synchronously, so the earlier panel is hidden before m_Content is
        // replaced and can no longer be reached.
        EventBus.getDefault().post(new HidePopEntity());
        m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_Content);
        CMTool.showTools(m_Context,m_Content);
        LinearLayout layoutNone = ViewHolder.get(m_Content, R.id.layout_none);
        TextView textUpdate = ViewHolder.get(m_Content, R.id.text_contact);
        TextView textCommit = ViewHolder.get(m_Content, R.id.text_collect);
        // Reuses a shared panel layout: the contact text becomes the edit action and the collect
        // action is hidden.
        textUpdate.setText("修改");
        textCommit.setVisibility(View.GONE);
        // Tapping the empty area of the panel only closes it.
        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        textUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the panel before navigating. m_szType picks the post screen: patent
                // (我有专利), technology (我有技术) or service (我有服务). Any other type does nothing.
                EventBus.getDefault().post(new HidePopEntity());
                String szName = result.m_szType;
                if (szName.equals("我有专利")){
                    // Each branch passes draft=true and the entry as a Parcelable under "model";
                    // the transition call needs m_Context to be a BaseActivity.
                    Intent mIntent = new Intent(m_Context, PostPatentActivity.class);
                    mIntent.putExtra("draft", true);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("model", result);
                    mIntent.putExtras(mBundle);
                    m_Context.startActivity(mIntent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else if (szName.equals("我有技术")) {
                    Intent mIntent = new Intent(m_Context, PostTechnologyActivity.class);
                    mIntent.putExtra("draft", true);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("model", result);
                    mIntent.putExtras(mBundle);
                    m_Context.startActivity(mIntent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else if (szName.equals("我有服务")){
                    Intent mIntent = new Intent(m_Context, PostServiceActivity.class);
                    mIntent.putExtra("draft", true);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("model", result);
                    mIntent.putExtras(mBundle);
                    m_Context.startActivity(mIntent);
                    ((BaseActivity) m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }
}
