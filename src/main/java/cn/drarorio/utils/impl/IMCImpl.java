/*
 * Keeps the client-side instant-messaging state for the logged-in account and updates it from
 * server command packets. OnC2SReceivedPacket dispatches each packet by its command name to
 * handlers that fill the user map, the group list, recent conversations, pending notices,
 * system-message counters and alert lists. Views are told to refresh through EventBus string
 * events. Outgoing requests are built by NewPacket with the local user as sender and passed by
 * Send to the application's router. Login order matters: LOGIN stores the new user and session,
 * starts HTTP rights lookups, then requests news and policy alerts, and the FETCH_POLICY_ALERT_END
 * reply closes the login data.
 */
package cn.drarorio.utils.impl;

import cn.drarorio.MyApplication;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.db.DBMgr;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.model.ImsGroupItem;
import cn.drarorio.model.ImsMeeting;
import cn.drarorio.model.ImsMeetingSignIn;
import cn.drarorio.model.ImsMeetingTicket;
import cn.drarorio.model.ImsMessage;
import cn.drarorio.model.ImsMessageItem;
import cn.drarorio.model.ImsMessageItemComparator;
import cn.drarorio.model.ImsNews;
import cn.drarorio.model.ImsNewsAlert;
import cn.drarorio.model.ImsNewsAlertMark;
import cn.drarorio.model.ImsPolicyAlert;
import cn.drarorio.model.ImsPolicyAlertMark;
import cn.drarorio.model.ImsSysMsg;
import cn.drarorio.model.ImsSysMsgItem;
import cn.drarorio.model.ImsSysMsgMark;
import cn.drarorio.model.ImsSysNotify;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.model.ImsUserItem;
import cn.drarorio.model.MyConcernKeysModel;
import cn.drarorio.model.ToDoModel;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.viewModel.MeetingViewModel;
import cn.drarorio.viewModel.UtilModel;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 即时通讯（XNS_IM）：本地用户、好友与好友分组、临时好友、最近会话与未读数、公告（FETCH_BULLETIN）、
 * 系统消息、订阅提醒、会议票。所有方法都在主线程调用（包由会话转到主线程）。协议见 /tmp/im-protocol.md。
 */
public class IMCImpl {
    private MyApplication m_application;

    public boolean isNoData;                                    // 登录后的数据已收完（最近会话为空时显示"暂无"）

    private ImsUserInfo m_localUserInfo;
    private Map<Long, ImsUserItem> m_mapUserItem;              // 好友与临时好友（分组 -1），按用户ID
    private List<ImsGroupItem> m_listUserGroup;                 // 好友分组：0 我的好友、1 陌生人、-1 临时会话，其后为自定义分组
    private List<ImsMessageItem> m_listRecent;                  // 一对一最近会话（每人一项：最后一条消息与未读数）
    private List<ImsMessageItem> m_listSysNotify;               // 未处理的公告（好友请求等）
    private ImsSysMsgItem m_sysMsgItem;                         // 最近的系统消息与未读总数
    private Map<String, Integer> m_mapSysMsgCount;              // 未读系统消息数，按类型 notice / msg
    /**
     * One mark per news alert ID, because OnNewsAlert updates a matching mark in place instead of
     * appending.
     */
    private List<ImsNewsAlertMark> m_listNewsAlert;
    /**
     * One mark per policy alert ID, because OnPolicyAlert replaces the alert of a matching mark
     * instead of appending.
     */
    private List<ImsPolicyAlertMark> m_listPolicyAlert;
    private List<ImsNewsAlert> m_listRecommendNews;
    private List<ImsPolicyAlert> m_listRecommendPolicy;
    /**
     * Cleared and refilled by FetchMeetingTicket on success; the same list object is kept, so
     * references from GetMeetingTicket stay current.
     */
    private List<ImsMeetingTicket> m_listMeetingTicket;
    private boolean m_bAlertUpdated;                            // 本次收到的订阅提醒里有新匹配

    /**
     * Starts with the same empty state that InitAppData builds.
     */
    public IMCImpl(MyApplication application) {
        m_application = application;
        InitAppData();
    }

    /**
     * Rebuilds every collection, so nothing from a previous account survives. The three built-in
     * groups 0, 1 and -1 are re-added first. Custom groups from USER_GROUP_ITEM are appended after
     * them, and AddUserGroup picks new IDs above them.
     */
    public void InitAppData() {
        isNoData = false;
        m_localUserInfo = new ImsUserInfo();
        // Insertion order is kept, so GetUserItemList and getImsUserInfoList return users in the
        // order their packets arrived.
        m_mapUserItem = new LinkedHashMap<Long, ImsUserItem>();
        m_listUserGroup = new ArrayList<ImsGroupItem>();
        m_listUserGroup.add(new ImsGroupItem(0, "我的好友"));
        m_listUserGroup.add(new ImsGroupItem(1, "陌生人"));
        m_listUserGroup.add(new ImsGroupItem(-1, "临时会话"));
        m_listRecent = new ArrayList<ImsMessageItem>();
        m_listSysNotify = new ArrayList<ImsMessageItem>();
        m_sysMsgItem = new ImsSysMsgItem();
        m_mapSysMsgCount = new HashMap<String, Integer>();
        m_listNewsAlert = new ArrayList<ImsNewsAlertMark>();
        m_listPolicyAlert = new ArrayList<ImsPolicyAlertMark>();
        m_listRecommendNews = new ArrayList<ImsNewsAlert>();
        m_listRecommendPolicy = new ArrayList<ImsPolicyAlert>();
        m_listMeetingTicket = new ArrayList<ImsMeetingTicket>();
    }

