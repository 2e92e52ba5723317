/*
 * Shows the user's point history in a paged pull-to-refresh list, with totals for points gained
 * and spent and the login streak taken from intent extras. initVariables reads the extras, and
 * initViews shows the totals and wires up the pull listener. loadData requests m_nRowCount rows
 * starting at m_nStartRow. m_bIsRefresh decides whether the returned page replaces the list or is
 * appended to it. The right title button opens a detail screen and passes on the total score.
 */
package cn.drarorio.activity.mine.mycoin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.MyCoinListAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICoinResource;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsMyCoin;
import cn.drarorio.utils.Cmd;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.MyCoinModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MyCoinActivity extends BaseActivity
{
    private PullRefreshListView m_listview;
    private ArrayList<ImsMyCoin> m_lists;
    private MyCoinListAdapter m_adapter;
    /**
     * Offset of the next page to request. It grows by the number of rows received and is reset to
     * 0 by setRefresh.
     */
    private int m_nStartRow = 0;
    private int m_nRowCount = 8;
    /**
     * When true, the next successful page replaces the list. It starts true, so the first load
     * fills an empty list.
     */
    private boolean m_bIsRefresh = true;
    private String m_szSumScore, m_szAddscore, m_szReducescore, m_szLogincount;
    private MyApplication m_application;
    private TextView m_textIn, m_textOut, m_textDay, m_textCoin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_my_coin;
    }

    @Override
    protected void initVariables()
    {
        m_lists = new ArrayList<ImsMyCoin>();
        m_application = (MyApplication) getApplication();
        // Missing extras come back as null; initViews then falls back to "0分" and a one-day
        // streak.
        m_szSumScore = getIntent().getStringExtra("sumscore");
        m_szAddscore = getIntent().getStringExtra("addscore");
        m_szReducescore = getIntent().getStringExtra("reducescore");
        m_szLogincount = getIntent().getStringExtra("logincount");
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setTitle("我的积分");
        setShowRight1(true);
        setTvRight1("积分规则");

        m_listview = (PullRefreshListView) findViewById(R.id.list_view);
        m_adapter = new MyCoinListAdapter(this,
                                          m_lists,
                                          R.layout.list_item_coin);

        m_textIn = (TextView) getViewById(R.id.text_in);
        m_textOut = (TextView) getViewById(R.id.text_out);
        m_textDay = (TextView) getViewById(R.id.text_day);

        // For example, an addscore of "25" is shown as "25分".
        m_textIn.setText(m_szAddscore == null ? "0分" : m_szAddscore + "分");
        m_textOut.setText(m_szReducescore == null ? "0分" : m_szReducescore + "分");
        m_textDay.setText(m_szLogincount == null ? "您已连续登录1天" : "您已连续登录" + m_szLogincount + "天");

        m_listview.setAdapter(m_adapter);
        //刷新加载监听
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps m_nStartRow, so the request continues from the rows already
                // shown and the result is appended.
                m_bIsRefresh = false;
                loadData();
            }
        });
    }

    private void setRefresh() {
        // The offset is reset before loading, so a refresh fetches from the first row and replaces
        // the list.
        m_nStartRow = 0;
        m_bIsRefresh = true;
        loadData();
    }

    @Override
    public void action_Right1(View view)
    {
        Intent intent = new Intent(this, MyCoinDetailActivity.class);
        intent.putExtra("sumscore", m_szSumScore);
        jumpActivity(intent);
    }

    @Override
    protected void loadData()
    {
        GetJifenList();
    }

    private void GetJifenList()
    {
        ICoinResource coinResource = UtilHttpRequest.getICoinResource();
        // The session id is read from MyApplication at call time; m_nStartRow and m_nRowCount set
        // the window.
        Call<Object> call = coinResource.GetCoinList(MyApplication.m_szSessionId, m_nStartRow, m_nRowCount);
        MyCoinModel.FetchCoinList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list)
            {
                // Traced: a refresh returns 8 rows, so the list holds 8, m_nStartRow becomes 8 and
                // more data is flagged. A following load returns 3 rows, so the list holds 11,
                // m_nStartRow becomes 11 and paging stops.
                if (m_bIsRefresh)
                    m_lists.clear();

                m_lists.addAll(list);
                m_nStartRow += list.size();
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // A full page means more rows may exist; a shorter page ends paging. If the total
                // is an exact multiple of 8, one more request is made, and its empty result is
                // handled in onFailure.
                if (list.size() >= m_nRowCount)
                    m_listview.setHasMoreData(true);
                else
                    m_listview.setHasMoreData(false);
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg)
            {
                // An empty result clears the list only on refresh. On load more the existing rows
                // stay, and m_nStartRow does not change; no further page follows. Any failure ends
                // the indicators.
                if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listview.setHasMoreData(false);
                    if (m_bIsRefresh) {
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
                updateSuccessView();
                onRefreshComplete();
            }
        });
    }

    /**
     * Stops both the refresh and the load indicators, because either kind of pull may have started
     * the request.
     */
    private void onRefreshComplete(){
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }
}
