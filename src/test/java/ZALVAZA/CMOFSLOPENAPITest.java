/*
 * Runs every REST call of CMOFSLOPENAPI against the test broker. setUp logs in before each test
 * through login, which BroadcastConnectTest also reuses. login starts Broker, logs in and verifies
 * the OTP that Broker keeps in m_strOtp. The shared static token means each test starts from a
 * fresh session. order builds a PlaceOrderinfo that the order tests vary only by exchange, token,
 * order type and product.
 */
package ZALVAZA;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import broker.Broker;

// The REST calls against the stand-in broker of stubs/
public class CMOFSLOPENAPITest {
	/**
	 * Must equal the base URL that BroadcastConnect matches when it picks the feed host, or
	 * broadcast tests built after login get no host.
	 */
	static final String UAT = "https://openapi.uat-broker.example";
	CMOFSLOPENAPI m_api;

	// Starts the stand-in, logs in and verifies the OTP it "sent"
	public static CMOFSLOPENAPI login() throws Exception {
		Broker.start();
		CMOFSLOPENAPI l_api = new CMOFSLOPENAPI("uat-apikey-0001", UAT);
		assertEquals("SUCCESS", l_api.Login("AB1234", "Uat@2026").getString("status"));
		// The OTP is read from Broker, where Example reads it from standard input.
		assertEquals("SUCCESS", l_api.verifyotp(Broker.m_strOtp).getString("status"));
		return l_api;
	}

	public static Client.PlaceOrderinfo order(String f_exchange, int f_token, String f_type, String f_product) {
		Client.PlaceOrderinfo l_order = new Client.PlaceOrderinfo();
		l_order.clientcode = "AB1234";
		l_order.exchange = f_exchange;
		l_order.symboltoken = f_token;
		l_order.buyorsell = "BUY";
		l_order.ordertype = f_type;
		l_order.producttype = f_product;
		l_order.orderduration = "DAY";
		// Market orders carry this price and quantity too, since Fields sends every public field.
		l_order.price = 450.5f;
		l_order.qtyinlot = 10;
		return l_order;
	}

	@Before
	public void setUp() throws Exception {
		m_api = login();
	}

	@Test
	public void geturlMatchesNamesCaseSensitively() {
		// The first two names map to paths; "login" differs in case from "Login" and so maps to
		// "".
		assertEquals("/rest/trans/v2/modifyorder", new CConstant().geturl("ModifyOrder"));
		assertEquals("/webhook", new CConstant().geturl("tradewebhook"));
		assertEquals("", new CConstant().geturl("login"));
	}

	@Test
	public void checksumIsSha256HexOfPasswordThenKey() {
		// Pins CChecksum's output for the inputs "ab" and "c", so any change to how it combines or
		// hashes them fails here.
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", new CChecksum().checksum("ab", "c"));
	}

	@Test
	public void loginNeedsThePasswordThenTheOtp() {
		String l_token = CMOFSLOPENAPI.m_strMOFSLToken;
		assertEquals("ERROR", m_api.Login("AB1234", "wrong").getString("status"));
		// A failed Login stores nothing, so the token from setUp survives.
		assertEquals(l_token, CMOFSLOPENAPI.m_strMOFSLToken);
		assertEquals("SUCCESS", m_api.Login("AB1234", "Uat@2026").getString("status"));
		assertEquals("AB1234", CMOFSLOPENAPI.m_strClientID);
		// After a password login but before the OTP, the token is not yet accepted for other
		// calls.
		assertEquals("ERROR", m_api.GetProfile("AB1234").getString("status"));
		String l_first = Broker.m_strOtp;
		assertEquals("SUCCESS", m_api.resendotp().getString("status"));
		// The first OTP must be refused after a resend; if the resend happened to repeat it, "x"
		// still sends a wrong one.
		assertEquals("ERROR", m_api.verifyotp(l_first.equals(Broker.m_strOtp) ? "x" : l_first).getString("status"));
		assertEquals("SUCCESS", m_api.verifyotp(Broker.m_strOtp).getString("status"));
		assertEquals("SUCCESS", m_api.GetProfile("AB1234").getString("status"));
	}

	@Test
	public void logoutClearsTokenAndLaterCallsAreRefused() {
		assertEquals("SUCCESS", m_api.Logout("AB1234").getString("status"));
		// Clearing the token removes the Authorization header, which is why the OrderBook call
		// after it is refused.
		assertNull(CMOFSLOPENAPI.m_strMOFSLToken);
		assertEquals("ERROR", m_api.OrderBook("AB1234").getString("status"));
	}

	@Test
	public void noServerGivesErrorObjectAndFailedLogEntry() throws Exception {
		// Nothing listens on port 1 of this host, so Request takes its catch branch. This also
		// replaces the static base URL, which setUp restores for the next test.
		JSONObject l_reply = new CMOFSLOPENAPI("uat-apikey-0001", "https://127.0.0.1:1").TradeBook("AB1234");
		assertEquals("ERROR", l_reply.getString("status"));
		assertEquals("null", l_reply.getString("data"));
		// The log file sits under Log, named after today's date with the full month name, then a
		// space and the library name. Its entries are padded into columns.
		String l_log = Files.readString(Path.of("Log", DateTimeFormatter.ofPattern("dd-MMMM-yyyy ").format(LocalDateTime.now()) + "OpenApiLibrary(Java).Log"));
		assertTrue(l_log.contains("FAILED           CMOFSLOPENAPI.java          TradeBook"));
	}

