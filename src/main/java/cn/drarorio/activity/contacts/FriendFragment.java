/*
 * Shows the user's friends as an expandable list with one header per contact group, built from the
 * application's group items. Groups with a negative ID are dropped and the second group is moved
 * to the end, both when the fragment starts and on every refresh. The list is rebuilt when an
 * "UpdateFriend" event arrives or when the application hands over one of several XNS_IM packets.
 * The fragment registers for packets in initVariables and unregisters in onDestroy. A long press
 * on a middle group header opens a popup that leads to group management, a long press on a friend
 * asks to confirm deletion, and a tap on a friend opens their info screen.
 */
package cn.drarorio.activity.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.add.ManagerUserGroupActivity;
import cn.drarorio.activity.contacts.user.UserInfoActivity;
import cn.drarorio.adapter.MyFriendAdapter;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.model.ImsGroupItem;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FriendFragment extends BaseFragment implements IPacketNotify {

    private MyApplication m_application;

    private ExpandableListView m_listFriend;
    /**
     * Filtered, reordered copy of the application's groups. Its indexes match the adapter's group
     * positions, so the long-press bounds check relies on it.
     */
    private List<ImsGroupItem> m_listUserGroupItems;

    private MyFriendAdapter m_adapterFriend;
    private PopupWindow m_popupWindow;
    private TextView m_textManager;


    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        // Registered here and removed in onDestroy, so the application can call
        // OnC2SReceivedPacket for as long as the fragment exists.
        m_application.AddPacketNotifyListener(this);

        m_listUserGroupItems = new ArrayList<>();

        for (ImsGroupItem item : m_application.GetUserGroupItem()) {
            // Only groups with an ID of zero or above are kept.
            if (item.m_ulGroupID > -1) {
                m_listUserGroupItems.add(item);
            }
        }

        // Move the second group to the end of the list
        if (m_listUserGroupItems.size() > 1) {
            // For example, groups [A, B, C, D] become [A, C, D, B]. With a single group nothing
            // moves.
            ImsGroupItem item = m_listUserGroupItems.get(1);
            m_listUserGroupItems.remove(1);
            m_listUserGroupItems.add(item);
        }

        m_adapterFriend = new MyFriendAdapter(m_application, (ContactsActivity) getActivity(),
                m_listUserGroupItems);
    }


    @Override
    protected void initViews(Bundle savedInitState) {

        m_listFriend = (ExpandableListView) getViewById(R.id.list_friend);
        m_listFriend.setAdapter(m_adapterFriend);

        // On the first call this builds the popup. Later calls only dismiss the existing one and
        // never rebuild it.
        GetPopupWindowsInstance();

        SetContact();

        receiver();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_friend_list;
    }


    /**
     * Builds the popup lazily. If it already exists, it is dismissed instead, so calling this
     * twice never creates a second window.
     */
    private void GetPopupWindowsInstance() {
        if (m_popupWindow != null) {
            m_popupWindow.dismiss();
            return;
        } else {
            InitPopuptWindow();
        }
    }


    private void InitPopuptWindow() {

        View customView = LayoutInflater.from((ContactsActivity) getActivity()).inflate(R.layout.popup_window, null);

        m_textManager = (TextView) customView.findViewById(R.id.text_delete);
        m_textManager.setText("分组管理");

        m_textManager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ManagerUserGroupActivity.class);
                FriendFragment.this.startActivity(intent);
                // The slide-up transition is set on the hosting activity's parent, not on the
                // fragment's own activity.
                getActivity().getParent().overridePendingTransition(R.anim.in_from_bottom,
                        R.anim.out_to_top);
                // Closes the popup so it is not still showing when the user comes back from group
                // management.
                DismissPopupWindowInstance();
            }
        });

        m_popupWindow = new PopupWindow(customView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // Setting a background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        m_popupWindow.setBackgroundDrawable(new BitmapDrawable());
        m_popupWindow.setOutsideTouchable(true);

        m_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }


    private void DismissPopupWindowInstance() {
        if (m_popupWindow != null) {
            m_popupWindow.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initVariables. Without it the application would keep
        // calling updateList on a destroyed fragment.
        m_application.RemovePacketNotifyListener(this);
    }

    /**
     * Repeats the filtering and reordering from initVariables into a fresh list. It then creates
     * the adapter if it is missing, or hands it the new list, and always calls
     * notifyDataSetChanged so the view redraws.
     */
    private void updateList() {
        m_listUserGroupItems = new ArrayList<>();
        for (ImsGroupItem item : m_application.GetUserGroupItem()) {
            if (item.m_ulGroupID > -1) {
                m_listUserGroupItems.add(item);
            }
        }

        // Move the second group to the end of the list
        if (m_listUserGroupItems.size() > 1) {
            ImsGroupItem item = m_listUserGroupItems.get(1);
            m_listUserGroupItems.remove(1);
            m_listUserGroupItems.add(item);
        }

        if (m_adapterFriend == null) {
            m_adapterFriend = new MyFriendAdapter(m_application, (ContactsActivity)
                    getActivity(), m_listUserGroupItems);
            m_listFriend.setAdapter(m_adapterFriend);
        } else {
            m_adapterFriend.setListUserGroup(m_listUserGroupItems);
        }

        m_adapterFriend.notifyDataSetChanged();
    }

    private void receiver() {
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel eventModel) {
        // Only events whose message is exactly "UpdateFriend" cause a refresh. All other events
        // are ignored.
        if (eventModel.getMsg().equals("UpdateFriend")) {
            updateList();
        }
    }

    private void SetContact() {
        // Removes the default expand arrow and the row dividers.
        m_listFriend.setGroupIndicator(null);
        m_listFriend.setDivider(null);

        m_listFriend.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position,
                                           long id) {
                // Flat row 0 is skipped entirely, whatever its type.
                if (position != 0) {
                    if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                        final long packPos = ((ExpandableListView) adapterView)
                                .getExpandableListPosition(position);

                        int groupPosition = ExpandableListView
                                .getPackedPositionGroup(packPos);

                        // Excludes the first and the last group. With four groups only positions 1
                        // and 2 qualify, so the group moved to the end never gets the popup.
                        if (groupPosition > 0
                                && groupPosition < m_listUserGroupItems.size() - 1) {
                            int height = view.getHeight();
                            int width = view.getWidth();
                            // The popup is shifted right by half the row width and up by the row
                            // height plus 60 px. For a row 100 px tall the y offset is -160, so
                            // the popup appears 60 px above the row's top instead of below it.
                            m_popupWindow.showAsDropDown(view, width / 2, -height - 60);
                        }
                    }
                    if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                        final long packPos = ((ExpandableListView) adapterView).getExpandableListPosition(position);

                        int groupPosition = ExpandableListView.getPackedPositionGroup(packPos);
                        int childPosition = ExpandableListView.getPackedPositionChild(packPos);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        // Maps the flat position back to group and child indexes so the adapter
                        // can return the right friend. A null result shows no dialog.
                        final ImsUserInfo imsUserInfo = (ImsUserInfo) m_adapterFriend.getChild(groupPosition, childPosition);

                        if (imsUserInfo != null) {
                            builder.setMessage("确定删除该好友(" + imsUserInfo.m_szNickName + ")?");
                            builder.setTitle("提示");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only sends the delete request. The list is redrawn
                                            // later, when a DELETE_FRIEND packet reaches
                                            // OnC2SReceivedPacket.
                                            m_application.m_IMCImpl.DeleteFriend(imsUserInfo.m_ulUserID);
                                        }
                                    }).setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            );

                            // The dialog can only be closed with its two buttons, not with back or
                            // an outside tap.
                            builder.setCancelable(false);
                            builder.create().show();
                        }
                    }
                }
                // Always consumes the long press, so no click follows it, even when nothing was
                // shown.
                return true;
            }
        });

        m_listFriend.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView arg0, View arg1,
                                        int groupPosition, int childPosition, long arg4) {
                ImsUserInfo imsUserInfo = (ImsUserInfo) m_adapterFriend.getChild(
                        groupPosition,
                        childPosition);

                if (imsUserInfo != null) {
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // The friend is passed as a Parcelable under this key. Anything that reads the
                    // extra must use the same key.
                    bundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);

                    intent.putExtras(bundle);

                    jumpActivity(intent);
                }
                return true;
            }
        });
    }

    @Override
    public void jumpActivity(Intent intent) {
        startActivity(intent);
        // Right-to-left slide, applied on the host's parent like the group-management transition.
        getActivity().getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {

        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("MESSAGE")
                    || szCmd.equals("FETCH_LEAVEWORD") // 获取留言
                    || szCmd.equals("FETCH_BULLETIN") // 获取群公告
                    || szCmd.equals("DELETE_FRIEND") // 删除好友
                    || szCmd.equals("SET_USERINFO") // 修改自己信息
                    || szCmd.equals("USER_ITEM")
                    || szCmd.equals("SET_THEME")
                    || szCmd.equals("UPDATE_USER_STATUS")
                    || szCmd.equals("UPDATE_FRIEND_GROUP")) {

                updateList();
            }
        }
    }
}
