/*
 * Shows one saved news item in detail and lets the user share it, report a problem with it, toggle
 * its saved state and open its attachments. loadData reads the news id from the launching Intent
 * and FetchNews requests the details; each returned CmdPacket goes through OnC2SReceivedPacket,
 * which sends FETCH_NEWS packets to OnFetchNews and FETCH_NEWS_FILE packets to OnFetchNewsFile.
 * OnFetchNews fills m_imsNews and the views, renders the HTML body in a WebView and asks for the
 * attachment list, while OnFetchNewsFile appends one tappable row per attachment. The share and
 * collect icons ignore taps until a news packet has filled m_imsNews, and the collected flag in
 * m_imsNews decides both the collect icon and the result returned on back.
 */
package cn.drarorio.activity.homePage.collect;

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
import android.view.ViewGroup;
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
import cn.drarorio.activity.homePage.cloud.NewsFileActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.viewModel.UtilModel;
import cn.drarorio.interfaces.INewsResource;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsNews;
import cn.drarorio.model.ImsNewsFile;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.viewModel.PolicyViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Implements IPacketNotify so that server packets can be routed to OnC2SReceivedPacket; here the
 * detail request's callback also calls that method itself for each packet in the response.
 */
public class NewsHistoryViewActivity extends BaseActivity implements IPacketNotify {

    /**
     * Application object that holds the session id sent with each request and m_IMCImpl, which
     * unpacks news packets and requests attachments; set in initVariables.
     */
    private MyApplication m_application;
    /**
     * Share menu popup; InitMenuPopWindow builds a new one on each share tap, and every menu
     * action dismisses it.
     */
    private PopupWindow m_popupMore;
    //新闻具体内容
    private TextView m_textViewCount;    //    浏览量
    private TextView m_textNews;
    private TextView m_textDepartment;
    private TextView m_textRegion;
    private TextView m_textIndustry;
    private TextView m_textField;
    private TextView m_textTime;
    private TextView m_textType;
    private TextView m_textContent;

    private WebView m_webContent;
    private ImageView m_imageCollect;
    private ImageView m_imageShare;
    private ImageView m_imageDown;

    private LinearLayout m_layoutIndustry;    //   隐藏用
    private LinearLayout m_layoutField;     //    隐藏用
    /**
     * Attachment section; it stays as the layout sets it until OnFetchNewsFile makes it visible,
     * and its visibility decides whether the download icon scrolls or shows a toast.
     */
    private LinearLayout m_layoutFileList;
    /**
     * Container to which OnFetchNewsFile appends one row per attachment, in the order the packets
     * arrive.
     */
    private LinearLayout m_layoutFileContent;
    private LinearLayout m_layoutType;
    private LinearLayout m_layoutDepartment;
    private LinearLayout m_layoutRegion;
    private ScrollView m_viewScroll;   //  下拉

    /**
     * News id taken from the launching Intent, 0 if the extra is missing; it is used only for the
     * detail request.
     */
    private long m_ulNewsId;
    /**
     * Loaded news, null until a FETCH_NEWS packet is handled. Its m_ulIsCollection flag (1 saved,
     * 0 not saved) drives the collect icon and the result returned on back.
     */
    private ImsNews m_imsNews;

    @Override
    public int getMainLayout() {
        return R.layout.activity_news_history_view;
    }

