/*
 * Shows one WebView as the only row of a list adapter and reports page events back to the hosting
 * activity. getView inflates and sets up the row once through initWebView, then stores it in
 * myWebView. setTitle, onPullDownToRefresh, onkeyDown and onGoBack all use that field, so they
 * need getView to have run first. The WebViewClient uses three shared flags, isLoadError,
 * isLoadedHomePage and isReload, to choose between the loading indicator, the error hint and the
 * refresh toasts. A link on the login scheme is read as URL-encoded JSON; on success, cookies are
 * copied to the HTTP client and the activity finishes with result 102.
 */
package com.privetix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.activity.CommonWebViewActivity2;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CookieSyncUtils;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalWebAdapter extends BaseAdapter {
    String TAG = "WebViewAdapter";
    CommonWebViewActivity2 mContext;
    String mUrl;
    /**
     * Set in initWebView, either from mUrl or from defaultUrl when mUrl is null, and loaded each
     * time a new row is inflated.
     */
    String baseUrl = null;
    private String defaultUrl = "http://m.privetix.com";// 返回的WebView的地址

    public NormalWebAdapter(CommonWebViewActivity2 context, String url) {
        super();
        mContext = context;
        mUrl = url;
    }

    @Override
    public int getCount() {
        // There is exactly one row, so getView is only asked for position 0 and never reads its
        // position argument.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // The single row carries no item data, so getItem and getItemId return constants.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder viewHolder;
        // initWebView runs only on this inflate path, so a recycled row keeps its loaded page and
        // client instead of starting over.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.common_web_item, null);
            viewHolder.webView = (WebView) convertView
                    .findViewById(R.id.webview_gonglue);
            convertView.setTag(viewHolder);
            initWebView(viewHolder);
        }
        // This is overwritten on every getView call, so it always points at the WebView the list
        // was given most recently.
        myWebView = viewHolder.webView;
        return convertView;
    }

    private static final String QQLOGIN = "privetix-vw://qqlogin/";// qq登录loginToken协议

    private void initWebView(final ViewHolder viewHolder) {

        if (mUrl == null) {
            baseUrl = defaultUrl;
        } else {
            baseUrl = mUrl;
        }
        viewHolder.webView.setVerticalScrollBarEnabled(false); // 不显示滚动条
        viewHolder.webView.setHorizontalScrollBarEnabled(false);
        // An alpha of 1 out of 255 gives an almost fully transparent background, so the layout
        // behind the WebView shows through.
        viewHolder.webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        final WebSettings webSettings = viewHolder.webView.getSettings();

        // 设置支持功能
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        //本地缓存设置
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 适当提升渲染优先级
        viewHolder.webView.getSettings().setRenderPriority(
                WebSettings.RenderPriority.HIGH);

        // 获取触摸焦点
        viewHolder.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Requesting focus on touch lets fields inside the page take keyboard input.
                // Returning false leaves the event to the WebView, so scrolling and clicks still
                // work.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        viewHolder.webView.setWebViewClient(new WebViewClient() {//Web视图
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.i(TAG, "onReceivedError(" + view + ", " + errorCode + ", "
                        + description + ", " + failingUrl);
                // If onPageFinished arrives later for the same load, this flag stops it from
                // hiding the loading indicator, so the error hint stays in place.
                isLoadError = true;
                showNetWorkErrorHint(view, viewHolder);
                // isReload is cleared here, so a failed refresh shows only the failure toast;
                // onPageFinished then sees false and skips the success toast.
                if (isReload) {
                    isReload = false;
                    Toast.makeText(mContext, "刷新失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.i(TAG, "onPageStarted:" + url);
                // The flag is reset at each new start, so an earlier failure does not affect the
                // next page.
                isLoadError = false;
                // The loading indicator shows only until the first page loads without error; later
                // navigations load without it.
                if (!isLoadedHomePage) {
                    showNetWorkLoading(view, true, viewHolder);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.i(TAG, "onPageFinished:" + url);
                // When there is no error, both branches hide the indicator, and the first one also
                // marks the home page as loaded. After an error, neither branch runs.
                if (!isLoadedHomePage && !isLoadError) {
                    isLoadedHomePage = true;
                    showNetWorkLoading(view, false, viewHolder);
                } else if (!isLoadError) {
                    showNetWorkLoading(view, false, viewHolder);
                }
                // The title is refreshed after every page, because the back history may have
                // changed.
                setTitle();
                if (isReload) {
                    isReload = false;
                    Toast.makeText(mContext, "刷新成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i(TAG, "shouldOverrideUrlLoading:" + url);
                if (url.startsWith(QQLOGIN)) {// qq协议，跳转到登陆界面获取值

                    try {
                        Logger.i(TAG, url);
                        // The payload is everything after the last slash. An encoded slash (%2F)
                        // stays inside the data, because decoding happens after the split.
                        int start = url.lastIndexOf("/");
                        String data = url.substring(start + 1);
                        JSONObject obj = new JSONObject(URLDecoder.decode(data));
                        int code = obj.optInt("code");
                        String[] names = new String[]{"at", "t", "f", "b", "n",
                                "wvp"};
                        String[] vaules = new String[names.length];
                        // optString returns an empty string for a missing key, so every slot is
                        // non-null before indices 3, 4 and 5 are read below.
                        for (int i = 0; i < names.length; i++) {
                            vaules[i] = obj.optString(names[i]);
                        }
                        if (vaules[5].equals("")) {// 判断用户是包月还是vip
                            vaules[5] = "0";
                        }
                        // A code other than 1, or a JSON parse failure, still falls through to
                        // return true, so the scheme URL is never handed to the WebView.
                        if (code == 1) {
                            syncCookiesToHttpClient();
                            Intent data1 = new Intent();
                            data1.putExtra("nickName", vaules[4]);
                            data1.putExtra("bid", vaules[3]);
                            data1.putExtra("vipLevel", vaules[5]);
                            // The caller receives result 102 with the nickName, bid and vipLevel
                            // extras, and the activity is then closed.
                            mContext.setResult(102, data1);
                            mContext.finish();
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    // Every other URL loads in this same WebView, and returning true keeps links
                    // from leaving it.
                    view.loadUrl(url);
                    return true;
                }
            }

        });
        // 初始页面
        viewHolder.webView.loadUrl(baseUrl);
    }

    protected void setTitle() {
        // One title is used when the WebView has back history and the other on the first page of
        // the stack.
        if (myWebView.canGoBack()) {
            mContext.setTitile("详情");
        } else {
            mContext.setTitile("资讯攻略");
        }
    }

    protected void syncCookiesToHttpClient() {
        // cookies保存下来，cookies是用来做app与web同步登陆好处，只保存aipai.com域名下的，其他域名不被保存
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie("privetix.com");
        Calendar c = Calendar.getInstance();
        // The expiry is counted from the time of this call, so each successful login pushes it
        // fourteen days past that moment.
        c.add(Calendar.DAY_OF_YEAR, 14);// 保存两周
        Date expires = c.getTime();
        CookieSyncUtils.setCookiesToHttpClient(cookies, "privetix.com", expires);
        CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        // sync writes the WebView cookie store to persistent storage after the copy to the HTTP
        // client.
        cookieSyncManager.sync();
    }

    /**
     * 显示网络错误提示
     */
    private void showNetWorkErrorHint(WebView mWebView, ViewHolder viewHolder) {
        // The activity owns the error view; the adapter only passes it the WebView that failed.
        mContext.showNetWorkErrorHint(mWebView);

    }

    /**
     * 显示加载请求提示框
     *
     * @param show
     */
    private void showNetWorkLoading(WebView mWebView, boolean show, ViewHolder viewHolder) {
        mContext.showNetWorkLoading(mWebView, show);
    }

    class ViewHolder {
        public WebView webView;

    }

    /**
     * This flag is never reset, so the loading indicator does not appear again for the rest of the
     * adapter's life.
     */
    private boolean isLoadedHomePage;
    private boolean isLoadError;
    WebView myWebView = null;
    boolean isReload = false;

    public void onPullDownToRefresh() {
        // The flag is set before reload so that this reload's callbacks end in a success or
        // failure toast.
        isReload = true;
        myWebView.reload();
    }

    public void onkeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first and closes the activity only when no
        // history is left. Other keys are ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
        } else if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            mContext.finish();
        }
    }

    /**
     * Same back rule as onkeyDown, without the need for a key event.
     */
    public void onGoBack() {
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            mContext.finish();
        }
    }
}
