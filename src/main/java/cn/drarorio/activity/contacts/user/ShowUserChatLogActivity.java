/*
 * Shows stored messages with one friend in pages of ROW_COUNT rows, using a server-side row offset
 * held in m_nStartRow, where 0 is the newest page. A search word can filter the results. The two
 * arrows move the offset by one page, and each result decides whether they are shown. Clear-all
 * calls a delete endpoint and empties the list. Both clear-all and single deletes set a flag that
 * becomes result code 10 on back. Live messages from the friend are appended only while the newest
 * page is shown and no search is active.
 */
package cn.drarorio.activity.contacts.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.activity.contacts.BaseChatActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsMessage;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.viewModel.ContactsViewModel;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 与一位好友的聊天记录（群的是 GroupChatLogActivity）：每页 10 条，前后翻页，搜索，复制、转发、删除一条，清空，播放语音。
 * 参数：Parcelable "cn.drarorio.ImsUserInfo"。记录被删除或清空过时返回 10。
 */
public class ShowUserChatLogActivity extends BaseChatActivity {
    /**
     * Both the page size and the test for more data: a full page means older rows may exist.
     */
    private static final int ROW_COUNT = 10;

    private ImsUserInfo m_imsUserInfo;
    private EditText m_editSearch;
    private ImageView m_imgForword;
    private ImageView m_imgBack;
    /**
     * Row offset of the current page. Larger values mean older pages, because the forward arrow
     * adds ROW_COUNT.
     */
    private int m_nStartRow = 0;
    private boolean m_isSearchMessage = false;
    private String m_strWord = "";
    /**
     * Set by clear-all and by single deletes, and read only when leaving through onBtnCancel.
     */
    private boolean m_bClearAllData = false;

