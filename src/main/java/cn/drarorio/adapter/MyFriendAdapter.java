/*
 * Backs an expandable contacts list. Groups come from the list passed in, and each group's members
 * are read from the application by group ID through GetUserItem on every count, lookup and bind.
 * Group rows show the name, an arrow that matches the expanded state and an online/total count.
 * Member rows show an avatar, the nickname, a device icon and a status line. Both row types reuse
 * their views through private holder classes stored as view tags, and positions serve as IDs.
 */
package cn.drarorio.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.ContactsActivity;
import cn.drarorio.model.ImsGroupItem;
import cn.drarorio.model.ImsUserItem;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class MyFriendAdapter extends BaseExpandableListAdapter {

    private ContactsActivity m_context;
    private MyApplication m_application;
    private List<ImsGroupItem> m_listUserGroupItems;

    public MyFriendAdapter(MyApplication application, ContactsActivity context, List<ImsGroupItem> listUserGroupItems) {
        m_application = application;
        m_context = context;
        m_listUserGroupItems = listUserGroupItems;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return m_listUserGroupItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return m_listUserGroupItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * This swaps the group list without notifying, so call notifyDataSetChanged afterwards to
     * redraw.
     */
    public void setListUserGroup(List<ImsGroupItem> listUserGroupItems) {
        m_listUserGroupItems = listUserGroupItems;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View m_convertView, ViewGroup parent) {
        FriendGroupHolder holder;
        if (m_convertView == null) {
            holder = new FriendGroupHolder();
            m_convertView = m_context.getLayoutInflater().inflate(R.layout.contact_friend_group_list, null);
            holder.m_textIcon = (ImageView) m_convertView.findViewById(R.id.image_icon);
            holder.m_textName = (TextView) m_convertView.findViewById(R.id.text_name);
            holder.m_textCount = (TextView) m_convertView.findViewById(R.id.messages_count);
            holder.m_textCountTag = (TextView) m_convertView.findViewById(R.id.text_count1);
            m_convertView.setTag(holder);

        } else {
            holder = (FriendGroupHolder) m_convertView.getTag();
        }
        // The arrow is set on every bind because a recycled group row may come from a group in the
        // other state.
        if (isExpanded)
            holder.m_textIcon.setImageResource(R.mipmap.arrow_group_expand);
        else
            holder.m_textIcon.setImageResource(R.mipmap.arrow_group);
        ImsGroupItem g = (ImsGroupItem) getGroup(groupPosition);
        holder.m_textName.setText(g.m_szGroupName);
        int nOnline = 0;
        int nTotal = 0;
        // For example, members with statuses 1, 0, 4 and 2 give nOnline 2 and nTotal 4, shown as
        // "[ 2/4 ]".
        for (ImsUserItem item : m_application.GetUserItem(g.m_ulGroupID)) {
            // status 0 and 4 count as not online
            if (item.m_ImsUserInfo.m_usStatus != 0 &&
                    item.m_ImsUserInfo.m_usStatus != 4) {
                ++nOnline;
            }
            ++nTotal;
        }
        // The count tag view is always hidden on group rows.
        holder.m_textCountTag.setVisibility(View.GONE);
        holder.m_textCount.setText(String.format("[ %d/%d ]", nOnline, nTotal));
        return m_convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ImsGroupItem groupItem = m_listUserGroupItems.get(groupPosition);
        // The member list is read from the application each time, so the count follows changes
        // there on the next redraw.
        return m_application.GetUserItem(groupItem.m_ulGroupID).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ImsGroupItem groupItem = m_listUserGroupItems.get(groupPosition);
        ImsUserItem userItem = (ImsUserItem) (m_application.GetUserItem(groupItem.m_ulGroupID).get(childPosition));
        // Returns the member's user info object, not the ImsUserItem that wraps it.
        return userItem.m_ImsUserInfo;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View m_convertView, ViewGroup parent) {
        FriendUserHolder holder;

        if (m_convertView == null) {
            holder = new FriendUserHolder();
            m_convertView = m_context.getLayoutInflater().inflate(R.layout.contact_friend_user_list, null);
            holder.m_viewHeader = (ImageView) m_convertView.findViewById(R.id.view_header);
            holder.m_textNickName = (TextView) m_convertView.findViewById(R.id.text_nickname);
            holder.m_textTheme = (TextView) m_convertView.findViewById(R.id.text_theme);
            holder.m_textCount = (TextView) m_convertView.findViewById(R.id.messages_count);
            holder.m_imageClient = (ImageView) m_convertView.findViewById(R.id.image_client);
            holder.m_textTime = (TextView) m_convertView.findViewById(R.id.text_time);
            m_convertView.setTag(holder);
        } else {
            holder = (FriendUserHolder) m_convertView.getTag();
        }

        ImsGroupItem pImsGroupItem = m_listUserGroupItems.get(groupPosition);
        ImsUserItem imsUserItem = (ImsUserItem) m_application.GetUserItem(pImsGroupItem.m_ulGroupID).get(childPosition);
        if (imsUserItem != null) {
            // The header view's background is reset to white before the avatar is set.
            holder.m_viewHeader.setBackgroundColor(m_context.getResources().getColor(R.color.white));
            ImageLoaderUtil.setHeader(holder.m_viewHeader, imsUserItem.m_ImsUserInfo);
            holder.m_textNickName.setText(imsUserItem.m_ImsUserInfo.m_szNickName);
            // The device icon shows only for members counted as online (status not 0 or 4) whose
            // client string is "android" or "iphone". Every other case hides it, so a recycled row
            // keeps no stale icon.
            if (imsUserItem.m_ImsUserInfo.m_usStatus != 0 && imsUserItem.m_ImsUserInfo.m_usStatus != 4) {
                if (imsUserItem.m_ImsUserInfo.szClient.equals("android") || imsUserItem.m_ImsUserInfo.szClient.equals("iphone")) {
                    holder.m_imageClient.setImageResource(R.mipmap.client_mobile);
                    holder.m_imageClient.setVisibility(View.VISIBLE);
                } else {
                    holder.m_imageClient.setVisibility(View.GONE);
                }
            } else {
                holder.m_imageClient.setVisibility(View.GONE);
            }
            String szClient = "";
            // Only status 1 adds the client text, so other online statuses show just the status
            // text.
            if (imsUserItem.m_ImsUserInfo.m_usStatus == 1) {
                szClient = CMTool.getOnlineClient(imsUserItem.m_ImsUserInfo.szClient);
            }
            // Cleared so that a recycled row shows no old time.
            holder.m_textTime.setText("");
            // For example, status 1 gives "[" + client text + status text + "] " + theme, while
            // status 2 leaves the client part empty.
            String szTheme = String.format("[%s%s] %s", szClient, CMTool.getOnlineStatus(imsUserItem.m_ImsUserInfo.m_usStatus), imsUserItem.m_ImsUserInfo.m_szTheme);
            holder.m_textTheme.setText(szTheme);
        }

        return m_convertView;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are positions, which shift when the group list or its members change, so they are
        // reported as not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //好友组
    private final class FriendGroupHolder {
        public TextView m_textName;
        public TextView m_textCount;
        public TextView m_textCountTag;
        public ImageView m_textIcon;
    }

    //好友用户
    private final class FriendUserHolder {
        public ImageView m_viewHeader;
        public TextView m_textNickName;
        public TextView m_textTheme;
        public TextView m_textTime;
        public TextView m_textCount;
        public ImageView m_imageClient;
    }
}
