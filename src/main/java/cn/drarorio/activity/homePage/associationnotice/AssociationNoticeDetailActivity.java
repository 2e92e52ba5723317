/*
 * Shows one association notice. It reads the notice id and flags from the launching intent,
 * requests the notice detail over HTTP, and hands each returned command packet to a dispatcher
 * that fills in the body, the related notices and the attachment rows. The body is rendered as
 * HTML in a WebView; a script is injected so that tapping an image opens an image viewer, and
 * links open outside the app. The favorite state is kept in m_bIsCollection and
 * m_imsNews.m_ulIsCollection, and it is copied into the activity result each time the icon is
 * refreshed. A popup menu can share the notice, copy its link, toggle the favorite or send a
 * page-error report; the favorite and attachment actions send a logged-out user to the login
 * screen first.
 */
package cn.drarorio.activity.homePage.associationnotice;

import android.app.AlertDialog;
import android.app.Dialog;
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
import cn.drarorio.activity.homePage.policy.NewsInterpretationViewActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.db.DBMgr;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsNews;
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

public class AssociationNoticeDetailActivity extends BaseActivity
{
    private static final int TRANSLATE_NUMBER = 0;
    /**
     * Result code that, when a started activity returns it, clears the comment rows and scrolls
     * back to the comment section.
     */
    private static final int RESULT_NUMBER = 100;

    private MyApplication m_application;
    private ImsNews m_imsNews;

    private String    m_strNoticeURL;
    private TextView  m_textBack;
    private TextView  m_textTitle;
    private ImageView m_imageDown;
    private ImageView m_imageCollect;
    private ImageView m_imageShare;

    /**
     * Comment paging state: m_nStartRow grows by m_nRowCount each time the user drags at the
     * bottom of the scroll view, unless m_bNoMoreComment is set, giving 0, 8, 16 and so on.
     */
    private int       m_nStartRow = 0;
    private int       m_nRowCount = 8;
    private boolean   m_bNoMoreComment = false;

    private boolean   m_bFavorite = false;
    private PopupWindow m_popupMore;
    private boolean   m_bIsInterpretation = false;      // 是否数据解读
    /**
     * Current favorite state. It is first set from the intent extra, then overwritten by the
     * server detail, then flipped by the add and delete responses, and it controls which collect
     * icon is shown.
     */
    private boolean   m_bIsCollection = false;

    /**
     * Result code that UpdateCollection passes to setResult. It is derived from the "type" extra
     * in initVariables.
     */
    private int       m_nNum = 0;
    private String    m_from = "";

    private LinearLayout m_layoutInterpretationEnter;

    private ScrollView    m_scrollView;
    private TextView      m_textNews;
    private TextView      m_textTime;
    private TextView      m_textViewCount;
    private WebView       m_webContent;
    private TextView      m_textContent;
    private TextView      m_textDepartment;
    private TextView      m_textRegion;
    private TextView      m_textIndustry;
    private TextView      m_textField;
    private LinearLayout  m_layoutDepartment;
    private LinearLayout  m_layoutRegion;
    private LinearLayout  m_layoutIndustry;
    private LinearLayout  m_layoutField;
    private LinearLayout  m_layoutFileList;
    private LinearLayout  m_layoutFileContent;
    private LinearLayout  m_layoutRelatedNews;
    private LinearLayout  m_layoutRelatedContent;
    private LinearLayout  m_layoutComment;
    private TextView      m_textNoComment;
    private LinearLayout  m_layoutCommentContent;

    private LinearLayout  m_layoutDialog;    //当前正在显示回复框的布局

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_news_view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only this result code resets paging. The row count becomes 7 here rather than the
        // initial 8, so later paging steps by 7: 0, 7, 14.
        if (resultCode == RESULT_NUMBER)
        {
            m_layoutCommentContent.removeAllViews();
            m_nStartRow = 0;
            m_nRowCount = 7;
            m_scrollView.scrollTo(0, m_layoutComment.getTop());
        }

