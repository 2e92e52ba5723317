/*
 * Shows the user's collected services as a pull-to-refresh list, fetched ten at a time with the
 * favorite type "service". m_index is the offset of the next page and m_isRefresh says whether the
 * next reply replaces the rows or is appended to them. Pull-down goes through setRefresh and
 * load-more through FetchFwtservice, and both replies end in the same success or failure handling.
 * positionTemp remembers which row was last tapped or un-collected, so that a deletion reply or a
 * detail-screen result can remove that row.
 */
package cn.drarorio.activity.homePage.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.MyServerCollectListAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ServerListEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyServerCollectListFragment extends BaseFragment {

    private PullRefreshListView m_listview;
    private Activity m_Context;
    /**
     * Offset sent as the start of the next page; it follows the row count, growing by each page's
     * size and dropping by one for each removed row.
     */
    private int m_index = 0;
    /**
     * True while the next reply must replace the list rather than extend it; setRefresh sets it
     * and the first reply, of either kind, clears it.
     */
    private boolean m_isRefresh = true;
    private ArrayList<ServerListEntity> m_Lists;
    private MyServerCollectListAdapter m_Adapter;

    @Override
    protected void initVariables() {
        m_Context = getActivity();
        m_Lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        // The adapter holds m_Lists itself, so every change to the list only shows after
        // notifyDataSetChanged.
        m_Adapter = new MyServerCollectListAdapter(m_Context, m_Lists, R.layout.list_item_server_like, listener);
        m_listview.setAdapter(m_Adapter);

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Clearing the flag makes the reply append after the m_index rows already loaded.
                m_isRefresh = false;
                FetchFwtservice();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // Kept so onActivityResult knows which row to drop if the service was un-collected
                // on the detail screen.
                positionTemp = position;
                Intent i = new Intent(m_Context, ServerDetailActivity.class);
                i.putExtra("isCollect", true);
                i.putExtra("id", m_Lists.get(position).m_szServiceid);
                // Request code 1000 is the one onActivityResult checks for.
                startActivityForResult(i, 1000);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    /**
     * 异步从服务器获取收藏数据
     */
    public void FetchFwtservice() {
        // The page size of 10 must match the full-page test in setMore.
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtfavorite(MyApplication.m_szSessionId, m_index, 10, "service");
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerListEntity> mResult = ServerListEntity.parse(jsonArray);

                // The old rows are only cleared once the reply is in, so they stay on screen while
                // a refresh is pending.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_Lists.clear();
                }
                // Stops both the refresh and the load-more indicator, because either kind of
                // request may have led here.
                onRefreshComplete();
                setMore(mResult);
                if (!StringUtils.isEmpty(mResult)) {
                    m_Lists.addAll(mResult);
                    // For example, a first page of 10 sets m_index to 10, the next load asks from
                    // 10, and a reply of 4 makes it 14 while setMore turns load-more off.
                    m_index += mResult.size();
                }

                m_Adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg) {
                if (m_isRefresh) {
                    m_isRefresh = false;
                    // The rows from before the refresh are still shown, so the offset is set back
                    // to their count.
                    m_index = m_Lists.size();
                }
                onRefreshComplete();
                updateSuccessView();
                // An empty result comes back as a failure whose message is Cmd.HttpResultEmpty,
                // and then load-more is switched off.
                if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    // 整个加载都为空
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * Resets the offset to zero and marks the reply as a replacement; loadData and pull-down both
     * start here.
     */
    private void setRefresh() {
        m_index = 0;
        m_isRefresh = true;
        FetchFwtservice();
    }

    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    @SuppressWarnings("rawtypes")
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else {
            if (mResult.size() >= 10) {
                m_listview.setHasMoreData(true);
                m_listview.setPullLoadEnabled(true);
            } else {
                m_listview.setHasMoreData(false);
                m_listview.setPullLoadEnabled(false);
            }
        }
    }

    private void DeleteFavorite(String id) {
        Call<Object> call = UtilHttpRequest.getIServerResource().DeleteFavorite(id, "service", MyApplication.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {

                if (map != null) {
                    String ret = map.get("ret");
                    // positionTemp was set by the adapter callback just before this request, so
                    // "ok" removes that row and the offset drops with it.
                    if (ret.equals("ok")) {
                        m_Lists.remove(positionTemp);
                        m_index--;
                        m_Adapter.notifyDataSetChanged();
                    } else if (ret.equals("exist")) {
                        toast("取消失败");
                    } else {
                        toast("取消失败");
                    }
                }

            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Receives adapter actions: id 3 opens a contact for the item's user, and id 4 records the row
     * and asks the server to cancel its favorite.
     */
    private ICustomListener listener = new ICustomListener() {

        @Override
        public void onCustomListener(int id, Object data, int position) {
            switch (id) {
                case 3:
                    ServerListEntity temp2 = (ServerListEntity) data;
                    CMTool.jumpContact(m_Context, temp2.m_ulUserid);
                    break;
                case 4:
                    positionTemp = position;
                    ServerListEntity temp = m_Lists.get(positionTemp);
                    DeleteFavorite(temp.m_szServiceid);
                    break;
            }
        }
    };

    private int positionTemp = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extra defaults to true, so a result without it leaves the row in place.
        if (resultCode == m_Context.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // 是否收藏
                    boolean isCollection = data.getBooleanExtra("m_bIsCollection", true);
                    if (!isCollection) {
                        m_Lists.remove(positionTemp);
                        m_index--;
                        m_Adapter.notifyDataSetChanged();

                    }
                    break;
            }
        }
    }
}
