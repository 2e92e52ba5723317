/*
 * Shows a service provider's profile. The user and service ids from the launching intent seed
 * m_servInfo, and an HTTP fetch by user id replaces it with the first parsed result, which fills
 * the text views and an HTML brief in a WebView. Contact fields are blanked unless the provider's
 * user is a friend or the local user's m_usAuth is 1, and the call, SMS and map actions read those
 * same fields, so they do nothing once blanked. The WebView exposes a JavascriptInterface named
 * "imagelistener" whose openImage opens an image viewer, and an asset script is injected on each
 * resource load. The activity registers as a packet listener with the application and removes
 * itself in onDestroy.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.activity.homePage.ShowWebImageActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.ImsServicerInfo;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.viewModel.UtilModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 功能：服务商详细信息
 */

public class ServicerViewActivity extends BaseActivity implements IPacketNotify {
    private MyApplication m_application;
    private Button m_btnBack;
    private TextView m_editText;
    /**
     * Holds only the two intent ids until the fetch succeeds, then is replaced wholesale by the
     * parsed record; the click handlers read it at click time, so they see whatever setData left
     * in it.
     */
    private ImsServicerInfo m_servInfo;
    private TextView m_textServName;
    private WebView m_webBrief;
    private TextView m_textServType;
    private TextView m_textServCertify;
    private TextView m_textServScope;
    private TextView m_textServProduct;
    private TextView m_textContactName;
    private TextView m_textContactTelephone;
    private TextView m_textContactMobile;
    private TextView m_textContactEmail;
    private TextView m_textContactAddress;

