/*
 * Shows one user's profile, taken from the ImsUserInfo parcelable in the launching intent, and
 * lets the viewer chat, send a friend request, open the chat log, show a QR card, copy the details
 * or import them into the device contacts. initVariables registers the activity as a packet
 * listener and reads the intent. initViews fills the views from that copy, asks the server for
 * fresh data and wires the buttons. OnC2SReceivedPacket later hands a FETCH_USER_BASEINFO reply to
 * OnFetchUserBaseInfo, which replaces m_imsUserInfo and refills the views. Friend status decides
 * which chat layout, contact fields and menu button are visible, and onDestroy removes the
 * listener.
 */
package cn.drarorio.activity.contacts.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.BigImageViewActivity;
import cn.drarorio.activity.homePage.technology.ExpertViewActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import com.google.zxing.WriterException;

import java.io.File;

/**
 * 用户资料
 * 
 */
public class UserInfoActivity extends BaseActivity implements IPacketNotify {

    /**
     * Gives access to the packet listener list, the cached user lookup and the IM client m_IMCImpl
     * used for friend checks and requests; it is assigned in initVariables, so it is null before
     * that runs.
     */
    private MyApplication m_application;
    /**
     * When true, both chat buttons close this screen instead of opening a new chat activity.
     */
    private boolean m_bIsChat;  //是否从聊天页面传过来
    /**
     * Starts as the intent's parcelable and may be null; OnFetchUserBaseInfo swaps in the server's
     * copy, and the click handlers read this field at click time, so they always see the newest
     * object.
     */
    private ImsUserInfo m_imsUserInfo;  //用户信息

    private ImageView m_userHeaderView; // 头像

    private TextView m_btnBack; //返回
    private RelativeLayout m_layoutScan; // 二维码

    private TextView m_textUserName, // 用户名
            m_textNickName, // 昵称
            m_textTheme, // 会话主题
            m_textRealName, // 姓名
            m_textGender, // 性别
            m_textAddress, // 地址
            m_textMobile, // 移动电话
            m_textTelephone, // 固定电话
            m_textEmail; // 邮箱

    private RelativeLayout m_layoutShowLog;
    private RelativeLayout m_layoutUpdateFriendGroup;
    private LinearLayout m_layoutFriendMore; // 更多LInearLayout

    private LinearLayout m_btnAdd; // 加为好友Linearlayout
    private ImageView m_btnMoreInfo; // 更多按钮

    private LinearLayout m_layoutFriendChat; // 好友的聊天布局
    private LinearLayout m_layoutNotFriendChat; // 非好友的聊天布局

    private LinearLayout m_btnFriendChat, // 直接聊天Linearlayout
            m_btnNotFriendChat; // 按照是否好友显示的聊天Linearlayout

    private LinearLayout m_layoutAuthInfo; // 特征用户（审核员，专家 等）
    private PopupWindow m_popupMore; // 菜单更多

    /**
     * Set only in onActivityResult when the chat log screen answers with result 10; both the back
     * button and the back key turn it into result 100.
     */
    private boolean m_bClearAllData; // 删除所有的聊天记录标志

    /**
     * Filled from the "stranger" extra; only the exact value "stranger" hides the more-options
     * layout for a non-friend, and a missing extra leaves it null.
     */
    private String m_stranger; // 是否陌生人
    /**
     * Guards the QR card so a second tap while a card is open does not stack another dialog; the
     * dialog's dismiss listener clears it again.
     */
    private boolean m_isShowDlg = false;

