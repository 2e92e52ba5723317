/*
 * Lists the members of one group from the application's local member cache and keeps that list
 * current from group packets. loadData shows the cache, and only when it is empty fetches the
 * members from the server, hands each one to the group manager as a GROUP_MEMBER_ITEM packet, and
 * reads the cache again. Every display update goes through ShowMembers. The activity registers as
 * a packet listener in initVariables and unregisters in onDestroy, and it closes when the group is
 * deleted or the local user leaves or is removed. GetMemberTypeName is shared with the member-card
 * screen.
 */
package cn.drarorio.activity.contacts.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsGroupMemberItem;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.viewModel.ContactsViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 群成员列表（参数 "groupid"）：头像、群名片姓名（没有则昵称）、身份、在线状态；点一位看他的群名片。
 */
public class GroupMemberActivity extends BaseActivity implements IPacketNotify {

    private MyApplication m_application;
    private long m_ulGroupID;
    private List<ImsGroupMemberItem> m_listMember = new ArrayList<ImsGroupMemberItem>();
    /**
     * The adapter reads m_listMember directly, so any change to that list must be followed by
     * notifyDataSetChanged, as ShowMembers does.
     */
    private MemberAdapter m_adapter = new MemberAdapter();

    @Override
    public int getMainLayout() {
        return R.layout.activity_group_member;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // Registered before any data is shown and paired with RemovePacketNotifyListener in
        // onDestroy.
        m_application.AddPacketNotifyListener(this);
        m_ulGroupID = getIntent().getLongExtra("groupid", 0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ListView listMember = (ListView) findViewById(R.id.list_member);
        listMember.setAdapter(m_adapter);
        listMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OpenMemberInfo(m_listMember.get(position));
            }
        });
    }

    @Override
    protected void loadData() {
        ShowMembers();
        // 本地还没有成员时向服务器取（与 GroupInfoActivity 相同：转成 GROUP_MEMBER_ITEM 交给群管理）
        if (m_listMember.size() == 0) {
            Call<Object> call = UtilHttpRequest.getIContactsResource().FetchGroupMember(m_ulGroupID);
            ContactsViewModel.FetchGroupMember(this, call, new ResultArrayCallBack() {
                @Override
                public void onSuccess(List list) {
                    for (Object object : list) {
                        CmdPacket cmdPacket = (CmdPacket) object;
                        // Each server item is relabelled with the group XNS and member-item
                        // command and passed to the group manager in the same shape as a pushed
                        // packet. ShowMembers then rereads the cache.
                        cmdPacket.SetXns("XNS_GROUP");
                        cmdPacket.SetCmd("GROUP_MEMBER_ITEM");
                        m_application.m_GroupMgrImpl.OnC2SReceivedPacket(cmdPacket);
                    }
                    ShowMembers();
                }

                @Override
                public void onFailure(String errMsg) {
                    // ShowMembers still runs on failure so that the title count and view state get
                    // updated.
                    ShowMembers();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the cache every time the screen comes back to the front.
        ShowMembers();
    }

    @Override
    protected void onDestroy() {
        m_application.RemovePacketNotifyListener(this);
        super.onDestroy();
    }

    private void ShowMembers() {
        // Rebuilds the list from scratch, so members gone from the cache disappear. A null cache
        // list gives an empty list with the title count 0.
        m_listMember.clear();
        List<ImsGroupMemberItem> list = m_application.GetGroupMemberList(String.valueOf(m_ulGroupID));
        if (list != null) {
            m_listMember.addAll(list);
        }
        setTitle(String.format("群成员(%d)", m_listMember.size()));
        m_adapter.notifyDataSetChanged();
        updateSuccessView();
    }

    private void OpenMemberInfo(ImsGroupMemberItem memberItem) {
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
        // Passes the local user's own role so the card screen can decide whether to offer the
        // remove button.
        intent.putExtra("localmembertype", m_application.m_GroupMgrImpl.GetMemberType(m_ulGroupID, m_application.GetLocalUserID()));
        intent.putExtra("memberid", imsUserInfo.m_ulUserID);
        jumpActivity(intent);
    }

    /**
     * Maps "creator" and "manager" to their labels. Any other value, including null, gives an
     * empty string.
     */
    static String GetMemberTypeName(String szType) {
        if ("creator".equals(szType)) {
            return "群主";
        } else if ("manager".equals(szType)) {
            return "管理员";
        }
        return "";
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // Ignores packets from other namespaces and for other groups.
        if (!InCmdPacket.GetXns().equals("XNS_GROUP") || InCmdPacket.GetAttribUL("groupid") != m_ulGroupID) {
            return;
        }
        String szCmd = InCmdPacket.GetCmd();
        long ulLocalID = m_application.GetLocalUserID();
        // Closes when the whole group is deleted, when the local user exited, or when the local
        // user was the removed member. Other members' exits or removals, new member items and
        // status changes only refresh the list.
        if (szCmd.equals("DELETE_GROUP")
                || (szCmd.equals("EXIT_GROUP") && InCmdPacket.GetFromUID() == ulLocalID)
                || (szCmd.equals("DELETE_GROUP_MEMBER") && InCmdPacket.GetAttribUL("memberid") == ulLocalID)) {
            finish();
        } else if (szCmd.equals("GROUP_MEMBER_ITEM") || szCmd.equals("EXIT_GROUP") || szCmd.equals("DELETE_GROUP_MEMBER")
                || szCmd.equals("UPDATE_MEMBER_STATUS")) {
            ShowMembers();
        }
    }

    private class MemberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listMember.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listMember.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item ID is the member's user ID rather than the list position.
            return m_listMember.get(position).m_imsUserInfo.m_ulUserID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.contact_friend_user_list, null);
            }
            ImsGroupMemberItem memberItem = m_listMember.get(position);
            ImsUserInfo imsUserInfo = memberItem.m_imsUserInfo;
            ImageView viewHeader = ViewHolder.get(convertView, R.id.view_header);
            TextView textName = ViewHolder.get(convertView, R.id.text_nickname);
            TextView textType = ViewHolder.get(convertView, R.id.text_time);
            TextView textTheme = ViewHolder.get(convertView, R.id.text_theme);

            ImageLoaderUtil.setHeader(viewHeader, imsUserInfo);
            // Prefers the member's group-card name and falls back to the nickname when that name
            // is null or empty.
            String szName = memberItem.m_szMemberName != null && memberItem.m_szMemberName.length() > 0
                    ? memberItem.m_szMemberName : imsUserInfo.m_szNickName;
            textName.setText(String.format("%s [%s]", szName, CMTool.getOnlineStatus(imsUserInfo.m_usStatus)));
            textType.setText(GetMemberTypeName(memberItem.m_szMemberType));
            textTheme.setText(imsUserInfo.m_szTheme);
            return convertView;
        }
    }
}
