/*
 * Lets the user pick contacts from friend groups and departments in an expandable list. Depending
 * on the "ischat" extra, it then either forwards a group message or passes the chosen contacts to
 * SendNoticeActivity. initVariables builds parallel lists of section names and members once,
 * leaving out the local user. The adapter draws from those lists and from m_mapSelect, which child
 * taps toggle by user ID. The send button first checks that someone is chosen; then ConfirmForward
 * sends one ImsMessage per selected ID through m_IMCImpl, or SendNotice turns the selection into
 * JSON for the next screen.
 */
package cn.drarorio.activity.toDo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ImsDepartItem;
import cn.drarorio.model.ImsDepartMember;
import cn.drarorio.model.ImsGroupItem;
import cn.drarorio.model.ImsGroupMessage;
import cn.drarorio.model.ImsMessage;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.model.ImsUserItem;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择联系人（好友分组与部门成员，可多选）。
 * "ischat" 为 true 时把 Parcelable "groupmessage"（一条群消息）逐个转发给选中的人；
 * 否则带上 "msgtitle"、"msgintro"、"url" 打开 SendNoticeActivity 给选中的人发通知。
 */
public class SelectMemberActivity extends BaseActivity {

    private MyApplication m_application;
    /**
     * Read once from the intent; it decides the title and which path the send button takes.
     */
    private boolean m_bIsChat;
    /**
     * Only used when forwarding; it may be null when the activity was opened to send a notice.
     */
    private ImsGroupMessage m_groupMessage;

    // 分组名与组内成员，下标一一对应
    private List<String> m_listSectionName = new ArrayList<>();
    /**
     * Entry i holds the members of the section named by entry i of m_listSectionName; AddSection
     * keeps the two lists the same length.
     */
    private List<List<ImsUserInfo>> m_listSectionUser = new ArrayList<>();
    // 选中的用户：ID -> 名称（同一人可能同时在好友分组和部门里）
    private Map<Long, String> m_mapSelect = new LinkedHashMap<>();

    private ExpandableListView m_listMember;
    private TextView m_textSend;
    private MemberAdapter m_adapter;

    @Override
    public int getMainLayout() {
        return R.layout.activity_select_member;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_bIsChat = getIntent().getBooleanExtra("ischat", false);
        m_groupMessage = getIntent().getParcelableExtra("groupmessage");

        // The local user is skipped in every section, so nobody can pick themselves.
        long ulLocalID = m_application.GetLocalUserID();
        // 好友分组（不含临时会话 -1）
        for (ImsGroupItem group : m_application.GetUserGroupItem()) {
            // Groups with a negative ID, such as -1 for temporary chats, are skipped.
            if (group.m_ulGroupID < 0) {
                continue;
            }
            List<ImsUserInfo> users = new ArrayList<>();
            for (ImsUserItem item : m_application.GetUserItem(group.m_ulGroupID)) {
                if (item.m_ImsUserInfo.m_ulUserID != ulLocalID) {
                    users.add(item.m_ImsUserInfo);
                }
            }
            AddSection(group.m_szGroupName, users);
        }
        // 部门成员
        for (ImsDepartItem depart : m_application.GetImsDepartItem()) {
            List<ImsUserInfo> users = new ArrayList<>();
            // Each department scans the whole member list and keeps only its own members, so a
            // person in two departments appears under both.
            for (ImsDepartMember member : m_application.m_DepartMgrImpl.GetMemberOfDepart()) {
                if (member.m_ulDepartID == depart.m_ulDepartID && member.m_ImsUserInfo.m_ulUserID != ulLocalID) {
                    users.add(member.m_ImsUserInfo);
                }
            }
            // A section is added even when no member matched, so empty groups and departments
            // still show, with a count of 0.
            AddSection(depart.m_szDepartName, users);
        }
    }

