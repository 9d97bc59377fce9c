/*
 * A WebView whose constructors each install a chrome client and a view client that pass title,
 * progress, page start, page finish and URL-loading events to an optional WebViewListener before
 * the default handling. The same setup turns on JavaScript, DOM storage, file access and app
 * cache, and turns zoom off. Load errors in the main frame send the view to a bundled error page.
 */
package com.selvabex.app.dinner.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

/**
 * @ClassName: WebView
 * @Description: 显示网页控件
 */
public class WebView extends android.webkit.WebView {

  private final static String LOGTAG = "HTML5-WebView";
  private final static String UTF8 = "UTF-8";

  /**
   * Read at the moment each callback fires, so it can be replaced at any time; while null, every
   * event gets only the default handling.
   */
  private WebViewListener l;

  @SuppressLint("SetJavaScriptEnabled")
  private void init(final Context context) {
    setWebChromeClient(new WebChromeClient() {

      @Override
      public void onReceivedTitle (android.webkit.WebView view, String title){
        if(l!=null)l.onReceivedTitle(view,title);
        super.onReceivedTitle(view, title);
      }

      @Override
      public void onProgressChanged (android.webkit.WebView webView,int newProgress){
        if(l!=null)l.onProgressChanged(webView,newProgress);
        super.onProgressChanged(webView,newProgress);
      }

    });
    setWebViewClient(new WebViewClient() {

      @Override
      public void onPageStarted (android.webkit.WebView webView,String url,Bitmap favicon){
        if(l!=null)l.onPageStarted(webView,url,favicon);
        super.onPageStarted(webView,url,favicon);
      }

      @Override
      public void onPageFinished(android.webkit.WebView view, String url) {
        if(l!=null)l.onPageFinished(view,url);
        super.onPageFinished(view,url);
      }
      @Override
      public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        // A listener that returns true takes over the URL and the WebView does not load it;
        // otherwise the default client decides.
        if(l!=null && l.onHandleUrlLoading(view,url)) return true;
        return super.shouldOverrideUrlLoading(view,url);
      }

      // Replaces the failed page with the bundled error page and passes the current page URL after
      // '#', so that page can read it from the fragment. Called only on API 23 and later, also
      // for a picture or script of the page, which leaves the page as it is.
      public void onReceivedError(android.webkit.WebView view, WebResourceRequest err, WebResourceError error) {
        if (!err.isForMainFrame()) return;
        String url = view.getUrl();
        Log.d(LOGTAG,"onReceivedError:"+url);
        loadUrl("file:///android_asset/err.html#"+url);
      }

    });

    WebSettings webSetting = getSettings();
    // Wide viewport together with overview mode lays the page out at its declared width and zooms
    // out until it fits the screen width.
    webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    webSetting.setUseWideViewPort(true);
    webSetting.setLoadWithOverviewMode(true);//缩放到适合
    webSetting.setJavaScriptEnabled(true);
    webSetting.setSupportZoom(false);
    webSetting.setBuiltInZoomControls(false);
    // UTF-8 is used only for pages that declare no encoding of their own.
    webSetting.setDefaultTextEncodingName(UTF8);//设置文本编码
    webSetting.setAppCacheEnabled(true); // 缓存设置
    webSetting.setAllowFileAccess(true);
    webSetting.setDomStorageEnabled(true);
  }

  /**
   * Each constructor calls init, so views built in code and views inflated from XML get the same
   * clients and settings.
   */
  public WebView(Context context) {
    super(context);
    init(context);
  }

  public WebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public WebView(Context context, AttributeSet attrs, int defStyle) {
    super(context,attrs,defStyle);
    init(context);
  }

  public void setWebViewListener(WebViewListener l) {
    this.l = l;
  }

  /**
   * Every method has an empty or false default, so a listener overrides only the events it needs;
   * leaving onHandleUrlLoading alone hands every URL to the default client.
   */
  public static abstract class WebViewListener{
    public void onReceivedTitle (android.webkit.WebView webView,String title){}
    public void onProgressChanged (android.webkit.WebView webView,int newProgress){}
    public boolean onHandleUrlLoading(android.webkit.WebView view, String url) {return false;}
    public void onPageStarted (android.webkit.WebView webView,String url,Bitmap favicon){}
    public void onPageFinished(android.webkit.WebView view, String url){}
  }
}
