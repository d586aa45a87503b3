/*
 * Builds one shared Retrofit instance whose base URL is read from the stored URL preference, and
 * saves a default address first if none is stored. Every later call returns that same cached
 * instance.
 */
package com.mellatix.dynamicqrcode.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mellatix.dynamicqrcode.prefrence.PrefManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * This is null until the first getClient call builds it, and is then reused.
     */
    private static Retrofit retrofit = null;
    public static Retrofit getClient(Context activity) {
        Log.e("WiFiApiActivity","    "+PrefManager.getPref(activity,PrefManager.URL));
        // Fall back to the default server when no URL has been configured
        if(TextUtils.isEmpty(PrefManager.getPref(activity,PrefManager.URL)))
        {
            PrefManager.savePref(activity,PrefManager.URL,"http://203.0.113.10");
        }
        // The instance is built only once, so a URL saved after the first call does not change its
        // base URL.
        if (retrofit == null) {
            // Both timeouts are 36000 seconds, which is ten hours.
            OkHttpClient okClient = new OkHttpClient.Builder()
                    .readTimeout(36000, TimeUnit.SECONDS)
                    .connectTimeout(36000, TimeUnit.SECONDS)
                    .build();


                // The Gson converter lets calls deserialize JSON, and the endpoint methods shown
                // return raw ResponseBody.
                retrofit = new Retrofit.Builder()
                        .baseUrl(PrefManager.getPref(activity,PrefManager.URL))
                        .client(okClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

        }
        return retrofit;
    }
}
