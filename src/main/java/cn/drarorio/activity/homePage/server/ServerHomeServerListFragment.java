/*
 * Shows up to ten services for the current city and selected first-level kind. Each service
 * becomes a row added straight into a LinearLayout; the fragment does not bind the adapter to a
 * list view. loadData calls FetchFwtservice. Its success callback rebuilds every row from scratch,
 * and its failure callback clears them only when the server reports an empty result. The city and
 * kind come from static fields on ServerActivity, and that host is asked to adjust its header
 * height when the list turns out empty.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.drarorio.R;
import cn.drarorio.adapter.ServerHomeServerListAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.ServerListEntity;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 服务通首页 服务列表（前10条）
 */
public class ServerHomeServerListFragment extends BaseFragment {

    /**
     * Host activity; the cast in initVariables means this fragment must sit inside ServerActivity.
     */
    private ServerActivity m_Context;
    private LinearLayout m_listview; //列表
    private LinearLayout m_listNodata; //无数据
    /**
     * Backing data for the adapter, cleared and refilled on each successful fetch so it matches
     * the rows currently in m_listview.
     */
    private ArrayList<ServerListEntity> m_lists = new ArrayList<>();
    /** 只用来生成条目视图，列表是LinearLayout */
    private ServerHomeServerListAdapter m_adapter;

    @Override
    protected void initVariables() {
        m_Context = (ServerActivity) getActivity();
        // The adapter holds m_lists, so it sees whatever the fetch callback puts into that list.
        m_adapter = new ServerHomeServerListAdapter(m_Context, m_lists, R.layout.list_item_server_home_server);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (LinearLayout) getViewById(R.id.layout_view);
        m_listNodata = (LinearLayout) getViewById(R.id.layout_nodata);
    }

    @Override
    protected void loadData() {
        FetchFwtservice();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_home_need;
    }

    /**
     * 服务列表：当前城市（去掉末尾的“市”）和选中的一级分类
     */
    public void FetchFwtservice() {
        // Returns when detached, since the callback below casts getActivity() to BaseActivity.
        if (getActivity() == null) {
            return;
        }

        String cityTemp = ServerActivity.m_City;
        // Strips one trailing 市 only, e.g. "杭州市" becomes "杭州"; a name without it is sent
        // unchanged.
        if (cityTemp.endsWith("市")) {
            cityTemp = cityTemp.substring(0, cityTemp.length() - 1);
        }

        // Requests the first page only: offset 0, size 10.
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtservice(0, 10, "6", cityTemp, ServerActivity.m_kind1, "", "");
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                updateSuccessView();
                // Clearing both the data and the views first keeps a repeated load from appending
                // duplicate rows.
                m_lists.clear();
                m_listview.removeAllViews();

                List<ServerListEntity> list = ServerListEntity.parse(jsonArray);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                }

                for (int i = 0; i < m_lists.size(); i++) {
                    final ServerListEntity result = m_lists.get(i);
                    // Passing null as convertView yields a fresh view for each row, and position i
                    // keeps the adapter aligned with m_lists.
                    View convertView = m_adapter.getView(i, null, m_listview);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(m_Context, ServerDetailActivity.class);
                            intent.putExtra("item", result);
                            jumpActivity(intent);
                        }
                    });
                    m_listview.addView(convertView);

                    // A one-pixel-high, full-width divider follows every row, so the container
                    // holds two children per entry.
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    imageView.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));
                    m_listview.addView(imageView);
                }

                // Decided after the rows are built; an empty or unparseable response shows the
                // no-data layout.
                if (StringUtils.isEmpty(m_lists)) {
                    m_listview.setVisibility(View.GONE);
                    m_listNodata.setVisibility(View.VISIBLE);
                } else {
                    m_listview.setVisibility(View.VISIBLE);
                    m_listNodata.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String message) {
                updateSuccessView();

                // Only the empty-result code clears the list; any other failure leaves the
                // previous rows on screen.
                if (message != null && message.equals(Cmd.HttpResultEmpty)) {
                    m_lists.clear();
                    m_listview.removeAllViews();

                    m_listview.setVisibility(View.GONE);
                    m_listNodata.setVisibility(View.VISIBLE);

                    // The host's header height is adjusted only on this empty branch.
                    m_Context.setHeaderHeight();
                }
            }
        });
    }
}
