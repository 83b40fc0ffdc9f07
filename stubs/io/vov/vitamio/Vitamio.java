/* Stand-in for the Vitamio SDK (not served by any registry): io.vov.vitamio.MediaPlayer of this
 * stand-in plays through the platform android.media.MediaPlayer, which needs no native libraries
 * to be unpacked first. */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	/**
	 * The real SDK answers whether its native libraries are unpacked for this context. The platform
	 * player behind this stand-in needs none, so any context is ready.
	 */
	public static boolean isInitialized(Context context) {
		return context != null;
	}
}
