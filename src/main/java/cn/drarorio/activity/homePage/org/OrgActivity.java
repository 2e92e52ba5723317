/*
 * Builds the 政务通 home grid of three entries plus a search bar, and sends each tap to another
 * screen. The grid rows come from two parallel arrays. The click handler switches on the name
 * string at the tapped position, so an entry renamed in m_nameF must also be renamed in the
 * switch. The decision-support entry first asks the server for the user's saved concerns.
 * Depending on the outcome, it opens either the decision screen or the concern setup, and it
 * stores the result on the application for those screens to read.
 */
package cn.drarorio.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.SearchActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.MyConcernKeysModel;
import cn.drarorio.utils.Cmd;
import cn.drarorio.view.MyGridView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 政务通：决策支持、管企业、发通知，以及企业搜索。
 */
public class OrgActivity extends BaseActivity {

    private MyGridView m_gridview;
    private TextView m_textSearch;
    private MyApplication m_application;

    /** 图标与名称按下标对应，名称也是点击时的判断依据 */
    private int[] m_imageF = new int[]{
            R.mipmap.icon_policy, R.mipmap.icon_search_company, R.mipmap.icon_inform,
    };
    /**
     * Must keep the same length and order as m_imageF; the loop in initViews indexes both arrays
     * by i, so a shorter icon array would throw.
     */
    private String[] m_nameF = new String[]{
            "决策支持", "管企业", "发通知",
    };

    @Override
    public int getMainLayout() {
        return R.layout.activity_org;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("政务通");
        m_textSearch = (TextView) findViewById(R.id.text_search);
        m_gridview = (MyGridView) findViewById(R.id.gridview);

        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < m_nameF.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", m_imageF[i]);
            map.put("name", m_nameF[i]);
            list.add(map);
        }
        // The keys "image" and "name" bind, in that order, to the icon view and the label view of
        // the item layout.
        m_gridview.setAdapter(new SimpleAdapter(this, list, R.layout.item_zwt_gridview_small,
                new String[]{"image", "name"}, new int[]{R.id.img_mine, R.id.text_mine}));

        m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (m_nameF[position]) {
                    case "决策支持":
                        // Only decision support requires login; the other two entries open without
                        // a check.
                        if (!m_application.IsLogin()) {
                            jumpActivity(new Intent(OrgActivity.this, LoginActvity.class));
                        } else {
                            FetchMyConcern();
                        }
                        break;
                    case "管企业":
                        jumpActivity(new Intent(OrgActivity.this, OrgManagerListActivity.class));
                        break;
                    case "发通知":
                        jumpActivity(new Intent(OrgActivity.this, OrgNoticeListActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });

        m_textSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrgActivity.this, SearchActivity.class);
                // The type extra 9 is passed through to SearchActivity; overridePendingTransition
                // applies to the transition just started, so it has to follow startActivity.
                intent.putExtra("type", 9);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * 决策支持按“我的关注”取省份；还没有关注时先去设置关注。
     */
    private void FetchMyConcern() {
        UtilModel.FetchList(this, UtilHttpRequest.getIOrgResource().FetchMyConcern(MyApplication.m_szSessionId), new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // The fetched concerns replace the application-wide model that
                // DecisionSupportActivity and OrgPolicySupport read.
                m_application.m_myConcernKeysModel = new MyConcernKeysModel(jsonArray);
                jumpActivity(new Intent(OrgActivity.this, DecisionSupportActivity.class));
            }

            @Override
            public void onFailure(String message) {
                // An empty-result reply means no concerns are saved yet, so an empty model is
                // stored and the setup screen opens. Any other failure opens decision support only
                // if an earlier model exists; otherwise the tap does nothing visible.
                if (Cmd.HttpResultEmpty.equals(message)) {
                    m_application.m_myConcernKeysModel = new MyConcernKeysModel();
                    jumpActivity(new Intent(OrgActivity.this, OrgPolicySupport.class));
                } else if (m_application.m_myConcernKeysModel != null) {
                    // 取不到时沿用登录时取到的关注
                    jumpActivity(new Intent(OrgActivity.this, DecisionSupportActivity.class));
                }
            }
        });
    }
}
