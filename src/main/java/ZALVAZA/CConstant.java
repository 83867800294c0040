package ZALVAZA;

public class CConstant {
	public static final String version = "V.1.1.0";
    public static final String websocket_version = "VER 2.0";

	/**
	 * Maps an API name to its path on the server. Names match case-sensitively, so "login" does
	 * not match "Login".
	 */
	String geturl(String f_Apipath) {
		String URL = "";
		String rest = "/rest";
		String currentversion = "/v1";
		if ("Login".equals(f_Apipath)) {
			// Endpoint versions differ: the login calls use v3, ModifyOrder uses v2 and the rest
			// use v1, so each path is written out in full.
			String Login_ApiPath = "/rest/login/v3/authdirectapi";
			URL = Login_ApiPath;
		} else if ("verifyotp".equals(f_Apipath)) {
			String verifyotp_ApiPath = "/rest/login/v3/verifyotp";
			URL = verifyotp_ApiPath;
		} else if ("resendotp".equals(f_Apipath)) {
			String resendotp_ApiPath = "/rest/login/v3/resendotp";
			URL = resendotp_ApiPath;
		} else if ("Logout".equals(f_Apipath)) {
			String Logout_ApiPath = "/rest/login/v1/logout";
			URL = Logout_ApiPath;
		} else if ("GetProfile".equals(f_Apipath)) {
			String GetProfile_ApiPath = "/rest/login/v1/getprofile";
			URL = GetProfile_ApiPath;
		} else if ("OrderBook".equals(f_Apipath)) {
			String OrderBook_ApiPath = "/rest/book/v1/getorderbook";
			URL = OrderBook_ApiPath;
		} else if ("TradeBook".equals(f_Apipath)) {
			String TradeBook_ApiPath = "/rest/book/v1/gettradebook";
			URL = TradeBook_ApiPath;
		} else if ("GetPosition".equals(f_Apipath)) {
			String GetPosition_ApiPath = "/rest/book/v1/getposition";
			URL = GetPosition_ApiPath;
		} else if ("DPHolding".equals(f_Apipath)) {
			String GetDPHolding_ApiPath = "/rest/report/v1/getdpholding";
			URL = GetDPHolding_ApiPath;
		} else if ("PlaceOrder".equals(f_Apipath)) {
			String PlaceOrder_ApiPath = "/rest/trans/v1/placeorder";
			URL = PlaceOrder_ApiPath;
		} else if ("ModifyOrder".equals(f_Apipath)) {
			String ModifyOrder_ApiPath = "/rest/trans/v2/modifyorder";
			URL = ModifyOrder_ApiPath;
		} else if ("CancelOrder".equals(f_Apipath)) {
			String CancelOrder_ApiPath = "/rest/trans/v1/cancelorder";
			URL = CancelOrder_ApiPath;
		} else if ("positionconversion".equals(f_Apipath)) {
			String positionconversion_ApiPath = "/rest/trans/v1/positionconversion";
			URL = positionconversion_ApiPath;
		} else if ("margindetail".equals(f_Apipath)) {
			String margindetail_ApiPath = "/rest/report/v1/getreportmargindetail";
			URL = margindetail_ApiPath;
		} else if ("marginsummary".equals(f_Apipath)) {
			String marginrsummary_ApiPath = "/rest/report/v1/getreportmarginsummary";
			URL = marginrsummary_ApiPath;
		} else if ("reportmargin".equals(f_Apipath)) {
			String reportmargin_ApiPath = "/rest/report/v1/getreportmargin";
			URL = reportmargin_ApiPath;
		} else if ("ltadata".equals(f_Apipath)) {
			String ltadata_ApiPath = "/rest/report/v1/getltpdata";
			URL = ltadata_ApiPath;
		} else if ("exchangedata".equals(f_Apipath)) {
			String exchangedata_ApiPath = "/rest/report/v1/getscripsbyexchangename";
			URL = exchangedata_ApiPath;
		} else if ("brokerage".equals(f_Apipath)) {
			String brokerage_ApiPath = "/rest/report/v1/getbrokeragedetail";
			URL = brokerage_ApiPath;
		} else if ("getorderdetailbyuniqueorderid".equals(f_Apipath)) {
			String getorderdetailbyuniqueorderid_ApiPath = "/rest/book/v1/getorderdetailbyuniqueorderid";
			URL = getorderdetailbyuniqueorderid_ApiPath;
		} else if ("gettradedetailbyuniqueorderid".equals(f_Apipath)) {
			String gettradedetailbyuniqueorderid_ApiPath = "/rest/book/v1/gettradedetailbyuniqueorderid";
			URL = gettradedetailbyuniqueorderid_ApiPath;
		} else if ("tradewebhook".equals(f_Apipath)) {
			// This is the only path that is not under /rest.
			String gettradewebhook_ApiPath = "/webhook";
			URL = gettradewebhook_ApiPath;
		} else if ("getmaxbroadcastlimit".equals(f_Apipath)) {
			String getmaxbroadcastlimit_ApiPath = "/rest/report/v1/getbroadcastmaxlimit";
			URL = getmaxbroadcastlimit_ApiPath;
		}
		else {
			System.out.println("Error in GetURL");
		}
		return URL;
	}

}
