/*
 * Shows one technology supply or demand record: it reads the record ID and type from the launching
 * intent, fetches the record over HTTP, and routes each returned packet by namespace and command
 * to fill the title, metadata, HTML brief and contact fields. The brief goes into a WebView whose
 * resource loads re-run an asset script, and a JavaScript bridge opens tapped images in an image
 * viewer. Favorite state lives in m_bIsCollection and is sent back to the caller as the activity
 * result each time UpdateCollection runs, with the result code chosen by the record type. A bottom
 * popup menu offers sharing, link copying, favoriting and error feedback, all reading the
 * currently loaded record.
 */
package cn.drarorio.activity.homePage.technology;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.activity.homePage.ShowWebImageActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IHomeResource;
import cn.drarorio.interfaces.ITechnologyResource;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsTechnologyInfo;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.viewModel.TechnologyViewModel;
import cn.drarorio.viewModel.UtilModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * initViews calls UpdateCollection, which reads m_nNum and the technology ID set in initVariables,
 * so initVariables must have run before initViews.
 */
public class TechnologyViewActivity extends BaseActivity {
    /**
     * Container that receives one inflated label/value row per usable entry of m_szOther; hidden
     * when m_szOther is null or empty.
     */
    private LinearLayout m_layoutDivider;

    private TextView m_textName;
    private TextView m_textTime;
    private TextView m_textViewCount;
    private TextView m_textIndustry;
    private TextView m_textField;
    private TextView m_textKeyWord;
    /**
     * Holds the brief as HTML, with JavaScript enabled and the "imagelistener" bridge attached.
     */
    private WebView m_webBrief;
    private TextView m_textContactName;
    private TextView m_textContactTelephone;
    private TextView m_textContactMobile;
    private TextView m_textContactEmail;
    private TextView m_textContactAddress;
    private LinearLayout m_layoutCall;
    private LinearLayout m_layoutSMS;
    private LinearLayout m_layoutIM;

    /**
     * At first this object holds only the ID from the intent; OnFetchTechnology replaces it with
     * the object built from the packet, so the share menu and feedback see the fetched title and
     * brief only after a successful fetch.
     */
    private ImsTechnologyInfo m_imsTechnologyInfo;
    /**
     * Until a FETCH_USER_BASEINFO packet arrives, the call, SMS and IM handlers read the fields of
     * a freshly constructed object, so their null and empty checks decide what happens.
     */
    private ImsUserInfo m_imsUserInfo;
    /**
     * Favorite flag: set from the intent, then changed only by the success callbacks of
     * addFavorite and deleteFavorite.
     */
    private boolean m_bIsCollection = false;
    /**
     * "cg" for supply records, "xq" for any other type; sent as the type argument when adding a
     * favorite.
     */
    private String m_szType;
    /**
     * Result code for setResult: 1 for supply, 2 for any other type.
     */
    private int m_nNum;
    private MyApplication m_app;

    /**
     * Rebuilt on every tap of the share button; each menu action dismisses it.
     */
    private PopupWindow m_popupMore;

    @Override
    public int getMainLayout() {
        return R.layout.activity_technology_view;
    }

