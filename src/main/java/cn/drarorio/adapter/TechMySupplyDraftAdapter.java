/*
 * Backs the draft list of TechnologyModel entries, binding the title, info type, optional
 * cooperation type and formatted deadline into each row. Tapping a row's "more" image adds an
 * action panel to that row. The panel's "修改" opens the matching post screen for the patent,
 * technology or service type with draft true. Its "提交" sends an update with "02" as the last
 * argument, and on "ok" it drops the entry and reloads the host's check fragment. The one tracked
 * panel, m_Content, is hidden by HidePopEntity events. The adapter registers for these at
 * construction and unregisters when its activity is destroyed.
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
import cn.drarorio.activity.mine.mytechnology.MySupplyActivity;
import cn.drarorio.activity.mine.mytechnology.PostPatentActivity;
import cn.drarorio.activity.mine.mytechnology.PostServiceActivity;
import cn.drarorio.activity.mine.mytechnology.PostTechnologyActivity;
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

public class TechMySupplyDraftAdapter extends BaseAdapter {
    private LayoutInflater m_listContainer;
    private int m_itemViewResource; // 自定义项视图源
    private List<TechnologyModel> m_listItems; // 数据集合
    /**
     * Holds only the panel opened last; opening another overwrites it, so hide events reach just
     * that one.
     */
    private View m_Content;
    /**
     * The click handlers cast this to BaseActivity and MySupplyActivity, so it must be such an
     * activity.
     */
    private Context m_Context;

    public TechMySupplyDraftAdapter(Context mContext, List<TechnologyModel> data, int resource) {
        this.m_Context = mContext;
        m_listContainer = LayoutInflater.from(mContext);
        this.m_itemViewResource = resource;
        this.m_listItems = data;
        EventBus.getDefault().register(this);
        // When the context is not an Activity, no callback is installed and the EventBus
        // registration made above is never undone here.
        if (mContext instanceof Activity) {
            final Activity activity = (Activity) mContext;
            // Lifecycle callbacks are application-wide, so they fire for every activity; only the
            // destroy callback does any work.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    // Compares by identity so the adapter reacts only to the destruction of the
                    // activity it was built with.
                    if (a == activity) {
                        EventBus.getDefault().unregister(TechMySupplyDraftAdapter.this);
                        // Removes the callback itself after unregistering, so this cleanup runs at
                        // most once and the application stops holding the adapter.
                        a.getApplication().unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onEventMainThread(HidePopEntity model) {
        // Skips panels already detached; the id "-1" chooses CMTool's fast hide over the normal
        // one.
        if (m_Content != null && m_Content.getParent() != null) {
            if ("-1".equals(model.getId())) {
                CMTool.hideToolsFast(m_Context, m_Content);
            } else {
                CMTool.hideTools(m_Context, m_Content);
            }

        }

    }


    @Override
    public int getCount() {
        return m_listItems.size();
    }

    /**
     * Neither an item nor an id is exposed; entries are reached only through m_listItems by
     * position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Reuses convertView when given, looks up its children by id via ViewHolder.get, and fills
     * them from the entry at position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 自定义视图
        if (convertView == null) {
            // With a null parent the row root's layout_ attributes are ignored.
            convertView = m_listContainer.inflate(m_itemViewResource, null);;
        }

        final TechnologyModel result = m_listItems.get(position);

            // 获取控件对象
        TextView m_textName = (TextView) ViewHolder.get(convertView, R.id.text_name);
        TextView m_textType = (TextView) ViewHolder.get(convertView, R.id.text_type);
        TextView m_textTrading = (TextView) ViewHolder.get(convertView, R.id.text_trading);
        TextView m_textTime = (TextView)ViewHolder.get(convertView, R.id.text_time);
        ImageView m_imgMore = (ImageView) ViewHolder.get(convertView, R.id.image_more);

        m_textName.setText(result.m_szTitle);
        m_textType.setText(result.m_szInfoType);
        // Shows the cooperation type only when it is non-empty; otherwise GONE removes the label
        // from the layout.
        if (result.m_szCooperationType != null && result.m_szCooperationType.length() > 0) {
            m_textTrading.setText(result.m_szCooperationType);
            m_textTrading.setVisibility(View.VISIBLE);
        } else {
            m_textTrading.setVisibility(View.GONE);
        }

        m_textTime.setText(CMTool.getDayTimes(result.m_ulDeadlinedate));

        // Each bind closes any open panel, so scrolling never leaves a panel on a row that now
        // holds a different entry.
        EventBus.getDefault().post(new HidePopEntity());
        // Each bind installs a fresh listener holding that bind's entry and position, so reused
        // rows act on what they currently show.
        final View finalConvertView = convertView;
        m_imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               showMore(finalConvertView,result, position);

            }
        });
        return convertView;
    }

    /**
     * 显示更多操作界面
     */

    private void showMore(View convertView, final TechnologyModel result, final int position) {

        // Hides the previous panel before inflating a new one. Its width is the screen width minus
        // CMTool.Dp2Px of 90; for example, a 1440 px screen with Dp2Px giving 360 yields 1080 px.
        EventBus.getDefault().post(new HidePopEntity());
        m_Content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(
                m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT);
        m_Content.setLayoutParams(lp);
        // The row's root view has to be a ViewGroup, since the panel is appended to it as a child.
        final ViewGroup rv = (ViewGroup) convertView;
        rv.addView(m_Content);
        CMTool.showTools(m_Context, m_Content);

        // A tap on the blank part posts the hide event and so closes the panel.
        LinearLayout layoutNone = (LinearLayout) ViewHolder.get(m_Content, R.id.layout_none);

        // The shared panel layout's text_contact and text_collect views are renamed to this list's
        // two actions.
        final TextView textUpdate = (TextView) ViewHolder.get(m_Content, R.id.text_contact);
        final TextView textCommit = (TextView) ViewHolder.get(m_Content, R.id.text_collect);
        textUpdate.setText("修改");
        textCommit.setText("提交");

        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new HidePopEntity());

            }
        });

        // Branches on m_szType, which must not be null; an unmatched type starts no screen.
        textUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new HidePopEntity());
                String szName = result.m_szType;
                if(szName.equals("我有专利")) {
                    Intent intent = new Intent(m_Context, PostPatentActivity.class);
                    // Draft true goes with the model, put under "model" as a Parcelable.
                    intent.putExtra("draft", true);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("model", result);
                    intent.putExtras(mBundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else if(szName.equals("我有技术"))
                {
                    Intent intent = new Intent(m_Context, PostTechnologyActivity.class);
                    intent.putExtra("draft", true);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("model", result);
                    intent.putExtras(mBundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else if(szName.equals("我有服务"))
                {
                    Intent intent = new Intent(m_Context, PostServiceActivity.class);
                    intent.putExtra("draft", true);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("model", result);
                    intent.putExtras(mBundle);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }


        });

        // Sends the update for the entry's type; the service request takes fewer fields than the
        // patent and project requests.
        textCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new HidePopEntity());

                MyApplication m_App = (MyApplication) ((BaseActivity)m_Context).getApplication();
                String szName = result.m_szType;
                Call<Object> call = null;
                if(szName.equals("我有专利")) {
                    call = UtilHttpRequest.getITechnologyResource().updateCGPatent(MyApplication.m_szSessionId, result.m_szID, "", "", "", "", "", "", "", "02");
                }
                else if(szName.equals("我有技术"))
                {
                    call = UtilHttpRequest.getITechnologyResource().updateCGProject(MyApplication.m_szSessionId, result.m_szID, "", "", "", "", "", "", "", "02");
                }
                else if(szName.equals("我有服务"))
                {
                    call = UtilHttpRequest.getITechnologyResource().updateCGService(MyApplication.m_szSessionId, result.m_szID, "", "", "", "02");
                }
                // FetchMap executes the call for the activity and returns the response as a string
                // map through the callback.
                UtilModel.FetchMap((BaseActivity)m_Context, call, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> data) {

                        String szData = data.get("ret");
                        // Only a "ret" of "ok" acts; any other reply keeps the entry and shows no
                        // message.
                        if (szData.equals("ok"))
                        {
                            // remove(Object) matches by equals and notifyDataSetChanged redraws.
                            // The check fragment, if created, reloads so the submitted entry can
                            // appear there.
                            m_listItems.remove(result);
                            TechMySupplyDraftAdapter.this.notifyDataSetChanged();
                            if(((MySupplyActivity)m_Context).fragmentCheck != null)
                            {
                                ((BaseFragment) ((MySupplyActivity)m_Context).fragmentCheck).updateData();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String err) {

                        // A failed request keeps the list unchanged and only shows a toast.
                        Toast.makeText(m_Context, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

    }

}
