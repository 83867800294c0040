/*
 * Plain data holders for market broadcast packets, one nested static class per packet kind, each
 * with public fields and no behaviour. Every kind carries Exchange, Scrip_Code, Time and
 * epoch_time. Prices and rates are held as String, quantities and open interest use int, and the
 * order counts in MarketDepth use short.
 */
package ZALVAZA.BroadcastConnect;

public class CPacketModels {
    /**
     * Unlike the other kinds, it mixes String prices with three int quantity fields, one of them
     * open interest.
     */
    public static class LTP{
        public  String Exchange;
        public  int Scrip_Code;
        public  String Time;
        public long epoch_time;
        public  String LtpRate;
        public  int LtpQty;
        public  int LtpComulativeQty;
        public  String LtpAvgTradePrice;
        public int LtpOpenInterest;


    }

    public static class DayOHLC{
        public  String Exchange;
        public  int Scrip_Code;
        public  String Time;
        public long epoch_time;
        public  String open;
        public  String high;
        public  String low;
        public  String PrevDayClose;
    }

    public static class DPR{
        public  String Exchange;
        public  int Scrip_Code;
        public  String Time;
        public long epoch_time;
        public  String UpperCktLimit;
        public  String LowerCktLimit;
    }

    public static class Index {
        public  String Exchange;
        public  int Scrip_Code;
        public  String Time;
        public long epoch_time;

        public  String Rate;


    }

    public static class OpenInterest{
        public  String Exchange;
        public  int Scrip_Code;
        public  String Time;
        public long epoch_time;

        public  int Open_Interest;
        public  int Open_Interest_High;
        public  int Open_Interest_Low;

    }


    public static class MarketDepth{
        public  String Exchange;
        public  int Scrip_Code;
        public  String Time;
        public long epoch_time;
        public  String BidRate;
        public  int BidQty;
        public  short BidOrder;
        public String OfferRate;
       public int OfferQty;
        public  short OfferOrder;
        public int Level;

    }

    /**
     * Carries only the shared header fields plus a single char Type, while the other packet
     * classes add payload fields.
     */
    public static class CModel{
        public String Exchange;
        public int Scrip_Code;
        public long epoch_time;
        public String Time;
        public char Type;
    }








}
