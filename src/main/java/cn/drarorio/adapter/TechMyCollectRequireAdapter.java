/*
 * Binds a list of ImsTechnologyInfo entries to rows that show a title and a view count. Each row
 * has a more button that opens an action panel for contacting the poster and for adding or
 * removing a favorite. Open panels are closed by posting HidePopEntity on the default EventBus,
 * which this adapter also subscribes to. m_content holds only the newest panel, and that is the
 * one a later event hides. Favorite changes go through ITechnologyResource calls run by
 * TechnologyViewModel, whose callbacks update the entry's m_ulIsCollection or drop it from
 * m_listItems before redrawing.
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
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ITechnologyResource;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsTechnologyInfo;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.viewModel.TechnologyViewModel;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class TechMyCollectRequireAdapter extends BaseAdapter {
    private Context m_Context;
    /**
     * This is the list object the caller passed in, not a copy, so a successful deleteFavorite
     * shrinks the caller's list as well.
     */
    private List<ImsTechnologyInfo> m_listItems;
    private LayoutInflater m_listContainer;
    /**
     * Inflated once for each new row; its root must be a ViewGroup, because showMore casts it and
     * adds the panel into it.
     */
    private int m_itemViewResource;
    /**
     * True when the rows are already-collected entries: the panel button then removes the
     * favorite, with no login check. False turns it into an add button.
     */
    private boolean m_flag;
    private MyApplication m_application;
    /**
     * The panel opened last, or null before any is opened. onEventMainThread acts only on this
     * one, so an older panel is hidden only if a HidePopEntity is posted before this field is
     * replaced.
     */
    private View m_content;

    public TechMyCollectRequireAdapter(Context mContext, List<ImsTechnologyInfo> data, int resource,boolean flag) {
        m_Context = mContext;
        this.m_listContainer = LayoutInflater.from(mContext);
        m_itemViewResource = resource;
        this.m_listItems = data;
        this.m_flag = flag;
        // The context must be a BaseActivity whose application is a MyApplication, or these casts
        // throw ClassCastException.
        m_application = (MyApplication) ((BaseActivity) mContext).getApplication();

        // Registering at construction lets HidePopEntity posts reach this adapter even before a
        // list view attaches an observer.
        EventBus.getDefault().register(this);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // The isRegistered check keeps a second observer, or a re-attach after unregistering, from
        // registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // Drops the subscription when an observer leaves, so a detached adapter stops reacting;
        // the next registerDataSetObserver signs it up again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEventMainThread(HidePopEntity model){
        // Does nothing when no panel has been opened or the last one has no parent. A getId()
        // equal to "-1" picks hideToolsFast; any other id, null included, picks hideTools.
        if (m_content != null && m_content.getParent() != null){
            if ("-1".equals(model.getId())){
                CMTool.hideToolsFast(m_Context, m_content);
            }else{
                CMTool.hideTools(m_Context, m_content);
            }
        }
    }

    @Override
    public int getCount() {
        return m_listItems.size();

    }

    @Override
    public Object getItem(int position) {
        // Rows and listeners read m_listItems directly, so every position yields null here and 0
        // as its id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is; only a missing one is inflated, with no parent, so the
        // list supplies its layout params.
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }

        ImageView imageLine = ViewHolder.get(convertView, R.id.imgage_line);
        LinearLayout m_layoutNews = ViewHolder.get(convertView, R.id.layout_news);
        TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
        ImageView imageRecommend = ViewHolder.get(convertView, R.id.image_recommend);
        TextView textRelease = ViewHolder.get(convertView, R.id.text_release);
        ImageView m_imageTchenologyHelp = ViewHolder.get(convertView, R.id.image_technology_help);
        ImageView m_imgMore = ViewHolder.get(convertView, R.id.image_more);
        TextView m_textViewcount = ViewHolder.get(convertView, R.id.text_viewcount);

        // Clearing the help image, hiding it and forcing the news layout visible keeps a reused
        // row from showing leftovers of its previous entry.
        m_imageTchenologyHelp.setImageBitmap(null);

        m_layoutNews.setVisibility(View.VISIBLE);
        m_imageTchenologyHelp.setVisibility(View.GONE);
        final ImsTechnologyInfo result = m_listItems.get(position);
        m_textViewcount.setText("浏览量："+result.m_ulViewCount);
        m_textName.setText(result.m_szTitle);
        // Every bind posts HidePopEntity, so any redraw, such as after notifyDataSetChanged or
        // while scrolling, closes the open panel.
        EventBus.getDefault().post(new HidePopEntity());
        // convertView is reassigned above, so the anonymous listener needs this final copy; the
        // listener also captures the entry and position from this bind.
        final View finalConvertView = convertView;
        m_imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore(finalConvertView,result,position);
            }
        });

        return convertView;
    }

    private void showMore(View convertView, final ImsTechnologyInfo result,final int position) {
        // Posted before m_content is reassigned, so the handler still sees and hides the
        // previously opened panel, not the new one.
        EventBus.getDefault().post(new HidePopEntity());
        m_content = m_listContainer.inflate(R.layout.list_item_server_need_more,null);
        // The width is the screen width minus Dp2Px(90): on a 1080-px screen where Dp2Px gives
        // 270, the panel is 810 px wide. Its height fills the row.
        m_content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(m_Context)-CMTool.Dp2Px(m_Context,90),ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup)convertView).addView(m_content);
        CMTool.showTools(m_Context,m_content);

        LinearLayout layoutNone = ViewHolder.get(m_content, R.id.layout_none);
        TextView textContact = ViewHolder.get(m_content,R.id.text_contact);
        TextView textAddfavorite = ViewHolder.get(m_content,R.id.text_collect);
        textContact.setText("联系我");
        // The label follows m_flag only; the entry's own m_ulIsCollection is not consulted.
        if (m_flag){
            textAddfavorite.setText("取消");
        }
        else{
            textAddfavorite.setText("收藏");
        }

        // Tapping the empty part of the panel only closes it.
        layoutNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
            }
        });

        textContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // When logged out, the chat logic below is skipped and the login activity opens
                // instead.
                if (m_application.IsLogin()) {
                    long toID = result.m_ulUserID;
                    // Tapping contact on one's own entry does nothing. A known user opens the chat
                    // with their info under "cn.drarorio.ImsUserInfo". An unknown user is only
                    // added as a temporary friend, and no chat opens.
                    if (toID != m_application.GetLocalUserID()) {// 加入未知好友分组
                        ImsUserInfo info = m_application.GetUserInfo(toID);
                        if (info != null) {
                            Intent intent = new Intent( (BaseActivity)m_Context,
                                    UserChatActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable(
                                    "cn.drarorio.ImsUserInfo",
                                    info);
                            intent.putExtras(bundle);
                            ((BaseActivity) m_Context).jumpActivity(intent);
                        } else {
                            m_application.m_IMCImpl.AddTempFriend(toID);
                        }
                    }
                } else {
                    Intent lintent = new Intent( (BaseActivity)m_Context,
                            LoginActvity.class);
                    ((BaseActivity) m_Context).jumpActivity(lintent);
                }
            }
        });

        textAddfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new HidePopEntity());
                // In add mode, a logged-out tap goes to login and an entry already marked
                // collected only gets a toast. In remove mode, deleteFavorite runs with no login
                // check.
                if (!m_flag){
                    if (m_application.IsLogin()) {
                        if (result.m_ulIsCollection==0){
                            addFavorite((BaseActivity)m_Context,result.m_szTechnologyID,position);
                        }else{
                            Toast.makeText(m_Context,"已收藏",Toast.LENGTH_SHORT).show();
                        }
                        // Redraws at once, without waiting for the request; onSuccess redraws
                        // again after setting the flag.
                        notifyDataSetChanged();
                    }else{
                        Intent intent = new Intent((BaseActivity)m_Context, LoginActvity.class);
                        ((BaseActivity)m_Context).jumpActivity(intent);
                    }
                }else{
                    deleteFavorite((BaseActivity)m_Context,result.m_szTechnologyID,position);
                }
            }
        });
    }

    /**
     * Sends AddFavoriteTechnology with the session id, the entry id and the tag "xq". The entry is
     * looked up by position when this method runs.
     */
    private void addFavorite(final BaseActivity m_context, String m_szTechnologyID, final int position) {
        ITechnologyResource resource = UtilHttpRequest.getITechnologyResource();
        Call<Object> call = resource.AddFavoriteTechnology(MyApplication.m_szSessionId,m_szTechnologyID,"xq");
        final ImsTechnologyInfo item = m_listItems.get(position);
        TechnologyViewModel.AddFavorite(m_context, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // The entry is the one taken at tap time, so a reordered list does not matter.
                item.m_ulIsCollection = 1;
                Toast.makeText(m_Context,"收藏成功",Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }

            // The flag stays 0 on failure and no message appears, so the next tap sends the
            // request again.
            @Override
            public void onFailure(String v) {

            }
        });
    }

    /**
     * The removal request takes the entry id first and the session id second, the reverse of the
     * add call's order.
     */
    private void deleteFavorite(BaseActivity m_context, String szTechnologyID, final int position) {
        final ImsTechnologyInfo item = m_listItems.get(position);
        ITechnologyResource resource = UtilHttpRequest.getITechnologyResource();
        Call<Object> call = resource.DeleteFavoriteTechnology(szTechnologyID,MyApplication.m_szSessionId);
        TechnologyViewModel.DeleteFavorite(m_context, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                Toast.makeText(m_Context,"取消成功",Toast.LENGTH_SHORT).show();
                item.m_ulIsCollection=0;
                // Removal is by object rather than index, so the entry captured before the request
                // is the one dropped, and the redraw shows one row fewer.
                m_listItems.remove(item);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String v) {

            }
        });
    }
}
