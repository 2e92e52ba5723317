/*
 * Collects a sign-up form for one meeting and submits it as a ticket request. initVariables reads
 * the meeting data from the launching Intent, and initViews shows the price, remaining places and
 * deadline. OnBtnSubmit checks login, validates the fields, chooses between a new join and a
 * resubmission of the main ticket, then reloads the application's ticket list before closing. A
 * non-zero m_ulMajorTicketID is the one flag that switches the screen into the add-another-person
 * mode, so initVariables must fill it before initViews sets the title and before any submit.
 */
package cn.drarorio.activity.homePage.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IMeetingResource;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.model.ImsMeetingTicket;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.viewModel.MeetingViewModel;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 会议报名。Started from MeetingDetailActivity with meetingid, meeting_name, quota, people,
 * ticket_price, ticket_overtime and ticket_setting; "mark" = "continue" with
 * "ticket_majorticketid" signs up one more person under the user's main ticket. If that main
 * ticket was rejected it is submitted again (ReJoinMeeting) instead. On success the ticket cache
 * of IMCImpl is fetched again so the ticket screens show the new ticket.
 */
public class MeetingSignUpActivity extends BaseActivity {

    private MyApplication m_application;

    private long m_ulMeetingID;
    /**
     * Stays 0 unless the Intent carries mark "continue"; a 0 still goes to JoinMeeting as the
     * major ticket id and selects the plain sign-up title.
     */
    private long m_ulMajorTicketID;
    private long m_ulQuota;
    private long m_ulPeople;
    private long m_ulTicketOverTime;
    private String m_szMeetingName;
    private String m_szTicketPrice;
    private String m_szTicketSetting;

    private EditText m_editName;
    private EditText m_editMobile;
    private EditText m_editEmail;
    private EditText m_editOther;
    private Button m_btnSubmit;

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_sign_up;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        Intent intent = getIntent();
        m_ulMeetingID = intent.getLongExtra("meetingid", 0);
        m_szMeetingName = intent.getStringExtra("meeting_name");
        m_ulQuota = intent.getLongExtra("quota", 0);
        m_ulPeople = intent.getLongExtra("people", 0);
        m_szTicketPrice = intent.getStringExtra("ticket_price");
        m_ulTicketOverTime = intent.getLongExtra("ticket_overtime", 0);
        m_szTicketSetting = intent.getStringExtra("ticket_setting");
        // The main-ticket id is read only with this mark, so a ticket_majorticketid extra sent
        // without it is ignored.
        if ("continue".equals(intent.getStringExtra("mark"))) {
            m_ulMajorTicketID = intent.getLongExtra("ticket_majorticketid", 0);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(m_ulMajorTicketID != 0 ? "继续报名" : "会议报名");

        TextView textName = getViewById(R.id.text_meeting_name);
        TextView textPrice = getViewById(R.id.text_ticket_price);
        TextView textQuota = getViewById(R.id.text_quota);
        TextView textOverTime = getViewById(R.id.text_overtime);
        m_editName = getViewById(R.id.edit_name);
        m_editMobile = getViewById(R.id.edit_mobile);
        m_editEmail = getViewById(R.id.edit_email);
        m_editOther = getViewById(R.id.edit_other);
        m_btnSubmit = getViewById(R.id.button_submit);

        textName.setText(m_szMeetingName);
        // A missing price and the literal "0" both count as free; any other string, e.g. "50", is
        // shown as 票价：50元 without being parsed, so "0.00" would be shown as a price.
        if (StringUtils.isEmpty(m_szTicketPrice) || m_szTicketPrice.equals("0")) {
            textPrice.setText("票价：免费");
        } else {
            textPrice.setText("票价：" + m_szTicketPrice + "元");
        }
        // Clamped at zero, so an oversubscribed meeting, e.g. quota 100 with 103 people, shows 0
        // instead of -3.
        textQuota.setText("剩余名额：" + Math.max(m_ulQuota - m_ulPeople, 0));
        textOverTime.setText("报名截止：" + CMTool.getAllTime(m_ulTicketOverTime));
        // 会议发布者要求填写的其他报名信息
        if (!StringUtils.isEmpty(m_szTicketSetting)) {
            m_editOther.setHint(m_szTicketSetting);
        }

        m_btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBtnSubmit();
            }
        });
    }

    @Override
    protected void loadData() {
        // Nothing is loaded from the network; all data came with the Intent, so the content view
        // is shown at once.
        updateSuccessView();
    }

    private void OnBtnSubmit() {
        // Login is checked before any field, so an anonymous user goes straight to the login
        // screen and the form input is not validated.
        if (!m_application.IsLogin()) {
            Intent intent = new Intent(this, LoginActvity.class);
            intent.putExtra("mark", "login");
            jumpActivity(intent);
            return;
        }
        String szName = StringUtils.getEditText(m_editName);
        String szMobile = StringUtils.getEditText(m_editMobile);
        String szEmail = StringUtils.getEditText(m_editEmail);
        String szOther = StringUtils.getEditText(m_editOther);
        // Name and a valid mobile are required, and email is optional but must be well formed when
        // given; the deadline check comes last, so form errors are reported even after sign-up has
        // closed.
        if (szName.equals("")) {
            toast("请输入姓名");
            return;
        }
        if (!CMTool.getIsMobile(szMobile)) {
            toast("请正确输入手机号");
            return;
        }
        if (!szEmail.equals("") && !CMTool.getIsEmail(szEmail)) {
            toast("请正确输入邮箱");
            return;
        }
        if (CMTool.getCompareToTime(m_ulTicketOverTime)) {
            toast("报名已结束");
            return;
        }

        IMeetingResource resource = UtilHttpRequest.getIMeetingResource();
        Call<Object> call;
        // The main ticket is looked up in the cached ticket list; if it is missing from that
        // cache, the request falls back to JoinMeeting.
        ImsMeetingTicket majorTicket = m_application.m_IMCImpl.GetMeetingTicketInfo(m_ulMajorTicketID);
        // ReJoinMeeting is chosen only when all three hold: continue mode, the main ticket is in
        // the cache, and its status is 2.
        if (m_ulMajorTicketID != 0 && majorTicket != null && majorTicket.m_ulStatus == 2) {
            // 主票被拒绝：重新提交该票
            call = resource.ReJoinMeeting(MyApplication.m_szSessionId, szName, szMobile, szEmail, szOther, m_ulMeetingID, m_ulMajorTicketID);
        } else {
            call = resource.JoinMeeting(MyApplication.m_szSessionId, szName, szMobile, szEmail, szOther, m_ulMeetingID, m_ulMajorTicketID);
        }
        // The call goes to addRequrst before it is sent, and the button is disabled so repeated
        // taps cannot send duplicate sign-ups while it is pending.
        addRequrst(call);
        m_btnSubmit.setEnabled(false);
        MeetingViewModel.JoinMeeting(call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                toast("报名成功，请等待审核");
                // 刷新会议票缓存后关闭
                m_application.m_IMCImpl.FetchMeetingTicket(new ResultArrayCallBack() {
                    @Override
                    public void onSuccess(List result) {
                        // finish runs on both outcomes of the ticket reload, so the screen closes
                        // once the reload settles; only a failed sign-up below keeps the form
                        // open.
                        finish();
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(String errMsg) {
                // The button is enabled again only here, so the user can correct the input and
                // retry; the server's message is shown when it is not empty.
                m_btnSubmit.setEnabled(true);
                toast(StringUtils.isEmpty(errMsg) ? "报名失败" : errMsg);
            }
        });
    }
}