    /**
     * Commands not named here fall through and are ignored. GetCmd must not return null, because
     * equals is called on it.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szCmd = InCmdPacket.GetCmd();
        if (szCmd.equals("LOGIN")) {
            OnLogin(InCmdPacket);
        } else if (szCmd.equals("USER_GROUP_ITEM")) {
            OnUserGroupItem(InCmdPacket);
        } else if (szCmd.equals("USER_ITEM")) {
            // put replaces any earlier entry with the same user ID, so a repeated USER_ITEM
            // overwrites rather than duplicates. No event is posted per item; contact counts
            // refresh when OnLoginDataEnd posts UpdateContactCount.
            ImsUserItem item = new ImsUserItem();
            item.m_ulGroupID = InCmdPacket.GetAttribUL("groupid");
            item.m_ulInvitatorID = InCmdPacket.GetAttribUL("invitatorid");
            item.m_ulChatTime = InCmdPacket.GetAttribUL("chattime");
            item.m_ucAcceptFlag = InCmdPacket.GetAttribUC("acceptflag");
            item.m_ImsUserInfo = new ImsUserInfo(InCmdPacket);
            m_mapUserItem.put(item.m_ImsUserInfo.m_ulUserID, item);
        } else if (szCmd.equals("MESSAGE") || szCmd.equals("FETCH_LEAVEWORD")) {
            // Only MESSAGE raises a chat notification. FETCH_LEAVEWORD packets update the recent
            // entry and unread count silently.
            OnMessage(InCmdPacket, szCmd.equals("MESSAGE"));
        } else if (szCmd.equals("DELETE_FRIEND")) {
            // Removes both the contact and the one-to-one recent entry; an unknown ID is a no-op
            // for both.
            long ulFriendID = InCmdPacket.GetAttribUL("friendid");
            m_mapUserItem.remove(ulFriendID);
            RemoveRecent(ulFriendID);
            PostEvent("UpdateContactCount");
        } else if (szCmd.equals("FETCH_BULLETIN")) {
            // Notices are matched by uid. A repeated notice is removed and the new one appended,
            // so the latest always sits at the end of the list. GetImsRecentMessageItem relies on
            // that when it shows only the last entry.
            ImsMessageItem item = new ImsMessageItem();
            item.m_szType = "sys";
            PopCmdPacketToImsSysNotify(InCmdPacket, item.m_imsSysNotify);
            for (ImsMessageItem old : m_listSysNotify) {
                if (old.m_imsSysNotify.m_ulUID == item.m_imsSysNotify.m_ulUID) {
                    m_listSysNotify.remove(old);
                    // Leaving the for-each right after remove is required; continuing the
                    // iteration after a structural change would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
            m_listSysNotify.add(item);
        } else if (szCmd.equals("FETCH_NEW_SYSMSG")) {
            OnNewSysMsg(InCmdPacket);
        } else if (szCmd.equals("FETCH_NEWS_ALERT")) {
            OnNewsAlert(InCmdPacket);
        } else if (szCmd.equals("FETCH_POLICY_ALERT")) {
            OnPolicyAlert(InCmdPacket);
        } else if (szCmd.equals("FETCH_POLICY_ALERT_END")) {
            // The policy alert end marker is the last reply requested by OnLogin, so it is used as
            // the end of all login data.
            OnLoginDataEnd();
        } else if (szCmd.equals("ADD_TEMP_FRIEND")) {
            // The entry is keyed by friendid from the packet, not by its sender.
            AddUserInfo(InCmdPacket.GetAttribUL("friendid"), InCmdPacket);
        } else if (szCmd.equals("FETCH_USER_BASEINFO")) {
            // 已知用户更新资料；未知用户（陌生人发来的消息）记为临时好友
            if (GetUserItem(InCmdPacket.GetFromUID()) != null || GetFriendMessage(InCmdPacket.GetFromUID()) != null) {
                // A stranger who sent a message already has a recent entry, because OnMessage
                // calls SetRecentMessage before FetchUserBaseInfo. Their reply therefore passes
                // the check, and AddUserInfo records them in group -1.
                AddUserInfo(InCmdPacket.GetFromUID(), InCmdPacket);
            }
        } else if (szCmd.equals("SET_USERINFO")) {
            ImsUserInfo imsUserInfo = new ImsUserInfo(InCmdPacket);
            if (imsUserInfo.m_ulUserID == GetLocalUserID()) {
                // The local user's fields are copied into the existing object so references held
                // elsewhere see the change. Other users get a new info object instead.
                PopCmdPacketToUserInfo(InCmdPacket, m_localUserInfo);
            } else if (GetUserItem(imsUserInfo.m_ulUserID) != null) {
                GetUserItem(imsUserInfo.m_ulUserID).m_ImsUserInfo = imsUserInfo;
            }
        } else if (szCmd.equals("SET_THEME")) {
            ImsUserInfo imsUserInfo = GetUserInfo(InCmdPacket.GetFromUID());
            if (imsUserInfo != null) imsUserInfo.m_szTheme = InCmdPacket.GetAttrib("theme");
        } else if (szCmd.equals("SET_PICTURE")) {
            ImsUserInfo imsUserInfo = GetUserInfo(InCmdPacket.GetFromUID());
            if (imsUserInfo != null) {
                imsUserInfo.m_ulUserHeader = InCmdPacket.GetAttribUL("userheader");
                imsUserInfo.m_ulHeaderPhoto = InCmdPacket.GetAttribUL("headerphoto");
            }
        } else if (szCmd.equals("UPDATE_USER_STATUS")) {
            // Unlike SET_THEME and SET_PICTURE, status updates also reach the local user, who is
            // not in the friend map.
            ImsUserInfo imsUserInfo = InCmdPacket.GetFromUID() == GetLocalUserID() ? m_localUserInfo : GetUserInfo(InCmdPacket.GetFromUID());
            if (imsUserInfo != null) {
                imsUserInfo.m_usStatus = InCmdPacket.GetAttribUS("status");
                imsUserInfo.szClient = InCmdPacket.GetAttrib("client");
            }
        } else if (szCmd.equals("UPDATE_FRIEND_GROUP")) {
            // Only the local group ID changes here; no refresh event is posted.
            MoveFriend(InCmdPacket.GetAttribUL("friendid"), InCmdPacket.GetAttribUL("groupid"));
        }
    }

    private void OnLogin(CmdPacket InCmdPacket) {
        // A nonzero ret is a failed login; all state is left as it was.
        if (InCmdPacket.GetAttribUS("ret") != 0) return;

        ImsUserInfo imsUserInfo = new ImsUserInfo(InCmdPacket);
        // A local ID of 0 counts as no earlier login, so only a switch between two real accounts
        // clears data.
        if (GetLocalUserID() != 0 && GetLocalUserID() != imsUserInfo.m_ulUserID) {
            m_application.InitAppData();     // 换了帐号，清掉上一个帐号的数据
        }
        m_localUserInfo = imsUserInfo;
        // The session ID must be stored before FetchUserRights, because two of its HTTP requests
        // send it.
        MyApplication.m_szSessionId = InCmdPacket.GetAttrib("sessionid");
        PostEvent("login");
        PostEvent("SessionId");

        // Runs after m_localUserInfo is replaced, so the service lookup uses the new user's ID.
        FetchUserRights();
        m_application.m_DepartMgrImpl.FetchDepart();

        // 订阅提醒；服务器先推完好友、留言、公告，这两个请求的回复排在最后，FETCH_POLICY_ALERT_END 即登录数据收完
        Send(NewPacket("FETCH_NEWS_ALERT", 0));
        Send(NewPacket("FETCH_POLICY_ALERT", 0));
    }

    /**
     * 登录后按会话号取：是否服务商、是否政府用户及其地区、关注的关键词
     */
    private void FetchUserRights() {
        // Any non-empty result marks the user as a service provider; a failure resets the flag to
        // false.
        UtilModel.FetchList((BaseActivity) null, UtilHttpRequest.getIServerResource().FetchFwtIsService(GetLocalUserID()), new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList result) {
                m_application.m_bIsService = result.size() > 0;
            }

            @Override
            public void onFailure(String errMsg) {
                m_application.m_bIsService = false;
            }
        });

        // The first row is a packet string parsed into attributes; isgov must equal 1. An empty
        // result returns early and keeps the previous values. A failure clears only the flag and
        // leaves the region strings.
        UtilModel.FetchList((BaseActivity) null, UtilHttpRequest.getIOrgResource().FetchGovInfo(MyApplication.m_szSessionId), new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList result) {
                if (result.size() == 0) return;
                CmdPacket cmdPacket = new CmdPacket();
                cmdPacket.SetString((String) result.get(0));
                m_application.m_bIsGov = cmdPacket.GetAttribUL("isgov") == 1;
                m_application.m_szGovProvince = cmdPacket.GetAttrib("govprovince");
                m_application.m_szGovCity = cmdPacket.GetAttrib("govcity");
                m_application.m_szGovArea = cmdPacket.GetAttrib("govarea");
            }

            @Override
            public void onFailure(String errMsg) {
                m_application.m_bIsGov = false;
            }
        });

        // On failure an empty keyword model replaces the previous one, so later readers still find
        // a model.
        UtilModel.FetchList((BaseActivity) null, UtilHttpRequest.getIOrgResource().FetchMyConcern(MyApplication.m_szSessionId), new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList result) {
                m_application.m_myConcernKeysModel = new MyConcernKeysModel(result);
            }

            @Override
            public void onFailure(String errMsg) {
                m_application.m_myConcernKeysModel = new MyConcernKeysModel();
            }
        });
    }

    /**
     * Marks login data as complete. "nodata" is posted only when the merged recent list, including
     * group and notice rows, is empty.
     */
    private void OnLoginDataEnd() {
        isNoData = true;
        if (GetImsRecentMessageItem().size() == 0) {
            PostEvent("nodata");
        }
        PostEvent("UpdateContactCount");
        // The flag is collected over all alert packets of the batch and cleared before notifying,
        // so one batch gives at most one alert notification.
        if (m_bAlertUpdated) {
            m_bAlertUpdated = false;
            m_application.NotifyNewsAlert();
        }
    }

    /**
     * Upsert by group ID. A packet for 0, 1 or -1 renames the built-in group instead of adding a
     * second one.
     */
    private void OnUserGroupItem(CmdPacket InCmdPacket) {
        long ulGroupID = InCmdPacket.GetAttribUL("groupid");
        for (ImsGroupItem item : m_listUserGroup) {
            if (item.m_ulGroupID == ulGroupID) {
                item.m_szGroupName = InCmdPacket.GetAttrib("groupname");
                PostEvent("UpdateFriend");
                return;
            }
        }
        m_listUserGroup.add(new ImsGroupItem(ulGroupID, InCmdPacket.GetAttrib("groupname")));
        PostEvent("UpdateFriend");
    }

    private void OnMessage(CmdPacket InCmdPacket, boolean bNotify) {
        ImsMessage message = new ImsMessage();
        message.m_ulFromUserID = InCmdPacket.GetFromUID();
        message.m_ulToUserID = InCmdPacket.GetToUID();
        message.m_ulTime = InCmdPacket.GetAttribUL("time");
        message.m_szMessage = InCmdPacket.GetAttrib("msg");
        message.m_ulFontSize = InCmdPacket.GetAttribUL("fontsize");
        message.m_ulFontColor = InCmdPacket.GetAttribUL("fontcolor");
        message.m_ulFontFlag = InCmdPacket.GetAttribUL("fontflag");
        message.m_szFontFace = InCmdPacket.GetAttrib("fontface");
        message.m_ulAudioCount = InCmdPacket.GetAttribUL("audiocount");
        message.m_ulBmpCount = InCmdPacket.GetAttribUL("bmpcount");
        message.m_ulBmpNum = InCmdPacket.GetAttribUL("bmpnum");
        message.m_szUID = InCmdPacket.GetAttrib("uid");
        message.m_szHttpData = InCmdPacket.GetAttrib("httpdata");
        message.m_szImageWidth = InCmdPacket.GetAttrib("imagewidth");
        message.m_szImageHeight = InCmdPacket.GetAttrib("imageheight");
        message.m_ulVoiceStartTime = InCmdPacket.GetAttribUL("voicestarttime");

        long ulUserID = message.m_ulFromUserID;
        // One recent entry per sender. For example, two messages from user 42 leave one entry with
        // an unread count of 2.
        ImsMessageItem item = SetRecentMessage(ulUserID, message);
        item.m_nMessageCount++;

        // With no known profile, the numeric user ID stands in for the nickname in the
        // notification.
        ImsUserInfo imsUserInfo = GetUserInfo(ulUserID);
        if (imsUserInfo == null) {
            FetchUserBaseInfo(ulUserID);     // 陌生人：取资料后记为临时好友
        }
        if (bNotify) {
            m_application.NotifyChat(imsUserInfo != null ? imsUserInfo.m_szNickName : String.valueOf(ulUserID),
                    message.m_szMessage, "user", ulUserID);
        }
        PostEvent("UpdateContactCount");
    }

    /**
     * The message is stored in the database before the in-memory counters change. For example, two
     * "notice" and one "msg" give a total of 3, with notice=2 and msg=1.
     */
    private void OnNewSysMsg(CmdPacket InCmdPacket) {
        ImsSysMsg msg = new ImsSysMsg();
        PopCmdPacketToImsSysMsg(InCmdPacket, msg);
        DBMgr.InsertSysMsg(GetLocalUserID(), msg);
        m_sysMsgItem.m_imsSysMsg = msg;
        m_sysMsgItem.m_nMsgCount++;
        m_mapSysMsgCount.put(msg.m_szMsgType, GetSysMsgCount(msg.m_szMsgType) + 1);
        m_application.NotifySysMsg();
    }

    private void OnNewsAlert(CmdPacket InCmdPacket) {
        // The or-assignment keeps the flag true once any alert matched, until OnLoginDataEnd
        // clears it.
        m_bAlertUpdated |= InCmdPacket.GetAttribUL("matchnum") > 0;
        long ulAlertID = InCmdPacket.GetAttribUL("alertid");
        for (ImsNewsAlertMark mark : m_listNewsAlert) {
            if (mark.m_imsNewsAlert.m_ulAlertID == ulAlertID) {
                // Fields are copied into the existing alert, so the mark object and any state on
                // it are kept.
                PopCmdPacketToImsNewsAlert(InCmdPacket, mark.m_imsNewsAlert);
                return;
            }
        }
        ImsNewsAlertMark mark = new ImsNewsAlertMark();
        PopCmdPacketToImsNewsAlert(InCmdPacket, mark.m_imsNewsAlert);
        m_listNewsAlert.add(mark);
    }

    private void OnPolicyAlert(CmdPacket InCmdPacket) {
        ImsPolicyAlert alert = new ImsPolicyAlert(InCmdPacket);
        m_bAlertUpdated |= alert.m_ulMatchNum > 0;
        for (ImsPolicyAlertMark mark : m_listPolicyAlert) {
            if (mark.m_ImsPolicyAlert.m_ulID == alert.m_ulID) {
                // Unlike news alerts, the mark's alert object is replaced, not copied into.
                mark.m_ImsPolicyAlert = alert;
                return;
            }
        }
        ImsPolicyAlertMark mark = new ImsPolicyAlertMark();
        mark.m_ImsPolicyAlert = alert;
        m_listPolicyAlert.add(mark);
    }

    ///////////////////////////////// 用户与好友 /////////////////////////////////

    public ImsUserInfo GetLocalUserInfo() {
        return m_localUserInfo;
    }

    /**
     * Used as the sender of every outgoing packet and as the database key for system messages.
     */
    public long GetLocalUserID() {
        return m_localUserInfo.m_ulUserID;
    }

    /**
     * 好友或临时好友的资料，不认识的用户返回 null
     */
    public ImsUserInfo GetUserInfo(long ulUserID) {
        ImsUserItem item = m_mapUserItem.get(ulUserID);
        return item == null ? null : item.m_ImsUserInfo;
    }

    public ImsUserItem GetUserItem(long ulUserID) {
        return m_mapUserItem.get(ulUserID);
    }

    /**
     * Builds a new list on each call. Group -1 gives the temporary contacts, 1 the strangers.
     */
    public List<ImsUserItem> GetUserItemList(long ulGroupID) {
        List<ImsUserItem> list = new ArrayList<ImsUserItem>();
        for (ImsUserItem item : m_mapUserItem.values()) {
            if (item.m_ulGroupID == ulGroupID) list.add(item);
        }
        return list;
    }

    /**
     * Returns the live list; AddUserGroup appends to it directly.
     */
    public List<ImsGroupItem> GetUserGroupItem() {
        return m_listUserGroup;
    }

    /**
     * 好友（不含临时好友）的资料
     */
    public List<ImsUserInfo> getImsUserInfoList() {
        List<ImsUserInfo> list = new ArrayList<ImsUserInfo>();
        for (ImsUserItem item : m_mapUserItem.values()) {
            if (item.m_ulGroupID != -1) list.add(item.m_ImsUserInfo);
        }
        return list;
    }

    /**
     * Group 0 and custom groups count as friends. Temporary contacts (-1), strangers (1) and
     * unknown IDs do not.
     */
    public boolean IsMyFriend(long ulUserID) {
        ImsUserItem item = m_mapUserItem.get(ulUserID);
        return item != null && item.m_ulGroupID != -1 && item.m_ulGroupID != 1;
    }

    /**
     * 记下（或更新）一个用户的资料；不是好友的记为临时好友（分组 -1）
     */
    private void AddUserInfo(long ulUserID, CmdPacket InCmdPacket) {
        // An existing entry keeps its group. Only a user not seen before is placed in group -1.
        ImsUserItem item = m_mapUserItem.get(ulUserID);
        if (item == null) {
            item = new ImsUserItem();
            item.m_ulGroupID = -1;
            m_mapUserItem.put(ulUserID, item);
        }
        item.m_ImsUserInfo = new ImsUserInfo(InCmdPacket);
        // The ID is forced from the argument. For ADD_TEMP_FRIEND it comes from friendid, not from
        // the packet's own user fields.
        item.m_ImsUserInfo.m_ulUserID = ulUserID;
    }

    private void MoveFriend(long ulFriendID, long ulGroupID) {
        ImsUserItem item = m_mapUserItem.get(ulFriendID);
        // An unknown friend ID is ignored.
        if (item != null) item.m_ulGroupID = ulGroupID;
    }

    public void AddFriend(long ulFriendID, String szNote) {
        // Addressed to the friend and also carries friendid in the body.
        CmdPacket OutCmdPacket = NewPacket("ADD_FRIEND", ulFriendID);
        OutCmdPacket.PutAttribUL("friendid", ulFriendID);
        OutCmdPacket.PutAttrib("msg", szNote);
        Send(OutCmdPacket);
    }

    public void AcceptFriend(long ulFriendID) {
        // A uid of 0 means the reply is not tied to a to-do entry.
        SendFriendReply("ACCEPT_FRIEND", ulFriendID, 0);
    }

    /**
     * 待办里的好友请求：同意后该条状态为 1（已同意）
     */
    public void AcceptFriend(ToDoModel model) {
        // The to-do entry's sender and uid identify the request being accepted.
        SendFriendReply("ACCEPT_FRIEND", model.m_ulFromId, model.m_ulUID);
        model.m_nStatus = 1;
    }

    public void RejectFriend(long ulFriendID) {
        SendFriendReply("REJECT_FRIEND", ulFriendID, 0);
    }

    /**
     * Accept and reject share this packet layout and differ only in the command.
     */
    private void SendFriendReply(String szCmd, long ulFriendID, long ulUID) {
        CmdPacket OutCmdPacket = NewPacket(szCmd, ulFriendID);
        OutCmdPacket.PutAttribUL("friendid", ulFriendID);
        OutCmdPacket.PutAttribUL("uid", ulUID);
        Send(OutCmdPacket);
    }

    public void DeleteFriend(long ulFriendID) {
        // Local state is not touched here. The contact is removed only when a DELETE_FRIEND packet
        // arrives in OnC2SReceivedPacket.
        CmdPacket OutCmdPacket = NewPacket("DELETE_FRIEND", 0);
        OutCmdPacket.PutAttribUL("friendid", ulFriendID);
        Send(OutCmdPacket);
    }

    /**
     * The local entry is created when an ADD_TEMP_FRIEND packet comes back.
     */
    public void AddTempFriend(long ulUserID) {
        CmdPacket OutCmdPacket = NewPacket("ADD_TEMP_FRIEND", 0);
        OutCmdPacket.PutAttribUL("friendid", ulUserID);
        Send(OutCmdPacket);
    }

    /**
     * 新分组立即加到分组列表末尾（调用者随即读回它的ID），再通知服务器
     */
    public void AddUserGroup(String szGroupName) {
        // Starting from 1 makes the new ID at least 2, above the built-in 0, 1 and -1. For
        // example, groups 0, 1, -1 and 5 give 6, and only the built-ins give 2.
        long ulGroupID = 1;
        for (ImsGroupItem item : m_listUserGroup) {
            ulGroupID = Math.max(ulGroupID, item.m_ulGroupID);
        }
        ulGroupID++;
        m_listUserGroup.add(new ImsGroupItem(ulGroupID, szGroupName));

        CmdPacket OutCmdPacket = NewPacket("ADD_USER_GROUP", 0);
        OutCmdPacket.PutAttribUL("groupid", ulGroupID);
        OutCmdPacket.PutAttrib("groupname", szGroupName);
        Send(OutCmdPacket);
    }

    /**
     * The local name changes only when a USER_GROUP_ITEM packet for that ID arrives.
     */
    public void UpdateUserGroup(long ulGroupID, String szGroupName) {
        CmdPacket OutCmdPacket = NewPacket("UPDATE_USER_GROUP", 0);
        OutCmdPacket.PutAttribUL("groupid", ulGroupID);
        OutCmdPacket.PutAttrib("groupname", szGroupName);
        Send(OutCmdPacket);
    }

    /**
     * The group stays in the local list; this only sends the request.
     */
    public void DeleteUserGroup(long ulGroupID) {
        CmdPacket OutCmdPacket = NewPacket("DELETE_USER_GROUP", 0);
        OutCmdPacket.PutAttribUL("groupid", ulGroupID);
        Send(OutCmdPacket);
    }

    public void UpdateFriendGroup(long ulFriendID, long ulGroupID) {
        // The friend is moved locally first, so views show the new group without waiting for the
        // server.
        MoveFriend(ulFriendID, ulGroupID);
        CmdPacket OutCmdPacket = NewPacket("UPDATE_FRIEND_GROUP", 0);
        OutCmdPacket.PutAttribUL("friendid", ulFriendID);
        OutCmdPacket.PutAttribUL("groupid", ulGroupID);
        Send(OutCmdPacket);
    }

    public void FetchUserBaseInfo(long ulUserID) {
        CmdPacket OutCmdPacket = NewPacket("FETCH_USER_BASEINFO", ulUserID);
        OutCmdPacket.PutAttribUL("userid", ulUserID);
        Send(OutCmdPacket);
    }

    /**
     * szMobiles: "'13800000000','13900000000'"，每次最多 30 个
     */
    public void FetchAddressBookFriend(String szMobiles) {
        // The string is sent verbatim; the caller builds the quoted, comma-separated list and
        // keeps to the batch size.
        CmdPacket OutCmdPacket = NewPacket("FETCH_ADDRESS_BOOK_FRIEND", 0);
        OutCmdPacket.PutAttrib("mobiles", szMobiles);
        Send(OutCmdPacket);
    }

    /**
     * Sends the current local profile, so callers change fields on GetLocalUserInfo() before
     * calling.
     */
    public void SetUserInfo() {
        CmdPacket OutCmdPacket = NewPacket("SET_USERINFO", 0);
        m_application.PushUserInfoToCmdPacket(OutCmdPacket, m_localUserInfo);
        Send(OutCmdPacket);
    }

    ///////////////////////////////// 会话与消息 /////////////////////////////////

    /**
     * 最近会话：一对一、群（来自 GroupMgrCImpl.GetGroupMessage）、公告，按时间倒序；每次返回新列表
     */
    public List<ImsMessageItem> GetImsRecentMessageItem() {
        // Starts from a copy of the one-to-one entries. At most one row is added per group and
        // only the newest notice, so all pending notices collapse into one row. Sorting the copy
        // leaves m_listRecent in insertion order.
        List<ImsMessageItem> list = new ArrayList<ImsMessageItem>(m_listRecent);
        for (ImsGroupInfo imsGroupInfo : m_application.m_GroupMgrImpl.GetGroupItem()) {
            ImsMessageItem item = m_application.m_GroupMgrImpl.GetGroupMessage(imsGroupInfo.m_ulGroupID);
            if (item != null) list.add(item);
        }
        if (m_listSysNotify.size() > 0) {
            list.add(m_listSysNotify.get(m_listSysNotify.size() - 1));
        }
        Collections.sort(list, new ImsMessageItemComparator());
        return list;
    }

    /**
     * Linear scan on m_ulUserId, which SetRecentMessage sets to the conversation partner.
     */
    public ImsMessageItem GetFriendMessage(long ulUserID) {
        for (ImsMessageItem item : m_listRecent) {
            if (item.m_imsMessage.m_ulUserId == ulUserID) return item;
        }
        return null;
    }

    /**
     * Sums unread counts of one-to-one conversations only; group and notice rows are not included.
     */
    public int GetMessageCount() {
        int nCount = 0;
        for (ImsMessageItem item : m_listRecent) {
            nCount += item.m_nMessageCount;
        }
        return nCount;
    }

    public int GetSysNotifyCount() {
        return m_listSysNotify.size();
    }

    /**
     * Returns the live list, so changes by the caller affect the notice state.
     */
    public List<ImsMessageItem> GetImsSysMessageItem() {
        return m_listSysNotify;
    }

    public void ClearImsSysMessageItem() {
        m_listSysNotify.clear();
    }

    /**
     * The packet is addressed to the recipient. The attributes mirror those OnMessage reads from
     * incoming messages.
     */
    public void SendMessage(ImsMessage message) {
        CmdPacket OutCmdPacket = NewPacket("MESSAGE", message.m_ulToUserID);
        OutCmdPacket.PutAttribUL("time", message.m_ulTime);
        OutCmdPacket.PutAttrib("msg", message.m_szMessage);
        OutCmdPacket.PutAttribUL("fontsize", message.m_ulFontSize);
        OutCmdPacket.PutAttribUL("fontcolor", message.m_ulFontColor);
        OutCmdPacket.PutAttribUL("fontflag", message.m_ulFontFlag);
        OutCmdPacket.PutAttrib("fontface", message.m_szFontFace);
        OutCmdPacket.PutAttribUL("audiocount", message.m_ulAudioCount);
        OutCmdPacket.PutAttribUL("bmpcount", message.m_ulBmpCount);
        OutCmdPacket.PutAttribUL("bmpnum", message.m_ulBmpNum);
        OutCmdPacket.PutAttrib("uid", message.m_szUID);
        OutCmdPacket.PutAttrib("httpdata", message.m_szHttpData);
        OutCmdPacket.PutAttrib("imagewidth", message.m_szImageWidth);
        OutCmdPacket.PutAttrib("imageheight", message.m_szImageHeight);
        OutCmdPacket.PutAttribUL("voicestarttime", message.m_ulVoiceStartTime);
        // Voice data is attached only when present.
        if (message.m_data != null)
            OutCmdPacket.PutAttribDT(message.m_data);     // 语音数据（AMR）
        Send(OutCmdPacket);

        // The recent entry gets the clone, and the sender and user IDs are set on the clone, not
        // on the caller's message. Own messages do not raise the unread count.
        ImsMessage last = message.clone();
        last.m_ulFromUserID = GetLocalUserID();
        SetRecentMessage(message.m_ulToUserID, last);
    }

    /**
     * Removed locally at once, then reported to the server.
     */
    public void DeleteRecentFriend(long ulFriendID) {
        RemoveRecent(ulFriendID);
        CmdPacket OutCmdPacket = NewPacket("DELETE_RECENT_FRIEND", 0);
        OutCmdPacket.PutAttribUL("friendid", ulFriendID);
        Send(OutCmdPacket);
    }

    /**
     * 与某人的最近会话项（没有则新建），最后一条消息换成 message
     */
    private ImsMessageItem SetRecentMessage(long ulUserID, ImsMessage message) {
        // m_ulUserId is the other party: the sender for incoming messages, the recipient for
        // outgoing ones. Both directions therefore share one entry per person. New entries are
        // appended, and the unread count is left to the caller.
        message.m_ulUserId = ulUserID;
        ImsMessageItem item = GetFriendMessage(ulUserID);
        if (item == null) {
            item = new ImsMessageItem();
            item.m_szType = "user";
            m_listRecent.add(item);
        }
        item.m_imsMessage = message;
        return item;
    }

    private void RemoveRecent(long ulUserID) {
        ImsMessageItem item = GetFriendMessage(ulUserID);
        if (item != null) m_listRecent.remove(item);
    }

    ///////////////////////////////// 系统消息 /////////////////////////////////

    public ImsSysMsgItem GetSysMsgItem() {
        return m_sysMsgItem;
    }

    /**
     * 某类（notice / msg）最新的一条系统消息，没有则 null；读数据库，可在后台线程调用
     */
    public ImsSysMsg GetSysMsgItem(String szType) {
        // The first database record is taken as the newest; an empty result gives null.
        List<ImsSysMsgMark> list = DBMgr.GetSysMsgRecord(GetLocalUserID(), szType);
        return list.size() == 0 ? null : list.get(0).m_imsSysMsg;
    }

    /**
     * A type never seen counts as 0.
     */
    public int GetSysMsgCount(String szType) {
        Integer nCount = m_mapSysMsgCount.get(szType);
        return nCount == null ? 0 : nCount;
    }

    /**
     * 某类系统消息已看过（列表页打开时调用）：该类未读数清零
     */
    public void ClearSysMsgCount(String szType) {
        // remove returns the cleared count. For example, total 3 with notice=2 drops to 1 after
        // clearing "notice". A type without unread messages changes nothing.
        Integer nCount = m_mapSysMsgCount.remove(szType);
        if (nCount != null) {
            m_sysMsgItem.m_nMsgCount -= nCount;   // 待办角标（GetAllSysMsgCount）随之减少
        }
    }

    public int GetAllSysMsgCount() {
        return m_sysMsgItem.m_nMsgCount;
    }

    ///////////////////////////////// 订阅与资讯 /////////////////////////////////

    public List<ImsNewsAlertMark> GetNewsAlertMark() {
        return m_listNewsAlert;
    }

    public List<ImsPolicyAlertMark> GetPolicyAlertMark() {
        return m_listPolicyAlert;
    }

    /**
     * The caller's list is stored as given, replacing the previous one.
     */
    public void SetRecommendNewsList(List<ImsNewsAlert> list) {
        m_listRecommendNews = list;
    }

    public void SetRecommendPolicyList(List<ImsPolicyAlert> list) {
        m_listRecommendPolicy = list;
    }

    /**
     * 记录阅读了某篇政策（不需回复）
     */
    public void AddPolicyInfomation(long ulNewsID) {
        CmdPacket OutCmdPacket = NewPacket("ADD_POLICY_INFOMATION", 0);
        OutCmdPacket.PutAttribUL("newsid", ulNewsID);
        Send(OutCmdPacket);
    }

    /**
     * 新闻评论（按 web_newsid）：一页新的在前，每条一个 FETCH_NEWS_COMMENT（ImsNewsComment），
     * 最后 FETCH_NEWS_COMMENT_END（count 为本页条数）
     */
    public void FetchNewsComment(long ulWebNewsID, int nStartRow, int nRowCount) {
        // The row numbers are widened to long by PutAttribUL.
        CmdPacket OutCmdPacket = NewPacket("FETCH_NEWS_COMMENT", 0);
        OutCmdPacket.PutAttribUL("newsid", ulWebNewsID);
        OutCmdPacket.PutAttribUL("startrow", nStartRow);
        OutCmdPacket.PutAttribUL("rowcount", nRowCount);
        Send(OutCmdPacket);
    }

    /**
     * 发表评论，回复 ADD_NEWS_COMMENT，成功时 ret 为 "ok"
     */
    public void AddNewsComment(long ulWebNewsID, String szComment) {
        CmdPacket OutCmdPacket = NewPacket("ADD_NEWS_COMMENT", 0);
        OutCmdPacket.PutAttribUL("newsid", ulWebNewsID);
        OutCmdPacket.PutAttrib("comment", szComment);
        Send(OutCmdPacket);
    }

    public void FetchNewsFile(long ulNewsID) {
        CmdPacket OutCmdPacket = NewPacket("FETCH_NEWS_FILE", 0);
        OutCmdPacket.PutAttribUL("newsid", ulNewsID);
        Send(OutCmdPacket);
    }

    public void FetchWebNews(long ulNewsID) {
        CmdPacket OutCmdPacket = NewPacket("FETCH_WEB_NEWS", 0);
        OutCmdPacket.PutAttribUL("newsid", ulNewsID);
        Send(OutCmdPacket);
    }

    ///////////////////////////////// 会议票 /////////////////////////////////

    public List<ImsMeetingTicket> GetMeetingTicket() {
        return m_listMeetingTicket;
    }

    /**
     * 从服务器取我的会议票，先存入 GetMeetingTicket() 再回调
     */
    public void FetchMeetingTicket(final ResultArrayCallBack callBack) {
        // Only a successful fetch replaces the cache, keeping the same list object; a failure
        // leaves the old tickets. callBack must not be null, because both paths call it.
        MeetingViewModel.FetchMeetingTicket(UtilHttpRequest.getIMeetingResource().FetchMeetingTicket(MyApplication.m_szSessionId), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List result) {
                m_listMeetingTicket.clear();
                m_listMeetingTicket.addAll(result);
                callBack.onSuccess(result);
            }

            @Override
            public void onFailure(String errMsg) {
                callBack.onFailure(errMsg);
            }
        });
    }

    /**
     * Returns the first ticket for the meeting, or null if none is cached, for example before any
     * fetch succeeded.
     */
    public ImsMeetingTicket GetMeetingTicketExist(long ulMeetingID) {
        for (ImsMeetingTicket ticket : m_listMeetingTicket) {
            if (ticket.m_ulMeetingID == ulMeetingID) return ticket;
        }
        return null;
    }

    /**
     * Lookup by ticket ID over the same cache; null when absent.
     */
    public ImsMeetingTicket GetMeetingTicketInfo(long ulTicketID) {
        for (ImsMeetingTicket ticket : m_listMeetingTicket) {
            if (ticket.m_ulTicketID == ulTicketID) return ticket;
        }
        return null;
    }

    ///////////////////////////////// 包解析 /////////////////////////////////

    public void PopCmdPacketToUserInfo(CmdPacket InCmdPacket, ImsUserInfo imsUserInfo) {
        // The packet is parsed into a temporary object and then copied, so the caller's object
        // keeps its identity.
        CopyFields(new ImsUserInfo(InCmdPacket), imsUserInfo);
    }

    /**
     * The nickname attribute fills m_szFromNickName; every field is overwritten, with the packet's
     * defaults for missing attributes.
     */
    public void PopCmdPacketToImsSysNotify(CmdPacket InCmdPacket, ImsSysNotify imsSysNotify) {
        imsSysNotify.m_usType = InCmdPacket.GetAttribUS("type");
        imsSysNotify.m_ulUID = InCmdPacket.GetAttribUL("uid");
        imsSysNotify.m_ulFromUID = InCmdPacket.GetAttribUL("fromuid");
        imsSysNotify.m_ulToUID = InCmdPacket.GetAttribUL("touid");
        imsSysNotify.m_szFromNickName = InCmdPacket.GetAttrib("nickname");
        imsSysNotify.m_szMsg = InCmdPacket.GetAttrib("msg");
        imsSysNotify.m_ulGroupID = InCmdPacket.GetAttribUL("groupid");
        imsSysNotify.m_ulStatus = InCmdPacket.GetAttribUL("status");
        imsSysNotify.m_ulTime = InCmdPacket.GetAttribUL("time");
        imsSysNotify.m_szNotifyText = InCmdPacket.GetAttrib("notifytext");
        imsSysNotify.m_ulUserHeader = InCmdPacket.GetAttribUL("userheader");
        imsSysNotify.m_ulHeaderPhoto = InCmdPacket.GetAttribUL("headerphoto");
    }

    public void PopCmdPacketToImsSysMsg(CmdPacket InCmdPacket, ImsSysMsg imsSysMsg) {
        imsSysMsg.m_ulMsgID = InCmdPacket.GetAttribUL("msgid");
        imsSysMsg.m_szMsgTitle = InCmdPacket.GetAttrib("title");
        imsSysMsg.m_szMsgIntro = InCmdPacket.GetAttrib("intro");
        imsSysMsg.m_szMsgType = InCmdPacket.GetAttrib("type");
        imsSysMsg.m_szMsgURL = InCmdPacket.GetAttrib("url");
        imsSysMsg.m_ulSendUserID = InCmdPacket.GetAttribUL("senduserid");
        imsSysMsg.m_szSendUser = InCmdPacket.GetAttrib("senduser");
        imsSysMsg.m_ulMsgTime = InCmdPacket.GetAttribUL("time");
        // Every newly received system message starts unread.
        imsSysMsg.m_bMsgIsRead = false;
    }

    public void PopCmdPacketToImsNews(CmdPacket InCmdPacket, ImsNews imsNews) {
        CopyFields(new ImsNews(InCmdPacket, false), imsNews);
    }

    public void PopCmdPacketToImsNewsAlert(CmdPacket InCmdPacket, ImsNewsAlert imsNewsAlert) {
        CopyFields(new ImsNewsAlert(InCmdPacket), imsNewsAlert);
    }

    public void PopCmdPacketToImsMeeting(CmdPacket InCmdPacket, ImsMeeting imsMeeting) {
        CopyFields(new ImsMeeting(InCmdPacket), imsMeeting);
    }

    public void PopCmdPacketToImsMeetingTicket(CmdPacket InCmdPacket, ImsMeetingTicket imsMeetingTicket) {
        CopyFields(new ImsMeetingTicket(InCmdPacket), imsMeetingTicket);
    }

    public void PopCmdPacketToImsMeetingSignin(CmdPacket InCmdPacket, ImsMeetingSignIn imsMeetingSignIn) {
        // The ticket is replaced by a newly parsed object rather than copied into.
        imsMeetingSignIn.m_imsMeetingTicket = new ImsMeetingTicket(InCmdPacket);
        imsMeetingSignIn.m_ulSigninTime = InCmdPacket.GetAttribUL("signintime");
    }

    /**
     * 把按包构造的对象的公有字段逐个拷到调用者的对象上（静态字段除外）
     */
    private static void CopyFields(Object from, Object to) {
        // getFields lists public fields, including inherited ones, of the source's class. The
        // target must be that class or a subclass, or set throws an unchecked
        // IllegalArgumentException that is not caught. A public final field makes set throw
        // IllegalAccessException, so that field is skipped.
        for (Field field : from.getClass().getFields()) {
            // Static fields belong to the class, not to either object, so they are not copied.
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.set(to, field.get(from));
            } catch (IllegalAccessException e) {
            }
        }
    }

    ///////////////////////////////// 发送 /////////////////////////////////

    private CmdPacket NewPacket(String szCmd, long ulToUID) {
        // Most requests pass 0 as the recipient; messages and friend requests pass the other
        // user's ID.
        return new CmdPacket("XNS_IM", szCmd, GetLocalUserID(), ulToUID);
    }

    private void Send(CmdPacket OutCmdPacket) {
        // With no router the packet is dropped, with no error and no queue.
        if (m_application.m_router != null) {
            m_application.m_router.AsynSendCmdPacket(OutCmdPacket);
        }
    }

    private void PostEvent(String szMsg) {
        // Posts on the default EventBus; subscribers tell events apart by this string.
        EventBus.getDefault().post(new EventBaseModel(szMsg));
    }
}