    private LinearLayout m_layoutCall;
    private LinearLayout m_layoutSMS;
    private LinearLayout m_layoutIM;
    private LinearLayout m_layoutMAP;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) this.getApplication();
        // Paired with RemovePacketNotifyListener in onDestroy, so the application's listener list
        // drops this activity when it closes.
        m_application.AddPacketNotifyListener(this);

        m_servInfo = new ImsServicerInfo();
        // A missing extra leaves an id at 0; only m_ulUserID is sent by GetServicerInfo.
        m_servInfo.m_ulUserID = getIntent().getLongExtra("userid", 0L);
        m_servInfo.m_ulServID = getIntent().getLongExtra("serviceid", 0L);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        //设置标题
        setTitle("服务机构");

        m_textServName = (TextView) findViewById(R.id.text_name);
        m_webBrief = (WebView) findViewById(R.id.web_brief);
        m_textServType = (TextView) findViewById(R.id.text_type);
        m_textServCertify = (TextView) findViewById(R.id.text_certify);
        m_textServScope = (TextView) findViewById(R.id.text_scope);
        m_textServProduct = (TextView) findViewById(R.id.text_product);
        m_textContactName = (TextView) findViewById(R.id.text_contactname);
        m_textContactTelephone = (TextView) findViewById(R.id.text_telephone);
        m_textContactMobile = (TextView) findViewById(R.id.text_mobile);
        m_textContactEmail = (TextView) findViewById(R.id.text_email);
        m_textContactAddress = (TextView) findViewById(R.id.text_address);

        m_layoutCall = (LinearLayout) findViewById(R.id.layout_call);
        m_layoutSMS = (LinearLayout) findViewById(R.id.layout_sms);
        m_layoutIM = (LinearLayout) findViewById(R.id.layout_im);
        m_layoutMAP = (LinearLayout) findViewById(R.id.layout_map);

        // JavaScript must be on for the injected asset script to run and for page code to reach
        // the "imagelistener" bridge.
        m_webBrief.getSettings().setJavaScriptEnabled(true);
        m_webBrief.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
        m_webBrief.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // onLoadResource fires once per resource the page loads, such as each image in the
                // brief, so the script is read from assets and injected again each time.
                addImageClickListener();
            }
        });

        String szServname = getIntent().getStringExtra("servname");
        // Shows the name passed by the caller at once; setData later overwrites it with the
        // fetched m_szServName.
        if (szServname != null)
            m_textServName.setText(szServname);
         /*拨打电话*/
        m_layoutCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefers the landline: telephone "" with a mobile set dials the mobile, and both
                // "" makes the tap do nothing. ACTION_DIAL only opens the dialer with the number
                // filled in.
                if (!m_servInfo.m_szTelephone.equals("") || !m_servInfo.m_szMobile.equals("")) {
                    String szDialNum = "";
                    if (!m_servInfo.m_szTelephone.equals("")) {
                        szDialNum = m_servInfo.m_szTelephone;
                    } else if (!m_servInfo.m_szMobile.equals("")) {
                        szDialNum = m_servInfo.m_szMobile;
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + szDialNum));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
        /*发送短信*/
        m_layoutSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Messages go only to the mobile; the "vnd.android-dir/mms-sms" type with the
                // address and an empty sms_body asks the messaging app for a new message to that
                // number.
                if (!m_servInfo.m_szMobile.equals("")) {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.putExtra("sms_body", "");
                    it.putExtra("address", m_servInfo.m_szMobile);
                    it.setType("vnd.android-dir/mms-sms");
                    startActivity(it);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
        /*发起会话*/
        m_layoutIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not logged in sends the user to the login screen; a provider whose user id
                // equals the local user id is ignored.
                if (m_application.IsLogin()) {
                    long ulUserID = m_servInfo.m_ulUserID;
                    if (ulUserID != m_application.GetLocalUserID()) {
                        ImsUserInfo imsUserInfo = m_application.GetUserInfo(ulUserID);
                        if (imsUserInfo != null) {
                            Intent intent = new Intent(ServicerViewActivity.this, UserChatActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);
                            intent.putExtras(bundle);
                            jumpActivity(intent);
                        } else {
                            // Without cached user info only AddTempFriend is called, and no chat
                            // opens on this tap.
                            m_application.m_IMCImpl.AddTempFriend(ulUserID);
                        }
                    }
                } else {
                    Intent intent = new Intent(ServicerViewActivity.this, LoginActvity.class);
                    jumpActivity(intent);
                }
            }
        });
         /*地图*/
        m_layoutMAP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a non-empty registered address; the city is passed along as it is for the
                // map screen.
                if (m_servInfo != null && m_servInfo.m_szRegAddress != null && !m_servInfo.m_szRegAddress.equals("")) {
                    Intent intent = new Intent(ServicerViewActivity.this, MapDetailActivity.class);
                    intent.putExtra("address", m_servInfo.m_szRegAddress);
                    intent.putExtra("city", m_servInfo.m_szCity);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        GetServicerInfo();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_servicer_view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {

    }

    private void GetServicerInfo() {
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        // The user id goes out as a decimal string, e.g. 1024 becomes "1024", together with the
        // session id held by MyApplication.
        String szUserId = "" + m_servInfo.m_ulUserID;
        MyApplication application = (MyApplication) getApplication();
        Call<Object> call = iServerResource.FetchserviceView(szUserId, MyApplication.m_szSessionId);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ImsServicerInfo> list = ImsServicerInfo.parse(jsonArray);
                // Both callbacks call updateSuccessView first, so it runs whether or not data
                // arrives; on failure the views keep only the intent's name.
                ServicerViewActivity.this.updateSuccessView();
                // Only the first entry is used; an empty list leaves m_servInfo holding just the
                // ids and skips setData.
                if (!StringUtils.isEmpty(list)) {
                    m_servInfo = list.get(0);
                    setData();
                }
            }

            @Override
            public void onFailure(String szMessage) {
                ServicerViewActivity.this.updateSuccessView();
            }
        });
    }

    private void setData() {
        if (m_servInfo != null) {
            //设置信息是否可见
            if (m_application.m_IMCImpl.IsMyFriend(m_servInfo.m_ulUserID) || m_application.m_IMCImpl.GetLocalUserInfo().m_usAuth == 1) {

            } else {
                m_servInfo.m_szContactName = "";
                m_servInfo.m_szTelephone = "";
                m_servInfo.m_szMobile = "";
                m_servInfo.m_szEmail = "";
                m_servInfo.m_szRegAddress = "";
            }

            m_textServName.setText(m_servInfo.m_szServName);
            m_textServType.setText(m_servInfo.m_szServType);
            m_textServCertify.setText(m_servInfo.m_szServCertify);
            m_textServScope.setText(m_servInfo.m_szServScope);
            m_textServProduct.setText(m_servInfo.m_szServProduct);
            m_textContactName.setText(m_servInfo.m_szContactName);
            m_textContactTelephone.setText(m_servInfo.m_szTelephone);
            m_textContactMobile.setText(m_servInfo.m_szMobile);
            m_textContactEmail.setText(m_servInfo.m_szEmail);
            m_textContactAddress.setText(m_servInfo.m_szRegAddress);
            // Images are capped at the view width, tables set to full width, the whole text
            // wrapped in a span with 180% line height and long-word breaking, then newlines become
            // <br/>. For "a\n<img src=x>" the result is the span around "a<br/><img
            // style="max-width:100%;height:auto;" src=x>".
            String szBrief = m_servInfo.m_szServBrief.trim();
            szBrief = szBrief.replace("<img", "<img style=\"max-width:100%;height:auto;\"");
            szBrief = szBrief.replace("<table", "<table width=\"100%\"");
            szBrief = "<span style=\"line-height:180%;word-break:break-all;\">"+ szBrief + "</span>";
            szBrief = szBrief.replace("\n", "<br/>");
            m_webBrief.loadDataWithBaseURL(null, szBrief, "text/html", "UTF-8", null);
            m_webBrief.getSettings().setDefaultFontSize(14);
        }
    }

    private void addImageClickListener() {
        // getFromAssets returns "" on any read error, so a missing or unreadable imageload.js
        // means nothing is injected.
        String imageloadJS = getFromAssets("imageload.js");
        if (!TextUtils.isEmpty(imageloadJS)) {
            m_webBrief.loadUrl(imageloadJS);
        }
    }

    /**
     * Concatenates the asset's lines with no separator, so "a\nb" yields "ab"; a script depending
     * on line breaks, such as one with // comments, would change meaning. The reader uses the
     * platform default charset, and any exception yields "".
     */
    private String getFromAssets(String fileName) {
        String szText = "";
        try (InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";

            while ((line = bufReader.readLine()) != null)
                szText += line;

        } catch (Exception e) {
            e.printStackTrace();
            szText = "";
        }

        return szText;
    }

    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String object, int position) {
            Intent intent = new Intent();
            intent.putExtra("image_urls", object);
            intent.putExtra("position", position);
            intent.setClass(context, ShowWebImageActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
