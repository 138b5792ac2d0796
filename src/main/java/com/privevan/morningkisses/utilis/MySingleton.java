/*
 * Lazily creates one Volley RequestQueue and hands it out. getInstance is synchronized, so
 * concurrent first calls still build only one instance. The queue is created from the application
 * context, so it does not hold on to an activity.
 */
package com.privevan.morningkisses.utilis;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's single Volley RequestQueue, built on the application context.
 */
public class MySingleton {

    private static MySingleton mInstance;
    private RequestQueue requestQueue;

    private MySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            // Only the first caller's context is used; contexts passed on later calls are ignored.
            mInstance = new MySingleton(context.getApplicationContext());
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
