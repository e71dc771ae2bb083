package com.qualarel.smh.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.qualarel.smh.client.utils.LogUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * 加载html内容显示
 */
public class HtmlWebView extends WebView {
    public HtmlWebView(Context context) {
        super(context);
        initSettings();
    }

    public HtmlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public HtmlWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    /**
     * 初始化WebView的各项属性
     */
    private void initSettings() {
        // 启用JavaScript
        getSettings().setJavaScriptEnabled(true);
        // 取消 Scrollbar
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * 为 WebView 加载 Html
     */
    public void loadHtml(String html) {
        // Entities are decoded before cleaning so escaped markup becomes real tags. Order matters:
        // "&amp;lt;" ends as "&lt;", but "&amp;gt;" ends as ">", because &gt; is decoded after
        // &amp;.
        String bodyHtml = html.replaceAll("&lt;", "<")
                .replaceAll("&quot;", "\"").replaceAll("&amp;", "&")
                .replaceAll("&gt;", ">").replaceAll("&nbsp;", " ");
        // Jsoup.clean keeps only tags and attributes allowed by the relaxed whitelist. The result
        // is then wrapped in a minimal html/body shell.
        String customHtml = "<html><body>" + Jsoup.clean(bodyHtml, Whitelist.relaxed()) + "</body></html>";
        LogUtil.log("HtmlWebView","customHtml=" +customHtml);
        // The base URL is null, so relative links and image paths have nothing to resolve against.
        loadDataWithBaseURL(null,adaptContent(customHtml),"text/html","utf-8",null);
    }

    /**
     * jsoup 处理：修改后的在webview上图片正常显示
     *     调整 img/table 的宽/高，保证图片/table在手机里的所有分辨率下的正确显示.
     *
     * @param content 要处理的 html 内容
     * @return 标签处理好的内容
     */
    private String adaptContent(String content) {
        Document doc = Jsoup.parse(content);
        Elements images = doc.getElementsByTag("img");

        for (Element img : images) {
            // 修改属性
            images.removeAttr("style");
            // 宽度设为 100%，高度自适应，这样子就可以看到全部的图片了。
            img.attr("width", "100%").attr("height", "auto");

        }

        // The document is parsed again so the table lookup runs on the markup produced by the
        // image changes.
        doc = Jsoup.parse(doc.toString());
        Elements tables = doc.getElementsByTag("table");
        for (Element table : tables) {
            images.removeAttr("width");
            table.attr("width", "100%");
        }
        return doc.toString();
    }
}
