/*
 * Wraps the iFlytek cloud speech recognizer for Mandarin dictation and forwards its events to an
 * IFlytekCallback. Construction creates the SDK utility and the recognizer. startRecog applies the
 * current settings and starts a session, after which the SDK drives the listener below. Partial
 * results are keyed by their sn number and joined in arrival order, then sent to the callback
 * along with an upper-cased short pinyin form. The timing, punctuation and dynamic-correction
 * settings are static, so every instance shares them and they take effect at the next startRecog.
 */
package com.torrono.ott.lib.flytek.flytek;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.torrono.ott.lib.flytek.pinyin.PinyinHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FlytekInput {
	// 语音识别对象
    private SpeechRecognizer mIat;
    private IFlytekCallback mFlytekCallback;
    
    private Context mContext;
    
    private boolean mOnlyNotifyAtEndOfSpeech;
    private static String APPID = "YOUR_APPID";
    /**
     * These are millisecond counts held as strings. setParam passes them to vad_bos (silence
     * allowed before speech, 3000 ms) and vad_eos (silence after speech, 5000 ms).
     */
    private static String VAD_BOS = "3000";
    private static String VAD_EOS = "5000";
    private static String HAS_PUNCTUATION = "0";
    private static String ALLOW_DWA = "1";
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    /**
     * onEndOfSpeech sets this and startRecog clears it. It is only read when
     * mOnlyNotifyAtEndOfSpeech is true.
     */
    private boolean mIsEndOfSpeech;
    private PinyinHelper mPinyinHelper;
    
	public FlytekInput(Context con) {
		mContext = con;
		// init needs mContext to be set first. The two listener fields it uses are field
		// initializers, which run before any constructor body, so they are already non-null here.
		init();
	}
	
	public FlytekInput(Context con, IFlytekCallback callback) {
		mContext = con;
		mFlytekCallback = callback;
		init();
	}
	
	/**
	 * The callback may be replaced or set to null at any time, because every use checks it for
	 * null first.
	 */
	public void setFlytekCallback(IFlytekCallback callback) {
		mFlytekCallback = callback;
	}
	
	public void startRecog() {
		// Clearing the map and the end flag keeps text or state from the previous session out of
		// this session's results.
		mIatResults.clear();
		mIsEndOfSpeech = false;
		// Parameters are applied again for each session, so setter changes made since the last
		// start are picked up here.
		setParam();
		int ret = mIat.startListening(recognizerListener);
        // Zero means the session started. Any other return code is reported as a listen error.
        if (ret != 0 && mFlytekCallback != null) {
        	mFlytekCallback.onFlytekListenError(ret, "开始进行识别出现异常.");
        }
	}
	
	public void stopRecog() {
		if (mIat != null) {
			mIat.stopListening();
		}
	}
	
	/**
	 * Both strings go to the SDK unchanged, so they must be millisecond counts in text form. They
	 * apply from the next startRecog.
	 */
	public void setTimeParams(String bos, String eos) {
		FlytekInput.VAD_BOS = bos;
		FlytekInput.VAD_EOS = eos;
	}
	
	/**
	 * The flag is stored as "1" or "0" because setParameter takes string values.
	 */
	public void setHasPunctuation(boolean hasPunctuation) {
		if (hasPunctuation) {
			FlytekInput.HAS_PUNCTUATION = "1";
		} else {
			FlytekInput.HAS_PUNCTUATION = "0";
		}
	}
	
	public void setDWA(boolean isAllow) {
		if (isAllow) {
			FlytekInput.ALLOW_DWA = "1";
		} else {
			FlytekInput.ALLOW_DWA = "0";
		}
	}
	
	/**
	 * When true, results that arrive before onEndOfSpeech are collected but not reported.
	 */
	public void setOnlyNotifyAtEndOfSpeech(boolean onlyNotifyAtEndOfSpeech) {
		mOnlyNotifyAtEndOfSpeech = onlyNotifyAtEndOfSpeech;
	}
	
	/**
	 * Any running session is cancelled before the recognizer is destroyed. init is never called
	 * again, so this object cannot listen after release.
	 */
	public void release() {
		if (mIat != null) {
			mIat.cancel();
			mIat.destroy();
		}
	}
	
	private void init() {
		// The utility is created with the app id and msc engine mode before createRecognizer uses
		// it.
		SpeechUtility.createUtility(mContext, "appid=" + APPID + ",engine_mode=msc");
		mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
		
		mPinyinHelper = new PinyinHelper(mContext);
	}
	
	/**
     * 初始化监听。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // Only non-zero init codes reach the callback; success is silent.
            if (code != 0 && mFlytekCallback != null) {
                mFlytekCallback.onFlytekInitError(code, "语音识别初始化异常.");
            } 
        }
    };
    
    /**
	* 识别回调。
	*/
	private RecognizerListener recognizerListener = new RecognizerListener() {

	    @Override
	    public void onBeginOfSpeech() {
	        // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
	    	if (mFlytekCallback != null) {
	    		mFlytekCallback.onFlytekBeginOfSpeech();
	    	}
	    }

	    @Override
	    public void onError(SpeechError error) {
	    	if (mFlytekCallback != null) {
	    		// Concatenating with "" turns a null description into the text "null" instead of
	    		// passing null on.
	    		mFlytekCallback.onFlytekSpeechError(error.getErrorCode(), "" + error.getPlainDescription(true));
	    	}
	    }

	    @Override
	    public void onEndOfSpeech() {
	        // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
	    	mIsEndOfSpeech = true;
	    	// The flag is set before the callback, so any result handled after this point already
	    	// sees the end of speech.
	    	if (mFlytekCallback != null) {
	    		mFlytekCallback.onFlytekEndOfSpeech();
	    	}
	    }

	    @Override
	    public void onResult(RecognizerResult results, boolean isLast) {
	        handleResult(results);
	    }

	    @Override
	    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
	    	if (mFlytekCallback != null) {
	    		mFlytekCallback.onFlytekEvent(eventType, arg1, arg2, obj);
	    	}
	    }

	    @Override
	    public void onVolumeChanged(int volume, byte[] data) {
	    	if (mFlytekCallback != null) {
	    		mFlytekCallback.onFlytekVolumeChanged(volume);
	    	}
	    }
	};
	
	/**
	 * Example: a result with sn 1 and text "ab", then one with sn 2 and text "cd", gives "abcd".
	 * If sn 2 arrives again as "ce", put replaces the value, but the LinkedHashMap keeps the key's
	 * original position, so the joined text becomes "abce".
	 */
	private void handleResult(RecognizerResult results) {
        // The parsed text is the map value; its "sn" is read from the result JSON.
        String text = FlytekParser.parseIatResult(results.getResultString());
        // A result whose parsed text is empty is dropped before the map is touched, so it adds no
        // key and triggers no callback.
        if (!TextUtils.isEmpty(text)) {
        	// This fallback key is used only if the JSON fails to parse. optString returns an
        	// empty string when sn is missing, so all such results share that one key.
        	String sn = "command";
        	try {
        		Log.i("info", "flytek text is " + text);
				JSONObject json = new JSONObject(results.getResultString());
            	sn = json.optString("sn");
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	Log.i("info", "flytek sn is " + sn);
        	
            mIatResults.put(sn, text);
            StringBuffer resultBuffer = new StringBuffer();
            // All segments are joined in insertion order, so the callback always receives the full
            // text so far, not just this segment.
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }
            if (mPinyinHelper != null) {
            	String shortPinyin = mPinyinHelper.getShortPinyin(resultBuffer.toString()).toUpperCase();
                
                // In end-only mode, results that arrive before onEndOfSpeech are stored silently.
                // The first result after it reports all the text gathered so far.
                if (mOnlyNotifyAtEndOfSpeech) {
                	if (mIsEndOfSpeech && mFlytekCallback != null) {
                		mFlytekCallback.onFlytekSpeechResult(resultBuffer.toString(), shortPinyin);
                	}
                } else {
                	if (mFlytekCallback != null) {
                		mFlytekCallback.onFlytekSpeechResult(resultBuffer.toString(), shortPinyin);
                	}
                }
            }
        }
    }
	
	/**
     * 参数设置
     */
	private void setParam(){
        if (mIat != null) {
            // 清空参数
            mIat.setParameter("params", null);
            // 设置听写引擎
            mIat.setParameter("engine_type", "cloud");
            // 设置返回结果格式
            mIat.setParameter("result_type", "json");
            // 设置语言
            mIat.setParameter("language", "zh_cn");
            // 设置静音超时，即多长时间没人说话之后识别引擎自动停止识别，单位：ms
            mIat.setParameter("vad_bos", VAD_BOS);
            // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入
            mIat.setParameter("vad_eos", VAD_EOS);
            // 设置标点符号
            mIat.setParameter("asr_ptt", HAS_PUNCTUATION);
            // 设置音频保存路径
            mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/iflytek/wavaudio.pcm");
            
            // 设置动态修正
            mIat.setParameter("asr_dwa", ALLOW_DWA);
        }
    }
}
