/*
 * Shows the full text of one policy interpretation article fetched by id, and lets the user
 * favourite it, share it, copy its link or report a problem with it. initVariables reads the id
 * and the starting favourite state from the launching intent into a placeholder ImsNews. The fetch
 * in loadData then replaces that object with the server copy, and OnFetchNews renders it either as
 * plain text or as styled HTML in a WebView and saves it to the local database. m_bIsCollection
 * drives the favourite icon and is flipped only in the add and delete success callbacks. HTML
 * content gets a script from assets injected on each resource load; that script calls back into
 * JavascriptInterface to open tapped images.
 */
package cn.drarorio.activity.homePage.policy;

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
import cn.drarorio.viewModel.UtilModel;
import cn.drarorio.db.DBMgr;
import cn.drarorio.interfaces.INewsResource;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsNews;
import cn.drarorio.utils.CMTool;
import cn.drarorio.viewModel.PolicyViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 解读全文
 */
public class NewsInterpretationViewActivity extends BaseActivity {

    private TextView m_textNews;
    private TextView m_textTime;
    private TextView m_textViewCount;
    private TextView m_textContent;

    /**
     * Used only when the article body contains "img" or "table"; otherwise m_textContent shows the
     * body.
     */
    private WebView m_webContent;

    /**
     * Holds only the id from the intent until FetchNews succeeds and swaps in the fetched object.
     * Every later method reads id, title and content from whichever object is current.
     */
    private ImsNews m_imsNews;
    private ScrollView m_scrollView;

    private MyApplication m_application;

    /**
     * Rebuilt on every InitMenuPopWindow call; the menu listeners dismiss whichever instance is
     * stored here.
     */
    private PopupWindow m_popupMore;

    private ImageView m_imageLogo;
    private LinearLayout m_layoutFoot;
    private LinearLayout m_layoutPolicyBack;
    private ImageView m_imageCollect;
    private ImageView m_imageShare;

    /**
     * Read from the "isNews" extra; defaults to false when the extra is absent.
     */
    private boolean m_bIsNews = false;//判断从政证息进入，直接从收藏进入——跳转不同界面
    /**
     * Seeded from the "isCollection" extra and then changed only by the favourite success
     * callbacks; UpdateCollection picks the icon from it.
     */
    private boolean m_bIsCollection = false;//判断是否收藏,true—收藏；false-未收藏

