/*
 * Shows association notices as a paged list fetched from the server ten rows at a time. A
 * pull-to-refresh resets the row offset and sets the refresh flag so the next page replaces the
 * list, while a pull-to-load clears the flag so the page is appended; both paths go through
 * FetchTypeNews, whose callback updates the shared list, the offset and the list view's more-data
 * state. Tapping a row opens the detail screen for a result, and the returned collection flag is
 * written back onto the matching row.
 */
package cn.drarorio.activity.homePage.associationnotice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.MyNewsFragmentAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsNews;
import cn.drarorio.utils.Cmd;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 协会公告
 */
public class AssociationNoticeActivity extends BaseActivity {

    private PullRefreshListView m_listviewNews;
    private MyNewsFragmentAdapter m_adapter;
    /**
     * Offset of the next page to request; grows by the size of each page received and goes back to
     * 0 on every refresh.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; a page with fewer rows than this tells the list view there is nothing more to
     * load.
     */
    private int m_nRowCount = 10;

    /**
     * Backing list handed to the adapter in initVariables; it is changed in place and each change
     * is followed by notifyDataSetChanged.
     */
    private List<ImsNews> m_declareList;// 协会公告列表
    private MyApplication m_application;
    /**
     * True when the pending fetch should replace the list rather than append to it.
     */
    private boolean m_bIsRefresh = true;//是否刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("协会公告");
        m_listviewNews = ((PullRefreshListView) getViewById(R.id.list_view));
        // m_adapter is built in initVariables, so that must already have run or the list view gets
        // a null adapter.
        m_listviewNews.setAdapter(m_adapter);
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Keeps m_nStartRow where the last page left it so the next page continues after
                // the rows already shown.
                m_bIsRefresh = false;
                FetchTypeNews();
            }
        });
        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsNews m_imsNews = m_declareList.get(position);
                Intent _intent = new Intent(AssociationNoticeActivity.this, AssociationNoticeDetailActivity.class);
                _intent.putExtra("newsid", m_imsNews.m_ulNewsID);
                _intent.putExtra("type", "申报快讯");
                _intent.putExtra("isCollection", m_imsNews.m_ulIsCollection);
                // Request code 0; the detail screen's result is read in onActivityResult to keep
                // the collection flag in sync.
                startActivityForResult(_intent, 0);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * 设置刷新
     */
    private void setRefresh() {
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchTypeNews();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        if (m_declareList == null) {
            m_declareList = new ArrayList<ImsNews>();
        }

        m_adapter = new MyNewsFragmentAdapter(AssociationNoticeActivity.this, m_declareList, R.layout.list_top_news_item, false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing newsid reads as 0 and skips the update; otherwise only the first row with that
        // ID gets m_ulIsCollection set to 1 for true or 0 for false.
        boolean isCollection = data.getBooleanExtra("isCollection", false);//是否收藏
        long newsid = data.getLongExtra("newsid", 0);
        if (newsid > 0) {
            for (ImsNews model : m_declareList) {
                if (model.m_ulNewsID == newsid) {
                    model.m_ulIsCollection = isCollection ? 1 : 0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void loadData() {
        // The first load is a refresh, so the list starts empty and the offset at 0.
        setRefresh();
    }

    /**
     * 获取所有协会公告
     */
    private void FetchTypeNews() {
        Call<Object> call = UtilHttpRequest.getINewsResource().FetchAssociationNotice(MyApplication.m_szSessionId,
                m_nStartRow, m_nRowCount
        );
        PolicyViewModel.FetchTypeNews(this, call, new ResultArrayCallBack() {

            @Override
            public void onSuccess(List modelList) {
                // Example: a refresh returning 10 rows clears the list, adds them and moves the
                // offset from 0 to 10 with more data on; a load returning 4 rows appends them,
                // moves the offset to 14 and turns more data off.
                if (m_bIsRefresh) {
                    m_declareList.clear();
                }
                m_declareList.addAll(modelList);
                m_nStartRow += modelList.size();
                m_adapter.notifyDataSetChanged();
                // Called on success and failure alike so the pull indicator always stops.
                onRefreshComplete();
                updateSuccessView();
                if (modelList.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String szResultString) {
                updateSuccessView();
                onRefreshComplete();
                // Only the empty-result code is handled: on a refresh the stale rows are cleared,
                // on a load the list is left as it was; any other failure keeps the list.
                if (szResultString != null && szResultString.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_bIsRefresh) {
                        m_declareList.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    /**
     * One helper ends both the refresh and the load indicator, since either pull can have started
     * the request.
     */
    private void onRefreshComplete() {
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }
}
