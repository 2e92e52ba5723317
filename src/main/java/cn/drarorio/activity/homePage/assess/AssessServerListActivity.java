/*
 * Shows software-product assessment applications fetched with MyApplication.m_szSessionId, and
 * opens AssessServerStatusActivity for the tapped one. Pull-down and loadData go through
 * setRefresh, which zeroes m_nStartRow so the next success replaces the list. Pull-up calls
 * FetchTypeNews directly, so its results are appended. Pull-load starts disabled, and setMore
 * enables it only for a response of at least m_nRowCount rows. The right title button opens
 * AssessInfoActivity describing the application process.
 */
package cn.drarorio.activity.homePage.assess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.AssessServerListAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.AssessServerEntity;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class AssessServerListActivity extends BaseActivity {

    private PullRefreshListView m_listviewNews;
    private List<AssessServerEntity> m_declareList;
    private AssessServerListAdapter m_adapter;
    private MyApplication m_application;
    private int m_nStartRow = 0;
    /**
     * The row threshold setMore compares against. It is not sent with the request.
     */
    private int m_nRowCount = 1000;

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("软件产品评估及认定");
        setShowRight1(true);
        setTvRight1("申报流程");
        m_listviewNews = (PullRefreshListView) getViewById(R.id.list_view);
        m_listviewNews.setPullRefreshEnable(true);
        // Pull-up stays off until a response of 1000 or more rows turns it on in setMore.
        m_listviewNews.setPullLoadEnabled(false);
        m_listviewNews.setAdapter(m_adapter);
        //设置监听器
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener(){
            public void onRefresh() {
                setRefresh();
            }
            public void onLoad() {
                FetchTypeNews();
            }
        });
        // 点击列表项
        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 进入申报详情
                AssessServerEntity entity = m_declareList.get(position);
                Intent intent = new Intent(AssessServerListActivity.this, AssessServerStatusActivity.class);
                Bundle bundle = new Bundle();
                // The whole entity is passed as a Parcelable under "item", so AssessServerEntity
                // must stay Parcelable. No "type" extra is set on this route.
                bundle.putParcelable("item", entity);
                intent.putExtras(bundle);

                jumpActivity(intent);
            }

        });
    }
    @Override
    public void action_Right1(View v) {
        Intent intent = new Intent(this, AssessInfoActivity.class);
        // The type matches the product entry's label in AssessActivity.
        intent.putExtra("type","软件产品评估及认定");
        jumpActivity(intent);
    }
    private void setRefresh(){
        m_nStartRow = 0;
        FetchTypeNews();
    }
    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        if (m_declareList == null) {
            m_declareList = new ArrayList<>();
        }
        m_adapter = new AssessServerListAdapter(this, m_declareList, R.layout.list_assess_server, false);
    }
    @Override
    protected void loadData() {
        setRefresh();
    }

    /**
     * Func：获取列表数据
     */
    private void FetchTypeNews(){

        // The request carries only the session id; m_nStartRow and m_nRowCount are not sent.
        Call<Object> call =UtilHttpRequest.getIAssessResource().FetchAssessSoftprocet(
                MyApplication.m_szSessionId);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<AssessServerEntity> Data = AssessServerEntity.parse(jsonArray);
                // Only a fetch that follows setRefresh starts at zero and replaces the rows. Once
                // rows are counted, a pull-up result is appended after them.
                if (m_nStartRow == 0) {
                    m_declareList.clear();
                }
                onRefreshComplete();
                setMore(Data);
                if (!StringUtils.isEmpty(Data)) {
                    m_declareList.addAll(Data);
                    m_nStartRow += Data.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }
            @Override
            public void onFailure(String string) {
                updateSuccessView();
                onRefreshComplete();
                if (string != null) {
                    // After an empty-data code the rows are cleared only on the first fetch after
                    // a reset. A failed pull-up keeps the rows already shown.
                    if (string.equals(String.valueOf(Cmd.HttpResultEmpty))) {//数据为空
                        if (m_nStartRow == 0) {
                            m_declareList.clear();
                            m_adapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        });

    }
    /**
     * 设置上拉刷新，与pulldown刷新控件有关系
     */
    private void setMore(List mResult) {
        // For example, 1000 entities keep pull-up loading enabled, while 12 disable it. A null
        // result only marks that more data exists.
        if(mResult == null){
            m_listviewNews.setHasMoreData(true);
        }else{
            int pageTotal = mResult.size();
            if (pageTotal >= m_nRowCount) {
                m_listviewNews.setHasMoreData(true);
                m_listviewNews.setPullLoadEnabled(true);
            } else {
                m_listviewNews.setHasMoreData(false);
                m_listviewNews.setPullLoadEnabled(false);
            }
        }

    }
    private void onRefreshComplete() {
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }
}
