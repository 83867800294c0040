/*
 * Keeps one login session in static fields that every instance shares and that BroadcastConnect
 * reads when it is built. The constructor sets the API key and base URL, Login stores the token
 * and client id on SUCCESS, and every other call goes through Request, which sends the key and any
 * token as headers. Calls therefore need an order: construct, Login, verifyotp, then the rest. Run
 * getmaxbroadcastlimit before registering scrips on a broadcast socket, since Register checks the
 * limit it stores.
 */
package ZALVAZA;

import ZALVAZA.BroadcastConnect.CConstantVariables;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The library's entry class. Each public method POSTs one request to m_baseurl plus the path that
 * CConstant.geturl maps its name to, and returns the server's JSON reply, or an error object of
 * the same shape (status, errorcode, message, data) when the request fails.
 */
public class CMOFSLOPENAPI {
	/**
	 * Static, so building a second CMOFSLOPENAPI or logging in again replaces these values for
	 * every instance and for any BroadcastConnect built afterwards.
	 */
	public static String m_strClientID;
	public static String m_strApikey;
	public static String m_strMOFSLToken;
	public static String m_baseurl;
	// The broadcast limit that getmaxbroadcastlimit reads, for the broadcast socket
	public static CConstantVariables m_objConstantVariables = new CConstantVariables();
	CConstant m_objConstant = new CConstant();
	Errorlog m_objErrorlog = new Errorlog();

	/**
	 * BroadcastConnect picks its feed host by exact string match on m_baseurl, so the URL must be
	 * given exactly as that class expects.
	 */
	public CMOFSLOPENAPI(String f_strApikey, String f_baseurl) {
		m_strApikey = f_strApikey;
		m_baseurl = f_baseurl;
	}

	/**
	 * Sends the user id and the checksum of the password, never the password itself. On SUCCESS it
	 * keeps the returned token; a server that still needs a one-time password expects verifyotp.
	 */
	public JSONObject Login(String f_userid, String f_password) {
		// The checksum is built from the password and m_strApikey, so the constructor must already
		// have stored the key.
		JSONObject l_JsonResponse = Request("Login", new JSONObject().put("userid", f_userid)
				.put("password", new CChecksum().checksum(f_password, m_strApikey)));
		if ("SUCCESS".equals(l_JsonResponse.optString("status"))) {
			// optString gives "" when AuthToken is absent. A SUCCESS reply without it stores an
			// empty, non-null token, and Request then still sends an Authorization header.
			m_strMOFSLToken = l_JsonResponse.optString("AuthToken");
			m_strClientID = f_userid;
		}
		return l_JsonResponse;
	}

	public JSONObject verifyotp(String f_otp) {
		// The server links the OTP to the session through the Authorization header, which carries
		// the token Login kept.
		return Request("verifyotp", new JSONObject().put("otp", f_otp));
	}

	public JSONObject resendotp() {
		return Request("resendotp", new JSONObject());
	}

	// Clears the token on SUCCESS
	public JSONObject Logout(String f_clientcode) {
		JSONObject l_JsonResponse = Request("Logout", ClientCode(f_clientcode));
		// A failed logout keeps the token, so later calls still send it.
		if ("SUCCESS".equals(l_JsonResponse.optString("status")))
			m_strMOFSLToken = null;
		return l_JsonResponse;
	}

	public JSONObject GetProfile(String f_clientcode) {
		return Request("GetProfile", ClientCode(f_clientcode));
	}

	public JSONObject OrderBook(String f_clientcode) {
		return Request("OrderBook", ClientCode(f_clientcode));
	}

	public JSONObject TradeBook(String f_clientcode) {
		return Request("TradeBook", ClientCode(f_clientcode));
	}

	public JSONObject GetPosition(String f_clientcode) {
		return Request("GetPosition", ClientCode(f_clientcode));
	}

	public JSONObject DPHolding(String f_clientcode) {
		return Request("DPHolding", ClientCode(f_clientcode));
	}

	public JSONObject PlaceOrder(Client.PlaceOrderinfo f_info) {
		// Fields sends every public field of the info object. org.json drops a key whose value is
		// null, so unset String fields are left out, while unset numeric fields go as 0.
		return Request("PlaceOrder", Fields(f_info));
	}

	public JSONObject ModifyOrder(Client.ModifyOrderInfo f_info) {
		return Request("ModifyOrder", Fields(f_info));
	}

	public JSONObject CancelOrder(String f_clientcode, String f_uniqueorderid) {
		// ClientCode returns a fresh object, so chaining put adds the order id next to clientcode.
		return Request("CancelOrder", ClientCode(f_clientcode).put("uniqueorderid", f_uniqueorderid));
	}

	public JSONObject positionconversion(Client.PositionConversionInfo f_info) {
		return Request("positionconversion", Fields(f_info));
	}

	public JSONObject margindetail(String f_clientcode) {
		return Request("margindetail", ClientCode(f_clientcode));
	}

