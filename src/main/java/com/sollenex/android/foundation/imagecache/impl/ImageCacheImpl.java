/*
 * Implements the empty image-cache interface with a class that has no members.
 */
package com.sollenex.android.foundation.imagecache.impl;

import com.sollenex.android.foundation.imagecache.ImageCache;

public class ImageCacheImpl implements ImageCache {
}
