/*
 * Binds TechnologyModel entries to list rows, each with a button that overlays an action panel
 * offering a single edit action. m_Content tracks the open panel. HidePopEntity events on the
 * default EventBus, posted when rows bind, when a panel opens and when its buttons are tapped,
 * hide that panel while it is attached to a row. Edit routes by m_szType to one of three posting
 * activities, passing the model with draft set to false and approve set to true.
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

public class TechMySupplyApproveAdapter extends BaseAdapter {

    /**
     * Cast to BaseActivity when an editor is launched, so it must be such an activity.
     */
    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private List<TechnologyModel> m_listItems;
    /**
     * Holds only the last panel opened; showMore overwrites it, so older panels are out of reach
     * of onEventMainThread.
     */
    private View m_Content;

    public TechMySupplyApproveAdapter(Context mContext,List<TechnologyModel> listItems,int itemViewResource){
        m_Context               = mContext;
        m_listContainer         = LayoutInflater.from(mContext);
        m_itemViewResource      = itemViewResource;
        m_listItems             = listItems;
        // Subscribed from the start so that binding and panel taps can close panels before any
        // observer is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // EventBus throws on a second registration of the same subscriber, so this checks first.
        // It resubscribes when a list view sets the adapter again or reattaches.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // Undoes the subscription when the list view lets the adapter go, so the bus stops calling
        // it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * The default posting mode runs this synchronously in the poster's thread, whatever the method
     * name says.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity result) {

        // Hide the currently shown action panel; id "-1" hides it without the normal transition
        if((m_Content != null)&&(m_Content.getParent() != null))
        {
            if("-1".equals(result.getId())) {
                CMTool.hideToolsFast(m_Context, m_Content);
            }
            else{
                CMTool.hideTools(m_Context, m_Content);
            }
        }
    }

    @Override
    public int getCount() {
        // Tracks m_listItems live; callers change that list and call notifyDataSetChanged to
        // update the rows.
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are taken from m_listItems by position in getView rather than through getItem or
        // getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // A recycled row is reused; only a missing one is inflated.
        if(convertView == null){
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }

        final TechnologyModel result = m_listItems.get(position);

        TextView      m_textName                    = ViewHolder.get(convertView,R.id.text_name);
        TextView      m_textType                    = ViewHolder.get(convertView,R.id.text_type);
        TextView      m_textTrading                 = ViewHolder.get(convertView,R.id.text_trading);
        TextView      m_textTime                    = ViewHolder.get(convertView,R.id.text_time);
        ImageView     m_imgMore                     = ViewHolder.get(convertView,R.id.image_more);

        m_textName.setText(result.m_szTitle);
        m_textType.setText(result.m_szInfoType);
        // m_szCooperationType has to be non-null here. An empty value hides the field with GONE,
        // so it takes no space.
        if(result.m_szCooperationType.length() > 0) {
            m_textTrading.setText(result.m_szCooperationType);
            m_textTrading.setVisibility(View.VISIBLE);
        }
        else{
            m_textTrading.setVisibility(View.GONE);
        }
        m_textTime.setText(CMTool.getDayTimes(result.m_ulDeadlinedate));

        // Each bind posts a hide event, so an open panel closes as soon as rows are rebound.
        EventBus.getDefault().post(new HidePopEntity());

        final View finalConvertView = convertView;
        // The listener is rebound each time, so a reused row opens the panel for the model it now
        // shows.
        m_imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showMore(finalConvertView, result, position);
            }
        });

        return convertView;

    }

    private void showMore(final View convertView, final TechnologyModel result, final int position) {

        // Because delivery is synchronous, the panel still held in m_Content is hidden before the
        // new panel replaces it.
        EventBus.getDefault().post(new HidePopEntity());
        // Action panel laid over the row, 90dp narrower than the screen
        m_Content            = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // For example, a 1440 px screen with Dp2Px(90) at 360 px gives a 1080 px wide panel as
        // tall as the row.
        m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context,90f),ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_Content);
        // Showing happens after the panel is added as a child of the row, which needs a ViewGroup
        // as the row's root.
        CMTool.showTools(m_Context, m_Content);

        LinearLayout layout_none  =  ViewHolder.get(m_Content,R.id.layout_none);

        TextView     text_update            = ViewHolder.get(m_Content,R.id.text_contact);
        TextView     text_cancle            = ViewHolder.get(m_Content,R.id.text_collect);

        text_update.setText("修改");

        // The second button is hidden, so the only actions are edit and a tap on the blank area.
        text_cancle.setVisibility(View.GONE);

        // A tap on the blank area closes the panel and does nothing more.
        layout_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });

        text_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());

                // After closing the panel, the exact value of m_szType picks one of three posting
                // activities; an unmatched value starts nothing.
                String szName = result.m_szType;
                if(szName.equals("我有专利")){

                    Intent intent = new Intent(m_Context, PostPatentActivity.class);

                    // Every branch sends draft=false, approve=true and the model as a Parcelable
                    // under "model".
                    intent.putExtra("draft",false);
                    intent.putExtra("approve",true);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else if(szName.equals("我有技术")){
                    Intent intent = new Intent(m_Context, PostTechnologyActivity.class);

                    intent.putExtra("draft",false);
                    intent.putExtra("approve",true);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else if(szName.equals("我有服务")){
                    Intent intent = new Intent(m_Context, PostServiceActivity.class);

                    intent.putExtra("draft",false);
                    intent.putExtra("approve",true);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });

    }

}