    @Override
    protected void initVariables() {
        // This must be set before loadData runs, because FetchNews reads the session id from this
        // object.
        m_application = (MyApplication)getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();
        m_textBack = (TextView)getViewById(R.id.text_back);
        m_textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnCancel();
            }
        });
        m_textTitle = (TextView)getViewById(R.id.text_title);
        m_textTitle.setVisibility(View.VISIBLE);
        m_textTitle.setText("新闻详情");

        // The three right-hand title icons map to tags 3, 2 and 1 in rightImageClick. The collect
        // icon starts as saved, matching the flag that OnFetchNews forces to 1.
        m_imageDown = (ImageView)getViewById(R.id.m_right3image);
        m_imageDown.setImageResource(R.mipmap.icon_download);
        m_imageCollect = (ImageView)getViewById(R.id.m_right2image);
        m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
        m_imageShare = (ImageView)getViewById(R.id.m_right1image);
        m_imageShare.setImageResource(R.mipmap.icon_share);

        m_imageCollect.setVisibility(View.VISIBLE);
        m_imageShare.setVisibility(View.VISIBLE);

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

        // Content views are looked up with findViewById, while the title-bar views above go
        // through the base class helper getViewById.
        m_textNews = (TextView)findViewById(R.id.text_news);
        m_textTime  = (TextView)findViewById(R.id.text_time);
        m_textViewCount = (TextView)findViewById(R.id.text_viewcount);
        m_layoutType = (LinearLayout)findViewById(R.id.layout_type);
        m_textType = (TextView)findViewById(R.id.text_type);
        m_layoutDepartment = (LinearLayout)findViewById(R.id.layout_department);
        m_textDepartment = (TextView)findViewById(R.id.text_department);
        m_layoutRegion = (LinearLayout)findViewById(R.id.layout_region);
        m_textRegion = (TextView)findViewById(R.id.text_region);
        m_textContent = (TextView)findViewById(R.id.text_content);
        m_webContent = (WebView)findViewById(R.id.web_content);
        m_textIndustry = (TextView)findViewById(R.id.text_industry);
        m_textField = (TextView)findViewById(R.id.text_field);
        m_layoutIndustry = (LinearLayout)findViewById(R.id.layout_industry);
        m_layoutField = (LinearLayout)findViewById(R.id.layout_field);
        m_viewScroll  = (ScrollView)findViewById(R.id.scroll);

        m_layoutFileList = (LinearLayout)findViewById(R.id.layout_file_list);
        m_layoutFileContent = (LinearLayout)findViewById(R.id.layout_file_content);

        //设置WebView属性
        m_webContent.getSettings().setJavaScriptEnabled(true);
        //添加图片点击的JS接口
        m_webContent.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");

        // onLoadResource fires for every resource the page loads, so the asset script is injected
        // again each time, not once per page. The script can call openImage on the object
        // registered above under the name imagelistener.
        m_webContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                //加载资源时，添加监听图片的点击js函数
                addImageClickListener();
            }
        });
    }

    //    按钮文字返回
    @Override
    public void onBtnCancel() {
        // The caller gets RESULT_OK only when a loaded news item has been un-saved. Otherwise the
        // activity finishes with the default result, including a back tap made before any news has
        // loaded.
        if (m_imsNews != null && m_imsNews.m_ulIsCollection == 0) {
            Intent intent = new Intent();
            // 通过Intent对象返回结果，调用setResult方法
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        // The default of 0 is what gets requested if the caller passed no id.
        m_ulNewsId = intent.getLongExtra("newsid", 0);
        FetchNews();
    }

    /**
     * Requests the news details with the session id. On success each packet in the list is
     * dispatched by its command before updateSuccessView runs; on failure only updateSuccessView
     * runs, so the views keep their layout defaults.
     */
    private void FetchNews() {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        Call<Object> call = iNewsResource.FetchNewsSoftDetails(m_ulNewsId, m_application.m_szSessionId);
        PolicyViewModel.FetchNewsDateils(NewsHistoryViewActivity.this, call, new ResultArrayCallBack() {
            // 请求网络返回给数据
            @Override
            public void onSuccess(List list) {
                for (int i = 0; i < list.size(); i++) {
                    CmdPacket cmdPacket = (CmdPacket) list.get(i);
                    OnC2SReceivedPacket(cmdPacket);
                }
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                updateSuccessView();
            }
        });
    }

    /**
     * Toggles the saved state through a server request: it deletes when the flag is 1 and adds
     * otherwise. The flag changes only inside the request callbacks, so UpdateCollection here
     * reads the flag as it is when the call returns, and the callbacks redraw again after they
     * change it.
     */
    private void AddFavorite() {
        if (m_imsNews.m_ulIsCollection == 1) {
            DeleteFavourite();
        } else {
            OnAddFavorite();
        }
        UpdateCollection();
    }

    /**
     * Chooses the saved or unsaved icon from m_ulIsCollection; any value other than 1 shows the
     * unsaved icon.
     */
    private void UpdateCollection() {
        if (m_imsNews.m_ulIsCollection == 1)
            m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
        else
            m_imageCollect.setImageResource(R.mipmap.icon_news_save);
    }

    /**
     * Sends an add request for the loaded news. Only the success callback sets the flag to 1 and
     * redraws the icon; a failure leaves both unchanged.
     */
    private void OnAddFavorite() {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        Call<Object> call = iNewsResource.AddFavorite(m_application.m_szSessionId, m_imsNews.m_ulNewsID);
        PolicyViewModel.AddFavorite(this, call, new ResultStringCallBack() {
            // 请求网络返回给数据
            @Override
            public void onSuccess(Map<String, String> map) {
                m_imsNews.m_ulIsCollection = 1;
                UpdateCollection();
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    //    根据点击进行分享或者是分享收藏和下载
    private void rightImageClick(int tag) {
        // The tag comes from the title icon that was tapped: 1 share, 2 collect, 3 download.
        switch (tag) {
            case 1:
                // Sharing needs the loaded news for its title, content and id, so taps before the
                // detail arrives are ignored.
                if (m_imsNews == null)
                    break;
                InitMenuPopWindow();
                break;
            case 2:
                if (m_imsNews == null)
                    break;
                // With flag 1 the item is removed directly; otherwise AddFavorite runs, which
                // checks the flag again and takes the add branch.
                if (m_imsNews.m_ulIsCollection == 1) {
                    DeleteFavourite();
                } else {
                    AddFavorite();
                }
                UpdateCollection();
                break;
            case 3:    //    下载实现功能
                // Scrolls the attachment section to the top only when it is actually on screen:
                // the window has focus, the view itself is VISIBLE and isShown confirms that all
                // its ancestors are visible. In any other case the no-attachment toast is shown.
                if (m_layoutFileList.hasWindowFocus() && m_layoutFileList.getVisibility() == View.VISIBLE && m_layoutFileList.isShown()) {
                    m_viewScroll.scrollTo(0, m_layoutFileList.getTop());
                } else {
                    Toast toast = Toast.makeText(NewsHistoryViewActivity.this, "没有附件可供下载", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a delete request with the id converted to a string. On success it sets the unsaved
     * icon, clears the flag to 0 and redraws, so a later back press returns RESULT_OK. A failure
     * is ignored and leaves the flag as it was.
     */
    private void DeleteFavourite() {
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        Call<Object> call = iNewsResource.DeleteMyFavourite("" + m_imsNews.m_ulNewsID, m_application.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite(this, call, new ResultMapCallBack() {
            // 请求网络返回给数据
            @Override
            public void onSuccess(Map<String, Object> map) {
                m_imageCollect.setImageResource(R.mipmap.icon_news_save);
                m_imsNews.m_ulIsCollection = 0;
                UpdateCollection();
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    //    分享菜单弹窗
    private void InitMenuPopWindow() {
        // Builds the share sheet from scratch on every call; each listener below captures
        // m_imsNews and the two links built here.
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

        // The news page link is formatted from the numeric id with %d. Every share target and the
        // copy action use it.
        final String szNewsUri = String.format("http://m.newsportal.example/NewsView.aspx?newsid=%d", m_imsNews.m_ulNewsID);
        final String szImageUri = String.format("http://app.newsportal.example/sharelogo.png");

        // Taps on the popup root that no row handles close the popup.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });

        // One-key share: opens the ShareSDK chooser with SSO authorization turned off and a
        // notification that uses the app name.
        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(NewsHistoryViewActivity.this);
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();

                oks.setNotification(R.mipmap.notify, getString(R.string.app_name));
                // The text keeps at most the first 100 characters of the content, then adds an
                // ellipsis and the link. For example, a 250-character body keeps characters 0 to
                // 99, while a 40-character body is kept whole; both get the ellipsis.
                oks.setTitle(m_imsNews.m_szTitle);
                oks.setTitleUrl(szNewsUri);  //网址路径
                // text是分享文本
                if (m_imsNews.m_szContent.length() > 100)
                    oks.setText(m_imsNews.m_szContent.substring(0, 100) + "... 查看详情：" + szNewsUri);
                else
                    oks.setText(m_imsNews.m_szContent + "... 查看详情：" + szNewsUri);
                oks.setImageUrl(szImageUri);
                oks.setUrl(szNewsUri);
                oks.setSite(getString(R.string.app_name));
                oks.setSiteUrl(String.format("http://www.softsite.example/"));
                //启动分享
                oks.show(NewsHistoryViewActivity.this);
            }
        });

        // Shares a web-page card to the Wechat platform, with the title, full text, image and link
        // placed in a SinaWeibo.ShareParams instance.
        layoutShareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(NewsHistoryViewActivity.this);
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_imsNews.m_szTitle);
                sp.setText(m_imsNews.m_szContent);
                sp.setImageUrl(szImageUri);
                sp.setUrl(szNewsUri);
                sp.setShareType(Platform.SHARE_WEBPAGE);//分享网页
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.share(sp);
            }
        });

        // Same parameters as the Wechat handler, but sent to the WechatMoments platform.
        layoutShareWechatCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(NewsHistoryViewActivity.this);
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_imsNews.m_szTitle);
                sp.setText(m_imsNews.m_szContent);
                sp.setImageUrl(szImageUri);
                sp.setUrl(szNewsUri);
                sp.setShareType(Platform.SHARE_WEBPAGE);//分享网页
                Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
                wechat.share(sp);
            }
        });

        layoutShareSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(NewsHistoryViewActivity.this);
                // The Sina text gets the same 100-character cut plus link as the one-key share. No
                // title or URL is set, so the link travels only inside the text.
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                // text是分享文本
                if (m_imsNews.m_szContent.length() > 100)
                    sp.setText(m_imsNews.m_szContent.substring(0, 100) + "... 查看详情：" + szNewsUri);
                else
                    sp.setText(m_imsNews.m_szContent + "... 查看详情：" + szNewsUri);

                sp.setImageUrl(szImageUri);
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.share(sp);
            }
        });

        // The QZone share sets a title link, the full content, the image, and a fixed site name
        // and site link.
        layoutShareQzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(NewsHistoryViewActivity.this);
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_imsNews.m_szTitle);
                sp.setTitleUrl(szNewsUri);  //网址路径
                sp.setText(m_imsNews.m_szContent);
                sp.setImageUrl(szImageUri);
                sp.setSite("软件通");
                sp.setSiteUrl(String.format("http://www.softsite.example/"));
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.share(sp);
            }
        });

        layoutCopyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the android.text ClipboardManager, whose setText stores plain text. The
                // popup closes after the toast is shown.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(szNewsUri);
                Toast toast = Toast.makeText(NewsHistoryViewActivity.this, "复制链接成功", Toast.LENGTH_SHORT);
                toast.show();
                m_popupMore.dismiss();
            }
        });

        layoutBUg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                // The three report reasons; the index the user taps selects one of them for the
                // feedback text.
                final String[] items = {"正文，图片缺失或错误", "内容有误", "重复信息"};
                Dialog dialog = new AlertDialog.Builder(NewsHistoryViewActivity.this)
                        .setAdapter(new ArrayAdapter<String>(NewsHistoryViewActivity.this, R.layout.bugreport_item, items),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //which, 表当前点击了第几个item.
                                        String newsInfo = "newsid:" + m_imsNews.m_ulNewsID + items[which];
                                        String userInfo = "userid:" + m_application.GetLocalUserID();
                                        // Both result callbacks are empty, and the thank-you toast
                                        // below appears right away, whether or not the request
                                        // succeeds.
                                        UtilModel.FetchMap(NewsHistoryViewActivity.this, UtilHttpRequest.getIHomeResource().AddFeedback(m_application.m_szSessionId,
                                                "Android客户端", newsInfo, userInfo, "android"), new ResultStringCallBack() {
                                            @Override
                                            public void onSuccess(Map<String, String> data) {
                                            }

                                            @Override
                                            public void onFailure(String msg) {
                                            }
                                        });
                                        Toast toast = Toast.makeText(NewsHistoryViewActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                }).setNegativeButton("取消", null).create();
                dialog.show();
            }
        });

        // The collect row always removes the saved state, without checking the current flag.
        layoutCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                DeleteFavourite();
            }
        });

        layoutCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });

        // A full-screen popup shown at the bottom centre of the window; the back button view only
        // supplies the window it attaches to.
        m_popupMore = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_popupMore.setBackgroundDrawable(new ColorDrawable(0));
        m_popupMore.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        m_popupMore.setBackgroundDrawable(dw);
        m_popupMore.showAtLocation((View) findViewById(R.id.text_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Focus, background and outside-touch settings are changed after the popup is shown, so
        // update() below is needed to apply them to the window already on screen.
        m_popupMore.setFocusable(true);

        m_popupMore.setBackgroundDrawable(new BitmapDrawable());
        m_popupMore.setOutsideTouchable(true);
        m_popupMore.update();
    }

    /**
     * Unpacks a detail packet into a new ImsNews, replacing any earlier one, and forces the flag
     * to 1, so the first collect tap takes the delete path. It then fills the views and asks for
     * the attachment list.
     */
    private void OnFetchNews(CmdPacket InCmdPacket) {
        m_imsNews = new ImsNews();
        m_application.m_IMCImpl.PopCmdPacketToImsNews(InCmdPacket, m_imsNews);
        m_imsNews.m_ulIsCollection = 1;

        // Optional fields hide their row when their text is empty. equals is called on these
        // strings, so the packet must supply non-null values.
        m_layoutType.setVisibility(m_imsNews.m_szType.equals("") ? View.GONE : View.VISIBLE);
        m_textType.setText(m_imsNews.m_szType);
        m_textNews.setText(m_imsNews.m_szTitle);
        m_textTime.setText(String.format("发布时间: %s", CMTool.getNewsFormatedTime(m_imsNews.m_ulDate)));
        m_textViewCount.setText(String.format("浏览次数: %d次", m_imsNews.m_ulViewCount));
        m_layoutDepartment.setVisibility(m_imsNews.m_szDepartment.equals("") ? View.GONE : View.VISIBLE);
        m_textDepartment.setText(m_imsNews.m_szDepartment);
        // The region row always shows: the literal place 中央 is shown as it is, and any other place
        // shows the province and city joined by a single space.
        m_layoutRegion.setVisibility(View.VISIBLE);
        if (m_imsNews.m_szPlace.equals("中央"))
            m_textRegion.setText("中央");
        else
            m_textRegion.setText(String.format("%s %s", m_imsNews.m_szProvince, m_imsNews.m_szCity));
        m_textIndustry.setText(m_imsNews.m_szIndustry);
        m_layoutIndustry.setVisibility(m_imsNews.m_szIndustry.equals("") ? View.GONE : View.VISIBLE);
        m_textField.setText(m_imsNews.m_szField);
        m_layoutField.setVisibility(m_imsNews.m_szField.equals("") ? View.GONE : View.VISIBLE);
        m_webContent.setVisibility(View.VISIBLE);
        // Prepares the HTML: it trims the body, then limits images to full width with auto height,
        // stretches tables to 100%, wraps everything in a span with line height and word breaking,
        // and finally turns newlines into br tags. For example, "<img src=a>\nx" becomes the span
        // holding the styled img tag, then <br/>, then x. Trimming first keeps leading and
        // trailing newlines from becoming breaks.
        String szContentString = m_imsNews.m_szContent.trim();
        szContentString = szContentString.replace("<img", "<img style=\"max-width:100%;height:auto;\"");
        szContentString = szContentString.replace("<table", "<table width=\"100%\"");
        szContentString = "<span style=\"line-height:180%;word-break:break-all;\">" + szContentString + "</span>";
        szContentString = szContentString.replace("\n", "<br/>");
        // Loads the HTML with null base and history URLs, as UTF-8 text/html.
        m_webContent.loadDataWithBaseURL(null, szContentString, "text/html", "UTF-8", null);
        m_webContent.getSettings().setDefaultFontSize(16);

        //        获取服务器上的附件列表
        m_application.m_IMCImpl.FetchNewsFile(m_imsNews.m_ulNewsID);
        // Resets the scroll position to the top after the new content is set.
        m_viewScroll.scrollTo(0, 0);
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // Only XNS_IM packets whose command is FETCH_NEWS or FETCH_NEWS_FILE are acted on; any
        // other combination is dropped without notice.
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_NEWS")) {
                OnFetchNews(InCmdPacket);
            } else if (szCmd.equals("FETCH_NEWS_FILE")) {
                OnFetchNewsFile(InCmdPacket);
            }
        }
    }

    /**
     * 加载图片点击的图片监听
     */
    public class JavascriptInterface {

        /**
         * Context used only to build the Intent that opens the image viewer.
         */
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 点击图片时由js调用，打开图片浏览界面
         *
         * @param imageUrls 所有的图片的URl
         * @param position  图片在数组中的位置
         */
        @android.webkit.JavascriptInterface
        public void openImage(String imageUrls, int position) {
            // The JS call hands imageUrls over as a single string; it is forwarded unchanged
            // together with the index of the tapped image.
            Intent intent = new Intent();
            intent.putExtra("image_urls", imageUrls);
            intent.putExtra("position", position);
            intent.setClass(context, ShowWebImageActivity.class);
            NewsHistoryViewActivity.this.startActivity(intent);
            NewsHistoryViewActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }

    }

    /**
     * Reads the script from assets on every call. An empty result, from a missing asset or a read
     * error, skips loadUrl.
     */
    private void addImageClickListener() {
        String imageloadJS = getFromAssets("imageload.js");
        if (!TextUtils.isEmpty(imageloadJS)) {
            m_webContent.loadUrl(imageloadJS);
        }
    }

    /**
     * 读取assets中的文件内容，失败时返回空串
     */
    private String getFromAssets(String fileName) {
        // Lines are joined without their line breaks, so a file with the lines a and b yields ab.
        // Any exception prints a stack trace and falls through to the empty-string return, and the
        // reader is closed in finally in both cases.
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null) {
                Result += line;
            }
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Runs once per attachment packet. Each call shows the attachment section and the download
     * icon and appends one more row, so repeated packets for the same file produce duplicate rows.
     */
    private void OnFetchNewsFile(CmdPacket InCmdPacket) {
        m_layoutFileList.setVisibility(View.VISIBLE);
        m_imageDown.setVisibility(View.VISIBLE);

        ImsNewsFile imsNewsFile = new ImsNewsFile(InCmdPacket);
        View view = LayoutInflater.from(NewsHistoryViewActivity.this).inflate(R.layout.view_news_filelist, null);
        TextView textName = (TextView) view.findViewById(R.id.text_filename);
        textName.setText(imsNewsFile.m_strFileName);

        //    为view添加内容方便下载用
        view.setTag(imsNewsFile);
        // A tap reads the ImsNewsFile stored in the row's tag and passes its id, name, length,
        // news id and path to NewsFileActivity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImsNewsFile imsFile = (ImsNewsFile) v.getTag();
                Intent intent = new Intent(NewsHistoryViewActivity.this, NewsFileActivity.class);
                intent.putExtra("fileid", imsFile.m_ulFileID);
                intent.putExtra("filename", imsFile.m_strFileName);
                intent.putExtra("filelength", imsFile.m_ulFileLength);
                intent.putExtra("newsid", imsFile.m_ulNewsID);
                intent.putExtra("filepath", imsFile.m_strFilePath);
                NewsHistoryViewActivity.this.startActivity(intent);
                NewsHistoryViewActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutFileContent.addView(view);
    }
}
