/*
 * Shows the user's news subscriptions in a pull-to-refresh list and keeps the app-wide mark list
 * in m_IMCImpl in step with it. FetchNewsAlert rebuilds that shared list from the server, sorts it
 * with ImsNewsSubscribeComparator and copies the alerts into m_lists, which the adapter draws
 * from. If the server reports an empty result, FetchNewsAlertRecommend loads recommendations
 * instead and sets m_bRecommend. Tapping a row opens SubscribeNewsListActivity with that alert's
 * filters. Adapter event 0 asks for confirmation before DeleteNewsAlert removes the subscription
 * from both lists, and each request path ends in ShowList.
 */
package cn.drarorio.activity.mine.subscribe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.MySubscribePolicyAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsNewsAlert;
import cn.drarorio.model.ImsNewsAlertMark;
import cn.drarorio.model.ImsNewsSubscribeComparator;
import cn.drarorio.utils.Cmd;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

/**
 * 政策订阅：我的资讯订阅列表（新的在前），与 IMCImpl 的订阅表保持一致；
 * 还没有订阅时显示推荐订阅。点一条看它的资讯，"取消订阅"删除这条订阅。
 */
public class SubscribePolicyFragment extends BaseFragment {

    private MyApplication m_application;
    private PullRefreshListView m_listView;
    private MySubscribePolicyAdapter m_adapter;
    /**
     * Backing list handed to the adapter in initVariables; it is cleared and refilled in place and
     * never replaced, so the adapter always sees the same instance.
     */
    private List<ImsNewsAlert> m_lists = new ArrayList<>();
    /**
     * Set true only after recommendations load; both the row tap and the cancel handler read it.
     */
    private boolean m_bRecommend;       // 列表里是推荐订阅
    /**
     * Starts false so the first onResume, which follows loadData's own fetch, does not fetch a
     * second time.
     */
    private boolean m_bResumed;         // 第一次 onResume 之后，回到本页时刷新

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        // m_listener is a field initialised when the fragment is constructed, so it already exists
        // when it is handed to the adapter here.
        m_adapter = new MySubscribePolicyAdapter(getActivity(), m_lists, R.layout.list_item_subscribe_policy, m_listener);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listView = getViewById(R.id.list_view);
        m_listView.setAdapter(m_adapter);
        // Only pull-down refresh is used; onLoad below just closes the footer in case it is
        // triggered.
        m_listView.setPullLoadEnabled(false);
        m_listView.UpdateEmptyView("暂无订阅");
        m_listView.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                FetchNewsAlert();
            }

            @Override
            public void onLoad() {
                m_listView.onLoadComplete();
            }
        });
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes m_lists directly, which assumes the list view puts no
                // header rows before the data.
                ImsNewsAlert alert = m_lists.get(position);
                Intent intent = new Intent(getActivity(), SubscribeNewsListActivity.class);
                intent.putExtra("place", alert.m_strPlace);
                intent.putExtra("department", alert.m_strDepartment);
                intent.putExtra("province", alert.m_strProvince);
                intent.putExtra("city", alert.m_strCity);
                intent.putExtra("district", alert.m_strDistrict);
                intent.putExtra("type", alert.m_strType);
                intent.putExtra("matchnum", alert.m_ulMatchNum);
                intent.putExtra("alertid", alert.m_ulAlertID);
                // Tells the news list whether this alert is a real subscription or a
                // recommendation.
                intent.putExtra("subscribetype", m_bRecommend ? "recommend" : "subscribe");
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        // Puts the list into its refreshing state; ShowList's onComplete ends it once a request
        // finishes.
        m_listView.startFirst();
        FetchNewsAlert();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从添加订阅、订阅资讯回来时重新取（新增的订阅、已读的新增数）
        if (m_bResumed) {
            FetchNewsAlert();
        }
        m_bResumed = true;
    }

    private ICustomListener m_listener = new ICustomListener() {
        @Override
        public void onCustomListener(int what, Object object, int param) {
            // Only event 0 (cancel from a row) is handled; other codes from the adapter are
            // ignored.
            if (what != 0) {
                return;
            }
            // Rows shown as recommendations cannot be cancelled; only a toast is shown and no
            // request is sent.
            if (m_bRecommend) {
                toast("推荐订阅不能取消");
                return;
            }
            final ImsNewsAlert alert = (ImsNewsAlert) object;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("确定取消该订阅？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DeleteNewsAlert(alert);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    };

    private void FetchNewsAlert() {
        Call<Object> call = UtilHttpRequest.getINewsResource().FetchNewsAlert(MyApplication.m_szSessionId);
        PolicyViewModel.FetchNewsAlert((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // This list is shared through m_IMCImpl, so it is cleared and refilled rather than
                // replaced, and other holders of it see the new contents.
                List<ImsNewsAlertMark> markList = m_application.m_IMCImpl.GetNewsAlertMark();
                markList.clear();
                for (Object item : list) {
                    ImsNewsAlertMark mark = new ImsNewsAlertMark();
                    mark.m_imsNewsAlert = (ImsNewsAlert) item;
                    markList.add(mark);
                }
                // The mark list is sorted first, so m_lists, which is copied from it below, shows
                // the same order.
                Collections.sort(markList, new ImsNewsSubscribeComparator());

                // Reset because a real list replaces any recommendations shown earlier.
                m_bRecommend = false;
                m_lists.clear();
                for (ImsNewsAlertMark mark : markList) {
                    m_lists.add(mark.m_imsNewsAlert);
                }
                ShowList();
            }

            @Override
            public void onFailure(String errMsg) {
                // Cmd.HttpResultEmpty is treated as "no subscriptions": the shared mark list is
                // cleared and recommendations are fetched. Any other error keeps the current rows
                // and only ends the refresh.
                if (Cmd.HttpResultEmpty.equals(errMsg)) {
                    // 还没有订阅：显示推荐订阅
                    m_application.m_IMCImpl.GetNewsAlertMark().clear();
                    FetchNewsAlertRecommend();
                } else {
                    ShowList();
                }
            }
        });
    }

    private void FetchNewsAlertRecommend() {
        Call<Object> call = UtilHttpRequest.getINewsResource().FetchNewsAlertRecommend();
        PolicyViewModel.FetchNewsAlertRecommend((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                m_bRecommend = true;
                m_lists.clear();
                for (Object item : list) {
                    m_lists.add((ImsNewsAlert) item);
                }
                ShowList();
            }

            @Override
            public void onFailure(String errMsg) {
                // On failure the list is emptied, so the "暂无订阅" empty view appears instead of
                // stale rows.
                m_bRecommend = false;
                m_lists.clear();
                ShowList();
            }
        });
    }

    private void DeleteNewsAlert(final ImsNewsAlert alert) {
        // The alert ID is sent as a string built by concatenation; for example, 42 becomes "42".
        Call<Object> call = UtilHttpRequest.getINewsResource().DeleteNewsAlert("" + alert.m_ulAlertID, MyApplication.m_szSessionId);
        PolicyViewModel.DeleteNewsAlert((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                List<ImsNewsAlertMark> markList = m_application.m_IMCImpl.GetNewsAlertMark();
                // The loop walks backwards so that removing an entry does not shift the indexes
                // still to be checked; every mark with this alert ID is removed, not just the
                // first.
                for (int i = markList.size() - 1; i >= 0; i--) {
                    if (markList.get(i).m_imsNewsAlert.m_ulAlertID == alert.m_ulAlertID) {
                        markList.remove(i);
                    }
                }
                // Removes the row object that was tapped, whereas the mark list above is matched
                // by ID.
                m_lists.remove(alert);
                ShowList();
                toast("取消成功");
            }

            @Override
            public void onFailure(String errMsg) {
                toast("取消失败");
            }
        });
    }

    private void ShowList() {
        // updateSuccessView takes the page out of its loading state, onComplete closes the pull
        // header, and the adapter then redraws from m_lists.
        updateSuccessView();
        m_listView.onComplete();
        m_adapter.notifyDataSetChanged();
    }
}