	public JSONObject marginsummary(String f_clientcode) {
		return Request("marginsummary", ClientCode(f_clientcode));
	}

	public JSONObject reportmargin(String f_clientcode) {
		return Request("reportmargin", ClientCode(f_clientcode));
	}

	public JSONObject ltadata(Client.LTPData f_info) {
		return Request("ltadata", Fields(f_info));
	}

	public JSONObject exchangedata(String f_clientcode, String f_exchangename) {
		return Request("exchangedata", ClientCode(f_clientcode).put("exchangename", f_exchangename));
	}

	public JSONObject brokerage(String f_clientcode) {
		return Request("brokerage", ClientCode(f_clientcode));
	}

	public JSONObject getorderdetailbyuniqueorderid(String f_clientcode, String f_uniqueorderid) {
		return Request("getorderdetailbyuniqueorderid", ClientCode(f_clientcode).put("uniqueorderid", f_uniqueorderid));
	}

	public JSONObject gettradedetailbyuniqueorderid(String f_clientcode, String f_uniqueorderid) {
		return Request("gettradedetailbyuniqueorderid", ClientCode(f_clientcode).put("uniqueorderid", f_uniqueorderid));
	}

	public JSONObject tradewebhook(String f_clientcode) {
		return Request("tradewebhook", ClientCode(f_clientcode));
	}

	// Keeps the server's limit in m_objConstantVariables for the broadcast socket
	public JSONObject getmaxbroadcastlimit(String f_clientcode) {
		JSONObject l_JsonResponse = Request("getmaxbroadcastlimit", ClientCode(f_clientcode));
		if ("SUCCESS".equals(l_JsonResponse.optString("status")))
			m_objConstantVariables.MaxBroadcastLimit = l_JsonResponse.optInt("data");
		return l_JsonResponse;
	}

	private JSONObject ClientCode(String f_clientcode) {
		return new JSONObject().put("clientcode", f_clientcode);
	}

	/**
	 * The public fields of a request or packet object, under their own names.
	 */
	public static JSONObject Fields(Object f_object) {
		JSONObject l_JsonFields = new JSONObject();
		// getFields lists only public fields, so private state of the object never reaches the
		// request body.
		for (Field l_field : f_object.getClass().getFields()) {
			try {
				l_JsonFields.put(l_field.getName(), l_field.get(f_object));
			} catch (IllegalAccessException e) {
			}
		}
		return l_JsonFields;
	}

	// POSTs f_body to the path of f_apiname and logs SUCCESS or FAILED
	private JSONObject Request(String f_apiname, JSONObject f_body) {
		try {
			// geturl returns "" for a name it doesn't know, and the POST then goes to m_baseurl
			// itself.
			HttpURLConnection l_connection = (HttpURLConnection) new URL(m_baseurl + m_objConstant.geturl(f_apiname)).openConnection();
			l_connection.setRequestMethod("POST");
			l_connection.setDoOutput(true);
			l_connection.setRequestProperty("Content-Type", "application/json");
			l_connection.setRequestProperty("User-Agent", "OpenApiLibrary(Java) " + CConstant.version);
			l_connection.setRequestProperty("ApiKey", m_strApikey);
			// There is no token before Login and none after a successful Logout, so those requests
			// go without Authorization.
			if (m_strMOFSLToken != null)
				l_connection.setRequestProperty("Authorization", m_strMOFSLToken);
			try (OutputStream l_out = l_connection.getOutputStream()) {
				l_out.write(f_body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// For status 400 and above the body comes from the error stream, so a server's JSON
			// error reply is returned as it is rather than thrown.
			InputStream l_in = l_connection.getResponseCode() < 400 ? l_connection.getInputStream() : l_connection.getErrorStream();
			// A body that isn't a JSON object throws here and ends in the catch block below.
			JSONObject l_JsonResponse = new JSONObject(new JSONTokener(l_in));
			l_in.close();
			// Any status other than SUCCESS, including a missing one, is logged as FAILED.
			m_objErrorlog.WriteIntoLog("SUCCESS".equals(l_JsonResponse.optString("status")) ? "SUCCESS" : "FAILED",
					"CMOFSLOPENAPI.java", f_apiname + " " + l_JsonResponse.optString("message"));
			return l_JsonResponse;
		} catch (Exception e) {
			m_objErrorlog.WriteIntoLog("FAILED", "CMOFSLOPENAPI.java", f_apiname + " " + e);
			JSONObject l_JsonErrrorResponse = new JSONObject();
			l_JsonErrrorResponse.put("status", "ERROR");
			l_JsonErrrorResponse.put("errorcode", "");
			l_JsonErrrorResponse.put("message", f_apiname + " failed: " + e);
			// data is the string "null", not JSON null, so getString("data") returns "null" and
			// getJSONObject("data") throws.
			l_JsonErrrorResponse.put("data", "null");
			return l_JsonErrrorResponse;
		}
	}
}
