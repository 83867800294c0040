package ZALVAZA.BroadcastConnect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives each broadcast packet decoded into a JSONObject. It may throw JSONException while
 * reading it.
 */
public interface OnBroadcastMessage {
    //TO get individual Packet in readable format
    public void BroadcastResponse(JSONObject e) throws JSONException;
}
