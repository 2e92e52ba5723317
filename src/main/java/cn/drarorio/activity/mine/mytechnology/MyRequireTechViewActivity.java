/*
 * Shows one technology requirement passed in by the launching Intent and lets the user edit it or
 * move it into or out of review. initVariables reads the parcelable model and the status string,
 * initViews binds the views and makes the status decide the commit button and both click handlers,
 * and loadData fills the fields. Editing opens FindTechnologyActivity with the model. Committing
 * calls updateXQTechnology with a new publish type, and on an ok reply posts the model on the
 * default EventBus. The subscriber method takes a posted model, redraws the fields and finishes
 * the activity.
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
import cn.drarorio.utils.CMTool;
import cn.drarorio.viewModel.UtilModel;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MyRequireTechViewActivity extends BaseActivity {
    private TextView    m_textName;
    private RelativeLayout m_layoutIndustry;
    private RelativeLayout m_layoutWay;
    private RelativeLayout m_layoutInvestmentAmounts;
    private RelativeLayout m_layoutTime;
    private TextView    m_textIndustry;
    private TextView    m_textWay;
    private TextView    m_textInvestmentAmounts;
    private TextView    m_textTime;

    private TextView 	m_textDetailHint;
    private TextView 	m_textDetail;

    private TextView m_textCommit;
    private LinearLayout m_layoutUpdate;
    private LinearLayout m_layoutCommit;
    private TextView m_textUpdate;
    private ImageView m_imgUpdate;
    private ImageView m_imgCommit;

    /**
     * Record on display, taken from the "model" extra or from a received event. The commit
     * handlers overwrite its publish type before the server replies.
     */
    private TechnologyModel m_model;
    /**
     * Status string from the "status" extra. Every branch in initViews and the click handlers
     * calls equals on it, so the screen cannot start without it.
     */
    private String m_szStatus;

    private MyApplication m_application;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology_view;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication)getApplication();
        m_model = (TechnologyModel)getIntent().getParcelableExtra("model");
        long requireid = getIntent().getLongExtra("requireid", 0);
        m_szStatus = getIntent().getStringExtra("status");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我找技术");
        m_textName = (TextView)findViewById(R.id.text_name);
        m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
        m_textIndustry = (TextView)findViewById(R.id.text_industry);
        m_layoutWay = (RelativeLayout) findViewById(R.id.layout_way);
        m_textWay = (TextView)findViewById(R.id.text_way);
        m_layoutInvestmentAmounts = (RelativeLayout)findViewById(R.id.layout_investment_amounts);
        m_textInvestmentAmounts = (TextView)findViewById(R.id.text_investment_amounts);
        m_layoutTime = (RelativeLayout) findViewById(R.id.layout_time);
        m_textTime = (TextView)findViewById(R.id.text_time);
        m_textDetailHint = (TextView)findViewById(R.id.text_detail_hint);
        m_textDetail = (TextView)findViewById(R.id.text_detail);
        m_textCommit = (TextView)findViewById(R.id.text_commit);
        m_textUpdate = (TextView)findViewById(R.id.text_update);
        m_imgUpdate = (ImageView)getViewById(R.id.img_update);
        m_imgCommit = (ImageView)getViewById(R.id.img_commit);
        m_layoutUpdate = (LinearLayout)getViewById(R.id.layout_update);
        m_layoutCommit = (LinearLayout)getViewById(R.id.layout_commit);

        // These rows show industry, cooperation way, investment amount and deadline. This layout
        // is shared with the service view, which shows service type instead of cooperation and
        // investment.
        m_layoutIndustry.setVisibility(View.VISIBLE);
        m_layoutWay.setVisibility(View.VISIBLE);
        m_layoutInvestmentAmounts.setVisibility(View.VISIBLE);
        m_layoutTime.setVisibility(View.VISIBLE);
        m_textDetailHint.setText("详细描述");

        // Only draft and check keep an active commit button, labelled as submit and
        // withdraw-review. Approve and return remove it with GONE. An unmatched status keeps the
        // layout's own button, but a click on it does nothing.
        if(m_szStatus.equals("draft")){
            m_textCommit.setText("提     交");
            m_imgCommit.setImageResource(R.mipmap.icon_down_relase);
        }else if(m_szStatus.equals("check")){
            m_textCommit.setText("撤销审核");
            m_imgCommit.setImageResource(R.mipmap.icon_down_cancle);
        }else if(m_szStatus.equals("approve")){
            m_layoutCommit.setVisibility(View.GONE);
        }else if(m_szStatus.equals("return")){
            m_layoutCommit.setVisibility(View.GONE);
        }
        // The flags follow the status: draft and return send draft=true, check sends draft=false,
        // and approve sends draft=false plus approve=true. An unmatched status sends no flags.
        m_layoutUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyRequireTechViewActivity.this,FindTechnologyActivity.class);
                if(m_szStatus.equals("draft")){
                    intent.putExtra("draft",true);
                }else if(m_szStatus.equals("check")){
                    intent.putExtra("draft",false);
                }else if(m_szStatus.equals("approve")){
                    intent.putExtra("draft",false);
                    intent.putExtra("approve",true);
                }else if(m_szStatus.equals("return")){
                    intent.putExtra("draft",true);
                }

                // The record goes to the edit screen as a parcelable under the "model" key, the
                // same key initVariables reads here.
                Bundle bundle = new Bundle();
                bundle.putParcelable("model",m_model);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_szStatus.equals("draft")){
                    // Submitting a draft sets publish type "02"; withdrawing from check sets "01".
                    // Besides the session, only the id and publish type carry values, and the six
                    // other arguments are empty strings.
                    m_model.m_szPublishType="02";
                    ITechnologyResource model = UtilHttpRequest.getITechnologyResource();
                    Call<Object> call = model.updateXQTechnology(MyApplication.m_szSessionId,
                            m_model.m_szID,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            m_model.m_szPublishType);
                    UtilModel.FetchMap(MyRequireTechViewActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            // A reply whose "ret" is not "ok" gets no message and posts nothing.
                            // The posted m_model already holds the new publish type, so a
                            // subscriber such as onEventMainThread sees it.
                            if(map.get("ret").equals("ok")){
                                EventBus.getDefault().post(m_model);
                                Toast.makeText(MyRequireTechViewActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(String err) {
                            Toast.makeText(MyRequireTechViewActivity.this, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else if(m_szStatus.equals("check")){
                    // This branch mirrors the draft branch except for publish type "01" and the
                    // withdrawal message. The model is again changed before the reply arrives.
                    m_model.m_szPublishType="01";
                    ITechnologyResource model = UtilHttpRequest.getITechnologyResource();
                    Call<Object> call = model.updateXQTechnology(MyApplication.m_szSessionId,
                            m_model.m_szID,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            m_model.m_szPublishType);
                    UtilModel.FetchMap(MyRequireTechViewActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            if(map.get("ret").equals("ok")){
                                EventBus.getDefault().post(m_model);
                                Toast.makeText(MyRequireTechViewActivity.this, "撤销成功", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(String err) {
                            Toast.makeText(MyRequireTechViewActivity.this, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // This fills the text views bound in initViews, and then calls updateSuccessView from the
        // base class.
        OnFetchPatentView();
        updateSuccessView();
    }

    /**
     * Any posted TechnologyModel replaces m_model. The fields are redrawn and the activity
     * finishes, so a successful commit ends this screen.
     */
    @Subscribe
    public void onEventMainThread(TechnologyModel model){
        m_model = model;
        OnFetchPatentView();
        finish();
    }

    /**
     * Writes the title, industry, cooperation type, investment, deadline and content into their
     * views. The deadline is formatted by CMTool.getDayTimes, and the investment is shown as the
     * model's string.
     */
    private void OnFetchPatentView() {
        m_textName.setText(m_model.m_szTitle);
        m_textIndustry.setText(m_model.m_szIndustry);
        m_textWay.setText(m_model.m_szCooperationType);
        m_textInvestmentAmounts.setText(m_model.m_szInvestment);
        m_textTime.setText(CMTool.getDayTimes(m_model.m_ulDeadlinedate));
        m_textDetail.setText(m_model.m_szContent);
    }
}
