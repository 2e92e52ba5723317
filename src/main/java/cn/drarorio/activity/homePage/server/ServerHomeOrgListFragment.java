/*
 * Shows up to ten service organizations on the 服务通 home page for the city and first-level category
 * held statically on ServerActivity. FetchFwtagency fetches the list and rebuilds a plain
 * LinearLayout by hand, adding one row view and a one-pixel divider per item. It then switches
 * between the list and the no-data view. Each row opens ServerOrgActivity for its organization.
 * FetchFwtagency is public and checks getActivity first, so a call while the fragment is detached
 * does nothing.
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
import cn.drarorio.model.ServerOrgEntity;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 服务通首页 服务机构列表（前10条）
 */
public class ServerHomeOrgListFragment extends BaseFragment {

    private ServerActivity m_Context;
    private LinearLayout m_listview; //列表
    private LinearLayout m_listNodata; //无数据
    private ArrayList<ServerOrgEntity> m_lists = new ArrayList<>();

    @Override
    protected void initVariables() {
        // The cast means this fragment can only be hosted by ServerActivity; any other host throws
        // here.
        m_Context = (ServerActivity) getActivity();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (LinearLayout) getViewById(R.id.layout_view);
        m_listNodata = (LinearLayout) getViewById(R.id.layout_nodata);
    }

    //生成机构条目视图
    private View getData(final ServerOrgEntity result) {
        // The row is inflated without a parent, so the layout params declared on the item's root
        // are not applied.
        View convertView = LayoutInflater.from(m_Context).inflate(R.layout.list_item_server_home_server, null);
        ImageView m_image = (ImageView) ViewHolder.get(convertView, R.id.image);
        TextView m_textName = (TextView) ViewHolder.get(convertView, R.id.text_name);
        TextView m_textType = (TextView) ViewHolder.get(convertView, R.id.text_type);
        TextView m_textCompany = (TextView) ViewHolder.get(convertView, R.id.text_company);
        TextView m_textPrice = (TextView) ViewHolder.get(convertView, R.id.text_price);

        m_textName.setText(result.m_szAgencyName);
        m_textType.setText("主营：" + result.m_szMainService + "等");
        // The good rate is a fraction scaled to a truncated percentage, e.g. 0.876 shows 87%.
        m_textCompany.setText("好评率：" + (int) (result.m_dGoodRate * 100) + "%");
        // The price field of the shared item layout is hidden in this list.
        m_textPrice.setVisibility(View.GONE);
        ImageLoaderUtil.defaultImage(m_image, result.m_szImage);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_Context, ServerOrgActivity.class);
                intent.putExtra("uid", result.m_szUid);
                intent.putExtra("orgname", result.m_szAgencyName);
                jumpActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    protected void loadData() {
        FetchFwtagency();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_home_need;
    }

    /**
     * 服务机构列表：当前城市（去掉末尾的“市”）和选中的一级分类
     */
    public void FetchFwtagency() {
        // The request and its callback need the host activity, so a detached fragment returns
        // early.
        if (getActivity() == null) {
            return;
        }

        String cityTemp = ServerActivity.m_City;
        // Only one trailing 市 is removed, e.g. 杭州市 becomes 杭州; names without it pass through
        // unchanged.
        if (cityTemp.endsWith("市")) {
            cityTemp = cityTemp.substring(0, cityTemp.length() - 1);
        }

        // Offset 0 and count 10 request only the first ten organizations; the remaining arguments
        // are passed as they stand.
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtagency(0, 10, "2", cityTemp, ServerActivity.m_kind1, "", "");
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                updateSuccessView();
                m_lists.clear();
                // Old rows are removed before new ones are added, so repeated loads do not stack
                // rows.
                m_listview.removeAllViews();

                List<ServerOrgEntity> list = ServerOrgEntity.parse(jsonArray);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                }

                for (int i = 0; i < m_lists.size(); i++) {
                    m_listview.addView(getData(m_lists.get(i)));

                    // Each row is followed by a one-pixel divider, including the last row.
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

                // Only an empty-result reply clears the list, shows the no-data view and calls
                // setHeaderHeight on the host. Other failures leave the previous rows on screen,
                // and a successful load never calls setHeaderHeight.
                if (message != null && message.equals(Cmd.HttpResultEmpty)) {
                    m_lists.clear();
                    m_listview.removeAllViews();

                    m_listview.setVisibility(View.GONE);
                    m_listNodata.setVisibility(View.VISIBLE);

                    m_Context.setHeaderHeight();
                }
            }
        });
    }
}
