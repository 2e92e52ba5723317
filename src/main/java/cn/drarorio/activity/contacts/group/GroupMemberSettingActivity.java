/*
 * Lets the local user edit their own member card in one group. The four fields are prefilled from
 * the cached member item for the local user in the group given by the intent. Email and mobile are
 * checked only when they are not empty. Saving sends a single SET_MEMBER_INFO command packet and
 * closes the screen straight away, without waiting for a reply.
 */
package cn.drarorio.activity.contacts.group;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ImsGroupMemberItem;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.cmdpacket.CmdPacket;

/**
 * 我在某群的群名片（参数 "groupid"）：姓名、邮箱、手机、备注；保存发 XNS_GROUP SET_MEMBER_INFO，
 * 服务器把新的 GROUP_MEMBER_ITEM 推给全体成员。
 */
public class GroupMemberSettingActivity extends BaseActivity {

    private MyApplication m_application;
    private long m_ulGroupID;
    private EditText m_editName, m_editEmail, m_editMobile, m_editRemark;

    @Override
    public int getMainLayout() {
        return R.layout.activity_group_member_setting;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // A missing extra yields 0, and that 0 is still used as-is for the cache lookup and for
        // the outgoing packet.
        m_ulGroupID = getIntent().getLongExtra("groupid", 0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的群名片");
        setTvRight1("保存");
        setShowRight1(true);
        m_editName = (EditText) findViewById(R.id.edit_membername);
        m_editEmail = (EditText) findViewById(R.id.edit_memberemail);
        m_editMobile = (EditText) findViewById(R.id.edit_membermobile);
        m_editRemark = (EditText) findViewById(R.id.edit_memberremark);

        // When no cached item exists for this group and user, the fields stay empty, and saving
        // then sends whatever the user typed, empty strings included.
        ImsGroupMemberItem memberItem = m_application.GetGroupMemberItem(m_ulGroupID, m_application.GetLocalUserID());
        if (memberItem != null) {
            m_editName.setText(memberItem.m_szMemberName);
            m_editEmail.setText(memberItem.m_szMemberEmail);
            m_editMobile.setText(memberItem.m_szMemberMobile);
            m_editRemark.setText(memberItem.m_szMemberRemark);
        }
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public void action_Right1(View v) {
        String szName = StringUtils.getEditText(m_editName);
        String szEmail = StringUtils.getEditText(m_editEmail);
        String szMobile = StringUtils.getEditText(m_editMobile);
        String szRemark = StringUtils.getEditText(m_editRemark);
        // Empty email or mobile is allowed. The format checks run before the login check, so bad
        // input gets a format message even while offline.
        if (!StringUtils.isEmpty(szEmail) && !CMTool.getIsEmail(szEmail)) {
            toast("请输入正确的邮箱");
            return;
        }
        if (!StringUtils.isEmpty(szMobile) && !CMTool.getIsMobile(szMobile)) {
            toast("请输入正确的手机号");
            return;
        }
        if (!m_application.IsLogin()) {
            toast("当前网络不可用，请检查网络设置");
            return;
        }
        // All four text attributes are sent on every save, so a field the user cleared goes out as
        // an empty string.
        CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "SET_MEMBER_INFO", m_application.GetLocalUserID(), 0);
        OutCmdPacket.PutAttribUL("groupid", m_ulGroupID);
        OutCmdPacket.PutAttrib("membername", szName);
        OutCmdPacket.PutAttrib("memberemail", szEmail);
        OutCmdPacket.PutAttrib("membermobile", szMobile);
        OutCmdPacket.PutAttrib("memberremark", szRemark);
        m_application.SendCmdPacket(OutCmdPacket);
        // The success toast only means SendCmdPacket returned. No server confirmation is awaited
        // before finishing.
        toast("保存成功");
        finish();
    }
}
