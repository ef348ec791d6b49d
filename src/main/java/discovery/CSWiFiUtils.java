/*
 * Reports whether a network of a given type is currently connected, using Android's
 * ConnectivityManager.
 */
package discovery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CSWiFiUtils {

    /**
     * networkType is compared case-insensitively with each NetworkInfo type name; true only if a
     * matching entry is CONNECTED, false when the service or its list is missing.
     */
    public boolean isNetworkAvailable(Context context, String networkType) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkInfoArray = connectivityManager.getAllNetworkInfo();
            if (networkInfoArray != null) {
                for (int index = 0; index < networkInfoArray.length; index++) {
                    NetworkInfo networkInfo = networkInfoArray[index];
                    if (networkInfo != null && networkType.equalsIgnoreCase(networkInfo.getTypeName())) {
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }

                }
            }
        }
        return false;
    }
}
