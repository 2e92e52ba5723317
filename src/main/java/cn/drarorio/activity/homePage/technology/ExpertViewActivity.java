/*
 * Shows one expert's details, looked up by the user id passed in the "userid" extra, and offers
 * call, SMS, chat and favorite actions for that expert. initVariables builds a placeholder
 * ImsExpertInfo that holds only that id. loadData then fetches the full record; on success the
 * record replaces the placeholder, OnFetchExpertInfo fills the views, and the two title-bar
 * buttons appear. The inline contact rows and the popup menu opened from the second title button
 * run the same call, SMS and chat logic. All of them read the shared m_expertInfo, so they act on
 * whatever it holds at the moment of the tap.
 */
package cn.drarorio.activity.homePage.technology;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ITechnologyResource;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsExpertInfo;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.viewModel.TechnologyViewModel;

import java.util.List;

import retrofit2.Call;

/**
 * @类描述：专家详情Activity
 */
public class ExpertViewActivity extends BaseActivity {
    private TextView m_textName, m_textBrief, m_textFstCompany, m_textSndCompany, m_textField, m_textTitle;
    private TextView m_textContactTelephone, m_textContactMobile, m_textContactEmail, m_textContactAddress;
    private LinearLayout m_layoutCall,m_layoutSMS,m_layoutIM;
    private PopupWindow m_popupMore;

    /**
     * True when the expert is in the user's favorites; it is set from the fetched record's
     * m_ulIsCollection and then flipped locally on each favorite tap.
     */
    private boolean m_bIsCollection = false;
    /**
     * Placeholder holding only m_ulUserID until a successful fetch replaces the whole object;
     * every click handler reads this field at tap time rather than keeping its own copy.
     */
    private ImsExpertInfo m_expertInfo;
    private MyApplication m_application;

