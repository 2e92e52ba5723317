/*
 * Lists subscribed policy news, highlighting the first m_ulNewsNum rows until their IDs appear in
 * the clicked-ID list, and gives each row a more button that adds a panel for adding or removing a
 * favorite. The adapter is an EventBus subscriber: each HidePopEntity post hides the panel then
 * held in m_content. getView, showMore and the panel's own clicks post that event to close the
 * current panel. Favorite changes go through PolicyViewModel with the session ID, and on success
 * they update m_ulIsCollection and refresh the list.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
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
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.INewsResource;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsNews;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MySubscribeNewsListAdapter extends BaseAdapter {

    private Context m_Context;
    private List<ImsNews> m_listItems;// 数据集合
    private int m_itemViewResource; // 自定义项视图源
    private MyApplication m_application;
    private LayoutInflater m_listContainer; // 视图容器
    /**
     * True when the list shows favorites, so the panel button cancels a favorite instead of adding
     * one.
     */
    private boolean m_flag = false;
    /**
     * Holds only the most recently opened more panel; earlier ones are no longer reachable once it
     * is replaced.
     */
    private View m_content;
    /**
     * Count of leading rows treated as new; with 3, positions 0, 1 and 2 may be highlighted.
     */
    private long m_ulNewsNum;
    private List m_onClickList;

    public MySubscribeNewsListAdapter(BaseActivity context, List<ImsNews> data, int resource,boolean m_flag,long ulNewsNum) {
        m_Context = context;
        this.m_flag = m_flag;
        m_listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_listItems = data;
        m_application = (MyApplication) context.getApplication();
        m_itemViewResource = resource;
        m_ulNewsNum = ulNewsNum;
        m_onClickList = new ArrayList();
        // Registers here, and again in registerDataSetObserver only if not already registered, so
        // attaching the adapter to a list after construction does not register twice.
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
        super.unregisterDataSetObserver(observer);
        // Unregistering when an observer is removed stops panel-hide events once a list detaches;
        // a later attach registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus回调
     * @param model
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity model) {
        // Acts only when a panel exists and is still attached; an event whose id is "-1" uses the
        // fast hide, and any other id uses the normal one.
        if (m_content != null) {
            if (m_content.getParent() != null) {
                if ("-1".equals(model.getId())) {
                    CMTool.hideToolsFast(m_Context, m_content);
                } else {
                    CMTool.hideTools(m_Context, m_content);
                }
            }
        }
    }

    /**
     * Replaces the list of clicked news IDs and redraws, so rows whose IDs are now present lose
     * the new-item highlight.
     */
    public void UpdateClickItem(List onClickList) {
        m_onClickList = onClickList;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Always null, and getItemId always returns 0; rows read m_listItems directly instead.
        return null;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, so a newly bound
        // row never carries a panel added to an earlier one.
        convertView = LayoutInflater.from(m_Context).inflate(
                m_itemViewResource, null);

        final ImsNews imsNews = m_listItems.get(position);

        ImageView imgLine = ViewHolder.get(convertView,R.id.imgage_line);

        /* 政策线性容器 */
        LinearLayout m_layoutNews = ViewHolder.get(convertView,R.id.layout_news);

        /* 新增且未点击过的项高亮显示 */
        if (m_ulNewsNum > position) {
            // contains uses equals, so the list must hold IDs of the same boxed type; with
            // m_ulNewsNum 3, the row at position 1 stays highlighted until its ID is added.
            if (!m_onClickList.contains(m_listItems.get(position).m_ulNewsID)) {
                m_layoutNews.setBackgroundDrawable(m_Context.getResources().getDrawable(
                        R.drawable.selector_subscribe_new));
            }
            else {
                m_layoutNews.setBackgroundDrawable(m_Context.getResources().getDrawable(
                        R.drawable.selector_shape_round_sharp_no_border));
            }
        }
        else
        {
            m_layoutNews.setBackgroundDrawable(m_Context.getResources().getDrawable(
                    R.drawable.selector_shape_round_sharp_no_border));
        }

        /* 政策标题 */
        TextView m_textName = ViewHolder.get(convertView,R.id.text_name);
        /* 该政策发布日期 */
        TextView m_textReleastTime = ViewHolder.get(convertView,R.id.text_release_time);
        /* 线性容器 */
        final LinearLayout layout = ViewHolder.get(convertView,R.id.linear_add_comment);
        /* 收藏图片 */
        ImageView imageFavorite = ViewHolder.get(convertView,R.id.image_favorite);
        /* 收藏文本 */
        TextView textFavorite = ViewHolder.get(convertView,R.id.text_favorite);
        /* 更多 */
        ImageView m_imgMore = ViewHolder.get(convertView,R.id.image_more);

        /* 设置标题 */
        m_textName.setText(imsNews.m_szTitle);
        /* 设置发布日期 */
        String sz = String
                .format("%s", CMTool.getNewsFormatedTime(imsNews.m_ulDate));
        /* 设置发布日期 */
        m_textReleastTime.setText(sz);

        /* 隐藏更多弹出内容 */
        EventBus.getDefault().post(new HidePopEntity());

        // Binding any row has just posted a hide event, so scrolling closes an open panel; the
        // captured row is where showMore attaches its panel.
        final View finalConvertView = convertView;
        m_imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 点击后显示更多 */
                showMore(finalConvertView,imsNews,position);
            }
        });

        return convertView;
    }

    /**
     * 更多按钮
     */
    private void showMore(View convertView,final ImsNews result, final int position) {
        // Hides the previous panel before m_content is overwritten, since the event handler
        // reaches only the panel m_content holds at that moment.
        EventBus.getDefault().post(new HidePopEntity());

        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // Panel width is the screen width less 90 dp as converted by Dp2Px; the height matches the
        // parent.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)
                - CMTool.Dp2Px(m_Context, 90), ViewGroup.LayoutParams.MATCH_PARENT));

        ((ViewGroup) convertView).addView(m_content);

        CMTool.showTools(m_Context, m_content);
        /* 外层布局 */
        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        /* 联系人 */
        TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        /* 收藏控件 */
        TextView textAddfavorite = ViewHolder.get(m_content, R.id.text_collect);

        textContact.setVisibility(View.GONE);
        // The same button reads as cancel in favorites mode and as collect otherwise.
        if (m_flag) {
            textAddfavorite.setText("取消");
        }
        else {
            textAddfavorite.setText("收藏");
        }

        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        /* 收藏 */
        textAddfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());

                // Outside favorites mode, a logged-in user adds only items not yet collected and
                // otherwise sees an already-collected notice; a user who is not logged in is sent
                // to the login screen.
                if(!m_flag) {
                    if(m_application.IsLogin()) {
                        if(result.m_ulIsCollection == 0) {
                            AddFavorite((BaseActivity)m_Context, result.m_ulNewsID, position);
                        }
                        else {
                            Toast.makeText(m_Context, "已收藏", Toast.LENGTH_SHORT).show();
                        }

                        notifyDataSetChanged();
                    }
                    else {
                            /* 跳转意图 */
                        Intent intent = new Intent((BaseActivity)m_Context, LoginActvity.class);
                        ((BaseActivity)m_Context).jumpActivity(intent);
                    }
                }
                else {
                    // In favorites mode the item is removed from favorites with no login check.
                    DeleteFavourite((BaseActivity)m_Context,result.m_ulNewsID,position);
                }
            }
        });
    }

    /**
     * 添加收藏
     * @param ulNewsID 政策ID
     * @param ItemId 子项位置
     */
    private void AddFavorite(final BaseActivity context, long ulNewsID, final int ItemId) {
        // Login is checked again here; when it fails, the login screen opens with mark set to
        // login and a slide transition.
        if(m_application.IsLogin()) {
            INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
            Call<Object> call = iNewsResource.AddFavorite(m_application.m_szSessionId, ulNewsID);
            PolicyViewModel.AddFavorite(context, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> mapResult) {
                    // The flag is set only on success, so a later tap on this row shows the
                    // already-collected notice; a failure leaves the item unchanged.
                    m_listItems.get(ItemId).m_ulIsCollection = 1;
                    Toast.makeText(m_Context, "收藏成功", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(String message) {

                }
            });
        }
        else {
            /* 未登录时提示登录 */
            Intent intent = new Intent(context, LoginActvity.class);
            intent.putExtra("mark", "login");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * 删除收藏
     * @param ulNewsID 政策ID
     * @param ItemId 子项位置
     */
    private void DeleteFavourite(final BaseActivity context, long ulNewsID, final int ItemId) {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        // The news ID is sent as a string and comes first, followed by the session ID, the reverse
        // of the argument order in the add call.
        Call<Object> call = iNewsResource.DeleteMyFavourite(ulNewsID+"", m_application.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite(context, call, new ResultMapCallBack() {

            @Override
            public void onSuccess(Map<String, Object> mapResult) {
                Toast.makeText(m_Context, "取消成功", Toast.LENGTH_SHORT).show();

                // Resetting to 0 keeps the item's flag in step with the server, though the row
                // stays in this list until the owner removes it.
                m_listItems.get(ItemId).m_ulIsCollection = 0;
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

}
