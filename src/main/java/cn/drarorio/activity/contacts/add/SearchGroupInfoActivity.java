/*
 * Shows a group's profile, reached either from a search or from a pending-invitation item, and
 * lets the user join the group, open its chat, or accept, reject or ignore an invitation. The
 * profile comes either as a parcelable ImsGroupInfo in the intent, or from a FETCH_GROUP_BASEINFO
 * reply packet. That reply is delivered through IPacketNotify after FetchGroupInfo, parsed by
 * getGroupInfo into m_groupInfo, and drawn by ShowGroupInfo. The packet listener is added in
 * initVariables and removed in onDestroy. Accept, reject and ignore each finish the page with
 * result code 5, 6 or 7, carrying ids back to the caller.
 */
package cn.drarorio.activity.contacts.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.group.GroupChatActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.interfaces.IToDoResource;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.viewModel.UtilModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

/**
 * 搜索群组信息页面
 */
public class SearchGroupInfoActivity extends BaseActivity implements IPacketNotify {
    private MyApplication m_application;
    private TextView m_textGroupName;
    private TextView m_textCreatorName;
    private TextView m_textCreateTime;
    private TextView m_textGroupcity;
    private TextView m_textType;
    private TextView m_textTheme;
    private TextView m_textBulletin;
    private LinearLayout m_layoutAdd;
    private LinearLayout m_layoutChat;
    private TextView m_btnAdd;
    private ImageView m_imgOnlychat;
    private Button m_btnAccept;
    private Button m_btnReject;
    private Button m_btnIgnore;
    /**
     * Group id from the intent; it drives fetch, accept, reject and chat, and it filters reply
     * packets until m_groupInfo exists.
     */
    private long m_groupID;
    /**
     * Id read from the "userid" extra, sent with accept and reject, and handed back to the caller
     * with the group id.
     */
    private long m_ulUserID;
    /**
     * Pending-item id from the "uid" extra; it is sent in the ignore request and returned with
     * result 7 on success.
     */
    private long m_ulUID;
    /**
     * Either passed in the intent or rebuilt from each matching reply; while null, the join click
     * treats the group as not existing.
     */
    private ImsGroupInfo m_groupInfo;
    /**
     * True when opened from a pending item; it chooses between the accept/reject/ignore row and
     * the chat/join footer.
     */
    private boolean m_bIsToDo;
    /**
     * Read only when m_bIsToDo is set: 5 shows the send-message label, 6 shows a disabled rejected
     * label, and any other value shows the three answer buttons.
     */
    private long m_ulState;
    private ImageView m_imageIcon;

    @Override
    public int getMainLayout() {
        return R.layout.activity_search_group_info;
    }

    /**
     * Builds a fresh ImsGroupInfo on every call, replacing any earlier one, then renders it;
     * numeric fields use GetAttribUL, and groupmode uses GetAttribUC.
     */
    private void getGroupInfo(CmdPacket InCmdPacket) {
        m_groupInfo = new ImsGroupInfo();
        m_groupInfo.m_ulGroupID = InCmdPacket.GetAttribUL("groupid");
        m_groupInfo.m_szGroupName = InCmdPacket.GetAttrib("groupname");
        m_groupInfo.m_ulCreatorID = InCmdPacket.GetAttribUL("groupcreator");
        m_groupInfo.m_szUserName = InCmdPacket.GetAttrib("groupusername");
        m_groupInfo.m_ulCreateTime = InCmdPacket.GetAttribUL("grouptime");
        m_groupInfo.m_ulGroupType = InCmdPacket.GetAttribUL("grouptype");
        m_groupInfo.m_szBulletin = InCmdPacket.GetAttrib("groupbulletin");
        m_groupInfo.m_szTheme = InCmdPacket.GetAttrib("grouptheme");
        m_groupInfo.m_ucGroupMode = InCmdPacket.GetAttribUC("groupmode");
        m_groupInfo.m_ulGroupFileSpace = InCmdPacket.GetAttribUL("groupfilespace");
        m_groupInfo.m_ulGroupFileUsed = InCmdPacket.GetAttribUL("groupfileused");
        m_groupInfo.m_ulGroupHeader = InCmdPacket.GetAttribUL("groupheader");
        m_groupInfo.m_szGroupProvince = InCmdPacket.GetAttrib("groupprovince");
        m_groupInfo.m_szGroupCity = InCmdPacket.GetAttrib("groupcity");
        ShowGroupInfo();
    }

