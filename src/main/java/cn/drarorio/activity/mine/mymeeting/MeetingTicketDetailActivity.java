/*
 * Shows one meeting ticket: meeting facts, the holder's contact details, price and validity, and a
 * QR code built from the ticket code. The ticket is found in m_application.m_IMCImpl's cache by
 * ID; failing that, it comes from the "meetingticket" Parcelable extra, and if neither is
 * available at load time the cache is first refetched. The QR bitmap is cached on disk per ticket
 * ID and regenerated only when the file is missing. A sign-in reply packet, handled in
 * OnC2SReceivedPacket, swaps the cached ticket for the server's updated copy once and shows a
 * result toast.
 */
package cn.drarorio.activity.mine.mymeeting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsMeetingTicket;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import com.google.zxing.WriterException;

import java.io.File;
import java.util.List;

/**
 * 会议票券
 */
public class MeetingTicketDetailActivity extends BaseActivity implements View.OnClickListener {

    private MyApplication m_application;

    private ImageView m_imageMoreDetailOpen;
    private ImageView m_imageMoreDetailClose;
    private TextView m_textMoreDetail;

    private TextView m_textMeetTitle;
    private TextView m_textOrganizer;
    private TextView m_textTime;
    private TextView m_textAddress;
    private TextView m_textCode;

    private TextView m_textName;
    private TextView m_textMobile;
    private TextView m_textEmail;

    private TextView m_textTicketType;
    private TextView m_textTicketPrice;
    private TextView m_textTicketTime;
    private TextView m_textTicketState;

    private ImageView m_imageScan;

    private LinearLayout m_layoutMoreDetail;
    private LinearLayout m_layoutTicketTail;

    /**
     * Starts as the "meetingticketid" extra (0 when absent) and is overwritten in TicketDetail
     * with the ID of the ticket actually shown, which names the QR file.
     */
    private long m_ulMeetingTicketID;

    private ImsMeetingTicket m_imsMeetingTicket;

    /**
     * Counts applied sign-in replies, so only the first successful one changes the cache.
     */
    private int m_nScanCount = 0;
    /**
     * Tracks whether the extra-details section is open, so the layout tap toggles the right way;
     * each of the three click cases updates it.
     */
    private boolean m_bOpened = false;

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket_detail;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_imsMeetingTicket = new ImsMeetingTicket();
        m_ulMeetingTicketID = getIntent().getLongExtra("meetingticketid", 0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_imageScan = (ImageView) findViewById(R.id.image_scan);

        m_textCode = (TextView) findViewById(R.id.text_code);
        m_textMeetTitle = (TextView) findViewById(R.id.text_title);
        m_textOrganizer = (TextView) findViewById(R.id.text_organizer);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textAddress = (TextView) findViewById(R.id.text_address);
        m_textMoreDetail = (TextView) findViewById(R.id.text_more_detail);

        m_imageMoreDetailOpen = (ImageView) findViewById(R.id.image_more_detail_open);
        m_imageMoreDetailOpen.setOnClickListener(this);
        m_imageMoreDetailClose = (ImageView) findViewById(R.id.image_more_detail_close);
        m_imageMoreDetailClose.setOnClickListener(this);

        m_layoutMoreDetail = (LinearLayout) findViewById(R.id.layout_more_detail);
        findViewById(R.id.layout_more_detail_open).setOnClickListener(this);

        m_textName = (TextView) findViewById(R.id.text_name);
        m_textMobile = (TextView) findViewById(R.id.text_mobile);
        m_textEmail = (TextView) findViewById(R.id.text_email);

        m_textTicketType = (TextView) findViewById(R.id.text_ticket_type);
        m_textTicketPrice = (TextView) findViewById(R.id.text_ticket_price);
        m_textTicketTime = (TextView) findViewById(R.id.text_expire_time);

        m_layoutTicketTail = (LinearLayout) findViewById(R.id.layout_ticket_tail);

        m_textTicketState = (TextView) findViewById(R.id.text_ticket_state);

        m_textTitle.setText("会议票券");
    }


