/*
 * Keeps one process-wide ApiSession that owns the ApiService used for HTTP calls. getInstance
 * builds and initializes a session, getOrCreateInstance returns whatever instance exists without
 * initializing it, and getHttpClient creates the client on first need, so a client is available
 * through either path.
 */
package com.sollenex.android.base;

import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.util.BatchLogWriter;

public class ApiSession {
    private static ApiSession instance;
    private static volatile boolean initialized;
    private ApiService httpClient;

    private ApiSession() {
    }

    public final static ApiSession getInstance() {
        // Replaces the instance while initialized is false, so a session made earlier by
        // getOrCreateInstance is discarded here along with any client it created.
        if (instance == null || !initialized) {
            instance = new ApiSession();
            instance.initialize();
        }
        return instance;
    }

    public static ApiSession getOrCreateInstance() {
        return instance != null && initialized ? instance : (instance != null ? instance : (instance = new ApiSession()));
    }

    public static ApiService getHttpClient() {
        ApiSession session = getOrCreateInstance();
        if (session.httpClient == null) {
            session.createHttpClient();
        }
        return session.httpClient;
    }

    private void createHttpClient() {
        httpClient = new ApiService();
    }

    private BatchLogWriter config = null;

    public BatchLogWriter getConfig() {
        return config;
    }

    public void initialize() {
        if (initialized) {
            return;
        }

        createHttpClient();
        initialized = true;
    }

}
