/*
 * Shows one news article on an Android screen: the header fields, the HTML body in a WebView,
 * attachments, up to three related items and a paged comment list, plus favorite, share, copy-link
 * and error-report actions. initVariables reads the ids and type from the launching intent and
 * registers the screen as a packet listener. loadData then calls FetchNews, whose HTTP reply is a
 * list of CmdPacket objects fed one by one into OnC2SReceivedPacket. That dispatcher routes each
 * packet by command to the handler that builds its views, and the FETCH_NEWS handler requests the
 * first comment page. Favorite state lives in m_bIsCollection and is reported back to the caller
 * through setResult each time UpdateCollection runs.
 */
package cn.drarorio.activity.homePage.policy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.db.DBMgr;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsNews;
import cn.drarorio.model.ImsNewsComment;
import cn.drarorio.model.ImsNewsFile;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.viewModel.PolicyViewModel;
import cn.drarorio.viewModel.UtilModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Implements IPacketNotify so the application can hand CmdPacket objects to OnC2SReceivedPacket
 * once initVariables has registered this screen; onDestroy removes that registration again.
 */
public class NewsViewActivity extends BaseActivity implements IPacketNotify {

    private TextView m_textBack;
    private LinearLayout m_layoutInterpretationEnter;
    private TextView m_textTitle;
    private ImageView m_imageCollect;
    private ImageView m_imageShare;
    private ImageView m_imageDown;

    private ScrollView m_scrollView;
    private TextView m_textNews;
    private TextView m_textTime;
    private TextView m_textViewCount;
    private LinearLayout m_layoutDepartment;
    private TextView m_textDepartment;
    private LinearLayout m_layoutRegion;
    private TextView m_textRegion;
    private LinearLayout m_layoutIndustry;
    private TextView m_textIndustry;
    private LinearLayout m_layoutField;
    private TextView m_textField;
    private LinearLayout m_layoutFileList;
    private LinearLayout m_layoutFileContent;
    private LinearLayout m_layoutRelatedNews;
    private LinearLayout m_layoutRelatedContent;
    private LinearLayout m_layoutComment;
    private TextView m_textNoComment;
    private LinearLayout m_layoutCommentContent;
    private WebView m_webContent;
    private TextView m_textContent;

    private MyApplication m_application;
    /**
     * Holds only the two ids from the intent at first; OnFetchNews replaces it with an object
     * built from the FETCH_NEWS packet, so later reads of ids, title and content use the server's
     * values.
     */
    private ImsNews m_imsNews;
    /**
     * Any view held here is hidden, and the reference dropped, on the next touch-down in the
     * scroll view.
     */
    private LinearLayout m_layoutDialog;
    /**
     * Offset of the next comment page to request; it grows by m_nRowCount each time the reader
     * reaches the bottom and goes back to 0 when onActivityResult reloads the list.
     */
    private int m_nStartRow = 0;
    /**
     * Comment page size; both the scroll trigger and the end-of-list check compare against it, and
     * onActivityResult sets it to 7 when the list is reloaded.
     */
    private int m_nRowCount = 8;
    /**
     * Set when a page came back with fewer rows than m_nRowCount; it stops the scroll listener
     * from asking for more.
     */
    private boolean m_bNoMoreComment = false;
    private boolean m_bFavorite = false;
    private boolean m_bIsInterpretation = false;  //是否从点评进来
    private boolean m_bIsCollection = false;      //是否已被收藏
    /**
     * Result code that UpdateCollection passes to setResult: 1 when the intent carried a type
     * other than 申报快讯, otherwise 0.
     */
    private int m_nNum = 0;
    private static final int TRANSLATE_NUMBER = 0;
    // RESULT_NUMBER - 是操作类型是评论
    private static final int RESULT_NUMBER = 100;
    /**
     * News category from the intent; FetchNews uses it to pick the detail endpoint and the share
     * URL base, and it may be null.
     */
    private String m_type = "";
    /**
     * Rebuilt on every InitMenuPopWindow call; the click handlers inside dismiss whichever
     * instance is current.
     */
    private PopupWindow m_popupMore;
    /**
     * Base of the share and copy-link address, with the numeric news id appended to it; FetchNews
     * picks it by type before any reply arrives.
     */
    private String m_strNewsURL = "";

    @Override
    public int getMainLayout() {
        return R.layout.activity_news_view;
    }

