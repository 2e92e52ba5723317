/*
 * Shows a paged list of reviews for one service, filtered by rating tab, and writes the per-rating
 * counts into the tab labels. Every tab click, pull-to-refresh and the first load go through
 * setRefresh, which resets paging, bumps a request sequence number and fires both the count
 * request and the first page request. Pulling up to load more asks for the next page from the
 * current offset and appends it. List callbacks compare the sequence number captured at send time
 * and drop replies from an earlier refresh or filter. m_lists is shared with the adapter, so it is
 * changed in place and followed by notifyDataSetChanged.
 */
package cn.drarorio.activity.homePage.server;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.adapter.ServerEvaluationListAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.ServerEvaluationCountEntity;
import cn.drarorio.model.ServerEvaluationListEntity;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 服务评论列表
 */
public class ServerEvaluationActivity extends BaseActivity {
    private TextView m_textAll; //全部
    private TextView m_textGood; //好评
    private TextView m_textMiddle; //中评
    private TextView m_textBad; //差评

    private PullRefreshListView m_listview; //列表
    private ServerEvaluationListAdapter m_adapter;
    private ArrayList<ServerEvaluationListEntity> m_lists;
    /**
     * Offset sent as the start of the next page; it grows by the number of items received and goes
     * back to 0 in setRefresh.
     */
    private int m_index = 0;
    /**
     * While true, the next accepted list reply clears m_lists before appending; set by setRefresh,
     * cleared once a reply is applied or when loading more.
     */
    private boolean m_isRefresh = true; //是否是刷新
    /**
     * Incremented on each refresh; a list callback whose captured value differs is ignored, so a
     * slow reply for an old filter cannot mix into the new list.
     */
    private int m_requestSeq = 0; //列表请求批次
    /**
     * Sent as the rating filter of the list request; the empty string is what the All tab and
     * loadData use.
     */
    private String m_merit = ""; //评论等级 1好评 2中评 3差评
    /**
     * Sent with both the count and the list request.
     */
    private String m_Id = ""; //服务id

