/* Stand-in for the Xiaomi TV osspay SDK (not served by any registry): the paid order handed to
 * PayCallback.onSuccess (the app reads none of its fields). */
package com.xiaomi.mitv.osspay.sdk.data;

public class PayOrder {
}
