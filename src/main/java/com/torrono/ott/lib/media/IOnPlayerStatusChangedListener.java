/*
 * Status listener for a player: info and error codes, completion, prepared total length, video
 * size, buffering percentage, play and seek progress, and rewind auto-play.
 */
package com.torrono.ott.lib.media;

public interface IOnPlayerStatusChangedListener {
	
	void onInfo(int what, int extra, int varName);

	void onError(int what, int extra, int varName);

	void onCompletion(int what, int extra, int duration);

	void onPrepared(int total);
	
	void onVideoSizeChanged(int width, int height, int sar_den);
	
	void onBufferingUpdate(int percent, int varName);
	
	void onPlaying(int progress);
	
	void onSeekComplete(int progress);
	
	void onFastRewindAutoPlay();
}