    @Override
    public int getMainLayout() {
        return R.layout.group_chat_log;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        m_imsUserInfo = getIntent().getParcelableExtra("cn.drarorio.ImsUserInfo");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("聊天记录");
        setTvRight1("清空");
        setShowRight1(true);

        m_editSearch = (EditText) findViewById(R.id.edit_search);
        m_listViewChat = (ListView) findViewById(R.id.list_chat);
        m_imgForword = (ImageView) findViewById(R.id.image_forword);
        m_imgBack = (ImageView) findViewById(R.id.image_back);
        m_listViewChat.setAdapter(m_adapter);
        // Starts hidden because the first fetch is at offset 0, the newest page.
        m_imgBack.setVisibility(View.INVISIBLE);

        // Without friend data no fetch runs and no search listener is attached, and action_Right1
        // returns early.
        if (m_imsUserInfo == null) {
            toast("获取好友信息失败");
            m_imgForword.setVisibility(View.INVISIBLE);
            return;
        }

        m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                m_strWord = m_editSearch.getText().toString();
                // A new search always restarts at the newest page. An empty word turns search off,
                // and after the toast the unfiltered history is reloaded.
                m_nStartRow = 0;
                m_isSearchMessage = m_strWord.length() > 0;
                if (!m_isSearchMessage) {
                    toast("请输入要搜索内容！");
                }
                FetchHistoryWord(0);
                return true;
            }
        });

        // 更早的一页
        m_imgForword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FetchHistoryWord(ROW_COUNT);
            }
        });

        // 较新的一页
        m_imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_nStartRow > 0) {
                    // Steps back at most one page so the offset never goes negative. For example,
                    // offset 10 moves by -10 to 0, and offset 3 left after deletes moves by -3 to
                    // 0.
                    FetchHistoryWord(-Math.min(m_nStartRow, ROW_COUNT));
                }
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
        if (m_imsUserInfo != null) {
            FetchHistoryWord(0);
        }
    }

    @Override
    protected void onResume() {
        if (m_imsUserInfo != null) {
            // Registered before super.onResume and cleared in onPause, so it covers exactly the
            // time this screen is in front.
            m_application.SetIsChatNow("user", m_imsUserInfo.m_ulUserID);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        m_application.SetNotChatNow();
        super.onPause();
    }

    @Override
    public void onBtnCancel() {
        // 10：聊天记录删除或清空过（UserInfoActivity 据此返回 100，聊天界面随之清空）
        if (m_bClearAllData) {
            // Without the flag no result is set, so the caller gets its default result code.
            setResult(10);
        }
        super.onBtnCancel();
    }

    @Override
    public void action_Right1(View v) {
        if (m_imsUserInfo == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("清空聊天记录");
        builder.setMessage("清空与该好友的所有聊天记录？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the whole conversation on the server. The list is emptied only in
                // onSuccess, and a failure leaves everything as it was.
                Call<Object> call = UtilHttpRequest.getIContactsResource().DeleteUserWord(m_application.GetLocalUserID(), m_imsUserInfo.m_ulUserID);
                ContactsViewModel.DeleteUserWordByWordId(ShowUserChatLogActivity.this, call, new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        m_listMessage.clear();
                        m_adapter.notifyDataSetChanged();
                        m_nStartRow = 0;
                        m_imgForword.setVisibility(View.INVISIBLE);
                        m_imgBack.setVisibility(View.INVISIBLE);
                        // Both arrows are hidden because there is no page left to move to.
                        m_bClearAllData = true;
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                    }
                });
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 翻页：nCount 为 0、+10（更早）、-10（较新）；有搜索词时按词搜索。取到非空的一页才替换列表
     */
    private void FetchHistoryWord(final int nCount) {
        // The offset moves before the request returns, so both callbacks must undo it when a page
        // is empty or fails. For example, at offset 10 pressing forward sets 20; if no rows come
        // back outside a search, it drops back to 10 and the list is kept.
        m_nStartRow = m_nStartRow + nCount;
        final long ulFriendID = m_imsUserInfo.m_ulUserID;
        final long ulLocalID = m_application.GetLocalUserID();
        String szKey = m_isSearchMessage ? m_strWord : "";
        Call<Object> call = UtilHttpRequest.getIContactsResource().FetchUserLeaveWord(ulLocalID, ulFriendID, m_nStartRow, ROW_COUNT, szKey);
        ContactsViewModel.FetchUserLeaveWordList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // While searching, an empty result still clears the list so that "nothing found"
                // shows as an empty list.
                if (list.size() > 0 || m_isSearchMessage) {
                    m_listMessage.clear();
                } else {
                    m_nStartRow = m_nStartRow - nCount;     // 没有更多：留在当前页
                }
                for (Object object : list) {
                    ImsMessage message = PopCmdPacketToImsMessage((CmdPacket) object);
                    // Keeps only messages between these two users, in either direction.
                    if ((message.m_ulFromUserID == ulLocalID && message.m_ulToUserID == ulFriendID)
                            || (message.m_ulFromUserID == ulFriendID && message.m_ulToUserID == ulLocalID)) {
                        InsertHistoryMessage(message);
                    }
                }
                // Based on the raw page size before filtering. Fewer than ROW_COUNT rows hides the
                // forward arrow.
                m_imgForword.setVisibility(list.size() >= ROW_COUNT ? View.VISIBLE : View.INVISIBLE);
                // The back arrow is shown whenever the offset is above 0, meaning a newer page
                // exists.
                m_imgBack.setVisibility(m_nStartRow == 0 ? View.INVISIBLE : View.VISIBLE);
                ScrollToBottom();
            }

            @Override
            public void onFailure(String errorMsg) {
                // During a search a failure empties the list. Otherwise the current page stays on
                // screen.
                if (m_isSearchMessage) {
                    m_listMessage.clear();
                    m_adapter.notifyDataSetChanged();
                }
                // 退回偏移，失败的请求不跳页
                m_nStartRow = m_nStartRow - nCount;
                m_imgForword.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void OnMessageDeleted() {
        // One row is gone, so the offset drops by one, clamped at 0. For example, 10 becomes 9,
        // and 0 stays 0.
        m_nStartRow = Math.max(m_nStartRow - 1, 0);
        m_bClearAllData = true;
    }

    /**
     * 看着最新一页时对方发来的消息接在末尾
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        if (m_imsUserInfo == null || !InCmdPacket.GetXns().equals("XNS_IM")) {
            return;
        }
        String szCmd = InCmdPacket.GetCmd();
        // Only packets from this friend are appended, and only on the newest unfiltered page,
        // where a new message belongs at the end.
        if ((szCmd.equals("MESSAGE") || szCmd.equals("FETCH_LEAVEWORD"))
                && InCmdPacket.GetFromUID() == m_imsUserInfo.m_ulUserID && m_nStartRow == 0 && !m_isSearchMessage) {
            ImsMessage message = PopCmdPacketToImsMessage(InCmdPacket);
            // The voice payload is saved before the duplicate check, so it is written even when
            // the message is already listed.
            SaveVoiceData(InCmdPacket, message);
            // Skips a message whose UID is already in the list.
            if (!HasMessage(message.m_szUID)) {
                AddMessage(message);
                ScrollToBottom();
            }
        }
    }

    @Override
    protected String GetChatType() {
        return "user";
    }

    @Override
    protected String GetVoicePath(ImsMessage message) {
        // 与 UserChatActivity 的缓存文件同名
        return String.format("%s/u%d-%d-%d.amr", CMTool.RECORD_DIR, message.m_ulFromUserID, message.m_ulToUserID, message.m_ulTime);
    }

    @Override
    protected void SetRowHeader(ImageView imageView, ImsMessage message) {
        // The local user's avatar is used for messages of their own, and the friend's for all
        // others.
        ImageLoaderUtil.setHeader(imageView, IsMine(message) ? m_localUserInfo : m_imsUserInfo);
    }

    @Override
    protected void DeleteWord(ImsMessage message) {
        // Deletes one message by its UID. The request object is built here and handed to the base
        // class to run.
        DeleteWordByWordId(UtilHttpRequest.getIContactsResource().DeleteUserWordByWordId(m_application.GetLocalUserID(), message.m_szUID));
    }
}
