/*
 * Fragment hosted in ServerActivity that shows up to 10 service needs as rows inflated by hand
 * into a LinearLayout, with no adapter. loadData calls FetchFwtdemand, which reads the city and
 * kind from static fields of ServerActivity, drops a trailing "市" from the city and requests the
 * first 10 items. On success it rebuilds the whole layout with a one-pixel divider after each row
 * and switches between the list and the no-data layout. Tapping a row opens
 * ServerNeedDetailActivity with that entity as the "item" extra.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.ServerNeedListEntity;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 服务需求列表
 */
public class ServerHomeNeedListFragment extends BaseFragment {

    //内部start
    private ServerActivity m_Context;
    private LinearLayout m_listview; //列表
    private LinearLayout m_listNodata; //无数据
    private ArrayList<ServerNeedListEntity> m_lists = new ArrayList<>();
    private boolean isVisible = false; //判断是否可见
    //内部end

    @Override
    protected void initVariables() {
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than ServerActivity.
        m_Context = (ServerActivity) getActivity();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (LinearLayout) getViewById(R.id.layout_view);
        m_listNodata = (LinearLayout) getViewById(R.id.layout_nodata);

    }

    //生成需求条目视图
    private View getData(final ServerNeedListEntity result) {
        View convertView;

        convertView = LayoutInflater.from(m_Context).inflate(R.layout.list_item_server_home_need, null);
        TextView m_textName = (TextView) ViewHolder.get(convertView, R.id.text_name); //名称
        TextView m_textType = (TextView) ViewHolder.get(convertView, R.id.text_type); //类型
        TextView m_textCompany = (TextView) ViewHolder.get(convertView, R.id.text_company); //公司名称
        TextView m_textPrice = (TextView) ViewHolder.get(convertView, R.id.text_price); //价格
        LinearLayout layoutTag = (LinearLayout) ViewHolder.get(convertView, R.id.layout_tag); //急标签
        TextView textTag = (TextView) ViewHolder.get(convertView, R.id.text_tag);
        TextView m_textTime = (TextView) ViewHolder.get(convertView, R.id.text_time); //截止时间

        // The urgent tag shows only for the exact value "1"; INVISIBLE keeps its space so rows
        // stay aligned.
        if ("1".equals(result.m_szIsurgent)) {
            layoutTag.setVisibility(View.VISIBLE);
        } else {
            layoutTag.setVisibility(View.INVISIBLE);
        }

        m_textName.setText(result.m_szTitle);
        // Shows kind1 alone, or "kind1：kind2" when the second kind is present.
        if (StringUtils.isEmpty(result.m_szKind2)) {
            m_textType.setText(result.m_szKind1);
        } else {
            m_textType.setText(result.m_szKind1 + "：" + result.m_szKind2);
        }
        // The remaining time is divided as milliseconds, and integer division truncates toward
        // zero: 36 hours gives 1 ("1天后截止"), 10 hours gives 0 ("今天截止"), and so does minus 10 hours;
        // only minus 24 hours or less shows "已截止".
        final long days = result.m_ulResttime / (1000 * 60 * 60 * 24);
        if (0 == days) {
            m_textTime.setText("今天截止");
        } else if (days < 0) {
            m_textTime.setText("已截止");
        } else {
            m_textTime.setText(days + "天后截止");
        }
        m_textCompany.setText("");
        m_textPrice.setText("￥" + StringUtils.getFormatDouble(result.m_szPrice));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Context, ServerNeedDetailActivity.class);
                // putExtra only accepts the entity because it is Serializable or Parcelable, so
                // the detail screen receives it through the intent.
                intent.putExtra("item", result);
                jumpActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    protected void loadData() {
        FetchFwtdemand();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_home_need;
    }

    /**
     * 服务需求列表
     */
    public void FetchFwtdemand() {
        // Skips the request when the fragment is detached, since the callback needs the activity
        // cast to BaseActivity.
        if (getActivity() == null) {
            return;
        }

        System.out.println("city:" + ServerActivity.m_City);
        String cityTemp = "";
        // Example: "上海市" is sent as "上海"; a city without the suffix is sent unchanged.
        if (ServerActivity.m_City.endsWith("市")) {
            cityTemp = ServerActivity.m_City.substring(0, (ServerActivity.m_City.length() - 1));
        } else {
            cityTemp = ServerActivity.m_City;
        }

        // Always the first 10 items; the fragment has no paging.
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtdemand(0, 10, "5", cityTemp, ServerActivity.m_kind1, "", "");
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // Both the data list and the row views are cleared first, so repeated loads do not
                // duplicate rows.
                updateSuccessView();
                m_lists.clear();
                m_listview.removeAllViews();

                List<ServerNeedListEntity> list = ServerNeedListEntity.parse(jsonArray);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                }

                for (int i = 0; i < m_lists.size(); i++) {
                    m_listview.addView(getData(m_lists.get(i)));

                    // A divider follows every row, including the last.
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    imageView.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));
                    m_listview.addView(imageView);
                }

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

                // Only the empty-result code clears the rows and asks the host to recompute its
                // header height; other failures keep the previous rows.
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_lists.clear();
                    m_listview.removeAllViews();

                    m_listview.setVisibility(View.GONE);
                    m_listNodata.setVisibility(View.VISIBLE);

                    m_Context.setHeaderHeight();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
        } else {
            isVisible = false;
        }
    }
}
