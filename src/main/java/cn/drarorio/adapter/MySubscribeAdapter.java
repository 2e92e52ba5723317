/*
 * Binds subscribed system messages to list rows, showing title, formatted time and sender, with a
 * delete checkbox that appears only while the popup window passed in is showing. Each row's
 * checkbox writes straight into the item's m_bSelected flag, so the list itself holds the
 * selection the owner reads when deleting. A message whose URL matches the policy-detail pattern
 * gets a view-details action that opens the news page by its numeric ID. For any other message the
 * same action opens a chat with the sender, except for the user's own messages, or calls
 * AddTempFriend when no user info is cached.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.activity.homePage.policy.NewsViewActivity;
import cn.drarorio.activity.toDo.SelectMemberActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ImsSysMsgMark;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySubscribeAdapter extends BaseAdapter {

    private static String m_szReg = "^(?:http://)?(www\\.policynews\\.example/xwzx/zxDetail\\.aspx\\?id=)(\\d+)$" ;
    private Context m_context;
    private int m_itemViewResource;// 自定义项视图源
    private LayoutInflater m_listContainer; // 视图容器
    private List<ImsSysMsgMark> m_listItems;
    private MyApplication m_application;
    /**
     * Its showing state decides whether rows are in delete mode; setPopupWindow replaces it, and
     * the owner must refresh the list afterwards for rows to change.
     */
    private PopupWindow m_popupWindow;

    public MySubscribeAdapter(Context mContext, List<ImsSysMsgMark> data, int resource,
                              MyApplication application, PopupWindow popupWindow) {
        m_context = mContext;
        m_listContainer = LayoutInflater.from(mContext);
        m_itemViewResource = resource;
        m_listItems = data;
        m_application = application;
        m_popupWindow = popupWindow;
    }

    public void setPopupWindow(PopupWindow popupWindow)
    {
        m_popupWindow = popupWindow;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int index = position;
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }

        /* 标题 */
        final TextView m_textTitle = ViewHolder.get( convertView, R.id.text_title);
        /* 摘要 */
        final TextView m_textIntro = ViewHolder.get( convertView, R.id.text_intro);
        /* 时间 */
        final TextView m_textTime = ViewHolder.get( convertView, R.id.text_time);
        /* 来源 */
        final TextView m_textSender = ViewHolder.get( convertView, R.id.text_sender);
        /* 转发 */
        final TextView m_textForward = ViewHolder.get( convertView, R.id.text_forward);
        /* 更多 */
        final TextView m_textMore = ViewHolder.get( convertView, R.id.text_more);
        /* 删除 */
        final CheckBox m_cbDelete = ViewHolder.get( convertView, R.id.cb_delete);

        // The listener is replaced before setChecked below, so the programmatic check change
        // writes to the item now bound, not to the item this recycled view showed before.
        m_cbDelete.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    m_listItems.get(index).m_bSelected = true;
                }
                else
                {
                    m_listItems.get(index).m_bSelected = false;
                }
            }
        });
        if (m_popupWindow!=null && m_popupWindow.isShowing()) {
            m_cbDelete.setVisibility(View.VISIBLE);
            m_cbDelete.setChecked(m_listItems.get(position).m_bSelected);
        }
        else {
            // Leaving delete mode fires the new listener with false, so each item's m_bSelected is
            // cleared as its row is redrawn.
            m_cbDelete.setChecked(false);
            m_cbDelete.setVisibility(View.GONE);
        }

        ImsSysMsgMark msg = m_listItems.get(position);

        m_textTitle.setText(msg.m_imsSysMsg.m_szMsgTitle);
        /* 摘要不显示 */
        m_textIntro.setVisibility(View.GONE);
        m_textTime.setText(CMTool.getFormatedTime(msg.m_imsSysMsg.m_ulMsgTime));
        m_textSender.setText("来源：" + msg.m_imsSysMsg.m_szSendUser);
        /* 显示更多, 隐藏转发 */
        m_textMore.setVisibility(View.VISIBLE);
        m_textForward.setVisibility(View.GONE);

        // Only a full match keeps the more action visible; a URL with an extra query parameter
        // after the digits, for example, fails and hides it.
        Pattern p = Pattern.compile(m_szReg);
        Matcher m = p.matcher(msg.m_imsSysMsg.m_szMsgURL);
        /* 匹配政策链接 */
        if (m.matches()) {
            /* 设置查看详情跳转 */
            m_textMore.setText("  查看详情  ");
        }
        else {
            m_textMore.setVisibility(View.GONE);
        }

        /* 转发 */
        m_textForward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens member selection with the title and intro, plus the full URL only for
                // policy links, so the receiver can tell the two kinds apart by whether the url
                // extra is present.
                Intent intent = new Intent(m_context, SelectMemberActivity.class);

                ImsSysMsgMark msg = m_listItems.get(index);
                String szUrl = msg.m_imsSysMsg.m_szMsgURL;

                Pattern p = Pattern.compile(m_szReg);
                Matcher m = p.matcher(szUrl);
                /* 匹配政策链接 */
                if (m.matches()) {
                    /* 政策链接传递完整url */
                    intent.putExtra("url", szUrl);
                }

                intent.putExtra("msgtitle", m_listItems.get(index).m_imsSysMsg.m_szMsgTitle);
                intent.putExtra("msgintro", m_listItems.get(index).m_imsSysMsg.m_szMsgIntro);

                m_context.startActivity(intent);

                ((BaseActivity) m_context).overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        /* 更多 */
        m_textMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImsSysMsgMark msg = m_listItems.get(index);
                Pattern p = Pattern.compile(m_szReg);
                Matcher m = p.matcher(msg.m_imsSysMsg.m_szMsgURL);
                /* 匹配跳出政策链接 */
                if (m.matches()) {
                    // Group 2 holds only digits, so parseLong can fail only for numbers beyond the
                    // long range; for id 12345 the web_newsid extra is 12345L.
                    long ulWebNewsID = Long.parseLong(m.group(2));

                    Intent intent = new Intent(m_context,
                            NewsViewActivity.class);
                    intent.putExtra("web_newsid", ulWebNewsID);
                    ((BaseActivity) m_context).jumpActivity(intent);
                }
                else {
                    /* 自己发送的消息不能进入对话 */
                    if (msg.m_imsSysMsg.m_ulSendUserID == m_application.GetLocalUserID()) {
                        // For the user's own messages only a short notice is shown; no screen
                        // opens.
                        Toast.makeText(m_context, "不能与自己聊天", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // 进入消息对应用户对话界面，若未获取到则获取临时好友
                        ImsUserInfo imsUserInfo = m_application.GetUserInfo(msg.m_imsSysMsg.m_ulSendUserID);
                        // When the sender's info is cached it travels as a Parcelable under the
                        // key cn.drarorio.ImsUserInfo; otherwise only a temp-friend request is
                        // made and this tap opens no screen.
                        if (imsUserInfo != null) {
                            Intent intent = new Intent(m_context,
                                    UserChatActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("cn.drarorio.ImsUserInfo",imsUserInfo);
                            intent.putExtras(bundle);
                            ((BaseActivity)m_context).jumpActivity(intent);
                        }
                        else {
                            m_application.m_IMCImpl.AddTempFriend(msg.m_imsSysMsg.m_ulSendUserID);
                        }
                    }
                }
            }
        });

        return convertView;
    }
}
