/*
 * Binds each TechnologyModel in a list to a row showing its title, info type, optional cooperation
 * type and formatted deadline, and lets a "more" icon slide an action popup in over that row. Only
 * one popup is tracked at a time, in m_Content. Every HidePopEntity on EventBus hides that popup
 * if it is still attached, whether the event was posted here or elsewhere. The popup's edit action
 * picks one of three editor activities from the item's m_szType and opens it with the item as a
 * Parcelable. The Context must be a BaseActivity, because the edit path casts it to set the
 * transition animation.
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
import cn.drarorio.activity.mine.mytechnology.FindPatentActivity;
import cn.drarorio.activity.mine.mytechnology.FindServiceActivity;
import cn.drarorio.activity.mine.mytechnology.FindTechnologyActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.TechnologyModel;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * List adapter whose rows open a popup with a single edit action. Each instance registers itself
 * with EventBus when constructed or attached to a list, and unregisters when detached from it.
 */
public class TechMyRequireApproveAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer;
    private Context m_Context = null;
    private int m_itemViewResource = 0;
    /**
     * Held by reference, so the caller's list and this adapter share the same items; getCount and
     * getView read it directly on each call.
     */
    private List<TechnologyModel> m_listItems;
    /**
     * The popup most recently opened by showMore, shared by all rows; opening a popup on another
     * row replaces this reference, so later hide events reach only the newest popup.
     */
    private View m_Content;


    public TechMyRequireApproveAdapter(Context mContext, List<TechnologyModel> data, int resource){
        m_Context = mContext;
        m_listContainer = LayoutInflater.from(mContext);
        m_itemViewResource = resource;
        m_listItems = data;
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEventMainThread(HidePopEntity model) {
        // getParent() is checked so that a popup never added to a row, or already removed from it,
        // is not animated; an id of "-1" picks the quick hide and any other id the normal one.
        if(m_Content != null && m_Content.getParent() != null){
            if("-1".equals(model.getId())){
                CMTool.hideToolsFast(m_Context, m_Content);
            }else{
                CMTool.hideTools(m_Context, m_Content);
            }
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // The constructor has already registered, so on the first attach this guard skips; it also
        // stops EventBus from throwing on a double register when the adapter is attached again
        // after a detach.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // Guarded so a detach when already unregistered does nothing.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Rows are inflated with a null parent, so the list does not supply layout params to
            // the row root.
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
        // The cooperation label shows only when the text is non-empty; "" sets it to GONE, so it
        // takes no space.
        if(result.m_szCooperationType.length() > 0){
            m_textTrading.setText(result.m_szCooperationType);
            m_textTrading.setVisibility(View.VISIBLE);
        }else{
            m_textTrading.setVisibility(View.GONE);
        }
        m_textTime.setText(CMTool.getDayTimes(result.m_ulDeadlinedate));


        //通知别的界面取消显示层
        EventBus.getDefault().post(new HidePopEntity());

        // Final copy so the click listener can add the popup into this exact row view.
        final View finalConvertView = convertView;
        m_imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, result, position);
            }
        });



        return convertView;

    }

    private void showMore(View convertView, final TechnologyModel result, int position){
        //通知别的界面取消显示层
        EventBus.getDefault().post(new HidePopEntity());

        // m_Content is reassigned only after the hide event above; EventBus delivers synchronously
        // by default, so this adapter hides the previous popup while the field still points to it,
        // and would otherwise lose track of that popup.
        m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // Width is the screen width less CMTool.Dp2Px(…, 90); for example, on a 1080 px screen
        // where that call gives 270, the popup is 810 px wide and fills the row's height.
        m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90),ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup)convertView).addView(m_Content);
        CMTool.showTools(m_Context, m_Content);
        LinearLayout layoutNone = ViewHolder.get(m_Content, R.id.layout_none);
        TextView textUpdate = ViewHolder.get(m_Content, R.id.text_contact);
        TextView textCommit = ViewHolder.get(m_Content, R.id.text_collect);

        textUpdate.setText("修改");
        // Only the edit action is offered here; the second button is hidden with GONE.
        textCommit.setVisibility(View.GONE);

        // Tapping the empty area of the popup dismisses it through the same event path.
        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        textUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // m_szType must equal one of the three names exactly; any other value only closes
                // the popup and opens nothing.
                String szName = result.m_szType;
                if(szName.equals("我找专利")){
                    Intent intent = new Intent(m_Context, FindPatentActivity.class);
                    // Each branch sends draft=false, approve=true and the item under "model", and
                    // differs only in the target activity.
                    intent.putExtra("draft",false);
                    intent.putExtra("approve",true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model",result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else if(szName.equals("我找技术")){
                    Intent intent = new Intent(m_Context, FindTechnologyActivity.class);
                    intent.putExtra("draft",false);
                    intent.putExtra("approve",true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model",result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else if(szName.equals("我找服务")){
                    Intent intent = new Intent(m_Context, FindServiceActivity.class);
                    intent.putExtra("draft",false);
                    intent.putExtra("approve",true);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model",result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }
}
