/*
 * Shows the web page named in the launch intent inside a WebView and offers a share menu for it.
 * initVariables reads the URL and title extras and closes the screen if the URL is empty. loadData
 * configures the WebView and calls loadWeb, which checks the URL's HTTP status off the main thread
 * and loads the page only when the answer is 200; otherwise it shows the error view, and
 * action_LoadAgain retries from there. The page title reported by the WebView replaces m_szTitle,
 * and the share icon opens a popup whose entries share or copy m_szWebUrl together with that
 * title.
 */
package cn.drarorio.activity.homePage;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.StringUtils;

public class MainWebActivity extends BaseActivity {

    private WebView m_webView;
    private PopupWindow m_popupMore;
    /**
     * URL from the launch intent; it is not updated as the user follows links, so the share and
     * copy entries use the starting page even after navigation.
     */
    private String m_szWebUrl;
    /**
     * Starts as the intent title, with null turned into empty, and is overwritten by each page
     * title the WebView reports; setTitle and the share entries read it.
     */
    private String m_szTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_we_chat_web;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Shows the title held at this point; onReceivedTitle replaces it once a page reports its
        // own.
        this.setTitle(m_szTitle);

        m_webView = (WebView) this.findViewById(R.id.webView);
        setResourceRight1Image(R.mipmap.icon_share);
    }

    @Override
    public void action_Right1Image(View v) {
        // Each tap builds a fresh popup and replaces m_popupMore with it.
        InitMenuPopWindow();
    }

    @Override
    protected void initVariables() {
        m_szWebUrl = getIntent().getStringExtra("weburl");
        m_szTitle = getIntent().getStringExtra("title");

        // Normalising a missing title to empty keeps setTitle and the share parameters from
        // receiving null.
        if (m_szTitle == null || m_szTitle.length() == 0){
            m_szTitle = "";
        }

        // With no URL there is nothing to show, so the screen closes right after the toast.
        if (StringUtils.isEmpty(m_szWebUrl)) {
            toast("系统异常，请稍候重试！");
            finish();
        }
    }

    @Override
    protected void loadData() {
        String appCachePath = CMTool.WEB_DIR;
        m_webView.getSettings().setJavaScriptEnabled(true);// 开启JavaScript支持
        m_webView.getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes of application cache, stored under CMTool.WEB_DIR.
        m_webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓冲大小
        m_webView.getSettings().setAppCachePath(appCachePath);
        m_webView.getSettings().setAllowFileAccess(false);
        m_webView.getSettings().setAppCacheEnabled(true);
        m_webView.setWebViewClient(new WebViewClient() {
            // 所有链接都在本WebView中打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every clicked link inside this
                // WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateSuccessView();

                // The share icon is shown only after a page finishes, so the menu is not offered
                // before content appears.
                setShowRight1Image(true);
            }
        });

        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Storing the title here means later shares use the page's own title rather than
                // the intent extra.
                m_szTitle = title;
                setTitle(m_szTitle);
            }
        };
        m_webView.setWebChromeClient(wvcc);

        loadWeb();
    }

    @Override
    public void action_LoadAgain() {
        // The error view's retry runs the same status check and load again.
        loadWeb();
    }

    private void loadWeb() {
        // The status check is a network call, so it runs in doInBackground; the result is handled
        // in onPostExecute on the UI thread, where views may be changed.
        new AsyncTask<String, Integer, String>() {
            protected String doInBackground(String... params) {
                // Concatenating with an empty string turns the status into text, e.g. 404 becomes
                // "404", which the string comparison below expects.
                String code = "" + CMTool.getRespStatus(m_szWebUrl);
                return code;
            }

            protected void onPostExecute(String string) {
                super.onPostExecute(string);
                // Any status but 200, e.g. 404, hides the WebView and shows the error view; 200
                // makes it visible and loads the URL.
                if (!"200".equals(string)) {
                    m_webView.setVisibility(View.GONE);
                    updateErrorView();
                } else {
                    m_webView.setVisibility(View.VISIBLE);
                    m_webView.loadUrl(m_szWebUrl);
                }
            }
        }.execute();
    }

    @Override
    public void back(View v) {
        finish();
    }

    // 监听返回按钮事件
    @Override
    public void onBtnCancel() {
        // Back walks the WebView history first, so only on the first page does it close the screen
        // with the slide-out animation.
        if (m_webView.canGoBack()) {
            m_webView.goBack();
        } else { // 返回前一个页面
            finish();
            overridePendingTransition(R.anim.in_from_left,
                    R.anim.out_to_right);
        }
    }

    /**
     * 创建POPUPWINDOW
     */
    private void InitMenuPopWindow() {
        View popView = LayoutInflater.from(this).inflate(
                R.layout.view_listen_menu, null);
        LinearLayout layoutCancle = (LinearLayout) popView
                .findViewById(R.id.layout_cancle);

        LinearLayout layoutShare = (LinearLayout) popView.findViewById(R.id.layout_share);
        LinearLayout layoutShareWechat = (LinearLayout) popView.findViewById(R.id.layout_share_wechat);
        LinearLayout layoutShareWechatCircle = (LinearLayout) popView.findViewById(R.id.lauout_share_wechat_circle);
        LinearLayout layoutShareSina = (LinearLayout) popView.findViewById(R.id.layout_share_sina);
        LinearLayout layoutShareQzone = (LinearLayout) popView.findViewById(R.id.lauout_share_qzone);
        LinearLayout layoutCopyLink = (LinearLayout) popView.findViewById(R.id.layout_copy_link);
        // The same image link is attached by each share entry that sets an image.
        final String szImageUri = String.format("http://share.example/sharelogo.png");

        // m_popupMore is assigned only after these listeners are registered, but before any can
        // fire, so each dismiss call closes the popup just built.
        popView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });
        // 一键分享
        layoutShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                m_popupMore.dismiss();

                // Each entry initializes ShareSDK itself before sharing.
                ShareSDK.initSDK(MainWebActivity.this);
                // The one-key share opens the library's own platform chooser, filled with title,
                // link, text, image and site fields.
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();

                // 分享时Notification的图标和文字
                oks.setNotification(R.mipmap.notify, getString(R.string.app_name));
                // title标题
                oks.setTitle(m_szTitle);
                // titleUrl是标题的网络链接
                oks.setTitleUrl(m_szWebUrl);
                // text是分享文本
                oks.setText(m_szTitle);
                // imageUrl
                oks.setImageUrl(szImageUri);

                // url
                oks.setUrl(m_szWebUrl);
                // site是分享此内容的网站名称
                oks.setSite(getString(R.string.app_name));
                // siteUrl是分享此内容的网站地址
                oks.setSiteUrl(String.format("http://www.site.example/"));

                // 启动分享GUI
                oks.show(MainWebActivity.this);
            }
        });

        // 分享到微信好友
        layoutShareWechat.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                m_popupMore.dismiss();

                ShareSDK.initSDK(MainWebActivity.this);

                // Builds webpage-type share parameters with title, text, image and page URL and
                // sends them straight to the WeChat friends platform without a chooser.
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_szTitle);
                sp.setText(m_szTitle);
                sp.setImageUrl(szImageUri);
                sp.setUrl(m_szWebUrl);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.share(sp);
            }
        });
        // 分享到微信朋友圈
        layoutShareWechatCircle.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(MainWebActivity.this);

                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_szTitle);
                sp.setText(m_szTitle);
                sp.setImageUrl(szImageUri);
                sp.setUrl(m_szWebUrl);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                // Same parameters as the entry above, sent to the WeChat moments platform instead.
                Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
                wechat.share(sp);
            }
        });
        // 分享到新浪微博
        layoutShareSina.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(MainWebActivity.this);
                // Weibo receives only text and image; the page URL is not attached.
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setText(m_szTitle);
                sp.setImageUrl(szImageUri);
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.share(sp);
            }
        });
        // 分享到QQ空间
        layoutShareQzone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(MainWebActivity.this);

                // QZone gets the title linked to the page URL, plus text, image and a fixed site
                // name and address.
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_szTitle);
                sp.setTitleUrl(m_szWebUrl);
                sp.setText(m_szTitle);
                sp.setImageUrl(szImageUri);
                sp.setSite("软件通");
                sp.setSiteUrl(String.format("http://www.site.example/"));

                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.share(sp);
            }
        });

        layoutCopyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the launch URL through the text-only clipboard API, then confirms with a
                // toast and closes the popup.
                ClipboardManager clipboardManager
                        = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboardManager.setText(m_szWebUrl);
                Toast toast = Toast.makeText(MainWebActivity.this, "复制链接成功", Toast.LENGTH_SHORT);
                toast.show();
                m_popupMore.dismiss();
            }
        });

        // 取消
        layoutCancle.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });
        // Full-window size lets the popup cover the screen, so taps on its own view anywhere
        // dismiss it.
        m_popupMore = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        m_popupMore.setBackgroundDrawable(new ColorDrawable(0));
        m_popupMore.setAnimationStyle(R.style.AnimBottom);

        ColorDrawable dw = new ColorDrawable(0xb0000000);
        m_popupMore.setBackgroundDrawable(dw);
        // Shown at the bottom center of the window that holds the m_back view.
        m_popupMore.showAtLocation((View) findViewById(R.id.m_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                0);
        // Focus, a background drawable and outside touch are set after showing, and update()
        // applies them to the window already on screen.
        m_popupMore.setFocusable(true);
        m_popupMore.setBackgroundDrawable(new BitmapDrawable());
        m_popupMore.setOutsideTouchable(true);
        m_popupMore.update();
    }
}
