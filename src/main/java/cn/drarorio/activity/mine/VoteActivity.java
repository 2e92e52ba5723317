/*
 * Shows a web page in a WebView under a title taken from the launching intent. initVariables reads
 * the "weburl" and "title" extras, initViews applies the title and finds the WebView, and loadData
 * configures the view and loads either the given URL or a questionnaire list addressed by the
 * session id. Links stay inside the WebView except download links, and back steps through page
 * history before closing.
 */
package cn.drarorio.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;

import java.util.Locale;

public class VoteActivity extends BaseActivity {

    private String m_szWebUrl;

    private WebView m_webView;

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
        // m_szTitle is filled in initVariables, so that step must already have run or the title
        // shown is null.
        setTitle(m_szTitle);

        m_webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initVariables() {
        m_szWebUrl = getIntent().getStringExtra("weburl");
        m_szTitle = getIntent().getStringExtra("title");
        // Null and empty titles both fall back to the questionnaire title, so m_szTitle is never
        // null after this.
        if (m_szTitle == null || m_szTitle.length() == 0) {
            m_szTitle = "问卷调查";
        }
    }

    @Override
    protected void loadData() {
        // Zoom and overview-mode layout are turned on only when the title is exactly the project
        // details string; every other page keeps the default settings.
        if ("项目详细信息".equals(m_szTitle)) {
            m_webView.getSettings().setSupportZoom(true);
            m_webView.getSettings().setBuiltInZoomControls(true);//显示放大缩小
            m_webView.getSettings().setUseWideViewPort(true);
            m_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            m_webView.getSettings().setLoadWithOverviewMode(true);
        }

        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("url:::" + url);
                // Returning true for every URL means the WebView never navigates on its own: a URL
                // containing DownLoadFile.aspx goes to whatever app handles a VIEW intent, and any
                // other URL is loaded here by hand.
                if (url.contains("DownLoadFile.aspx")) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else
                    view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after each finished page, including pages reached by links, not only the
                // first load.
                updateSuccessView();
            }

        });

        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.setWebChromeClient(new WebChromeClient());

        if (m_szWebUrl != null && m_szWebUrl.length() > 0) {
            m_webView.loadUrl(m_szWebUrl);
        } else {
            MyApplication application = (MyApplication) getApplication();
            String szSessionID = MyApplication.m_szSessionId;
            String szUrl = "http://www.company.example/imclient/innerui/questionList.aspx";

            // A session id of abc gives questionList.aspx?ssid=abc; a null session id is formatted
            // as the text null.
            m_webView.loadUrl(String.format("%s?ssid=%s", szUrl, szSessionID));
        }


    }

    @Override
    public void back(View v) {
        finish();
    }

    @Override
    public void onBtnCancel() {
        // Steps back one page while history exists; only on the first page does cancel close the
        // screen.
        if (m_webView.canGoBack()) {
            m_webView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    private boolean isWord(Context context, String szFileName) {
        return this.checkEndsWithInStringArray(szFileName, context.getResources().getStringArray(R.array.fileEndingAudio)) ||
                this.checkEndsWithInStringArray(szFileName, context.getResources().getStringArray(R.array.fileEndingVideo)) ||
                this.checkEndsWithInStringArray(szFileName, context.getResources().getStringArray(R.array.fileEndingText)) ||
                this.checkEndsWithInStringArray(szFileName, context.getResources().getStringArray(R.array.fileEndingPdf)) ||
                this.checkEndsWithInStringArray(szFileName, context.getResources().getStringArray(R.array.fileEndingWord)) ||
                this.checkEndsWithInStringArray(szFileName, context.getResources().getStringArray(R.array.fileEndingExcel)) ||
                this.checkEndsWithInStringArray(szFileName, context.getResources().getStringArray(R.array.fileEndingPPT));
    }

    private boolean checkEndsWithInStringArray(String szFileName, String[] fileEndings) {
        boolean bContains = false;
        for (String aEnd : fileEndings) {
            // A suffix matches as written or in English upper case, so .pdf matches a.pdf and
            // A.PDF but not a.Pdf; an empty array gives false.
            if (szFileName.endsWith(aEnd) || szFileName.endsWith(aEnd.toUpperCase(Locale.ENGLISH))) {
                bContains = true;
                break;
            }
        }
        return bContains;
    }
}
