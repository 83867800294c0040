/*
 * Declares one no-argument connection callback that may throw any checked exception.
 */
package ZALVAZA.BroadcastConnect;

import org.json.JSONException;

//When Socket Connected

public interface OnBroadcastConnect {
    public void onBroadcast_Connected() throws JSONException, Exception;
}
