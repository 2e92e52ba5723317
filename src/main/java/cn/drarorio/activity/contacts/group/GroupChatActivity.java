/*
 * Group chat built on BaseChatActivity. This class supplies the group-specific hooks: chat type,
 * voice file path, sender names and avatars, sending, picture upload and deletion. History is
 * fetched in pages of ROW_COUNT by FetchHistoryWord, guarded by m_bLoading and m_bHasMore, and
 * m_nStartRow advances in OnHistoryFetched. Live packets reach OnC2SReceivedPacket and are
 * filtered by namespace and group ID. If the group cannot be found, initViews finishes the
 * activity, and loadData, onResume and the packet handler all skip work while m_groupInfo is null.
 */
package cn.drarorio.activity.contacts.group;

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
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.model.ImsGroupMemberItem;
import cn.drarorio.model.ImsGroupMessage;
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
 * 群聊（聊天记录是 GroupChatLogActivity）：文字、表情、图片、语音。
 * 参数："groupid"；"msgid"（最近会话里的最后一条消息，不在取到的聊天记录里时由最近会话补上）。
 */
public class GroupChatActivity extends BaseChatActivity {
    /**
     * Request code for the group info screen, matched in onActivityResult.
     */
    private static final int REQUEST_GROUP_INFO = 10;
    private static final int ROW_COUNT = 10;

    private long m_ulGroupID;
    private ImsGroupInfo m_groupInfo;
    /**
     * Server offset; it counts rows fetched, not rows shown, so filtered rows are not requested
     * again.
     */
    private int m_nStartRow = 0;
    private boolean m_bHasMore = true;
    /**
     * True while a request is in flight, so repeated load-earlier triggers are ignored.
     */
    private boolean m_bLoading = false;

