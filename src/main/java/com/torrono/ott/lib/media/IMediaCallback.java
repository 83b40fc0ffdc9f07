/*
 * Receives completion, error and rewind auto-play notifications from the script-driven players.
 */
package com.torrono.ott.lib.media;

public interface IMediaCallback {
	public void onMediaCompletion();
	
	public void onMediaError();
	
	public void OnMediaFastRewindAutoPlay();
}
