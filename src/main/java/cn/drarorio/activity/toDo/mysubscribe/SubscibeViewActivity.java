/*
 * Shows the full detail page for one subscribed news item, which arrives as a push packet rather
 * than an HTTP reply. loadData asks the application's m_IMCImpl to fetch the item whose id came in
 * the intent, and the application later delivers the result to OnC2SReceivedPacket, which works
 * because initVariables registered this activity as a packet listener (onDestroy removes it).
 * OnFetchWebNews turns the packet into m_imsNews, fills the labels, renders the body as plain text
 * or as HTML in a WebView, and then requests the item's attached files. Favourite toggling,
 * sharing, link copying and error feedback all read m_imsNews, so they depend on that packet
 * having been handled. A JavaScript bridge lets a tap on an image in the WebView open it in
 * ShowWebImageActivity.
 */
package cn.drarorio.activity.toDo.mysubscribe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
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
import cn.drarorio.activity.homePage.ShowWebImageActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IHomeResource;
import cn.drarorio.interfaces.INewsResource;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsNews;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.viewModel.PolicyViewModel;
import cn.drarorio.viewModel.UtilModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import retrofit2.Call;

/**
 * Detail screen for a subscribed news item; receives its data through IPacketNotify callbacks from
 * the application object.
 */
public class SubscibeViewActivity extends BaseActivity implements IPacketNotify {

    /**
     * Stays null until the first FETCH_WEB_NEWS packet is handled; each later packet replaces it
     * with a fresh object.
     */
    private ImsNews m_imsNews;

    private TextView m_textNews;
    private TextView m_textType;
    private TextView m_textTime;
    private TextView m_textViewCount;
    private TextView m_textDepartment;
    private TextView m_textRegion;
    private TextView m_textContent;
    private WebView m_webContent;
    private ImageView m_imageDown, m_imageCollect, m_imageShare;
    private TextView m_textField;
    private TextView m_textIndustry;

