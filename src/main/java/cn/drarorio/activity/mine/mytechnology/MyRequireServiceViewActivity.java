/*
 * Shows one service requirement passed in by the launching Intent and lets the user edit it or
 * change its review state. initVariables reads the parcelable model and the status string.
 * initViews binds the views, sets the commit button's label, icon or visibility from that status,
 * and wires two click handlers. loadData then fills the views from the model. The update button
 * opens FindServiceActivity with the model, while the commit button sends a publish-type change to
 * the server and, on an ok reply, posts the model on the default EventBus, where the subscriber
 * method refreshes the views and closes the screen.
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

public class MyRequireServiceViewActivity extends BaseActivity {

    private TextView 	m_textName;
    private RelativeLayout  m_layoutIndustry;
    private TextView 	    m_textIndustry;
    private RelativeLayout m_layoutServiceType;
    private TextView 	m_textServiceType;
    private RelativeLayout m_layoutTime;
    private TextView 	m_textTime;
    private TextView 	m_textDetailHint;
    private TextView 	m_textDetail;
    private TextView m_textCommit;

    private LinearLayout m_layoutUpdate;
    private LinearLayout m_layoutCommit;

    private TextView m_textUpdate;
    private ImageView m_imgUpdate;
    private ImageView m_imgCommit;

    /**
     * Requirement shown on screen, first read from the "model" extra and later replaced by any
     * received TechnologyModel event; the commit handlers change its publish type in place before
     * sending the request.
     */
    private TechnologyModel m_model;
    /**
     * Review state from the "status" extra. initViews and both click handlers compare it with
     * "draft", "check", "approve" and "return", so the extra must be present when the screen
     * starts, or the first equals call throws.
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
        // OnFetchPatentView reads this model's fields directly, so the caller has to supply the
        // "model" extra.
        m_model = (TechnologyModel)getIntent().getParcelableExtra("model");
        long requireid = getIntent().getLongExtra("requireid", 0);
        m_szStatus = getIntent().getStringExtra("status");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我找服务");
        m_textName = (TextView)findViewById(R.id.text_name);
        m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);
        m_textIndustry = (TextView)findViewById(R.id.text_industry);
        m_layoutServiceType = (RelativeLayout)findViewById(R.id.layout_service_type);
        m_textServiceType = (TextView)findViewById(R.id.text_service_type);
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

        // The layout is shared with MyRequireTechViewActivity, which turns on the cooperation and
        // investment rows instead of the service type row.
        m_layoutIndustry.setVisibility(View.VISIBLE);
        m_layoutServiceType.setVisibility(View.VISIBLE);
        m_layoutTime.setVisibility(View.VISIBLE);
        m_textDetailHint.setText("详细描述");

        // Draft offers submission, check offers withdrawal from review, and approve or return hide
        // the commit button. Any other status leaves the button as the layout defines it, and its
        // click handler then does nothing.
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

        // The draft extra is true for draft and return and false for check and approve, and
        // approve also adds approve=true. An unknown status adds neither flag.
        m_layoutUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyRequireServiceViewActivity.this,FindServiceActivity.class);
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

                // The model goes into a Bundle under the same "model" key this screen reads its
                // own input from.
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
                // Draft sends publish type "02" and check sends "01". Only the id and publish type
                // carry values, and every other field goes as an empty string.
                if(m_szStatus.equals("draft")){
                    // The publish type is written into m_model before the request is sent, so the
                    // posted model carries the new value. It also stays changed locally if the
                    // request fails or the reply is not ok.
                    m_model.m_szPublishType="02";
                    ITechnologyResource model = UtilHttpRequest.getITechnologyResource();
                    Call<Object> call = model.updateXQService(MyApplication.m_szSessionId,
                            m_model.m_szID,
                            "",
                            "",
                            "",
                            "",
                            "",
                            m_model.m_szPublishType);
                    UtilModel.FetchMap(MyRequireServiceViewActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            // Only a "ret" of "ok" counts as success, and any other reply is
                            // ignored without a message. Posting m_model lets a subscriber such as
                            // onEventMainThread pick up the new publish type.
                            if(map.get("ret").equals("ok")){
                                EventBus.getDefault().post(m_model);
                                Toast.makeText(MyRequireServiceViewActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(String err) {
                            Toast.makeText(MyRequireServiceViewActivity.this, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else if(m_szStatus.equals("check")){
                    // This request has the same shape as the draft branch; only the publish type
                    // and the success message differ.
                    m_model.m_szPublishType="01";
                    ITechnologyResource model = UtilHttpRequest.getITechnologyResource();
                    Call<Object> call = model.updateXQService(MyApplication.m_szSessionId,
                            m_model.m_szID,
                            "",
                            "",
                            "",
                            "",
                            "",
                            m_model.m_szPublishType);
                    UtilModel.FetchMap(MyRequireServiceViewActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            if(map.get("ret").equals("ok")){
                                EventBus.getDefault().post(m_model);
                                Toast.makeText(MyRequireServiceViewActivity.this, "撤销成功", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(String err) {
                            Toast.makeText(MyRequireServiceViewActivity.this, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // OnFetchPatentView writes into the views bound in initViews, so those views must already
        // exist when it runs. updateSuccessView is then called on the base class after the fields
        // are filled.
        OnFetchPatentView();
        updateSuccessView();
    }

    /**
     * Replaces the shown model with the received one, redraws the fields and then finishes the
     * activity, so a successful submit or withdrawal closes this screen.
     */
    @Subscribe
    public void onEventMainThread(TechnologyModel model){
        m_model = model;
        OnFetchPatentView();
        finish();
    }

    /**
     * Copies the title, industry, deadline, content and service type from m_model into the bound
     * text views. The deadline field is turned into display text by CMTool.getDayTimes.
     */
    private void OnFetchPatentView() {
        m_textName.setText(m_model.m_szTitle);
        m_textIndustry.setText(m_model.m_szIndustry);
        m_textTime.setText(CMTool.getDayTimes(m_model.m_ulDeadlinedate));
        m_textDetail.setText(m_model.m_szContent);
        m_textServiceType.setText(m_model.m_szInfoType);
    }
}
