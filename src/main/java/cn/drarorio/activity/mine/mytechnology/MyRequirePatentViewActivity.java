/*
 * Displays one requirement record, received through the Intent as the Parcelable "model", and
 * offers edit and commit actions that depend on the "status" extra. initVariables reads the
 * extras, initViews binds the views and sets up both buttons from the status, and loadData writes
 * the model into the views. The commit button sends an update with a new publish type and, on an
 * "ok" reply, posts the model on EventBus. This activity's own subscriber receives that event as
 * well, redraws the record and closes the screen, while the list fragments update or drop the
 * matching row.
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

/**
 * 我发布的项目
 */
public class MyRequirePatentViewActivity extends BaseActivity {

    private MyApplication m_application;
    private TechnologyModel m_model;

    private TextView m_textName, m_textIndustry, m_textWay, m_textTime, m_textDetailHint, m_textDetail, m_textCommit, m_textUpdate;
    private ImageView m_imgUpdate, m_imgCommit;
    private RelativeLayout m_layoutIndustry, m_layoutWay, m_layoutTime;
    private LinearLayout m_layoutUpdate, m_layoutCommit;
    private String m_szStatus;

    //设置内容区布局
    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology_view;
    }

    //初始化变量
    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();//全局变量
        // m_model is read by OnFetchPatentView and by both click handlers, so the Intent has to
        // carry it.
        m_model = getIntent().getParcelableExtra("model");
        long m_ulItemId = getIntent().getLongExtra("requireid", 0);
        // The code branches on "draft", "check", "approve" and "return". Any other value leaves
        // the commit button at its layout default and sets no extras on the edit intent.
        m_szStatus = getIntent().getStringExtra("status");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我找专利");

        m_textName = (TextView) findViewById(R.id.text_name);     //技术名称
        m_layoutIndustry = (RelativeLayout) findViewById(R.id.layout_industry);       //项目所属行业
        m_textIndustry = (TextView) findViewById(R.id.text_industry);     //项目所属行业
        m_layoutWay = (RelativeLayout) findViewById(R.id.layout_way);         //期望的合作方式
        m_textWay = (TextView) findViewById(R.id.text_way);         //期望的合作方式
        m_layoutTime = (RelativeLayout) findViewById(R.id.layout_time);       //截止日期
        m_textTime = (TextView) findViewById(R.id.text_time);       //截止日期
        m_textDetailHint = (TextView) findViewById(R.id.text_detail_hint);      //项目概述
        m_textDetail = (TextView) findViewById(R.id.text_detail);      //项目概述
        m_textCommit = (TextView) findViewById(R.id.text_commit);      //公开
        m_textUpdate = (TextView) findViewById(R.id.text_update);      //修改
        m_imgUpdate = (ImageView) getViewById(R.id.img_update);
        m_imgCommit = (ImageView) getViewById(R.id.img_commit);
        m_layoutUpdate = (LinearLayout) getViewById(R.id.layout_update);
        m_layoutCommit = (LinearLayout) getViewById(R.id.layout_commit);

        // These rows are made visible here, so this screen shows industry, cooperation way and
        // deadline for the record.
        m_layoutIndustry.setVisibility(View.VISIBLE);
        m_layoutWay.setVisibility(View.VISIBLE);
        m_layoutTime.setVisibility(View.VISIBLE);
        m_textDetailHint.setText("技术概述");

        // The status sets up the commit button. "draft" makes it a submit action and "check" makes
        // it a withdraw-review action. For "approve" and "return" it is hidden, which leaves only
        // editing.
        if (m_szStatus.equals("draft")) {
            m_textCommit.setText("提     交");
            m_imgCommit.setImageResource(R.mipmap.icon_down_relase);
        } else if (m_szStatus.equals("check")) {
            m_textCommit.setText("撤销审核");
            m_imgCommit.setImageResource(R.mipmap.icon_down_cancle);
        } else if (m_szStatus.equals("approve")) {
            m_layoutCommit.setVisibility(View.GONE);
        } else if (m_szStatus.equals("return")) {
            m_layoutCommit.setVisibility(View.GONE);
        }

        m_layoutUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyRequirePatentViewActivity.this, FindPatentActivity.class);
                // Tells the editor whether it is editing a draft. "return" records are opened as
                // drafts, and "approve" also sets an approve flag.
                if (m_szStatus.equals("draft")) {
                    intent.putExtra("draft", true);
                } else if (m_szStatus.equals("check")) {
                    intent.putExtra("draft", false);
                } else if (m_szStatus.equals("approve")) {
                    intent.putExtra("draft", false);
                    intent.putExtra("approve", true);
                } else if (m_szStatus.equals("return")) {
                    intent.putExtra("draft", true);
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("model", m_model);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submitting a draft sets publish type "02" on m_model before the call, so both
                // the request and the event posted on success carry "02". The other update fields
                // are sent as empty strings.
                if (m_szStatus.equals("draft")) {
                    m_model.m_szPublishType = "02";
                    ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
                    Call<Object> call = iTechnologyResource.updateXQProject(m_application.m_szSessionId, m_model.m_szID, "", "", "", "", "", m_model.m_szPublishType);
                    UtilModel.FetchMap(MyRequirePatentViewActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            // The event and the toast only follow an "ok" reply; any other ret
                            // value ends without feedback.
                            if (map.get("ret").equals("ok")) {
                                // The posted model reaches the list fragments, which update or
                                // drop the row, and onEventMainThread here, which closes this
                                // screen.
                                EventBus.getDefault().post(m_model);
                                Toast.makeText(MyRequirePatentViewActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(String string) {
                            Toast.makeText(MyRequirePatentViewActivity.this, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();

                        }
                    });

                } else if (m_szStatus.equals("check")) {
                    // Withdrawing a review sends "01". The draft list reloads itself when it
                    // receives a "01" model it does not already show.
                    m_model.m_szPublishType = "01";
                    ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
                    Call<Object> call = iTechnologyResource.updateXQProject(m_application.m_szSessionId, m_model.m_szID, "", "", "", "", "", "01");
                    UtilModel.FetchMap(MyRequirePatentViewActivity.this, call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            if (map.get("ret").equals("ok")) {
                                EventBus.getDefault().post(m_model);
                                Toast.makeText(MyRequirePatentViewActivity.this, "撤销成功", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(String string) {
                            Toast.makeText(MyRequirePatentViewActivity.this, "网络请求异常，请稍后重试！", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        });

    }

    @Override
    protected void loadData() {
        OnFetchPatentView();
        updateSuccessView();
    }

    /**
     * Fills the text views from m_model, with the long deadline formatted through
     * CMTool.getDayTimes. It runs on load and again when an event replaces the model.
     */
    private void OnFetchPatentView() {
        m_textName.setText(m_model.m_szTitle);
        m_textIndustry.setText(m_model.m_szIndustry);
        m_textWay.setText(m_model.m_szCooperationType);
        m_textTime.setText(CMTool.getDayTimes(m_model.m_ulDeadlinedate));
        m_textDetail.setText(m_model.m_szContent);
    }

    @Subscribe
    public void onEventMainThread(TechnologyModel model) {
        // Any TechnologyModel delivered here replaces the shown model, whatever its ID. The view
        // is redrawn and the activity then finishes, which returns to the list.
        m_model = model;
        this.OnFetchPatentView();
        finish();
    }
}
