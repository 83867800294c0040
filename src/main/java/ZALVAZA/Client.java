/*
 * Groups mutable request parameter structs for trading calls. The fields are public and
 * unvalidated, and they keep the Java defaults (null, 0, 0.0f) until set.
 */
package ZALVAZA;

public class  Client{

	/**
	 * Prices are float, so a value such as 100.05 is stored as the nearest binary float.
	 */
	public static class PlaceOrderinfo {
			public String clientcode;
			public String exchange;
			public int symboltoken;
			public String buyorsell;
			public String ordertype;
			public String producttype;
			public String orderduration;
			public float price;
			public float triggerPrice;
			public int qtyinlot;
			public int disclosedqty;
			public String amoorder;
			public String algoid;
			public String goodtilldate;
			public String tag;
	};

	/**
	 * Identifies the target order by a String uniqueorderid, not by the int symboltoken that
	 * PlaceOrderinfo uses.
	 */
	public static class ModifyOrderInfo {
		public String clientcode;
		public String uniqueorderid;
		public String newordertype;
		public String neworderduration;
		public int newqtyinlot;
		public int newdisclosedqty;
		public float newprice;
		public float newtriggerprice;
		public String newgoodtilldate;
		public String lastmodifiedtime;
		public int qtytradedtoday;

	};

	public static class PositionConversionInfo {
		public String clientcode;
		public String exchange;
		public int scripcode;
		public int quantity;
		public String oldproduct;
		public String newproduct;
	};
	
	public static class LTPData {
		public String clientcode;
		public String exchange;
		public int scripcode;
	}

}
