/*
 * Callback for a repost tap, given the status id and a count.
 */
package com.sollenex.android.community;

public interface RepostListener {
    void clickRepost(long statusId, int count);
}
