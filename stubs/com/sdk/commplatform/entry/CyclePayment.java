/* Stand-in for the commplatform payment SDK (Tianjin Unicom, not served by any registry): an
 * automatically renewed (monthly) payment for Commplatform.subsPay. */
package com.sdk.commplatform.entry;

public class CyclePayment extends Payment {
}
