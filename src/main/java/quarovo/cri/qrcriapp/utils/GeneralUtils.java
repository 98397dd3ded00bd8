package quarovo.cri.qrcriapp.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

/**
 * Small helpers shared by the screens: colour lookup and the common Volley retry policy.
 */
public class GeneralUtils {

    /**
     * Returns the colour resource as an ARGB int.
     */
    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    /**
     * Read requests wait 10 seconds and are retried once, with the default backoff.
     */
    public static void setVolleyPolicy(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
