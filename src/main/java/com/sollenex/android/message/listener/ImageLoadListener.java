package com.sollenex.android.message.listener;

import com.sollenex.android.base.util.ImageCacheUtil;

/**
 * The chat's avatar load listener: ImageCacheUtil's shared one.
 */
public class ImageLoadListener extends ImageCacheUtil.ImageLoadListener {
}
