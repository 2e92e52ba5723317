/*
 * Shows the user's collected demands as a pull-to-refresh list, fetched ten rows per request with
 * the favorite type "demand". Two fields drive paging: m_index is the server offset of the next
 * page, and m_isRefresh marks a reply that should replace the rows. Pull-down resets both through
 * setRefresh, and load-more calls FetchFwtservice directly. Rows leave the list either when the
 * server confirms a cancelled favorite or when the detail screen reports the demand as no longer
 * collected, and both paths use the row index held in positionTemp.
 */
package cn.drarorio.activity.homePage.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.MyServerCollectListNeedAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ServerNeedListEntity;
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

public class MyServerCollectListNeedFragment extends BaseFragment {

    private PullRefreshListView m_listview;
    private Activity m_Context;
    /**
     * Paging offset of the next request, kept equal to the number of rows in m_lists.
     */
    private int m_index = 0;
    /**
     * Starts true so the first reply fills an empty list; a load-more is held back while it is
     * still true.
     */
    private boolean m_isRefresh = true;
    private ArrayList<ServerNeedListEntity> m_lists;
    private MyServerCollectListNeedAdapter m_adapter;

    @Override
    protected void initVariables() {
        m_Context = getActivity();
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        // The adapter reads m_lists directly, so the list must be changed before
        // notifyDataSetChanged is called.
        m_adapter = new MyServerCollectListNeedAdapter(m_Context, m_lists, R.layout.list_item_server_need, listener);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // A refresh that is still pending would restart at offset zero, so load-more waits
                // for its reply.
                if (m_isRefresh) {
                    m_listview.onLoadComplete();
                    return;
                }
                m_isRefresh = false;
                FetchFwtservice();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // Saved for onActivityResult, which removes this row if the demand was
                // un-collected in the detail screen.
                positionTemp = position;
                Intent i = new Intent(m_Context, ServerNeedDetailActivity.class);
                i.putExtra("isCollect", true);
                i.putExtra("id", m_lists.get(position).m_szDemandid);
                // onActivityResult only handles request code 1000.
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
        // Ten rows per page; setMore treats a reply of ten as a sign that more may follow.
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtfavorite(MyApplication.m_szSessionId, m_index, 10, "demand");
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerNeedListEntity> mResult = ServerNeedListEntity.parse(jsonArray);

                // Clearing here, after the reply, keeps the previous rows visible until new data
                // replaces them.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                // Ends both the refresh and the load-more animation, since this reply may answer
                // either.
                onRefreshComplete();
                setMore(mResult);
                if (!StringUtils.isEmpty(mResult)) {
                    m_lists.addAll(mResult);
                    // With 10 rows already loaded, a load-more reply of 6 brings the offset to 16
                    // and ends paging.
                    m_index += mResult.size();
                }

                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg) {
                if (m_isRefresh) {
                    // A failed refresh leaves the old rows shown, so the offset goes back to their count.
                    m_isRefresh = false;
                    m_index = m_lists.size();
                }
                onRefreshComplete();
                updateSuccessView();
                // The server's empty-result code arrives as the failure message; the list is then
                // marked as having no more data.
                if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    // 整个加载都为空
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * Offset zero and the refresh flag together make the reply replace the whole list.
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
        Call<Object> call = UtilHttpRequest.getIServerResource().DeleteFavorite(id, "demand", MyApplication.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {

                if (map != null) {
                    String ret = map.get("ret");
                    // positionTemp was set by the adapter callback that started this call, so "ok"
                    // drops that row and moves the offset back by one.
                    if (ret.equals("ok")) {
                        m_lists.remove(positionTemp);
                        m_index--;
                        m_adapter.notifyDataSetChanged();
                    } else if (ret.equals("exist")) {
                        toast("取消失败");
                    } else {
                        toast("取消失败");
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // Unlike a reply other than "ok", a request failure removes nothing and only shows
                // the message.
                toast("取消失败");
            }
        });
    }

    /**
     * Adapter callbacks: id 3 opens a contact for the demand's user, id 4 stores the row index and
     * cancels the favorite for that demand.
     */
    private ICustomListener listener = new ICustomListener() {

        @Override
        public void onCustomListener(int id, Object data, int position) {
            switch (id) {
                case 3:
                    ServerNeedListEntity temp2 = (ServerNeedListEntity) data;
                    CMTool.jumpContact(m_Context, temp2.m_ulUserid);
                    break;
                case 4:
                    positionTemp = position;
                    ServerNeedListEntity temp = m_lists.get(positionTemp);
                    DeleteFavorite(temp.m_szDemandid);
                    break;
            }
        }
    };

    private int positionTemp = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result counts; a missing "m_bIsCollection" extra reads as true and keeps the
        // row.
        if (resultCode == m_Context.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // 是否收藏
                    boolean isCollection = data.getBooleanExtra("m_bIsCollection", true);
                    if (!isCollection) {
                        m_lists.remove(positionTemp);
                        // Keeps the offset matched to the row count after the removal.
                        m_index--;
                        m_adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
