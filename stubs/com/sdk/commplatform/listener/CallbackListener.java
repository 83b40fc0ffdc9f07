/* Stand-in for the commplatform payment SDK (Tianjin Unicom, not served by any registry): the
 * answer of one SDK call, an event id (0 success) and its data. */
package com.sdk.commplatform.listener;

public interface CallbackListener<T> {

    void callback(int evenId, T paramT);
}
