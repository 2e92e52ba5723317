/*
 * Shows a paged, pull-to-refresh list of requirement records requested with the "04" list code,
 * and opens a detail screen with status "return" for a tapped row. Every load goes through
 * FetchData, whose success callback clears m_list only when the start row is 0 and otherwise
 * appends the next page. The adapter shares m_list, so each change is followed by
 * notifyDataSetChanged. An EventBus subscriber updates or removes rows when a detail screen posts
 * a changed TechnologyModel.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.TechMyRequireReturnAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ITechnologyResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.TechnologyModel;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 我的技术
 */
public class MyRequireReturnListFragment extends BaseFragment {

    private MyApplication m_application;//全局变量
    private Activity m_Context;
    private PullRefreshListView m_listview;

    private ArrayList<TechnologyModel> m_list = new ArrayList<TechnologyModel>();
    /**
     * Offset of the next page to request. Each successful fetch advances it by the rows received,
     * and 0 means the next success replaces the list.
     */
    private long m_ulStartRow = 0;//开始篇数
    private long m_ulRowCount = 10;//每次获取篇数
    private TechMyRequireReturnAdapter m_adapter;

    //初始化变量
    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();//全局变量
        m_Context = getActivity();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);

        m_adapter = new TechMyRequireReturnAdapter(m_Context, m_list, R.layout.list_item_technology);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // A start row of 0 makes the success callback clear the old rows. A failed refresh
                // leaves them in place.
                m_ulStartRow = 0;
                FetchData();
            }

            @Override
            public void onLoad() {
                FetchData();
            }

        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posted before navigating so that any open popup can hide. The detail screen is
                // picked from m_szType, and an unmatched type opens nothing.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                TechnologyModel model = m_list.get(position);
                String szName = model.m_szType;
                if (szName.equals("我找专利")) {
                    Intent intent = new Intent(getActivity(), MyRequirePatentViewActivity.class);
                    intent.putExtra("requireid", 0);
                    // With "return", the detail screen hides its commit button and opens the
                    // editor in draft mode.
                    intent.putExtra("status", "return");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (szName.equals("我找技术")) {
                    Intent intent = new Intent(getActivity(), MyRequireTechViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status", "return");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (szName.equals("我找服务")) {
                    Intent intent = new Intent(getActivity(), MyRequireServiceViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status", "return");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        FetchData();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview_new;
    }

    private void FetchData() {
        ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
        Call<Object> call = iTechnologyResource.FetchTechnologyXQ(m_ulStartRow, m_ulRowCount, m_application.m_szSessionId, "04");

        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                updateSuccessView();
                if (m_ulStartRow == 0) {
                    m_list.clear();
                }
                m_list.addAll(TechnologyModel.parse(jsonArray));
                m_adapter.notifyDataSetChanged();
                // With a page size of 10, pages of 10, 10 and 3 rows move the start row from 0 to
                // 10, then 20, then 23. The 3-row page turns load-more off.
                m_ulStartRow = m_ulStartRow + jsonArray.size();
                m_listview.onComplete();
                if (jsonArray.size() < m_ulRowCount) {
                    m_listview.setHasMoreData(false);
                } else {
                    m_listview.setHasMoreData(true);
                }

            }

            @Override
            public void onFailure(String string) {
                // Only the pull indicator stops. The start row is unchanged, so the next pull
                // retries the same page.
                updateSuccessView();
                m_listview.onComplete();
            }
        });
    }

    //EVENTBUS
    @Subscribe
    public void onEventMainThread(TechnologyModel model) {
        TechnologyModel tmodel = null;
        TechnologyModel m;
        for (int i = 0; i < m_list.size(); i++) {
            m = m_list.get(i);
            // The matching row is replaced in place so that its edited fields show. tmodel stays
            // null when no row has that ID.
            if (m.m_szID.equals(model.m_szID)) {
                tmodel = model;

                m_list.set(i, model);
                break;
            }
        }

        // Models posted with publish type "02" (submit) or "01" (withdraw review) are removed from
        // this list, and any other type keeps the updated row. Unlike the draft list, a model that
        // matches no row never triggers a reload here.
        if (model.m_szPublishType.equals("02") || model.m_szPublishType.equals("01")) {

            m_list.remove(tmodel);
        }
        m_adapter.notifyDataSetChanged();
    }
}