    @Override
    public int getMainLayout() {
        return R.layout.activity_expert_view;

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textBack.setVisibility(View.VISIBLE);
        setTitle("专家详情");
        // Starts with the not-saved icon; OnFetchExpertInfo switches it to the saved icon when the
        // fetched record is a favorite.
        setResourceRight1Image(R.mipmap.icon_news_save);
        m_textName = (TextView) findViewById(R.id.text_name);
        m_textBrief = (TextView) findViewById(R.id.text_brief);
        m_textFstCompany = (TextView) findViewById(R.id.text_firstcompany);
        m_textSndCompany = (TextView) findViewById(R.id.text_secondcompany);
        m_textField = (TextView) findViewById(R.id.text_field);
        m_textTitle = (TextView) findViewById(R.id.text_title_expert);

        m_textContactTelephone = (TextView) findViewById(R.id.text_telephone);
        m_textContactMobile = (TextView) findViewById(R.id.text_mobile);
        m_textContactEmail = (TextView) findViewById(R.id.text_email);
        m_textContactAddress = (TextView) findViewById(R.id.text_address);
        m_layoutCall = (LinearLayout) findViewById(R.id.layout_call);
        m_layoutSMS = (LinearLayout) findViewById(R.id.layout_sms);
        m_layoutIM = (LinearLayout) findViewById(R.id.layout_im);
        m_layoutCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ::如果电话号码均为空，立即返回
                if (StringUtils.isEmpty(m_expertInfo.m_strTelephone)
                        && StringUtils.isEmpty(m_expertInfo.m_strMobile)) {
                    return;
                }

                // ::如果座机号码为空，则拨打手机号码
                String szDialNum = "";
                // The landline takes precedence: with both numbers set the landline is dialled,
                // and the mobile is dialled only when the landline is empty.
                if (!StringUtils.isEmpty(m_expertInfo.m_strTelephone)) {
                    szDialNum = m_expertInfo.m_strTelephone;
                } else if (!m_expertInfo.m_strMobile.equals("")) {
                    szDialNum = m_expertInfo.m_strMobile;
                }

                // ::打开拨号界面
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + szDialNum));

                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        // Needs a mobile number; for non-friends OnFetchExpertInfo sets it to "", so this handler
        // returns without opening anything.
        m_layoutSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ::检测联系人手机号码是否为空
                if (m_expertInfo.m_strMobile == null || m_expertInfo.m_strMobile.equals("")) {
                    return;
                }

                // ::打开短信息发送界面
                Intent it = new Intent(Intent.ACTION_VIEW);

                it.putExtra("sms_body", "");

                it.putExtra("address", m_expertInfo.m_strMobile);

                // This MIME type together with the "address" extra asks the messaging app to open
                // a new message to the expert's mobile with an empty body.
                it.setType("vnd.android-dir/mms-sms");

                startActivity(it);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        // Chat acts only when logged in and when the expert is someone other than the local user;
        // on the user's own expert page the tap does nothing.
        m_layoutIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ::登录成功时，直接开启聊天界面
                if (m_application.IsLogin()) {
                    long ulToUserID = m_expertInfo.m_ulUserID;
                    if (ulToUserID != m_application.GetLocalUserID()) {
                        // A known user opens UserChatActivity with the ImsUserInfo parcelled under
                        // the "cn.drarorio.ImsUserInfo" key. An unknown one is only passed to
                        // AddTempFriend, and no screen opens from this tap.
                        ImsUserInfo friend = m_application.GetUserInfo(ulToUserID);
                        if (null != friend) {
                            Intent intent = new Intent(ExpertViewActivity.this, UserChatActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("cn.drarorio.ImsUserInfo", friend);
                            intent.putExtras(bundle);
                            jumpActivity(intent);
                        } else {
                            m_application.m_IMCImpl.AddTempFriend(ulToUserID);
                        }
                    }
                }

                // ::尚未登录，启动登录界面
                else {
                    Intent intent = new Intent(ExpertViewActivity.this, LoginActvity.class);
                    jumpActivity(intent);
                }
            }
        });
    }

    @Override
    /**
     * @函数名：action_Right1Image
     * @描述  ：收藏、取消收藏
     */
    public void action_Right1Image(View view) {
        // The request goes out with a null callback, and the flag and icon flip right after it
        // without waiting for the server, so the icon shows the requested state rather than a
        // confirmed one.
        if (m_application.IsLogin()) {

            // ::已经收藏了，取消收藏
            if (m_bIsCollection) {
                deleteFavorite();
            }
            // ::没有收藏，添加收藏
            else {
                addFavorite();
            }
            m_bIsCollection = !m_bIsCollection;
            UpdateCollection();
        }
        // ::未登录，进入登录界面
        else {
            jumpActivity(new Intent(this, LoginActvity.class));
        }
    }

    /**
     * @函数名：UpdateCollection
     * @描述  ：根据收藏状态更新收藏按钮图标
     */
    private void UpdateCollection() {
        if (m_bIsCollection) {
            setResourceRight1Image(R.mipmap.icon_news_save_on);
        } else {
            setResourceRight1Image(R.mipmap.icon_news_save);
        }
    }

    /**
     * Sends the session id first and the expert id second, while DeleteFavoriteExpert takes them
     * in the opposite order, so keep each call's own argument order when editing.
     */
    private void addFavorite() {
        ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
        Call<Object> call = iTechnologyResource.AddFavoriteExpert(MyApplication.m_szSessionId, m_expertInfo.m_ulExpertID);
        TechnologyViewModel.AddFavorite(ExpertViewActivity.this, call, null);
    }

    /**
     * Uses m_ulExpertID, which only the fetched record carries, because initVariables fills
     * m_ulUserID alone on the placeholder.
     */
    private void deleteFavorite() {
        ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
        Call<Object> call = iTechnologyResource.DeleteFavoriteExpert(m_expertInfo.m_ulExpertID, MyApplication.m_szSessionId);
        TechnologyViewModel.DeleteFavorite(ExpertViewActivity.this, call, null);
    }

    @Override
    public void action_Right2Image(View view) {
        // Builds a new popup on every press and stores it in m_popupMore, which the item listeners
        // dismiss.
        InitMenuPopWindow();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_expertInfo = new ImsExpertInfo();

        // Defaults to 0 when the extra is absent; GetExpertInfo sends this id, so this assignment
        // must run before loadData.
        m_expertInfo.m_ulUserID = getIntent().getLongExtra("userid", 0);

    }

    @Override
    protected void loadData() {
        //根据id获取专家详情
        GetExpertInfo();
    }