    /**
     * A result code of RESULT_NUMBER reloads the comments: the rows are cleared, paging restarts
     * at row 0 with pages of 7, the view jumps to the comment section and the first page is
     * requested. Every result, this one included, is then passed to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_NUMBER) {
            m_layoutCommentContent.removeAllViews();
            m_nStartRow = 0;
            m_nRowCount = 7;
            m_scrollView.scrollTo(0, m_layoutComment.getTop());
            FetchNewsComment();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs before the views exist, so it only stores intent data. isCollection arrives as a long
     * and counts as collected only when it is exactly 1. A missing newsid stays 0, which makes
     * FetchNews fall back to web_newsid for ordinary news.
     */
    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // Once registered, packets delivered by the application also reach OnC2SReceivedPacket,
        // not only those replayed by FetchNews.
        m_application.AddPacketNotifyListener(this);
        m_imsNews = new ImsNews();
        m_imsNews.m_ulNewsID = getIntent().getLongExtra("newsid", 0);
        m_imsNews.m_ulWebNewsID = getIntent().getLongExtra("web_newsid", 0);
        m_bIsInterpretation = getIntent().getBooleanExtra("isInterpretation", false);
        m_bIsCollection = getIntent().getLongExtra("isCollection", 0) == 1;
        // The null check comes first so that a missing type leaves m_nNum at 0 instead of
        // throwing.
        if ((getIntent().getStringExtra("type") != null) && !getIntent().getStringExtra("type").equals("申报快讯")) {
            m_nNum = 1;
        }
        m_type = getIntent().getStringExtra("type");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_application.RemovePacketNotifyListener(this);
    }

    /**
     * Shared handler for the three title-bar icons: tag 1 opens the share menu, 2 toggles the
     * favorite, 3 scrolls to the attachment list. Any other tag does nothing.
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
                // The attachment section counts as present only when it is visible, shown on
                // screen and the window has focus; OnFetchNewsFile makes it visible when a file
                // packet arrives.
                if (m_layoutFileList.hasWindowFocus() && m_layoutFileList.getVisibility() == View.VISIBLE && m_layoutFileList.isShown()) {
                    m_scrollView.scrollTo(0, m_layoutFileList.getTop());
                } else {
                    Toast toast = Toast.makeText(this, "没有附件可供下载", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
        }
    }

    /**
     * Sends the add request with the session id and the numeric news id. Only a success reply
     * flips the local flag, the stored item and the icon; a failure changes nothing and tells the
     * user nothing.
     */
    private void OnAddFavorite() {
        Call<Object> call = UtilHttpRequest.getINewsResource().AddFavorite(m_application.m_szSessionId, m_imsNews.m_ulNewsID);
        PolicyViewModel.AddFavorite(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> data) {
                m_bIsCollection = true;
                m_imsNews.m_ulIsCollection = 1;
                UpdateCollection();
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * Takes the id as a string and places it before the session id, the reverse of the add call;
     * on success it clears the collected state and redraws through UpdateCollection.
     */
    private void DeleteFavourite() {
        Call<Object> call = UtilHttpRequest.getINewsResource().DeleteMyFavourite(m_imsNews.m_ulNewsID + "", m_application.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite(this, call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                m_bIsCollection = false;
                m_imsNews.m_ulIsCollection = 0;
                UpdateCollection();
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * Toggles by the current m_bIsCollection: a collected item is removed, any other is added.
     * Guests are sent to the login screen with mark=login instead, and nothing is toggled.
     */
    private void AddFavorite() {
        if (m_application.IsLogin()) {
            if (m_bIsCollection) {
                DeleteFavourite();
            } else {
                OnAddFavorite();
            }
            // Runs right after the request starts, so the icon and result still reflect the state
            // as it is now; the success callback calls UpdateCollection again once the flag has
            // changed.
            UpdateCollection();
        } else {
            Intent intent = new Intent(this, LoginActvity.class);
            intent.putExtra("mark", "login");
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Keeps the icon and the activity result in step. The result intent carries newsid and a
     * boolean isCollection with m_nNum as the code, so the caller can update its list when this
     * screen closes. Because setResult is called again on each change, only the last call before
     * finishing counts.
     */
    private void UpdateCollection() {
        Intent intent = new Intent();
        intent.putExtra("newsid", m_imsNews.m_ulNewsID);
        if (m_bIsCollection) {
            intent.putExtra("isCollection", true);
            m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
        } else {
            intent.putExtra("isCollection", false);
            m_imageCollect.setImageResource(R.mipmap.icon_news_save);
        }
        setResult(m_nNum, intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setHiddenTitleView();

        m_textBack = (TextView) getViewById(R.id.text_back);
        m_textBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBtnCancel();
            }
        });
        m_layoutInterpretationEnter = (LinearLayout) getViewById(R.id.layout_interpretation_enter);
        m_textTitle = (TextView) getViewById(R.id.text_title);
        m_textTitle.setVisibility(View.VISIBLE);
        m_textTitle.setText("新闻详情");

        m_imageDown = (ImageView) getViewById(R.id.m_right3image);
        m_imageDown.setImageResource(R.mipmap.icon_download);
        m_imageCollect = (ImageView) getViewById(R.id.m_right2image);
        m_imageShare = (ImageView) getViewById(R.id.m_right1image);
        m_imageShare.setImageResource(R.mipmap.icon_share);
        m_imageCollect.setVisibility(View.VISIBLE);
        m_imageShare.setVisibility(View.VISIBLE);
        // Must follow the lookup of m_imageCollect, because UpdateCollection sets its image; at
        // this point the state still comes from the intent's isCollection extra.
        UpdateCollection();
        m_imageDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rightImageClick(3);
            }
        });
        m_imageCollect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rightImageClick(2);
            }
        });
        m_imageShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rightImageClick(1);
            }
        });

        m_scrollView = (ScrollView) findViewById(R.id.scroll_view);

        m_textNews = (TextView) findViewById(R.id.text_news);
        m_textTime = (TextView) findViewById(R.id.text_time);
        m_textViewCount = (TextView) findViewById(R.id.text_viewcount);
        m_layoutDepartment = (LinearLayout) findViewById(R.id.layout_department);
        m_textDepartment = (TextView) findViewById(R.id.text_department);
        m_layoutRegion = (LinearLayout) findViewById(R.id.layout_region);
        m_textRegion = (TextView) findViewById(R.id.text_region);
        m_webContent = (WebView) findViewById(R.id.web_content);


        m_textContent = (TextView) findViewById(R.id.text_content);
        m_textIndustry = (TextView) findViewById(R.id.text_industry);
        m_textField = (TextView) findViewById(R.id.text_field);
        m_layoutIndustry = (LinearLayout) findViewById(R.id.layout_industry);
        m_layoutField = (LinearLayout) findViewById(R.id.layout_field);
        m_layoutFileList = (LinearLayout) findViewById(R.id.layout_file_list);
        m_layoutFileContent = (LinearLayout) findViewById(R.id.layout_file_content);
        m_layoutRelatedNews = (LinearLayout) findViewById(R.id.layout_related_news);
        m_layoutRelatedContent = (LinearLayout) findViewById(R.id.layout_related_content);
        m_layoutComment = (LinearLayout) findViewById(R.id.layout_comment);
        m_textNoComment = (TextView) findViewById(R.id.text_no_comment);
        m_layoutCommentContent = (LinearLayout) findViewById(R.id.layout_comment_content);
        m_layoutComment.setVisibility(View.VISIBLE);
        // Tapping the comment section opens the comment screen for the web news id; its result is
        // handled in onActivityResult.
        m_layoutComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(NewsViewActivity.this, NewsCommentActivity.class).putExtra("web_newsid", m_imsNews.m_ulWebNewsID), RESULT_NUMBER);
            }
        });

        /** 获取设置 */
        m_webContent.getSettings().setJavaScriptEnabled(true);
        // Page script reaches openImage through this bridge as imagelistener; the bridge only
        // works because JavaScript is enabled on the line above.
        m_webContent.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
        m_webContent.setWebViewClient(new WebViewClient() {
            // Injects the image script again on every resource the page loads, so the script runs
            // many times per article and reads the asset each time.
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                addImageClickListener();
            }

            // Every link the page tries to open goes to an external viewer via ACTION_VIEW;
            // returning true keeps the WebView on the article.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
        });

        // When this screen was opened from the interpretation screen, it just finishes to return
        // there. Otherwise it opens the interpretation screen for this news id, with empty filter
        // extras and isNews set.
        m_layoutInterpretationEnter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_bIsInterpretation) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(NewsViewActivity.this, NewsInterpretationViewActivity.class);
                    intent.putExtra("newsid", m_imsNews.m_ulNewsID);
                    intent.putExtra("type", "");
                    intent.putExtra("place", "");
                    intent.putExtra("department", "");
                    intent.putExtra("province", "");
                    intent.putExtra("city", "");
                    intent.putExtra("isNews", true);
                    jumpActivity(intent);
                }
            }
        });
        // Handles both closing the floating layout and loading further comment pages while the
        // reader scrolls.
        m_scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (m_layoutDialog != null) {
                            m_layoutDialog.setVisibility(View.GONE);
                            m_layoutDialog = null;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 滚动到底部时推进评论的起始行
                        if (m_scrollView.getChildAt(0).getMeasuredHeight() <= v.getHeight() + v.getScrollY()) {
                            // A new page is requested only after the current one came back full.
                            // With pages of 8, eight rows meet 0 + 8, so the start becomes 8.
                            // Further moves then do nothing until 16 rows exist, which keeps the
                            // same page from being requested twice while it is loading.
                            if (!m_bNoMoreComment && m_layoutCommentContent.getChildCount() >= m_nStartRow + m_nRowCount)
                            {
                                m_nStartRow = m_nStartRow + m_nRowCount;
                                FetchNewsComment();
                            }
                        }
                        break;
                }
                // Returning false leaves the gesture to the ScrollView, so it still scrolls.
                return false;
            }
        });
    }

    /**
     * Only the article request starts here; comments follow from OnFetchNews once the article has
     * arrived.
     */
    @Override
    protected void loadData() {
        FetchNews();
    }

    /**
     * Dispatches packets pushed by the application as well as those replayed from the FetchNews
     * reply. Only the XNS_IM namespace is handled, and unknown commands are ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_NEWS")) {
                OnFetchNews(InCmdPacket);
            } else if (szCmd.equals("FETCH_RELATED_NEWS")) {
                OnFetchRelatedNews(InCmdPacket);
            } else if (szCmd.equals("FETCH_NEWS_FILE")) {
                OnFetchNewsFile(InCmdPacket);
            } else if (szCmd.equals("FETCH_NEWS_COMMENT")) {
                OnFetchNewsComment(InCmdPacket);
            } else if (szCmd.equals("FETCH_NEWS_COMMENT_END")) {
                // 本页不满即没有更多评论
                m_bNoMoreComment = InCmdPacket.GetAttribUL("count") < m_nRowCount;
                // The placeholder shows only when no comment rows exist after this page, for
                // example when the first page has count 0.
                m_textNoComment.setVisibility(m_layoutCommentContent.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Asks for at most m_nRowCount rows from m_nStartRow onward, keyed by the web news id rather
     * than the numeric one. It adds no views itself: rows appear only as FETCH_NEWS_COMMENT
     * packets reach OnC2SReceivedPacket.
     */
    private void FetchNewsComment() {
        m_application.m_IMCImpl.FetchNewsComment(m_imsNews.m_ulWebNewsID, m_nStartRow, m_nRowCount);
    }

    /**
     * Builds and appends one row per comment packet, so rows keep their arrival order, and a
     * reload must clear the container first, as onActivityResult does.
     */
    private void OnFetchNewsComment(CmdPacket InCmdPacket) {
        ImsNewsComment imsComment = new ImsNewsComment(InCmdPacket);
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_news_comment, null);
        ((TextView) view.findViewById(R.id.text_name)).setText(imsComment.m_userInfo.m_szNickName);
        ((TextView) view.findViewById(R.id.text_time)).setText(CMTool.getNewsFormatedTime(imsComment.m_ulAddTime));
        ((TextView) view.findViewById(R.id.text_content)).setText(imsComment.m_szComment);
        // The comment is stored as the row's tag so the click handler can read its nickname and
        // text to prefill a reply.
        view.setTag(imsComment);
        // 点评论即回复它
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImsNewsComment comment = (ImsNewsComment) v.getTag();
                Intent intent = new Intent(NewsViewActivity.this, NewsCommentActivity.class);
                intent.putExtra("web_newsid", m_imsNews.m_ulWebNewsID);
                intent.putExtra("comment_username", comment.m_userInfo.m_szNickName);
                intent.putExtra("comment_content", comment.m_szComment);
                startActivityForResult(intent, RESULT_NUMBER);
            }
        });
        m_layoutCommentContent.addView(view);
    }

    /**
     * Picks the endpoint and share URL base by type. The three bulletin types 政策快讯, 申报快讯 and 科技动态
     * use the soft-detail endpoint by numeric id. Any other type, null included, uses the news
     * endpoint by numeric id when it is positive, otherwise by web news id.
     */
    private void FetchNews() {
        Call<Object> call;
        if ("政策快讯".equals(m_type) || "申报快讯".equals(m_type) || "科技动态".equals(m_type)) {
            m_strNewsURL = "http://www.softwareportal.example/xwzx/zxDetail.aspx?id=";
            call = UtilHttpRequest.getINewsResource().FetchNewsSoftDetails(m_imsNews.m_ulNewsID, m_application.m_szSessionId);
        } else {
            m_strNewsURL = "http://m.newsportal.example/NewsView.aspx?newsid=";
            if (m_imsNews.m_ulNewsID > 0)
                call = UtilHttpRequest.getINewsResource().FetchNewsDetails(m_imsNews.m_ulNewsID, m_application.m_szSessionId);
            else
                call = UtilHttpRequest.getINewsResource().FetchWebNewsDetails(m_imsNews.m_ulWebNewsID, m_application.m_szSessionId);
        }
        // The reply packets are replayed through OnC2SReceivedPacket in list order, and
        // updateSuccessView runs on both success and failure.
        PolicyViewModel.FetchNewsDateils(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List data) {
                for (int i = 0; i < data.size(); i++) {
                    // Each element is cast to CmdPacket, so an element of any other type throws a
                    // ClassCastException here.
                    CmdPacket packet = (CmdPacket) data.get(i);
                    OnC2SReceivedPacket(packet);
                }
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg) {
                updateSuccessView();
            }
        });
    }

    private void OnFetchNews(CmdPacket InCmdPacket) {
        // Replaces the object built in initVariables, so from here on the ids and the collected
        // flag come from the packet.
        m_imsNews = new ImsNews(InCmdPacket, false);
        m_bIsCollection = m_imsNews.m_ulIsCollection == 1;
        UpdateCollection();
        // Once the activity is finishing, all view work is skipped, and so are the database insert
        // and the comment request.
        if (!isFinishing()) {
            if ((m_imsNews.m_szDetail == null) || (m_imsNews.m_szDetail.length() == 0))  // 判断是否展示“我要点评”按钮
            {
                m_layoutInterpretationEnter.setVisibility(View.GONE);
            } else {
                m_layoutInterpretationEnter.setVisibility(View.VISIBLE);
            }
            m_textNews.setText(m_imsNews.m_szTitle);
            m_textTime.setText(String.format("发布时间: %s", CMTool.getNewsFormatedTime(m_imsNews.m_ulDate)));
            m_textViewCount.setText(String.format("浏览次数: %d次", m_imsNews.m_ulViewCount));
            // The department, industry and field rows are hidden when their text is empty, while
            // the region row is always shown.
            m_layoutDepartment.setVisibility(m_imsNews.m_szDepartment.equals("") ? View.GONE : View.VISIBLE);
            m_textDepartment.setText(m_imsNews.m_szDepartment);
            m_layoutRegion.setVisibility(View.VISIBLE);
            // Region reads 中央 for central-level items; otherwise it is province, city and district
            // joined by single spaces.
            if (m_imsNews.m_szPlace.equals("中央"))   // 判断地区内容
            {
                m_textRegion.setText("中央");
            } else {
                m_textRegion.setText(String.format("%s %s %s", m_imsNews.m_szProvince, m_imsNews.m_szCity, m_imsNews.m_szDistrict));
            }
            m_textIndustry.setText(m_imsNews.m_szIndustry);
            m_layoutIndustry.setVisibility(m_imsNews.m_szIndustry.equals("") ? View.GONE : View.VISIBLE);
            m_textField.setText(m_imsNews.m_szField);
            m_layoutField.setVisibility(m_imsNews.m_szField.equals("") ? View.GONE : View.VISIBLE);

            m_textContent.setVisibility(View.GONE);
            m_webContent.setVisibility(View.VISIBLE);
            String szContentString = m_imsNews.m_szContent;
            szContentString = szContentString.trim();
            // Makes the body fit the screen: each <img gets a max-width of 100% with auto height,
            // and each <table gets a width of 100%. The matching is case-sensitive, so <IMG is
            // left as it is. Next the body is wrapped in a span with 180% line height and forced
            // word breaks, and newlines become <br/>. For example, a\nb<img src=x> becomes a span
            // holding a<br/>b<img style=... src=x>.
            szContentString = szContentString.replace("<img", "<img style=\"max-width:100%;height:auto;\"").replace("<table", "<table width=\"100%\"");
            szContentString = "<span style=\"line-height:180%;word-break:break-all;\">" + szContentString + "</span>";
            szContentString = szContentString.replace("\n", "<br/>");
            m_webContent.loadDataWithBaseURL(null, szContentString, "text/html", "UTF-8", null);
            m_webContent.getSettings().setDefaultFontSize(16);

            // Stores the article under the local user id each time an article loads.
            DBMgr.InsertImsNews(((MyApplication) getApplication()).GetLocalUserID(), m_imsNews);
            m_scrollView.scrollTo(0, 0);
            // m_nStartRow is not reset here, so this asks for the page at the current offset,
            // which is 0 on a first load.
            FetchNewsComment();
        }
    }

    /**
     * 注入js函数监听
     */
    private void addImageClickListener() {
        // The asset text goes to loadUrl as it is, so it must itself be a javascript: URL; an
        // unreadable or empty asset skips the call.
        String imageloadJS = getFromAssets("imageload.js");
        if (!TextUtils.isEmpty(imageloadJS)) {
            m_webContent.loadUrl(imageloadJS);
        }
    }

    /**
     * 从assets目录下读取文件内容，入参为文件名
     */
    private String getFromAssets(String fileName) {
        // Lines are joined with no separator, so the script must not depend on line breaks; a //
        // comment, for instance, would swallow the code after it. Any read error is printed and an
        // empty string returned, and the reader is closed in finally either way.
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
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
     * Bridge registered under the name imagelistener; page script can reach only the methods
     * marked with the annotation.
     */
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
            jumpActivity(intent);
        }
    }

    /**
     * Each related-news packet reveals the related section and may add one title row.
     */
    private void OnFetchRelatedNews(CmdPacket InCmdPacket) {
        m_layoutRelatedNews.setVisibility(View.VISIBLE);

        ImsNews imsNews = new ImsNews(InCmdPacket, false);
        final View view;
        TextView textName;

        // Rows are added only while the container holds at most two children, so at most three
        // related items show and later packets are dropped.
        if (m_layoutRelatedContent.getChildCount() <= 2) {
            view = LayoutInflater.from(this).inflate(R.layout.view_relatednews_list, null);

            textName = (TextView) view.findViewById(R.id.text_name);
            textName.setText(imsNews.m_szTitle);
            view.setTag(imsNews);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the related item as a fresh instance of this screen with its numeric
                    // id and the current filter extras, finishing this one first so such screens
                    // do not pile up. web_newsid and isCollection are not passed, so the new
                    // screen shows the item as not collected until its FETCH_NEWS reply arrives.
                    ImsNews imsNews = (ImsNews) v.getTag();
                    Intent intent = getIntent();
                    Intent newintent = new Intent(NewsViewActivity.this, NewsViewActivity.class);
                    newintent.putExtra("newsid", imsNews.m_ulNewsID);
                    newintent.putExtra("type", intent.getStringExtra("type"));
                    newintent.putExtra("place", intent.getStringExtra("place"));
                    newintent.putExtra("department", intent.getStringExtra("department"));
                    newintent.putExtra("province", intent.getStringExtra("province"));
                    newintent.putExtra("city", intent.getStringExtra("city"));
                    newintent.putExtra("industry", intent.getStringExtra("industry"));
                    newintent.putExtra("field", intent.getStringExtra("field"));
                    newintent.putExtra("scale", intent.getStringExtra("scale"));
                    NewsViewActivity.this.finish();
                    jumpActivity(newintent);

                }
            });
            m_layoutRelatedContent.addView(view);
        }
    }

    /**
     * Each file packet reveals the attachment section and the download icon and appends one row
     * tagged with its file, so the shared click handler knows which file to open.
     */
    private void OnFetchNewsFile(CmdPacket InCmdPacket) {
        m_layoutFileList.setVisibility(View.VISIBLE);
        m_imageDown.setVisibility(View.VISIBLE);

        ImsNewsFile imsNewsFile = new ImsNewsFile(InCmdPacket);
        final View view;
        TextView textName;

        view = LayoutInflater.from(this).inflate(R.layout.view_news_filelist, null);
        textName = (TextView) view.findViewById(R.id.text_filename);
        textName.setText(imsNewsFile.m_strFileName);
        view.setTag(imsNewsFile);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening a file requires a login; guests are sent to the login screen instead.
                if (m_application.IsLogin()) {
                    ImsNewsFile imsFile = (ImsNewsFile) v.getTag();

                    Intent intent = new Intent(NewsViewActivity.this, NewsFileActivity.class);
                    intent.putExtra("fileid", imsFile.m_ulFileID);
                    intent.putExtra("filename", imsFile.m_strFileName);
                    intent.putExtra("filelength", imsFile.m_ulFileLength);
                    intent.putExtra("newsid", imsFile.m_ulNewsID);
                    intent.putExtra("filepath", imsFile.m_strFilePath);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    Intent intent = new Intent(NewsViewActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });

        m_layoutFileContent.addView(view);
    }

    /**
     * Builds a new full-screen menu on each call and shows it at the bottom of the window that
     * holds the back button. Every action in the menu dismisses it.
     */
    private void InitMenuPopWindow() {
        View popView = LayoutInflater.from(this).inflate(
                R.layout.view_news_content_menu, null);
        LinearLayout layoutCancle = (LinearLayout) popView
                .findViewById(R.id.layout_cancle);
        LinearLayout layoutShare = (LinearLayout) popView
                .findViewById(R.id.layout_share);

        LinearLayout layoutShareWechat = (LinearLayout) popView
                .findViewById(R.id.layout_share_wechat);
        LinearLayout layoutShareWechatCircle = (LinearLayout) popView
                .findViewById(R.id.lauout_share_wechat_circle);
        LinearLayout layoutShareSina = (LinearLayout) popView
                .findViewById(R.id.layout_share_sina);
        LinearLayout layoutShareQzone = (LinearLayout) popView
                .findViewById(R.id.lauout_share_qzone);

        LinearLayout layoutCollect = (LinearLayout) popView
                .findViewById(R.id.layout_collect);
        LinearLayout layoutCopyLink = (LinearLayout) popView
                .findViewById(R.id.layout_copy_link);
        LinearLayout layoutBUg = (LinearLayout) popView
                .findViewById(R.id.layout_bug);

        // The share link is the base chosen in FetchNews with the numeric news id appended, so id
        // 42 ends the link with 42.
        final String szNewsUri = String.format("%s%d", m_strNewsURL, m_imsNews.m_ulNewsID);
        final String szImageUri = String.format("http://app.newsportal.example/software/sharelogo.png");
        // Computed once when the menu opens, so every share target gets the same text.
        final String szContent = CMTool.HtmlText(m_imsNews.m_szContent);

        // The menu fills the screen, so a tap on the dimmed area outside the buttons reaches
        // popView and closes the menu.
        popView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
            }
        });
        // ShareSDK模块
        layoutShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(NewsViewActivity.this);
                OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();
                // 通知栏图标
                oks.setNotification(R.mipmap.notify, getString(R.string.app_name));
                oks.setTitle(m_imsNews.m_szTitle);
                oks.setTitleUrl(szNewsUri);
                // text 是分享文本
                if (szContent.length() > 100) {
                    // The text keeps only the first 100 characters: a 250-character body yields
                    // those 100 characters, the ellipsis and the link, while a shorter body is
                    // kept whole and still gets the ellipsis.
                    oks.setText(szContent.substring(0, 100) + "... 查看详情：" + szNewsUri);
                } else {
                    oks.setText(szContent + "... 查看详情：" + szNewsUri);
                }
                oks.setImageUrl(szImageUri);

                oks.setUrl(szNewsUri);
                oks.setSite(getString(R.string.app_name));
                oks.setSiteUrl(String.format("http://www.softwareportal.example/"));
                // 启动分享GUI
                oks.show(NewsViewActivity.this);
            }
        });
        // 微信好友
        layoutShareWechat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(NewsViewActivity.this);
                // The direct shares all build their parameters with the same ShareParams class and
                // pick the target only by platform name; here the webpage share type makes the
                // link the target of the card.
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_imsNews.m_szTitle);
                // text 是分享文本
                if (szContent.length() > 100) {
                    sp.setText(szContent.substring(0, 100) + "... 查看详情：" + szNewsUri);
                } else {
                    sp.setText(szContent + "... 查看详情：" + szNewsUri);
                }
                sp.setImageUrl(szImageUri);
                sp.setUrl(szNewsUri);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME); // 微信好友
                wechat.share(sp);
            }
        });
        // 微信朋友圈
        layoutShareWechatCircle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(NewsViewActivity.this);
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_imsNews.m_szTitle);
                // text 是分享文本
                if (szContent.length() > 100) {
                    sp.setText(szContent.substring(0, 100) + "... 查看详情：" + szNewsUri);
                } else {
                    sp.setText(szContent + "... 查看详情：" + szNewsUri);
                }
                sp.setImageUrl(szImageUri);
                sp.setUrl(szNewsUri);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME); // 微信朋友圈
                wechat.share(sp);
            }
        });
        // 新浪微博
        layoutShareSina.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(NewsViewActivity.this);
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                // text 是分享文本
                if (szContent.length() > 100) {
                    sp.setText(szContent.substring(0, 100) + "... 查看详情：" + szNewsUri);
                } else {
                    sp.setText(szContent + "... 查看详情：" + szNewsUri);
                }
                sp.setImageUrl(szImageUri);
                // Weibo gets only text and an image, with no title or URL field, so the link
                // travels inside the text.
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME); // 新浪微博
                weibo.share(sp);
            }
        });
        // QQ空间
        layoutShareQzone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                ShareSDK.initSDK(NewsViewActivity.this);
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_imsNews.m_szTitle);
                sp.setTitleUrl(szNewsUri);
                // text 是分享文本
                if (szContent.length() > 100) {
                    sp.setText(szContent.substring(0, 100) + "... 查看详情：" + szNewsUri);
                } else {
                    sp.setText(szContent + "... 查看详情：" + szNewsUri);
                }
                sp.setImageUrl(szImageUri);

                sp.setSite("软件通");
                sp.setSiteUrl(String.format("http://www.softwareportal.example/"));
                Platform qzone = ShareSDK.getPlatform(QZone.NAME); // QZone
                qzone.share(sp);
            }
        });
        // 复制链接
        layoutCopyLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager;
                // 得到剪贴板管理器
                clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建内容
                clipboardManager.setText(szNewsUri);
                Toast toast = Toast.makeText(NewsViewActivity.this, "复制链接成功", Toast.LENGTH_SHORT);
                toast.show();
                m_popupMore.dismiss();
            }
        });
        // Report reasons; the index the user taps selects which text is appended to the feedback.
        final String[] items = {"正文，图片缺失或错误", "内容有误", "重复信息"};
        layoutBUg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                final AlertDialog dialog = new AlertDialog.Builder(NewsViewActivity.this)
                        .setAdapter(new ArrayAdapter<String>(NewsViewActivity.this, R.layout.bugreport_item, items), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String szProduct = "Android客户端";
                                // The reason follows the id with no separator, so id 42 with 内容有误
                                // gives newsid:42内容有误, and the user id is sent in the email field.
                                String szFeedback = "newsid:" + m_imsNews.m_ulNewsID + items[which];
                                String szEmail = "userid:" + m_application.GetLocalUserID();
                                Call<Object> call = UtilHttpRequest.getIHomeResource().AddFeedback(m_application.m_szSessionId, szProduct, szFeedback, szEmail, "android");
                                UtilModel.FetchMap(NewsViewActivity.this, call, new ResultStringCallBack() {
                                    @Override
                                    public void onSuccess(Map<String, String> data) {
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                    }
                                });

                                // The reply is ignored and the thanks toast appears at once,
                                // whether or not the request succeeds.
                                toast("感谢您的反馈");
                            }
                        })
                        // 设置取消按钮
                        .setNegativeButton("取消", null)
                        .create();
                dialog.show();
            }
        });
        // Does the same favorite toggle as the title-bar icon, including the login redirect for
        // guests.
        layoutCollect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_popupMore.dismiss();
                AddFavorite();
            }
        });
        // 取消按钮
        layoutCancle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                m_popupMore.dismiss();
            }

        });
        // 创建弹出的PopupWindow并设置大小
        m_popupMore = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 设置该项，按android的Back键，PopupWindow消失
        m_popupMore.setBackgroundDrawable(new ColorDrawable(0));
        m_popupMore.setAnimationStyle(R.style.AnimBottom);
        // Semi-transparent black backdrop behind the menu while it is shown.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        m_popupMore.setBackgroundDrawable(dw);

        m_popupMore.showAtLocation((View) findViewById(R.id.text_back),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 使其聚集
        m_popupMore.setFocusable(true);
        // 设置允许在外点击消失
        m_popupMore.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击menu以外其他地方以及返回键退出
        m_popupMore.setOutsideTouchable(true);
        // update applies the focus and outside-touch settings, made after showAtLocation, to the
        // window already on screen.
        m_popupMore.update();
    }

}
