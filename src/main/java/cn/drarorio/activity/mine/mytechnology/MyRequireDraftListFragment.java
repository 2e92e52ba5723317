/*
 * Shows a paged, pull-to-refresh list of requirement records fetched with the "01" list code, and
 * opens a detail screen for a tapped row. FetchData is the one loader: loadData, a pull-down
 * refresh (after resetting the start row), a load-more pull and updateData all go through it. Its
 * success callback replaces m_list when the start row is 0 and otherwise appends the next page.
 * The adapter shares m_list, so each change to it is followed by notifyDataSetChanged. An EventBus
 * subscriber for TechnologyModel updates, drops or reloads rows when a detail screen posts a
 * changed record.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.TechMyRequireDraftAdapter;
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
public class MyRequireDraftListFragment extends BaseFragment {

    private MyApplication m_application;//全局变量
    private Activity m_Context;
    private PullRefreshListView m_listview;

    private ArrayList<TechnologyModel> m_list = new ArrayList<TechnologyModel>();
    /**
     * Offset of the next page to request. Each successful fetch advances it by the number of rows
     * returned, and setting it to 0 means the next success replaces the list instead of extending
     * it.
     */
    private long m_ulStartRow = 0;//开始篇数
    private long m_ulRowCount = 10;//每次获取篇数
    private TechMyRequireDraftAdapter m_adapter;

    //初始化变量
    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();//全局变量
        m_Context = getActivity();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);

        // The adapter is built over m_list itself, so the list is changed in place (clear, addAll,
        // set, remove) and never reassigned.
        m_adapter = new TechMyRequireDraftAdapter(m_Context, m_list, R.layout.list_item_technology);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 is what makes the success callback clear the old rows. The clear
                // only happens on success, so a failed refresh keeps the rows already shown.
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
                // chosen by the row's m_szType, and a type matching none of the three strings
                // opens nothing.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                TechnologyModel model = m_list.get(position);
                String szName = model.m_szType;
                if (szName.equals("我找专利")) {
                    Intent intent = new Intent(getActivity(), MyRequirePatentViewActivity.class);
                    intent.putExtra("requireid", 0);
                    // The detail screen reads "status" to choose its buttons; "draft" turns the
                    // commit button into a submit action.
                    intent.putExtra("status", "draft");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (szName.equals("我找技术")) {
                    Intent intent = new Intent(getActivity(), MyRequireTechViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status", "draft");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("model", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (szName.equals("我找服务")) {
                    Intent intent = new Intent(getActivity(), MyRequireServiceViewActivity.class);
                    intent.putExtra("requireid", 0);
                    intent.putExtra("status", "draft");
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
        Call<Object> call = iTechnologyResource.FetchTechnologyXQ(m_ulStartRow, m_ulRowCount, m_application.m_szSessionId, "01");

        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                updateSuccessView();
                if (m_ulStartRow == 0) {
                    m_list.clear();
                }
                m_list.addAll(TechnologyModel.parse(jsonArray));
                m_adapter.notifyDataSetChanged();
                // Example with a page size of 10: the first page returns 10 rows, so the start row
                // goes from 0 to 10 and load-more stays on. The next page returns 4 rows, so the
                // start row becomes 14 and load-more is turned off because 4 < 10.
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
                // Only the pull indicator is stopped. m_list and m_ulStartRow are left as they
                // were, so the next pull asks for the same page again.
                updateSuccessView();
                m_listview.onComplete();
            }
        });
    }

    @Override
    public void updateData() {
        // m_Context is set in initVariables, so no reload happens before the fragment is
        // initialised. Otherwise paging restarts from the first page with the default page size.
        if (m_Context != null) {
            m_ulStartRow = 0;
            m_ulRowCount = 10;
            this.FetchData();
        }
    }

    //EVENTBUS
    @Subscribe
    public void onEventMainThread(TechnologyModel model) {
        TechnologyModel tmodel = null;
        TechnologyModel m;
        for (int i = 0; i < m_list.size(); i++) {
            m = m_list.get(i);
            // The matching row is replaced in place by the posted model so that its edited fields
            // show. tmodel stays null when no row has that ID.
            if (m.m_szID.equals(model.m_szID)) {
                tmodel = model;

                m_list.set(i, model);
                break;
            }
        }

        // "02" is the publish type the detail screen sets when it submits a draft, so the row
        // replaced above is taken out of this list.
        if (model.m_szPublishType.equals("02")) {
            m_list.remove(tmodel);
            m_adapter.notifyDataSetChanged();
        } else {
            // A model with publish type "01" that is not already listed triggers a full reload
            // from row 0, so it appears through a fresh fetch and is not inserted locally.
            if (tmodel == null) {
                if (model.m_szPublishType.equals("01")) {
                    updateData();
                }
            }
            m_adapter.notifyDataSetChanged();
        }

    }
}
