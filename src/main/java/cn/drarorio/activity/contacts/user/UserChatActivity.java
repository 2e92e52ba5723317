/*
 * One-to-one live chat screen. History loads newest-first one page at a time, each time the base
 * list asks for earlier messages. m_nStartRow counts rows fetched so far, and m_bLoading and
 * m_bHasMore gate new requests. After the first page, the last message from the
 * recent-conversation cache is merged in if missing. Packets from the peer are appended and its
 * unread count is cleared. Profile updates replace the cached peer so rows redraw. The right
 * button opens the profile, and a result of 100 from it empties the list.
 */
package cn.drarorio.activity.contacts.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.drarorio.R;
import cn.drarorio.activity.contacts.BaseChatActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.model.ImsMessage;
import cn.drarorio.model.ImsMessageItem;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.UploadFileUtil;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.viewModel.ContactsViewModel;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import retrofit2.Call;

/**
 * 一对一聊天：文字、表情、图片、语音。
 * 参数：Parcelable "cn.drarorio.ImsUserInfo"（对方）；"msgid"（最近会话里的最后一条消息，不在取到的聊天记录里时
 * 由最近会话补上）；"isInfo"（从好友资料进来，点"资料"就回去）；"isOlineService"（在线客服）。
 */
public class UserChatActivity extends BaseChatActivity {
    /**
     * Request code checked in onActivityResult together with result code 100.
     */
    private static final int REQUEST_USER_INFO = 10;
    private static final int ROW_COUNT = 10;

    private ImsUserInfo m_imsUserInfo;      // 对方
    private boolean m_bIsInfo;
    private boolean m_bIsOlineService;
    private int m_nStartRow = 0;            // 已取的聊天记录条数
    /**
     * Turns false once a page comes back short or a fetch fails. No further history requests are
     * made after that.
     */
    private boolean m_bHasMore = true;
    /**
     * Blocks overlapping requests: a second trigger while one fetch is in flight returns at once.
     */
    private boolean m_bLoading = false;

