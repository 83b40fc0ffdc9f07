/* Stand-in for the Jiangsu Telecom billing plugin service, which another app on the box runs and
 * JstelOrderUtil binds by the action com.ott.plugin.service.IMyService (not served by any registry).
 * This machine has no billing: Authentication finds nothing valid ordered for the user, and
 * ValueAddedOrder leaves the transaction it was given unpaid. It never answers ordered or paid. */
package com.ott.plugin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class BillingPluginService extends Service {

    /** RESULT of an order that is not paid (0 is paid) */
    private static final int RESULT_NOT_PAID = 1;

    private final String mUserToken = UUID.randomUUID().toString();

    private final IMyService.Stub mBinder = new IMyService.Stub() {
        @Override
        public String Authentication(String json) throws RemoteException {
            try {
                JSONObject request = new JSONObject(json);
                JSONObject answer = new JSONObject();
                answer.put("RESULT", 0);
                answer.put("SPID", request.optString("SPID"));
                answer.put("USERTOKEN", mUserToken);
                answer.put("CLIENTID", request.optString("STBID"));
                // nothing is ever paid here, so no product is valid
                answer.put("PRODUCTLIST", new JSONArray());
                return answer.toString();
            } catch (JSONException e) {
                throw new RemoteException(e.getMessage());
            }
        }

        @Override
        public String ValueAddedOrder(String json) throws RemoteException {
            try {
                JSONObject request = new JSONObject(json);
                JSONObject answer = new JSONObject();
                answer.put("RESULT", RESULT_NOT_PAID);
                answer.put("MESSAGE", "order " + request.optString("TRANSACTIONID") + " for product "
                        + request.optString("PRODUCTID") + ", fee " + request.optInt("FEE") + ": not paid");
                return answer.toString();
            } catch (JSONException e) {
                throw new RemoteException(e.getMessage());
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