    private void AddSection(String szName, List<ImsUserInfo> users) {
        m_listSectionName.add(szName);
        m_listSectionUser.add(users);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(m_bIsChat ? "转发给" : "选择收件人");
        m_listMember = (ExpandableListView) findViewById(R.id.list_member);
        m_textSend = (TextView) findViewById(R.id.text_send);
        // Removes the default indicator, because getGroupView draws its own arrow.
        m_listMember.setGroupIndicator(null);
        m_adapter = new MemberAdapter();
        m_listMember.setAdapter(m_adapter);

        m_listMember.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ImsUserInfo userInfo = m_listSectionUser.get(groupPosition).get(childPosition);
                // The selection is keyed by user ID, so a person listed in several sections counts
                // as one choice and a tap in any section toggles them. LinkedHashMap keeps the
                // order of the taps, which sets the order of recipients.
                if (m_mapSelect.containsKey(userInfo.m_ulUserID)) {
                    m_mapSelect.remove(userInfo.m_ulUserID);
                } else {
                    m_mapSelect.put(userInfo.m_ulUserID, userInfo.m_szNickName);
                }
                // Redraws every row so all copies of this person update their checkbox, then
                // updates the count on the send button.
                m_adapter.notifyDataSetChanged();
                UpdateCount();
                // Returning true marks the click as handled.
                return true;
            }
        });

        findViewById(R.id.layout_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when the selection is empty; a toast asks for a recipient
                // instead.
                if (m_mapSelect.size() == 0) {
                    toast("请选择要发送的收件人");
                } else if (m_bIsChat) {
                    ConfirmForward();
                } else {
                    SendNotice();
                }
            }
        });
        // Sets the initial "确定(0)" label before anything is selected.
        UpdateCount();
    }

    @Override
    protected void loadData() {
        // There is no remote data; the page only leaves its loading state.
        updateSuccessView();
    }

    private void UpdateCount() {
        m_textSend.setText("确定(" + m_mapSelect.size() + ")");
    }

    /**
     * 通知：收件人以 [{"userid":..,"username":..}] 交给 SendNoticeActivity
     */
    private void SendNotice() {
        JSONArray jsonArray = new JSONArray();
        // One selection produces, for example, [{"userid":12,"username":"A"}]. If put fails for an
        // entry, the exception is printed and that entry is left out.
        for (Map.Entry<Long, String> entry : m_mapSelect.entrySet()) {
            try {
                JSONObject person = new JSONObject();
                person.put("userid", entry.getKey());
                person.put("username", entry.getValue());
                jsonArray.put(person);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(this, SendNoticeActivity.class);
        intent.putExtra("member", jsonArray.toString());
        // The title, intro and url this activity received are passed on unchanged.
        intent.putExtra("msgtitle", getIntent().getStringExtra("msgtitle"));
        intent.putExtra("msgintro", getIntent().getStringExtra("msgintro"));
        intent.putExtra("url", getIntent().getStringExtra("url"));
        jumpActivity(intent);
    }

    private void ConfirmForward() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("转发");
        builder.setMessage("转发给" + m_mapSelect.size() + "位联系人？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 群消息转成一对一消息，发给每个选中的人
                for (Long ulUserID : m_mapSelect.keySet()) {
                    // A new message is built from the group message for each recipient, so each
                    // send gets its own sender, receiver and time.
                    ImsMessage message = new ImsMessage(m_groupMessage);
                    message.m_ulFromUserID = m_application.GetLocalUserID();
                    message.m_ulToUserID = ulUserID;
                    // Each copy is stamped with the current Unix time at the moment it is sent.
                    message.m_ulTime = CMTool.getUnixTime();
                    m_application.m_IMCImpl.SendMessage(message);
                }
                toast("已转发");
                // Closes the picker after all the sends have been issued.
                finish();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create();
        builder.show();
    }

    private class MemberAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return m_listSectionName.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return m_listSectionUser.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return m_listSectionName.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return m_listSectionUser.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // The IDs are positions, not user IDs, so they do not stay stable when the data
            // changes.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Each bind sets the arrow from the expanded state and shows the section's member
            // count, not how many members are selected.
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectMemberActivity.this).inflate(R.layout.contact_friend_group_list, null);
            }
            ((ImageView) convertView.findViewById(R.id.image_icon)).setImageResource(
                    isExpanded ? R.mipmap.arrow_group_expand : R.mipmap.arrow_group);
            ((TextView) convertView.findViewById(R.id.text_name)).setText(m_listSectionName.get(groupPosition));
            ((TextView) convertView.findViewById(R.id.messages_count)).setText(
                    String.valueOf(m_listSectionUser.get(groupPosition).size()));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectMemberActivity.this).inflate(R.layout.list_item_select_member, null);
            }
            // The checkbox below mirrors m_mapSelect rather than holding its own state, so
            // recycled rows show the right tick.
            ImsUserInfo userInfo = m_listSectionUser.get(groupPosition).get(childPosition);
            ImageLoaderUtil.setHeader((ImageView) convertView.findViewById(R.id.view_header), userInfo);
            ((TextView) convertView.findViewById(R.id.text_name)).setText(userInfo.m_szNickName);
            ((CheckBox) convertView.findViewById(R.id.cb_select)).setChecked(m_mapSelect.containsKey(userInfo.m_ulUserID));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true is what lets child clicks reach onChildClick.
            return true;
        }
    }
}
