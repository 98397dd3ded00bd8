package quarovo.cri.qrcriapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection state: 1 = wifi, 2 = mobile or other, 3 = not connected. Callers only test for 3.
 * Needs the ACCESS_NETWORK_STATE permission.
 */
public class NetworkUtil {

    public static int getStatus(Context context) {
        // The application context also works when the caller is a BroadcastReceiver.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();

        if (info == null || !info.isConnected()) {
            return 3;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return 2;
    }
}