    /**
     * Needs a non-null m_groupInfo and the views bound in initViews; it is called from initViews
     * when the info came in the intent, or from getGroupInfo after a reply.
     */
    private void ShowGroupInfo() {
        updateSuccessView();
        m_textGroupName.setText(m_groupInfo.m_szGroupName);
        m_textCreatorName.setText(m_groupInfo.m_szUserName);
        // The create time is in seconds, and multiplying by 1000L gives a long millisecond value,
        // e.g. 1,500,000,000 becomes 1,500,000,000,000. The pattern prints year, month and day
        // without zero padding, in the default time zone.
        m_textCreateTime.setText(new SimpleDateFormat("yyyy年M月d日", Locale.ENGLISH).format(new Date(m_groupInfo.m_ulCreateTime * 1000L)));
        m_textType.setText(CMTool.getGroupType(m_groupInfo.m_ulGroupType));
        m_textTheme.setText(m_groupInfo.m_szTheme);
        // Province and city are joined with no separator only when both are non-null; if either is
        // missing, the field is cleared instead of showing "null".
        if (m_groupInfo.m_szGroupProvince != null && m_groupInfo.m_szGroupCity != null) {
            m_textGroupcity.setText(m_groupInfo.m_szGroupProvince + m_groupInfo.m_szGroupCity);
        } else {
            m_textGroupcity.setText("");
        }
        m_textBulletin.setText(m_groupInfo.m_szBulletin);

        ImageLoaderUtil.setGroupHeader(m_imageIcon, m_groupInfo.m_ulGroupHeader);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from initViariables so later packets no longer reach this
        // finished activity.
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // Registered before initViews sends any fetch, so the reply can arrive here.
        m_application.AddPacketNotifyListener(this);
        m_ulUserID = getIntent().getLongExtra("userid", 0);
        m_ulUID = getIntent().getLongExtra("uid", 0);
        m_groupID = getIntent().getLongExtra("groupid", 0);
        m_bIsToDo = getIntent().getBooleanExtra("istodo", false);
        m_ulState = getIntent().getLongExtra("state", 0);
        // When this extra is absent, the field stays null and initViews asks the server instead.
        m_groupInfo = (ImsGroupInfo) getIntent().getParcelableExtra("cn.drarorio.ImsGroupInfo");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textGroupName = (TextView) findViewById(R.id.text_groupname);
        m_textCreatorName = (TextView) findViewById(R.id.text_creatorname);
        m_textCreateTime = (TextView) findViewById(R.id.text_createtime);
        m_textGroupcity = (TextView) findViewById(R.id.text_groupcity);
        m_textType = (TextView) findViewById(R.id.text_type);
        m_textTheme = (TextView) findViewById(R.id.text_theme);
        m_textBulletin = (TextView) findViewById(R.id.text_bulletin);
        m_layoutAdd = (LinearLayout) findViewById(R.id.layout_friend);
        m_layoutChat = (LinearLayout) findViewById(R.id.layout_onlychat);
        m_layoutAdd.setVisibility(View.VISIBLE);
        m_btnAdd = (TextView) findViewById(R.id.button_onlychat);
        m_imgOnlychat = (ImageView) getViewById(R.id.image_onlychat);
        findViewById(R.id.layout_notfriend).setVisibility(View.GONE);
        m_imageIcon = (ImageView) findViewById(R.id.image_icon);
        setTitle("群信息");

        // With info from the intent, the icon and label depend on whether the group is already in
        // the local group list; without it, a fetch is sent and the page is labelled for joining
        // until the reply comes.
        if (m_groupInfo != null) { //已经搜一次
            if (!m_bIsToDo) {// 不是待办 是消息
                // Already a local group: the contact icon is set, and the button text is left as
                // the layout gives it.
                if (m_application.GetGroupInfo(m_groupInfo.m_ulGroupID) != null) {//已是我的群组
                    m_imgOnlychat.setImageResource(R.mipmap.icon_contactme);
                }else {
                    m_btnAdd.setText("申请加入");
                    m_imgOnlychat.setImageResource(R.mipmap.icon_add_group);
                }
            }else{
                m_imgOnlychat.setImageResource(R.mipmap.icon_contactme);
            }
            ShowGroupInfo();
        } else {
            // Asynchronous; OnC2SReceivedPacket fills and renders the page when the matching reply
            // arrives.
            m_application.m_GroupMgrImpl.FetchGroupInfo(m_groupID);
            m_btnAdd.setText("申请加入");
            m_imgOnlychat.setImageResource(R.mipmap.icon_add_group);
        }

        m_btnAccept = (Button) findViewById(R.id.btn_accept);
        m_btnReject = (Button) findViewById(R.id.btn_reject);
        m_btnIgnore = (Button) findViewById(R.id.btn_ignore);
        // Accept tells the group manager, returns result 5 with the group and user ids, and closes
        // the page.
        m_btnAccept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_application.m_GroupMgrImpl.AcceptInviteGroup(m_groupID, m_ulUserID);
                Intent intent = new Intent();
                intent.putExtra("groupid", m_groupID);
                intent.putExtra("userid", m_ulUserID);
                SearchGroupInfoActivity.this.setResult(5, intent);
                SearchGroupInfoActivity.this.finish();
            }
        });
        // Reject does the same with result code 6.
        m_btnReject.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_application.m_GroupMgrImpl.RejectInviteGroup(m_groupID, m_ulUserID);
                Intent intent = new Intent();
                intent.putExtra("groupid", m_groupID);
                intent.putExtra("userid", m_ulUserID);
                SearchGroupInfoActivity.this.setResult(6, intent);
                SearchGroupInfoActivity.this.finish();
            }
        });
        m_btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIgnore();
            }
        });

        // Only the exact label "发送消息" opens the group chat; any other label takes the join path.
        m_layoutChat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (m_btnAdd.getText().toString().equals("发送消息")) {
                    Intent intent = new Intent(SearchGroupInfoActivity.this, GroupChatActivity.class);
                    intent.putExtra("groupid", m_groupID);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }else{
                    MyApplication app = (MyApplication)getApplication();
                    // Null here means no info was passed and no reply has arrived yet.
                    if(m_groupInfo != null) {
                        // Already a member: only an informative dialog is shown and no request is
                        // sent.
                        if(app.m_GroupMgrImpl.GetGroupInfo(m_groupInfo.m_ulGroupID) != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SearchGroupInfoActivity.this);
                            builder.setMessage("您已经加入了该群");

                            builder.setPositiveButton("确认",null);
                            builder.create();
                            builder.show();
                        }else {
                            final EditText input = new EditText(SearchGroupInfoActivity.this);
                            input.setHint("最多30字");// 字数提示
                            // The LengthFilter caps the remark at 30 characters, matching the
                            // hint.
                            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

                            AlertDialog.Builder builder = new AlertDialog.Builder(SearchGroupInfoActivity.this);
                            builder.setTitle("备注信息").setIcon(android.R.drawable.ic_dialog_info)
                                    .setView(input).setNegativeButton("取消",null);
                            builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the join request with the group id, the creator id and
                                    // the remark, which may be empty. The "sent" dialog follows at
                                    // once and does not wait on the server.
                                    m_application.m_GroupMgrImpl.JoinGroup(m_groupInfo.m_ulGroupID,m_groupInfo.m_ulCreatorID,input.getText().toString());
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SearchGroupInfoActivity.this);
                                    builder.setMessage("已发送请求");

                                    builder.setPositiveButton("确认",null);
                                    builder.create();
                                    builder.show();
                                }
                            });
                            builder.show();
                        }
                    }else {
                        Toast.makeText(SearchGroupInfoActivity.this,"该群不存在",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        });

        // Pending-item footers; only state 5 sets the label that lets the chat click open the
        // chat.
        if (m_bIsToDo) {//来自待办
            if (m_ulState == 5) {
                findViewById(R.id.layout_accept).setVisibility(View.GONE);
                findViewById(R.id.include_foot).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_accept).setVisibility(View.GONE);
                findViewById(R.id.include_foot).setVisibility(View.VISIBLE);
                m_btnAdd.setText("发送消息");
                m_imgOnlychat.setImageResource(R.mipmap.icon_contactme);
            } else if (m_ulState == 6) {
                findViewById(R.id.layout_accept).setVisibility(View.GONE);
                findViewById(R.id.include_foot).setVisibility(View.VISIBLE);
                m_btnAdd.setText("已拒绝");
                // Turned off so a rejected invitation can neither open chat nor start a join.
                m_layoutChat.setClickable(false);
                m_imgOnlychat.setVisibility(View.GONE);
            } else {
                findViewById(R.id.layout_accept).setVisibility(View.VISIBLE);
                findViewById(R.id.include_foot).setVisibility(View.GONE);
            }

        } else {
            // Not from a pending item: the answer row is hidden and the chat/join footer is shown.
            findViewById(R.id.layout_accept).setVisibility(View.GONE);
            findViewById(R.id.include_foot).setVisibility(View.VISIBLE);
        }

    }


    /**
     * Nothing to load here; the data comes from the intent or from a reply packet.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        // Only group base-info replies for this page's group are handled. Every other packet is ignored.
        if (szXNS.equals("XNS_GROUP") && szCmd.equals("FETCH_GROUP_BASEINFO")
                && InCmdPacket.GetAttribUL("groupid") == (m_groupInfo != null ? m_groupInfo.m_ulGroupID : m_groupID)) {
            getGroupInfo(InCmdPacket);
        }
    }

    /**
     * 忽略
     */
    private void onIgnore(){
        // Asks the server to update the pending item m_ulUID under the current session. Only a
        // reply whose "ret" is "ok" finishes the page with result 7; a failure or any other reply
        // leaves the page open.
        IToDoResource iToDoResource;
        iToDoResource = UtilHttpRequest.getIToDoResource();
        MyApplication m_application = this.m_application;
        Call<Object> call = iToDoResource.updateState(MyApplication.m_szSessionId,m_ulUID);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onFailure(String string) {}

            @Override
            public void onSuccess(Map<String, String> map) {
                String userInfo = map.get("ret");
                // A missing "ret" or any value other than "ok" does nothing.
                if(userInfo != null && userInfo.equals("ok")){//将item(uid)待办通过添加到intent中回传给father
                    Intent intent = new Intent();
                    intent.putExtra("uid",m_ulUID);
                    setResult(7, intent);
                    finish();
                }
            }
        });
    }
}
