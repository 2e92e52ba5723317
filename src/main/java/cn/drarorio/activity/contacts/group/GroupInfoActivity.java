/*
 * Displays one group's details, taken from the application's cache by the "groupid" extra, and
 * offers entry points to the member list, invitations, chat log, member card settings, group
 * files, a QR-code dialog, and leaving or dissolving the group. Click handlers are attached only
 * when the group is found, and loadData asks the server for members while the local user's
 * membership is still unknown. ShowGroupInfo redraws every field and runs on resume, after a
 * member fetch, and when a group packet for this group arrives through the packet-notify listener.
 * That listener is registered in initVariables and removed in onDestroy.
 */
package cn.drarorio.activity.contacts.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.model.ImsGroupMemberItem;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.viewModel.ContactsViewModel;

import com.google.zxing.WriterException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public class GroupInfoActivity extends BaseActivity implements IPacketNotify{

    /**
     * Cached group record, or null when the intent's id is not known to the application. In that
     * case no click handlers are set and ShowGroupInfo draws nothing.
     */
    private ImsGroupInfo m_groupInfo;
    private TextView m_textGroupName,m_textCreatorName,m_textGroupCity,m_textCreateTime,m_textType,m_textTheme,m_textBulletin;
    private TextView m_textMemberCount;
    private RelativeLayout m_layoutCard,m_layoutMember,m_layoutAddGroupMember,m_layoutGroupFile,m_layoutExitGroup,m_layoutShowlog;
    private ImageView m_imageIcon,m_imageScan;
    private PopupWindow m_popupMore;

    /**
     * The local user's membership row in this group. Its m_szMemberType ("creator", "manager" or
     * anything else) decides which actions appear, and it stays null until a lookup or
     * FetchGroupMembers finds it.
     */
    private ImsGroupMemberItem m_groupMemberItem;
    private MyApplication m_app;
    /**
     * Set when the chat log screen returns result 30, and turned into result 100 for the caller on
     * back or cancel.
     */
    private boolean m_bClearAllData;
    private Handler m_handler;
    /**
     * Blocks opening a second QR dialog while one is showing; the dialog's dismiss listener clears
     * it.
     */
    private boolean m_isShowDlg = false;
    private Bitmap m_bitmapSource,m_bitmapDes;

    @Override
    public void onBtnCancel() {
        // Uses the same result rule as the back key in onKeyDown.
        if( m_bClearAllData ){
            this.setResult(100);
        }
        super.onBtnCancel();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_group_info;
    }

    @Override
    public void action_Right1Image(View v) {
        // ShowGroupInfo makes this right-hand image visible only when m_groupMemberItem is set,
        // and the menu built here reads that item's member type.
        InitMenuPopWindow();
    }

    /**
     * Requests the member list over HTTP. On success, each entry is fed to the group manager as a
     * member-item packet, then the local membership is looked up again and the page redrawn. A
     * failure leaves m_groupMemberItem as it was.
     */
    public void FetchGroupMembers(long ulGroupID){
        Call<Object> call = UtilHttpRequest.getIContactsResource().FetchGroupMember(ulGroupID);
        ContactsViewModel.FetchGroupMember(this, call, new ResultArrayCallBack() {

            @Override
            public void onSuccess(List list) {
                for (int i = 0; i < list.size(); i++) {
                    try {
                        CmdPacket cmdPacket = (CmdPacket)list.get(i);
                        // Gives each entry the same namespace and command pair that this
                        // activity's own OnC2SReceivedPacket matches for member items.
                        cmdPacket.SetXns("XNS_GROUP");
                        cmdPacket.SetCmd("GROUP_MEMBER_ITEM");
                        m_app.m_GroupMgrImpl.OnC2SReceivedPacket(cmdPacket);
                    }
                    catch (Exception e){
                    }
                }
                // Looked up only after every entry has been handed to the manager, so the local
                // user's row can come from this batch.
                m_groupMemberItem = m_app.GetGroupMemberItem(m_groupInfo.m_ulGroupID,m_app.GetLocalUserID());
                ShowGroupInfo();
            }

            @Override
            public void onFailure(String data) {
            }
        });
    }

    /**
     * Builds a new full-screen popup each time it is called and stores it in m_popupMore,
     * replacing the previous one. The popup is anchored at the bottom of the scroll view.
     */
    private void InitMenuPopWindow(){
        View popView = LayoutInflater.from(GroupInfoActivity.this.getApplication()).inflate(R.layout.view_groupinfo_exit,null);
        LinearLayout layoutExit = (LinearLayout)popView.findViewById(R.id.layout_exit);
        LinearLayout layoutCancel = (LinearLayout)popView.findViewById(R.id.layout_cancel);
        TextView textExit = (TextView)popView.findViewById(R.id.text_exit);
        // The label follows the member type, but the tap handler below chooses its action by
        // comparing the creator id with the local user id.
        if( m_groupMemberItem.m_szMemberType.equals("creator")) {
            textExit.setText("解散该群");
        }
        else{
            textExit.setText("退出该群");
        }
        // The popup root fills the screen, so a tap on the dimmed area around the menu dismisses
        // it.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });
        layoutExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                if( m_groupInfo.m_ulCreatorID == m_app.GetLocalUserID() ){
                    m_app.m_GroupMgrImpl.DeleteGroup(m_groupInfo.m_ulGroupID);
                }
                else{
                    m_app.m_GroupMgrImpl.ExitGroup(m_groupInfo.m_ulGroupID);
                }
            }
        });
        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });

        m_popupMore = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_popupMore.setBackgroundDrawable(new ColorDrawable(0x00000000));
        m_popupMore.setAnimationStyle(R.style.AnimBottom);
        // Semi-transparent black, which dims the page behind the menu.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        m_popupMore.setBackgroundDrawable(dw);
        m_popupMore.showAtLocation((View) this.findViewById(R.id.scrollView1),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // These flags are set after showAtLocation, so update() is what applies them to the window
        // already on screen.
        m_popupMore.setFocusable(true);
        m_popupMore.setOutsideTouchable(true);
        m_popupMore.update();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return to the page, so changes made on child screens become visible.
        ShowGroupInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops packets from being delivered to this page once it is destroyed.
        m_app.RemovePacketNotifyListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Does the same as onBtnCancel but adds the reverse slide animation. Returning true stops
        // the default back handling from finishing the page a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if( m_bClearAllData ){
                this.setResult(100);
            }

            finish();
            this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initVariables() {
        m_app = (MyApplication)getApplication();
        m_app.AddPacketNotifyListener(this);

        // -1 when the extra is missing; GetGroupInfo's result is then checked for null.
        long ulGroupID = getIntent().getLongExtra("groupid",-1);
        m_groupInfo = m_app.GetGroupInfo(ulGroupID);
        if( m_groupInfo != null ) {
            // Looked up only when the group exists, and it may still be null when members have not
            // been loaded; loadData covers that case.
            m_groupMemberItem = m_app.GetGroupMemberItem(m_groupInfo.m_ulGroupID, m_app.GetLocalUserID());
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_textGroupName = (TextView)findViewById(R.id.text_groupname);
        m_textCreatorName = (TextView)findViewById(R.id.text_creatorname);
        m_textGroupCity = (TextView)findViewById(R.id.text_groupcity);
        m_textCreateTime = (TextView)findViewById(R.id.text_createtime);
        m_textType = (TextView)findViewById(R.id.text_type);
        m_textTheme = (TextView)findViewById(R.id.text_theme);
        m_textBulletin = (TextView)findViewById(R.id.text_bulletin);
        m_layoutMember = (RelativeLayout)findViewById(R.id.group_member_layout);
        m_layoutAddGroupMember = (RelativeLayout)findViewById(R.id.add_group_member_layout);
        m_layoutShowlog = (RelativeLayout)findViewById(R.id.layout_showlog);
        m_textMemberCount = (TextView)findViewById(R.id.messages_count);
        m_layoutCard = (RelativeLayout)findViewById(R.id.group_card_layout);
        m_layoutGroupFile = (RelativeLayout)findViewById(R.id.group_file_layout);
        m_layoutExitGroup = (RelativeLayout)findViewById(R.id.group_exit_layout);
        m_imageIcon = (ImageView)findViewById(R.id.image_icon);
        setTitle("群信息");

        m_imageScan = (ImageView)findViewById(R.id.image_scan);
        // Every handler below dereferences m_groupInfo, so none is attached without it; the user
        // instead sees a "failed to get group info" toast.
        if( m_groupInfo != null ) {
            m_layoutMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The member list opens only once the local membership is known.
                    if( m_groupMemberItem != null ) {
                        Intent intent = new Intent(GroupInfoActivity.this, GroupMemberActivity.class);
                        intent.putExtra("groupid", m_groupInfo.m_ulGroupID);
                        // The sub-screens use request codes 10, 20 and 30, and onActivityResult
                        // checks only 30.
                        startActivityForResult(intent, 10);
                        GroupInfoActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            });
            m_layoutAddGroupMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GroupInfoActivity.this, InviteGroupMemberActivity.class);
                    intent.putExtra("groupid", m_groupInfo.m_ulGroupID);
                    intent.putExtra("groupname",m_groupInfo.m_szGroupName);
                    startActivityForResult(intent, 20);
                    GroupInfoActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
            m_layoutShowlog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GroupInfoActivity.this, GroupChatLogActivity.class);
                    intent.putExtra("groupid", m_groupInfo.m_ulGroupID);
                    startActivityForResult(intent, 30);
                    GroupInfoActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
            m_layoutExitGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String m_szTitle;
                    // Taps are ignored until the local membership is known, because the dialog
                    // text depends on it.
                    if( m_groupMemberItem == null ) {
                        return;
                    }
                    if(m_groupMemberItem.m_szMemberType.equals("creator")) {
                        m_szTitle = "您为群主，是否确定解散该群?";
                    }
                    else{
                        m_szTitle = "是否退出该群？";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupInfoActivity.this);
                    builder.setTitle("退出群");
                    builder.setMessage(m_szTitle);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The creator dissolves the group and anyone else leaves it. The page
                            // is not closed here; it finishes when a matching DELETE_GROUP or
                            // EXIT_GROUP packet for this group reaches OnC2SReceivedPacket.
                            if( m_groupInfo.m_ulCreatorID == m_app.GetLocalUserID() ){
                                m_app.m_GroupMgrImpl.DeleteGroup(m_groupInfo.m_ulGroupID);
                            }
                            else{
                                m_app.m_GroupMgrImpl.ExitGroup(m_groupInfo.m_ulGroupID);
                            }
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            });
            m_layoutCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GroupInfoActivity.this, GroupMemberSettingActivity.class);
                    intent.putExtra("groupid", m_groupInfo.m_ulGroupID);
                    startActivity(intent);
                    GroupInfoActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
            m_layoutGroupFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GroupInfoActivity.this, GroupFileHelperActivity.class);
                    intent.putExtra("groupid", m_groupInfo.m_ulGroupID);
                    startActivity(intent);
                    GroupInfoActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });

            m_imageScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built and shown only when none is open. m_isShowDlg is set
                    // after show() and cleared on dismiss.
                    if( !m_isShowDlg ) {
                        View viewScan = LayoutInflater.from(GroupInfoActivity.this).inflate(R.layout.scan_group_dialog, null);
                        ImageView imageView = (ImageView) viewScan.findViewById(R.id.image_scan);
                        ImageView m_groupImage = (ImageView) viewScan.findViewById(R.id.view_header);
                        TextView m_textGroupName = (TextView) viewScan.findViewById(R.id.group_name);
                        if (m_groupInfo != null) {
                            m_textGroupName.setText(m_groupInfo.m_szGroupName);
                            ImageLoaderUtil.setGroupHeader(m_groupImage, m_groupInfo.m_ulGroupHeader);
                        }
                        // Gives PIC_DIR/group/<groupID>-scan.bmp, for example
                        // PIC_DIR/group/123-scan.bmp for group 123. This is the path the delayed
                        // task in ShowGroupInfo checks, and the dialog shows no code image when
                        // the file is not there yet.
                        String path = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "group", m_groupInfo.m_ulGroupID, "scan");
                        File file = new File(path);
                        if (file.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            imageView.setImageBitmap(bitmap);
                        }

                        // The dialog is created empty and shown first. Its window's content is
                        // then replaced with viewScan, in place of the standard alert layout.
                        Dialog cardDLG = new AlertDialog.Builder(GroupInfoActivity.this).create();
                        cardDLG.show();

                        m_isShowDlg = true;
                        cardDLG.setCancelable(true);// 点击后退关闭对话框
                        cardDLG.setCanceledOnTouchOutside(true);// 点击外围关闭对话框
                        cardDLG.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss (DialogInterface dialog){
                                m_isShowDlg = false;
                            }
                        });
                        cardDLG.getWindow().setContentView(viewScan);
                    }
                }
            });
        }
        else{
            Toast toast = Toast.makeText(this,"获取群信息失败",Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    protected void loadData(){
        try {
            // Members are fetched only while the local membership is unknown, and any exception in
            // this step is swallowed.
            if (m_groupMemberItem == null) {
                FetchGroupMembers(m_groupInfo.m_ulGroupID);
            }
        }
        catch (Exception e){}
    }

    /**
     * Fills every field from m_groupInfo and the cached member list, decides which actions are
     * visible from the local membership, and schedules QR-code generation. It does nothing when
     * m_groupInfo is null.
     */
    private void ShowGroupInfo(){
        if( m_groupInfo != null ) {
            m_textGroupName.setText(m_groupInfo.m_szGroupName);
            m_textCreatorName.setText(m_groupInfo.m_szUserName);
            // m_ulCreateTime is in seconds and Date expects milliseconds, so 1500 becomes 1500000.
            // The pattern prints year, month and day followed by Chinese unit characters.
            m_textCreateTime.setText(new SimpleDateFormat("yyyy年M月d日", Locale.ENGLISH).format(new Date(m_groupInfo.m_ulCreateTime * 1000L)));
            m_textGroupCity.setText(m_groupInfo.m_szGroupProvince + m_groupInfo.m_szGroupCity);
            m_textType.setText(CMTool.getGroupType(m_groupInfo.m_ulGroupType));
            m_textTheme.setText(m_groupInfo.m_szTheme);
            m_textBulletin.setText(m_groupInfo.m_szBulletin);
            // The cache is keyed by the group id as a string, and a null list is shown as a count
            // of 0.
            List<ImsGroupMemberItem> listMember = m_app.GetGroupMemberList(String.valueOf(m_groupInfo.m_ulGroupID));
            if (listMember == null) {
                m_textMemberCount.setText("共0人");
            } else {
                m_textMemberCount.setText("共" + listMember.size() + "人");
            }

            if( m_groupMemberItem != null ) {
                // Only a creator or manager sees the add-member row, while any known member gets
                // the menu image.
                if( m_groupMemberItem.m_szMemberType.equals("creator") || m_groupMemberItem.m_szMemberType.equals("manager")) {
                    m_layoutAddGroupMember.setVisibility(View.VISIBLE);
                }
                else{
                    m_layoutAddGroupMember.setVisibility(View.GONE);
                }
                setShowRight1Image(true);
            }
            else{
                setShowRight1Image(false);
                m_layoutAddGroupMember.setVisibility(View.GONE);
            }
            ImageLoaderUtil.setGroupHeader(m_imageIcon, m_groupInfo.m_ulGroupHeader);

            // Generate and cache the group's QR code image if it does not exist yet
            m_handler = new Handler();
            // A new Handler and task are created on every redraw, and each task runs one second
            // later. A code is generated only when the file at the scan path is absent.
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String path = String.format(CMTool.PIC_DIR+"/%s/%s-%s.bmp","group",m_groupInfo.m_ulGroupID,"scan");
                    File file = new File(path);
                    if( !file.exists() ) {
                        try {
                            // The QR content is a fixed address with this group's id appended. If
                            // encoding throws WriterException, the trace is printed and nothing is
                            // saved, so the next redraw tries again.
                            Bitmap bitmap = CMTool.Create2DCode(GroupInfoActivity.this, "http://app.example/site_app/edm.aspx?id=42&groupid=" + m_groupInfo.m_ulGroupID);
                            CMTool.saveGroupBitmap(bitmap, m_groupInfo.m_ulGroupID);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1000);
            // Reached only when the group exists, so a missing group never switches to the success
            // view.
            updateSuccessView();
        }
    }

    /**
     * Closes the page with the reverse slide animation. It is used when the local user leaves or
     * is removed, and when the group is deleted.
     */
    private void FinishPage(){
        finish();
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 30 is the chat log screen, and a result of 30 from it sets the flag that becomes
        // result 100.
        if( requestCode==30 && resultCode==30 ){
            m_bClearAllData = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket){

        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if( szXNS.equals("XNS_GROUP")) {

            // If the removed member is the local user the page closes; otherwise it is redrawn so
            // the member count updates.
            if (szCmd.equals("DELETE_GROUP_MEMBER")) {
                long ulGroupID = InCmdPacket.GetAttribUL("groupid");
                long ulMemberID = InCmdPacket.GetAttribUL("memberid");
                if( m_groupInfo!=null && m_groupInfo.m_ulGroupID==ulGroupID ) {
                    if( m_app.GetLocalUserID() == ulMemberID ){
                        FinishPage();
                    }
                    else {
                        ShowGroupInfo();
                    }
                }
            } else if (szCmd.equals("EXIT_GROUP")) {
                // For an exit, the leaving member is the packet's sender and not an attribute,
                // unlike DELETE_GROUP_MEMBER above.
                long ulMemberID = InCmdPacket.GetFromUID();
                long ulGroupID = InCmdPacket.GetAttribUL("groupid");
                if( m_groupInfo!=null && m_groupInfo.m_ulGroupID==ulGroupID ) {
                    if( m_app.GetLocalUserID() == ulMemberID ){
                        FinishPage();
                    }
                    else {
                        ShowGroupInfo();
                    }
                }
            } else if (szCmd.equals("DELETE_GROUP")) {
                // A deleted group closes the page whatever the local user's role was.
                long ulGroupID = InCmdPacket.GetAttribUL("groupid");
                if( m_groupInfo!=null && m_groupInfo.m_ulGroupID==ulGroupID ) {
                    FinishPage();
                }
            } else if (szCmd.equals("GROUP_ITEM")) {
                // Group details and member items both trigger a plain redraw from the current
                // m_groupInfo and the cache.
                long ulGroupID = InCmdPacket.GetAttribUL("groupid");
                if( m_groupInfo!=null && m_groupInfo.m_ulGroupID==ulGroupID ) {
                    ShowGroupInfo();
                }
            } else if (szCmd.equals("GROUP_MEMBER_ITEM")) {
                long ulGroupID = InCmdPacket.GetAttribUL("groupid");
                if( m_groupInfo!=null && m_groupInfo.m_ulGroupID==ulGroupID ) {
                    ShowGroupInfo();
                }
            }
        }
    }
}