/*
 * @函数作用： 根据id获取专家详情
 */

    private void GetExpertInfo() {
        ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
        Call<Object> call = iTechnologyResource.FetchExpertInfo(m_expertInfo.m_ulUserID, MyApplication.m_szSessionId);
        TechnologyViewModel.FetchExpertInfo(ExpertViewActivity.this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Only the first list element is used, and it replaces the placeholder outright.
                // The title-bar menu and favorite buttons are shown only after this point.
                m_expertInfo = (ImsExpertInfo) list.get(0);
                OnFetchExpertInfo();
                //按钮显示
                setShowRight2Image(true);
                setShowRight1Image(true);
            }

            @Override
            public void onFailure(String message) {
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {

                }
            }
        });
    }

    private void OnFetchExpertInfo() {
        updateSuccessView();
        // ::非好友时不显示联系方式
        if (!m_application.m_IMCImpl.IsMyFriend(m_expertInfo.m_ulUserID)) {
            m_expertInfo.m_strMobile = "";

            m_expertInfo.m_strTelephone = "";

            m_expertInfo.m_strEmail = "";

            m_expertInfo.m_strAddress = "";
        }

        // ::更新专家基本信息
        m_textName.setText(m_expertInfo.m_strExpertName);
        m_textBrief.setText(m_expertInfo.m_strIntro);
        if (m_expertInfo.m_strFirstJob != null && m_expertInfo.m_strFirstJob.length() > 0) {
            // Company and job are shown on two lines; for example, company "X" with job "Y" shows
            // as "X\nY", and with a null or empty job only the company shows.
            m_textFstCompany.setText(String.format("%s\n%s", m_expertInfo.m_strFirstCompany, m_expertInfo.m_strFirstJob));
        } else {
            m_textFstCompany.setText(m_expertInfo.m_strFirstCompany);
        }
        if (m_expertInfo.m_strSecondJob != null && m_expertInfo.m_strSecondJob.length() > 0) {
            m_textSndCompany.setText(String.format("%s\n%s", m_expertInfo.m_strSecondCompany, m_expertInfo.m_strSecondJob));
        } else {
            m_textSndCompany.setText(m_expertInfo.m_strSecondCompany);
        }
        if (m_expertInfo.m_strField2 != null && !m_expertInfo.m_strField2.equals("")) {
            // Field1 "A" with Field2 "B" displays as "A、B"; a null or empty Field2 leaves just
            // Field1.
            m_textField.setText(m_expertInfo.m_strField1 + "、" + m_expertInfo.m_strField2);
        } else {
            m_textField.setText(m_expertInfo.m_strField1);
        }
        m_textTitle.setText(m_expertInfo.m_strProfessionalTitle);

        m_textContactTelephone.setText(m_expertInfo.m_strTelephone);
        m_textContactMobile.setText(m_expertInfo.m_strMobile);
        m_textContactEmail.setText(m_expertInfo.m_strEmail);
        m_textContactAddress.setText(m_expertInfo.m_strAddress);

        // ::获取收藏状态，用于改变收藏图标
        m_bIsCollection = (m_expertInfo.m_ulIsCollection == 1);
        // m_bIsCollection is true only when m_ulIsCollection is exactly 1, and the icon is then
        // set to match.
        UpdateCollection();
    }

	/*
     * @函数作用：初始化更多按钮PopWindow（发短信、打电话、聊天、取消）
	 *
	 */

    private void InitMenuPopWindow() {

        View popView = LayoutInflater.from(getApplication()).inflate(R.layout.popup_view_expert_menu, null);
        LinearLayout layoutSendMsg = (LinearLayout) popView.findViewById(R.id.layout_sendmsg);
        LinearLayout layoutCall = (LinearLayout) popView.findViewById(R.id.layout_call);
        LinearLayout layoutChat = (LinearLayout) popView.findViewById(R.id.layout_chat);
        LinearLayout layoutCancel = (LinearLayout) popView.findViewById(R.id.layout_cancel);

        // Tapping the popup's root view outside the menu items closes it.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_popupMore.dismiss();
            }
        });
        //发短信
        layoutSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each item dismisses the popup before acting, so the popup closes even when the
                // action returns early for a missing number.
                m_popupMore.dismiss();
                // ::检测联系人手机号码是否为空
                if (m_expertInfo.m_strMobile == null || m_expertInfo.m_strMobile.equals("")) {
                    return;
                }

                // ::打开短信息发送界面
                Intent it = new Intent(Intent.ACTION_VIEW);

                it.putExtra("sms_body", "");

                it.putExtra("address", m_expertInfo.m_strMobile);

                it.setType("vnd.android-dir/mms-sms");

                startActivity(it);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }


        });
        //打电话
        layoutCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_popupMore.dismiss();
                // ::如果电话号码均为空，立即返回
                if (StringUtils.isEmpty(m_expertInfo.m_strTelephone)
                        && StringUtils.isEmpty(m_expertInfo.m_strMobile)) {
                    return;
                }

                // ::如果座机号码为空，则拨打手机号码
                String szDialNum = "";
                if (!StringUtils.isEmpty(m_expertInfo.m_strTelephone)) {
                    szDialNum = m_expertInfo.m_strTelephone;
                } else if (!m_expertInfo.m_strMobile.equals("")) {
                    szDialNum = m_expertInfo.m_strMobile;
                }

                // ::打开拨号界面
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + szDialNum));

                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        //聊天
        layoutChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_popupMore.dismiss();
                // ::登录成功时，直接开启聊天界面
                if (m_application.IsLogin()) {
                    long ulToUserID = m_expertInfo.m_ulUserID;
                    if (ulToUserID != m_application.GetLocalUserID()) {
                        ImsUserInfo friend = m_application.GetUserInfo(ulToUserID);
                        if (null != friend) {
                            Intent intent = new Intent(ExpertViewActivity.this, UserChatActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("cn.drarorio.ImsUserInfo", friend);
                            intent.putExtras(bundle);
                            jumpActivity(intent);
                        } else {
                            m_application.m_IMCImpl.AddTempFriend(ulToUserID);
                        }
                    }
                }

                // ::尚未登录，启动登录界面
                else {
                    Intent intent = new Intent(ExpertViewActivity.this, LoginActvity.class);
                    jumpActivity(intent);
                }
            }
        });
        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_popupMore.dismiss();
            }
        });

        // MATCH_PARENT in both directions makes the popup cover the whole screen, so the dim
        // background lies behind the bottom-anchored menu.
        m_popupMore = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        m_popupMore.setBackgroundDrawable(new ColorDrawable(0));
        m_popupMore.setAnimationStyle(R.style.AnimBottom);

        // ARGB 0xb0000000 is black at alpha 0xb0 (176 of 255) and forms the dim layer; it replaces
        // the transparent drawable set just above.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        m_popupMore.setBackgroundDrawable(dw);
        m_popupMore.showAtLocation((View) findViewById(R.id.layout_expert_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Focus and outside-touch are set after showAtLocation, and update() applies these changed
        // flags to the popup already on screen.
        m_popupMore.setFocusable(true);
        m_popupMore.setOutsideTouchable(true);
        m_popupMore.update();
    }

}
