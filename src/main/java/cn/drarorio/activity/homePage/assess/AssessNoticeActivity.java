/*
 * Lists assessment announcements for one category, chosen by the "type" extra. That extra sets the
 * title and is the only parameter sent to FetchAssessment. initVariables creates the list and
 * adapter that initViews then attaches. loadData, pull-down and pull-up all go through setRefresh,
 * which resets m_nStartRow and fetches again. Tapping a row opens the announcement detail for a
 * result. onActivityResult then copies the returned collection flag back into the matching row.
 */
package cn.drarorio.activity.homePage.assess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.associationnotice.AssociationNoticeDetailActivity;
import cn.drarorio.adapter.MyNewsFragmentAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsNews;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.cmdpacket.CmdPacketToModel;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * desc: 双软评估名单 <br>
 */

public class AssessNoticeActivity extends BaseActivity {

    private PullRefreshListView m_listviewNews;
    private List<ImsNews> m_declareList;
    private MyNewsFragmentAdapter m_adapter;
    private MyApplication m_application;
    /**
     * Counts rows added since the last reset. Callbacks only test whether it is zero, which
     * decides if the list is cleared.
     */
    private int m_nStartRow = 0;
    private int m_nRowCount = 10;
    private String m_type = "";

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // m_type is assigned in initVariables, which must already have run. A type other than the
        // three known keys leaves the title unchanged.
        if("软件产品".equals(m_type)){
            setTitle("产品评估及认定名单");
        }else if("软件企业".equals(m_type)){
            setTitle("企业评估及认定名单");
        }else if("软件企业年审".equals(m_type)){
            setTitle("企业年审通过名单");
        }
        m_listviewNews = (PullRefreshListView) getViewById(R.id.list_view);
        m_listviewNews.setAdapter(m_adapter);

        //设置监听器
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener(){
            public void onRefresh() {
                setRefresh();
            }
            public void onLoad() {
                setRefresh();
            }
        });

        // 点击列表项
        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // 进入公告详情
                ImsNews imsNews = m_declareList.get(position);
                Intent intent = new Intent(AssessNoticeActivity.this, AssociationNoticeDetailActivity.class);
                intent.putExtra("newsid", imsNews.m_ulNewsID);
                intent.putExtra("type", "申报快讯");
                intent.putExtra("isCollection",imsNews.m_ulIsCollection);
                intent.putExtra("from","assess");
                // Request code 0. onActivityResult checks neither the request code nor the result
                // code and matches rows only by newsid.
                AssessNoticeActivity.this.startActivityForResult(intent,0);
                AssessNoticeActivity.this.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }

        });
    }

    private void setRefresh(){
        m_nStartRow = 0;
        FetchAssessment();
    }
    @Override
    protected void initVariables() {
        m_type = getIntent().getStringExtra("type");

        m_application = (MyApplication) getApplication();
        if (m_declareList == null) {
            m_declareList = new ArrayList<>();
        }
        m_adapter = new MyNewsFragmentAdapter(this, m_declareList, R.layout.list_top_news_item, false);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen is expected to return an Intent carrying "isCollection" and "newsid".
        boolean isCollection = data.getBooleanExtra("isCollection",false);
        long ulNewsid = data.getLongExtra("newsid", 0);

        // A missing newsid defaults to 0 and updates nothing. Otherwise the first row with that id
        // gets 1 if collected or 0 if not, and the search stops there.
        if (ulNewsid > 0) {
            for (ImsNews news : m_declareList) {
                if (news.m_ulNewsID == ulNewsid) {
                    news.m_ulIsCollection =isCollection?1:0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
    @Override
    protected void loadData() {
        setRefresh();
    }

    /**
     * Func：获取列表数据
     */
    private void FetchAssessment(){
        Call<Object> call =UtilHttpRequest.getIAssessResource().FetchAssessment(m_type);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ImsNews> Data = CmdPacketToModel.onFetchImsNews(jsonArray);
                // m_nStartRow is zero after setRefresh, which both a refresh and a pull-up load
                // call, so each result replaces the list.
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
                    // The empty-data code clears the rows only when m_nStartRow is zero, so a
                    // category that became empty shows no stale entries. Other failure strings
                    // leave the current rows in place.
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
        // A null result only sets hasMoreData and leaves pull-load as it was. For example, a page
        // of 10 items enables pull-up loading, while 6 items disables it.
        if(mResult == null){
            m_listviewNews.setHasMoreData(true);
        }else{
            int pageTotal = mResult.size();
            if (pageTotal >= 10) {
                m_listviewNews.setHasMoreData(true);
                m_listviewNews.setPullLoadEnabled(true);
            } else {
                m_listviewNews.setHasMoreData(false);
                m_listviewNews.setPullLoadEnabled(false);
            }
        }

    }
    /**
     * Stops both the refresh and the load indicators, whichever gesture started the fetch.
     */
    private void onRefreshComplete() {
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }
}
