// Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
// only the members that the app calls, making real HTTP requests through HttpURLConnection.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

/**
 * An empty-bodied initialize here, unlike the library's, which sets up its networking.
 */
public final class AndroidNetworking {
    private AndroidNetworking() {
    }

    public static void initialize(Context context) {
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }
}
