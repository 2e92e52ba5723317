/*
 * Shows the user's favorited agencies in a pull-to-refresh list, fetched from the server in pages
 * of 10 using a running offset. A pull-down resets the offset and raises a refresh flag, so the
 * next successful reply replaces the list. A pull-up keeps the list and appends the next page. A
 * row can be dropped in two ways: through the adapter's delete action, which sends a delete
 * request, or on returning from the agency detail screen with the collection flag false. Both
 * paths remove the row at positionTemp, which must be set just before, and decrement the offset so
 * it still equals the number of rows shown.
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
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ServerOrgEntity;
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

/**
 * 我的服务：收藏机构
 */
public class MyServerCollectListOrgFragment extends BaseFragment {
    private Activity m_Context;
    private PullRefreshListView m_listview;
    private MyServerCollectListAdapter m_adapter;
    private ArrayList<ServerOrgEntity> m_lists;

    /**
     * Server offset for the next page. It is reset to 0 by setRefresh, grows by each page's size,
     * and drops by one for each removed row, so it tracks m_lists.size().
     */
    private int m_index = 0;

    /**
     * True while a refresh reply is pending. A successful reply clears the old rows before adding
     * the new page, then resets the flag.
     */
    private boolean m_isRefresh = true;


    @Override
    protected void initVariables() {
        m_Context = getActivity();
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        // The adapter shares m_lists, so every change to that list must be followed by
        // notifyDataSetChanged. Row buttons report to the listener field declared at the bottom of
        // this class.
        m_adapter = new MyServerCollectListAdapter(m_Context, m_lists, R.layout.list_item_server_like, true, listener);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Leaving the flag false makes the reply append to the current rows at the current
                // offset.
                m_isRefresh = false;
                FetchFwtservice();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // Remembers the tapped row so onActivityResult can remove it if the agency was
                // unfavorited on the detail screen.
                positionTemp = i;
                Intent intent = new Intent(m_Context, ServerOrgActivity.class);
                intent.putExtra("orgname", m_lists.get(i).m_szAgencyName);
                intent.putExtra("uid", "" + m_lists.get(i).m_szAgencyid);
                // Request code 1000 is the one onActivityResult checks.
                startActivityForResult(intent, 1000);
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

    /*-----------------------------网络请求-----------------------------*/

    public void FetchFwtservice() {
        IServerResource iServerResource= UtilHttpRequest.getIServerResource();
        MyApplication application=(MyApplication)getActivity().getApplication();
        // The page size of 10 must match the threshold in setMore. "agency" selects agency
        // favorites, the same type string DeleteFavorite sends.
        Call<Object> call=iServerResource.FetchFwtfavorite(application.m_szSessionId,m_index,10,"agency");
        UtilModel.FetchList((BaseActivity)getActivity(),call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerOrgEntity> list = ServerOrgEntity.parse(jsonArray);
                // Clearing waits for the reply, so the old rows stay visible while a refresh is in
                // flight.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                // This runs before the empty check. An empty page (size 0 < 10) therefore turns
                // load-more off, while a null page marks more data without changing whether
                // pull-load is enabled.
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    m_index += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String error) {
                // A failed refresh keeps the old rows, and the offset is set to their count. For
                // example, with 20 rows shown, m_index goes from 0 back to 20, so a later
                // load-more continues after them.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_index = m_lists.size();
                }
                onRefreshComplete();
                updateSuccessView();
                // An error string equal to Cmd.HttpResultEmpty means the server has nothing
                // further, so paging stops.
                if(error!=null&&error.equals(String.valueOf(Cmd.HttpResultEmpty))){
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * 取消收藏
     *
     * @param id
     */
    private void DeleteFavorite(String id) {
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        MyApplication application = (MyApplication) getActivity().getApplication();
        Call<Object> call = iServerResource.DeleteFavorite(id, "agency", application.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // A null map and onFailure both leave the list unchanged. Only a "ret" of "ok"
                // removes the row at positionTemp, which the case-4 branch of the listener sets
                // before this request.
                if (map != null) {
                    String result = map.get("ret");
                    if (result.equals("ok")) {
                        m_lists.remove(positionTemp);
                        m_index--;
                        m_adapter.notifyDataSetChanged();
                    } else {
                        if (result.equals("exist")) {
                            toast("取消失败");
                        } else {
                            toast("取消失败");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /*-----------------------------回调函数-----------------------------*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // The extra defaults to true, so only an explicit false removes the row; an
                    // intent without the extra keeps it.
                    if (!data.getBooleanExtra("m_bIsCollection", true)) {
                        m_lists.remove(positionTemp);
                        m_index--;
                        m_adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }



    /*-----------------------------工具函数-----------------------------*/
    private void setRefresh() {
        // Offset 0 together with the refresh flag makes the reply rebuild the list from the first
        // page.
        m_index = 0;
        m_isRefresh = true;
        FetchFwtservice();
    }

    /**
     * Both the pull-down and pull-up indicators are ended, whichever of them started the request.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A full page of 10 leaves load-more on; a shorter page, for example 7 rows, marks the end and
     * disables pull-up loading.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else if (mResult.size() < 10) {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        } else {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        }
    }

    /**
     * Index of the last row acted on, shared by the click handler, the delete branch and
     * onActivityResult. It is -1 until one of them sets it.
     */
    private int positionTemp = -1;

    /*-----------------------------接口类-----------------------------*/
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int position, Object item, int i) {
            // Here position carries the adapter's action code and i the row index. Code 3 opens
            // contact with the entry's user id, and code 4 unfavorites the row.
            switch (position) {
                case 3:
                    ServerOrgEntity result1 = (ServerOrgEntity) item;
                    CMTool.jumpContact(m_Context, result1.m_ulUserid);
                    break;
                case 4:
                    positionTemp = i;
                    // The entry is read from m_lists by index rather than from item, and
                    // positionTemp is stored first so the delete callback removes the same row.
                    ServerOrgEntity result = (ServerOrgEntity) m_lists.get(positionTemp);
                    DeleteFavorite(result.m_szAgencyid);
                    break;
            }
        }
    };
}
