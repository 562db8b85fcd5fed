package com.evvovik.hepipay.app;

import android.app.Application;

import com.evvovik.hepipay.R;

/**
 * The Application. It holds the one RestClient, built on first use against the base_url setting.
 */
public class App extends Application {

    private static App instance;
    private static RestClient restClient;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized RestClient getRestClient() {
        if (restClient == null) {
            restClient = new RestClient(instance.getString(R.string.base_url));
        }
        return restClient;
    }
}
