/*
 * Lets the user rate and review one order. The caller passes the order as the parcelable extra
 * "item". The user picks one of three grade options, sets two star ratings and writes a comment.
 * Submit first validates, then posts the evaluation with the session id. A "ret" of "ok" returns
 * RESULT_OK to the caller and finishes; any other value shows a failure toast; a null map or a
 * network failure does nothing.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ServerListEntity;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.viewModel.UtilModel;

import java.util.Map;

import retrofit2.Call;

public class MyServerCommetActivity extends BaseActivity {
    /**
     * Supplies the title text, the order id (m_szUid) and the service id for the request.
     * initViews reads it directly, so the "item" extra must be present.
     */
    private ServerListEntity m_Entity;

    private TextView m_textName, m_mS1, m_mS2, m_mS3, m_textSubmit;
    private RatingBar m_mRetingbar1, m_mRetingbar2;
    private EditText m_editContent;

    @Override
    protected void initVariables() {
        m_Entity = (ServerListEntity) getIntent().getParcelableExtra("item");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("发表评论");
        updateSuccessView();
        m_textName = (TextView) findViewById(R.id.text_name);
        m_mS1 = (TextView) findViewById(R.id.m_s1);
        m_mS2 = (TextView) findViewById(R.id.m_s2);
        m_mS3 = (TextView) findViewById(R.id.m_s3);
        m_mRetingbar1 = (RatingBar) findViewById(R.id.m_retingbar1);
        m_mRetingbar2 = (RatingBar) findViewById(R.id.m_retingbar2);
        m_editContent = (EditText) findViewById(R.id.edit_content);
        m_textSubmit = (TextView) findViewById(R.id.text_submit);
        // The three grade views act as one radio group. Clicking one selects it and clears the
        // other two, and clicking the selected one changes nothing, so at most one is ever
        // selected.
        m_mS1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!m_mS1.isSelected()) {
                    m_mS1.setSelected(true);
                    m_mS2.setSelected(false);
                    m_mS3.setSelected(false);
                }
            }
        });
        m_mS2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!m_mS2.isSelected()) {
                    m_mS1.setSelected(false);
                    m_mS2.setSelected(true);
                    m_mS3.setSelected(false);
                }
            }
        });
        m_mS3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!m_mS3.isSelected()) {
                    m_mS1.setSelected(false);
                    m_mS2.setSelected(false);
                    m_mS3.setSelected(true);
                }
            }
        });
        m_textSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only after validation passes, which guarantees a grade and
                // non-empty text.
                if (viladate()) {
                    AddFwtEvaluation();
                }
            }
        });

        m_textName.setText("标题：" + m_Entity.m_szServicename);
    }

    /**
     * Checks a grade first, then the text, and toasts only the first problem found. The rating
     * bars are not checked, so zero stars can be submitted.
     */
    private boolean viladate() {
        boolean ret = false;
        if (!m_mS1.isSelected() && !m_mS2.isSelected() && !m_mS3.isSelected()) {
            toast("请选择评价等级");
        } else if (StringUtils.isEmpty(m_editContent)) {
            toast("请输入评价内容");
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /*-----------------------------生命周期-----------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_server_comment;
    }

    /*-----------------------------网络请求-----------------------------*/
    private void AddFwtEvaluation() {
        // merit can only stay "" when no grade is selected, a case viladate has already rejected;
        // grades map to "1" through "3".
        String merit = "";//评价等级
        String orderid = m_Entity.m_szUid;//订单主键
        String serviceid = m_Entity.m_szServiceid;//服务主键
        if (m_mS1.isSelected()) {
            merit = "1";
        } else if (m_mS2.isSelected()) {
            merit = "2";
        } else if (m_mS3.isSelected()) {
            merit = "3";
        }
        // Ratings are truncated to whole numbers, for example 3.5 stars becomes "3". The second
        // bar supplies attitude and the first supplies quality.
        String attitude = "" + (int) m_mRetingbar2.getRating();//服务态度
        String quality = "" + (int) m_mRetingbar1.getRating();//服务质量
        String comment = StringUtils.getEditText(m_editContent);//评论内容

        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        MyApplication application = (MyApplication) getApplication();
        Call<Object> call = iServerResource.AddFwtEvaluation(application.m_szSessionId, orderid, serviceid, merit, attitude, quality, comment);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map == null)
                    return;
                String result = map.get("ret");
                // The caller receives RESULT_OK with an empty intent; no data is passed back.
                if (result.equals("ok")) {
                    toast("评论成功");
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (result.equals("exist")) {
                        toast("提交失败");
                    } else {
                        toast("提交失败");
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

}
