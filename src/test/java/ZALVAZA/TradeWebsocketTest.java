/*
 * Tests the trade-status socket end to end: each test starts from a REST login and a socket that
 * has already been logged in and subscribed to order updates. setUp registers the response handler
 * and the connected callback before connecting. The callback sends the socket login and then
 * OrderSubscribe, and setUp waits for both acknowledgements. Every pushed JSON message lands in a
 * queue that the test thread drains in arrival order through await.
 */
package ZALVAZA;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ZALVAZA.TradeWebsocket.OnError;
import ZALVAZA.TradeWebsocket.TradeWebsocket;

// The trade-status socket against the stand-in's /ws
public class TradeWebsocketTest {
	CMOFSLOPENAPI m_api;
	TradeWebsocket m_ws;
	/**
	 * The socket's response callback fills this queue, and the test thread waits on it with a
	 * timeout.
	 */
	BlockingQueue<JSONObject> m_messages = new LinkedBlockingQueue<>();

	@Before
	public void setUp() throws Exception {
		m_api = CMOFSLOPENAPITest.login();
		m_ws = new TradeWebsocket();
		m_ws.GetTradeStatusResponse(m_messages::add);
		m_ws.OnTradeStatusConnected(() -> {
			m_ws.Tradelogin();
			m_ws.OrderSubscribe();
		});
		m_ws.TradeStatus_on_connect();
		// Any non-matching messages that come before the login reply are consumed by await and
		// recorded in m_seen.
		assertEquals("Trade socket login", await("message", "Trade socket login").getString("message"));
		await("message", "OrderSubscribe");
	}

	@After
	public void tearDown() {
		m_ws.disconnect();
	}

	// The messages up to and including the first whose f_key is f_value, in order
	List<JSONObject> m_seen = new ArrayList<>();

	JSONObject await(String f_key, String f_value) throws InterruptedException {
		// poll returns null once 5 seconds pass with no new message, which ends the loop. Each
		// message taken here leaves the queue, so a later await sees only newer messages.
		for (JSONObject l_message; (l_message = m_messages.poll(5, TimeUnit.SECONDS)) != null;) {
			m_seen.add(l_message);
			if (f_value.equals(l_message.optString(f_key)))
				return l_message;
		}
		throw new AssertionError("no message with " + f_key + " " + f_value + " after " + m_seen);
	}

	@Test
	public void placedOrderIsPushedAfterOrderSubscribe() throws Exception {
		String l_id = m_api.PlaceOrder(CMOFSLOPENAPITest.order("NSE", 1660, "LIMIT", "INTRADAY")).getJSONObject("data").getString("uniqueorderid");
		assertEquals("Confirm", await("uniqueorderid", l_id).getString("orderstatus"));
	}

	@Test
	public void noUpdateAfterOrderUnsubscribe() throws Exception {
		m_ws.OrderUnsubscribe();
		await("message", "OrderUnsubscribe");
		String l_id = m_api.PlaceOrder(CMOFSLOPENAPITest.order("NSE", 1660, "LIMIT", "INTRADAY")).getJSONObject("data").getString("uniqueorderid");
		m_ws.OrderSubscribe();
		// After the clear, m_seen holds exactly what arrived from the OrderUnsubscribe
		// acknowledgement up to the re-subscribe acknowledgement, including anything pushed while
		// unsubscribed.
		m_seen.clear();
		await("message", "OrderSubscribe");
		assertFalse(m_seen.toString().contains(l_id));
	}

	@Test
	public void callOnClosedSocketReports504() throws Exception {
		List<String> l_codes = new ArrayList<>();
		// This socket is never connected, so TradeSubscribe is expected to report exactly one
		// OpenAPIException with code 504.
		TradeWebsocket l_ws = new TradeWebsocket();
		l_ws.setOnErrorListener(new OnError() {
			public void onError(IOException e) {
			}

			public void onError(OpenAPIException e) {
				l_codes.add(e.code);
			}
		});
		l_ws.TradeSubscribe();
		assertEquals(List.of("504"), l_codes);
	}
}
