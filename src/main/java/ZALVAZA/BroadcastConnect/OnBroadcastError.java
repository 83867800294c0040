package ZALVAZA.BroadcastConnect;

import ZALVAZA.OpenAPIException;

public interface OnBroadcastError {

    //If socket not connected throw Exception
    public void onError(Exception ex);
    /**
     * A separate overload is needed because OpenAPIException is a Throwable, not an Exception.
     */
    public void onError(OpenAPIException ex);
}
