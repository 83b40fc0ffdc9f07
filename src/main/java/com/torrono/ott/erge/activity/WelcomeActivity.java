/*
 * Hosts a full-screen web EPG page behind a welcome image while the app picks a web engine, checks
 * for an app update and then loads the home page. The start-up is driven by messages to
 * mApkHandler: checkCrosswalk posts a version-check message, the update result posts a load
 * message that builds the web view in loadView, and a finished page posts a message that removes
 * the welcome layer. Key presses, media events and JavaScript bridge callbacks reach the page as
 * script through JsKeyEventUtil, JsCommonUtil and CallbackExecutor. Pausing, home presses and
 * incoming calls all go through afterHomePressed, which stops playback and may end the process.
 */
package com.torrono.ott.erge.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvabex.ott.lib.interaction.util.JsKeyEventUtil;
import com.velvabex.ott.lib.interaction.webview.CsOrderInteractor;
import com.velvabex.ott.lib.interaction.webview.IWebInteractorCallback;
import com.velvabex.ott.lib.interaction.webview.WebInteractor;
import com.torrono.ott.erge.R;
import com.torrono.ott.lib.base.BaseActivity;
import com.torrono.ott.lib.base.common.comm.download.IOnDownLoadStatusChangeListener;
import com.torrono.ott.lib.base.common.comm.download.IOnProgressChangeListener;
import com.torrono.ott.lib.base.common.util.AppUtil;
import com.torrono.ott.lib.base.config.BaseConfig;
import com.torrono.ott.lib.base.web.ActivityHelper;
import com.torrono.ott.lib.base.web.AndroidWebView;
import com.torrono.ott.lib.base.web.CallbackExecutor;
import com.torrono.ott.lib.base.web.CrosswalkUtil;
import com.torrono.ott.lib.base.web.CrosswalkWebView;
import com.torrono.ott.lib.base.web.JsCommonUtil;
import com.torrono.ott.lib.base.web.MyWebViewClient;
import com.torrono.ott.lib.base.web.WebViewInterface;
import com.torrono.ott.lib.media.IMediaCallback;
import com.torrono.ott.lib.media.JsPlayerHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    /**
     * mPbWaiting is handed to JsPlayerHelper, and mPbLoading tracks page load progress; both are
     * created only in loadView, so they stay null until the load message has been handled.
     */
    private ProgressBar mPbWaiting, mPbLoading;
    private JsPlayerHelper mPlayerHelper;
    private String mWebUrl;
    private Map<String, String> mWebHeaders;
    private FrameLayout mFlMain;
    private RelativeLayout mRlWelcome;
    /**
     * Either a CrosswalkWebView or an AndroidWebView, chosen by mIsUseCrosswalk when loadView
     * runs; every script call and bridge callback in this class goes through it.
     */
    private WebViewInterface mWebView;
    /**
     * Never changed in this class, so the key listener always translates key-down events into
     * script.
     */
    private boolean mIsHtmlApp = true;
    /**
     * Set only in checkCrosswalk, and true only when the Crosswalk library loads with a result of
     * 0; it decides the web view type, whether URL loads are overridden and how BACK is handled.
     */
    private boolean mIsUseCrosswalk = false;

    public Activity context = this;

    private WebInteractor mWebInteractor;

    /**
     * Message codes: 10001 starts the update check, which reports back here with a code from 0 to
     * 9; 10002 builds and loads the web view; 10003 removes the welcome layer; any other code is
     * ignored.
     */
    private Handler mApkHandler = new Handler() {// 版本检查与页面加载流程的消息处理
        @Override
        public void handleMessage(final Message msg) {
            if (msg != null) {
                if (msg.what == 10001) {
                    Log.i("info", "start query version time is " + System.currentTimeMillis());
                    ActivityHelper.checkApkUpdate(BaseConfig.APK_UPDATE_URL, BaseConfig.CHANNEL_CODE, AppUtil.getApkVersionName(context), mApkHandler);
                } else if (msg.what == 10002) {
                    loadView();
                } else if (msg.what == 10003) {
                    Log.i("info", "finish load home epg time is " + System.currentTimeMillis());
                    mFlMain.removeView(mRlWelcome);
                } else if (msg.what >= 0 && msg.what < 10) {
                    Log.i("info", "finish query version time is " + System.currentTimeMillis());
                    // 应用包更新
                    if (msg.what == 0 && msg.obj != null && msg.obj instanceof String[]) {
                        String[] appInfoArray = (String[]) msg.obj;
                        WelcomeActivity.this.showVersionDialog(appInfoArray[0], appInfoArray[1], appInfoArray[2], "1".equals(appInfoArray[3]), true);

                        // For a forced update the page is never loaded and the user stays on the
                        // dialog; every other code from 0 to 9 falls through to loading the page.
                        if ("1".equals(appInfoArray[3])) {//升级
                            return;
                        }
                    }

                    // Posted through this same handler, so loadView runs on a later pass of the
                    // message loop rather than inside the update callback.
                    Message message = new Message();
                    message.what = 10002;
                    sendMessage(message);
                }
            }
        }
    };

    /**
     * One client serves both web engines; it redirects bad loads to the error page and feeds
     * progress into changeLoadProgress.
     */
    private MyWebViewClient myWebViewClient = new MyWebViewClient() {
        public boolean shouldOverrideUrlLoading(WebViewInterface view, String url) {
            Log.i("info", "开始加载地址:" + url);
            // A blank page request is replaced by the configured error page.
            if (url.equals("about:blank")) {
                url = BaseConfig.NET_ERROR_PAGE;
            }

            // With the system web view the URL is loaded here and true is returned, so every
            // navigation stays inside this view; with Crosswalk, false leaves navigation to the
            // engine.
            if (!mIsUseCrosswalk) {
                view.loadUrl(url);
                return true;
            }

            return false;
        }

        public boolean shouldOverrideKeyEvent(WebViewInterface view, KeyEvent event) {
            return true;
        }

        // Any load error stops the current load and shows the error page instead.
        public void onReceivedError(WebViewInterface view, int errorCode, String description, String failingUrl) {
            view.stopLoading();
            view.loadUrl(BaseConfig.NET_ERROR_PAGE);
        }

        public void onPageFinished(WebViewInterface view, String url) {
            Log.i("info", "加载完成：" + url);
            // Hides the loading bar whenever a page finishes, alongside the progress-based hiding
            // in changeLoadProgress.
            if (mPbLoading.getVisibility() == View.VISIBLE) {
                mPbLoading.setVisibility(View.GONE);
            }
        }

        public void onProgressChanged(WebViewInterface view, int newProgress) {
            Log.d("info", "当前页面加载进度：" + newProgress);
            changeLoadProgress(newProgress);
        }
    };

    private IOnProgressChangeListener mCrosswalkProgressListener = new IOnProgressChangeListener() {
        @Override
        public void onProgressChange(long position, long total) {

        }
    };

    private IOnDownLoadStatusChangeListener mCrosswalkStatusListener = new IOnDownLoadStatusChangeListener() {
        @Override
        public void onDownloadStatusChange(String url, int status) {
        }
    };

    private View.OnKeyListener mWebKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are translated; key-up and other actions return false and pass
            // on normally.
            if (mIsHtmlApp && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                // anhui_sarft 渠道按下 200 键时弹出退出对话框
                if (keyCode == 200 && "anhui_sarft".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
                    showExitDialog(false, true);
                }

                // The last argument, from config, lets the EPG claim all keys.
                String jsCode = JsKeyEventUtil.getJsCodeFromKeyEvent(keyCode, event, BaseConfig.IS_HANDLE_ALL_KEY_BY_EPG);
                // Example: a key with no agreed script still reaches the page as a virtual key
                // event, but returning false lets the system handle it as well.
                if (TextUtils.isEmpty(jsCode)) {
                    //没有约定的 js 时，触发虚拟按键事件，按键不被消费
                    JsCommonUtil.executeOriginalJavaScript(mWebView, JsKeyEventUtil.getFireVirtualKeyEventJs(keyCode));
                    return false;
                }
                // Otherwise the key counts as consumed exactly when executeOriginalJavaScript
                // reports the script ran.
                return JsCommonUtil.executeOriginalJavaScript(mWebView, jsCode);
            }

            return false;
        }
    };

    /**
     * Receives events from WebInteractor and CsOrderInteractor and, for most, hands them to
     * CallbackExecutor with the current web view so they reach the page as script; mWebView is
     * already set, since loadView creates it before either interactor.
     */
    private IWebInteractorCallback mWebInteractorCallback = new IWebInteractorCallback() {
        @Override
        public void onSetIsHandleAllKeyByEPG(boolean isHandle) {
            CallbackExecutor.onSetIsHandleAllKeyByEPG(mWebView, isHandle);
        }

        @Override
        public void onSetIsFinishOnHomeKeyPressed(boolean isFinish) {
            CallbackExecutor.onSetIsFinishOnHomeKeyPressed(mWebView, isFinish);
        }

        @Override
        public void onReloadHomePage() {
            // Reloads with mWebUrl, the home URL built in loadJsData.
            CallbackExecutor.onReloadHomePage(mWebView, mWebUrl);
        }

        @Override
        public void onNetStatusChanged(int flag) {
            CallbackExecutor.onNetStatusChanged(mWebView, flag);
        }

        @Override
        public void onHttpOrderResponse(int command, int responseCode, String responseContent) {
            CallbackExecutor.onHttpOrderResponse(mWebView, command, responseCode, responseContent);
        }

        @Override
        public void onCsOrderResult(String resultCode, String resultUrl) {
            // Acts only when JsKeyEventUtil holds a saved EPG URL; otherwise the billing result is
            // dropped. The saved URL is loaded, the key helper's state is reset, then the result
            // is stored as JSON for the page to read, e.g. code "X" and URL "u" become
            // {"resultCode":"X","resultUrl":"u"} in ORDER_RESULT_CONTENT.
            if (!TextUtils.isEmpty(JsKeyEventUtil.LT_EPG_URL)) {
                Log.i("info", "从云帆页面返回--- code: " + resultCode + "  resultUrl: " + resultUrl);
                String url = JsKeyEventUtil.LT_EPG_URL;
                mWebView.loadUrl(url);
                Log.i("info", "返回到星河EPG: " + url);

                JsKeyEventUtil.reset();

                JSONObject json = new JSONObject();
                try {
                    json.put("resultCode", resultCode);
                    json.put("resultUrl", resultUrl);
                    JsKeyEventUtil.ORDER_RESULT_CONTENT = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFlytekSpeechResult(String result, String pinyin) {
            CallbackExecutor.onFlytekSpeechResult(mWebView, result, pinyin);
        }

        @Override
        public void onFlytekSpeechError(int errorCode, String errorDes) {
            CallbackExecutor.onFlytekSpeechError(mWebView, errorCode, errorDes);
        }

        @Override
        public void onFlytekListenError(int errorCode, String errorDes) {
            CallbackExecutor.onFlytekListenError(mWebView, errorCode, errorDes);
        }

        @Override
        public void onFlytekInitError(int errorCode, String errorDes) {
            CallbackExecutor.onFlytekInitError(mWebView, errorCode, errorDes);
        }

        @Override
        public void onFlytekEndOfSpeech() {
            CallbackExecutor.onFlytekEndOfSpeech(mWebView);
        }

        @Override
        public void onFlytekBeginOfSpeech() {
            CallbackExecutor.onFlytekBeginOfSpeech(mWebView);
        }

        @Override
        public void onDownloadStatusChangedListener(String url, int status) {
            CallbackExecutor.onDownloadStatusChangedListener(mWebView, url, status);
        }

        @Override
        public void onDownloadProgressChanged(long position, long total) {
            CallbackExecutor.onDownloadProgressChanged(mWebView, position, total);
        }
    };

    /**
     * Player events are relayed to the page through CallbackExecutor.
     */
    private IMediaCallback mMediaCallback = new IMediaCallback() {
        @Override
        public void onMediaError() {
            CallbackExecutor.onMediaError(mWebView);
        }

        @Override
        public void onMediaCompletion() {
            CallbackExecutor.onMediaCompletion(mWebView);
        }

        @Override
        public void OnMediaFastRewindAutoPlay() {
            CallbackExecutor.OnMediaFastRewindAutoPlay(mWebView);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Every pause stops playback; passing true means only the channel check in
        // afterHomePressed can end the process from here.
        afterHomePressed(true);
    }

    @Override
    protected void onDestroy() {
        // Releases the player and interactor before the base class tears down.
        releaseChannelCharacteristics();
        super.onDestroy();
    }

    @Override
    public void initData() {
        loadJsData();
    }

    protected void loadJsData() {
        // The user id is later merged into the home URL by getEpgHomeUrl.
        String userId = AppUtil.getUserId(context, "lt_user_id", BaseConfig.CHANNEL_CODE);

        String webUrl = ActivityHelper.getWebUrlFromIntent(getIntent(), ActivityHelper.KEY_WEB_URL);
        mWebHeaders = ActivityHelper.getWebHeaderFromIntent(getIntent(), ActivityHelper.KEY_WEB_HEADER);

        // Falls back to the configured home page when the intent carries no URL.
        if (TextUtils.isEmpty(webUrl)) {
            webUrl = BaseConfig.EPG_HOME_PAGE;
        }
        mWebUrl = ActivityHelper.getEpgHomeUrl(webUrl, userId);

        // An empty result closes the screen with a toast, so no web view is ever built.
        if (TextUtils.isEmpty(mWebUrl)) {
            Toast.makeText(getApplicationContext(), "EPG url 为空 !!!!!!!!!!!!!!!!!!!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void initView() {
        loadJsView();
    }

    protected void loadJsView() {
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFlMain = new FrameLayout(WelcomeActivity.this);
        mFlMain.setLayoutParams(vlp);
        setContentView(mFlMain);

        mRlWelcome = new RelativeLayout(this);
        // The welcome layout takes child index 0; loadView later adds views above it at indices 1
        // to 3.
        flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFlMain.addView(mRlWelcome, 0);
        mRlWelcome.setLayoutParams(flp);

        setWelcomeBg(mRlWelcome, R.drawable.welcome_bg);
        // Optional version label at the bottom right, 25-pixel margins, white text at size 20.
        if (BaseConfig.IS_SHOW_VERSION_CODE) {
            TextView textView = new TextView(this);
            mRlWelcome.addView(textView);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.rightMargin = 25;
            rlp.bottomMargin = 25;
            textView.setTextSize(20);
            textView.setTextColor(0xffffffff);
            textView.setLayoutParams(rlp);
            textView.setText("版本：" + AppUtil.getApkVersionName(WelcomeActivity.this));
        }

        // The rest of start-up continues through mApkHandler messages from here.
        checkCrosswalk();
    }

    protected void checkCrosswalk() {
        // Three outcomes: an unsupported model goes straight to the update check with the system
        // web view; a present library is loaded and used only on a 0 result, then the update check
        // follows; otherwise the library download starts with the listeners above and no message
        // is posted here.
        if (!CrosswalkUtil.isSupportCrosswalk(this, Build.MODEL)) {
            Message message = new Message();
            message.what = 10001;
            mApkHandler.sendMessage(message);
        } else if (CrosswalkUtil.isExistCrosswalk(this)) {
            mIsUseCrosswalk = CrosswalkUtil.loadCrosswalkLib(this) == 0;
            Message message = new Message();
            message.what = 10001;
            mApkHandler.sendMessage(message);
        } else {
            String url = "http://ott.vendor.example/download/crosswalk/libxwalkcore.so";
            CrosswalkUtil.downloadCrosswalkSoLib(this, url, mCrosswalkProgressListener, mCrosswalkStatusListener);
        }
    }

    @Override
    public void initListener() {
        loadJsListener();
    }

    protected void loadJsListener() {
        // Incoming calls are handled like a home press; see myPhoneStateListener.
        initPhoneListener(new myPhoneStateListener());
    }

    /**
     * Runs on message 10002. Builds the stack at fixed child indices, waiting bar 1, web view 2,
     * loading bar 3, above the welcome layer at 0; FrameLayout draws later children on top, so
     * both bars show over the page. Settings, key listener, client and bridge objects are all
     * attached before startEPG issues the first load.
     */
    @SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
    private void loadView() {
        // 等待进度条
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPbWaiting = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        flp.gravity = Gravity.CENTER;
        mPbWaiting.setLayoutParams(flp);
        mPbWaiting.setVisibility(View.GONE);
        mFlMain.addView(mPbWaiting, 1);


        // 视图
        if (mIsUseCrosswalk) {
            mWebView = new CrosswalkWebView(this);
        } else {
            mWebView = new AndroidWebView(this);
        }

        flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFlMain.addView(mWebView.getView(), 2, flp);

        // 加载进度条
        mPbLoading = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        mPbLoading.setLayoutParams(flp);
        mPbLoading.setVisibility(View.GONE);
        mFlMain.addView(mPbLoading, 3);

        mWebView.initSettings(context);

        mWebView.getView().setOnKeyListener(mWebKeyListener);

        mWebView.setWebViewClient(myWebViewClient);

        // The bridge objects are registered before the first load so the home page can call them.
        initJavaInterface();
        startEPG();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //使用 crosswalk 内核时，BACK 键需要 JS 处理
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && mIsUseCrosswalk) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                JsCommonUtil.executeOriginalJavaScript(mWebView, JsKeyEventUtil.JS_METHOD_BACK);
                return true;
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Example: progress 45 shows the loading bar; 100 hides it and, while the welcome layer is
     * still visible, posts 10003 to remove it; 0 also hides it.
     */
    private void changeLoadProgress(int newProgress) {
        if (newProgress >= 100 && mRlWelcome.getVisibility() == View.VISIBLE) {
            Message msg = new Message();
            msg.what = 10003;
            mApkHandler.sendMessage(msg);
        }
        mPbLoading.setVisibility(newProgress != 100 && newProgress != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHomePressed() {
        afterHomePressed(false);
    }

    @Override
    public void onHomeLongPressed() {
        afterHomePressed(false);
    }

    private void initJavaInterface() {
        // The player gets the root layout and waiting bar for its own views and is exposed to the
        // page as "mp".
        mPlayerHelper = JsPlayerHelper.getInstance(this, BaseConfig.CHANNEL_CODE, BaseConfig.MEDIA_PLAYER_TYPE, mMediaCallback, mFlMain, mPbWaiting);
        mWebView.addJavascriptInterface(mPlayerHelper.getMediaPlayer(), "mp");

        mWebInteractor = new WebInteractor(this, BaseConfig.CHANNEL_CODE, mWebInteractorCallback);
        // init runs before the interactor is exposed to the page as "android".
        mWebInteractor.init();
        mWebView.addJavascriptInterface(mWebInteractor, "android");

        //计费页面 JS 接口 orderHandle
        mWebView.addJavascriptInterface(new CsOrderInteractor(mWebInteractorCallback), "orderHandle");
    }

    /**
     * The null checks cover the case where loadView never ran, such as an empty home URL or the
     * Crosswalk download path.
     */
    private void releaseChannelCharacteristics() {
        if (mPlayerHelper != null) {
            mPlayerHelper.release();
        }

        if (mWebInteractor != null) {
            mWebInteractor.release();
        }
    }

    /**
     * isPause is true from onPause and false from home presses and incoming calls.
     */
    public void afterHomePressed(boolean isPause) {
        if (mPlayerHelper != null) {
            mPlayerHelper.stop();
        }

        // 按 HOME 键且配置为关闭时，或 anhui_sarft 渠道，直接结束进程
        if (!isPause && BaseConfig.IS_CLOSE_ON_HOMEKEY_PRESSED || "anhui_sarft".equalsIgnoreCase(BaseConfig.CHANNEL_CODE)) {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    public void startEPG() {
        Log.i("info", "start load home epg time is " + System.currentTimeMillis());
        startEPG(mWebUrl, false);
    }

    /**
     * With isUseBrowser the URL opens in another app via ACTION_VIEW; otherwise it loads in the
     * web view, with the intent's headers when there are any.
     */
    private void startEPG(String url, boolean isUseBrowser) {
        if (isUseBrowser) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        } else {
            Log.i("info", "开始访问url：" + url);

            if (mWebHeaders == null) {
                mWebView.loadUrl(url);
            } else {
                mWebView.loadUrl(url, mWebHeaders);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the matching request code with an existing interactor sets the shared
        // CallbackExecutor flag and then starts a simple order status query.
        if (requestCode == 12015 && mWebInteractor != null) {
            CallbackExecutor.mIsDomyChecking = true;
            mWebInteractor.startSimpleQueryOrderStatus();
        }
    }

    @Override
    public String getActivityFlag() {
        // Returns "WelcomeActivity".
        return WelcomeActivity.class.getSimpleName();
    }

    /**
     * Ringing is handled like a home press; every other call state is ignored.
     */
    private class myPhoneStateListener extends PhoneStateListener {// 通话监听
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:// 呼入
                    afterHomePressed(false);
                    break;

                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
