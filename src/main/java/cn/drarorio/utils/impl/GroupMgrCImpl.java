/*
 * Holds the local user's groups, each group's member cards and one recent-conversation entry per
 * group that carries the latest message and an unread count. OnC2SReceivedPacket dispatches
 * XNS_GROUP commands. Group and member items are inserted or updated in place, messages update the
 * recent entry and raise a notification, and delete or exit commands prune groups, members and
 * recent entries. Bulletins are written into the system message list of the application's IM
 * component. The send methods build XNS_GROUP packets and pass them to the application's router,
 * and they are dropped when no router is set.
 */
package cn.drarorio.utils.impl;

import cn.drarorio.MyApplication;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.model.ImsGroupMemberItem;
import cn.drarorio.model.ImsGroupMessage;
import cn.drarorio.model.ImsMessageItem;
import cn.drarorio.model.ImsSysNotify;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.model.ToDoModel;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群管理：我的群、群成员（群名片）、各群最近一条消息与未读数，处理 XNS_GROUP 包并发送群操作。
 */
public class GroupMgrCImpl {
    private MyApplication m_application;
    private List<ImsGroupInfo> m_listGroup = new ArrayList<ImsGroupInfo>();                              //我的群
    /**
     * Keys are String.valueOf of the group ID, so group 1001 is stored under "1001" and
     * GetGroupMemberList must be given that form.
     */
    private Map<String, List<ImsGroupMemberItem>> m_mapMember = new HashMap<String, List<ImsGroupMemberItem>>(); //群ID -> 成员
    /**
     * Holds at most one entry per group, found by the group ID of its latest message.
     */
    private List<ImsMessageItem> m_listGroupMessage = new ArrayList<ImsMessageItem>();                   //最近群会话

    public GroupMgrCImpl(MyApplication application) {
        m_application = application;
    }

