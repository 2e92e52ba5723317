/*
 * Shows a paged, pull-to-refresh list of service entries fetched by FetchDemand for the "type"
 * argument, ten rows per request. setRefresh resets the offset m_index and raises m_isRefresh,
 * then fetches. Load-more keeps the offset so the next request continues after the rows shown. The
 * success callback clears old rows only on refresh, appends the page and advances m_index, and
 * setMore leaves further loading on only after a full page. Item buttons open a contact, open the
 * comment screen (type "3") whose RESULT_OK reply triggers a refresh, or confirm a status change
 * whose success removes the row recorded in positionTemp.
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

public class MyServerDoneNeedListFragment extends BaseFragment {

    /**
     * Offset sent with each page request. It is reset to 0 by setRefresh, raised by each page's
     * size and lowered by one when a row is removed, so it tracks the number of rows shown.
     */
    private int m_index = 0;
    private PullRefreshListView m_listview;
    private MyServerDoneListAdapter m_adapter;
    private ArrayList<ServerListEntity> m_Lists;
    /**
     * True from setRefresh until the next response, telling the callbacks to drop old rows before
     * using the new result.
     */
    private boolean m_isRefresh = true;
    /**
     * Value of the "type" argument. "1", "2" and "3" select the adapter mode, the dialog title and
     * the status value sent.
     */
    private String m_type = "";
    private Activity m_Context;

    @Override
    protected void initVariables() {
        // getArguments() is used without a null check, so the fragment must be created with a
        // Bundle holding "type".
        m_type = getArguments().getString("type");
        m_Context = getActivity();
        m_Lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        // Only type "3" passes "3" to the adapter; "1", "2" and any other value pass an empty
        // string.
        String typeTemp = "";
        if ("1".equals(m_type)) {
            typeTemp = "";
        } else if ("2".equals(m_type)) {
            typeTemp = "";
        } else if ("3".equals(m_type)) {
            typeTemp = "3";
        }
        // The adapter is given m_Lists itself, so every change to the list must be followed by
        // notifyDataSetChanged.
        m_adapter = new MyServerDoneListAdapter(m_Context, m_Lists
                , R.layout.list_item_server_done_server, listener, typeTemp, "need");
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps m_index, so the request continues after the rows already loaded.
                m_isRefresh = false;
                FetchDemand();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(m_Context, ServerDetailActivity.class);
                intent.putExtra("inVis", true);
                intent.putExtra("isCollect", true);
                intent.putExtra("isServer", false);
                // The tapped position indexes m_Lists directly, and the detail screen receives
                // that row's m_szServiceid.
                intent.putExtra("id", m_Lists.get(position).m_szServiceid);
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

    public void FetchDemand() {

        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        MyApplication application = (MyApplication) getActivity().getApplication();
        // The page size of 10 matches the threshold that setMore uses.
        Call<Object> call = iServerResource.FetchDemand(MyApplication.m_szSessionId, m_index, 10, m_type);
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerListEntity> list = ServerListEntity.parse(jsonArray);
                // Old rows are cleared here rather than in setRefresh, so they stay visible until
                // the new page arrives.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_Lists.clear();
                }
                onRefreshComplete();
                // A null parse result keeps has-more on, while a short page (for example 7 rows)
                // turns pull-loading off.
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_Lists.addAll(list);
                    // For example, after two full pages m_index is 20, so the next load asks for
                    // offset 20.
                    m_index += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String code) {
                onRefreshComplete();
                updateSuccessView();
                // Only the empty-result code gets extra handling: on a refresh it clears stale
                // rows, and in every case it stops further pull-loading. Other codes only end the
                // spinners.
                if (code != null && code.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_isRefresh) {
                        m_isRefresh = false;
                        m_Lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    private void setRefresh() {
        m_index = 0;
        m_isRefresh = true;
        FetchDemand();
    }

    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A null list turns has-more on without touching pull-load. Ten or more rows enable loading;
     * fewer rows disable it.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else if (mResult.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    /**
     * Handles item buttons from the adapter. Type 3 opens the contact for the entry's agency id,
     * and type 4 acts according to m_type.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, final Object item, final int position) {

            switch (type) {
                case 3: {
                    ServerListEntity listEntity = (ServerListEntity) item;
                    CMTool.jumpContact(m_Context, listEntity.m_ulAgencyid);
                }
                break;
                case 4: {
                    // The position is stored because PutStatus's asynchronous success callback
                    // needs it to remove the same row.
                    positionTemp = position;
                    final ServerListEntity entity = (ServerListEntity) item;
                    String tip = "";
                    if ("1".equals(m_type)) {
                        tip = "确认订单？";
                    } else if ("2".equals(m_type)) {
                        tip = "确认完成？";
                    } else if ("3".equals(m_type)) {
                        // Type "3" never shows the dialog. An entry already evaluated ("1") only
                        // shows a toast; otherwise the comment screen opens with request code
                        // 1000.
                        if ("1".equals(entity.m_szIsevaluation)) {
                            toast("已评价");
                            return;
                        } else {
                            Intent intent = new Intent(getActivity(), MyServerCommetActivity.class);
                            intent.putExtra("isServer", false);
                            intent.putExtra("item", entity);
                            startActivityForResult(intent, 1000);
                            getActivity().overridePendingTransition(
                                    R.anim.in_from_right, R.anim.out_to_left);
                            return;
                        }
                    }
                    // This point is reached for types "1" and "2", and for any other type with an
                    // empty title.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(tip);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PutStatus(entity.m_szUid);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
                break;
            }
        }
    };
    /**
     * Starts at -1 and is set on each type-4 press; it holds the row to remove after a successful
     * status change.
     */
    private int positionTemp = -1;

    private void PutStatus(String id) {
        // Type "1" moves an entry to status "2" and type "2" moves it to "3"; any other type sends
        // an empty string.
        String status = "";
        if ("1".equals(m_type)) {
            status = "2";
        } else if ("2".equals(m_type)) {
            status = "3";
        }
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        MyApplication application = (MyApplication) getActivity().getApplication();
        Call<Object> call = iServerResource.PutStatus(id, status, MyApplication.m_szSessionId);
        UtilModel.FetchMap((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map != null) {
                    String result = map.get("ret");
                    if (result.equals("ok")) {
                        // Lowering m_index keeps the offset aligned with the rows shown. For
                        // example, with 20 rows loaded and one removed, the next load requests
                        // offset 19.
                        m_Lists.remove(positionTemp);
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
            public void onFailure(String code) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 comes from the comment screen opened by the type-4 button; a
        // successful evaluation reloads the list from offset 0.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    setRefresh();
                    break;
                default:
                    break;
            }
        }
    }
}
