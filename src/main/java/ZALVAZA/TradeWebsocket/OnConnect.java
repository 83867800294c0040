/*
 * Declares the callback that is run once the trade websocket connects.
 */
package ZALVAZA.TradeWebsocket;

import org.json.JSONException;

public interface OnConnect {
	void OnTradeWebsocketConnect() throws JSONException;
}
