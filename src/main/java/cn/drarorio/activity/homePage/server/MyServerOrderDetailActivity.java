/*
 * Shows one order's details, fetched by the "id" extra when the screen loads. The first parsed
 * entity from the response is kept in m_entityDetail and rendered by setData into the title,
 * price, evaluation and organisation views. An empty-result code or any other failure shows a
 * toast and closes the screen. The comment row opens the full evaluation list once the detail has
 * arrived.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.ServerListEntity;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 我的订单详情
 */
public class MyServerOrderDetailActivity extends BaseActivity {
    private ImageView m_image;
    private TextView m_textName;
    private TextView m_textType;
    private TextView m_textCompany;
    private TextView m_textPrice;
    private TextView m_textGoodTip;
    private RatingBar m_mRetingbar1;
    private TextView m_textComment;
    private TextView m_textCommentMore;
    private RatingBar m_mRetingbar2;
    private LinearLayout m_layoutAllComment;
    private LinearLayout m_layoutComment;
    private TextView m_textOrgName;
    private TextView m_textOrgAddr;
    private LinearLayout m_layoutCall;
    private TextView m_textOtherName;
    private TextView m_textCreateTime;

    private String m_id = "";
    private ServerListEntity m_entityDetail;
    private boolean m_isServer;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_server_order_detail;
    }

    @Override
    protected void initVariables() {

        // Order id sent to FetchFwtserviceId; the screen expects it to be set by the caller.
        m_id = getIntent().getStringExtra("id");
        m_isServer = getIntent().getBooleanExtra("isServer",false);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("订单详情");

        m_image = (ImageView) findViewById(R.id.image);
        m_textName = (TextView) findViewById(R.id.text_name);
        m_textType = (TextView) findViewById(R.id.text_type);
        m_textCompany = (TextView) findViewById(R.id.text_company);
        m_textPrice = (TextView) findViewById(R.id.text_price);
        m_textGoodTip = (TextView) findViewById(R.id.text_good_tip);

        m_layoutAllComment = (LinearLayout) findViewById(R.id.layout_all_comment);
        m_mRetingbar1 = (RatingBar) findViewById(R.id.m_retingbar1);
        m_mRetingbar2 = (RatingBar) findViewById(R.id.m_retingbar2);
        m_layoutComment = (LinearLayout) findViewById(R.id.layout_comment);
        m_textComment = (TextView) findViewById(R.id.text_comment);
        m_textCommentMore = (TextView) findViewById(R.id.text_comment_more);
        m_textOrgName = (TextView) findViewById(R.id.text_org_name);
        m_textOrgAddr = (TextView) findViewById(R.id.text_org_addr);
        m_layoutCall = (LinearLayout) findViewById(R.id.layout_call);
        m_textOtherName = (TextView) findViewById(R.id.text_other_name);
        m_textCreateTime = (TextView) findViewById(R.id.text_create_time);


        m_layoutComment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Taps before the fetch succeeds are ignored because the service id is not yet
                // known.
                if (m_entityDetail == null) {
                    return;
                }
                // 查看详细评价
                Intent intent = new Intent(MyServerOrderDetailActivity.this, ServerEvaluationActivity.class);
                intent.putExtra("id", m_entityDetail.m_szServiceid);
                jumpActivity(intent);

            }
        });

        m_layoutCall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

    }

    @Override
    protected void loadData() {

        FetchFwtserviceId();

    }

    /**
     * 网络请求
     */
    public void FetchFwtserviceId() {

        IServerResource NewsService = UtilHttpRequest
                .getIServerResource();
        MyApplication application = (MyApplication) getApplication();
        Call<Object> cal = NewsService.FetchFwtserviceId(m_id, MyApplication.m_szSessionId);
        UtilModel.FetchList(this, cal, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {

                // The success view is shown before parsing, so an empty parsed list leaves the
                // screen open with blank fields.
                updateSuccessView();
                List<ServerListEntity> list = ServerListEntity.parse(jsonArray);

                if (!StringUtils.isEmpty(list)) {

                    // Only the first entity is used; any further entries in the response are
                    // ignored.
                    m_entityDetail = list.get(0);
                    setData();

                }

            }

            @Override
            public void onFailure(String str) {

                updateSuccessView();

                // Both failure branches close the screen; they differ only in the message, with
                // the empty-result code getting the "no data" toast.
                if (str != null && str.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    toast("获取数据为空");
                    finish();
                } else {
                    toast("该订单不存在");
                    finish();
                }
            }
        });
    }

    /**
     * 设置数据渲染页面
     */
    private void setData() {




        if (m_entityDetail != null) {


            // Shows kind1 alone when kind2 is empty, otherwise joins them with a full-width colon,
            // e.g. "A" and "B" give "A：B".
            if(StringUtils.isEmpty(m_entityDetail.m_szKind2)){
                m_textType.setText(m_entityDetail.m_szKind1);
            }else{
                m_textType.setText(m_entityDetail.m_szKind1 + "：" + m_entityDetail.m_szKind2);
            }

            m_textCompany.setText(m_entityDetail.m_szCompanyname);

            m_textName.setText(m_entityDetail.m_szName);

            ImageLoaderUtil.defaultImage(m_image, m_entityDetail.m_szImage);

            // Price is formatted by StringUtils, with a currency sign before it and a "from"
            // suffix after it.
            m_textPrice.setText("￥" + StringUtils.getFormatDouble(m_entityDetail.m_szPrice) + "起");


            String merit = "";
            // m_ulMerit is turned into a string for comparison: 1, 2 and 3 map to positive,
            // neutral and negative labels, and any other value falls back to positive.
            if ("1".equals(m_entityDetail.m_ulMerit + "")) {
                merit = "好评";
            } else if ("2".equals(m_entityDetail.m_ulMerit + "")) {
                merit = "中评";
            } else if ("3".equals(m_entityDetail.m_ulMerit + "")) {
                merit = "差评";
            } else {
                merit = "好评";
            }
            m_textGoodTip.setText("综合评价：" + merit);

            m_mRetingbar1.setRating(m_entityDetail.m_ulQuality);

            m_mRetingbar2.setRating(m_entityDetail.m_ulAttitude);



            m_textComment.setText("详细评价：" + m_entityDetail.m_szEvaluationcontent);

            // When both ratings are 0 and the text is empty, the summary is replaced with a "no
            // evaluation" label and the whole evaluation block is hidden, overriding the values
            // set above.
            if (m_entityDetail.m_ulQuality == 0 && m_entityDetail.m_ulAttitude == 0 && StringUtils.isEmpty(m_entityDetail.m_szEvaluationcontent)) {
                m_textGoodTip.setText("综合评价：暂无评价");
                m_layoutAllComment.setVisibility(View.GONE);
            }

            // The organisation name reuses the company name field, so it matches the text shown in
            // m_textCompany.
            m_textOrgName.setText(m_entityDetail.m_szCompanyname);
            m_textOrgAddr.setText(m_entityDetail.m_szAddress);

        }
    }
}
