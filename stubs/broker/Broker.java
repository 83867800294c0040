/*
 * Stand-in for the broker's server, which can't be had here. It serves, on 127.0.0.1:443 with the
 * certificate in stubs/broker.p12, the REST calls of CMOFSLOPENAPI, the trade-status socket (/ws)
 * and the market-data feed (/feed), for one account from stubs/broker.json. Orders, trades and
 * positions live in memory; everything else is read from that file.
 */
package broker;

import io.javalin.Javalin;
import io.javalin.community.ssl.SslPlugin;
import io.javalin.websocket.WsContext;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Broker {
	static JSONObject m_data;
	static JSONObject m_account;
	static String m_strToken;
	public static String m_strOtp;
	static boolean m_otpVerified;
	static final Map<String, JSONObject> m_orders = new LinkedHashMap<>();
	static final JSONArray m_trades = new JSONArray();
	static final Map<String, JSONObject> m_positions = new LinkedHashMap<>();
	// Logged-in trade sockets and what each subscribed to ("Trade", "Order")
	static final Map<WsContext, Set<String>> m_tradeSockets = new ConcurrentHashMap<>();
	// Logged-in feed sockets and the scrips ("NSE:1660") each registered
	static final Map<WsContext, Set<String>> m_feedSockets = new ConcurrentHashMap<>();
	static Javalin m_app;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-in broker listening on https://127.0.0.1:443");
	}

	public static synchronized void start() throws Exception {
		if (m_app != null)
			return;
		m_data = new JSONObject(Files.readString(Path.of("stubs/broker.json")));
		m_account = m_data.getJSONObject("account");
		m_app = Javalin.create(config -> config.registerPlugin(new SslPlugin(ssl -> {
			ssl.keystoreFromPath("stubs/broker.p12", "changeit");
			ssl.host = "127.0.0.1";
			ssl.insecure = false;
			ssl.securePort = 443;
		})));
		m_app.post("/*", ctx -> ctx.contentType("application/json")
				.result(rest(ctx.path(), ctx.header("ApiKey"), ctx.header("Authorization"), new JSONObject(ctx.body())).toString()));
		m_app.ws("/ws", ws -> {
			ws.onMessage(ctx -> trade(ctx, new JSONObject(ctx.message())));
			ws.onClose(ctx -> m_tradeSockets.remove(ctx));
		});
		m_app.ws("/feed", ws -> {
			ws.onBinaryMessage(ctx -> feed(ctx, ByteBuffer.wrap(ctx.data(), ctx.offset(), ctx.length())));
			ws.onClose(ctx -> m_feedSockets.remove(ctx));
		});
		m_app.start();
		Executors.newSingleThreadScheduledExecutor(r -> {
			Thread l_thread = new Thread(r);
			l_thread.setDaemon(true);
			return l_thread;
		}).scheduleAtFixedRate(Broker::broadcast, 300, 300, TimeUnit.MILLISECONDS);
	}

	static JSONObject reply(String f_status, String f_message, Object f_data) {
		return new JSONObject().put("status", f_status).put("errorcode", f_status.equals("SUCCESS") ? "" : "MO8001")
				.put("message", f_message).put("data", f_data == null ? JSONObject.NULL : f_data);
	}

	static synchronized JSONObject rest(String f_path, String f_apikey, String f_token, JSONObject f_req) throws Exception {
		String l_call = f_path.substring(f_path.lastIndexOf('/') + 1);
		if (!m_account.getString("apikey").equals(f_apikey))
			return reply("ERROR", "Invalid API key", null);
		if (l_call.equals("authdirectapi")) {
			String l_checksum = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
					.digest((m_account.getString("password") + f_apikey).getBytes(StandardCharsets.UTF_8)));
			if (!m_account.getString("userid").equals(f_req.optString("userid")) || !l_checksum.equals(f_req.optString("password")))
				return reply("ERROR", "Invalid user id or password", null);
			m_strToken = UUID.randomUUID().toString();
			m_otpVerified = false;
			return newOtp().put("AuthToken", m_strToken);
		}
		if (f_token == null || !f_token.equals(m_strToken))
			return reply("ERROR", "Invalid auth token", null);
		if (l_call.equals("resendotp"))
			return newOtp();
		if (l_call.equals("verifyotp")) {
			m_otpVerified |= m_strOtp.equals(f_req.optString("otp"));
			return m_otpVerified ? reply("SUCCESS", "OTP verified", null) : reply("ERROR", "Invalid OTP", null);
		}
		if (!m_otpVerified)
			return reply("ERROR", "OTP not verified", null);
		String l_client = f_req.optString("clientcode");
		JSONObject l_clientData = m_data.getJSONObject("clients").optJSONObject(l_client);
		if (l_clientData == null)
			return reply("ERROR", "Invalid client code", null);
		String l_id = f_req.optString("uniqueorderid");
		JSONObject l_order = m_orders.get(l_id);
		JSONArray l_list = new JSONArray();
		switch (l_call) {
		case "logout":
			m_strToken = null;
			return reply("SUCCESS", "Logged out", null);
		case "getorderbook":
			m_orders.values().stream().filter(o -> l_client.equals(o.getString("clientcode"))).forEach(l_list::put);
			return reply("SUCCESS", "Order book", l_list);
		case "gettradebook":
		case "webhook":
		case "gettradedetailbyuniqueorderid":
			for (Object l_trade : m_trades)
				if (l_client.equals(((JSONObject) l_trade).getString("clientcode"))
						&& (l_id.isEmpty() || l_id.equals(((JSONObject) l_trade).getString("uniqueorderid"))))
					l_list.put(l_trade);
			return reply("SUCCESS", "Trades", l_list);
		case "getposition":
			m_positions.values().stream().filter(p -> l_client.equals(p.getString("clientcode"))).forEach(l_list::put);
			return reply("SUCCESS", "Positions", l_list);
		case "getorderdetailbyuniqueorderid":
			return l_order == null ? reply("ERROR", "Invalid uniqueorderid", null) : reply("SUCCESS", "Order detail", l_order);
		case "placeorder":
			if (scrip(f_req.optString("exchange"), f_req.optInt("symboltoken")) == null)
				return reply("ERROR", "Invalid scrip", null);
			l_id = String.valueOf(1000001 + m_orders.size());
			l_order = new JSONObject(f_req.toMap()).put("uniqueorderid", l_id).put("orderstatus", "Confirm");
			m_orders.put(l_id, l_order);
			fill(l_order);
			return reply("SUCCESS", "Order placed", l_order);
		case "modifyorder":
		case "cancelorder":
			if (l_order == null || !l_order.getString("orderstatus").equals("Confirm"))
				return reply("ERROR", "Invalid uniqueorderid or order not open", null);
			if (l_call.equals("cancelorder"))
				l_order.put("orderstatus", "Cancel");
			for (String l_field : new String[] { "ordertype", "orderduration", "qtyinlot", "disclosedqty", "price",
					"triggerprice", "goodtilldate" })
				if (f_req.has("new" + l_field))
					l_order.put(l_field.equals("triggerprice") ? "triggerPrice" : l_field, f_req.get("new" + l_field));
			fill(l_order);
			return reply("SUCCESS", l_call.equals("cancelorder") ? "Order cancelled" : "Order modified", l_order);
		case "positionconversion":
			JSONObject l_from = position(l_client, f_req.optString("exchange"), f_req.optInt("scripcode"), f_req.optString("oldproduct"));
			int l_held = l_from.getInt("quantity"), l_quantity = Integer.signum(l_held) * f_req.optInt("quantity");
			if (l_quantity == 0 || f_req.optInt("quantity") < 0 || Math.abs(l_quantity) > Math.abs(l_held))
				return reply("ERROR", "No such open position to convert", null);
			l_from.put("quantity", l_held - l_quantity);
			JSONObject l_to = position(l_client, l_from.getString("exchange"), l_from.getInt("scripcode"), f_req.optString("newproduct"));
			return reply("SUCCESS", "Position converted", l_to.put("quantity", l_to.getInt("quantity") + l_quantity));
		case "getltpdata":
			JSONObject l_scrip = scrip(f_req.optString("exchange"), f_req.optInt("scripcode"));
			return l_scrip == null ? reply("ERROR", "Invalid scrip", null) : reply("SUCCESS", "LTP data", l_scrip);
		case "getscripsbyexchangename":
			for (Object l_item : m_data.getJSONArray("scrips"))
				if (((JSONObject) l_item).getString("exchange").equals(f_req.optString("exchangename")))
					l_list.put(new JSONObject((JSONObject) l_item, "exchange", "scripcode", "name"));
			return reply("SUCCESS", "Scrips", l_list);
		default:
			// getprofile, getdpholding, the three margin reports, getbrokeragedetail, getbroadcastmaxlimit
			return l_clientData.has(l_call) ? reply("SUCCESS", l_call, l_clientData.get(l_call)) : reply("ERROR", "Unknown call " + f_path, null);
		}
	}

	static JSONObject newOtp() {
		m_strOtp = String.format("%06d", new Random().nextInt(1000000));
		System.out.println("OTP sent to " + m_account.getString("userid") + ": " + m_strOtp);
		return reply("SUCCESS", "OTP sent, verify it with verifyotp", null);
	}

	static JSONObject scrip(String f_exchange, int f_scripcode) {
		for (Object l_item : m_data.getJSONArray("scrips"))
			if (((JSONObject) l_item).getString("exchange").equals(f_exchange) && ((JSONObject) l_item).getInt("scripcode") == f_scripcode)
				return (JSONObject) l_item;
		return null;
	}

	static JSONObject position(String f_client, String f_exchange, int f_scripcode, String f_product) {
		return m_positions.computeIfAbsent(f_client + "|" + f_exchange + "|" + f_scripcode + "|" + f_product,
				k -> new JSONObject().put("clientcode", f_client).put("exchange", f_exchange).put("scripcode", f_scripcode)
						.put("producttype", f_product).put("quantity", 0));
	}

	// Pushes the order; a MARKET order trades at once at the scrip's last price
	static void fill(JSONObject f_order) {
		if (f_order.getString("orderstatus").equals("Confirm") && "MARKET".equals(f_order.optString("ordertype"))) {
			f_order.put("orderstatus", "Traded");
			int l_quantity = f_order.getInt("qtyinlot");
			JSONObject l_trade = new JSONObject(f_order, "uniqueorderid", "clientcode", "exchange", "symboltoken", "buyorsell", "producttype")
					.put("tradeid", String.valueOf(5000001 + m_trades.length())).put("tradeqty", l_quantity)
					.put("tradeprice", scrip(f_order.getString("exchange"), f_order.getInt("symboltoken")).getDouble("ltp"));
			m_trades.put(l_trade);
			JSONObject l_position = position(f_order.getString("clientcode"), f_order.getString("exchange"), f_order.getInt("symboltoken"), f_order.optString("producttype"));
			l_position.put("quantity", l_position.getInt("quantity") + ("SELL".equals(f_order.optString("buyorsell")) ? -l_quantity : l_quantity));
			push("Order", f_order);
			push("Trade", l_trade);
		} else
			push("Order", f_order);
	}

	static void push(String f_kind, JSONObject f_update) {
		m_tradeSockets.forEach((ws, subs) -> {
			if (subs.contains(f_kind))
				ws.send(f_update.toString());
		});
	}

	// A socket login carries the current token of the account, after its OTP
	static boolean valid(String f_clientid, String f_token) {
		return m_otpVerified && f_token.equals(m_strToken) && m_account.getString("userid").equals(f_clientid);
	}

	static synchronized void trade(WsContext f_ws, JSONObject f_request) {
		System.out.println("Trade socket received " + f_request);
		String l_action = f_request.optString("action", "login");
		if (l_action.equals("login")) {
			boolean l_valid = valid(f_request.optString("clientid"), f_request.optString("authtoken"))
					&& m_account.getString("apikey").equals(f_request.optString("apikey"));
			if (l_valid)
				m_tradeSockets.put(f_ws, new HashSet<>());
			f_ws.send(reply(l_valid ? "SUCCESS" : "ERROR", l_valid ? "Trade socket login" : "Invalid login", null).toString());
			return;
		}
		Set<String> l_subs = m_tradeSockets.get(f_ws);
		if (l_subs == null) {
			f_ws.send(reply("ERROR", "Not logged in", null).toString());
			return;
		}
		if (l_action.endsWith("Subscribe"))
			l_subs.add(l_action.replace("Subscribe", ""));
		if (l_action.endsWith("Unsubscribe"))
			l_subs.remove(l_action.replace("Unsubscribe", ""));
		if (l_action.equals("logout"))
			m_tradeSockets.remove(f_ws);
		f_ws.send(reply("SUCCESS", l_action, null).toString());
	}

	static String text(ByteBuffer f_in, int f_length) {
		byte[] l_bytes = new byte[f_length];
		f_in.get(l_bytes);
		return new String(l_bytes, StandardCharsets.US_ASCII).replace("\0", "");
	}

	// Reads the feed's requests in the layout that ZALVAZA.BroadcastConnect.BroadcastConnect describes
	static synchronized void feed(WsContext f_ws, ByteBuffer f_in) {
		char l_type = (char) f_in.get();
		if (l_type == 'Q') {
			String l_clientid = text(f_in, 16);
			String l_version = text(f_in, 8);
			String l_token = text(f_in, f_in.remaining());
			System.out.println("Feed login " + l_clientid + " " + l_version);
			if (valid(l_clientid, l_token))
				m_feedSockets.put(f_ws, ConcurrentHashMap.newKeySet());
			else
				f_ws.closeSession(4001, "Invalid login");
			return;
		}
		Set<String> l_scrips = m_feedSockets.get(f_ws);
		if (l_scrips == null)
			return;
		if (l_type == 'X')
			f_ws.closeSession(1000, "Logged out");
		else if (l_type == 'R')
			l_scrips.add(text(f_in, 8) + ":" + f_in.getInt());
		else if (l_type == 'U')
			l_scrips.remove(text(f_in, 8) + ":" + f_in.getInt());
	}

	static int rate(JSONObject f_item, String f_key) {
		return (int) Math.round(f_item.getDouble(f_key) * 100);
	}

	static ByteBuffer packet(JSONObject f_scrip, char f_type, int f_bodysize) {
		ByteBuffer l_out = ByteBuffer.allocate(21 + f_bodysize);
		byte[] l_exchange = f_scrip.getString("exchange").getBytes(StandardCharsets.US_ASCII);
		l_out.put(l_exchange).position(8);
		return l_out.putInt(f_scrip.getInt("scripcode")).putLong(System.currentTimeMillis() / 1000).put((byte) f_type);
	}

	// Sends every registered scrip its packets: Index for an index, else the other five kinds
	static void broadcast() {
		m_feedSockets.forEach((ws, scrips) -> {
			try {
				send(ws, scrips);
			} catch (Exception e) {
				m_feedSockets.remove(ws);
			}
		});
	}

	static void send(WsContext f_ws, Set<String> f_scrips) {
		for (String l_key : f_scrips) {
			JSONObject l_s = scrip(l_key.split(":")[0], Integer.parseInt(l_key.split(":")[1]));
			if (l_s == null)
				continue;
			if (l_s.getBoolean("index")) {
				f_ws.send(packet(l_s, 'I', 4).putInt(rate(l_s, "ltp")).flip());
				continue;
			}
			f_ws.send(packet(l_s, 'L', 20).putInt(rate(l_s, "ltp")).putInt(l_s.getInt("qty")).putInt(l_s.getInt("volume"))
					.putInt(rate(l_s, "avgprice")).putInt(l_s.getInt("oi")).flip());
			f_ws.send(packet(l_s, 'O', 16).putInt(rate(l_s, "open")).putInt(rate(l_s, "high")).putInt(rate(l_s, "low"))
					.putInt(rate(l_s, "close")).flip());
			f_ws.send(packet(l_s, 'D', 8).putInt(rate(l_s, "upper")).putInt(rate(l_s, "lower")).flip());
			f_ws.send(packet(l_s, 'P', 12).putInt(l_s.getInt("oi")).putInt(l_s.getInt("oihigh")).putInt(l_s.getInt("oilow")).flip());
			JSONArray l_depth = l_s.getJSONArray("depth");
			for (int i = 0; i < l_depth.length(); i++) {
				JSONObject l_level = l_depth.getJSONObject(i);
				f_ws.send(packet(l_s, 'M', 21).putInt(rate(l_level, "bidrate")).putInt(l_level.getInt("bidqty"))
						.putShort((short) l_level.getInt("bidorders")).putInt(rate(l_level, "offerrate"))
						.putInt(l_level.getInt("offerqty")).putShort((short) l_level.getInt("offerorders")).put((byte) (i + 1)).flip());
			}
		}
	}
}
