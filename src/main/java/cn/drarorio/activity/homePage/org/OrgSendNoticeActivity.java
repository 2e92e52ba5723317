/*
 * Lets the user write a notice title and body and send it to the companies passed in through the
 * "list" extra. The selected companies are shown through OrgSendNoticeSelAdapter, and removals
 * reported back through the listener shrink m_listSel and refresh the count label. Tapping the
 * post layout runs validate(), which also builds the member ID string, and only if that passes
 * does sendmsg() issue the request. After a successful send, or when going back after removals,
 * the current list is posted on EventBus as an ImsCompanyEventList.
 */
package cn.drarorio.activity.homePage.org;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.OrgSendNoticeSelAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.interfaces.IOrgResource;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsCompany;
import cn.drarorio.model.ImsCompanyEventList;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.MyListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 描述:发送通知
 */

public class OrgSendNoticeActivity extends BaseActivity {
    private MyApplication m_application;            //上下文

    private LinearLayout m_layoutCount;         //展示数量父布局
    private TextView m_textCount;               //展示数量
    private EditText m_textNoticeTitle;         //展示发送通知的标题
    private EditText m_textNoticeContext;       //展示发送通知的内容
    private LinearLayout m_layoutPost;              //提交数据
    /**
     * The single list that removals, the post-send clear and both EventBus posts all act on in
     * place; it is also the list handed to the adapter.
     */
    private ArrayList<ImsCompany> m_listSel;        //被选择的企业集合

    private MyListView m_listView;
    private OrgSendNoticeSelAdapter m_adapter;        //适配器

    /**
     * Rebuilt by validate() before each send as the selected user IDs joined by "|", for example
     * IDs 11 and 25 give "11|25".
     */
    private String m_szMemberID = "";               //用户ID
    private ProgressDialog m_progressDialog;        //提交数据时的弹框

    /**
     * Set by a removal (action 4) so that onBtnCancel posts the changed list once.
     */
    private boolean m_isChange = false;            //操作数据是否改变