    @Override
    public int getMainLayout() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        m_imsUserInfo = getIntent().getParcelableExtra("cn.drarorio.ImsUserInfo");
        m_bIsInfo = getIntent().getBooleanExtra("isInfo", false);
        m_bIsOlineService = getIntent().getBooleanExtra("isOlineService", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listViewChat = (ListView) findViewById(R.id.list_chat);
        m_listViewChat.setAdapter(m_adapter);
        if (m_imsUserInfo == null) {
            toast("获取好友信息失败");
            // The activity finishes without peer data. loadData repeats the null check because the
            // lifecycle carries on after finish().
            finish();
            return;
        }
        setTitle(m_bIsOlineService ? "在线客服" : m_imsUserInfo.m_szNickName);
        setTvRight1("资料");
        setShowRight1(true);
        InitChatInput();
        SetOnLoadEarlier(new Runnable() {
            @Override
            public void run() {
                FetchHistoryWord();
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
        if (m_imsUserInfo == null) {
            return;
        }
        // 在线客服：本次登录后第一次进入时记下服务开始时间，并显示客服的问候
        if (m_bIsOlineService && m_application.m_ulOlineServiceChatTime == 0) {
            // The time is stored on the application object, so the greeting appears only on the
            // first visit while it is 0. The greeting is built locally and only added to the list.
            m_application.m_ulOlineServiceChatTime = CMTool.getUnixTime();
            ImsMessage greeting = new ImsMessage();
            greeting.m_ulFromUserID = m_imsUserInfo.m_ulUserID;
            greeting.m_ulToUserID = m_application.GetLocalUserID();
            greeting.m_ulTime = m_application.m_ulOlineServiceChatTime;
            greeting.m_szMessage = "您好，欢迎咨询在线客服，请问有什么可以帮您？";
            AddMessage(greeting);
        }
        FetchHistoryWord();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_imsUserInfo != null) {
            m_application.SetIsChatNow("user", m_imsUserInfo.m_ulUserID);
            // Runs on every return to the screen, so messages received elsewhere stop counting as
            // unread.
            ClearUnread();
        }
    }

    @Override
    protected void onPause() {
        m_application.SetNotChatNow();
        super.onPause();
    }

    /**
     * 对方资料；从资料页进来的直接回去
     */
    @Override
    public void action_Right1(View v) {
        // When the screen was opened from the profile, this closes it instead of opening a second
        // profile on top.
        if (m_bIsInfo) {
            finish();
            return;
        }
        Intent intent = new Intent(this, UserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("cn.drarorio.ImsUserInfo", m_imsUserInfo);
        intent.putExtras(bundle);
        intent.putExtra("isChat", true);
        startActivityForResult(intent, REQUEST_USER_INFO);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 资料页里清空了聊天记录
        if (requestCode == REQUEST_USER_INFO && resultCode == 100) {
            m_listMessage.clear();
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * 未读数清零，刷新最近会话与角标
     */
    private void ClearUnread() {
        ImsMessageItem item = m_application.m_IMCImpl.GetFriendMessage(m_imsUserInfo.m_ulUserID);
        // The count event is posted only when the unread count actually changes. UpdateContact is
        // posted on every call.
        if (item != null && item.m_nMessageCount != 0) {
            item.m_nMessageCount = 0;
            EventBus.getDefault().post(new EventBaseModel("UpdateContactCount"));
        }
        EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
    }

    /**
     * 取更早的一页聊天记录（服务器按时间倒序返回），插到列表开头；第一页取完后补上最近会话里的最后一条
     */
    private void FetchHistoryWord() {
        // Requests are refused while one is in flight or once the end of history has been reached.
        if (m_bLoading || !m_bHasMore) {
            return;
        }
        m_bLoading = true;
        final long ulFriendID = m_imsUserInfo.m_ulUserID;
        final long ulLocalID = m_application.GetLocalUserID();
        Call<Object> call = UtilHttpRequest.getIContactsResource().FetchUserLeaveWord(ulLocalID, ulFriendID, m_nStartRow, ROW_COUNT, "");
        ContactsViewModel.FetchUserLeaveWordList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                int nOldCount = m_listMessage.size();
                for (Object object : list) {
                    ImsMessage message = PopCmdPacketToImsMessage((CmdPacket) object);
                    // 只要这两人之间的消息
                    if ((message.m_ulFromUserID == ulLocalID && message.m_ulToUserID == ulFriendID)
                            || (message.m_ulFromUserID == ulFriendID && message.m_ulToUserID == ulLocalID)) {
                        InsertHistoryMessage(message);
                    }
                }
                // Decided from the raw page size before filtering, so ROW_COUNT rows always allows
                // one more request.
                m_bHasMore = list.size() >= ROW_COUNT;
                // nAdded counts rows actually inserted after the pair filter, while nFetched
                // advances the server offset. For example, 10 rows fetched with 9 of them
                // belonging to this pair gives nAdded 9 and an offset increase of 10.
                OnHistoryFetched(m_listMessage.size() - nOldCount, list.size());
            }

            @Override
            public void onFailure(String errMsg) {
                // A failed fetch stops further history loading for this screen instance.
                m_bHasMore = false;
                OnHistoryFetched(0, 0);
            }
        });
    }

    private void OnHistoryFetched(int nAdded, int nFetched) {
        // Read before the offset is advanced. An offset of 0 means this was the first page.
        boolean bFirstPage = m_nStartRow == 0;
        m_nStartRow += nFetched;
        m_bLoading = false;
        if (bFirstPage) {
            ImsMessageItem item = m_application.m_IMCImpl.GetFriendMessage(m_imsUserInfo.m_ulUserID);
            // The cached last message is appended only when its UID is not already listed.
            if (item != null && item.m_imsMessage != null && !HasMessage(item.m_imsMessage.m_szUID)) {
                AddMessage(item.m_imsMessage);
            }
            ScrollToBottom();
        } else {
            m_adapter.notifyDataSetChanged();
            // The old first row is now at index nAdded. Selecting it keeps the view on the same
            // message instead of jumping to the top.
            m_listViewChat.setSelection(nAdded);
        }
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        if (m_imsUserInfo == null || !InCmdPacket.GetXns().equals("XNS_IM")) {
            return;
        }
        String szCmd = InCmdPacket.GetCmd();
        if ((szCmd.equals("MESSAGE") || szCmd.equals("FETCH_LEAVEWORD"))
                && InCmdPacket.GetFromUID() == m_imsUserInfo.m_ulUserID) {
            ImsMessage message = PopCmdPacketToImsMessage(InCmdPacket);
            SaveVoiceData(InCmdPacket, message);
            if (!HasMessage(message.m_szUID)) {
                AddMessage(message);
                ScrollToBottom();
            }
            // Unread is cleared even when the message was a duplicate and was not added.
            ClearUnread();
        } else if (szCmd.equals("FETCH_USER_BASEINFO") && InCmdPacket.GetFromUID() == m_imsUserInfo.m_ulUserID) {
            ImsUserInfo imsUserInfo = m_application.GetUserInfo(m_imsUserInfo.m_ulUserID);
            if (imsUserInfo != null) {
                // Replacing the peer object makes SetRowHeader use the refreshed avatar on the
                // redraw.
                m_imsUserInfo = imsUserInfo;
                m_adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected String GetChatType() {
        return "user";
    }

    @Override
    protected String GetVoicePath(ImsMessage message) {
        // For a message from 5 to 7 at time 1000 the path is RECORD_DIR/u5-7-1000.amr, the same
        // name the log screen uses.
        return String.format("%s/u%d-%d-%d.amr", CMTool.RECORD_DIR, message.m_ulFromUserID, message.m_ulToUserID, message.m_ulTime);
    }

    @Override
    protected void SetRowHeader(ImageView imageView, ImsMessage message) {
        ImageLoaderUtil.setHeader(imageView, IsMine(message) ? m_localUserInfo : m_imsUserInfo);
    }

    @Override
    protected void OnHeaderClick(ImsMessage message) {
        // Tapping an avatar acts like the right button. Passing null is fine because action_Right1
        // never reads the view.
        action_Right1(null);
    }

    @Override
    protected void DeleteWord(ImsMessage message) {
        DeleteWordByWordId(UtilHttpRequest.getIContactsResource().DeleteUserWordByWordId(m_application.GetLocalUserID(), message.m_szUID));
    }

    @Override
    protected ImsMessage NewMessage() {
        ImsMessage message = new ImsMessage();
        // Only the recipient is preset on a new outgoing message.
        message.m_ulToUserID = m_imsUserInfo.m_ulUserID;
        return message;
    }

    @Override
    protected void SendChatMessage(ImsMessage message) {
        m_application.m_IMCImpl.SendMessage(message);
    }

    @Override
    protected void UploadChatImage(String szPath, ImsMessage message, ResultStringCallBack callBack) {
        UploadFileUtil.UploadChatImage(szPath, message, m_application, callBack);
    }
}
