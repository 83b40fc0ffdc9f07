/*
 * Callback contract through which web interaction components report key-handling settings, home
 * reload, network state, order responses, billing results, speech recognition and download
 * progress back to the hosting screen.
 */
package com.velvabex.ott.lib.interaction.webview;

/**
 * Web交互接口对外回调
 */
public interface IWebInteractorCallback {
    /**
     * WelcomeActivity forwards most of these to its web view through CallbackExecutor.
     */
    void onSetIsHandleAllKeyByEPG(boolean isHandle);

    void onSetIsFinishOnHomeKeyPressed(boolean isFinish);

    void onReloadHomePage();

    /**
     * 上报网络状态
     *
     * @param flag 网络连接状态
     */
    void onNetStatusChanged(int flag);

    /**
     * 订购相关接口的服务器返回状态监听
     *
     * @param command         服务命令
     * @param responseCode    返回状态
     * @param responseContent Json格式的返回内容
     */
    void onHttpOrderResponse(int command, int responseCode, String responseContent);

    /**
     * 从计费页面返回EPG回调
     *
     * @param resultCode 计费结果码
     * @param resultUrl  计费结果地址
     */
    void onCsOrderResult(String resultCode, String resultUrl);

    /**
     * Speech callbacks cover begin, end, result and error; errors carry a numeric code and a
     * description.
     */
    void onFlytekSpeechResult(String result, String pinyin);

    void onFlytekSpeechError(int errorCode, String errorDes);

    void onFlytekListenError(int errorCode, String errorDes);

    void onFlytekInitError(int errorCode, String errorDes);

    void onFlytekEndOfSpeech();

    void onFlytekBeginOfSpeech();

    /**
     * 下载 APK 时的状态监听
     *
     * @param url    APK下载地址
     * @param status 下载状态
     */
    void onDownloadStatusChangedListener(String url, int status);

    /**
     * 下载 APK 时的下载进度监听
     *
     * @param position 已下载到的位置
     * @param total    APK的总大小
     */
    void onDownloadProgressChanged(long position, long total);
}