    @Override
    public int getMainLayout() {
        return R.layout.activity_news_interpretation_view;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // m_imsNews must already exist here, because UpdateCollection below reads its id; so
        // initVariables has to have run before this method.
        setHiddenTitleView();
        //返回
        m_textBack = (TextView) getViewById(R.id.text_back);
        m_textBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBtnCancel();
            }
        });

        m_textTitle = (TextView) getViewById(R.id.text_title);
        m_textTitle.setVisibility(View.VISIBLE);
        m_textTitle.setText("解读详情");

        m_imageCollect = (ImageView) getViewById(R.id.m_right2image);
        m_imageShare = (ImageView) getViewById(R.id.m_right1image);

        m_imageShare.setImageResource(R.mipmap.icon_share);
        m_imageCollect.setVisibility(View.VISIBLE);
        // The share icon starts hidden, so the share menu opens only through code that makes it
        // visible; the favourite icon is the only visible right-hand action.
        m_imageShare.setVisibility(View.GONE);

        UpdateCollection();

        m_imageCollect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rightImageClick(2);
            }
        });

        m_imageShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rightImageClick(1);
            }
        });

        m_scrollView = (ScrollView) findViewById(R.id.scroll_view);
        m_layoutPolicyBack = (LinearLayout) getViewById(R.id.layout_policy_back);
        m_layoutFoot = (LinearLayout) findViewById(R.id.layout_foot);

        m_textNews = (TextView) findViewById(R.id.text_news);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textViewCount = (TextView) findViewById(R.id.text_viewcount);

        m_webContent = (WebView) findViewById(R.id.web_content);
        m_textContent = (TextView) findViewById(R.id.text_content);

        m_webContent.getSettings().setJavaScriptEnabled(true);
        // Registers the bridge under the name "imagelistener"; the injected script has to call
        // openImage through that name.
        m_webContent.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
        m_webContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Runs on every resource the page loads, so the image script is injected again
                // each time, not once per page.
                addImageClickListener();
            }
        });

        m_imageLogo = (ImageView) findViewById(R.id.image_logo);

        // When the screen was opened from the news flow (m_bIsNews), closing it returns there.
        // Otherwise it opens the article itself in NewsViewActivity, with empty filter extras and
        // isInterpretation set to true.
        m_layoutPolicyBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (m_bIsNews) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(NewsInterpretationViewActivity.this, NewsViewActivity.class);
                    intent.putExtra("newsid", m_imsNews.m_ulNewsID);
                    intent.putExtra("type", "");
                    intent.putExtra("place", "");
                    intent.putExtra("department", "");
                    intent.putExtra("province", "");
                    intent.putExtra("city", "");
                    intent.putExtra("isInterpretation", true);
                    jumpActivity(intent);
                }
            }
        });
    }

    /**
     * 左右图标点击
     *
     * @param tag
     */
    private void rightImageClick(int tag) {
        // Tag 1 opens the share menu and tag 2 toggles the favourite; any other tag does nothing.
        switch (tag) {
            case 1:
                InitMenuPopWindow();
                break;

            case 2:
                AddFavorite();
                break;
        }
    }

    @Override
    public void onBtnCancel() {
        // Reports RESULT_OK only when the article is now not a favourite. For example, after a
        // successful delete sets m_ulIsCollection to 0, leaving the screen returns RESULT_OK.
        if (m_imsNews.m_ulIsCollection == 0) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /*
    * 添加收藏
    * */
    private void OnAddFavorite() {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        Call<Object> call =
                iNewsResource.AddFavoriteIteinterpretation(MyApplication.m_szSessionId, m_imsNews.m_ulNewsID);
        // The session id is passed first here but second in DeleteFavourite, following each
        // request's own parameter order. On failure the flags and icon stay as they were.
        PolicyViewModel.AddFavorite(NewsInterpretationViewActivity.this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // Both the model field and the local flag are updated, so onBtnCancel and the icon
                // agree.
                m_imsNews.m_ulIsCollection = 1;//收藏
                m_bIsCollection = true;
                UpdateCollection();
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }


    /*
    * 删除收藏
    * */
    private void DeleteFavourite() {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        // The id is sent as a string by appending "" to the long.
        Call<Object> call = iNewsResource.DeleteMyFavouriteInterpretation(m_imsNews.m_ulNewsID + "", MyApplication.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite(NewsInterpretationViewActivity.this, call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // Clearing m_ulIsCollection is what lets onBtnCancel report RESULT_OK on exit.
                m_imsNews.m_ulIsCollection = 0;//未收藏
                m_bIsCollection = false;
                UpdateCollection();
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * 更新收藏图标
     */
    private void UpdateCollection() {
        // The intent is filled but never started or returned; only the icon change below is
        // visible.
        Intent intent = new Intent();
        intent.putExtra("newsid", m_imsNews.m_ulNewsID);
        if (m_bIsCollection) {
            intent.putExtra("isCollection", true);
            m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
        } else {
            intent.putExtra("isCollection", false);
            m_imageCollect.setImageResource(R.mipmap.icon_news_save);
        }
    }

    /**
     * 判断是否已经登录，添加/删除收藏
     */
    private void AddFavorite() {
        // Logged-out users are sent to LoginActvity with mark "login", and the favourite state is
        // left untouched.
        if (m_application.IsLogin()) {
            //判断是否已经收藏，添加/删除
            if (m_bIsCollection) {
                DeleteFavourite();
            } else {
                OnAddFavorite();
            }
            // Redraws from the flag as it stands now; the success callback redraws again once the
            // flag has flipped.
            UpdateCollection();
        } else {
            //未登录，跳转登录界面
            Intent intent = new Intent(this, LoginActvity.class);
            intent.putExtra("mark", "login");
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * 初始化分享菜单
     */
    private void InitMenuPopWindow() {
        View vMenu = LayoutInflater.from(this).inflate(R.layout.view_news_content_menu, null);

        LinearLayout layoutCancle = (LinearLayout) vMenu.findViewById(R.id.layout_cancle);
        LinearLayout layoutShare = (LinearLayout) vMenu.findViewById(R.id.layout_share);
        LinearLayout layoutShareWechat = (LinearLayout) vMenu.findViewById(R.id.layout_share_wechat);
        LinearLayout layoutShareWechatCircle = (LinearLayout) vMenu.findViewById(R.id.lauout_share_wechat_circle);
        LinearLayout layoutShareSina = (LinearLayout) vMenu.findViewById(R.id.layout_share_sina);
        LinearLayout layoutShareQzone = (LinearLayout) vMenu.findViewById(R.id.lauout_share_qzone);
        LinearLayout layoutCollect = (LinearLayout) vMenu.findViewById(R.id.layout_collect);
        LinearLayout layoutCopyLink = (LinearLayout) vMenu.findViewById(R.id.layout_copy_link);
        LinearLayout layoutBUg = (LinearLayout) vMenu.findViewById(R.id.layout_bug);

        // The numeric id is formatted into the link with %d, so id 42 ends the link with "id=42".
        final String szNewsUri = String.format("http://www.news-portal.example/xwzx/zxDetail.aspx?id=%d",
                m_imsNews.m_ulNewsID);
        final String szImageUri = String.format("http://app.share-host.example/software/sharelogo.png");//分享app图标
        // Plain text taken from the HTML body; it is used only to build the share text.
        final String szContent = CMTool.HtmlText(m_imsNews.m_szContent);

        // The menu view fills the popup, so a tap on its background area dismisses the popup.
        vMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });

        //通用分享
        layoutShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();

                ShareSDK.initSDK(NewsInterpretationViewActivity.this);
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();

                // 分享时Notification的图标和文字
                oks.setNotification(R.mipmap.notify, NewsInterpretationViewActivity.this.getString(R.string.app_name));
                // 标题
                oks.setTitle(m_imsNews.m_szTitle);
                // 标题的网络链接
                oks.setTitleUrl(szNewsUri);
                // 分享文本
                if (szContent.length() > 100) {
                    oks.setText(szContent.substring(0, 100) + "... 查看详情：" + szNewsUri);
                } else {
                    oks.setText(szContent + "... 查看详情：" + szNewsUri);
                }
                // 图片的网络路径
                oks.setImageUrl(szImageUri);
                oks.setUrl(szNewsUri);
                // 分享此内容的网站名称
                oks.setSite(NewsInterpretationViewActivity.this.getString(R.string.app_name));
                // 分享此内容的网站地址
                oks.setSiteUrl(String.format("http://www.news-portal.example/"));
                oks.show(NewsInterpretationViewActivity.this);
            }
        });

        //微信
        layoutShareWechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();

                ShareSDK.initSDK(NewsInterpretationViewActivity.this);
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_imsNews.m_szTitle);
                if (szContent.length() > 100) {
                    sp.setText(szContent.substring(0, 100) + "... 查看详情：" + szNewsUri);
                } else {
                    sp.setText(szContent + "... 查看详情：" + szNewsUri);
                }
                sp.setImageUrl(szImageUri);
                sp.setUrl(szNewsUri);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                // The params object is passed to the platform looked up by Wechat.NAME and shared
                // as a web page.
                Platform weibo = ShareSDK.getPlatform(Wechat.NAME);
                weibo.share(sp);
            }
        });

        //微信朋友圈
        layoutShareWechatCircle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();

                ShareSDK.initSDK(NewsInterpretationViewActivity.this);
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_imsNews.m_szTitle);
                if (szContent.length() > 100) {
                    sp.setText(szContent.substring(0, 100) + "... 查看详情：" + szNewsUri);
                } else {
                    sp.setText(szContent + "... 查看详情：" + szNewsUri);
                }
                sp.setImageUrl(szImageUri);
                sp.setUrl(szNewsUri);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                // Same params as the previous handler, but sent to the WechatMoments platform.
                Platform weibo = ShareSDK.getPlatform(WechatMoments.NAME);
                weibo.share(sp);
            }
        });

        //新浪微博
        layoutShareSina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();

                ShareSDK.initSDK(NewsInterpretationViewActivity.this);
                // This target gets only text and image, with no title or URL fields.
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                if (szContent.length() > 100) {
                    sp.setText(szContent.substring(0, 100) + "... 查看详情：" + szNewsUri);
                } else {
                    sp.setText(szContent + "... 查看详情：" + szNewsUri);
                }
                sp.setImageUrl(szImageUri);
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.share(sp);
            }
        });

        //Qzone
        layoutShareQzone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();

                ShareSDK.initSDK(NewsInterpretationViewActivity.this);
                // This target also gets a title link, a site name and a site URL.
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_imsNews.m_szTitle);
                sp.setTitleUrl(szNewsUri);
                if (szContent.length() > 100) {
                    sp.setText(szContent.substring(0, 100) + "... 查看详情：" + szNewsUri);
                } else {
                    sp.setText(szContent + "... 查看详情：" + szNewsUri);
                }
                sp.setImageUrl(szImageUri);
                sp.setSite("软件通");
                sp.setSiteUrl(String.format("http://www.news-portal.example/"));
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.share(sp);
            }
        });

        //复制链接
        layoutCopyLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the legacy android.text ClipboardManager, which holds plain text via
                // setText.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(szNewsUri);
                Toast toast = Toast.makeText(NewsInterpretationViewActivity.this, "复制链接成功", Toast.LENGTH_SHORT);
                toast.show();
                m_popupMore.dismiss();
            }
        });

        //Bug反馈
        layoutBUg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                final String[] items = new String[]{"正文，图片缺失或错误", "内容有误", "重复信息"};
                Dialog alertDialog = new AlertDialog.Builder(NewsInterpretationViewActivity.this).
                        setAdapter(new ArrayAdapter<String>(NewsInterpretationViewActivity.this, R.layout.bugreport_item, items),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The id and the chosen label are joined without a
                                        // separator; id 42 with which = 1 gives "newsid:42内容有误".
                                        String newsInfo = "newsid:" + m_imsNews.m_ulNewsID + items[which];//信息id,选项
                                        String userInfo = "userid:" + m_application.GetLocalUserID();//用户id
                                        UtilModel.FetchMap(NewsInterpretationViewActivity.this, UtilHttpRequest.getIHomeResource().AddFeedback(m_application.m_szSessionId,
                                                "Android客户端", newsInfo, userInfo, "android"), new ResultStringCallBack() {
                                            @Override
                                            public void onSuccess(Map<String, String> data) {
                                            }

                                            @Override
                                            public void onFailure(String msg) {
                                            }
                                        });
                                        // The thank-you toast appears right after the request is
                                        // issued, whatever its outcome, since both callbacks are
                                        // empty.
                                        Toast toast = Toast.makeText(NewsInterpretationViewActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                }).setNegativeButton("取消", null).create();
                alertDialog.show();
            }
        });

        //收藏
        layoutCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();

                // The same login check and toggle as the title-bar favourite icon.
                AddFavorite();
            }
        });

        //取消
        layoutCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });

        // The popup covers the whole screen, so the menu layout decides where its buttons sit.
        m_popupMore = new PopupWindow(vMenu, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        m_popupMore.setBackgroundDrawable(new ColorDrawable(0));
        m_popupMore.setAnimationStyle(R.style.AnimBottom);
        // A translucent dark backdrop behind the menu; alpha 0xB0 is about 69% opaque.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        m_popupMore.setBackgroundDrawable(dw);
        m_popupMore.showAtLocation((View) findViewById(R.id.text_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // These settings come after showAtLocation, so the update() call below is what applies
        // them to the window already shown.
        m_popupMore.setFocusable(true);
        m_popupMore.setBackgroundDrawable(new BitmapDrawable());
        m_popupMore.setOutsideTouchable(true);
        m_popupMore.update();
    }

    @Override
    protected void initVariables() {
        m_imsNews = new ImsNews();
        // A missing "newsid" extra leaves the id at 0, and that 0 is what FetchNews requests.
        m_imsNews.m_ulNewsID = this.getIntent().getLongExtra("newsid", 0);
        m_application = (MyApplication) getApplication();

        m_bIsNews = this.getIntent().getBooleanExtra("isNews", false);

        System.out.println("HH:" + this.getIntent().getLongExtra("isCollection", 0));
        System.out.println("HH1:" + (this.getIntent().getLongExtra("isCollection", 0) == 1 ? true : false));
        // Only a long extra equal to 1 counts as a favourite; any other value, or no extra, means
        // not a favourite.
        m_bIsCollection = (this.getIntent().getLongExtra("isCollection", 0) == 1 ? true : false);
        System.out.println("kkkk");
    }

    @Override
    protected void loadData() {
        FetchNews();
    }

    private void FetchNews() {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        Call<Object> call = iNewsResource.FetchNewsDetails(m_imsNews.m_ulNewsID, MyApplication.m_szSessionId);

        PolicyViewModel.FetchNewsInterpretationDateils(NewsInterpretationViewActivity.this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // The first element replaces the placeholder object, and with it any id-only
                // state. A null element is treated like a failed request.
                m_imsNews = (ImsNews) list.get(0);
                if (m_imsNews != null) {
                    OnFetchNews();
                    updateSuccessView();
                    return;
                }
                updateErrorView();
            }

            @Override
            public void onFailure(String msg) {
                updateErrorView();
            }
        });
    }

    private void OnFetchNews() {
        // Skips touching views if the activity is already closing by the time the response
        // arrives.
        if (isFinishing()) {
            return;
        }
        m_textNews.setText(m_imsNews.m_szTitle);
        m_textTime.setText(String.format("发布时间: %s",
                CMTool.getNewsFormatedTime(m_imsNews.m_ulDate)));
        m_textViewCount.setText(String.format("浏览次数: %d次",
                m_imsNews.m_ulViewCount));

        // This is a plain substring test, so any body text containing "img" or "table", even
        // outside a tag, switches to the WebView path.
        if (!m_imsNews.m_szContent.contains("img") &&
                !m_imsNews.m_szContent.contains("table")) {
            m_textContent.setVisibility(View.VISIBLE);
            m_webContent.setVisibility(View.GONE);
            m_textContent.setText(m_imsNews.m_szContent.trim());
        } else {
            m_textContent.setVisibility(View.GONE);
            m_webContent.setVisibility(View.VISIBLE);
            String szContentString = m_imsNews.m_szContent.trim();
            // Scales every image to at most the screen width and stretches tables to full width.
            // For example "<p>a</p>\n<img src=x>" becomes "<span …><p>a</p><br/><img
            // style=\"max-width:100%;height:auto;\" src=x></span>".
            szContentString = szContentString.replace("<img", "<img style=\"max-width:100%;height:auto;\"");
            szContentString = szContentString.replace("<table", "<table width=\"100%\"");
            szContentString = "<span style=\"line-height:180%;word-break:break-all;\">" + szContentString + "</span>";
            // Turns raw newlines into HTML line breaks, since HTML otherwise collapses them into
            // spaces.
            szContentString = szContentString.replace("\n", "<br/>");

            m_webContent.loadDataWithBaseURL(null, szContentString, "text/html", "UTF-8", null);
            m_webContent.getSettings().setDefaultFontSize(16);
        }

        // Stores the fetched article under the local user's id, on both the text and the HTML
        // path.
        DBMgr.InsertImsNews(((MyApplication) getApplication()).GetLocalUserID(), m_imsNews);

        // Resets to the top so the title is visible after the content is filled in.
        m_scrollView.scrollTo(0, 0);
    }

    // js通信接口
    public class JavascriptInterface {

        /**
         * The context used to build the intent; startActivity and the transition run on the
         * enclosing activity.
         */
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Only methods with this annotation can be called from page script through the
         * "imagelistener" name.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String szImageUrls, int nPosition) {
            Intent intent = new Intent();
            intent.putExtra("image_urls", szImageUrls);
            // szImageUrls is passed through as one string, and nPosition is the index of the
            // tapped image within it.
            intent.putExtra("position", nPosition); // 点击的哪一张图片
            intent.setClass(context, ShowWebImageActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    // 注入js函数监听
    private void addImageClickListener() {
        // 从assets读取js代码并注入到网页中
        String imageloadJS = getFromAssets("imageload.js");
        // An empty result, from a missing asset or a read error, skips injection, and the page
        // loads without image taps.
        if (!TextUtils.isEmpty(imageloadJS)) {
            // The asset text is passed unchanged to loadUrl, so the file has to hold something
            // loadUrl can run as a script.
            m_webContent.loadUrl(imageloadJS);
        }

    }

    // 读取asset目录下文件:imageload.js
    private String getFromAssets(String fileName) {
        String result = "";
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            // readLine drops the line breaks and nothing adds them back, so the asset ends up
            // joined into one line.
            while ((line = bufReader.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any read error returns an empty string, never partial content.
            result = "";
        } finally {
            // The reader is closed in finally so the asset stream is released on both success and
            // error.
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