        // The base class still receives every result after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initVariables()
    {
        // May be null. FetchNews compares it with "assess".equals(...), so a missing extra simply
        // selects the general detail request.
        m_from = getIntent().getStringExtra("from");

        m_application = (MyApplication) getApplication();
        m_imsNews = new ImsNews();
        // Both ids default to 0 when the extra is absent.
        m_imsNews.m_ulNewsID = getIntent().getLongExtra("newsid", 0);
        m_imsNews.m_ulWebNewsID = getIntent().getLongExtra("web_newsid", 0);
        m_bIsInterpretation = getIntent().getBooleanExtra("isInterpretation", false);
        // The flag is read as a long extra, so callers must store it as a long. Only the value 1
        // marks the notice as collected.
        m_bIsCollection = getIntent().getLongExtra("isCollection", 0) == 1;
        // Traced: a null type gives 0, the first news category string gives 0, and any other
        // string gives 1.
        m_nNum = getIntent().getStringExtra("type") == null ? 0 : getIntent().getStringExtra("type").equals("申报快讯") ? 0 : 1;
    }

    /**
     * 点击右侧
     */
    private void rightImageClick(int tag)
    {
        switch (tag)
        {
            case 1:              // 点击分享
                InitMenuPopWindow();
                break;
            case 2:              // 添加收藏
                AddFavorite();
                break;
            case 3:              // 点击下载
                // The attachment list becomes visible only after OnFetchNewsFile has run. Before
                // that, or if the list is not actually on screen, the user gets a toast instead of
                // a scroll.
                if (m_layoutFileList.hasWindowFocus() && m_layoutFileList.getVisibility() == View.VISIBLE && m_layoutFileList.isShown())
                {
                    m_scrollView.scrollTo(0, m_layoutFileList.getTop());
                }
                else
                {
                    Toast toast = Toast.makeText(this, "没有附件可供下载", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
        }
    }

    @Override
    public void onBtnCancel()
    {
        // With no favorite, RESULT_OK and an empty intent replace whatever UpdateCollection set
        // last. With a favorite, the last UpdateCollection result (code m_nNum, with newsid and
        // isCollection) is the one returned.
        if (0 == m_imsNews.m_ulIsCollection)
        {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 添加收藏 http请求
     */
    private void OnAddFavorite(){
        // Sends the static session id with the notice id. Only a successful response changes the
        // local favorite state.
        Call<Object> call = UtilHttpRequest.getINewsResource().AddFavorite(MyApplication.m_szSessionId, m_imsNews.m_ulNewsID);
        PolicyViewModel.AddFavorite(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // Both flags are updated together so that UpdateCollection and onBtnCancel see the
                // same state. On failure nothing changes.
                m_bIsCollection = true;
                m_imsNews.m_ulIsCollection = 1;
                UpdateCollection();
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * 删除收藏 http请求
     */
    private void DeleteFavourite() {
        // The delete call takes the notice id as a string and puts the session id second, which is
        // the opposite order from the add call.
        Call<Object> call = UtilHttpRequest.getINewsResource().DeleteMyFavourite(m_imsNews.m_ulNewsID + "", MyApplication.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite(this, call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                m_bIsCollection = false;
                m_imsNews.m_ulIsCollection = 0;
                UpdateCollection();
            }
            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }
    /**
     * 添加收藏
     */
    private void AddFavorite()
    {
        // A logged-out user is sent to the login screen with the "login" mark, and no request is
        // sent.
        if (!m_application.IsLogin())                           // 未登录
        {
            Intent intent = new Intent(this, LoginActvity.class);
            intent.putExtra("mark","login");
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left );
        }
        else                                                    // 已经登陆
        {
            // 发送请求
            if (m_bIsCollection){
                DeleteFavourite();
            } else {

                OnAddFavorite();
            }
            // Refreshes the icon at once with the pre-response state. Each response callback calls
            // UpdateCollection again after it flips the flags.
            UpdateCollection();
        }
    }

    /**
     * 更新收藏图标及返回结果
     */
    private void UpdateCollection()
    {
        // Builds the result for the caller. It carries the notice id and the current boolean and
        // is set with code m_nNum; each later call replaces it.
        Intent intent = new Intent();
        intent.putExtra("newsid", m_imsNews.m_ulNewsID);
        if (m_bIsCollection)              // 已收藏
        {
            intent.putExtra("isCollection", true);
            m_imageCollect.setImageResource(R.mipmap.icon_news_save_on);
        }
        else
        {
            intent.putExtra("isCollection",false);
            m_imageCollect.setImageResource(R.mipmap.icon_news_save);
        }
        setResult(m_nNum, intent);
    }

    /**
     * 初始化界面UI
     * @param savedInstanceState
     */
    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setHiddenTitleView();
        m_textBack  = (TextView) getViewById(R.id.text_back);
        m_textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back text goes through onBtnCancel, so the favorite-dependent result rule
                // applies here too.
                onBtnCancel();
            }
        });

        m_layoutInterpretationEnter = (LinearLayout) getViewById(R.id.layout_interpretation_enter);

        m_textTitle = (TextView) getViewById(R.id.text_title);
        m_textTitle.setVisibility(View.VISIBLE);
        m_textTitle.setText("公告详情");

        // 下载
        m_imageDown = (ImageView)getViewById(R.id.m_right3image);
        // The three header image slots are reused: slot 3 is download, slot 2 is collect and slot
        // 1 is share. The download icon is set but not made visible here; OnFetchNewsFile shows it
        // when an attachment arrives.
        m_imageDown.setImageResource(R.mipmap.icon_download);
        // 收藏
        m_imageCollect = (ImageView)getViewById(R.id.m_right2image);
        // 分享
        m_imageShare = (ImageView)getViewById(R.id.m_right1image);
        m_imageShare.setImageResource(R.mipmap.icon_share);

        m_imageCollect.setVisibility(View.VISIBLE);
        m_imageShare.setVisibility(View.VISIBLE);

        // Shows the initial icon from the intent's isCollection flag before the detail arrives.
        // m_imsNews must already exist at this point, because UpdateCollection reads it.
        UpdateCollection();

        m_imageDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightImageClick(3);
            }
        });

