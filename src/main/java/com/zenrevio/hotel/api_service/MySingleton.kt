package com.zenrevio.hotel.api_service

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class MySingleton(context: Context) {
    companion object {
        @Volatile
        private var instance: MySingleton? = null

        fun getInstance(context: Context) =
            instance ?: synchronized(this) {
                instance ?: MySingleton(context).also { instance = it }
            }
    }

    val requestQueue: RequestQueue by lazy {
        // applicationContext is key, it keeps you from leaking the
        // Activity or BroadcastReceiver if someone passes one in.
        Volley.newRequestQueue(context.applicationContext)
    }

    private val TIMEOUT = 15000

    fun <T> addToRequestQueue(req: Request<T>) {
        //shouldcache is true for our responses in the cache
        req.setShouldCache(true)
        // 15 s timeout, one retry, no backoff growth
        req.setRetryPolicy(DefaultRetryPolicy(TIMEOUT, 1, 1.0f))

        requestQueue.add(req)
    }

}