	@Test
	public void reportsReadTheClientsData() {
		assertEquals("UAT Client", m_api.GetProfile("AB1234").getJSONObject("data").getString("name"));
		assertEquals(40, m_api.DPHolding("AB1234").getJSONArray("data").getJSONObject(0).getInt("dpquantity"));
		assertEquals("CASH", m_api.margindetail("AB1234").getJSONArray("data").getJSONObject(0).getString("segment"));
		assertEquals(100000, m_api.marginsummary("AB1234").getJSONObject("data").getInt("totalmargin"));
		assertEquals(100000, m_api.reportmargin("AB1234").getJSONObject("data").getInt("cashbalance"));
		assertEquals("NSE", m_api.brokerage("AB1234").getJSONArray("data").getJSONObject(0).getString("exchange"));
		// A client code that the broker doesn't know gives ERROR.
		assertEquals("ERROR", m_api.GetProfile("ZZ9999").getString("status"));
	}

	@Test
	public void ltadataAndExchangedataPickTheScrips() {
		Client.LTPData l_ltp = new Client.LTPData();
		l_ltp.clientcode = "AB1234";
		l_ltp.exchange = "NSEFO";
		l_ltp.scripcode = 35001;
		assertEquals(455.1, m_api.ltadata(l_ltp).getJSONObject("data").getDouble("ltp"), 0);
		JSONArray l_scrips = m_api.exchangedata("AB1234", "NSE").getJSONArray("data");
		assertEquals(2, l_scrips.length());
		assertEquals(1660, l_scrips.getJSONObject(0).getInt("scripcode"));
	}

	@Test
	public void getmaxbroadcastlimitKeepsTheLimit() {
		// Zeroing the limit first proves the call itself stored the 5.
		CMOFSLOPENAPI.m_objConstantVariables.MaxBroadcastLimit = 0;
		m_api.getmaxbroadcastlimit("AB1234");
		assertEquals(5, CMOFSLOPENAPI.m_objConstantVariables.MaxBroadcastLimit);
	}

	@Test
	public void marketOrderTradesAtOnce() {
		String l_id = m_api.PlaceOrder(order("NSE", 1660, "MARKET", "DELIVERY")).getJSONObject("data").getString("uniqueorderid");
		assertTrue(m_api.OrderBook("AB1234").getJSONArray("data").toString().contains(l_id));
		// A MARKET order is traded as soon as it is placed, so its trade shows in the trade book,
		// the webhook list and the positions.
		assertEquals("Traded", m_api.getorderdetailbyuniqueorderid("AB1234", l_id).getJSONObject("data").getString("orderstatus"));
		JSONObject l_trade = m_api.gettradedetailbyuniqueorderid("AB1234", l_id).getJSONArray("data").getJSONObject(0);
		assertEquals(452.35, l_trade.getDouble("tradeprice"), 0);
		assertTrue(m_api.TradeBook("AB1234").getJSONArray("data").toString().contains(l_trade.getString("tradeid")));
		assertTrue(m_api.tradewebhook("AB1234").getJSONArray("data").toString().contains(l_trade.getString("tradeid")));
		assertTrue(m_api.GetPosition("AB1234").getJSONArray("data").toString().contains("\"producttype\":\"DELIVERY\""));
	}

	@Test
	public void positionconversionMovesTheQuantity() {
		m_api.PlaceOrder(order("NSEFO", 35001, "MARKET", "NORMAL"));
		Client.PositionConversionInfo l_info = new Client.PositionConversionInfo();
		l_info.clientcode = "AB1234";
		l_info.exchange = "NSEFO";
		l_info.scripcode = 35001;
		l_info.quantity = 10;
		l_info.oldproduct = "NORMAL";
		l_info.newproduct = "CARRYFORWARD";
		JSONObject l_to = m_api.positionconversion(l_info).getJSONObject("data");
		assertEquals("CARRYFORWARD", l_to.getString("producttype"));
		assertEquals(10, l_to.getInt("quantity"));
		// Repeating the conversion fails because the NORMAL quantity has already moved to
		// CARRYFORWARD.
		assertEquals("ERROR", m_api.positionconversion(l_info).getString("status"));
	}

	@Test
	public void limitOrderIsModifiedThenCancelled() {
		String l_id = m_api.PlaceOrder(order("NSE", 1660, "LIMIT", "VALUEPLUS")).getJSONObject("data").getString("uniqueorderid");
		Client.ModifyOrderInfo l_modify = new Client.ModifyOrderInfo();
		l_modify.clientcode = "AB1234";
		l_modify.uniqueorderid = l_id;
		l_modify.newordertype = "LIMIT";
		l_modify.newqtyinlot = 20;
		l_modify.newprice = 451.25f;
		JSONObject l_order = m_api.ModifyOrder(l_modify).getJSONObject("data");
		assertEquals(20, l_order.getInt("qtyinlot"));
		assertEquals(451.25, l_order.getDouble("price"), 0);
		assertEquals("Cancel", m_api.CancelOrder("AB1234", l_id).getJSONObject("data").getString("orderstatus"));
		// A cancelled order can't be cancelled again, and the unknown id "0" can't be modified.
		assertEquals("ERROR", m_api.CancelOrder("AB1234", l_id).getString("status"));
		l_modify.uniqueorderid = "0";
		assertEquals("ERROR", m_api.ModifyOrder(l_modify).getString("status"));
	}
}
