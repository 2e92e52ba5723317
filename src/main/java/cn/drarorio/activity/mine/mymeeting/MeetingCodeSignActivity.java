/*
 * Shows one attendee's ticket in one of two modes, chosen only by whether the meetingticket extra
 * is present. Without it, a ticket object is assembled from separate extras and the continue
 * button restarts scanning. With it, the parcelled ticket is shown and the button is hidden. Both
 * modes then fill the same six text rows from one ticket object.
 */
package cn.drarorio.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ImsMeetingTicket;
import cn.drarorio.utils.CMTool;

/**
 * 参会人签到信息。
 * After a check-in (MyScanCodeActivity / MyInputCodeActivity) it is started with the ticket's
 * name, mobile, email, other, ticketid, addtime and the meetingid, placeid of the check-in, and
 * "继续扫描" opens the scanner again for the same meeting and place. From the attendee lists
 * (MyMeetingSigninMemberActivity) it is started with the Parcelable "meetingticket" and only shows
 * the attendee.
 */
public class MeetingCodeSignActivity extends BaseActivity {

    private ImsMeetingTicket m_imsMeetingTicket;
    private long m_ulMeetingID;
    private long m_ulPlaceID;

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_code_sign;
    }

    @Override
    protected void initVariables() {
        Intent intent = getIntent();
        m_imsMeetingTicket = intent.getParcelableExtra("meetingticket");
        // When absent, meetingid defaults to -1 and placeid to 0; both are used only to restart
        // the scanner in check-in mode.
        m_ulMeetingID = intent.getLongExtra("meetingid", -1);
        m_ulPlaceID = intent.getLongExtra("placeid", 0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView textState = getViewById(R.id.text_state);
        Button btnContinue = getViewById(R.id.button_continue);

        ImsMeetingTicket ticket = m_imsMeetingTicket;
        // A null field means check-in mode. The local ticket is built from extras so that the
        // shared display code below works on a single object either way.
        if (ticket == null) {
            // 签到结果
            setTitle("签到成功");
            Intent intent = getIntent();
            ticket = new ImsMeetingTicket();
            ticket.m_szName = intent.getStringExtra("name");
            ticket.m_szMobile = intent.getStringExtra("mobile");
            ticket.m_szEmail = intent.getStringExtra("email");
            ticket.m_szOther = intent.getStringExtra("other");
            ticket.m_ulTicketID = intent.getLongExtra("ticketid", 0);
            ticket.m_ulAddTime = intent.getLongExtra("addtime", 0);
            textState.setText("签到成功");
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MeetingCodeSignActivity.this, MyScanCodeActivity.class);
                    intent.putExtra("meetingid", m_ulMeetingID);
                    intent.putExtra("placeid", m_ulPlaceID);
                    // The scanner starts before this screen finishes, so pressing back in the
                    // scanner does not return to this result page.
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            // 签到详情
            setTitle("签到详情");
            // Only an m_ulSignin of exactly 1 counts as signed in; any other value shows 未签到.
            textState.setText(ticket.m_ulSignin == 1 ? "已签到" : "未签到");
            btnContinue.setVisibility(View.GONE);
        }

        ((TextView) getViewById(R.id.text_name)).setText("姓名：" + ticket.m_szName);
        ((TextView) getViewById(R.id.text_mobile)).setText("手机：" + ticket.m_szMobile);
        ((TextView) getViewById(R.id.text_email)).setText("邮箱：" + ticket.m_szEmail);
        ((TextView) getViewById(R.id.text_other)).setText("其他：" + ticket.m_szOther);
        ((TextView) getViewById(R.id.text_ticketid)).setText("门票编号：" + ticket.m_ulTicketID);
        ((TextView) getViewById(R.id.text_addtime)).setText("报名时间：" + CMTool.getAllTime(ticket.m_ulAddTime));
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }
}
