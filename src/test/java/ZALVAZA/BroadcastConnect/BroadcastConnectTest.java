/*
 * Exercises BroadcastConnect against the test broker's feed, and also checks Decode on buffers
 * built in memory. The test object is its own error listener: onError stores exceptions and
 * code-plus-message strings in m_errors, and the message listener fills m_packets. Because packets
 * arrive on the socket's thread, await polls m_packets instead of reading it once.
 */
package ZALVAZA.BroadcastConnect;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

import ZALVAZA.CMOFSLOPENAPITest;
import ZALVAZA.OpenAPIException;

// The broadcast feed against the stand-in's /feed; the test is its error listener
public class BroadcastConnectTest implements OnBroadcastError {
	/**
	 * Copy-on-write lists let await iterate while the socket thread appends, without a
	 * ConcurrentModificationException.
	 */
	List<Object> m_errors = new CopyOnWriteArrayList<>();
	List<JSONObject> m_packets = new CopyOnWriteArrayList<>();

	public void onError(Exception ex) {
		m_errors.add(ex);
	}

	public void onError(OpenAPIException ex) {
		// The limit test expects "null" here, so the exception raised for the limit carries no
		// code.
		m_errors.add(ex.code + " " + ex.message);
	}

	BroadcastConnect connect(String... f_scrips) throws Exception {
		// Login must come first because the BroadcastConnect constructor copies the static client
		// id and token. The limit must be fetched before Register is called.
		CMOFSLOPENAPITest.login().getmaxbroadcastlimit("AB1234");
		BroadcastConnect l_feed = new BroadcastConnect();
		l_feed.setOnErrorListener(this);
		l_feed.GetBroadcastResponse(m_packets::add);
		// onConnected sends the login frame before calling this listener, so every register
		// follows the login on the wire.
		l_feed.onBroadcastConnected(() -> {
			for (String l_scrip : f_scrips)
				l_feed.Register(l_scrip.split(":")[0], Integer.parseInt(l_scrip.split(":")[1]));
		});
		l_feed.Broadcast_on_connect();
		return l_feed;
	}

	JSONObject await(String f_type, int f_scripcode) throws InterruptedException {
		// Sleep sits in the update clause, so the first scan runs at once. The loop makes at most
		// 50 scans 100 ms apart, about 5 seconds, before failing with the packets it saw.
		for (int i = 0; i < 50; i++, Thread.sleep(100))
			for (JSONObject l_packet : m_packets)
				if (l_packet.getString("Type").equals(f_type) && l_packet.getInt("Scrip_Code") == f_scripcode)
					return l_packet;
		throw new AssertionError("no " + f_type + " for " + f_scripcode + " in " + m_packets);
	}

	@Test
	public void registeredScripsGetTheirPackets() throws Exception {
		BroadcastConnect l_feed = connect("NSE:1660", "NSE:999001");
		assertEquals("452.35", await("LTP", 1660).getString("LtpRate"));
		assertEquals("NSE", await("DayOHLC", 1660).getString("Exchange"));
		assertEquals("452.30", await("MarketDepth", 1660).getString("BidRate"));
		assertEquals("24615.40", await("Index", 999001).getString("Rate"));
		l_feed.Deregister("NSE", 1660);
		// The pause lets packets already in flight for 1660 arrive before the clear. The next
		// Index packet then shows that the feed still runs while 1660 stays silent.
		Thread.sleep(500);
		m_packets.clear();
		await("Index", 999001);
		assertTrue(m_packets.stream().noneMatch(p -> p.getInt("Scrip_Code") == 1660));
		l_feed.Logout();
		l_feed.disconnect();
		assertEquals(List.of(), m_errors);
	}

