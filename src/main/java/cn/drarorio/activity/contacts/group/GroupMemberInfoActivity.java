/*
 * Shows one member's group card, built entirely from intent extras, and offers chat, a link to the
 * full profile, and removal from the group. Whether the remove button is shown depends on the
 * member's role and the local user's role. Confirming a removal only sends an XNS_GROUP
 * DELETE_GROUP_MEMBER packet; the screen closes later, when a matching packet arrives through
 * OnC2SReceivedPacket. The activity registers as a packet listener in initVariables and
 * unregisters in onDestroy.
 */
package cn.drarorio.activity.contacts.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.activity.contacts.user.UserInfoActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

/**
 * 群成员的群名片：头像、昵称、身份、群名片（姓名、邮箱、手机、备注）；发送消息；
 * 群主可移出管理员与成员，管理员可移出成员（XNS_GROUP DELETE_GROUP_MEMBER）。
 * 参数：Parcelable "cn.drarorio.ImsUserInfo"，"membername"、"memberemail"、"membermobile"、"memberremark"、
 * "groupid"、"membertype"（该成员的身份）、"localmembertype"（我的身份）、"memberid"。
 */
public class GroupMemberInfoActivity extends BaseActivity implements IPacketNotify {

    private MyApplication m_application;
    private ImsUserInfo m_imsUserInfo;
    private long m_ulGroupID;
    private long m_ulMemberID;
    private String m_szMemberType;
    private String m_szLocalMemberType;

    @Override
    public int getMainLayout() {
        return R.layout.activity_group_member_info;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_application.AddPacketNotifyListener(this);
        Intent intent = getIntent();
        // May be null if the extra is missing; initViews then skips the header, both names and the
        // header click.
        m_imsUserInfo = intent.getParcelableExtra("cn.drarorio.ImsUserInfo");
        m_ulGroupID = intent.getLongExtra("groupid", 0);
        m_ulMemberID = intent.getLongExtra("memberid", 0);
        // Both roles are normalised to "" so the later equals calls never see null.
        m_szMemberType = NotNull(intent.getStringExtra("membertype"));
        m_szLocalMemberType = NotNull(intent.getStringExtra("localmembertype"));
    }

    private static String NotNull(String sz) {
        return sz == null ? "" : sz;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("群名片");
        Intent intent = getIntent();
        ImageView viewHeader = (ImageView) findViewById(R.id.view_header);
        TextView textNickName = (TextView) findViewById(R.id.text_nickname);
        TextView textUserName = (TextView) findViewById(R.id.text_username);
        TextView textMemberType = (TextView) findViewById(R.id.text_membertype);
        TextView textMemberName = (TextView) findViewById(R.id.text_membername);
        TextView textMemberEmail = (TextView) findViewById(R.id.text_memberemail);
        TextView textMemberMobile = (TextView) findViewById(R.id.text_membermobile);
        TextView textMemberRemark = (TextView) findViewById(R.id.text_memberremark);
        Button buttonChat = (Button) findViewById(R.id.button_chat);
        Button buttonDelete = (Button) findViewById(R.id.button_delete);

        textMemberName.setText("姓名：" + NotNull(intent.getStringExtra("membername")));
        textMemberEmail.setText("邮箱：" + NotNull(intent.getStringExtra("memberemail")));
        textMemberMobile.setText("手机：" + NotNull(intent.getStringExtra("membermobile")));
        textMemberRemark.setText("备注：" + NotNull(intent.getStringExtra("memberremark")));
        textMemberType.setText(GroupMemberActivity.GetMemberTypeName(m_szMemberType));

        if (m_imsUserInfo != null) {
            ImageLoaderUtil.setHeader(viewHeader, m_imsUserInfo);
            textNickName.setText(m_imsUserInfo.m_szNickName);
            textUserName.setText(m_imsUserInfo.m_szUserName);
            // 点头像看用户资料
            viewHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GroupMemberInfoActivity.this, UserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("cn.drarorio.ImsUserInfo", m_imsUserInfo);
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                }
            });
        }

        // On the local user's own card, chat is hidden and removal is never allowed.
        boolean bSelf = m_ulMemberID == m_application.GetLocalUserID();
        buttonChat.setVisibility(bSelf ? View.GONE : View.VISIBLE);
        buttonChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the member up in the application's user store rather than using the
                // parcelled info.
                ImsUserInfo imsUserInfo = m_application.GetUserInfo(m_ulMemberID);
                if (imsUserInfo != null) {
                    Intent intent = new Intent(GroupMemberInfoActivity.this, UserChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                } else {
                    // 不是好友：加为临时好友，回复到达后由 MainActivity 打开聊天
                    m_application.m_IMCImpl.AddTempFriend(m_ulMemberID);
                }
            }
        });

        // 群主移出管理员和成员，管理员只移出普通成员
        boolean bCanDelete = !bSelf && !m_szMemberType.equals("creator")
                && (m_szLocalMemberType.equals("creator") || (m_szLocalMemberType.equals("manager") && !m_szMemberType.equals("manager")));
        // For example, a local manager viewing a plain member (type "") sees the button, but not
        // when viewing another manager. A creator can never be removed.
        buttonDelete.setVisibility(bCanDelete ? View.VISIBLE : View.GONE);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GroupMemberInfoActivity.this);
                builder.setTitle("移出该群");
                builder.setMessage("确定将该成员移出本群？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sent only when logged in; otherwise the confirmation closes and nothing
                        // happens. Nothing is removed locally, and the screen waits for the
                        // server's packet.
                        CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "DELETE_GROUP_MEMBER", m_application.GetLocalUserID(), 0);
                        OutCmdPacket.PutAttribUL("groupid", m_ulGroupID);
                        OutCmdPacket.PutAttribUL("memberid", m_ulMemberID);
                        if (m_application.IsLogin()) {
                            m_application.SendCmdPacket(OutCmdPacket);
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
    }

    @Override
    protected void loadData() {
        // Nothing needs loading, because everything shown comes from the intent.
        updateSuccessView();
    }

    @Override
    protected void onDestroy() {
        m_application.RemovePacketNotifyListener(this);
        super.onDestroy();
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // Only packets for this group matter.
        if (!InCmdPacket.GetXns().equals("XNS_GROUP") || InCmdPacket.GetAttribUL("groupid") != m_ulGroupID) {
            return;
        }
        String szCmd = InCmdPacket.GetCmd();
        long ulLocalID = m_application.GetLocalUserID();
        // If the member shown here was removed, the screen shows a toast and closes. If the local
        // user was removed instead, it closes without a toast.
        if (szCmd.equals("DELETE_GROUP_MEMBER")) {
            long ulMemberID = InCmdPacket.GetAttribUL("memberid");
            if (ulMemberID == m_ulMemberID) {
                toast("已移出该群");
                finish();
            } else if (ulMemberID == ulLocalID) {
                finish();
            }
        } else if (szCmd.equals("DELETE_GROUP")
                || (szCmd.equals("EXIT_GROUP") && (InCmdPacket.GetFromUID() == ulLocalID || InCmdPacket.GetFromUID() == m_ulMemberID))) {
            finish();
        }
    }
}
