/*
 * Lists the local user's stored system messages of the type given by GetMsgType and keeps the list
 * live while the screen is open. initVariables registers the activity for packets and binds the
 * adapter to the shared m_data list. loadData reads the stored records on a background task, and
 * the task's completion clears the unread count for this type. Incoming FETCH_NEW_SYSMSG packets
 * of the same type are inserted at the top and also clear the count. Rows can be opened, copied or
 * deleted, and the delete icon opens a bottom popup for deleting selected rows or clearing
 * everything. Each delete removes the database rows first and then the matching list entries.
 */
package cn.drarorio.activity.toDo.mysubscribe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.MySubscribeAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.db.DBMgr;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.model.ImsSysMsgItem;
import cn.drarorio.model.ImsSysMsgMark;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists this user's system messages of one type (GetMsgType, "notice" here). They are loaded from
 * the database, and new ones are inserted at the top as FETCH_NEW_SYSMSG packets arrive.
 */
public class MySubscibeActivity extends BaseActivity implements IPacketNotify {
    private MyApplication m_application;
    /**
     * Shared unread item taken from m_IMCImpl when a new message arrives; its count is reset
     * there.
     */
    private ImsSysMsgItem m_sysMsgItem;
    /**
     * Backing list handed to the adapter by reference, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<ImsSysMsgMark> m_data;
    private MySubscribeAdapter m_adapter;
    private ListView m_mySubscibeList;
    /**
     * Rebuilt on every tap of the delete icon; the previous popup is dismissed first.
     */
    private PopupWindow m_popupWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_subscribe;
    }

    /**
     * 本页列出的系统消息类型：订阅公告 "notice"；SysMsgListActivity 改为系统推送 "msg"
     */
    protected String GetMsgType() {
        return "notice";
    }

    /**
     * Header text; a subclass that overrides GetMsgType overrides this too.
     */
    protected String GetMsgTitle() {
        return "我的订阅";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initVariables, so packets are no longer routed to a
        // finished activity.
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_mySubscibeList = (ListView) findViewById(R.id.list_my_subscribe);
        m_textTitle.setText(GetMsgTitle());
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.title_delete);
        // Each tap builds a fresh popup through InitPopWindow and then redraws the rows.
        m_right1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InitPopWindow();
                m_adapter.notifyDataSetChanged();
            }
        });
        // The adapter is bound while m_data is still empty; mTask and incoming packets fill it
        // later.
        m_mySubscibeList.setAdapter(m_adapter);
        // a row that links a policy news opens it as 订阅详情
        m_mySubscibeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only a URL in the pattern's news-detail form opens the detail screen. Its
                // captured digits are parsed to a long and passed as "web_newsid", and taps on any
                // other URL do nothing.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(?:http://)?www\\.policynews\\.example/xwzx/zxDetail\\.aspx\\?id=(\\d+)$").matcher(m_data.get(position).m_imsSysMsg.m_szMsgURL);
                if (m.matches())
                    jumpActivity(new android.content.Intent(MySubscibeActivity.this, SubscibeViewActivity.class).putExtra("web_newsid", Long.parseLong(m.group(1))));
            }
        });
        //长按
        m_mySubscibeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Captured as a final object so the delete removes this exact entry, even if the
                // list has shifted before the button is pressed.
                final ImsSysMsgMark item = m_data.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(MySubscibeActivity.this);
                builder.setTitle("选择操作");
                builder.setCancelable(true);
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database row is removed before the list entry. The item captured at
                        // long-press time is used when the button is pressed.
                        DBMgr.DelSysMsg(((MyApplication)getApplication()).GetLocalUserID(), item.m_imsSysMsg.m_ulMsgID);
                        m_data.remove(item);
                        m_adapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("复制内容", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike delete, copying re-reads the row by position when the button is
                        // pressed, joining title and intro with a full-width colon and trimming
                        // the result.
                        String szContent = m_data.get(position).m_imsSysMsg.m_szMsgTitle + "：" +
                                m_data.get(position).m_imsSysMsg.m_szMsgIntro;
                        ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(szContent.trim());
                        Toast.makeText(MySubscibeActivity.this, "已复制至剪贴板", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.create();
                builder.show();
                return true;
            }
        });

        // setEmptyView only toggles visibility, so the inflated view must also be added to the
        // list's parent before it can appear; it fills that parent.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.base_prompt_loading_empty_list, null);
        m_mySubscibeList.setEmptyView(emptyView);
        ((ViewGroup)m_mySubscibeList.getParent()).addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // Registered here so packets that arrive while the stored records are loading are still
        // captured.
        m_application.AddPacketNotifyListener(this);
        m_data = new ArrayList<>();
        // The popup field is still unset at this point; InitPopWindow later gives the adapter the
        // real popup through setPopupWindow.
        m_adapter = new MySubscribeAdapter(this, m_data, R.layout.sys_msg_list, m_application, m_popupWindow);
    }

    @Override
    protected void loadData() {
        new mTask().execute();
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // Only XNS_IM packets with the FETCH_NEW_SYSMSG command change the list; every other
        // namespace or command is ignored.
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_NEW_SYSMSG")) {// 新增系统消息
                OnFetchNewSysMsg(InCmdPacket);
            } else if (szCmd.equals("ADD_TEMP_FRIEND")) {// 新增好友
            }
        }
    }

    /**
     * Every new message is decoded first, and the type filter runs before any counter is touched,
     * so messages of another type leave both counts and the list unchanged.
     */
    private void OnFetchNewSysMsg(CmdPacket inCmdPacket) {
        m_sysMsgItem = m_application.m_IMCImpl.GetSysMsgItem();
        ImsSysMsgMark msg = new ImsSysMsgMark();
        m_application.m_IMCImpl.PopCmdPacketToImsSysMsg(inCmdPacket, msg.m_imsSysMsg);
        if (!GetMsgType().equals(msg.m_imsSysMsg.m_szMsgType)) {
            return;
        }
        m_sysMsgItem.m_nMsgCount = 0;
        // 正在看这一类，新消息算已读
        m_application.m_IMCImpl.ClearSysMsgCount(GetMsgType());
        EventBus.getDefault().post(GetMsgType());
        // Index 0 keeps live messages above the stored ones.
        m_data.add(0, msg);
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Reads from the database in doInBackground, off the UI thread. m_data and the adapter are
     * touched only in onPostExecute, which runs on the UI thread.
     */
    private class mTask extends AsyncTask<String, Integer, String>{
        private Collection<? extends ImsSysMsgMark> m_records;

        @Override
        protected String doInBackground(String... strings) {
            m_records = DBMgr.GetSysMsgRecord(m_application.GetLocalUserID(), GetMsgType());
            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            // Appended after any live messages that were already inserted at the top before the
            // load finished.
            m_data.addAll(m_records);
            m_adapter.notifyDataSetChanged(); //将订阅列表的数据更新至显示控件上
            m_application.m_IMCImpl.ClearSysMsgCount(GetMsgType());
            EventBus.getDefault().post(GetMsgType());
            updateSuccessView();
        }
    }

    /**
     * Any earlier popup is dismissed before a new one is built, so only one is shown at a time.
     */
    private void InitPopWindow(){
        if (m_popupWindow != null) {
            m_popupWindow.dismiss();
        }
        View popView = LayoutInflater.from(this).inflate(R.layout.activity_news_list_del, null);
        TextView m_btnCancle = (TextView) popView.findViewById(R.id.button_cancle);
        TextView m_btnDelete = (TextView) popView.findViewById(R.id.button_delete);
        TextView m_btnAllDelete = (TextView) popView.findViewById(R.id.button_all_delete);

        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list, a toast is shown and no dialog opens.
                if (m_data.size() == 0) {
                    Toast.makeText(MySubscibeActivity.this, "没有要清空的订阅", Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MySubscibeActivity.this);
                    builder.setTitle("清空订阅");
                    builder.setMessage("清空全部订阅？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This type's records are cleared from the database, the list is
                            // emptied, and the application's shared system-message item is reset
                            // so it no longer holds a message or a count.
                            DBMgr.ClearSysMsg(((MyApplication)getApplication()).GetLocalUserID(), GetMsgType());
                            m_data.clear();
                            m_adapter.notifyDataSetChanged();
                            m_popupWindow.dismiss();
                            // The shared item is reset so it keeps no message or count for the
                            // cleared records.
                            m_application.m_IMCImpl.GetSysMsgItem().m_imsSysMsg = null;
                            m_application.m_IMCImpl.GetSysMsgItem().m_nMsgCount = 0;
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            }
        });

        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts selected rows first; with zero selected, a toast is shown and nothing is
                // deleted.
                int nNumber = 0;
                for (int i = 0; i < m_data.size(); i++) {
                    if (m_data.get(i).m_bSelected) {
                        nNumber++;
                    }
                }
                if (nNumber == 0) {
                    Toast toast = Toast.makeText(MySubscibeActivity.this, "至少选择一条订阅进行删除", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MySubscibeActivity.this);
                    builder.setTitle("删除订阅");
                    builder.setMessage("删除所选订阅？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The database rows are deleted in one pass, and the list entries are
                            // removed in a second pass.
                            for (int i = 0; i < m_data.size(); i++) {
                                if (m_data.get(i).m_bSelected) {
                                    DBMgr.DelSysMsg(((MyApplication)getApplication()).GetLocalUserID(),
                                            m_data.get(i).m_imsSysMsg.m_ulMsgID);
                                }
                            }

                            for (int i = 0; i < m_data.size(); i++) {
                                if (m_data.get(i).m_bSelected) {
                                    m_data.remove(i);
                                    // Stepping back keeps the row that slides into the removed
                                    // slot from being skipped. With rows 1 and 2 selected,
                                    // removing row 1 moves row 2 to index 1; i drops to 0 and the
                                    // loop's increment returns it to 1.
                                    i--;
                                }
                            }

                            m_adapter.notifyDataSetChanged();
                            m_popupWindow.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            }
        });

        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel deletes nothing; it redraws the rows and closes the popup.
                m_adapter.notifyDataSetChanged();
                m_popupWindow.dismiss();
            }
        });

        m_popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //弹出框没有背景颜色就无响应，当然你在xml中给他加上background也是可以的
        m_popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //弹出动画设置
        m_popupWindow.setAnimationStyle(R.style.AnimBottom);
        //在列表底部居中显示
        m_popupWindow.showAtLocation((View) findViewById(R.id.list_my_subscribe),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The adapter gets the new popup so it refers to the one now on screen.
        m_popupWindow.update();
        m_adapter.setPopupWindow(m_popupWindow);
    }
}
