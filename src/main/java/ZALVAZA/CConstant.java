/*
 * Holds the library version strings and maps fixed API keys to REST endpoint paths through a
 * case-sensitive if-else chain. Only the path part is returned, with no scheme or host.
 */
package ZALVAZA;

public class CConstant {
	public static final String version = "V.1.1.0";
    public static final String websocket_version = "VER 2.0";

	/**
	 * Package-private, so only classes in ZALVAZA can call it. The literal is compared first, so a
	 * null key falls through to the else branch instead of throwing.
	 */
	String geturl(String f_Apipath) {
		// Stays empty when no key matches. For example, geturl("PlaceOrder") returns
		// /rest/trans/v1/placeorder, while geturl("placeorder") returns an empty string.
		String URL = "";
		if ("Login".equals(f_Apipath)) {
			URL = "/rest/login/v3/authdirectapi";
		} else if ("verifyotp".equals(f_Apipath)) {
			URL = "/rest/login/v3/verifyotp";
		} else if ("resendotp".equals(f_Apipath)) {
			URL = "/rest/login/v3/resendotp";
		} else if ("Logout".equals(f_Apipath)) {
			URL = "/rest/login/v1/logout";
		} else if ("GetProfile".equals(f_Apipath)) {
			URL = "/rest/login/v1/getprofile";
		} else if ("OrderBook".equals(f_Apipath)) {
			URL = "/rest/book/v1/getorderbook";
		} else if ("TradeBook".equals(f_Apipath)) {
			URL = "/rest/book/v1/gettradebook";
		} else if ("GetPosition".equals(f_Apipath)) {
			URL = "/rest/book/v1/getposition";
		} else if ("DPHolding".equals(f_Apipath)) {
			URL = "/rest/report/v1/getdpholding";
		} else if ("PlaceOrder".equals(f_Apipath)) {
			URL = "/rest/trans/v1/placeorder";
		} else if ("ModifyOrder".equals(f_Apipath)) {
			URL = "/rest/trans/v2/modifyorder";
		} else if ("CancelOrder".equals(f_Apipath)) {
			URL = "/rest/trans/v1/cancelorder";
		} else if ("positionconversion".equals(f_Apipath)) {
			URL = "/rest/trans/v1/positionconversion";
		} else if ("margindetail".equals(f_Apipath)) {
			URL = "/rest/report/v1/getreportmargindetail";
		} else if ("marginsummary".equals(f_Apipath)) {
			URL = "/rest/report/v1/getreportmarginsummary";
		} else if ("reportmargin".equals(f_Apipath)) {
			URL = "/rest/report/v1/getreportmargin";
		} else if ("ltadata".equals(f_Apipath)) {
			URL = "/rest/report/v1/getltpdata";
		} else if ("exchangedata".equals(f_Apipath)) {
			URL = "/rest/report/v1/getscripsbyexchangename";
		} else if ("brokerage".equals(f_Apipath)) {
			URL = "/rest/report/v1/getbrokeragedetail";
		} else if ("getorderdetailbyuniqueorderid".equals(f_Apipath)) {
			URL = "/rest/book/v1/getorderdetailbyuniqueorderid";
		} else if ("gettradedetailbyuniqueorderid".equals(f_Apipath)) {
			URL = "/rest/book/v1/gettradedetailbyuniqueorderid";
		} else if ("tradewebhook".equals(f_Apipath)) {
			// The only path here outside the /rest prefix.
			URL = "/webhook";
		} else if ("getmaxbroadcastlimit".equals(f_Apipath)) {
			URL = "/rest/report/v1/getbroadcastmaxlimit";
		}
		else {
			// Prints to standard output only. The caller still gets the empty string and no
			// exception.
			System.out.println("Error in GetURL");
		}
		return URL;
	}

}
