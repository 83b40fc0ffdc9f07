/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry): the engine's init callback. */
package com.iflytek.cloud;

public interface InitListener {
	// code 0: the engine is ready
	void onInit(int code);
}
