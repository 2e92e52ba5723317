/*
 * Shows a paged list of a meeting's attendees who have signed in, or of those who have not,
 * depending on the "noSignin" intent extra. A refresh and the first load reset m_nStartRow to 0
 * and call GetMeetingSinginMemberList, while a pull-up load calls it with the current offset. Each
 * response is a list of CmdPacket. Each packet goes through OnC2SReceivedPacket to
 * OnFetchMyMeeting, which parses it into an ImsMeetingSignIn and appends it to m_data, the list
 * MyAdapter reads. After each page, m_nStartRow advances by the page size and setMore turns
 * pull-up loading on or off.
 */
package cn.drarorio.activity.mine.mymeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsMeetingSignIn;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.MeetingViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 会议签到/未签到成员列表界面
 */

public class MyMeetingSigninMemberActivity extends BaseActivity {

    /**
     * Offset of the next row to request. refreshList resets it to 0, and each non-empty page
     * advances it by that page's size.
     */
    private int m_nStartRow = 0;
    /**
     * Page size. A response with at least this many rows keeps pull-up loading enabled in setMore.
     */
    private int m_nRowCount = 16;
    private MyAdapter m_adapter;
    /**
     * Backing list for MyAdapter and for the click handler. A list position is used directly as an
     * index into it.
     */
    private List<ImsMeetingSignIn> m_data;
    private MyApplication m_application;
    private PullRefreshListView m_listMyMeeting;
    /**
     * Set from the "noSignin" extra. It chooses both which request is sent and which timestamp
     * each row shows.
     */
    private boolean m_signin;// 是否为未签到列表
    private long m_ulMeetingID;// 会议ID
    /**
     * Defaults to -1 when the extra is absent. Only the signed-in request sends it.
     */
    private long m_ulPlaceID;

    private String m_szTime;


    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_ticket;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // 初始化 View 标题和门票列表
        m_listMyMeeting = (PullRefreshListView) findViewById(R.id.list_meeting_ticket);
        // Defaults to 0 when no meeting id is passed.
        m_ulMeetingID = getIntent().getLongExtra("meetingid", 0);
        m_ulPlaceID = getIntent().getLongExtra("placeid", -1);
        m_signin = getIntent().getBooleanExtra("noSignin", false);
        if (m_signin) {
            setTitle("未签到列表");
        } else {
            setTitle("签到列表");
        }

        // 初始化数据和适配器
        m_data = new ArrayList<>();
        m_application = (MyApplication) getApplication();
        m_adapter = new MyAdapter(this);

