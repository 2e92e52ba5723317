/*
 * Shows the signed-in user's personal center. It has a profile header, balance and points totals,
 * and entry rows that open the wealth, points, policy, appointment, assessment, meeting and
 * settings screens. Each onResume runs loadData, which rereads the local user info, refills the
 * header and, when logged in, requests points and balance over HTTP and writes the results into
 * the text views. Instant-message packets arrive through the IPacketNotify listener, which is
 * registered in initVariables and removed in onDestroy, and refresh the header when they concern
 * the local user. Every navigation goes through jumpActivity, so the activity must run inside a
 * parent activity.
 */
package cn.drarorio.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.assess.AssessActivity;
import cn.drarorio.activity.homePage.server.MyServerActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.activity.mine.info.SetUserInfoActivity;
import cn.drarorio.activity.mine.mycoin.MyCoinActivity;
import cn.drarorio.activity.mine.mymeeting.MyMeetingActivity;
import cn.drarorio.activity.mine.subscribe.MyPolicyActivity;
import cn.drarorio.activity.mine.wealth.MyWealthActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICoinResource;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.interfaces.IMyWealth;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.model.JiFenUpListEntity;
import cn.drarorio.model.MyWealth;
import cn.drarorio.model.MyWealthEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.view.RoundImageView;
import cn.drarorio.view.ScrollViewImage;
import cn.drarorio.viewModel.MyWealthViewModel;
import cn.drarorio.viewModel.UtilModel;

