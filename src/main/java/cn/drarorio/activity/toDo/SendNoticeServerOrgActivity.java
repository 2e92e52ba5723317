/*
 * Sends a solution-collection request to service organisations passed in as a serializable list.
 * The user can untick entries before sending. The list is shown through an adapter that reports
 * tick changes through listener, which recounts the ticked entries into the header text. On a post
 * tap, validate checks the title and content and rebuilds m_szMemberID from the ticked entries;
 * Sendmsg then posts it with the editable contact name and mobile. On success an event goes out on
 * the default EventBus, then a confirmation dialog closes the activity.
 */
package cn.drarorio.activity.toDo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.ServerListServerOrgSelAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.model.ServerOrgEntity;
import cn.drarorio.utils.EventBusKey;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.MyListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 方案征集：把标题、说明和联系方式发给选中的服务机构。
 * 列表里取消勾选的机构不发送。
 */
public class SendNoticeServerOrgActivity extends BaseActivity {

    private EditText m_textNoticeTitle;      //标题
    private EditText m_textNoticeContext;    //内容
    private EditText m_textContactName;      //联系人
    private EditText m_textMobile;           //联系电话
    private TextView m_textCount;            //发送数量
    private LinearLayout m_layoutPost;       //发送
    private MyListView m_listView;

    /**
     * The same list object is handed to the adapter; validate and setSendVis read each entry's
     * isCheck from it.
     */
    private ArrayList<ServerOrgEntity> m_listSel;   //选中的服务机构
    private ServerListServerOrgSelAdapter m_adapter;
    private String m_szMemberID = "";               //接收者ID，以“|”分隔
    private ProgressDialog m_progressDialog;

    @Override
    public int getMainLayout() {
        return R.layout.activity_send_notice_server_org;
    }

    @Override
    protected void initVariables() {
        // A missing extra gives an empty list, so nothing is shown and validate refuses to send.
        m_listSel = (ArrayList<ServerOrgEntity>) getIntent().getSerializableExtra("list");
        if (m_listSel == null) {
            m_listSel = new ArrayList<ServerOrgEntity>();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("方案征集");
        m_textNoticeTitle = (EditText) findViewById(R.id.text_notice_title);
        m_textNoticeContext = (EditText) findViewById(R.id.text_notice_context);
        m_textContactName = (EditText) findViewById(R.id.text_contactname);
        m_textMobile = (EditText) findViewById(R.id.text_mobile);
        m_textCount = (TextView) findViewById(R.id.text_count);
        m_layoutPost = (LinearLayout) findViewById(R.id.layout_post);
        m_listView = (MyListView) findViewById(R.id.list_view);

        // Content is filled only when a title was passed. If msgintro is absent, setText(null)
        // leaves the field empty.
        if (getIntent().getStringExtra("msgtitle") != null) {
            m_textNoticeTitle.setText(getIntent().getStringExtra("msgtitle"));
            m_textNoticeContext.setText(getIntent().getStringExtra("msgintro"));
        }

        // 联系人和电话默认取本人资料
        ImsUserInfo userInfo = ((MyApplication) getApplication()).GetLocalUserInfo();
        if (userInfo != null) {
            // The nickname stands in for an empty real name, and the telephone for an empty
            // mobile.
            m_textContactName.setText(StringUtils.isEmpty(userInfo.m_szRealName) ? userInfo.m_szNickName : userInfo.m_szRealName);
            m_textMobile.setText(StringUtils.isEmpty(userInfo.m_szMobile) ? userInfo.m_szTelephone : userInfo.m_szMobile);
        }

        m_adapter = new ServerListServerOrgSelAdapter(this, m_listSel, R.layout.list_item_server_org_sel, listener);
        m_listView.setAdapter(m_adapter);
        // Sets the count for the initial ticks, before any change is reported.
        setSendVis();

        m_layoutPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    Sendmsg();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private boolean validate() {
        if (StringUtils.isEmpty(m_textNoticeTitle)) {
            toast("请填写标题");
            return false;
        }
        if (StringUtils.isEmpty(m_textNoticeContext)) {
            toast("请填写内容");
            return false;
        }
        // Reset before the loop, so a second attempt does not append to the ids of the first.
        m_szMemberID = "";
        for (int i = 0; i < m_listSel.size(); i++) {
            if (m_listSel.get(i).isCheck) {
                // Each ticked uid is followed by "|": with uids 3 and 7 ticked this gives "3|7|",
                // and the substring below trims it to "3|7".
                m_szMemberID = m_szMemberID + m_listSel.get(i).m_szUid + "|";
            }
        }
        // With nothing ticked the string is empty and the method returns here, before the trim, so
        // lastIndexOf is never -1 when substring runs.
        if (StringUtils.isEmpty(m_szMemberID)) {
            toast("请选择要发送的服务机构");
            return false;
        }
        m_szMemberID = m_szMemberID.substring(0, m_szMemberID.lastIndexOf("|"));
        return true;
    }

    /**
     * 发送方案征集
     */
    private void Sendmsg() {
        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setMessage("提交中...");
        m_progressDialog.setCancelable(false);
        m_progressDialog.show();
        m_layoutPost.setEnabled(false);

        // The contact name and mobile are sent as edited, not taken from the stored profile.
        Call<Object> call = UtilHttpRequest.getIServerResource().Sendmsg(MyApplication.m_szSessionId, m_szMemberID,
                StringUtils.getEditText(m_textNoticeTitle), StringUtils.getEditText(m_textNoticeContext),
                StringUtils.getEditText(m_textMobile), StringUtils.getEditText(m_textContactName));
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_progressDialog.dismiss();
                m_layoutPost.setEnabled(true);
                String ret = map.get("ret");
                if ("ok".equalsIgnoreCase(ret)) {
                    // 服务机构列表据此清除勾选
                    EventBus.getDefault().post(EventBusKey.SENDMSGSUCCESS);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SendNoticeServerOrgActivity.this);
                    builder.setMessage("您已成功发送方案征集");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else if ("Error".equals(ret) && "Auth Error".equals(map.get("error"))) {
                    toast("请重新登录");
                } else {
                    toast("提交失败");
                }
            }

            // The dialog is dismissed and the button can be tapped again, but no toast is shown on
            // this path.
            @Override
            public void onFailure(String error) {
                m_progressDialog.dismiss();
                m_layoutPost.setEnabled(true);
            }
        });
    }

    /**
     * Passed to the adapter in initViews; only type 0 triggers a recount and other types are
     * ignored.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object data, int position) {
            // 0：勾选状态已切换
            if (type == 0) {
                setSendVis();
            }
        }
    };

    /**
     * Counts ticked entries afresh on each call instead of keeping a running total, so the text
     * stays correct whatever order ticks change in.
     */
    private void setSendVis() {
        int count = 0;
        for (int i = 0; i < m_listSel.size(); i++) {
            if (m_listSel.get(i).isCheck) {
                count++;
            }
        }
        m_textCount.setText("您将发送给" + count + "个服务机构");
    }
}
