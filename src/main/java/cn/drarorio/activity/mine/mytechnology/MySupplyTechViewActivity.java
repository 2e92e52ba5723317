/*
 * Shows one of the user's own technology postings read-only and lets the user edit it or change
 * its review state. initVariables reads the parceled TechnologyModel and the status string from
 * the launching Intent. initViews makes five optional rows of the shared layout visible and sets
 * up the commit button from the status. loadData copies seven model fields into text views.
 * Editing forwards the model to PostTechnologyActivity; the commit button sends updateCGProject
 * with a new publish type and posts the model on the default EventBus when the reply's "ret" is
 * "ok".
 */
package cn.drarorio.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ITechnologyResource;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.TechnologyModel;
import cn.drarorio.viewModel.UtilModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MySupplyTechViewActivity extends BaseActivity  {
    /**
     * These are the update and commit controls. initViews changes only the commit text, icon or
     * visibility; the update controls keep their layout defaults.
     */
    private TextView m_textUpdate;
    private ImageView m_imgUpdate;
    private LinearLayout m_layoutUpdate;
    private TextView m_textCommit;
    private ImageView m_imgCommit;
    private LinearLayout m_layoutCommit;

    /**
     * Each RelativeLayout row below is made visible in initViews and is paired with the TextView
     * that OnFetchPatentView fills.
     */
    private TextView m_textName;
    private RelativeLayout m_layoutInfoType;
    private TextView m_textInfoType;
    private RelativeLayout m_layoutIndustry;
    private TextView m_textIndustry;
    private RelativeLayout m_layoutWay;
    private TextView m_textWay;
    private RelativeLayout m_layoutMaturityType;
    private TextView m_textMaturityType;
    private RelativeLayout m_layoutTransactionStatus;
    private TextView m_textTransactionStatus;
    private TextView m_textDetailHint;
    private TextView m_textDetail;

    /**
     * Provides the session id passed as the first argument of updateCGProject.
     */
    private MyApplication m_application;
    /**
     * Comes from the "model" extra and is replaced whenever a TechnologyModel event is delivered
     * to onEventMainThread.
     */
    private TechnologyModel m_model;
    /**
     * Holds one of "draft", "check", "approve" or "return". With any other value the commit button
     * stays as the layout defines it and its click does nothing.
     */
    private String m_szStatus;

    @Override
    public int getMainLayout() {return R.layout.activity_my_technology_view;}

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // The extra must be present, because OnFetchPatentView dereferences the model without
        // checking it.
        m_model = getIntent().getParcelableExtra("model");
        long projectid = getIntent().getLongExtra("supplyid",0L);
        // Must be non-null before initViews, where each branch calls equals on it.
        m_szStatus = getIntent().getStringExtra("status");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The title matches the popup entry in MyTechnologyActivity that opens
        // PostTechnologyActivity, which is also where the edit button leads.
        setTitle("我有技术");
        m_textName = (TextView) findViewById(R.id.text_name);
        m_layoutInfoType = (RelativeLayout) findViewById(R.id.layout_info_type);
        m_textInfoType = (TextView)findViewById(R.id.text_info_type);
        m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
        m_textIndustry = (TextView)findViewById(R.id.text_industry);
        m_layoutWay = (RelativeLayout) findViewById(R.id.layout_way);
        m_textWay = (TextView)findViewById(R.id.text_way);
        m_layoutMaturityType = (RelativeLayout) findViewById(R.id.layout_maturity_type);
        m_textMaturityType = (TextView)findViewById(R.id.text_maturity_type);
        m_layoutTransactionStatus = (RelativeLayout) findViewById(R.id.layout_transaction_status);
        m_textTransactionStatus = (TextView)findViewById(R.id.text_transaction_status);
        m_textDetailHint = (TextView)findViewById(R.id.text_detail_hint);
        m_textDetail = (TextView)findViewById(R.id.text_detail);

        m_textCommit=(TextView) findViewById(R.id.text_commit);
        m_textUpdate = (TextView) findViewById(R.id.text_update);

        m_imgUpdate = getViewById(R.id.img_update);
        m_imgCommit = getViewById(R.id.img_commit);
        m_layoutUpdate = getViewById(R.id.layout_update);
        m_layoutCommit = getViewById(R.id.layout_commit);

        // The layout is shared with the service view, which reveals only the industry row. Here
        // all five rows are shown, one for each field OnFetchPatentView writes besides title and
        // content.
        m_layoutInfoType.setVisibility(View.VISIBLE);
        m_layoutIndustry.setVisibility(View.VISIBLE);
        m_layoutWay.setVisibility(View.VISIBLE);
        m_layoutMaturityType.setVisibility(View.VISIBLE);
        m_layoutTransactionStatus.setVisibility(View.VISIBLE);
        // The detail text view holds m_szContent, and this sets the label above it.
        m_textDetailHint.setText("技术概况");

        // Draft gets a submit label and pending review gets a withdraw label, each with its own
        // icon. Approved and returned postings lose the commit button, so only the update row is
        // left.
        if(m_szStatus.equals("draft")){ // 草稿
            m_textCommit.setText("提     交");
            m_imgCommit.setImageResource(R.mipmap.icon_down_relase);
        }else if(m_szStatus.equals("check")){ // 待审核
            m_textCommit.setText("撤销审核");
            m_imgCommit.setImageResource(R.mipmap.icon_down_cancle);
        }else if(m_szStatus.equals("approve")){ //审核通过
            m_layoutCommit.setVisibility(View.GONE);
        }else if(m_szStatus.equals("return")){ // 退回
            m_layoutCommit.setVisibility(View.GONE);
        }

        m_layoutUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras follow the status. Draft and returned set draft true; pending review
                // sets draft false; approved sets draft false and approve true. Other statuses add
                // no flag at all.
                Intent intent=new Intent(MySupplyTechViewActivity.this,PostTechnologyActivity.class);
                if(m_szStatus.equals("draft")){ // 草稿
                    intent.putExtra("draft", true);
                }else if(m_szStatus.equals("check")){ // 待审核
                    intent.putExtra("draft", false);
                }else if(m_szStatus.equals("approve")){ // 审核通过
                    intent.putExtra("draft", false);
                    intent.putExtra("approve", true);
                }else if(m_szStatus.equals("return")){ // 退回
                    intent.putExtra("draft", true);
                }

                // Passed under the same "model" key that initVariables reads.
                Bundle bundle=new Bundle();
                bundle.putParcelable("model", m_model);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting a draft sets publish type "02" and withdrawing a pending posting sets
                // "01". The model is changed before the request, so a failed call still leaves the
                // new value in m_model.
                if(m_szStatus.equals("draft")){ // 草稿
                    m_model.m_szPublishType = "02";
                    ITechnologyResource iProductResource = UtilHttpRequest.getITechnologyResource();
                    // Seven empty strings sit between the posting id and the publish type, so only
                    // the session, the id and the publish type carry values.
                    Call<Object> call = iProductResource.updateCGProject(m_application.m_szSessionId, m_model.m_szID, "", "", "", "", "", "", "", m_model.m_szPublishType);
                    UtilModel.FetchMap(MySupplyTechViewActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> data) {
                            // Nothing happens unless "ret" equals "ok": no toast and no event.
                            if ((data.get("ret").equals("ok"))) {
                                // Every registered TechnologyModel subscriber receives this
                                // object. If this activity is one of them, onEventMainThread
                                // redraws and closes it.
                                EventBus.getDefault().post(m_model);
                                Toast.makeText(MySupplyTechViewActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(String e) {
                            // Only a toast is shown; the status text and button stay as they were.
                            Toast.makeText(MySupplyTechViewActivity.this, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else if(m_szStatus.equals("check")){ // 待审核
                    m_model.m_szPublishType = "01";
                    ITechnologyResource iProductResource = UtilHttpRequest.getITechnologyResource();
                    Call<Object> call = iProductResource.updateCGProject(m_application.m_szSessionId, m_model.m_szID, "", "", "", "", "", "", "", m_model.m_szPublishType);
                    UtilModel.FetchMap(MySupplyTechViewActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> data) {
                            if ((data.get("ret").equals("ok"))) {
                                EventBus.getDefault().post(m_model);
                                Toast.makeText(MySupplyTechViewActivity.this, "撤销成功", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(String e) {
                            Toast.makeText(MySupplyTechViewActivity.this, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // All displayed values come from the Intent's model, so no network call is made before
        // updateSuccessView.
        OnFetchPatentView();
        updateSuccessView();
    }

    @Subscribe
    public void onEventMainThread(TechnologyModel event) {
        m_model=event;
        OnFetchPatentView();
        finish();
    }

    /**
     * Maps the seven model fields one to one onto text views. It is called from loadData and from
     * onEventMainThread.
     */
    private void OnFetchPatentView(){
        m_textName.setText(m_model.m_szTitle);
        m_textInfoType.setText(m_model.m_szInfoType);
        m_textIndustry.setText(m_model.m_szIndustry);
        m_textWay.setText(m_model.m_szCooperationType);
        m_textMaturityType.setText(m_model.m_szMaturitytype);
        m_textTransactionStatus.setText(m_model.m_szTradeType);
        m_textDetail.setText(m_model.m_szContent);
    }
}