    @Override
    protected void initVariables() {
        m_imsTechnologyInfo = new ImsTechnologyInfo();
        m_imsUserInfo = new ImsUserInfo();
        m_imsTechnologyInfo.m_szTechnologyID = getIntent().getStringExtra("technologyid");
        // Only a long extra equal to exactly 1 marks the record as favorited; a missing extra
        // defaults to 0. The "technologytype" extra below must be present, because getStringExtra
        // returns null when it is absent and the equals call would then throw.
        m_bIsCollection = getIntent().getLongExtra("isCollection", 0) == 1;

        // 返回给调用方的结果码
        m_nNum = getIntent().getStringExtra("technologytype").equals("supply") ? 1 : 2;
        m_app = (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textBack.setVisibility(View.VISIBLE);
        setTitle("专家详情");
        setShowRight2Image(true);
        setResourceRight2Image(R.mipmap.icon_news_save_on);
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.icon_share);
        // Sets the favorite icon from the intent flag, replacing the one set just above, and
        // stores an initial result so the caller gets the ID and favorite state even if the user
        // leaves at once.
        UpdateCollection();

        m_textName = (TextView) findViewById(R.id.text_name);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textViewCount = (TextView) findViewById(R.id.text_viewcount);
        m_textIndustry = (TextView) findViewById(R.id.text_industry);
        m_textField = (TextView) findViewById(R.id.text_field);
        m_textKeyWord = (TextView) findViewById(R.id.text_keyword);
        m_layoutDivider = (LinearLayout) findViewById(R.id.layout_info_divider);
        m_textContactName = (TextView) findViewById(R.id.text_contactname);
        m_textContactTelephone = (TextView) findViewById(R.id.text_telephone);
        m_textContactMobile = (TextView) findViewById(R.id.text_mobile);
        m_textContactEmail = (TextView) findViewById(R.id.text_email);
        m_textContactAddress = (TextView) findViewById(R.id.text_address);
        m_webBrief = (WebView) findViewById(R.id.web_brief);

        String szTechnologyType = getIntent().getStringExtra("technologytype");

        // 设置web支持js 增加js桥接 js桥接点击操作
        m_webBrief.getSettings().setJavaScriptEnabled(true);
        // Exposes a JavascriptInterface instance to page scripts under the name "imagelistener";
        // openImage is its only method marked for JavaScript.
        m_webBrief.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
        // 资源加载回调中调用增加页面图片点击事件代码
        m_webBrief.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // onLoadResource fires for each resource the page loads, so the asset script is
                // read and run once per resource, including images that arrive after earlier
                // passes.
                addImageClickListener();//每次加载资源时为图片添加点击事件
            }
        });

        // Any type other than "supply" is treated as a demand record; this title replaces the one
        // set at the top of the method.
        if (szTechnologyType.equals("supply")) {
            setTitle("技术供应");
            m_szType = "cg";
        } else {
            setTitle("技术需求");
            m_szType = "xq";
        }

        m_layoutCall = (LinearLayout) findViewById(R.id.layout_call);
        m_layoutSMS = (LinearLayout) findViewById(R.id.layout_sms);
        m_layoutIM = (LinearLayout) findViewById(R.id.layout_im);

        m_layoutCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both numbers non-null and at least one non-empty. The landline wins unless
                // it is only dashes: "010-1234" dials "010-1234", while "-" strips to "" and falls
                // back to the mobile. For non-friends both fields were blanked in
                // OnFetchUserBaseInfo, so tapping does nothing.
                if (m_imsUserInfo.m_szTelephone != null && m_imsUserInfo.m_szMobile != null &&
                        (!m_imsUserInfo.m_szTelephone.equals("") || !m_imsUserInfo.m_szMobile.equals(""))) {
                    String szDialNum = "";

                    if (!m_imsUserInfo.m_szTelephone.replace("-", "").equals("")) {
                        szDialNum = m_imsUserInfo.m_szTelephone;
                    } else if (!m_imsUserInfo.m_szMobile.equals("")) {
                        szDialNum = m_imsUserInfo.m_szMobile;
                    }

                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + szDialNum));
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });

        m_layoutSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the messaging app with the mobile number as the "address" extra and an
                // empty body; does nothing when the mobile is empty, which includes every
                // non-friend contact.
                if (m_imsUserInfo.m_szMobile != null && !m_imsUserInfo.m_szMobile.equals("")) {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.putExtra("sms_body", "");
                    it.putExtra("address", m_imsUserInfo.m_szMobile);
                    it.setType("vnd.android-dir/mms-sms");
                    startActivity(it);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });

        m_layoutIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users go to the login screen. A logged-in user tapping their own
                // record gets no action. A contact known locally opens the chat screen; an unknown
                // one is handed to AddTempFriend and no screen is opened here.
                if (m_app.IsLogin()) {
                    long ulUserID = m_imsUserInfo.m_ulUserID;

                    if (ulUserID == m_app.GetLocalUserID()) {
                        return;
                    }

                    ImsUserInfo imsUserInfo = m_app.GetUserInfo(ulUserID);

                    if (imsUserInfo != null) {
                        Intent intent = new Intent(TechnologyViewActivity.this, UserChatActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    } else {
                        m_app.m_IMCImpl.AddTempFriend(ulUserID);
                    }
                } else {
                    Intent intent = new Intent(TechnologyViewActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    /**
     * Each call replaces the previous activity result with the current ID and favorite flag, so
     * the caller receives whatever the last call stored when the activity finishes.
     */
    private void UpdateCollection() {
        Intent intent = new Intent();
        intent.putExtra("TechnologyID", m_imsTechnologyInfo.m_szTechnologyID);

        if (m_bIsCollection) {
            intent.putExtra("isCollection", true);
            setResourceRight2Image(R.mipmap.icon_news_save_on);
        } else {
            intent.putExtra("isCollection", false);
            setResourceRight2Image(R.mipmap.icon_news_save);
        }

        setResult(m_nNum, intent);
    }

    @Override
    public void action_Right1Image(View v) {
        // m_imsTechnologyInfo is assigned in initVariables and only ever replaced with a new
        // object, so this check passes once initVariables has run.
        if (m_imsTechnologyInfo != null) {
            (TechnologyViewActivity.this).InitMenuPopWindow();
        }
    }

    @Override
    public void action_Right2Image(View v) {
        // The UpdateCollection call below runs before the request finishes and so reflects the old
        // flag; the success callbacks flip the flag and call UpdateCollection again.
        if (m_app.IsLogin()) {
            if (m_bIsCollection) {
                deleteFavorite(this, m_imsTechnologyInfo.m_szTechnologyID);
            } else {
                addFavorite(this, m_imsTechnologyInfo.m_szTechnologyID);
            }

            UpdateCollection();
        } else {
            Intent intent = new Intent(this, LoginActvity.class);
            intent.putExtra("mark", "login");
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Sends the session ID, record ID and m_szType. On failure the flag and icon stay unchanged.
     */
    private void addFavorite(BaseActivity context, String szTechnologyID) {
        ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
        Call<Object> call = iTechnologyResource.AddFavoriteTechnology(MyApplication.m_szSessionId, szTechnologyID, m_szType);
        TechnologyViewModel.AddFavorite(context, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_bIsCollection = true;
                UpdateCollection();
            }

            @Override
            public void onFailure(String string) {
            }
        });
    }

    private void deleteFavorite(BaseActivity context, String szTechnologyID) {
        ITechnologyResource iTechnologyResource = UtilHttpRequest.getITechnologyResource();
        // Argument order here is record ID then session ID, and no type is sent, unlike the add
        // request.
        Call<Object> call = iTechnologyResource.DeleteFavoriteTechnology(szTechnologyID, MyApplication.m_szSessionId);
        TechnologyViewModel.DeleteFavorite(context, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_bIsCollection = false;
                UpdateCollection();
            }

            @Override
            public void onFailure(String string) {
            }
        });
    }

    @Override
    protected void loadData() {
        FetchTechnology();
    }

    /**
     * Dispatches one packet by namespace and command; packets outside "XNS_IM", or with any other
     * command, are ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_TECHNOLOGY")) {
                OnFetchTechnology(InCmdPacket);
            } else if (szCmd.equals("FETCH_USER_BASEINFO")) {
                OnFetchUserBaseInfo(InCmdPacket);
            }
        }
    }

    private void FetchTechnology() {
        Call<Object> call = UtilHttpRequest.getITechnologyResource().FetchTechnologyInfo(m_imsTechnologyInfo.m_szTechnologyID);
        // On success the view switches to its loaded state first, then each list item is cast to
        // CmdPacket and dispatched in list order. Record packets and user packets each fill only
        // their own views, so either may come first.
        TechnologyViewModel.FetchTechnologyInfo(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                updateSuccessView();

                for (int i = 0; i < list.size(); i++) {
                    CmdPacket cmdPacket = (CmdPacket) list.get(i);
                    OnC2SReceivedPacket(cmdPacket);
                }
            }

            @Override
            public void onFailure(String string) {
                updateErrorView();
            }
        });
    }

    private void OnFetchTechnology(CmdPacket InCmdPacket) {
        m_imsTechnologyInfo = new ImsTechnologyInfo(InCmdPacket);
        // Posts the freshly built record on the default EventBus so subscribers receive the loaded
        // data.
        EventBus.getDefault().post(m_imsTechnologyInfo);

        // Strips CR and LF so a multi-line title shows on one line.
        m_textName.setText(m_imsTechnologyInfo.m_szTitle.replace("\r", "").replace("\n", ""));
        m_textTime.setText(String.format("发布时间 : %s", CMTool.getFormatedTime(m_imsTechnologyInfo.m_ulCreateTime)));
        m_textViewCount.setText(String.format("浏览次数: %d", m_imsTechnologyInfo.m_ulViewCount));
        m_textIndustry.setText(m_imsTechnologyInfo.m_szIndustry);
        m_textField.setText(m_imsTechnologyInfo.m_szField);
        m_textKeyWord.setText(m_imsTechnologyInfo.m_szKeyword);

        // 给图片添加max-width，给table标签设置宽度，使其适应webview宽度
        String szBrief = m_imsTechnologyInfo.m_szBrief.trim().replace("<img", "<img style=\"max-width:100%;height:auto;\"").replace("<table", "<table width=\"100%\"");
        // Line breaks become <br/> only after the img and table rewrite and the span wrap; for
        // example "a\nb" becomes the span containing "a<br/>b".
        szBrief = ("<span style=\"line-height:180%;word-break:break-all;\">" + szBrief + "</span>").replace("\n", "<br/>");
        //设置支持中文字符
        m_webBrief.loadDataWithBaseURL(null, szBrief, "text/html", "UTF-8", null);
        //设置webView默认字体大小
        m_webBrief.getSettings().setDefaultFontSize(14);
        if (m_imsTechnologyInfo.m_szOther != null && !m_imsTechnologyInfo.m_szOther.equals("")) {
            String[] m_otherArray = m_imsTechnologyInfo.m_szOther.split("\\^");

            for (String s : m_otherArray) {
                String[] m_split = s.replace("\r\n", "").trim().split(":");

                if (m_split.length != 2) {
                    continue;
                }

                // A row is inflated without a parent and then added to the divider. The divider
                // becomes visible once at least one row is added; if every entry is skipped, its
                // visibility is left as it was.
                LinearLayout layoutFile = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.index_technology_info, null);
                ((TextView) layoutFile.findViewById(R.id.text_label)).setText(m_split[0]);
                ((TextView) layoutFile.findViewById(R.id.text_product)).setText(m_split[1]);
                ((LinearLayout) layoutFile.findViewById(R.id.layout_item)).setTag("tag");
                m_layoutDivider.addView(layoutFile);
                m_layoutDivider.setVisibility(View.VISIBLE);
            }
        } else {
            m_layoutDivider.setVisibility(View.GONE);
        }

        m_layoutDivider.invalidate();
    }

    private void addImageClickListener() {
        //加载assets中的imageload.js脚本，为页面中的图片添加点击事件
        String imageloadJS = getFromAssets("imageload.js");

        // The whole asset text goes to loadUrl unchanged; nothing runs when getFromAssets returns
        // an empty string.
        if (!TextUtils.isEmpty(imageloadJS)) {
            m_webBrief.loadUrl(imageloadJS);
        }
    }

    /**
     * readLine drops line terminators, so lines are joined with no separator: "a\nb" becomes "ab".
     * Any error while opening or reading returns "", and the reader is closed in finally whether
     * or not reading succeeded.
     */
    private String getFromAssets(String fileName) {
        String s = "";
        BufferedReader bufReader = null;

        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";

            while ((line = bufReader.readLine()) != null) {
                s += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return s;
    }

    //js通信接口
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

    private void OnFetchUserBaseInfo(CmdPacket inCmdPacket) {
        m_imsUserInfo = new ImsUserInfo(inCmdPacket);

        // Telephone, mobile, email and address are blanked unless the user is a friend; the call
        // and SMS handlers rely on these blanks to do nothing for non-friends.
        if (!m_app.m_IMCImpl.IsMyFriend(m_imsUserInfo.m_ulUserID)) {
            m_imsUserInfo.m_szTelephone = "";
            m_imsUserInfo.m_szMobile = "";
            m_imsUserInfo.m_szEmail = "";
            m_imsUserInfo.m_szAddress = "";
        }

        m_textContactName.setText(m_imsUserInfo.m_szNickName);
        m_textContactTelephone.setText(m_imsUserInfo.m_szTelephone);
        m_textContactMobile.setText(m_imsUserInfo.m_szMobile);
        m_textContactEmail.setText(m_imsUserInfo.m_szEmail);
        String szAddress;

        // When m_usAuth is 1 the full address is shown, which is empty for non-friends. Otherwise
        // empty parts are left out: province "A", city "" and region "R" give "A R".
        if (m_imsUserInfo.m_usAuth == 1) {
            szAddress = m_imsUserInfo.m_szAddress;
        } else {
            String szProvince = "";
            String szCity = "";

            if (!m_imsUserInfo.m_szProvince.equals("")) {
                szProvince = m_imsUserInfo.m_szProvince + " ";
            }

            if (!m_imsUserInfo.m_szCity.equals("")) {
                szCity = m_imsUserInfo.m_szCity + " ";
            }

            szAddress = szProvince + szCity + m_imsUserInfo.m_szRegion;
        }

        m_textContactAddress.setText(szAddress);
    }

    /**
     * Builds a new popup each time it is called. The page link is built from the record ID, and
     * szText is the brief reduced by CMTool.HtmlText once, when the menu opens.
     */
    private void InitMenuPopWindow() {
        View popView = LayoutInflater.from(this).inflate(R.layout.view_news_content_menu, null);
        LinearLayout layoutCancle = (LinearLayout) popView.findViewById(R.id.layout_cancle);
        LinearLayout layoutShare = (LinearLayout) popView.findViewById(R.id.layout_share);
        LinearLayout layoutShareWechat = (LinearLayout) popView.findViewById(R.id.layout_share_wechat);
        LinearLayout layoutShareWechatCircle = (LinearLayout) popView.findViewById(R.id.lauout_share_wechat_circle);
        LinearLayout layoutShareSina = (LinearLayout) popView.findViewById(R.id.layout_share_sina);
        LinearLayout layoutShareQzone = (LinearLayout) popView.findViewById(R.id.lauout_share_qzone);
        LinearLayout layoutCollect = (LinearLayout) popView.findViewById(R.id.layout_collect);
        LinearLayout layoutCopyLink = (LinearLayout) popView.findViewById(R.id.layout_copy_link);
        LinearLayout layoutBUg = (LinearLayout) popView.findViewById(R.id.layout_bug);
        String szNewsUri = String.format("http://m.portal.example/TechnologyView.aspx?technologyid=%s", m_imsTechnologyInfo.m_szTechnologyID);
        String szImageUri = String.format("http://app.portal.example/software/sharelogo.png");
        final String szText = CMTool.HtmlText(m_imsTechnologyInfo.m_szBrief);

        // A tap on the dimmed area outside the menu items closes the menu.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });

        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(TechnologyViewActivity.this);
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();

                // 分享时Notification的图标和文字
                oks.setNotification(R.mipmap.notify, getString(R.string.app_name));
                // title标题
                oks.setTitle(m_imsTechnologyInfo.m_szTitle);
                // titleUrl是标题的网络链接
                oks.setTitleUrl(szNewsUri);

                // Long texts keep their first 100 characters. Every text gets the "view details"
                // suffix and link, so a 250-character brief shares 100 characters plus the suffix.
                if (szText.length() > 100) {
                    oks.setText(szText.substring(0, 100) + "... 查看详情：" + szNewsUri);
                } else {
                    oks.setText(szText + "... 查看详情：" + szNewsUri);
                }

                oks.setImageUrl(szImageUri);
                oks.setUrl(szNewsUri);
                // site是分享此内容的网站名称
                oks.setSite(getString(R.string.app_name));
                // siteUrl是分享此内容的网站地址
                oks.setSiteUrl(String.format("http://www.site.example/"));

                // 启动分享GUI
                oks.show(TechnologyViewActivity.this);
            }
        });

        // Shares a web page card with title, text, image and link to the WeChat friends platform.
        layoutShareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(TechnologyViewActivity.this);
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_imsTechnologyInfo.m_szTitle);
                sp.setText(szText);
                sp.setImageUrl(szImageUri);
                sp.setUrl(szNewsUri);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform wechat = ShareSDK.getPlatform (Wechat.NAME);
                wechat.share(sp);
            }
        });

        // Same card as the WeChat friends share, sent to WeChat Moments instead.
        layoutShareWechatCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(TechnologyViewActivity.this);
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_imsTechnologyInfo.m_szTitle);
                sp.setText(szText);
                sp.setImageUrl(szImageUri);
                sp.setUrl(szNewsUri);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform wechat = ShareSDK.getPlatform (WechatMoments.NAME);
                wechat.share(sp);
            }
        });

        // Sends only text and image to Weibo, with the link placed inside the text and the same
        // 100-character cut as the one-key share.
        layoutShareSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(TechnologyViewActivity.this);
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                if(szText.length()>100 ){
                    sp.setText(szText.substring(0, 100) + "... 查看详情：" + szNewsUri);
                }else {
                    sp.setText(szText + "... 查看详情：" + szNewsUri);
                }
                sp.setImageUrl(szImageUri);
                Platform weibo = ShareSDK.getPlatform (SinaWeibo.NAME);
                weibo.share(sp);
            }
        });

        // Shares to QZone with a title link and site fields; the text is the full plain-text
        // brief, not cut.
        layoutShareQzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(TechnologyViewActivity.this);
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                // title标题
                sp.setTitle(m_imsTechnologyInfo.m_szTitle);
                // titleUrl是标题的网络链接
                sp.setTitleUrl(szNewsUri);
                // text是分享文本
                sp.setText(szText);
                // 图片的网络地址
                sp.setImageUrl(szImageUri);
                // site是分享此内容的网站名称
                sp.setSite("软件通");
                // siteUrl是分享此内容的网站地址
                sp.setSiteUrl(String.format("http://www.site.example/"));

                Platform qzone = ShareSDK.getPlatform (QZone.NAME);
                qzone.share(sp);
            }
        });

        layoutCopyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses android.text.ClipboardManager, whose setText puts the page link on the
                // clipboard as plain text.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboardManager.setText(szNewsUri);
                Toast toast = Toast.makeText(TechnologyViewActivity.this, "复制链接成功", Toast.LENGTH_SHORT);
                toast.show();
                m_popupMore.dismiss();
            }
        });

        layoutBUg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                // The tapped index picks the reason, which is appended straight after the ID with
                // no separator, for example "technologyid:42重复信息". The thank-you toast is shown as
                // soon as the request is sent, whatever its result.
                final String[] items = new String[]{
                        "正文缺失或错误",
                        "内容有误",
                        "重复信息"
                };

                Dialog dialog = new AlertDialog.Builder(TechnologyViewActivity.this).setAdapter(new ArrayAdapter<String>(TechnologyViewActivity.this, R.layout.bugreport_item,
                        items), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String szProduct = "Android客户端";
                        String szFeedback = "technologyid:" + m_imsTechnologyInfo.m_szTechnologyID + items[which];
                        String szEmail = "userid:" + m_app.GetLocalUserID();

                        IHomeResource iHomeResource = UtilHttpRequest.getIHomeResource();
                        Call<Object> call = iHomeResource.AddFeedback(MyApplication.m_szSessionId, szProduct, szFeedback, szEmail, "android");
                        UtilModel.FetchMap(TechnologyViewActivity.this, call, new ResultStringCallBack() {
                            @Override
                            public void onSuccess(Map<String, String> map) {

                            }

                            @Override
                            public void onFailure(String string) {

                            }
                        });

                        toast("感谢您的反馈");
                    }
                }).setNegativeButton("取消", null).create();
                dialog.show();
            }
        });

        // Uses the same login check and toggle as the favorite button; the view argument is unused
        // there, so null is passed.
        layoutCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                action_Right2Image(null);
            }
        });

        layoutCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });

        // The popup fills the screen. When showAtLocation runs, the background is the
        // semi-transparent black drawable; the focus, outside-touch and empty bitmap background
        // settings made after showing take effect through update().
        m_popupMore = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        m_popupMore.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_popupMore.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        m_popupMore.setBackgroundDrawable(dw);
        // Anchored at the bottom centre of the window that holds R.id.m_back.
        m_popupMore.showAtLocation((View) findViewById(R.id.m_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        m_popupMore.setFocusable(true);
        m_popupMore.setBackgroundDrawable(new BitmapDrawable());
        m_popupMore.setOutsideTouchable(true);
        m_popupMore.update();
    }
}