        // 刷新会议群成员数据
        m_listMyMeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Pull-down restarts at row 0, so the response replaces the list instead of
                // appending to it.
                refreshList();
            }

            @Override
            public void onLoad() {
                // Pull-up keeps the current m_nStartRow, so the response is appended after the
                // rows already shown.
                GetMeetingSinginMemberList();
            }
        });
        m_listMyMeeting.setAdapter(m_adapter);

        // 点击会议成员进入签到详情界面
        m_listMyMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImsMeetingSignIn ImsMeeting = m_data.get(position);
                Intent intent = new Intent(MyMeetingSigninMemberActivity.this, MeetingCodeSignActivity.class);
                Bundle bundle = new Bundle();
                // Only the ticket part of the record is passed on, as a Parcelable under
                // "meetingticket".
                bundle.putParcelable("meetingticket", ImsMeeting.m_imsMeetingTicket);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    protected void loadData() {
        refreshList();
    }

    private void refreshList() {
        // With the offset at 0, onSuccess clears m_data before adding the new rows.
        m_nStartRow = 0;
        GetMeetingSinginMemberList();
    }

    /**
     * 签到成员列表适配器
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return m_data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            /* 控件初始化   会议子项获取*/
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.list_meeting_member_item, null);
                holder.m_textName = (TextView) view.findViewById(R.id.text_name);
                holder.m_textTime = (TextView) view.findViewById(R.id.text_time);
                holder.m_textTicketid = (TextView) view.findViewById(R.id.text_ticketid);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ImsMeetingSignIn signIn = m_data.get(position);

            // Shows a 1-based row number rather than a ticket id: position 0 shows "1".
            holder.m_textTicketid.setText((position + 1) + "");
            holder.m_textName.setText(signIn.m_imsMeetingTicket.m_szName);

            // The not-signed-in list shows when the ticket was added, and the signed-in list shows
            // the sign-in time.
            if (m_signin) {
                holder.m_textTime.setText(CMTool.getAllTime(signIn.m_imsMeetingTicket.m_ulAddTime));
            } else {
                holder.m_textTime.setText(CMTool.getAllTime(signIn.m_ulSigninTime));
            }
            return view;
        }

        private final class ViewHolder {
            public TextView m_textName;
            public TextView m_textTime;
            public TextView m_textTicketid;
        }
    }

    /**
     * ims协议处理
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        // Only XNS_IM packets carrying one of these two commands are handled; other packets are
        // ignored. Both commands use the same parser.
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_MEETING_SIGNIN")) {
                OnFetchMyMeeting(InCmdPacket);
                return;
            } else if (szCmd.equals("FETCH_MEETING_MEMBER_LIST")) {
                OnFetchMyMeeting(InCmdPacket);
                return;
            }
        }
    }

    /**
     * 获取会议票务成员回调接口
     */
    private void OnFetchMyMeeting(CmdPacket InCmdPacket) {
        // A packet whose "ret" attribute is "empty" adds no row. Any other value is parsed into
        // one new row.
        if (!InCmdPacket.GetAttrib("ret").equals("empty")) {
            // 有成员添加进列表
            ImsMeetingSignIn imsMeetingSignIn = new ImsMeetingSignIn();
            m_application.m_IMCImpl.PopCmdPacketToImsMeetingSignin(InCmdPacket, imsMeetingSignIn);
            m_data.add(imsMeetingSignIn);
        }

    }


    /**
     * 发起请求,获取签到或未签到成员列表
     */
    private void GetMeetingSinginMemberList() {
        String m_szSSID = ((MyApplication) getApplication()).m_szSessionId;
        Call<Object> call;
        // The not-signed-in request sends the meeting id, offset, count and a literal "0". The
        // signed-in request also sends the venue id and the session id.
        if (m_signin) {
            call = UtilHttpRequest.getIMeetingResource().GetMyMeetingNoSinginMemberList(m_ulMeetingID, m_nStartRow, m_nRowCount, "0");

        } else {
            call = UtilHttpRequest.getIMeetingResource().GetMyMeetingSinginMemberList(m_nStartRow, m_nRowCount, m_ulMeetingID, m_ulPlaceID, m_szSSID);
        }
        MeetingViewModel.GetMyMeetingNoSinginMemberList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // This check runs before m_nStartRow is advanced below, so only the response to a
                // request made at offset 0 clears the old rows.
                if (m_nStartRow == 0) {
                    m_data.clear();
                }

                for (int i = 0; i < list.size(); i++) {
                    CmdPacket InCmdPacket = (CmdPacket) list.get(i);
                    OnC2SReceivedPacket(InCmdPacket);
                }
                // With m_nRowCount at 16, a 16-row page keeps loading enabled and moves the offset
                // from 0 to 16. A following 5-row page disables loading and moves the offset to
                // 21.
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_nStartRow += list.size();
                }
                // Ends the pull indicator before the adapter redraws.
                m_listMyMeeting.onComplete();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();

            }

            @Override
            public void onFailure(String message) {
                // A failure leaves both the offset and the data unchanged, so the next pull-up
                // asks for the same page again.
                m_listMyMeeting.onComplete();
                updateSuccessView();
            }
        });

    }

    /**
     * 根据返回条数设置是否可上拉加载更多
     */
    private void setMore(List mResult) {
        // A null result only marks that more data exists; the pull-load setting is left as it was.
        if (mResult == null) {
            m_listMyMeeting.setHasMoreData(true);
        } else if (mResult != null) {
            int pageTotal = mResult.size();
            // A full page means more rows may follow. A short page means the end of the list has
            // been reached.
            if (pageTotal >= m_nRowCount) {
                m_listMyMeeting.setHasMoreData(true);
                m_listMyMeeting.setPullLoadEnabled(true);
            } else {
                m_listMyMeeting.setHasMoreData(false);
                m_listMyMeeting.setPullLoadEnabled(false);
            }
        }
    }
}