	@Test
	public void eachPacketKindDecodes() throws Exception {
		// The LTP body is five int32 values, 20 bytes. The average price of 1 hundredth comes out
		// as "0.01".
		assertDecodes("{\"LtpRate\":\"452.35\",\"LtpQty\":25,\"LtpComulativeQty\":900,\"LtpAvgTradePrice\":\"0.01\",\"LtpOpenInterest\":7,\"Type\":\"LTP\"}",
				packet('L', 20).putInt(45235).putInt(25).putInt(900).putInt(1).putInt(7));
		assertDecodes("{\"open\":\"1.00\",\"high\":\"2.00\",\"low\":\"0.50\",\"PrevDayClose\":\"1.10\",\"Type\":\"DayOHLC\"}",
				packet('O', 16).putInt(100).putInt(200).putInt(50).putInt(110));
		assertDecodes("{\"UpperCktLimit\":\"4.00\",\"LowerCktLimit\":\"3.00\",\"Type\":\"DPR\"}", packet('D', 8).putInt(400).putInt(300));
		// -5 hundredths decodes to "-0.05": the scale-2 BigDecimal keeps both the sign and the
		// leading zero.
		assertDecodes("{\"Rate\":\"-0.05\",\"Type\":\"Index\"}", packet('I', 4).putInt(-5));
		assertDecodes("{\"Open_Interest\":9,\"Open_Interest_High\":10,\"Open_Interest_Low\":8,\"Type\":\"OpenInterest\"}",
				packet('P', 12).putInt(9).putInt(10).putInt(8));
		// The MarketDepth body is 4+4+2+4+4+2+1 = 21 bytes, matching the two int16 order counts
		// and the one-byte level.
		assertDecodes("{\"BidRate\":\"1.00\",\"BidQty\":5,\"BidOrder\":2,\"OfferRate\":\"1.05\",\"OfferQty\":6,\"OfferOrder\":3,\"Level\":4,\"Type\":\"MarketDepth\"}",
				packet('M', 21).putInt(100).putInt(5).putShort((short) 2).putInt(105).putInt(6).putShort((short) 3).put((byte) 4));
	}

	ByteBuffer packet(char f_type, int f_bodysize) {
		// The header is 8+4+8+1 = 21 bytes. position(8) skips past "NSE", and the bytes it skips
		// stay zero, which is the NUL padding that Decode strips.
		return ByteBuffer.allocate(21 + f_bodysize).put("NSE".getBytes()).position(8).putInt(1660).putLong(1700000000L).put((byte) f_type);
	}

	// Checks the header fields, then the rest against f_expected
	void assertDecodes(String f_expected, ByteBuffer f_packet) throws Exception {
		// flip sets the limit to the bytes written and rewinds to 0, so Decode reads from the
		// exchange field on.
		JSONObject l_decoded = BroadcastConnect.Decode(f_packet.flip());
		assertEquals("NSE", l_decoded.remove("Exchange"));
		assertEquals(1660, l_decoded.remove("Scrip_Code"));
		assertEquals(1700000000L, l_decoded.remove("epoch_time"));
		// Time is formatted in the default zone and locale, so only its shape is matched. The
		// month name is therefore \w+ rather than a fixed word.
		assertTrue(l_decoded.remove("Time").toString().matches("\\d\\d-\\w+-2023 \\d\\d:\\d\\d:\\d\\d"));
		// similar ignores key order, and the header keys removed above leave only the body fields
		// and Type.
		assertTrue(l_decoded.toString(), new JSONObject(f_expected).similar(l_decoded));
	}

	@Test
	public void registerBeyondTheLimitIsRefused() throws Exception {
		// Six scrips against the limit of 5 set by getmaxbroadcastlimit: the first five are sent,
		// and the sixth raises exactly one error.
		BroadcastConnect l_feed = connect("NSE:1660", "NSE:999001", "NSEFO:35001", "NSE:1", "NSE:2", "NSE:3");
		await("LTP", 1660);
		assertEquals(List.of("null Broadcast limit of 5 scrips reached"), m_errors);
		l_feed.disconnect();
	}

	@Test
	public void callBeforeConnectReports504() throws Exception {
		// Without Broadcast_on_connect the socket is never open, so Register stops in Open and
		// reports code 504.
		BroadcastConnect l_feed = new BroadcastConnect();
		l_feed.setOnErrorListener(this);
		l_feed.Register("NSE", 1660);
		assertEquals(List.of("504 Broadcast WebSocket not connected"), m_errors);
	}
}
