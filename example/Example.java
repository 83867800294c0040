/*
 * Uses the library as a caller would, against the UAT broker (the stand-in of stubs/ here): logs
 * in, verifies the OTP typed on standard input, connects the trade-status socket, places an order
 * and prints the order book and the updates that the socket brings; then connects the market-data
 * feed, registers two scrips and an index, and prints the packets that arrive.
 */
import ZALVAZA.CMOFSLOPENAPI;
import ZALVAZA.Client;
import ZALVAZA.OpenAPIException;
import ZALVAZA.BroadcastConnect.BroadcastConnect;
import ZALVAZA.BroadcastConnect.OnBroadcastError;
import ZALVAZA.TradeWebsocket.OnError;
import ZALVAZA.TradeWebsocket.TradeWebsocket;

import java.io.IOException;

import java.util.Scanner;

public class Example {
	public static void main(String[] args) throws Exception {
		CMOFSLOPENAPI l_api = new CMOFSLOPENAPI("uat-apikey-0001", "https://openapi.uat-broker.example");
		System.out.println("Login: " + l_api.Login("AB1234", "Uat@2026"));
		System.out.print("OTP: ");
		// Reads one line from standard input; trim drops the spaces around the typed code. The
		// reply isn't checked, so a wrong OTP still goes on.
		System.out.println("verifyotp: " + l_api.verifyotp(new Scanner(System.in).nextLine().trim()));

		TradeWebsocket l_trade = new TradeWebsocket();
		l_trade.setOnErrorListener(new OnError() {
			public void onError(IOException e) {
				System.out.println("Trade socket error: " + e);
			}

			public void onError(OpenAPIException e) {
				System.out.println("Trade socket error: " + e);
			}
		});
		l_trade.GetTradeStatusResponse(message -> System.out.println("Trade socket: " + message));
		l_trade.OnTradeStatusConnected(() -> {
			l_trade.Tradelogin();
			l_trade.TradeSubscribe();
			l_trade.OrderSubscribe();
		});
		l_trade.TradeStatus_on_connect();
		Thread.sleep(500);

		Client.PlaceOrderinfo l_order = new Client.PlaceOrderinfo();
		l_order.clientcode = "AB1234";
		l_order.exchange = "NSE";
		l_order.symboltoken = 1660;
		l_order.buyorsell = "BUY";
		l_order.ordertype = "MARKET";
		l_order.producttype = "DELIVERY";
		l_order.orderduration = "DAY";
		l_order.qtyinlot = 5;
		// A failed request returns "data" as the string "null", so getJSONObject throws here and
		// main ends.
		System.out.println("New order id: " + l_api.PlaceOrder(l_order).getJSONObject("data").getString("uniqueorderid"));
		System.out.println("Order book: " + l_api.OrderBook("AB1234"));
		Thread.sleep(500);
		l_trade.Tradelogout();
		Thread.sleep(500);
		l_trade.disconnect();

		// Must come before the feed registers anything, since Register reads the limit this call
		// stores.
		System.out.println("getmaxbroadcastlimit: " + l_api.getmaxbroadcastlimit("AB1234"));
		// Built after the login because the constructor reads the client id and token once.
		BroadcastConnect l_feed = new BroadcastConnect();
		l_feed.setOnErrorListener(new OnBroadcastError() {
			public void onError(Exception ex) {
				System.out.println("Feed error: " + ex);
			}

			public void onError(OpenAPIException ex) {
				System.out.println("Feed error: " + ex);
			}
		});
		l_feed.GetBroadcastResponse(packet -> System.out.println("Feed: " + packet));
		// Set before Broadcast_on_connect. onConnected runs this right after it sends the login
		// frame, so the registrations always follow the login.
		l_feed.onBroadcastConnected(() -> {
			l_feed.Register("NSE", 1660);
			l_feed.Register("NSEFO", 35001);
			l_feed.Register("NSE", 999001);
		});
		l_feed.Broadcast_on_connect();
		// Gives packets time to arrive before the logout.
		Thread.sleep(1000);
		l_feed.Logout();
		Thread.sleep(500);
	}
}
