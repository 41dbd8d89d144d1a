/*
 * An ImageView that also carries an image's URL, local file path, description and an upload state
 * code. The fields only hold values: the setters store anything they get, including null or an int
 * outside the three STATE constants, and nothing links the state to the URL or the path.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SNBRichImageView extends ImageView {

    /**
     * The state codes are the distinct ints 1, 2 and 3, and uploadState starts at STATE_IDLE.
     */
    public static int STATE_IDLE = 1;
    public static int STATE_UPLOADING = 2;
    public static int STATE_UPLOADED = 3;

    private String imageUrl;
    private String imagePath;
    private String imageDescription;
    private int    uploadState = STATE_IDLE;

    public SNBRichImageView(Context context) {
        super(context);
    }

    public SNBRichImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SNBRichImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageDescription() {
        return imageDescription;
    }

    public void setImageDescription(String imageDescription) {
        this.imageDescription = imageDescription;
    }

    public int getUploadState() {
        return uploadState;
    }

    /**
     * No check is made here, so callers decide which changes between the state codes are valid.
     */
    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

}