    @Override
    protected void initVariables() {
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("评论列表");
        // getStringExtra returns null when the launching intent has no "id" extra, which replaces
        // the empty default.
        m_Id = getIntent().getStringExtra("id");

        m_textAll = (TextView) findViewById(R.id.text_all);
        m_textGood = (TextView) findViewById(R.id.text_good);
        m_textMiddle = (TextView) findViewById(R.id.text_middle);
        m_textBad = (TextView) findViewById(R.id.text_bad);

        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        // The adapter is given this same m_lists instance, so the list must be cleared and
        // appended, never reassigned.
        m_adapter = new ServerEvaluationListAdapter(this, m_lists, R.layout.list_item_server_evaluation);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Loading more keeps the shown items: the reply is appended and the request
                // continues from m_index; the sequence number is not changed, so the reply still
                // counts as current.
                m_isRefresh = false;
                FetchFwtEvaluation();
            }
        });

        m_textAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab handler follows the same steps: set the filter, mark only its own tab
                // selected with white text and the other three gray, then refresh so counts and
                // page one reload under the new filter.
                m_merit = "";

                //全部
                m_textAll.setSelected(true);
                m_textAll.setTextColor(getResources().getColor(R.color.white));

                //好评
                m_textGood.setSelected(false);
                m_textGood.setTextColor(getResources().getColor(R.color.tvc9));

                //中评
                m_textMiddle.setSelected(false);
                m_textMiddle.setTextColor(getResources().getColor(R.color.tvc9));

                //差评
                m_textBad.setSelected(false);
                m_textBad.setTextColor(getResources().getColor(R.color.tvc9));

                setRefresh();
            }
        });
        m_textGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_merit = "1";

                //全部
                m_textAll.setSelected(false);
                m_textAll.setTextColor(getResources().getColor(R.color.tvc9));

                //好评
                m_textGood.setSelected(true);
                m_textGood.setTextColor(getResources().getColor(R.color.white));

                //中评
                m_textMiddle.setSelected(false);
                m_textMiddle.setTextColor(getResources().getColor(R.color.tvc9));

                //差评
                m_textBad.setSelected(false);
                m_textBad.setTextColor(getResources().getColor(R.color.tvc9));

                setRefresh();
            }
        });
        m_textMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_merit = "2";

                //全部
                m_textAll.setSelected(false);
                m_textAll.setTextColor(getResources().getColor(R.color.tvc9));

                //好评
                m_textGood.setSelected(false);
                m_textGood.setTextColor(getResources().getColor(R.color.tvc9));

                //中评
                m_textMiddle.setSelected(true);
                m_textMiddle.setTextColor(getResources().getColor(R.color.white));

                //差评
                m_textBad.setSelected(false);
                m_textBad.setTextColor(getResources().getColor(R.color.tvc9));

                setRefresh();
            }
        });
        m_textBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_merit = "3";

                //全部
                m_textAll.setSelected(false);
                m_textAll.setTextColor(getResources().getColor(R.color.tvc9));

                //好评
                m_textGood.setSelected(false);
                m_textGood.setTextColor(getResources().getColor(R.color.tvc9));

                //中评
                m_textMiddle.setSelected(false);
                m_textMiddle.setTextColor(getResources().getColor(R.color.tvc9));

                //差评
                m_textBad.setSelected(true);
                m_textBad.setTextColor(getResources().getColor(R.color.white));

                setRefresh();
            }
        });
    }

    @Override
    protected void loadData() {
        // Initial state is the All tab; only text_all is marked here, and the other tabs keep
        // their layout state.
        m_merit = "";

        //全部
        m_textAll.setSelected(true);
        m_textAll.setTextColor(getResources().getColor(R.color.white));

        setRefresh();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_evaluation_list;
    }

    /**
     * 获取服务评论等级数量列表
     */
    public void FetchFwtEvaluationCount() {
        // The count callback does not check m_requestSeq; it only rewrites the four labels from
        // the first parsed entry and leaves them unchanged when the list is empty.
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtEvaluationCount(m_Id);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerEvaluationCountEntity> list = ServerEvaluationCountEntity.parse(jsonArray);
                if (!StringUtils.isEmpty(list)) {
                    m_textAll.setText("全部（" + list.get(0).m_ulCountall + "）");
                    m_textGood.setText("好评（" + list.get(0).m_ulCountgood + "）");
                    m_textMiddle.setText("中评（" + list.get(0).m_ulCountmiddle + "）");
                    m_textBad.setText("差评（" + list.get(0).m_ulCountbad + "）");
                }
            }

            @Override
            public void onFailure(String message) {
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    //暂无数据
                }
            }
        });
    }

    /**
     * 服务评论列表
     */
    public void FetchFwtEvaluation() {
        // Page size 10 is the same number setMore uses to decide whether another page may exist.
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtEvaluation(m_Id, m_index, 10, m_merit);
        // Captured before sending, so the callback compares against the sequence current when this
        // request went out.
        final int seq = m_requestSeq;
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                if (seq != m_requestSeq) {
                    return;
                }
                List<ServerEvaluationListEntity> list = ServerEvaluationListEntity.parse(jsonArray);
                // Clearing waits for the reply, so the old items stay on screen until the new
                // first page replaces them.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }

                onRefreshComplete();
                // setMore runs before the empty check; for a null list it keeps has-more true and
                // leaves the pull-load setting as it was.
                setMore(list);

                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    // Example: a refresh gets 10 items and m_index goes 0 to 10; the next load
                    // sends 10, a reply of 4 makes it 14 and setMore turns loading off.
                    m_index += list.size();
                }

                m_adapter.notifyDataSetChanged();

                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                // Stale failures are ignored as well, so an old request cannot end the loading
                // state or turn off paging for the current one.
                if (seq != m_requestSeq) {
                    return;
                }
                onRefreshComplete();
                updateSuccessView();

                // Only the empty-result code turns off has-more and pull-to-load; other failure
                // messages just stop the indicators.
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    //暂无数据
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    /********************************
     * 辅助方法
     **************************************/
    private void setRefresh() {
        // The sequence is incremented before the fetches, so FetchFwtEvaluation captures the new
        // value and any reply still in flight becomes stale.
        m_index = 0;
        m_isRefresh = true;
        m_requestSeq++;

        FetchFwtEvaluationCount();
        FetchFwtEvaluation();
    }

    /**
     * Stops both the header refresh and the footer load indicator, whichever of the two started
     * the request.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false); //刷新控件头部停止刷新
        m_listview.onRefreshComplete(); //刷新控件自动还原
        m_listview.onLoadComplete(); //刷新控件自动还原
    }

    @SuppressWarnings("rawtypes")
    private void setMore(List mResult) {
        // A full page of 10 or more means more may exist, so loading stays on; a shorter page such
        // as 7 is taken as the last one and loading is turned off.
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

}
