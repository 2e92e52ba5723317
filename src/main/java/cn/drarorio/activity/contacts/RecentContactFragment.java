/*
 * Shows the recent-conversation list, whose entries are system notices, group chats and one-to-one
 * chats, using the list the application's IM layer returns. initVariables registers the fragment
 * as a packet listener, fetches the list and builds the adapter. initViews relies on those fields
 * to bind the ListView, which opens a chat on tap and offers removal after a long press. Incoming
 * packets and EventBus events both lead to updateList, which fetches the list again. The loading
 * panel and the no-data panel are shown or hidden by the same rule in several places: an empty
 * list means loading, unless the IM layer's isNoData flag is set.
 */
package cn.drarorio.activity.contacts;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.group.GroupChatActivity;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.model.ImsMessageItem;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class RecentContactFragment extends BaseFragment implements IPacketNotify {

    private BroadcastReceiver m_broadcastLogout, m_broadcastNoData,
            m_broadcastReceiver;
    private MyApplication m_application;

    /**
     * Backs the adapter and both click handlers; updateList replaces it with a newly fetched list
     * rather than changing it in place.
     */
    private List<ImsMessageItem> m_data;

    private ListView m_list;

    private RelativeLayout m_layoutLoad;
    private LinearLayout m_layoutNoData;

    /**
     * Is an inner class that reads m_data at each call, so swapping the list and then calling
     * notifyDataSetChanged is enough to show new entries.
     */
    private MyAdapter m_adapter;

    /**
     * BaseFragment中的回调
     */
    // 初始化变量
    protected void initVariables() {
        // Must run before initViews, which uses m_application and m_adapter without null checks.
        m_application = (MyApplication) getActivity().getApplication();
        m_application.AddPacketNotifyListener(this);

        // If this returns null, loadData and the adapter fail on size(), so the IM layer must
        // return a list here.
        m_data = m_application.m_IMCImpl.GetImsRecentMessageItem();
        m_adapter = new MyAdapter(getActivity());
        receiver();
    }

    // 初始化界面
    protected void initViews(Bundle savedInstanceState) {
        m_list = (ListView) getViewById(R.id.list_recent);
        m_layoutLoad = (RelativeLayout) getViewById(R.id.layout_loading);
        m_layoutNoData = (LinearLayout) getViewById(R.id.layout_recent_no_data);

        m_layoutLoad.setVisibility(View.VISIBLE); // 默认显示加载中

        m_list.setAdapter(m_adapter);

        // Asks for confirmation before removing a group or user entry from the recent list; a
        // system entry, or an entry whose group or user info is not found, gets no dialog.
        m_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           final int arg2, long arg3) {
                // Is read through the adapter, which gives the same element as m_data.get(arg2).
                final ImsMessageItem e = (ImsMessageItem) m_adapter
                        .getItem(arg2);

                if (e == null)
                    return true;

                // 创建对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());

                // Relies on m_szType never being null, since equals is called on it directly.
                if (e.m_szType.equals("group")) {
                    final long ulGroupID = e.m_imsGroupMessageItem.m_ulGroupID;
                    final ImsGroupInfo imsGroupInfo = m_application.m_GroupMgrImpl
                            .GetGroupInfo(ulGroupID);
                    if (imsGroupInfo == null)
                        return true;

                    builder.setMessage("确定从最近联系人列表中删除群("
                            + imsGroupInfo.m_szGroupName + ")?");
                    builder.setTitle("提示");

                    // 设置按钮
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Removal is left to the group manager; the list on screen changes
                            // when a later update calls updateList, for example on a
                            // DELETE_RECENT_GROUP packet.
                            m_application.m_GroupMgrImpl
                                    .DeleteRecentGroup(ulGroupID);

                            if (m_data.size() == 0)
                                m_layoutNoData.setVisibility(View.VISIBLE);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else if (e.m_szType.equals("user")) {

                    // Finds the other party: a nonzero m_ulUserId is used as is; otherwise the
                    // peer is the side that is not the local user. For example, with local ID 100,
                    // a message from 100 to 205 gives 205, and one from 310 to 100 gives 310.
                    long userid = e.m_imsMessage.m_ulUserId;
                    if (userid == 0) {
                        if (e.m_imsMessage.m_ulFromUserID == m_application
                                .GetLocalUserID())
                            userid = e.m_imsMessage.m_ulToUserID;
                        else
                            userid = e.m_imsMessage.m_ulFromUserID;
                    }

                    final ImsUserInfo imsUserInfo = m_application.m_IMCImpl
                            .GetUserInfo(userid);
                    if (imsUserInfo == null)
                        return true;

                    builder.setMessage("确定从最近联系人列表中删除好友("
                            + imsUserInfo.m_szNickName + ")?");
                    builder.setTitle("提示");

                    // 设置按钮
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Removes the entry from the IM layer and also from the displayed list
                            // at once, so the row vanishes without waiting for a refresh.
                            m_application.m_IMCImpl.DeleteRecentFriend(imsUserInfo.m_ulUserID);
                            m_data.remove(e);
                            m_adapter.notifyDataSetChanged();

                            if (m_data.size() == 0)
                                m_layoutNoData.setVisibility(View.VISIBLE);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else
                    return true;

                // Means the dialog cannot be closed with the back key or by touching outside it;
                // only the two buttons close it.
                builder.setCancelable(false);
                // 创建对话框
                AlertDialog alert = builder.create();
                // 显示对话框
                alert.show();
                // Returning true consumes the long press, so the item-click listener below does
                // not also fire and open the chat.
                return true;
            }
        });

        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {

                // 点击后进入到聊天界面
                ImsMessageItem e = m_data.get(pos);
                // A tap on a "sys" entry falls through every branch below and does nothing.
                if (e == null)
                    return;

                if (e.m_szType.equals("group")) {
                    final long ulGroupID = e.m_imsGroupMessageItem.m_ulGroupID;
                    final ImsGroupInfo imsGroupInfo = m_application.m_GroupMgrImpl
                            .GetGroupInfo(ulGroupID);
                    if (imsGroupInfo == null)
                        return;

                    // GroupChatActivity receives the item's message UID under "msgid" and the
                    // group ID under "groupid".
                    Intent intent = new Intent(getActivity(), GroupChatActivity.class);

                    intent.putExtra("msgid", e.m_imsGroupMessageItem.m_szUID);
                    intent.putExtra("groupid", e.m_imsGroupMessageItem.m_ulGroupID);

                    startActivity(intent);
                    // Requires the hosting activity to have a parent activity, because getParent()
                    // is dereferenced to set the slide-in animation.
                    getActivity().getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else if (e.m_szType.equals("sys")) {
                } else if (e.m_szType.equals("user")) {
                    // Resolves the peer user ID in the same way as in the long-press handler.
                    long userid = e.m_imsMessage.m_ulUserId;
                    if (userid == 0) {
                        if (e.m_imsMessage.m_ulFromUserID == m_application
                                .GetLocalUserID())
                            userid = e.m_imsMessage.m_ulToUserID;
                        else
                            userid = e.m_imsMessage.m_ulFromUserID;
                    }

                    final ImsUserInfo imsUserInfo = m_application.m_IMCImpl
                            .GetUserInfo(userid);
                    if (imsUserInfo == null)
                        return;

                    Intent intent = new Intent(getActivity(), UserChatActivity.class);

                    intent.putExtra("msgid", e.m_imsMessage.m_szUID);
                    Bundle mbundle = new Bundle();
                    // Passes the whole user record as a Parcelable under this key, together with
                    // the message UID under "msgid".
                    mbundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);
                    intent.putExtras(mbundle);

                    startActivity(intent);
                    getActivity().getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    /**
     * Picks which overlay to show. An empty list with isNoData set shows the no-data panel, an
     * empty list without it shows the loading panel, and a non-empty list hides both.
     */
    protected void loadData() {

        if (m_data.size() == 0) {
            if (m_application.m_IMCImpl.isNoData) {
                m_layoutLoad.setVisibility(View.GONE);
                m_layoutNoData.setVisibility(View.VISIBLE);
            } else {
                m_layoutLoad.setVisibility(View.VISIBLE);
                m_layoutNoData.setVisibility(View.GONE);
            }
        } else {
            m_layoutLoad.setVisibility(View.GONE);
            m_layoutNoData.setVisibility(View.GONE);
        }

        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_recent_list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with AddPacketNotifyListener in initVariables.
        m_application.RemovePacketNotifyListener(this);
    }

    private void receiver() {
    }

    // 事件订阅者
    @Subscribe
    public void onEventMainThread(EventBaseModel eventBaseModel) {
        // The annotation sets no thread mode, so EventBus's default delivers the event on the
        // thread that posted it. "UpdateContact" re-fetches the list, "logout" shows the loading
        // panel when the list is empty, and "nodata" shows the no-data panel when the list is
        // empty; any other message is ignored.
        if (eventBaseModel.getMsg().equals("UpdateContact")) {
            updateList();
            if (m_data.size() > 0) {
                m_layoutLoad.setVisibility(View.GONE);
                m_layoutNoData.setVisibility(View.GONE);
            }
        } else if (eventBaseModel.getMsg().equals("logout")) {
            // Changes the overlays only when nothing is listed, so existing rows stay visible
            // after a logout event.
            if (m_data.size() == 0) {
                m_layoutLoad.setVisibility(View.VISIBLE);
                m_layoutNoData.setVisibility(View.GONE);
            }
        } else if (eventBaseModel.getMsg().equals("nodata")) {
            if (m_data.size() == 0) {
                m_layoutLoad.setVisibility(View.GONE);
                m_layoutNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the recent list again, redraws the rows and then applies the same overlay rule as
     * loadData.
     */
    private void updateList() {
        m_data = m_application.m_IMCImpl.GetImsRecentMessageItem();
        // Must follow the reassignment above, since the adapter reads m_data when the ListView
        // redraws.
        m_adapter.notifyDataSetChanged();

        if (m_data.size() == 0) {
            if (m_application.m_IMCImpl.isNoData) {
                m_layoutLoad.setVisibility(View.GONE);
                m_layoutNoData.setVisibility(View.VISIBLE);
            } else {
                m_layoutLoad.setVisibility(View.VISIBLE);
                m_layoutNoData.setVisibility(View.GONE);
            }
        } else {
            m_layoutLoad.setVisibility(View.GONE);
            m_layoutNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Each of the nine listed XNS_IM commands and the six listed XNS_GROUP commands triggers a
     * full updateList; any other namespace or command leaves the list as it is.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("MESSAGE")) {
                updateList();
            } else if (szCmd.equals("FETCH_LEAVEWORD")) {
                updateList();
            } else if (szCmd.equals("DELETE_RECENT_FRIEND")) {
                updateList();
            } else if (szCmd.equals("FETCH_BULLETIN")) {
                updateList();
            } else if (szCmd.equals("DELETE_FRIEND")) {
                updateList();
            } else if (szCmd.equals("SET_USERINFO")) {
                updateList();
            } else if (szCmd.equals("USER_ITEM")) {
                updateList();
            } else if (szCmd.equals("SET_THEME")) {
                updateList();
            } else if (szCmd.equals("FETCH_USER_BASEINFO")) {
                updateList();
            }
        } else if (szXNS.equals("XNS_GROUP")) {
            if (szCmd.equals("GROUP_MSG")) { // 无论是哪个事件，只要有新事件则马上更新列表
                updateList();
            } else if (szCmd.equals("GET_LEAVE_WORD")) {
                updateList();
            } else if (szCmd.equals("BULLETIN_ITEM")) {
                updateList();
            } else if (szCmd.equals("GROUP_MEMBER_ITEM")) {
                updateList();
            } else if (szCmd.equals("DELETE_RECENT_GROUP")) {
                updateList();
            } else if (szCmd.equals("DELETE_GROUP")) {
                updateList();
            }
        }
        return;
    }

    /**
     * Builds one row per entry and chooses the row's fields by entry type ("sys", "group" or
     * "user"); rows of other types are returned without binding any of their views.
     */
    private class MyAdapter extends BaseAdapter {
        private Context m_context;
        /**
         * Is shared across calls and is set again at the start of every getView, so it only ever
         * refers to the row being bound.
         */
        private ViewHolder holder = null;

        public MyAdapter(Context context) {
            m_context = context;
        }

        @Override
        public int getCount() {
            return m_data.size();
        }

        @Override
        public Object getItem(int arg0) {
            return m_data.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup parent) {
            holder = null;
            if (arg1 == null) {
                holder = new ViewHolder();
                // Inflating with a null parent means the row layout's root layout parameters are
                // not applied.
                arg1 = LayoutInflater.from(getActivity()).inflate(
                        R.layout.contact_friend_user_list, null);

                holder.m_viewHeader = (ImageView) arg1
                        .findViewById(R.id.view_header);
                holder.m_textNickName = (TextView) arg1
                        .findViewById(R.id.text_nickname);
                holder.m_textTheme = (TextView) arg1
                        .findViewById(R.id.text_theme);
                holder.m_textCount = (TextView) arg1
                        .findViewById(R.id.messages_count);
                holder.m_imageClient = (ImageView) arg1
                        .findViewById(R.id.image_client);
                holder.m_textTime = (TextView) arg1.findViewById(R.id.text_time);
                holder.m_imageSend = (ImageView) arg1.findViewById(R.id.image_send);
                // Keeps the holder on the row so recycled rows can skip the findViewById lookups.
                arg1.setTag(holder);
            } else
                holder = (ViewHolder) arg1.getTag();

            ImsMessageItem e = m_data.get(arg0);
            if (e == null)
                return arg1;

            // The unread badge for a system entry shows the IM layer's overall system-notice
            // count, not a count stored on the item, and it stays visible even when that count is
            // zero.
            if (e.m_szType.equals("sys")) {
                holder.m_textNickName.setText(e.m_imsSysNotify.m_szNotifyText);
                holder.m_textTheme.setText("");
                holder.m_textTime.setText(CMTool
                        .getFormatedTimeContact(e.m_imsSysNotify.m_ulTime));
                holder.m_viewHeader.setBackgroundResource(R.mipmap.sys_remind);
                holder.m_textCount.setText(String.valueOf(m_application.m_IMCImpl.GetSysNotifyCount()));
                holder.m_textCount.setVisibility(View.VISIBLE);
                holder.m_imageClient.setVisibility(View.GONE);
                holder.m_imageSend.setVisibility(View.GONE);
            } else if (e.m_szType.equals("group")) {
                ImsGroupInfo imsGroupInfo = m_application.m_GroupMgrImpl
                        .GetGroupInfo(e.m_imsGroupMessageItem.m_ulGroupID);
                if (imsGroupInfo == null)
                    return arg1;

                holder.m_textNickName.setText(imsGroupInfo.m_szGroupName);
                holder.m_textTime
                        .setText(CMTool
                                .getFormatedTimeContact(e.m_imsGroupMessageItem.m_ulTime));

                // Overwrites the item's own message text with a voice label and the count, for
                // example "语音：3" for three audio messages, so the replacement stays on the list
                // item after this call.
                if (e.m_imsGroupMessageItem.m_ulAudioCount > 0)
                    e.m_imsGroupMessageItem.m_szMessage = "语音："
                            + e.m_imsGroupMessageItem.m_ulAudioCount;

                // A UID that is non-null, non-empty and not the literal "null" hides the send
                // image; otherwise the image shows only when there is message text.
                if (e.m_imsGroupMessageItem.m_szUID != null
                        && e.m_imsGroupMessageItem.m_szUID.length() > 0
                        && !e.m_imsGroupMessageItem.m_szUID.equals("null")) {
                    holder.m_imageSend.setVisibility(View.GONE);
                } else if (e.m_imsGroupMessageItem.m_szMessage != null && e.m_imsGroupMessageItem.m_szMessage.length() != 0) {
                    holder.m_imageSend.setVisibility(View.VISIBLE);
                } else {
                    holder.m_imageSend.setVisibility(View.GONE);
                }

                holder.m_textTheme.setText(CMTool.EmotionToChianReplace(e.m_imsGroupMessageItem.m_szMessage));

                holder.m_imageClient.setVisibility(View.GONE);

                // The group badge uses the item's own count, and values above 99 are shown as
                // "99"; for example, 150 unread messages show "99".
                if (e != null && e.m_nMessageCount > 0) {
                    holder.m_textCount.setVisibility(View.VISIBLE);
                    if (e.m_nMessageCount > 99)
                        holder.m_textCount.setText("99");
                    else
                        holder.m_textCount.setText(String.valueOf(
                                e.m_nMessageCount));
                } else {
                    holder.m_textCount.setVisibility(View.GONE);
                }

                // Sets the header image view's own tag, which is separate from the row tag that
                // holds the ViewHolder.
                holder.m_viewHeader.setTag(new Date());

                ImageLoaderUtil.setGroupHeader(holder.m_viewHeader, imsGroupInfo.m_ulGroupHeader);
            } else if (e.m_szType.equals("user")) {
                // Resolves the peer user ID in the same way as the click handlers.
                long userid = e.m_imsMessage.m_ulUserId;
                if (userid == 0) {
                    if (e.m_imsMessage.m_ulFromUserID == m_application
                            .GetLocalUserID())
                        userid = e.m_imsMessage.m_ulToUserID;
                    else
                        userid = e.m_imsMessage.m_ulFromUserID;
                }

                // Unlike the click handlers, this looks up the user through the application object
                // rather than through m_IMCImpl.
                ImsUserInfo ImsUserInfo = m_application.GetUserInfo(userid);
                if (ImsUserInfo == null)
                    return arg1;

                ImageLoaderUtil.setHeader(holder.m_viewHeader, ImsUserInfo);
                if (e.m_imsMessage.m_szUID != null && e.m_imsMessage.m_szUID.length() > 0
                        && !e.m_imsMessage.m_szUID.equals("null")) {
                    holder.m_imageSend.setVisibility(View.GONE);
                } else if (e.m_imsMessage.m_szMessage != null && e.m_imsMessage.m_szMessage.length() != 0) {
                    holder.m_imageSend.setVisibility(View.VISIBLE);
                } else {
                    holder.m_imageSend.setVisibility(View.GONE);
                }
                holder.m_textNickName.setText(ImsUserInfo.m_szNickName);

                holder.m_imageClient.setVisibility(View.GONE);

                holder.m_textTime.setText(CMTool
                        .getFormatedTimeContact(e.m_imsMessage.m_ulTime));

                if (e.m_imsMessage.m_ulAudioCount > 0)
                    e.m_imsMessage.m_szMessage = "语音："
                            + e.m_imsMessage.m_ulAudioCount;
                holder.m_textTheme.setText(CMTool.EmotionToChianReplace(e.m_imsMessage.m_szMessage));

                // From here e is the friend's message record from the IM layer, and the unread
                // badge is taken from it rather than from the list item.
                e = m_application.m_IMCImpl.GetFriendMessage(ImsUserInfo.m_ulUserID);
                if (e == null || e.m_nMessageCount == 0) {
                    holder.m_textCount.setVisibility(View.GONE);
                } else {
                    // Counts above 99 are shown as "99"; a negative count leaves the badge text
                    // unchanged but still makes the badge visible.
                    if (e.m_nMessageCount > 0 && e.m_nMessageCount <= 99) {
                        holder.m_textCount.setText(String.valueOf(e.m_nMessageCount));
                    } else if (e.m_nMessageCount > 99) {
                        holder.m_textCount.setText("99");
                    }

                    holder.m_textCount.setVisibility(View.VISIBLE);
                }
            }
            return arg1;
        }

        /**
         * Caches the seven child views of a contact_friend_user_list row, filled once when the row
         * is inflated.
         */
        private class ViewHolder {
            public ImageView m_viewHeader;
            public TextView m_textNickName;
            public TextView m_textTheme;
            public TextView m_textCount;
            public ImageView m_imageClient;
            public TextView m_textTime;
            public ImageView m_imageSend;
        }
    }
}