        m_imageCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightImageClick(2);
            }
        });

        m_imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightImageClick(1);
            }
        });

        // 滑动
        m_scrollView       = (ScrollView)      findViewById(R.id.scroll_view);
        m_textNews         = (TextView)        findViewById(R.id.text_news);
        m_textTime         = (TextView)        findViewById(R.id.text_time);
        m_textViewCount    = (TextView)        findViewById(R.id.text_viewcount);
        m_layoutDepartment = (LinearLayout)    findViewById(R.id.layout_department);
        m_textDepartment   = (TextView)        findViewById(R.id.text_department);
        m_layoutRegion     = (LinearLayout)    findViewById(R.id.layout_region);
        m_textRegion       = (TextView)        findViewById(R.id.text_region);
        m_webContent       = (WebView)         findViewById(R.id.web_content);
        m_textContent      = (TextView)        findViewById(R.id.text_content);
        m_textIndustry     = (TextView)        findViewById(R.id.text_industry);
        m_textField        = (TextView)        findViewById(R.id.text_field);
        m_layoutIndustry   = (LinearLayout)    findViewById(R.id.layout_industry);
        m_layoutField      = (LinearLayout)    findViewById(R.id.layout_field);
        m_layoutFileList   = (LinearLayout)    findViewById(R.id.layout_file_list);
        m_layoutFileContent= (LinearLayout)    findViewById(R.id.layout_file_content);
        m_layoutRelatedNews= (LinearLayout)    findViewById(R.id.layout_related_news);
        m_layoutRelatedContent= (LinearLayout)    findViewById(R.id.layout_related_content);
        m_layoutComment    = (LinearLayout)    findViewById(R.id.layout_comment);
        m_textNoComment    = (TextView)        findViewById(R.id.text_no_comment);
        m_layoutCommentContent= (LinearLayout)    findViewById(R.id.layout_comment_content);

        // JavaScript is enabled so the injected asset script can run, and
        // JavascriptInterface.openImage is exposed to page scripts under the name imagelistener.
        m_webContent.getSettings().setJavaScriptEnabled(true);
        m_webContent.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
        m_webContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // The script is injected again on every resource load, so images that load later
                // also receive listeners. Each injection reads the asset again.
                addImageClickListener();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation the page attempts is handed to an external VIEW intent.
                // Returning true keeps the WebView on the notice body.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
        });

        m_layoutInterpretationEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When this screen was opened from the interpretation screen, finishing returns to
                // it instead of stacking another copy.
                if (m_bIsInterpretation)
                {
                    finish();
                }
                else
                {
                    // Opens the interpretation screen for this notice with blank filter extras and
                    // isNews set to true.
                    Intent intent = new Intent();
                    intent.setClass(AssociationNoticeDetailActivity.this,NewsInterpretationViewActivity.class);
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
        // 设置监听
        m_scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    // 如果有对话框显示就隐藏
                    case MotionEvent.ACTION_DOWN:
                        // A touch-down anywhere in the scroll view hides the open reply box and
                        // forgets it.
                        if (m_layoutDialog != null)
                        {
                            m_layoutDialog.setVisibility(View.GONE);
                            m_layoutDialog = null;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The bottom is reached when the content height is no greater than the
                        // viewport height plus the scroll offset. For example, content 2000, view
                        // 800 and scrollY 1200 gives 2000 <= 2000, so the start row advances.
                        if (m_scrollView.getChildAt(0).getMeasuredHeight() <= v.getHeight() + v.getScrollY() && !m_bNoMoreComment)
                        {
                            m_nStartRow += m_nRowCount;
                        }
                        break;
                }
                // Returning false lets the ScrollView keep handling the gesture normally.
                return false;
            }
        });
    }

    @Override
    protected void loadData()
    {
        FetchNews();
    }

    /**
     * 消息处理
     * @param InCmdPacket
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket)
    {
        // The namespace and the command together select a handler. Packets that match neither are
        // ignored.
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();


        if (szXNS.equals("XNS_IM"))
        {
            if (szCmd.equals("FETCH_NEWS")) // 获取博文详细
            {
                OnFetchNews(InCmdPacket);
            }
            else if (szCmd.equals("FETCH_RELATED_NEWS")) // 获取关联博文
            {
                OnFetchRelatedNews(InCmdPacket);
            }
            else if (szCmd.equals("FETCH_NEWS_FILE"))
            {
                OnFetchNewsFile(InCmdPacket);
            }
        }
    }

    /**
     * 获取博文详情
     */
    private void FetchNews()
    {
        Call<Object> call;
        // "assess" selects the assessment detail endpoint and its share-page base. Any other
        // value, including null, uses the general detail endpoint. The base stored here is later
        // used to build the share link.
        if ("assess".equals(m_from)) {
            m_strNoticeURL = "http://www.notice.example/hmPg/cpggDetail.aspx?";
            call = UtilHttpRequest.getINewsResource().FetchAssociationNoticeAssessmentDetails(m_imsNews.m_ulNewsID,
                    MyApplication.m_szSessionId);
        } else {
            m_strNoticeURL        = "http://www.notice.example/hmPg/synewsDetail.aspx?";
            call = UtilHttpRequest.getINewsResource().FetchAssociationNoticeDetails(m_imsNews.m_ulNewsID,
                    MyApplication.m_szSessionId);
        }

        // Each list element is cast to CmdPacket and dispatched in order. updateSuccessView runs
        // on both the success path and the failure path.
        PolicyViewModel.FetchNewsDateils(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                for (int i = 0; i < list.size(); i++) {
                    CmdPacket cmdPacket = (CmdPacket) list.get(i);
                    OnC2SReceivedPacket(cmdPacket);
                }
                updateSuccessView();
            }

            @Override
            public void onFailure(String errorMsg) {
                updateSuccessView();
            }
        });
    }

    /**
     * 博文详情返回
     * @param InCmdPacket
     */
    private void OnFetchNews(CmdPacket InCmdPacket)
    {
        // The object built from the intent is replaced entirely by the parsed packet, and the
        // favorite state is then taken from the server value.
        m_imsNews = new ImsNews(InCmdPacket, false);
        m_bIsCollection = m_imsNews.m_ulIsCollection == 1;
        UpdateCollection();
        // 设置标题
        if (!isFinishing())
        {
            // 解读内容不为空
            if (m_imsNews.m_szDetail == null || m_imsNews.m_szDetail.length() == 0)
            {
                // The interpretation entry is shown only when the detail text is non-empty.
                m_layoutInterpretationEnter.setVisibility(View.GONE);
            }
            else
            {
                m_layoutInterpretationEnter.setVisibility(View.VISIBLE);
            }

            // Title
            m_textNews.setText(m_imsNews.m_szTitle);
            // Time
            m_textTime.setText(String.format("发布时间: %s", CMTool.getNewsFormatedTime(m_imsNews.m_ulDate)));
            // 浏览次数
            m_textViewCount.setText(String.format("浏览次数: %d次", m_imsNews.m_ulViewCount));
            // 发布单位
            m_layoutDepartment.setVisibility(m_imsNews.m_szDepartment.equals("")  ? View.GONE : View.VISIBLE);
            // The department row is hidden when the department is an empty string.
            m_textDepartment.setText(m_imsNews.m_szDepartment);
            // 适用地区
            m_layoutRegion.setVisibility(View.GONE);    // view for gone
            // The region row is always hidden, but its text is still filled: either the
            // central-level label as given, or province, city and district joined by single
            // spaces.
            if (m_imsNews.m_szPlace.equals("中央"))
            {
                m_textRegion.setText("中央");
            }
            else
            {
                m_textRegion.setText(String.format("%s %s %s", m_imsNews.m_szProvince, m_imsNews.m_szCity, m_imsNews.m_szDistrict));
            }
            // 行业
            m_textIndustry.setText((m_imsNews.m_szIndustry));
            // The industry and field rows follow the same rule: each is hidden when its string is
            // empty.
            m_layoutIndustry.setVisibility(m_imsNews.m_szIndustry.equals("")  ? View.GONE : View.VISIBLE);
            // 领域
            m_textField.setText(m_imsNews.m_szField);
            m_layoutField.setVisibility(m_imsNews.m_szField.equals("")  ? View.GONE : View.VISIBLE);

            // 正文用 web view 显示，图片和表格限制宽度
            m_textContent.setVisibility(View.GONE);
            m_webContent.setVisibility(View.VISIBLE);
            // The content is trimmed. Every "<img" gets a 100% max width and auto height, and
            // every "<table" gets a 100% width, so both fit the screen width.
            String szContentString = m_imsNews.m_szContent.trim()
                    .replace("<img","<img style=\"max-width:100%;height:auto;\"")
                    .replace("<table","<table width=\"100%\"");
            // The content is wrapped in a span with 180% line height and break-all, and newlines
            // become <br/>. For example, "a\nb" becomes "<span ...>a<br/>b</span>".
            szContentString = ("<span style=\"line-height:180%;word-break:break-all;\">" + szContentString
                    +"</span>").replace("\n","<br/>");
            // There is no base URL, so the content is loaded with no page origin to resolve
            // relative links against. The font size is applied to the same WebView settings right
            // after.
            m_webContent.loadDataWithBaseURL(null, szContentString, "text/html", "UTF-8", null);
            m_webContent.getSettings().setDefaultFontSize(16);

            // Stores the notice in the local database under the current local user id.
            DBMgr.InsertImsNews(((MyApplication)getApplication()).GetLocalUserID(), m_imsNews);

            // 滚动到顶部
            m_scrollView.scrollTo(0, 0);
        }
    }

    // js通信接口
    public class JavascriptInterface {
        /**
         * The activity context that the image viewer intent is started from.
         */
        private Context context;
        public JavascriptInterface(Context context) {
            this.context = context;
        }
        /**
         * The annotation is what makes this method callable from page JavaScript on API 17 and
         * above.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String object,int position) {
            Intent intent = new Intent();
            intent.putExtra("image_urls",object);
            intent.putExtra("position", position);
            intent.setClass(context, ShowWebImageActivity.class);
            jumpActivity(intent);
        }
    }

    // 注入js函数监听
    private void addImageClickListener() {
        // The whole asset text goes to loadUrl, so the file must hold a javascript: URL in order
        // to run in the page. An empty result (missing file or read error) injects nothing.
        String imageloadJS= getFromAssets("imageload.js");
        if(!TextUtils.isEmpty(imageloadJS))
            m_webContent.loadUrl(imageloadJS);
    }

    /**
     * 从本地读取js
     * @param fileName
     */
    private String getFromAssets(String fileName){
        // Lines are joined with no separator, so line breaks are dropped and the script must not
        // depend on them; for example, a line comment would swallow the rest of the script.
        String res = "";
        BufferedReader bufReader = null;
        try{
            InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName) );
            bufReader = new BufferedReader(inputReader);
            String line = "";
            while((line = bufReader.readLine()) != null)
                res += line;
        } catch(Exception e){
            e.printStackTrace();
            // Any read error yields an empty string. The reader is closed in the finally block
            // whether or not the read succeeded.
            res = "";
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * 关联博文返回
     * @param InCmdPacket
     */
    private void OnFetchRelatedNews(CmdPacket InCmdPacket)
    {
        // 显示关联博文
        m_layoutRelatedNews.setVisibility(View.VISIBLE);
        // Each packet is one related notice. The section is made visible even when this row ends
        // up skipped.
        ImsNews imsNews = new ImsNews(InCmdPacket, false);
        //限制显示的相关信息条数
        if (m_layoutRelatedContent.getChildCount() <= 2)
        {
            // Rows are added only while the container has 0, 1 or 2 children, so at most three
            // related notices are shown.
            View view = LayoutInflater.from(this).inflate(R.layout.view_relatednews_list, null);
            TextView textName = (TextView)view.findViewById(R.id.text_name);
            textName.setText(imsNews.m_szTitle);
            view.setTag(imsNews);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ImsNews imsNews = (ImsNews) v.getTag();

                    // Reopens this activity for the related notice, copying the current filter
                    // extras and m_from. isCollection and web_newsid are not copied, so the new
                    // screen starts uncollected until its detail arrives.
                    Intent intent = getIntent();
                    Intent newIntent = new Intent(AssociationNoticeDetailActivity.this, AssociationNoticeDetailActivity.class);
                    newIntent.putExtra("newsid", imsNews.m_ulNewsID);
                    newIntent.putExtra("type", intent.getStringExtra("type"));
                    newIntent.putExtra("place", intent.getStringExtra("place"));
                    newIntent.putExtra("department", intent.getStringExtra("department"));
                    newIntent.putExtra("province", intent.getStringExtra("province"));
                    newIntent.putExtra("city", intent.getStringExtra("city"));
                    newIntent.putExtra("industry", intent.getStringExtra("industry"));
                    newIntent.putExtra("field", intent.getStringExtra("field"));
                    newIntent.putExtra("scale", intent.getStringExtra("scale"));
                    newIntent.putExtra("from", m_from);
                    // Finishing first means that following related notices replaces this screen
                    // rather than growing the back stack.
                    finish();
                    jumpActivity(newIntent);
                }
            });
            m_layoutRelatedContent.addView(view);
        }
    }

    /**
     * 获取附件内容
     * @param InCmdPacket
     */
    private void OnFetchNewsFile(CmdPacket InCmdPacket)
    {
        // 显示附件及下载
        m_layoutFileList.setVisibility(View.VISIBLE);
        // Each attachment packet adds one row and shows both the list and the download icon. Rows
        // accumulate with no limit.
        m_imageDown.setVisibility(View.VISIBLE);
        ImsNewsFile imsNewsFile = new ImsNewsFile(InCmdPacket);
        View view = LayoutInflater.from(this).inflate(R.layout.view_news_filelist, null);
        TextView textName = (TextView)view.findViewById(R.id.text_filename);
        textName.setText(imsNewsFile.m_strFileName);
        view.setTag(imsNewsFile);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Downloading is login-gated. A logged-in user gets the file screen with its id,
                // name, length, notice id and path.
                if (m_application.IsLogin()) // 登录
                {
                    ImsNewsFile imsFile = (ImsNewsFile) v.getTag();
                    Intent intent = new Intent(AssociationNoticeDetailActivity.this, NewsFileActivity.class);
                    intent.putExtra("fileid", imsFile.m_ulFileID);
                    intent.putExtra("filename", imsFile.m_strFileName);
                    intent.putExtra("filelength", imsFile.m_ulFileLength);
                    intent.putExtra("newsid", imsFile.m_ulNewsID);
                    intent.putExtra("filepath", imsFile.m_strFilePath);
                    // 跳转至下载界面
                    startActivity(intent);
                    //动画反馈
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left );
                }
                else // 未登录
                {
                    Intent intent = new Intent(AssociationNoticeDetailActivity.this, LoginActvity.class);
                    intent.putExtra("mark","login");
                    startActivity(intent);
                    //动画反馈
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left );
                }
            }
        });
        m_layoutFileContent.addView(view);
    }

    /**
     * 初始化分享窗口
     */
    private void InitMenuPopWindow()
    {
        // A new popup and a new set of listeners are built each time share is tapped.
        View popView = LayoutInflater.from(this).inflate(R.layout.view_news_content_menu, null);

        LinearLayout  layoutCancle = (LinearLayout)popView.findViewById(R.id.layout_cancle);
        LinearLayout  layoutShare = (LinearLayout)popView.findViewById(R.id.layout_share);
        LinearLayout  layoutShare_wechat = (LinearLayout)popView.findViewById(R.id.layout_share_wechat);
        LinearLayout  layoutShare_wechat_circle = (LinearLayout)popView.findViewById(R.id.lauout_share_wechat_circle);
        LinearLayout  layoutShare_sina = (LinearLayout)popView.findViewById(R.id.layout_share_sina);
        LinearLayout  layoutShare_qzone = (LinearLayout)popView.findViewById(R.id.lauout_share_qzone);
        LinearLayout  layoutCollect        = (LinearLayout)popView.findViewById(R.id.layout_collect);
        LinearLayout  layoutCopyLink       = (LinearLayout)popView.findViewById(R.id.layout_copy_link);
        LinearLayout  layoutBUg            = (LinearLayout)popView.findViewById(R.id.layout_bug);

        // 分享内容
        final String  szNewsUri  = String.format("%sid=%d", m_strNoticeURL, m_imsNews.m_ulNewsID);
        final String  szImageUri = String.format("http://app.share.example/software/sharelogo.png");
        // A text form of the HTML content produced by CMTool.HtmlText; it is used in the share
        // text.
        final String  szContent  = CMTool.HtmlText(m_imsNews.m_szContent);

        // 设置监听
        popView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_popupMore.dismiss();
            }
        });
        layoutShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_popupMore.dismiss();

                // 分享
                ShareSDK.initSDK(AssociationNoticeDetailActivity.this);
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();
                oks.setNotification(R.mipmap.notify, getString(R.string.app_name));
                // 分享啊标题
                oks.setTitle(m_imsNews.m_szTitle);
                // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
                oks.setTitleUrl(szNewsUri);
                // Text longer than 100 characters is cut to 100, followed by "... " and the link;
                // for example, 250 characters become the first 100 plus the suffix. Shorter text
                // keeps its full length but still gets the same suffix.
                if (szContent.length() > 100)
                {
                    oks.setText(szContent.substring(0, 100) + "... 查看详情："+szNewsUri);
                }
                else
                {
                    oks.setText(szContent+"... 查看详情："+szNewsUri);
                }
                // 分享图片
                oks.setImageUrl(szImageUri);
                // url仅在微信（包括好友和朋友圈）中使用
                oks.setUrl(szNewsUri);
                // site是分享此内容的网站名称，仅在QQ空间使用
                oks.setSite(getString(R.string.app_name));
                // siteUrl是分享此内容的网站地址，仅在QQ空间使用
                oks.setSiteUrl(String.format("http://www.notice.example/"));
                // 启动界面
                oks.show(AssociationNoticeDetailActivity.this);
            }
        });
        //分享微信好友
        layoutShare_wechat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_popupMore.dismiss();
                ShareSDK.initSDK(AssociationNoticeDetailActivity.this);

                // Each direct platform share builds SinaWeibo.ShareParams and passes them to the
                // chosen platform. The two WeChat shares use the web-page share type with the
                // notice link.
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_imsNews.m_szTitle);
                // The friend share uses the full text, with no truncation and no link suffix.
                sp.setText(szContent);

                sp.setImageUrl(szImageUri);
                sp.setUrl(szNewsUri);
                sp.setShareType(Platform.SHARE_WEBPAGE);

                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.share(sp);

            }
        });
        //分享微信朋友圈
        layoutShare_wechat_circle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_popupMore.dismiss();

                ShareSDK.initSDK(AssociationNoticeDetailActivity.this);

                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_imsNews.m_szTitle);
                if (szContent.length() > 100)
                {
                    sp.setText(szContent.substring(0, 100) + "... 查看详情："+szNewsUri);
                }
                else
                {
                    sp.setText(szContent+"... 查看详情："+szNewsUri);
                }

                sp.setImageUrl(szImageUri);
                sp.setUrl(szNewsUri);
                sp.setShareType(Platform.SHARE_WEBPAGE);

                Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
                wechat.share(sp);
            }
        });
        //分享到新浪微博
        layoutShare_sina.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_popupMore.dismiss();

                ShareSDK.initSDK(AssociationNoticeDetailActivity.this);

                // The Weibo share sets only the text and the image, so the link reaches it only
                // inside the text.
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                if (szContent.length() > 100)
                {
                    sp.setText(szContent.substring(0, 100) + "... 查看详情："+szNewsUri);
                }
                else
                {
                    sp.setText(szContent+"... 查看详情："+szNewsUri);
                }

                sp.setImageUrl(szImageUri);

                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.share(sp);
            }
        });
        //分享到QQ空间
        layoutShare_qzone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_popupMore.dismiss();
                ShareSDK.initSDK(AssociationNoticeDetailActivity.this);

                // The QZone share also sets a title URL, a fixed site name and a site URL.
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle(m_imsNews.m_szTitle);
                sp.setTitleUrl(szNewsUri);
                if (szContent.length() > 100)
                {
                    sp.setText(szContent.substring(0, 100) + "... 查看详情："+szNewsUri);
                }
                else
                {
                    sp.setText(szContent+"... 查看详情："+szNewsUri);
                }

                sp.setImageUrl(szImageUri);
                sp.setSite("软件通");
                sp.setSiteUrl(String.format("http://www.notice.example/"));
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.share(sp);
            }
        });
        //复制链接
        layoutCopyLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the text-only clipboard service to copy the notice link, then confirms with
                // a toast.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(szNewsUri);
                Toast toast = Toast.makeText(AssociationNoticeDetailActivity.this, "复制链接成功", Toast.LENGTH_SHORT);
                toast.show();

                m_popupMore.dismiss();
            }
        });
        // 页面纠错
        layoutBUg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_popupMore.dismiss();
                // Three fixed report reasons. The index of the chosen item selects the reason that
                // is sent.
                final String[] items = {"正文，图片缺失或错误", "内容有误", "重复信息"};
                Dialog dialog = (new AlertDialog.Builder(AssociationNoticeDetailActivity.this))
                    .setAdapter(new ArrayAdapter<>(AssociationNoticeDetailActivity.this, R.layout.bugreport_item, items)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String szProduct = "Android客户端";
                                // The notice id is concatenated directly with the reason and no
                                // separator; for example, id 42 gives "newsid:42" followed by the
                                // reason text.
                                String szFeedback = "newsid:" + m_imsNews.m_ulNewsID + items[which] ;
                                String szEmail = "userid:" + m_application.GetLocalUserID();

                                Call<Object> call = UtilHttpRequest.getIHomeResource().AddFeedback(MyApplication.m_szSessionId, szProduct,
                                        szFeedback, szEmail, "android");
                                // Both callbacks are empty, and the thank-you toast is shown
                                // straight away whatever the outcome.
                                UtilModel.FetchMap(AssociationNoticeDetailActivity.this, call, new ResultStringCallBack() {
                                    @Override
                                    public void onSuccess(Map<String, String> map) {
                                    }
                                    @Override
                                    public void onFailure(String errorMsg) { }
                                });
                                toast("感谢您的反馈");
                            }
                        }).setNegativeButton("取消", null).create();
                dialog.show();
            }
        });
        //收藏
        layoutCollect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_popupMore.dismiss();
                // The collect entry in the menu goes through the same login check and toggle as
                // the header icon.
                AddFavorite();
            }
        });
        //取消按钮
        layoutCancle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_popupMore.dismiss();
            }
        });

        // The popup fills the screen, so a tap on its outer view dismisses it through the popView
        // listener.
        m_popupMore = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        m_popupMore.setBackgroundDrawable(new ColorDrawable(0));
        m_popupMore.setAnimationStyle(R.style.AnimBottom);

        ColorDrawable dw = new ColorDrawable(0xb0000000);
        m_popupMore.setBackgroundDrawable(dw);
        // The back text view is used only as the anchor for showing. Gravity places the popup at
        // the bottom centre.
        m_popupMore.showAtLocation((View) findViewById(R.id.text_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        m_popupMore.setFocusable(true);
        // The final background is set after showing. update() at the end applies this background
        // together with the focusable and outside-touchable settings made after showAtLocation.
        m_popupMore.setBackgroundDrawable(new BitmapDrawable());
        m_popupMore.setOutsideTouchable(true);
        m_popupMore.update();
    }
}
