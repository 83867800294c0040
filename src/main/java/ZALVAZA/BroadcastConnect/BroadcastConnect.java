package ZALVAZA.BroadcastConnect;

import ZALVAZA.CConstant;
import ZALVAZA.CMOFSLOPENAPI;
import ZALVAZA.Errorlog;
import ZALVAZA.OpenAPIException;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Wraps one market-data broadcast socket. The client id and token are read from CMOFSLOPENAPI
 * when the instance is built, so build it after the login.
 *
 * Wire format: binary frames, big-endian. Text is US-ASCII, padded with NUL bytes to its width;
 * rates are int32 in hundredths.
 * Requests: login 'Q', client id (16), CConstant.websocket_version (8), then the auth token (the
 * rest of the frame); register 'R' and deregister 'U', exchange (8), scrip code (int32); logout 'X'.
 * Packets, one a frame: the CModel header, exchange (8), scrip code (int32), time (int64 epoch
 * seconds), Type (1), then the body of that Type, all int32 unless said:
 * 'L' LTP: rate, qty, cumulative qty, average trade price rate, open interest;
 * 'O' DayOHLC: open, high, low, previous day close rates; 'D' DPR: upper, lower circuit rates;
 * 'I' Index: rate; 'P' OpenInterest: open interest, its high, its low;
 * 'M' MarketDepth: bid rate, bid qty, bid orders (int16), offer rate, offer qty, offer orders
 * (int16), level (1 byte).
 */
public class BroadcastConnect {
	private OnBroadcastMessage onBroadcastMessageListener;
	private OnBroadcastConnect onConnectedListener;
	private OnBroadcastError onErrorListener = null;
	private WebSocket ws = null;
	/**
	 * Both are read once, when the instance is built. A later Login doesn't change them, so build
	 * a new instance after it.
	 */
	private String userId = CMOFSLOPENAPI.m_strClientID;
	private String AuthToken = CMOFSLOPENAPI.m_strMOFSLToken;
	// The scrips registered on this socket, as "exchange:scripcode"
	private final Set<String> m_registered = new HashSet<>();
	/**
	 * Static and shared by every instance. It is set only when m_baseurl exactly equals one of the
	 * two URLs below, so a trailing slash matches neither. Any other URL keeps what an earlier
	 * instance set.
	 */
	private static String HOST;
	Errorlog m_objErrorlog = new Errorlog();

