/*
 * Shows a list of experts, each row with header image, name, type and fields; tapping the header
 * opens the expert's page, and the more button overlays a panel on the row with contact and
 * favorite actions. Overlays are coordinated through EventBus: any HidePopEntity post makes
 * onEventMainThread hide the panel held in m_content, and the adapter posts one on each bind and
 * before each action. The adapter registers with EventBus when built and unregisters when its
 * activity is destroyed. Favorite changes go through Retrofit calls passed to TechnologyViewModel;
 * on success the in-memory list is updated and redrawn.
 */
package cn.drarorio.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.activity.homePage.technology.ExpertViewActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ITechnologyResource;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsExpertInfo;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.viewModel.TechnologyViewModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class TechMyCollectExpertAdapter extends BaseAdapter {

    private Context m_Context;
    private MyApplication m_application;
    private LayoutInflater m_listContainer;           //视图容器
    private List<ImsExpertInfo> m_listItems;
    private int m_itemViewResource; //自定义项视图源
    /**
     * The panel created by the latest showMore call; once replaced, earlier panels are no longer
     * reached by the hide handler.
     */
    private View m_content;
    /**
     * True when the list shows the user's favorites; then the panel's second action removes a
     * favorite instead of adding one.
     */
    private boolean m_isMyFavorate;

    /**
     * mContext must be a BaseActivity whose application is a MyApplication, or the casts throw
     * ClassCastException. Registering with EventBus here lets HidePopEntity posts reach this
     * adapter from the first bind on.
     */
    public TechMyCollectExpertAdapter(Activity mContext, List<ImsExpertInfo> data, int resource, boolean isMyFavorate) {
        m_isMyFavorate = isMyFavorate;
        m_Context = mContext;
        m_application = (MyApplication) (((BaseActivity) mContext).getApplication());
        m_listContainer = LayoutInflater.from(mContext);    //创建视图容器
        m_itemViewResource = resource;
        m_listItems = data;
        EventBus.getDefault().register(this);
        // The callbacks are registered on the application and fire for every activity; the
        // identity check limits cleanup to the activity that created the adapter, which then
        // unregisters the adapter from EventBus and removes this callback, so the application
        // keeps no reference to either afterwards.
        m_application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == m_Context) {
                    EventBus.getDefault().unregister(TechMyCollectExpertAdapter.this);
                    m_application.unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    /**
     * With no thread mode given, EventBus runs this on the posting thread; each post in this class
     * comes from getView or a click handler. It acts only while the latest panel has a parent; an
     * id of "-1" picks the fast hide, anything else the normal hide.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity model) {
        if(m_content!=null && m_content.getParent()!=null){
            if("-1".equals(model.getId())){
                CMTool.hideToolsFast(m_Context, m_content);
            }else {
                CMTool.hideTools(m_Context, m_content);
            }
        }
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
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }

        final ImageView imageLine = (ImageView) ViewHolder.get(convertView, R.id.imgage_line);

        final ImsExpertInfo expertInfo = m_listItems.get(position);
        final TextView m_textName = (TextView) ViewHolder.get(convertView, R.id.text_name);
        TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
        TextView m_textProduct = ViewHolder.get(convertView, R.id.text_product);
        final ImageView m_headerview = (ImageView) ViewHolder.get(convertView, R.id.img_expert_header);
        final ImageView m_imgMore = (ImageView) ViewHolder.get(convertView, R.id.image_more);

        ImageLoaderUtil.setHeader(m_headerview, expertInfo.m_ulUserHeader);

        //姓名
        m_textName.setText(expertInfo.m_strExpertName);
        //类型
        m_textType.setText("类\t\t"+"   型："+expertInfo.m_strExpertType);
        //擅长领域
        m_textProduct.setEllipsize(TextUtils.TruncateAt.END);
        // Together with the END ellipsize, a long field list stays on one line and ends in an
        // ellipsis.
        m_textProduct.setSingleLine();
        // The second field is appended with 、 only when it is non-null and non-empty, e.g. fields
        // A and B give 擅长领域：A、B, and A with an empty second field gives 擅长领域：A.
        if (expertInfo.m_strField2 != null && !expertInfo.m_strField2.equals("")) {
            m_textProduct.setText("擅长领域：" + expertInfo.m_strField1+"、"+expertInfo.m_strField2);
        } else {
            m_textProduct.setText("擅长领域：" + expertInfo.m_strField1);
        }
        // Posts a hide on every bind, so any open panel is hidden whenever rows are redrawn,
        // including after each notifyDataSetChanged.
        EventBus.getDefault().post(new HidePopEntity());
        // The anonymous listener can only capture a final variable, and convertView is a
        // reassigned parameter.
        final View finalConvertView = convertView;
        //点击事件
        m_imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView,expertInfo,position);
            }
        });

        m_headerview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Context, ExpertViewActivity.class);
                // Passes the expert's user id, not the expert id, under the key userid.
                intent.putExtra("userid", expertInfo.m_ulUserID);
                m_Context.startActivity(intent);
                ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        return convertView;
    }

    /**
     * 显示更多操作（联系、收藏）
     *
     * @param result
     */
    private void showMore(final View convertView, final ImsExpertInfo result, final int position) {
        // Hides the current panel before m_content is replaced, since the hide handler only
        // reaches the newest panel.
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // Width is the screen width minus 90 dp and height fills the row; e.g. if Dp2Px gives 270
        // px on a 1080 px wide screen, the panel is 810 px wide.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) convertView).addView(m_content);
        CMTool.showTools(m_Context, m_content);

        final LinearLayout layoutNone = (LinearLayout) ViewHolder.get(m_content, R.id.layout_none);
        final TextView textContact = (TextView) ViewHolder.get(m_content, R.id.text_contact);
        final TextView textAddfavorite = (TextView) ViewHolder.get(m_content, R.id.text_collect);

        textContact.setText("联系我");
        // In the favorites list the second action reads 取消 and removes; elsewhere it reads 收藏 and
        // adds.
        if(m_isMyFavorate){
            textAddfavorite.setText("取消");
        }else {
            textAddfavorite.setText("收藏");
        }

        // Tapping the empty part of the panel only hides it.
        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });

        //联系专家
        textContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //移除布局
                EventBus.getDefault().post(new HidePopEntity());

                // When logged in, nothing happens if the expert is the local user. If the
                // application has user info for the expert, the chat opens with it parcelled under
                // cn.drarorio.ImsUserInfo; otherwise the expert is added as a temporary friend and
                // no chat opens on this tap. When logged out, the login screen opens.
                if (m_application.IsLogin()) {
                    long lUserID = result.m_ulUserID;
                    if (lUserID != m_application.GetLocalUserID()) {
                        ImsUserInfo userInfo = m_application.GetUserInfo(lUserID);
                        if (userInfo != null) {
                            Intent intent = new Intent(m_Context, UserChatActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("cn.drarorio.ImsUserInfo", userInfo);
                            intent.putExtras(bundle);

                            m_Context.startActivity(intent);
                            ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else {
                            m_application.m_IMCImpl.AddTempFriend(lUserID);
                        }
                    }
                } else {
                    Intent intent = new Intent(m_Context, LoginActvity.class);
                    m_Context.startActivity(intent);
                    ((BaseActivity)m_Context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
        //添加收藏
        textAddfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //移除布局
                EventBus.getDefault().post(new HidePopEntity());

                // Outside the favorites list this adds, and an expert already marked collected
                // only gets a toast; inside it, removal runs without a login check.
                if(!m_isMyFavorate){
                    if (m_application.IsLogin()) {
                        if(result.m_ulIsCollection == 0){
                            addFavorite((BaseActivity)m_Context , result.m_ulExpertID , position);
                        }else {
                            Toast.makeText(m_Context , "已收藏" , Toast.LENGTH_SHORT).show();
                        }
                        // This redraw happens at once, before the add request completes;
                        // addFavorite redraws again on success.
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent((BaseActivity)m_Context, LoginActvity.class);
                        ((BaseActivity)m_Context).jumpActivity(intent);
                    }
                }else {//取消收藏
                    deleteFavorite((BaseActivity)m_Context , result.m_ulExpertID , position);

                }
            }
        });

    }


    /**
     * 添加收藏
     *
     * @param m_Context
     *
     * @param expertID
     * @param position
     */
    private void addFavorite(final BaseActivity m_Context, final long expertID, final int position) {
        ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
        // Sends the session id held by MyApplication with the expert id; the m_Context parameter
        // shadows the field of the same name.
        Call<Object> call = iTechnologyResource.AddFavoriteExpert(MyApplication.m_szSessionId, expertID);

        TechnologyViewModel.AddFavorite(m_Context, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> slProductEntityMap) {
                // Marks the entity at the position captured at click time as collected, so a later
                // tap on 收藏 for it only shows the 已收藏 toast.
                m_listItems.get(position).m_ulIsCollection = 1;
                Toast.makeText(m_Context , "收藏成功" , Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }


    /**
     * 删除收藏
     *
     * @param m_Context
     *
     * @param expertID
     * @param position
     */
    private void deleteFavorite(final BaseActivity m_Context, final long expertID, final int position) {
        ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
        // Here the expert id comes first and the session id second, the reverse of
        // AddFavoriteExpert.
        Call<Object> call = iTechnologyResource.DeleteFavoriteExpert(expertID, MyApplication.m_szSessionId);

        TechnologyViewModel.DeleteFavorite(m_Context, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> slProductEntityMap) {
                Toast.makeText(m_Context , "取消成功" , Toast.LENGTH_SHORT).show();
                // On success the expert leaves the list. The row is found by expert ID, since
                // earlier removals may have shifted positions.
                for (int i = 0; i < m_listItems.size(); i++) {
                    if (m_listItems.get(i).m_ulExpertID == expertID) {
                        m_listItems.get(i).m_ulIsCollection = 0;
                        m_listItems.remove(i);
                        // Only the first row with this expert id is removed.
                        break;
                    }
                }
                // If a row matched, getCount is now one less and the redraw drops the expert from
                // the screen.
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }
}
