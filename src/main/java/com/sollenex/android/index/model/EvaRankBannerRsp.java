/*
 * Holds one banner entry, with Gson mapping the JSON keys image_url, title and link_url onto its
 * three string fields.
 */
package com.sollenex.android.index.model;

import com.google.gson.annotations.SerializedName;

public class EvaRankBannerRsp {
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("title")
    public String title;
    @SerializedName("link_url")
    public String linkUrl;
}
