/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry): the dictation recognizer,
 * standing in for the speech service and the box's microphone. There is no microphone here: while a session is open
 * (startListening), a run or test "speaks" by calling SpeechRecognizer.hear("今天天气", "怎么样"). Each segment comes
 * back as one result in the service's dictation JSON {"sn":1,"ls":false,"ws":[{"cw":[{"w":"..."}]}, ...]}, built from
 * the words given (words split at spaces; sn 1,2,...; "ls" true on the last), with onEndOfSpeech before the last one,
 * as the service sends its final result after the end of speech. Punctuation is only what was given, and is dropped
 * when asr_ptt is "0". Nothing heard within vad_bos ms, or stopListening before anything was heard, ends the session
 * with onEndOfSpeech and error 10118. Callbacks arrive on the main looper. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
	// the service's "no speech" error
	private static final int ERROR_NO_SPEECH = 10118;
	private static final int DEFAULT_VAD_BOS = 5000;

	// the recognizer whose session listens to the microphone; hear() goes to it
	private static volatile SpeechRecognizer mListening;

	private final HashMap<String, String> mParams = new HashMap<String, String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// set while a session is open
	private RecognizerListener mListener;

	private final Runnable mNoSpeechTimeout = new Runnable() {
		@Override
		public void run() {
			endWithoutSpeech();
		}
	};

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			listener.onInit(0);
		}
		return recognizer;
	}

	// ("params", null) clears every parameter
	public boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			mParams.clear();
		} else if (value == null) {
			mParams.remove(key);
		} else {
			mParams.put(key, value);
		}
		return true;
	}

	// opens a session; an open session (here or on another recognizer) ends silently first
	public int startListening(final RecognizerListener listener) {
		SpeechRecognizer listening = mListening;
		if (listening != null) {
			listening.cancel();
		}
		cancel();
		mListener = listener;
		mListening = this;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
			}
		});
		mHandler.postDelayed(mNoSpeechTimeout, getVadBos());
		return 0;
	}

	// the microphone hears these segments: delivered to the open session, which then ends.
	// false when no session listens
	public static boolean hear(String... segments) {
		SpeechRecognizer recognizer = mListening;
		if (recognizer == null || segments == null || segments.length == 0) {
			return false;
		}
		recognizer.deliver(segments);
		return true;
	}

	// ends the session; nothing heard yet means no speech
	public void stopListening() {
		if (mListener != null) {
			endWithoutSpeech();
		}
	}

	// ends the session silently, dropping callbacks not yet delivered
	public void cancel() {
		mHandler.removeCallbacksAndMessages(null);
		closeSession();
	}

	public boolean destroy() {
		cancel();
		return true;
	}

	private void deliver(String[] segments) {
		final RecognizerListener listener = mListener;
		boolean keepPunctuation = !"0".equals(mParams.get("asr_ptt"));
		closeSession();
		for (int i = 0; i < segments.length; i++) {
			final boolean isLast = (i == segments.length - 1);
			final RecognizerResult result = new RecognizerResult(toResultJson(i + 1, isLast, segments[i], keepPunctuation));
			if (isLast) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onEndOfSpeech();
					}
				});
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onResult(result, isLast);
				}
			});
		}
	}

	private void endWithoutSpeech() {
		final RecognizerListener listener = mListener;
		closeSession();
		if (listener == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onEndOfSpeech();
				listener.onError(new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦."));
			}
		});
	}

	private void closeSession() {
		mHandler.removeCallbacks(mNoSpeechTimeout);
		mListener = null;
		if (mListening == this) {
			mListening = null;
		}
	}

	private String toResultJson(int sn, boolean isLast, String text, boolean keepPunctuation) {
		JSONObject json = new JSONObject();
		try {
			JSONArray ws = new JSONArray();
			String[] words = (text == null ? "" : text.trim()).split("\\s+");
			for (String word : words) {
				if (!keepPunctuation) {
					word = dropPunctuation(word);
				}
				if (word.length() == 0) {
					continue;
				}
				JSONArray cw = new JSONArray();
				cw.put(new JSONObject().put("w", word));
				ws.put(new JSONObject().put("cw", cw));
			}
			json.put("sn", sn);
			json.put("ls", isLast);
			json.put("ws", ws);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	private static String dropPunctuation(String word) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			switch (Character.getType(c)) {
				case Character.CONNECTOR_PUNCTUATION:
				case Character.DASH_PUNCTUATION:
				case Character.START_PUNCTUATION:
				case Character.END_PUNCTUATION:
				case Character.INITIAL_QUOTE_PUNCTUATION:
				case Character.FINAL_QUOTE_PUNCTUATION:
				case Character.OTHER_PUNCTUATION:
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	private int getVadBos() {
		try {
			int bos = Integer.parseInt(mParams.get("vad_bos"));
			if (bos > 0) {
				return bos;
			}
		} catch (NumberFormatException e) {
			// not set or not a number: the service's default
		}
		return DEFAULT_VAD_BOS;
	}
}