    /**
     * Clears the same list and map objects, so references handed out earlier are emptied too.
     */
    public void InitAppData() {
        m_listGroup.clear();
        m_mapMember.clear();
        m_listGroupMessage.clear();
    }

    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szCmd = InCmdPacket.GetCmd();
        // Read once for all commands below.
        long ulGroupID = InCmdPacket.GetAttribUL("groupid");
        if (szCmd.equals("GROUP_ITEM")) {
            OnGroupItem(InCmdPacket);
        } else if (szCmd.equals("GROUP_MEMBER_ITEM")) {
            OnGroupMemberItem(InCmdPacket);
        } else if (szCmd.equals("GROUP_MSG") || szCmd.equals("GET_LEAVE_WORD")) {
            OnGroupMessage(InCmdPacket);
        } else if (szCmd.equals("DELETE_GROUP")) {
            RemoveGroup(ulGroupID);
        } else if (szCmd.equals("EXIT_GROUP")) {
            // For EXIT_GROUP the leaving user is the packet's sender, while DELETE_GROUP_MEMBER
            // names the removed user in "memberid".
            RemoveMember(ulGroupID, InCmdPacket.GetFromUID());
        } else if (szCmd.equals("DELETE_GROUP_MEMBER")) {
            RemoveMember(ulGroupID, InCmdPacket.GetAttribUL("memberid"));
        } else if (szCmd.equals("DELETE_RECENT_GROUP")) {
            // A group with no entry gives null here, and removing null changes nothing since only
            // real entries are ever added.
            m_listGroupMessage.remove(GetGroupMessage(ulGroupID));
        } else if (szCmd.equals("UPDATE_MEMBER_STATUS")) {
            long ulMemberID = InCmdPacket.GetAttribUL("memberid");
            // One user may belong to several groups, so the status is set on every card with that
            // ID.
            for (List<ImsGroupMemberItem> list : m_mapMember.values()) {
                for (ImsGroupMemberItem item : list) {
                    if (item.m_imsUserInfo.m_ulUserID == ulMemberID)
                        item.m_imsUserInfo.m_usStatus = InCmdPacket.GetAttribUS("status");
                }
            }
        } else if (szCmd.equals("BULLETIN_ITEM")) {
            ImsMessageItem item = new ImsMessageItem();
            item.m_szType = "sys";
            PopCmdPacketToImsSysNotify(item.m_imsSysNotify, InCmdPacket);
            // An older notice with the same uid is replaced, so a resent bulletin shows once;
            // break ends the loop right after the removal, so the iterator is not advanced over
            // the changed list.
            for (ImsMessageItem old : m_application.m_IMCImpl.GetImsSysMessageItem()) {
                if (old.m_imsSysNotify.m_ulUID == item.m_imsSysNotify.m_ulUID) {
                    m_application.m_IMCImpl.GetImsSysMessageItem().remove(old);
                    break;
                }
            }
            m_application.m_IMCImpl.GetImsSysMessageItem().add(item);
        }
    }

    private void OnGroupItem(CmdPacket InCmdPacket) {
        ImsGroupInfo groupInfo = GetGroupInfo(InCmdPacket.GetAttribUL("groupid"));
        if (groupInfo == null) {
            groupInfo = new ImsGroupInfo();
            m_listGroup.add(groupInfo);
        }
        // 原对象上更新：界面持有的引用随之刷新
        PopCmdPacketToImsGroupInfo(InCmdPacket, groupInfo);
    }

    private void OnGroupMemberItem(CmdPacket InCmdPacket) {
        long ulGroupID = InCmdPacket.GetAttribUL("groupid");
        ImsGroupMemberItem item = GetGroupMemberItem(ulGroupID, InCmdPacket.GetAttribUL("userid"));
        if (item == null) {
            item = new ImsGroupMemberItem();
            // A group's member list is created with its first member.
            List<ImsGroupMemberItem> list = m_mapMember.get(String.valueOf(ulGroupID));
            if (list == null) {
                list = new ArrayList<ImsGroupMemberItem>();
                m_mapMember.put(String.valueOf(ulGroupID), list);
            }
            list.add(item);
        }
        item.m_ulGroupID = ulGroupID;
        // The user info is rebuilt from the whole packet each time, so a repeated item refreshes
        // it together with every card field.
        item.m_imsUserInfo = new ImsUserInfo(InCmdPacket);
        item.m_szMemberName = InCmdPacket.GetAttrib("membername");
        item.m_szMemberEmail = InCmdPacket.GetAttrib("memberemail");
        item.m_szMemberMobile = InCmdPacket.GetAttrib("membermobile");
        item.m_szMemberRemark = InCmdPacket.GetAttrib("memberremark");
        item.m_szMemberType = InCmdPacket.GetAttrib("membertype");
    }

    private void OnGroupMessage(CmdPacket InCmdPacket) {
        ImsGroupMessage message = new ImsGroupMessage();
        PopCmdPakcetToImsGroupMessage(InCmdPacket, message);
        // Our own messages are also recorded as the latest, so the recent list shows them, but
        // only messages from others raise the count and notify.
        ImsMessageItem item = SetGroupMessage(message);
        if (message.m_ulFromUserID == m_application.GetLocalUserID())
            return;
        // Three messages from other users on a fresh entry raise the count to 3.
        item.m_nMessageCount++;

        ImsGroupInfo groupInfo = GetGroupInfo(message.m_ulGroupID);
        // Falls back to the sender's name when the group is not known.
        String szTitle = groupInfo != null ? groupInfo.m_szGroupName : message.m_szFromUserName;
        m_application.NotifyChat(szTitle, message.m_szMessage, "group", message.m_ulGroupID);
    }

    /**
     * 记为该群最近一条消息，返回该群的最近会话条目
     */
    private ImsMessageItem SetGroupMessage(ImsGroupMessage message) {
        // Reuses the group's existing entry and replaces only its message, so the unread count
        // carries over.
        ImsMessageItem item = GetGroupMessage(message.m_ulGroupID);
        if (item == null) {
            item = new ImsMessageItem();
            item.m_szType = "group";
            m_listGroupMessage.add(item);
        }
        item.m_imsGroupMessageItem = message;
        return item;
    }

    /**
     * Each of the three removals does nothing when the group has no such data.
     */
    private void RemoveGroup(long ulGroupID) {
        m_listGroup.remove(GetGroupInfo(ulGroupID));
        m_mapMember.remove(String.valueOf(ulGroupID));
        m_listGroupMessage.remove(GetGroupMessage(ulGroupID));
    }

    private void RemoveMember(long ulGroupID, long ulUserID) {
        // When the removed member is the local user, the whole group goes, with its members and
        // recent entry.
        if (ulUserID == m_application.GetLocalUserID()) {
            RemoveGroup(ulGroupID);
        } else if (m_mapMember.get(String.valueOf(ulGroupID)) != null) {
            m_mapMember.get(String.valueOf(ulGroupID)).remove(GetGroupMemberItem(ulGroupID, ulUserID));
        }
    }

    public ImsGroupInfo GetGroupInfo(long ulGroupID) {
        for (ImsGroupInfo info : m_listGroup) {
            if (info.m_ulGroupID == ulGroupID)
                return info;
        }
        return null;
    }

    public List<ImsGroupInfo> GetGroupItem() {
        return m_listGroup;
    }

    public List<ImsGroupMemberItem> GetGroupMemberList(String szGroupID) {
        return m_mapMember.get(szGroupID);
    }

    /**
     * Returns null when the group has no member list or the user is not in it.
     */
    public ImsGroupMemberItem GetGroupMemberItem(long ulGroupID, long ulUserID) {
        List<ImsGroupMemberItem> list = m_mapMember.get(String.valueOf(ulGroupID));
        if (list != null) {
            for (ImsGroupMemberItem item : list) {
                if (item.m_imsUserInfo.m_ulUserID == ulUserID)
                    return item;
            }
        }
        return null;
    }

    public String GetMemberType(long ulGroupID, long ulUserID) {
        ImsGroupMemberItem item = GetGroupMemberItem(ulGroupID, ulUserID);
        // Gives an empty string rather than null for an unknown member, so callers can compare it
        // without a null check.
        return item == null ? "" : item.m_szMemberType;
    }

    public ImsMessageItem GetGroupMessage(long ulGroupID) {
        for (ImsMessageItem item : m_listGroupMessage) {
            if (item.m_imsGroupMessageItem.m_ulGroupID == ulGroupID)
                return item;
        }
        return null;
    }

    /**
     * Sums unread counts across all groups: entries with 2, 0 and 5 give 7.
     */
    public int GetMessageCount() {
        int nCount = 0;
        for (ImsMessageItem item : m_listGroupMessage) {
            nCount += item.m_nMessageCount;
        }
        return nCount;
    }

    public void PopCmdPacketToImsGroupInfo(CmdPacket InCmdPacket, ImsGroupInfo groupInfo) {
        groupInfo.m_ulGroupID = InCmdPacket.GetAttribUL("groupid");
        groupInfo.m_szGroupName = InCmdPacket.GetAttrib("groupname");
        groupInfo.m_ulCreatorID = InCmdPacket.GetAttribUL("groupcreator");
        groupInfo.m_szUserName = InCmdPacket.GetAttrib("groupusername");
        groupInfo.m_ulCreateTime = InCmdPacket.GetAttribUL("grouptime");
        groupInfo.m_ulGroupType = InCmdPacket.GetAttribUL("grouptype");
        groupInfo.m_szBulletin = InCmdPacket.GetAttrib("groupbulletin");
        groupInfo.m_szTheme = InCmdPacket.GetAttrib("grouptheme");
        groupInfo.m_ucGroupMode = InCmdPacket.GetAttribUC("groupmode");
        groupInfo.m_ulGroupFileSpace = InCmdPacket.GetAttribUL("groupfilespace");
        groupInfo.m_ulGroupFileUsed = InCmdPacket.GetAttribUL("groupfileused");
        groupInfo.m_ulGroupHeader = InCmdPacket.GetAttribUL("groupheader");
        groupInfo.m_szGroupProvince = InCmdPacket.GetAttrib("groupprovince");
        groupInfo.m_szGroupCity = InCmdPacket.GetAttrib("groupcity");
    }

    public void PopCmdPakcetToImsGroupMessage(CmdPacket InCmdPacket, ImsGroupMessage message) {
        message.m_ulGroupID = InCmdPacket.GetAttribUL("groupid");
        // The sender ID comes from the packet header, while the display name comes from the
        // "fromusername" attribute.
        message.m_ulFromUserID = InCmdPacket.GetFromUID();
        message.m_szFromUserName = InCmdPacket.GetAttrib("fromusername");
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
    }

    public void PopCmdPacketToImsSysNotify(ImsSysNotify sysNotify, CmdPacket InCmdPacket) {
        sysNotify.m_usType = InCmdPacket.GetAttribUS("type");
        sysNotify.m_ulUID = InCmdPacket.GetAttribUL("uid");
        sysNotify.m_ulFromUID = InCmdPacket.GetAttribUL("fromuid");
        sysNotify.m_ulToUID = InCmdPacket.GetAttribUL("touid");
        sysNotify.m_szFromNickName = InCmdPacket.GetAttrib("nickname");
        sysNotify.m_szMsg = InCmdPacket.GetAttrib("msg");
        sysNotify.m_ulGroupID = InCmdPacket.GetAttribUL("groupid");
        sysNotify.m_ulStatus = InCmdPacket.GetAttribUL("status");
        sysNotify.m_ulTime = InCmdPacket.GetAttribUL("time");
        sysNotify.m_szNotifyText = InCmdPacket.GetAttrib("notifytext");
        sysNotify.m_ulUserHeader = InCmdPacket.GetAttribUL("userheader");
        sysNotify.m_ulHeaderPhoto = InCmdPacket.GetAttribUL("headerphoto");
    }

    ///////////////////////////////// 发送 /////////////////////////////////

    public void FetchGroupInfo(long ulGroupID) {
        SendGroupCmd("FETCH_GROUP_BASEINFO", ulGroupID, 0, 0);
    }

    public void JoinGroup(long ulGroupID, long ulCreatorID, String szMsg) {
        // Unlike the other group commands, this one is addressed to the group creator instead of
        // 0, and carries the creator ID and a request message.
        CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "JOIN_GROUP", m_application.GetLocalUserID(), ulCreatorID);
        OutCmdPacket.PutAttribUL("groupid", ulGroupID);
        OutCmdPacket.PutAttribUL("creatorid", ulCreatorID);
        OutCmdPacket.PutAttrib("msg", szMsg);
        SendCmdPacket(OutCmdPacket);
    }

    public void AcceptJoinGroup(long ulGroupID, long ulUserID) {
        SendGroupCmd("ACCEPT_JOIN_GROUP", ulGroupID, ulUserID, 0);
    }

    /**
     * The to-do's uid goes along, and its status is set to 3 right after the send call without
     * waiting for a reply.
     */
    public void AcceptJoinGroup(ToDoModel model) {
        SendGroupCmd("ACCEPT_JOIN_GROUP", model.m_ulGroupId, model.m_ulFromId, model.m_ulUID);
        model.m_nStatus = 3;    //已同意
    }

    public void RejectJoinGroup(long ulGroupID, long ulUserID) {
        SendGroupCmd("REJECT_JOIN_GROUP", ulGroupID, ulUserID, 0);
    }

    public void AcceptInviteGroup(long ulGroupID, long ulInviterID) {
        SendGroupCmd("ACCEPT_INVITE_GROUP", ulGroupID, ulInviterID, 0);
    }

    /**
     * As for a join request, the uid is sent and the status is set locally, here to 5.
     */
    public void AcceptInviteGroup(ToDoModel model) {
        SendGroupCmd("ACCEPT_INVITE_GROUP", model.m_ulGroupId, model.m_ulFromId, model.m_ulUID);
        model.m_nStatus = 5;    //已同意
    }

    public void RejectInviteGroup(long ulGroupID, long ulInviterID) {
        SendGroupCmd("REJECT_INVITE_GROUP", ulGroupID, ulInviterID, 0);
    }

    public void DeleteGroup(long ulGroupID) {
        // This only asks the server; local state changes when the matching DELETE_GROUP,
        // EXIT_GROUP or DELETE_RECENT_GROUP packet is received.
        SendGroupCmd("DELETE_GROUP", ulGroupID, 0, 0);
    }

    public void ExitGroup(long ulGroupID) {
        SendGroupCmd("EXIT_GROUP", ulGroupID, 0, 0);
    }

    public void DeleteRecentGroup(long ulGroupID) {
        SendGroupCmd("DELETE_RECENT_GROUP", ulGroupID, 0, 0);
    }

    public void SendGroupMessage(ImsGroupMessage message) {
        // Addressed to 0, like the other group commands; the group is named by the "groupid"
        // attribute.
        CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "GROUP_MSG", m_application.GetLocalUserID(), 0);
        OutCmdPacket.PutAttribUL("groupid", message.m_ulGroupID);
        OutCmdPacket.PutAttrib("fromusername", message.m_szFromUserName);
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
        if (message.m_data != null)
            OutCmdPacket.PutAttribDT(message.m_data);     // 语音数据（AMR）
        SendCmdPacket(OutCmdPacket);

        // The recent entry gets a clone marked with the local user as sender, and its unread count
        // is left as it was.
        ImsGroupMessage sent = message.clone();
        sent.m_ulFromUserID = m_application.GetLocalUserID();
        SetGroupMessage(sent);
    }

    /**
     * 群操作：groupid，另有对方 userid 与待办 uid 时一并带上
     */
    private void SendGroupCmd(String szCmd, long ulGroupID, long ulUserID, long ulUID) {
        // An ID of 0 means absent for userid and uid, so neither attribute is sent with a zero
        // value.
        CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", szCmd, m_application.GetLocalUserID(), 0);
        OutCmdPacket.PutAttribUL("groupid", ulGroupID);
        if (ulUserID != 0)
            OutCmdPacket.PutAttribUL("userid", ulUserID);
        if (ulUID != 0)
            OutCmdPacket.PutAttribUL("uid", ulUID);
        SendCmdPacket(OutCmdPacket);
    }

    private void SendCmdPacket(CmdPacket OutCmdPacket) {
        if (m_application.m_router != null)
            m_application.m_router.AsynSendCmdPacket(OutCmdPacket);
    }
}
