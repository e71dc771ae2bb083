/*
 * Activity that shows a web page in a WebView, reading the URL and title from the starting Intent
 * extras "url" and "title". BaseActivity calls initView, initData and initListener in order. The
 * layout and webView field are therefore set before initData configures settings and loads the
 * URL, and the WebView and Chrome clients are attached afterwards. Lifecycle overrides forward
 * pause and resume to the WebView and destroy it along with the activity.
 */
package com.qualarel.smh.client.base;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.TitleBar;

import java.lang.reflect.InvocationTargetException;

public class CommonWebViewServer extends BaseActivity
{

    private static final String TAG = CommonWebViewServer.class.getSimpleName();

    private String url;

    private String title;//活动的标题

    @Override
    public void initView()
    {
        setContentView(R.layout.common_service_webview);
        // The click handler passed to the title bar finishes this activity.
        TitleBar.addTitle(this, "兑换须知", new View.OnClickListener()
        {
            public void onClick(View v)
            {
                CommonWebViewServer.this.finish();
            }
        });
        // initData, initListener and the lifecycle overrides all dereference this field, so it
        // must be assigned here first.
        webView = (WebView) findViewById(R.id.webView);
    }


    @Override
    public void initData()
    {

        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        TextView view = (TextView) findViewById(R.id.title_center_text);
        // When the "title" extra is absent or empty, onReceivedTitle later fills this view with
        // the page's own title.
        view.setText(title);

        // 设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        //设置没有滚动条
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);// 滚动条水平隐藏
        webView.setVerticalScrollBarEnabled(false);// 滚动条垂直隐藏

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        //设置User Agent
        WebSettings webSettings = webView.getSettings();
        // Appends " shenmadidi/shenmadidi" to the WebView's default agent string, so the default
        // part is kept.
        webSettings.setUserAgentString(webView.getSettings().getUserAgentString() + " shenmadidi/shenmadidi");
        String userAgent = webSettings.getUserAgentString();
        LogUtil.debug(TAG, "User Agent:" + userAgent);

        //设置在页面的边缘处没有边缘渐变效果
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The page loads while the software layer type set above is in place, and the type is
        // switched to hardware right after loadUrl returns.
        webView.loadUrl(url);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private boolean loadFailed = false;
    @Override
    public void initListener()
    {

        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl)
            {
                loadFailed = true;

            }

        });

        // 设置setWebChromeClient对象
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onReceivedTitle(WebView view, String title)//标题中
            {
                super.onReceivedTitle(view, title);
                // The page title is used only when the Intent supplied no non-empty title, so an
                // explicit title always takes precedence.
                if(TextUtils.isEmpty(CommonWebViewServer.this.title) && !TextUtils.isEmpty(title))
                {
                    TextView view1 = (TextView) findViewById(R.id.title_center_text);
                    view1.setText(title);

                }
            }
        });

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // Called reflectively by name; any reflection failure is printed and ignored, so the
            // activity still resumes.
            webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } catch (InvocationTargetException e)
        {
            e.printStackTrace();
        } catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // Same pattern as onResume, pausing the WebView's processing when the activity leaves
            // the foreground.
            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } catch (InvocationTargetException e)
        {
            e.printStackTrace();
        } catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Pending handler callbacks are dropped and the WebView is destroyed before
        // super.onDestroy, which removes the activity from ActivityStack.
        handler.removeCallbacksAndMessages(null);
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    private Handler handler = new Handler();

    private WebView webView;

}