    @Override
    public int getMainLayout() {
        return R.layout.activity_org_send_notice;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // The caller must supply this extra, because initViews reads its size without a null
        // check.
        m_listSel = (ArrayList<ImsCompany>) getIntent().getSerializableExtra("list");   //接受序列化信息
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        /*---------------页面控件初始化----------------*/
        m_layoutCount = (LinearLayout) findViewById(R.id.layout_count);
        m_textCount = (TextView) findViewById(R.id.text_count);
        m_textNoticeTitle = (EditText) findViewById(R.id.text_notice_title);
        m_textNoticeContext = (EditText) findViewById(R.id.text_notice_context);
        m_layoutPost = (LinearLayout) findViewById(R.id.layout_post);
        m_listView = (MyListView) findViewById(R.id.list_view);

        /*-----------------页面展示数据----------------*/
        setTitle("发送通知"); //标题
        // Prefill happens only when a "msgtitle" extra is present, and the body is then taken from
        // "msgintro".
        if (getIntent().getStringExtra("msgtitle") != null) {
            m_textNoticeTitle.setText(getIntent().getStringExtra("msgtitle"));
            m_textNoticeContext.setText(getIntent().getStringExtra("msgintro"));
        }
        // setSendVis rewrites this same label after each removal.
        m_textCount.setText("您将发通知给" + m_listSel.size() + "个企业");  //展示数据

        /*---------------适配器展示被选中的企业----------------*/
        m_adapter = new OrgSendNoticeSelAdapter(this, m_listSel, R.layout.list_item_org_notice_sel, listener);
        m_listView.setAdapter(m_adapter);

        /*-----------------------展示发送通知的内容如果过长就设置父控件不拦截触摸事件---------------*/
        m_textNoticeContext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Once the body is longer than 127 characters, a touch asks the parent not to
                // intercept, so the field can scroll its own text instead of the page. ACTION_UP
                // hands interception back. Returning false still lets the EditText handle the
                // event normally.
                if (m_textNoticeContext.getText().length() > 127) {
                    if (view.getId() == R.id.text_notice_context) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        // Masking drops the pointer-index bits so only the action type is
                        // compared.
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                }
                return false;
            }
        });

        m_layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();  //提交数据
            }
        });
    }

    /****************发送通知**************************/
    private void post() {
        if (validate()) {
            sendmsg();  //发送通知
        }
    }

    /**************数据验证*************************/
    private boolean validate() {
        // The checks run in order and stop at the first failure, showing a toast for that field.
        if (StringUtils.isEmpty(m_listSel)) {
            toast("请选择企业");
            return false;
        }
        if (StringUtils.isEmpty(m_textNoticeTitle)) {
            toast("请填写通知标题");
            return false;
        }
        if (StringUtils.isEmpty(m_textNoticeContext)) {
            toast("请填写通知内容");
            return false;
        }

        // Resetting first keeps a retry from appending to the string left by an earlier attempt.
        // Example: IDs 11 and 25 give "11|25|", and cutting at the last "|" leaves "11|25".
        m_szMemberID = "";
        for (int i = 0; i < m_listSel.size(); i++) {
            m_szMemberID = m_szMemberID + m_listSel.get(i).m_ulUserID + "|";  //用户ID
        }
        if (StringUtils.isEmpty(m_szMemberID)) {
            toast("请选择企业");
            return false;
        } else {
            m_szMemberID = m_szMemberID.substring(0, m_szMemberID.lastIndexOf("|"));
        }

        return true;
    }


    /*************加载数据*********************/
    @Override
    protected void loadData() {
        updateSuccessView();
    }


    /****************发送通知******************************/
    private void sendmsg() {
        // The dialog cannot be cancelled and the post button is disabled, so no second request
        // starts while one is in flight. Both callbacks dismiss the dialog and re-enable the
        // button.
        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setMessage("提交中...");
        m_progressDialog.setCancelable(false);
        m_progressDialog.show();

        m_layoutPost.setEnabled(false);

        IOrgResource iOrgResource = UtilHttpRequest.getIOrgResource();
        Call<Object> call = iOrgResource.Sendmsg(MyApplication.m_szSessionId, m_szMemberID, StringUtils.getEditText(m_textNoticeTitle), StringUtils.getEditText(m_textNoticeContext));
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_progressDialog.dismiss();
                m_layoutPost.setEnabled(true);

                // "ret" is compared case-insensitively. On success the selection is cleared, the
                // adapter is refreshed and the now-empty list is posted, and the dialog's confirm
                // button closes the screen.
                if (map.get("ret").equalsIgnoreCase("ok")) {
                    m_listSel.clear();
                    m_adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new ImsCompanyEventList(m_listSel));                     //eventbus刷新数据,并实时更新
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrgSendNoticeActivity.this);
                    builder.setMessage("您已成功发送通知");      //提示信息
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    });
                    builder.create();
                    builder.show();
                } else if (map.get("ret").equals("Error") && map.get("error").equals("Auth Error")) {
                    toast("请重新登录"); //提示信息
                } else {
                    toast("提交失败"); //提示信息
                }
            }

            @Override
            public void onFailure(String error) {
                m_progressDialog.dismiss();
                m_layoutPost.setEnabled(true);
                toast("网络请求异常，请稍后重试！");
            }
        });
    }

    /***********************************接口回调***********************************/
    private ICustomListener listener = new ICustomListener() {

        @Override
        public void onCustomListener(int iAction, Object Object, int position) {
            // Action codes come from the adapter. Code 0 only refreshes the count, and code 4
            // removes the row at position, marks the list changed and refreshes the adapter and
            // count. Other codes are ignored.
            switch (iAction) {
                case 0:  //设置发给多少企业
                    setSendVis();
                    break;
                case 4:  //移除企业,返回时通知刷新数据
                    m_isChange = true;
                    m_listSel.remove(position);        //移除当前位置的List
                    m_adapter.notifyDataSetChanged();  //告诉adapter数据改变需要重新绘制
                    setSendVis();
                    break;
                default:
                    break;
            }

        }
    };

    /******************设置发给多少企业********************************/
    private void setSendVis() {
        m_textCount.setText("您将发通知给" + m_listSel.size() + "个企业");
    }

    /*************************监听返回按钮**********************************/
    @Override
    public void onBtnCancel() {
        // The flag is cleared before posting, so a batch of removals produces one event.
        if (m_isChange) {
            m_isChange = false;
            EventBus.getDefault().post(new ImsCompanyEventList(m_listSel));                     //eventbus刷新数据,并实时更新

        }
        super.onBtnCancel();
    }
}
