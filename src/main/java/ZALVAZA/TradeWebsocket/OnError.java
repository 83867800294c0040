/*
 * Declares the callbacks that receive I/O errors and API errors from the trade websocket.
 */
package ZALVAZA.TradeWebsocket;

import ZALVAZA.OpenAPIException;

import java.io.IOException;

public interface OnError {
		void onError(IOException e);
		void onError(OpenAPIException e);
}