	/**
	 * Creates the socket but doesn't connect it, so call Broadcast_on_connect next.
	 */
	public BroadcastConnect() throws NoSuchAlgorithmException {
		Log("SUCCESS", "BroadcastConnect initialized");
		try {
			if ("https://openapi.uat-broker.example".equals(CMOFSLOPENAPI.m_baseurl)) {
				HOST = "wss://openapi.uat-broker.example/feed";
			}
			if ("https://openapi.broker.example".equals(CMOFSLOPENAPI.m_baseurl)) {
				HOST = "wss://openapi.broker.example/feed";
			}
			// SSLContext.getDefault is why the constructor declares NoSuchAlgorithmException.
			ws = new WebSocketFactory().setSSLContext(SSLContext.getDefault()).createSocket(HOST);
		} catch (IOException e) {
			Error(e);
			// ws stays null, so every later call reports 504 through Open.
			return;
		}
		ws.addListener(new WebSocketAdapter() {
			@Override
			public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
				byte[] l_token = AuthToken.getBytes(StandardCharsets.US_ASCII);
				// The frame is 25 bytes plus the token: 1 type byte, 16 of client id, 8 of
				// version. A 32-byte token gives 57 bytes.
				websocket.sendBinary(ByteBuffer.allocate(25 + l_token.length).put((byte) 'Q').put(Text(userId, 16))
						.put(Text(CConstant.websocket_version, 8)).put(l_token).array());
				Log("SUCCESS", "Broadcast connected, login sent");
				try {
					// A throwing listener is reported through onError and doesn't undo the login
					// already sent.
					if (onConnectedListener != null)
						onConnectedListener.onBroadcast_Connected();
				} catch (Exception e) {
					Error(e);
				}
			}

			@Override
			public void onBinaryMessage(WebSocket websocket, byte[] binary) {
				try {
					// An unknown Type or a frame shorter than its layout throws. The packet then
					// goes to onError(Exception) and never to the message listener.
					JSONObject l_packet = Decode(ByteBuffer.wrap(binary));
					if (onBroadcastMessageListener != null)
						onBroadcastMessageListener.BroadcastResponse(l_packet);
				} catch (Exception e) {
					Error(e);
				}
			}

			@Override
			public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame,
					WebSocketFrame clientCloseFrame, boolean closedByServer) {
				// A closed WebSocket can't be connected again, so an unconnected copy replaces it
				try {
					ws = websocket.recreate();
					// Emptied so the limit count starts from zero on the next connection.
					m_registered.clear();
					Log("SUCCESS", "Broadcast disconnected");
				} catch (IOException e) {
					Error(e);
				}
			}
		});
	}

	public void setOnErrorListener(OnBroadcastError listener) {
		this.onErrorListener = listener;
	}

	public void GetBroadcastResponse(OnBroadcastMessage listener) {
		this.onBroadcastMessageListener = listener;
	}

	public void onBroadcastConnected(OnBroadcastConnect listener) {
		this.onConnectedListener = listener;
	}

	/**
	 * Blocks until the handshake finishes; a failed one goes to onError(Exception).
	 */
	public void Broadcast_on_connect() {
		try {
			// After a disconnect this connects the unconnected copy made in onDisconnected.
			ws.connect();
		} catch (WebSocketException e) {
			Error(e);
		}
	}

	/**
	 * Not sent when it would pass CConstantVariables.MaxBroadcastLimit scrips.
	 */
	public void Register(String f_exchange, int f_scripcode) {
		// Read on every call, so a later getmaxbroadcastlimit applies at once.
		int l_limit = CMOFSLOPENAPI.m_objConstantVariables.MaxBroadcastLimit;
		if (!Open())
			return;
		// A scrip already in the set passes even at the limit: 'R' is sent again and the set
		// doesn't grow. With limit 5, the sixth distinct scrip is refused.
		if (m_registered.size() >= l_limit && !m_registered.contains(f_exchange + ":" + f_scripcode)) {
			Log("FAILED", "Register " + f_exchange + " " + f_scripcode + " beyond the limit");
			if (onErrorListener != null)
				onErrorListener.onError(new OpenAPIException("Broadcast limit of " + l_limit + " scrips reached"));
			return;
		}
		m_registered.add(f_exchange + ":" + f_scripcode);
		Scrip('R', f_exchange, f_scripcode);
	}

	public void Deregister(String f_exchange, int f_scripcode) {
		if (!Open())
			return;
		// Removing a scrip that was never registered is allowed, and 'U' is still sent.
		m_registered.remove(f_exchange + ":" + f_scripcode);
		Scrip('U', f_exchange, f_scripcode);
	}

	public void Logout() {
		if (!Open())
			return;
		// One byte. The socket stays open, so call disconnect to close it.
		ws.sendBinary(new byte[] { 'X' });
		Log("SUCCESS", "Broadcast logout sent");
	}

	public void disconnect() {
		if (ws != null && ws.isOpen()) {
			ws.disconnect();
		}
	}

	private void Scrip(char f_type, String f_exchange, int f_scripcode) {
		// 13 bytes: 1 type, 8 exchange, 4 scrip code.
		ws.sendBinary(ByteBuffer.allocate(13).put((byte) f_type).put(Text(f_exchange, 8)).putInt(f_scripcode).array());
		Log("SUCCESS", (f_type == 'R' ? "Register " : "Deregister ") + f_exchange + " " + f_scripcode);
	}

	// Reports code 504 when the socket isn't open
	private boolean Open() {
		if (ws != null && ws.isOpen())
			return true;
		Log("FAILED", "Broadcast WebSocket not connected");
		if (onErrorListener != null)
			onErrorListener.onError(new OpenAPIException("Broadcast WebSocket not connected", "504"));
		return false;
	}

	private void Log(String f_strstatus, String f_message) {
		m_objErrorlog.WriteIntoLogBroadcast(f_strstatus, "BroadcastConnect.java", f_message);
	}

	private void Error(Exception e) {
		Log("FAILED", e.toString());
		if (onErrorListener != null)
			onErrorListener.onError(e);
	}

	private static byte[] Text(String f_text, int f_width) {
		// Pads with NUL bytes or cuts to f_width: "NSE" gives 3 letters and 5 NULs, and a
		// 10-letter exchange keeps only its first 8. Characters outside US-ASCII become '?'.
		return Arrays.copyOf(f_text.getBytes(StandardCharsets.US_ASCII), f_width);
	}

	private static String Rate(ByteBuffer f_in) {
		// Hundredths to text that keeps its trailing zeros and never uses an exponent: 45235 gives
		// "452.35", 100 gives "1.00", -5 gives "-0.05".
		return BigDecimal.valueOf(f_in.getInt(), 2).toPlainString();
	}

	/**
	 * Decodes one packet into its CPacketModels class, then into a JSONObject of its fields and a
	 * Type naming the kind.
	 */
	static JSONObject Decode(ByteBuffer f_in) throws ReflectiveOperationException {
		CPacketModels.CModel l_header = new CPacketModels.CModel();
		byte[] l_exchange = new byte[8];
		f_in.get(l_exchange);
		// Removes the NUL padding, so "NSE" comes back without its five trailing zeros.
		l_header.Exchange = new String(l_exchange, StandardCharsets.US_ASCII).replace("\0", "");
		l_header.Scrip_Code = f_in.getInt();
		l_header.epoch_time = f_in.getLong();
		// Seconds times 1000 gives the milliseconds Date takes. The text uses the JVM's default
		// time zone and locale.
		l_header.Time = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(new Date(l_header.epoch_time * 1000));
		l_header.Type = (char) f_in.get();
		Object l_packet;
		switch (l_header.Type) {
		case 'L':
			CPacketModels.LTP l_ltp = new CPacketModels.LTP();
			l_ltp.LtpRate = Rate(f_in);
			l_ltp.LtpQty = f_in.getInt();
			l_ltp.LtpComulativeQty = f_in.getInt();
			l_ltp.LtpAvgTradePrice = Rate(f_in);
			l_ltp.LtpOpenInterest = f_in.getInt();
			l_packet = l_ltp;
			break;
		case 'O':
			CPacketModels.DayOHLC l_ohlc = new CPacketModels.DayOHLC();
			l_ohlc.open = Rate(f_in);
			l_ohlc.high = Rate(f_in);
			l_ohlc.low = Rate(f_in);
			l_ohlc.PrevDayClose = Rate(f_in);
			l_packet = l_ohlc;
			break;
		case 'D':
			CPacketModels.DPR l_dpr = new CPacketModels.DPR();
			l_dpr.UpperCktLimit = Rate(f_in);
			l_dpr.LowerCktLimit = Rate(f_in);
			l_packet = l_dpr;
			break;
		case 'I':
			CPacketModels.Index l_index = new CPacketModels.Index();
			l_index.Rate = Rate(f_in);
			l_packet = l_index;
			break;
		case 'P':
			CPacketModels.OpenInterest l_oi = new CPacketModels.OpenInterest();
			l_oi.Open_Interest = f_in.getInt();
			l_oi.Open_Interest_High = f_in.getInt();
			l_oi.Open_Interest_Low = f_in.getInt();
			l_packet = l_oi;
			break;
		case 'M':
			CPacketModels.MarketDepth l_depth = new CPacketModels.MarketDepth();
			l_depth.BidRate = Rate(f_in);
			l_depth.BidQty = f_in.getInt();
			l_depth.BidOrder = f_in.getShort();
			l_depth.OfferRate = Rate(f_in);
			l_depth.OfferQty = f_in.getInt();
			l_depth.OfferOrder = f_in.getShort();
			l_depth.Level = f_in.get();
			l_packet = l_depth;
			break;
		default:
			throw new IllegalArgumentException("Unknown broadcast packet type " + l_header.Type);
		}
		// The header fields that every model shares
		for (Field l_field : CPacketModels.CModel.class.getFields())
			if (!l_field.getName().equals("Type"))
				l_packet.getClass().getField(l_field.getName()).set(l_packet, l_field.get(l_header));
		// The loop above needs every model to declare public fields named as in CModel, or
		// getField throws. Type becomes the model's class name, so 'L' gives "LTP".
		return CMOFSLOPENAPI.Fields(l_packet).put("Type", l_packet.getClass().getSimpleName());
	}
}
