/*
 * Binds a list of TechnologyModel entries to rows that show title, info type, optional cooperation
 * type and deadline, each with a button that lays an action panel over its row. m_Content holds
 * the most recently opened panel. Any HidePopEntity posted on the default EventBus hides that
 * panel while it is still attached to a row; such events are posted when rows bind, when a panel
 * opens and when panel buttons are tapped. The panel's edit action opens one of three editing
 * activities with the model. Its submit action sends a status update and, on an "ok" reply, drops
 * the row and asks the host activity's check fragment to reload.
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
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.mine.mytechnology.FindPatentActivity;
import cn.drarorio.activity.mine.mytechnology.FindServiceActivity;
import cn.drarorio.activity.mine.mytechnology.FindTechnologyActivity;
import cn.drarorio.activity.mine.mytechnology.MyRequireActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.TechnologyModel;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.viewModel.UtilModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class TechMyRequireDraftAdapter extends BaseAdapter {

    /**
     * The actions cast this to BaseActivity, and a successful submit casts it to
     * MyRequireActivity, so the adapter must be built with such an activity.
     */
    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private List<TechnologyModel> m_listItems;
    /**
     * Latest panel built by showMore; it is replaced on each open, so onEventMainThread can only
     * reach this one panel.
     */
    private View m_Content;

    public TechMyRequireDraftAdapter(Context mContext,List<TechnologyModel> listItems,int itemViewResource){
        m_Context               = mContext;
        m_listContainer         = LayoutInflater.from(mContext);
        m_itemViewResource      = itemViewResource;
        m_listItems             = listItems;

        // Registered at once so that hide events reach the adapter even before a list view
        // attaches it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // EventBus throws if the same subscriber is registered twice, hence the check. A list view
        // registers its observer when the adapter is set or the view is reattached, which restores
        // a subscription dropped on detach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // Counterpart of registerDataSetObserver: once the list view releases the adapter, the bus
        // stops delivering hide events to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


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
        // The row count reads m_listItems live, so removing an entry and calling
        // notifyDataSetChanged, as the submit callback does, shrinks the list by one.
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads rows straight from m_listItems by position, not through getItem or
        // getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // A recycled row is rebound as is; only a new row is inflated, and it is inflated without
        // a parent.
        if(convertView == null){
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }

        ImageView image_line  = ViewHolder.get(convertView,R.id.imgage_line);

        final TechnologyModel result = m_listItems.get(position);

        TextView      m_textName                    = ViewHolder.get(convertView,R.id.text_name);
        TextView      m_textType                    = ViewHolder.get(convertView,R.id.text_type);
        TextView      m_textTrading                 = ViewHolder.get(convertView,R.id.text_trading);
        TextView      m_textTime                    = ViewHolder.get(convertView,R.id.text_time);
        ImageView     m_imgMore                     = ViewHolder.get(convertView,R.id.image_more);

        m_textName.setText(result.m_szTitle);
        m_textType.setText(result.m_szInfoType);
        // The cooperation type shows only for a non-null, non-empty string; for example, "" sets
        // it to GONE so the field takes no space.
        if(((result.m_szCooperationType != null))&&(result.m_szCooperationType.length() > 0)) {
            m_textTrading.setText(result.m_szCooperationType);
            m_textTrading.setVisibility(View.VISIBLE);
        }
        else{
            m_textTrading.setVisibility(View.GONE);
        }
        m_textTime.setText(CMTool.getDayTimes(result.m_ulDeadlinedate));

        // Every bind posts a hide event, so scrolling or a data refresh closes an open panel,
        // including one sitting on a row that is being recycled.
        EventBus.getDefault().post(new HidePopEntity());

        final View finalConvertView = convertView;
        // The listener is reset on each bind so that a recycled row acts on its current item, not
        // the item it showed first.
        m_imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showMore(finalConvertView, result, position);
            }
        });

        return convertView;

    }

    private void showMore(final View convertView, final TechnologyModel result, final int position) {

        // The post must come first: delivery is synchronous, so the old panel, still held in
        // m_Content, is hidden before m_Content is replaced. In the other order, the old panel
        // would stay open.
        EventBus.getDefault().post(new HidePopEntity());
        // Action panel laid over the row, 90dp narrower than the screen
        m_Content            = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // For example, a screen width of 1080 px with Dp2Px(90) giving 270 px yields an 810 px
        // wide panel, matching the row's height.
        m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context,90f),ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_Content);
        // The panel is attached to the row before it is shown, which needs the row's root view to
        // be a ViewGroup for the cast above.
        CMTool.showTools(m_Context, m_Content);

        // The panel layout is shared; here text_contact becomes the edit button and text_collect
        // the submit button.
        LinearLayout layout_none  =  ViewHolder.get(m_Content,R.id.layout_none);

        TextView     text_update            = ViewHolder.get(m_Content,R.id.text_contact);
        TextView     text_commit            = ViewHolder.get(m_Content,R.id.text_collect);

        text_update.setText("修改");

        text_commit.setText("提交");

        // A tap on the panel's blank area only closes it.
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

                // The editor is chosen by an exact match of m_szType against three strings; any
                // other value closes the panel and opens nothing.
                String szName = result.m_szType;
                if(szName.equals("我找专利")){

                    // All three editors receive the same extras: draft=true, and the whole model
                    // as a Parcelable under "model".
                    Intent intent = new Intent(m_Context, FindPatentActivity.class);

                    intent.putExtra("draft",true);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else if(szName.equals("我找技术")){
                    Intent intent = new Intent(m_Context, FindTechnologyActivity.class);

                    intent.putExtra("draft",true);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else if(szName.equals("我找服务")){
                    Intent intent = new Intent(m_Context, FindServiceActivity.class);

                    intent.putExtra("draft",true);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });

        text_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());

                MyApplication application = (MyApplication)((BaseActivity)m_Context).getApplication();

                // The matching update call carries the session id, this entry's id and empty
                // strings for the remaining fields.
                String szName = result.m_szType;
                Call<Object>  call = null;

                // Status "02" submits the draft
                if(szName.equals("我找专利")){
                    call = UtilHttpRequest.getITechnologyResource().updateXQProject(MyApplication.m_szSessionId,result.m_szID,"","","","","","02");
                }
                else if(szName.equals("我找技术")){
                    call = UtilHttpRequest.getITechnologyResource().updateXQTechnology(MyApplication.m_szSessionId,result.m_szID,"","","","","","","02");
                }
                else if(szName.equals("我找服务")){
                    call = UtilHttpRequest.getITechnologyResource().updateXQService(MyApplication.m_szSessionId,result.m_szID,"","","","","","02");
                }

                // FetchMap runs the call and hands back the reply as a string map. Only ret "ok"
                // removes this model from m_listItems and redraws; any other value leaves the row
                // in place.
                UtilModel.FetchMap((BaseActivity)m_Context,call, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> strMap) {
                        if(strMap.get("ret").equals("ok"))
                        {
                            m_listItems.remove(result);
                            notifyDataSetChanged();

                            // When the host's m_fragmentCheck is set, it is told to reload through
                            // updateData.
                            MyRequireActivity activity = (MyRequireActivity)m_Context;
                            if(activity.m_fragmentCheck != null){
                                ((BaseFragment) activity.m_fragmentCheck).updateData();
                            }

                        }
                    }

                    @Override
                    public void onFailure(String str) {
                        // A failed request shows a short toast and leaves the list unchanged.
                        Toast.makeText(m_Context, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

}
