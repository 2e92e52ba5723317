/*
 * Shows one calendar notice from the extras CalendarActivity passes in: title, area, time span,
 * status and remark. Tapping the detail area opens the notice link, either in NewsViewActivity
 * when a numeric id can be read from the URL or as a web page in VoteActivity. Tapping consult
 * sends a logged-out user to login; otherwise it opens a chat with IM user 102, or asks the IM
 * client to add that user as a temporary friend when its info is not yet known. The activity
 * registers as a packet listener in initVariables and unregisters in onDestroy.
 */
package cn.drarorio.activity.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.activity.homePage.policy.NewsViewActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.activity.mine.VoteActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.cmdpacket.CmdPacket;

public class CalendarDetailActivity extends BaseActivity implements IPacketNotify {

    private TextView        m_textArea;
    private TextView        m_textTime;
    private TextView        m_textStatus;
    private TextView        m_textRemark;
    private TextView        m_textTitle;
    private ImageView       m_imageStatus;
    private LinearLayout    m_layoutDetail;
    private LinearLayout    m_layoutConsult;

    /**
     * Filled from intent extras in initVariables; a missing extra leaves the field null.
     */
    private String          m_strTilte;
    private String          m_strArea;
    private String          m_strTime;
    private String          m_strType;
    private String          m_strRemark;
    private String          m_strUrl;

    /**
     * Supplies the login state, the IM client and the packet listener registry used here.
     */
    private MyApplication   m_application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_calendar_detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in initVariables, so the application stops calling this
        // screen once it is destroyed.
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void initVariables() {

        m_application = (MyApplication) getApplication();

        // Registered before the views exist, so OnC2SReceivedPacket can be called from this point
        // on.
        m_application.AddPacketNotifyListener(this);

        // These keys must match the putExtra names used in CalendarActivity's item click handler.
        m_strTilte = getIntent().getStringExtra("title");
        m_strArea = getIntent().getStringExtra("area");
        m_strTime = getIntent().getStringExtra("time");
        m_strType = getIntent().getStringExtra("type");
        m_strRemark = getIntent().getStringExtra("remark");
        m_strUrl = getIntent().getStringExtra("url");

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("项目详情");

        m_textArea = (TextView) findViewById(R.id.text_area);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textTitle = (TextView) findViewById(R.id.text_title);
        m_textStatus = (TextView) findViewById(R.id.text_status);
        m_textRemark = (TextView) findViewById(R.id.text_remark);
        m_imageStatus = (ImageView) findViewById(R.id.image_status);
        m_layoutDetail = (LinearLayout) findViewById(R.id.layout_detail);
        m_layoutConsult = (LinearLayout) findViewById(R.id.layout_consult);
    }

    @Override
    protected void loadData() {

        // Same label-to-icon mapping as the calendar list row; any other label leaves the layout's
        // default image.
        if (m_strType != null) {

            if (m_strType.equals("开始")) {
                m_imageStatus.setImageResource(R.mipmap.calendar_start);
            }
            else if (m_strType.equals("申报中")) {
                m_imageStatus.setImageResource(R.mipmap.calendar_going);
            }
            else if (m_strType.equals("截止")) {
                m_imageStatus.setImageResource(R.mipmap.calendar_end);
            }
        }

        m_textStatus.setText(m_strType);
        m_textTitle.setText(m_strTilte);

        // Area and time get their label prefix only when non-empty; otherwise the layout's own
        // text stays.
        if (m_strArea.length() > 0) {
            m_textArea.setText("地区：" + m_strArea);
        }

        if (m_strTime.length() > 0) {
            m_textTime.setText("起止时间：" + m_strTime);
        }

        // A null or empty remark leaves the remark view as laid out.
        if (m_strRemark != null && !m_strRemark.equals("")) {
            m_textRemark.setText(m_strRemark);
        }

        m_layoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A URL containing "id=" is treated as a news link. The text after the last "id="
                // must be a whole number, e.g. "...?id=123" gives 123. Any trailing text makes
                // parsing fail, and the URL then opens in VoteActivity instead. Any other URL
                // opens in VoteActivity.
                if (!StringUtils.isEmpty(m_strUrl) && m_strUrl.contains("id=")) {
                    // Adding 3 skips the "id=" characters themselves, so the substring starts at
                    // the id value.
                    int index=m_strUrl.lastIndexOf("id=")+3;
                    String newsid = m_strUrl.substring(index);

                    System.out.println("newsid:" + newsid);
                    try {
                        long m_ulNewsid = Long.parseLong(newsid);

                        Intent intent = new Intent(CalendarDetailActivity.this, NewsViewActivity.class);
                        intent.putExtra("web_newsid", m_ulNewsid);
                        jumpActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(CalendarDetailActivity.this, VoteActivity.class);
                        intent.putExtra("weburl", m_strUrl);
                        intent.putExtra("title", "项目详细信息");
                        jumpActivity(intent);
                    }
                }
                else {
                    Intent intent = new Intent(CalendarDetailActivity.this, VoteActivity.class);
                    intent.putExtra("weburl", m_strUrl);
                    intent.putExtra("title", "项目详细信息");
                    jumpActivity(intent);
                }
            }
        });

        m_layoutConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consulting requires login; a logged-out user is sent to the login screen with
                // mark "login" and the tap ends there.
                if (!m_application.IsLogin()) {

                    Intent intent = new Intent(CalendarDetailActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                    return;
                }

                // When the IM client already knows user 102, the chat opens with that user and is
                // flagged as an online service chat.
                ImsUserInfo imsUserInfo = m_application.m_IMCImpl.GetUserInfo(102L);
                if (imsUserInfo != null) {

                    Intent intent = new Intent(CalendarDetailActivity.this, UserChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);
                    bundle.putBoolean("isOlineService", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                else {
                    // Otherwise the user is only requested as a temporary friend, and this tap
                    // opens no chat.
                    m_application.m_IMCImpl.AddTempFriend(102L);
                }

            }
        });

        updateSuccessView();
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if (szXNS.equals("XNS_IM") && szCmd.equals("ADD_TEMP_FRIEND")) {

        }
    }
}
