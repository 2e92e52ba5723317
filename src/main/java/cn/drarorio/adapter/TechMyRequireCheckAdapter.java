/*
 * Binds each TechnologyModel to a row showing its title, info type, optional cooperation type and
 * formatted deadline, and a "more" icon on the row slides in a popup offering edit and withdraw.
 * The adapter registers with EventBus when constructed and, when it is built from an Activity,
 * unregisters once that Activity is destroyed. Any HidePopEntity event hides the single popup
 * tracked in m_Content. Edit opens one of three editors chosen by m_szType. Withdraw sends the
 * matching update request and, when the reply has ret "ok", removes the item from the shared list
 * and asks the host's draft fragment to reload. The Context must be a BaseActivity, and for
 * withdraw also a MyRequireActivity.
 */
package cn.drarorio.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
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

public class TechMyRequireCheckAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer;
    private Context m_Context = null;
    private int m_itemViewResource = 0;
    /**
     * The caller's list, held by reference; a successful withdrawal removes an item from it, so
     * the caller's list changes as well.
     */
    private List<TechnologyModel> m_listItems;
    /**
     * The popup most recently opened by showMore, shared by all rows; only this one is hidden by
     * later events.
     */
    private View m_Content;


    public TechMyRequireCheckAdapter(Context mContext, List<TechnologyModel> data, int resource){
        m_Context = mContext;
        m_listContainer = LayoutInflater.from(mContext);
        m_itemViewResource = resource;
        m_listItems = data;
        EventBus.getDefault().register(this);
        // Only an Activity context gets the lifecycle hook below, which ties EventBus
        // unregistration to that Activity's destruction.
        if (mContext instanceof Activity) {
            final Activity activity = (Activity) mContext;
            // The callback is registered on the Application, so it hears about every Activity.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {}
                @Override
                public void onActivityStarted(Activity a) {}
                @Override
                public void onActivityResumed(Activity a) {}
                @Override
                public void onActivityPaused(Activity a) {}
                @Override
                public void onActivityStopped(Activity a) {}
                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {}
                @Override
                public void onActivityDestroyed(Activity a) {
                    // The identity check picks out the host among all destroyed activities; the
                    // callback then removes itself so the Application stops calling it.
                    if (a == activity) {
                        EventBus.getDefault().unregister(TechMyRequireCheckAdapter.this);
                        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onEventMainThread(HidePopEntity model) {
        // getParent() is checked so a popup that is not attached is left alone; an id of "-1"
        // picks the quick hide and any other id the normal one.
        if(m_Content != null && m_Content.getParent() != null){
            if("-1".equals(model.getId())){
                CMTool.hideToolsFast(m_Context, m_Content);
            }else{
                CMTool.hideTools(m_Context, m_Content);
            }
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
            // Inflated with a null parent, so the list does not supply layout params to the row
            // root.
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        ImageView view = ViewHolder.get(convertView, R.id.imgage_line);

        final TechnologyModel result = m_listItems.get(position);

        TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
        TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
        TextView m_textTrading = ViewHolder.get(convertView, R.id.text_trading);
        TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);
        ImageView m_imgMore = ViewHolder.get(convertView, R.id.image_more);


        m_textName.setText(result.m_szTitle);
        m_textType.setText(result.m_szInfoType);
        // Null and empty cooperation types both hide the label with GONE.
        if (result.m_szCooperationType !=null && result.m_szCooperationType.length() > 0) {
            m_textTrading.setText(result.m_szCooperationType);
            m_textTrading.setVisibility(View.VISIBLE);
        } else {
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

        // Reassigned only after the hide event above has been delivered to this adapter
        // synchronously, so the previous popup is hidden while m_Content still refers to it.
        m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // Width is the screen width less CMTool.Dp2Px(…, 90); for example, a 1080 px screen where
        // that call gives 270 yields an 810 px popup.
        m_Content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90),ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup)convertView).addView(m_Content);
        CMTool.showTools(m_Context, m_Content);
        LinearLayout layoutNone = ViewHolder.get(m_Content, R.id.layout_none);
        TextView textUpdate = ViewHolder.get(m_Content, R.id.text_contact);
        TextView textCancle = ViewHolder.get(m_Content, R.id.text_collect);

        textUpdate.setText("修改");
        // The second button is kept visible here and relabelled as the withdraw action.
        textCancle.setText("撤销审核");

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
                String szName = result.m_szType;
                // m_szType must equal one of the three names exactly; otherwise nothing opens.
                // Each branch passes draft=false and the item under "model", and differs only in
                // the target activity.
                if(szName.equals("我找专利")){
                    Intent intent = new Intent(m_Context, FindPatentActivity.class);
                    intent.putExtra("draft",false);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model",result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else if(szName.equals("我找技术")){
                    Intent intent = new Intent(m_Context, FindTechnologyActivity.class);
                    intent.putExtra("draft",false);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model",result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else if(szName.equals("我找服务")){
                    Intent intent = new Intent(m_Context, FindServiceActivity.class);
                    intent.putExtra("draft",false);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model",result);
                    intent.putExtras(bundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
        textCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                MyApplication app = (MyApplication) ((BaseActivity)m_Context).getApplication();

                // ret stays null when m_szType matches none of the three names, and that null is
                // what FetchMap then receives.
                Call<Object> ret=null;
                String szName = result.m_szType;
                if(szName.equals("我找专利")){
                    // Each request passes the session id, the item id, empty strings for the
                    // remaining fields and "01" last; the technology variant takes one more empty
                    // field.
                    ret = UtilHttpRequest.getITechnologyResource().updateXQProject(MyApplication.m_szSessionId, result.m_szID,"","","","","","01");
                }else if(szName.equals("我找技术")){
                    ret = UtilHttpRequest.getITechnologyResource().updateXQTechnology(MyApplication.m_szSessionId, result.m_szID,"","","","","","","01");
                }else if(szName.equals("我找服务")){
                    ret = UtilHttpRequest.getITechnologyResource().updateXQService(MyApplication.m_szSessionId, result.m_szID,"","","","","","01");
                }
                UtilModel.FetchMap((BaseActivity) m_Context, ret, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        // The reply map must contain "ret"; the list and host are updated only
                        // when it is "ok", and any other value changes nothing.
                        if(map.get("ret").equals("ok")){
                            //更新本地数据
                            m_listItems.remove(result);
                            // remove(result) finds the item through equals(); the following
                            // notifyDataSetChanged rebinds rows, and each rebind posts the hide
                            // event again from getView.
                            notifyDataSetChanged();
                            //同步托管界面数据
                            MyRequireActivity ma = (MyRequireActivity)m_Context;
                            if(ma.m_fragmentDraf != null){
                                ((BaseFragment)ma.m_fragmentDraf).updateData();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String string) {
                        // Called when the request fails; the list is left unchanged and only a
                        // short toast is shown.
                        Toast.makeText(m_Context, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }
}