import com.google.zxing.WriterException;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class PersonalCenterActivity extends BaseActivity implements IPacketNotify {
    //我的余额
    private double m_dMyMoney;
    /**
     * Guards the scan card so repeated taps open only one dialog; it is cleared when the dialog is
     * dismissed or when no user info is available.
     */
    private boolean m_bIsShowScan = false;
    private LinearLayout m_layoutMoney;
    private ImageView m_imageview;
    /**
     * Background bitmap decoded once in initViews and handed to the stretch view together with the
     * resource id.
     */
    private Bitmap m_bmp;
    private ScrollViewImage m_dampview;
    //积分
    private LinearLayout m_layoutCoin;
    //红包
    private RelativeLayout m_layoutRedbag;
    //保单
    private RelativeLayout m_layoutPolicy;
    //我的预约
    private RelativeLayout m_layoutServer;
    //我的评测
    private RelativeLayout m_layoutAssess;
    //我的会议
    private RelativeLayout m_layoutMeeting;
    //钱
    private TextView m_textMoney;
    //积分
    private TextView m_textCoin;
    //设置
    private ImageView m_imageSetting;
    private ImageView m_personalInformation;
    //头像
    private RoundImageView m_imageHead;
    private TextView m_textRealName;
    //账号
    private TextView m_textAccount;
    //昵称
    private TextView m_textNickname;
    private LinearLayout m_layoutLoginNo;
    private LinearLayout m_layoutLogin;
    //我的设置
    private RelativeLayout m_layoutSetting;
    private LinearLayout m_layoutInfo;
    private ImsUserInfo m_imsUserInfo;
    private ImageView m_imageScan;
    private MyApplication m_application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void action_Right1(View v) {

    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_personal_center;
    }



    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的");
        m_layoutTitle.setVisibility(View.GONE);

        m_layoutLoginNo = (LinearLayout) getViewById(R.id.layout_login_no);
        m_layoutLogin = (LinearLayout) getViewById(R.id.layout_login);
        m_dampview = (ScrollViewImage) getViewById(R.id.dampview);
        m_imageview = (ImageView) getViewById(R.id.m_top_bg);
        m_bmp = CMTool.getBmp(PersonalCenterActivity.this, R.mipmap.image_last);
        // Any callback from the stretch view, whatever its type, object or position, runs loadData
        // again.
        m_dampview.setImageId(m_imageview, R.mipmap.image_last, m_bmp, customListener);
        m_personalInformation = (ImageView) getViewById(R.id.person_information);
        m_imageHead = (RoundImageView) getViewById(R.id.image_head);
        m_imageSetting = (ImageView) getViewById(R.id.image_setting);
        m_textAccount = (TextView) getViewById(R.id.text_account);
        m_textNickname = (TextView) getViewById(R.id.text_nickname);
        m_textRealName = (TextView) getViewById(R.id.text_real_name);
        m_layoutInfo = (LinearLayout) getViewById(R.id.layout_info);
        m_textMoney = (TextView) getViewById(R.id.text_money);
        m_textCoin = (TextView) getViewById(R.id.text_coin);
        m_imageScan = (ImageView) getViewById(R.id.image_scan);
        m_layoutMoney = (LinearLayout) getViewById(R.id.layout_money);
        m_layoutCoin = (LinearLayout) getViewById(R.id.layout_coin);
        m_layoutPolicy = (RelativeLayout) getViewById(R.id.layout_policy);
        m_layoutServer = (RelativeLayout) getViewById(R.id.layout_server);
        m_layoutAssess = (RelativeLayout) getViewById(R.id.layout_assess);
        m_layoutMeeting = (RelativeLayout) getViewById(R.id.layout_meeting);
        m_layoutSetting = (RelativeLayout) getViewById(R.id.layout_setting);
        m_layoutRedbag = (RelativeLayout) getViewById(R.id.layout_redbag);

        m_layoutServer.setVisibility(View.VISIBLE);
        m_layoutRedbag.setVisibility(View.GONE);
        m_layoutMeeting.setVisibility(View.GONE);
        m_layoutLoginNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalCenterActivity.this, LoginActvity.class);
                // Request code 1000 is matched in onActivityResult to switch to the logged-in
                // layout after a successful login.
                startActivityForResult(intent, 1000);
            }
        });
        m_layoutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalCenterActivity.this, SetUserInfoActivity.class);
                jumpActivity(intent);
            }
        });
        m_personalInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the IsLogin() gate, this checks the application directly, so it opens
                // either the profile editor or the login screen with the "login" mark.
                if (m_application.IsLogin()) {
                    Intent intent = new Intent(PersonalCenterActivity.this, SetUserInfoActivity.class);
                    jumpActivity(intent);
                } else {
                    Intent intent = new Intent(PersonalCenterActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });
        m_imageHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_application.IsLogin()) {
                    Intent intent = new Intent(PersonalCenterActivity.this, SetUserInfoActivity.class);
                    jumpActivity(intent);
                } else {
                    Intent intent = new Intent(PersonalCenterActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });
        //我的设置
        m_imageSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalCenterActivity.this, MySettingActivity.class);
                // Request code 20 opens settings; a result code of 100 from any request is handled
                // in onActivityResult as a logout.
                startActivityForResult(intent, 20);
                // The slide animation is applied on the parent activity because this screen is
                // hosted inside it.
                getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        //我的余额
        m_layoutMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IsLogin() opens the login screen itself when the user is not logged in, so the
                // balance screen opens only for logged-in users.
                if (IsLogin()) {
                    Intent intent = new Intent(PersonalCenterActivity.this, MyWealthActivity.class);
                    intent.putExtra("mymoney", m_dMyMoney);
                    jumpActivity(intent);
                }
            }
        });
        //我的积分
        m_layoutCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The points screen needs the summary fetched by ShowJifen; until a non-empty list
                // arrives, a logged-in tap does nothing.
                if (IsLogin() && !StringUtils.isEmpty(m_list)) {
                    Intent intent = new Intent(PersonalCenterActivity.this, MyCoinActivity.class);
                    intent.putExtra("sumscore", m_list.get(0).m_szSumScore);
                    intent.putExtra("addscore", m_list.get(0).m_szAddscore);
                    intent.putExtra("reducescore", m_list.get(0).m_szReducescore);
                    intent.putExtra("logincount", m_list.get(0).m_szLogincount);
                    jumpActivity(intent);
                }
            }
        });
        //我的保单
        m_layoutPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IsLogin()) {
                    Intent intent = new Intent(PersonalCenterActivity.this, MyPolicyActivity.class);
                    jumpActivity(intent);
                }
            }
        });
        //我的预约
        m_layoutServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IsLogin()) {
                    Intent intent = new Intent(PersonalCenterActivity.this, MyServerActivity.class);
                    jumpActivity(intent);
                }
            }
        });
        //我的评测
        m_layoutAssess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IsLogin()) {
                    Intent intent = new Intent(PersonalCenterActivity.this, AssessActivity.class);
                    jumpActivity(intent);
                }
            }
        });
        //我的会议
        m_layoutMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IsLogin()) {
                    Intent intent = new Intent(PersonalCenterActivity.this, MyMeetingActivity.class);
                    jumpActivity(intent);
                }
            }
        });
        //我的设置
        m_layoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalCenterActivity.this, MySettingActivity.class);
                startActivityForResult(intent, 20);
                getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_imageScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_bIsShowScan) {
                    m_bIsShowScan = true;
                    // The card is inflated fresh on each open; its local text views shadow the
                    // same-named fields, so the header fields are left untouched.
                    View viewScan = LayoutInflater.from(PersonalCenterActivity.this).inflate(R.layout.scan_dialog, null);
                    ImageView imageView = (ImageView) getViewById(viewScan, R.id.image_scan);
                    RoundImageView userHeaderView = (RoundImageView) getViewById(viewScan, R.id.view_header);
                    TextView m_textAccount = (TextView) getViewById(viewScan, R.id.text_account);
                    TextView m_textNickname = (TextView) getViewById(viewScan, R.id.text_nickname);
                    TextView m_textRealName = (TextView) getViewById(viewScan, R.id.text_real_name);
                    m_imsUserInfo = m_application.GetLocalUserInfo();
                    if (m_imsUserInfo != null) {
                        ImageLoaderUtil.setHeader(userHeaderView, m_imsUserInfo);
                        m_textAccount.setText("账号：" + m_imsUserInfo.m_szUserName);
                        m_textNickname.setText("昵称：" + m_imsUserInfo.m_szNickName);
                        m_textRealName.setText("实名：" + m_imsUserInfo.m_szRealName);
                    }
                    // Without local user info there is nothing to encode, so the guard is released
                    // and no dialog is shown.
                    if (m_imsUserInfo == null) {
                        m_bIsShowScan = false;
                        return;
                    }
                    // The cached QR image lives under the local user's folder, for example
                    // PIC_DIR/7/7-scan.bmp for local user 7. It is the same path SaveBitmap writes
                    // to below, so the code is generated only once per user.
                    String path = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", m_application.GetLocalUserID(), m_imsUserInfo.m_ulUserID, "scan");
                    File file = new File(path);
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        imageView.setImageBitmap(bitmap);
                    } else {
                        try {
                            // If encoding throws WriterException, the dialog still opens with an
                            // empty image view.
                            Bitmap bitmap = CMTool.Create2DCode(PersonalCenterActivity.this, "http://app.example/site_app/edm.aspx?id=42&userid=" + m_imsUserInfo.m_ulUserID);
                            CMTool.SaveBitmap(bitmap, String.valueOf(m_application.GetLocalUserID()), m_imsUserInfo.m_ulUserID + "-scan.bmp");
                            imageView.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }
                    // The card view replaces the dialog window's content after show(); the dismiss
                    // listener is what lets the next tap open the card again.
                    Dialog cardDLG = new AlertDialog.Builder(PersonalCenterActivity.this).create();
                    cardDLG.show();
                    cardDLG.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            m_bIsShowScan = false;
                        }
                    });
                    cardDLG.setCancelable(true);
                    cardDLG.setCanceledOnTouchOutside(true);
                    cardDLG.getWindow().setContentView(viewScan);

                }

            }
        });

    }

    /**
     * Gate used by the entry rows: when logged out it opens the login screen with the "login" mark
     * and returns false, so the caller skips its own navigation.
     */
    private boolean IsLogin() {
        if (!m_application.IsLogin()) {
            Intent intent = new Intent(PersonalCenterActivity.this, LoginActvity.class);
            intent.putExtra("mark", "login");
            jumpActivity(intent);
            return false;
        }
        return true;
    }

    @Override
    public void jumpActivity(Intent intent) {
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    @Override
    protected void initVariables() {
        m_list = new ArrayList<>();
        m_application = (MyApplication) getApplication();
        m_application.AddPacketNotifyListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up changes made on the login, settings or profile
        // screens after returning.
        super.onResume();
        loadData();
        receiver();
    }

    @Override
    protected void loadData() {
        m_imsUserInfo = m_application.GetLocalUserInfo();
        updateSuccessView();
        updateMineUI();
        if (m_application.IsLogin()) {
            ShowJifen();
            FetchMoney();
            m_layoutLoginNo.setVisibility(View.GONE);
            m_layoutLogin.setVisibility(View.VISIBLE);
        } else {
            // When logged out, the header falls back to the bundled default avatar and the login
            // prompt replaces the profile block.
            ImageLoaderUtil.defaultImage(m_imageHead, "header", R.mipmap.mine_head);
            m_layoutLoginNo.setVisibility(View.VISIBLE);
            m_layoutLogin.setVisibility(View.GONE);
        }
    }

    private ICustomListener customListener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object obj, int position) {
            loadData();
        }
    };

    private void receiver() {

    }

    @Subscribe
    public void onEventMainThread(EventBaseModel less) {
    }

    /**
     * Refills the header from the application's user info only when logged in and info is already
     * cached. Otherwise, whether logged in or not, points and balance are reset to the zero texts;
     * the logged-in-with-info branch leaves those texts to the network callbacks.
     */
    private void updateMineUI() {
        if (m_application.IsLogin()) {
            if (m_imsUserInfo != null) {
                m_imsUserInfo = m_application.GetLocalUserInfo();
                ImageLoaderUtil.setHeader(m_imageHead, m_imsUserInfo);
                m_textAccount.setText("账号：" + m_imsUserInfo.m_szUserName);
                m_textNickname.setText("昵称：" + m_imsUserInfo.m_szNickName);
                m_textRealName.setText("实名：" + m_imsUserInfo.m_szRealName);
            } else {
                ImageLoaderUtil.defaultImage(m_imageHead, "header", R.mipmap.mine_head);
                m_textCoin.setText("0积分");
                m_textMoney.setText("0元");
            }
        } else {
            m_textCoin.setText("0积分");
            m_textMoney.setText("0元");
        }
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // Only the "XNS_IM" namespace is handled; within it, the command name selects a user-info
        // change, a picture change or a status change, and all others are ignored.
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("SET_USERINFO")) {
                //当设置或者获取用户信息时
                OnSetUserInfo(InCmdPacket);
            } else if (szCmd.equals("SET_PICTURE")) {
                //当用户图片改变时

                ImageLoaderUtil.setHeader(m_imageHead, m_imsUserInfo);
            }
            //当用户状态改变时
            else if (szCmd.equals("UPDATE_USER_STATUS")) {
                OnUpdateUserStatus(InCmdPacket);
            }
        }
    }

    private void OnUpdateUserStatus(CmdPacket InCmdPacket) {
        //更新用户状态
        long ulUserID = InCmdPacket.GetFromUID();
        if (ulUserID == m_application.GetLocalUserID()) {
            updateMineUI();
        }
    }

    private void OnSetUserInfo(CmdPacket InCmdPacket) {
        // The packet is decoded into a new ImsUserInfo just to read its user id; the header itself
        // is refilled from the application's stored info by updateMineUI.
        ImsUserInfo imsUserInfo = new ImsUserInfo();
        m_application.m_IMCImpl.PopCmdPacketToUserInfo(InCmdPacket, imsUserInfo);
        if (imsUserInfo.m_ulUserID == m_application.GetLocalUserID()) {
            updateMineUI();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 means the user logged out elsewhere: the screen reloads into its
        // logged-out state and a "logout" event is broadcast on the default EventBus.
        if (resultCode == 100) {
            loadData();
            //退出
            EventBus.getDefault().post(new EventBaseModel("logout"));
        }
        // A successful return from the login screen started with request 1000 switches the layouts
        // at once, without waiting for the next resume.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            m_layoutLoginNo.setVisibility(View.GONE);
            m_layoutLogin.setVisibility(View.VISIBLE);
            updateMineUI();
        }
    }


    /**
     * Requests the points summary with the current session id and replaces m_list with the parsed
     * result. Only the first entry is shown; a sum of "120" displays as "120积分", and a null sum as
     * "0积分". Failures leave the previous text in place.
     */
    private void ShowJifen() {
        ICoinResource iCoinResource = UtilHttpRequest.getICoinResource();
        Call<Object> call = iCoinResource.GetCoinShow(MyApplication.m_szSessionId);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                m_list = JiFenUpListEntity.parse((ArrayList) jsonArray);
                m_textCoin.setText(m_list.get(0).m_szSumScore == null ? "0积分" : m_list.get(0).m_szSumScore + "积分");
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    @Subscribe
    public void onEventMainThread(MyWealth model) {
        m_dMyMoney = model.wealth;
        // The pattern has no grouping and always two decimals, so 3.5 shows as "3.50元" and 1234.5
        // as "1234.50元".
        DecimalFormat df = new DecimalFormat("######0.00");
        m_textMoney.setText(df.format(m_dMyMoney) + "元");
    }

    /**
     * Requests the balance with the session id. On a non-empty list, the raw entries are copied
     * into a typed list and the first entry's sum becomes the shown balance. On an empty result or
     * a failure, the text keeps whatever updateMineUI or an earlier response set.
     */
    private void FetchMoney() {
        IMyWealth iMyWealth = UtilHttpRequest.getIMyWealth();
        Call<Object> call = iMyWealth.FetchMyMoney(MyApplication.m_szSessionId);
        MyWealthViewModel.FetchMyMoney(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                if (!StringUtils.isEmpty(list)) {
                    ArrayList<MyWealthEntity> lists = new ArrayList<MyWealthEntity>();
                    lists.addAll(list);
                    m_dMyMoney = lists.get(0).sum;
                    DecimalFormat df = new DecimalFormat("######0.00");
                    m_textMoney.setText(df.format(m_dMyMoney) + "元");

                }
            }

            @Override
            public void onFailure(String message) {
                if (message != null && message.equals(Cmd.HttpResultEmpty)) {
                }
            }
        });
    }

    /**
     * Points summary from ShowJifen; the click handler sends entry 0's total, added, reduced and
     * login-count values to MyCoinActivity.
     */
    private List<JiFenUpListEntity> m_list;


}