    @Override
    public int getMainLayout() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        m_ulGroupID = getIntent().getLongExtra("groupid", 0);
        // Taken from the application's cache; null here closes the screen in initViews.
        m_groupInfo = m_application.GetGroupInfo(m_ulGroupID);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listViewChat = (ListView) findViewById(R.id.list_chat);
        m_listViewChat.setAdapter(m_adapter);
        if (m_groupInfo == null) {
            toast("获取群信息失败");
            finish();
            return;
        }
        setTitle(m_groupInfo.m_szGroupName);
        setTvRight1("群信息");
        setShowRight1(true);
        InitChatInput();
        // Each load-earlier request fetches the next older page.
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
        if (m_groupInfo != null) {
            FetchHistoryWord();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_groupInfo != null) {
            // Tells the application this group's chat is open; onPause clears the mark.
            m_application.SetIsChatNow("group", m_ulGroupID);
            ClearUnread();
        }
    }

    @Override
    protected void onPause() {
        m_application.SetNotChatNow();
        super.onPause();
    }

    @Override
    public void action_Right1(View v) {
        Intent intent = new Intent(this, GroupInfoActivity.class);
        intent.putExtra("groupid", m_ulGroupID);
        startActivityForResult(intent, REQUEST_GROUP_INFO);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 群信息里清空了聊天记录
        if (requestCode == REQUEST_GROUP_INFO && resultCode == 100) {
            m_listMessage.clear();
            m_adapter.notifyDataSetChanged();
        }
    }

    private void ClearUnread() {
        ImsMessageItem item = m_application.m_GroupMgrImpl.GetGroupMessage(m_ulGroupID);
        // The count-change event is posted only when there were unread messages. The
        // contact-update event below is always posted.
        if (item != null && item.m_nMessageCount != 0) {
            item.m_nMessageCount = 0;
            EventBus.getDefault().post(new EventBaseModel("UpdateContactCount"));
        }
        EventBus.getDefault().post(new EventBaseModel("UpdateContact"));
    }

    /**
     * 取更早的一页群聊记录（服务器按时间倒序返回），插到列表开头；第一页取完后补上最近会话里的最后一条
     */
    private void FetchHistoryWord() {
        // Skips the call while a page is loading or after a short or failed page.
        if (m_bLoading || !m_bHasMore) {
            return;
        }
        m_bLoading = true;
        Call<Object> call = UtilHttpRequest.getIContactsResource().FetchGroupLeaveWord(m_application.GetLocalUserID(), m_ulGroupID, m_nStartRow, ROW_COUNT, "");
        ContactsViewModel.FetchGroupLeaveWordList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // The size before inserting lets the callback count how many rows were really
                // added.
                int nOldCount = m_listMessage.size();
                for (Object object : list) {
                    ImsGroupMessage message = new ImsGroupMessage();
                    m_application.m_GroupMgrImpl.PopCmdPakcetToImsGroupMessage((CmdPacket) object, message);
                    // Messages belonging to another group are dropped but still count toward the
                    // offset.
                    if (message.m_ulGroupID == m_ulGroupID) {
                        InsertHistoryMessage(message);
                    }
                }
                // Example: 10 rows mean there may be more; 7 rows end paging.
                m_bHasMore = list.size() >= ROW_COUNT;
                OnHistoryFetched(m_listMessage.size() - nOldCount, list.size());
            }

            @Override
            public void onFailure(String errMsg) {
                // A failure stops paging, and the offset stays where it was.
                m_bHasMore = false;
                OnHistoryFetched(0, 0);
            }
        });
    }

    private void OnHistoryFetched(int nAdded, int nFetched) {
        // Must be read before the offset is advanced; on the first call the offset goes from 0 to
        // the fetched count.
        boolean bFirstPage = m_nStartRow == 0;
        m_nStartRow += nFetched;
        m_bLoading = false;
        if (bFirstPage) {
            ImsMessageItem item = m_application.m_GroupMgrImpl.GetGroupMessage(m_ulGroupID);
            // Appends the latest message from the recent-sessions entry when the fetched page
            // lacks it, matched by UID, so the newest message is always shown.
            if (item != null && item.m_imsGroupMessageItem != null && !HasMessage(item.m_imsGroupMessageItem.m_szUID)) {
                AddMessage(item.m_imsGroupMessageItem);
            }
            ScrollToBottom();
        } else {
            m_adapter.notifyDataSetChanged();
            // Keeps the previously top message in place. For example, after 10 rows are inserted
            // above it, that message is now at position 10.
            m_listViewChat.setSelection(nAdded);
        }
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // Ignores packets while the group is unknown and any packet outside the group namespace.
        if (m_groupInfo == null || !InCmdPacket.GetXns().equals("XNS_GROUP")) {
            return;
        }
        String szCmd = InCmdPacket.GetCmd();
        long ulGroupID = InCmdPacket.GetAttribUL("groupid");
        if (ulGroupID != m_ulGroupID) {
            return;
        }
        long ulLocalID = m_application.GetLocalUserID();
        if (szCmd.equals("GROUP_MSG") || szCmd.equals("GET_LEAVE_WORD")) {
            ImsGroupMessage message = new ImsGroupMessage();
            m_application.m_GroupMgrImpl.PopCmdPakcetToImsGroupMessage(InCmdPacket, message);
            SaveVoiceData(InCmdPacket, message);
            // Messages sent by the local user are not added from packets, and a UID already in the
            // list is not added twice.
            if (message.m_ulFromUserID != ulLocalID && !HasMessage(message.m_szUID)) {
                AddMessage(message);
                ScrollToBottom();
            }
            // The chat is open, so the new message counts as read.
            ClearUnread();
        } else if (szCmd.equals("DELETE_GROUP")) {
            // The screen closes when the group is deleted, when the local user is the one who
            // exits, or when the local user is the member removed.
            finish();
        } else if (szCmd.equals("EXIT_GROUP")) {
            if (InCmdPacket.GetFromUID() == ulLocalID) {
                finish();
            }
        } else if (szCmd.equals("DELETE_GROUP_MEMBER")) {
            if (InCmdPacket.GetAttribUL("memberid") == ulLocalID) {
                finish();
            }
        } else if (szCmd.equals("GROUP_ITEM")) {
            // The title is refreshed from the cached group object.
            setTitle(m_groupInfo.m_szGroupName);
        } else if (szCmd.equals("GROUP_MEMBER_ITEM")) {
            // Member changes can alter the names and avatars shown, so rows are redrawn.
            m_adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String GetChatType() {
        return "group";
    }

    @Override
    protected String GetVoicePath(ImsMessage message) {
        // 与 GroupChatLogActivity 的缓存文件同名：g<群>-<发送者>-<时间>.amr
        return String.format("%s/g%d-%d-%d.amr", CMTool.RECORD_DIR, m_ulGroupID, message.m_ulFromUserID, message.m_ulTime);
    }

    @Override
    protected String GetRowName(ImsMessage message) {
        // Name order: the sender's group card name if it is non-empty, then their nickname, then
        // the name carried in the message. An empty nickname is still returned because only null
        // is checked.
        ImsGroupMemberItem memberItem = m_application.GetGroupMemberItem(m_ulGroupID, message.m_ulFromUserID);
        if (memberItem != null && memberItem.m_szMemberName != null && memberItem.m_szMemberName.length() > 0) {
            return memberItem.m_szMemberName;
        }
        if (memberItem != null && memberItem.m_imsUserInfo.m_szNickName != null) {
            return memberItem.m_imsUserInfo.m_szNickName;
        }
        return ((ImsGroupMessage) message).m_szFromUserName;
    }

    @Override
    protected void SetRowHeader(ImageView imageView, ImsMessage message) {
        if (IsMine(message)) {
            ImageLoaderUtil.setHeader(imageView, m_localUserInfo);
            return;
        }
        ImsGroupMemberItem memberItem = m_application.GetGroupMemberItem(m_ulGroupID, message.m_ulFromUserID);
        if (memberItem != null) {
            ImageLoaderUtil.setHeader(imageView, memberItem.m_imsUserInfo);
        } else {
            // Senders missing from the member cache get the default header 0.
            ImageLoaderUtil.setHeader(imageView, 0L);
        }
    }

    /**
     * 点成员头像：成员的群名片（与 GroupChatLogActivity 相同的参数）
     */
    @Override
    protected void OnHeaderClick(ImsMessage message) {
        ImsGroupMemberItem memberItem = m_application.GetGroupMemberItem(m_ulGroupID, message.m_ulFromUserID);
        // Tapping a sender who is not in the member cache does nothing.
        if (memberItem == null) {
            return;
        }
        ImsUserInfo imsUserInfo = memberItem.m_imsUserInfo;
        Intent intent = new Intent(this, GroupMemberInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);
        intent.putExtras(bundle);
        intent.putExtra("membername", memberItem.m_szMemberName);
        intent.putExtra("memberemail", memberItem.m_szMemberEmail);
        intent.putExtra("membermobile", memberItem.m_szMemberMobile);
        intent.putExtra("memberremark", memberItem.m_szMemberRemark);
        intent.putExtra("groupid", memberItem.m_ulGroupID);
        intent.putExtra("membertype", memberItem.m_szMemberType);
        // Also passes the local user's own member type in this group, alongside the tapped
        // member's type.
        intent.putExtra("localmembertype", m_application.m_GroupMgrImpl.GetMemberType(m_ulGroupID, m_application.GetLocalUserID()));
        intent.putExtra("memberid", imsUserInfo.m_ulUserID);
        jumpActivity(intent);
    }

    @Override
    protected void DeleteWord(ImsMessage message) {
        // Deletion on the server is keyed by the local user ID and the message UID.
        DeleteWordByWordId(UtilHttpRequest.getIContactsResource().DeleteGroupWordByWordId(m_application.GetLocalUserID(), message.m_szUID));
    }

    @Override
    protected ImsMessage NewMessage() {
        // New messages carry this group's ID and the sender's group card name if one is set,
        // otherwise the local nickname.
        ImsGroupMessage message = new ImsGroupMessage();
        message.m_ulGroupID = m_ulGroupID;
        ImsGroupMemberItem memberItem = m_application.GetGroupMemberItem(m_ulGroupID, m_application.GetLocalUserID());
        if (memberItem != null && memberItem.m_szMemberName != null && memberItem.m_szMemberName.length() > 0) {
            message.m_szFromUserName = memberItem.m_szMemberName;
        } else {
            message.m_szFromUserName = m_localUserInfo.m_szNickName;
        }
        return message;
    }

    @Override
    protected void SendChatMessage(ImsMessage message) {
        m_application.m_GroupMgrImpl.SendGroupMessage((ImsGroupMessage) message);
    }

    @Override
    protected void UploadChatImage(String szPath, ImsMessage message, ResultStringCallBack callBack) {
        UploadFileUtil.UploadGroupChatImage(szPath, (ImsGroupMessage) message, m_application, callBack);
    }
}
