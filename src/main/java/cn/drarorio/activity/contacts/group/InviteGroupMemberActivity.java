/*
 * Lists the friends who are not yet members of the given group, lets the user toggle them, and
 * sends one INVITE_GROUP_MEMBER packet carrying the chosen IDs. The friend list is filtered once
 * when the screen is set up, from the user list and the cached group membership. The selection is
 * a set of user IDs shared by three parts: the row click listener, the adapter's checkbox state
 * and the right-button label. Sending sets RESULT_OK and finishes immediately.
 */
package cn.drarorio.activity.contacts.group;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 邀请好友入群（参数 "groupid"、"groupname"；群主、管理员才能进来）：勾选还不在群里的好友，
 * 发 XNS_GROUP INVITE_GROUP_MEMBER（userids 以逗号分隔），被邀请人在待办里收到邀请（公告类型 5）。
 */
public class InviteGroupMemberActivity extends BaseActivity {

    private MyApplication m_application;
    private long m_ulGroupID;
    private String m_szGroupName;
    /**
     * A snapshot taken in initVariables. It is not refreshed if membership changes while the
     * screen is open.
     */
    private List<ImsUserInfo> m_listFriend = new ArrayList<ImsUserInfo>();
    /**
     * Keyed by user ID rather than row position, so a checked state stays with its friend whatever
     * view the row is drawn in.
     */
    private Set<Long> m_setSelected = new HashSet<Long>();
    private FriendAdapter m_adapter = new FriendAdapter();

    @Override
    public int getMainLayout() {
        return R.layout.activity_invite_group_member;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_ulGroupID = getIntent().getLongExtra("groupid", 0);
        m_szGroupName = getIntent().getStringExtra("groupname");
        for (ImsUserInfo imsUserInfo : m_application.m_IMCImpl.getImsUserInfoList()) {
            // A friend counts as invitable only when the local cache has no member item for this
            // group and user.
            if (m_application.GetGroupMemberItem(m_ulGroupID, imsUserInfo.m_ulUserID) == null) {
                m_listFriend.add(imsUserInfo);
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("邀请好友");
        setSubtitle(m_szGroupName);
        UpdateRight();
        setShowRight1(true);
        // The empty hint depends only on the filtered list. The adapter is still attached either
        // way.
        findViewById(R.id.text_empty).setVisibility(m_listFriend.size() == 0 ? View.VISIBLE : View.GONE);

        ListView listFriend = (ListView) findViewById(R.id.list_friend);
        listFriend.setAdapter(m_adapter);
        listFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long ulUserID = m_listFriend.get(position).m_ulUserID;
                // Toggle step: remove returns true if the ID was selected, otherwise it is added.
                // Tapping the same friend twice leaves them unselected.
                if (!m_setSelected.remove(ulUserID)) {
                    m_setSelected.add(ulUserID);
                }
                // Redraws every row so its checkbox matches the set, then updates the button label
                // with the new count.
                m_adapter.notifyDataSetChanged();
                UpdateRight();
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void UpdateRight() {
        // With three friends selected the label reads "邀请(3)". With none it shows the plain text.
        setTvRight1(m_setSelected.size() > 0 ? String.format("邀请(%d)", m_setSelected.size()) : "邀请");
    }

    @Override
    public void action_Right1(View v) {
        if (m_setSelected.size() == 0) {
            toast("请选择要邀请的好友");
            return;
        }
        if (!m_application.IsLogin()) {
            toast("当前网络不可用，请检查网络设置");
            return;
        }
        // Builds a comma-separated list with no trailing comma, for example {12, 34} becomes
        // "12,34". The order follows HashSet iteration, not the order of selection.
        StringBuilder sbIDs = new StringBuilder();
        for (Long ulUserID : m_setSelected) {
            if (sbIDs.length() > 0) {
                sbIDs.append(',');
            }
            sbIDs.append(ulUserID);
        }
        CmdPacket OutCmdPacket = new CmdPacket("XNS_GROUP", "INVITE_GROUP_MEMBER", m_application.GetLocalUserID(), 0);
        OutCmdPacket.PutAttribUL("groupid", m_ulGroupID);
        OutCmdPacket.PutAttrib("userids", sbIDs.toString());
        m_application.SendCmdPacket(OutCmdPacket);
        toast("已发送邀请");
        // RESULT_OK tells the caller an invite packet went out, not that the server accepted it.
        setResult(RESULT_OK);
        finish();
    }

    private class FriendAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listFriend.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listFriend.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row ID is the friend's user ID rather than the position.
            return m_listFriend.get(position).m_ulUserID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated without a parent and reused when given back. Every field is
            // rebound below, so a reused row keeps nothing from its previous friend.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_invite_member, null);
            }
            ImsUserInfo imsUserInfo = m_listFriend.get(position);
            ImageView viewHeader = ViewHolder.get(convertView, R.id.view_header);
            TextView textNickName = ViewHolder.get(convertView, R.id.text_nickname);
            CheckBox checkSelect = ViewHolder.get(convertView, R.id.check_select);
            ImageLoaderUtil.setHeader(viewHeader, imsUserInfo);
            textNickName.setText(imsUserInfo.m_szNickName);
            // Checked state is taken from the selection set, never from the recycled view.
            checkSelect.setChecked(m_setSelected.contains(imsUserInfo.m_ulUserID));
            return convertView;
        }
    }
}
