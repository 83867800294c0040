/*
 * Declares the callback that receives each incoming trade websocket message as parsed JSON.
 */
package ZALVAZA.TradeWebsocket;

import org.json.JSONObject;

public interface OnMessage {
	void TradeStatusResponse(JSONObject message);
}
