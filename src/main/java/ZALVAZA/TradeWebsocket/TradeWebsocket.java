/*
 * Manages one trade-status websocket. The constructor picks an endpoint from the configured base
 * URL and builds an unconnected socket with an adapter attached, and TradeStatus_on_connect opens
 * it. The adapter passes the connect event and each incoming JSON text frame to the registered
 * listeners. Tradelogin sends the client id, token and API key and starts a 30-second heartbeat
 * timer; the subscribe and unsubscribe methods then send action messages, and Tradelogout stops
 * the heartbeat. Listeners should be registered before connecting, and a disconnect swaps in a
 * fresh socket that must be connected and logged into again.
 */
package ZALVAZA.TradeWebsocket;

import ZALVAZA.CMOFSLOPENAPI;
import ZALVAZA.Errorlog;
import ZALVAZA.OpenAPIException;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.net.ssl.SSLContext;
import javax.swing.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeWebsocket {
	/**
	 * Receives every parsed text frame; while it is null, incoming messages are parsed and then
	 * dropped.
	 */
	private OnMessage onTradeStatusListener;
	/**
	 * onConnected calls this directly, so set it through onTradeStatusConnected or
	 * OnTradeStatusConnected before calling TradeStatus_on_connect.
	 */
	private OnConnect onConnectedListener;
	/**
	 * Every error path checks this for null and skips reporting when no listener has been set.
	 */
	private OnError onErrorListener = null;
	/**
	 * onDisconnected replaces this with a new unconnected socket, so the methods below act on
	 * whichever socket the field holds at call time.
	 */
	private WebSocket ws = null;
	/**
	 * The credentials are copied from the static CMOFSLOPENAPI fields when the object is built;
	 * later changes to those fields are not seen here.
	 */
	private String userId=CMOFSLOPENAPI.m_strClientID;
	private String Apikey=CMOFSLOPENAPI.m_strApikey;
	private String AuthToken=CMOFSLOPENAPI.m_strMOFSLToken;
	private SSLContext context;
	/**
	 * Set by Tradelogin and cleared by Tradelogout; the heartbeat sends only while it is true.
	 */
	private boolean LoginFlag= false;
	/**
	 * Because this is static, the endpoint chosen by the most recent constructor is shared by
	 * every instance and is reused when onDisconnected rebuilds the socket.
	 */
	private static String HOST;
	Errorlog m_objErrorlog = new Errorlog();
	/**
	 * Declared to throw NoSuchAlgorithmException because SSLContext.getDefault can. When socket
	 * creation fails, the early return skips attaching the adapter.
	 */
	public TradeWebsocket() throws NoSuchAlgorithmException{
	
		m_objErrorlog.WriteIntoLogTradeWebsocket("SUCCESS","TradeWebsocket.java", "TradeWebsocket initialized");
		

		try {
			// The UAT REST base maps to the UAT websocket endpoint and the production base maps to
			// its own; any other base URL leaves HOST unchanged.
			if ("https://openapi.uat-broker.example".equals(CMOFSLOPENAPI.m_baseurl)){
				HOST = "wss://openapi.uat-broker.example/ws";
			}
	        if ("https://openapi.broker.example".equals(CMOFSLOPENAPI.m_baseurl)){
	        	HOST = "wss://openapi.broker.example/ws";
	        }
			// The JVM's default SSL context is used for the wss handshake.
			context = SSLContext.getDefault();
			ws = new WebSocketFactory().setSSLContext(context).createSocket(HOST);
		
		} catch (IOException e) {
			m_objErrorlog.WriteIntoLogTradeWebsocket("FAILED","TradeWebsocket.java", "TradeWebsocket not initialized");
			if(onErrorListener !=  null)
				onErrorListener.onError(e);
			
			return;
		}
		// Attaching the adapter wires the connect, message and disconnect events to the listener
		// fields, which are read only when those events arrive.
		ws.addListener(getWebsocketAdapter());
	}

	public void setOnErrorListener(OnError listener){
		this.onErrorListener = listener;
	}
	
	public void GetTradeStatusResponse(OnMessage onTradeStatusListener){
		this.onTradeStatusListener = onTradeStatusListener;
	}
	
	public void onTradeStatusConnected(OnConnect listener){
		this.onConnectedListener = listener;
	}
	

	/**
	 * Each call returns a new adapter; onDisconnected calls this again so the replacement socket
	 * behaves the same way.
	 */
	public WebSocketAdapter getWebsocketAdapter() {
		return new WebSocketAdapter() {
			
			@Override
			public void onConnected(WebSocket websocket, Map<String, List<String>> headers)
					throws WebSocketException ,JSONException{
				m_objErrorlog.WriteIntoLogTradeWebsocket("SUCCESS","TradeWebsocket.java", "TradeWebsocket connected");
				onConnectedListener.OnTradeWebsocketConnect();
			}
			@Override
			public void onTextMessage(WebSocket websocket, String message) throws IOException, DataFormatException, JSONException 
			{
				JSONObject l_JsonResponse;			
				// Each text frame is parsed as one JSON object; a frame that is not a JSON object
				// throws JSONException before any listener sees it.
				l_JsonResponse = new JSONObject(message);
				if(onTradeStatusListener !=  null)
					onTradeStatusListener.TradeStatusResponse(l_JsonResponse);
			}
			
			
			@Override
			public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame,
					WebSocketFrame clientCloseFrame,
					boolean closedByServer)
			{
				// Replace the closed socket with a fresh, unconnected one and stop the heartbeat.
				try {
					// A new socket is built for the same HOST with a fresh adapter. It stays
					// unconnected until TradeStatus_on_connect is called, and Tradelogin must be
					// repeated to restart the heartbeat.
					context = SSLContext.getDefault();
					ws = new WebSocketFactory().setSSLContext(context).createSocket(HOST);
					ws.addListener(getWebsocketAdapter());
					m_objErrorlog.WriteIntoLogTradeWebsocket("SUCCESS","TradeWebsocket.java", "TradeWebsocket disconnected");
					// Stopping the timer keeps it from reporting a not-connected error every 30
					// seconds while the new socket is idle.
					heartbeat_timer.stop();
				} catch (Exception e) {
					// When rebuilding fails, the exception is only printed and ws still holds the
					// closed socket.
					e.printStackTrace();
				}
			}			
		};
	}


	public void disconnect()
	{
		// The isOpen check makes this a no-op on a socket that was never opened or is already
		// closed; a real close triggers onDisconnected, which rebuilds ws.
		if (ws != null && ws.isOpen()) {
			ws.disconnect();
		}
	}
	public boolean isConnectionOpen()
	{
		if (ws != null && ws.isOpen())
			return true;
		else
			return false;
	}
	/**
	 * Sends the client id, token and API key as one JSON text frame. It then sets LoginFlag and
	 * starts the heartbeat straight away, without waiting for any reply from the server.
	 */
	public void Tradelogin() throws JSONException
	
	{
		 if (ws != null)
			{
				if (ws.isOpen())
				{
						JSONObject wsCNJSONRequest= new JSONObject();
						wsCNJSONRequest.put("clientid", userId); 
						wsCNJSONRequest.put("authtoken", AuthToken); 
						wsCNJSONRequest.put("apikey", Apikey);
	
						ws.sendText(wsCNJSONRequest.toString());
						m_objErrorlog.WriteIntoLogTradeWebsocket("SUCCESS","TradeWebsocket.java", "TradeLogin Successful");
						LoginFlag = true;
						// From here the timer calls TradeStatus_HeartBeat every 30 seconds until
						// Tradelogout or a disconnect stops it.
						heartbeat_timer.start();
				}	
				else
				{
					// A socket that exists but is not open is reported to the error listener with
					// code 504, the same as a null socket.
					if(onErrorListener !=  null)
						onErrorListener.onError(new OpenAPIException("Trade WebSocket not connected", "504"));
				}
			}
			else
			{
				if(onErrorListener !=  null)
					onErrorListener.onError(new OpenAPIException("Trade WebSocket not connected", "504"));
			}
		
	}

	
	/**
	 * Sends an action frame carrying only the client id. Unlike the heartbeat, this does not check
	 * LoginFlag, so it sends whenever the socket is open.
	 */
	public void TradeSubscribe() throws JSONException
	{
			if (ws != null)
				{
					
					if (ws.isOpen())
					{
						JSONObject wsMWJSONRequest=new JSONObject();
						wsMWJSONRequest.put("clientid", userId);
						wsMWJSONRequest.put("action","TradeSubscribe");
						ws.sendText(wsMWJSONRequest.toString());
						m_objErrorlog.WriteIntoLogTradeWebsocket("SUCCESS","TradeWebsocket.java", "TradeSubscribe Successful");
					}			
					else
					{
						if(onErrorListener !=  null)
							onErrorListener.onError(new OpenAPIException("Trade WebSocket not connected", "504"));
					}
				}
				else
				{
					if(onErrorListener !=  null)
						onErrorListener.onError(new OpenAPIException("Trade WebSocket not connected", "504"));	
				}	
	}
	
	/**
	 * Same shape and error path as TradeSubscribe, with the action TradeUnsubscribe.
	 */
	public void TradeUnsubscribe() throws JSONException
	{
			if (ws != null)
				{
					
					if (ws.isOpen())
					{
						JSONObject wsMWJSONRequest=new JSONObject();
						wsMWJSONRequest.put("clientid", userId);
						wsMWJSONRequest.put("action","TradeUnsubscribe");
						ws.sendText(wsMWJSONRequest.toString());
						m_objErrorlog.WriteIntoLogTradeWebsocket("SUCCESS","TradeWebsocket.java", "TradeUnsubscribe Successful");
					}			
					else
					{
						if(onErrorListener !=  null)
							onErrorListener.onError(new OpenAPIException("Trade WebSocket not connected", "504"));
					}
				}
				else
				{
					if(onErrorListener !=  null)
						onErrorListener.onError(new OpenAPIException("Trade WebSocket not connected", "504"));	
				}	
	}
	/**
	 * Same shape and error path as TradeSubscribe, with the action OrderSubscribe.
	 */
	public void OrderSubscribe() throws JSONException
	{
			if (ws != null)
				{
					if (ws.isOpen())
					{
						JSONObject wsMWJSONRequest=new JSONObject();
						wsMWJSONRequest.put("clientid", userId);
						wsMWJSONRequest.put("action","OrderSubscribe");
						ws.sendText(wsMWJSONRequest.toString());
						m_objErrorlog.WriteIntoLogTradeWebsocket("SUCCESS","TradeWebsocket.java", "OrderSubscribe Successful");
					}			
					else
					{
						if(onErrorListener !=  null)
							onErrorListener.onError(new OpenAPIException("Trade WebSocket not connected", "504"));
					}
				}
				else
				{
					if(onErrorListener !=  null)
							onErrorListener.onError(new OpenAPIException("Trade WebSocket not connected", "504"));	
				}	
	}
	/**
	 * Same shape and error path as TradeSubscribe, with the action OrderUnsubscribe.
	 */
	public void OrderUnsubscribe() throws JSONException
	{

			if (ws != null)
				{
					if (ws.isOpen())
					{
						JSONObject wsMWJSONRequest=new JSONObject();
						wsMWJSONRequest.put("clientid", userId);
						wsMWJSONRequest.put("action","OrderUnsubscribe");
						ws.sendText(wsMWJSONRequest.toString());
						m_objErrorlog.WriteIntoLogTradeWebsocket("SUCCESS","TradeWebsocket.java", "OrderUnsubscribe Successful");
					}			
					else
					{
						if(onErrorListener !=  null)
							onErrorListener.onError(new OpenAPIException("Trade WebSocket not connected", "504"));
					}
				}
				else
				{
					if(onErrorListener !=  null)
							onErrorListener.onError(new OpenAPIException("Trade WebSocket not connected", "504"));	
				}	
	}
	/**
	 * Sends the logout action, then clears LoginFlag and stops the timer so no heartbeat follows;
	 * the socket stays open until disconnect is called.
	 */
	public void Tradelogout() throws JSONException
	{

		 if (ws != null)
		 {
				if (ws.isOpen())
				{
						JSONObject wsMWJSONRequest=new JSONObject();
						wsMWJSONRequest.put("clientid", userId);					
						wsMWJSONRequest.put("action","logout");
						ws.sendText(wsMWJSONRequest.toString());
						m_objErrorlog.WriteIntoLogTradeWebsocket("SUCCESS","TradeWebsocket.java", "TradeLogout Successful");
						LoginFlag= false;
						heartbeat_timer.stop();
				}
				else 
				{
					if(onErrorListener !=  null)
						onErrorListener.onError(new OpenAPIException("Trade WebSocket is null not connected", "504"));
				}
			}
		 	else 
		 	{
		 		if(onErrorListener !=  null)
		 		onErrorListener.onError(new OpenAPIException("Trade WebSocket is null not connected", "504"));
		 	}
		 
	}
	
	
	/**
	 * Runs on the Swing event dispatch thread each time the timer fires; a JSONException from the
	 * heartbeat is discarded, so the timer keeps running.
	 */
	ActionListener Heartbeat_Listener = new ActionListener() 
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{	
			try {
				TradeStatus_HeartBeat();
			} catch (JSONException e1) {
			
			}
		}
	 };

	 /**
	  * The delay is 30000 ms, which is 30 seconds. The timer is created stopped, and only
	  * Tradelogin starts it.
	  */
	 Timer heartbeat_timer = new Timer(30000,Heartbeat_Listener);
		
	/**
	 * Same as onTradeStatusConnected (lowercase o): stores the listener that onConnected calls.
	 */
	public void OnTradeStatusConnected(OnConnect onConnect) {
		onTradeStatusConnected(onConnect);
	}
	
	/**
	 * Sends a heartbeat action only while the socket is open and logged in; otherwise each tick
	 * reports a 504 error to the error listener.
	 */
	private void TradeStatus_HeartBeat() throws JSONException {
		
		if (ws != null)
		{
			if (ws.isOpen() && LoginFlag)
			{
				JSONObject wsMWJSONRequest =  new JSONObject();
				try {
					wsMWJSONRequest.put("clientid", userId);
					wsMWJSONRequest.put("action", "heartbeat");
					
					m_objErrorlog.WriteIntoLogTradeWebsocket("SUCCESS","TradeWebsocket.java", "Heartbeat sent");
					ws.sendText(wsMWJSONRequest.toString());
				}
				catch (JSONException e) {
					
				}
			}
			else
			{
				if(onErrorListener !=  null)
				onErrorListener.onError(new OpenAPIException("Trade WebSocket not connected", "504"));
			}
		}
		else
		{
			if(onErrorListener !=  null)
				onErrorListener.onError(new OpenAPIException("Trade WebSocket not connected", "504"));
		}
		
	}

	/**
	 * The connect call blocks. On success the adapter's onConnected runs and calls the connect
	 * listener; on failure the error is logged and printed to standard output as JSON, and is not
	 * passed to the error listener.
	 */
	public void TradeStatus_on_connect() throws JSONException {
		try {
		
			ws.connect();
		}
		catch (WebSocketException e)
		{
			m_objErrorlog.WriteIntoLogTradeWebsocket("FAILED","TradeWebsocket.java", "TradeWebsocket not connected, 502 Bad Gateway Error");
			JSONObject l_JsonErrrorResponse;
        	l_JsonErrrorResponse=new JSONObject();
        	l_JsonErrrorResponse.put("status", "ERROR");
        	l_JsonErrrorResponse.put("errorcode", "");
        	l_JsonErrrorResponse.put("message", "TradeWebsocket not Connected, 502 Bad Gateway Error");
        	// The data field holds the four-letter string null, not JSONObject.NULL, so a reader
        	// sees a string value.
        	l_JsonErrrorResponse.put("data", "null");
        	System.out.println(l_JsonErrrorResponse);
		}
	}
	
	
}
