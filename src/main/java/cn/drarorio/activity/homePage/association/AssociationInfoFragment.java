/*
 * Shows one of three built-in HTML pages in a WebView, picked by the "type" argument. A missing or
 * unrecognised type falls back to the introduction page. Links tapped inside the page are handed
 * to another app through ACTION_VIEW.
 */
package cn.drarorio.activity.homePage.association;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseFragment;

/**
 * 关于协会的固定页面：参数 "type" 为 协会介绍 / 协会章程 / 联系方式，显示对应的内置 HTML
 * （同 AssessInfoActivity 的做法，不走服务器）。
 */
public class AssociationInfoFragment extends BaseFragment {

    private WebView m_webViewContent;
    private String m_type = "";

    @Override
    public int getMainLayout() {
        return R.layout.activity_association_info;
    }

    @Override
    protected void initVariables() {
        if (getArguments() != null) {
            // Missing arguments or a missing key leave the type as "", which selects the
            // introduction.
            m_type = getArguments().getString("type", "");
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_webViewContent = getViewById(R.id.webView_content);
        m_webViewContent.getSettings().setDefaultFontSize(14);
        // 页面里的链接交给浏览器打开
        m_webViewContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Sends the tapped URL out as a view intent.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                // Returning true stops the WebView from loading the link itself.
                return true;
            }
        });
        // Passing null as the encoding means the text is taken as-is rather than as base64.
        m_webViewContent.loadData(GetContent(m_type), "text/html; charset=UTF-8", null);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private String GetContent(String szType) {
        String szBody;
        // The literal is on the left so that a null type never throws here.
        if ("协会章程".equals(szType)) {
            szBody = "<h3 align=\"center\">协会章程</h3>" +
                    "<p><strong>第一章 总则</strong></p>" +
                    "<p>第一条 本会是由从事软件研究、开发、生产、销售、服务的企事业单位及个人自愿结成的行业性、非营利性社会团体。</p>" +
                    "<p>第二条 本会的宗旨是：遵守国家法律法规，贯彻产业政策，为会员服务，为行业服务，为政府服务，促进软件产业健康发展。</p>" +
                    "<p><strong>第二章 业务范围</strong></p>" +
                    "<p>第三条 本会开展软件企业和软件产品评估、政策宣传与咨询、行业统计、人才培训、交流合作等工作。</p>" +
                    "<p><strong>第三章 会员</strong></p>" +
                    "<p>第四条 承认本会章程、有加入本会意愿的单位和个人，经申请并批准后成为本会会员。会员享有选举权、被选举权和表决权，参加本会活动，获得本会服务；会员应执行本会决议，维护本会合法权益，按规定交纳会费。</p>";
        } else if ("联系方式".equals(szType)) {
            szBody = "<h3 align=\"center\">联系方式</h3>" +
                    "<p>协会秘书处</p>" +
                    "<p>网址：<a href=\"http://www.assoc-portal.example/\">www.assoc-portal.example</a></p>" +
                    "<p>工作时间：周一至周五 9:00-17:00</p>" +
                    "<p>双软评估、会员入会及其他业务咨询，请使用首页“在线客服”。</p>";
        } else {
            szBody = "<h3 align=\"center\">协会介绍</h3>" +
                    "<p>软件行业协会是由软件企业、科研院所、高等院校及相关单位自愿组成的行业性社会团体。</p>" +
                    "<p>协会面向会员提供双软评估及认定、软件企业年审、政策解读与申报辅导、行业统计、人才培训和交流合作等服务，" +
                    "发布协会动态与公告，帮助企业了解并用好各级产业政策。</p>";
        }
        // Every body is wrapped in the same padding and line height.
        return "<html><body style=\"padding:8px;line-height:1.6;\">" + szBody + "</body></html>";
    }
}