    /**
     * 菜单部分的布局
     */
    private void InitMenuPopWindow() {
        // A new view and a new popup are built on every call, so m_popupMore always refers to the
        // popup shown last and the dismiss calls below close that one.
        View popView = LayoutInflater.from(getApplication()).inflate(R.layout.view_userinfo_menu, null);

        LinearLayout layoutSave = (LinearLayout) popView.findViewById(R.id.layout_save);
        LinearLayout layoutImport = (LinearLayout) popView.findViewById(R.id.layout_import);
        LinearLayout layoutCancel = (LinearLayout) popView.findViewById(R.id.layout_cancel);

        // The root view fills the screen, so a tap on the dimmed area outside the three rows lands
        // here and closes the menu.
        popView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });
        // 复制信息
        layoutSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_popupMore.dismiss();
                // Every value comes from what the TextViews currently show, not from
                // m_imsUserInfo, and the 姓名 line takes the nickname view; fields blanked by
                // OnFetchUserBaseInfo therefore appear empty in the copied text.
                String szInfo = String.format("姓名:%s\n性别:%s\n联系地址:%s\n联系电话:%s\n手机:%s\n电子邮箱:%s", m_textNickName.getText()
                        .toString(), m_textGender.getText().toString(), m_textAddress.getText().toString(), m_textTelephone
                        .getText().toString(), m_textMobile.getText().toString(), m_textEmail.getText().toString());
                // Uses the text-only clipboard service, whose setText replaces whatever the
                // clipboard held before.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(szInfo);
                Toast toast = Toast.makeText(UserInfoActivity.this, "已复制至剪贴板", Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        // 导入手机通讯录
        layoutImport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_popupMore.dismiss();
                AddNewContact();
            }
        });
        // 取消
        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();

            }
        });
        // MATCH_PARENT in both directions makes the popup cover the whole screen, which is what
        // lets the root view catch outside taps.
        m_popupMore = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_popupMore.setBackgroundDrawable(new ColorDrawable(0));
        // 设置PopupWindow进入和退出动画
        m_popupMore.setAnimationStyle(R.style.AnimBottom);
        // 0xb0000000 is black with alpha 0xb0, that is 176 of 255 or about 69% opacity, giving the
        // dimmed backdrop behind the menu rows.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        m_popupMore.setBackgroundDrawable(dw);
        // include_foot only supplies the window to attach to; with full-screen size and
        // bottom-center gravity the popup content sits against the bottom edge.
        m_popupMore.showAtLocation((View) findViewById(R.id.include_foot), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        m_popupMore.setFocusable(true);// 加上后可以响应back键
        m_popupMore.setOutsideTouchable(true);
        // Focusable and outside-touchable are set after showAtLocation, so update() is what
        // applies them to the popup that is already on screen.
        m_popupMore.update();

    }

    /**
     * 布局组装（性别，城市等）
     */
    private void SetTextArea() {
        // The address part is built from province and city: both non-empty gives
        // "Guangdong,Shenzhen", only one gives that one alone, neither gives ""; null and "" are
        // treated the same.
        String strSex; // 性别
        String strAddress = ""; // 区域 str+str
        String strRealNamme; // 真实姓名

        // Gender 0 maps to 男 and every other value to 女, the same mapping used in initViews and
        // OnFetchUserBaseInfo.
        if (m_imsUserInfo.m_usGender == 0) {
            strSex = "男";
        } else {
            strSex = "女";
        }

        if (m_imsUserInfo.m_szProvince != null && !m_imsUserInfo.m_szProvince.equals("")) {
            if (m_imsUserInfo.m_szCity != null && !m_imsUserInfo.m_szCity.equals("")) {
                strAddress = String.format("%s,%s", m_imsUserInfo.m_szProvince, m_imsUserInfo.m_szCity);
            } else {
                strAddress = m_imsUserInfo.m_szProvince;
            }
        } else {
            if (m_imsUserInfo.m_szCity != null && !m_imsUserInfo.m_szCity.equals("")) {
                strAddress = m_imsUserInfo.m_szCity;
            }
        }

        // A null real name is turned into "" so the equals checks below cannot throw.
        if (m_imsUserInfo.m_szRealName == null) {
            strRealNamme = "";
        } else {
            strRealNamme = m_imsUserInfo.m_szRealName;
        }
        // Gender always leads and the other parts are joined with "|", for example
        // "男|Guangdong,Shenzhen|Zhang"; when both address and real name are empty no string is
        // formatted.
        if (!strAddress.equals("") && !strRealNamme.equals("")) {
            String.format("%s|%s|%s", strSex, strAddress, strRealNamme);
        } else {
            if (!strAddress.equals("")) {
                String.format("%s|%s", strSex, strAddress);
            } else {
                if (!strRealNamme.equals("")) {
                    String.format("%s|%s", strSex, strRealNamme);
                }
            }
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.user_info;
    }

    @Override
    protected void initVariables() {
        // Once registered, replies to requests sent from this screen reach OnC2SReceivedPacket
        // until onDestroy removes the listener.
        m_application = (MyApplication) getApplication();
        m_application.AddPacketNotifyListener(this);

        // 获取从好友列表或群成员传进来的参数
        m_bIsChat = getIntent().getBooleanExtra("isChat", false); // 默认为false
        // May be null when the extra is missing; initViews then wires only the QR button and
        // loadData does nothing.
        m_imsUserInfo = getIntent().getParcelableExtra("cn.drarorio.ImsUserInfo");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();
        // 获取控件ID
        m_btnBack = (TextView) findViewById(R.id.btn_back);
        m_btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the back key in onKeyDown: the 100 result is set only after the chat log
                // screen reported 10.
                if (m_bClearAllData)
                    setResult(100);
                onBtnCancel();
            }
        });
        m_textUserName = (TextView) findViewById(R.id.text_username);
        m_textNickName = (TextView) findViewById(R.id.text_nickname);
        m_textRealName = (TextView) findViewById(R.id.text_realname);
        m_layoutScan = (RelativeLayout) findViewById(R.id.layout_scan);
        m_textTheme = (TextView) findViewById(R.id.text_theme);
        m_textGender = (TextView) findViewById(R.id.text_gender);
        m_textAddress = (TextView) findViewById(R.id.text_address);
        m_textMobile = (TextView) findViewById(R.id.text_mobile);
        m_textTelephone = (TextView) findViewById(R.id.text_telephone);
        m_textEmail = (TextView) findViewById(R.id.text_email);
        m_userHeaderView = (ImageView) findViewById(R.id.view_header);
        m_layoutShowLog = (RelativeLayout) findViewById(R.id.layout_showlog);
        m_layoutAuthInfo = (LinearLayout) findViewById(R.id.layout_auth);

        m_layoutUpdateFriendGroup = (RelativeLayout) findViewById(R.id.layout_update_friend_group);
        m_layoutFriendMore = (LinearLayout) findViewById(R.id.layout_friend_more);

        m_btnAdd = (LinearLayout) findViewById(R.id.layout_add);
        m_btnFriendChat = (LinearLayout) findViewById(R.id.layout_onlychat);
        m_btnNotFriendChat = (LinearLayout) findViewById(R.id.layout_chat);

        m_btnMoreInfo = (ImageView) findViewById(R.id.btn_moreinfo);

        m_layoutFriendChat = (LinearLayout) findViewById(R.id.layout_friend);
        m_layoutNotFriendChat = (LinearLayout) findViewById(R.id.layout_notfriend);
        //判断好友关系，设置界面布局
        if (m_imsUserInfo != null) {
            // Only sends the request; the reply arrives later through OnC2SReceivedPacket, and
            // until then the views show the intent's copy.
            m_application.m_IMCImpl.FetchUserBaseInfo(m_imsUserInfo.m_ulUserID); // 更新用户基本资料

            m_textNickName.setText(m_imsUserInfo.m_szNickName);
            m_textUserName.setText(m_imsUserInfo.m_szUserName);
            SetTextArea();
            m_textRealName.setText(m_imsUserInfo.m_szRealName);
            m_textTheme.setText(m_imsUserInfo.m_szTheme);
            m_textGender.setText(m_imsUserInfo.m_usGender == 0 ? "男" : "女"); // 性别
            m_textAddress.setText(m_imsUserInfo.m_szAddress); // 地址

            // 根据是否好友来设置手机、电话、邮箱的显示
            m_textMobile.setText(m_imsUserInfo.m_szMobile);
            m_textTelephone.setText(m_imsUserInfo.m_szTelephone);
            m_textEmail.setText(m_imsUserInfo.m_szEmail);

            ImageLoaderUtil.setHeader(m_userHeaderView, m_imsUserInfo);
            // Extras are present here because the parcelable above came from them; a missing
            // "stranger" key yields null.
            m_stranger = getIntent().getExtras().getString("stranger");
            // Friendship is checked once when the screen is built, and the layout chosen here is
            // not switched again later in this class.
            if (m_application.m_IMCImpl.IsMyFriend(m_imsUserInfo.m_ulUserID)) {
                m_layoutUpdateFriendGroup.setVisibility(View.VISIBLE);
                m_layoutFriendMore.setVisibility(View.VISIBLE);
                m_layoutFriendChat.setVisibility(View.VISIBLE);
                m_layoutNotFriendChat.setVisibility(View.GONE);
                m_btnMoreInfo.setVisibility(View.VISIBLE);
            } else {
                m_layoutFriendChat.setVisibility(View.GONE);
                m_layoutNotFriendChat.setVisibility(View.VISIBLE);
                // The contact views keep the text set above even while hidden, but the menu button
                // is hidden as well, so the copy and import actions that use them open only for
                // friends.
                m_textEmail.setVisibility(View.GONE);
                m_textMobile.setVisibility(View.GONE);
                m_textTelephone.setVisibility(View.GONE);
                m_btnMoreInfo.setVisibility(View.GONE);

                if (m_stranger != null && m_stranger.equals("stranger")) {
                    m_layoutFriendMore.setVisibility(View.GONE);
                } else {
                    m_layoutFriendMore.setVisibility(View.VISIBLE);
                }
            }

            // 点击头像查看大图
            m_userHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the big image screen the user id, both header values and the isBig
                    // flag it needs to show the full-size picture.
                    Intent intent = new Intent(UserInfoActivity.this, BigImageViewActivity.class);
                    intent.putExtra("userid", m_imsUserInfo.m_ulUserID); // 用户
                    intent.putExtra("headerphoto", m_imsUserInfo.m_ulHeaderPhoto); // 上传头像
                    intent.putExtra("userheader", m_imsUserInfo.m_ulUserHeader);
                    intent.putExtra("isBig", true);
                    // 传递userid、头像信息和大图标志
                    intent.putExtras(intent);
                    jumpActivity(intent);
                }
            });

            m_btnMoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InitMenuPopWindow();
                }
            });
            m_layoutUpdateFriendGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the user id is passed; the group screen works out the rest itself.
                    Intent intent = new Intent(UserInfoActivity.this, UpdateFriendGroupActivity.class);
                    intent.putExtra("userid", m_imsUserInfo.m_ulUserID);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });

            m_layoutShowLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the application's cached entry rather than m_imsUserInfo; if the
                    // cache has no entry, null is put into the bundle.
                    ImsUserInfo imsUserInfo = m_application.GetUserInfo(m_imsUserInfo.m_ulUserID);
                    // 跳转至日志
                    Intent intent = new Intent(UserInfoActivity.this, ShowUserChatLogActivity.class);

                    Bundle bundle = new Bundle(); // 传递对象
                    bundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);
                    intent.putExtras(bundle);

                    // Request code 10 is matched in onActivityResult, where a result code of 10
                    // sets m_bClearAllData.
                    startActivityForResult(intent, 10);

                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });

            m_btnAdd.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Adding oneself is refused before the friend check, so the own profile never
                    // reaches the request dialog.
                    if (m_imsUserInfo.m_ulUserID == m_application.GetLocalUserID()) {
                        Toast.makeText(UserInfoActivity.this, "不能加自己为好友！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (m_application.m_IMCImpl.IsMyFriend(m_imsUserInfo.m_ulUserID)) {
                        toast("你与对方已是好友");
                    } else {
                        // The length filter caps the remark at 30 characters; an empty remark is
                        // still sent as "".
                        final EditText input = new EditText(UserInfoActivity.this);
                        input.setHint("最多30字");
                        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

                        AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);

                        builder.setTitle("备注信息").setIcon(android.R.drawable.ic_dialog_info).setView(input)
                                .setNegativeButton("取消", null);

                        // The confirmation appears right after AddFriend is called, without
                        // waiting for any reply; the negative button with a null listener just
                        // closes the dialog.
                        builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                m_application.m_IMCImpl.AddFriend(m_imsUserInfo.m_ulUserID, input.getText().toString());
                                AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
                                builder.setMessage("已发送好友请求");
                                builder.setPositiveButton("确认", null);
                                builder.create();
                                builder.show();
                            }
                        });
                        builder.show();
                    }

                }
            });

            // 按照是否好友显示不同的聊天按钮
            m_btnFriendChat.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Outside the chat flow this opens UserChatActivity with the cached user info
                    // and isInfo set to true; inside it, closing this screen leads back to the
                    // chat.
                    if (!m_bIsChat) {
                        ImsUserInfo imsUserInfo = m_application.GetUserInfo(m_imsUserInfo.m_ulUserID);
                        if (imsUserInfo != null) {
                            Intent intent = new Intent(UserInfoActivity.this, UserChatActivity.class);
                            Bundle bundle = new Bundle(); // 传递对象
                            bundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);
                            intent.putExtras(bundle);
                            intent.putExtra("isInfo", true); // 传递是否从好友资料页面进入
                            // userchatActivity
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else {
                            // With no cached entry the click only asks the server for a temporary
                            // friend and opens nothing itself.
                            m_application.m_IMCImpl.AddTempFriend(m_imsUserInfo.m_ulUserID);
                        }
                    } else {
                        finish();
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }

            });
            // Same handler as the friend chat button, attached to the chat button of the
            // non-friend layout.
            m_btnNotFriendChat.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!m_bIsChat) {
                        ImsUserInfo imsUserInfo = m_application.GetUserInfo(m_imsUserInfo.m_ulUserID);
                        if (imsUserInfo != null) {
                            Intent intent = new Intent(UserInfoActivity.this, UserChatActivity.class);
                            Bundle bundle = new Bundle(); // 传递对象
                            bundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);
                            intent.putExtras(bundle);
                            intent.putExtra("isInfo", true); // 传递是否从好友资料页面进入
                            // userchatActivity
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } else {
                            m_application.m_IMCImpl.AddTempFriend(m_imsUserInfo.m_ulUserID);
                        }
                    } else {
                        finish();
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }

            });
        }

        // Attached whether or not the user info is present, unlike the listeners set inside the
        // null check above.
        m_layoutScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_isShowDlg) {
                    View viewScan = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.scan_dialog, null);

                    ImageView imageView = (ImageView) viewScan.findViewById(R.id.image_scan);
                    // 头像
                    ImageView userHeaderView = (ImageView) viewScan.findViewById(R.id.view_header);
                    TextView m_textAccount = getViewById(viewScan, R.id.text_account);

                    TextView m_textNickname = getViewById(viewScan, R.id.text_nickname);
                    TextView m_textRealName = getViewById(viewScan, R.id.text_real_name);

                    if (m_imsUserInfo != null) {
                        ImageLoaderUtil.setHeader(userHeaderView, m_imsUserInfo);
                        m_textAccount.setText("账号：" + m_imsUserInfo.m_szUserName);
                        m_textNickname.setText("昵称：" + m_imsUserInfo.m_szNickName);
                        m_textRealName.setText("实名：" + m_imsUserInfo.m_szRealName);
                    }
                    // The cache path is PIC_DIR + "/user/<id>-scan.bmp", so user id 1001 maps to
                    // PIC_DIR/user/1001-scan.bmp; a saved image is reused and otherwise a new code
                    // is generated and saved.
                    String path = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "user", m_imsUserInfo.m_ulUserID, "scan");

                    File file = new File(path);
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        imageView.setImageBitmap(bitmap);
                    } else {
                        try {
                            Bitmap bitmap = CMTool.Create2DCode(UserInfoActivity.this, "http://app.example/site_app/edm.aspx?id=42&userid=" + m_imsUserInfo.m_ulUserID);
							//本地存储二维码
                            CMTool.saveUserBitmap(bitmap, m_imsUserInfo.m_ulUserID);
                            imageView.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                            // On a WriterException the image view stays empty, but the card dialog
                            // below still opens with the account text.
                            e.printStackTrace();
                        }
                    }

                    // The dialog is created without content; the card layout replaces its window
                    // content after show().
                    Dialog cardDLG = new AlertDialog.Builder(UserInfoActivity.this).create();
                    cardDLG.show();
                    m_isShowDlg = true;
                    cardDLG.setCancelable(true);
                    cardDLG.setCanceledOnTouchOutside(true);
                    cardDLG.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            m_isShowDlg = false;
                        }
                    });
                    cardDLG.getWindow().setContentView(viewScan);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The success view is shown only when the intent carried user info.
        if (m_imsUserInfo != null) {
            updateSuccessView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the application would keep calling a destroyed activity when later packets
        // arrive.
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code of the chat log launch and the result code must be 10; any other
        // pair leaves the flag unchanged.
        if (requestCode == 10 && resultCode == 10) {
            m_bClearAllData = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled fully here and returns true so default back handling does not run as
        // well; every other key goes to the superclass.
        boolean rs = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Result 100 is set, as on btn_back, only once the chat log has reported 10.
            if (m_bClearAllData)
                setResult(100);
            finish();
            // The reverse of the right-to-left animation used when screens are opened from here.
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            rs = true;
        } else {
            rs = super.onKeyDown(keyCode, event);
        }
        return rs;
    }

    /**
     * 某个用户的基本信息
     * 
     * @param inCmdPacket
     */
    private void OnFetchUserBaseInfo(CmdPacket inCmdPacket) {
        // Replies for other users are ignored by comparing the sender's UID with the shown user's
        // id, and nothing happens while no user info is set.
        if ((m_imsUserInfo != null) && (m_imsUserInfo.m_ulUserID == inCmdPacket.GetFromUID())) {
            // The whole object is replaced, so values from the intent's copy that the reply does
            // not carry are lost.
            m_imsUserInfo = new ImsUserInfo(inCmdPacket);
            // 判断在否是好友，按条件显示字段
            if (m_application.m_IMCImpl.IsMyFriend(m_imsUserInfo.m_ulUserID)
                    || (m_imsUserInfo.m_usRole == 3 && m_application.m_IMCImpl.GetLocalUserInfo().m_usAuth == 1)) {

            } else {
                // Contact fields are kept only for a friend, or when the user's role is 3 and the
                // local user's m_usAuth is 1; otherwise they become "", which both clears the
                // views and makes AddNewContact skip those rows.
                m_imsUserInfo.m_szMobile = "";
                m_imsUserInfo.m_szTelephone = "";
                m_imsUserInfo.m_szEmail = "";
            }
            m_textNickName.setText(m_imsUserInfo.m_szNickName);
            m_textUserName.setText(m_imsUserInfo.m_szUserName);
            SetTextArea();
            m_textRealName.setText(m_imsUserInfo.m_szRealName);
            m_textTheme.setText(m_imsUserInfo.m_szTheme);

            m_textGender.setText(m_imsUserInfo.m_usGender == 0 ? "男" : "女"); // 性别
            m_textAddress.setText(m_imsUserInfo.m_szAddress); // 地址

            m_textMobile.setText(m_imsUserInfo.m_szMobile);
            m_textTelephone.setText(m_imsUserInfo.m_szTelephone);
            m_textEmail.setText(m_imsUserInfo.m_szEmail);

            ImageLoaderUtil.setHeader(m_userHeaderView, m_imsUserInfo);

            // The auth layout is shown for roles 2, 3 and 4 and is never hidden again here; of
            // these, only role 4 opens another screen on click.
            if (m_imsUserInfo.m_usRole == 2 || m_imsUserInfo.m_usRole == 3 || m_imsUserInfo.m_usRole == 4) {
                m_layoutAuthInfo.setVisibility(View.VISIBLE);
                m_layoutAuthInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_imsUserInfo.m_usRole == 3 || m_imsUserInfo.m_usRole == 2) {
                        } else if (m_imsUserInfo.m_usRole == 4) {
                            Intent intent = new Intent(UserInfoActivity.this, ExpertViewActivity.class);
                            intent.putExtra("userid", m_imsUserInfo.m_ulUserID);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    }
                });
            }

        }
    }

    /**
     * 添加临时聊天好友
     */
    private void OnAddTempFriend(CmdPacket InCmdPacket) {
        // Opens the chat only when the application already caches the friend's info, and unlike
        // the chat buttons it passes no isInfo extra.
        long ulFriendID = InCmdPacket.GetAttribUL("friendid");
        ImsUserInfo imsUserInfo = m_application.GetUserInfo(ulFriendID);
        if (imsUserInfo != null) {
        	//跳转至聊天页面
            Intent intent = new Intent(UserInfoActivity.this, UserChatActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * 导入手机通讯录
     */
    private void AddNewContact() {
        // An empty raw contact is inserted first to get its id, then one data row per non-empty
        // field points back to it; any exception is printed, no toast appears and rows already
        // inserted stay.
        try {
            /* 要插入的联系人信息 */
            ContentValues baseValues = new ContentValues();

            ContentResolver contentResolver = getContentResolver();

            Uri rawContactUri = contentResolver.insert(RawContacts.CONTENT_URI, baseValues);

            // parseId reads the number at the end of the returned URI, so a URI ending in
            // /raw_contacts/57 gives 57.
            long rawContactId = ContentUris.parseId(rawContactUri);

            // 往data表入姓名数据
            String szName = "";
            // The real name is used unless it is "", then the nickname; when both are "" no name
            // row is written.
            if (!"".equals(m_imsUserInfo.m_szRealName)) {
                szName = m_imsUserInfo.m_szRealName;
            } else {
                if (!"".equals(m_imsUserInfo.m_szNickName)) {
                    szName = m_imsUserInfo.m_szNickName;
                }
            }
            if (!"".equals(szName)) {
                // Clearing first keeps keys from the previous row out of this one, since the same
                // ContentValues object is reused for every insert.
                baseValues.clear();
                baseValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                baseValues.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                // 内容类型
                baseValues.put(StructuredName.GIVEN_NAME, szName);
                contentResolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, baseValues);
            }
            // 选择通讯方式
            // 　电话
            if (!"".equals(m_imsUserInfo.m_szMobile)) {
                baseValues.clear();
                baseValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                baseValues.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                // 内容类型
                baseValues.put(Phone.NUMBER, m_imsUserInfo.m_szMobile);
                // The mobile number is stored as TYPE_MOBILE, while the telephone below uses
                // TYPE_WORK, so both fit on one contact as separate numbers.
                baseValues.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                contentResolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, baseValues);
            }
            if (!"".equals(m_imsUserInfo.m_szTelephone)) {
                baseValues.clear();
                baseValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                baseValues.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                // 内容类型
                baseValues.put(Phone.NUMBER, m_imsUserInfo.m_szTelephone);
                baseValues.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                contentResolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, baseValues);
            }

            // 邮箱
            if (!"".equals(m_imsUserInfo.m_szEmail)) {
                baseValues.clear();
                baseValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                baseValues.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                // 内容类型
                baseValues.put(ContactsContract.CommonDataKinds.Email.DATA, m_imsUserInfo.m_szEmail);
                baseValues.put(ContactsContract.CommonDataKinds.Email.TYPE,
                        ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                contentResolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, baseValues);

            }
            // 地址
            if (!"".equals(m_imsUserInfo.m_szAddress)) {
                baseValues.clear();
                baseValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                baseValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                // 内容类型
                baseValues.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, m_imsUserInfo.m_szAddress);
                baseValues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                contentResolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, baseValues);

            }

            // Shown once all inserts return, even when every field was empty and only the bare raw
            // contact was created.
            Toast toast = Toast.makeText(UserInfoActivity.this, "联系人已导入成功到您的手机通讯录", Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 接收服务器传来的用户基本信息和好友信息
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // Only the XNS_IM namespace is handled; within it, FETCH_USER_BASEINFO replies go to
        // OnFetchUserBaseInfo and all other commands leave this screen unchanged.
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_USER_BASEINFO")) {
                OnFetchUserBaseInfo(InCmdPacket);
            } else if (szCmd.equals("ADD_TEMP_FRIEND")) {
            }
        }
    }

}