    @Override
    protected void loadData() {

        updateSuccessView();

        // 从待办进入时票可能还不在缓存中：先取我的会议票
        if (m_application.m_IMCImpl.GetMeetingTicketInfo(m_ulMeetingTicketID) == null && getIntent().getParcelableExtra("meetingticket") == null) {
            m_application.m_IMCImpl.FetchMeetingTicket(new ResultArrayCallBack() {
                @Override
                public void onSuccess(List result) {
                    if (m_application.m_IMCImpl.GetMeetingTicketInfo(m_ulMeetingTicketID) != null) TicketDetail();
                }

                @Override
                public void onFailure(String errMsg) {
                    // Shows a no-ticket message when the error equals Cmd.HttpResultEmpty, else
                    // the raw error text.
                    Toast.makeText(MeetingTicketDetailActivity.this, Cmd.HttpResultEmpty.equals(errMsg) ? "暂无票券" : errMsg, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        TicketDetail();
    }

    private void TicketDetail() {

        m_imsMeetingTicket = m_application.m_IMCImpl.GetMeetingTicketInfo(m_ulMeetingTicketID);


        if (m_imsMeetingTicket == null) {
            m_imsMeetingTicket = getIntent().getParcelableExtra("meetingticket");
        }
        // Takes the ID from the ticket itself, so a screen opened with only the Parcelable still
        // gets a real ID for the QR file path.
        m_ulMeetingTicketID = m_imsMeetingTicket.m_ulTicketID;

        m_textCode.setText("NO.:" + m_imsMeetingTicket.m_szCode);
        m_textMeetTitle.setText(m_imsMeetingTicket.m_imsMeeting.m_szName);
        m_textOrganizer.setText(m_imsMeetingTicket.m_imsMeeting.m_szSponsor);

        String szStartTime = CMTool.getAllTime(m_imsMeetingTicket.m_imsMeeting.m_ulStartTime);
        String szEndTime = CMTool.getAllTime(m_imsMeetingTicket.m_imsMeeting.m_ulEndTime);

        String szTime = szStartTime + "~" + szEndTime;

        m_textTime.setText(szTime);

        m_textAddress.setText(m_imsMeetingTicket.m_imsMeeting.m_szAddress);
        m_textName.setText(m_imsMeetingTicket.m_szName);
        m_textMobile.setText(m_imsMeetingTicket.m_szMobile);
        m_textEmail.setText(m_imsMeetingTicket.m_szEmail);
        m_textTicketType.setText(m_imsMeetingTicket.m_imsMeeting.m_szTicketType);

        // A null, empty or "0" price shows as free; any other value is shown with the currency
        // suffix.
        if (m_imsMeetingTicket.m_imsMeeting.m_szTicketPrice == null || m_imsMeetingTicket.m_imsMeeting.m_szTicketPrice.equals("") || m_imsMeetingTicket.m_imsMeeting.m_szTicketPrice.equals("0")) {
            m_textTicketPrice.setText("免费");
        } else {
            m_textTicketPrice.setText(m_imsMeetingTicket.m_imsMeeting.m_szTicketPrice + "元");
        }

        m_textTicketTime.setText(szEndTime);

        // Changes the tail only for an ended meeting; otherwise the layout's default background
        // and state text stay.
        if (CMTool.getCompareToTime(m_imsMeetingTicket.m_imsMeeting.m_ulEndTime)) {
            m_layoutTicketTail.setBackgroundResource(R.mipmap.meeting_ticket_bg_other_statu);
            m_textTicketState.setText("票劵已过期");
        }

        // the QR code image is cached on disk per ticket
        String path = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "ticket", m_ulMeetingTicketID, "ticketscan");

        File file = new File(path);

        if (file.exists()) {

            Bitmap bitmap = BitmapFactory.decodeFile(path);
            m_imageScan.setImageBitmap(bitmap);

        } else {

            try {
                // Encodes the ticket code into a vendor address, saves the bitmap under the ticket
                // ID so later visits read the file, then displays it.
                Bitmap bitmap = CMTool.Create2DCode(this, "http://app.ticket-vendor.example/?ticketcode=" + m_imsMeetingTicket.m_szCode);
                CMTool.saveTicketBitmap(bitmap, m_ulMeetingTicketID);
                m_imageScan.setImageBitmap(bitmap);
            } catch (WriterException e) {
                // On an encoding failure the error is only logged and the QR view stays empty.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.image_more_detail_open:
                m_imageMoreDetailOpen.setVisibility(View.GONE);
                m_imageMoreDetailClose.setVisibility(View.VISIBLE);
                m_layoutMoreDetail.setVisibility(View.VISIBLE);
                m_bOpened = true;
                break;

            case R.id.image_more_detail_close:
                m_imageMoreDetailOpen.setVisibility(View.VISIBLE);
                m_imageMoreDetailClose.setVisibility(View.GONE);
                m_layoutMoreDetail.setVisibility(View.GONE);
                m_bOpened = false;
                break;

            // Tapping the header row toggles the section, reusing the same view changes as the two
            // icon cases.
            case R.id.layout_more_detail_open:

                if (!m_bOpened) {
                    m_imageMoreDetailOpen.setVisibility(View.GONE);
                    m_imageMoreDetailClose.setVisibility(View.VISIBLE);
                    m_layoutMoreDetail.setVisibility(View.VISIBLE);
                    m_bOpened = true;
                } else {
                    m_imageMoreDetailOpen.setVisibility(View.VISIBLE);
                    m_imageMoreDetailClose.setVisibility(View.GONE);
                    m_layoutMoreDetail.setVisibility(View.GONE);
                    m_bOpened = false;
                }

                break;
        }
    }

    public void OnC2SReceivedPacket(CmdPacket inCmdPacket) {

        String szXNS = inCmdPacket.GetXns();
        String szCmd = inCmdPacket.GetCmd();

        // Acts only on the IM-namespace ticket sign-in command; any other packet is ignored.
        if (szXNS.equals("XNS_IM") && szCmd.equals("SIGNIN_MEETING_TICKET")) {
            SigninMeetingTciket(inCmdPacket);
        }
    }

    private void SigninMeetingTciket(CmdPacket inCmdPacket) {

        // Reads the "ret" attribute with equals, so a reply without it would throw rather than
        // show the failure toast.
        if (inCmdPacket.GetAttrib("ret").equals("ok")) {

            // replace the cached ticket only on the first successful sign-in
            if (m_nScanCount == 0) {
                // Builds the updated ticket from the packet, removes the shown ticket from the
                // cache list by the list's match rule, and puts the new one at the front. Later
                // successful replies only show the toast.
                ImsMeetingTicket imsMeetingTicket = new ImsMeetingTicket();
                m_application.m_IMCImpl.PopCmdPacketToImsMeetingTicket(inCmdPacket, imsMeetingTicket);
                m_application.m_IMCImpl.GetMeetingTicket().remove(m_imsMeetingTicket);
                m_application.m_IMCImpl.GetMeetingTicket().add(0, imsMeetingTicket);
                m_nScanCount++;
            }

            Toast.makeText(this, "签到成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "签到失败", Toast.LENGTH_SHORT).show();
        }
    }

}
