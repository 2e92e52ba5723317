/*
 * Loads the organisation's departments and members over REST and keeps them in three lists that
 * screens read through the getters. FetchDepart drives everything: a successful reply replaces all
 * three lists and sorts each entry into either a member or a department. For every department it
 * starts a separate member request, whose results land in the per-department member list. An
 * "UpdateGroup" event is posted once after the department reply and again after each member reply,
 * so listeners see the data fill in over several events. Server push packets are ignored here.
 */
package cn.drarorio.utils.impl;

import cn.drarorio.MyApplication;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.model.ImsDepartItem;
import cn.drarorio.model.ImsDepartMember;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.viewModel.ContactsViewModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 同事（部门）：登录后用 REST FetchDepart 取本单位的部门与不属于任何部门的成员，取到后发 "UpdateGroup"。
 * 再逐个部门用 FetchDepartMember 取其成员，放进部门成员表（SelectMemberActivity 按 departid 分部门列出）。
 */
public class DepartMgrCImpl {
    private MyApplication m_application;
    private List<ImsDepartItem> m_listDepart;
    private List<ImsDepartMember> m_listDepartMember;
    /**
     * Members from all per-department replies, mixed together and told apart only by their
     * departid.
     */
    private List<ImsDepartMember> m_listMemberOfDepart;

    public DepartMgrCImpl(MyApplication application) {
        m_application = application;
        InitAppData();
    }

    /**
     * Builds new lists instead of clearing the old ones, so a caller still holding a list from a
     * getter keeps the old contents while later results go into the new lists.
     */
    public void InitAppData() {
        m_listDepart = new ArrayList<ImsDepartItem>();
        m_listDepartMember = new ArrayList<ImsDepartMember>();
        m_listMemberOfDepart = new ArrayList<ImsDepartMember>();
    }

    /**
     * XNS_DEPART：服务器不推部门包，部门走 REST
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
    }

    /**
     * 回复的每一项：有 userid 的是成员（departid、level 与用户资料），否则是部门（departid、departname、parentid）
     */
    public void FetchDepart() {
        ContactsViewModel.FetchDepart(null, UtilHttpRequest.getIContactsResource().FetchDepart(m_application.GetLocalUserID()), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List result) {
                // Drops the results of any earlier fetch before sorting this reply; on failure
                // nothing is reset and the old lists stay as they were.
                InitAppData();
                for (Object object : result) {
                    CmdPacket cmdPacket = (CmdPacket) object;
                    // A userid of 0 marks a department entry; any other value is a member given
                    // directly in this reply.
                    if (cmdPacket.GetAttribUL("userid") != 0) {
                        ImsDepartMember imsDepartMember = new ImsDepartMember();
                        PopCmdPakcetToImsDepartMember(cmdPacket, imsDepartMember);
                        m_listDepartMember.add(imsDepartMember);
                    } else {
                        ImsDepartItem imsDepartItem = new ImsDepartItem();
                        imsDepartItem.m_ulDepartID = cmdPacket.GetAttribUL("departid");
                        imsDepartItem.m_szDepartName = cmdPacket.GetAttrib("departname");
                        imsDepartItem.m_ulParentID = cmdPacket.GetAttribUL("parentid");
                        m_listDepart.add(imsDepartItem);
                        // Started while the loop is still running, so its reply comes after this
                        // method has posted its own event.
                        FetchDepartMember(imsDepartItem.m_ulDepartID);
                    }
                }
                EventBus.getDefault().post(new EventBaseModel("UpdateGroup"));
            }

            @Override
            public void onFailure(String errMsg) {
            }
        });
    }

    /**
     * 一个部门的成员，加进取它时的部门成员表，取到后发 "UpdateGroup"
     */
    private void FetchDepartMember(long ulDepartID) {
        // Captured at request time: if a later FetchDepart reply has already replaced the lists,
        // this late reply fills the discarded list instead of mixing into the new one.
        final List<ImsDepartMember> listDepartMember = m_listMemberOfDepart;
        ContactsViewModel.FetchDepartMember(null, UtilHttpRequest.getIContactsResource().FetchDepartMember(ulDepartID), new ResultArrayCallBack() {
            @Override
            public void onSuccess(List result) {
                for (Object object : result) {
                    ImsDepartMember imsDepartMember = new ImsDepartMember();
                    PopCmdPakcetToImsDepartMember((CmdPacket) object, imsDepartMember);
                    listDepartMember.add(imsDepartMember);
                }
                EventBus.getDefault().post(new EventBaseModel("UpdateGroup"));
            }

            @Override
            public void onFailure(String errMsg) {
            }
        });
    }

    public List<ImsDepartItem> GetImsDepartItem() {
        return m_listDepart;
    }

    public List<ImsDepartMember> GetImsDepartMemberItem() {
        return m_listDepartMember;
    }

    public List<ImsDepartMember> GetMemberOfDepart() {
        return m_listMemberOfDepart;
    }

    /**
     * The user info is built from the whole packet, then departid and level are copied onto the
     * member.
     */
    public void PopCmdPakcetToImsDepartMember(CmdPacket InCmdPacket, ImsDepartMember imsDepartMember) {
        imsDepartMember.m_ImsUserInfo = new ImsUserInfo(InCmdPacket);
        imsDepartMember.m_ulDepartID = InCmdPacket.GetAttribUL("departid");
        imsDepartMember.m_ulLevel = InCmdPacket.GetAttribUL("level");
    }
}
