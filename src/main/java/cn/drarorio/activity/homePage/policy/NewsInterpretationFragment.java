/*
 * Shows a paged list of "政策解读" news with pull-to-refresh and load-more. FetchTypeNews sends a
 * filtered category query when m_szKey is empty, and a keyword search otherwise, paging with
 * m_nStartRow and m_nRowCount. Its callback replaces or appends rows according to m_bIsRefresh,
 * advances the offset and tells the list whether more pages exist. Tapping a row opens
 * NewsInterpretationViewActivity with the filters. Each row's more icon slides in a panel for
 * adding a favourite. The adapter registers on EventBus to hide that panel when a HidePopEntity is
 * posted, and onDestroy unregisters it.
 */
package cn.drarorio.activity.homePage.policy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.INewsResource;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsNews;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.PolicyViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class NewsInterpretationFragment extends BaseFragment {

    private List<ImsNews> m_interpretationList;
    private MyAdapter m_adapter;
    private LinearLayout m_layoutHead;
    private ImageView m_lineHead;
    private PullRefreshListView m_listView;
    private String m_szTime;
    private MyApplication m_application;

    /**
     * These filter strings are sent unchanged with each category query and forwarded to the detail
     * screen; within this class they keep their empty initial values.
     */
    private String m_szPlace = "";         //地区
    private String m_szDepartment = "";    //部门
    private String m_szProvince = "";
    private String m_szCity = "";          //城市
    private String m_szDistrict = "";      //县区
    private String m_szType = "";          //类型
    /**
     * m_nStartRow is the offset of the next page and grows by each page's size; m_nRowCount is the
     * page size.
     */
    private int m_nStartRow = 0;
    private int m_nRowCount = 8;
    /**
     * Tells the fetch callback whether to replace the list (refresh) or append to it (load more).
     */
    private boolean m_bIsRefresh = false;
    /**
     * A non-empty key switches fetching to search mode and hides the header; it must be set before
     * initViews and loadData run.
     */
    public String m_szKey = "";
    /**
     * Set by setUserVisibleHint; an empty refresh clears the list only while the fragment is
     * visible.
     */
    private boolean isVisible = false;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (m_szKey.length() > 0){
            getViewById(R.id.layout_head).setVisibility(View.GONE);
        }

        m_layoutHead = (LinearLayout)getViewById(R.id.layout_head);
        m_lineHead = (ImageView)getViewById(R.id.line_head);
        m_layoutHead.setVisibility(View.GONE);
        m_lineHead.setVisibility(View.GONE);

        m_listView = (PullRefreshListView)getViewById(R.id.list_news);
        m_listView.setAdapter(m_adapter);
        // Pull-down restarts at offset 0, while pull-up keeps the current offset so the next page
        // is appended.
        m_listView.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_bIsRefresh = false;
                FetchTypeNews();
            }
        });

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "-1" asks the adapter to hide any open panel with the fast variant before the
                // detail screen opens.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsNews imsNews = m_interpretationList.get(position);
                Intent intent = new Intent(getActivity(), NewsInterpretationViewActivity.class);
                intent.putExtra("newsid", imsNews.m_ulNewsID);
                intent.putExtra("type", "政策解读");
                intent.putExtra("place", m_szPlace);
                intent.putExtra("department", m_szDepartment);
                intent.putExtra("province", m_szProvince);
                intent.putExtra("city", m_szCity);
                // Passes the row's favourite flag so the detail screen starts with the same state.
                intent.putExtra("isCollection",imsNews.m_ulIsCollection);
                NewsInterpretationFragment.this.jumpActivity(intent);
            }
        });

    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        if (m_interpretationList == null) {
            m_interpretationList = new ArrayList<>();
        }
        m_adapter = new MyAdapter(getActivity());

        // Chinese characters are not pattern letters, so the prefix is copied literally ahead of
        // the formatted time.
        SimpleDateFormat sdf = new SimpleDateFormat("更新于 yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        m_szTime = sdf.format(curDate);
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    @Override
    public void onDestroy() {
        unregisterAdapter();
        super.onDestroy();
    }

    private void unregisterAdapter() {
        if (m_adapter != null && EventBus.getDefault().isRegistered(m_adapter)) {
            EventBus.getDefault().unregister(m_adapter);
        }
    }

    private void setRefresh(){
        // Offset and flag are reset before the fetch so that the callback clears the old rows
        // instead of appending.
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchTypeNews();
    }

    private void FetchTypeNews(){
        Call<Object> call;
        if(StringUtils.isEmpty(m_szKey)){
            call = UtilHttpRequest.getINewsResource().FetchTypeNews("政策解读",
                    m_szType,
                    m_szPlace,
                    m_szDepartment,
                    m_szProvince,
                    m_szCity,
                    m_szDistrict,
                    m_nStartRow,
                    m_nRowCount,
                    MyApplication.m_szSessionId,
                    "");
        }else{
            call = UtilHttpRequest.getINewsResource().SearchInterpretation(m_nStartRow,m_nRowCount,m_szKey,"政策解读");
        }


        PolicyViewModel.FetchNewsInterpretation((BaseActivity)getActivity(),call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List res) {
                // Example: a refresh returning 8 items clears the list, leaving 8 rows with the
                // offset at 8 and more data available. A following load returning 3 items makes 11
                // rows, offset 11, and ends paging.
                if (m_bIsRefresh) {
                    m_interpretationList.clear();
                }
                m_interpretationList.addAll(res);
                m_nStartRow = m_nStartRow + res.size();
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();

                // A full page means more may exist, and a short page ends paging. A final page of
                // exactly 8 therefore costs one more request that comes back short or empty.
                if (res.size() >= m_nRowCount) {
                    m_listView.setHasMoreData(true);
                } else {
                    m_listView.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String res) {
                updateSuccessView();
                onRefreshComplete();
                // The list is cleared only for an empty result on a visible refresh; an empty
                // load-more, or any other failure, keeps the rows already shown.
                if(res != null && res.equals(String.valueOf(Cmd.HttpResultEmpty)) && isVisible && m_bIsRefresh){
                    m_interpretationList.clear();
                    m_adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Both indicators are stopped whichever gesture started the fetch.
     */
    private void onRefreshComplete() {
        m_listView.setRefreshing(false);
        m_listView.onRefreshComplete();
        m_listView.onLoadComplete();
    }

    /**
     * 获取Fragment是否可见
     * @param isVisibleToUser If true you can expect the Fragment to be created as well.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    // EventBus calls its @Subscribe method by reflection, so the class must not be private.
    public class MyAdapter extends BaseAdapter{

        /**
         * Used only to inflate the more panel in showMore.
         */
        private LayoutInflater m_listContainer = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public MyAdapter(Context context){
            this.context = context;
            // Registration happens once per adapter here, and unregisterAdapter in onDestroy
            // balances it.
            EventBus.getDefault().register(this);
        }

        private Context context;

        @Subscribe
        public void onEventMainThread(HidePopEntity entity){
            // content is null until a panel has been shown, and a panel without a parent has
            // nothing to hide. The "-1" id uses the fast hide, any other id the normal one.
            if(content != null && content.getParent() != null){
                if("-1".equals(entity.getId())){
                    CMTool.hideToolsFast(context,content);
                }else{
                    CMTool.hideTools(context,content);
                }
            }
        }

        @Override
        public int getCount() {
            return m_interpretationList.size();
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
        public View getView(int ListItemId, View convertView, ViewGroup parent) {
            final int position = ListItemId;
            final ImsNews imsNews = m_interpretationList.get(ListItemId);
            // A new row view is inflated on every call and convertView is ignored, so a panel
            // added to one row view never shows up on another position.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_interpretation_news_item, null);
            TextView m_textName = (TextView) ViewHolder.get(view,R.id.text_name);
            TextView m_textReleastTime = (TextView) ViewHolder.get(view,R.id.text_release_time);
            ImageView m_imageDetail = (ImageView) ViewHolder.get(view,R.id.image_detail);
            ImageView m_imgMore = ViewHolder.get(view,R.id.image_more);

            m_textName.setText(imsNews.m_szTitle);
            // Posting on every bind hides any open panel whenever rows are redrawn, for example
            // after notifyDataSetChanged.
            EventBus.getDefault().post(new HidePopEntity());
            final View finalConvertView = view;
            m_imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore(finalConvertView,imsNews,position);
                }
            });
            String m_szPolicypic = imsNews.m_szPolicypic.trim();

            // The placeholder is set first so that the row shows it while the image loads, or for
            // good when the picture is empty or no URL can be built.
            m_imageDetail.setImageResource(R.mipmap.interpretationi_load);
            if (!"".equals(m_szPolicypic)) {
                // Requests a URL for a 100×75 version of the picture.
                String szSrcPic = m_application.GetUrlImage(m_szPolicypic,100,75);
                if (!TextUtils.isEmpty(szSrcPic)){
                    ImageLoaderUtil.defaultImage(m_imageDetail,szSrcPic,R.mipmap.interpretationi_load);
                }
            } else{
                m_imageDetail.setImageResource(R.mipmap.interpretationi_load);
            }
            String sz = String.format("%s",CMTool.getNewsFormatedTime(imsNews.m_ulDate));
            m_textReleastTime.setText(sz);

            return view;
        }

        //更多隐藏项布局
        private View content;
        private void showMore(View convertView,final ImsNews result,final int position){
            // Any panel already open is hidden before the new one is added.
            EventBus.getDefault().post(new HidePopEntity());
            content = m_listContainer.inflate(R.layout.list_item_server_need_more, null);
            // Width is the screen width less 90dp, and height fills the row.
            content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(context)-CMTool.Dp2Px(context,90), ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup)convertView).addView(content);
            CMTool.showTools(context,content);

            LinearLayout layoutNone = ViewHolder.get(content, R.id.layout_none);
            TextView textContact = ViewHolder.get(content, R.id.text_contact);
            TextView textAddfavorite = ViewHolder.get(content, R.id.text_collect);

            textContact.setVisibility(View.GONE);
            textAddfavorite.setText("收藏");

            // Tapping the empty part of the panel only dismisses it.
            layoutNone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                }
            });

            textAddfavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new HidePopEntity());
                    if(m_application.IsLogin()){

                        // A flag of 0 means not yet a favourite. The refresh just below redraws
                        // the rows, and each redraw posts a hide; the flag itself changes only
                        // later, in AddFavorite's success callback.
                        if(result.m_ulIsCollection == 0) {
                            AddFavorite((BaseActivity) getActivity(), MyApplication.m_szSessionId, result.m_ulNewsID, position);
                        }else{
                            Toast.makeText(context, "已收藏", Toast.LENGTH_SHORT).show();
                        }

                        notifyDataSetChanged();
                    }else{
                        Intent intent = new Intent(getActivity(), LoginActvity.class);
                        ((BaseActivity)getActivity()).jumpActivity(intent);
                    }
                }
            });


        }


        /**
         * 点击收藏
         * m_szSessionId
         * m_ulNewsID
         * m_ItemId 点击的位置
         */
        private void AddFavorite(final BaseActivity context, String m_szSessionId, long m_ulNewsID,final int m_ItemId) {
            // m_ItemId is the row index at the time of the tap, and success sets that row's flag
            // to 1. When the user is not logged in, the login screen opens with "mark" set to
            // "login" and a slide-in animation.
            if (m_application.IsLogin()) {
                Call<Object> call = UtilHttpRequest.getINewsResource().AddFavoriteIteinterpretation(m_szSessionId, m_ulNewsID);
                PolicyViewModel.AddFavorite(context, call, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String,String> map) {
                        Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                        m_interpretationList.get(m_ItemId).m_ulIsCollection = 1;
                        m_adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String string) {
                    }
                });
            } else {
                Intent intent = new Intent(context,
                        LoginActvity.class);
                intent.putExtra("mark", "login");
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }


        /**
         * 取消收藏
         * @param ulNewsID
         */
        private void DeleteFavourite(long ulNewsID,final BaseActivity context,final int m_ItemId){
            // Mirrors AddFavorite: the ID is sent as a string, and success resets the row's flag
            // to 0 and redraws.
            Call<Object> call = UtilHttpRequest.getINewsResource().DeleteMyFavouriteInterpretation("" + ulNewsID,MyApplication.m_szSessionId);
            PolicyViewModel.DeleteMyFavourite(context,call, new ResultMapCallBack() {
                @Override
                public void onSuccess(Map<String, Object> res) {
                    m_interpretationList.get(m_ItemId).m_ulIsCollection = 0;
                    m_adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String res) {
                }
            });
        }

    }


    @Override
    public int getMainLayout() {
        return R.layout.fragment_news_list;
    }


}
