package com.torrono.ott.lib.flytek.flytek;

import android.os.Bundle;

/**
 * FlytekInput 的语音识别回调
 */
public interface IFlytekCallback {
	// 音量变化
	void onFlytekVolumeChanged(int volume);

	/**
	 * 识别结果
	 * @param result 本次会话到目前为止的完整文字
	 * @param pinyin 文字的拼音首字母（大写）
	 */
	void onFlytekSpeechResult(String result, String pinyin);

	// 识别过程出错
	void onFlytekSpeechError(int errorCode, String errorDes);

	// 开始识别出错
	void onFlytekListenError(int errorCode, String errorDes);

	// 识别引擎初始化出错
	void onFlytekInitError(int errorCode, String errorDes);

	// 引擎的其它事件
	void onFlytekEvent(int eventType, int arg1, int arg2, Bundle obj);

	// 检测到语音尾端点
	void onFlytekEndOfSpeech();

	// 录音机就绪，可以开始说话
	void onFlytekBeginOfSpeech();
}
