/*
 * Provides one shared Retrofit instance whose base URL is read from the saved URL preference. If
 * the preference is empty, a default URL is saved first. The instance is built on the first call
 * and then returned unchanged.
 */
package com.mellatix.dynamicqrcode.interfaces;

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
     * Caches the client, so a URL saved after the first build has no effect until the process
     * restarts.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getClient(Context mCtx) {

        Log.e("WiFiApiActivity", "base url   "+ PrefManager.getPref(mCtx, PrefManager.URL));

        // The default URL is saved before the build, so a base URL always exists.
        if (TextUtils.isEmpty(PrefManager.getPref(mCtx, PrefManager.URL))){
            PrefManager.savePref(mCtx, PrefManager.URL,"http://203.0.113.10");
        }
        if (retrofit == null) {

            // Both timeouts are 36000 seconds, which is 10 hours.
            OkHttpClient okClient = new OkHttpClient.Builder()
                    .readTimeout(36000, TimeUnit.SECONDS)
                    .connectTimeout(36000, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(PrefManager.getPref(mCtx, PrefManager.URL))
                    .client(okClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
