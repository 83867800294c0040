package ZALVAZA.BroadcastConnect;

/**
 * Holds the limit on scrips per broadcast subscription. It is 0 until set.
 */
public class CConstantVariables {
     //MaxBroadcastLimit to Subscribed in a Broadcast
     public int MaxBroadcastLimit;

}
