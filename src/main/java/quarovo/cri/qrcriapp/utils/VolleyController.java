package quarovo.cri.qrcriapp.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one request queue of the app. Only the application context is kept, so any context
 * (activity, fragment container, receiver) may be passed in.
 */
public class VolleyController {

    private static VolleyController instance;

    private final Context context;
    private RequestQueue requestQueue;

    private VolleyController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VolleyController getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyController(context);
        }
        return instance;
    }

    /**
     * The queue is created on first use.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }
}
