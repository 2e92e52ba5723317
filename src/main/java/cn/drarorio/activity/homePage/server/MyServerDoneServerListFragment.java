/*
 * Shows one page type of the user's service orders as a pull-to-refresh list, where the "type"
 * argument ("1", "2" or "3") picks the list fetched and what the row action button does. Refresh
 * resets the offset and fetches again, while pull-up loads the next 10 rows from the current
 * offset. Both go through FetchService, which shares m_index, m_isRefresh and m_lists with the
 * list view and adapter. Row actions either start a contact, confirm a status change through
 * PutStatus (which removes the row on success) or open the comment screen, whose OK result
 * triggers a full refresh.
 */
package cn.drarorio.activity.homePage.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.MyServerDoneListAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.interfaces.IServerResource;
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

public class MyServerDoneServerListFragment extends BaseFragment {

    private Activity m_Context;
    /**
     * Rows backing the adapter; the adapter holds this same list, so every change here must be
     * followed by notifyDataSetChanged.
     */
    private ArrayList<ServerListEntity> m_lists;
    private PullRefreshListView m_listview;
    private MyServerDoneListAdapter m_adapter;
    /**
     * Offset sent as the start of the next page; it equals the number of rows received since the
     * last refresh, minus rows removed after a status change.
     */
    private int m_index = 0;
    /**
     * True while the next successful response should replace the list rather than append to it;
     * each response handler clears it once used.
     */
    private boolean m_isRefresh = true;
    private String m_type = "";
    @Override
    protected void initVariables() {
        // Arguments must carry "type"; any other value than "1", "2" or "3" still loads but leaves
        // the action tip and status empty.
        m_type = getArguments().getString("type");
        m_Context = getActivity();
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        // The adapter gets "1" or "2" for those types and an empty string for type "3" or any
        // other value.
        String typeTemp = "";
        if ("1".equals(m_type)) {
            typeTemp = "1";
        } else if ("2".equals(m_type)) {
            typeTemp = "2";
        } else if ("3".equals(m_type)) {
            typeTemp = "";
        }
        m_adapter = new MyServerDoneListAdapter(m_Context, m_lists,
                R.layout.list_item_server_done_server, listener, typeTemp, "server");
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps m_index, so the request continues after the rows already shown.
                m_isRefresh = false;
                FetchService();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Posts an event before leaving, then opens the detail screen for the tapped row's
                // service id.
                EventBus.getDefault().post(new HidePopEntity("-1"));

                Intent intent = new Intent(m_Context, ServerDetailActivity.class);

                intent.putExtra("inVis", true);
                intent.putExtra("isCollect", true);
                intent.putExtra("isServer", true);
                intent.putExtra("id", m_lists.get(position).m_szServiceid);
                jumpActivity(intent);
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

    // adapter里面小的点击事件
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int code, Object data, int position) {
            switch (code) {
                case 3:// 联系他

                    ServerListEntity entity01 = (ServerListEntity) data;
                    CMTool.jumpContact(m_Context, entity01.m_ulDemanduserid);

                    break;
                case 4:// 确认 完成
                    // Remembered for PutStatus, which removes this row only after the server
                    // accepts the change.
                    positionTemp = position;
                    final ServerListEntity entity = (ServerListEntity) data;
                    String tip = "";
                    if ("1".equals(m_type)) {// 订单
                        tip = "确认订单？";
                    } else if ("2".equals(m_type)) {// 执行

                        tip = "确认完成？";
                    } else if ("3".equals(m_type)) {// 评价

                        // Already-evaluated rows only show a toast; others open the comment screen
                        // with request code 1000, handled in onActivityResult.
                        if("1".equals(entity.m_szIsevaluation)){
                            toast("已评价");
                            return;
                        }

                        Intent intent = new Intent(getActivity(),MyServerCommetActivity.class);
                        intent.putExtra("isServer",true);
                        intent.putExtra("item", entity);
                        startActivityForResult(intent, 1000);

                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        return;
                    }

                    // Reached only for types other than "3"; confirming sends the row's uid to
                    // PutStatus, and cancelling does nothing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(tip);
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    PutStatus(entity.m_szUid);

                                }
                            });
                    builder.setNegativeButton("取消", null);
                    builder.show();

                    break;

                default:
                    break;
            }
        }
    };


    /**
     * 网络请求
     */
    public void FetchService() {

        IServerResource NewsService = UtilHttpRequest
                .getIServerResource();
        MyApplication application = (MyApplication) getActivity().getApplication();
        // Requests 10 rows starting at m_index for the current type; 10 is the page size that
        // setMore compares against.
        Call<Object> cal = NewsService.FetchService(MyApplication.m_szSessionId, m_index, 10, m_type);
        UtilModel.FetchList((BaseActivity) getActivity(), cal, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {

                List<ServerListEntity> list = ServerListEntity.parse(jsonArray);

                // A refresh clears the old rows only once new data has arrived, so the list stays
                // visible while the request runs.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }

                onRefreshComplete();

                // Decides from this page alone whether pull-up stays enabled, e.g. 10 rows keep it
                // on, 7 rows turn it off.
                setMore(list);

                if (!StringUtils.isEmpty(list)) {

                    m_lists.addAll(list);
                    // Advances the offset by the rows received, e.g. after a first page of 10 the
                    // next load asks from 10.
                    m_index = m_index + list.size();
                }
                m_adapter.notifyDataSetChanged();

                updateSuccessView();

            }

            @Override
            public void onFailure(String str) {

                onRefreshComplete();

                updateSuccessView();

                // An empty-result code empties the list only for a pending refresh, and in either
                // case turns off further loading; other failures leave the list as is.
                if (str != null && str.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_isRefresh) {
                        m_isRefresh = false;
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }

            }
        });
    }


    /**
     * Row index captured when a confirm action is tapped; -1 until then.
     */
    private int positionTemp = -1;

    /***
     * 刷新
     */
    private void setRefresh() {
        // Resets paging so the fetch starts from the first row and replaces the list.
        m_index = 0;
        m_isRefresh = true;
        FetchService();
    }

    /**
     * 停止刷新
     */
    private void onRefreshComplete() {
        // Stops both the pull-down and pull-up indicators, since either gesture may have started
        // the request.
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * 设置更多
     */
    @SuppressWarnings("rawtypes")
    private void setMore(List result) {
        // A null page keeps "has more" on without touching pull-load; a full page (10 or more)
        // enables loading, and a short page disables it.
        if (result == null) {
            m_listview.setHasMoreData(true);
        } else if (result.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    /**
     * 更改状态
     */
    private void PutStatus(String id) {
        String status = "";
        // Type "1" moves an order to status "2" and type "2" moves it to "3"; other types send an
        // empty status.
        if ("1".equals(m_type)) {// 订单
            status = "2";
        } else if ("2".equals(m_type)) {// 执行

            status = "3";

        }

        IServerResource NewsService = UtilHttpRequest
                .getIServerResource();
        MyApplication application = (MyApplication) getActivity().getApplication();
        Call<Object> cal = NewsService.PutStatus(id,status,MyApplication.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), cal, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {

                if (map != null) {

                    String result = map.get("ret");
                    // On "ok" the row is removed and the offset reduced by one, so the next page
                    // request matches the rows still held; other replies only show a toast and a
                    // null map does nothing.
                    if (result.equals("ok")) {

                        m_lists.remove(positionTemp);
                        m_index--;

                        m_adapter.notifyDataSetChanged();

                    } else if (result.equals("exist")) {

                        toast("提交失败");

                    } else {
                        toast("提交失败");
                    }
                }

            }

            @Override
            public void onFailure(String str) {


            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Activity context = getActivity();

        // Only an OK result from the comment screen (request 1000) reloads the list from the start
        // so evaluation flags are current.
        if (resultCode == context.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    setRefresh();
                    break;
            }
        }
    }
}