    private MyApplication m_application;
    private ScrollView m_viewScroll;
    private LinearLayout m_layoutType, m_layoutDepartment, m_layoutRegion, m_layoutIndustry, m_layoutField;
    private PopupWindow m_popupMore;
    /**
     * Favourite state kept only in this activity: it starts false and changes only in the success
     * callbacks of the add and delete requests.
     */
    private boolean m_bIsCollection = false;
    /**
     * Attachment section; the download icon (tag 3) scrolls to its top when it is on screen.
     */
    private LinearLayout m_layoutFileList;
    private LinearLayout m_layoutFileContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_subscribe_view;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * m_textBack and m_textTitle are fields inherited from BaseActivity; the header views come
     * from getViewById, the body views from findViewById.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();
        //控件初始化
        m_textBack = (TextView) getViewById(R.id.text_back);
        m_textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnCancel();
            }
        });
        m_textTitle = (TextView) getViewById(R.id.text_title);
        m_textTitle.setVisibility(View.VISIBLE);
        m_textTitle.setText("新闻详情");
        m_imageDown = (ImageView) getViewById(R.id.m_right3image);
        m_imageDown.setImageResource(R.mipmap.icon_download);
        m_imageCollect = (ImageView) getViewById(R.id.m_right2image);
        m_imageShare = (ImageView) getViewById(R.id.m_right1image);
        m_imageShare.setImageResource(R.mipmap.icon_share);
        // All three header icons start hidden here; the share, favourite and download actions are
        // still wired below.
        m_imageDown.setVisibility(View.GONE);
        m_imageCollect.setVisibility(View.GONE);
        m_imageShare.setVisibility(View.GONE);
        // Must run after m_imageCollect has been looked up, because it sets that view's image;
        // with the flag still false it shows the unsaved icon.
        UpdateCollection();
        m_imageDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightImageClick(3);
            }
        });
        m_imageCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightImageClick(2);
            }
        });
        m_imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightImageClick(1);
            }
        });

        m_textNews = (TextView) findViewById(R.id.text_news);
        m_layoutType = (LinearLayout) findViewById(R.id.layout_type);
        m_textType = (TextView) findViewById(R.id.text_type);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textViewCount = (TextView) findViewById(R.id.text_viewcount);
        m_layoutDepartment = (LinearLayout) findViewById(R.id.layout_department);
        m_textDepartment = (TextView) findViewById(R.id.text_department);
        m_layoutRegion = (LinearLayout) findViewById(R.id.layout_region);
        m_textRegion = (TextView) findViewById(R.id.text_region);
        m_textContent = (TextView) findViewById(R.id.text_content);
        m_webContent = (WebView) findViewById(R.id.web_content);
        m_textIndustry = (TextView) findViewById(R.id.text_industry);
        m_textField = (TextView) findViewById(R.id.text_field);
        m_layoutIndustry = (LinearLayout) findViewById(R.id.layout_industry);
        m_layoutField = (LinearLayout) findViewById(R.id.layout_field);
        m_viewScroll = (ScrollView) findViewById(R.id.scroll);

        m_layoutFileList = (LinearLayout) findViewById(R.id.layout_file_list);
        m_layoutFileContent = (LinearLayout) findViewById(R.id.layout_file_content);

        // Overwrites the title set above, so this text is the one the user sees.
        m_textTitle.setText("订阅详情");
        setShowRight1Image(false);

        // JavaScript must be on for the injected asset script and for page code to reach the
        // bridge; "imagelistener" is the name page script uses to call openImage.
        m_webContent.getSettings().setJavaScriptEnabled(true);
        m_webContent.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");

        // onLoadResource fires once for every resource the page loads, so the asset script is read
        // and injected again each time, for example once per image.
        m_webContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                addImageClickListener();
            }
        });
    }

    /**
     * Tag 1 opens the share menu, 2 toggles the favourite, 3 jumps to the attachments; any other
     * tag does nothing.
     */
    private void rightImageClick(int tag) {
        switch (tag) {
            case 1:
                InitMenuPopWindow();
                break;
            case 2:
                AddFavorite();
                break;
            case 3:
                // isShown also requires every ancestor to be visible, so the scroll happens only
                // when the attachment list can really be seen; otherwise a "no attachments to
                // download" toast appears.
                if (m_layoutFileList.hasWindowFocus() && m_layoutFileList.getVisibility() == View.VISIBLE && m_layoutFileList.isShown()) {
                    m_viewScroll.scrollTo(0, m_layoutFileList.getTop());
                } else {
                    Toast toast = Toast.makeText(this, "没有附件可供下载", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
        }

    }

    /**
     * Sends the news id as a string together with the session id; on success it clears the flag
     * and resets the icon, and on failure the state is left as it was.
     */
    private void DeleteFavourite() {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        String szNewsID = m_imsNews.m_ulNewsID + "";
        Call<Object> call = iNewsResource.DeleteMyFavourite(szNewsID,MyApplication.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite(SubscibeViewActivity.this, call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                m_bIsCollection = false;
                UpdateCollection();
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * Toggles the favourite only for a logged-in user; otherwise it opens the login screen with
     * extra "mark"="login" and a slide-in transition.
     */
    private void AddFavorite() {
        if (m_application.IsLogin()) {
            if (m_bIsCollection) {
                DeleteFavourite();
            } else
                OnAddFavorite();
            // Runs before the asynchronous request returns, so it redraws the old state; the
            // success callback redraws the icon again with the new value.
            UpdateCollection();
        } else {
            Intent in = new Intent(this, LoginActvity.class);
            in.putExtra("mark", "login");
            startActivity(in);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Chooses the filled or outline save icon from m_bIsCollection alone.
     */
    private void UpdateCollection() {
        if (m_bIsCollection)
            m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
        else
            m_imageCollect.setImageResource(R.mipmap.icon_news_save);
    }

    private void OnAddFavorite() {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        // Unlike the delete call, this request takes the numeric news id with the session id
        // first.
        Call<Object> call = iNewsResource.AddFavorite(MyApplication.m_szSessionId,m_imsNews.m_ulNewsID);
        PolicyViewModel.AddFavorite(SubscibeViewActivity.this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_bIsCollection = true;
                UpdateCollection();
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * Registers this activity for packet callbacks; it has to be in place before loadData's
     * request is answered, or the FETCH_WEB_NEWS reply is never seen here.
     */
    @Override
    protected void initVariables() {
        //全局变量初始化
        m_application = (MyApplication) getApplication();
        m_application.AddPacketNotifyListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initVariables so the application stops calling back into
        // this activity once it is destroyed.
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void loadData() {
        // A missing "web_newsid" extra falls back to id 0, and the request is still sent.
        m_application.m_IMCImpl.FetchWebNews(getIntent().getLongExtra("web_newsid", 0));
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS, szCmd;
        szXNS = InCmdPacket.GetXns();
        szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_WEB_NEWS")) {
                OnFetchWebNews(InCmdPacket);
            } else if (szCmd.equals("FETCH_NEWS_FILE")) {
            }
        }
    }

    /**
     * Builds a new ImsNews from the packet through m_IMCImpl, shows the scroll view, and then
     * fills every label from it.
     */
    private void OnFetchWebNews(CmdPacket InCmdPacket) {
        m_viewScroll.setVisibility(View.VISIBLE);
        m_imsNews = new ImsNews();
        m_application.m_IMCImpl.PopCmdPacketToImsNews(InCmdPacket, m_imsNews);
        updateSuccessView();

        // An empty type string hides the whole type row; equals is called directly on these
        // fields, so they are expected to be non-null.
        m_layoutType.setVisibility(m_imsNews.m_szType.equals("") ? View.GONE : View.VISIBLE);
        m_textType.setText(m_imsNews.m_szType);
        m_textNews.setText(m_imsNews.m_szTitle);
        m_textTime.setText(String.format("发布时间: %s", CMTool.getNewsFormatedTime(m_imsNews.m_ulDate)));
        m_textViewCount.setText(String.format("浏览次数: %d", m_imsNews.m_ulViewCount));

        m_layoutDepartment.setVisibility(m_imsNews.m_szDepartment.equals("") ? View.GONE : View.VISIBLE);
        m_textDepartment.setText(m_imsNews.m_szDepartment);

        // The region row is always shown: place "中央" is shown by itself, otherwise province and
        // city are joined with a space, for example "A" and "B" give "A B".
        m_layoutRegion.setVisibility(View.VISIBLE);
        if (m_imsNews.m_szPlace.equals("中央"))
            m_textRegion.setText("中央");
        else
            m_textRegion.setText(String.format("%s %s", m_imsNews.m_szProvince, m_imsNews.m_szCity));

        m_textIndustry.setText(m_imsNews.m_szIndustry);
        m_layoutIndustry.setVisibility(m_imsNews.m_szIndustry.equals("") ? View.GONE : View.VISIBLE);
        m_textField.setText(m_imsNews.m_szField);
        m_layoutField.setVisibility(m_imsNews.m_szField.equals("") ? View.GONE : View.VISIBLE);

        // This is a plain substring test, so any content containing "img" or "table", even in
        // ordinary text, is rendered as HTML in the WebView.
        if (m_imsNews.m_szContent.contains("img") || m_imsNews.m_szContent.contains("table")) {
            m_textContent.setVisibility(View.GONE);
            m_webContent.setVisibility(View.VISIBLE);
            // Adds inline sizing so images and tables fit the screen width, for example "<img
            // src=x>" becomes "<img style=\"max-width:100%;height:auto;\" src=x>".
            String szContentString = m_imsNews.m_szContent.trim().replace("<img", "<img style=\"max-width:100%;height:auto;\"").replace("<table", "<table width=\"100%\"");
            szContentString = "<span style=\"line-height:180%;word-break:break-all;\">" + szContentString + "</span>";
            // HTML treats raw newlines as spaces, so each one becomes <br/> to keep the original
            // line breaks.
            szContentString = szContentString.replace("\n", "<br/>");
            // With a null base URL the page loads as about:blank, so only absolute image and link
            // URLs resolve.
            m_webContent.loadDataWithBaseURL(null, szContentString, "text/html", "UTF-8", null);
            m_webContent.getSettings().setDefaultFontSize(16);
        } else {
            m_textContent.setVisibility(View.VISIBLE);
            m_webContent.setVisibility(View.GONE);
            m_textContent.setText(m_imsNews.m_szContent.trim());
        }

        m_textContent.setText(m_imsNews.m_szContent.trim());
        // Returns to the top, because the view may still be scrolled from an earlier item.
        m_viewScroll.scrollTo(0, 0);
        // Asks for this item's attached files; the reply comes back as a FETCH_NEWS_FILE packet.
        m_application.m_IMCImpl.FetchNewsFile(m_imsNews.m_ulNewsID);
    }

    /**
     * loadUrl treats the asset text as a URL, so for it to run inside the current page the file
     * has to hold a javascript: URL; an empty read skips the call.
     */
    private void addImageClickListener() {
        String imageloadJS = getFromAssets("imageload.js");
        if (!TextUtils.isEmpty(imageloadJS)) {
            m_webContent.loadUrl(imageloadJS);
        }
    }

    /**
     * Joins the lines with no separator, for example "a" and "b" become "ab", so the asset script
     * must not depend on line breaks, such as // comments.
     */
    private String getFromAssets(String fileName) {
        String result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                result += line;
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Builds a new full-screen bottom menu on every call; every item except copy-link dismisses it
     * first, and copy-link dismisses it after its toast.
     */
    private void InitMenuPopWindow() {
        View popView = LayoutInflater.from(this).inflate(R.layout.view_news_content_menu, null);
        final LinearLayout layoutCancle = (LinearLayout) popView.findViewById(R.id.layout_cancle);
        final LinearLayout layoutShare = (LinearLayout) popView.findViewById(R.id.layout_share);
        final LinearLayout layoutShareWechat = (LinearLayout) popView.findViewById(R.id.layout_share_wechat);
        final LinearLayout layoutShareWechatCircle = (LinearLayout) popView.findViewById(R.id.lauout_share_wechat_circle);
        final LinearLayout layoutShareSina = (LinearLayout) popView.findViewById(R.id.layout_share_sina);
        final LinearLayout layoutShareQzone = (LinearLayout) popView.findViewById(R.id.lauout_share_qzone);
        final LinearLayout layoutCollect = (LinearLayout) popView.findViewById(R.id.layout_collect);
        final LinearLayout layoutCopyLink = (LinearLayout) popView.findViewById(R.id.layout_copy_link);
        final LinearLayout layoutBUg = (LinearLayout) popView.findViewById(R.id.layout_bug);

        // Public link to the item; for news id 42 the query ends in "newsid=42".
        final String szNewsUri = String.format("http://m.newsportal.example/NewsView.aspx?newsid=%d", m_imsNews.m_ulNewsID);
        final String szImageUri = String.format("http://app.newsportal.example/software/sharelogo.png");

        // Tapping the dimmed backdrop, the root view outside any item, closes the menu.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });
        // Opens ShareSDK's one-key share panel so the user can pick a platform there, instead of
        // going straight to one platform.
        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(SubscibeViewActivity.this);
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();
                // 设置显示标题使用新的图标
                oks.setNotification(R.mipmap.notify, getString(R.string.app_name));
                // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
                oks.setTitle(m_imsNews.m_szTitle);
                // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
                oks.setTitleUrl(szNewsUri);
                // text是分享文本，所有平台都需要这个字段
                if (m_imsNews.m_szContent.length() > 100) {
                    oks.setText(m_imsNews.m_szContent.substring(0, 100) + "... 查看详情：" + szNewsUri);
                } else {
                    oks.setText(m_imsNews.m_szContent + "... 查看详情：" + szNewsUri);
                }
                oks.setImageUrl(szImageUri);
                // url仅在微信（包括好友和朋友圈）中使用
                oks.setUrl(szNewsUri);
                // site是分享此内容的网站名称，仅在QQ空间使用
                oks.setSite(getString(R.string.app_name));
                // siteUrl是分享此内容的网站地址，仅在QQ空间使用
                oks.setSiteUrl(String.format("http://www.portalsite.example/"));

                // 启动分享GUI
                oks.show(SubscibeViewActivity.this);
            }
        });
        // Shares straight to a WeChat chat without a chooser, as a webpage card with the title,
        // full content and logo that links to szNewsUri.
        layoutShareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(SubscibeViewActivity.this);

                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_imsNews.m_szTitle);
                sp.setText(m_imsNews.m_szContent);
                sp.setImageUrl(szImageUri);
                sp.setUrl(szNewsUri);

                sp.setShareType(Platform.SHARE_WEBPAGE);

                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.share(sp);
            }
        });
        // Same webpage card as the WeChat chat share, but sent to WeChat Moments.
        layoutShareWechatCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(SubscibeViewActivity.this);

                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_imsNews.m_szTitle);
                sp.setText(m_imsNews.m_szContent);
                sp.setImageUrl(szImageUri);
                sp.setUrl(szNewsUri);

                sp.setShareType(Platform.SHARE_WEBPAGE);

                Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
                wechat.share(sp);
            }
        });
        // Weibo gets only text and image, so the link is carried inside the text, truncated the
        // same way as the one-key share.
        layoutShareSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(SubscibeViewActivity.this);

                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                if (m_imsNews.m_szContent.length() > 100) {
                    sp.setText(m_imsNews.m_szContent.substring(0, 100) + "... 查看详情：" + szNewsUri);
                } else {
                    sp.setText(m_imsNews.m_szContent + "... 查看详情：" + szNewsUri);
                }
                sp.setImageUrl(szImageUri);

				/*
				 * 指定分享到新浪微博平台
				 */
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.share(sp);
            }
        });
        // QZone gets a title linked to the news page, the untruncated content, the logo, and a
        // fixed site name and site URL.
        layoutShareQzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(SubscibeViewActivity.this);

                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                // title标题，印象笔记、邮箱、信息、微信、人人网和 QQ 空间使用
                sp.setTitle(m_imsNews.m_szTitle);
                // titleUrl 是标题的网络链接，仅在人人网和 QQ 空间使用
                sp.setTitleUrl(szNewsUri);
                sp.setText(m_imsNews.m_szContent);
                sp.setImageUrl(szImageUri);
                sp.setSite("软件通");
                sp.setSiteUrl(String.format("http://www.portalsite.example/"));

                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.share(sp);
            }
        });
        // Copies the news link with the text-only clipboard API and confirms it with a toast.
        layoutCopyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(szNewsUri);

                Toast toast = Toast.makeText(SubscibeViewActivity.this, "复制链接成功", Toast.LENGTH_SHORT);
                toast.show();
                m_popupMore.dismiss();
            }
        });
        // Offers three report reasons; the chosen index selects the text that is sent.
        layoutBUg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();

                final String[] items = new String[]{
                        "正文，图片缺失或错误", "内容有误",
                        "重复信息"
                };
                Dialog dialog = new AlertDialog.Builder(SubscibeViewActivity.this)
                        .setAdapter(new ArrayAdapter<String>(SubscibeViewActivity.this, R.layout.bugreport_item, items),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String szProduct = "Android客户端";  //产品名称
                                        // The reason follows the id with no separator, for example
                                        // id 42 with "重复信息" gives "newsid:42重复信息".
                                        String szFeedback = "newsid:" + m_imsNews.m_ulNewsID + items[which];
                                        // The user id is sent in the feedback's email field.
                                        String szEmail ="userid:" + m_application.GetLocalUserID();

                                        IHomeResource iHomeResource = UtilHttpRequest.getIHomeResource();
                                        Call<Object> call = iHomeResource.AddFeedback(MyApplication.m_szSessionId, szProduct, szFeedback, szEmail, "android");
                                        UtilModel.FetchMap(SubscibeViewActivity.this, call, new ResultStringCallBack() {
                                            @Override
                                            public void onSuccess(Map<String,String> map) {
                                            }

                                            @Override
                                            public void onFailure(String errorMsg) {

                                            }
                                        });

                                        // Shown as soon as the request is sent, before any reply,
                                        // whatever the outcome.
                                        toast("感谢您的反馈");
                                    }
                                }
                        ).setNegativeButton("取消", null)
                        .create();
                dialog.show();
            }
        });
        // Acts the same as the header favourite icon (tag 2), including the login redirect.
        layoutCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                AddFavorite();
            }
        });
        layoutCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });

        //显示PopupWindow
        m_popupMore = new PopupWindow(popView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // The background is set three times and only the last one, set after showing, stays;
        // 0xB0000000 is a partly transparent black backdrop.
        m_popupMore.setBackgroundDrawable(new ColorDrawable(0));
        m_popupMore.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        m_popupMore.setBackgroundDrawable(dw);
        // The back label is only an anchor for its window token; the menu sits at the bottom,
        // centred.
        m_popupMore.showAtLocation((View) findViewById(R.id.text_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Focus and outside-touch are changed after the popup is already showing, so the update()
        // call below is needed to apply them.
        m_popupMore.setFocusable(true);
        m_popupMore.setBackgroundDrawable(new BitmapDrawable());
        m_popupMore.setOutsideTouchable(true);
        m_popupMore.update();
    }

    /**
     * Bridge object passed to addJavascriptInterface; it holds a Context only to build the intent
     * in openImage.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * The annotation makes this method callable from page script; WebView calls it on its own
         * thread, not the UI thread, passing the image list string and the index of the tapped
         * image on to ShowWebImageActivity.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String object, int position) {
            Intent intent = new Intent();
            intent.putExtra("image_urls", object);
            intent.putExtra("position", position);
            intent.setClass(context, ShowWebImageActivity.class);
            SubscibeViewActivity.this.jumpActivity(intent);
        }
    }
}
