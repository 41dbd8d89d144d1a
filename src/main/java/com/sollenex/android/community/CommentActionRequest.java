/*
 * Supplies the observable that performs a comment action of a given type.
 */
package com.sollenex.android.community;

import com.google.gson.JsonObject;

public interface CommentActionRequest {
    rx.Observable<JsonObject> request(int type);
}
