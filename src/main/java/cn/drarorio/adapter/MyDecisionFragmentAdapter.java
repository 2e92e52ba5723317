/*
 * Shows a list of ImsNews rows (title plus formatted date) and lets a row's more button slide an
 * action panel into that row to add or remove a favourite. Panels are closed through the EventBus.
 * Opening a panel, tapping in it or rebinding a row posts a HidePopEntity, and this adapter hides
 * the panel held in m_content while it is subscribed, which it is while a list observes it. The
 * m_flag given at construction sets the mode for every row: false offers adding, with a login
 * check, and true offers removal. Requests go through INewsResource and PolicyViewModel; on
 * success the item's m_ulIsCollection is updated and the list is redrawn.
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

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MyDecisionFragmentAdapter extends BaseAdapter {

    private List<ImsNews> m_listItems; //ListView每项内容的数组
    private LayoutInflater m_listContainer;           //视图容器
    private MyApplication m_application; // 引用
    private int m_itemViewResource;      //自定义项视图资源
    private Context m_Context;
    private View m_content;
    /**
     * The one panel the adapter tracks. showMore replaces it, so a bus event can hide only the
     * newest panel.
     */
    private boolean m_flag;

    /**
     * The context must be a BaseActivity whose application is a MyApplication, since both are
     * cast. The data list is held by reference, so the owner's later changes to it show up here.
     */
    public MyDecisionFragmentAdapter(BaseActivity context, List<ImsNews> data, int resource, boolean flag) {
        m_Context = context;
        m_flag = flag;
        m_listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_listItems = data;
        m_application = (MyApplication) context.getApplication();
        m_itemViewResource = resource;
    }

    // Registered while a list observes this adapter, so that any HidePopEntity posted on the bus
    // closes the open panel.
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // EventBus refuses to register the same subscriber twice, so this check stops a second
        // observer from causing a second registration.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // Guarded so that no unregister call is made when the adapter is already off the bus.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }


    /**
     * No thread mode is set, so EventBus delivers on the posting thread. The panel is hidden only
     * while it is still attached to a row; an id of "-1" picks the fast hide and any other id the
     * normal one.
     */
    @Subscribe
    public void onEventMainThread(HidePopEntity m) {
        if (m_content != null && m_content.getParent() != null) {
            if ("-1".equals(m.getId()))
                CMTool.hideToolsFast(m_Context, m_content);
            else
                CMTool.hideTools(m_Context, m_content);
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
    public View getView(final int index, View m_convertView, ViewGroup parent) {
        // The passed-in view is ignored and a fresh row is inflated on every call, so each row
        // gets its own views and listeners.
        m_convertView = LayoutInflater.from(m_Context).inflate(m_itemViewResource, null);
        final ImsNews imsNews = m_listItems.get(index);
        final int position=index;

        TextView m_textName = ViewHolder.get(m_convertView, R.id.text_name);
        TextView m_textReleastTime = ViewHolder.get(m_convertView, R.id.text_release_time);
        ImageView m_imgMore = ViewHolder.get(m_convertView, R.id.image_more);

        m_textName.setText(imsNews.m_szTitle);
        String m_ulNewsTime = String.format("%s", CMTool.getNewsFormatedTime(imsNews.m_ulDate));
        m_textReleastTime.setText(m_ulNewsTime);
        // Binding any row posts a close event, so a scroll or a notifyDataSetChanged shuts
        // whatever panel is open.
        EventBus.getDefault().post(new HidePopEntity());

        final View finalConvertView = m_convertView;
        m_imgMore.setVisibility(View.GONE);
        // The row view, item and index are captured so the panel attaches to this row and the
        // request callbacks update the item at this index.
        m_imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView, imsNews, position);
            }
        });


        return m_convertView;
    }


    private void showMore(final View convertView, final ImsNews result,final int position) {
        // Posted before m_content is reassigned. Delivery is synchronous on this thread, so the
        // subscriber hides the previous panel, not the new one.
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
        // The panel is as wide as the screen minus 90 dp and as tall as its parent.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context) - CMTool.Dp2Px(m_Context, 90), LinearLayout.LayoutParams.MATCH_PARENT));
        (((ViewGroup) convertView)).addView(m_content);
        CMTool.showTools(m_Context, m_content);
        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = ViewHolder.get(m_content, R.id.text_contact);
        TextView textAddfavorite = ViewHolder.get(m_content, R.id.text_collect);
        textContact.setVisibility(View.GONE);
        // The label follows the adapter's mode: the removal text when m_flag is true, the add text
        // otherwise.
        if (m_flag)
            textAddfavorite.setText("取消");
        else
            textAddfavorite.setText("收藏");
        // Tapping the blank area of the panel only closes it.
        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });
        textAddfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel closes first, whatever action follows.
                EventBus.getDefault().post(new HidePopEntity());
                if (!m_flag) {
                    if (m_application.IsLogin()) {
                        // An item already marked as collected only shows a toast; no request is
                        // sent.
                        if (result.m_ulIsCollection == 0)
                            AddFavorite((BaseActivity) m_Context, result.m_ulNewsID,position);
                        else
                            Toast.makeText(m_Context, "已收藏", Toast.LENGTH_SHORT).show();
                        // This redraw happens at once. The flag itself changes later in the
                        // AddFavorite callback, which redraws again.
                        notifyDataSetChanged();
                    } else {
                        // A user who is not logged in is sent to the login screen through the
                        // activity's jumpActivity.
                        Intent intent = new Intent((BaseActivity) m_Context, LoginActvity.class);
                        ((BaseActivity) m_Context).jumpActivity(intent);
                    }
                } else {
                    // Removal mode sends the delete request without checking login here.
                    DeleteFavourite((BaseActivity) m_Context, result.m_ulNewsID,position);
                }
            }
        });
    }

    /**
     * Login is checked again before the request. ItemId is the list index whose flag becomes 1 on
     * success.
     */
    private void AddFavorite(final BaseActivity context, long newsID,final int ItemId) {
        if (m_application.IsLogin()) {
            INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
            Call<Object> getCancelAddShopCarResult = iNewsResource.AddFavorite(m_application.m_szSessionId, newsID);
            PolicyViewModel.AddFavorite(context, getCancelAddShopCarResult, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> vlResult) {
                    // Marking the item collected makes a later tap show the already-collected
                    // toast instead of sending a second request.
                    m_listItems.get(ItemId).m_ulIsCollection=1;
                    Toast.makeText(m_Context, "收藏成功", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(String message) {

                }
            });
        } else {
            // The login screen opens with the extra "mark" set to "login" and a right-to-left
            // slide transition.
            Intent intent = new Intent(context, LoginActvity.class);
            intent.putExtra("mark", "login");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
        }
    }

    private void DeleteFavourite(final BaseActivity context, long newsID,final int ItemId) {

        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        // The news ID is sent as a decimal string, with the session ID second.
        Call<Object> call = iNewsResource.DeleteMyFavourite(newsID + "", m_application.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite(context, call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                Toast.makeText(m_Context, "取消成功", Toast.LENGTH_SHORT).show();
                // Only the flag is cleared; the item stays in the list.
                m_listItems.get(ItemId).m_ulIsCollection=0;
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }
}
