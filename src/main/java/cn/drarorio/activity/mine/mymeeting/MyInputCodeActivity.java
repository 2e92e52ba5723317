/*
 * Lets the user type a ticket number for a meeting venue and checks it with the server using the
 * session id, place id and meeting id passed in by the caller. On success each returned packet
 * goes through OnC2SReceivedPacket, and a sign-in ticket packet is unpacked by FetchMeetingSignIn,
 * whose ticket details open MeetingCodeSignActivity and close this screen. The right title action
 * switches to the scanner screen and carries the same two ids.
 */
package cn.drarorio.activity.mine.mymeeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsMeetingSignIn;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.view.camera.CameraManager;
import cn.drarorio.viewModel.MeetingViewModel;

import java.util.List;

import retrofit2.Call;

public class MyInputCodeActivity extends BaseActivity{
    private Button m_btnScan;
    private EditText m_editText;
    private long m_ulPlaceID,m_ulMeetingID;
    private MyApplication m_application;
    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket_sign;
    }

    @Override
    protected void initVariables() {
        CameraManager.init(getApplication());
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_btnScan = (Button) findViewById(R.id.button_scan);
        m_editText = (EditText) findViewById(R.id.text_ticket_no);
        m_application = (MyApplication)getApplication();
        // Missing extras default to 0 for the meeting and -1 for the place; both are sent
        // unchanged in the request and forwarded to the next screen.
        m_ulMeetingID = getIntent().getLongExtra("meetingid",0);
        m_ulPlaceID = getIntent().getLongExtra("placeid",-1);
        setTitle("输入票号");
        setTvRight1("扫一扫");
        setShowRight1(true);

        m_btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a whitespace-only entry such as "   " count as empty, so it shows
                // the toast and sends no request.
                String szCode = m_editText.getText().toString().trim();
                if (szCode.equals("")){
                    Toast.makeText(MyInputCodeActivity.this,"票号不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    FetchSigninMeetingTicket(szCode,m_ulPlaceID,m_ulMeetingID);
                }
            }
        });
    }

    @Override
    public void action_Right1(View v) {
        Intent intent = new Intent(this,MyScanCodeActivity.class);
        intent.putExtra("meetingid",m_ulMeetingID);
        intent.putExtra("placeid",m_ulPlaceID);
        startActivity(intent);
        // Finishing here removes this screen from the back stack, so the scanner replaces it
        // rather than stacking on top of it.
        finish();
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * 验证用户输入的票号
     */
    private void FetchSigninMeetingTicket(String code, long ulPlaceID, long ulMeetingID) {
        String szSSID = MyApplication.m_szSessionId;
        Call<Object> call = UtilHttpRequest.getIMeetingResource().GetSigninMeetingTicket(szSSID,code,ulPlaceID,ulMeetingID);
        MeetingViewModel.GetSigninMeetingTicket(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Each element is cast to CmdPacket and dispatched in the order received; packets
                // of other commands are ignored by the dispatcher.
                for (int i = 0 ;i<list.size();i++){
                    CmdPacket cmdPacket = (CmdPacket) list.get(i);
                    OnC2SReceivedPacket( cmdPacket);
                }
            }

            @Override
            public void onFailure(String message) {
                // The failure text is matched by substring, and the first match wins; a message
                // containing none of the three markers produces no toast.
                if(message.contains("creator_error")){
                    toast("无法验证该活动门票！");
                }else if(message.contains("time_error")){
                    toast("该活动门票已过期！");
                }else if(message.contains("Error")){
                    toast("签到失败！");
                }
            }
        });
    }

    public void OnC2SReceivedPacket( CmdPacket InCmdPacket )
    {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        // Only the sign-in ticket command in the XNS_IM namespace is acted on; it returns at once
        // after starting the next screen.
        if (szXNS.equals("XNS_IM") && szCmd.equals("SIGNIN_MEETING_TICKET"))
        {
            FetchMeetingSignIn( InCmdPacket );
            return;
        }
    }
    private void FetchMeetingSignIn(CmdPacket inCmdPacket){
        ImsMeetingSignIn  imsMeetingSignIn = new ImsMeetingSignIn();
        // Fills imsMeetingSignIn from the packet; the ticket fields read below come from this
        // call, so it must run first.
        m_application.m_IMCImpl.PopCmdPacketToImsMeetingSignin( inCmdPacket,imsMeetingSignIn);
        Intent intent  = new Intent(this,MeetingCodeSignActivity.class);
        intent.putExtra("name",imsMeetingSignIn.m_imsMeetingTicket.m_szName);
        intent.putExtra("mobile",imsMeetingSignIn.m_imsMeetingTicket.m_szMobile);
        intent.putExtra("email",imsMeetingSignIn.m_imsMeetingTicket.m_szEmail);
        intent.putExtra("other",imsMeetingSignIn.m_imsMeetingTicket.m_szOther);
        intent.putExtra("ticketid",imsMeetingSignIn.m_imsMeetingTicket.m_ulTicketID);
        intent.putExtra("addtime",imsMeetingSignIn.m_imsMeetingTicket.m_ulAddTime);
        // The ids from this screen's own intent are forwarded, because the sign screen needs the
        // same meeting and place.
        intent.putExtra("meetingid",m_ulMeetingID);
        intent.putExtra("placeid",m_ulPlaceID);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
        finish();
    }
}
