/*
 * Declares an interface with no members, so implementing it adds no obligations.
 */
package com.sollenex.android.foundation.imagecache;

public interface ImageCache {
}
