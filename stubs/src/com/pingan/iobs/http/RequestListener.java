// Stand-in for the object-storage upload SDK's listener (not served).
package com.pingan.iobs.http;

import com.pingan.iobs.NetworkResponse;

/**
 * Stand-in for the object-storage upload SDK's listener (not served).
 */
public interface RequestListener {
    void onSuccess(int statusCode, String response);

    void onProgress(double total, double written);

    void onError(String errorMsg, NetworkResponse networkResponse);
}
